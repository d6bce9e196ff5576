// Stand-in for JSR-135's RateControl, which MicroEmulator does not serve: only the members
// MediaPlayerCanvas calls.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface RateControl extends Control {
    int getRate();

    int setRate(int millirate);
}

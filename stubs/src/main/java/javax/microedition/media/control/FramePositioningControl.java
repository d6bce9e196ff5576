// Stand-in for JSR-135's FramePositioningControl, which MicroEmulator does not serve: only the
// member MediaPlayerCanvas calls.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface FramePositioningControl extends Control {
    int skip(int framesToSkip);
}

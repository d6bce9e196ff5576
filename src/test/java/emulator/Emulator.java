/*
 * Builds a MicroEmulator with no window for one MIDlet class and lets tests drive it. The
 * constructor wires an EmulatorContext with a display component that has no UI, the J2SE device
 * display and fonts, resource lookup through the running MIDlet's class, and a platformRequest
 * that only records URLs. It then hands Common the MIDlet class along with the memory-RMS and
 * class-loader options. start runs the MIDlet, and current syncs with the display's event queue
 * before reading the shown screen. press and select go through current to fire commands as the
 * keys would, and await polls a condition.
 */
package emulator;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** MicroEmulator without a window, as org.microemu.app.Headless builds it, with memory RMS. */
public final class Emulator {

    /** The URLs the MIDlet handed to the platform. */
    public final List<String> platformRequests = new ArrayList<String>();

    /**
     * Holds the emulator's parameters and the MIDlet that start runs.
     */
    private final Common common;

    public Emulator(String midletClass) {
        final InputMethod inputMethod = new J2SEInputMethod();
        common = new Common(new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            // This J2SEDeviceDisplay is given the context being built.
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }

            // Resources are looked up through whichever MIDlet runs at the time of the call.
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            // Nothing is opened; the URL is kept in platformRequests for tests to check.
            public boolean platformRequest(String url) {
                platformRequests.add(url);
                return false;
            }
        });
        // "--rms memory" keeps record stores in memory. "--appclassloader system" loads the MIDlet
        // through the system class loader, so test code sees the same classes and static fields as
        // the MIDlet.
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system", midletClass)),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
    }

    /** Starts the MIDlet anew; the RMS stays. */
    public MIDlet start() {
        // initMIDlet(true) is the call that starts the MIDlet; the record stores are not cleared.
        common.initMIDlet(true);
        return MIDletBridge.getCurrentMIDlet();
    }

    /** The screen shown once the display's queued events have run. */
    public Displayable current() {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the latch's countDown only after the events queued before it, so
        // getCurrent below sees every setCurrent made so far.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
        try {
            // If the queue is still not drained after ten seconds, this fails the test with an
            // AssertionError.
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("The display's events did not run");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** Presses the command of the current screen that has this label. */
    public void press(String label) {
        Displayable screen = current();
        // The first command whose label matches is fired; an AssertionError naming the screen's
        // title is thrown if none matches.
        for (Object command : commands(screen)) {
            if (((Command) command).getLabel().equals(label)) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) command, screen);
                return;
            }
        }
        throw new AssertionError("No command " + label + " on " + screen.getTitle());
    }

    /** Selects row index of the current list, as the select key does. */
    public void select(int index) {
        // This cast throws ClassCastException when the current screen is not a List.
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        // The row is selected first, so the list's listener sees it as chosen when SELECT_COMMAND
        // arrives.
        list.setSelectedIndex(index, true);
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
    }

    /** Selects the row of the current list that has this text. */
    public void select(String row) {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        for (int i = 0; i < list.size(); i++) {
            // The first row whose text is equal is selected.
            if (list.getString(i).equals(row)) {
                select(i);
                return;
            }
        }
        throw new AssertionError("No row " + row + " in " + list.getTitle());
    }

    /** Waits up to ten seconds for the condition. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the deadline, so one that is already true returns at
        // once. The wait can run past ten seconds by one 20 ms sleep plus one check.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    private static Vector<?> commands(Displayable screen) {
        try {
            // getDeclaredMethod finds getCommands whatever its access, and setAccessible lets it
            // be invoked from here.
            Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
            getCommands.setAccessible(true);
            return (Vector<?>) getCommands.invoke(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

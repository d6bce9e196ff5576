/*
 * Runs the application's single control thread on a full-screen canvas. runGame resets the shared
 * static state and may switch to full-screen drawing depending on two system properties. It loads
 * strings and the font, then either walks a first-run setup sequence or repeats a password prompt
 * until one is accepted. It then shows the calendar and polls the key state that the key callbacks
 * set, sending soft-key presses to the options menu or the exit prompt. All drawing goes to a
 * static back buffer that paint only copies to the screen.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends FullCanvas implements Runnable {
    /**
     * Most recent pressed key code; keyState below holds the live one and is cleared on release.
     */
    public static int lastKeyCode;
    public static int keyState;
    
    /**
     * Used by ScreenUtil for key names, repaints and the canvas size.
     */
    public static MainCanvas instance;
    public static int frameCount;
    public static Image backBuffer;
    public static Graphics backGraphics;
	/**
	 * The main loop runs while this is 0 and stops once it becomes -1 after a confirmed exit.
	 */
	public static int running;
	public static int key;
	/**
	 * Options menu result; only values 1 to 7 trigger an action below.
	 */
	public static int command;
	public static String leftLabel;
	public static String rightLabel;
	public static int tick;
	public static int selected;
	public static int cells[];
	public static int guardCounter;
	
	/**
	 * Five strings built at class load by the two helpers below: indexes 1 and 3 are system
	 * property keys, 0 and 2 are text searched for in those properties, and 4 is spliced into the
	 * about text.
	 */
	private static String[] texts = {toDecodedString(toXorChars("")), toDecodedString(toXorChars("")), toDecodedString(toXorChars("")),
			toDecodedString(toXorChars("")), toDecodedString(toXorChars(""))};
	
	public static Random random;
	
    // Undoes the character masking applied to the string constants.
    private static char[] toXorChars(String s) {
        // A lone character gets an extra XOR with 0x19 before the positional pass, while longer
        // strings pass through unchanged.
        char[] m = s.toCharArray();
        if (m.length == 1) m[0] ^= 0x19;
        return m;
    }
    /**
     * XORs each character in place with a mask picked by its position mod 5, so positions 0 and 5
     * both use 89 and position 1 uses 8; the changed array is then wrapped in a String.
     */
    private static String toDecodedString(char[] m) {
        for (int i = 0; i < m.length; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 89; break;
                case 1: mask = 8; break;
                case 2: mask = 14; break;
                case 3: mask = 86; break;
                default: mask = 25; break;
            }
            m[i] ^= mask;
        }
        return new String(m);
    }

    /**
     * Copies the whole back buffer to the origin, because all real drawing goes into backGraphics.
     */
    public void paint(Graphics g) {
        g.drawImage(backBuffer,0,0,Graphics.TOP|Graphics.LEFT);
    }
    
    public void run() {
	   // Any exception ends the thread silently.
	   try { runGame(); } catch(Exception e) { }
    }

	/**
	 * Runs on the event thread; keyState is the value the main loop polls.
	 */
	public void keyPressed (int keyCode){
        lastKeyCode=keyCode;
        keyState=keyCode;
    }

	/**
	 * Clearing the state on release makes the polling loop wait for the next press.
	 */
	public void keyReleased (int arg0){
		keyState = 0;
	}

   public static void runGame () throws Exception {
		random = new Random();
		cells = new int[25];
            
        lastKeyCode=0;
        keyState=0;
            
        tick = 0;
        frameCount = 0;
            
        key = 0;
        command = 0;
        running = 0;

		leftLabel = new String();
		rightLabel = new String();

        // A missing property becomes an empty string so indexOf cannot fail. The full-screen
        // buffer is made only when the first property lacks texts[2] and the second contains
        // texts[0].
        String property = System.getProperty(texts[3]);
        if (property == null) property = new String();

        if (property.indexOf(texts[2]) == -1) {
                String secondProperty = System.getProperty(texts[1]);
                if (secondProperty == null) secondProperty = new String();

                if (secondProperty.indexOf(texts[0]) != -1)
                {
                        ScreenUtil.createBackBuffer(1);
                }

        } 

        // The strings must be loaded before the labels below copy them.
        PeriodTracker.loadStrings();

        PageView.loadFont();

        PageView.showSplash();

        leftLabel = new String(PeriodTracker.exitLabel);
        rightLabel = new String(PeriodTracker.menuLabel);

        // First run covers the welcome, name, code and confirmation pages. A page returning -6
        // (left soft key) sends the user back to the page before it, and the nested loops repeat
        // every earlier page until each one advances again.
        if (PageView.isFirstRun () == 1) {
                PeriodTracker.loadTexts(6);
                PageView.runMessagePage (PeriodTracker.exitLabel, PeriodTracker.nextLabel, PeriodTracker.welcomeText);
                while (PageView.runTextEntry (PeriodTracker.backLabel, PeriodTracker.nextLabel, PeriodTracker.namePrompt) == -6) {
                        PageView.runMessagePage (PeriodTracker.exitLabel, PeriodTracker.nextLabel, PeriodTracker.welcomeText);
                }
                while (PageView.runCodeEntry (PeriodTracker.backLabel, PeriodTracker.nextLabel, PeriodTracker.codePrompt) == -6) {
                        while (PageView.runTextEntry (PeriodTracker.backLabel, PeriodTracker.nextLabel, PeriodTracker.namePrompt) == -6) {
                                PageView.runMessagePage (PeriodTracker.exitLabel, PeriodTracker.nextLabel, PeriodTracker.welcomeText);
                        }
                }
                while (PageView.runAnswerEntry (PeriodTracker.backLabel, PeriodTracker.saveLabel, PeriodTracker.confirmCodePrompt) == -6) {
                        while (PageView.runCodeEntry (PeriodTracker.backLabel, PeriodTracker.nextLabel, PeriodTracker.codePrompt) == -6) {
                                while (PageView.runTextEntry (PeriodTracker.backLabel, PeriodTracker.nextLabel, PeriodTracker.namePrompt) == -6) {
                                        PageView.runMessagePage (PeriodTracker.exitLabel, PeriodTracker.nextLabel, PeriodTracker.welcomeText);
                                }
                        }
                }
                // On a mismatch a notice is shown and the confirmation and earlier pages run
                // again, with the same back navigation.
                while (PageView.checkAnswer () == 0) {
                        PageView.showNotice (PeriodTracker.mismatchMessage);
                        while (PageView.runAnswerEntry (PeriodTracker.backLabel, PeriodTracker.saveLabel, PeriodTracker.confirmCodePrompt) == -6) {
                                while (PageView.runCodeEntry (PeriodTracker.backLabel, PeriodTracker.nextLabel, PeriodTracker.codePrompt) == -6) {
                                        while (PageView.runTextEntry (PeriodTracker.backLabel, PeriodTracker.nextLabel, PeriodTracker.namePrompt) == -6) {
                                                PageView.runMessagePage (PeriodTracker.exitLabel, PeriodTracker.nextLabel, PeriodTracker.welcomeText);
                                        }
                                }
                        }
                }
                PeriodTracker.loadTexts(5);
                PageView.saveProfile ();
                PeriodTracker.loadTexts(10);
                PageView.showWarning (PeriodTracker.notePart1+PeriodTracker.notePart2+PeriodTracker.notePart3+PeriodTracker.notePart4, PeriodTracker.nextLabel);
                PeriodTracker.loadTexts(9);
                PeriodTracker.loadTexts(4);
                PageView.showInfo (PeriodTracker.separatorText+PeriodTracker.setupDoneText, PeriodTracker.backLabel);
                PeriodTracker.loadTexts(3);
        }
        else {
                // Later runs repeat the password prompt, with a notice after each 0 result, until
                // it returns nonzero.
                while (PageView.runPasswordPrompt (PeriodTracker.exitLabel, PeriodTracker.saveLabel, PeriodTracker.startPrompt) == 0) {
                        PageView.showNotice (PeriodTracker.wrongCodeText);
                }
        }

        CalendarScreen.showCalendar (leftLabel, rightLabel);

        // Leaves only when running turns nonzero, which happens after the exit prompt confirms.
        while (running == 0) {
                key = 0;
                // Spins until keyPressed stores a nonzero code.
                while (key == 0) {
                        key = keyState;
                }

                // Device codes are folded so that -6 means the left soft key and -7 the right one.
                key = ScreenUtil.mapKey (key);

				// '*' acts as the left soft key, '#' as the right one
				if (key == KEY_STAR) key = -6;
				if (key == KEY_POUND) key = -7;

                // Right soft key highlights the right panel, runs the options list, restores the
                // panel, acts on the command and redraws the calendar; any command outside 1 to 7
                // only redraws.
                if (key == -7) {
                        PageView.drawOptionPanels (leftLabel, rightLabel, 0, 1);
                        command = Input.runListMenu (0);
                        PageView.drawOptionPanels (leftLabel, rightLabel, 0, 0);
                        if (command == 1) {
                                CalendarScreen.showMessage (CalendarScreen.listMarkedDates (), PeriodTracker.backLabel);
                        }
                        if (command == 2) {
                                CalendarScreen.selectMonthYear ();
                        }
                        if (command == 3) {
                                Input.showTitleScreen ();
                        }
                        if (command == 4) {
                                CalendarScreen.showForecast ();
                        }
                        if (command == 5) {
                                PageView.runMenuLoop ();
                        }
                        if (command == 6) {
                                PeriodTracker.loadTexts(1);
                                // texts[4] sits between the fifth about part and the separator.
                                PageView.showInfo (PeriodTracker.aboutPart1+PeriodTracker.aboutPart2+PeriodTracker.aboutPart3+PeriodTracker.aboutPart4+PeriodTracker.aboutPart5+texts[4]+PeriodTracker.separatorText+PeriodTracker.aboutPart6+PeriodTracker.aboutPart7, PeriodTracker.backLabel);
                                PeriodTracker.loadTexts(0);
                        }
                        if (command == 7) {
                                PeriodTracker.loadTexts(10);
                                PageView.showWarning (PeriodTracker.notePrefix+PeriodTracker.notePart1+PeriodTracker.notePart2+PeriodTracker.notePart3+PeriodTracker.notePart4, PeriodTracker.backLabel);
                                PeriodTracker.loadTexts(9);
                        }
                        CalendarScreen.showCalendar (leftLabel, rightLabel);
                }
                // Left soft key asks whether to exit: a result of 1 ends the loop, and anything
                // else redraws the calendar.
                if (key == -6) {
						PageView.drawOptionPanels (leftLabel, rightLabel, 1, 0);
                        if (PageView.runConfirmPage (PeriodTracker.exitCancelLabel, PeriodTracker.exitConfirmLabel, PeriodTracker.exitQuestion) == 1) {
                                running = -1;
                        }
                        else {
                                CalendarScreen.showCalendar (leftLabel, rightLabel);
                        }
                }
                
        }
        // Reached only after a confirmed exit; the true argument asks for an unconditional
        // destroy.
        FW.midlet.destroyApp (true);

	}
}

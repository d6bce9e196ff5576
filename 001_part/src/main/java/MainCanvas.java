import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends FullCanvas implements Runnable {
    public static int lastKeyCode;
    public static int keyState;
    
    public static MainCanvas instance;
    public static int frameCount;
    public static Image backBuffer;
    public static Graphics backGraphics;
	public static int running;
	public static int key;
	public static int command;
	public static String playerName;
	public static String playerData;
	public static int tick;
	public static int selected;
	public static int cells[];
	
	private static String[] texts = {toDecodedString(toXorChars("")), toDecodedString(toXorChars("")), toDecodedString(toXorChars("")),
			toDecodedString(toXorChars("")), toDecodedString(toXorChars(""))};
	
	public static Random random;
	
    // Undoes the character masking applied to the string constants.
    private static char[] toXorChars(String s) {
        char[] m = s.toCharArray();
        if (m.length < 2) m[0] ^= 0x19;
        return m;
    }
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

    public void paint(Graphics g) {
        g.drawImage(backBuffer,0,0,Graphics.TOP|Graphics.LEFT);
    }
    
    public void run() {
	   try { runGame(); } catch(Exception e) { }
    }

	public void keyPressed (int keyCode){
        lastKeyCode=keyCode;
        keyState=keyCode;
    }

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

		playerName = new String();
		playerData = new String();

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

        PeriodTracker.load();

        PageView.initLayout();

        PageView.clearScreen();

        playerName = new String(PeriodTracker.defaultPlayerName);
        playerData = new String(PeriodTracker.defaultPlayerData);

        if (PageView.firstRunState () == 1) {
                PeriodTracker.loadTexts(6);
                PageView.showPage (PeriodTracker.defaultPlayerName, PeriodTracker.backLabel, PeriodTracker.welcomeText);
                while (PageView.pollNav (PeriodTracker.okLabel, PeriodTracker.backLabel, PeriodTracker.firstPrompt) == -6) {
                        PageView.showPage (PeriodTracker.defaultPlayerName, PeriodTracker.backLabel, PeriodTracker.welcomeText);
                }
                while (PageView.pollSelect (PeriodTracker.okLabel, PeriodTracker.backLabel, PeriodTracker.secondPrompt) == -6) {
                        while (PageView.pollNav (PeriodTracker.okLabel, PeriodTracker.backLabel, PeriodTracker.firstPrompt) == -6) {
                                PageView.showPage (PeriodTracker.defaultPlayerName, PeriodTracker.backLabel, PeriodTracker.welcomeText);
                        }
                }
                while (PageView.pollEntry (PeriodTracker.okLabel, PeriodTracker.cancelLabel, PeriodTracker.thirdPrompt) == -6) {
                        while (PageView.pollSelect (PeriodTracker.okLabel, PeriodTracker.backLabel, PeriodTracker.secondPrompt) == -6) {
                                while (PageView.pollNav (PeriodTracker.okLabel, PeriodTracker.backLabel, PeriodTracker.firstPrompt) == -6) {
                                        PageView.showPage (PeriodTracker.defaultPlayerName, PeriodTracker.backLabel, PeriodTracker.welcomeText);
                                }
                        }
                }
                while (PageView.isProfileMissing () == 0) {
                        PageView.showHint (PeriodTracker.missingDataHint);
                        while (PageView.pollEntry (PeriodTracker.okLabel, PeriodTracker.cancelLabel, PeriodTracker.thirdPrompt) == -6) {
                                while (PageView.pollSelect (PeriodTracker.okLabel, PeriodTracker.backLabel, PeriodTracker.secondPrompt) == -6) {
                                        while (PageView.pollNav (PeriodTracker.okLabel, PeriodTracker.backLabel, PeriodTracker.firstPrompt) == -6) {
                                                PageView.showPage (PeriodTracker.defaultPlayerName, PeriodTracker.backLabel, PeriodTracker.welcomeText);
                                        }
                                }
                        }
                }
                PeriodTracker.loadTexts(5);
                PageView.finishSetup ();
                PeriodTracker.loadTexts(10);
                PageView.saveText (PeriodTracker.notePart1+PeriodTracker.notePart2+PeriodTracker.notePart3+PeriodTracker.notePart4, PeriodTracker.backLabel);
                PeriodTracker.loadTexts(9);
                PeriodTracker.loadTexts(4);
                PageView.showMessage (PeriodTracker.separatorText+PeriodTracker.setupDoneText, PeriodTracker.setupTitle);
                PeriodTracker.loadTexts(3);
        }
        else {
                while (PageView.showConfirm (PeriodTracker.defaultPlayerName, PeriodTracker.cancelLabel, PeriodTracker.startPrompt) == 0) {
                        PageView.showHint (PeriodTracker.confirmHint);
                }
        }

        CalendarScreen.redraw (playerName, playerData);

        while (running == 0) {
                key = 0;
                while (key == 0) {
                        key = keyState;
                }

                key = ScreenUtil.mapKey (key);

				// '*' acts as the left soft key, '#' as the right one
				if (key == 42) key = -6;
				if (key == 35) key = -7;

                if (key == -7) {
                        PageView.setCursor (playerName, playerData, 0, 1);
                        command = Input.showMenu (0);
                        PageView.setCursor (playerName, playerData, 0, 0);
                        if (command == 1) {
                                CalendarScreen.showMessage (CalendarScreen.buildSummary (), PeriodTracker.okLabel);
                        }
                        if (command == 2) {
                                CalendarScreen.enterDate ();
                        }
                        if (command == 3) {
                                Input.showTitleScreen ();
                        }
                        if (command == 4) {
                                CalendarScreen.sendDates ();
                        }
                        if (command == 5) {
                                PageView.openOptions ();
                        }
                        if (command == 6) {
                                PeriodTracker.loadTexts(1);
                                PageView.showMessage (PeriodTracker.aboutPart1+PeriodTracker.aboutPart2+PeriodTracker.aboutPart3+PeriodTracker.aboutPart4+PeriodTracker.aboutPart5+texts[4]+PeriodTracker.separatorText+PeriodTracker.aboutPart6+PeriodTracker.aboutPart7, PeriodTracker.okLabel);
                                PeriodTracker.loadTexts(0);
                        }
                        if (command == 7) {
                                PeriodTracker.loadTexts(10);
                                PageView.saveText (PeriodTracker.notePrefix+PeriodTracker.notePart1+PeriodTracker.notePart2+PeriodTracker.notePart3+PeriodTracker.notePart4, PeriodTracker.okLabel);
                                PeriodTracker.loadTexts(9);
                        }
                        CalendarScreen.redraw (playerName, playerData);
                }
                if (key == -6) {
						PageView.setCursor (playerName, playerData, 1, 0);
                        if (PageView.showConfirmExit (PeriodTracker.exitQuestion, PeriodTracker.yesLabel, PeriodTracker.noLabel) == 1) {
                                running = -1;
                        }
                        else {
                                CalendarScreen.redraw (playerName, playerData);
                        }
                }
                
        }
        FW.instance.destroyApp (true);

	}
}

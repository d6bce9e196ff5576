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
	public static int guardCounter;
	
	private static String[] texts = {toDecodedString(toXorChars("")), toDecodedString(toXorChars("")), toDecodedString(toXorChars("")),
			toDecodedString(toXorChars("")), toDecodedString(toXorChars(""))};
	
	public static Random random;
	
    // Undoes the character masking applied to the string constants.
    private static char[] toXorChars(String s) {
        char[] m = s.toCharArray();
        if (m.length == 1) m[0] ^= 0x19;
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

        PeriodTracker.loadStrings();

        PageView.loadLocale();

        PageView.showSplash();

        playerName = new String(PeriodTracker.text57);
        playerData = new String(PeriodTracker.text8);

        if (PageView.hasSavedRecord () == 1) {
                PeriodTracker.applyStatusMode(6);
                PageView.runMessagePage (PeriodTracker.text57, PeriodTracker.bodyText, PeriodTracker.text74);
                while (PageView.runTextEntry (PeriodTracker.footerText, PeriodTracker.bodyText, PeriodTracker.text1) == -6) {
                        PageView.runMessagePage (PeriodTracker.text57, PeriodTracker.bodyText, PeriodTracker.text74);
                }
                while (PageView.runCodeEntry (PeriodTracker.footerText, PeriodTracker.bodyText, PeriodTracker.text6) == -6) {
                        while (PageView.runTextEntry (PeriodTracker.footerText, PeriodTracker.bodyText, PeriodTracker.text1) == -6) {
                                PageView.runMessagePage (PeriodTracker.text57, PeriodTracker.bodyText, PeriodTracker.text74);
                        }
                }
                while (PageView.runAnswerEntry (PeriodTracker.footerText, PeriodTracker.text32, PeriodTracker.text18) == -6) {
                        while (PageView.runCodeEntry (PeriodTracker.footerText, PeriodTracker.bodyText, PeriodTracker.text6) == -6) {
                                while (PageView.runTextEntry (PeriodTracker.footerText, PeriodTracker.bodyText, PeriodTracker.text1) == -6) {
                                        PageView.runMessagePage (PeriodTracker.text57, PeriodTracker.bodyText, PeriodTracker.text74);
                                }
                        }
                }
                while (PageView.checkAnswer () == 0) {
                        PageView.showNotice (PeriodTracker.text16);
                        while (PageView.runAnswerEntry (PeriodTracker.footerText, PeriodTracker.text32, PeriodTracker.text18) == -6) {
                                while (PageView.runCodeEntry (PeriodTracker.footerText, PeriodTracker.bodyText, PeriodTracker.text6) == -6) {
                                        while (PageView.runTextEntry (PeriodTracker.footerText, PeriodTracker.bodyText, PeriodTracker.text1) == -6) {
                                                PageView.runMessagePage (PeriodTracker.text57, PeriodTracker.bodyText, PeriodTracker.text74);
                                        }
                                }
                        }
                }
                PeriodTracker.applyStatusMode(5);
                PageView.saveText ();
                PeriodTracker.applyStatusMode(10);
                PageView.showWarning (PeriodTracker.text78+PeriodTracker.text65+PeriodTracker.text71+PeriodTracker.text69, PeriodTracker.bodyText);
                PeriodTracker.applyStatusMode(9);
                PeriodTracker.applyStatusMode(4);
                PageView.showInfo (PeriodTracker.text77+PeriodTracker.text75, PeriodTracker.footerText);
                PeriodTracker.applyStatusMode(3);
        }
        else {
                while (PageView.runPasswordPrompt (PeriodTracker.text57, PeriodTracker.text32, PeriodTracker.text47) == 0) {
                        PageView.showNotice (PeriodTracker.text29);
                }
        }

        CalendarScreen.showCalendar (playerName, playerData);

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
                        PageView.drawOptionPanels (playerName, playerData, 0, 1);
                        command = Input.runListMenu (0);
                        PageView.drawOptionPanels (playerName, playerData, 0, 0);
                        if (command == 1) {
                                CalendarScreen.showMessage (CalendarScreen.listMarkedDates (), PeriodTracker.footerText);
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
                                PeriodTracker.applyStatusMode(1);
                                PageView.showInfo (PeriodTracker.text68+PeriodTracker.text72+PeriodTracker.text66+PeriodTracker.text73+PeriodTracker.text67+texts[4]+PeriodTracker.text77+PeriodTracker.text64+PeriodTracker.text70, PeriodTracker.footerText);
                                PeriodTracker.applyStatusMode(0);
                        }
                        if (command == 7) {
                                PeriodTracker.applyStatusMode(10);
                                PageView.showWarning (PeriodTracker.text76+PeriodTracker.text78+PeriodTracker.text65+PeriodTracker.text71+PeriodTracker.text69, PeriodTracker.footerText);
                                PeriodTracker.applyStatusMode(9);
                        }
                        CalendarScreen.showCalendar (playerName, playerData);
                }
                if (key == -6) {
						PageView.drawOptionPanels (playerName, playerData, 1, 0);
                        if (PageView.runConfirmPage (PeriodTracker.text14, PeriodTracker.text38, PeriodTracker.text49) == 1) {
                                running = -1;
                        }
                        else {
                                CalendarScreen.showCalendar (playerName, playerData);
                        }
                }
                
        }
        FW.midlet.destroyApp (true);

	}
}

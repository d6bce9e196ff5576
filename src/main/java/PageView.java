/*
 * Builds and runs the full-screen pages of a MIDP application by drawing onto
 * MainCanvas.backGraphics: gradient backgrounds, a pair of soft-key panels, bitmap-font text,
 * paged scrolling text, multi-tap text fields and a splash screen with a progress bar. All state
 * is static and shared. loadFont must run first because every text routine depends on the glyph
 * sheet, PeriodTracker.charWidth and PeriodTracker.lineHeight. wrapText and runPagedText pass
 * their results through lineIndex, pageOffsets and the scratch strings. Each page is built in the
 * same order: background, title image, option panels, text or edit field, and then a pollKey loop.
 * A name and a numeric code are collected by runMenuLoop, stored in a record store by saveProfile,
 * and read back by loadProfile so runPasswordPrompt can check them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Every member is static, so there is only one screen state per application. Drawing goes to
 * MainCanvas.backGraphics and only reaches the display through the repaint calls that follow each
 * drawing step. Many methods copy BigNumber.stopped into a local on entry; when it is false,
 * labelled blocks take the first matching case and loops run until their own conditions end them.
 */
public class PageView
{
    /**
     * Seventeen strings built when the class loads, by passing each literal through prepare and
     * then decode. The code uses them by index: entry 2 as the record-store name, entries 3, 8–12
     * and 14–16 as image resources, entries 4–6 as font folder names, entry 7 as the font file
     * suffix, entries 0 and 1 as separators inserted and searched for by wrapText, and entry 13 as
     * the number that sets how far the gradients shade.
     */
    private static String[] texts = new String[]{
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
    };
    /**
     * Name of the font folder chosen by loadFont. Characters 0–1 and 3–4 of this name are parsed
     * as the glyph width and height, so the chosen name must have at least five characters laid
     * out that way.
     */
    public static String fontPath = new String();
    /**
     * Starts as a 1×1 image so the field is never null. It is later reused for page title graphics
     * and the splash logo, and runPagedText also uses it to hold the saved background of the text
     * area.
     */
    public static Image titleImage = Image.createImage(1, 1);
    /**
     * Glyph sheet of 16 glyphs per row, loaded by loadFont. drawText copies one charWidth ×
     * lineHeight cell from it for each character.
     */
    public static Image fontImage = Image.createImage(1, 1);
    /**
     * One-pixel-wide column of the screen saved by drawCursor just before it draws the cursor
     * line, so the next call can paint the column back.
     */
    public static Image cursorImage = Image.createImage(1, 1);
    /**
     * A blank cell of the edit box captured by editField. It is drawn over a character cell to
     * erase its highlight or a deleted character.
     */
    public static Image spareImage = Image.createImage(1, 1);
    /**
     * Line count left by wrapText and read by runPagedText as the index of the last line. drawText
     * only wraps long text itself while this is 0, and runPagedText sets it back to 0 when it
     * finishes.
     */
    public static int lineIndex = 0;
    /**
     * Start offsets of each page within the text returned by wrapText: page p covers offsets
     * pageOffsets[p] up to pageOffsets[p + 1]. Entry 0 is set only by loadFont. With 101 entries,
     * boundaries for up to 100 pages fit.
     */
    public static int[] pageOffsets = new int[101];
    /**
     * Name text typed in runTextEntry. saveProfile stores it one character per record, and
     * loadProfile rebuilds it from those records.
     */
    public static String enteredText = new String();
    /**
     * Code typed in runCodeEntry, or loaded by loadProfile. The typed answer must equal it
     * exactly, as tested with compareTo, to pass checkAnswer or runPasswordPrompt.
     */
    public static String storedCode = new String();
    /**
     * Text typed for confirmation in runAnswerEntry, or the masked entry typed in
     * runPasswordPrompt; it is compared against storedCode.
     */
    public static String answer = new String();
    /**
     * 0 while the cursor line is hidden and -1 while it is drawn. drawCursor flips it on each
     * call, and editField checks for -1 so it can hide the cursor before painting over that cell.
     */
    public static int cursorState = 0;
    /**
     * Set to -1 by editField at the first character position. keyToText then subtracts 32 from the
     * character code, turning 'a' (97) into 'A' (65).
     */
    public static int caseMode = 0;
    /**
     * Thirty-two multi-tap labels indexed by keyToText as eight keys (2–9) times four presses. The
     * static block and loadFont fill all of them with empty strings.
     */
    public static String[] keyLabels = new String[32];
    /**
     * lineBuffer, remainder and remainingText are scratch strings shared by wrapText, drawText and
     * runPagedText. wrapText builds its result in lineBuffer and clears all three before it
     * returns.
     */
    public static String lineBuffer;
    public static String remainder;
    public static String remainingText;
    
    static {
        // Uses MainCanvas.cells[0] as the loop counter, so that cell is left at 32 once the 32 key
        // labels have been created. The three scratch strings are set only after the last label,
        // which is why the loop exits through that branch.
        MainCanvas.cells[0] = 0;
        while (true) {
            keyLabels[MainCanvas.cells[0]] = new String();
            MainCanvas.cells[0]++;
            if (MainCanvas.cells[0] > 31) {
                lineBuffer = new String();
                remainder = new String();
                remainingText = new String();
                break;
            }
        }
    }
    
    /**
     * Picks a font for the screen width, loads its glyph sheet, derives the glyph size from the
     * folder name and resets the key labels. It must run before any call that draws or wraps text,
     * because those divide by charWidth and lineHeight.
     */
    public static void loadFont() throws Exception {
        boolean stopped = BigNumber.stopped;
        choosePath: {
            // Widths of 176 or more use texts[4], widths from 128 to 175 use texts[6], and
            // narrower screens use texts[5]. Since the 176 test comes first, a 176-pixel screen
            // never reaches the 128 case.
            if (PeriodTracker.screenWidth >= 176) {
                PageView.fontPath = new String(texts[4]);
                if (!stopped) {
                    break choosePath;
                }
            }
            if (PeriodTracker.screenWidth >= 128) {
                PageView.fontPath = new String(texts[6]);
                if (!stopped) {
                    break choosePath;
                }
            }
            PageView.fontPath = new String(texts[5]);
        }
        // Builds an absolute resource path from a leading slash, the folder name and the texts[7]
        // suffix. Image.createImage throws if no such resource exists, and that exception leaves
        // the method before the metrics are set.
        PageView.fontImage = Image.createImage(String.valueOf('/') + PageView.fontPath + texts[7]);
        // the glyph width and height are read from the path name
        PeriodTracker.charWidth = ByteUtil.toInt(PageView.fontPath.substring(0, 2));
        PeriodTracker.lineHeight = ByteUtil.toInt(PageView.fontPath.substring(3, 5));
        // Page 0 always starts at offset 0. wrapText only writes pages 1 and up, so runPagedText
        // relies on this entry being set here.
        PageView.pageOffsets[0] = 0;
        // Overwrites all 32 labels with empty strings again. keyToText reads its multi-tap
        // characters from this array.
        PageView.keyLabels[0] = "";
        PageView.keyLabels[1] = "";
        PageView.keyLabels[2] = "";
        PageView.keyLabels[3] = "";
        PageView.keyLabels[4] = "";
        PageView.keyLabels[5] = "";
        PageView.keyLabels[6] = "";
        PageView.keyLabels[7] = "";
        PageView.keyLabels[8] = "";
        PageView.keyLabels[9] = "";
        PageView.keyLabels[10] = "";
        PageView.keyLabels[11] = "";
        PageView.keyLabels[12] = "";
        PageView.keyLabels[13] = "";
        PageView.keyLabels[14] = "";
        PageView.keyLabels[15] = "";
        PageView.keyLabels[16] = "";
        PageView.keyLabels[17] = "";
        PageView.keyLabels[18] = "";
        PageView.keyLabels[19] = "";
        PageView.keyLabels[20] = "";
        PageView.keyLabels[21] = "";
        PageView.keyLabels[22] = "";
        PageView.keyLabels[23] = "";
        PageView.keyLabels[24] = "";
        PageView.keyLabels[25] = "";
        PageView.keyLabels[26] = "";
        PageView.keyLabels[27] = "";
        PageView.keyLabels[28] = "";
        PageView.keyLabels[29] = "";
        PageView.keyLabels[30] = "";
        PageView.keyLabels[31] = "";
        if (MainCanvas.selected != 0) {
            BigNumber.stopped = !stopped;
        }
    }
    
    /**
     * Fills the whole back buffer with horizontal lines, fading the green and blue channels down
     * the screen, then frames it in red and forces a full repaint. Every page-building method
     * calls this first, so it also serves to erase the previous page.
     */
    public static void drawGradientBackground() throws Exception {
        // The per-row step is the number in texts[13] divided by the screen height, so the fade
        // covers the same total amount on any screen size before the cap applies. For example, a
        // total of 120 over 160 rows gives a step of 0.75.
        final BigNumber range = new BigNumber(texts[13]);
        final int screenHeight = PeriodTracker.screenHeight;
        final BigNumber heightNumber = new BigNumber(screenHeight);
        final BigNumber divisor = new BigNumber(heightNumber);
        final BigNumber quotient = new BigNumber(range);
        quotient.divide(divisor);
        final BigNumber step = new BigNumber(quotient);
        final BigNumber zero = new BigNumber(0);
        BigNumber shade = new BigNumber(zero);
        int row = 0;
        // Runs once for each pixel row from 0 to screenHeight − 1. The colour for a row is (255,
        // 225 − floor(shade), 225 − floor(shade)), so the top row is (255, 225, 225). The green
        // and blue values are computed separately but always match.
        while (PeriodTracker.screenHeight - 1 >= row) {
            final Graphics backGraphics = MainCanvas.backGraphics;
            final BigNumber top = new BigNumber(225);
            final BigNumber current = new BigNumber(shade);
            final BigNumber difference = new BigNumber(top);
            difference.subtract(current);
            final BigNumber greenPart = new BigNumber(difference);
            greenPart.floor();
            final int green = greenPart.toInt();
            final BigNumber top2 = new BigNumber(225);
            final BigNumber current2 = new BigNumber(shade);
            final BigNumber difference2 = new BigNumber(top2);
            difference2.subtract(current2);
            final BigNumber bluePart = new BigNumber(difference2);
            bluePart.floor();
            backGraphics.setColor(255, green, bluePart.toInt());
            MainCanvas.backGraphics.drawLine(0, row, PeriodTracker.screenWidth - 1, row);
            final BigNumber stepCopy = new BigNumber(step);
            final BigNumber next = new BigNumber(shade);
            next.add(stepCopy);
            shade = new BigNumber(next);
            // Caps the shade at 128 after each step, so the darkest rows are (255, 97, 97) however
            // large the step is. With a step of 0.75, the cap is reached after about 171 rows.
            if (!shade.isAtMost(new BigNumber(128))) {
                final BigNumber cap = new BigNumber(128);
                shade = new BigNumber(cap);
            }
            ++row;
            if (BigNumber.stopped) {
                break;
            }
        }
        // Three nested red rectangles inset by 0, 1 and 2 pixels make a three-pixel border. Each
        // inner width and height is reduced by 2 more so all four sides stay aligned.
        MainCanvas.backGraphics.setColor(255, 0, 0);
        MainCanvas.backGraphics.drawRect(0, 0, PeriodTracker.screenWidth - 1, PeriodTracker.screenHeight - 1);
        MainCanvas.backGraphics.drawRect(1, 1, PeriodTracker.screenWidth - 3, PeriodTracker.screenHeight - 3);
        MainCanvas.backGraphics.drawRect(2, 2, PeriodTracker.screenWidth - 5, PeriodTracker.screenHeight - 5);
        final MainCanvas instance = MainCanvas.instance;
        // repaint only queues a paint. serviceRepaints blocks until that paint has finished, so
        // the new background is on screen before the caller starts drawing the title and panels
        // over it.
        instance.repaint();
        instance.serviceRepaints();
    }
    
    /**
     * Draws the left and right soft-key panels along the bottom edge, optionally shown as pressed.
     * It then always waits for the held key to be released and, if a panel was shown pressed,
     * redraws that panel unpressed. An empty label leaves its panel out entirely. Because of the
     * wait, pollKey reports each press only once.
     */
    public static void drawOptionPanels(final String leftLabel, final String rightLabel, int leftPressed, int rightPressed) throws Exception {
        final boolean stopped = BigNumber.stopped;
        final BigNumber range = new BigNumber(texts[13]);
        // Each panel is lineHeight + 4 rows tall. The shading step is texts[13] divided by that
        // height, so a panel shades by the same total amount as the full-screen gradient, only
        // compressed into fewer rows.
        final int panelHeight = PeriodTracker.lineHeight + 4;
        final BigNumber heightNumber = new BigNumber(panelHeight);
        final BigNumber divisor = new BigNumber(heightNumber);
        final BigNumber quotient = new BigNumber(range);
        quotient.divide(divisor);
        final BigNumber step = new BigNumber(quotient);
        final BigNumber zero = new BigNumber(0);
        BigNumber shade = new BigNumber(zero);
        int rightBase;
        // A pressed panel starts its fade from 192 instead of 255, making it darker as visual
        // feedback. Each row uses (255, base − floor(shade), base − floor(shade)).
        if (rightPressed == 1) {
            rightBase = 192;
            if (stopped) {
                rightBase = 255;
            }
        }
        else {
            rightBase = 255;
        }
        int leftBase;
        if (leftPressed == 1) {
            leftBase = 192;
            if (stopped) {
                leftBase = 255;
            }
        }
        else {
            leftBase = 255;
        }
        int row = 0;
        // Covers rows 0 to lineHeight + 3 from a top edge of screenHeight − lineHeight − 7. With a
        // height of 208 and lineHeight 10, that is y = 191 to 204, which leaves the 3-pixel border
        // below.
        while (PeriodTracker.lineHeight + 3 >= row) {
            final Graphics backGraphics = MainCanvas.backGraphics;
            final BigNumber leftShade = new BigNumber(shade);
            leftShade.floor();
            final int leftGreen = leftBase - leftShade.toInt();
            final BigNumber leftShade2 = new BigNumber(shade);
            leftShade2.floor();
            backGraphics.setColor(255, leftGreen, leftBase - leftShade2.toInt());
            if (leftLabel.compareTo("") != 0) {
                // The left panel spans x = 3 to 2·(w/5) + 3, using integer division. On a
                // 176-pixel screen w/5 is 35, so the left panel covers x = 3 to 73.
                MainCanvas.backGraphics.drawLine(3, PeriodTracker.screenHeight - PeriodTracker.lineHeight - 4 + row - 3, PeriodTracker.screenWidth / 5 * 2 + 3, PeriodTracker.screenHeight - PeriodTracker.lineHeight - 4 + row - 3);
            }
            final Graphics backGraphics2 = MainCanvas.backGraphics;
            final BigNumber rightShade = new BigNumber(shade);
            rightShade.floor();
            final int rightGreen = rightBase - rightShade.toInt();
            final BigNumber rightShade2 = new BigNumber(shade);
            rightShade2.floor();
            backGraphics2.setColor(255, rightGreen, rightBase - rightShade2.toInt());
            if (rightLabel.compareTo("") != 0) {
                // The right panel spans x = 3·(w/5) − 3 to w − 4, which on a 176-pixel screen is
                // 102 to 172. This leaves a gap between the two panels, centred on the screen.
                MainCanvas.backGraphics.drawLine(PeriodTracker.screenWidth / 5 * 3 - 3, PeriodTracker.screenHeight - PeriodTracker.lineHeight - 4 + row - 3, PeriodTracker.screenWidth - 1 - 3, PeriodTracker.screenHeight - PeriodTracker.lineHeight - 4 + row - 3);
            }
            final BigNumber stepCopy = new BigNumber(step);
            final BigNumber next = new BigNumber(shade);
            next.add(stepCopy);
            shade = new BigNumber(next);
            ++row;
            if (stopped) {
                break;
            }
        }
        MainCanvas.backGraphics.setColor(0, 0, 0);
        if (leftLabel.compareTo("") != 0) {
            // The black outlines match the filled rows. The right outline's width adds screenWidth
            // % 5 − 1 so its right edge lands on w − 4 even when the width is not a multiple of 5
            // (176 % 5 = 1 gives width 70, ending at x = 172).
            MainCanvas.backGraphics.drawRect(3, PeriodTracker.screenHeight - PeriodTracker.lineHeight - 4 - 3, PeriodTracker.screenWidth / 5 * 2, PeriodTracker.lineHeight + 3);
        }
        if (rightLabel.compareTo("") != 0) {
            MainCanvas.backGraphics.drawRect(PeriodTracker.screenWidth / 5 * 3 - 3, PeriodTracker.screenHeight - PeriodTracker.lineHeight - 4 - 3, PeriodTracker.screenWidth / 5 * 2 + PeriodTracker.screenWidth % 5 - 1, PeriodTracker.lineHeight + 3);
        }
        if (leftLabel.compareTo("") != 0) {
            // Centres the label inside the panel's 2·(w/5) width. On a 176-pixel screen with
            // 6-pixel glyphs, a 4-character label starts at 3 + (70 − 24) / 2 = 26. The right
            // label starts at 176 − 70 + 23 − 3 = 126. A label wider than the panel gives a
            // negative offset and spills to the left.
            drawText(3 + (PeriodTracker.screenWidth / 5 * 2 - PeriodTracker.charWidth * leftLabel.length()) / 2, PeriodTracker.screenHeight - 2 - PeriodTracker.lineHeight - 3, leftLabel);
        }
        if (rightLabel.compareTo("") != 0) {
            drawText(PeriodTracker.screenWidth - PeriodTracker.screenWidth / 5 * 2 + (PeriodTracker.screenWidth / 5 * 2 - PeriodTracker.charWidth * rightLabel.length()) / 2 - 3, PeriodTracker.screenHeight - 2 - PeriodTracker.lineHeight - 3, rightLabel);
        }
        // Repaints a single band covering both panels, from x = 3 across the screen width and
        // lineHeight + 4 rows high.
        ScreenUtil.repaintRegion(3, PeriodTracker.screenHeight - PeriodTracker.lineHeight - 4 - 3, PeriodTracker.screenWidth, PeriodTracker.lineHeight + 3 + 1);
        // wait until the key is released
        while (MainCanvas.keyState != 0) {}
        // After the release, a left-pressed panel is redrawn starting from 255 again using the
        // same step, which restores its unpressed look. The method then returns, so a
        // right-pressed panel is only redrawn when the left flag was not set.
        if (leftPressed == 1) {
            final BigNumber start = new BigNumber(0);
            BigNumber releaseShade = new BigNumber(start);
            row = 0;
            while (PeriodTracker.lineHeight + 3 >= row) {
                final Graphics backGraphics3 = MainCanvas.backGraphics;
                final BigNumber part = new BigNumber(releaseShade);
                part.floor();
                final int green = 255 - part.toInt();
                final BigNumber part2 = new BigNumber(releaseShade);
                part2.floor();
                backGraphics3.setColor(255, green, 255 - part2.toInt());
                if (leftLabel.compareTo("") != 0) {
                    MainCanvas.backGraphics.drawLine(3, PeriodTracker.screenHeight - PeriodTracker.lineHeight - 4 + row - 3, PeriodTracker.screenWidth / 5 * 2 + 3, PeriodTracker.screenHeight - PeriodTracker.lineHeight - 4 + row - 3);
                }
                final BigNumber stepCopy = new BigNumber(step);
                final BigNumber next = new BigNumber(releaseShade);
                next.add(stepCopy);
                releaseShade = new BigNumber(next);
                ++row;
                if (stopped) {
                    break;
                }
            }
            MainCanvas.backGraphics.setColor(0, 0, 0);
            if (leftLabel.compareTo("") != 0) {
                MainCanvas.backGraphics.drawRect(3, PeriodTracker.screenHeight - PeriodTracker.lineHeight - 4 - 3, PeriodTracker.screenWidth / 5 * 2, PeriodTracker.lineHeight + 3);
            }
            if (leftLabel.compareTo("") != 0) {
                drawText(3 + (PeriodTracker.screenWidth / 5 * 2 - PeriodTracker.charWidth * leftLabel.length()) / 2, PeriodTracker.screenHeight - 2 - PeriodTracker.lineHeight - 3, leftLabel);
            }
            ScreenUtil.repaintRegion(3, PeriodTracker.screenHeight - PeriodTracker.lineHeight - 4 - 3, PeriodTracker.screenWidth, PeriodTracker.lineHeight + 3 + 1);
            if (!stopped) {
                return;
            }
        }
        if (rightPressed == 1) {
            final BigNumber start = new BigNumber(0);
            BigNumber releaseShade = new BigNumber(start);
            row = 0;
            while (PeriodTracker.lineHeight + 3 >= row) {
                final Graphics backGraphics4 = MainCanvas.backGraphics;
                final BigNumber part = new BigNumber(releaseShade);
                part.floor();
                final int green = 255 - part.toInt();
                final BigNumber part2 = new BigNumber(releaseShade);
                part2.floor();
                backGraphics4.setColor(255, green, 255 - part2.toInt());
                if (rightLabel.compareTo("") != 0) {
                    MainCanvas.backGraphics.drawLine(PeriodTracker.screenWidth / 5 * 3 - 3, PeriodTracker.screenHeight - PeriodTracker.lineHeight - 4 + row - 3, PeriodTracker.screenWidth - 1 - 3, PeriodTracker.screenHeight - PeriodTracker.lineHeight - 4 + row - 3);
                }
                final BigNumber stepCopy = new BigNumber(step);
                final BigNumber next = new BigNumber(releaseShade);
                next.add(stepCopy);
                releaseShade = new BigNumber(next);
                ++row;
                if (stopped) {
                    break;
                }
            }
            MainCanvas.backGraphics.setColor(0, 0, 0);
            if (rightLabel.compareTo("") != 0) {
                MainCanvas.backGraphics.drawRect(PeriodTracker.screenWidth / 5 * 3 - 3, PeriodTracker.screenHeight - PeriodTracker.lineHeight - 4 - 3, PeriodTracker.screenWidth / 5 * 2 + PeriodTracker.screenWidth % 5 - 1, PeriodTracker.lineHeight + 3);
            }
            if (rightLabel.compareTo("") != 0) {
                drawText(PeriodTracker.screenWidth - PeriodTracker.screenWidth / 5 * 2 + (PeriodTracker.screenWidth / 5 * 2 - PeriodTracker.charWidth * rightLabel.length()) / 2 - 3, PeriodTracker.screenHeight - 2 - PeriodTracker.lineHeight - 3, rightLabel);
            }
            ScreenUtil.repaintRegion(3, PeriodTracker.screenHeight - PeriodTracker.lineHeight - 4 - 3, PeriodTracker.screenWidth, PeriodTracker.lineHeight + 3 + 1);
            return;
        }
    }
    
    /**
     * Draws a string with the bitmap font starting at (x, y). Text wider than screenWidth − 8 is
     * run through wrapText first when no paging is in progress. The method then repaints the rows
     * it touched and clears lineBuffer, so lineBuffer holds nothing between calls.
     */
    public static void drawText(int x, int y, final String text) throws Exception {
        final boolean stopped = BigNumber.stopped;
        int spaceRun = 0;
        final int top = y;
        fitText: {
            // Wraps only when lineIndex is 0. While runPagedText is showing pages, lineIndex holds
            // its line count, so page slices that are already wrapped are drawn as given instead
            // of being wrapped a second time.
            if (text.length() * PeriodTracker.charWidth > PeriodTracker.screenWidth - 8) {
                wrap: {
                    if (PageView.lineIndex == 0) {
                        final String wrapped = wrapText(text, y);
                        PageView.lineBuffer = new String(wrapped);
                        // wrapText leaves its line count in lineIndex. Setting it back to 0 means
                        // a later long string drawn outside paging is wrapped again, but
                        // wrapText's changes to pageOffsets are kept.
                        PageView.lineIndex = 0;
                        if (!stopped) {
                            break wrap;
                        }
                    }
                    PageView.lineBuffer = new String(text);
                }
                if (!stopped) {
                    break fitText;
                }
            }
            PageView.lineBuffer = new String(text);
        }
        final int length = PageView.lineBuffer.length();
        int index = 0;
        while (length - 1 >= index) {
            // The glyph index is the character code minus 32, so a space is glyph 0 and 'A' (65)
            // is glyph 33. Codes that still exceed 255 after this are lowered by a further 848, so
            // U+0410 (1040) becomes 1008, then 160.
            int glyph = ByteUtil.charAt(PageView.lineBuffer, index) - 32;
            // characters past the first 256 glyphs are shifted down into the font sheet
            if (glyph > 255) {
                glyph -= 848;
            }
            // The sheet has 16 glyphs per row. Glyph 33 sits in row 2, column 1, so its source is
            // at (charWidth, 2·lineHeight). Glyph 160 sits at row 10, column 0.
            final int sourceY = glyph / 16 * PeriodTracker.lineHeight;
            final int sourceX = (glyph - 16 * (glyph / 16)) * PeriodTracker.charWidth;
            if (glyph == 0) {
                // three spaces in a row start a new line
                if (++spaceRun == 3) {
                    spaceRun = 0;
                    // Sets x to 5 − charWidth so that after this third space is drawn and x
                    // advances by charWidth, the next glyph starts at x = 5 on the following line,
                    // whatever x the call began with.
                    x = -PeriodTracker.charWidth + 5;
                    y += PeriodTracker.lineHeight;
                }
                if (stopped) {
                    spaceRun = 0;
                }
            }
            else {
                spaceRun = 0;
            }
            ScreenUtil.drawImageClipped(x, y, PageView.fontImage, sourceX, sourceY, PeriodTracker.charWidth, PeriodTracker.lineHeight);
            x += PeriodTracker.charWidth;
            ++index;
            if (stopped) {
                break;
            }
        }
        // Restores a clip covering the whole screen after the per-glyph copies, so drawing that
        // follows is not cut off.
        MainCanvas.backGraphics.setClip(0, 0, PeriodTracker.screenWidth, PeriodTracker.screenHeight);
        // Repaints from the starting row down to the bottom of the last line drawn, with y having
        // moved down once for each three-space break.
        ScreenUtil.repaintRegion(0, top, PeriodTracker.screenWidth, y + PeriodTracker.lineHeight - top);
        PageView.lineBuffer = new String("");
    }
    
    // returns 1 when the store holds no records
    public static int isFirstRun() throws Exception {
        // Opens the store named by texts[2] only to count its records, then closes it again.
        // PeriodTracker.dataStore is left pointing at the closed store until the next open.
        PeriodTracker.dataStore = RecordStoreUtil.openStore(texts[2]);
        int result;
        if (RecordStoreUtil.recordCount(PeriodTracker.dataStore) == 0) {
            result = 1;
            if (BigNumber.stopped) {
                result = 0;
            }
        }
        else {
            result = 0;
        }
        RecordStoreUtil.closeStore(PeriodTracker.dataStore);
        return result;
    }
    
    /**
     * Shows a message page and stays until the right option is chosen. Choosing the left option
     * asks for exit confirmation; if the user cancels, the whole page is rebuilt, because the
     * confirmation page was drawn over it.
     */
    public static void runMessagePage(final String leftLabel, final String rightLabel, final String message) throws Exception {
        final boolean stopped = BigNumber.stopped;
        int key = 0;
        drawGradientBackground();
        PageView.titleImage = Image.createImage(texts[10]);
        MainCanvas.backGraphics.drawImage(PageView.titleImage, (PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, Graphics.TOP | Graphics.LEFT);
        ScreenUtil.repaintRegion((PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, PageView.titleImage.getWidth(), PageView.titleImage.getHeight());
        drawOptionPanels(leftLabel, rightLabel, 0, 0);
        MainCanvas.lastKeyCode = 0;
        // Mode 0 lets either soft key, '*' or '#' end paging. The return value is ignored here;
        // the loop below polls again for the final choice.
        runPagedText(5, 32, message, 0);
        // pollKey returns -6 for the left soft key or '*', -7 for the right soft key or '#', and 0
        // otherwise. Only -7 ends this loop.
        while (key != -7) {
            key = pollKey(leftLabel, rightLabel);
            confirm: {
                if (key == -6) {
                    if (runConfirmPage(PeriodTracker.exitCancelLabel, PeriodTracker.exitConfirmLabel, PeriodTracker.exitQuestion) == 1) {
                        // After destroyApp, joining the current thread waits for that same thread
                        // to end, so this call does not return and the page is not redrawn.
                        FW.midlet.destroyApp(true);
                        Thread.currentThread().join();
                        Thread.sleep(1000L);
                        if (!stopped) {
                            break confirm;
                        }
                    }
                    // Rebuilds the background, title, panels and paged message in the same order
                    // as the first drawing.
                    drawGradientBackground();
                    PageView.titleImage = Image.createImage(texts[10]);
                    MainCanvas.backGraphics.drawImage(PageView.titleImage, (PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, Graphics.TOP | Graphics.LEFT);
                    ScreenUtil.repaintRegion((PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, PageView.titleImage.getWidth(), PageView.titleImage.getHeight());
                    drawOptionPanels(leftLabel, rightLabel, 0, 0);
                    MainCanvas.lastKeyCode = 0;
                    runPagedText(5, 32, message, 0);
                }
            }
            if (stopped) {
                break;
            }
        }
    }
    
    /**
     * Shows a yes/no page and waits for either option. Returns 1 for the right option (-7) and 0
     * for the left (-6). The message is drawn with drawText rather than paged, so a long message
     * is wrapped but not scrolled.
     */
    public static int runConfirmPage(final String leftLabel, final String rightLabel, final String message) throws Exception {
        final boolean stopped = BigNumber.stopped;
        int key = 0;
        drawGradientBackground();
        PageView.titleImage = Image.createImage(texts[11]);
        MainCanvas.backGraphics.drawImage(PageView.titleImage, (PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, Graphics.TOP | Graphics.LEFT);
        ScreenUtil.repaintRegion((PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, PageView.titleImage.getWidth(), PageView.titleImage.getHeight());
        drawText(5, 32, message);
        drawOptionPanels(leftLabel, rightLabel, 0, 0);
        while (key == 0) {
            key = pollKey(leftLabel, rightLabel);
            if (stopped) {
                break;
            }
        }
        int result;
        // Only -7 yields 1. The loop above ends on any non-zero key, which from pollKey can only
        // be -6 or -7.
        if (key == -7) {
            result = 1;
            if (!stopped) {
                return result;
            }
        }
        result = 0;
        return result;
    }
    
    /**
     * Checks the key currently held (MainCanvas.keyState) rather than the last pressed code. It
     * maps left keys to -6 and right keys to -7, showing the matching panel pressed. Because
     * drawOptionPanels blocks until the key is released, a held key is reported once rather than
     * on every poll.
     */
    public static int pollKey(final String leftLabel, final String rightLabel) throws Exception {
        final boolean stopped = BigNumber.stopped;
        final int mapped = ScreenUtil.mapKey(MainCanvas.keyState);
        int result;
        classify: {
            if (mapped == -6) {
                result = mapped;
                if (!stopped) {
                    break classify;
                }
            }
            if (mapped == Canvas.KEY_STAR) {
                result = -6;
                if (!stopped) {
                    break classify;
                }
            }
            if (mapped == -7) {
                result = mapped;
                if (!stopped) {
                    break classify;
                }
            }
            if (mapped == Canvas.KEY_POUND) {
                result = -7;
                if (stopped) {
                    result = 0;
                }
            }
            else {
                result = 0;
            }
        }
        // The press animation is drawn after the result is chosen and before returning. When no
        // soft key, '*' or '#' is held, nothing is drawn and 0 is returned at once.
        if (mapped == -6) {
            drawOptionPanels(leftLabel, rightLabel, 1, 0);
            if (!stopped) {
                return result;
            }
        }
        if (mapped == Canvas.KEY_STAR) {
            drawOptionPanels(leftLabel, rightLabel, 1, 0);
            if (!stopped) {
                return result;
            }
        }
        if (mapped == -7) {
            drawOptionPanels(leftLabel, rightLabel, 0, 1);
            if (!stopped) {
                return result;
            }
        }
        if (mapped == Canvas.KEY_POUND) {
            drawOptionPanels(leftLabel, rightLabel, 0, 1);
            if (!stopped) {
                return result;
            }
        }
        result = 0;
        return result;
    }
    
    /**
     * Breaks text into lines of lineWidth characters for the area below row `top`, adding texts[0]
     * after soft breaks and texts[1] after hard breaks. It records page starts in pageOffsets and
     * counts lines in lineIndex. Every match of texts[1] is treated as three characters long,
     * because the cut always moves 3 past its index.
     */
    public static String wrapText(final String text, int top) throws Exception {
        final boolean stopped = BigNumber.stopped;
        PageView.lineIndex = -1;
        int page = 0;
        PageView.lineBuffer = new String("");
        PageView.remainingText = new String(text);
        // Example: a 176 × 208 screen with 6 × 10 glyphs and top = 32 gives lineWidth = 168 / 6 =
        // 28 characters and linesPerPage = (208 − 8 − 10 − 32) / 10 = 15 lines.
        final int lineWidth = (PeriodTracker.screenWidth - 8) / PeriodTracker.charWidth;
        final int linesPerPage = (PeriodTracker.screenHeight - 4 - 4 - PeriodTracker.lineHeight - top) / PeriodTracker.lineHeight;
        while (PageView.remainingText.length() > 0) {
            // What remains fits on one line. Any embedded texts[1] breaks are split off line by
            // line (each may start a page), the tail is appended, and the loop ends.
            if (PageView.remainingText.length() <= lineWidth) {
                ++PageView.lineIndex;
                int breakAt = PageView.remainingText.indexOf(texts[1]);
                if (breakAt == -1) {
                    // When the new line is the first of a page, the page starts at the buffer's
                    // current length, which is where this line will begin in the returned text.
                    if (PageView.lineIndex % linesPerPage == 0) {
                        ++page;
                        PageView.pageOffsets[page] = PageView.lineBuffer.length();
                    }
                    ++PageView.lineIndex;
                    PageView.lineBuffer = new String(PageView.lineBuffer + PageView.remainingText);
                    if (!stopped) {
                        break;
                    }
                }
                if (PageView.lineIndex % linesPerPage == 0) {
                    ++page;
                    PageView.pageOffsets[page] = PageView.lineBuffer.length();
                }
                // For each break found in the tail, the page offset points just past that break
                // (buffer length + breakAt + 3), because the line that follows it is the one that
                // may open a new page.
                while (breakAt != -1) {
                    ++PageView.lineIndex;
                    if (PageView.lineIndex % linesPerPage == 0) {
                        ++page;
                        PageView.pageOffsets[page] = PageView.lineBuffer.length() + breakAt + 3;
                    }
                    PageView.lineBuffer = new String(PageView.lineBuffer + PageView.remainingText.substring(0, breakAt + 3));
                    PageView.remainingText = new String(PageView.remainingText.substring(breakAt + 3, PageView.remainingText.length()));
                    breakAt = PageView.remainingText.indexOf(texts[1]);
                    if (stopped) {
                        break;
                    }
                }
                ++PageView.lineIndex;
                PageView.lineBuffer = new String(PageView.lineBuffer + PageView.remainingText);
                if (!stopped) {
                    break;
                }
            }
            // Takes the next lineWidth characters. The cases below look, in order, for a hard
            // break, a trailing space, a word with no spaces, and otherwise the last space, to
            // decide where this line ends.
            PageView.remainder = new String(PageView.remainingText.substring(0, lineWidth));
            if (PageView.remainder.length() == 0) {
                break;
            }
            splitLine: {
                // A texts[1] within the next lineWidth characters ends the line there: the text up
                // to and including the 3-character break is moved, and remainingText is cut at the
                // same point.
                if (PageView.remainder.indexOf(texts[1]) != -1) {
                    ++PageView.lineIndex;
                    if (PageView.lineIndex % linesPerPage == 0 && PageView.lineIndex != 0) {
                        ++page;
                        PageView.pageOffsets[page] = PageView.lineBuffer.length();
                    }
                    PageView.lineBuffer = new String(PageView.lineBuffer + PageView.remainder.substring(0, PageView.remainder.indexOf(texts[1]) + 3));
                    final int cut = PageView.remainingText.indexOf(texts[1]) + 3;
                    PageView.remainingText = new String(PageView.remainingText.substring(cut, PageView.remainingText.length()));
                    if (!stopped) {
                        break splitLine;
                    }
                }
                // The slice ends in a space. Any further spaces at the cut point are dropped so
                // the next line does not start with them: one extra space is skipped at index
                // lineWidth, and two when the slice itself ended in a single space.
                if (ByteUtil.charAt(PageView.remainder, PageView.remainder.length() - 1) == 32) {
                    ++PageView.lineIndex;
                    if (PageView.lineIndex % linesPerPage == 0 && PageView.lineIndex != 0) {
                        ++page;
                        PageView.pageOffsets[page] = PageView.lineBuffer.length();
                    }
                    trailingSpace: {
                        if (ByteUtil.charAt(PageView.remainder, PageView.remainder.length() - 2) == 32) {
                            doubleSpace: {
                                // The slice already ends in two spaces and one more follows. That
                                // third space is appended in place of texts[0], so the line ends
                                // in three spaces and the cut moves one past it.
                                if (ByteUtil.charAt(PageView.remainingText, lineWidth) == 32) {
                                    PageView.lineBuffer = new String(PageView.lineBuffer + PageView.remainder + ' ');
                                    PageView.remainingText = new String(PageView.remainingText.substring(lineWidth + 1, PageView.remainingText.length()));
                                    if (!stopped) {
                                        break doubleSpace;
                                    }
                                }
                                PageView.lineBuffer = new String(PageView.lineBuffer + PageView.remainder + texts[0]);
                                PageView.remainingText = new String(PageView.remainingText.substring(lineWidth, PageView.remainingText.length()));
                            }
                            if (!stopped) {
                                break trailingSpace;
                            }
                        }
                        if (ByteUtil.charAt(PageView.remainingText, lineWidth) == 32) {
                            nextSpace: {
                                if (ByteUtil.charAt(PageView.remainingText, lineWidth + 1) == 32) {
                                    PageView.lineBuffer = new String(PageView.lineBuffer + PageView.remainder + texts[0]);
                                    PageView.remainingText = new String(PageView.remainingText.substring(lineWidth + 2, PageView.remainingText.length()));
                                    if (!stopped) {
                                        break nextSpace;
                                    }
                                }
                                PageView.lineBuffer = new String(PageView.lineBuffer + PageView.remainder + texts[0]);
                                PageView.remainingText = new String(PageView.remainingText.substring(lineWidth, PageView.remainingText.length()));
                            }
                            if (!stopped) {
                                break trailingSpace;
                            }
                        }
                        PageView.lineBuffer = new String(PageView.lineBuffer + PageView.remainder + texts[0]);
                        PageView.remainingText = new String(PageView.remainingText.substring(lineWidth, PageView.remainingText.length()));
                    }
                    if (!stopped) {
                        break splitLine;
                    }
                }
                // A slice with no space at all is one word longer than the line. It is hard-cut at
                // lineWidth with texts[1] appended. Example: a 40-letter word with lineWidth 28
                // becomes 28 letters, a break, and then 12 letters on the next line.
                if (PageView.remainder.indexOf(String.valueOf(' ')) == -1) {
                    ++PageView.lineIndex;
                    if (PageView.lineIndex % linesPerPage == 0 && PageView.lineIndex != 0) {
                        ++page;
                        PageView.pageOffsets[page] = PageView.lineBuffer.length();
                    }
                    PageView.lineBuffer = new String(PageView.lineBuffer + PageView.remainder + texts[1]);
                    PageView.remainingText = new String(PageView.remainingText.substring(lineWidth, PageView.remainingText.length()));
                    if (!stopped) {
                        break splitLine;
                    }
                }
                // Scans backwards for the last space, ends the line just after it with texts[0],
                // and keeps the rest of the word for the next line. Example: in "hello world
                // again" with lineWidth 14, the slice "hello world ag" splits after "world ".
                int position = PageView.remainder.length() - 1;
                while (position >= 0) {
                    if (ByteUtil.charAt(PageView.remainder, position) == 32) {
                        ++PageView.lineIndex;
                        if (PageView.lineIndex % linesPerPage == 0 && PageView.lineIndex != 0) {
                            ++page;
                            PageView.pageOffsets[page] = PageView.lineBuffer.length();
                        }
                        PageView.lineBuffer = new String(PageView.lineBuffer + PageView.remainder.substring(0, position + 1));
                        PageView.lineBuffer = new String(PageView.lineBuffer + texts[0]);
                        PageView.remainingText = new String(PageView.remainingText.substring(position + 1, PageView.remainingText.length()));
                        if (!stopped) {
                            break;
                        }
                    }
                    --position;
                    if (stopped) {
                        break;
                    }
                }
            }
            if (stopped) {
                break;
            }
        }
        // Copies the result out before clearing the three scratch strings, so they hold nothing
        // between calls.
        final String result = new String(PageView.lineBuffer);
        PageView.lineBuffer = new String("");
        PageView.remainder = new String("");
        PageView.remainingText = new String("");
        return result;
    }
    
    /**
     * Draws text in the area starting at (x, y). When the text is longer than one page, it shows
     * one page at a time with a red scroll track, letting UP and DOWN move between pages until an
     * exit key allowed by `mode` is pressed. Returns -6 for a left exit key, -7 for a right one,
     * and 0 when nothing ended the paging.
     */
    public static int runPagedText(final int x, final int y, final String text, final int mode) throws Exception {
        final boolean stopped = BigNumber.stopped;
        // Saves the background of the text area (everything above the option panels) into
        // titleImage, so each page change can erase the old page by drawing this image back.
        PageView.titleImage = ByteUtil.captureImage(3, y, PeriodTracker.screenWidth - 6, PeriodTracker.screenHeight - 6 - 4 - PeriodTracker.lineHeight);
        int result = 0;
        int key = 0;
        final String wrapped = wrapText(text, y);
        PageView.remainingText = new String(wrapped);
        final int linesPerPage = (PeriodTracker.screenHeight - 4 - 4 - PeriodTracker.lineHeight - y) / PeriodTracker.lineHeight;
        // pageCount is lastLine / linesPerPage + 1, reduced by one when lastLine is an exact
        // multiple. With 15 lines per page, lastLine 31 gives 3 pages, and lastLine 30 becomes 29
        // with 2 pages.
        int lastLine = PageView.lineIndex;
        int page = 0;
        int pageCount = lastLine / linesPerPage + 1;
        if (lastLine % linesPerPage == 0) {
            --lastLine;
            --pageCount;
        }
        // Closes the last page at the end of the wrapped text, so substring(pageOffsets[p],
        // pageOffsets[p + 1]) is valid for every page shown.
        PageView.pageOffsets[lastLine / linesPerPage + 1] = PageView.remainingText.length();
        MainCanvas.backGraphics.setClip(0, 0, PeriodTracker.screenWidth, PeriodTracker.screenHeight);
        paging: {
            // Text that fits on one page is drawn once and the method returns without waiting for
            // a key, leaving key and the result at 0.
            if (lastLine <= linesPerPage) {
                drawText(x, y, PageView.remainingText);
                if (!stopped) {
                    break paging;
                }
            }
            int shownPage = -1;
            int thumbIndex = 1;
            final int viewHeight = linesPerPage * PeriodTracker.lineHeight;
            final BigNumber viewHeightNumber = new BigNumber(viewHeight);
            final BigNumber viewHeightCopy = new BigNumber(viewHeightNumber);
            final BigNumber pageCountNumber = new BigNumber(pageCount);
            final BigNumber pageCountCopy = new BigNumber(pageCountNumber);
            int thumbHeight;
            // The thumb is viewHeight / pageCount pixels tall, or 1 pixel when pages outnumber the
            // track's pixels. Example: a 150-pixel view with 3 pages gives a 50-pixel thumb.
            if (viewHeight - 2 <= pageCount) {
                thumbHeight = 1;
                if (stopped) {
                    thumbHeight = viewHeight / pageCount;
                }
            }
            else {
                thumbHeight = viewHeight / pageCount;
            }
            int thumbY = y;
            final BigNumber thumbStart = new BigNumber(thumbY);
            BigNumber thumbPosition = new BigNumber(thumbStart);
            while (page >= 0) {
                // Redraws only when the page differs from the one last drawn: background image,
                // page text, track outline and thumb line, each followed by its repaint.
                if (shownPage != page) {
                    MainCanvas.backGraphics.drawImage(PageView.titleImage, 3, y, Graphics.TOP | Graphics.LEFT);
                    ScreenUtil.repaintRegion(3, y, PeriodTracker.screenWidth - 6, viewHeight);
                    drawText(x, y, PageView.remainingText.substring(PageView.pageOffsets[page], PageView.pageOffsets[page + 1]));
                    MainCanvas.backGraphics.setColor(255, 0, 0);
                    MainCanvas.backGraphics.drawRect(PeriodTracker.screenWidth - 5, y, 3, viewHeight);
                    // On the last page, the thumb runs to the bottom of the track so integer
                    // rounding leaves no gap. With a 150-pixel view and 4 pages the thumb is 37
                    // pixels tall, but the last one spans y + 111 to y + 150.
                    if (thumbIndex == pageCount) {
                        MainCanvas.backGraphics.drawLine(PeriodTracker.screenWidth - 4, thumbY, PeriodTracker.screenWidth - 4, viewHeight + y);
                        if (stopped) {
                            MainCanvas.backGraphics.drawLine(PeriodTracker.screenWidth - 4, thumbY, PeriodTracker.screenWidth - 4, thumbY + thumbHeight);
                        }
                    }
                    else {
                        MainCanvas.backGraphics.drawLine(PeriodTracker.screenWidth - 4, thumbY, PeriodTracker.screenWidth - 4, thumbY + thumbHeight);
                    }
                    ScreenUtil.repaintRegion(PeriodTracker.screenWidth - 5, y, 3, viewHeight);
                }
                // After drawing, shownPage is reset to 0. Only the key handling below sets it back
                // to the current page, so a key that neither moves nor exits causes any page other
                // than the first to be drawn again.
                shownPage = 0;
                key = 0;
                // Takes the last pressed code and clears it, so each press is handled once. The
                // loop spins until a key arrives.
                while (key == 0) {
                    key = MainCanvas.lastKeyCode;
                    MainCanvas.lastKeyCode = 0;
                    if (stopped) {
                        break;
                    }
                }
                final int pressed = key;
                int gameAction;
                if (pressed != 0) {
                    gameAction = MainCanvas.instance.getGameAction(pressed);
                    if (stopped) {
                        gameAction = 0;
                    }
                }
                else {
                    gameAction = 0;
                }
                final int action = gameAction;
                final int mapped = ScreenUtil.mapKey(key);
                handleKey: {
                    // DOWN moves forward one page and stops at the last one. shownPage holds the
                    // old page, so pressing DOWN on the last page causes no redraw.
                    if (action == Canvas.DOWN) {
                        shownPage = page;
                        ++page;
                        if (page > lastLine / linesPerPage) {
                            page = lastLine / linesPerPage;
                        }
                        key = 0;
                        moveDown: {
                            // When pages outnumber the track's pixels, the thumb moves by the
                            // exact quotient viewHeight / pageCount and is floored only when
                            // drawn. Otherwise it moves by the integer thumbHeight.
                            if (viewHeight - 2 < pageCount) {
                                final BigNumber pages = new BigNumber(pageCountCopy);
                                final BigNumber height = new BigNumber(viewHeightCopy);
                                height.divide(pages);
                                final BigNumber delta = new BigNumber(height);
                                final BigNumber moved = new BigNumber(thumbPosition);
                                moved.add(delta);
                                thumbPosition = new BigNumber(moved);
                                if (!stopped) {
                                    break moveDown;
                                }
                            }
                            final BigNumber delta = new BigNumber(thumbHeight);
                            final BigNumber deltaCopy = new BigNumber(delta);
                            final BigNumber moved = new BigNumber(thumbPosition);
                            moved.add(deltaCopy);
                            thumbPosition = new BigNumber(moved);
                        }
                        clampDown: {
                            // thumbIndex is the 1-based page the thumb marks. Moving past
                            // pageCount undoes both the index change and the thumb movement, so
                            // the thumb stays put on the last page.
                            if (++thumbIndex > pageCount) {
                                --thumbIndex;
                                if (viewHeight - 2 < pageCount) {
                                    final BigNumber pages = new BigNumber(pageCountCopy);
                                    final BigNumber height = new BigNumber(viewHeightCopy);
                                    height.divide(pages);
                                    final BigNumber delta = new BigNumber(height);
                                    final BigNumber moved = new BigNumber(thumbPosition);
                                    moved.subtract(delta);
                                    thumbPosition = new BigNumber(moved);
                                    if (!stopped) {
                                        break clampDown;
                                    }
                                }
                                final BigNumber delta = new BigNumber(thumbHeight);
                                final BigNumber deltaCopy = new BigNumber(delta);
                                final BigNumber moved = new BigNumber(thumbPosition);
                                moved.subtract(deltaCopy);
                                thumbPosition = new BigNumber(moved);
                            }
                        }
                        final BigNumber position = new BigNumber(thumbPosition);
                        position.floor();
                        thumbY = position.toInt();
                        if (!stopped) {
                            break handleKey;
                        }
                    }
                    // UP moves back one page and stops at page 0. When thumbIndex would drop to 0,
                    // the thumb is snapped back to the top of the track at y, which removes any
                    // rounding drift built up from earlier moves.
                    if (action == Canvas.UP) {
                        shownPage = page;
                        if (--page < 0) {
                            page = 0;
                        }
                        key = 0;
                        moveUp: {
                            if (viewHeight - 2 < pageCount) {
                                final BigNumber pages = new BigNumber(pageCountCopy);
                                final BigNumber height = new BigNumber(viewHeightCopy);
                                height.divide(pages);
                                final BigNumber delta = new BigNumber(height);
                                final BigNumber moved = new BigNumber(thumbPosition);
                                moved.subtract(delta);
                                thumbPosition = new BigNumber(moved);
                                if (!stopped) {
                                    break moveUp;
                                }
                            }
                            final BigNumber delta = new BigNumber(thumbHeight);
                            final BigNumber deltaCopy = new BigNumber(delta);
                            final BigNumber moved = new BigNumber(thumbPosition);
                            moved.subtract(deltaCopy);
                            thumbPosition = new BigNumber(moved);
                        }
                        if (--thumbIndex == 0) {
                            thumbIndex = 1;
                            final BigNumber topPosition = new BigNumber(y);
                            thumbPosition = new BigNumber(topPosition);
                        }
                        final BigNumber position = new BigNumber(thumbPosition);
                        position.floor();
                        thumbY = position.toInt();
                        if (!stopped) {
                            break handleKey;
                        }
                    }
                    // Mode 1 exits only on the left soft key or '*', mode 2 only on the right soft
                    // key or '#', and mode 0 on any of these. Setting page to -1 ends the outer
                    // loop.
                    if (mode == 1) {
                        if (mapped == -6) {
                            page = -1;
                        }
                        if (mapped == Canvas.KEY_STAR) {
                            page = -1;
                        }
                        if (!stopped) {
                            break handleKey;
                        }
                    }
                    if (mode == 2) {
                        if (mapped == -7) {
                            page = -1;
                        }
                        if (mapped == Canvas.KEY_POUND) {
                            page = -1;
                        }
                        if (!stopped) {
                            break handleKey;
                        }
                    }
                    if (mode == 0) {
                        if (mapped == -6) {
                            page = -1;
                        }
                        if (mapped == Canvas.KEY_STAR) {
                            page = -1;
                        }
                        if (mapped == -7) {
                            page = -1;
                        }
                        if (mapped == Canvas.KEY_POUND) {
                            page = -1;
                        }
                        if (stopped) {
                            key = 0;
                            shownPage = page;
                        }
                    }
                    else {
                        key = 0;
                        shownPage = page;
                    }
                }
                if (stopped) {
                    break;
                }
            }
        }
        // Turns the last key code into the return value: -6 for left or '*', -7 for right or '#',
        // and 0 for anything else.
        finish: {
            if (key == -6) {
                result = -6;
                if (!stopped) {
                    break finish;
                }
            }
            if (key == -7) {
                result = -7;
                if (!stopped) {
                    break finish;
                }
            }
            if (key == Canvas.KEY_STAR) {
                result = -6;
                if (!stopped) {
                    break finish;
                }
            }
            if (key == Canvas.KEY_POUND) {
                result = -7;
            }
        }
        // Clears lineIndex so later drawText calls wrap long strings again, and drops the wrapped
        // text.
        PageView.lineIndex = 0;
        PageView.remainingText = new String("");
        return result;
    }
    
    /**
     * Page for typing the name: the field starts with the current enteredText, and the edited
     * value is stored back. Returns -7 when the right option is chosen, or -6 for the left, which
     * runMenuLoop treats as next and cancel.
     */
    public static int runTextEntry(final String leftLabel, final String rightLabel, final String prompt) throws Exception {
        int key = 0;
        drawGradientBackground();
        PageView.titleImage = Image.createImage(texts[10]);
        MainCanvas.backGraphics.drawImage(PageView.titleImage, (PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, Graphics.TOP | Graphics.LEFT);
        ScreenUtil.repaintRegion((PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, PageView.titleImage.getWidth(), PageView.titleImage.getHeight());
        drawOptionPanels(leftLabel, rightLabel, 0, 0);
        // Mode 0 is multi-tap letter entry. The field is drawn with its top-left prompt at (7,
        // 32).
        final String enteredText = editField(7, 32, 0, prompt, PageView.enteredText);
        PageView.enteredText = new String(enteredText);
        // The loop ends on either -6 or -7, so the method returns one of those two codes unless
        // BigNumber.stopped is set.
        while (key != -6) {
            key = pollKey(leftLabel, rightLabel);
            if (key == -7 || BigNumber.stopped) {
                break;
            }
        }
        return key;
    }
    
    /**
     * Same flow as runTextEntry for the code, except that mode 1 turns each digit key into its own
     * digit character rather than cycling letters.
     */
    public static int runCodeEntry(final String leftLabel, final String rightLabel, final String prompt) throws Exception {
        int key = 0;
        drawGradientBackground();
        PageView.titleImage = Image.createImage(texts[10]);
        MainCanvas.backGraphics.drawImage(PageView.titleImage, (PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, Graphics.TOP | Graphics.LEFT);
        ScreenUtil.repaintRegion((PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, PageView.titleImage.getWidth(), PageView.titleImage.getHeight());
        drawOptionPanels(leftLabel, rightLabel, 0, 0);
        final String editField = editField(7, 32, 1, prompt, PageView.storedCode);
        PageView.storedCode = new String(editField);
        while (key != -6) {
            key = pollKey(leftLabel, rightLabel);
            if (key == -7 || BigNumber.stopped) {
                break;
            }
        }
        return key;
    }
    
    /**
     * Same flow as runCodeEntry, but stores the typed value in answer so checkAnswer can compare
     * it with storedCode.
     */
    public static int runAnswerEntry(final String leftLabel, final String rightLabel, final String prompt) throws Exception {
        int key = 0;
        drawGradientBackground();
        PageView.titleImage = Image.createImage(texts[10]);
        MainCanvas.backGraphics.drawImage(PageView.titleImage, (PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, Graphics.TOP | Graphics.LEFT);
        ScreenUtil.repaintRegion((PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, PageView.titleImage.getWidth(), PageView.titleImage.getHeight());
        drawOptionPanels(leftLabel, rightLabel, 0, 0);
        final String editField = editField(7, 32, 1, prompt, PageView.answer);
        PageView.answer = new String(editField);
        while (key != -6) {
            key = pollKey(leftLabel, rightLabel);
            if (key == -7 || BigNumber.stopped) {
                break;
            }
        }
        return key;
    }
    
    /**
     * Shows a prompt and a one-line edit box, then edits `text` from the keypad until a soft key,
     * '*' or '#' ends input, and returns the result. Mode 0 uses multi-tap letters, mode 1 plain
     * digits, and mode 2 digits masked as '*'. At most ten characters are accepted.
     */
    public static String editField(final int x, final int y, final int mode, final String prompt, String text) throws Exception {
        final boolean stopped = BigNumber.stopped;
        int nextKey = 0;
        int presses = 1;
        // position is the 1-based cell where the next character goes, so it is always
        // text.length() + 1. Cell n is drawn at x = boxX + 2 + (n − 1)·charWidth.
        int position = text.length() + 1;
        MainCanvas.lastKeyCode = 0;
        int key = 0;
        // The box sits one line below the prompt and is inset by 2 pixels. Its width, screenWidth
        // − 11, reaches to 4 pixels from the right edge when x = 7.
        final int boxX = x - 2;
        final int boxY = y + PeriodTracker.lineHeight + 2;
        drawText(x, y, prompt);
        MainCanvas.backGraphics.setColor(0, 0, 0);
        MainCanvas.backGraphics.drawRect(boxX, boxY, PeriodTracker.screenWidth - 11, PeriodTracker.lineHeight + 4);
        ScreenUtil.repaintRegion(boxX, boxY, PeriodTracker.screenWidth - 11, PeriodTracker.lineHeight + 5);
        // Captures the empty cell where the first character would go, before any text is drawn, so
        // it can be used to wipe any cell later.
        PageView.spareImage = ByteUtil.captureImage(boxX + 2, boxY + 1, PeriodTracker.charWidth, PeriodTracker.lineHeight + 3);
        drawText(boxX + 2, boxY + 2, text);
        // boxX is x − 2. The callers in this class all pass x = 7, so this loop repeats until one
        // of the breaks inside ends input.
        while (boxX == 5) {
            // Each drawCursor call flips the cursor and sleeps 100 ms, so the cursor blinks at
            // about 5 Hz while no key has been pressed.
            while (key == 0) {
                drawCursor(boxX + 3 + (position - 1) * PeriodTracker.charWidth, boxY + 2);
                key = MainCanvas.lastKeyCode;
                MainCanvas.lastKeyCode = 0;
                if (stopped) {
                    break;
                }
            }
            int mapped = ScreenUtil.mapKey(key);
            // Input ends when the key is still held and is a soft key, '*' or '#'. A quick tap of
            // those keys is released before this check and so falls through without ending input.
            if (MainCanvas.keyState != 0 && (mapped == -6 || mapped == -7 || mapped == Canvas.KEY_POUND || mapped == Canvas.KEY_STAR)) {
                break;
            }
            // Time is kept in whole seconds, so the "less than 2" window below lasts between 1 and
            // 2 seconds. Starting at 10.9 s stores 10, and the window closes at 12.0 s, about 1.1
            // s later.
            int started = (int)(System.currentTimeMillis() / 1000);
            handleKey: {
                if (mapped >= Canvas.KEY_NUM0) {
                    if (mapped <= Canvas.KEY_NUM9) {
                        // The first character of the field is uppercase; later characters use the
                        // labels as they are.
                        if (position == 1) {
                            PageView.caseMode = -1;
                            if (stopped) {
                                PageView.caseMode = 0;
                            }
                        }
                        else {
                            PageView.caseMode = 0;
                        }
                        String glyph = new String(keyToText(mapped, presses, mode, PageView.caseMode));
                        // Keys are accepted only while position is 10 or less, which caps the text
                        // at ten characters. Further digit presses are ignored.
                        if (position < 11) {
                            if (mode == 0) {
                                if (PageView.cursorState == -1) {
                                    drawCursor(boxX + 3 + (position - 1) * PeriodTracker.charWidth, boxY + 2);
                                }
                                // The candidate character is shown on a red cell while the user
                                // may still cycle it. Any visible cursor is hidden first so its
                                // saved column is not painted back over the new glyph later.
                                MainCanvas.backGraphics.setColor(255, 0, 0);
                                MainCanvas.backGraphics.fillRect(boxX + 2 + (position - 1) * PeriodTracker.charWidth, boxY + 1, PeriodTracker.charWidth, PeriodTracker.lineHeight + 3);
                                ScreenUtil.repaintRegion(boxX + 2 + (position - 2) * PeriodTracker.charWidth, boxY + 1, PeriodTracker.charWidth, PeriodTracker.lineHeight + 3);
                                drawText(boxX + 2 + (position - 1) * PeriodTracker.charWidth, boxY + 2, glyph);
                                // further presses within two seconds cycle through the key's letters
                                while ((int)(System.currentTimeMillis() / 1000) - started < 2) {
                                    nextKey = MainCanvas.lastKeyCode;
                                    MainCanvas.lastKeyCode = 0;
                                    cycle: {
                                        if (nextKey != 0) {
                                            nextKey = ScreenUtil.mapKey(nextKey);
                                            // A non-digit key ends the cycling window early.
                                            // nextKey keeps its mapped value so the checks after
                                            // the loop can tell whether it ended input.
                                            if (nextKey < Canvas.KEY_NUM0 || nextKey > Canvas.KEY_NUM9) {
                                                break;
                                            }
                                            // A different digit commits the current character and
                                            // starts a new cycle in the next cell with presses
                                            // back at 1. This is only allowed while position is
                                            // below 10, so the new cell stays within the
                                            // ten-character limit.
                                            if (nextKey != mapped) {
                                                if (position < 10) {
                                                    MainCanvas.backGraphics.drawImage(PageView.spareImage, boxX + 2 + (position - 1) * PeriodTracker.charWidth, boxY + 1, Graphics.TOP | Graphics.LEFT);
                                                    ScreenUtil.repaintRegion(boxX + 2 + (position - 2) * PeriodTracker.charWidth, boxY + 1, PeriodTracker.charWidth, PeriodTracker.lineHeight + 3);
                                                    drawText(boxX + 2 + (position - 1) * PeriodTracker.charWidth, boxY + 2, glyph);
                                                    text = new String(text + glyph);
                                                    ++position;
                                                    PageView.caseMode = 0;
                                                    presses = 1;
                                                    glyph = new String(keyToText(nextKey, presses, mode, PageView.caseMode));
                                                    started = (int)(System.currentTimeMillis() / 1000);
                                                    mapped = nextKey;
                                                    MainCanvas.backGraphics.setColor(255, 0, 0);
                                                    MainCanvas.backGraphics.fillRect(boxX + 2 + (position - 1) * PeriodTracker.charWidth, boxY + 1, PeriodTracker.charWidth, PeriodTracker.lineHeight + 3);
                                                    ScreenUtil.repaintRegion(boxX + 2 + (position - 2) * PeriodTracker.charWidth, boxY + 1, PeriodTracker.charWidth, PeriodTracker.lineHeight + 3);
                                                    drawText(boxX + 2 + (position - 1) * PeriodTracker.charWidth, boxY + 2, glyph);
                                                }
                                                if (!stopped) {
                                                    break cycle;
                                                }
                                            }
                                            // Pressing the same digit again restarts the window
                                            // and moves to the next label for that key. keyToText
                                            // wraps presses past 4 back to 1.
                                            started = (int)(System.currentTimeMillis() / 1000);
                                            ++presses;
                                            glyph = new String(keyToText(nextKey, presses, mode, PageView.caseMode));
                                            MainCanvas.backGraphics.setColor(255, 0, 0);
                                            MainCanvas.backGraphics.fillRect(boxX + 2 + (position - 1) * PeriodTracker.charWidth, boxY + 1, PeriodTracker.charWidth, PeriodTracker.lineHeight + 3);
                                            ScreenUtil.repaintRegion(boxX + 2 + (position - 2) * PeriodTracker.charWidth, boxY + 1, PeriodTracker.charWidth, PeriodTracker.lineHeight + 3);
                                            drawText(boxX + 2 + (position - 1) * PeriodTracker.charWidth, boxY + 2, glyph);
                                        }
                                    }
                                    if (stopped) {
                                        break;
                                    }
                                }
                                // If cycling ended on a soft key, '*' or '#', the pending
                                // character is kept and input ends at once, without moving to the
                                // next cell.
                                if (nextKey == -6) {
                                    text = new String(text + glyph);
                                    if (!stopped) {
                                        break;
                                    }
                                }
                                if (nextKey == -7) {
                                    text = new String(text + glyph);
                                    if (!stopped) {
                                        break;
                                    }
                                }
                                if (nextKey == Canvas.KEY_POUND) {
                                    text = new String(text + glyph);
                                    if (!stopped) {
                                        break;
                                    }
                                }
                                if (nextKey == Canvas.KEY_STAR) {
                                    text = new String(text + glyph);
                                    if (!stopped) {
                                        break;
                                    }
                                }
                                // Once the window closes, the red highlight is replaced by the
                                // blank cell image and the chosen character is drawn plain.
                                MainCanvas.backGraphics.drawImage(PageView.spareImage, boxX + 2 + (position - 1) * PeriodTracker.charWidth, boxY + 1, Graphics.TOP | Graphics.LEFT);
                                ScreenUtil.repaintRegion(boxX + 2 + (position - 2) * PeriodTracker.charWidth, boxY + 1, PeriodTracker.charWidth, PeriodTracker.lineHeight + 3);
                                drawText(boxX + 2 + (position - 1) * PeriodTracker.charWidth, boxY + 2, glyph);
                                presses = 1;
                            }
                            // The character is appended in every mode. In mode 0 this is the glyph
                            // settled on by cycling; in modes 1 and 2 it is the key's own digit.
                            text = new String(text + glyph);
                            if (PageView.cursorState == -1) {
                                drawCursor(boxX + 3 + (position - 1) * PeriodTracker.charWidth, boxY + 2);
                            }
                            // Mode 2 draws '*' in place of the digit so the typed code is not
                            // shown, while the real digit is still stored in the text.
                            if (mode == 2) {
                                drawText(boxX + 2 + (position - 1) * PeriodTracker.charWidth, boxY + 2, String.valueOf('*'));
                                if (stopped) {
                                    drawText(boxX + 2 + (position - 1) * PeriodTracker.charWidth, boxY + 2, glyph);
                                }
                            }
                            else {
                                drawText(boxX + 2 + (position - 1) * PeriodTracker.charWidth, boxY + 2, glyph);
                            }
                            ++position;
                        }
                    }
                    if (!stopped) {
                        break handleKey;
                    }
                }
                final int pressed = mapped;
                int gameAction;
                if (pressed != 0) {
                    gameAction = MainCanvas.instance.getGameAction(pressed);
                    if (stopped) {
                        gameAction = 0;
                    }
                }
                else {
                    gameAction = 0;
                }
                // LEFT deletes the last character
                if (gameAction == Canvas.LEFT && position != 1) {
                    // position − 2 equals text.length() − 1, so the substring drops exactly the
                    // last character. The cell it occupied is then erased with the blank cell
                    // image, and position moves back one.
                    text = new String(text.substring(0, position - 2));
                    if (PageView.cursorState == -1) {
                        drawCursor(boxX + 3 + (position - 1) * PeriodTracker.charWidth, boxY + 2);
                    }
                    MainCanvas.backGraphics.drawImage(PageView.spareImage, boxX + 2 + (position - 2) * PeriodTracker.charWidth, boxY + 1, Graphics.TOP | Graphics.LEFT);
                    ScreenUtil.repaintRegion(boxX + 2 + (position - 2) * PeriodTracker.charWidth, boxY + 1, PeriodTracker.charWidth, PeriodTracker.lineHeight + 3);
                    --position;
                }
            }
            MainCanvas.lastKeyCode = 0;
            key = 0;
            if (stopped) {
                break;
            }
        }
        return new String(text);
    }
    
    /**
     * Toggles a one-pixel vertical cursor at (x, y). When showing it, the column underneath is
     * saved first; when hiding it, the saved column is painted back. The caller must pass the same
     * position to both calls of a show/hide pair.
     */
    public static void drawCursor(final int x, final int y) throws Exception {
        if (PageView.cursorState == 0) {
            PageView.cursorState = -1;
            PageView.cursorImage = ByteUtil.captureImage(x, y, 1, PeriodTracker.lineHeight + 1);
            MainCanvas.backGraphics.setColor(0, 0, 0);
            MainCanvas.backGraphics.drawLine(x, y, x, y + PeriodTracker.lineHeight);
            ScreenUtil.repaintRegion(x, y, 1, PeriodTracker.lineHeight + 1);
            if (BigNumber.stopped) {
                PageView.cursorState = 0;
                MainCanvas.backGraphics.drawImage(PageView.cursorImage, x, y, Graphics.TOP | Graphics.LEFT);
                ScreenUtil.repaintRegion(x, y, 1, PeriodTracker.lineHeight + 1);
            }
        }
        else {
            PageView.cursorState = 0;
            MainCanvas.backGraphics.drawImage(PageView.cursorImage, x, y, Graphics.TOP | Graphics.LEFT);
            ScreenUtil.repaintRegion(x, y, 1, PeriodTracker.lineHeight + 1);
        }
        // The fixed 100 ms pause sets the blink rate and also slows editField's key-polling loop.
        Thread.sleep(100L);
    }
    
    /**
     * Returns the character for a key press. In mode 0 it looks up a multi-tap label (0 and 1 give
     * a space) and applies uppercase when caseFlag is -1. In every other mode it returns the
     * character whose code is keyCode, so KEY_NUM0 to KEY_NUM9 (48–57) give '0' to '9'.
     */
    public static String keyToText(final int keyCode, int presses, final int mode, final int caseFlag) throws Exception {
        final boolean stopped = BigNumber.stopped;
        String buffer;
        pickText: {
            if (mode == 0) {
                // Wraps the press count into 1–4: 5 becomes 1, 7 becomes 3, and 8 gives 0, which
                // is changed to 4.
                if (presses > 4) {
                    presses %= 4;
                    if (presses == 0) {
                        presses = 4;
                    }
                }
                pickLabel: {
                    if (keyCode == Canvas.KEY_NUM0) {
                        buffer = new String(String.valueOf(' '));
                        if (!stopped) {
                            break pickLabel;
                        }
                    }
                    if (keyCode == Canvas.KEY_NUM1) {
                        buffer = new String(String.valueOf(' '));
                        if (!stopped) {
                            break pickLabel;
                        }
                    }
                    // Keys 2–9 map to columns 0–7 and the press count picks a block of eight:
                    // index = keyCode − KEY_NUM1 + (presses − 1)·8 − 1. Key 5 on its third press
                    // gives 53 − 49 + 16 − 1 = 19. The largest index, key 9 on its fourth press,
                    // is 31.
                    buffer = new String(PageView.keyLabels[keyCode - Canvas.KEY_NUM1 + (presses - 1) * 8 - 1]);
                    if (caseFlag == -1) {
                        // Keeps only the first character of the label and lowers its code by 32.
                        buffer = new String(String.valueOf((char)(ByteUtil.charAt(buffer, 0) - 32)));
                    }
                }
                if (!stopped) {
                    break pickText;
                }
            }
            buffer = new String(String.valueOf((char)keyCode));
        }
        return new String(buffer);
    }
    
    /**
     * Writes the profile to the store named by texts[2]. A non-empty store is deleted and reopened
     * first, so the new records start again at ID 1 as loadProfile expects.
     */
    public static void saveProfile() throws Exception {
        PeriodTracker.dataStore = RecordStoreUtil.openStore(texts[2]);
        if (RecordStoreUtil.recordCount(PeriodTracker.dataStore) > 0) {
            RecordStoreUtil.closeStore(PeriodTracker.dataStore);
            RecordStoreUtil.deleteStore(texts[2]);
            PeriodTracker.dataStore = RecordStoreUtil.openStore(texts[2]);
        }
        final RecordStore store = PeriodTracker.dataStore;
        final int length = PageView.enteredText.length();
        // Record 1 holds the length of the name as decimal text. Each following record holds one
        // character code, also as decimal text. For "abc" the records are "3", "97", "98", "99".
        RecordStoreUtil.addRecord(store, new StringBuffer().append(length).toString());
        // each character is stored as its numeric code
        int index = 1;
        while (PageView.enteredText.length() >= index) {
            final int code = ByteUtil.charAt(PageView.enteredText, index - 1);
            RecordStoreUtil.addRecord(PeriodTracker.dataStore, new StringBuffer().append(code).toString());
            ++index;
            if (BigNumber.stopped) {
                break;
            }
        }
        // The code is stored as-is in the record after the last character, record length + 2.
        // Closing the store afterwards commits the records before anything else opens it.
        RecordStoreUtil.addRecord(PeriodTracker.dataStore, PageView.storedCode);
        RecordStoreUtil.closeStore(PeriodTracker.dataStore);
    }
    
    /**
     * Login page: greets the stored name, takes a masked code entry, and returns -1 when it
     * matches storedCode, or 0 otherwise. Choosing the left option asks whether to exit;
     * cancelling rebuilds the page and asks for the code again.
     */
    public static int runPasswordPrompt(final String leftLabel, final String rightLabel, final String prompt) throws Exception {
        final boolean stopped = BigNumber.stopped;
        int key = 0;
        drawGradientBackground();
        PageView.titleImage = Image.createImage(texts[8]);
        MainCanvas.backGraphics.drawImage(PageView.titleImage, (PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 4, Graphics.TOP | Graphics.LEFT);
        ScreenUtil.repaintRegion((PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 4, PageView.titleImage.getWidth(), PageView.titleImage.getHeight());
        drawOptionPanels(leftLabel, rightLabel, 0, 0);
        MainCanvas.lastKeyCode = 0;
        // Loads name and code from the store before anything is drawn, so the store must already
        // hold a profile written by saveProfile.
        loadProfile();
        if (PageView.enteredText.compareTo("") != 0) {
            drawText(7, 28, PageView.enteredText + ',');
            if (stopped) {
                drawText(7, 28, PeriodTracker.greetingText);
            }
        }
        else {
            drawText(7, 28, PeriodTracker.greetingText);
        }
        // The entry starts empty and is placed one line below the greeting. Mode 2 masks the
        // digits with '*'.
        final String typed = editField(7, 28 + PeriodTracker.lineHeight, 2, prompt, "");
        PageView.answer = new String(typed);
        while (key != -7) {
            key = pollKey(leftLabel, rightLabel);
            confirm: {
                // The confirmation page was drawn over this screen, so cancelling rebuilds the
                // title, the panels and the name, then runs a fresh masked entry.
                if (key == -6) {
                    if (runConfirmPage(PeriodTracker.exitCancelLabel, PeriodTracker.exitConfirmLabel, PeriodTracker.exitQuestion) == 1) {
                        FW.midlet.destroyApp(true);
                        Thread.currentThread().join();
                        Thread.sleep(1000L);
                        if (!stopped) {
                            break confirm;
                        }
                    }
                    drawGradientBackground();
                    PageView.titleImage = Image.createImage(texts[8]);
                    MainCanvas.backGraphics.drawImage(PageView.titleImage, (PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 4, Graphics.TOP | Graphics.LEFT);
                    ScreenUtil.repaintRegion((PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 4, PageView.titleImage.getWidth(), PageView.titleImage.getHeight());
                    drawOptionPanels(leftLabel, rightLabel, 0, 0);
                    MainCanvas.lastKeyCode = 0;
                    drawText(7, 28, PageView.enteredText);
                    final String retyped = editField(7, 28 + PeriodTracker.lineHeight, 2, prompt, "");
                    PageView.answer = new String(retyped);
                }
            }
            if (stopped) {
                break;
            }
        }
        int result;
        // The comparison only happens after the right option ends the loop, so choosing the right
        // option with a wrong code returns 0 rather than asking again.
        if (PageView.answer.compareTo(PageView.storedCode) == 0) {
            result = -1;
            if (!stopped) {
                return result;
            }
        }
        result = 0;
        return result;
    }
    
    /**
     * Reads the profile in the layout saveProfile writes: the name length from record 1, one
     * character code from each of records 2 to length + 1, and the code from the record after
     * those.
     */
    public static void loadProfile() throws Exception {
        PageView.enteredText = new String("");
        PeriodTracker.dataStore = RecordStoreUtil.openStore(texts[2]);
        final int count = ByteUtil.toInt(RecordStoreUtil.readRecord(PeriodTracker.dataStore, 1));
        int recordId = 2;
        while (count + 1 >= recordId) {
            final String record = RecordStoreUtil.readRecord(PeriodTracker.dataStore, recordId);
            final int code = ByteUtil.toInt(new String(record));
            PageView.enteredText = new String(PageView.enteredText + (char)code);
            ++recordId;
            if (BigNumber.stopped) {
                break;
            }
        }
        // recordId is now length + 2, whether the loop ran or not. An empty name reads the code
        // from record 2.
        final String record = RecordStoreUtil.readRecord(PeriodTracker.dataStore, recordId);
        PageView.storedCode = new String(record);
        RecordStoreUtil.closeStore(PeriodTracker.dataStore);
    }
    
    /**
     * Shows a message under the texts[9] title, with only a right option labelled backLabel.
     * Paging in mode 2 ends only on right keys, and the method returns once the right option is
     * polled.
     */
    public static void showNotice(final String message) throws Exception {
        int key = 0;
        drawGradientBackground();
        PageView.titleImage = Image.createImage(texts[9]);
        MainCanvas.backGraphics.drawImage(PageView.titleImage, (PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, Graphics.TOP | Graphics.LEFT);
        ScreenUtil.repaintRegion((PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, PageView.titleImage.getWidth(), PageView.titleImage.getHeight());
        drawOptionPanels("", PeriodTracker.backLabel, 0, 0);
        MainCanvas.lastKeyCode = 0;
        // Mode 2 stops the left soft key from ending paging, which fits because the left panel is
        // hidden here by its empty label.
        runPagedText(5, 32, message, 2);
        while (key != -7) {
            key = pollKey("", PeriodTracker.backLabel);
            if (BigNumber.stopped) {
                break;
            }
        }
    }
    
    /**
     * Same flow as showNotice, with the texts[12] title and a caller-chosen right label.
     */
    public static void showInfo(final String message, final String rightLabel) throws Exception {
        int key = 0;
        drawGradientBackground();
        PageView.titleImage = Image.createImage(texts[12]);
        MainCanvas.backGraphics.drawImage(PageView.titleImage, (PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, Graphics.TOP | Graphics.LEFT);
        ScreenUtil.repaintRegion((PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, PageView.titleImage.getWidth(), PageView.titleImage.getHeight());
        drawOptionPanels("", rightLabel, 0, 0);
        MainCanvas.lastKeyCode = 0;
        runPagedText(5, 32, message, 2);
        while (key != -7) {
            key = pollKey("", rightLabel);
            if (BigNumber.stopped) {
                break;
            }
        }
    }
    
    /**
     * Same flow as showNotice, with the texts[3] title and a caller-chosen right label.
     */
    public static void showWarning(final String message, final String rightLabel) throws Exception {
        int key = 0;
        drawGradientBackground();
        PageView.titleImage = Image.createImage(texts[3]);
        MainCanvas.backGraphics.drawImage(PageView.titleImage, (PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, Graphics.TOP | Graphics.LEFT);
        ScreenUtil.repaintRegion((PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, PageView.titleImage.getWidth(), PageView.titleImage.getHeight());
        drawOptionPanels("", rightLabel, 0, 0);
        MainCanvas.lastKeyCode = 0;
        runPagedText(5, 32, message, 2);
        while (key != -7) {
            key = pollKey("", rightLabel);
            if (BigNumber.stopped) {
                break;
            }
        }
    }
    
    /**
     * Returns -1 when storedCode and answer are the same string, and 0 otherwise, including when
     * both are empty.
     */
    public static int checkAnswer() throws Exception {
        int result;
        if (PageView.storedCode.compareTo(PageView.answer) == 0) {
            result = -1;
            if (!BigNumber.stopped) {
                return result;
            }
        }
        result = 0;
        return result;
    }
    
    /**
     * Step-by-step setup: name, then code, then confirmation of the code. Right (-7) moves forward
     * and left (-6) goes back one step. Cancelling at the name step returns without saving. A
     * confirmation that does not match shows a notice and asks for the confirmation again, and a
     * matching one saves the profile and returns.
     */
    public static void runMenuLoop() throws Exception {
        final boolean stopped = BigNumber.stopped;
        int saved = 0;
        PageView.storedCode = new String("");
        PageView.answer = new String("");
        // Each time through this loop the name page is shown again, keeping the previous entry,
        // because the inner steps leave it only when the code step goes back.
        while (runTextEntry(PeriodTracker.cancelLabel, PeriodTracker.nextLabel, PeriodTracker.namePrompt) == -7) {
            codeStep:
            while (runCodeEntry(PeriodTracker.backLabel, PeriodTracker.nextLabel, PeriodTracker.codePrompt) == -7) {
                while (true) {
                    confirmStep: {
                        // A right choice here checks the confirmation against the code. A left
                        // choice skips the check, so saved stays 0 and control passes to the code
                        // step again.
                        if (runAnswerEntry(PeriodTracker.backLabel, PeriodTracker.saveLabel, PeriodTracker.confirmCodePrompt) == -7) {
                            mismatch: {
                                // On a mismatch, the notice is shown and `continue` restarts the
                                // innermost loop, which asks for the confirmation again while
                                // keeping the typed code.
                                if (checkAnswer() == 0) {
                                    showNotice(PeriodTracker.mismatchMessage);
                                    if (!stopped) {
                                        break mismatch;
                                    }
                                }
                                saveProfile();
                                saved = 1;
                                if (!stopped) {
                                    break confirmStep;
                                }
                            }
                            if (!stopped) {
                                continue;
                            }
                        }
                    }
                    // Reached after a save or a back choice at confirmation. A save leaves both
                    // loops and returns; a back choice re-enters the code step through continue
                    // codeStep.
                    if (saved == 1 || stopped) {
                        break;
                    }
                    continue codeStep;
                }
                break;
            }
            // saved is 0 when the code step went back, so the outer loop shows the name page
            // again.
            if (saved == 1 || stopped) {
                return;
            }
        }
    }
    
    /**
     * Paints a white screen with a centred logo sized for the screen width and a red border,
     * pauses, then fills a progress bar one pixel column at a time over about three seconds.
     */
    public static void showSplash() throws Exception {
        final boolean stopped = BigNumber.stopped;
        MainCanvas.backGraphics.setColor(255, 255, 255);
        MainCanvas.backGraphics.fillRect(0, 0, PeriodTracker.screenWidth, PeriodTracker.screenHeight);
        chooseLogo: {
            // Widths of 176 or more use the texts[15] logo, widths from 128 to 175 use texts[14],
            // and narrower screens use texts[16].
            if (PeriodTracker.screenWidth >= 176) {
                PageView.titleImage = Image.createImage(texts[15]);
                if (!stopped) {
                    break chooseLogo;
                }
            }
            if (PeriodTracker.screenWidth >= 128) {
                PageView.titleImage = Image.createImage(texts[14]);
                if (stopped) {
                    PageView.titleImage = Image.createImage(texts[16]);
                }
            }
            else {
                PageView.titleImage = Image.createImage(texts[16]);
            }
        }
        MainCanvas.backGraphics.drawImage(PageView.titleImage, (PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, (PeriodTracker.screenHeight - PageView.titleImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        MainCanvas.backGraphics.setColor(255, 0, 0);
        MainCanvas.backGraphics.drawRect(0, 0, PeriodTracker.screenWidth - 1, PeriodTracker.screenHeight - 1);
        MainCanvas.backGraphics.drawRect(1, 1, PeriodTracker.screenWidth - 3, PeriodTracker.screenHeight - 3);
        MainCanvas.backGraphics.drawRect(2, 2, PeriodTracker.screenWidth - 5, PeriodTracker.screenHeight - 5);
        final MainCanvas instance = MainCanvas.instance;
        instance.repaint();
        instance.serviceRepaints();
        PageView.titleImage = ByteUtil.filterImage(PageView.titleImage, 1, 1, 1, 1);
        // The bar is three quarters of the screen wide, a twentieth of its height tall, centred
        // horizontally, and 5 pixels above the bottom edge. A 176 × 208 screen gives a 132 × 10
        // bar at x = 22, y = 193.
        final int barWidth = PeriodTracker.screenWidth * 3 / 4;
        final int barHeight = PeriodTracker.screenHeight / 20;
        final int barX = (PeriodTracker.screenWidth - barWidth) / 2;
        final int barY = PeriodTracker.screenHeight - 5 - barHeight;
        int steps = 0;
        Thread.sleep(1000L);
        MainCanvas.backGraphics.setColor(255, 0, 0);
        MainCanvas.backGraphics.drawRect(barX, barY, barWidth, barHeight);
        ScreenUtil.repaintRegion(barX, barY, barWidth + 1, barHeight + 1);
        int fillX = barX + 2;
        // Counts the columns inside the bar's 2-pixel inset, which is barWidth − 3 columns. For a
        // 132-pixel bar that is 129 columns, giving a delay of 3000 / 129 = 23 ms each, about 2.97
        // s in total.
        while (barX + barWidth - 2 >= fillX) {
            ++steps;
            ++fillX;
            if (stopped) {
                break;
            }
        }
        // the bar fills over about three seconds
        final int delay = 3000 / steps;
        Thread.sleep(500L);
        int lineX = barX + 2;
        // Draws one red vertical line per column, inset 2 pixels from the top and bottom, repaints
        // just that column, and sleeps for the per-column delay.
        while (barX + barWidth - 2 >= lineX) {
            MainCanvas.backGraphics.drawLine(lineX, barY + 2, lineX, barY + barHeight - 2);
            ScreenUtil.repaintRegion(lineX, barY + 1, 1, barHeight - 1);
            Thread.sleep(delay);
            ++lineX;
            if (stopped) {
                break;
            }
        }
        Thread.sleep(500L);
    }
    
    /**
     * Returns the characters of s. An array of exactly one character has that character XORed with
     * 0x60; arrays of any other length come back unchanged.
     */
    private static char[] prepare(final String s) {
        char[] chars = s.toCharArray();
        char[] current = chars;
        int length;
        char[] result;
        do {
            length = current.length;
            result = chars;
            if (length != 1) {
                return result;
            }
            chars = result;
            current = result;
        } while (length == 0);
        result = chars;
        current[0] ^= 0x60;
        return result;
    }
    
    /**
     * Transforms the array in place and returns it as a String: the character at index i is XORed
     * with one of five fixed values chosen by i % 5. The done flag alternates so that each pass
     * through the outer loop handles one index and then tests whether the end has been reached.
     */
    private static String decode(final char[] chars) {
        final int length = chars.length;
        int index = 0;
        final int end = length;
        final char[] buffer = chars;
        int done;
        if (length == 1) {
            done = 0;
        }
        else {
            done = 1;
        }
        while (true) {
            if (done != 0) {
                if (end <= index) {
                    return new String(buffer);
                }
                done = 0;
                continue;
            }
            char[] target = buffer;
            int position = index;
            while (true) {
                final char c = target[position];
                int mask;
                // The value used repeats every five characters; characters 0 and 5, for example,
                // are XORed with the same value.
                switch (index % 5) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 126;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    default:
                        mask = 96;
                        break;
                }
                target[position] = (char)(c ^ mask);
                ++index;
                if (end != 0) {
                    done = 1;
                    break;
                }
                target = buffer;
                position = end;
            }
        }
    }
}

/*
 * Shows a month calendar on the shared back buffer, lets the user move a blue selection outline by
 * day or week and toggle a timestamp mark on the selected day, and drives the related screens: a
 * month/year picker, a forecast screen and a one-message screen. It also builds a text list of
 * every stored mark from the yearly record stores. showCalendar must run first because it sets the
 * static grid geometry that drawMonth, selectDay, fillDayCell and drawLegend all read. Marks live
 * in PeriodTracker.dayMarks; toggling one saves the year and recomputes the cycle data, and
 * drawMonth then colours each day by its code. The static fields row, cellX, cellY and keyCode are
 * scratch values that many of these methods overwrite.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CalendarScreen {
    /**
     * Holds the result of ScreenUtil.mapKey for the latest key in the showCalendar and
     * selectMonthYear loops. It keeps the value of the key that ended the loop, and
     * selectMonthYear tests it for -7 to decide whether to apply the chosen month and year.
     */
    public static int keyEvent;
    /**
     * Set to 1 when the blue outline is on screen and selectionImage holds the pixels under it.
     * selectDay pastes the saved patch back only when this is 1, so callers set it to 0 after
     * redrawing the grid; a stale patch from another month would otherwise be pasted over the new
     * one.
     */
    public static int selectionVisible;
    /**
     * Top-left corner of the cell that selectDay last outlined. The outline and its saved patch
     * extend 2 pixels beyond this corner on every side.
     */
    public static int selectedX;
    public static int selectedY;
    /**
     * Weekday column, from 1 to 7, of the cell last placed by selectDay or fillDayCell, as
     * returned by dayOfWeek.
     */
    public static int selectedColumn;
    /**
     * Column of day 1 in the month that drawMonth last drew.
     */
    public static int firstWeekday;
    /**
     * Scratch value. In the key loops it holds the game action of the key just read, which is 0
     * when no key is pending. Because that value is never negative, a loop on keyCode >= 0 ends
     * only through its breaks. showForecast also uses it as a loop counter.
     */
    public static int keyCode;
    /**
     * Scratch value shared across methods: the week row in selectDay and fillDayCell, the line
     * index and then the day counter in drawMonth, and the polled key in showForecast. Any of
     * these calls overwrites it.
     */
    public static int row;
    /**
     * The grid origin, derived from the font metrics in showCalendar. gridTop also anchors the
     * weekday row, the month title and the legend.
     */
    public static int gridLeft;
    public static int gridTop;
    /**
     * Total grid size: seven columns and six rows of cells with 1-pixel lines between them, which
     * is why each size is 7 or 6 pitches minus 1.
     */
    public static int gridWidth;
    public static int gridHeight;
    /**
     * Interior size of one day cell. The pitch between neighbouring cells is one pixel more, to
     * leave room for the grid line.
     */
    public static int cellWidth;
    public static int cellHeight;
    /**
     * Scratch pixel position of the cell being drawn or selected.
     */
    public static int cellX;
    public static int cellY;
    /**
     * Running weekday column while drawMonth lays out the days; it wraps from 8 back to 1.
     */
    public static int columnIndex;
    /**
     * Back-buffer pixels of the month/year title strip, captured by showCalendar before any title
     * is drawn. drawMonth draws this image back to erase the previous title.
     */
    public static Image headerImage;
    /**
     * Back-buffer pixels under the selection outline. The patch is 4 pixels wider and taller than
     * a cell, so it also covers both outline rings.
     */
    public static Image selectionImage;
    /**
     * Saved backgrounds of the month line and the year line in selectMonthYear. They are drawn
     * back to clear a line's red highlight when the focus or the value changes.
     */
    public static Image upperImage;
    public static Image lowerImage;
    /**
     * Texts built once at class load by passing each literal through prepareChars and then
     * decodeChars. By their use, entries 0, 6 and 9 name image resources, 3 is the suffix added to
     * a year to form a record store name, 4 follows labels and dates, 1 and 2 enclose the picker
     * values, and 5, 7 and 8 join parts of the forecast text.
     */
    private static String[] strings = {
    decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
    decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
    decodeChars(prepareChars("")), decodeChars(prepareChars(""))
    };

    static {
        // Geometry and scratch values start at zero. showCalendar assigns the real geometry before
        // anything is drawn.
        gridLeft = 0;
        gridTop = 0;
        gridWidth = 0;
        gridHeight = 0;
        row = 0;
        keyCode = 0;
        cellWidth = 0;
        cellHeight = 0;
        firstWeekday = 0;
        cellX = 0;
        cellY = 0;
        columnIndex = 0;
        selectedColumn = 0;
        selectedX = 0;
        selectedY = 0;
        selectionVisible = 0;
        keyEvent = 0;
        // Each image field starts as a 1x1 image, so it is non-null until the first capture
        // replaces it.
        headerImage = Image.createImage(1, 1);
        selectionImage = Image.createImage(1, 1);
        upperImage = Image.createImage(1, 1);
        lowerImage = Image.createImage(1, 1);
    }

    /**
     * Returns every mark stored in the contiguous run of yearly record stores around
     * PeriodTracker.year as dd.mm.yy entries joined by strings[4]. Each store is named by its year
     * followed by strings[3], and PeriodTracker.currentStore is reused for each store as it is
     * opened. When no mark is found, it shows PeriodTracker.noDataText and returns an empty
     * string.
     */
    public static String listMarkedDates() throws Exception {
        // The stopped flag is read once at entry. Every branch below that tests it changes the
        // flow only when it is true; while it is false, each loop runs to its normal end.
        boolean stopped = BigNumber.stopped;
        String resultStr = new String();
        String token = new String("");
        int yearScan = PeriodTracker.year;
        int yearRef = yearScan;

        // Scan backward while the year stores hold records
        do {
            // Closes the store held from the previous step before opening the next one, so only
            // one store is held in PeriodTracker.currentStore at a time.
            RecordStoreUtil.closeStore(PeriodTracker.currentStore);
            String storeYear = yearScan + "";
            String storeSuffix = strings[3];
            PeriodTracker.currentStore = RecordStoreUtil.openStore(storeYear + storeSuffix);
            // The year is decremented after the open, and the loop condition tests the store that
            // was just opened. When the loop ends, yearScan is one below the first year whose
            // store is empty. For example, with records in 2011 and 2012 and a scan starting at
            // 2012, the loop opens 2012, 2011 and then the empty 2010, and exits with yearScan at
            // 2009.
            yearScan--;
        } while (RecordStoreUtil.recordCount(PeriodTracker.currentStore) != 0);

        // Delete the empty store that ended the scan
        RecordStoreUtil.closeStore(PeriodTracker.currentStore);
        // yearScan + 1 names the empty store that stopped the scan (2010 in the example), and that
        // store is deleted.
        String fromStore = (yearScan + 1) + "" + strings[3];
        RecordStoreUtil.deleteStore(fromStore);

        // Scan forward the same way
        do {
            RecordStoreUtil.closeStore(PeriodTracker.currentStore);
            String storeYear = yearRef + "";
            String storeSuffix = strings[3];
            PeriodTracker.currentStore = RecordStoreUtil.openStore(storeYear + storeSuffix);
            // Mirrors the backward scan. After it, yearRef is one above the first empty year at
            // the top end; with records up to 2012 it opens the empty 2013 and stops with yearRef
            // at 2014.
            yearRef++;
        } while (RecordStoreUtil.recordCount(PeriodTracker.currentStore) != 0);

        RecordStoreUtil.closeStore(PeriodTracker.currentStore);
        // yearRef - 1 names the empty store found at the top end.
        String toStore = (yearRef - 1) + "" + strings[3];
        RecordStoreUtil.deleteStore(toStore);

        // Collect the marked dates of every year in the range
        int yearNo = yearScan + 1;
        // Walks from yearScan + 1 to yearRef - 1 inclusive, so both empty boundary years are part
        // of the range; in the example that is 2010 to 2013.
        while (yearRef - 1 >= yearNo) {
            String storeName = yearNo + "" + strings[3];
            PeriodTracker.currentStore = RecordStoreUtil.openStore(storeName);

            readYear: {
                // A year whose store reports no records is closed, deleted and skipped through the
                // labeled break. This is how the two boundary years drop out of the listing.
                if (RecordStoreUtil.recordCount(PeriodTracker.currentStore) == 0) {
                    RecordStoreUtil.closeStore(PeriodTracker.currentStore);
                    String emptyStore = yearNo + "" + strings[3];
                    RecordStoreUtil.deleteStore(emptyStore);
                    if (!stopped) break readYear;
                }

                int startIdx = 1;
                // Reads records by index from 1 up to the record count of the open store, one mark
                // per record.
                while (RecordStoreUtil.recordCount(PeriodTracker.currentStore) >= startIdx) {
                    // Each record holds the mark as decimal seconds. Long.parseLong throws
                    // NumberFormatException on any other content, and that exception leaves this
                    // method because it declares Exception.
                    long epoch = Long.parseLong(RecordStoreUtil.readRecord(PeriodTracker.currentStore, startIdx));

                    // Each field comes from its own Calendar set to the same instant, in the
                    // default time zone. The instant is the stored seconds times 1000.
                    Calendar calD1 = Calendar.getInstance();
                    calD1.setTime(new Date(epoch * 1000L));
                    String dayText = calD1.get(Calendar.DAY_OF_MONTH) + "";
                    String startDay = new String(dayText);
                    if (startDay.length() == 1) {
                        char zero = '0';
                        String prefix = zero + "";
                        startDay = new String(prefix + startDay);
                    }

                    Calendar calM1 = Calendar.getInstance();
                    calM1.setTime(new Date(epoch * 1000L));
                    String monText = (calM1.get(Calendar.MONTH) + 1) + "";
                    String startMonth = new String(monText);
                    if (startMonth.length() == 1) {
                        char zero2 = '0';
                        String prefix2 = zero2 + "";
                        startMonth = new String(prefix2 + startMonth);
                    }

                    Calendar calY1 = Calendar.getInstance();
                    calY1.setTime(new Date(epoch * 1000L));
                    // The year is written as YEAR minus 2000 and padded to two digits, so 2012
                    // becomes "12" and 2005 becomes "5" and then "05".
                    String yearShort = (calY1.get(Calendar.YEAR) - 2000) + "";
                    String startYear = new String(yearShort);
                    if (startYear.length() == 1) {
                        char zero3 = '0';
                        String prefix3 = zero3 + "";
                        startYear = new String(prefix3 + startYear);
                    }

                    // Appends this entry and its trailing strings[4] to the text built so far, so
                    // entries keep the order of the years and, within a year, the order of the
                    // record indexes.
                    String dateLine = token + startDay +
                        '.' + startMonth +
                        '.' + startYear +
                        strings[4];

                    token = new String(dateLine);
                    startIdx++;
                    if (stopped) break;
                }
                RecordStoreUtil.closeStore(PeriodTracker.currentStore);
            }

            yearNo++;
            if (stopped) break;
        }

        // When no entry was added, this shows the notice and returns the initial empty result
        // without reaching the substring below.
        if (token.length() == 0) {
            PageView.showNotice(PeriodTracker.noDataText);
            if (!stopped) {
                return resultStr;
            }
        }

        // Drop the trailing separator
        String trimmed = token.substring(0, token.length() - 3);
        // The result is the accumulated text minus its last three characters, the length this code
        // expects the trailing strings[4] to have.
        resultStr = new String(trimmed);
        return resultStr;
    }

    /**
     * Shows a message in a paged text area under an image title and waits for the key that pollKey
     * reports as -7. An empty message returns at once without drawing anything.
     */
    public static void showMessage(String message, String rightKeyText) throws Exception {
        if (message.length() > 0) {
            // The title is drawn 5 pixels below the top edge, and the message text starts lower,
            // at y 32.
            int titleY = 5;

            PageView.drawGradientBackground();
            // Loads the title image named by strings[9], centres it horizontally, and repaints
            // only that image's rectangle.
            PageView.titleImage = Image.createImage(strings[9]);
            MainCanvas.backGraphics.drawImage(
                PageView.titleImage,
                (PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2,
                titleY, Graphics.TOP | Graphics.LEFT);
            ScreenUtil.repaintRegion(
                (PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2,
                titleY, PageView.titleImage.getWidth(), PageView.titleImage.getHeight());

            // Only the right soft panel gets a label; the left one is drawn empty.
            PageView.drawOptionPanels("", rightKeyText, 0, 0);

            // Clearing the last key code discards any key pressed before this screen was drawn, so
            // it cannot end the wait at once.
            MainCanvas.lastKeyCode = 0;

            // reply starts at 0, so the first pass of the loop below always polls before it tests
            // for -7.
            int reply = 0;
            PageView.runPagedText(titleY, 32, message, 2);

            // Returns on the pass after pollKey yields -7. If BigNumber.stopped turns true, the
            // loop ends after its current poll instead.
            do {
                if (reply == -7) {
                    return;
                }
                reply = PageView.pollKey("", rightKeyText);
            } while (!BigNumber.stopped);
        }
    }

    /**
     * Draws colour swatches with labels below the calendar grid, in the same colours drawMonth
     * uses for day codes: white for plain days, yellow for border days, green for fertile days,
     * cyan for ovulation, red for a period start, and magenta for a predicted start. It reads
     * gridTop, gridHeight, cellWidth and cellHeight, so showCalendar must have set them first.
     */
    public static void drawLegend() throws Exception {
        // The legend only fits on taller screens
        if (PeriodTracker.screenHeight >= 144) {
            // Swatches sit in two columns 5 pixels and 5 + 10 character widths from the left edge.
            // Each row is cellHeight + 3 pixels below the previous one, starting one text line
            // below the legend title.
            int x = 5;
            int yTop = gridTop + gridHeight + 10;
            // The title is centred by its character count times charWidth, which assumes every
            // glyph is charWidth wide.
            PageView.drawText(
                (PeriodTracker.screenWidth - PeriodTracker.legendTitle.length() * PeriodTracker.charWidth) / 2,
                yTop - 2, PeriodTracker.legendTitle);

            // Each swatch is a black outline of cellWidth + 1 by cellHeight + 1 with the colour
            // filled one pixel inside it, the same size as a day cell. Its label starts 2 pixels
            // to the right of the swatch.
            MainCanvas.backGraphics.setColor(0, 0, 0);
            MainCanvas.backGraphics.drawRect(x, yTop + PeriodTracker.lineHeight + 1, cellWidth + 1, cellHeight + 1);
            MainCanvas.backGraphics.setColor(0xFF, 0xFF, 0xFF);
            MainCanvas.backGraphics.fillRect(x + 1, yTop + PeriodTracker.lineHeight + 2, cellWidth, cellHeight);
            ScreenUtil.repaintRegion(x, yTop + PeriodTracker.lineHeight + 1, cellWidth + 2, cellHeight + 2);
            PageView.drawText(x + 1 + cellWidth + 2, yTop + PeriodTracker.lineHeight + 3, PeriodTracker.plainDayLegend);

            MainCanvas.backGraphics.setColor(0, 0, 0);
            MainCanvas.backGraphics.drawRect(x, yTop + PeriodTracker.lineHeight + 1 + cellHeight + 3, cellWidth + 1, cellHeight + 1);
            MainCanvas.backGraphics.setColor(0, 0xFF, 0);
            MainCanvas.backGraphics.fillRect(x + 1, yTop + PeriodTracker.lineHeight + 1 + cellHeight + 4, cellWidth, cellHeight);
            ScreenUtil.repaintRegion(x, yTop + PeriodTracker.lineHeight + 1 + cellHeight + 3, cellWidth + 2, cellHeight + 2);
            PageView.drawText(x + 1 + cellWidth + 2, yTop + PeriodTracker.lineHeight + 1 + cellHeight + 5, PeriodTracker.fertileLegend);

            MainCanvas.backGraphics.setColor(0, 0, 0);
            MainCanvas.backGraphics.drawRect(x + PeriodTracker.charWidth * 10, yTop + PeriodTracker.lineHeight + 1, cellWidth + 1, cellHeight + 1);
            MainCanvas.backGraphics.setColor(0xFF, 0xFF, 0);
            MainCanvas.backGraphics.fillRect(x + 1 + PeriodTracker.charWidth * 10, yTop + PeriodTracker.lineHeight + 2, cellWidth, cellHeight);
            ScreenUtil.repaintRegion(x + PeriodTracker.charWidth * 10, yTop + PeriodTracker.lineHeight + 1, cellWidth + 2, cellHeight + 2);
            PageView.drawText(x + 1 + cellWidth + 2 + PeriodTracker.charWidth * 10, yTop + PeriodTracker.lineHeight + 3, PeriodTracker.borderDayLegend);

            MainCanvas.backGraphics.setColor(0, 0, 0);
            MainCanvas.backGraphics.drawRect(x + PeriodTracker.charWidth * 10, yTop + PeriodTracker.lineHeight + 1 + cellHeight + 3, cellWidth + 1, cellHeight + 1);
            MainCanvas.backGraphics.setColor(0, 0xFF, 0xFF);
            MainCanvas.backGraphics.fillRect(x + 1 + PeriodTracker.charWidth * 10, yTop + PeriodTracker.lineHeight + 1 + cellHeight + 4, cellWidth, cellHeight);
            ScreenUtil.repaintRegion(x + PeriodTracker.charWidth * 10, yTop + PeriodTracker.lineHeight + 1 + cellHeight + 3, cellWidth + 2, cellHeight + 2);
            PageView.drawText(x + 1 + cellWidth + 2 + PeriodTracker.charWidth * 10, yTop + PeriodTracker.lineHeight + 1 + cellHeight + 5, PeriodTracker.ovulationLegend);

            // The third-row swatch is drawn only if its bottom edge stays at or above screenHeight
            // - 7 - lineHeight. For example, with screenHeight 176, lineHeight 12, cellHeight 14,
            // gridTop 41 and gridHeight 89, yTop is 140 and the bottom edge is 205, which is past
            // 157, so the red swatch is left out.
            if (yTop + PeriodTracker.lineHeight + 1 + 2 * cellHeight + 9 + cellHeight + 1 <= PeriodTracker.screenHeight - 3 - 4 - PeriodTracker.lineHeight) {
                MainCanvas.backGraphics.setColor(0, 0, 0);
                MainCanvas.backGraphics.drawRect(x, yTop + PeriodTracker.lineHeight + 1 + 2 * cellHeight + 9, cellWidth + 1, cellHeight + 1);
                MainCanvas.backGraphics.setColor(0xFF, 0, 0);
                MainCanvas.backGraphics.fillRect(x + 1, yTop + PeriodTracker.lineHeight + 1 + 2 * cellHeight + 9 + 1, cellWidth, cellHeight);
                ScreenUtil.repaintRegion(x, yTop + PeriodTracker.lineHeight + 1 + 2 * cellHeight + 9, cellWidth + 2, cellHeight + 2);
                PageView.drawText(x + 1 + cellWidth + 2, yTop + PeriodTracker.lineHeight + 1 + 2 * cellHeight + 9 + 2, PeriodTracker.periodStartLegend);
            }

            // The fourth-row swatch uses the same fit test, one row (cellHeight + 3) further down.
            if (yTop + PeriodTracker.lineHeight + 1 + 3 * cellHeight + 12 + cellHeight + 1 <= PeriodTracker.screenHeight - 3 - 4 - PeriodTracker.lineHeight) {
                MainCanvas.backGraphics.setColor(0, 0, 0);
                MainCanvas.backGraphics.drawRect(x, yTop + PeriodTracker.lineHeight + 1 + 3 * cellHeight + 12, cellWidth + 1, cellHeight + 1);
                MainCanvas.backGraphics.setColor(0xFF, 0, 0xFF);
                MainCanvas.backGraphics.fillRect(x + 1, yTop + PeriodTracker.lineHeight + 1 + 3 * cellHeight + 12 + 1, cellWidth, cellHeight);
                ScreenUtil.repaintRegion(x, yTop + PeriodTracker.lineHeight + 1 + 3 * cellHeight + 12, cellWidth + 2, cellHeight + 2);
                PageView.drawText(x + 1 + cellWidth + 2, yTop + PeriodTracker.lineHeight + 1 + 3 * cellHeight + 12 + 2, PeriodTracker.predictedStartLegend);
            }
        }
    }

    /**
     * Checks that the stored cycle data is usable and that the selected day falls in the current
     * cycle. It then offers two texts: a window and due date counted from the last cycle start
     * (left key, -6), or a due date and phase counted from the selected day (right key, -7). Each
     * failed check shows its own notice instead.
     */
    public static void showForecast() throws Exception {
        boolean stopped = BigNumber.stopped;
        String fillerWide = new String();

        // The cycle limits are checked outermost first: a longest cycle of 36 days or more shows
        // longCycleText, a shortest of 20 or less shows shortCycleText, and a cycle count gauge
        // that is not above zero shows noCycleText.
        if (PeriodTracker.maxCycleDays < 36) {
            if (PeriodTracker.minCycleDays > 20) {
                if (PeriodTracker.cycleCountGauge.isGreaterThan(new BigNumber(0))) {
                    checks: {
                        // The selected day, taken as its noon timestamp, must lie from
                        // lastTimestamp up to periodDays whole days after it. A day outside that
                        // span shows outOfCycleText and skips the screen.
                        if (toEpochSeconds(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year) < PeriodTracker.lastTimestamp) {
                            PageView.showNotice(PeriodTracker.outOfCycleText);
                            if (!stopped) break checks;
                        }
                        if (toEpochSeconds(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year) > PeriodTracker.lastTimestamp + PeriodTracker.periodDays * 86400) {
                            PageView.showNotice(PeriodTracker.outOfCycleText);
                            if (!stopped) break checks;
                        }

                        // characters that fit on one line
                        int lineChars = (PeriodTracker.screenWidth - 10) / PeriodTracker.charWidth;
                        String filler = new String("");
                        String fillerShort = new String("");

                        // Clears any pending key and resets row, so the polling loop below starts
                        // from a known state.
                        MainCanvas.lastKeyCode = 0;
                        row = 0;

                        PageView.drawGradientBackground();
                        PageView.titleImage = Image.createImage(strings[0]);
                        MainCanvas.backGraphics.drawImage(PageView.titleImage,
                            (PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, Graphics.TOP | Graphics.LEFT);
                        ScreenUtil.repaintRegion((PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5,
                            PageView.titleImage.getWidth(), PageView.titleImage.getHeight());
                        PageView.drawOptionPanels(PeriodTracker.lastCycleOptionLabel, PeriodTracker.todayOptionLabel, 0, 0);
                        keyCode = PageView.runPagedText(5, 32, PeriodTracker.forecastQuestion, 0);

                        // Builds dot runs that pad labels out toward the values. Each loop adds
                        // lineChars minus a constant dots, and none when that is below 1. With
                        // lineChars 19, filler gets 9 dots, fillerShort 6 and fillerWide 12.
                        keyCode = 1;
                        while (lineChars - 10 >= keyCode) {
                            filler = new StringBuffer().append(filler).append('.').toString();
                            keyCode++;
                            if (stopped) break;
                        }
                        keyCode = 1;
                        while (lineChars - 13 >= keyCode) {
                            fillerShort = new StringBuffer().append(fillerShort).append('.').toString();
                            keyCode++;
                            if (stopped) break;
                        }
                        keyCode = 1;
                        while (lineChars - 7 >= keyCode) {
                            fillerWide = new StringBuffer().append(fillerWide).append('.').toString();
                            keyCode++;
                            if (stopped) break;
                        }

                        // Polls until the right key (-7) arrives or the left-key text has been
                        // shown and closed. The value left in row picks the branch after the loop.
                        while (row != -7) {
                            row = PageView.pollKey(PeriodTracker.lastCycleOptionLabel, PeriodTracker.todayOptionLabel);
                            if (row == -6) {
                                PageView.drawGradientBackground();
                                PageView.titleImage = Image.createImage(strings[6]);
                                MainCanvas.backGraphics.drawImage(PageView.titleImage,
                                    (PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, Graphics.TOP | Graphics.LEFT);
                                ScreenUtil.repaintRegion((PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5,
                                    PageView.titleImage.getWidth(), PageView.titleImage.getHeight());
                                PageView.drawOptionPanels("", PeriodTracker.backLabel, 0, 0);

                                // The window starts minCycleDays - 18 days and ends maxCycleDays -
                                // 11 days after the last cycle start. For cycles of 26 to 32 days,
                                // that is days 8 to 21.
                                long windowStart = PeriodTracker.lastTimestamp + (PeriodTracker.minCycleDays - 18) * 86400;
                                long windowEnd = PeriodTracker.lastTimestamp + (PeriodTracker.maxCycleDays - 11) * 86400;

                                Calendar calW1 = Calendar.getInstance();
                                calW1.setTime(new Date(windowStart * 1000L));
                                // Each date part is taken from a fresh Calendar set to the same
                                // instant and padded to two digits when below 10, giving
                                // dd.mm.yyyy.
                                String dayStart = calW1.get(Calendar.DAY_OF_MONTH) >= 10
                                    ? calW1.get(Calendar.DAY_OF_MONTH) + ""
                                    : "0" + calW1.get(Calendar.DAY_OF_MONTH) + "";
                                calW1 = Calendar.getInstance();
                                calW1.setTime(new Date(windowStart * 1000L));
                                String monStart = calW1.get(Calendar.MONTH) + 1 >= 10
                                    ? calW1.get(Calendar.MONTH) + 1 + ""
                                    : "0" + (calW1.get(Calendar.MONTH) + 1) + "";
                                calW1 = Calendar.getInstance();
                                calW1.setTime(new Date(windowStart * 1000L));
                                String yrStart = calW1.get(Calendar.YEAR) + "";
                                String dateStart = dayStart + '.' + monStart + '.' + yrStart;
                                dateStart = new String(dateStart);

                                // The text joins the window label, strings[4], the short dot run,
                                // strings[5] and the start date. The end date follows below.
                                String msg = PeriodTracker.windowLabel + strings[4] + fillerShort + strings[5] + dateStart + strings[4];

                                Calendar calW2 = Calendar.getInstance();
                                calW2.setTime(new Date(windowEnd * 1000L));
                                String dayEnd = calW2.get(Calendar.DAY_OF_MONTH) >= 10
                                    ? calW2.get(Calendar.DAY_OF_MONTH) + ""
                                    : "0" + calW2.get(Calendar.DAY_OF_MONTH) + "";
                                calW2 = Calendar.getInstance();
                                calW2.setTime(new Date(windowEnd * 1000L));
                                String monEnd = calW2.get(Calendar.MONTH) + 1 >= 10
                                    ? calW2.get(Calendar.MONTH) + 1 + ""
                                    : "0" + (calW2.get(Calendar.MONTH) + 1) + "";
                                calW2 = Calendar.getInstance();
                                calW2.setTime(new Date(windowEnd * 1000L));
                                String yrEnd = calW2.get(Calendar.YEAR) + "";
                                String dateEnd = dayEnd + '.' + monEnd + '.' + yrEnd;
                                dateEnd = new String(dateEnd);

                                msg = msg + fillerShort + strings[8] + dateEnd + strings[7];
                                msg = new String(msg);

                                Calendar calDue = Calendar.getInstance();
                                // The due date is a fixed 280 days after lastTimestamp.
                                calDue.setTime(new Date((PeriodTracker.lastTimestamp + 280 * 86400) * 1000L));
                                String dueDay = calDue.get(Calendar.DAY_OF_MONTH) >= 10
                                    ? calDue.get(Calendar.DAY_OF_MONTH) + ""
                                    : "0" + calDue.get(Calendar.DAY_OF_MONTH) + "";
                                calDue = Calendar.getInstance();
                                calDue.setTime(new Date((PeriodTracker.lastTimestamp + 280 * 86400) * 1000L));
                                String dueMonth = calDue.get(Calendar.MONTH) + 1 >= 10
                                    ? calDue.get(Calendar.MONTH) + 1 + ""
                                    : "0" + (calDue.get(Calendar.MONTH) + 1) + "";
                                calDue = Calendar.getInstance();
                                calDue.setTime(new Date((PeriodTracker.lastTimestamp + 280 * 86400) * 1000L));
                                String dueYear = calDue.get(Calendar.YEAR) + "";
                                String dueDate = dueDay + '.' + dueMonth + '.' + dueYear;
                                dueDate = new String(dueDate);

                                msg = msg + PeriodTracker.dueDateLabel + strings[4] + filler + dueDate;
                                keyCode = PageView.runPagedText(5, 32, new String(msg), 2);
                                keyCode = 0;
                                // Waits for the back key (-7). The break after it leaves the outer
                                // loop with row still at -6, so the today branch below is skipped
                                // and the method returns.
                                while (keyCode != -7) {
                                    keyCode = PageView.pollKey("", PeriodTracker.backLabel);
                                    if (stopped) break;
                                }
                                if (!stopped) break;
                            }
                            if (stopped) break;
                        }

                        // Reached when the user chose the right key: it shows the selected day, a
                        // due date and a phase.
                        if (row == -7) {
                            PageView.drawGradientBackground();
                            PageView.titleImage = Image.createImage(strings[6]);
                            MainCanvas.backGraphics.drawImage(PageView.titleImage,
                                (PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, Graphics.TOP | Graphics.LEFT);
                            ScreenUtil.repaintRegion((PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5,
                                PageView.titleImage.getWidth(), PageView.titleImage.getHeight());
                            PageView.drawOptionPanels("", PeriodTracker.backLabel, 0, 0);

                            // Formats the selected PeriodTracker day, month and year as
                            // dd.mm.yyyy, padding day and month to two digits.
                            String dStr = PeriodTracker.dayOfMonth >= 10
                                ? PeriodTracker.dayOfMonth + ""
                                : "0" + PeriodTracker.dayOfMonth + "";
                            String mStr = PeriodTracker.month >= 10
                                ? dStr + '.' + PeriodTracker.month + ""
                                : dStr + '.' + "0" + PeriodTracker.month + "";
                            String todayDate = mStr + '.' + PeriodTracker.year + "";
                            todayDate = new String(todayDate);

                            String todayText = PeriodTracker.todayLabel + strings[4] + filler + todayDate + strings[7];

                            long nextEpoch;
                            // Up to 14 days after the last start, the due date stays at that start
                            // plus 280 days. Later than that, it moves to the selected day plus
                            // 266 days. For example, with the start as day 0, a selection on day
                            // 10 gives day 280 and a selection on day 20 gives day 286.
                            if (toEpochSeconds(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year) <= PeriodTracker.lastTimestamp + 14 * 86400) {
                                nextEpoch = PeriodTracker.lastTimestamp + 14 * 86400 + 266 * 86400;
                                if (stopped) {
                                    nextEpoch = toEpochSeconds(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year) + 266 * 86400;
                                }
                            } else {
                                nextEpoch = toEpochSeconds(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year) + 266 * 86400;
                            }

                            Calendar calDue = Calendar.getInstance();
                            calDue.setTime(new Date(nextEpoch * 1000L));
                            String dueDay = calDue.get(Calendar.DAY_OF_MONTH) >= 10
                                ? calDue.get(Calendar.DAY_OF_MONTH) + ""
                                : "0" + calDue.get(Calendar.DAY_OF_MONTH) + "";
                            calDue = Calendar.getInstance();
                            calDue.setTime(new Date(nextEpoch * 1000L));
                            String dueMonth = calDue.get(Calendar.MONTH) + 1 >= 10
                                ? calDue.get(Calendar.MONTH) + 1 + ""
                                : "0" + (calDue.get(Calendar.MONTH) + 1) + "";
                            calDue = Calendar.getInstance();
                            calDue.setTime(new Date(nextEpoch * 1000L));
                            String dueYear = calDue.get(Calendar.YEAR) + "";
                            String dueDate = dueDay + '.' + dueMonth + '.' + dueYear;
                            dueDate = new String(dueDate);

                            todayText = todayText + PeriodTracker.dueDateLabel + strings[4] + filler + dueDate + strings[7];
                            todayText = new String(todayText);

                            String phase;
                            // The phase turns late from exactly 14 days after the last start. On
                            // that day both due-date formulas above give the same date, because
                            // start + 14 + 266 equals the selected day + 266.
                            if (toEpochSeconds(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year) >= PeriodTracker.lastTimestamp + 14 * 86400) {
                                phase = PeriodTracker.latePhaseText;
                            } else {
                                phase = PeriodTracker.earlyPhaseText;
                            }
                            phase = new String(phase);

                            String msg = todayText + PeriodTracker.phaseLabel + strings[4] + fillerWide + phase;
                            msg = new String(msg);

                            MainCanvas.lastKeyCode = 0;
                            keyCode = PageView.runPagedText(5, 32, msg, 2);
                            keyCode = 0;
                            // Waits for the back key before returning.
                            while (keyCode != -7) {
                                keyCode = PageView.pollKey("", PeriodTracker.backLabel);
                                if (stopped) break;
                            }
                        }
                    }
                    // The remaining notices run after a successful screen only when stopped is
                    // true; otherwise the method returns at the check below.
                    if (stopped) {
                        PageView.showNotice(PeriodTracker.noCycleText);
                    }
                } else {
                    PageView.showNotice(PeriodTracker.noCycleText);
                }
                if (stopped) {
                    PageView.showNotice(PeriodTracker.shortCycleText);
                }
            } else {
                PageView.showNotice(PeriodTracker.shortCycleText);
            }
            if (!stopped) {
                return;
            }
        }
        PageView.showNotice(PeriodTracker.longCycleText);
    }

    /**
     * Runs the calendar screen for PeriodTracker's selected date, with the given soft key labels.
     * The selection moves by one day with left and right and by one week with up and down,
     * crossing months and years. Fire toggles the mark of the selected day. The method returns on
     * the left soft key (unless that key is also DOWN), the right soft key, star or pound;
     * keyEvent keeps that key, and the PeriodTracker date fields keep the final selection.
     */
    public static void showCalendar(String leftKeyText, String rightKeyText) throws Exception {
        boolean stopped = BigNumber.stopped;
        MainCanvas.lastKeyCode = 0;
        keyCode = 0;
        PageView.drawGradientBackground();

        // Derives the grid from the font: each cell is 2 characters + 2 pixels wide and a line + 2
        // pixels high, and the pitch adds 1 pixel for the line. With charWidth 6 and lineHeight
        // 12, that gives cellWidth 14, gridWidth 104, cellHeight 14, gridHeight 89 and gridTop 41.
        gridWidth = (2 * PeriodTracker.charWidth + 3) * 7 - 1;
        gridHeight = (PeriodTracker.lineHeight + 3) * 6 - 1;
        gridLeft = PeriodTracker.screenWidth / 2 - gridWidth / 2;
        gridTop = (PeriodTracker.lineHeight + 1) * 3 + 2;
        cellWidth = 2 * PeriodTracker.charWidth + 2;
        cellHeight = PeriodTracker.lineHeight + 2;
        // Captures the blank title strip two text lines above the grid before drawMonth writes
        // into it, so each later redraw can erase the old month name.
        headerImage = ByteUtil.captureImage(gridLeft - 5, gridTop - 6 - PeriodTracker.lineHeight * 2, gridWidth, PeriodTracker.lineHeight);

        // Leap years are taken as years divisible by 4. That is exact for the 1970 to 2049 range
        // this screen keeps, because 2000 is a leap year.
        if (PeriodTracker.year % 4 == 0) {
            PeriodTracker.daysInMonth[2 - 1] = 29;
            if (stopped) PeriodTracker.daysInMonth[2 - 1] = 28;
        } else {
            PeriodTracker.daysInMonth[2 - 1] = 28;
        }

        // The selected day's weekday gives its column, and its cell x is gridLeft plus (column -
        // 1) pitches.
        row = dayOfWeek(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year);
        selectedX = gridLeft + (cellWidth + 1) * (row - 1);
        // The week row is the ceiling of (weekday of day 1 - 1 + day) / 7. For a month that starts
        // on a Wednesday (3), day 10 gives 12, which is row 2, and day 5 gives 7, which is row 1.
        row = dayOfWeek(1, PeriodTracker.month, PeriodTracker.year) - 1 + PeriodTracker.dayOfMonth;
        if (row % 7 != 0) {
            row = row / 7 + 1;
            if (stopped) row /= 7;
        } else {
            row /= 7;
        }
        selectedY = gridTop + (cellHeight + 1) * (row - 1);

        // The grid is drawn first, then the patch under the selected cell is captured, and then
        // the outline is drawn. If selectionVisible is still 1 from an earlier visit, selectDay
        // pastes a patch that matches the fresh grid.
        drawMonth(PeriodTracker.month, PeriodTracker.year);
        selectionImage = ByteUtil.captureImage(selectedX - 2, selectedY - 2, cellWidth + 4, cellHeight + 4);
        selectDay(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year);
        drawLegend();
        PageView.drawOptionPanels(leftKeyText, rightKeyText, 0, 0);

        while (keyCode >= 0) {
            // Reads and clears the key stored by the canvas, so each press is handled once and an
            // idle pass sees 0.
            int pendingKey = MainCanvas.lastKeyCode;
            MainCanvas.lastKeyCode = 0;
            keyCode = pendingKey;
            keyEvent = ScreenUtil.mapKey(keyCode);
            int gameAction;
            if (keyCode != 0) {
                gameAction = MainCanvas.instance.getGameAction(keyCode);
                if (stopped) gameAction = 0;
            } else {
                gameAction = 0;
            }
            keyCode = gameAction;

            // Exits on the soft keys, star or pound. A -6 key whose game action is DOWN is handled
            // as DOWN instead.
            if ((keyEvent == -6 && keyCode != Canvas.DOWN) || keyEvent == Canvas.KEY_STAR || keyEvent == -7 || keyEvent == Canvas.KEY_POUND) {
                break;
            }

            if (keyCode == Canvas.RIGHT) {
                // Moves one day forward. Past the month's last day it goes to day 1 of the next
                // month, and past December to January of the next year.
                PeriodTracker.dayOfMonth++;
                if (PeriodTracker.dayOfMonth > PeriodTracker.daysInMonth[PeriodTracker.month - 1]) {
                    PeriodTracker.dayOfMonth = 1;
                    PeriodTracker.month++;
                    // Cleared before the month is redrawn, so selectDay does not paste the old
                    // month's patch over the new grid.
                    selectionVisible = 0;
                    if (PeriodTracker.month > 12) {
                        PeriodTracker.month = 1;
                        PeriodTracker.year++;
                        // Years wrap within 1970 to 2049, the range both the picker and
                        // toEpochSeconds work in.
                        if (PeriodTracker.year > 2049) PeriodTracker.year = 1970;

                        if (PeriodTracker.year % 4 == 0) {
                            PeriodTracker.daysInMonth[2 - 1] = 29;
                            if (stopped) PeriodTracker.daysInMonth[2 - 1] = 28;
                        } else {
                            PeriodTracker.daysInMonth[2 - 1] = 28;
                        }
                        // After a year change, this reloads that year's marks and recomputes the
                        // cycle data before the redraw, so the day colours belong to the new year.
                        PeriodTracker.fillYearMarks(PeriodTracker.year);
                        PeriodTracker.computeCycleDays();
                    }
                    // The grid is redrawn only when the month changes; a move within the month
                    // just moves the outline.
                    drawMonth(PeriodTracker.month, PeriodTracker.year);
                }
                selectDay(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year);
                if (!stopped) continue;
            }

            if (keyCode == Canvas.LEFT) {
                // Moves one day back. Day 0 becomes the last day of the previous month, read after
                // February has been set for any new year, so 1 March goes to 28 or 29 February.
                PeriodTracker.dayOfMonth--;
                if (PeriodTracker.dayOfMonth == 0) {
                    PeriodTracker.month--;
                    selectionVisible = 0;
                    if (PeriodTracker.month == 0) {
                        PeriodTracker.month = 12;
                        PeriodTracker.year--;
                        if (PeriodTracker.year < 1970) PeriodTracker.year = 2049;

                        if (PeriodTracker.year % 4 == 0) {
                            PeriodTracker.daysInMonth[2 - 1] = 29;
                            if (stopped) PeriodTracker.daysInMonth[2 - 1] = 28;
                        } else {
                            PeriodTracker.daysInMonth[2 - 1] = 28;
                        }
                        PeriodTracker.fillYearMarks(PeriodTracker.year);
                        PeriodTracker.computeCycleDays();
                    }
                    PeriodTracker.dayOfMonth = PeriodTracker.daysInMonth[PeriodTracker.month - 1];
                    drawMonth(PeriodTracker.month, PeriodTracker.year);
                }
                selectDay(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year);
                if (!stopped) continue;
            }

            if (keyCode == Canvas.DOWN) {
                // Moves one week forward. Past the month end, the new day is 7 minus the days left
                // in the old month. For example, 29 January gives 36, which is past 31, and then 7
                // - (31 - 29) = 5, so the selection lands on 5 February.
                int saveDay = PeriodTracker.dayOfMonth;
                PeriodTracker.dayOfMonth += 7;
                if (PeriodTracker.dayOfMonth > PeriodTracker.daysInMonth[PeriodTracker.month - 1]) {
                    selectionVisible = 0;
                    PeriodTracker.dayOfMonth = 7 - (PeriodTracker.daysInMonth[PeriodTracker.month - 1] - saveDay);
                    PeriodTracker.month++;
                    if (PeriodTracker.month > 12) {
                        PeriodTracker.month = 1;
                        PeriodTracker.year++;
                        if (PeriodTracker.year > 2049) PeriodTracker.year = 1970;

                        if (PeriodTracker.year % 4 == 0) {
                            PeriodTracker.daysInMonth[2 - 1] = 29;
                            if (stopped) PeriodTracker.daysInMonth[2 - 1] = 28;
                        } else {
                            PeriodTracker.daysInMonth[2 - 1] = 28;
                        }
                        PeriodTracker.fillYearMarks(PeriodTracker.year);
                        PeriodTracker.computeCycleDays();
                    }
                    drawMonth(PeriodTracker.month, PeriodTracker.year);
                }
                selectDay(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year);
                if (!stopped) continue;
            }

            if (keyCode == Canvas.UP) {
                // Moves one week back. At 0 or below, the new day is the previous month's length
                // minus 7 plus the old day. For example, 3 March gives 28 - 7 + 3 = 24, so the
                // selection lands on 24 February in a common year.
                int saveDay = PeriodTracker.dayOfMonth;
                PeriodTracker.dayOfMonth -= 7;
                if (PeriodTracker.dayOfMonth <= 0) {
                    PeriodTracker.month--;
                    selectionVisible = 0;
                    if (PeriodTracker.month == 0) {
                        PeriodTracker.month = 12;
                        PeriodTracker.year--;
                        if (PeriodTracker.year < 1970) PeriodTracker.year = 2049;

                        if (PeriodTracker.year % 4 == 0) {
                            PeriodTracker.daysInMonth[2 - 1] = 29;
                            if (stopped) PeriodTracker.daysInMonth[2 - 1] = 28;
                        } else {
                            PeriodTracker.daysInMonth[2 - 1] = 28;
                        }
                        PeriodTracker.fillYearMarks(PeriodTracker.year);
                        PeriodTracker.computeCycleDays();
                    }
                    PeriodTracker.dayOfMonth = PeriodTracker.daysInMonth[PeriodTracker.month - 1] - 7 + saveDay;
                    drawMonth(PeriodTracker.month, PeriodTracker.year);
                }
                selectDay(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year);
                if (!stopped) continue;
            }

            // Fire toggles the mark. Values below 10 are the colour codes drawMonth reads, and
            // they count as unmarked; a set mark stores the day's noon timestamp, which is at
            // least 43200 for any date from 1970 on.
            if (keyCode == Canvas.FIRE) {
                // Toggle the mark of the selected day; a set mark holds its timestamp
                if (PeriodTracker.dayMarks[PeriodTracker.month - 1][PeriodTracker.dayOfMonth - 1] < 10) {
                    MainCanvas.backGraphics.setColor(0xFF, 0, 0);
                    long mark = toEpochSeconds(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year);
                    PeriodTracker.dayMarks[PeriodTracker.month - 1][PeriodTracker.dayOfMonth - 1] = mark;
                    if (stopped) {
                        MainCanvas.backGraphics.setColor(0xFF, 0xFF, 0xFF);
                        PeriodTracker.dayMarks[PeriodTracker.month - 1][PeriodTracker.dayOfMonth - 1] = 0;
                    }
                } else {
                    MainCanvas.backGraphics.setColor(0xFF, 0xFF, 0xFF);
                    PeriodTracker.dayMarks[PeriodTracker.month - 1][PeriodTracker.dayOfMonth - 1] = 0;
                }
                // Pastes the saved patch to erase the outline, then fills the cell in the colour
                // chosen above: red for a new mark, white for a cleared one.
                MainCanvas.backGraphics.drawImage(selectionImage, selectedX - 2, selectedY - 2, Graphics.TOP | Graphics.LEFT);
                fillDayCell(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year);

                // Recaptures the cell with its new colour and keeps the outline hidden, so
                // selectDay draws the outline without pasting the older patch.
                selectionImage = ByteUtil.captureImage(selectedX - 2, selectedY - 2, cellWidth + 4, cellHeight + 4);
                selectionVisible = 0;
                selectDay(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year);
                // Saves the year's marks and recomputes the cycle data, then redraws the whole
                // month so every day's colour code reflects the change.
                PeriodTracker.saveYearMarks(PeriodTracker.year);
                PeriodTracker.computeCycleDays();
                drawMonth(PeriodTracker.month, PeriodTracker.year);

                // drawMonth has painted the grid over the outline, so the patch is captured again
                // from the fresh grid before the outline is drawn back.
                selectionImage = ByteUtil.captureImage(selectedX - 2, selectedY - 2, cellWidth + 4, cellHeight + 4);
                selectionVisible = 1;
                selectDay(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year);
            }

            if (stopped) break;
        }
    }

    /**
     * Returns the seconds from 1 January 1970 to noon of the given day, counting whole days with
     * no time zone. Noon keeps the date unchanged when Calendar converts it back in any zone less
     * than 12 hours from UTC. The day count is cast to long before it is multiplied by 86400,
     * because 2049 is over 2.4 billion seconds, which does not fit in an int. Example: 2 March
     * 2012 gives 32 common and 10 leap years (15340 days), plus 60 days for January and February,
     * plus 1 day, which is 15401 days times 86400 plus 43200, or 1330689600.
     */
    public static long toEpochSeconds(int day, int month, int year) throws Exception {
        boolean stopped = BigNumber.stopped;
        int monthSeconds = 0;
        int leapYears = 0;
        int y = 1970;

        // Counts the leap years from 1970 up to the year before the target year, using the
        // divisible-by-4 rule.
        while (year - 1 >= y) {
            if (y % 4 == 0) leapYears++;
            y++;
            if (stopped) break;
        }
        int commonYears = year - 1970 - leapYears;

        // February is set for the target year only while the months are summed, then restored
        // below, because daysInMonth is shared with the calendar screen, which may be showing
        // another year.
        int savedFebruary = PeriodTracker.daysInMonth[2 - 1];
        if (year % 4 == 0) {
            PeriodTracker.daysInMonth[2 - 1] = 29;
            if (stopped) PeriodTracker.daysInMonth[2 - 1] = 28;
        } else {
            PeriodTracker.daysInMonth[2 - 1] = 28;
        }
        int mm = 1;
        // Adds the seconds of every whole month before the target month.
        while (month - 1 >= mm) {
            monthSeconds += PeriodTracker.daysInMonth[mm - 1] * 24 * 60 * 60;
            mm++;
            if (stopped) break;
        }
        // noon of the given day
        long totalSeconds = (long) (365 * commonYears + 366 * leapYears) * 24 * 60 * 60 + monthSeconds
                    + (day - 1) * 24 * 60 * 60 + 12 * 60 * 60;
        PeriodTracker.daysInMonth[2 - 1] = savedFebruary;
        return totalSeconds;
    }

    /**
     * Fills the cell of the given day in whatever colour the caller has set, then writes the day
     * number in black. It leaves the cell's position in cellX and cellY.
     */
    public static void fillDayCell(int day, int month, int year) throws Exception {
        boolean stopped = BigNumber.stopped;

        selectedColumn = dayOfWeek(day, month, year);
        cellX = gridLeft + (cellWidth + 1) * (selectedColumn - 1);
        // Same week-row rule as selectDay: the ceiling of (weekday of day 1 - 1 + day) / 7.
        row = dayOfWeek(1, month, year) - 1 + day;

        if (row % 7 != 0) {
            row = row / 7 + 1;
            if (stopped) row /= 7;
        } else {
            row /= 7;
        }
        cellY = gridTop + (cellHeight + 1) * (row - 1);

        MainCanvas.backGraphics.fillRect(cellX, cellY, cellWidth, cellHeight);
        ScreenUtil.repaintRegion(cellX, cellY, cellWidth + 1, cellHeight + 1);

        // One-digit days are shifted right by one character width, so they line up with the second
        // digit of two-digit days.
        if (day < 10) {
            PageView.drawText(cellX + 1 + PeriodTracker.charWidth, cellY + 1, day + "");
            if (!stopped) {
                return;
            }
        }
        PageView.drawText(cellX + 1, cellY + 1, day + "");
    }

    /**
     * Moves the blue double outline to the given day. It pastes back the patch under the old
     * outline, saves the pixels under the new cell, then draws. The order matters: capturing
     * before drawing keeps the outline out of the saved patch.
     */
    public static void selectDay(int day, int month, int year) throws Exception {
        if (selectionVisible == 1) {
            MainCanvas.backGraphics.drawImage(selectionImage, selectedX - 2, selectedY - 2, Graphics.TOP | Graphics.LEFT);
            ScreenUtil.repaintRegion(selectedX - 2, selectedY - 2, cellWidth + 4, cellHeight + 4);
        }
        selectedColumn = dayOfWeek(day, month, year);
        cellX = gridLeft + (cellWidth + 1) * (selectedColumn - 1);

        // Week row of the day: the ceiling of (weekday of day 1 - 1 + day) / 7. The cell y follows
        // from the row pitch of cellHeight + 1.
        row = dayOfWeek(1, month, year) - 1 + day;
        if (row % 7 != 0) {
            row = row / 7 + 1;
            if (BigNumber.stopped) row /= 7;
        } else {
            row /= 7;
        }

        cellY = gridTop + (cellHeight + 1) * (row - 1);
        selectionImage = ByteUtil.captureImage(cellX - 2, cellY - 2, cellWidth + 4, cellHeight + 4);
        MainCanvas.backGraphics.setColor(0, 0, 0xFF);
        MainCanvas.backGraphics.drawRect(cellX - 1, cellY - 1, cellWidth + 1, cellHeight + 1);
        MainCanvas.backGraphics.drawRect(cellX - 2, cellY - 2, cellWidth + 3, cellHeight + 3);
        ScreenUtil.repaintRegion(cellX - 2, cellY - 2, cellWidth + 4, cellHeight + 4);
        // Records the new position so the next call or a Fire press can paste the patch back in
        // the same place.
        selectedX = cellX;
        selectedY = cellY;
        selectionVisible = 1;
    }

    /**
     * Draws a whole month into the grid rectangle: a white background, a red double border, grid
     * lines, a weekday header, the month name and year, and each day's cell coloured by its code
     * in PeriodTracker.dayMarks.
     */
    public static void drawMonth(int month, int year) throws Exception {
        boolean stopped = BigNumber.stopped;

        // Clears the grid to white. This also erases any selection outline inside it, which is why
        // callers reset selectionVisible or recapture the patch afterward.
        MainCanvas.backGraphics.setColor(0xFF, 0xFF, 0xFF);
        MainCanvas.backGraphics.fillRect(gridLeft, gridTop, gridWidth, gridHeight);
        MainCanvas.backGraphics.setColor(0xFF, 0, 0);
        MainCanvas.backGraphics.drawRect(gridLeft - 1, gridTop - 1, gridWidth + 1, gridHeight + 1);
        MainCanvas.backGraphics.drawRect(gridLeft - 2, gridTop - 2, gridWidth + 3, gridHeight + 3);

        MainCanvas.backGraphics.setColor(0, 0, 0);
        row = 1;
        // Black horizontal lines between the six rows, drawn across the first five columns only.
        while (row <= 5) {
            MainCanvas.backGraphics.drawLine(gridLeft, gridTop + (cellHeight + 1) * row - 1,
                                          gridLeft + (cellWidth + 1) * 5, gridTop + (cellHeight + 1) * row - 1);
            row++;
            if (stopped) break;
        }
        row = 1;
        // Black vertical lines after columns 1 to 4.
        while (row <= 4) {
            MainCanvas.backGraphics.drawLine(gridLeft + (cellWidth + 1) * row - 1, gridTop,
                                          gridLeft + (cellWidth + 1) * row - 1, gridTop + gridHeight - 1);
            row++;
            if (stopped) break;
        }
        // weekend columns in red
        MainCanvas.backGraphics.setColor(0xFF, 0, 0);
        row = 1;
        // Red horizontal lines across columns 6 and 7.
        while (row <= 5) {
            MainCanvas.backGraphics.drawLine(gridLeft + (cellWidth + 1) * 5, gridTop + (cellHeight + 1) * row - 1,
                                          gridLeft + gridWidth, gridTop + (cellHeight + 1) * row - 1);
            row++;
            if (stopped) break;
        }
        row = 5;
        // Red vertical lines after columns 5 and 6, which set those two columns apart.
        while (row <= 6) {
            MainCanvas.backGraphics.drawLine(gridLeft + (cellWidth + 1) * row - 1, gridTop,
                                          gridLeft + (cellWidth + 1) * row - 1, gridTop + gridHeight - 1);
            row++;
            if (stopped) break;
        }

        // Repaints 2 pixels more on the left and top, and 3 more on the right and bottom, so both
        // border rings reach the screen.
        ScreenUtil.repaintRegion(gridLeft - 2, gridTop - 2, gridWidth + 5, gridHeight + 5);

        row = 0;
        // Writes the seven weekday headers one text line above the grid. Each is two characters
        // taken from weekdayNames at offset 2 * column, so that string needs at least 14
        // characters.
        while (row <= 6) {
            PageView.drawText(gridLeft + 1 + (cellWidth + 1) * row, gridTop - 3 - PeriodTracker.lineHeight,
                                   PeriodTracker.weekdayNames.substring(row * 2, row * 2 + 2));
            row++;
            if (stopped) break;
        }

        // Pastes the saved title strip to erase the previous month name before writing the new
        // one.
        MainCanvas.backGraphics.drawImage(headerImage,
            gridLeft - 5, gridTop - 6 - PeriodTracker.lineHeight * 2, Graphics.TOP | Graphics.LEFT);
        ScreenUtil.repaintRegion(gridLeft - 5, gridTop - 6 - PeriodTracker.lineHeight * 2,
                               gridWidth, PeriodTracker.lineHeight);

        // The month name ends half a character left of the grid centre, and the year starts half a
        // character right of it.
        PageView.drawText(
            gridLeft + gridWidth / 2 - PeriodTracker.monthNameList[month - 1].length() * PeriodTracker.charWidth - PeriodTracker.charWidth / 2,
            gridTop - 6 - PeriodTracker.lineHeight * 2, PeriodTracker.monthNameList[month - 1]);

        PageView.drawText(
            gridLeft + gridWidth / 2 + PeriodTracker.charWidth / 2,
            gridTop - 6 - PeriodTracker.lineHeight * 2, year + "");

        // Day 1 starts in its weekday column, and the days then run left to right, wrapping to the
        // next row after column 7.
        firstWeekday = dayOfWeek(1, month, year);
        columnIndex = firstWeekday;
        cellY = gridTop + 1;

        row = 1;
        // Here row is the day number, from 1 up to the month's length in daysInMonth.
        while (PeriodTracker.daysInMonth[month - 1] >= row) {
            cellX = gridLeft + (cellWidth + 1) * (columnIndex - 1) + 1;

            pickColor: {
                // Codes 0 to 4 map to white, yellow, green, cyan and magenta. Any other value,
                // including a stored timestamp from a Fire press, is drawn red.
                if (PeriodTracker.dayMarks[month - 1][row - 1] == 0) {
                    MainCanvas.backGraphics.setColor(0xFF, 0xFF, 0xFF);
                    if (!stopped) break pickColor;
                }
                if (PeriodTracker.dayMarks[month - 1][row - 1] == 1) {
                    MainCanvas.backGraphics.setColor(0xFF, 0xFF, 0);
                    if (!stopped) break pickColor;
                }
                if (PeriodTracker.dayMarks[month - 1][row - 1] == 2) {
                    MainCanvas.backGraphics.setColor(0, 0xFF, 0);
                    if (!stopped) break pickColor;
                }
                if (PeriodTracker.dayMarks[month - 1][row - 1] == 3) {
                    MainCanvas.backGraphics.setColor(0, 0xFF, 0xFF);
                    if (!stopped) break pickColor;
                }
                if (PeriodTracker.dayMarks[month - 1][row - 1] == 4) {
                    MainCanvas.backGraphics.setColor(0xFF, 0, 0xFF);
                    if (stopped) {
                        MainCanvas.backGraphics.setColor(0xFF, 0, 0);
                    }
                } else {
                    MainCanvas.backGraphics.setColor(0xFF, 0, 0);
                }
            }

            MainCanvas.backGraphics.fillRect(cellX - 1, cellY - 1, cellWidth, cellHeight);
            ScreenUtil.repaintRegion(cellX - 1, cellY - 1, cellWidth, cellHeight);

            // One-digit days are shifted one character right so their digit lines up with the
            // units of two-digit days.
            if (row < 10) {
                cellX += PeriodTracker.charWidth;
            }
            PageView.drawText(cellX, cellY, row + "");
            columnIndex++;
            // After the Sunday column (7), the next day starts a new row one pitch lower, back in
            // column 1.
            if (columnIndex == 8) {
                columnIndex = 1;
                cellY = cellY + cellHeight + 1;
            }
            row++;
            if (stopped) break;
        }
    }

    // 1 = Monday ... 7 = Sunday
    public static int dayOfWeek(int day, int month, int year) throws Exception {
        // Uses the Gregorian formula that counts March as month 1, by treating January and
        // February as months 13 and 14 of the year before. Its remainder is 0 for Sunday, and that
        // 0 is turned into 7 below. The 7000 only adds whole weeks. Example: 1 March 2012 gives a
        // sum of 2503, and 9503 mod 7 = 4 (Thursday); 1 January 2012 gives 2527 mod 7 = 0, which
        // becomes 7 (Sunday).
        int mm = (14 - month) / 12;
        int yy = year - mm;
        int r = (7000 + (day + yy + yy / 4 - yy / 100 + yy / 400 + 31 * (month + 12 * mm - 2) / 12)) % 7;
        if (r == 0) {
            r = 7;
        }
        return r;
    }

    /**
     * Lets the user pick a month and year on two lines. Up and down move the red highlight between
     * the lines; left and right change the highlighted value, with the month wrapping 1 to 12 and
     * the year wrapping 1970 to 2049. The right soft key or pound applies the choice to
     * PeriodTracker, while the left soft key or star leaves it unchanged.
     */
    public static void selectMonthYear() throws Exception {
        boolean stopped = BigNumber.stopped;
        int focusedLine = 1;
        int chosenMonth = PeriodTracker.month;
        int chosenYear = PeriodTracker.year;

        PageView.drawGradientBackground();
        PageView.titleImage = Image.createImage(strings[0]);
        MainCanvas.backGraphics.drawImage(PageView.titleImage,
            (PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, Graphics.TOP | Graphics.LEFT);
        ScreenUtil.repaintRegion((PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5,
            PageView.titleImage.getWidth(), PageView.titleImage.getHeight());
        keyCode = PageView.runPagedText(5, 32, PeriodTracker.monthYearPrompt, 0);

        // Saves the plain backgrounds of the month line and the year line before any highlight is
        // drawn, so each redraw can start from them.
        upperImage = ByteUtil.captureImage(5, 32 + 2 * PeriodTracker.lineHeight + 1,
                                       PeriodTracker.screenWidth - 5, PeriodTracker.lineHeight + 2);
        lowerImage = ByteUtil.captureImage(5, 32 + 2 * PeriodTracker.lineHeight + 2 + PeriodTracker.lineHeight,
                                       PeriodTracker.screenWidth - 5, PeriodTracker.lineHeight + 2);

        // The month line starts with the highlight. Its red box spans the month name's character
        // count.
        MainCanvas.backGraphics.setColor(0xFF, 0, 0);
        MainCanvas.backGraphics.fillRect(5 - 2 + 2 * PeriodTracker.lineHeight,
            32 + 2 * PeriodTracker.lineHeight - 1 + 2,
            PeriodTracker.monthNameList[chosenMonth - 1].length() * PeriodTracker.charWidth + 2,
            PeriodTracker.lineHeight + 2);
        ScreenUtil.repaintRegion(5 - 2 + 2 * PeriodTracker.lineHeight,
            32 + 2 * PeriodTracker.lineHeight - 1 + 2,
            PeriodTracker.monthNameList[chosenMonth - 1].length() * PeriodTracker.charWidth + 2,
            PeriodTracker.lineHeight + 2);

        PageView.drawText(5, 32 + 2 * PeriodTracker.lineHeight + 2,
                               strings[2] + PeriodTracker.monthNameList[chosenMonth - 1] + strings[1]);
        PageView.drawText(5, 32 + 2 * PeriodTracker.lineHeight + 2 + PeriodTracker.lineHeight + 1,
                               strings[2] + chosenYear + "" + strings[1]);
        PageView.drawOptionPanels(PeriodTracker.cancelLabel, PeriodTracker.selectLabel, 0, 0);

        // Discards any key pressed before the picker was drawn.
        keyCode = MainCanvas.lastKeyCode;
        MainCanvas.lastKeyCode = 0;
        keyCode = 0;

        while (keyCode >= 0) {
            // Reads and clears the pending key, then maps it both to a key event and to a game
            // action.
            keyCode = MainCanvas.lastKeyCode;
            MainCanvas.lastKeyCode = 0;
            keyEvent = ScreenUtil.mapKey(keyCode);
            int gameAction;
            if (keyCode != 0) {
                gameAction = MainCanvas.instance.getGameAction(keyCode);
                if (stopped) gameAction = 0;
            } else {
                gameAction = 0;
            }
            keyCode = gameAction;

            // Star and pound count as the left and right soft keys.
            if (keyEvent == Canvas.KEY_STAR) {
                keyEvent = -6;
            }
            if (keyEvent == Canvas.KEY_POUND) {
                keyEvent = -7;
            }
            // The left soft key, unless it is also DOWN, shows its panel pressed and leaves the
            // loop, with keyEvent at -6, so nothing is applied.
            if (keyEvent == -6 && keyCode != Canvas.DOWN) {
                PageView.drawOptionPanels(PeriodTracker.cancelLabel, PeriodTracker.selectLabel, 1, 0);
                if (!stopped) break;
            }
            // The right soft key shows its panel pressed and leaves with keyEvent at -7, which
            // applies the choice after the loop.
            if (keyEvent == -7) {
                PageView.drawOptionPanels(PeriodTracker.cancelLabel, PeriodTracker.selectLabel, 0, 1);
                if (!stopped) break;
            }

            // up/down moves the focus between the month and the year line
            if (keyCode == Canvas.DOWN) {
                // Down moves the focus to the other line. From the month line, it clears that line
                // and highlights the year.
                if (focusedLine == 1) {
                    focusedLine = 2;
                    MainCanvas.backGraphics.drawImage(upperImage, 5,
                               32 + 2 * PeriodTracker.lineHeight + 1, Graphics.TOP | Graphics.LEFT);
                    ScreenUtil.repaintRegion(5, 32 + 2 * PeriodTracker.lineHeight + 1,
                                          PeriodTracker.screenWidth - 5, PeriodTracker.lineHeight + 2);
                    PageView.drawText(5, 32 + 2 * PeriodTracker.lineHeight + 2,
                        strings[2] + PeriodTracker.monthNameList[chosenMonth - 1] + strings[1]);
                    MainCanvas.backGraphics.setColor(0xFF, 0, 0);
                    // The year highlight is four characters wide, which fits every year from 1970
                    // to 2049.
                    MainCanvas.backGraphics.fillRect(5 - 2 + 2 * PeriodTracker.lineHeight,
                        32 + 2 * PeriodTracker.lineHeight - 1 + 2 + PeriodTracker.lineHeight + 1,
                        4 * PeriodTracker.charWidth + 2, PeriodTracker.lineHeight + 2);
                    ScreenUtil.repaintRegion(5 - 2 + 2 * PeriodTracker.lineHeight,
                        32 + 2 * PeriodTracker.lineHeight - 1 + 2 + PeriodTracker.lineHeight + 1,
                         4 * PeriodTracker.charWidth + 2, PeriodTracker.lineHeight + 2);
                    PageView.drawText(5, 32 + 2 * PeriodTracker.lineHeight + 2 + PeriodTracker.lineHeight + 1,
                                           strings[2] + chosenYear + strings[1]);
                    if (!stopped) continue;
                }
                // From the year line, the focus goes back to the month line: the year line is
                // cleared and the month is highlighted again.
                focusedLine = 1;
                MainCanvas.backGraphics.drawImage(lowerImage, 5,
                     32 + 2 * PeriodTracker.lineHeight + 2 + PeriodTracker.lineHeight, Graphics.TOP | Graphics.LEFT);
                ScreenUtil.repaintRegion(5, 32 + 2 * PeriodTracker.lineHeight + 2 + PeriodTracker.lineHeight,
                                      PeriodTracker.screenWidth - 5, PeriodTracker.lineHeight + 2);
                MainCanvas.backGraphics.setColor(0xFF, 0, 0);
                MainCanvas.backGraphics.fillRect(5 - 2 + 2 * PeriodTracker.lineHeight,
                                              32 + 2 * PeriodTracker.lineHeight - 1 + 2,
                    PeriodTracker.monthNameList[chosenMonth - 1].length() * PeriodTracker.charWidth + 2,
                    PeriodTracker.lineHeight + 2);
                ScreenUtil.repaintRegion(5 - 2 + 2 * PeriodTracker.lineHeight,
                                      32 + 2 * PeriodTracker.lineHeight - 1 + 2,
                    PeriodTracker.monthNameList[chosenMonth - 1].length() * PeriodTracker.charWidth + 2,
                    PeriodTracker.lineHeight + 2);
                PageView.drawText(5, 32 + 2 * PeriodTracker.lineHeight + 2,
                                       strings[2] + PeriodTracker.monthNameList[chosenMonth - 1] + strings[1]);
                PageView.drawText(5, 32 + 2 * PeriodTracker.lineHeight + 2 + PeriodTracker.lineHeight + 1,
                                       strings[2] + chosenYear + strings[1]);
                if (!stopped) continue;
            }

            if (keyCode == Canvas.UP) {
                // Up also just moves the focus to the other line; with two lines it acts exactly
                // like down.
                if (focusedLine == 1) {
                    focusedLine = 2;
                    MainCanvas.backGraphics.drawImage(upperImage, 5, 32 + 2 * PeriodTracker.lineHeight + 1, Graphics.TOP | Graphics.LEFT);
                    ScreenUtil.repaintRegion(5, 32 + 2 * PeriodTracker.lineHeight + 1,
                                          PeriodTracker.screenWidth - 5, PeriodTracker.lineHeight + 2);
                    PageView.drawText(5, 32 + 2 * PeriodTracker.lineHeight + 2,
                        strings[2] + PeriodTracker.monthNameList[chosenMonth - 1] + strings[1]);
                    MainCanvas.backGraphics.setColor(0xFF, 0, 0);
                    MainCanvas.backGraphics.fillRect(5 - 2 + 2 * PeriodTracker.lineHeight,
                        32 + 2 * PeriodTracker.lineHeight - 1 + 2 + PeriodTracker.lineHeight + 1,
                         4 * PeriodTracker.charWidth + 2, PeriodTracker.lineHeight + 2);
                    ScreenUtil.repaintRegion(5 - 2 + 2 * PeriodTracker.lineHeight,
                        32 + 2 * PeriodTracker.lineHeight - 1 + 2 + PeriodTracker.lineHeight + 1,
                         4 * PeriodTracker.charWidth + 2, PeriodTracker.lineHeight + 2);
                    PageView.drawText(5, 32 + 2 * PeriodTracker.lineHeight + 2 + PeriodTracker.lineHeight + 1,
                                           strings[2] + chosenYear + strings[1]);
                    if (!stopped) continue;
                }
                focusedLine = 1;
                MainCanvas.backGraphics.drawImage(lowerImage, 5,
                     32 + 2 * PeriodTracker.lineHeight + 2 + PeriodTracker.lineHeight, Graphics.TOP | Graphics.LEFT);
                ScreenUtil.repaintRegion(5, 32 + 2 * PeriodTracker.lineHeight + 2 + PeriodTracker.lineHeight,
                                      PeriodTracker.screenWidth - 5, PeriodTracker.lineHeight + 2);
                MainCanvas.backGraphics.setColor(0xFF, 0, 0);
                MainCanvas.backGraphics.fillRect(5 - 2 + 2 * PeriodTracker.lineHeight,
                                              32 + 2 * PeriodTracker.lineHeight - 1 + 2,
                    PeriodTracker.monthNameList[chosenMonth - 1].length() * PeriodTracker.charWidth + 2,
                    PeriodTracker.lineHeight + 2);
                ScreenUtil.repaintRegion(5 - 2 + 2 * PeriodTracker.lineHeight,
                                      32 + 2 * PeriodTracker.lineHeight - 1 + 2,
                    PeriodTracker.monthNameList[chosenMonth - 1].length() * PeriodTracker.charWidth + 2,
                    PeriodTracker.lineHeight + 2);
                PageView.drawText(5, 32 + 2 * PeriodTracker.lineHeight + 2,
                                       strings[2] + PeriodTracker.monthNameList[chosenMonth - 1] + strings[1]);
                PageView.drawText(5, 32 + 2 * PeriodTracker.lineHeight + 2 + PeriodTracker.lineHeight + 1,
                                       strings[2] + chosenYear + strings[1]);
            }

            // left/right changes the focused value
            if (keyCode == Canvas.RIGHT) {
                // Right moves to the next month, wrapping 12 to 1. The month line is redrawn from
                // its saved background with the new name highlighted.
                if (focusedLine == 1) {
                    chosenMonth++;
                    if (chosenMonth == 13) chosenMonth = 1;
                    MainCanvas.backGraphics.drawImage(upperImage, 5, 32 + 2 * PeriodTracker.lineHeight + 1, Graphics.TOP | Graphics.LEFT);
                    ScreenUtil.repaintRegion(5, 32 + 2 * PeriodTracker.lineHeight + 1,
                                          PeriodTracker.screenWidth - 5, PeriodTracker.lineHeight + 2);
                    PageView.drawText(5, 32 + 2 * PeriodTracker.lineHeight + 2,
                        strings[2] + PeriodTracker.monthNameList[chosenMonth - 1] + strings[1]);
                    MainCanvas.backGraphics.setColor(0xFF, 0, 0);
                    MainCanvas.backGraphics.fillRect(5 - 2 + 2 * PeriodTracker.lineHeight,
                                                  32 + 2 * PeriodTracker.lineHeight - 1 + 2,
                        PeriodTracker.monthNameList[chosenMonth - 1].length() * PeriodTracker.charWidth + 2,
                        PeriodTracker.lineHeight + 2);
                    ScreenUtil.repaintRegion(5 - 2 + 2 * PeriodTracker.lineHeight,
                                          32 + 2 * PeriodTracker.lineHeight - 1 + 2,
                        PeriodTracker.monthNameList[chosenMonth - 1].length() * PeriodTracker.charWidth + 2,
                        PeriodTracker.lineHeight + 2);
                    PageView.drawText(5, 32 + 2 * PeriodTracker.lineHeight + 2,
                        strings[2] + PeriodTracker.monthNameList[chosenMonth - 1] + strings[1]);
                    if (!stopped) continue;
                }
                // With the year line in focus, the year goes up by one and wraps from 2049 to
                // 1970.
                chosenYear++;
                if (chosenYear == 2050) chosenYear = 1970;
                MainCanvas.backGraphics.drawImage(lowerImage, 5,
                     32 + 2 * PeriodTracker.lineHeight + 2 + PeriodTracker.lineHeight, Graphics.TOP | Graphics.LEFT);
                ScreenUtil.repaintRegion(5, 32 + 2 * PeriodTracker.lineHeight + 2 + PeriodTracker.lineHeight,
                                      PeriodTracker.screenWidth - 5, PeriodTracker.lineHeight + 2);
                MainCanvas.backGraphics.setColor(0xFF, 0, 0);
                MainCanvas.backGraphics.fillRect(5 - 2 + 2 * PeriodTracker.lineHeight,
                    32 + 2 * PeriodTracker.lineHeight - 1 + 2 + PeriodTracker.lineHeight + 1,
                    4 * PeriodTracker.charWidth + 2, PeriodTracker.lineHeight + 2);
                ScreenUtil.repaintRegion(5 - 2 + 2 * PeriodTracker.lineHeight,
                    32 + 2 * PeriodTracker.lineHeight - 1 + 2 + PeriodTracker.lineHeight + 1,
                    4 * PeriodTracker.charWidth + 2, PeriodTracker.lineHeight + 2);
                PageView.drawText(5, 32 + 2 * PeriodTracker.lineHeight + 2 + PeriodTracker.lineHeight + 1,
                                       strings[2] + chosenYear + "" + strings[1]);
                if (!stopped) continue;
            }

            if (keyCode == Canvas.LEFT) {
                // Left moves to the previous month, wrapping 1 to 12.
                if (focusedLine == 1) {
                    chosenMonth--;
                    if (chosenMonth == 0) chosenMonth = 12;
                    MainCanvas.backGraphics.drawImage(upperImage, 5, 32 + 2 * PeriodTracker.lineHeight + 1, Graphics.TOP | Graphics.LEFT);
                    ScreenUtil.repaintRegion(5, 32 + 2 * PeriodTracker.lineHeight + 1,
                                          PeriodTracker.screenWidth - 5, PeriodTracker.lineHeight + 2);
                    PageView.drawText(5, 32 + 2 * PeriodTracker.lineHeight + 2,
                        strings[2] + PeriodTracker.monthNameList[chosenMonth - 1] + strings[1]);
                    MainCanvas.backGraphics.setColor(0xFF, 0, 0);
                    MainCanvas.backGraphics.fillRect(5 - 2 + 2 * PeriodTracker.lineHeight,
                                                  32 + 2 * PeriodTracker.lineHeight - 1 + 2,
                        PeriodTracker.monthNameList[chosenMonth - 1].length() * PeriodTracker.charWidth + 2,
                        PeriodTracker.lineHeight + 2);
                    ScreenUtil.repaintRegion(5 - 2 + 2 * PeriodTracker.lineHeight,
                                          32 + 2 * PeriodTracker.lineHeight - 1 + 2,
                        PeriodTracker.monthNameList[chosenMonth - 1].length() * PeriodTracker.charWidth + 2,
                        PeriodTracker.lineHeight + 2);
                    PageView.drawText(5, 32 + 2 * PeriodTracker.lineHeight + 2,
                        strings[2] + PeriodTracker.monthNameList[chosenMonth - 1] + strings[1]);
                    if (!stopped) continue;
                }
                // With the year line in focus, the year goes down by one and wraps from 1970 to
                // 2049.
                chosenYear--;
                if (chosenYear == 1969) chosenYear = 2049;
                MainCanvas.backGraphics.drawImage(lowerImage, 5,
                         32 + 2 * PeriodTracker.lineHeight + 2 + PeriodTracker.lineHeight, Graphics.TOP | Graphics.LEFT);
                ScreenUtil.repaintRegion(5, 32 + 2 * PeriodTracker.lineHeight + 2 + PeriodTracker.lineHeight,
                                      PeriodTracker.screenWidth - 5, PeriodTracker.lineHeight + 2);
                MainCanvas.backGraphics.setColor(0xFF, 0, 0);
                MainCanvas.backGraphics.fillRect(5 - 2 + 2 * PeriodTracker.lineHeight,
                    32 + 2 * PeriodTracker.lineHeight - 1 + 2 + PeriodTracker.lineHeight + 1,
                    4 * PeriodTracker.charWidth + 2, PeriodTracker.lineHeight + 2);
                ScreenUtil.repaintRegion(5 - 2 + 2 * PeriodTracker.lineHeight,
                    32 + 2 * PeriodTracker.lineHeight - 1 + 2 + PeriodTracker.lineHeight + 1,
                    4 * PeriodTracker.charWidth + 2, PeriodTracker.lineHeight + 2);
                PageView.drawText(5, 32 + 2 * PeriodTracker.lineHeight + 2 + PeriodTracker.lineHeight + 1,
                                       strings[2] + chosenYear + "" + strings[1]);
            }

            // Loops for the next key. The loop ends only through the soft-key breaks above, or
            // here when stopped is true.
            if (!stopped) continue;
            break;
        }

        if (keyEvent == -7) {
            applyChoice: {
                // A new year resets the day to 1, loads that year's marks, recomputes the cycle
                // data and sets February's length. Returning to the same day could exceed the new
                // month, as with 31 going to February.
                if (chosenYear != PeriodTracker.year) {
                    PeriodTracker.dayOfMonth = 1;
                    PeriodTracker.year = chosenYear;
                    PeriodTracker.fillYearMarks(PeriodTracker.year);
                    PeriodTracker.computeCycleDays();
                    if (PeriodTracker.year % 4 == 0) {
                        PeriodTracker.daysInMonth[2 - 1] = 29;
                        if (stopped) PeriodTracker.daysInMonth[2 - 1] = 28;
                    } else {
                        PeriodTracker.daysInMonth[2 - 1] = 28;
                    }
                    if (!stopped) break applyChoice;
                }
                // A new month within the same year also resets the day to 1, for the same reason.
                if (chosenMonth != PeriodTracker.month) {
                    PeriodTracker.dayOfMonth = 1;
                }
            }
            // The month is assigned last, on every applied choice.
            PeriodTracker.month = chosenMonth;
        }
    }

    /**
     * Returns the array of the given text unchanged unless it holds exactly one character; in that
     * case that character is XORed with 0x45.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x45;
        return chars;
    }

    /**
     * XORs each character in place with one of five key values, chosen by its index mod 5, and
     * returns the result as a new String.
     */
    private static String decodeChars(char[] chars) {
        int i = 0;
        while (i < chars.length) {
            char c = chars[i];
            char keyC;
            int mod = i % 5;
            if (mod == 0) {
                keyC = 75;
            } else if (mod == 1) {
                keyC = 34;
            } else if (mod == 2) {
                keyC = 34;
            } else if (mod == 3) {
                keyC = 112;
            } else {
                keyC = 69;
            }
            chars[i] = (char) (c ^ keyC);
            i++;
        }
        return new String(chars);
    }
}

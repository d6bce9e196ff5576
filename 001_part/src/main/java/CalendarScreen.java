import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Image;

public class CalendarScreen {
    public static int keyEvent;
    public static int selectionVisible;
    public static int selectedX;
    public static int selectedY;
    public static int selectedColumn;
    public static int firstWeekday;
    public static int keyCode;
    public static int row;
    public static int gridLeft;
    public static int gridTop;
    public static int gridWidth;
    public static int gridHeight;
    public static int cellWidth;
    public static int cellHeight;
    public static int cellX;
    public static int cellY;
    public static int columnIndex;
    public static Image headerImage;
    public static Image selectionImage;
    public static Image upperImage;
    public static Image lowerImage;
    private static String[] strings = {
    decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
    decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
    decodeChars(prepareChars("")), decodeChars(prepareChars(""))
    };

    static {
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
        headerImage = Image.createImage(1, 1);
        selectionImage = Image.createImage(1, 1);
        upperImage = Image.createImage(1, 1);
        lowerImage = Image.createImage(1, 1);
    }

    public static String listMarkedDates() throws Exception {
        boolean debug = BigNumber.debug;
        String resultStr = new String();
        int temp = 0;
        int stepBack = 0;
        int stepForward = 0;
        int chunkStart = 0;
        int idx = 0;
        String chunkA = new String();
        String chunkB = new String();
        String chunkC = new String();
        String chunkD = new String();
        String token = new String("");
        int yearScan = PeriodTracker.year;
        int yearRef = yearScan;

        // Scan backward while the year stores hold records
        do {
            RecordStoreUtil.close(PeriodTracker.currentStore);
            String snYear = yearScan + "";
            String snSuffix = strings[3];
            PeriodTracker.currentStore = RecordStoreUtil.open(snYear + snSuffix);
            yearScan--;
        } while (RecordStoreUtil.recordCount(PeriodTracker.currentStore) != 0);

        // Delete the empty store that ended the scan
        RecordStoreUtil.close(PeriodTracker.currentStore);
        String fromStore = (yearScan + 1) + "" + strings[3];
        RecordStoreUtil.delete(fromStore);

        // Scan forward the same way
        do {
            RecordStoreUtil.close(PeriodTracker.currentStore);
            String snYear2 = yearRef + "";
            String snSuffix2 = strings[3];
            PeriodTracker.currentStore = RecordStoreUtil.open(snYear2 + snSuffix2);
            yearRef++;
        } while (RecordStoreUtil.recordCount(PeriodTracker.currentStore) != 0);

        RecordStoreUtil.close(PeriodTracker.currentStore);
        String toStore = (yearRef - 1) + "" + strings[3];
        RecordStoreUtil.delete(toStore);

        // Collect the marked dates of every year in the range
        int saveYear2 = yearScan + 1;
        while (yearRef - 1 >= saveYear2) {
            String storeRef2 = saveYear2 + "" + strings[3];
            PeriodTracker.currentStore = RecordStoreUtil.open(storeRef2);

            readYear: {
                if (RecordStoreUtil.recordCount(PeriodTracker.currentStore) == 0) {
                    RecordStoreUtil.close(PeriodTracker.currentStore);
                    String emptyStore = saveYear2 + "" + strings[3];
                    RecordStoreUtil.delete(emptyStore);
                    if (!debug) break readYear;
                }

                int startIdx = 1;
                while (RecordStoreUtil.recordCount(PeriodTracker.currentStore) >= startIdx) {
                    int epoch = ByteUtil.decodeSeconds(RecordStoreUtil.read(PeriodTracker.currentStore, startIdx));

                    Calendar calD1 = Calendar.getInstance();
                    calD1.setTime(new Date(epoch * 1000L));
                    String dayText = calD1.get(5) + "";
                    String startDay = new String(dayText);
                    if (startDay.length() == 1) {
                        char zero = '0';
                        String prefix = zero + "";
                        startDay = new String(prefix + startDay);
                    }

                    Calendar calM1 = Calendar.getInstance();
                    calM1.setTime(new Date(epoch * 1000L));
                    String monText = (calM1.get(2) + 0 + 1) + "";
                    String startMonth = new String(monText);
                    if (startMonth.length() == 1) {
                        char zero2 = '0';
                        String prefix2 = zero2 + "";
                        startMonth = new String(prefix2 + startMonth);
                    }

                    Calendar calY1 = Calendar.getInstance();
                    calY1.setTime(new Date(epoch * 1000L));
                    String yearShort = (calY1.get(1) - 2000) + "";
                    String startYear2 = new String(yearShort);
                    if (startYear2.length() == 1) {
                        char zero3 = '0';
                        String prefix3 = zero3 + "";
                        startYear2 = new String(prefix3 + startYear2);
                    }

                    String dateLine = token + startDay +
                        (char) 46 + startMonth +
                        (char) 46 + startYear2 +
                        strings[4];

                    token = new String(dateLine);
                    startIdx++;
                    if (debug) break;
                }
                RecordStoreUtil.close(PeriodTracker.currentStore);
            }

            saveYear2++;
            if (debug) break;
        }

        if (token.length() == 0) {
            YearSelection.showLabel(PeriodTracker.labelOb);
            if (!debug) {
                return resultStr;
            }
        }

        // Drop the trailing separator
        String final2 = token.substring(0, token.length() - 3);
        resultStr = new String(final2);
        return resultStr;
    }

    public static void showMessage(String message, String rightKeyText) throws Exception {
        int monthIdx = 0;
        int yearIdx = 0;

        if (message.length() > 0) {
            int startX5 = 5;

            YearSelection.clearScreen();
            YearSelection.iconImage = Image.createImage(strings[9]);
            Mainline.backGraphics.drawImage(
                YearSelection.iconImage,
                (PeriodTracker.screenWidth - YearSelection.iconImage.getWidth()) / 2,
                startX5, 0x14);
            Painter.repaintRegion(
                (PeriodTracker.screenWidth - YearSelection.iconImage.getWidth()) / 2,
                startX5, YearSelection.iconImage.getWidth(), YearSelection.iconImage.getHeight());

            YearSelection.drawPanel("", rightKeyText, 0, 0);

            int saveKey = Mainline.lastKeyCode;
            Mainline.lastKeyCode = 0;

            int reply = 0;
            YearSelection.showMenu(startX5, 32, message, 2);

            do {
                if (reply == -7) {
                    return;
                }
                reply = YearSelection.waitKey("", rightKeyText);
            } while (!BigNumber.debug);
        }
    }

    public static void drawLegend() throws Exception {
        // The legend only fits on taller screens
        if (PeriodTracker.screenHeight >= 144) {
            int x = 5;
            int yTop = gridTop + gridHeight + 10;
            YearSelection.drawText(
                (PeriodTracker.screenWidth - PeriodTracker.labelV.length() * PeriodTracker.cursorA) / 2,
                yTop - 2, PeriodTracker.labelV);

            Mainline.backGraphics.setColor(0, 0, 0);
            Mainline.backGraphics.drawRect(x, yTop + PeriodTracker.cursorB + 1, cellWidth + 1, cellHeight + 1);
            Mainline.backGraphics.setColor(0xFF, 0xFF, 0xFF);
            Mainline.backGraphics.fillRect(x + 1, yTop + PeriodTracker.cursorB + 2, cellWidth, cellHeight);
            Painter.repaintRegion(x, yTop + PeriodTracker.cursorB + 1, cellWidth + 2, cellHeight + 2);
            YearSelection.drawText(x + 1 + cellWidth + 2, yTop + PeriodTracker.cursorB + 3, PeriodTracker.labelLb);

            Mainline.backGraphics.setColor(0, 0, 0);
            Mainline.backGraphics.drawRect(x, yTop + PeriodTracker.cursorB + 1 + cellHeight + 3, cellWidth + 1, cellHeight + 1);
            Mainline.backGraphics.setColor(0, 0xFF, 0);
            Mainline.backGraphics.fillRect(x + 1, yTop + PeriodTracker.cursorB + 1 + cellHeight + 4, cellWidth, cellHeight);
            Painter.repaintRegion(x, yTop + PeriodTracker.cursorB + 1 + cellHeight + 3, cellWidth + 2, cellHeight + 2);
            YearSelection.drawText(x + 1 + cellWidth + 2, yTop + PeriodTracker.cursorB + 1 + cellHeight + 5, PeriodTracker.labelX);

            Mainline.backGraphics.setColor(0, 0, 0);
            Mainline.backGraphics.drawRect(x + PeriodTracker.cursorA * 10, yTop + PeriodTracker.cursorB + 1, cellWidth + 1, cellHeight + 1);
            Mainline.backGraphics.setColor(0xFF, 0xFF, 0);
            Mainline.backGraphics.fillRect(x + 1 + PeriodTracker.cursorA * 10, yTop + PeriodTracker.cursorB + 2, cellWidth, cellHeight);
            Painter.repaintRegion(x + PeriodTracker.cursorA * 10, yTop + PeriodTracker.cursorB + 1, cellWidth + 2, cellHeight + 2);
            YearSelection.drawText(x + 1 + cellWidth + 2 + PeriodTracker.cursorA * 10, yTop + PeriodTracker.cursorB + 3, PeriodTracker.labelW);

            Mainline.backGraphics.setColor(0, 0, 0);
            Mainline.backGraphics.drawRect(x + PeriodTracker.cursorA * 10, yTop + PeriodTracker.cursorB + 1 + cellHeight + 3, cellWidth + 1, cellHeight + 1);
            Mainline.backGraphics.setColor(0, 0xFF, 0xFF);
            Mainline.backGraphics.fillRect(x + 1 + PeriodTracker.cursorA * 10, yTop + PeriodTracker.cursorB + 1 + cellHeight + 4, cellWidth, cellHeight);
            Painter.repaintRegion(x + PeriodTracker.cursorA * 10, yTop + PeriodTracker.cursorB + 1 + cellHeight + 3, cellWidth + 2, cellHeight + 2);
            YearSelection.drawText(x + 1 + cellWidth + 2 + PeriodTracker.cursorA * 10, yTop + PeriodTracker.cursorB + 1 + cellHeight + 5, PeriodTracker.labelSb);

            if (yTop + PeriodTracker.cursorB + 1 + 2 * cellHeight + 9 + cellHeight + 1 <= PeriodTracker.screenHeight - 3 - 4 - PeriodTracker.cursorB) {
                Mainline.backGraphics.setColor(0, 0, 0);
                Mainline.backGraphics.drawRect(x, yTop + PeriodTracker.cursorB + 1 + 2 * cellHeight + 9, cellWidth + 1, cellHeight + 1);
                Mainline.backGraphics.setColor(0xFF, 0, 0);
                Mainline.backGraphics.fillRect(x + 1, yTop + PeriodTracker.cursorB + 1 + 2 * cellHeight + 9 + 1, cellWidth, cellHeight);
                Painter.repaintRegion(x, yTop + PeriodTracker.cursorB + 1 + 2 * cellHeight + 9, cellWidth + 2, cellHeight + 2);
                YearSelection.drawText(x + 1 + cellWidth + 2, yTop + PeriodTracker.cursorB + 1 + 2 * cellHeight + 9 + 2, PeriodTracker.labelI);
            }

            if (yTop + PeriodTracker.cursorB + 1 + 3 * cellHeight + 12 + cellHeight + 1 <= PeriodTracker.screenHeight - 3 - 4 - PeriodTracker.cursorB) {
                Mainline.backGraphics.setColor(0, 0, 0);
                Mainline.backGraphics.drawRect(x, yTop + PeriodTracker.cursorB + 1 + 3 * cellHeight + 12, cellWidth + 1, cellHeight + 1);
                Mainline.backGraphics.setColor(0xFF, 0, 0xFF);
                Mainline.backGraphics.fillRect(x + 1, yTop + PeriodTracker.cursorB + 1 + 3 * cellHeight + 12 + 1, cellWidth, cellHeight);
                Painter.repaintRegion(x, yTop + PeriodTracker.cursorB + 1 + 3 * cellHeight + 12, cellWidth + 2, cellHeight + 2);
                YearSelection.drawText(x + 1 + cellWidth + 2, yTop + PeriodTracker.cursorB + 1 + 3 * cellHeight + 12 + 2, PeriodTracker.labelJ);
            }
        }
    }

    public static void showForecast() throws Exception {
        boolean debug = BigNumber.debug;
        String fillerWide = new String();

        if (PeriodTracker.maxCycleDays < 36) {
            if (PeriodTracker.minCycleDays > 20) {
                if (PeriodTracker.offsetGauge.compare(new BigNumber(0))) {
                    checks: {
                        if (toEpochSeconds(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year) < PeriodTracker.lastTimestamp) {
                            YearSelection.showLabel(PeriodTracker.labelFFb);
                            if (!debug) break checks;
                        }
                        if (toEpochSeconds(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year) > PeriodTracker.lastTimestamp + PeriodTracker.periodDays * 86400) {
                            YearSelection.showLabel(PeriodTracker.labelFFb);
                            if (!debug) break checks;
                        }

                        // characters that fit on one line
                        int lineChars = (PeriodTracker.screenWidth - 10) / PeriodTracker.cursorA;
                        String filler = new String("");
                        String fillerShort = new String("");

                        int saveKey = Mainline.lastKeyCode;
                        Mainline.lastKeyCode = 0;
                        row = saveKey;
                        row = 0;

                        YearSelection.clearScreen();
                        YearSelection.iconImage = Image.createImage(strings[0]);
                        Mainline.backGraphics.drawImage(YearSelection.iconImage,
                            (PeriodTracker.screenWidth - YearSelection.iconImage.getWidth()) / 2, 5, 20);
                        Painter.repaintRegion((PeriodTracker.screenWidth - YearSelection.iconImage.getWidth()) / 2, 5,
                            YearSelection.iconImage.getWidth(), YearSelection.iconImage.getHeight());
                        YearSelection.drawPanel(PeriodTracker.labelGb, PeriodTracker.labelPb, 0, 0);
                        keyCode = YearSelection.showMenu(5, 32, PeriodTracker.labelEEb, 0);

                        keyCode = 1;
                        while (lineChars - 10 >= keyCode) {
                            filler = new StringBuffer().append(filler).append((char) 46).toString();
                            keyCode++;
                            if (debug) break;
                        }
                        keyCode = 1;
                        while (lineChars - 13 >= keyCode) {
                            fillerShort = new StringBuffer().append(fillerShort).append((char) 46).toString();
                            keyCode++;
                            if (debug) break;
                        }
                        keyCode = 1;
                        while (lineChars - 7 >= keyCode) {
                            fillerWide = new StringBuffer().append(fillerWide).append((char) 46).toString();
                            keyCode++;
                            if (debug) break;
                        }

                        while (row != -7) {
                            row = YearSelection.waitKey(PeriodTracker.labelGb, PeriodTracker.labelPb);
                            if (row == -6) {
                                YearSelection.clearScreen();
                                YearSelection.iconImage = Image.createImage(strings[6]);
                                Mainline.backGraphics.drawImage(YearSelection.iconImage,
                                    (PeriodTracker.screenWidth - YearSelection.iconImage.getWidth()) / 2, 5, 20);
                                Painter.repaintRegion((PeriodTracker.screenWidth - YearSelection.iconImage.getWidth()) / 2, 5,
                                    YearSelection.iconImage.getWidth(), YearSelection.iconImage.getHeight());
                                YearSelection.drawPanel("", PeriodTracker.footerText, 0, 0);

                                int windowStart = PeriodTracker.lastTimestamp + (PeriodTracker.minCycleDays - 18) * 86400;
                                int windowEnd = PeriodTracker.lastTimestamp + (PeriodTracker.maxCycleDays - 11) * 86400;

                                Calendar calW1 = Calendar.getInstance();
                                calW1.setTime(new Date(windowStart * 1000L));
                                String dayStart = calW1.get(5) >= 10
                                    ? calW1.get(5) + ""
                                    : "0" + calW1.get(5) + "";
                                calW1 = Calendar.getInstance();
                                calW1.setTime(new Date(windowStart * 1000L));
                                String monStart = calW1.get(2) + 1 >= 10
                                    ? calW1.get(2) + 0 + 1 + ""
                                    : "0" + (calW1.get(2) + 0 + 1) + "";
                                calW1 = Calendar.getInstance();
                                calW1.setTime(new Date((long) windowStart * 1000L));
                                String yrStart = calW1.get(1) + "";
                                String dateStart = dayStart + (char) 46 + monStart + (char) 46 + yrStart;
                                dateStart = new String(dateStart);

                                String msg = PeriodTracker.labelZb + strings[4] + fillerShort + strings[5] + dateStart + strings[4];

                                Calendar calW2 = Calendar.getInstance();
                                calW2.setTime(new Date((long) windowEnd * 1000L));
                                String dayEnd = calW2.get(5) >= 10
                                    ? calW2.get(5) + ""
                                    : "0" + calW2.get(5) + "";
                                calW2 = Calendar.getInstance();
                                calW2.setTime(new Date((long) windowEnd * 1000L));
                                String monEnd = calW2.get(2) + 1 >= 10
                                    ? calW2.get(2) + 0 + 1 + ""
                                    : "0" + (calW2.get(2) + 0 + 1) + "";
                                calW2 = Calendar.getInstance();
                                calW2.setTime(new Date((long) windowEnd * 1000L));
                                String yrEnd = calW2.get(1) + "";
                                String dateEnd = dayEnd + (char) 46 + monEnd + (char) 46 + yrEnd;
                                dateEnd = new String(dateEnd);

                                msg = msg + fillerShort + strings[8] + dateEnd + strings[7];
                                msg = new String(msg);

                                Calendar calNext = Calendar.getInstance();
                                calNext.setTime(new Date((long) (PeriodTracker.lastTimestamp + 280 * 86400) * 1000L));
                                String dEnd = calNext.get(5) >= 10
                                    ? calNext.get(5) + ""
                                    : "0" + calNext.get(5) + "";
                                calNext = Calendar.getInstance();
                                calNext.setTime(new Date((long) (PeriodTracker.lastTimestamp + 280 * 86400) * 1000L));
                                String mEnd = calNext.get(2) + 1 >= 10
                                    ? calNext.get(2) + 0 + 1 + ""
                                    : "0" + (calNext.get(2) + 0 + 1) + "";
                                calNext = Calendar.getInstance();
                                calNext.setTime(new Date((long) (PeriodTracker.lastTimestamp + 280 * 86400) * 1000L));
                                String yEnd = calNext.get(1) + "";
                                String dateEnd2 = dEnd + (char) 46 + mEnd + (char) 46 + yEnd;
                                dateEnd2 = new String(dateEnd2);

                                msg = msg + PeriodTracker.labelWb + strings[4] + filler + dateEnd2;
                                keyCode = YearSelection.showMenu(5, 32, new String(msg), 2);
                                keyCode = 0;
                                while (keyCode != -7) {
                                    keyCode = YearSelection.waitKey("", PeriodTracker.footerText);
                                    if (debug) break;
                                }
                                if (!debug) break;
                            }
                            if (debug) break;
                        }

                        if (row == -7) {
                            YearSelection.clearScreen();
                            YearSelection.iconImage = Image.createImage(strings[6]);
                            Mainline.backGraphics.drawImage(YearSelection.iconImage,
                                (PeriodTracker.screenWidth - YearSelection.iconImage.getWidth()) / 2, 5, 20);
                            Painter.repaintRegion((PeriodTracker.screenWidth - YearSelection.iconImage.getWidth()) / 2, 5,
                                YearSelection.iconImage.getWidth(), YearSelection.iconImage.getHeight());
                            YearSelection.drawPanel("", PeriodTracker.footerText, 0, 0);

                            String dStr = PeriodTracker.dayOfMonth >= 10
                                ? PeriodTracker.dayOfMonth + ""
                                : "0" + PeriodTracker.dayOfMonth + "";
                            String mStr = PeriodTracker.month >= 10
                                ? dStr + (char) 46 + PeriodTracker.month + ""
                                : dStr + (char) 46 + "0" + PeriodTracker.month + "";
                            String dateLin = mStr + (char) 46 + PeriodTracker.year + "";
                            dateLin = new String(dateLin);

                            String bar1 = PeriodTracker.labelAAb + strings[4] + filler + dateLin + strings[7];

                            int nextEpoch;
                            if (toEpochSeconds(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year) <= PeriodTracker.lastTimestamp + 14 * 86400) {
                                nextEpoch = PeriodTracker.lastTimestamp + 14 * 86400 + 266 * 86400;
                                if (debug) {
                                    nextEpoch = toEpochSeconds(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year) + 266 * 86400;
                                }
                            } else {
                                nextEpoch = toEpochSeconds(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year) + 266 * 86400;
                            }

                            Calendar calA = Calendar.getInstance();
                            calA.setTime(new Date((long) nextEpoch * 1000L));
                            String startDay2 = calA.get(5) >= 10
                                ? calA.get(5) + ""
                                : "0" + calA.get(5) + "";
                            calA = Calendar.getInstance();
                            calA.setTime(new Date((long) nextEpoch * 1000L));
                            String startMon2 = calA.get(2) + 1 >= 10
                                ? calA.get(2) + 0 + 1 + ""
                                : "0" + (calA.get(2) + 0 + 1) + "";
                            calA = Calendar.getInstance();
                            calA.setTime(new Date((long) nextEpoch * 1000L));
                            String startYr2 = calA.get(1) + "";
                            String dateX = startDay2 + (char) 46 + startMon2 + (char) 46 + startYr2;
                            dateX = new String(dateX);

                            bar1 = bar1 + PeriodTracker.labelWb + strings[4] + filler + dateX + strings[7];
                            bar1 = new String(bar1);

                            String phase2;
                            if (toEpochSeconds(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year) >= PeriodTracker.lastTimestamp + 14 * 86400) {
                                phase2 = PeriodTracker.labelH;
                            } else {
                                phase2 = PeriodTracker.labelS;
                            }
                            phase2 = new String(phase2);

                            String msg = bar1 + PeriodTracker.labelVb + strings[4] + fillerWide + phase2;
                            msg = new String(msg);

                            int saveKey2 = Mainline.lastKeyCode;
                            Mainline.lastKeyCode = 0;
                            keyCode = saveKey2;
                            keyCode = YearSelection.showMenu(5, 32, msg, 2);
                            keyCode = 0;
                            while (keyCode != -7) {
                                keyCode = YearSelection.waitKey("", PeriodTracker.footerText);
                                if (debug) break;
                            }
                        }
                    }
                    if (debug) {
                        YearSelection.showLabel(PeriodTracker.labelNb);
                    }
                } else {
                    YearSelection.showLabel(PeriodTracker.labelNb);
                }
                if (debug) {
                    YearSelection.showLabel(PeriodTracker.labelBBb);
                }
            } else {
                YearSelection.showLabel(PeriodTracker.labelBBb);
            }
            if (!debug) {
                return;
            }
        }
        YearSelection.showLabel(PeriodTracker.labelCCb);
    }

    public static void showCalendar(String leftKeyText, String rightKeyText) throws Exception {
        boolean debug = BigNumber.debug;
        int saveKey = Mainline.lastKeyCode;
        Mainline.lastKeyCode = 0;
        keyCode = saveKey;
        keyCode = 0;
        YearSelection.clearScreen();

        gridWidth = (2 * PeriodTracker.cursorA + 3) * 7 - 1;
        gridHeight = (PeriodTracker.cursorB + 3) * 6 - 1;
        gridLeft = PeriodTracker.screenWidth / 2 - gridWidth / 2;
        gridTop = (PeriodTracker.cursorB + 1) * 3 + 2;
        cellWidth = 2 * PeriodTracker.cursorA + 2;
        cellHeight = PeriodTracker.cursorB + 2;
        headerImage = ByteUtil.captureImage(gridLeft - 5, gridTop - 6 - PeriodTracker.cursorB * 2, gridWidth, PeriodTracker.cursorB);

        if (PeriodTracker.year % 4 == 0) {
            PeriodTracker.daysInMonth[2 - 1] = 29;
            if (debug) PeriodTracker.daysInMonth[2 - 1] = 28;
        } else {
            PeriodTracker.daysInMonth[2 - 1] = 28;
        }

        row = dayOfWeek(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year);
        selectedX = gridLeft + (cellWidth + 1) * (row - 1);
        row = dayOfWeek(1, PeriodTracker.month, PeriodTracker.year) - 1 + PeriodTracker.dayOfMonth;
        if (row % 7 != 0) {
            row = row / 7 + 1;
            if (debug) row /= 7;
        } else {
            row /= 7;
        }
        selectedY = gridTop + (cellHeight + 1) * (row - 1);

        drawMonth(PeriodTracker.month, PeriodTracker.year);
        selectionImage = ByteUtil.captureImage(selectedX - 2, selectedY - 2, cellWidth + 4, cellHeight + 4);
        selectDay(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year);
        drawLegend();
        YearSelection.drawPanel(leftKeyText, rightKeyText, 0, 0);

        while (keyCode >= 0) {
            int pendingKey = Mainline.lastKeyCode;
            Mainline.lastKeyCode = 0;
            keyCode = pendingKey;
            keyEvent = Painter.mapKey(keyCode);
            int gameAction;
            if (keyCode != 0) {
                gameAction = Mainline.canvas.getGameAction(keyCode);
                if (debug) gameAction = 0;
            } else {
                gameAction = 0;
            }
            keyCode = gameAction;

            if ((keyEvent == -6 && keyCode != 6) || keyEvent == 42 || keyEvent == -7 || keyEvent == 35) {
                break;
            }

            if (keyCode == 5) {
                PeriodTracker.dayOfMonth++;
                if (PeriodTracker.dayOfMonth > PeriodTracker.daysInMonth[PeriodTracker.month - 1]) {
                    PeriodTracker.dayOfMonth = 1;
                    PeriodTracker.month++;
                    selectionVisible = 0;
                    if (PeriodTracker.month > 12) {
                        PeriodTracker.month = 1;
                        PeriodTracker.year++;
                        if (PeriodTracker.year > 2049) PeriodTracker.year = 1970;

                        if (PeriodTracker.year % 4 == 0) {
                            PeriodTracker.daysInMonth[2 - 1] = 29;
                            if (debug) PeriodTracker.daysInMonth[2 - 1] = 28;
                        } else {
                            PeriodTracker.daysInMonth[2 - 1] = 28;
                        }
                        PeriodTracker.fillYearMarks(PeriodTracker.year);
                        PeriodTracker.computeCycleDays();
                    }
                    drawMonth(PeriodTracker.month, PeriodTracker.year);
                }
                selectDay(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year);
                if (!debug) continue;
            }

            if (keyCode == 2) {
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
                            if (debug) PeriodTracker.daysInMonth[2 - 1] = 28;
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
                if (!debug) continue;
            }

            if (keyCode == 6) {
                int saveDay = PeriodTracker.dayOfMonth;
                row = saveDay;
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
                            if (debug) PeriodTracker.daysInMonth[2 - 1] = 28;
                        } else {
                            PeriodTracker.daysInMonth[2 - 1] = 28;
                        }
                        PeriodTracker.fillYearMarks(PeriodTracker.year);
                        PeriodTracker.computeCycleDays();
                    }
                    drawMonth(PeriodTracker.month, PeriodTracker.year);
                }
                selectDay(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year);
                if (!debug) continue;
            }

            if (keyCode == 1) {
                int saveDay2 = PeriodTracker.dayOfMonth;
                row = saveDay2;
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
                            if (debug) PeriodTracker.daysInMonth[2 - 1] = 28;
                        } else {
                            PeriodTracker.daysInMonth[2 - 1] = 28;
                        }
                        PeriodTracker.fillYearMarks(PeriodTracker.year);
                        PeriodTracker.computeCycleDays();
                    }
                    PeriodTracker.dayOfMonth = PeriodTracker.daysInMonth[PeriodTracker.month - 1] - 7 + saveDay2;
                    drawMonth(PeriodTracker.month, PeriodTracker.year);
                }
                selectDay(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year);
                if (!debug) continue;
            }

            if (keyCode == 8) {
                // Toggle the mark of the selected day; a set mark holds its timestamp
                if (PeriodTracker.dayMarks[PeriodTracker.month - 1][PeriodTracker.dayOfMonth - 1] < 10) {
                    Mainline.backGraphics.setColor(0xFF, 0, 0);
                    int mark = toEpochSeconds(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year);
                    PeriodTracker.dayMarks[PeriodTracker.month - 1][PeriodTracker.dayOfMonth - 1] = mark;
                    if (debug) {
                        Mainline.backGraphics.setColor(0xFF, 0xFF, 0xFF);
                        PeriodTracker.dayMarks[PeriodTracker.month - 1][PeriodTracker.dayOfMonth - 1] = 0;
                    }
                } else {
                    Mainline.backGraphics.setColor(0xFF, 0xFF, 0xFF);
                    PeriodTracker.dayMarks[PeriodTracker.month - 1][PeriodTracker.dayOfMonth - 1] = 0;
                }
                Mainline.backGraphics.drawImage(selectionImage, selectedX - 2, selectedY - 2, 0x14);
                fillDayCell(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year);

                selectionImage = ByteUtil.captureImage(selectedX - 2, selectedY - 2, cellWidth + 4, cellHeight + 4);
                selectionVisible = 0;
                selectDay(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year);
                PeriodTracker.saveYearMarks(PeriodTracker.year);
                PeriodTracker.computeCycleDays();
                drawMonth(PeriodTracker.month, PeriodTracker.year);

                selectionImage = ByteUtil.captureImage(selectedX - 2, selectedY - 2, cellWidth + 4, cellHeight + 4);
                selectionVisible = 1;
                selectDay(PeriodTracker.dayOfMonth, PeriodTracker.month, PeriodTracker.year);
            }

            if (debug) break;
        }
    }

    public static int toEpochSeconds(int day, int month, int year) throws Exception {
        boolean debug = BigNumber.debug;
        int monthSeconds = 0;
        int leapYears = 0;
        int y = 1970;

        while (year - 1 >= y) {
            if (y % 4 == 0) leapYears++;
            y++;
            if (debug) break;
        }
        int commonYears = year - 1970 - leapYears;

        int savedFebruary = PeriodTracker.daysInMonth[2 - 1];
        if (year % 4 == 0) {
            PeriodTracker.daysInMonth[2 - 1] = 29;
            if (debug) PeriodTracker.daysInMonth[2 - 1] = 28;
        } else {
            PeriodTracker.daysInMonth[2 - 1] = 28;
        }
        int mm = 1;
        while (month - 1 >= mm) {
            monthSeconds += PeriodTracker.daysInMonth[mm - 1] * 24 * 60 * 60;
            mm++;
            if (debug) break;
        }
        // noon of the given day
        int totalSeconds = (365 * commonYears + 366 * leapYears) * 24 * 60 * 60 + monthSeconds
                    + (day - 1) * 24 * 60 * 60 + 12 * 60 * 60;
        PeriodTracker.daysInMonth[2 - 1] = savedFebruary;
        return totalSeconds;
    }

    public static void fillDayCell(int day, int month, int year) throws Exception {
        boolean debug = BigNumber.debug;

        selectedColumn = dayOfWeek(day, month, year);
        cellX = gridLeft + (cellWidth + 1) * (selectedColumn - 1);
        row = dayOfWeek(1, month, year) - 1 + day;

        if (row % 7 != 0) {
            row = row / 7 + 1;
            if (debug) row /= 7;
        } else {
            row /= 7;
        }
        cellY = gridTop + (cellHeight + 1) * (row - 1);

        Mainline.backGraphics.fillRect(cellX, cellY, cellWidth, cellHeight);
        Painter.repaintRegion(cellX, cellY, cellWidth + 1, cellHeight + 1);

        if (day < 10) {
            YearSelection.drawText(cellX + 1 + PeriodTracker.cursorA, cellY + 1, day + "");
            if (!debug) {
                return;
            }
        }
        YearSelection.drawText(cellX + 1, cellY + 1, day + "");
    }

    public static void selectDay(int day, int month, int year) throws Exception {
        if (selectionVisible == 1) {
            Mainline.backGraphics.drawImage(selectionImage, selectedX - 2, selectedY - 2, 20);
            Painter.repaintRegion(selectedX - 2, selectedY - 2, cellWidth + 4, cellHeight + 4);
        }
        selectedColumn = dayOfWeek(day, month, year);
        cellX = gridLeft + (cellWidth + 1) * (selectedColumn - 1);

        row = dayOfWeek(1, month, year) - 1 + day;
        if (row % 7 != 0) {
            row = row / 7 + 1;
            if (BigNumber.debug) row /= 7;
        } else {
            row /= 7;
        }

        cellY = gridTop + (cellHeight + 1) * (row - 1);
        selectionImage = ByteUtil.captureImage(cellX - 2, cellY - 2, cellWidth + 4, cellHeight + 4);
        Mainline.backGraphics.setColor(0, 0, 0xFF);
        Mainline.backGraphics.drawRect(cellX - 1, cellY - 1, cellWidth + 1, cellHeight + 1);
        Mainline.backGraphics.drawRect(cellX - 2, cellY - 2, cellWidth + 3, cellHeight + 3);
        Painter.repaintRegion(cellX - 2, cellY - 2, cellWidth + 4, cellHeight + 4);
        selectedX = cellX;
        selectedY = cellY;
        selectionVisible = 1;
    }

    public static void drawMonth(int month, int year) throws Exception {
        boolean debug = BigNumber.debug;

        Mainline.backGraphics.setColor(0xFF, 0xFF, 0xFF);
        Mainline.backGraphics.fillRect(gridLeft, gridTop, gridWidth, gridHeight);
        Mainline.backGraphics.setColor(0xFF, 0, 0);
        Mainline.backGraphics.drawRect(gridLeft - 1, gridTop - 1, gridWidth + 1, gridHeight + 1);
        Mainline.backGraphics.drawRect(gridLeft - 2, gridTop - 2, gridWidth + 3, gridHeight + 3);

        Mainline.backGraphics.setColor(0, 0, 0);
        row = 1;
        while (row <= 5) {
            Mainline.backGraphics.drawLine(gridLeft, gridTop + (cellHeight + 1) * row - 1,
                                          gridLeft + (cellWidth + 1) * 5, gridTop + (cellHeight + 1) * row - 1);
            row++;
            if (debug) break;
        }
        row = 1;
        while (row <= 4) {
            Mainline.backGraphics.drawLine(gridLeft + (cellWidth + 1) * row - 1, gridTop,
                                          gridLeft + (cellWidth + 1) * row - 1, gridTop + gridHeight - 1);
            row++;
            if (debug) break;
        }
        // weekend columns in red
        Mainline.backGraphics.setColor(0xFF, 0, 0);
        row = 1;
        while (row <= 5) {
            Mainline.backGraphics.drawLine(gridLeft + (cellWidth + 1) * 5, gridTop + (cellHeight + 1) * row - 1,
                                          gridLeft + gridWidth, gridTop + (cellHeight + 1) * row - 1);
            row++;
            if (debug) break;
        }
        row = 5;
        while (row <= 6) {
            Mainline.backGraphics.drawLine(gridLeft + (cellWidth + 1) * row - 1, gridTop,
                                          gridLeft + (cellWidth + 1) * row - 1, gridTop + gridHeight - 1);
            row++;
            if (debug) break;
        }

        Painter.repaintRegion(gridLeft - 2, gridTop - 2, gridWidth + 5, gridHeight + 5);

        row = 0;
        while (row <= 6) {
            YearSelection.drawText(gridLeft + 1 + (cellWidth + 1) * row, gridTop - 3 - PeriodTracker.cursorB,
                                   PeriodTracker.labelM.substring(row * 2, row * 2 + 2));
            row++;
            if (debug) break;
        }

        Mainline.backGraphics.drawImage(headerImage,
            gridLeft - 5, gridTop - 6 - PeriodTracker.cursorB * 2, 20);
        Painter.repaintRegion(gridLeft - 5, gridTop - 6 - PeriodTracker.cursorB * 2,
                               cellWidth + 10, PeriodTracker.cursorB);

        YearSelection.drawText(
            gridLeft + gridWidth / 2 - PeriodTracker.monthNameList[month - 1].length() * PeriodTracker.cursorA - PeriodTracker.cursorA / 2,
            gridTop - 6 - PeriodTracker.cursorB * 2, PeriodTracker.monthNameList[month - 1]);

        YearSelection.drawText(
            gridLeft + gridWidth / 2 + PeriodTracker.cursorA / 2,
            gridTop - 6 - PeriodTracker.cursorB * 2, year + "");

        firstWeekday = dayOfWeek(1, month, year);
        columnIndex = firstWeekday;
        cellY = gridTop + 1;

        row = 1;
        while (PeriodTracker.daysInMonth[month - 1] >= row) {
            cellX = gridLeft + (cellWidth + 1) * (columnIndex - 1) + 1;

            pickColor: {
                if (PeriodTracker.dayMarks[month - 1][row - 1] == 0) {
                    Mainline.backGraphics.setColor(0xFF, 0xFF, 0xFF);
                    if (!debug) break pickColor;
                }
                if (PeriodTracker.dayMarks[month - 1][row - 1] == 1) {
                    Mainline.backGraphics.setColor(0xFF, 0xFF, 0);
                    if (!debug) break pickColor;
                }
                if (PeriodTracker.dayMarks[month - 1][row - 1] == 2) {
                    Mainline.backGraphics.setColor(0, 0xFF, 0);
                    if (!debug) break pickColor;
                }
                if (PeriodTracker.dayMarks[month - 1][row - 1] == 3) {
                    Mainline.backGraphics.setColor(0, 0xFF, 0xFF);
                    if (!debug) break pickColor;
                }
                if (PeriodTracker.dayMarks[month - 1][row - 1] == 4) {
                    Mainline.backGraphics.setColor(0xFF, 0, 0xFF);
                    if (debug) {
                        Mainline.backGraphics.setColor(0xFF, 0, 0);
                    }
                } else {
                    Mainline.backGraphics.setColor(0xFF, 0, 0);
                }
            }

            Mainline.backGraphics.fillRect(cellX - 1, cellY - 1, cellWidth, cellHeight);
            Painter.repaintRegion(cellX - 1, cellY - 1, cellWidth, cellHeight);

            if (row < 10) {
                cellX += PeriodTracker.cursorA;
            }
            YearSelection.drawText(cellX, cellY, row + "");
            columnIndex++;
            if (columnIndex == 8) {
                columnIndex = 1;
                cellY = cellY + cellHeight + 1;
            }
            row++;
            if (debug) break;
        }
    }

    // 1 = Monday ... 7 = Sunday
    public static int dayOfWeek(int day, int month, int year) throws Exception {
        int mm = (14 - month) / 12;
        int yy = year - mm;
        int r = (7000 + (day + yy + yy / 4 - yy / 100 + yy / 400 + 31 * (month + 12 * mm - 2) / 12)) % 7;
        if (r == 0) {
            r = 7;
        }
        return r;
    }

    public static void selectMonthYear() throws Exception {
        boolean debug = BigNumber.debug;
        int i = 1;
        int monthCheck = PeriodTracker.month;
        int yearCheck = PeriodTracker.year;

        YearSelection.clearScreen();
        YearSelection.iconImage = Image.createImage(strings[0]);
        Mainline.backGraphics.drawImage(YearSelection.iconImage,
            (PeriodTracker.screenWidth - YearSelection.iconImage.getWidth()) / 2, 5, 20);
        Painter.repaintRegion((PeriodTracker.screenWidth - YearSelection.iconImage.getWidth()) / 2, 5,
            YearSelection.iconImage.getWidth(), YearSelection.iconImage.getHeight());
        keyCode = YearSelection.showMenu(5, 32, PeriodTracker.labelK, 0);

        upperImage = ByteUtil.captureImage(5, 32 + 2 * PeriodTracker.cursorB + 1,
                                       PeriodTracker.screenWidth - 5, PeriodTracker.cursorB + 2);
        lowerImage = ByteUtil.captureImage(5, 32 + 2 * PeriodTracker.cursorB + 2 + PeriodTracker.cursorB,
                                       PeriodTracker.screenWidth - 5, PeriodTracker.cursorB + 2);

        Mainline.backGraphics.setColor(0xFF, 0, 0);
        Mainline.backGraphics.fillRect(5 - 2 + 2 * PeriodTracker.cursorB,
            32 + 2 * PeriodTracker.cursorB - 1 + 2,
            PeriodTracker.monthNameList[monthCheck - 1].length() * PeriodTracker.cursorA + 2,
            PeriodTracker.cursorB + 2);
        Painter.repaintRegion(5 - 2 + 2 * PeriodTracker.cursorB,
            32 + 2 * PeriodTracker.cursorB - 1 + 2,
            PeriodTracker.monthNameList[monthCheck - 1].length() * PeriodTracker.cursorA + 2,
            PeriodTracker.cursorB + 2);

        YearSelection.drawText(5, 32 + 2 * PeriodTracker.cursorB + 2,
                               strings[2] + PeriodTracker.monthNameList[monthCheck - 1] + strings[1]);
        YearSelection.drawText(5, 32 + 2 * PeriodTracker.cursorB + 2 + PeriodTracker.cursorB + 1,
                               strings[2] + yearCheck + "" + strings[1]);
        YearSelection.drawPanel(PeriodTracker.labelG, PeriodTracker.labelR, 0, 0);

        keyCode = Mainline.lastKeyCode;
        Mainline.lastKeyCode = 0;
        keyCode = 0;

        while (keyCode >= 0) {
            keyCode = Mainline.lastKeyCode;
            Mainline.lastKeyCode = 0;
            keyEvent = Painter.mapKey(keyCode);
            int gameAction;
            if (keyCode != 0) {
                gameAction = Mainline.canvas.getGameAction(keyCode);
                if (debug) gameAction = 0;
            } else {
                gameAction = 0;
            }
            keyCode = gameAction;

            if (keyEvent == 42) {
                keyEvent = -6;
            }
            if (keyEvent == 35) {
                keyEvent = -7;
            }
            if (keyEvent == -6 && keyCode != 6) {
                YearSelection.drawPanel(PeriodTracker.labelG, PeriodTracker.labelR, 1, 0);
                if (!debug) break;
            }
            if (keyEvent == -7) {
                YearSelection.drawPanel(PeriodTracker.labelG, PeriodTracker.labelR, 0, 1);
                if (!debug) break;
            }

            // up/down moves the focus between the month and the year line
            if (keyCode == 6) {
                if (i == 1) {
                    i = 2;
                    Mainline.backGraphics.drawImage(upperImage, 5,
                               32 + 2 * PeriodTracker.cursorB + 1, 20);
                    Painter.repaintRegion(5, 32 + 2 * PeriodTracker.cursorB + 1,
                                          PeriodTracker.screenWidth - 5, PeriodTracker.cursorB + 2);
                    YearSelection.drawText(5, 32 + 2 * PeriodTracker.cursorB + 2,
                        strings[2] + PeriodTracker.monthNameList[monthCheck - 1] + strings[1]);
                    Mainline.backGraphics.setColor(0xFF, 0, 0);
                    Mainline.backGraphics.fillRect(5 - 2 + 2 * PeriodTracker.cursorB,
                        32 + 2 * PeriodTracker.cursorB - 1 + 2 + PeriodTracker.cursorB + 1,
                        4 * PeriodTracker.cursorA + 2, PeriodTracker.cursorB + 2);
                    Painter.repaintRegion(5 - 2 + 2 * PeriodTracker.cursorB,
                        32 + 2 * PeriodTracker.cursorB - 1 + 2 + PeriodTracker.cursorB + 1,
                         4 * PeriodTracker.cursorA + 2, PeriodTracker.cursorB + 2);
                    YearSelection.drawText(5, 32 + 2 * PeriodTracker.cursorB + 2 + PeriodTracker.cursorB + 1,
                                           strings[2] + yearCheck + strings[1]);
                    if (!debug) continue;
                }
                i = 1;
                Mainline.backGraphics.drawImage(lowerImage, 5,
                     32 + 2 * PeriodTracker.cursorB + 2 + PeriodTracker.cursorB, 20);
                Painter.repaintRegion(5, 32 + 2 * PeriodTracker.cursorB + 2 + PeriodTracker.cursorB,
                                      PeriodTracker.screenWidth - 5, PeriodTracker.cursorB + 2);
                Mainline.backGraphics.setColor(0xFF, 0, 0);
                Mainline.backGraphics.fillRect(5 - 2 + 2 * PeriodTracker.cursorB,
                                              32 + 2 * PeriodTracker.cursorB - 1 + 2,
                    PeriodTracker.monthNameList[monthCheck - 1].length() * PeriodTracker.cursorA + 2,
                    PeriodTracker.cursorB + 2);
                Painter.repaintRegion(5 - 2 + 2 * PeriodTracker.cursorB,
                                      32 + 2 * PeriodTracker.cursorB - 1 + 2,
                    PeriodTracker.monthNameList[monthCheck - 1].length() * PeriodTracker.cursorA + 2,
                    PeriodTracker.cursorB + 2);
                YearSelection.drawText(5, 32 + 2 * PeriodTracker.cursorB + 2,
                                       strings[2] + PeriodTracker.monthNameList[monthCheck - 1] + strings[1]);
                YearSelection.drawText(5, 32 + 2 * PeriodTracker.cursorB + 2 + PeriodTracker.cursorB + 1,
                                       strings[2] + yearCheck + strings[1]);
                if (!debug) continue;
            }

            if (keyCode == 1) {
                if (i == 1) {
                    i = 2;
                    Mainline.backGraphics.drawImage(upperImage, 5, 32 + 2 * PeriodTracker.cursorB + 1, 20);
                    Painter.repaintRegion(5, 32 + 2 * PeriodTracker.cursorB + 1,
                                          PeriodTracker.screenWidth - 5, PeriodTracker.cursorB + 2);
                    YearSelection.drawText(5, 32 + 2 * PeriodTracker.cursorB + 2,
                        strings[2] + PeriodTracker.monthNameList[monthCheck - 1] + strings[1]);
                    Mainline.backGraphics.setColor(0xFF, 0, 0);
                    Mainline.backGraphics.fillRect(5 - 2 + 2 * PeriodTracker.cursorB,
                        32 + 2 * PeriodTracker.cursorB - 1 + 2 + PeriodTracker.cursorB + 1,
                         4 * PeriodTracker.cursorA + 2, PeriodTracker.cursorB + 2);
                    Painter.repaintRegion(5 - 2 + 2 * PeriodTracker.cursorB,
                        32 + 2 * PeriodTracker.cursorB - 1 + 2 + PeriodTracker.cursorB + 1,
                         4 * PeriodTracker.cursorA + 2, PeriodTracker.cursorB + 2);
                    YearSelection.drawText(5, 32 + 2 * PeriodTracker.cursorB + 2 + PeriodTracker.cursorB + 1,
                                           strings[2] + yearCheck + strings[1]);
                    if (!debug) continue;
                }
                i = 1;
                Mainline.backGraphics.drawImage(lowerImage, 5,
                     32 + 2 * PeriodTracker.cursorB + 2 + PeriodTracker.cursorB, 20);
                Painter.repaintRegion(5, 32 + 2 * PeriodTracker.cursorB + 2 + PeriodTracker.cursorB,
                                      PeriodTracker.screenWidth - 5, PeriodTracker.cursorB + 2);
                Mainline.backGraphics.setColor(0xFF, 0, 0);
                Mainline.backGraphics.fillRect(5 - 2 + 2 * PeriodTracker.cursorB,
                                              32 + 2 * PeriodTracker.cursorB - 1 + 2,
                    PeriodTracker.monthNameList[monthCheck - 1].length() * PeriodTracker.cursorA + 2,
                    PeriodTracker.cursorB + 2);
                Painter.repaintRegion(5 - 2 + 2 * PeriodTracker.cursorB,
                                      32 + 2 * PeriodTracker.cursorB - 1 + 2,
                    PeriodTracker.monthNameList[monthCheck - 1].length() * PeriodTracker.cursorA + 2,
                    PeriodTracker.cursorB + 2);
                YearSelection.drawText(5, 32 + 2 * PeriodTracker.cursorB + 2,
                                       strings[2] + PeriodTracker.monthNameList[monthCheck - 1] + strings[1]);
                YearSelection.drawText(5, 32 + 2 * PeriodTracker.cursorB + 2 + PeriodTracker.cursorB + 1,
                                       strings[2] + yearCheck + strings[1]);
            }

            // left/right changes the focused value
            if (keyCode == 5) {
                if (i == 1) {
                    monthCheck++;
                    if (monthCheck == 13) monthCheck = 1;
                    Mainline.backGraphics.drawImage(upperImage, 5, 32 + 2 * PeriodTracker.cursorB + 1, 20);
                    Painter.repaintRegion(5, 32 + 2 * PeriodTracker.cursorB + 1,
                                          PeriodTracker.screenWidth - 5, PeriodTracker.cursorB + 2);
                    YearSelection.drawText(5, 32 + 2 * PeriodTracker.cursorB + 2,
                        strings[2] + PeriodTracker.monthNameList[monthCheck - 1] + strings[1]);
                    Mainline.backGraphics.setColor(0xFF, 0, 0);
                    Mainline.backGraphics.fillRect(5 - 2 + 2 * PeriodTracker.cursorB,
                                                  32 + 2 * PeriodTracker.cursorB - 1 + 2,
                        PeriodTracker.monthNameList[monthCheck - 1].length() * PeriodTracker.cursorA + 2,
                        PeriodTracker.cursorB + 2);
                    Painter.repaintRegion(5 - 2 + 2 * PeriodTracker.cursorB,
                                          32 + 2 * PeriodTracker.cursorB - 1 + 2,
                        PeriodTracker.monthNameList[monthCheck - 1].length() * PeriodTracker.cursorA + 2,
                        PeriodTracker.cursorB + 2);
                    YearSelection.drawText(5, 32 + 2 * PeriodTracker.cursorB + 2,
                        strings[2] + PeriodTracker.monthNameList[monthCheck - 1] + strings[1]);
                    if (!debug) continue;
                }
                yearCheck++;
                if (yearCheck == 2050) yearCheck = 1970;
                Mainline.backGraphics.drawImage(lowerImage, 5,
                     32 + 2 * PeriodTracker.cursorB + 2 + PeriodTracker.cursorB, 20);
                Painter.repaintRegion(5, 32 + 2 * PeriodTracker.cursorB + 2 + PeriodTracker.cursorB,
                                      PeriodTracker.screenWidth - 5, PeriodTracker.cursorB + 2);
                Mainline.backGraphics.setColor(0xFF, 0, 0);
                Mainline.backGraphics.fillRect(5 - 2 + 2 * PeriodTracker.cursorB,
                    32 + 2 * PeriodTracker.cursorB - 1 + 2 + PeriodTracker.cursorB + 1,
                    4 * PeriodTracker.cursorA + 2, PeriodTracker.cursorB + 2);
                Painter.repaintRegion(5 - 2 + 2 * PeriodTracker.cursorB,
                    32 + 2 * PeriodTracker.cursorB - 1 + 2 + PeriodTracker.cursorB + 1,
                    4 * PeriodTracker.cursorA + 2, PeriodTracker.cursorB + 2);
                YearSelection.drawText(5, 32 + 2 * PeriodTracker.cursorB + 2 + PeriodTracker.cursorB + 1,
                                       strings[2] + yearCheck + "" + strings[1]);
                if (!debug) continue;
            }

            if (keyCode == 2) {
                if (i == 1) {
                    monthCheck--;
                    if (monthCheck == 0) monthCheck = 12;
                    Mainline.backGraphics.drawImage(upperImage, 5, 32 + 2 * PeriodTracker.cursorB + 1, 20);
                    Painter.repaintRegion(5, 32 + 2 * PeriodTracker.cursorB + 1,
                                          PeriodTracker.screenWidth - 5, PeriodTracker.cursorB + 2);
                    YearSelection.drawText(5, 32 + 2 * PeriodTracker.cursorB + 2,
                        strings[2] + PeriodTracker.monthNameList[monthCheck - 1] + strings[1]);
                    Mainline.backGraphics.setColor(0xFF, 0, 0);
                    Mainline.backGraphics.fillRect(5 - 2 + 2 * PeriodTracker.cursorB,
                                                  32 + 2 * PeriodTracker.cursorB - 1 + 2,
                        PeriodTracker.monthNameList[monthCheck - 1].length() * PeriodTracker.cursorA + 2,
                        PeriodTracker.cursorB + 2);
                    Painter.repaintRegion(5 - 2 + 2 * PeriodTracker.cursorB,
                                          32 + 2 * PeriodTracker.cursorB - 1 + 2,
                        PeriodTracker.monthNameList[monthCheck - 1].length() * PeriodTracker.cursorA + 2,
                        PeriodTracker.cursorB + 2);
                    YearSelection.drawText(5, 32 + 2 * PeriodTracker.cursorB + 2,
                        strings[2] + PeriodTracker.monthNameList[monthCheck - 1] + strings[1]);
                    if (!debug) continue;
                }
                yearCheck--;
                if (yearCheck == 1969) yearCheck = 2049;
                Mainline.backGraphics.drawImage(lowerImage, 5,
                         32 + 2 * PeriodTracker.cursorB + 2 + PeriodTracker.cursorB, 20);
                Painter.repaintRegion(5, 32 + 2 * PeriodTracker.cursorB + 2 + PeriodTracker.cursorB,
                                      PeriodTracker.screenWidth - 5, PeriodTracker.cursorB + 2);
                Mainline.backGraphics.setColor(0xFF, 0, 0);
                Mainline.backGraphics.fillRect(5 - 2 + 2 * PeriodTracker.cursorB,
                    32 + 2 * PeriodTracker.cursorB - 1 + 2 + PeriodTracker.cursorB + 1,
                    4 * PeriodTracker.cursorA + 2, PeriodTracker.cursorB + 2);
                Painter.repaintRegion(5 - 2 + 2 * PeriodTracker.cursorB,
                    32 + 2 * PeriodTracker.cursorB - 1 + 2 + PeriodTracker.cursorB + 1,
                    4 * PeriodTracker.cursorA + 2, PeriodTracker.cursorB + 2);
                YearSelection.drawText(5, 32 + 2 * PeriodTracker.cursorB + 2 + PeriodTracker.cursorB + 1,
                                       strings[2] + yearCheck + "" + strings[1]);
            }

            if (!debug) continue;
            break;
        }

        if (keyEvent == -7) {
            applyChoice: {
                if (yearCheck != PeriodTracker.year) {
                    PeriodTracker.dayOfMonth = 1;
                    PeriodTracker.year = yearCheck;
                    PeriodTracker.fillYearMarks(PeriodTracker.year);
                    PeriodTracker.computeCycleDays();
                    if (PeriodTracker.year % 4 == 0) {
                        PeriodTracker.daysInMonth[2 - 1] = 29;
                        if (debug) PeriodTracker.daysInMonth[2 - 1] = 28;
                    } else {
                        PeriodTracker.daysInMonth[2 - 1] = 28;
                    }
                    if (!debug) break applyChoice;
                }
                if (monthCheck != PeriodTracker.month) {
                    PeriodTracker.dayOfMonth = 1;
                }
            }
            PeriodTracker.month = monthCheck;
        }
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x45;
        return chars;
    }

    private static String decodeChars(char[] chars) {
        int i = 0;
        do {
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
        } while (i < chars.length);
        return new String(chars);
    }
}

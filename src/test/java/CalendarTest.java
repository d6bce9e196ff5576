/*
 * Tests the calendar MIDlet's saved day marks, cycle statistics and predicted days, profile PIN
 * check, date arithmetic, gradient shade and fixed-point numbers. One emulator is started for the
 * whole class, and each test then calls the static methods directly and reads the static state
 * they leave. Before each test the yearly mark stores for 2016 to 2020 are deleted, so marks saved
 * by one test are not read by another. The helpers clear the shared dayMarks grid, which is
 * indexed by month and then day, both from zero, and write period starts into it as noon
 * timestamps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import org.microemu.MIDletBridge;

import emulator.Emulator;

/** The calendar's rules, run after FW's start in MicroEmulator with memory RMS, as runGame joins them. */
public class CalendarTest {

    /**
     * One emulator serves every test, so RMS contents and static fields carry from test to test
     * except where a test resets them.
     */
    private static Emulator emu;

    @BeforeClass
    public static void startFW() throws Exception {
        // FW.startApp, run by start, creates MainCanvas.instance and the back buffer, shows the
        // canvas and starts its thread.
        emu = new Emulator("FW");
        emu.start();
        // runGame sets up MainCanvas's fields, then stops at its property test, which only the
        // emulator's MIDlet class loader answers for a blank key.
        Emulator.await("FW's run to end", () -> MainCanvas.cells != null && Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().equals("MainCanvas"))));
        PeriodTracker.loadStrings();
    }

    @Before
    public void clearYears() throws Exception {
        // deleteStore skips a store that does not exist, so the first run needs no saved years.
        for (int year = 2016; year <= 2020; year++) {
            RecordStoreUtil.deleteStore(Integer.toString(year));
        }
    }

    @Test
    public void startShowsTheCanvasWithABackBufferOfItsSizeAndAResumeKeepsIt() throws Exception {
        MainCanvas canvas = MainCanvas.instance;
        // emu.current waits for the display's queued events, so the setCurrent made by startApp
        // has taken effect.
        assertSame(canvas, emu.current());
        assertEquals(canvas.getWidth(), PeriodTracker.screenWidth);
        assertEquals(canvas.getHeight(), PeriodTracker.screenHeight);

        // FW.startApp finds midlet already set to itself and skips its setup, so neither the
        // canvas nor the thread is replaced.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(canvas, MainCanvas.instance);
        assertSame(canvas, emu.current());
    }

    @Test
    public void marksAreSavedPerYearWithTheirTimestampsAndWithoutComputedFlags() throws Exception {
        clearMarks();
        long start = CalendarScreen.toEpochSeconds(5, 3, 2018);
        // [2][4] is 5 March. The 4 at [2][20], 21 March, is not a timestamp, and the test expects
        // it not to be saved.
        PeriodTracker.dayMarks[2][4] = start;
        PeriodTracker.dayMarks[2][20] = 4;
        PeriodTracker.saveYearMarks(2018);
        clearMarks();
        // This saves 2017 from the cleared grid, so that year reads back with no marks.
        PeriodTracker.saveYearMarks(2017);

        PeriodTracker.fillYearMarks(2018);
        assertEquals(start, PeriodTracker.dayMarks[2][4]);
        assertEquals(0, PeriodTracker.dayMarks[2][20]);
        PeriodTracker.fillYearMarks(2017);
        assertEquals(0, PeriodTracker.dayMarks[2][4]);

        // a day past 2038 keeps its timestamp too
        long late = CalendarScreen.toEpochSeconds(5, 3, 2040);
        PeriodTracker.dayMarks[2][4] = late;
        PeriodTracker.saveYearMarks(2040);
        clearMarks();
        PeriodTracker.fillYearMarks(2040);
        // 2214561600 is larger than 2147483647, the largest int, so the mark can only come back
        // intact if it is stored and read as a long.
        assertEquals(2214561600L, late);
        assertEquals(late, PeriodTracker.dayMarks[2][4]);
    }

    @Test
    public void statisticsAndPredictedDaysFollowTheStoredStarts() throws Exception {
        // cycles of 28, 30 and 28 days
        markStarts(2019, new int[][] { { 5, 1 }, { 2, 2 }, { 4, 3 }, { 1, 4 } });
        PeriodTracker.year = 2019;
        PeriodTracker.fillYearMarks(2019);
        // The starts 5 January, 2 February, 4 March and 1 April give gaps of 28, 30 and 28 days.
        PeriodTracker.computeCycleDays();

        assertEquals(28, PeriodTracker.minCycleDays);
        assertEquals(30, PeriodTracker.maxCycleDays);
        assertEquals(29, PeriodTracker.periodDays); // 86 / 3, rounded up
        assertTrue(PeriodTracker.cycleCountGauge.isEqual(new BigNumber(3)));
        assertEquals(CalendarScreen.toEpochSeconds(1, 4, 2019), PeriodTracker.lastTimestamp);
        // from 5 January: days 8 and 9 and 20 and 21 after it, the window 10 to 19, and day 15
        assertEquals(1, PeriodTracker.dayMarks[0][12]);
        assertEquals(2, PeriodTracker.dayMarks[0][14]);
        assertEquals(3, PeriodTracker.dayMarks[0][19]);
        assertEquals(1, PeriodTracker.dayMarks[0][25]);
        // The stored start on 2 February keeps its own timestamp.
        assertEquals(CalendarScreen.toEpochSeconds(2, 2, 2019), PeriodTracker.dayMarks[1][1]);
        // the next starts predicted: 29 days on from 1 April
        assertEquals(4, PeriodTracker.dayMarks[3][29]);
        assertEquals(4, PeriodTracker.dayMarks[4][28]);

        // cycles of 22 and 35 days: the second start, inside the first one's window, stays a start
        markStarts(2019, new int[][] { { 1, 1 }, { 23, 1 }, { 27, 2 } });
        PeriodTracker.fillYearMarks(2019);
        PeriodTracker.computeCycleDays();
        // [0][21] is 22 January, 21 days after 1 January, while 23 January at [0][22] still holds
        // its timestamp.
        assertEquals(2, PeriodTracker.dayMarks[0][21]);
        assertEquals(CalendarScreen.toEpochSeconds(23, 1, 2019), PeriodTracker.dayMarks[0][22]);
    }

    @Test
    public void oneStoredStartTakesADefaultCycleAndLaterYearsAreNotComputed() throws Exception {
        // The only start is 10 June 2020, which is [5][9].
        markStarts(2020, new int[][] { { 10, 6 } });
        PeriodTracker.year = 2020;
        PeriodTracker.fillYearMarks(2020);
        PeriodTracker.computeCycleDays();
        assertEquals(28, PeriodTracker.periodDays);
        assertEquals(28, PeriodTracker.minCycleDays);
        // [6][7] is 8 July, 28 days after 10 June: 20 days left in June plus 8.
        assertEquals(4, PeriodTracker.dayMarks[6][7]); // 8 July

        // periodDays is zeroed first, so the check below shows that computeCycleDays did not set
        // it for 2021.
        PeriodTracker.periodDays = 0;
        PeriodTracker.year = 2021;
        PeriodTracker.fillYearMarks(2021);
        PeriodTracker.computeCycleDays();
        assertEquals(0, PeriodTracker.periodDays);
    }

    @Test
    public void theGradientBackgroundKeepsItsShadeUnderTheCap() throws Exception {
        PageView.drawGradientBackground();
        int[] pixel = new int[1];
        // Samples the middle column at row 3 and then every quarter of the screen height, stopping
        // short of the last 3 rows.
        for (int row = 3; row < PeriodTracker.screenHeight - 3; row += PeriodTracker.screenHeight / 4) {
            MainCanvas.backBuffer.getRGB(pixel, 0, 1, PeriodTracker.screenWidth / 2, row, 1, 1);
            assertEquals(0xFFE1E1, pixel[0] & 0xFFFFFF); // the blank range leaves the top shade
        }
    }

    @Test
    public void theProfileIsSavedAndOnlyItsPinPasses() throws Exception {
        PageView.enteredText = "Ann";
        PageView.storedCode = "4321";
        PageView.saveProfile();
        // Both fields are blanked before loadProfile, so the checks show the values came back from
        // the store.
        PageView.enteredText = "";
        PageView.storedCode = "";

        PageView.loadProfile();
        assertEquals("Ann", PageView.enteredText);
        assertEquals("4321", PageView.storedCode);
        assertEquals(0, PageView.isFirstRun());
        PageView.answer = "4321";
        // checkAnswer returns -1 when answer matches storedCode and 0 otherwise.
        assertEquals(-1, PageView.checkAnswer());
        PageView.answer = "1234";
        assertEquals(0, PageView.checkAnswer());

        // a blank PIN reads back blank, and only a blank answer passes
        PageView.storedCode = "";
        PageView.saveProfile();
        PageView.loadProfile();
        assertEquals("Ann", PageView.enteredText);
        assertEquals("", PageView.storedCode);
        // answer is still "1234" at this point.
        assertEquals(0, PageView.checkAnswer());
        PageView.answer = "";
        assertEquals(-1, PageView.checkAnswer());
    }

    @Test
    public void datesTurnIntoNoonTimestampsAndWeekdays() throws Exception {
        // 43200 is 12 hours of 3600 seconds, that is, noon on the first day of the epoch.
        assertEquals(43200, CalendarScreen.toEpochSeconds(1, 1, 1970));
        assertEquals(951825600, CalendarScreen.toEpochSeconds(29, 2, 2000));
        assertEquals(1551441600, CalendarScreen.toEpochSeconds(1, 3, 2019));
        assertEquals(4, CalendarScreen.dayOfWeek(17, 12, 2026)); // Thursday
        assertEquals(7, CalendarScreen.dayOfWeek(1, 1, 2023)); // Sunday
        assertEquals(1, CalendarScreen.dayOfWeek(29, 2, 2016)); // Monday
    }

    @Test
    public void bigNumbersKeepTheDecimalsTheStatisticsNeed() {
        BigNumber average = new BigNumber(86);
        // In fixed point, 86000000 times 1000000 over 3000000 is 28666666, so floor leaves
        // 28000000 and toInt gives 28.
        average.divide(new BigNumber(3));
        BigNumber whole = new BigNumber(average);
        whole.floor();
        assertEquals(28, whole.toInt());
        BigNumber fraction = new BigNumber(average);
        fraction.fraction();
        // A blank text builds 0, and the fraction 666666 is not 0.
        assertFalse(fraction.isEqual(new BigNumber("")));
        // "28.5" pads its part to "500000"; fraction keeps that value, which equals "0.5".
        assertTrue(new BigNumber("0.5").isEqual(fraction("28.5")));

        BigNumber product = new BigNumber("-1.25");
        // -1250000 times 4000000 over 1000000 is -5000000. Subtracting 500000 then gives -5500000,
        // which is at most "-5.5" because it equals it.
        product.multiply(new BigNumber(4));
        assertEquals(-5, product.toInt());
        product.subtract(new BigNumber("0.5"));
        assertTrue(product.isLessThan(new BigNumber(-5)));
        assertTrue(product.isAtMost(new BigNumber("-5.5")));
        assertTrue(new BigNumber(7).isGreaterThan(product));
        // "7.0" pads "0" to "000000", giving 7000000, the same as new BigNumber(7).
        assertTrue(new BigNumber(7).isAtLeast(new BigNumber("7.0")));
    }

    private static BigNumber fraction(String text) {
        BigNumber number = new BigNumber(text);
        number.fraction();
        return number;
    }

    private static void clearMarks() {
        // Each month row is zeroed in place, because the grid is shared static state.
        for (long[] month : PeriodTracker.dayMarks) {
            Arrays.fill(month, 0);
        }
    }

    /** Marks each {day, month} of the year as a period start, as the calendar's select key does. */
    private static void markStarts(int year, int[][] days) throws Exception {
        clearMarks();
        for (int[] day : days) {
            // The pairs give day and month from one, while the grid counts both from zero.
            PeriodTracker.dayMarks[day[1] - 1][day[0] - 1] = CalendarScreen.toEpochSeconds(day[0], day[1], year);
        }
        // A later fillYearMarks for this year reads back exactly these starts.
        PeriodTracker.saveYearMarks(year);
    }
}

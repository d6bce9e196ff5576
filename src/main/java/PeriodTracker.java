/*
 * Keeps the calendar's shared static state and computes it from per-year record stores. Each store
 * holds one year's entries as timestamps in seconds. loadStrings copies texts into labels, reads
 * today's date, loads that year into dayMarks with fillYearMarks and then calls computeCycleDays.
 * computeCycleDays reads every year in a run of adjacent stored years into dayTimestamps and works
 * out gap statistics in days. It then writes small flag values into dayMarks for the current year,
 * and saveYearMarks writes the stored timestamps back. All methods reuse the single currentStore
 * handle, opening and closing it in turn, so their calls must not overlap.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.rms.RecordStore;

public class PeriodTracker
{
  /**
   * Current time in whole seconds, taken once in loadStrings; the date fields below are all
   * derived from it.
   */
  public static long epochSeconds;
  /**
   * Day of the month of epochSeconds, 1-based as Calendar returns it.
   */
  public static int dayOfMonth;
  /**
   * Work list of entry timestamps in seconds, filled from index 0 by computeCycleDays. Stored
   * entries come first, in year order, followed by projected entries; all of them share these 250
   * slots.
   */
  public static long[] dayTimestamps;
  /**
   * Cycle length in days used for projections: the average gap, floored and then raised by one
   * when its fraction test fails, or 28 when only one entry exists.
   */
  public static int periodDays;
  /**
   * Month of epochSeconds as 1 to 12, because Calendar.MONTH is 0-based and loadStrings adds one.
   */
  public static int month;
  /**
   * Current year; it selects which year's store fillYearMarks loads and which year
   * computeCycleDays marks.
   */
  public static int year;
  /**
   * Days per month, indexed by month minus one; loadStrings sets every index except 1.
   */
  public static int[] daysInMonth;
  // values below 10 are computed day flags, larger values are stored timestamps
  public static long[][] dayMarks;
  /**
   * Text metrics, set to 0 here and not assigned elsewhere in this class.
   */
  public static int charWidth;
  public static int lineHeight;
  /**
   * Back buffer height, read in loadStrings.
   */
  public static int screenHeight;
  /**
   * Longest gap between consecutive entries in whole days, taken from maxGauge.
   */
  public static int maxCycleDays;
  /**
   * Timestamp of the last stored entry, saved before projected entries are appended after it in
   * dayTimestamps.
   */
  public static long lastTimestamp;
  public static int spareCount;
  public static String windowLabel;
  public static String nextLabel;
  public static String backLabel;
  public static String notePrefix;
  public static String[] menuItems;
  /**
   * Shortest gap between consecutive entries in whole days, taken from minGauge; it starts from
   * 99999 so the first gap always replaces it.
   */
  public static int minCycleDays;
  public static BigNumber maxGauge;
  public static BigNumber minGauge;
  /**
   * Rounded-up value of resultGauge, or 50 when only one entry exists.
   */
  public static int nextDays;
  /**
   * Number of gaps, which is one less than the number of entries read; it is the divisor for both
   * averages.
   */
  public static BigNumber cycleCountGauge;
  public static RecordStore dataStore;
  /**
   * Single store handle shared by every method here; each method opens it, uses it and closes it
   * before returning.
   */
  public static RecordStore currentStore;
  public static String periodDaysLabel;
  public static String notePart1;
  public static String notePart2;
  public static String notePart3;
  public static String notePart4;
  public static String monthYearPrompt;
  public static String legendTitle;
  public static String mismatchMessage;
  public static String exitLabel;
  public static String menuLabel;
  public static String periodStartLegend;
  public static String longCycleText;
  public static String weekdayNames;
  public static String dueDateLabel;
  public static String todayLabel;
  public static String welcomeText;
  public static String forecastQuestion;
  public static String ovulationLegend;
  public static String greetingText;
  public static String aboutPart1;
  public static String fertileLegend;
  public static String namePrompt;
  public static String exitCancelLabel;
  public static String exitConfirmLabel;
  public static String separatorText;
  public static String aboutPart2;
  public static String aboutPart3;
  public static String aboutPart4;
  public static String aboutPart7;
  public static String aboutPart5;
  public static String aboutPart6;
  public static String setupDoneText;
  public static String latePhaseText;
  public static String todayOptionLabel;
  public static String plainDayLegend;
  public static String noDataText;
  public static String[] monthNameList;
  public static String exitQuestion;
  public static String predictedStartLegend;
  public static String selectLabel;
  public static String wrongCodeText;
  public static String phaseLabel;
  public static String earlyPhaseText;
  public static String outOfCycleText;
  public static String cancelLabel;
  public static String lastCycleOptionLabel;
  public static String borderDayLegend;
  public static String startPrompt;
  public static String cycleCountLabel;
  public static String shortCycleText;
  public static String noCycleText;
  public static String minCycleLabel;
  public static String maxCycleLabel;
  public static String confirmCodePrompt;
  public static String saveLabel;
  /**
   * Running total of all gaps in days; divided by cycleCountGauge, it gives the average that sets
   * periodDays.
   */
  public static BigNumber sumGauge;
  public static String nextDaysLabel;
  public static String codePrompt;
  /**
   * Back buffer width, read in loadStrings.
   */
  public static int screenWidth;
  /**
   * Score computed from the gap statistics; nextDays is derived from it.
   */
  public static BigNumber resultGauge;
  /**
   * Text table built once at class load, each entry passed through prepareChars and then
   * decodeChars. Code reads it only by index, so the order of entries must stay fixed.
   */
  private static String[] strings = { decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")), decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")), decodeChars(prepareChars("")),
      decodeChars(prepareChars("")), decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")), decodeChars(prepareChars("")),
      decodeChars(prepareChars("")), decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")), decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")), decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")), decodeChars(prepareChars("")),
      decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")), decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")), decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
      decodeChars(prepareChars("")), decodeChars(prepareChars("")) };

  /**
   * Gives every label an empty, non-null String and sizes all arrays before loadStrings fills
   * them, so drawing code can run on these fields before any text is loaded.
   */
  static
  {
    windowLabel = new String();
    dueDateLabel = new String();
    todayLabel = new String();
    phaseLabel = new String();
    latePhaseText = new String();
    earlyPhaseText = new String();
    welcomeText = new String();
    nextLabel = new String();
    forecastQuestion = new String();
    todayOptionLabel = new String();
    backLabel = new String();
    outOfCycleText = new String();
    lastCycleOptionLabel = new String();
    longCycleText = new String();
    shortCycleText = new String();
    noCycleText = new String();
    predictedStartLegend = new String();
    monthYearPrompt = new String();
    legendTitle = new String();
    notePrefix = new String();
    aboutPart1 = new String();
    weekdayNames = new String();
    periodStartLegend = new String();
    ovulationLegend = new String();
    borderDayLegend = new String();
    periodDaysLabel = new String();
    plainDayLegend = new String();
    fertileLegend = new String();
    noDataText = new String();
    nextDaysLabel = new String();
    minCycleLabel = new String();
    cycleCountLabel = new String();
    selectLabel = new String();
    wrongCodeText = new String();
    maxCycleLabel = new String();
    startPrompt = new String();
    mismatchMessage = new String();
    greetingText = new String();
    codePrompt = new String();
    namePrompt = new String();
    exitCancelLabel = new String();
    exitConfirmLabel = new String();
    exitQuestion = new String();
    cancelLabel = new String();
    exitLabel = new String();
    menuLabel = new String();
    separatorText = new String();
    setupDoneText = new String();
    notePart1 = new String();
    notePart2 = new String();
    notePart3 = new String();
    aboutPart2 = new String();
    confirmCodePrompt = new String();
    saveLabel = new String();
    aboutPart3 = new String();
    aboutPart4 = new String();
    aboutPart7 = new String();
    aboutPart5 = new String();
    aboutPart6 = new String();
    notePart4 = new String();
    epochSeconds = 0;
    dayOfMonth = 0;
    month = 0;
    year = 0;
    menuItems = new String[10];
    // Both fill loops use MainCanvas.cells[0] as their counter, which triggers MainCanvas class
    // loading and needs that array to have at least one slot. The first loop fills menuItems 0 to
    // 9 and the inner one fills monthNameList 0 to 11 with empty strings.
    MainCanvas.cells[0] = 0;
    while (true)
    {
      menuItems[MainCanvas.cells[0]] = new String();
      MainCanvas.cells[0] += 1;
      if (MainCanvas.cells[0] <= 9)
        continue;
      monthNameList = new String[12];
      MainCanvas.cells[0] = 0;
      do
      {
        monthNameList[MainCanvas.cells[0]] = new String();
        MainCanvas.cells[0] += 1;
      }
      while (MainCanvas.cells[0] <= 11);
      break;
    }
    daysInMonth = new int[12];
    // Indexed [month - 1][day - 1]; each cell is 0 for a plain day, a flag below 10, or a stored
    // timestamp.
    dayMarks = new long[12][31];
    dayTimestamps = new long[250];
    charWidth = 0;
    lineHeight = 0;
    screenWidth = 0;
    screenHeight = 0;
    periodDays = 0;
    nextDays = 0;
    minCycleDays = 0;
    maxCycleDays = 0;
    lastTimestamp = 0;
    spareCount = 0;
    // Placeholder gauges; computeCycleDays replaces each one with a fresh BigNumber before use.
    minGauge = new BigNumber();
    maxGauge = new BigNumber();
    cycleCountGauge = new BigNumber();
    resultGauge = new BigNumber();
    sumGauge = new BigNumber();
  }
 
  public PeriodTracker()
  {
  }
 
  /**
   * Needs MainCanvas.backBuffer to exist, because it reads the screen size from it first. It then
   * copies labels from the text table, derives today's date, loads that year's entries and runs
   * the cycle computation before filling the month tables.
   */
  public static void loadStrings()
    throws Exception
  {
    // BigNumber.stopped is read once per call; every loop and early return in this class tests
    // this copy rather than the live field.
    boolean stopped = BigNumber.stopped;
    screenWidth = MainCanvas.backBuffer.getWidth();
    screenHeight = MainCanvas.backBuffer.getHeight();
    exitLabel = new String(strings[57]);
    menuLabel = new String(strings[8]);
    exitQuestion = new String(strings[49]);
    exitCancelLabel = new String(strings[14]);
    exitConfirmLabel = new String(strings[38]);
    cancelLabel = new String(strings[42]);
    namePrompt = new String(strings[1]);
    codePrompt = new String(strings[6]);
    confirmCodePrompt = new String(strings[18]);
    saveLabel = new String(strings[32]);
    mismatchMessage = new String(strings[16]);
    greetingText = new String(strings[53]);
    startPrompt = new String(strings[47]);
    wrongCodeText = new String(strings[29]);
    selectLabel = new String(strings[60]);
    cycleCountLabel = new String(strings[10]);
    minCycleLabel = new String(strings[63]);
    maxCycleLabel = new String(strings[39]);
    nextDaysLabel = new String(strings[55]);
    noDataText = new String(strings[54]);
    periodDaysLabel = new String(strings[20]);
    plainDayLegend = new String(strings[30]);
    fertileLegend = new String(strings[19]);
    borderDayLegend = new String(strings[7]);
    ovulationLegend = new String(strings[27]);
    periodStartLegend = new String(strings[4]);
    epochSeconds = System.currentTimeMillis() / 1000L;
    // Three separate Calendar objects are set to the same instant, and each supplies one field in
    // the device's default time zone.
    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date(epochSeconds * 1000));
    dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(new Date(epochSeconds * 1000));
    month = cal1.get(Calendar.MONTH) + 1;
    Calendar cal2 = Calendar.getInstance();
    cal2.setTime(new Date(epochSeconds * 1000));
    year = cal2.get(Calendar.YEAR);
    // Must run before computeCycleDays. That method clears only cells below 10, so the stored
    // timestamps loaded here survive and keep computed flags off the days that hold real entries.
    fillYearMarks(year);
    computeCycleDays();
    // Index 1 is not assigned in this method, so it keeps whatever value it already has.
    daysInMonth[1 - 1] = 31;
    daysInMonth[3 - 1] = 31;
    daysInMonth[4 - 1] = 30;
    daysInMonth[5 - 1] = 31;
    daysInMonth[6 - 1] = 30;
    daysInMonth[7 - 1] = 31;
    daysInMonth[8 - 1] = 31;
    daysInMonth[9 - 1] = 30;
    daysInMonth[10 - 1] = 31;
    daysInMonth[11 - 1] = 30;
    daysInMonth[12 - 1] = 31;
    monthNameList[1 - 1] = strings[33];
    monthNameList[2 - 1] = strings[25];
    monthNameList[3 - 1] = strings[13];
    monthNameList[4 - 1] = strings[2];
    monthNameList[5 - 1] = strings[44];
    monthNameList[6 - 1] = strings[9];
    monthNameList[7 - 1] = strings[3];
    monthNameList[8 - 1] = strings[28];
    monthNameList[9 - 1] = strings[56];
    monthNameList[10 - 1] = strings[59];
    monthNameList[11 - 1] = strings[40];
    monthNameList[12 - 1] = strings[41];
    weekdayNames = new String(strings[34]);
    legendTitle = new String(strings[15]);
    monthYearPrompt = new String(strings[37]);
    // Slot 0 is the single character '7'; slots 8 and 9 keep the empty strings from the static
    // block.
    menuItems[0] = String.valueOf('7');
    menuItems[1] = strings[11];
    menuItems[2] = strings[0];
    menuItems[3] = strings[36];
    menuItems[4] = strings[24];
    menuItems[5] = strings[12];
    menuItems[6] = strings[35];
    menuItems[7] = strings[31];
    predictedStartLegend = new String(strings[50]);
    noCycleText = new String(strings[52]);
    shortCycleText = new String(strings[5]);
    longCycleText = new String(strings[46]);
    outOfCycleText = new String(strings[26]);
    lastCycleOptionLabel = new String(strings[62]);
    backLabel = new String(strings[45]);
    todayOptionLabel = new String(strings[22]);
    forecastQuestion = new String(strings[23]);
    windowLabel = new String(strings[21]);
    dueDateLabel = new String(strings[61]);
    nextLabel = new String(strings[51]);
    todayLabel = new String(strings[58]);
    phaseLabel = new String(strings[43]);
    latePhaseText = new String(strings[48]);
    earlyPhaseText = new String(strings[17]);
    if (stopped)
      MainCanvas.guardCounter += 1;
  }
 
  /**
   * Loads or blanks one group of texts, chosen by mode. Mode 1 loads the about parts and the
   * separator, and 0 blanks them (aboutPart7 excepted). Mode 4 loads the separator and setup text,
   * and 3 blanks them. Mode 6 loads the welcome text, and 5 blanks it. Mode 10 loads the note
   * texts, and 9 blanks them. Any other mode changes nothing.
   */
  public static void loadTexts(int mode)
    throws Exception
  {
    boolean stopped = BigNumber.stopped;
    if (mode == 1)
    {
      aboutPart1 = new String(strings[68]);
      aboutPart2 = new String(strings[72]);
      aboutPart3 = new String(strings[66]);
      aboutPart4 = new String(strings[73]);
      aboutPart5 = new String(strings[67]);
      aboutPart6 = new String(strings[64]);
      aboutPart7 = new String(strings[70]);
      separatorText = new String(strings[77]);
      if (!stopped)
        return;
    }
    if (mode == 0)
    {
      aboutPart1 = new String("");
      aboutPart2 = new String("");
      aboutPart3 = new String("");
      aboutPart4 = new String("");
      aboutPart5 = new String("");
      aboutPart6 = new String("");
      separatorText = new String("");
      if (!stopped)
        return;
    }
    if (mode == 4)
    {
      separatorText = new String(strings[77]);
      setupDoneText = new String(strings[75]);
      if (!stopped)
        return;
    }
    if (mode == 3)
    {
      separatorText = new String("");
      setupDoneText = new String("");
      if (!stopped)
        return;
    }
    if (mode == 6)
    {
      welcomeText = new String(strings[74]);
      if (!stopped)
        return;
    }
    if (mode == 5)
    {
      welcomeText = new String("");
      if (!stopped)
        return;
    }
    if (mode == 10)
    {
      notePrefix = new String(strings[76]);
      notePart1 = new String(strings[78]);
      notePart2 = new String(strings[65]);
      notePart3 = new String(strings[71]);
      notePart4 = new String(strings[69]);
      if (!stopped)
        return;
    }
    if (mode == 9)
    {
      notePrefix = new String("");
      notePart1 = new String("");
      notePart2 = new String("");
      notePart3 = new String("");
      notePart4 = new String("");
    }
  }
 
  /**
   * Builds cycle statistics from every year in the run of stored years that reaches the current
   * year, then flags predicted and computed days of the current year in dayMarks. Years are
   * bounded to 2000 through 2020. It must follow fillYearMarks(year), because stored timestamps
   * already in dayMarks block flags on their days.
   */
  public static void computeCycleDays()
    throws Exception
  {
    boolean stopped = BigNumber.stopped;
    long stamp = 0;
    int stampIndex = 1;
    sumGauge = new BigNumber(0);
    minGauge = new BigNumber(99999);
    maxGauge = new BigNumber(0);
    // Example with data in 2018 and 2019 and year 2019: the backward scan stops at empty 2017 and
    // the forward scan at empty 2020, and the corrections below turn these into the range 2018 to
    // 2019.
    int startYear = year;
    int endYear = year;

    // look backwards for the first year without stored entries
    currentStore = RecordStoreUtil.openStore(startYear + strings[80]);
    while (RecordStoreUtil.recordCount(currentStore) != 0)
    {
      RecordStoreUtil.closeStore(currentStore);
      if (--startYear < 2000)
        break;
      currentStore = RecordStoreUtil.openStore(startYear + strings[80]);
      if (stopped)
        break;
    }
    RecordStoreUtil.closeStore(currentStore);
    // The year that ended the scan has no records, so its store is removed once the scan has
    // closed it.
    RecordStoreUtil.deleteStore(startYear + strings[80]);

    // look forwards for the first year without stored entries
    currentStore = RecordStoreUtil.openStore(endYear + strings[80]);
    while (RecordStoreUtil.recordCount(currentStore) != 0)
    {
      RecordStoreUtil.closeStore(currentStore);
      // 2021 is the upper bound; the scan never opens a store for it.
      if (++endYear == 2021)
        break;
      currentStore = RecordStoreUtil.openStore(endYear + strings[80]);
      if (stopped)
        break;
    }
    RecordStoreUtil.closeStore(currentStore);
    RecordStoreUtil.deleteStore(endYear + strings[80]);

    // drop previously computed flags, keep stored timestamps
    int monthNo = 1;
    while (12 >= monthNo)
    {
      int dayNo = 1;
      while (31 >= dayNo)
      {
        if (dayMarks[monthNo - 1][dayNo - 1] < 10)
          dayMarks[monthNo - 1][dayNo - 1] = 0;
        dayNo += 1;
        if (stopped)
          break;
      }
      monthNo += 1;
      if (stopped)
        break;
    }
    // endYear still equals year only when the current year has no records. In that case it walks
    // back to the nearest earlier year with records, deleting each empty store it passes.
    // Otherwise endYear is one past the last year with data, so it steps back by one.
    if (endYear == year)
    {
      endYear -= 1;
      currentStore = RecordStoreUtil.openStore(endYear + strings[80]);
      while (RecordStoreUtil.recordCount(currentStore) == 0)
      {
        RecordStoreUtil.closeStore(currentStore);
        RecordStoreUtil.deleteStore(endYear + strings[80]);
        if (--endYear < 2000)
          break;
        currentStore = RecordStoreUtil.openStore(endYear + strings[80]);
        if (stopped)
          break;
      }
      RecordStoreUtil.closeStore(currentStore);
      if (endYear < 2000)
        RecordStoreUtil.deleteStore(endYear + strings[80]);
      if (stopped)
        endYear -= 1;
    }
    else
    {
      endYear -= 1;
    }
    // When the current year has no records, startYear also lands on the nearest earlier year with
    // data, so only that one year is read. Otherwise it is one below the first year with data and
    // steps up by one.
    if (startYear == year)
    {
      startYear -= 1;
      currentStore = RecordStoreUtil.openStore(startYear + strings[80]);
      while (RecordStoreUtil.recordCount(currentStore) == 0)
      {
        RecordStoreUtil.closeStore(currentStore);
        RecordStoreUtil.deleteStore(startYear + strings[80]);
        if (--startYear < 2000)
          break;
        currentStore = RecordStoreUtil.openStore(startYear + strings[80]);
        if (stopped)
          break;
      }
      RecordStoreUtil.closeStore(currentStore);
      if (startYear < 2000)
        RecordStoreUtil.deleteStore(startYear + strings[80]);
      if (stopped)
        startYear += 1;
    }
    else
    {
      startYear += 1;
    }
    // Skipped when the downward walk passed 2000 without finding data, so with no stored entries
    // no statistic or flag is computed.
    if (startYear > 1999 && year < 2021)
    {
      int yearNo = startYear;
      while (endYear >= yearNo)
      {
        currentStore = RecordStoreUtil.openStore(yearNo + strings[80]);
        int recNo = 1;
        // Records are read in store order. Within a year saveYearMarks writes them by month and
        // day, so the gaps computed below come out non-negative for data it saved.
        while (RecordStoreUtil.recordCount(currentStore) >= recNo)
        {
          stamp = Long.parseLong(RecordStoreUtil.readRecord(currentStore, recNo));
          dayTimestamps[stampIndex - 1] = stamp;
          stampIndex += 1;
          recNo += 1;
          if (stopped)
            break;
        }
        RecordStoreUtil.closeStore(currentStore);
        yearNo += 1;
        if (stopped)
          break;
      }
      // stampIndex is 1-based and points one past the last filled slot, so this is the number of
      // entries read.
      int stampCount = stampIndex - 1;
      statistics:
      {
        // With a single entry no gap exists, so fixed defaults are used, and breaking out of the
        // block skips the averaging (which would divide by zero).
        if (stampCount == 1)
        {
          // a single entry: use a default 28-day cycle
          minGauge = new BigNumber(28);
          maxGauge = new BigNumber(28);
          BigNumber minCopy = new BigNumber(minGauge);
          minCopy.floor();
          minCycleDays = minCopy.toInt();
          BigNumber maxCopy = new BigNumber(maxGauge);
          maxCopy.floor();
          maxCycleDays = maxCopy.toInt();
          periodDays = 28;
          nextDays = 50;
          cycleCountGauge = new BigNumber(0);
          if (!stopped)
            break statistics;
        }
        int stampNo = 1;
        while (stampCount - 1 >= stampNo)
        {
          // Whole days by integer division of the seconds. For example, entries 2,419,200 seconds
          // apart give 28, while a gap one second short of that gives 27.
          int cycleDays = (int) ((dayTimestamps[stampNo + 1 - 1] - dayTimestamps[stampNo - 1]) / 86400);
          BigNumber total = new BigNumber(sumGauge);
          total.add(new BigNumber(cycleDays));
          sumGauge = new BigNumber(total);
          if (minGauge.isGreaterThan(new BigNumber(cycleDays)))
            minGauge = new BigNumber(cycleDays);
          if (maxGauge.isLessThan(new BigNumber(cycleDays)))
            maxGauge = new BigNumber(cycleDays);
          stampNo++;
          if (stopped)
            break;
        }
        BigNumber minCopy = new BigNumber(minGauge);
        minCopy.floor();
        minCycleDays = minCopy.toInt();
        BigNumber maxCopy = new BigNumber(maxGauge);
        maxCopy.floor();
        maxCycleDays = maxCopy.toInt();
        cycleCountGauge = new BigNumber(stampCount - 1);

        // Average gap = sumGauge / cycleCountGauge, floored. For example, gaps 28, 29 and 31 sum
        // to 88 over 3, so the floor is 29.
        BigNumber average = new BigNumber(sumGauge);
        average.divide(new BigNumber(cycleCountGauge));
        BigNumber averageFloor = new BigNumber(average);
        averageFloor.floor();
        periodDays = averageFloor.toInt();

        BigNumber average2 = new BigNumber(sumGauge);
        average2.divide(new BigNumber(cycleCountGauge));
        BigNumber averageFraction = new BigNumber(average2);
        averageFraction.fraction();
        // Compares the fractional part with the constant from strings[79], and raises periodDays
        // by one when the two differ.
        if (!averageFraction.isEqual(new BigNumber(strings[79])))
          periodDays++;

        // score = 100 × (c82 − c83 / count) × min / max × c81, where c81, c82 and c83 are numbers
        // parsed from those table entries. A larger min/max ratio, meaning steadier cycles, gives
        // a proportionally larger score.
        BigNumber ratio = new BigNumber(strings[83]);
        ratio.divide(new BigNumber(cycleCountGauge));
        BigNumber spread = new BigNumber(strings[82]);
        spread.subtract(new BigNumber(ratio));
        BigNumber score = new BigNumber(100);
        score.multiply(new BigNumber(spread));
        score.multiply(new BigNumber(minGauge));
        score.divide(new BigNumber(maxGauge));
        score.multiply(new BigNumber(strings[81]));
        resultGauge = new BigNumber(score);

        BigNumber resultFloor = new BigNumber(resultGauge);
        resultFloor.floor();
        nextDays = resultFloor.toInt();
        BigNumber resultFraction = new BigNumber(resultGauge);
        resultFraction.fraction();
        // Same fraction test as for periodDays: nextDays is the floor of the score, plus one when
        // the fractional part differs from the strings[79] constant.
        if (!resultFraction.isEqual(new BigNumber(strings[79])))
          nextDays++;
      }
      lastTimestamp = dayTimestamps[stampCount - 1];
      // Flags are computed only when every gap lies between 21 and 35 days; otherwise dayMarks
      // keeps only stored timestamps.
      if (minCycleDays > 20 && maxCycleDays < 36)
      {
        // Remembers the entry count so the loop below can tell whether any projected entry was
        // appended.
        int cursor = stampCount;
        // append predicted starts until the current year is reached
        do
        {
          Calendar lastStart = Calendar.getInstance();
          lastStart.setTime(new Date(dayTimestamps[stampCount - 1] * 1000));
          if (lastStart.get(Calendar.YEAR) >= year)
            break;
          stampCount += 1;
          dayTimestamps[stampCount - 1] = dayTimestamps[stampCount - 1 - 1] + periodDays * 86400;
        }
        while (!stopped);
        // When entries were appended, the last one (already in the current year) is dropped, so
        // the next loop rebuilds it from the previous entry and marks it too.
        if (cursor != stampCount)
          stampCount -= 1;
        if (stampCount == 0)
          stampCount = 1;
        // mark the predicted starts within the current year
        while (stampCount > 0)
        {
          // Each projected start in the current year gets flag 4, unless its cell holds a stored
          // timestamp. The loop ends on the first projection past the current year, which stays in
          // the list.
          stampCount++;
          dayTimestamps[stampCount - 1] = dayTimestamps[stampCount - 1 - 1] + periodDays * 86400;
          Calendar predicted = Calendar.getInstance();
          predicted.setTime(new Date(dayTimestamps[stampCount - 1] * 1000));
          if (predicted.get(Calendar.YEAR) > year)
            break;
          if (dayMarks[predicted.get(Calendar.MONTH)][predicted.get(Calendar.DAY_OF_MONTH) - 1] < 10)
            dayMarks[predicted.get(Calendar.MONTH)][predicted.get(Calendar.DAY_OF_MONTH) - 1] = 4;
          if (stopped)
            break;
        }
        // Walks back from the last entry past any entry dated after the current year, so lastIndex
        // ends on the last entry that is not later than year.
        int lastIndex = stampCount - 1;
        if (lastIndex == 0)
          lastIndex = 1;
        do
        {
          Calendar entryDay = Calendar.getInstance();
          entryDay.setTime(new Date(dayTimestamps[lastIndex - 1] * 1000));
          if (entryDay.get(Calendar.YEAR) <= year)
            break;
          lastIndex -= 1;
        }
        while (!stopped);
        // start one entry before the first one inside the current year
        int scanNo = 1;
        while (lastIndex >= scanNo)
        {
          Calendar scanDay = Calendar.getInstance();
          scanDay.setTime(new Date(dayTimestamps[scanNo - 1] * 1000));
          if (scanDay.get(Calendar.YEAR) == year)
          {
            if (scanNo != 1)
            {
              // stamp now holds a 1-based index, not a timestamp. Setting scanNo to lastIndex ends
              // the scan after the first match.
              stamp = scanNo - 1;
              if (stopped)
                stamp = 1;
            }
            else
            {
              stamp = 1;
            }
            scanNo = lastIndex;
          }
          scanNo++;
          if (stopped)
            break;
        }
        // For each entry from that starting one through lastIndex, marks days by their offset from
        // the entry. Flag 1 goes at offsets min−20, min−19, max−10 and max−9; flag 2 goes from
        // min−18 to max−11; flag 3 goes at periodDays−14. Only days in the current year whose cell
        // is below 10 are written. Example with min 26, max 30 and periodDays 28: flag 1 at 6, 7,
        // 20 and 21; flag 2 at 8 through 19; flag 3 at 14, which overwrites flag 2 because it is
        // written last.
        int entryNo = (int) stamp;
        while (lastIndex >= entryNo)
        {
          Calendar earlyDay = Calendar.getInstance();
          earlyDay.setTime(new Date((dayTimestamps[entryNo - 1] + (minCycleDays - 20) * 86400) * 1000));
          if (earlyDay.get(Calendar.YEAR) == year)
          {
            if (dayMarks[earlyDay.get(Calendar.MONTH)][earlyDay.get(Calendar.DAY_OF_MONTH) - 1] < 10)
              dayMarks[earlyDay.get(Calendar.MONTH)][earlyDay.get(Calendar.DAY_OF_MONTH) - 1] = 1;
          }
          Calendar earlyDay2 = Calendar.getInstance();
          earlyDay2.setTime(new Date((dayTimestamps[entryNo - 1] + (minCycleDays - 19) * 86400) * 1000));
          if (earlyDay2.get(Calendar.YEAR) == year)
          {
            if (dayMarks[earlyDay2.get(Calendar.MONTH)][earlyDay2.get(Calendar.DAY_OF_MONTH) - 1] < 10)
              dayMarks[earlyDay2.get(Calendar.MONTH)][earlyDay2.get(Calendar.DAY_OF_MONTH) - 1] = 1;
          }
          Calendar lateDay = Calendar.getInstance();
          lateDay.setTime(new Date((dayTimestamps[entryNo - 1] + (maxCycleDays - 10) * 86400) * 1000));
          if (lateDay.get(Calendar.YEAR) == year)
          {
            if (dayMarks[lateDay.get(Calendar.MONTH)][lateDay.get(Calendar.DAY_OF_MONTH) - 1] < 10)
              dayMarks[lateDay.get(Calendar.MONTH)][lateDay.get(Calendar.DAY_OF_MONTH) - 1] = 1;
          }
          Calendar lateDay2 = Calendar.getInstance();
          lateDay2.setTime(new Date((dayTimestamps[entryNo - 1] + (maxCycleDays - 9) * 86400) * 1000));
          if (lateDay2.get(Calendar.YEAR) == year)
          {
            if (dayMarks[lateDay2.get(Calendar.MONTH)][lateDay2.get(Calendar.DAY_OF_MONTH) - 1] < 10)
              dayMarks[lateDay2.get(Calendar.MONTH)][lateDay2.get(Calendar.DAY_OF_MONTH) - 1] = 1;
          }
          int offset = minCycleDays - 18;
          while (maxCycleDays - 11 >= offset)
          {
            Calendar windowDay = Calendar.getInstance();
            windowDay.setTime(new Date((dayTimestamps[entryNo - 1] + offset * 86400) * 1000));
            if (windowDay.get(Calendar.YEAR) == year && dayMarks[windowDay.get(Calendar.MONTH)][windowDay.get(Calendar.DAY_OF_MONTH) - 1] < 10)
              dayMarks[windowDay.get(Calendar.MONTH)][windowDay.get(Calendar.DAY_OF_MONTH) - 1] = 2;
            offset++;
            if (stopped)
              break;
          }
          Calendar midDay = Calendar.getInstance();
          midDay.setTime(new Date((dayTimestamps[entryNo - 1] + (periodDays - 14) * 86400) * 1000));
          if (midDay.get(Calendar.YEAR) == year && dayMarks[midDay.get(Calendar.MONTH)][midDay.get(Calendar.DAY_OF_MONTH) - 1] < 10)
            dayMarks[midDay.get(Calendar.MONTH)][midDay.get(Calendar.DAY_OF_MONTH) - 1] = 3;
          entryNo++;
          if (stopped)
            return;
        }
      }
    }
  }
 
  /**
   * Clears all of dayMarks, stored timestamps included, and then loads one year's entries. Each
   * record is a decimal string of seconds, placed on its month and day in the default time zone.
   * If two records fall on the same day, the later one wins. A year with no records is closed and
   * its store deleted, leaving dayMarks all zero.
   */
  public static void fillYearMarks(int yearToLoad)
    throws Exception
  {
    boolean stopped = BigNumber.stopped;
    currentStore = RecordStoreUtil.openStore(yearToLoad + strings[80]);
    int monthNo = 1;
    while (12 >= monthNo)
    {
      int dayNo = 1;
      while (31 >= dayNo)
      {
        dayMarks[monthNo - 1][dayNo - 1] = 0;
        dayNo += 1;
        if (stopped)
          break;
      }
      monthNo += 1;
      if (stopped)
        break;
    }
    if (RecordStoreUtil.recordCount(currentStore) == 0)
    {
      RecordStoreUtil.closeStore(currentStore);
      RecordStoreUtil.deleteStore(yearToLoad + strings[80]);
      if (!stopped)
        return;
    }
    int recNo = 1;
    while (RecordStoreUtil.recordCount(currentStore) >= recNo)
    {
      long stamp = Long.parseLong(RecordStoreUtil.readRecord(currentStore, recNo));
      Calendar cal = Calendar.getInstance();
      cal.setTime(new Date(stamp * 1000));
      Calendar cal1 = Calendar.getInstance();
      cal1.setTime(new Date(stamp * 1000));
      dayMarks[cal.get(Calendar.MONTH)][cal1.get(Calendar.DAY_OF_MONTH) - 1] = stamp;
      recNo += 1;
      if (stopped)
        break;
    }
    RecordStoreUtil.closeStore(currentStore);
  }
 
  /**
   * Replaces the year's store with the timestamps now in dayMarks. dayMarks must hold that year's
   * entries, as loaded by fillYearMarks(yearToSave), because the old store is deleted before
   * writing. Cells are written in month and day order, so saved entries come out in date order. If
   * nothing is written, the new store is deleted as well.
   */
  public static void saveYearMarks(int yearToSave)
    throws Exception
  {
    boolean stopped = BigNumber.stopped;
    RecordStoreUtil.deleteStore(yearToSave + strings[80]);
    currentStore = RecordStoreUtil.openStore(yearToSave + strings[80]);
    int monthNo = 1;
    while (12 >= monthNo)
    {
      int dayNo = 1;
      while (31 >= dayNo)
      {
        // only stored timestamps are written, computed flags are not
        if (dayMarks[monthNo - 1][dayNo - 1] > 10)
          RecordStoreUtil.addRecord(currentStore, dayMarks[monthNo - 1][dayNo - 1] + "");
        dayNo += 1;
        if (stopped)
          break;
      }
      monthNo += 1;
      if (stopped)
        break;
    }
    if (RecordStoreUtil.recordCount(currentStore) == 0)
    {
      RecordStoreUtil.closeStore(currentStore);
      RecordStoreUtil.deleteStore(yearToSave + strings[80]);
      if (!stopped)
        return;
    }
    RecordStoreUtil.closeStore(currentStore);
  }
 
  /**
   * A one-character input has that character XORed with 0x2C before decodeChars runs, so it passes
   * through two XORs. Empty or longer inputs are returned unchanged. The returned array is the one
   * decodeChars then changes in place.
   */
  private static char[] prepareChars(String text)
  {
    char[] chars = text.toCharArray();
    if (chars.length < 2 && chars.length != 0)
      chars[0] = (char) (chars[0] ^ 0x2C);
    return chars;
  }
 
  /**
   * XORs each character in place with a key chosen by its position modulo 5. For example, position
   * 7 gives 7 % 5 = 2 and so key 0x26, and position 10 gives key 0x29 again. An empty array yields
   * an empty string.
   */
  private static String decodeChars(char[] chars)
  {
    for (int pos = 0; pos < chars.length; pos++)
    {
      int key;
      switch (pos % 5)
      {
      case 0:
        key = 0x29;
        break;
      case 1:
        key = 0xA;
        break;
      case 2:
        key = 0x26;
        break;
      case 3:
        key = 0x52;
        break;
      default:
        key = 0x2C;
      }
      chars[pos] = (char) (chars[pos] ^ key);
    }
    return new String(chars);
  }
}

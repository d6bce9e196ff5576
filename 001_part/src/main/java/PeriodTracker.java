import java.util.Calendar;
import java.util.Date;

import javax.microedition.rms.RecordStore;

public class PeriodTracker
{
  public static long epochSeconds;
  public static int dayOfMonth;
  public static long[] dayTimestamps;
  public static int periodDays;
  public static int month;
  public static int year;
  public static int[] daysInMonth;
  // values below 10 are computed day flags, larger values are stored timestamps
  public static long[][] dayMarks;
  public static int cursorA;
  public static int cursorB;
  public static int screenHeight;
  public static int maxCycleDays;
  public static long lastTimestamp;
  public static int spareCount;
  public static String titleText;
  public static String bodyText;
  public static String footerText;
  public static String text76;
  public static String[] monthNames;
  public static int minCycleDays;
  public static BigNumber maxGauge;
  public static BigNumber minGauge;
  public static int nextDays;
  public static BigNumber offsetGauge;
  public static RecordStore dataStore;
  public static RecordStore currentStore;
  public static String headerLabel;
  public static String text78;
  public static String text65;
  public static String text71;
  public static String text69;
  public static String text37;
  public static String text15;
  public static String text16;
  public static String text57;
  public static String text8;
  public static String text4;
  public static String text46;
  public static String text34;
  public static String text61;
  public static String text58;
  public static String text74;
  public static String text23;
  public static String text27;
  public static String text53;
  public static String text68;
  public static String text19;
  public static String text1;
  public static String text14;
  public static String text38;
  public static String text77;
  public static String text72;
  public static String text66;
  public static String text73;
  public static String text70;
  public static String text67;
  public static String text64;
  public static String text75;
  public static String text48;
  public static String text22;
  public static String text30;
  public static String text54;
  public static String[] monthNameList;
  public static String text49;
  public static String text50;
  public static String text60;
  public static String text29;
  public static String text43;
  public static String text17;
  public static String text26;
  public static String text42;
  public static String text62;
  public static String text7;
  public static String text47;
  public static String text10;
  public static String text5;
  public static String text52;
  public static String text63;
  public static String text39;
  public static String text18;
  public static String text32;
  public static BigNumber sumGauge;
  public static String text55;
  public static String text6;
  public static int screenWidth;
  public static BigNumber resultGauge;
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

  static
  {
    titleText = new String();
    text61 = new String();
    text58 = new String();
    text43 = new String();
    text48 = new String();
    text17 = new String();
    text74 = new String();
    bodyText = new String();
    text23 = new String();
    text22 = new String();
    footerText = new String();
    text26 = new String();
    text62 = new String();
    text46 = new String();
    text5 = new String();
    text52 = new String();
    text50 = new String();
    text37 = new String();
    text15 = new String();
    text76 = new String();
    text68 = new String();
    text34 = new String();
    text4 = new String();
    text27 = new String();
    text7 = new String();
    headerLabel = new String();
    text30 = new String();
    text19 = new String();
    text54 = new String();
    text55 = new String();
    text63 = new String();
    text10 = new String();
    text60 = new String();
    text29 = new String();
    text39 = new String();
    text47 = new String();
    text16 = new String();
    text53 = new String();
    text6 = new String();
    text1 = new String();
    text14 = new String();
    text38 = new String();
    text49 = new String();
    text42 = new String();
    text57 = new String();
    text8 = new String();
    text77 = new String();
    text75 = new String();
    text78 = new String();
    text65 = new String();
    text71 = new String();
    text72 = new String();
    text18 = new String();
    text32 = new String();
    text66 = new String();
    text73 = new String();
    text70 = new String();
    text67 = new String();
    text64 = new String();
    text69 = new String();
    epochSeconds = 0;
    dayOfMonth = 0;
    month = 0;
    year = 0;
    monthNames = new String[10];
    MainCanvas.cells[0] = 0;
    while (true)
    {
      monthNames[MainCanvas.cells[0]] = new String();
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
    dayMarks = new long[12][31];
    dayTimestamps = new long[250];
    cursorA = 0;
    cursorB = 0;
    screenWidth = 0;
    screenHeight = 0;
    periodDays = 0;
    nextDays = 0;
    minCycleDays = 0;
    maxCycleDays = 0;
    lastTimestamp = 0;
    spareCount = 0;
    minGauge = new BigNumber();
    maxGauge = new BigNumber();
    offsetGauge = new BigNumber();
    resultGauge = new BigNumber();
    sumGauge = new BigNumber();
  }
 
  public PeriodTracker()
  {
  }
 
  public static void loadStrings()
    throws Exception
  {
    boolean flag = BigNumber.stopped;
    screenWidth = MainCanvas.backBuffer.getWidth();
    screenHeight = MainCanvas.backBuffer.getHeight();
    text57 = new String(strings[57]);
    text8 = new String(strings[8]);
    text49 = new String(strings[49]);
    text14 = new String(strings[14]);
    text38 = new String(strings[38]);
    text42 = new String(strings[42]);
    text1 = new String(strings[1]);
    text6 = new String(strings[6]);
    text18 = new String(strings[18]);
    text32 = new String(strings[32]);
    text16 = new String(strings[16]);
    text53 = new String(strings[53]);
    text47 = new String(strings[47]);
    text29 = new String(strings[29]);
    text60 = new String(strings[60]);
    text10 = new String(strings[10]);
    text63 = new String(strings[63]);
    text39 = new String(strings[39]);
    text55 = new String(strings[55]);
    text54 = new String(strings[54]);
    headerLabel = new String(strings[20]);
    text30 = new String(strings[30]);
    text19 = new String(strings[19]);
    text7 = new String(strings[7]);
    text27 = new String(strings[27]);
    text4 = new String(strings[4]);
    epochSeconds = System.currentTimeMillis() / 1000L;
    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date((long) epochSeconds * 1000));
    dayOfMonth = cal.get(5);
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(new Date((long) epochSeconds * 1000));
    month = cal1.get(2) + 0 + 1;
    Calendar cal2 = Calendar.getInstance();
    cal2.setTime(new Date((long) epochSeconds * 1000));
    year = cal2.get(1);
    fillYearMarks(year);
    computeCycleDays();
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
    text34 = new String(strings[34]);
    text15 = new String(strings[15]);
    text37 = new String(strings[37]);
    monthNames[0 - 0] = String.valueOf('7');
    monthNames[1 - 0] = strings[11];
    monthNames[2 - 0] = strings[0];
    monthNames[3 - 0] = strings[36];
    monthNames[4 - 0] = strings[24];
    monthNames[5 - 0] = strings[12];
    monthNames[6 - 0] = strings[35];
    monthNames[7 - 0] = strings[31];
    text50 = new String(strings[50]);
    text52 = new String(strings[52]);
    text5 = new String(strings[5]);
    text46 = new String(strings[46]);
    text26 = new String(strings[26]);
    text62 = new String(strings[62]);
    footerText = new String(strings[45]);
    text22 = new String(strings[22]);
    text23 = new String(strings[23]);
    titleText = new String(strings[21]);
    text61 = new String(strings[61]);
    bodyText = new String(strings[51]);
    text58 = new String(strings[58]);
    text43 = new String(strings[43]);
    text48 = new String(strings[48]);
    text17 = new String(strings[17]);
    if (flag)
      MainCanvas.guardCounter += 1;
  }
 
  public static void applyStatusMode(int mode)
    throws Exception
  {
    boolean flag = BigNumber.stopped;
    if (mode == 1)
    {
      text68 = new String(strings[68]);
      text72 = new String(strings[72]);
      text66 = new String(strings[66]);
      text73 = new String(strings[73]);
      text67 = new String(strings[67]);
      text64 = new String(strings[64]);
      text70 = new String(strings[70]);
      text77 = new String(strings[77]);
      if (!flag)
        return;
    }
    if (mode == 0)
    {
      text68 = new String("");
      text72 = new String("");
      text66 = new String("");
      text73 = new String("");
      text67 = new String("");
      text64 = new String("");
      text77 = new String("");
      if (!flag)
        return;
    }
    if (mode == 4)
    {
      text77 = new String(strings[77]);
      text75 = new String(strings[75]);
      if (!flag)
        return;
    }
    if (mode == 3)
    {
      text77 = new String("");
      text75 = new String("");
      if (!flag)
        return;
    }
    if (mode == 6)
    {
      text74 = new String(strings[74]);
      if (!flag)
        return;
    }
    if (mode == 5)
    {
      text74 = new String("");
      if (!flag)
        return;
    }
    if (mode == 10)
    {
      text76 = new String(strings[76]);
      text78 = new String(strings[78]);
      text65 = new String(strings[65]);
      text71 = new String(strings[71]);
      text69 = new String(strings[69]);
      if (!flag)
        return;
    }
    if (mode == 9)
    {
      text76 = new String("");
      text78 = new String("");
      text65 = new String("");
      text71 = new String("");
      text69 = new String("");
    }
  }
 
  public static void computeCycleDays()
    throws Exception
  {
    boolean flag = BigNumber.stopped;
    long stamp = 0;
    int stampIndex = 1;
    sumGauge = new BigNumber(new BigNumber(0));
    minGauge = new BigNumber(new BigNumber(99999));
    maxGauge = new BigNumber(new BigNumber(0));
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
      if (flag)
        break;
    }
    RecordStoreUtil.closeStore(currentStore);
    RecordStoreUtil.deleteStore(startYear + strings[80]);

    // look forwards for the first year without stored entries
    currentStore = RecordStoreUtil.openStore(endYear + strings[80]);
    while (RecordStoreUtil.recordCount(currentStore) != 0)
    {
      RecordStoreUtil.closeStore(currentStore);
      if (++endYear == 2021)
        break;
      currentStore = RecordStoreUtil.openStore(endYear + strings[80]);
      if (flag)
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
        if (flag)
          break;
      }
      monthNo += 1;
      if (flag)
        break;
    }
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
        if (flag)
          break;
      }
      RecordStoreUtil.closeStore(currentStore);
      if (endYear < 2000)
        RecordStoreUtil.deleteStore(endYear + strings[80]);
      if (flag)
        endYear -= 1;
    }
    else
    {
      endYear -= 1;
    }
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
        if (flag)
          break;
      }
      RecordStoreUtil.closeStore(currentStore);
      if (startYear < 2000)
        RecordStoreUtil.deleteStore(startYear + strings[80]);
      if (flag)
        startYear += 1;
    }
    else
    {
      startYear += 1;
    }
    if (startYear > 1999 && year < 2021)
    {
      int yearNo = startYear;
      while (endYear >= yearNo)
      {
        currentStore = RecordStoreUtil.openStore(yearNo + strings[80]);
        int recNo = 1;
        while (RecordStoreUtil.recordCount(currentStore) >= recNo)
        {
          stamp = Long.parseLong(RecordStoreUtil.readRecord(currentStore, recNo));
          dayTimestamps[stampIndex - 1] = stamp;
          stampIndex += 1;
          recNo += 1;
          if (flag)
            break;
        }
        RecordStoreUtil.closeStore(currentStore);
        yearNo += 1;
        if (flag)
          break;
      }
      int stampCount = stampIndex - 1;
      statistics:
      {
        if (stampCount == 1)
        {
          // a single entry: use a default 28-day cycle
          minGauge = new BigNumber(new BigNumber(28));
          maxGauge = new BigNumber(new BigNumber(28));
          BigNumber minCopy = new BigNumber(minGauge);
          minCopy.floor();
          minCycleDays = minCopy.toInt();
          BigNumber maxCopy = new BigNumber(maxGauge);
          maxCopy.floor();
          maxCycleDays = maxCopy.toInt();
          periodDays = 28;
          nextDays = 50;
          offsetGauge = new BigNumber(new BigNumber(0));
          if (!flag)
            break statistics;
        }
        int q = 1;
        while (stampCount - 1 >= q)
        {
          int stamp12 = (int) ((dayTimestamps[q + 1 - 1] - dayTimestamps[q - 1]) / 86400);
          BigNumber total = new BigNumber(sumGauge);
          total.add(new BigNumber(new BigNumber(stamp12)));
          sumGauge = new BigNumber(total);
          if (minGauge.isGreaterThan(new BigNumber(stamp12)))
            minGauge = new BigNumber(new BigNumber(stamp12));
          if (maxGauge.isLessThan(new BigNumber(stamp12)))
            maxGauge = new BigNumber(new BigNumber(stamp12));
          q++;
          if (flag)
            break;
        }
        BigNumber minCopy = new BigNumber(minGauge);
        minCopy.floor();
        minCycleDays = minCopy.toInt();
        BigNumber maxCopy = new BigNumber(maxGauge);
        maxCopy.floor();
        maxCycleDays = maxCopy.toInt();
        offsetGauge = new BigNumber(new BigNumber(stampCount - 1));

        BigNumber average = new BigNumber(sumGauge);
        average.divide(new BigNumber(offsetGauge));
        BigNumber averageFloor = new BigNumber(average);
        averageFloor.floor();
        periodDays = averageFloor.toInt();

        BigNumber average2 = new BigNumber(sumGauge);
        average2.divide(new BigNumber(offsetGauge));
        BigNumber averageFraction = new BigNumber(average2);
        averageFraction.fraction();
        if (!averageFraction.isEqual(new BigNumber(strings[79])))
          periodDays++;

        BigNumber ratio = new BigNumber(strings[83]);
        ratio.divide(new BigNumber(offsetGauge));
        BigNumber spread = new BigNumber(strings[82]);
        spread.subtract(new BigNumber(ratio));
        BigNumber score = new BigNumber(100);
        score.multiply(new BigNumber(spread));
        score.multiply(new BigNumber(minGauge));
        score.divide(new BigNumber(maxGauge));
        score.multiply(new BigNumber(new BigNumber(strings[81])));
        resultGauge = new BigNumber(score);

        BigNumber resultFloor = new BigNumber(resultGauge);
        resultFloor.floor();
        nextDays = resultFloor.toInt();
        BigNumber resultFraction = new BigNumber(resultGauge);
        resultFraction.fraction();
        if (!resultFraction.isEqual(new BigNumber(strings[79])))
          nextDays++;
      }
      lastTimestamp = dayTimestamps[stampCount - 1];
      if (minCycleDays > 20 && maxCycleDays < 36)
      {
        int cursor = stampCount;
        // append predicted starts until the current year is reached
        do
        {
          Calendar cal43 = Calendar.getInstance();
          cal43.setTime(new Date((long) dayTimestamps[stampCount - 1] * 1000));
          if (cal43.get(1) >= year)
            break;
          stampCount += 1;
          dayTimestamps[stampCount - 1] = dayTimestamps[stampCount - 1 - 1] + periodDays * 86400;
        }
        while (!flag);
        if (cursor != stampCount)
          stampCount -= 1;
        if (stampCount == 0)
          stampCount = 1;
        // mark the predicted starts within the current year
        while (stampCount > 0)
        {
          stampCount++;
          dayTimestamps[stampCount - 1] = dayTimestamps[stampCount - 1 - 1] + periodDays * 86400;
          Calendar cal44 = Calendar.getInstance();
          cal44.setTime(new Date((long) dayTimestamps[stampCount - 1] * 1000));
          if (cal44.get(1) > year)
            break;
          if (dayMarks[cal44.get(2)][cal44.get(5) - 1] < 10)
            dayMarks[cal44.get(2)][cal44.get(5) - 1] = 4;
          if (flag)
            break;
        }
        int lastIndex = stampCount - 1;
        if (lastIndex == 0)
          lastIndex = 1;
        do
        {
          Calendar cal45 = Calendar.getInstance();
          cal45.setTime(new Date((long) dayTimestamps[lastIndex - 1] * 1000));
          if (cal45.get(1) <= year)
            break;
          lastIndex -= 1;
        }
        while (!flag);
        // start one entry before the first one inside the current year
        int scanNo = 1;
        while (lastIndex >= scanNo)
        {
          Calendar cal46 = Calendar.getInstance();
          cal46.setTime(new Date((long) dayTimestamps[scanNo - 1] * 1000));
          if (cal46.get(1) == year)
          {
            if (scanNo != 1)
            {
              stamp = scanNo - 1;
              if (flag)
                stamp = 1;
            }
            else
            {
              stamp = 1;
            }
            scanNo = lastIndex;
          }
          scanNo++;
          if (flag)
            break;
        }
        int entryNo = (int) stamp;
        while (lastIndex >= entryNo)
        {
          Calendar earlyDay = Calendar.getInstance();
          earlyDay.setTime(new Date((long) (dayTimestamps[entryNo - 1] + (minCycleDays - 20) * 86400) * 1000));
          if (earlyDay.get(1) == year)
          {
            if (dayMarks[earlyDay.get(2)][earlyDay.get(5) - 1] < 10)
              dayMarks[earlyDay.get(2)][earlyDay.get(5) - 1] = 1;
          }
          Calendar earlyDay2 = Calendar.getInstance();
          earlyDay2.setTime(new Date((long) (dayTimestamps[entryNo - 1] + (minCycleDays - 19) * 86400) * 1000));
          if (earlyDay2.get(1) == year)
          {
            if (dayMarks[earlyDay2.get(2)][earlyDay2.get(5) - 1] < 10)
              dayMarks[earlyDay2.get(2)][earlyDay2.get(5) - 1] = 1;
          }
          Calendar lateDay = Calendar.getInstance();
          lateDay.setTime(new Date((long) (dayTimestamps[entryNo - 1] + (maxCycleDays - 10) * 86400) * 1000));
          if (lateDay.get(1) == year)
          {
            if (dayMarks[lateDay.get(2)][lateDay.get(5) - 1] < 10)
              dayMarks[lateDay.get(2)][lateDay.get(5) - 1] = 1;
          }
          Calendar lateDay2 = Calendar.getInstance();
          lateDay2.setTime(new Date((long) (dayTimestamps[entryNo - 1] + (maxCycleDays - 9) * 86400) * 1000));
          if (lateDay2.get(1) == year)
          {
            if (dayMarks[lateDay2.get(2)][lateDay2.get(5) - 1] < 10)
              dayMarks[lateDay2.get(2)][lateDay2.get(5) - 1] = 1;
          }
          int offset = minCycleDays - 18;
          while (maxCycleDays - 11 >= offset)
          {
            Calendar windowDay = Calendar.getInstance();
            windowDay.setTime(new Date((long) (dayTimestamps[entryNo - 1] + offset * 86400) * 1000));
            if (windowDay.get(1) == year && dayMarks[windowDay.get(2)][windowDay.get(5) - 1] < 10)
              dayMarks[windowDay.get(2)][windowDay.get(5) - 1] = 2;
            offset++;
            if (flag)
              break;
          }
          Calendar midDay = Calendar.getInstance();
          midDay.setTime(new Date((long) (dayTimestamps[entryNo - 1] + (periodDays - 14) * 86400) * 1000));
          if (midDay.get(1) == year && dayMarks[midDay.get(2)][midDay.get(5) - 1] < 10)
            dayMarks[midDay.get(2)][midDay.get(5) - 1] = 3;
          entryNo++;
          if (flag)
            return;
        }
      }
    }
  }
 
  public static void fillYearMarks(int intYear)
    throws Exception
  {
    boolean flag = BigNumber.stopped;
    currentStore = RecordStoreUtil.openStore(intYear + strings[80]);
    int monthNo = 1;
    while (12 >= monthNo)
    {
      int dayNo = 1;
      while (31 >= dayNo)
      {
        dayMarks[monthNo - 1][dayNo - 1] = 0;
        dayNo += 1;
        if (flag)
          break;
      }
      monthNo += 1;
      if (flag)
        break;
    }
    if (RecordStoreUtil.recordCount(currentStore) == 0)
    {
      RecordStoreUtil.closeStore(currentStore);
      RecordStoreUtil.deleteStore(intYear + strings[80]);
      if (!flag)
        return;
    }
    int recNo = 1;
    while (RecordStoreUtil.recordCount(currentStore) >= recNo)
    {
      long stamp = Long.parseLong(RecordStoreUtil.readRecord(currentStore, recNo));
      Calendar cal = Calendar.getInstance();
      cal.setTime(new Date((long) stamp * 1000));
      Calendar cal1 = Calendar.getInstance();
      cal1.setTime(new Date((long) stamp * 1000));
      dayMarks[cal.get(2)][cal1.get(5) - 1] = stamp;
      recNo += 1;
      if (flag)
        break;
    }
    RecordStoreUtil.closeStore(currentStore);
  }
 
  public static void saveYearMarks(int yearToSave)
    throws Exception
  {
    boolean flag = BigNumber.stopped;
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
        if (flag)
          break;
      }
      monthNo += 1;
      if (flag)
        break;
    }
    if (RecordStoreUtil.recordCount(currentStore) == 0)
    {
      RecordStoreUtil.closeStore(currentStore);
      RecordStoreUtil.deleteStore(yearToSave + strings[80]);
      if (!flag)
        return;
    }
    RecordStoreUtil.closeStore(currentStore);
  }
 
  private static char[] prepareChars(String text)
  {
    char[] chars = text.toCharArray();
    if (chars.length < 2 && chars.length != 0)
      chars[0] = (char) (chars[0] ^ 0x2C);
    return chars;
  }
 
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

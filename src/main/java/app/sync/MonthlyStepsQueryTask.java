/*
 * Produces one month of daily step counts and an average for a StepDataManager chart. It first
 * sends cached data, or a zero-filled month, so the chart has something at once. It then rebuilds
 * the month, unless the cache holds a past month. The keys set under owner.lock lets only one
 * rebuild per month key run at a time, and the owner monitor guards the rebuild itself. The result
 * is cached when owner.enabled is set and is sent through updateChart.
 */
package app.sync;

import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public final class MonthlyStepsQueryTask implements Runnable {
      public final StepDataManager owner;
      public final int year;
      public final int month;

      public MonthlyStepsQueryTask(StepDataManager owner, int year, int month) {
          this.owner = owner;
          this.year = year;
          this.month = month;
      }

      @Override
      public final void run() {
          StepDataManager owner = this.owner;
          int year = this.year;
          int month = this.month;
          String.format("%s, queryMonthlySteps().runnable() called", "ActivityUtility");
          // month is zero-based like Calendar.MONTH, which is why the current-month check below
          // subtracts one from getCurrentMonth.
          if (owner.enabled && owner.valuesByKey.containsKey(owner.formatMonthDay(year, month))) {
              String.format("%s, send cache data", "ActivityUtility");
              owner.updateChart(year, month, owner.valuesByKey.get(owner.formatMonthDay(year, month)));
              // cached data is final except for the current month
              if (year != StepDataManager.getCurrentYear() || month != StepDataManager.getCurrentMonth() - 1) {
                  return;
              }
          } else {
              String.format("%s, send default data before querying", "ActivityUtility");
              Calendar calendar = Calendar.getInstance();
              // Day 1 is set before the month so that a day past the target month's length cannot
              // roll the date over. On the 31st, setting February alone would land in March. The
              // zero list has one entry per day, for example 29 in a leap-year February.
              calendar.set(Calendar.DAY_OF_MONTH, 1);
              calendar.set(Calendar.YEAR, year);
              calendar.set(Calendar.MONTH, month);
              List<Long> zeros = Collections.nCopies(calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 0L);
              ArrayList<Long> defaults = new ArrayList<>(zeros);
              owner.updateChart(year, month, owner.new ValuesWithTotal(defaults, 0L));
          }
          int displayMonth;
          boolean shouldQuery;
          // keys, guarded by lock, allows one query per month key at a time. A
          // duplicate request gets only the early data sent above.
          synchronized (owner.lock) {
              // displayMonth is one-based and is used only for message formatting.
              displayMonth = month + 1;
              String.format("%s.prepareQuerying(%d, %d)", "ActivityUtility", year, displayMonth);
              if (owner.keys.contains(owner.formatMonthDay(year, month))) {
                  String.format("%s, prepareQuerying() cancel the coming request, [year:%d, month:%d]", "ActivityUtility",
                          Integer.valueOf(year), Integer.valueOf(displayMonth));
                  shouldQuery = false;
              } else {
                  owner.keys.add(owner.formatMonthDay(year, month));
                  shouldQuery = true;
              }
          }
          if (shouldQuery) {
              StepDataManager.ValuesWithTotal result;
              synchronized (owner) {
                  Calendar calendar = Calendar.getInstance();
                  calendar.set(Calendar.DAY_OF_MONTH, 1);
                  calendar.set(Calendar.YEAR, year);
                  calendar.set(Calendar.MONTH, month);
                  int dayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                  ArrayList<Long> steps;
                  long totalSteps;
                  // The cached current-month path reuses the cache and refreshes only the last two
                  // days. Any other month is rebuilt day by day.
                  if (year == StepDataManager.getCurrentYear() && month == StepDataManager.getCurrentMonth() - 1
                          && owner.enabled && owner.valuesByKey.containsKey(owner.formatMonthDay(year, month))) {
                      // refresh today's and yesterday's values in the cached month
                      List<Long> cached = owner.valuesByKey.get(owner.formatMonthDay(year, month)).values;
                      steps = new ArrayList<>(cached);
                      // The index is day-of-month minus one. On the 15th, index 14 gets
                      // currentSteps and index 13 gets yesterday's count. On the 1st there is no
                      // yesterday in this month, so only today is set. A negative getLastDaySteps
                      // keeps the cached value.
                      steps.set(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1, owner.currentSteps);
                      if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 2 >= 0) {
                          long yesterdaySteps = owner.service.getLastDaySteps();
                          if (yesterdaySteps >= 0L) {
                              steps.set(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 2, yesterdaySteps);
                          }
                      }
                      String.format("%s, use daily steps = %d", "ActivityUtility", Long.valueOf(owner.currentSteps));
                      totalSteps = 0L;
                      for (Long daySteps : steps) {
                          long value = daySteps;
                          // Only positive days count toward the total, so negative entries do not
                          // reduce it.
                          if (value > 0L) {
                              totalSteps += value;
                          }
                      }
                  } else {
                      steps = new ArrayList<>();
                      totalSteps = 0L;
                      for (int day = 1; day <= dayCount; day++) {
                          Calendar dayCalendar = Calendar.getInstance();
                          dayCalendar.set(year, month, day);
                          long daySteps;
                          // Future days are zero, today uses the live currentSteps, and earlier
                          // days come from getSumOfStepsByDay.
                          if (dayCalendar.after(Calendar.getInstance())) {
                              daySteps = 0L;
                          } else if (DateUtils.isToday(dayCalendar.getTimeInMillis())) {
                              String.format("%s, use daily steps = %d", "ActivityUtility", Long.valueOf(owner.currentSteps));
                              daySteps = owner.currentSteps;
                          } else {
                              daySteps = owner.getSumOfStepsByDay(year, month, day);
                          }
                          String.format("%s, getStoredMonthlySteps(), year = %d, month = %d, day = %d, steps = %d",
                                  "ActivityUtility", Integer.valueOf(year), Integer.valueOf(displayMonth), Integer.valueOf(day),
                                  Long.valueOf(daySteps));
                          steps.add(Long.valueOf(daySteps));
                          if (daySteps > 0L) {
                              totalSteps += daySteps;
                          }
                      }
                  }
                  long averageSteps;
                  long startTime;
                  // An average is computed only when there are some steps and a known tracking
                  // start time. Otherwise dayCount and the average are both zero.
                  if (totalSteps > 0L && (startTime = owner.service.getWatchEnableTime()) > 0L) {
                      // count only the days between the tracking start and today
                      Calendar startCalendar = Calendar.getInstance();
                      startCalendar.setTimeInMillis(startTime);
                      Calendar today = Calendar.getInstance();
                      // The divisor counts only days with tracking on. In the start month it runs
                      // from the start day to today, or to the month's end for a past month. For
                      // example, a start on the 10th with today the 25th gives 16 days. A current
                      // month that follows the start month counts days 1 through today.
                      if (year == startCalendar.get(Calendar.YEAR) && month == startCalendar.get(Calendar.MONTH)) {
                          int count;
                          if (year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH)) {
                              int day = startCalendar.get(Calendar.DAY_OF_MONTH);
                              count = 0;
                              for (; day <= today.get(Calendar.DAY_OF_MONTH); day++) {
                                  count++;
                              }
                          } else {
                              int day = startCalendar.get(Calendar.DAY_OF_MONTH);
                              count = 0;
                              for (; day <= dayCount; day++) {
                                  count++;
                              }
                          }
                          dayCount = count;
                      } else if (year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH)) {
                          dayCount = 0;
                          for (int day = 1; day <= today.get(Calendar.DAY_OF_MONTH); day++) {
                              dayCount++;
                          }
                      } else if (year <= startCalendar.get(Calendar.YEAR)
                              && (year != startCalendar.get(Calendar.YEAR) || month <= startCalendar.get(Calendar.MONTH))) {
                          dayCount = 0;
                      }
                      if (dayCount > 0) {
                          // Integer division drops the remainder, so 1,000 steps over 3 days gives
                          // 333.
                          averageSteps = totalSteps / dayCount;
                      } else {
                          averageSteps = 0L;
                      }
                  } else {
                      dayCount = 0;
                      averageSteps = 0L;
                  }
                  String.format("%s, getMonthlySteps(), totalSteps = %d, count = %d, averageStep = %d", "ActivityUtility",
                          Long.valueOf(totalSteps), Integer.valueOf(dayCount), Long.valueOf(averageSteps));
                  result = owner.new ValuesWithTotal(steps, averageSteps);
              }
              // Results are cached only when owner.enabled is set, but the chart receives them
              // either way.
              if (owner.enabled) {
                  owner.valuesByKey.put(owner.formatMonthDay(year, month), result);
              }
              String.format("%s, send queried data", "ActivityUtility");
              owner.updateChart(year, month, result);
              // Releasing the key lets a later request for this month query again.
              synchronized (owner.lock) {
                  if (owner.keys.contains(owner.formatMonthDay(year, month))) {
                      owner.keys.remove(owner.formatMonthDay(year, month));
                  }
              }
          }
      }
}

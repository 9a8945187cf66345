/*
 * Builds two parallel six-item lists covering today and the five days after it: one of MM/dd dates
 * and one of weekday names from string resources. Each method walks a Calendar forward one day at
 * a time from the current time. Item i of one list therefore matches item i of the other when both
 * are called on the same date.
 */
package com.calbevex.easytouch.pink.util;

import android.content.Context;

import com.calbevex.easytouch.pink.R;
import com.calbevex.simpletools.common.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class CalendarUtils {
    private static final String logTag = "CalendarUtils";

    public static List<String> getUpcomingDates() {
        List<String> dates = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        Date dateFirst = calendar.getTime();
        // add carries into month and year. Starting on December 30, the list reads 12/30, 12/31,
        // 01/01, 01/02, 01/03, 01/04; the year itself is not shown.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date dateSec = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date dateThi = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date dateFou = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date dateFiv = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date dateSix = calendar.getTime();

        String dateStrFirst = formatDate(dateFirst);
        String dateStrSec = formatDate(dateSec);
        String dateStrThi = formatDate(dateThi);
        String dateStrFou = formatDate(dateFou);
        String dateStrFiv = formatDate(dateFiv);
        String dateStrSix = formatDate(dateSix);

        dates.add(dateStrFirst);
        dates.add(dateStrSec);
        dates.add(dateStrThi);
        dates.add(dateStrFou);
        dates.add(dateStrFiv);
        dates.add(dateStrSix);
        System.out.println(dates.toString());
        return dates;
    }

    /**
     * Needs the Context only to load the weekday strings. On a Friday, it returns the resource
     * names for Friday through Wednesday, in order.
     */
    public static List<String> getUpcomingWeekdays(final Context context) {
        List<String> weekdays = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        Date dateFirst = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date dateSec = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date dateThi = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date dateFou = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date dateFiv = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date dateSix = calendar.getTime();

        String weekdayFirst = getWeekdayName(context, dateFirst);
        String weekdaySec = getWeekdayName(context, dateSec);
        String weekdayThi = getWeekdayName(context, dateThi);
        String weekdayFou = getWeekdayName(context, dateFou);
        String weekdayFiv = getWeekdayName(context, dateFiv);
        String weekdaySix = getWeekdayName(context, dateSix);

        weekdays.add(weekdayFirst);
        weekdays.add(weekdaySec);
        weekdays.add(weekdayThi);
        weekdays.add(weekdayFou);
        weekdays.add(weekdayFiv);
        weekdays.add(weekdaySix);
        System.out.println(weekdays.toString());
        return weekdays;
    }

    private static String formatDate(final Date date) {
        String mDate = "";
        try {
            // MM/dd is formatted in the default locale. If formatting throws, the failure is
            // logged and that entry is an empty string.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
            mDate = sdf.format(date);
        } catch (Exception e) {
            Logger.logException(logTag, e);
            e.printStackTrace();
        }
        return mDate;
    }

    private static String getWeekdayName(final Context context,
            final Date date) {

        String weekBack = "";

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so every case below is reachable and
        // the default leaves the empty string only for values outside that range.
        final int day = cal.get(Calendar.DAY_OF_WEEK);

        switch (day) {
            case Calendar.SUNDAY:
                weekBack = context.getResources().getString(R.string.str_sun);
                break;
            case Calendar.MONDAY:
                weekBack = context.getResources().getString(R.string.str_mon);
                break;
            case Calendar.TUESDAY:
                weekBack = context.getResources().getString(R.string.str_tue);
                break;
            case Calendar.WEDNESDAY:
                weekBack = context.getResources().getString(R.string.str_wed);
                break;
            case Calendar.THURSDAY:
                weekBack = context.getResources().getString(R.string.str_thur);
                break;
            case Calendar.FRIDAY:
                weekBack = context.getResources().getString(R.string.str_fri);
                break;
            case Calendar.SATURDAY:
                weekBack = context.getResources().getString(R.string.str_sat);
                break;
            default:
                break;
        }
        return weekBack;
    }
}

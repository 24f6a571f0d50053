/*
 * Reads the current time, either in UTC or in the device's default zone, and passes it to a
 * callback as separate fields plus epoch milliseconds. GetCurrentDate uses java.util.Calendar
 * below Android API 26 and java.time from API 26 on. It fills a fresh DateStruct through the
 * matching private helper, then calls IDateStruct.ActionDateStruct once with it. The two paths
 * number months differently: Calendar counts from 0, LocalDateTime from 1.
 */
package com.altefen.time;

import android.os.Build;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.TimeZone;

public class AndroidTimer {
    public interface IDateStruct {
        void ActionDateStruct(DateStruct dateStruct);
    }

    /**
     * Copies each Calendar field as is, so March comes out as 2 here, and takes timeMills from the
     * Calendar's own instant.
     */
    private void GetDatestructByCalendar(DateStruct dateStruct, Calendar calendar) {
        dateStruct.year = calendar.get(Calendar.YEAR);
        dateStruct.month = calendar.get(Calendar.MONTH);
        dateStruct.day = calendar.get(Calendar.DAY_OF_MONTH);
        dateStruct.hour = calendar.get(Calendar.HOUR_OF_DAY);
        dateStruct.minute = calendar.get(Calendar.MINUTE);
        dateStruct.second = calendar.get(Calendar.SECOND);
        dateStruct.milliSecond = calendar.get(Calendar.MILLISECOND);
        dateStruct.timeMills = calendar.getTimeInMillis();
    }


    private void GetDatestructByLocalTime(DateStruct dateStruct, LocalDateTime localDateTime) {
        // java.time needs API 26, so below it the struct is left untouched. Unlike the Calendar
        // helper, this one never sets timeMills, so the caller has to fill it in afterwards.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        dateStruct.year = localDateTime.getYear();
        dateStruct.month = localDateTime.getMonth().getValue();
        dateStruct.day = localDateTime.getDayOfMonth();
        dateStruct.hour = localDateTime.getHour();
        dateStruct.minute = localDateTime.getMinute();
        dateStruct.second = localDateTime.getSecond();
        // Truncates nanoseconds to whole milliseconds: 123,456,789 ns gives 123.
        dateStruct.milliSecond = localDateTime.getNano() / 1000000;
    }

    public void GetCurrentDate(boolean isUtc, IDateStruct dateStruct) {
        DateStruct date = new DateStruct();
        // UTC 기준 현재 시간을 가져옴
        if (isUtc) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Calendar calendarUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                GetDatestructByCalendar(date, calendarUtc);
            } else {
                LocalDateTime localDateTime = LocalDateTime.now(Clock.systemUTC());
                GetDatestructByLocalTime(date, localDateTime);

                // UTC's wall clock read back at UTC gives the epoch milliseconds of now.
                date.timeMills = localDateTime.atZone(ZoneId.ofOffset("UTC", ZoneOffset.ofHours(0))).toInstant().toEpochMilli();
            }
        } else {
            // 클라이언트 타임존 기준 시간을 가져옴
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                GetDatestructByCalendar(date, calendar);
            } else {
                LocalDateTime localDateTime = LocalDateTime.now(Clock.systemDefaultZone());
                GetDatestructByLocalTime(date, localDateTime);

                // The zone's wall clock read back in the same zone: epoch milliseconds, as above.
                date.timeMills = localDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            }
        }

        // The callback runs on the calling thread, before this method returns.
        dateStruct.ActionDateStruct(date);
    }
}

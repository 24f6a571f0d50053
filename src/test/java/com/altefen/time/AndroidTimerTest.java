/*
 * Checks that AndroidTimer.GetCurrentDate, for both UTC and the default zone, passes its callback
 * a date whose fields match that zone's wall clock and whose timeMills matches the epoch
 * milliseconds, each within three seconds of the test's own clock.
 */
package com.altefen.time;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AndroidTimerTest {
    private final TimeZone savedZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void utcAndLocalDatesAreTheirWallClocksAndTheEpochMillisecondsOfNow() {
        // Seoul is nine hours ahead of UTC, so a date that ignored isUtc would miss the
        // three-second check in one of the two passes.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        for (boolean isUtc : new boolean[] {true, false}) {
            // The one-slot array lets the lambda store the date. If the callback has not run by
            // the time GetCurrentDate returns, got[0] is null and the next line throws.
            DateStruct[] got = new DateStruct[1];
            new AndroidTimer().GetCurrentDate(isUtc, date -> got[0] = date);

            assertTrue(Math.abs(System.currentTimeMillis() - got[0].timeMills) < 3000);
            LocalDateTime wallClock = LocalDateTime.now(isUtc ? ZoneOffset.UTC : ZoneId.of("Asia/Seoul"));
            // The milliSecond field is scaled to nanoseconds, so 250 ms becomes 250,000,000 ns.
            LocalDateTime given = LocalDateTime.of(got[0].year, got[0].month, got[0].day, got[0].hour,
                    got[0].minute, got[0].second, got[0].milliSecond * 1000000);
            assertTrue(Math.abs(Duration.between(given, wallClock).toMillis()) < 3000);
        }
    }
}

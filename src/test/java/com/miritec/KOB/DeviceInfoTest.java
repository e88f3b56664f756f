/*
 * Checks the device-info helpers of CustomLocalNotifications under Robolectric: locale names for a
 * set default locale, uptime against the shadowed system clock, and free heap against Runtime
 * figures.
 */
package com.miritec.KOB;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import java.time.Duration;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void reportsLocaleUptimeAndHeap() {
        Locale.setDefault(Locale.FRANCE);
        assertEquals("French", CustomLocalNotifications.GetLanguage());
        assertEquals("France", CustomLocalNotifications.GetCountry());

        long uptime = CustomLocalNotifications.GetUptime();
        assertEquals(SystemClock.elapsedRealtime(), uptime);
        // Robolectric's clock moves only when told to, so advancing it 90 s must raise the uptime
        // by exactly 90,000 ms.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(90));
        assertEquals(uptime + 90_000, CustomLocalNotifications.GetUptime());

        Runtime runtime = Runtime.getRuntime();
        long expected = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        long heap = CustomLocalNotifications.GetAvailableHeapMemory();
        // The delta 16 << 20 allows 16 MiB of drift, since the heap can change between the two
        // reads.
        assertEquals((double) expected, heap, 16 << 20);
    }
}

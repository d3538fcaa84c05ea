/*
 * Checks the static fields the application fills at startup (channel, game link, update mirror
 * URLs) and the advertising id fallback, which is computed in the background and stored in prefs
 * under "adId".
 */
package com.evnovia.casino777;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlotApplicationTest {

    @Test
    public void startBuildsChannelLinkMirrorsAndKeepsAdIdFallback() throws Exception {
        // Robolectric creates the application before the test runs, so its startup has already
        // happened.
        SlotApplication app = (SlotApplication) RuntimeEnvironment.getApplication();
        assertEquals("H5BRAPK99", SlotApplication.CHANNEL);
        assertEquals("https://game-portal.example/ch_h5brapk99/100000/game", SlotApplication.GAME_LINK);
        for (String url : SlotApplication.UPDATE_URL) {
            // The URL is the failure message, so a bad mirror shows itself.
            assertTrue(url, url.contains("/conf/") && url.endsWith("H5BRAPK99.json"));
        }
        // no Play services here: the id falls back to the md5 of a random UUID, kept in prefs
        for (int i = 0; i < 100 && app.getStringSharedPreferences("adId").isEmpty(); i++) {
            // Waits up to 100 rounds of 50 ms (about 5 s) for the id, idling the main looper so
            // posted work can store it.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String adId = app.getStringSharedPreferences("adId");
        // 32 lowercase hex digits, the form of an md5 hex string.
        assertTrue(adId, adId.matches("[0-9a-f]{32}"));
        assertEquals(adId, SlotApplication.GOOGLE_ADID);
    }
}

/*
 * Checks Util's duration, played-length, mid-roll, price, mail and name helpers, and
 * LanguagePreference's stored translations, each against fixed inputs and expected outputs.
 * Robolectric supplies the application Context the translation storage needs.
 */
package com.home.tvod;

import android.content.Context;

import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.Util;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The parsing and checking rules of Util and LanguagePreference that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void durationsAreReadAsSecondsAndShownShort() {
        // 1 h × 3600 + 30 min × 60 + 5 s = 5405 seconds; text that is not a duration gives 0.
        assertEquals(5405, Util.getVideoDurationInt("01:30:05", Util.DURATION.TOTAL_SEC));
        assertEquals(0, Util.getVideoDurationInt("soon", Util.DURATION.TOTAL_SEC));
        assertEquals("1h 30m", Util.formatVideoDuration("01:30:00", Util.DURATION_FORMAT.STANDARD));
        assertEquals("3m 20s", Util.formatVideoDuration("00:03:20", Util.DURATION_FORMAT.STANDARD));
        assertEquals("", Util.formatVideoDuration("null", Util.DURATION_FORMAT.STANDARD));
        // 3723 s = 3600 + 120 + 3, shown as 1:02:03, with the hour not padded.
        assertEquals("1:02:03", Util.convertSecondsToHMmSs(3723));
    }

    @Test
    public void playedLengthIsWholeSecondsAndZeroWhenUnreadable() {
        // A decimal is cut to whole seconds (125.7 gives 125), and 00:02:05 gives 2 × 60 + 5 =
        // 125.
        assertEquals(125, Util.parsePlayedLength("125.7"));
        assertEquals(125, Util.parsePlayedLength("00:02:05"));
        assertEquals(0, Util.parsePlayedLength("none"));
        assertEquals(0, Util.parsePlayedLength(null));
    }

    @Test
    public void midRollPointsAreSecondsInOrderWithoutRepeats() {
        // "00:05:00" is 300 seconds, the same as the next entry, so the result keeps one "300"
        // followed by "600".
        assertEquals(Arrays.asList("300", "600"), Util.processMidRollData("[\"00:05:00\",\"300\",\"600\"]"));
        assertTrue(Util.processMidRollData("").isEmpty());
    }

    @Test
    public void pricesCarryTheirCurrencyAndNoPriceShowsNothing() {
        // The currency symbol is put before the amount, and the amount is given two decimals.
        assertEquals("R29.00", Util.formatPrice("29", "R"));
        assertEquals("", Util.formatPrice("null", "R"));
    }

    @Test
    public void mailAndNameChecks() {
        assertTrue(Util.isValidMail(" user@example.com "));
        assertFalse(Util.isValidMail("user@"));
        assertFalse(Util.lacksFullName("Anna Smit"));
        assertTrue(Util.lacksFullName(" 123 "));
    }

    @Test
    public void translationsAreStoredAndReadWithTheirDefaults() throws JSONException {
        Context context = RuntimeEnvironment.getApplication();
        LanguagePreference stored = new LanguagePreference(context);
        // LOGIN is null in the JSON, so reading it below falls back to its default. The
        // translations are written through one instance and read through the shared one, so they
        // must go to storage that both read.
        Util.parseLanguage(stored, "{\"HOME\":\"Tuis\",\"LOGIN\":null}", "af");
        LanguagePreference shared = LanguagePreference.getLanguagePreference(context);
        assertEquals("Tuis", shared.getTextofLanguage("HOME", "Home"));
        assertEquals("Login", shared.getTextofLanguage("LOGIN", "Login"));
        assertEquals("Search", stored.getTextofLanguage("TEXT_SEARCH_PLACEHOLDER", "Search"));
    }
}

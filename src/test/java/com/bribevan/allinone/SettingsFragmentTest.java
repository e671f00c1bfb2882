/*
 * Opens the settings tab of Main and checks three things. The first is the summaries and stored
 * defaults plus the intents started by the about, rate and share entries. The second is the
 * rewarded offer extending a saved no-ads deadline. The third is a theme change that finishes Main
 * and relaunches it styled in the new theme. Each test builds a fresh Main through showSettings,
 * which also sets the main field that the intent checks read from.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings tab of Main (R.xml.settings). */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * One day in milliseconds, 86,400,000; the long literal keeps the product from overflowing int
     * once multiplied by 7.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private final Context app = RuntimeEnvironment.getApplication();
    private Main main;

    /**
     * Taps the nav menu item and then fetches the settings fragment by its "menu" tag, so the tap
     * must happen before the lookup.
     */
    private SettingsFragment showSettings() {
        main = Robolectric.buildActivity(Main.class).setup().get();
        MainTest.tap(main, R.id.menu_nav);
        return (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("menu");
    }

    private String summary(SettingsFragment settings, String key) {
        // String.valueOf turns a missing summary into the text "null" instead of throwing.
        return String.valueOf(settings.findPreference(key).getSummary());
    }

    @Test
    public void keysShowTheirChoicesAndTheLinksOpenTheStoreAndTheShareSheet() {
        SettingsFragment settings = showSettings();
        assertEquals("Classic", summary(settings, "theme"));
        assertEquals("Device default", summary(settings, "format"));
        assertEquals("Basic", summary(settings, "calculatormode"));
        assertEquals("6", summary(settings, "decimal_place"));
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        // The getBoolean fallbacks are the opposite of the expected values, so this passes only if
        // sound and vibration are actually stored, as false and true.
        assertEquals("0 6 false true", defaults.getString("theme", null) + " " + defaults.getString("decimal_place", null)
                + " " + defaults.getBoolean("sound", true) + " " + defaults.getBoolean("vibration", false));

        Preference about = settings.findPreference("menu_about");
        assertEquals("All in One Calculator 1.0", about.getTitle().toString());
        about.performClick();
        // The about entry opens the app's store page through the store's own package.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.bribevan.allinone com.android.vending", store.getDataString() + " " + store.getPackage());
        settings.findPreference("menu_rate").performClick();
        assertEquals("market://details?id=com.bribevan.allinone", shadowOf(main).getNextStartedActivity().getDataString());
        settings.findPreference("share_app").performClick();
        // Sharing goes through a chooser that wraps the plain-text send intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", share.getAction() + " " + share.getType());
        // Only the app id is checked, not the full share message.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.bribevan.allinone"));
    }

    @Test
    public void theRewardedOfferAddsSevenDaysToWhatIsLeft() {
        SharedPreferences saved = app.getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long until = System.currentTimeMillis() + 2 * DAY;
        // commit() writes synchronously, so the deadline is saved before the fragment reads it on
        // creation.
        saved.edit().putLong("noad_until", until).commit();
        SettingsFragment settings = showSettings();
        Preference reward = settings.findPreference("reward");
        assertEquals(app.getString(R.string.txt_setting_adShowWatch), reward.getTitle().toString());
        // The deadline lies two days ahead, so the summary counts 2 days.
        assertEquals("No ads for 2 days", summary(settings, "reward"));
        reward.performClick();
        // The seven days are added to the saved deadline, not to now: 2 + 7 = 9 days.
        assertEquals(until + 7 * DAY, saved.getLong("noad_until", 0));
        assertEquals("No ads for 9 days", ShadowToast.getTextOfLatestToast());
        // The rewarded ad is used up, so a second tap reports that none is loaded.
        reward.performClick();
        assertEquals(app.getString(R.string.txt_setting_adNotLoaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingAnotherThemeRelaunchesTheAppInIt() {
        ListPreference theme = showSettings().findPreference("theme");
        // Setting the value fires the same change handling as a user's choice.
        theme.setValue("1");
        assertEquals("Dark", theme.getSummary().toString());
        assertTrue(main.isFinishing());
        Intent relaunch = shadowOf(main).getNextStartedActivity();
        assertEquals(Main.class.getName(), relaunch.getComponent().getClassName());
        // Masking keeps just the two flags, so other flags on the intent do not break the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                relaunch.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        // Building Main from the relaunch intent applies the newly saved theme.
        main = Robolectric.buildActivity(Main.class, relaunch).setup().get();
        int dark = Color.parseColor(new ThemeColors(ThemeColors.ThemeStyle.DARK).getBackgroundColor());
        assertEquals(dark, ((ColorDrawable) main.findViewById(R.id.base_app).getBackground()).getColor());
        // 0xFF000000 is opaque black; it is negative as an int, and so is the colour returned, so
        // the two compare equal.
        assertEquals(0xFF000000, ((ColorDrawable) main.findViewById(R.id.calculator_layout).getBackground()).getColor());
    }
}

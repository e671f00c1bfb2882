/*
 * Checks the settings activity: the decimal-places choice is stored where the basic calculator
 * reads it, the preferences survive a rotation, and the rewarded video grants seven ad-free days
 * once. Preferences are looked up in the fragment hosted in prefFragment.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskSettingsTest {

    /**
     * Returns null if no preference has the given key.
     */
    private static Preference preference(TaskSettings settings, String key) {
        return ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.prefFragment)).findPreference(key);
    }

    @Test
    public void chosenDecimalPlacesAreStoredWhereBasicReadsThem() {
        TaskSettings settings = Robolectric.buildActivity(TaskSettings.class).setup().get();
        Preference decimals = preference(settings, "decimal_place");
        // No stored choice reads as Default.
        assertEquals("Default", decimals.getSummary().toString());

        decimals.performClick();
        // Runs pending transactions so the choice dialog is up before it is looked up.
        settings.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(2);
        ShadowLooper.idleMainLooper();
        // The list row at index 2 stores 2 under dpv; the fallback of 6 would show if nothing were
        // stored.
        assertEquals(2, settings.getSharedPreferences("saved_data", 0).getInt("dpv", 6));
        // After a choice the activity finishes and starts Main.
        assertTrue(settings.isFinishing());
        assertEquals(Main.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        Basic basic = Robolectric.buildActivity(Basic.class).setup().get();
        for (int key : new int[] {R.id.btn_1, R.id.btn_divide, R.id.btn_3, R.id.btn_equals}) basic.findViewById(key).performClick();
        // With two places, 1 ÷ 3 shows as 0.33.
        assertEquals("0.33", ((TextView) basic.findViewById(R.id.txt_out)).getText().toString());
    }

    @Test
    public void aRotationKeepsTheSettingsShowing() {
        RuntimeEnvironment.setQualifiers("+land");
        // recreate() rebuilds the activity the way a rotation does.
        TaskSettings settings = Robolectric.buildActivity(TaskSettings.class).setup().recreate().get();
        assertEquals("Default", preference(settings, "decimal_place").getSummary().toString());
    }

    @Test
    public void rewardVideoGivesSevenDaysWithoutAds() {
        TaskSettings settings = Robolectric.buildActivity(TaskSettings.class).setup().get();
        Preference reward = preference(settings, "reward");
        assertEquals("Watch a video: 7 days without ads", reward.getTitle().toString());
        assertEquals("\u25B6\uFE0F", reward.getSummary().toString());

        long before = System.currentTimeMillis();
        // The deadline counts from now, bounded by the times read before the tap and after it.
        reward.performClick();
        assertEquals("No ads for 7 days", ShadowToast.getTextOfLatestToast());
        long noAdUntil = settings.getSharedPreferences("saved_data", 0).getLong("noad_until", 0);
        // 7 × 86,400,000 ms is seven days.
        assertTrue(noAdUntil >= before + 7 * 86400000L && noAdUntil <= System.currentTimeMillis() + 7 * 86400000L);

        // The ad was used up: a second tap finds none loaded.
        reward.performClick();
        assertEquals("The video is not loaded yet. Please try again later.", ShadowToast.getTextOfLatestToast());
    }
}

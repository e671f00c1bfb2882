/*
 * Runs the Main activity under Robolectric to check its bottom tabs and the counters it keeps in
 * saved_data for ad and review prompts. Tabs are tapped by view id and the looper is idled so
 * fragment changes finish, and the visible fragment is found by tag. Prompt tests seed counts and
 * dates before setup, advance the looper clock 15 seconds to fire the delayed prompt, and then
 * inspect preferences, dialogs and toasts.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import org.robolectric.android.controller.ActivityController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * One day in milliseconds, used to place seeded dates whole days in the past.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private final Context app = RuntimeEnvironment.getApplication();

    private SharedPreferences saved() {
        return app.getSharedPreferences("saved_data", Context.MODE_PRIVATE);
    }

    /**
     * Clicks a tab and runs pending main-looper work, so the fragment switch is finished before
     * any assertion.
     */
    static void tap(Main main, int tab) {
        main.findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Concatenates the tags of every visible fragment among the four tab tags. One shown tab
     * yields just its tag, and two would yield a joined string that fails the comparison.
     */
    private static String shownTab(Main main) {
        FragmentManager fragments = main.getSupportFragmentManager();
        String shown = "";
        for (String tag : new String[]{"menu", "calc", "more", "fav"})
            if (fragments.findFragmentByTag(tag) != null && fragments.findFragmentByTag(tag).isVisible()) shown += tag;
        return shown;
    }

    @Test
    public void tabsSwitchScreensAndARepeatCalculatorTapSwitchesModeWithoutRelaunching() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // A fresh start shows the calculator tab first.
        assertEquals("calc", shownTab(main));
        tap(main, R.id.more_nav);
        assertEquals("more", shownTab(main));
        // The selected tab's label takes this highlight colour.
        assertEquals(0xff4286f4, ((TextView) main.findViewById(R.id.more_nav)).getCurrentTextColor());
        tap(main, R.id.fav_list_nav);
        assertEquals("fav", shownTab(main));
        tap(main, R.id.menu_nav);
        assertEquals("menu", shownTab(main));
        tap(main, R.id.calc_nav);
        assertEquals("calc", shownTab(main));
        assertEquals(View.GONE, main.findViewById(R.id.ok_key).getVisibility());

        // A second tap on the shown calculator switches it to scientific and rebuilds it in place;
        // the hidden settings screen must not relaunch the app for that change.
        tap(main, R.id.calc_nav);
        // The mode preference flips to "1" and the rebuilt calculator shows its ok key. The
        // activity neither finishes nor starts another one.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("calculatormode", null));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ok_key).getVisibility());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        tap(main, R.id.calc_nav);
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("calculatormode", null));
        assertEquals(View.GONE, main.findViewById(R.id.ok_key).getVisibility());
    }

    @Test
    public void firstRunStartsTheCountersAndAResumeFromAListIsNotCounted() {
        // Seeding calcResumedFrom marks this start as a return from the history list. The
        // operation count must stay at 4, and the marker is removed.
        saved().edit().putString("calcResumedFrom", "history").putInt("count_calcOp", 4).commit();
        Robolectric.buildActivity(Main.class).setup();
        // With no prompt date saved, setup starts the ad-prompt count at 0 and stamps the current
        // time.
        assertEquals(0, saved().getInt("count_adPrompt", -1));
        assertTrue(saved().getLong("date_adPrompt", 0) > 0);
        assertEquals(4, saved().getInt("count_calcOp", -1));
        assertNull(saved().getString("calcResumedFrom", null));
    }

    @Test
    public void anEvenPromptCountShowsAnInterstitialAfter15IdleSeconds() {
        long start = System.currentTimeMillis();
        // The last prompt was three days ago, and the count is the even value 2.
        saved().edit().putLong("date_adPrompt", start - 3 * DAY).putInt("count_adPrompt", 2).commit();
        Robolectric.buildActivity(Main.class).setup();
        assertEquals(1, saved().getInt("count_calcOp", -1));
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // After 15 idle seconds the prompt fires. The count rises to 3, the operation count resets
        // to 0 and the date is restamped. An even count shows an interstitial, so no dialog
        // appears.
        assertEquals(3, saved().getInt("count_adPrompt", -1));
        assertEquals(0, saved().getInt("count_calcOp", -1));
        assertTrue(saved().getLong("date_adPrompt", 0) >= start);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anOddPromptCountOffersTheRewardedAdWhichGivesSevenAdFreeDays() {
        long start = System.currentTimeMillis();
        // With the odd count 1 and six seeded operations, the idle prompt is a dialog offering the
        // rewarded ad.
        saved().edit().putInt("count_calcOp", 6).putLong("date_adPrompt", start).putInt("count_adPrompt", 1).commit();
        Robolectric.buildActivity(Main.class).setup();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_ads_message), ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        assertEquals(2, saved().getInt("count_adPrompt", -1));
        // Accepting sets noad_until about seven days ahead. The one-minute tolerance covers the
        // time that passes during the test.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        long until = saved().getLong("noad_until", 0) - System.currentTimeMillis();
        assertTrue(until > 7 * DAY - 60000 && until <= 7 * DAY);
        assertEquals("Ads disabled for 7 days", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRewardedOfferDismissedWithBackIsNotOfferedAgain() {
        saved().edit().putInt("count_calcOp", 6).putLong("date_adPrompt", System.currentTimeMillis()).putInt("count_adPrompt", 1).commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling, as the back key does, spends the offer. A further interaction and idle
        // period bring no new dialog and leave the count at 2.
        offer.cancel();
        main.onUserInteraction();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertSame(offer, ShadowDialog.getLatestDialog());
        assertEquals(2, saved().getInt("count_adPrompt", -1));
    }

    @Test
    public void theReviewFlowRunsOnceTheWaitAfterInstallHasPassed() {
        long start = System.currentTimeMillis();
        // The review date is ten days old, so setup runs the review flow once and counts it.
        saved().edit().putLong("date_adPrompt", start).putLong("date_reviewPrompt", start - 10 * DAY).commit();
        Robolectric.buildActivity(Main.class).setup();
        assertEquals(1, saved().getInt("count_reviewPrompt", -1));
    }

    @Test
    public void theShownTabIsKeptAcrossARotation() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        tap(controller.get(), R.id.more_nav);
        // Switching to landscape and recreating must restore the More tab's highlight.
        RuntimeEnvironment.setQualifiers("+land");
        Main main = controller.recreate().get();
        assertEquals(0xff4286f4, ((TextView) main.findViewById(R.id.more_nav)).getCurrentTextColor());
        tap(main, R.id.calc_nav);
        assertEquals("calc", shownTab(main));
        // After the rotation, tapping calc is a first tap on it, so the mode stays "0".
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("calculatormode", "0"));

        tap(main, R.id.menu_nav);
        // After rotating back to portrait with the menu tab shown, the More tab still opens
        // normally.
        RuntimeEnvironment.setQualifiers("+port");
        main = controller.recreate().get();
        tap(main, R.id.more_nav);
        assertEquals("more", shownTab(main));
    }
}

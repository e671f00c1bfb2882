/*
 * Builds the settings screen from R.xml.settings and wires its rows. The about, rate and share
 * rows start outside activities, and four list preferences show their chosen entry as summary. A
 * reward row shows a rewarded ad requested once when the preferences are created; its reward
 * handler pushes the noad_until expiry seven days forward, the value the list fragments check
 * before loading interstitials. While resumed, the fragment listens to the default preferences and
 * relaunches the app when theme, decimal places, number format or calculator mode changes.
 * onViewCreated paints the background and tints the icons from the current theme.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Non-null only between a successful load and the moment the ad is shown.
     */
    private RewardedAd rewardedAd;
    ThemeColors theme;
    /**
     * Parsed from "decimal_place", defaulting to 6.
     */
    int decimalPlaces;
    /**
     * The same "saved_data" file the list fragments read. It holds the noad_until expiry.
     */
    SharedPreferences savedPrefs;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootkey){
        setPreferencesFromResource(R.xml.settings, rootkey);

        savedPrefs = requireActivity().getSharedPreferences("saved_data", Context.MODE_PRIVATE);

        String decimalPlace = androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireActivity().getApplicationContext()).getString("decimal_place", "6");
        // parseInt throws NumberFormatException if the stored value is not a whole number. The
        // default "6" gives 6.
        decimalPlaces = Integer.parseInt(decimalPlace);

        Preference prefVersion = findPreference("menu_about");
        // The title is two strings joined by a space.
        prefVersion.setTitle(getString(R.string.txt_setting_adName) + " " + getString(R.string.txt_setting_versionName));
        prefVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the app's store page by URL. setPackage limits the handler to the store
                // app's package, and startActivity throws ActivityNotFoundException if none
                // handles it.
                String urlString = "https://play.google.com/store/apps/details?id=com.bribevan.allinone";

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlString));
                intent.setPackage("com.android.vending");
                startActivity(intent);

                return true;
            }
        });


        AdRequest adRequest = new AdRequest.Builder().build();
        // Requested once per onCreatePreferences call, so a new ad is available only after the
        // screen is built again.
        RewardedAd.load(requireActivity(), getString(R.string.ad_rewardedId), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                rewardedAd = null;
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                onLoaded(ad);
            }

            public void onLoaded(RewardedAd ad) {
                rewardedAd = ad;
                // The load can finish after the fragment is detached. The ad is still stored, but
                // the row is updated only while attached, since findPreference and getString need
                // the host.
                if (!SettingsFragment.this.isAdded()) return;
                Preference adButton = SettingsFragment.this.findPreference("reward");
                // Summary and title change to show that an ad is ready to watch.
                adButton.setSummary("\u25B6\uFE0F");
                adButton.setTitle(SettingsFragment.this.getString(R.string.txt_setting_adShowWatch));
            }
        });

        Preference adbuttonPref = findPreference("reward");
        adbuttonPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // rewardedAd is loaded only in onCreatePreferences and is cleared by listener
                // onAdShowedFullScreenContent. After one showing, clicks give the not-loaded toast until this screen
                // is built again.
                if (rewardedAd != null) {
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            rewardedAd = null;
                        }
                    });

                    FragmentActivity activityContext = requireActivity();

                    rewardedAd.show(activityContext,  new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // The stored expiry defaults to now, and an expiry already past is
                            // moved up to now. The seven days therefore count from the later of
                            // now and the current expiry.
                            long noAdUntil = savedPrefs.getLong("noad_until", System.currentTimeMillis());
                            if(System.currentTimeMillis() > noAdUntil) {
                                noAdUntil = System.currentTimeMillis();
                            }

                            long extraDays = 7;
                            // Seven days is 604,800,000 ms, computed in long because extraDays is
                            // long. An expiry 3 days ahead becomes 10 days ahead; with none, the
                            // new expiry is 7 days from now.
                            long sevenDaysExtra = noAdUntil + extraDays * 24 * 60 * 60 * 1000;



                            SharedPreferences.Editor editor = savedPrefs.edit();
                            editor.putLong("noad_until", sevenDaysExtra);
                            editor.commit();

                            // Days left are rounded up. Just after the write, about 10 days minus
                            // a few ms remain, which integer division turns into 9, plus 1 gives
                            // 10.
                            long displayDays = ((sevenDaysExtra - System.currentTimeMillis()) > 0) ? + (((sevenDaysExtra - System.currentTimeMillis()) / (24 * 60 * 60 * 1000)) + 1) : 0;

                            // txt_setting_adNoadUntil is formatted with the day count.
                            Toast.makeText(requireActivity(), getString(R.string.txt_setting_adNoadUntil, displayDays), Toast.LENGTH_LONG).show();

                        }
                    });
                } else {
                    // Shown when no load has finished or the loaded ad was already shown.
                    Toast.makeText(requireActivity(), getString(R.string.txt_setting_adNotLoaded), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        Preference rateButtonMenu = findPreference("menu_rate");
        rateButtonMenu.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return openPlayStore();
            }
        });

        Preference shareApp = findPreference("share_app");
        shareApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return shareApp();
            }
        });


        ListPreference themePref = (ListPreference) findPreference("theme");
        // getEntry gives the display label of the stored value. Summaries are set here once and
        // refreshed in onSharedPreferenceChanged.
        themePref.setSummary(themePref.getEntry());

        ListPreference formatPref = (ListPreference) findPreference("format");
        formatPref.setSummary(formatPref.getEntry());

        ListPreference modePref = (ListPreference) findPreference("calculatormode");
        modePref.setSummary(modePref.getEntry());


    }

    private boolean openPlayStore(){
        // A market URI with no package restriction, so any activity that handles it may open.
        // startActivity throws if none does.
        final Uri uri = Uri.parse("market://details?id=com.bribevan.allinone");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }

    private boolean shareApp(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The shared text is the store URL padded with a space on each side.
        sendIntent.putExtra(Intent.EXTRA_TEXT, " http://play.google.com/store/apps/details?id=com.bribevan.allinone ");

        // Wrapping in a chooser asks the user to pick a target each time, titled with
        // txt_string_shareVia.
        Intent shareIntent = Intent.createChooser(sendIntent, getResources().getText(R.string.txt_string_shareVia));
        startActivity(shareIntent);
        return true;
    }



    /**
     * Called only while registered between onResume and onPause. Each of the four handled keys
     * refreshes its summary, finishes the activity and starts the launch intent, so every screen
     * reads the new value during creation. Other keys are ignored.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Main hides this tab without pausing it, so the listener stays registered; a change made
        // elsewhere (the calculator tab's mode toggle) must not relaunch the app.
        if (isHidden()) return;

        if (key.equals("theme")) {
            Preference themePref = findPreference(key);
            ListPreference listPref = (ListPreference) themePref;
            themePref.setSummary(listPref.getEntry());

            // Finishing first and then clearing the task leaves only the freshly started launch
            // activity.
            requireActivity().finish();

            Intent i = requireActivity().getApplicationContext().getPackageManager()
                    .getLaunchIntentForPackage(requireActivity().getApplicationContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK is needed for CLEAR_TASK to take effect, and together they drop every
            // activity still in the task.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(i);

        } else if (key.equals("decimal_place")) {
            Preference decimalPlace = findPreference(key);
            ListPreference listPref = (ListPreference) decimalPlace;
            // Same summary, finish and relaunch flow as the theme branch.
            decimalPlace.setSummary(listPref.getEntry());

            requireActivity().finish();

            Intent i = requireActivity().getApplicationContext().getPackageManager()
                    .getLaunchIntentForPackage(requireActivity().getApplicationContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(i);

        } else if (key.equals("format")) {
            Preference format = findPreference(key);
            ListPreference listPref = (ListPreference) format;
            // Same flow again for the number format key.
            format.setSummary(listPref.getEntry());

            requireActivity().finish();

            Intent i = requireActivity().getApplicationContext().getPackageManager()
                    .getLaunchIntentForPackage(requireActivity().getApplicationContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(i);

        } else if (key.equals("calculatormode")) {
            Preference mode = findPreference(key);
            ListPreference listPref = (ListPreference) mode;
            // Same flow for calculator mode, which the existing note says the calculator tab can
            // also change.
            mode.setSummary(listPref.getEntry());

            requireActivity().finish();

            Intent i = requireActivity().getApplicationContext().getPackageManager()
                    .getLaunchIntentForPackage(requireActivity().getApplicationContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(i);

        }

    }

    /**
     * The change listener is registered here and removed in onPause, so the two calls must stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set up a listener whenever a key changes
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        Preference adButtonPref = findPreference("reward");
        // Reads the same noad_until expiry that the reward handler extends.
        long noAdUntil = savedPrefs.getLong("noad_until", 0);
        if((noAdUntil - System.currentTimeMillis()) > 0) {
            // Shows the days left rounded up: 36 hours left gives 1 + 1 = 2. Once the expiry has
            // passed, the summary is left as it is.
            adButtonPref.setSummary(getString(R.string.txt_setting_adNoadUntil, ((noAdUntil - System.currentTimeMillis()) / (24 * 60 * 60 * 1000)) + 1));
        }
    }

    @Override
    public void onPause() {
        // Removed before super.onPause() runs, mirroring the registration in onResume.
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The framework PreferenceManager reads the same default preferences file as the androidx
        // one, so this theme value matches the one the list fragments read.
        SharedPreferences themePrefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        String currentTheme = themePrefs.getString("theme", "0");
        // "1" or "3" gives DARK, and anything else gives CLASSIC, as in the list fragments.
        switch (currentTheme) {
            case "0":
            default:
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                break;
            case "1":
            case "3":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                break;
        }

        view.setBackgroundColor(Color.parseColor(theme.getBackgroundColor()));
        // Icons are tinted after the view exists, and the whole preference tree is walked from the
        // screen down.
        tintPreferenceIcons(getPreferenceScreen(), Color.parseColor(theme.getIconColor()));
    }


    /**
     * Walks the tree depth first. Groups, including the screen itself, are recursed into and never
     * tinted. Each leaf with an icon is tinted, and leaves without one are skipped.
     */
    private static void tintPreferenceIcons(
            Preference p, int iconColor) {

        if (p instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) p;
            for (int i = 0; i < group.getPreferenceCount(); i++) {
                tintPreferenceIcons(group.getPreference(i), iconColor);
            }
        } else {
            // Tint all individual preference icons
            Drawable icon = p.getIcon();
            if (icon != null) {
                DrawableCompat.setTint(icon, iconColor);
            }
        }
    }
}

/*
 * Hosts the settings screen: onCreate picks the theme from the default preferences, then places a
 * SettingsFragment in the prefFragment container. The fragment inflates the preference tree, tints
 * its icons with the theme's icon colour, and wires the about, rate, share, decimal-places and
 * reward entries. Watching a rewarded ad moves "noad_until" in the "saved_data" preferences seven
 * days ahead, the deadline Favorites checks before loading its interstitial. Changing theme,
 * format or calculator mode, or picking a decimal-place count, finishes the screen and relaunches
 * the launch activity in a cleared task so the new value takes effect from the start.
 */
package com.bribevan.allinone;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class TaskSettings extends AppCompatActivity {

    /**
     * The View parameter matches the android:onClick handler signature and is ignored.
     */
    public void launchBasic(View v){
        Intent basic = new Intent(this, Basic.class);
        startActivity(basic);
    }

    public void launchFav(View v){
        Intent fav = new Intent(this, Favorites.class);
        startActivity(fav);
    }

    public void launchMain(View v){
        Intent main = new Intent(this, Main.class);
        startActivity(main);
    }

    /**
     * SettingsFragment reads this through its activity for the icon tint, so it must be set before
     * any fragment builds its preferences.
     */
    ThemeColors theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(this);

        // Same mapping as in Favorites: "1" or "3" is dark, anything else, including a missing
        // value, is classic.
        switch (defaults.getString("theme", "0")) {
            case "1":
            case "3":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.Mytheme_full);
                break;
            case "0":
            default:
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.Mytheme_light_full);
                break;
        }
        // A recreation restores the settings fragment inside super.onCreate, and it reads theme.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ((LinearLayout) findViewById(R.id.topNav)).setBackgroundColor(Color.parseColor(theme.getNavColor()));

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever already sits in the container, including a fragment restored on
        // recreation, so one SettingsFragment is shown.
        fragmentTransaction.replace(R.id.prefFragment, new SettingsFragment());
        fragmentTransaction.commit();
    }

    /**
     * Watches the preference manager's shared preferences. Registration sits in onResume and removal in
     * onPause, so the two must stay paired.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * The "saved_data" file, not the preference manager's file. It is assigned in
         * onCreatePreferences, which runs during fragment creation and before onResume reads it.
         */
        SharedPreferences sharedPrefs;
        /**
         * The "dpv" value, where 6 means unset: the dialog stores the tapped index, so indexes 0
         * to 5 are the digits and index 6 is the Default entry.
         */
        int decimalPlaces;

        /**
         * A framework DialogFragment, which is why it is shown through the activity's
         * getFragmentManager rather than the support manager.
         */
        public static class DecimalPlacesDialog extends DialogFragment {

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                // Use the Builder class for convenient dialog construction
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                String[] places = {"0", "1", "2", "3", "4", "5", getString(R.string.txt_default)};

                builder.setTitle(R.string.pref_decimal_places)
                        .setItems(places, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                SharedPreferences.Editor editor = getActivity()
                                        .getSharedPreferences("saved_data", 0).edit();
                                // Example: tapping "3" stores 3, and tapping the Default entry
                                // stores 6, the same value used when nothing is stored. commit
                                // finishes the write before the restart below.
                                editor.putInt("dpv", id);
                                editor.commit();
                                // finish only schedules the close, so getActivity still returns
                                // the activity on the following lines. NEW_TASK with CLEAR_TASK
                                // starts the launch activity in a fresh task, so every screen is
                                // rebuilt and rereads the setting.
                                getActivity().finish();
                                Context context = getActivity().getApplicationContext();
                                Intent mStartActivity = context.getPackageManager()
                                        .getLaunchIntentForPackage(context.getPackageName());
                                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(mStartActivity);
                            }
                        });
                // Create the AlertDialog object and return it
                return builder.create();
            }
        }

        @Override
        public void onPause() {
            // Unregistering here pairs with the registration in onResume, so changes are handled
            // only while the fragment is resumed.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onResume() {

            super.onResume();
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            Preference reward = findPreference("reward");
            long noAdUntil = sharedPrefs.getLong("noad_until", 0);

            // Remaining days are floor(ms / 86,400,000) + 1: 1.5 days left (129,600,000 ms) shows
            // 2, and a deadline that has passed leaves the summary untouched.
            if (noAdUntil - System.currentTimeMillis() > 0) {
                reward.setSummary(getString(R.string.
                        reward_success, (Long) ((noAdUntil - System.currentTimeMillis()))/(24*60*60*1000) + 1L));
            }

        }

        /**
         * Set by the load in onCreatePreferences and cleared once the ad shows, so one reward can
         * be earned per fragment creation.
         */
        private RewardedAd rewardAd;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            setPreferencesFromResource(R.xml.task_settings, rootKey);
            sharedPrefs = getActivity().getSharedPreferences("saved_data", 0);
            decimalPlaces = sharedPrefs.getInt("dpv", 6);

            // The cast requires this fragment to be hosted by TaskSettings, whose theme is already
            // assigned.
            ThemeColors theme = ((TaskSettings) getActivity()).theme;

            {//traverse tree and tint all the preferences that have an icon set
                PreferenceScreen root = getPreferenceScreen();
                tintPreference(root, Color.parseColor(theme.getIconColor()));
            }

            Preference aboutPref = findPreference("menu_about");

            // The title joins the app name and version strings with a space.
            aboutPref.setTitle(getString(R.string.app_name) + " " + getString(R.string.app_version));

            aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.bribevan.allinone"));
                    // setPackage sends the view intent to the Play Store app instead of offering a
                    // chooser.
                    intent.setPackage("com.android.vending");
                    startActivity(intent);
                    return true;
                }
            });

            /**********************   Reward  **********************/

            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(getActivity(), getString(R.string.gad_reward), adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    rewardAd = null;
                }

                @Override
                public void onAdLoaded(RewardedAd ad) {
                    rewardAd = ad;
                    // The load can finish after the fragment is detached; rewardAd is kept, but
                    // the preference is updated only while the fragment is attached.
                    if (!isAdded()) return;
                    Preference reward = findPreference("reward");
                    reward.setSummary("\u25B6\uFE0F");
                    reward.setTitle(getString(R.string.seven_reward_title));
                }
            });
            findPreference("reward").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Without a loaded ad the user only gets the reward_error toast and nothing is
                    // stored.
                    if (rewardAd != null) {
                        rewardAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                rewardAd = null;
                            }
                        });
                        FragmentActivity activityContext = getActivity();
                        rewardAd.show(activityContext, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(RewardItem rewardItem) {
                                // extend the ad-free period by seven days
                                long noAdUntil = sharedPrefs.getLong("noad_until", System.currentTimeMillis());
                                noAdUntil = System.currentTimeMillis() > noAdUntil ?
                                        System.currentTimeMillis() : noAdUntil;
                                SharedPreferences.Editor editor = sharedPrefs.edit();
                                editor.putLong("noad_until", noAdUntil + 7*24*60*60*1000);
                                editor.commit();
                                // The same day formula as in onResume: a fresh reward leaves just
                                // under 604,800,000 ms, so the floor is 6 and the toast reports 7
                                // days.
                                long noAdDays = (noAdUntil + 7*24*60*60*1000 - System.currentTimeMillis()) > 0 ?
                                        (Long) ((noAdUntil + 7*24*60*60*1000 - System.currentTimeMillis()))/(24*60*60*1000) + 1 : 0L;

                                String reward_success = getString(R.string.
                                        reward_success, noAdDays);
                                Toast toast = Toast.makeText(getActivity(), reward_success, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        });
                    } else {
                        CharSequence text = getString(R.string.reward_error);
                        int duration = Toast.LENGTH_SHORT;

                        Toast toast = Toast.makeText(getActivity(), text, duration);
                        toast.show();
                    }
                    return true;
                }
            });

            findPreference("menu_rate").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return openMarketPage();

                }
            });

            findPreference("share_app").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    return shareApp();
                }
            });

            Preference decimalPref = findPreference("decimal_place");
            // The summary shows the Default label for 6, the unset value, and otherwise the digit.
            decimalPref.setSummary(decimalPlaces == 6 ? getString(R.string.txt_default) : String.valueOf(decimalPlaces));

            decimalPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    DecimalPlacesDialog decimalPlacesDialog = new DecimalPlacesDialog();
                    decimalPlacesDialog.show(getActivity().getFragmentManager(), "dp");

                    return true;
                }
            });

            ListPreference themePref = (ListPreference) findPreference("theme");
            // Set summary to be the user-description for the selected value
            themePref.setSummary(themePref.getEntry());

            ListPreference formatPref = (ListPreference) findPreference("format");
            // Set summary to be the user-description for the selected value
            formatPref.setSummary(formatPref.getEntry());

            ListPreference calculatorModePref = (ListPreference) findPreference("calculatormode");
            calculatorModePref.setSummary(calculatorModePref.getEntry());
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Each of the three keys updates its summary and then restarts the app in a cleared
            // task; changes to other keys are ignored here.
            if (key.equals("theme")) {
                ListPreference themePref = (ListPreference) findPreference(key);
                themePref.setSummary(themePref.getEntry());

                getActivity().finish();
                Context context = getActivity().getApplicationContext();
                Intent mStartActivity = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mStartActivity);
            } else if (key.equals("format")) {
                ListPreference formatPref = (ListPreference) findPreference(key);
                formatPref.setSummary(formatPref.getEntry());

                // Same restart as for theme, so every screen picks up the new format on relaunch.
                getActivity().finish();
                Context context = getActivity().getApplicationContext();
                Intent mStartActivity = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mStartActivity);
            } else if (key.equals("calculatormode")) {
                ListPreference calculatorModePref = (ListPreference) findPreference(key);
                calculatorModePref.setSummary(calculatorModePref.getEntry());

                // Same restart, applied when the calculator mode changes.
                getActivity().finish();
                Context context = getActivity().getApplicationContext();
                Intent mStartActivity = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mStartActivity);
            }
        }

        private boolean openMarketPage() {

            // The market scheme relies on an installed store app to open the listing.
            Uri uri = Uri.parse("market://details?id=com.bribevan.allinone");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));

            return true;
        }

        private boolean shareApp() {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, " http://play.google.com/" +
                    "store/apps/details?id=com.bribevan.allinone ");

            // The link is sent as plain text through a system chooser titled with the
            // item_share_app string.
            startActivity(Intent.createChooser(share, getResources().getText(R.string.item_share_app)));

            return true;
        }

        /**
         * Traverses the whole tree and tints all the icons with the provided color.
         *
         * @param currentNode the currently processed preference tree node.
         * @param tintColor the color applied to the icons.
         */
        private static void tintPreference(Preference currentNode, int tintColor) {
            // Groups recurse into each child in order and only leaves are tinted, so an icon set
            // on a group itself keeps its own colour; leaves without an icon are skipped.
            if (currentNode instanceof PreferenceGroup) {
                PreferenceGroup preferenceGroup = (PreferenceGroup) currentNode;
                for (int i = 0; i < preferenceGroup.getPreferenceCount(); ++i)
                    tintPreference(preferenceGroup.getPreference(i), tintColor);
            } else {
                if (currentNode.getIcon() != null)
                    DrawableCompat.setTint(currentNode.getIcon(), tintColor);
            }
        }

    }

}

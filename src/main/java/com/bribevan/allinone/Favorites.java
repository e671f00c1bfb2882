/*
 * Lists the user's favourite calculators and opens the one tapped. onCreate applies the stored
 * theme, colours the top bar, and starts loading an interstitial ad unless the "noad_until"
 * deadline in the "saved_data" preferences is still ahead. Each onResume reads "usage_count" from
 * that file, shows a loaded ad once the count reaches 4 and resets it, then maps the
 * newline-separated keys stored under "fav_list_debug" in the "favorites" preferences to labels. A
 * tap starts the activity named by the key and stores the count plus one, so the click handler
 * relies on usageCount and the arrays built in the latest onResume.
 */
package com.bribevan.allinone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.HashMap;
import java.util.Map;

public class Favorites extends AppCompatActivity {

    /**
     * The View parameter gives these navigation methods the signature an android:onClick handler
     * needs; its value is ignored.
     */
    public void launchBasic(View v){
        Intent basic = new Intent(this, Basic.class);
        startActivity(basic);
    }

    public void launchMain(View v){
        Intent main = new Intent(this, Main.class);
        startActivity(main);
    }

    public void launchSettings(View v){
        Intent settings = new Intent(this, TaskSettings.class);
        startActivity(settings);
    }

    /**
     * Opened once in onCreate and reused by onResume and the list click handler for the
     * "usage_count" counter.
     */
    SharedPreferences savedDataPrefs;
    SharedPreferences favoritesPrefs;
    /**
     * Filled only by the asynchronous load callback in onCreate and cleared once shown, so at most
     * one interstitial is shown per activity instance.
     */
    InterstitialAd interstitialAd;
    ListView listView;
    TextView actionText;
    /**
     * Holds the value read at the latest onResume, or 0 after an ad; each tap writes this plus
     * one, so taps between resumes do not add up.
     */
    int usageCount;
    ThemeColors theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(this);
        // "1" and "3" select the dark style; "0", a missing value and any other string fall back
        // to classic. setTheme runs before setContentView so the layout inflates with the chosen
        // style.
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
        setContentView(R.layout.activity_favorites);
        ((LinearLayout) findViewById(R.id.topNav)).setBackgroundColor(Color.parseColor(theme.getNavColor()));
        savedDataPrefs = getSharedPreferences("saved_data", 0);
        long noAdUntil = getSharedPreferences("saved_data", 0).getLong("noad_until", 0);
        // Dividing by 3,600,000 only rescales, so the test is just whether the deadline has
        // passed: a deadline two hours ago gives -7,200,000 / 3,600,000 = -2, below zero, and an
        // ad loads. A deadline of exactly now gives 0 and loads nothing; 0 itself means no reward
        // was ever earned.
        double remainTime = noAdUntil - System.currentTimeMillis();
        // Load an interstitial ad unless an ad-free period is still running
        if (noAdUntil == 0 || remainTime / (1000 * 60 * 60) < 0) {
            AdRequest adRequest = new AdRequest.Builder().build();

            // Loading is asynchronous, so the onResume that directly follows onCreate can run
            // before onAdLoaded; then no ad is shown until a later resume.
            InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    interstitialAd = null;
                }
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                }
            });
        }
        listView = (ListView) findViewById(R.id.listView);
        actionText = (TextView) findViewById(R.id.txt_action);

    }

    @Override
    public void onResume() {
        super.onResume();

        usageCount = savedDataPrefs.getInt("usage_count", 0);

        // Show interstitial ad
        if (usageCount >= 4 && interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {

                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Dropping the reference once the ad is on screen keeps the same ad object
                    // from being shown again by a later resume.
                    interstitialAd = null;
                }
            });
            interstitialAd.show(this);
            usageCount = 0;
            SharedPreferences.Editor editor = savedDataPrefs.edit();
            editor.putInt("usage_count", usageCount);
            // commit writes synchronously, so the reset is on disk before the list is rebuilt.
            editor.commit();
        }

        // Rebuilt on every resume from string resources; its keys must match both the entries
        // stored in the favorites list and the simple class names used to start the calculators.
        final Map<String, String> calculatorList = new HashMap<String, String>();

        // Finance
        calculatorList.put("SimpleInterest", getString(R.string.item_simple_interest));
        calculatorList.put("CompoundInterest", getString(R.string.item_compound_interest));
        calculatorList.put("Mortgage", getString(R.string.item_loan_payment));
        calculatorList.put("SipPlanner", getString(R.string.item_sip_planner));
        calculatorList.put("TimeDeposit", getString(R.string.item_time_deposit));
        calculatorList.put("RecurringDeposit", getString(R.string.item_recurring_deposit));
        calculatorList.put("GrowingSip", getString(R.string.item_sip_return));
        calculatorList.put("RetirementSaving", getString(R.string.item_retirement_saving));
        calculatorList.put("EarlyLoanPayoff", getString(R.string.item_early_loan_repayment));

        // Math
        calculatorList.put("Fractions", getString(R.string.item_fraction));
        calculatorList.put("Percentage", getString(R.string.item_percentage));
        calculatorList.put("TipSplit", getString(R.string.item_tip_split));
        calculatorList.put("ProfitMargin", getString(R.string.item_profit_margin));
        calculatorList.put("DiscountSaving", getString(R.string.item_discount_saving));
        calculatorList.put("VAT", getString(R.string.item_vat));
        calculatorList.put("Markup", getString(R.string.item_markup));
        calculatorList.put("PercentageChange", getString(R.string.item_percentage_change));
        calculatorList.put("PercentageDifference", getString(R.string.item_percentage_difference));
        calculatorList.put("Shopping", getString(R.string.item_shopping));
        calculatorList.put("Proportion", getString(R.string.item_proportion));

        // Health
        calculatorList.put("Age", getString(R.string.item_age));
        calculatorList.put("BMI", getString(R.string.item_bmi));
        calculatorList.put("IdealWeight", getString(R.string.item_ideal_weight));
        calculatorList.put("CalorieIntake", getString(R.string.item_calorie_intake));
        calculatorList.put("CalorieBurnt", getString(R.string.item_calories_burnt));
        calculatorList.put("RunningPace", getString(R.string.item_running_pace));

        // Fertility
        calculatorList.put("BabyDueDate", getString(R.string.item_due_date));
        calculatorList.put("BabyConceptionDate", getString(R.string.item_conception_date));
        calculatorList.put("Ovulation", getString(R.string.item_ovulation_calendar));
        calculatorList.put("MenstrualCycle", getString(R.string.item_period_calendar));
        calculatorList.put("ChineseGenderPredictor", getString(R.string.item_gender_predictor));

        // Building
        calculatorList.put("SquareCheck", getString(R.string.item_right_triangle));
        calculatorList.put("Brick", getString(R.string.item_brick));
        calculatorList.put("Concrete", getString(R.string.item_concrete));
        calculatorList.put("Plaster", getString(R.string.item_plaster));
        calculatorList.put("Tiles", getString(R.string.item_tiles));
        calculatorList.put("VinylFlooring", getString(R.string.item_flooring));
        calculatorList.put("WoodCft", getString(R.string.item_wood_cft));

        // Area and volume
        calculatorList.put("AreaCalculator", getString(R.string.item_area_calculator));
        calculatorList.put("VolumeCalculator", getString(R.string.item_volume_calculator));
        calculatorList.put("LandArea", getString(R.string.item_land_area));
        calculatorList.put("AreaCompass", getString(R.string.item_land_area_compass));

        // Date time
        calculatorList.put("DateInterval", getString(R.string.item_date_interval));
        calculatorList.put("DaysFromDate", getString(R.string.item_date_add));
        calculatorList.put("DaysCountdown", getString(R.string.item_countdown));
        calculatorList.put("TimeDuration", getString(R.string.item_time_duration));
        calculatorList.put("TimeAddition", getString(R.string.item_time_addition));

        // Unit convert
        calculatorList.put("Temperature", getString(R.string.item_temperature));
        calculatorList.put("Length", getString(R.string.item_length));
        calculatorList.put("Area", getString(R.string.item_area));
        calculatorList.put("Volume", getString(R.string.item_volume));
        calculatorList.put("Weight", getString(R.string.item_weight));
        calculatorList.put("Time", getString(R.string.item_time));
        calculatorList.put("Speed", getString(R.string.item_speed));
        calculatorList.put("Acceleration", getString(R.string.item_acceleration));
        calculatorList.put("Angle", getString(R.string.item_angle));
        calculatorList.put("Density", getString(R.string.item_density));
        calculatorList.put("VolumeFlow", getString(R.string.item_flow));
        calculatorList.put("Pace", getString(R.string.item_pace));
        calculatorList.put("Pressure", getString(R.string.item_pressure));
        calculatorList.put("Energy", getString(R.string.item_energy));
        calculatorList.put("FuelEconomy", getString(R.string.item_fuel_economy));

        calculatorList.put("CurrencyConverter", getString(R.string.item_currency_converter));
        calculatorList.put("HeightConverter", getString(R.string.item_height));
        calculatorList.put("NumberConverter", getString(R.string.item_number));
        calculatorList.put("BaseConverter", getString(R.string.item_base));
        calculatorList.put("DataRate", getString(R.string.item_data_rate));
        calculatorList.put("DataStorage", getString(R.string.item_data_storage));
        calculatorList.put("AhKwh", getString(R.string.item_ah_kwh));
        calculatorList.put("KwhAh", getString(R.string.item_kwh_ah));
        calculatorList.put("EnergyConsumption", getString(R.string.item_energy_consumption));
        calculatorList.put("Mileage", getString(R.string.item_fuel_mileage));
        calculatorList.put("FuelCost", getString(R.string.item_fuel_cost));

        // Others
        calculatorList.put("TopSoil", getString(R.string.item_topsoil));
        calculatorList.put("ZodiacSign", getString(R.string.item_zodiac));
        calculatorList.put("ChineseZodiac", getString(R.string.item_chinese_zodiac));
        calculatorList.put("CatAge", getString(R.string.item_cat_age));
        calculatorList.put("DogAge", getString(R.string.item_dog_age));

        favoritesPrefs = getSharedPreferences("favorites", 0);
        // A null value means no favourites were ever saved: the prompt text is shown and the list
        // hidden, though it keeps any adapter set on an earlier resume.
        String favList = favoritesPrefs.getString("fav_list_debug", null);

        if (favList == null) {
            actionText.setText(getString(R.string.txt_fav));
            listView.setVisibility(View.INVISIBLE);
        } else {
            actionText.setText(getString(R.string.item_select_calculator));
            listView.setVisibility(View.VISIBLE);
            // Example: "BMI\nTipSplit" gives favs ["BMI", "TipSplit"]; the labels come from the
            // map and listValues keeps the keys in the same order, so a list position indexes both
            // arrays. A key missing from the map gets a null label.
            String[] favs = favList.split("\n");

            final String[] favoritesStrDisplay = new String[favs.length];
            final String[] listValues = new String[favs.length];

            for (int i = 0; i < favs.length; i++) {
                favoritesStrDisplay[i] = calculatorList.get(favs[i]);
                listValues[i] = favs[i];
            }

            ArrayAdapter<CharSequence> arr = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, favoritesStrDisplay) {
                @Override
                public CharSequence getItem(int position) {
                    // Reads the captured label array, so the adapter shows exactly the labels
                    // built above, position for position.
                    return favoritesStrDisplay[position];
                }
            };

            listView.setAdapter(arr);
            listView.setClickable(true);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long i) {

                    // the stored key is the simple name of the calculator activity
                    try {

                        // Example: key "BMI" becomes "com.bribevan.allinone.BMI". For an unknown
                        // key ClassNotFoundException is caught below, so nothing starts and the
                        // count is not written.
                        Intent intent = new Intent(Favorites.this,
                                Class.forName("com.bribevan.allinone" + "." + listValues[position]));
                        startActivity(intent);
                        SharedPreferences.Editor editor = savedDataPrefs.edit();
                        // Writes the count read at resume plus one, not a fresh read, so two taps
                        // before the next resume both store the same value.
                        editor.putInt("usage_count", usageCount + 1);
                        editor.commit();

                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

}

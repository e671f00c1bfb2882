/*
 * Lists the calculators the user has marked as favourites and opens one when tapped. onCreate
 * picks the theme, and onViewCreated binds the two views and fills nameMap, which maps a simple
 * class name to its display label. onResume reads the newline-separated favourites string, turns
 * it into parallel label and class-name arrays, and attaches the adapter. onResume also runs the
 * same every-third-use interstitial logic as the category list, sharing usage_count and noad_until
 * in the "saved_data" preferences. The views and nameMap must be set in onViewCreated before
 * onResume reads them.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class FavoritesFragment extends Fragment {
    ListView favoritesList;
    TextView emptyView;
    SharedPreferences savedPrefs, favoritesPrefs;
    /**
     * Written only by the ad callbacks and kept across onResume passes.
     */
    InterstitialAd interstitialAd;
    /**
     * Snapshot of usage_count from onResume. A successful tap stores it plus one.
     */
    int usageCount;
    ThemeColors theme;
    /**
     * Raw Map from a simple class name, the form kept in the favourites string, to its display
     * label. It is filled in onViewCreated.
     */
    Map nameMap;

    public FavoritesFragment (){
        // Fragment inflates fragment_favorites_list from this id, so there is no onCreateView.
        super(R.layout.fragment_favorites_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        SharedPreferences themePrefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        String currentTheme = themePrefs.getString("theme", "0");
        // Same mapping as the category list: "1" or "3" gives DARK, and any other value gives
        // CLASSIC.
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
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reread on each resume so the count written by the last tap is seen on return.
        savedPrefs = requireActivity().getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        usageCount = savedPrefs.getInt("usage_count", 0);

        SharedPreferences adPrefs = requireActivity().getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // Ads are allowed once the stored expiry is not in the future. With nothing stored, the
        // default 0 always passes.
        if(adPrefs.getLong("noad_until", 0) - System.currentTimeMillis() <= 0) {
            // A load starts only at counts 3, 6, 9 and so on, never at 0.
            if (usageCount != 0 && usageCount % 3 == 0) {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(requireActivity(), getResources().getString(R.string.ad_interstitialId), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd loadedAd) {
                        onLoaded(loadedAd);
                    }

                    // Called only from onAdLoaded. It stores the ad for a later showing.
                    public void onLoaded(InterstitialAd loadedAd) {
                        interstitialAd = loadedAd;
                    }
                });
            }
        }

        // interstitialAd may hold a value stored by the load callback on this pass or an earlier
        // one. Both dismissal and failure to show clear it, so a later pass does not reuse it.
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    interstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    interstitialAd = null;
                }

                @Override
                public void onAdImpression() {
                }
                @Override
                public void onAdShowedFullScreenContent() {
                }
            });
            // Shown through the host activity while the fragment is resumed.
            interstitialAd.show(requireActivity());

            SharedPreferences.Editor editor = savedPrefs.edit();
            // Epoch-millisecond time of the show request, written synchronously by commit.
            editor.putLong("date_adLastShown", System.currentTimeMillis());
            editor.commit();
        }

        // Reopened on each resume so favourites changed while a calculator was open are listed on
        // return.
        favoritesPrefs = requireActivity().getSharedPreferences("favorites", Context.MODE_PRIVATE);
        // Holds one simple class name per line, for example the two lines BMI and Age. A missing
        // key gives null.
        String favString = favoritesPrefs.getString("fav_list_debug", null);

        // With no list stored, the empty message shows and the list is hidden. The return skips
        // building an adapter, so an adapter from an earlier pass stays attached but invisible.
        if(favString == null) {
            emptyView.setText(getString(R.string.string_emptyFav));
            favoritesList.setVisibility(View.INVISIBLE);
            return;
        }
        else{
            // string_emptyString replaces the empty-list message while favourites are shown.
            emptyView.setText(getString(R.string.string_emptyString));
            favoritesList.setVisibility(View.VISIBLE);
        }
        // The lines BMI and Age give favList of length 2: "BMI" then "Age".
        String[] favList = favString.split("\n");

        final String[] favListNames = new String[favList.length];
        final String[] favListClass = new String[favList.length];

        // Labels come from nameMap. A name with no key there yields a null label, but its class
        // name is still kept for the click.
        for (int i =0; i < favList.length; i++){
            favListNames[i] = (String) nameMap.get(favList[i]);
            favListClass[i] = favList[i];
        }

        // getItem reads straight from the captured favListNames, so row position p always matches
        // favListClass[p].
        ArrayAdapter<CharSequence> favAdapter = new ArrayAdapter<CharSequence>(requireActivity(), android.R.layout.simple_list_item_1, favListNames){
            @Override
            public CharSequence getItem(int position){
                return favListNames[position];
            }
        };

        favoritesList.setAdapter(favAdapter);
        // Taps are handled by the item listener below.
        favoritesList.setClickable(true);
        favoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Each stored name must be a simple class name in this package: "BMI" opens
                    // com.bribevan.allinone.BMI. If the class is absent, the exception
                    // is caught, nothing opens and usage_count is not written.
                    Intent openCalc = new Intent(requireActivity(), Class.forName("com.bribevan.allinone." + favListClass[position]));
                    startActivity(openCalc);

                    SharedPreferences.Editor editor = savedPrefs.edit();
                    // Stores the resume-time count plus one, so usage_count 2 becomes 3, and the
                    // next onResume loads an ad.
                    editor.putInt("usage_count", usageCount + 1);
                    // Stores "fav:" plus the row index, for example "fav:1" for the second row,
                    // unlike the "group:child" form of the category list.
                    editor.putString("calcResumedFrom", "fav:" + position);
                    editor.commit();

                } catch (ClassNotFoundException e){
                    // Only the stack trace is printed; no message is shown to the user.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onResume reads emptyView, favoritesList and nameMap, so all three must be set here before onResume
        // runs.
        favoritesList = view.findViewById(R.id.favorites_list_view);
        emptyView = view.findViewById(R.id.emptyFav);


        // Rebuilt on each view creation. Its keys must match the simple class names written to
        // fav_list_debug, since onResume looks labels up by those keys.
        nameMap = new HashMap();

        nameMap.put("SimpleInterest", getString(R.string.cat_siSimpleInterest));
        nameMap.put("CompoundInterest", getString(R.string.cat_siCompoundInterest));
        nameMap.put("Mortgage", getString(R.string.cat_siMortgage));
        nameMap.put("SipPlanner", getString(R.string.cat_siSIPPlanner));
        nameMap.put("TimeDeposit", getString(R.string.cat_siTimeDeposit));
        nameMap.put("RecurringDeposit", getString(R.string.cat_siRecurringDeposit));
        nameMap.put("GrowingSip", getString(R.string.cat_siGrowingSIP));
        nameMap.put("RetirementSaving", getString(R.string.cat_siRetirementSavings));
        nameMap.put("EarlyLoanPayoff", getString(R.string.cat_siEarlyLoanPayoff));
        nameMap.put("Fractions", getString(R.string.cat_pFraction));
        nameMap.put("Percentage", getString(R.string.cat_pPercentage));
        nameMap.put("TipSplit", getString(R.string.cat_pTipSplit));
        nameMap.put("ProfitMargin", getString(R.string.cat_pProfitMargin));
        nameMap.put("DiscountSaving", getString(R.string.cat_pDiscountSaving));
        nameMap.put("VAT", getString(R.string.cat_pVAT));
        nameMap.put("Markup", getString(R.string.cat_pMarkup));
        nameMap.put("PercentageChange", getString(R.string.cat_pPercentageChange));
        nameMap.put("PercentageDifference", getString(R.string.cat_pPercentageDifference));
        nameMap.put("Shopping", getString(R.string.cat_pShopping));
        nameMap.put("Proportion", getString(R.string.cat_pProportion));
        nameMap.put("Age", getString(R.string.cat_ageAge));
        nameMap.put("BMI", getString(R.string.cat_ageBMI));
        nameMap.put("IdealWeight", getString(R.string.cat_ageIdealWeight));
        nameMap.put("CalorieIntake", getString(R.string.cat_ageCalorieIntake));
        nameMap.put("CalorieBurnt", getString(R.string.cat_ageCalorieBurnt));
        nameMap.put("RunningPace", getString(R.string.cat_ageRunningPace));
        nameMap.put("BabyDueDate", getString(R.string.cat_ageBabyDueDate));
        nameMap.put("BabyConceptionDate", getString(R.string.cat_ageBabyConception));
        nameMap.put("Ovulation", getString(R.string.cat_ageOvulation));
        nameMap.put("MenstrualCycle", getString(R.string.cat_ageMenstrualCycle));
        nameMap.put("ChineseGenderPredictor", getString(R.string.cat_ageChineseGender));
        nameMap.put("SquareCheck", getString(R.string.cat_cSquareCheck));
        nameMap.put("Brick", getString(R.string.cat_cBrick));
        nameMap.put("Concrete", getString(R.string.cat_cConcrete));
        nameMap.put("Plaster", getString(R.string.cat_cPlaster));
        nameMap.put("Tiles", getString(R.string.cat_cTiles));
        nameMap.put("VinylFlooring", getString(R.string.cat_cVinylFlooring));
        nameMap.put("WoodCft", getString(R.string.cat_cWood));
        nameMap.put("AreaCalculator", getString(R.string.cat_cArea));
        nameMap.put("VolumeCalculator", getString(R.string.cat_cVolume));
        nameMap.put("LandArea", getString(R.string.cat_cLandArea));
        nameMap.put("AreaCompass", getString(R.string.cat_cAreaCompass));
        nameMap.put("DateInterval", getString(R.string.cat_tDateInterval));
        nameMap.put("DaysFromDate", getString(R.string.cat_tDaysFromDate));
        nameMap.put("DaysCountdown", getString(R.string.cat_tCountdown));
        nameMap.put("TimeDuration", getString(R.string.cat_tTimeDuration));
        nameMap.put("TimeAddition", getString(R.string.cat_tAddition));
        nameMap.put("Temperature", getString(R.string.cat_uTemperature));
        nameMap.put("Length", getString(R.string.cat_uLength));
        nameMap.put("Area", getString(R.string.cat_uArea));
        nameMap.put("Volume", getString(R.string.cat_uVolume));
        nameMap.put("Weight", getString(R.string.cat_uWeight));
        nameMap.put("Time", getString(R.string.cat_uTime));
        nameMap.put("Speed", getString(R.string.cat_uSpeed));
        nameMap.put("Acceleration", getString(R.string.cat_uAcceleration));
        nameMap.put("Angle", getString(R.string.cat_uAngle));
        nameMap.put("Density", getString(R.string.cat_uDensity));
        nameMap.put("VolumeFlow", getString(R.string.cat_uVolumeFlow));
        nameMap.put("Pace", getString(R.string.cat_uPace));
        nameMap.put("Pressure", getString(R.string.cat_uPressure));
        nameMap.put("Energy", getString(R.string.cat_uEnergy));
        nameMap.put("FuelEconomy", getString(R.string.cat_uFuel));
        nameMap.put("CurrencyConverter", getString(R.string.cat_uCurrency));
        nameMap.put("HeightConverter", getString(R.string.cat_uHeight));
        nameMap.put("NumberConverter", getString(R.string.cat_cNumber));
        nameMap.put("BaseConverter", getString(R.string.ca_cBase));
        nameMap.put("DataRate", getString(R.string.cat_uDataRate));
        nameMap.put("DataStorage", getString(R.string.cat_uDataStorage));
        nameMap.put("AhKwh", getString(R.string.cat_vbAh));
        nameMap.put("KwhAh", getString(R.string.cat_vbKwh));
        nameMap.put("EnergyConsumption", getString(R.string.cat_uEnergyConsumption));
        nameMap.put("Mileage", getString(R.string.cat_dMileage));
        nameMap.put("FuelCost", getString(R.string.cat_dFuel));
        nameMap.put("TopSoil", getString(R.string.cat_dTopSoil));
        nameMap.put("ZodiacSign", getString(R.string.cat_ageZodiac));
        nameMap.put("ChineseZodiac", getString(R.string.cat_ageChineseZodiac));
        nameMap.put("CatAge", getString(R.string.cat_ageCatAge));
        nameMap.put("DogAge", getString(R.string.cat_ageDogAge));


        // Relies on theme having been set in onCreate.
        view.setBackgroundColor(Color.parseColor(theme.getBackgroundColor()));
    }
}

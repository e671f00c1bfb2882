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

import y0.l_2;

/**
 * Lists the calculators stored under "fav_list_debug" and opens the one tapped. On every third
 * counted use it may also show interstitialAd, unless "noad_until" is still in the future.
 */
public class FavoritesFragment extends Fragment {
    ListView favoritesList;
    TextView emptyView;
    SharedPreferences savedPrefs, favoritesPrefs;
    L0.a_2 interstitialAd;
    int usageCount;
    ThemeColors theme;
    /**
     * Maps a stored class name such as "BMI" to its display label. It is filled in onViewCreated.
     */
    Map nameMap;

    public FavoritesFragment (){
        super(R.layout.fragment_favorites_list);
    }

    @Override
    public void E0(Bundle savedInstanceState){
        super.E0(savedInstanceState);
        SharedPreferences themePrefs = PreferenceManager.getDefaultSharedPreferences(B());
        String currentTheme = themePrefs.getString("theme", "0");
        // "0" and any value not listed, "2" included, fall through to CLASSIC. Only "1" and "3"
        // select DARK.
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
    public void a1(){
        super.a1();
        savedPrefs = B().getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // usageCount is read only here. The click handler stores usageCount + 1 based on this
        // read, not on a fresh one.
        usageCount = savedPrefs.getInt("usage_count", 0);

        SharedPreferences adPrefs = B().getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // noad_until defaults to 0, so with nothing stored this check passes. A time still ahead
        // skips the load.
        if(adPrefs.getLong("noad_until", 0) - System.currentTimeMillis() <= 0) {
            // Loads only on counts 3, 6, 9 and so on. A count of 0 never loads.
            if (usageCount != 0 && usageCount % 3 == 0) {
                y0.g_2 adRequest = new y0.g_2.a_2().k();
                L0.a_2.b(B(), b0().getString(R.string.ad_interstitialId), adRequest, new L0.b_2() {
                    @Override
                    public void a(l_2 loadAdError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void b(Object loadedAd) {
                        onLoaded((L0.a_2) loadedAd);
                    }

                    public void onLoaded(L0.a_2 loadedAd) {
                        interstitialAd = loadedAd;
                    }
                });
            }
        }

        // interstitialAd may hold a value stored by the load callback on this pass or an earlier
        // one. Listener methods b and c both clear it, so a later pass does not reuse it.
        if (interstitialAd != null) {
            interstitialAd.c(new y0.k_2() {
                @Override
                public void a() {
                }

                @Override
                public void b() {
                    interstitialAd = null;
                }

                @Override
                public void c(y0.b_2 adError) {
                    interstitialAd = null;
                }

                @Override
                public void d() {
                }
                @Override
                public void e() {
                }
            });
            interstitialAd.e(B());

            // commit, unlike apply, writes before it returns.
            SharedPreferences.Editor editor = savedPrefs.edit();
            editor.putLong("date_adLastShown", System.currentTimeMillis());
            editor.commit();
        }

        favoritesPrefs = B().getSharedPreferences("favorites", Context.MODE_PRIVATE);
        // The value holds one class name per line. For example, "BMI\nAge" gives two rows.
        String favString = favoritesPrefs.getString("fav_list_debug", null);

        // With no stored value the list is hidden, and no adapter or click handler is set on this
        // pass.
        if(favString == null) {
            emptyView.setText(h0(R.string.string_emptyFav));
            favoritesList.setVisibility(View.INVISIBLE);
            return;
        }
        else{
            emptyView.setText(h0(R.string.string_emptyString));
            favoritesList.setVisibility(View.VISIBLE);
        }
        String[] favList = favString.split("\n");

        final String[] favListNames = new String[favList.length];
        final String[] favListClass = new String[favList.length];

        // favListNames and favListClass stay index-aligned with favList, so a row's position picks
        // its class name.
        for (int i =0; i < favList.length; i++){
            favListNames[i] = (String) nameMap.get(favList[i]);
            favListClass[i] = favList[i];
        }

        ArrayAdapter<CharSequence> favAdapter = new ArrayAdapter<CharSequence>(B(), android.R.layout.simple_list_item_1, favListNames){
            @Override
            public CharSequence getItem(int position){
                return favListNames[position];
            }
        };

        favoritesList.setAdapter(favAdapter);
        favoritesList.setClickable(true);
        favoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Each stored name must be a simple class name in this package: "BMI" opens
                    // com.bribevan.allinone.BMI. If the class is absent, the exception
                    // is caught, nothing opens and usage_count is not written.
                    Intent openCalc = new Intent(B(), Class.forName("com.bribevan.allinone." + favListClass[position]));
                    startActivity(openCalc);

                    SharedPreferences.Editor editor = savedPrefs.edit();
                    editor.putInt("usage_count", usageCount + 1);
                    // "fav:" marks a launch from this list, followed by the row index. For
                    // example, "fav:0" is the first row.
                    editor.putString("calcResumedFrom", "fav:" + position);
                    editor.commit();

                } catch (ClassNotFoundException e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // a1 reads emptyView, favoritesList and nameMap, so all three must be set here before a1
        // runs.
        favoritesList = view.findViewById(R.id.favorites_list_view);
        emptyView = view.findViewById(R.id.emptyFav);


        // Keys must match the names written to "fav_list_debug" exactly, including case. A stored
        // name with no key here gets no label.
        nameMap = new HashMap();

        nameMap.put("SimpleInterest", h0(R.string.cat_siSimpleInterest));
        nameMap.put("CompoundInterest", h0(R.string.cat_siCompoundInterest));
        nameMap.put("Mortgage", h0(R.string.cat_siMortgage));
        nameMap.put("SipPlanner", h0(R.string.cat_siSIPPlanner));
        nameMap.put("TimeDeposit", h0(R.string.cat_siTimeDeposit));
        nameMap.put("RecurringDeposit", h0(R.string.cat_siRecurringDeposit));
        nameMap.put("GrowingSip", h0(R.string.cat_siGrowingSIP));
        nameMap.put("RetirementSaving", h0(R.string.cat_siRetirementSavings));
        nameMap.put("EarlyLoanPayoff", h0(R.string.cat_siEarlyLoanPayoff));
        nameMap.put("Fractions", h0(R.string.cat_pFraction));
        nameMap.put("Percentage", h0(R.string.cat_pPercentage));
        nameMap.put("TipSplit", h0(R.string.cat_pTipSplit));
        nameMap.put("ProfitMargin", h0(R.string.cat_pProfitMargin));
        nameMap.put("DiscountSaving", h0(R.string.cat_pDiscountSaving));
        nameMap.put("VAT", h0(R.string.cat_pVAT));
        nameMap.put("Markup", h0(R.string.cat_pMarkup));
        nameMap.put("PercentageChange", h0(R.string.cat_pPercentageChange));
        nameMap.put("PercentageDifference", h0(R.string.cat_pPercentageDifference));
        nameMap.put("Shopping", h0(R.string.cat_pShopping));
        nameMap.put("Age", h0(R.string.cat_ageAge));
        nameMap.put("BMI", h0(R.string.cat_ageBMI));
        nameMap.put("IdealWeight", h0(R.string.cat_ageIdealWeight));
        nameMap.put("CalorieIntake", h0(R.string.cat_ageCalorieIntake));
        nameMap.put("CalorieBurnt", h0(R.string.cat_ageCalorieBurnt));
        nameMap.put("RunningPace", h0(R.string.cat_ageRunningPace));
        nameMap.put("BabyDueDate", h0(R.string.cat_ageBabyDueDate));
        nameMap.put("BabyConceptionDate", h0(R.string.cat_ageBabyConception));
        nameMap.put("Ovulation", h0(R.string.cat_ageOvulation));
        nameMap.put("MenstrualCycle", h0(R.string.cat_ageMenstrualCycle));
        nameMap.put("ChineseGenderPredictor", h0(R.string.cat_ageChineseGender));
        nameMap.put("SquareCheck", h0(R.string.cat_cSquareCheck));
        nameMap.put("Brick", h0(R.string.cat_cBrick));
        nameMap.put("Concrete", h0(R.string.cat_cConcrete));
        nameMap.put("Plaster", h0(R.string.cat_cPlaster));
        nameMap.put("Tiles", h0(R.string.cat_cTiles));
        nameMap.put("VinylFlooring", h0(R.string.cat_cVinylFlooring));
        nameMap.put("WoodCft", h0(R.string.cat_cWood));
        nameMap.put("AreaCalculator", h0(R.string.cat_cArea));
        nameMap.put("VolumeCalculator", h0(R.string.cat_cVolume));
        nameMap.put("LandArea", h0(R.string.cat_cLandArea));
        nameMap.put("AreaCompass", h0(R.string.cat_cAreaCompass));
        nameMap.put("DateInterval", h0(R.string.cat_tDateInterval));
        nameMap.put("DaysFromDate", h0(R.string.cat_tDaysFromDate));
        nameMap.put("DaysCountdown", h0(R.string.cat_tCountdown));
        nameMap.put("TimeDuration", h0(R.string.cat_tTimeDuration));
        nameMap.put("TimeAddition", h0(R.string.cat_tAddition));
        nameMap.put("Temperature", h0(R.string.cat_uTemperature));
        nameMap.put("Length", h0(R.string.cat_uLength));
        nameMap.put("Area", h0(R.string.cat_uArea));
        nameMap.put("Volume", h0(R.string.cat_uVolume));
        nameMap.put("Weight", h0(R.string.cat_uWeight));
        nameMap.put("Time", h0(R.string.cat_uTime));
        nameMap.put("Speed", h0(R.string.cat_uSpeed));
        nameMap.put("Acceleration", h0(R.string.cat_uAcceleration));
        nameMap.put("Angle", h0(R.string.cat_uAngle));
        nameMap.put("Density", h0(R.string.cat_uDensity));
        nameMap.put("VolumeFlow", h0(R.string.cat_uVolumeFlow));
        nameMap.put("Pace", h0(R.string.cat_uPace));
        nameMap.put("Pressure", h0(R.string.cat_uPressure));
        nameMap.put("Energy", h0(R.string.cat_uEnergy));
        nameMap.put("FuelEconomy", h0(R.string.cat_uFuel));
        nameMap.put("CurrencyConverter", h0(R.string.cat_uCurrency));
        nameMap.put("HeightConverter", h0(R.string.cat_uHeight));
        nameMap.put("NumberConverter", h0(R.string.cat_cNumber));
        nameMap.put("BaseConverter", h0(R.string.ca_cBase));
        nameMap.put("DataRate", h0(R.string.cat_uDataRate));
        nameMap.put("DataStorage", h0(R.string.cat_uDataStorage));
        nameMap.put("AhKwh", h0(R.string.cat_vbAh));
        nameMap.put("KwhAh", h0(R.string.cat_vbKwh));
        nameMap.put("EnergyConsumption", h0(R.string.cat_uEnergyConsumption));
        nameMap.put("Mileage", h0(R.string.cat_dMileage));
        nameMap.put("FuelCost", h0(R.string.cat_dFuel));
        nameMap.put("TopSoil", h0(R.string.cat_dTopSoil));
        nameMap.put("ZodiacSign", h0(R.string.cat_ageZodiac));
        nameMap.put("ChineseZodiac", h0(R.string.cat_ageChineseZodiac));
        nameMap.put("CatAge", h0(R.string.cat_ageCatAge));
        nameMap.put("DogAge", h0(R.string.cat_ageDogAge));


        // Relies on theme having been set in E0.
        view.setBackgroundColor(Color.parseColor(theme.getBackgroundColor()));
    }
}

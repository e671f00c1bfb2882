package com.bribevan.allinone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y0.l_2;

/**
 * Expandable list of calculators grouped by category. A child click opens its class and counts a
 * use, and every third use may show interstitialAd.
 */
public class CategoryListFragment extends Fragment {
    ExpandableListView categoryList;
    ExpandableListAdapter adapter;
    L0.a_2 interstitialAd;
    int usageCount;
    SharedPreferences savedPrefs, rateAppPrefs, favoritesPrefs;
    ThemeColors theme;

    public CategoryListFragment() {
        super(R.layout.fragment_category_list);
    }

    @Override
    public void E0(Bundle savedInstanceState){
        super.E0(savedInstanceState);

        rateAppPrefs = B().getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        favoritesPrefs = B().getSharedPreferences("favorites", Context.MODE_PRIVATE);

        // With readAgain false, the defaults from R.xml.settings are written only the first time,
        // so later choices are not overwritten.
        PreferenceManager.setDefaultValues(B(), R.xml.settings, false);

        SharedPreferences mysharedpreferences = PreferenceManager.getDefaultSharedPreferences(B());
        String currentTheme = mysharedpreferences.getString("theme", "0");
        // "0" and unknown values give CLASSIC; "1" and "3" give DARK.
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
        // The click handler stores usageCount + 1 based on this read.
        usageCount = savedPrefs.getInt("usage_count", 0);

        SharedPreferences adPrefs = B().getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // A missing "noad_until" reads as 0, so the check passes. A time still ahead skips the
        // load.
        if(adPrefs.getLong("noad_until", 0) - System.currentTimeMillis() <= 0) {
            // Loads only on counts 3, 6, 9 and so on, never at 0.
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

        // interstitialAd may come from the load callback on this pass or an earlier one. Listener
        // methods b and c clear it so a later pass does not reuse it.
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

            SharedPreferences.Editor editor = savedPrefs.edit();
            editor.putLong("date_adLastShown", System.currentTimeMillis());
            editor.commit();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Row i here must line up with row i of itemsClassName and entry i of cat_catMainArray, so
        // a label's position picks the class it opens.
        String[][] items =
                {
                        b0().getStringArray(R.array.cat_catSubSiArray),
                        b0().getStringArray(R.array.cat_catSubPArray),
                        b0().getStringArray(R.array.cat_catSubTArray),
                        b0().getStringArray(R.array.cat_catSubCArray),
                        b0().getStringArray(R.array.cat_catSubAgeArray),
                        b0().getStringArray(R.array.cat_catSubUArray),
                };

        // Row sizes are 5, 9, 4, 10, 4 and 17. Each matching string array must have the same
        // count, because a child click indexes this table by the same position.
        final Class[][] itemsClassName =
                {
                        {
                                SimpleInterest.class,
                                CompoundInterest.class,
                                Mortgage.class,
                                SipPlanner.class,
                                CurrencyConverter.class,
                        },
                        {
                                com.bribevan.allinone.Fractions.class,
                                com.bribevan.allinone.Percentage.class,
                                com.bribevan.allinone.TipSplit.class,
                                com.bribevan.allinone.ProfitMargin.class,
                                com.bribevan.allinone.DiscountSaving.class,
                                com.bribevan.allinone.VAT.class,
                                com.bribevan.allinone.Markup.class,
                                com.bribevan.allinone.Shopping.class,
                                com.bribevan.allinone.Proportion.class,
                        },
                        {
                                DateInterval.class,
                                DaysFromDate.class,
                                TimeDuration.class,
                                TimeAddition.class,
                        },
                        {
                                SquareCheck.class,
                                Brick.class,
                                Concrete.class,
                                Plaster.class,
                                Tiles.class,
                                WoodCft.class,
                                AreaCalculator.class,
                                VolumeCalculator.class,
                                LandArea.class,
                                AreaCompass.class
                        },
                        {
                                Age.class,
                                BMI.class,
                                CalorieBurnt.class,
                                RunningPace.class
                        },
                        {
                                Temperature.class,
                                Length.class,
                                Area.class,
                                Volume.class,
                                Weight.class,
                                Time.class,
                                Speed.class,
                                Acceleration.class,
                                Angle.class,
                                Density.class,
                                VolumeFlow.class,
                                Pace.class,
                                Pressure.class,
                                Energy.class,
                                FuelEconomy.class,
                                DataRate.class,
                                DataStorage.class,
                        }
                };

        // Get ListView object from xml
        categoryList = (ExpandableListView) view.findViewById(R.id.category_expandable);
        // The loop reads items[i] for every name, so cat_catMainArray must have no more than six
        // entries.
        String Category_names[] = b0().getStringArray(R.array.cat_catMainArray);
        List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();


        for(int i = 0; i<Category_names.length; i++)
        {
            Map groupMap = new HashMap<String, String>();
            groupData.add(groupMap);
            groupMap.put("NAME", Category_names[i]);

            List<Map<String, String>> childDataItem = new ArrayList<Map<String, String>>();
            for(int j = 0; j<items[i].length; j++)
            {
                Map<String,String> childMap = new HashMap<String, String>();
                childDataItem.add(childMap);
                childMap.put("NAME", items[i][j]);
            }
            childData.add(childDataItem);
        }

        adapter = new SimpleExpandableListAdapter(
                B(),
                groupData,
                R.layout.category_list_group,
                new String[] {"NAME"},
                new int[] { R.id.category_grp_child },
                childData,
                R.layout.category_list_child,
                new String[] {"NAME"},
                new int[] { R.id.category_grp_child}
        ){
            @Override
            public View getGroupView(int groupPosition, boolean isExpanded,
                                     View convertView, ViewGroup parent) {
                // The cast requires category_list_group to inflate a TextView as its root.
                TextView textView = (TextView) super.getGroupView(groupPosition, isExpanded, convertView,
                        parent);
                textView.setBackgroundColor(Color.parseColor(theme.getHeaderBackgroundColor()));
                textView.setTextColor(Color.parseColor(theme.getHeaderTextColor()));
                textView.setAllCaps(true);
                ExpandableListView eLV = (ExpandableListView) parent;
                // Expanding on every draw keeps all groups open. A collapsed group opens again the
                // next time its header is drawn.
                eLV.expandGroup(groupPosition);
                return textView;
            }
        };

        categoryList.setAdapter(adapter);

        categoryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPosition, int childPosition, long arg4) {
                Intent openCalc = new Intent(B(), itemsClassName[groupPosition][childPosition]);
                startActivity(openCalc);

                SharedPreferences.Editor editor = savedPrefs.edit();
                editor.putInt("usage_count", usageCount + 1);
                // Stored as "group:child". For example, "1:3" is ProfitMargin: group 1, index 3.
                editor.putString("calcResumedFrom", groupPosition + ":" + childPosition);
                editor.commit();

                // Returning true marks the click as handled.
                return true;
            }
        });

        // Relies on theme having been set in E0.
        view.setBackgroundColor(Color.parseColor(theme.getBackgroundColor()));
    }
}

/*
 * Shows the calculator catalogue as an expandable list and opens the matching activity when a
 * child row is tapped. Group labels come from one string array, and child labels come from six
 * string arrays that run parallel to a table of classes. onCreate picks the colour theme from the
 * default preferences. onViewCreated builds and paints the list with that theme, and onResume may
 * load and show a full-screen interstitial ad. onResume reads usage_count from the "saved_data"
 * preferences and each child tap writes it back one higher, which drives the every-third-use ad
 * rule.
 */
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

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class CategoryListFragment extends Fragment {
    ExpandableListView categoryList;
    ExpandableListAdapter adapter;
    /**
     * Holds at most one ready ad. It is written only from the load and show callbacks below and is
     * kept across onResume passes.
     */
    InterstitialAd interstitialAd;
    /**
     * Snapshot of usage_count taken in onResume. The child click handler stores this value plus
     * one, so the stored count grows by one per opened calculator.
     */
    int usageCount;
    /**
     * savedPrefs is assigned in onResume and then used by the click handler. The other two are
     * opened once in onCreate.
     */
    SharedPreferences savedPrefs, rateAppPrefs, favoritesPrefs;
    /**
     * Set in onCreate and read by the adapter and the background colour in onViewCreated, so
     * onCreate must run first.
     */
    ThemeColors theme;

    public CategoryListFragment() {
        // Passing the layout id lets Fragment inflate fragment_category_list itself, so no
        // onCreateView override is needed.
        super(R.layout.fragment_category_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        rateAppPrefs = requireActivity().getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        favoritesPrefs = requireActivity().getSharedPreferences("favorites", Context.MODE_PRIVATE);

        // With readAgain false, this stores the defaults from R.xml.settings only on first use, so
        // the "theme" read below sees the settings default rather than only the fallback.
        PreferenceManager.setDefaultValues(requireActivity(), R.xml.settings, false);

        SharedPreferences mysharedpreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        String currentTheme = mysharedpreferences.getString("theme", "0");
        // Theme values are strings. "1" and "3" give DARK, while "0", "2" or any other value
        // reaches CLASSIC through default.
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
        // Reopened on every resume so usageCount picks up the count written by the last tap before
        // its calculator was opened.
        savedPrefs = requireActivity().getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        usageCount = savedPrefs.getInt("usage_count", 0);

        SharedPreferences adPrefs = requireActivity().getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // noad_until is an epoch-millisecond expiry written by the reward flow in the settings
        // screen. With nothing stored, the default 0 makes the difference negative, so ads are
        // allowed. An expiry two days ahead gives a positive difference and skips loading.
        if(adPrefs.getLong("noad_until", 0) - System.currentTimeMillis() <= 0) {
            // Loads only on nonzero multiples of three. Counts 3, 6 and 9 trigger a load; 0, 1, 2
            // and 4 do not.
            if (usageCount != 0 && usageCount % 3 == 0) {
                AdRequest adRequest = new AdRequest.Builder().build();
                // The result arrives only through this callback, after onResume has already moved
                // on to the check below.
                InterstitialAd.load(requireActivity(), getResources().getString(R.string.ad_interstitialId), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load drops any ad kept from an earlier pass.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd loadedAd) {
                        onLoaded(loadedAd);
                    }

                    // Called only from onAdLoaded. It stores the ad in the outer field.
                    public void onLoaded(InterstitialAd loadedAd) {
                        interstitialAd = loadedAd;
                    }
                });
            }
        }

        // interstitialAd may come from the load callback on this pass or an earlier one. Listener
        // methods for dismissal and failure to show clear it so a later pass does not reuse it.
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
            // show needs an activity, so the host activity is used. This holds while the fragment
            // is resumed.
            interstitialAd.show(requireActivity());

            SharedPreferences.Editor editor = savedPrefs.edit();
            // Records when show was requested, in epoch milliseconds. commit writes synchronously
            // before the method returns.
            editor.putLong("date_adLastShown", System.currentTimeMillis());
            editor.commit();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Row i supplies the child labels of group i, so this order must match both
        // cat_catMainArray and the rows of itemsClassName.
        String[][] items =
                {
                        getResources().getStringArray(R.array.cat_catSubSiArray),
                        getResources().getStringArray(R.array.cat_catSubPArray),
                        getResources().getStringArray(R.array.cat_catSubTArray),
                        getResources().getStringArray(R.array.cat_catSubCArray),
                        getResources().getStringArray(R.array.cat_catSubAgeArray),
                        getResources().getStringArray(R.array.cat_catSubUArray),
                };

        // itemsClassName[g][c] is the activity opened for label items[g][c]. Each row needs at
        // least as many classes as its string array has entries, or a tap on a later child throws
        // ArrayIndexOutOfBoundsException.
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
        String Category_names[] = getResources().getStringArray(R.array.cat_catMainArray);
        List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();


        // The loop runs over the group names, so items needs a row for every name. With six rows,
        // a seventh name would throw.
        for(int i = 0; i<Category_names.length; i++)
        {
            // Each group and child is a one-entry map keyed "NAME", which the adapter binds to the
            // TextView below.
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

        // Group and child rows use different layouts but the same view id, so both map "NAME" to
        // R.id.category_grp_child.
        adapter = new SimpleExpandableListAdapter(
                requireActivity(),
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
                // The cast assumes the root of category_list_group is that TextView, since the
                // superclass returns the inflated row.
                TextView textView = (TextView) super.getGroupView(groupPosition, isExpanded, convertView,
                        parent);
                textView.setBackgroundColor(Color.parseColor(theme.getHeaderBackgroundColor()));
                textView.setTextColor(Color.parseColor(theme.getHeaderTextColor()));
                textView.setAllCaps(true);
                ExpandableListView eLV = (ExpandableListView) parent;
                // Expanding each group whenever it is drawn keeps every category open.
                eLV.expandGroup(groupPosition);
                return textView;
            }
        };

        categoryList.setAdapter(adapter);

        categoryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPosition, int childPosition, long arg4) {
                // Tapping the second child of the third group gives groupPosition 2 and
                // childPosition 1, which opens itemsClassName[2][1], DaysFromDate.
                Intent openCalc = new Intent(requireActivity(), itemsClassName[groupPosition][childPosition]);
                startActivity(openCalc);

                SharedPreferences.Editor editor = savedPrefs.edit();
                // Written from the resume-time snapshot. With usage_count 5 the tap stores 6, and
                // the next onResume reads 6, a multiple of three, and loads an ad.
                editor.putInt("usage_count", usageCount + 1);
                // Stored as "group:child", for example "2:1" for the tap above.
                editor.putString("calcResumedFrom", groupPosition + ":" + childPosition);
                editor.commit();

                // Returning true marks the click as handled.
                return true;
            }
        });

        // Relies on theme having been set in onCreate.
        view.setBackgroundColor(Color.parseColor(theme.getBackgroundColor()));
    }
}

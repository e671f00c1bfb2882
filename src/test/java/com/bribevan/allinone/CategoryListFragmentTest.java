/*
 * Walks the categories tab of Main: checks the first header and row, then clicks every row of the
 * six groups in TABLE. Each row's label must match the favourites' name for that class, the
 * started activity must be that class, the group:child position must be saved as the place to
 * resume, and the activity must resolve and set up. A second test checks that an interstitial is
 * recorded on the third use and skipped while ads are switched off.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The categories tab of Main: six groups whose rows open the screens of the class table. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListFragmentTest {
    /**
     * One array per group in list order, each entry a class's simple name.
     */
    private static final String[][] TABLE = {
            {"SimpleInterest", "CompoundInterest", "Mortgage", "SipPlanner", "CurrencyConverter"},
            {"Fractions", "Percentage", "TipSplit", "ProfitMargin", "DiscountSaving", "VAT", "Markup", "Shopping", "Proportion"},
            {"DateInterval", "DaysFromDate", "TimeDuration", "TimeAddition"},
            {"SquareCheck", "Brick", "Concrete", "Plaster", "Tiles", "WoodCft", "AreaCalculator", "VolumeCalculator", "LandArea", "AreaCompass"},
            {"Age", "BMI", "CalorieBurnt", "RunningPace"},
            {"Temperature", "Length", "Area", "Volume", "Weight", "Time", "Speed", "Acceleration", "Angle", "Density",
                    "VolumeFlow", "Pace", "Pressure", "Energy", "FuelEconomy", "DataRate", "DataStorage"}};
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences saved = app.getSharedPreferences("saved_data", Context.MODE_PRIVATE);

    @Test
    public void everyRowShowsItsScreensNameAndOpensThatScreen() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The favourites tab is visited first so its fragment exists and its nameMap can supply
        // the expected label for each class.
        MainTest.tap(main, R.id.fav_list_nav);
        FavoritesFragment favourites = (FavoritesFragment) main.getSupportFragmentManager().findFragmentByTag("fav");
        MainTest.tap(main, R.id.more_nav);
        ExpandableListView list = main.findViewById(R.id.category_expandable);
        // Group 0 starts expanded, so child 0 is its header and child 1 its first row.
        TextView header = (TextView) list.getChildAt(0), firstRow = (TextView) list.getChildAt(1);
        assertEquals("Finance", header.getText().toString());
        assertTrue(header.isAllCaps());
        assertEquals("Simple Interest", firstRow.getText().toString());

        ExpandableListAdapter rows = list.getExpandableListAdapter();
        assertEquals(TABLE.length, rows.getGroupCount());
        // Failures are collected instead of asserted so that one run reports every broken row.
        List<String> failures = new ArrayList<>();
        for (int g = 0; g < TABLE.length; g++) {
            assertEquals(TABLE[g].length, rows.getChildrenCount(g));
            list.expandGroup(g); // as drawing its header, once scrolled into view, does
            for (int c = 0; c < TABLE[g].length; c++) {
                String name = TABLE[g][c];
                try {
                    String label = ((java.util.Map<String, String>) rows.getChild(g, c)).get("NAME");
                    // The flat position counts the headers and rows of expanded groups, which is
                    // why each group is expanded first.
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    Intent opened = shadowOf(main).getNextStartedActivity();
                    if (!favourites.nameMap.get(name).equals(label) || !opened.getComponent().getClassName().endsWith("." + name)
                            || !(g + ":" + c).equals(saved.getString("calcResumedFrom", null))
                            || app.getPackageManager().resolveActivity(opened, 0) == null)
                        failures.add(g + ":" + c + " " + label + " opened " + opened.getComponent().getShortClassName());
                    else
                        Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup();
                } catch (Throwable e) {
                    failures.add(g + ":" + c + " " + name + " (" + e + ")");
                }
            }
        }
        assertTrue("Failing: " + failures, failures.isEmpty());
        // Opening all these screens leaves the usage count at 1.
        assertEquals(1, saved.getInt("usage_count", 0));
    }

    @Test
    public void everyThirdUseShowsAnInterstitialUnlessAdsAreOff() {
        // A count of 3 makes this visit one that shows an ad, which is recorded as a nonzero time.
        saved.edit().putInt("usage_count", 3).commit();
        MainTest.tap(Robolectric.buildActivity(Main.class).setup().get(), R.id.more_nav);
        assertTrue(saved.getLong("date_adLastShown", 0) > 0);

        // noad_until is an hour (3,600,000 ms) ahead, and the reset time staying 0 shows that no
        // ad was recorded.
        saved.edit().putLong("date_adLastShown", 0).putLong("noad_until", System.currentTimeMillis() + 3600000).commit();
        MainTest.tap(Robolectric.buildActivity(Main.class).setup().get(), R.id.more_nav);
        assertEquals(0, saved.getLong("date_adLastShown", 0));
    }
}

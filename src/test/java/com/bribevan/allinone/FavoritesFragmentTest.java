/*
 * Opens Main's favourites tab and checks what it shows from the "favorites" shared preferences,
 * where fav_list_debug holds starred screen names separated by newlines. With nothing stored, the
 * list is hidden and a message shows. With names stored, rows appear in stored order, and tapping
 * one starts its activity and records the tap in "saved_data".
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourites tab of Main. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {
    /**
     * This is the application context that Robolectric gives the activities, so preferences
     * written here are the ones they read.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private Main showFavourites() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Selects the favourites destination through MainTest's helper before any view of the tab
        // is looked up.
        MainTest.tap(main, R.id.fav_list_nav);
        return main;
    }

    @Test
    public void withNothingStarredTheListIsHiddenAndAMessageShows() {
        Main main = showFavourites();
        assertEquals(app.getString(R.string.string_emptyFav), ((TextView) main.findViewById(R.id.emptyFav)).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.favorites_list_view).getVisibility());
    }

    @Test
    public void starredScreensAreListedByNameAndATapOpensOne() {
        // The names are committed before Main is built, so the tab loads these three.
        app.getSharedPreferences("favorites", Context.MODE_PRIVATE).edit().putString("fav_list_debug", "BMI\nProportion\nCurrencyConverter").commit();
        Main main = showFavourites();
        ListView list = main.findViewById(R.id.favorites_list_view);
        assertEquals("", ((TextView) main.findViewById(R.id.emptyFav)).getText().toString());
        assertEquals("BMI", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Proportion", ((TextView) list.getChildAt(1)).getText().toString());
        // The third row shows the cat_uCurrency string rather than the stored name
        // CurrencyConverter, while BMI and Proportion appear as stored.
        assertEquals(app.getString(R.string.cat_uCurrency), ((TextView) list.getChildAt(2)).getText().toString());

        // Position 2 and id 2 pick the CurrencyConverter row.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(CurrencyConverter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The tap stores "fav:" plus the row position as where the screen was opened from, and
        // counts one use.
        assertEquals("fav:2", app.getSharedPreferences("saved_data", 0).getString("calcResumedFrom", null));
        assertEquals(1, app.getSharedPreferences("saved_data", 0).getInt("usage_count", 0));
    }
}

/*
 * Checks the standalone Favorites activity. It lists the names stored in fav_list_debug, starts
 * the matching activity when a row is tapped, and counts the use. When nothing is stored, it hides
 * the list and tells how to add a favourite.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void listsTheStarredScreensAndOpensOneOnATap() {
        // Two names are committed before the activity is built, and the rows keep this order.
        RuntimeEnvironment.getApplication().getSharedPreferences("favorites", 0).edit()
                .putString("fav_list_debug", "VAT\nBMI").commit();
        Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
        assertEquals("Select a calculator", ((TextView) favorites.findViewById(R.id.txt_action)).getText().toString());
        ListView list = favorites.findViewById(R.id.listView);
        assertEquals("VAT", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("BMI", ((TextView) list.getChildAt(1)).getText().toString());

        // Taps row 1 through the shadow, which calls the list's item click listener.
        shadowOf(list).performItemClick(1);
        assertEquals(BMI.class.getName(), shadowOf(favorites).getNextStartedActivity().getComponent().getClassName());
        // One tap raises usage_count from 0 to 1.
        assertEquals(1, favorites.getSharedPreferences("saved_data", 0).getInt("usage_count", 0));
    }

    @Test
    public void withNoFavouritesSaysHowToAddOne() {
        // Nothing is written here, and Robolectric gives each test a fresh application, so the
        // store starts empty.
        Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
        assertEquals("No favourites yet. Tap the star on a calculator to add it here.",
                ((TextView) favorites.findViewById(R.id.txt_action)).getText().toString());
        // The list is made invisible rather than shown empty.
        assertEquals(View.INVISIBLE, favorites.findViewById(R.id.listView).getVisibility());
    }
}

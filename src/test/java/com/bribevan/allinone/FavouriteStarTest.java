package com.bribevan.allinone;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Walks every registered activity whose options menu starts with the favourite star, taps the star
 * twice and checks that the screen's name is added to "fav_list_debug" and then removed, so that a
 * menu whose item id the screen does not check is caught. Reports every failing screen at once.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouriteStarTest {

    @Test
    public void everyStarAddsItsScreenAndRemovesItAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences favorites = app.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String star = app.getString(R.string.menu_favourite);
        List<String> starred = new ArrayList<>(), failures = new ArrayList<>();
        for (ActivityInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            try {
                Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
                // AnnuityOptions needs the extra that Mortgage and SipPlanner give it; others ignore it.
                Activity screen = Robolectric.buildActivity(type, new Intent(app, type).putExtra("for", "loan")).setup().get();
                MenuBuilder menu = new MenuBuilder(screen);
                screen.onCreateOptionsMenu(menu);
                if (menu.size() == 0 || !star.contentEquals(menu.getItem(0).getTitle())) continue;
                starred.add(name);
                String other = name.equals("Age") ? "BMI" : "Age";
                favorites.edit().putString("fav_list_debug", other).commit();
                MenuItem item = menu.getItem(0);
                screen.onOptionsItemSelected(item);
                List<String> added = Arrays.asList(String.valueOf(favorites.getString("fav_list_debug", null)).split("\n"));
                screen.onOptionsItemSelected(item);
                String after = favorites.getString("fav_list_debug", null);
                if (!added.contains(name) || !other.equals(after))
                    failures.add(name + " (after one tap " + added + ", after two " + after + ")");
            } catch (Throwable e) {
                failures.add(name + " (" + e + ")");
            }
            favorites.edit().clear().commit();
        }
        System.out.println("Screens with the star (" + starred.size() + "): " + starred);
        assertTrue("Failing: " + failures, failures.isEmpty());
        assertTrue(starred.contains("CurrencyConverter") && starred.size() == 77);
    }
}

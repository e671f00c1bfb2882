/*
 * Opens the interval options from the mortgage screen. It checks the loan intervals the options
 * show and store, that the savings interval is hidden, and that a changed payment interval reaches
 * the mortgage screen's payment hint.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AnnuityOptionsTest {

    /**
     * The preference fragment fills the activity's content view, so it is found by
     * android.R.id.content.
     */
    private static Preference pref(AnnuityOptions a, String key) {
        return ((PreferenceFragmentCompat) a.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference(key);
    }

    @Test
    public void showsAndStoresTheLoanIntervals() {
        ActivityController<Mortgage> mortgage = Robolectric.buildActivity(Mortgage.class).setup();
        mortgage.get().showOptions(null);
        // The intent that the mortgage screen started is reused, so the options screen gets
        // whatever extras it carries.
        Intent opened = shadowOf(mortgage.get()).getNextStartedActivity();

        AnnuityOptions options = Robolectric.buildActivity(AnnuityOptions.class, opened).setup().get();
        assertEquals("Monthly", pref(options, "loan_p_interval").getSummary().toString());
        assertEquals("Monthly", pref(options, "loan_c_interval").getSummary().toString());
        assertFalse(pref(options, "savings_p_interval").isVisible());

        // Choosing quarterly payments sets compounding to quarterly too and reopens the screen.
        pref(options, "loan_p_interval").callChangeListener("3");
        // The change opens a fresh options screen, and building it from that intent shows what was
        // stored.
        AnnuityOptions reopened = Robolectric.buildActivity(AnnuityOptions.class,
                shadowOf(options).getNextStartedActivity()).setup().get();
        assertEquals("Quarterly", pref(reopened, "loan_p_interval").getSummary().toString());
        assertEquals("Quarterly", pref(reopened, "loan_c_interval").getSummary().toString());

        // Back on the loan screen, the payment field asks for the quarterly payment.
        mortgage.pause().resume();
        assertEquals("Quarterly payment", ((EditText) mortgage.get().findViewById(R.id.editText_emi_loan)).getHint().toString());
    }
}

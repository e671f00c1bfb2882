/*
 * Drives the CurrencyConverter screen under Robolectric by typing an amount and a rate into its
 * two fields and reading the result text, which updates without any button press. One test checks
 * the product, its grouped formatting and that emptying a field blanks the result. The other runs
 * under the German locale to check that a comma is read as the decimal separator, and restores the
 * locale afterwards.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CurrencyConverterTest {

    @Test
    public void convertsWithTheTypedRateAndClearsOnEmptyField() {
        CurrencyConverter cc = Robolectric.buildActivity(CurrencyConverter.class).setup().get();
        TextView result = cc.findViewById(R.id.result);
        ((EditText) cc.findViewById(R.id.input1)).setText("1250");
        ((EditText) cc.findViewById(R.id.input2)).setText("0.9234");
        // 1250 × 0.9234 is 1154.25, shown with a comma thousands separator and two decimals.
        assertEquals("Converted amount: 1,154.25", result.getText().toString());

        ((EditText) cc.findViewById(R.id.input2)).setText("");
        assertEquals("", result.getText().toString());
    }

    @Test
    public void readsADecimalCommaWhereTheLocaleUsesOne() {
        Locale saved = Locale.getDefault();
        // This is set before the activity is built, so "1,5" is read as 1.5 and 1.5 × 2 gives 3.
        Locale.setDefault(Locale.GERMANY);
        try {
            CurrencyConverter cc = Robolectric.buildActivity(CurrencyConverter.class).setup().get();
            ((EditText) cc.findViewById(R.id.input1)).setText("1,5");
            ((EditText) cc.findViewById(R.id.input2)).setText("2");
            assertEquals("Converted amount: 3", ((TextView) cc.findViewById(R.id.result)).getText().toString());
        } finally {
            // The locale is restored in finally so that later tests in the same JVM do not run
            // under the German locale, even when an assertion fails.
            Locale.setDefault(saved);
        }
    }
}

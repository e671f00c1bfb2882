/*
 * Checks the tax screen: it adds tax to a net price, removes it from a gross price, and clears the
 * result when the price is emptied.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VATTest {

    @Test
    public void addsAndRemovesTaxAndClearsOnEmptyField() {
        VAT vat = Robolectric.buildActivity(VAT.class).setup().get();
        TextView result = vat.findViewById(R.id.result);
        ((EditText) vat.findViewById(R.id.input1)).setText("200");
        ((EditText) vat.findViewById(R.id.input2)).setText("5");
        // The typed rate 5 is shown back with a percent sign.
        assertEquals("5%", ((EditText) vat.findViewById(R.id.input2)).getText().toString());
        // 200 × 5% = 10, which is added to give 210.
        assertEquals("Tax amount: 10\nPrice with tax: 210", result.getText().toString());

        ((RadioButton) vat.findViewById(R.id.vatSecondOption)).setChecked(true);
        ((EditText) vat.findViewById(R.id.input1)).setText("210");
        // With the second option, 210 is taken as already including tax: 210 / 1.05 = 200, leaving
        // 10 as tax.
        assertEquals("Tax amount: 10\nPrice without tax: 200", result.getText().toString());

        ((EditText) vat.findViewById(R.id.input1)).setText("");
        assertEquals("", result.getText().toString());
    }
}

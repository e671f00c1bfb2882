/*
 * Fills a slab's length, width and thickness with a mix ratio on the concrete screen, clicks
 * calculate, and checks the ingredients, then the prompt once the width is emptied.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConcreteTest {

    @Test
    public void givesCementSandAndAggregateForASlab() {
        Activity screen = Robolectric.buildActivity(Concrete.class).setup().get();
        TextView result = screen.findViewById(R.id.concresultTextView);
        ((EditText) screen.findViewById(R.id.lengthEditTextContract)).setText("10");
        ((EditText) screen.findViewById(R.id.widthEditTextContract)).setText("5");
        ((EditText) screen.findViewById(R.id.thicknessEditTextConcrete)).setText("10");
        ((Spinner) screen.findViewById(R.id.thicknessSpinnerConcrete)).setSelection(3); // cm
        ((Spinner) screen.findViewById(R.id.radioGroupConcrete)).setSelection(1); // 1:2:4
        screen.findViewById(R.id.calculateConcrete).performClick();
        // In the 1:2:4 mix the aggregate is twice the sand, 4.17 against 2.08.
        assertEquals("Ingredients of the mix:\nCement weight (kg): 1,569\nCement bags: 32\n"
                + "Sand volume: 2.08 m³\nAggregate volume: 4.17 m³\n", result.getText().toString());

        ((EditText) screen.findViewById(R.id.widthEditTextContract)).setText("");
        screen.findViewById(R.id.calculateConcrete).performClick();
        // One empty field is enough to get the prompt in place of the ingredients.
        assertEquals("Please enter valid values", result.getText().toString());
    }
}

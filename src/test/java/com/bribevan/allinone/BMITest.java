/*
 * Drives the BMI screen through its height and weight fields and its calculate button, then checks
 * the result line for a valid pair and the message and field reset for an empty weight.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BMITest {

    @Test
    public void computesBmiAndWarnsOnEmptyWeight() {
        BMI bmi = Robolectric.buildActivity(BMI.class).setup().get();
        TextView result = bmi.findViewById(R.id.bmi_result);
        ((EditText) bmi.findViewById(R.id.height_cm_input_edit_text)).setText("175");
        EditText weight = bmi.findViewById(R.id.weight_kg_input_edit_text);
        weight.setText("70");
        bmi.findViewById(R.id.calculate).performClick();
        // 70 kg over 1.75 m squared is 70 / 3.0625 = 22.857, shown to two decimal places.
        assertEquals("BMI: 22.86", result.getText().toString());

        weight.setText("");
        bmi.findViewById(R.id.calculate).performClick();
        assertEquals("Please enter both height and weight", result.getText().toString());
        // Besides showing the message, the screen fills the emptied weight field back in with 0.
        assertEquals("0", weight.getText().toString());
    }
}

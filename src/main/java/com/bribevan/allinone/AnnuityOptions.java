package com.bribevan.allinone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.L_2;
import androidx.core.view.Z_2;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.k_2;

/**
 * Settings screen for the payment and compounding intervals of either the loan or the savings
 * calculator, chosen by the "for" intent extra.
 */
public class AnnuityOptions extends AppCompatActivity
{
    ThemeColors themeHelper;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Passing null instead of savedInstanceState stops the framework from restoring a fragment
        // from before a recreation, so the one added below is the only one.
        super.onCreate(null);
        //Theme in shared preference
        prefs = k_2.b(this);
        String theme_val = prefs.getString("theme","0");
        // The theme has to be set before any view is inflated. "1" and "3" both give the dark
        // theme; every other value, including the default "0", gives classic.
        switch(theme_val) {
            case "0":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.ClassicAppTheme);
                break;
            case "1":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.DarkAppTheme);
                break;
            case "3":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.DarkAppTheme);
                break;
            default:
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.ClassicAppTheme);
                break;
        }
        getSupportFragmentManager().o()
                .q(android.R.id.content, new PreferencesFragment())
                .h();
    }

    public static class PreferencesFragment extends androidx.preference.h_2
    {
        /**
         * Holds the "for" extra; only "loan" and "savings" lead to stored changes.
         */
        String for_calc;
        int p_per_y,c_per_y;
        SharedPreferences prefs;

        @Override
        public void i2(Bundle savedInstanceState, String rootKey) {
            q2(R.xml.annuity_prefscreen, rootKey);
            prefs = B().getSharedPreferences("saved_data", Context.MODE_PRIVATE);

        }

        @Override
        public View I0(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            // The "for" extra must be present here; any value other than "loan" reads and shows
            // the savings intervals.
            for_calc = B().getIntent().getStringExtra("for");
            if(for_calc.equals("loan")) {
                // Stored values are indexes into entries below, so they must stay within 0 to 5.
                // When nothing is saved, 2 (half-yearly) is used.
                p_per_y = prefs.getInt("loan_payment",2);
                c_per_y = prefs.getInt("loan_compound",2);
            } else {
                p_per_y = prefs.getInt("savings_payment",2);
                c_per_y = prefs.getInt("savings_compound",2);
            }
            k_2.b(B());

            // Order matters: position i is the label for stored value i, so the list values in the
            // preference screen must be the same integer strings in the same order.
            String [] entries = {h0(R.string.monthly),
                    h0(R.string.quarterly),
                    h0(R.string.half_yearly),
                    h0(R.string.annually),
                    h0(R.string.bi_monthly),
                    h0(R.string.weekly)};
            // Only the current calculator's pair is labelled from saved values; the other pair is
            // given B0(false).
            if(for_calc.equals("loan")) {
                ((ListPreference) d("savings_p_interval"))
                        .B0(false);
                ((ListPreference) d("savings_c_interval"))
                        .B0(false);
                ((ListPreference) d("loan_p_interval"))
                        .x0(entries[p_per_y]);
                ((ListPreference) d("loan_c_interval"))
                        .x0(entries[c_per_y]);
            } else {
                ((ListPreference) d("loan_p_interval"))
                        .B0(false);
                ((ListPreference) d("loan_c_interval"))
                        .B0(false);
                ((ListPreference) d("savings_p_interval"))
                        .x0(entries[p_per_y]);
                ((ListPreference) d("savings_c_interval"))
                        .x0(entries[c_per_y]);
            }
            View view = super.I0(inflater, container, savedInstanceState);
            L_2.e0(view, (v, insets) -> {
                androidx.core.graphics.b_2 systemBars = insets.f(Z_2.m_2.c());
                // The padding follows the system bar insets, and the insets are returned
                // unchanged.
                v.setPadding(systemBars.a, systemBars.b, systemBars.c, systemBars.d);
                return insets;
            });
            return view;
        }

        /**
         * Key 0 is a payment change and writes the same value as compounding too, so the two stay
         * equal until compounding is changed on its own. Key 1 writes compounding only. Any other
         * key, or a for_calc other than "loan" or "savings", writes nothing, but apply still runs.
         */
        private void saveInterval(int key, int value){
            SharedPreferences.Editor editor = prefs.edit();
            switch(for_calc){
                case "loan":
                    switch(key){
                        case 0:
                            editor.putInt("loan_payment",value);
                            editor.putInt("loan_compound",value);
                            break;
                        case 1:
                            editor.putInt("loan_compound",value);
                            break;
                    }
                    break;
                case "savings":
                    switch(key){
                        case 0:
                            editor.putInt("savings_payment",value);
                            editor.putInt("savings_compound",value);
                            break;
                        case 1:
                            editor.putInt("savings_compound",value);
                            break;
                    }
                    break;
            }
            editor.apply();
        }

        @Override
        public void e1(@NonNull View view, @Nullable Bundle savedInstanceState) {

            ((ListPreference) d("loan_p_interval")).u0(new Preference.d_2() {
                @Override
                public boolean a(Preference preference, Object newValue) {
                    ((ListPreference) d("loan_c_interval")).T0((String) newValue);
                    // Integer.valueOf throws on a non-numeric value, so the list values must be
                    // plain integers.
                    saveInterval(0,Integer.valueOf(newValue.toString()));
                    // The intent is taken before finish so the same "for" extra goes to W1.
                    Intent intent = B().getIntent();
                    B().finish();
                    W1(intent);
                    return true;
                }
            });
            ((ListPreference) d("loan_c_interval")).u0(new Preference.d_2() {
                @Override
                public boolean a(Preference preference, Object newValue) {
                    // A compounding change leaves the saved payment interval as it is.
                    saveInterval(1,Integer.valueOf(newValue.toString()));
                    Intent intent = B().getIntent();
                    B().finish();
                    W1(intent);
                    return true;
                }
            });
            ((ListPreference) d("savings_p_interval")).u0(new Preference.d_2() {
                @Override
                public boolean a(Preference preference, Object newValue) {
                    ((ListPreference) d("savings_c_interval")).T0((String) newValue);
                    saveInterval(0,Integer.valueOf(newValue.toString()));
                    Intent intent = B().getIntent();
                    B().finish();
                    W1(intent);
                    return true;
                }
            });
            ((ListPreference) d("savings_c_interval")).u0(new Preference.d_2() {
                @Override
                public boolean a(Preference preference, Object newValue) {
                    saveInterval(1,Integer.valueOf(newValue.toString()));
                    Intent intent = B().getIntent();
                    B().finish();
                    W1(intent);
                    return true;
                }
            });
            super.e1(view, null);
        }
    }

}

/*
 * Shows a settings screen where the payment and compounding intervals of either the loan or the
 * savings annuity calculator are chosen, depending on the launching intent's "for" extra. The
 * activity applies the saved theme and hosts PreferencesFragment. The fragment reads interval
 * indexes from the "saved_data" preferences to label the visible pair of lists and hides the other
 * pair. Each list change is written back through saveInterval, then the activity finishes and
 * starts again with its own intent, so the labels are rebuilt from the newly saved values.
 */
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
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

public class AnnuityOptions extends AppCompatActivity
{
    ThemeColors themeHelper;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Passing null instead of savedInstanceState means no fragment state is restored, so the
        // replace below always installs a fresh PreferencesFragment, even after recreation.
        super.onCreate(null);
        //Theme in shared preference
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String theme_val = prefs.getString("theme","0");
        // Themes "1" and "3" both select the dark style, while "0" and any other value fall back
        // to classic. setTheme runs before the fragment's views exist, so they are inflated with
        // the chosen style.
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
        // android.R.id.content is the activity's root content view, so the fragment fills the
        // screen without a layout file.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new PreferencesFragment())
                .commit();
    }

    public static class PreferencesFragment extends androidx.preference.PreferenceFragmentCompat
    {
        /**
         * for_calc holds the "for" extra; p_per_y and c_per_y hold the saved payment and
         * compounding interval indexes.
         */
        String for_calc;
        int p_per_y,c_per_y;
        SharedPreferences prefs;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.annuity_prefscreen, rootKey);
            // The intervals live in the private "saved_data" file, apart from the default
            // preferences that hold the theme.
            prefs = requireActivity().getSharedPreferences("saved_data", Context.MODE_PRIVATE);

        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            for_calc = requireActivity().getIntent().getStringExtra("for");
            // Any extra other than "loan" reads the savings keys.
            if(for_calc.equals("loan")) {
                // Stored values are indexes into entries below, so they must stay within 0 to 5.
                // When nothing is saved, 2 (monthly) is used.
                p_per_y = prefs.getInt("loan_payment",2);
                c_per_y = prefs.getInt("loan_compound",2);
            } else {
                p_per_y = prefs.getInt("savings_payment",2);
                c_per_y = prefs.getInt("savings_compound",2);
            }
            PreferenceManager.getDefaultSharedPreferences(requireActivity());

            String [] entries = {getString(R.string.daily),
                    getString(R.string.weekly),
                    getString(R.string.monthly),
                    getString(R.string.quarterly),
                    getString(R.string.half_yearly),
                    getString(R.string.annually)};
            // Only the current calculator's pair is labelled from saved values; the other pair is
            // given setVisible(false).
            if(for_calc.equals("loan")) {
                ((ListPreference) findPreference("savings_p_interval"))
                        .setVisible(false);
                ((ListPreference) findPreference("savings_c_interval"))
                        .setVisible(false);
                ((ListPreference) findPreference("loan_p_interval"))
                        .setSummary(entries[p_per_y]);
                ((ListPreference) findPreference("loan_c_interval"))
                        .setSummary(entries[c_per_y]);
            } else {
                ((ListPreference) findPreference("loan_p_interval"))
                        .setVisible(false);
                ((ListPreference) findPreference("loan_c_interval"))
                        .setVisible(false);
                ((ListPreference) findPreference("savings_p_interval"))
                        .setSummary(entries[p_per_y]);
                ((ListPreference) findPreference("savings_c_interval"))
                        .setSummary(entries[c_per_y]);
            }
            // The listener pads the list by the system bar insets so it stays clear of the status
            // and navigation bars. Returning the insets unchanged lets child views still receive
            // them.
            View view = super.onCreateView(inflater, container, savedInstanceState);
            ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
                androidx.core.graphics.Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            });
            return view;
        }

        /**
         * Key 0 is a payment change and also sets compounding to the same index, matching the
         * paired list update in the listeners. Key 1 changes compounding alone. A for_calc other
         * than "loan" or "savings" writes nothing, though apply still runs. Example: loan with key
         * 0 and value 3 stores 3 under both "loan_payment" and "loan_compound".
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
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

            ((ListPreference) findPreference("loan_p_interval")).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ((ListPreference) findPreference("loan_c_interval")).setValue((String) newValue);
                    // Entry values must be integer strings from 0 to 5, because they are parsed
                    // here and later used as indexes into entries. A non-numeric value would throw
                    // NumberFormatException.
                    saveInterval(0,Integer.valueOf(newValue.toString()));
                    // The intent is taken before finish so the same "for" extra goes to startActivity.
                    Intent intent = requireActivity().getIntent();
                    // Finishing and restarting rebuilds the fragment, whose onCreateView then
                    // relabels the summaries from the values just saved.
                    requireActivity().finish();
                    startActivity(intent);
                    // Returning true lets the ListPreference accept and keep the new value.
                    return true;
                }
            });
            ((ListPreference) findPreference("loan_c_interval")).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Compound-only change: the saved payment interval is left as it was.
                    saveInterval(1,Integer.valueOf(newValue.toString()));
                    Intent intent = requireActivity().getIntent();
                    requireActivity().finish();
                    startActivity(intent);
                    return true;
                }
            });
            ((ListPreference) findPreference("savings_p_interval")).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ((ListPreference) findPreference("savings_c_interval")).setValue((String) newValue);
                    saveInterval(0,Integer.valueOf(newValue.toString()));
                    Intent intent = requireActivity().getIntent();
                    requireActivity().finish();
                    startActivity(intent);
                    return true;
                }
            });
            ((ListPreference) findPreference("savings_c_interval")).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    saveInterval(1,Integer.valueOf(newValue.toString()));
                    Intent intent = requireActivity().getIntent();
                    requireActivity().finish();
                    startActivity(intent);
                    return true;
                }
            });
            super.onViewCreated(view, null);
        }
    }

}

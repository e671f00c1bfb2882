package util;

import android.icu.text.DecimalFormatSymbols;
import android.text.InputFilter;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Locale;

/**
 * Number inputs accept both '.' and ','; either one typed becomes the locale's decimal separator,
 * which is the one the screen's NumberFormatter reads.
 */
public class DecimalInputHelper {

    public static void applyLocale(EditText input, Locale locale) {
        final char separator = DecimalFormatSymbols.getInstance(locale).getDecimalSeparator();
        InputFilter toSeparator = (source, start, end, dest, dstart, dend) -> {
            String typed = source.subSequence(start, end).toString();
            String mapped = typed.replace('.', separator).replace(',', separator);
            return mapped.equals(typed) ? null : mapped;
        };
        InputFilter[] filters = Arrays.copyOf(input.getFilters(), input.getFilters().length + 1);
        filters[filters.length - 1] = toSeparator;
        input.setFilters(filters);
    }
}

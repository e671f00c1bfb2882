package util;

import android.app.Activity;
import android.content.Context;
import android.icu.text.NumberFormat;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Small helpers that the screens share: HTML results, the soft keyboard, and converter numbers.
 */
public class HtmlHelper {

    /** The coloured HTML that screens build for their results. */
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** Hides the soft keyboard, so that a result below the inputs can be seen. */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** Rounds a converted value to ten significant digits, which drops binary noise. */
    public static double round(double value) {
        if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) return value;
        return new BigDecimal(value).round(new MathContext(10)).doubleValue();
    }

    /**
     * Plain digits with '.' as the decimal point: no grouping, no exponent, no trailing ".0".
     * Infinity and NaN show as ∞ and NaN, as the calculators' displays show them.
     */
    public static String format(double value) {
        if (Double.isInfinite(value) || Double.isNaN(value)) return NumberFormat.getInstance().format(value);
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}

package com.bribevan.allinone;

import android.icu.text.DecimalFormatSymbols;
import android.icu.text.NumberFormat;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Shows numbers grouped the way the chosen locale groups them (en-IN groups by lakh and crore) and
 * reads them back.
 */
public class NumberFormatter {

    /** The locale's decimal separator, which screens put in place of the '.' of plain numbers. */
    public final char decimalSeparator;

    private final Locale locale;
    private final int maxDecimals;

    public NumberFormatter() {
        this(Locale.getDefault());
    }

    public NumberFormatter(int maxDecimals) {
        this(Locale.getDefault(), maxDecimals);
    }

    public NumberFormatter(Locale locale) {
        this(locale, 10);
    }

    public NumberFormatter(Locale locale, int maxDecimals) {
        this.locale = locale;
        this.maxDecimals = maxDecimals;
        decimalSeparator = DecimalFormatSymbols.getInstance(locale).getDecimalSeparator();
    }

    private NumberFormat grouped(int minDecimals, int maxDecimals) {
        NumberFormat format = NumberFormat.getInstance(locale);
        format.setMinimumFractionDigits(minDecimals);
        format.setMaximumFractionDigits(maxDecimals);
        format.setRoundingMode(RoundingMode.HALF_UP.ordinal());
        return format;
    }

    /** Grouped, with at most the formatter's decimals and no trailing zeros. */
    public String format(double value) {
        return grouped(0, maxDecimals).format(value);
    }

    /** Grouped, with at most the given decimals and no trailing zeros. */
    public String format(double value, int decimals) {
        return grouped(0, decimals).format(value);
    }

    /** Grouped, with exactly the given decimals. */
    public String formatFixed(double value, int decimals) {
        return grouped(decimals, decimals).format(value);
    }

    /** Grouped and rounded to a whole number. */
    public String formatWhole(double value) {
        return grouped(0, 0).format(value);
    }

    /**
     * Groups a number that is being typed, given with '.' as its decimal point. The digits after
     * the point stay as typed, so "1234." shows as "1,234." and "0.50" keeps its zero.
     */
    public String formatExpressionNumber(String raw) {
        if (raw.endsWith("Infinity") || raw.equals("NaN")) return format(Double.parseDouble(raw));
        int point = raw.indexOf('.');
        String whole = point < 0 ? raw : raw.substring(0, point);
        String shown = whole.isEmpty() || whole.equals("-") ? whole : grouped(0, 0).format(new BigInteger(whole));
        return point < 0 ? shown : shown + decimalSeparator + raw.substring(point + 1);
    }

    /**
     * The number that formatted text shows, written plainly with '.' ("1234.5"), "Infinity" or
     * "NaN" as a calculator's answer token, or "" if none.
     */
    public String toRawNumber(String shown) {
        try {
            Number number = parse(shown);
            double value = number.doubleValue();
            if (Double.isInfinite(value) || Double.isNaN(value)) return String.valueOf(value);
            return new BigDecimal(number.toString()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** Reads text in the locale's format; the whole text must be a number. */
    public Number parse(String text) throws NumberFormatException {
        ParsePosition position = new ParsePosition(0);
        Number number = NumberFormat.getInstance(locale).parse(text, position);
        if (number == null || position.getIndex() != text.length())
            throw new NumberFormatException("Not a number: \"" + text + "\"");
        return number;
    }
}

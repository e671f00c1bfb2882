package com.bribevan.allinone;

/**
 * The colours of the chosen theme, each an HTML colour "#RRGGBB" that screens put into
 * {@code <font color=...>} tags or hand to Color.parseColor.
 */
public class ThemeColors {

    public enum ThemeStyle { CLASSIC, DARK, ORANGE }

    private final ThemeStyle style;

    public ThemeColors(ThemeStyle style) {
        this.style = style;
    }

    private String pick(String classic, String dark, String orange) {
        switch (style) {
            case DARK: return dark;
            case ORANGE: return orange;
            default: return classic;
        }
    }

    /** The label in front of a result, as in "Total: 42". */
    public String getHighlightColor() { return pick("#1565C0", "#64B5F6", "#FF9800"); }

    /** A message shown instead of a result when the input can't be used. */
    public String getErrorColor() { return pick("#D32F2F", "#EF5350", "#FF5252"); }

    /** The value cell of a table row. */
    public String valueColor() { return pick("#212121", "#EEEEEE", "#EEEEEE"); }

    /** The label cell of every other table row, so that consecutive rows are told apart. */
    public String altLabelColor() { return pick("#00897B", "#4DB6AC", "#FFB74D"); }

    /** A calculator key that holds something, such as MR while the memory is set. */
    public String activeColor() { return pick("#1565C0", "#64B5F6", "#FF9800"); }

    /** A calculator key that holds nothing. */
    public String inactiveColor() { return pick("#9E9E9E", "#757575", "#757575"); }

    /** The result and the closing brackets added for the user on the calculator display. */
    public String accentColor() { return pick("#1565C0", "#64B5F6", "#FF9800"); }

    /** The expression shown above a result. */
    public String formulaColor() { return pick("#616161", "#BDBDBD", "#BDBDBD"); }

    public String getBackgroundColor() { return pick("#FAFAFA", "#212121", "#1E1E1E"); }

    public String getNavColor() { return pick("#1565C0", "#303030", "#E65100"); }

    public String getIconColor() { return pick("#1565C0", "#BDBDBD", "#FF9800"); }

    public String getHeaderBackgroundColor() { return pick("#E3F2FD", "#37474F", "#4E342E"); }

    public String getHeaderTextColor() { return pick("#0D47A1", "#ECEFF1", "#FFCC80"); }
}

package helpers;

/** One saved calculation for HistoryViewer: the expression and its result, each as styled text. */
public class HistoryEntry {
    private CharSequence title;
    private CharSequence value;

    public CharSequence getTitle() { return title; }

    public void setTitle(CharSequence title) { this.title = title; }

    public CharSequence getValue() { return value; }

    public void setValue(CharSequence value) { this.value = value; }
}

/*
 * Fills one history_row view for each HistoryEntry, writing the entry's title and value into the
 * row's two text views. The list passed in serves as the adapter's data.
 */
package helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bribevan.allinone.R;

import java.util.ArrayList;

/** Shows HistoryViewer's entries, each as its expression over its result. */
public class HistoryAdapter extends ArrayAdapter<HistoryEntry> {

    public HistoryAdapter(Context context, ArrayList<HistoryEntry> entries) {
        super(context, R.layout.history_row, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, since both of its texts are overwritten below. A row
        // is inflated only when none is given, and it is not attached to parent.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.history_row, parent, false);
        HistoryEntry entry = getItem(position);
        ((TextView) row.findViewById(R.id.history_title)).setText(entry.getTitle());
        ((TextView) row.findViewById(R.id.history_value)).setText(entry.getValue());
        return row;
    }
}

/*
 * Checks HistoryViewer against the "calc_history" preferences, where h_entry holds one entry per
 * line. It shows each entry as a title row and a value row, and its clear-all menu item removes
 * the history and starts the screen again. The last test fills the history by pressing keys on the
 * Basic calculator, which shows that Basic writes to the same store.
 */
package com.bribevan.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryViewerTest {

    /**
     * This is the store that HistoryViewer reads and Basic writes. Each test gets a fresh one from
     * Robolectric.
     */
    private static SharedPreferences history() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("calc_history", 0);
    }

    /**
     * Reads a TextView inside the list row at the given position.
     */
    private static String shown(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachEntrySplitAtItsLastEquals() {
        // Each line splits at its last "=" into a title and a value, and the big tags are dropped
        // from the value.
        history().edit().putString("h_entry", "12 + 3 × 4 = <big>24</big>\n5 ÷ 0 = <big>Error</big>").commit();
        HistoryViewer viewer = Robolectric.buildActivity(HistoryViewer.class).setup().get();
        ListView list = viewer.findViewById(R.id.history_list);
        assertEquals("12 + 3 × 4", shown(list, 0, R.id.history_title));
        assertEquals("= 24", shown(list, 0, R.id.history_value));
        assertEquals("5 ÷ 0", shown(list, 1, R.id.history_title));
        assertEquals("= Error", shown(list, 1, R.id.history_value));
    }

    @Test
    public void clearAllEmptiesTheHistoryAndReopensTheList() {
        history().edit().putString("h_entry", "1 + 1 = <big>2</big>").commit();
        HistoryViewer viewer = Robolectric.buildActivity(HistoryViewer.class).setup().get();
        // Clearing removes the h_entry key entirely and starts HistoryViewer again.
        shadowOf(viewer).clickMenuItem(R.id.menu_clear_all);
        assertNull(history().getString("h_entry", null));
        assertEquals(HistoryViewer.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());

        // With nothing stored, the reopened screen sets no adapter.
        HistoryViewer reopened = Robolectric.buildActivity(HistoryViewer.class).setup().get();
        assertNull(((ListView) reopened.findViewById(R.id.history_list)).getAdapter());
    }

    @Test
    public void showsCalculationsDoneInBasic() {
        Basic basic = Robolectric.buildActivity(Basic.class).setup().get();
        // The keys 1 2 + 3 × 4 = give 24, because × binds before +. After clear, 5 + = has no
        // second operand and is stored as Error.
        for (int key : new int[] {R.id.btn_1, R.id.btn_2, R.id.btn_add, R.id.btn_3, R.id.btn_multiply, R.id.btn_4, R.id.btn_equals,
                R.id.btn_clear, R.id.btn_5, R.id.btn_add, R.id.btn_equals}) {
            basic.findViewById(key).performClick();
        }
        HistoryViewer viewer = Robolectric.buildActivity(HistoryViewer.class).setup().get();
        ListView list = viewer.findViewById(R.id.history_list);
        // The newest entry comes first, so the later 5 + calculation is row 0.
        assertEquals("5 +", shown(list, 0, R.id.history_title));
        assertEquals("= Error", shown(list, 0, R.id.history_value));
        assertEquals("12 + 3 × 4", shown(list, 1, R.id.history_title));
        assertEquals("= 24", shown(list, 1, R.id.history_value));
    }
}

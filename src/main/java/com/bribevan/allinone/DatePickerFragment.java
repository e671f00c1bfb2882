package com.bribevan.allinone;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog fragment that shows a date picker and passes the chosen date to a listener.
 */
public class DatePickerFragment extends DialogFragment
                            implements DatePickerDialog.OnDateSetListener {    
    private DateSelectedListener listener;
    /**
     * date holds the year, zero-based month and day, in that order, as the picker expects.
     */
    public static DatePickerFragment newInstance(DateSelectedListener listener, int[] date) {
    	DatePickerFragment adf = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putIntArray("date", date);
        adf.setArguments(args);
        adf.setListener(listener);
        return adf;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment recreated by the system has no listener yet; the host screen is the listener.
        if (listener == null && context instanceof DateSelectedListener) {
            setListener((DateSelectedListener) context);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The initial date comes from the arguments that newInstance sets, so a fragment that the
        // system recreates after a rotation or a restore opens on the same date.
        int[] date = requireArguments().getIntArray("date");
    	return new DatePickerDialog(requireActivity(), R.style.DatePickerTheme, this, date[0], date[1], date[2]);
    }

    protected void notifyDateSet(Date date) {
        // With no listener set, the chosen date is dropped.
        if (listener != null) {
            listener.onDateChosen(date);
        }
    }

    public void setListener(DateSelectedListener listener) {
        this.listener = listener;
    }
    
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Only year, month and day are set, so the time of day stays at the moment of selection.
		Calendar c = Calendar.getInstance();
    	c.set(year, month, day);
		notifyDateSet(c.getTime());
	}

    public interface DateSelectedListener {
        public void onDateChosen(Date date);
    }
}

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
     * The initial date, read in onCreateDialog from the arguments that newInstance sets, so a
     * fragment that the system recreates after a rotation or a restore opens on the same date.
     */
    int initialYear;
    int initialMonth;
    int initialDay;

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
        int[] date = requireArguments().getIntArray("date");
        initialYear = date[0];
        initialMonth = date[1];
        initialDay = date[2];
    	return new DatePickerDialog(requireActivity(), R.style.DatePickerTheme, this, initialYear, initialMonth, initialDay);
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

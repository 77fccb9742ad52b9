/*
 * Lets the user pick an estimated arrival time in a 24-hour TimePickerDialog that opens on the
 * current hour and minute. The choice is handed to the host activity as an "HH:mm" string.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class cTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface TimePickedListener {
        void onTimePicked(String strTimePicked);
    }

    private TimePickedListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar calendar = Calendar.getInstance();

        // HOUR_OF_DAY gives 0 to 23, matching the 24-hour mode passed as true below.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute, true);
        timePickerDialog.setTitle("Estimated time of arrival");
        return timePickerDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Every attach recasts the activity. One that does not implement TimePickedListener
            // fails with a ClassCastException naming it.
            mListener = (TimePickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + TimePickedListener.class.getName());
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        // Only hour and minute are set on today's calendar before formatting, so 9 and 5 become
        // "09:05". HH keeps 24-hour values such as "17:30".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String strTimePicked = sdf.format(calendar.getTime());

        mListener.onTimePicked(strTimePicked);
    }
}

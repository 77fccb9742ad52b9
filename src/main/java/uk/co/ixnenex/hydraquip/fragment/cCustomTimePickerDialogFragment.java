/*
 * Presents a 24-hour time picker in a dialog with an optional title, starting at the current time,
 * and hands the chosen time as an "HH:mm" string to FrmSalesCallNoteCreateActivity. newInstance
 * stores the title in the arguments bundle. onCreateDialog reads the title back, seeds the hour
 * and minute fields from the clock and builds the dialog. The picker's change listener keeps those
 * two fields in step with the user's choice, and the OK listener reads them when pressed to build
 * and send the string. Cancel only dismisses.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import uk.co.ixnenex.hydraquip.FrmSalesCallNoteCreateActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

public class cCustomTimePickerDialogFragment extends DialogFragment  {
    private static final String TAG = "CustomTimePickDlg";
    // the fragment initialization parameters
    private static final String kARG_Title = "title";
    private String mstrTitle;

    /**
     * Hour (0 to 23) and minute last chosen; seeded from the clock so pressing OK without moving
     * the picker returns the current time.
     */
    private int mintHourOfDay;
    private int mintMinute;

    private TimePicker moTimePicker;



    public cCustomTimePickerDialogFragment() {
        // Required empty public constructor
    }

    public static cCustomTimePickerDialogFragment newInstance(String strTitle) {
        cCustomTimePickerDialogFragment oFragment = new cCustomTimePickerDialogFragment();
        Bundle oBundle = new Bundle();
        oBundle.putString(kARG_Title, strTitle);
        oFragment.setArguments(oBundle);
        return oFragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            // Arguments are read first so the title is known before the layout is filled in.
            mLoadBundleArguments();

            Calendar mcurrentTime = Calendar.getInstance();
            mintHourOfDay = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            mintMinute = mcurrentTime.get(Calendar.MINUTE);

            View oDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_custom_time_picker, null);

            // With no title, the title view keeps whatever text the layout gives it.
            if (!TextUtils.isEmpty(mstrTitle))
                ((TextView)oDialogView.findViewById(R.id.dialog_title)).setText(mstrTitle);

            AlertDialog.Builder oDialogBuilder = new AlertDialog.Builder(getActivity());
            moTimePicker = (TimePicker)oDialogView.findViewById(R.id.dialog_timepicker);
            moTimePicker.setIs24HourView(true);
            // Without this listener the fields would keep the opening time, since the OK listener
            // reads them rather than the picker.
            moTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    mintHourOfDay = selectedHour;
                    mintMinute = selectedMinute;
                }
            });

            // Both listeners are instance fields set up when the fragment is constructed, so they
            // already exist when this runs.
            oDialogBuilder.setPositiveButton("OK", btnPositiveButtonListener)
                .setNegativeButton("Cancel", btnNegativeButtonListener)
                .setView(oDialogView);
            return oDialogBuilder.create();
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateDialog", ex);
        }
        // Reached only after an exception, which has been logged; the base dialog is returned in
        // place of the custom one.
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Asks for the soft keyboard to be shown once the dialog exists; a missing dialog or
        // window throws and is logged.
        try {
            super.onActivityCreated(savedInstanceState);
            //Show the soft keyboard
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onActivityCreated", ex);
        }
    }
    //region ===> Button Listeners <===
    DialogInterface.OnClickListener btnPositiveButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // Starts from today's date and replaces only hour and minute, since just the time
                // is formatted.
                Calendar mdtCalendar = Calendar.getInstance();
                mdtCalendar.set(Calendar.HOUR_OF_DAY, mintHourOfDay);
                mdtCalendar.set(Calendar.MINUTE, mintMinute);

                // For example, hour 9 and minute 5 become "09:05".
                SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
                String strTime = simpleDateFormatter.format(mdtCalendar.getTime());

                // Only FrmSalesCallNoteCreateActivity receives the result; under any other host
                // the click does nothing beyond the dialog closing.
                if (getActivity() != null && getActivity() instanceof FrmSalesCallNoteCreateActivity)
                    ((FrmSalesCallNoteCreateActivity)getActivity()).onTimePicked(strTime);

            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), ex);
            }
        }
    };

    DialogInterface.OnClickListener btnNegativeButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // Dismisses through the fragment so the fragment is removed along with its dialog.
                dismiss();
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), ex);
            }
        }
    };
    //endregion ===>> END ---> Button Listeners <---  END END <<===

    //region ===> Private Methods <===

    /**
     * Loads arguments and options passed in as bundle
     */
    private void mLoadBundleArguments() {
        Bundle oBundle = getArguments();
        if (oBundle != null) {
            // A missing bundle or key leaves mstrTitle null, which onCreateDialog treats as no
            // title.
            if (oBundle.containsKey(kARG_Title))
                mstrTitle = oBundle.getString(kARG_Title);
        }
    }

    //endregion ===>> END ---> Private Methods <--- END END <<===
}

/*
 * Shows a dialog with hour and minute wheels for picking a time of day, a labour duration in
 * quarter hours, or an estimate or ETA time with quick +15/+30/+45/+60 buttons. A factory method
 * stores the dialog type, title and optional starting time in the fragment arguments;
 * onCreateDialog reads them, builds the view, starts the wheels at server time or the given time,
 * and wires the listeners. On Set the positive listener checks estimate times against server time,
 * then passes two-digit hour and minute strings and the fragment's tag to the host activity's
 * iTimePickerDialogListener, which onAttach takes from the activity. Cancel reports an unconfirmed
 * result with null values.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.customview.cCustomNumberPicker;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;

public class frmTimePickerDialog extends DialogFragment {

    private static final String TAG = "EST.Dialog.Frgmt";

    /**
     * Dialog types, passed to newInstance. They decide which wheel ranges, quick buttons, title
     * updates and Set checks apply.
     */
    public static final int kDialog_time            = 10;
    public static final int kDialog_labour          = 30;
    public static final int kDialog_estimate        = 40;
    public static final int kDialog_estimate_mandatory = 41;
    public static final int kDialog_eta             = 50;

    /**
     * Keys for the fragment argument bundle that onCreateDialog reads back.
     */
    private static final String kDialog_Type        = "type";
    private static final String kDialog_Title       = "title";
    private static final String kDialog_Hour        = "hour";
    private static final String kDialog_Minute      = "minute";

    private int mintDialogType;
    private String mstrTitle;
    /**
     * A value of -1 means no starting time was given, so onCreateDialog uses the current server
     * hour or minute instead.
     */
    private int mintHour = -1;
    private int mintMinute = -1;

    /**
     * Leaves the hour and minute keys out of the bundle, so time, estimate and ETA dialogs start
     * at the current server time.
     */
    public static frmTimePickerDialog newInstance(int intType, String strTitle) {
        frmTimePickerDialog frmTime = new frmTimePickerDialog();
        Bundle args = new Bundle();
        args.putString(kDialog_Title, strTitle);
        args.putInt(kDialog_Type, intType);
        frmTime.setArguments(args);
        return frmTime;
    }

    /**
     * Stores a starting hour and minute. onCreateDialog uses each one only if it is 0 or more, and
     * only for time, estimate and ETA dialogs.
     */
    public static frmTimePickerDialog newInstance(int intType, String strTitle, int intHour, int intMinute) {
        frmTimePickerDialog frmTime = new frmTimePickerDialog();
        Bundle args = new Bundle();
        args.putString(kDialog_Title, strTitle);
        args.putInt(kDialog_Type, intType);
        args.putInt(kDialog_Hour, intHour);
        args.putInt(kDialog_Minute, intMinute);
        frmTime.setArguments(args);
        return frmTime;
    }

    private TextView mtxtTitle;
    private cCustomNumberPicker mHourPicker;
    private cCustomNumberPicker mMinutePicker;
    /**
     * Set only in onAttach, from the host activity. Every Set and Cancel result is delivered
     * through it.
     */
    private iTimePickerDialogListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            Bundle arguments = getArguments();
            mintDialogType = arguments.getInt(kDialog_Type);
            mstrTitle = arguments.getString(kDialog_Title);

            if (arguments != null && arguments.containsKey(kDialog_Hour))
                mintHour = arguments.getInt(kDialog_Hour);
            if (arguments != null && arguments.containsKey(kDialog_Minute))
                mintMinute = arguments.getInt(kDialog_Minute);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_estimate_duration, null);

            // Only estimate and ETA dialogs show the row of quick-add buttons. All four buttons
            // share btnTimeSelectionListener, which tells them apart by view id.
            if (mintDialogType == kDialog_estimate || mintDialogType == kDialog_estimate_mandatory ||
                mintDialogType == kDialog_eta) {
                LinearLayout mBtnLayout = (LinearLayout) view.findViewById(R.id.dialog_btnLayout);
                Button btn15 = (Button) view.findViewById(R.id.dialog_btn15);
                Button btn30 = (Button) view.findViewById(R.id.dialog_btn30);
                Button btn45 = (Button) view.findViewById(R.id.dialog_btn45);
                Button btn60 = (Button) view.findViewById(R.id.dialog_btn60);
                btn15.setOnClickListener(btnTimeSelectionListener);
                btn30.setOnClickListener(btnTimeSelectionListener);
                btn45.setOnClickListener(btnTimeSelectionListener);
                btn60.setOnClickListener(btnTimeSelectionListener);
                mBtnLayout.setVisibility(View.VISIBLE);
            }

            mtxtTitle = (TextView) view.findViewById(R.id.dialog_title);
            mHourPicker = (cCustomNumberPicker) view.findViewById(R.id.hours_picker);
            mMinutePicker = (cCustomNumberPicker) view.findViewById(R.id.minutes_picker);
            mtxtTitle.setText(mstrTitle);

            // The displayed values are indexed by picker value, so value 7 shows "07". For labour,
            // minute values 0 to 3 show "0", "15", "30" and "45".
            mHourPicker.setDisplayedValues(mGetHoursDisplayValue());
            mHourPicker.setMinValue(0);
            mHourPicker.setMaxValue(23);

            mMinutePicker.setDisplayedValues(mGetMinutesDisplayValue());
            mMinutePicker.setMinValue(0);
            // Labour picks minutes in quarter-hour steps (0, 15, 30, 45)
            if(mintDialogType == kDialog_labour)
                mMinutePicker.setMaxValue(3);
            else
                mMinutePicker.setMaxValue(59);

            mHourPicker.setWrapSelectorWheel(true);
            mMinutePicker.setWrapSelectorWheel(true);

            // Labour dialogs skip this step and keep the wheels at their starting values. The
            // other types start at server time, but a non-negative hour or minute from the
            // arguments replaces each part separately. For example, a given hour of 9 with no
            // minute at 14:37 starts the wheels at 09:37.
            if(mintDialogType == kDialog_time ||
               mintDialogType == kDialog_estimate || mintDialogType == kDialog_estimate_mandatory ||
               mintDialogType == kDialog_eta) {
                Calendar calendar = mNow(getActivity());
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int currentMinute = calendar.get(Calendar.MINUTE);
                if (mintHour >= 0) {
                    currentHour = mintHour;
                }
                if (mintMinute >= 0) {
                    currentMinute = mintMinute;
                }
                mHourPicker.setValue(currentHour);
                mMinutePicker.setValue(currentMinute);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);
            builder.setView(view);
            // A mandatory estimate has no Cancel button and cannot be dismissed with back or an
            // outside touch. The fragment is set non-cancelable as well as the builder, so the
            // only way out is a Set that passes the check.
            if (mintDialogType == kDialog_estimate_mandatory) {
                builder.setCancelable(false);
                setCancelable(false);
            } else {
                builder.setNegativeButton(R.string.frmestimatedurationdialog_cancel, btnNegativeButtonListener);
            }
            builder.setPositiveButton(R.string.frmestimatedurationdialog_set, btnPositiveButtonListener);
            final AlertDialog dialog =  builder.create();
            // Set is routed through its own click handler so a rejected estimate keeps the dialog open.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnPositiveButtonListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                        }
                    });
                }
            });

            // Keeps the title in step with the wheels. Labour shows "2hr 30mins" for hour 2 and
            // minute index 2. Time and ETA show "14:05". Estimate titles change only through the
            // quick buttons.
            mHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                    try {
                        if(mintDialogType == kDialog_labour)
                            mtxtTitle.setText(i1 + "hr " + (mMinutePicker.getValue() * 15) + "mins");
                        else if ((mintDialogType == kDialog_time ||
                                  mintDialogType == kDialog_eta)) {
                            String strHours = mGetDoubleDigitValue(i1);
                            String strMinutes = mGetDoubleDigitValue(mMinutePicker.getValue());
                            mtxtTitle.setText(strHours + ":" + strMinutes);
                        }
                    } catch (Exception e) {
                        cApplicationData.LogExceptionInGoogleAnalytics(TAG, "mHourPicker.onValueChange", getActivity(), e);
                    }
                }
            });

            // Same title update as the hour listener, but it takes the new minute from i1 and
            // reads the hour from the other wheel.
            mMinutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                    try {
                        if(mintDialogType == kDialog_labour)
                            mtxtTitle.setText(mHourPicker.getValue() + "hr " + (i1 * 15) + "mins");
                        else if ((mintDialogType == kDialog_time ||
                                  mintDialogType == kDialog_eta)) {
                            String strHours = mGetDoubleDigitValue(mHourPicker.getValue());
                            String strMinutes = mGetDoubleDigitValue(i1);
                            mtxtTitle.setText(strHours + ":" + strMinutes);
                        }
                    } catch (Exception e) {
                        cApplicationData.LogExceptionInGoogleAnalytics(TAG, "mHourPicker.onValueChange", getActivity(), e);
                    }
                }
            });

            return dialog;

        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreateDialog", getActivity(), e);
            return super.onCreateDialog(savedInstanceState);
        }
    }

    /**
     * Runs through the replaced button click listener, not through AlertDialog's own dismissal.
     * Each branch reports confirmed two-digit strings and the fragment tag, then dismiss() closes
     * the dialog. An early return leaves the dialog open.
     */
    DialogInterface.OnClickListener btnPositiveButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // The labour minute wheel holds an index from 0 to 3, so it is turned back into
                // minutes here. Index 2 gives 30, reported as "30". Index 0 gives "00".
                if (mintDialogType == kDialog_labour) {
                    int minuitePos = mMinutePicker.getValue();
                    int minute = 15 * minuitePos;
                    mListener.OnDialogDismiss(true, "" + mGetDoubleDigitValue(mHourPicker.getValue()), "" + mGetDoubleDigitValue(minute), getTag());
                } else if((mintDialogType == kDialog_estimate || mintDialogType == kDialog_estimate_mandatory)) {
                    int hour = mHourPicker.getValue();
                    int minute = mMinutePicker.getValue();
                    Calendar calendar = mNow(getActivity());
                    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int currentMins = calendar.get(Calendar.MINUTE);
                    if (hour < currentHour) {
                        cApplicationData.ShowToast(getActivity(), "Duration cannot be less than current time");
                        return;
                    }
                    if (hour == currentHour && (minute < currentMins)) {
                        cApplicationData.ShowToast(getActivity(), "Duration cannot be less than current time");
                        return;
                    }
                    mListener.OnDialogDismiss(true, "" + mGetDoubleDigitValue(mHourPicker.getValue()), "" + mGetDoubleDigitValue(mMinutePicker.getValue()), getTag());
                }else {
                    mListener.OnDialogDismiss(true,  "" + mGetDoubleDigitValue(mHourPicker.getValue()), "" + mGetDoubleDigitValue(mMinutePicker.getValue()),getTag());
                }
                dismiss();
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), ex);
            }
        }
    };

    /**
     * Reports an unconfirmed result with null hour and minute. The fragment tag is still passed,
     * so the host can tell which dialog closed.
     */
    DialogInterface.OnClickListener btnNegativeButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                mListener.OnDialogDismiss(false, null, null, getTag());
                dismiss();
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), ex);
            }
        }
    };

    /**
     * Adds the chosen minutes and carries one hour when the total reaches 60. For example, 10:50
     * plus 15 gives 65, which becomes 11:05, and 23:50 plus 15 wraps to 00:05. The largest total
     * is 59 + 60 = 119, so one carry always keeps the minute between 0 and 59. The title is then
     * rewritten as "HH:MM".
     */
    View.OnClickListener btnTimeSelectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "btnTimeSelection_Click");
            try {
                // An unrecognised view id leaves this at 0, so the time does not change and only
                // the title is rewritten.
                int minToAdd = 0;
                switch (view.getId()) {
                    case R.id.dialog_btn15:
                        minToAdd = 15;
                        break;
                    case R.id.dialog_btn30:
                        minToAdd = 30;
                        break;
                    case R.id.dialog_btn45:
                        minToAdd = 45;
                        break;
                    case R.id.dialog_btn60:
                        minToAdd = 60;
                        break;
                }
                int minutepos = mMinutePicker.getValue() + minToAdd;
                if (minutepos < 60) {
                    mMinutePicker.setValue(minutepos);
                } else {
                    // Carry into the next hour, wrapping past midnight
                    int hourpos = mHourPicker.getValue() + 1;
                    if (hourpos <= 23) {
                        mHourPicker.setValue(hourpos);
                    } else {
                        mHourPicker.setValue(0);
                    }
                    mMinutePicker.setValue((minutepos - 60));
                }
                String strHours = mGetDoubleDigitValue(mHourPicker.getValue());
                String strMinutes = mGetDoubleDigitValue(mMinutePicker.getValue());
                mtxtTitle.setText(strHours + ":" + strMinutes);
            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnTimeSelection_Click", getActivity(), e);
            }
        }
    };

    /**
     * Builds "00" to "23", one string per hour index. The array length must cover the hour wheel's
     * range of 0 to 23.
     */
    private String[] mGetHoursDisplayValue() {
        String[] strListOfTimes = new String[24];
        int i = 0;
        while (i < strListOfTimes.length) {
            String strValue = String.valueOf(i);
            if (i <= 9) {
                strValue = "0" + strValue;
            }
            strListOfTimes[i] = strValue;
            i += 1;
        }
        return strListOfTimes;
    }

    /**
     * This reads mintDialogType, so it must run after onCreateDialog has read the arguments.
     * Labour gets four quarter-hour labels without zero padding. Every other type gets "00" to
     * "59".
     */
    private String[] mGetMinutesDisplayValue() {
        if(mintDialogType == kDialog_labour) {
            String[] strListOfLabourTimes = new String[4];
            int i = 0;
            while (i < strListOfLabourTimes.length) {
                strListOfLabourTimes[i] = String.valueOf((i * 15));
                i = i + 1;
            }
            return strListOfLabourTimes;
        }

        String[] strListOfTimes = new String[60];
        int i = 0;
        while (i < strListOfTimes.length) {
            String strValue = String.valueOf(i);
            if (i <= 9) {
                strValue = "0" + strValue;
            }
            strListOfTimes[i] = strValue;
            i += 1;
        }
        return strListOfTimes;
    }

    public interface iTimePickerDialogListener {
        void OnDialogDismiss(boolean blnConfirmed, String strHour, String strMinutes, String strTag);
    }

    /**
     * The host activity becomes the result listener unless one is already set. An activity that
     * does not implement the interface causes a ClassCastException, which is thrown again with the
     * activity's name in the message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            if (mListener ==  null)
                mListener = (iTimePickerDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + cDatePickerFragment.iDatePickedListener.class.getName());
        }
    }

    /**
     * Pads values of 9 or less with a leading zero, so 7 becomes "07" and 12 stays "12". All
     * results passed to the listener go through this.
     */
    protected String mGetDoubleDigitValue(int intValue) {
        String strValue;
        if (intValue <= 9) {
            strValue = "0" + intValue;
        } else {
            strValue = "" + intValue;
        }
        return strValue;
    }

    /**
     * Uses cServerTime rather than the device clock. The starting wheel values and the estimate
     * check therefore both follow the same time source.
     */
    private Calendar mNow(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(cServerTime.Now(context));
        return calendar;
    }
}

/*
 * Shows a non-cancellable dialog where the user types or picks a caption for a photo or video. The
 * caption and an optional image id go back to the host activity through
 * iPhotoCaptionDialogListener. Arguments may carry default text, an image id, a video URI that
 * Glide loads into the preview, and an oil-spill flag that adds three required captions to the
 * current job's list. onAttach casts the host to the listener, and Android calls onAttach before
 * onCreateDialog, so the preview can take the host's getPhotoTaken bitmap. Captions over 45
 * characters only raise a toast; they are neither blocked nor trimmed.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cJobCaptionItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

public class cPhotoCaptionFragment extends DialogFragment {
    private static final String TAG = "ImgCptn.Dlg.Frgmt";
    private iPhotoCaptionDialogListener mListener;

    /**
     * This key is private and set only by newInstance. The other three keys are public so callers
     * can add them to the arguments themselves.
     */
    private static final String kARG_OIL_SPILL = "oilspill";


    public static final String kARG_DEFAULT_TEXT = "default";
    public static final String kARG_IMAGE_ID = "image_id";
    public static final String kARG_VIDEO_URI = "video_uri";

    public interface iPhotoCaptionDialogListener {
        /**
         * statusNotes receives the caption exactly as typed, and strImageID is null when no image
         * id argument was given.
         */
        void OnDialogDismiss(String tag, String statusNotes, String strImageID);

        Bitmap getPhotoTaken();
    }

    private AutoCompleteTextView txtCaption;

    private boolean mblnIsOilSpill = false;
    /**
     * This stays null unless the kARG_IMAGE_ID argument holds a non-empty string.
     */
    private String mstrImageID;

    //create instance of fragment and add relevant arguments

    public static cPhotoCaptionFragment newInstance(boolean blnIsOilSpill) {
        cPhotoCaptionFragment fragment = new cPhotoCaptionFragment();

        Bundle args = new Bundle();
        args.putBoolean(kARG_OIL_SPILL, blnIsOilSpill);
        fragment.setArguments(args);

        return fragment;
    }

    //region "dropdown touch, textchanged and done listeners"
    private View.OnTouchListener txtCaption_OnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The list opens on the first touch and the soft keyboard is hidden at the same
            // moment. Returning false still lets the view handle the touch.
            if (!txtCaption.isPopupShowing()) {
                txtCaption.showDropDown();
                v.performClick();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return false;
        }
    };

    TextWatcher txtCaption_TextChangedListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                String strCaption = txtCaption.getText().toString();

                // The toast appears on every change while the text is over 45 characters, so
                // typing a 46th and then a 47th character shows it twice, and the text is kept.
                if (strCaption != null && strCaption.length() > 45) {
                    cApplicationData.ShowToast(getActivity(), R.string.frmclosejob_job_max_length_45);
                }
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "txtFailureReasonEditor.onTextChanged", ex);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    TextView.OnEditorActionListener txtCaption_EditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            try {
                String strCaption = v.getText().toString();

                // The same length check runs on the keyboard action. Returning false leaves the
                // default editor action to proceed.
                if (!TextUtils.isEmpty(strCaption) && strCaption.length() > 45) {
                    cApplicationData.ShowToast(getActivity(), R.string.frmclosejob_job_max_length_45);
                }
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "txtFailureReasonEditor.onEditorAction()", ex);
            }
            return false;
        }
    };
    //endregion

    DialogInterface.OnClickListener btnPositiveButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            try {
                // The caption goes back untrimmed, at any length, and may be empty.
                String strValue = txtCaption.getText().toString();
                mListener.OnDialogDismiss(getTag(), strValue, mstrImageID);
                dismiss();
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), ex);
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_photocaption, null);

            txtCaption = view.findViewById(R.id.dialog_text);
            // TYPE_TEXT_FLAG_NO_SUGGESTIONS turns off keyboard suggestions, so input comes from
            // typing or the dropdown.
            txtCaption.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString(kARG_DEFAULT_TEXT))) {
                txtCaption.setText(getArguments().getString(kARG_DEFAULT_TEXT));
            }

            if (getArguments() != null) {
                // A default of null plus the emptiness check treats both a missing key and an
                // empty string as no image id.
                if (!TextUtils.isEmpty(getArguments().getString(kARG_IMAGE_ID, null))) {
                    mstrImageID = getArguments().getString(kARG_IMAGE_ID);
                }

                // The video URI is loaded asynchronously by Glide into the same ImageView that a
                // photo bitmap may also fill below.
                if (!TextUtils.isEmpty(getArguments().getString(kARG_VIDEO_URI, null))) {
                    String strUri = getArguments().getString(kARG_VIDEO_URI);
                    if (!TextUtils.isEmpty(strUri)) {
                        ImageView imageView = view.findViewById(R.id.dialog_image);
                        Glide.with(getActivity()).load(Uri.parse(strUri)).into(imageView);
                    }
                }

                // The flag is false when the key is absent.
                mblnIsOilSpill = getArguments().containsKey(kARG_OIL_SPILL) && getArguments().getBoolean(kARG_OIL_SPILL);
            }

            //region "setup captions dropdown"
            cJobDetailsItem oJobDetails = cApplicationData.sharedApplicationData(getActivity()).getCurrentJobDetails();
            List<cJobCaptionItem> lstCaptions = new ArrayList<>();

            // The job's captions are copied into a new local list, so the oil-spill entries below
            // never change oJobDetails.Captions.
            if (oJobDetails.Captions != null && oJobDetails.Captions.size() > 0) {
                lstCaptions.addAll(oJobDetails.Captions);
            }

            // Each oil-spill entry carries the current job number and is marked Required.
            if (mblnIsOilSpill) {
                cJobCaptionItem oCaption1 = new cJobCaptionItem();
                oCaption1.Caption = "SITE FULL VIEW";
                oCaption1.JobNumber = oJobDetails.Number;
                oCaption1.Required = true;
                lstCaptions.add(oCaption1);

                cJobCaptionItem oCaption2 = new cJobCaptionItem();
                oCaption2.Caption = "SPILL CONTEXT";
                oCaption2.JobNumber = oJobDetails.Number;
                oCaption2.Required = true;
                lstCaptions.add(oCaption2);

                cJobCaptionItem oCaption3 = new cJobCaptionItem();
                oCaption3.Caption = "LOCATION OF SPILL (PART OF THE MACHINE)";
                oCaption3.JobNumber = oJobDetails.Number;
                oCaption3.Required = true;
                lstCaptions.add(oCaption3);

            }

            // ArrayAdapter shows each cJobCaptionItem by its toString() result, and the chosen
            // entry's text is what fills the field.
            ArrayAdapter<cJobCaptionItem> dropdownAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_dropdown_item_1line, lstCaptions);
            txtCaption.setAdapter(dropdownAdapter);
            txtCaption.setOnTouchListener(txtCaption_OnTouchListener);
            txtCaption.addTextChangedListener(txtCaption_TextChangedListener);
            txtCaption.setOnEditorActionListener(txtCaption_EditorActionListener);
            //endregion

            if (mListener != null) {
                ImageView imageView = view.findViewById(R.id.dialog_image);
                imageView.setImageBitmap(mListener.getPhotoTaken());
            }

            builder.setView(view)
                    .setPositiveButton(getString(R.string.frmX_ok), btnPositiveButtonListener);
            return builder.create();

        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "OnCreateDialog", getActivity(), e);
            // This fallback dialog has no caption field or OK button.
            return super.onCreateDialog(savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        try {
            getDialog().setCancelable(false);
            // ADJUST_RESIZE shrinks the window when the keyboard opens, so the caption field stays
            // on screen.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onActivityCreated", getActivity(), ex);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The activity is cast only when no listener is set yet. A failed cast is rethrown
            // naming the activity and iPhotoCaptionDialogListener.
            if (mListener == null) {
                mListener = (iPhotoCaptionDialogListener) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + iPhotoCaptionDialogListener.class.getName());
        }
    }


}

/*
 * Shows a bottom sheet offering up to three media options (take photo, choose photo and take
 * video), each of which can be hidden. getInstance stores the three visibility flags in the
 * arguments. onCreateView reads them, sets each option's visibility and gives all three the same
 * click handler. That handler reports the tapped option's view id to the host activity through
 * iCameraBottomSheetListener when the host is FrmJobDetailsActivity or
 * FrmOilSpillRiskAssessmentActivity, then dismisses the sheet.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import uk.co.ixnenex.hydraquip.FrmJobDetailsActivity;
import uk.co.ixnenex.hydraquip.FrmOilSpillRiskAssessmentActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

public class frmCameraBottomSheetFragment extends BottomSheetDialogFragment {

    //region Constants
    private static final String TAG = "Camera.BtmSht.Frgmt";
    /**
     * Argument keys for the three visibility flags, written by getInstance and read in
     * onCreateView.
     */
    private static final String kARG_CAMERA = "camera";
    private static final String kARG_GALLERY = "gallery";
    private static final String kARG_VIDEO = "video";
    //endregion

    //region Private Fields
    private boolean mblnShowCamera;
    /**
     * All three flags start false and are only set from the arguments, so a fragment created
     * without arguments shows no options.
     */
    private boolean mblnShowGallery;
    private boolean mblnShowVideo;
    //endregion

    //region Constructor methods
    public frmCameraBottomSheetFragment() {
        // Required empty public constructor
    }

    /**
     * Shows all three options.
     */
    public static frmCameraBottomSheetFragment getInstance() {
        return getInstance(true, true, true);
    }

    public static frmCameraBottomSheetFragment getInstance(boolean blnShowCamera, boolean blnShowGallery, boolean blnShowVideo) {
        frmCameraBottomSheetFragment instance = new frmCameraBottomSheetFragment();

        Bundle arguments = new Bundle();
        arguments.putBoolean(kARG_CAMERA, blnShowCamera);
        arguments.putBoolean(kARG_GALLERY, blnShowGallery);
        arguments.putBoolean(kARG_VIDEO, blnShowVideo);
        instance.setArguments(arguments);

        return instance;
    }
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.dialog_camera_bottomsheet, container, false);

            //region Set up the options shown
            Bundle arguments = getArguments();

            // Each flag is only overwritten when its key is present; otherwise the field keeps its
            // false default.
            if (arguments != null) {
                if (arguments.containsKey(kARG_CAMERA))
                    mblnShowCamera = arguments.getBoolean(kARG_CAMERA, true);

                if (arguments.containsKey(kARG_GALLERY))
                    mblnShowGallery = arguments.getBoolean(kARG_GALLERY, true);

                if (arguments.containsKey(kARG_VIDEO))
                    mblnShowVideo = arguments.getBoolean(kARG_VIDEO, true);
            }

            LinearLayout lytCamera = view.findViewById(R.id.camera_btmsheet_take_photo);
            LinearLayout lytGallery = view.findViewById(R.id.camera_btmsheet_choose_photo);
            LinearLayout lytVideo = view.findViewById(R.id.camera_btmsheet_take_video);

            lytCamera.setOnClickListener(btnClickListener);
            lytGallery.setOnClickListener(btnClickListener);
            lytVideo.setOnClickListener(btnClickListener);

            // GONE removes a hidden option from the layout rather than leaving blank space.
            lytCamera.setVisibility(mblnShowCamera ? View.VISIBLE : View.GONE);
            lytGallery.setVisibility(mblnShowGallery ? View.VISIBLE : View.GONE);
            lytVideo.setVisibility(mblnShowVideo ? View.VISIBLE : View.GONE);
            //endregion

            return view;
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreateView", getActivity(), ex);
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    //region Button Click Listener
    View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The listener is only called for those two activity types, which are cast to
                // iCameraBottomSheetListener. Any other host gets no callback, though the sheet is
                // still dismissed.
                if (getActivity() != null && (getActivity() instanceof FrmJobDetailsActivity
                        || getActivity() instanceof FrmOilSpillRiskAssessmentActivity)) {
                    iCameraBottomSheetListener activity = (iCameraBottomSheetListener) getActivity();
                    // The id is camera_btmsheet_take_photo, camera_btmsheet_choose_photo or
                    // camera_btmsheet_take_video, since only those three layouts use this handler.
                    activity.OnCameraBottomSheetDismiss(view.getId());
                }

                frmCameraBottomSheetFragment.this.dismiss();
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnClickListener", getActivity(), ex);
            }
        }
    };
    //endregion

    //region Dialog Listener
    public interface iCameraBottomSheetListener {
        /**
         * viewId is the R.id of the tapped option row.
         */
        void OnCameraBottomSheetDismiss(int viewId);
    }
    //endregion
}

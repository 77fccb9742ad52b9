/*
 * Shows the current job's details as a frameless list of title and value rows, placed at a
 * vertical offset given to newInstance and stretching to the bottom of the screen. onCreateView
 * builds two parallel lists, values from the current job and its details and titles from resource
 * arrays, and the adapter pairs them by index. The two builders must therefore add rows in the
 * same order, including the optional second-contact rows. Tapping the "Caller Number" row opens
 * the phone dialer, and tapping "Selection Message" asks the host activity, through
 * iJobDetailsDialogListerner, to show that message.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cJobDetailsArrayAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.eJobTypeEnumerator;

public class cJobDetailsFragment extends DialogFragment {


    public cJobDetailsFragment(){
        //Required empty public constructor
    }

    private static final String TAG = "cJobDetailsFrgmnt";

    private ListView lstJobDetails;

    /**
     * Top offset of the dialog window in pixels. newInstance sets it directly rather than through
     * the arguments bundle.
     */
    private int mintYpos;
    /**
     * Kept after onCreateView so the row click handler can look up the title of the tapped row.
     */
    private String[] marrTitles;

    //Listener used to show the selection message
    public interface iJobDetailsDialogListerner{
        /**
         * Called only when the job has a non-empty selection message.
         */
        void JobDetailsDialogShowSelectionMessage();
    }

    //Create a new instance of the dialog fragment
    public static cJobDetailsFragment newInstance(int intYPos) {
        cJobDetailsFragment fragment = new cJobDetailsFragment();
        //Create the position property
        fragment.mintYpos = intYPos;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        //Set Style
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public void onStart(){
        // Window changes are made after super.onStart, once the dialog and its window exist.
        super.onStart();
        //Set offset
        Resources res = getActivity().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Window win = getDialog().getWindow();
        WindowManager.LayoutParams atrs = win.getAttributes();
        atrs.y = mintYpos;
        // The height fills the space from the offset to the bottom of the display, e.g. y = 300 on
        // a 1920-pixel-high display gives a height of 1620.
        atrs.height = dm.heightPixels - atrs.y;
        // A light dim of 20% keeps the screen behind partly visible.
        atrs.dimAmount = 0.2f;
        win.setAttributes(atrs);
        win.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        try {
            //Set the view
            View viewJD = getActivity().getLayoutInflater().inflate(R.layout.fragment_job_details,null);

            //connect to the view
            lstJobDetails = viewJD.findViewById(R.id.fragment_jobdetails_listview);

            //generate the details array
            ArrayList<String> mDetails = mGenerateJobDetailsList();

            //generate the titles array
            marrTitles = mGenerateJobTitlesList();

            //Setup the adapter
            cJobDetailsArrayAdapter mAdapter = new cJobDetailsArrayAdapter(getActivity(),mDetails,marrTitles);
            lstJobDetails.setAdapter(mAdapter);

            //Set the listview on item selected
            lstJobDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                    try{
                        String strTitle = "";

                        // The bounds check stops a tap on a row beyond the titles array from
                        // throwing; such taps do nothing.
                        if(marrTitles != null && marrTitles.length > index){
                            strTitle = marrTitles[index];
                            //check the title
                            if(strTitle.equalsIgnoreCase("Caller Number")){
                                //Launch the dialer
                                cJobDetailsItem mJobDetails = cApplicationData.sharedApplicationData(getActivity()).getCurrentJobDetails();
                                // The dialer opens only when the job details have a non-empty
                                // caller phone.
                                if(mJobDetails != null && !TextUtils.isEmpty(mJobDetails.CallerPhone)){
                                    android.content.Intent dial = new android.content.Intent(android.content.Intent.ACTION_DIAL);
                                    // The number is trimmed and URI-encoded, so an inner space
                                    // becomes %20 in the tel: URI.
                                    dial.setData(Uri.parse("tel:"+Uri.encode(mJobDetails.CallerPhone.trim())));
                                    dial.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(dial);
                                }
                            }else if(strTitle.equalsIgnoreCase("Selection Message")){
                                //Show the message dialog
                                cJobDetailsItem mJobDetails = cApplicationData.sharedApplicationData(getActivity()).getCurrentJobDetails();
                                // The host is asked to show the message only when there is one to
                                // show.
                                if(mJobDetails != null && !TextUtils.isEmpty(mJobDetails.SelectionMessage)){
                                    //Check activity implements listener
                                    if(getActivity() instanceof iJobDetailsDialogListerner){
                                        ((iJobDetailsDialogListerner) getActivity()).JobDetailsDialogShowSelectionMessage();
                                    }
                                }
                            }
                        }
                    }catch (Exception ex){
                        cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG,
                                "setOnItemSelectedListener",
                                ex);
                    }
                }
            });

            //Return the view
            return viewJD;

        }catch (Exception ex){
            //Log Error
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG,
                    "onCreate",
                    ex);

            // A null view leaves the dialog with no content when building the list fails.
            return null;
        }
    }

    /**
     * Generate the job Titles
     */
    private String[] mGenerateJobTitlesList() throws Exception{
        // The default job titles are used unless the job is a quote.
        String[] arrTitles = getActivity().getResources().getStringArray(R.array.frmjoboverview_jobdetails);

        //Get the job details
        cJobDetailsItem mJobDetails = cApplicationData.sharedApplicationData(getActivity()).getCurrentJobDetails();

        //Use quote titles if we have to
        if(mJobDetails != null && (mJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || mJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE)){
            // Service and advisory quotes use the quote titles array instead.
            arrTitles = getActivity().getResources().getStringArray(R.array.frmjoboverview_quotedetails);
        }


        //Add the site contact 2
        ArrayList<String> mTitles = new ArrayList<>(Arrays.asList(arrTitles));
        if(mJobDetails != null && !TextUtils.isEmpty(mJobDetails.ContactName2)){
            // Index 3 puts this row after job number, customer name and contact name, the same
            // place the details list adds ContactName2.
            mTitles.add(3, "Site Contact 2");
        }
        // Each contact-2 row is added independently; the number row goes to 3 when there is no
        // second contact name, matching where the details list places it.
        if(mJobDetails != null && !TextUtils.isEmpty(mJobDetails.ContactNumber2)){
            mTitles.add(TextUtils.isEmpty(mJobDetails.ContactName2) ? 3 : 4, "Site Contact Number 2");
        }

        // For example, with both second-contact fields set, the titles get "Site Contact 2" at 3
        // and "Site Contact Number 2" at 4, matching the details list.
        return mTitles.toArray(new String[0]);
    }

    /**
     * generate the details array
     */
    private ArrayList<String> mGenerateJobDetailsList() throws Exception{

        //Get the current job and job details
        cApplicationData mApplication = cApplicationData.sharedApplicationData(getActivity());
        // The job supplies only the ETA; every other value comes from the job details.
        cJobItem mJob = mApplication.getCurrentJob();
        cJobDetailsItem mJobDetails = mApplication.getCurrentJobDetails();

        //Add all the values to the details array in the correct order
        ArrayList<String> arrDetails = new ArrayList<>();
        //Add the job number
        if(mJobDetails != null && !TextUtils.isEmpty(mJobDetails.Number)){
            arrDetails.add(mJobDetails.Number + "");
        }else{
            // An empty string keeps a row for the missing value, so later values stay lined up
            // with their titles.
            arrDetails.add("");
        }
        //Add the CustName
        if(mJobDetails != null && !TextUtils.isEmpty(mJobDetails.CustName)){
            arrDetails.add(mJobDetails.CustName);
        }else{
            arrDetails.add("");
        }
        //Add the ContactName
        if(mJobDetails != null && !TextUtils.isEmpty(mJobDetails.ContactName)){
            arrDetails.add(mJobDetails.ContactName);
        }else{
            arrDetails.add("");
        }
        //add the second contact
        if(mJobDetails != null && !TextUtils.isEmpty(mJobDetails.ContactName2)){
            // The two second-contact rows are added only when their fields are non-empty,
            // mirroring the inserts in mGenerateJobTitlesList.
            arrDetails.add(mJobDetails.ContactName2);
        }
        if(mJobDetails != null && !TextUtils.isEmpty(mJobDetails.ContactNumber2)){
            arrDetails.add(mJobDetails.ContactNumber2);
        }

        //Add the LoggedBy
        if(mJobDetails != null && !TextUtils.isEmpty(mJobDetails.LoggedBy)){
            arrDetails.add(mJobDetails.LoggedBy);
        }else{
            arrDetails.add("");
        }
        //Add the LogTime
        if(mJobDetails != null && !TextUtils.isEmpty(mJobDetails.LogTime)){
            arrDetails.add(mJobDetails.LogTime);
        }else{
            arrDetails.add("");
        }
        //Add the CallerName
        if(mJobDetails != null && !TextUtils.isEmpty(mJobDetails.CallerName)){
            arrDetails.add(mJobDetails.CallerName);
        }else{
            arrDetails.add("");
        }
        //Add the CallerPhone
        if(mJobDetails != null && !TextUtils.isEmpty(mJobDetails.CallerPhone)){
            arrDetails.add(mJobDetails.CallerPhone);
        }else{
            arrDetails.add("");
        }
        //Add the SelectionMessage
        if(mJobDetails != null && !TextUtils.isEmpty(mJobDetails.SelectionMessage)){
            arrDetails.add(mJobDetails.SelectionMessage);
        }else{
            arrDetails.add("");
        }
        //Add the FaultLines
        String strFaultLines = mJobDetails != null ? mJobDetails.GetFaultLines() : null;
        // A null job details object gives a null string here, which TextUtils.isEmpty treats as
        // empty.
        if(!TextUtils.isEmpty(strFaultLines)){
            arrDetails.add(strFaultLines);
        }else{
            arrDetails.add("");
        }
        //Add the ETA
        if(mJob != null && !TextUtils.isEmpty(mJob.ETA)){
            arrDetails.add(mJob.ETA);
        }else{
            arrDetails.add("");
        }
        //Add the last visit date
        if(mJobDetails != null && mJobDetails.LastVisitDate != null){
            // Day/month/year, then hour and minute separated by a dot, in the device's default
            // locale.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH.mm", Locale.getDefault());
            arrDetails.add(formatter.format(mJobDetails.LastVisitDate));
        }else{
            arrDetails.add("");
        }
        return arrDetails;
    }
}

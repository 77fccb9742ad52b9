/*
 * Searches service jobs for one customer account over a date range chosen with two date buttons.
 * onCreate requires the account from the Intent, sets the range to run from seven days before the
 * server's current time up to that time, and hands the account to a view model. Each search asks
 * the view model for a LiveData of jobs for the current range and rebuilds the list adapter
 * whenever that LiveData emits. A date chosen in the picker comes back through onDateSet, which
 * updates the matching date and searches again. The view model's error text and loading flag drive
 * the error label and progress bar.
 */
package uk.co.ixnenex.hydraquip;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.ixnenex.hydraquip.adapters.cServiceJobSearchRecyclerViewAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cCustomerAccount;
import uk.co.ixnenex.hydraquip.fragment.cDatePickerFragment;
import uk.co.ixnenex.hydraquip.processclasses.DTO.cServiceJob;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.viewmodel.cServiceJobViewModel;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;

public class FrmServiceJobSearchActivity extends AppCompatActivity implements cDatePickerFragment.iDatePickedListener {

    private static final String TAG = "ServJobSearchActy";   // class identifier for error logging
    public static final String kARG_CUSTOMER_ACCOUNT = "cust_acc"; // extra value name for Intent where an cCustomerAccount is passed to the activity
    /**
     * The two dialog tags are also how onDateSet tells which end of the range was picked.
     */
    private static final String kDIALOG_FROM_DATE = "FromDateDialog"; // Tag used to identify the from date picker
    private static final String kDIALOG_TO_DATE = "ToDateDialog";   // Tag used to identify the to date picker

    @BindView(R.id.sjs_toolbar)
    Toolbar mToolBar;
    @BindView(R.id.sjs_list)
    RecyclerView mlstServiceJob;
    @BindView(R.id.sjs_fromdate)
    Button mbtnFromDate;
    @BindView(R.id.sjs_todate)
    Button mbtnToDate;
    @BindView(R.id.sjs_customer_account_name)
    TextView mlblCustomerName;
    @BindView(R.id.sjs_error_text)
    TextView mlblError;
    @BindView(R.id.sjs_progressbar)
    ProgressBar mpgIndicator;

    private cServiceJobSearchRecyclerViewAdapter moAdapter;

    private ActionBar moActionBar;

    /**
     * Both range dates change only through setFromDate and setToDate, which also refresh the
     * button text.
     */
    private Date moFromDate;
    private Date moToDate;

    private cServiceJobViewModel mvmServiceJob;

    /**
     * Keeps the LiveData of the latest search so its observer can be removed before the next
     * search.
     */
    private LiveData<List<cServiceJob>> moLiveList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_service_job_search);

            ButterKnife.bind(this);
            setSupportActionBar(mToolBar);
            moActionBar = getSupportActionBar();
            if (moActionBar != null)
            {
                moActionBar.setTitle(R.string.servicejob_search_title);
                moActionBar.setDisplayHomeAsUpEnabled(true); // show the up icon in the AppBar
                moActionBar.setDisplayShowHomeEnabled(true);
            }

            // get passed customer account
            cCustomerAccount oCustomerAccount =null;
            // The account arrives as a serialised string extra and is rebuilt here.
            if(getIntent() != null && getIntent().hasExtra(kARG_CUSTOMER_ACCOUNT))
            {
                oCustomerAccount = cCustomerAccount.Deserialise(getIntent().getStringExtra(kARG_CUSTOMER_ACCOUNT));
            }
            // ensure we have an Account, if not stop as we cannot work without
            if(oCustomerAccount == null)
            {
                // The return stops the rest of the setup, which needs the account, from running on
                // a finishing activity.
                finish();
                return;
            }

            mlblCustomerName.setText(oCustomerAccount.Name);
            mlstServiceJob.setLayoutManager(new LinearLayoutManager(this));

            // setup default date range, to date is the current server time, from date one week earlier
            Calendar oCal = Calendar.getInstance();
            // The range is based on server time rather than the device clock. The time of day is
            // kept: if the server says noon, the to date is noon today and the from date is noon
            // seven days earlier.
            oCal.setTime(cServerTime.Now(this));
            setToDate(oCal.getTime());
            oCal.add(Calendar.DATE,-7);
            setFromDate(oCal.getTime());

            // ViewModelProvider scopes the view model to this activity, so the same instance comes
            // back after a configuration change.
            mvmServiceJob = new ViewModelProvider(this).get(cServiceJobViewModel.class);
            // The account is set before mBindLiveData runs the first search.
            mvmServiceJob.setCustomerAccount(oCustomerAccount);
            mBindLiveData();
        }
        catch (Exception ex)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "onCreate", ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            // detect if up arrow, in the ActionBar, is pressed
            if(item.getItemId()==android.R.id.home)
            {
                // The up arrow acts like the back button; super is still called afterwards with
                // the same item.
                onBackPressed();
            }
        }
        catch (Exception ex)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "onOptionsItemSelected", ex);
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.sjs_fromdate)
    public void btnFromDate_onClick(View oView)
    {
        try
        {
            // The picker opens on the current from date; the boolean picks the tag that onDateSet
            // later checks.
            ShowDatePickerDialog(moFromDate,true);
        }
        catch (Exception ex)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "btnFromDate_onClick", ex);
        }
    }

    @OnClick(R.id.sjs_todate)
    public void btnToDate_onClick(View oView)
    {
        try
        {
            ShowDatePickerDialog(moToDate,false);
        }
        catch (Exception ex)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "btnToDate_onClick", ex);
        }
    }

    @Override
    public void onDateSet(String strTag, Date oDate)
    {
        // called by date picker when the user has selected a date
        try
        {
            // An unknown tag changes neither date, but a new search is still run below.
            if(strTag.equalsIgnoreCase(kDIALOG_FROM_DATE))
            {
                setFromDate(oDate);
            }
            else if(strTag.equalsIgnoreCase(kDIALOG_TO_DATE))
            {
                setToDate(oDate);
            }

            mSearchJobsList(); // search for jobs, as parameter may have changed
        }
        catch (Exception ex)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "onDateSet", ex);
        }
    }

    private void mBindLiveData()
    {
        // Error and progress observers are attached before the first search starts.
        mBindErrorAndProgress();
        mSearchJobsList();
    }

    private void mSearchJobsList()
    {
        // Each call observes a new LiveData for the current range; the previous range's observer
        // is removed first so only the current range delivers into the list.
        if (moLiveList != null)
        {
            // Only observers owned by this activity are removed, so the old range can no longer
            // overwrite the list.
            moLiveList.removeObservers(this);
        }
        moLiveList = mvmServiceJob.getServiceJobLiveData(this ,moFromDate,moToDate);
        moLiveList.observe(this, new Observer<List<cServiceJob>>() {
            @Override
            public void onChanged(List<cServiceJob> oServiceJobs)
            {
                try
                {
                    // A null list makes this copy throw; the error is logged and the list keeps
                    // its previous contents.
                    ArrayList<cServiceJob> arrServiceJob = new ArrayList<>(oServiceJobs);

                    // Every emission builds a new adapter, so the list shows exactly the latest
                    // result.
                    mSetupAdapter(arrServiceJob);
                }
                catch (Exception ex)
                {
                    cApplicationData.LogExceptionInGoogleAnalytics(FrmServiceJobSearchActivity.this, TAG, "getServiceJobLiveData", ex);
                }
            }
        });
    }

    private void mBindErrorAndProgress()
    {
        // Bind an Observer to the error and progress indicators
        mvmServiceJob.getError().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String strError)
            {
                try
                {
                    mlblError.setText(strError);
                    // A null or empty error hides the label, so clearing the error also removes
                    // its space.
                    mlblError.setVisibility(TextUtils.isEmpty(strError) ? View.GONE : View.VISIBLE );
                }
                catch (Exception ex)
                {
                    cApplicationData.LogExceptionInGoogleAnalytics(FrmServiceJobSearchActivity.this, TAG, "getError", ex);
                }
            }
        });
        mvmServiceJob.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean blnShow) {
                try
                {
                    // A null flag would fail when unboxed; that is caught and logged and the bar
                    // keeps its visibility.
                    mpgIndicator.setVisibility(blnShow ? View.VISIBLE : View.GONE);
                }
                catch (Exception ex)
                {
                    cApplicationData.LogExceptionInGoogleAnalytics(FrmServiceJobSearchActivity.this, TAG, "getIsLoading", ex);
                }
            }
        });
    }

    private void mSetupAdapter(ArrayList<cServiceJob> arrServiceJob)
    {
        moAdapter = new cServiceJobSearchRecyclerViewAdapter(arrServiceJob);
        mlstServiceJob.setAdapter(moAdapter);
    }

    public void ShowDatePickerDialog(Date dtmDate, boolean blnFromDate)
    {
        // Day, month and year are taken in the device time zone; Calendar.MONTH is zero-based and
        // is passed on unchanged.
        Calendar oCal = Calendar.getInstance(); // uses devices TimeZone
        oCal.setTime(dtmDate);
        cDatePickerFragment oDialog = cDatePickerFragment.newInstance(getString(R.string.stockcontrol_from_date), oCal.get(Calendar.DAY_OF_MONTH), oCal.get(Calendar.MONTH), oCal.get(Calendar.YEAR));
        // show the dialog fragment on screen
        oDialog.show(getSupportFragmentManager(), blnFromDate ? kDIALOG_FROM_DATE : kDIALOG_TO_DATE);
    }

    public void setFromDate(Date dtmDate)
    {
        moFromDate = dtmDate;
        // The format follows the device's locale and date settings, so the button text can differ
        // between devices.
        java.text.DateFormat ofmtDate = DateFormat.getDateFormat(this);
        String strDate = ofmtDate.format(moFromDate);

        mbtnFromDate.setText(strDate);
    }

    public void setToDate(Date dtmDate)
    {
        moToDate = dtmDate;
        
        java.text.DateFormat ofmtDate = DateFormat.getDateFormat(this);
        String strDate = ofmtDate.format(moToDate);

        mbtnToDate.setText(strDate);
    }
}

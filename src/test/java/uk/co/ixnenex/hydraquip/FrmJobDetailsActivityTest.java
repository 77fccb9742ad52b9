/*
 * Robolectric tests that drive the job screen through a job's steps and check each change both in
 * the app's local database and on the test server. Each test starts a fresh server, logs REP01 in
 * and launches the app through a cAppStartHost, then finds a job on the home list, either one from
 * the server's initial data or one added and synced by mOpenAddedJob. Work in the app finishes
 * asynchronously, so every check that follows a click polls with cAppStartHost.WaitFor rather than
 * asserting at once. The static helpers (LaunchLoggedIn, OpenJob, Children, LatestDialog and
 * others) are shared with other test classes, such as the quote test that reuses LaunchLoggedIn
 * and Children.
 */
package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import stubs.cAppStartHost;
import stubs.cStubServer;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.fragment.FrmRiskAssessmentFragment;
import uk.co.ixnenex.hydraquip.processclasses.cAlarmReceiver;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.syncadapter.cAccountAuthenticator;

/**
 * REP01, logged in and synced, taps a job on the home list: the job screen opens on its tabs and
 * walks the job through its steps against the stand-in server. The app's database lives for the
 * test JVM, so each test takes a job of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmJobDetailsActivityTest
{
    /**
     * Test server the app syncs with, made anew for each test; assertions read job statuses,
     * details and steps back from it through jobStatus, jobDetail and jobSteps.
     */
    private cStubServer moServer;
    /**
     * Robolectric's application; its content resolver is how mLocalStatus and mClickLabourArrow
     * read the app's local job records.
     */
    private Application moApp;
    /**
     * Holds the running screens: Top gives the front activity and FollowResults moves on to the
     * activity just started or back to the one a finished screen reveals.
     */
    private cAppStartHost moHost;
    /** An added job's details: 45 minutes' labour kept; or its risk assessment already sent. */
    private static final String kLABOUR_KEPT = "\"MDRU\": 15, \"Labour\": 3, \"LabourUpdated\": true";
    /**
     * Both constants are spliced into the job's details object after the postcode member, so each
     * must be bare comma-separated JSON members with no braces and no leading or trailing comma.
     */
    private static final String kRISK_SUBMITTED = "\"RiskSubmitted\": \"true\"";

    /**
     * Starts the server before LaunchLoggedIn, because the launch ends with a sync whose success
     * is asserted.
     */
    @Before
    public void setUp() throws Exception
    {
        moServer = new cStubServer();
        moServer.start();
        moApp = RuntimeEnvironment.getApplication();
        moHost = LaunchLoggedIn(moApp);
    }

    /** REP01 logged in as the login screen leaves it; the launcher opens the home screen, and its sync runs. */
    static cAppStartHost LaunchLoggedIn(Application oApp) throws Exception
    {
        // Called only for its effect before authenticating; its return value is not used.
        cApplicationData.sharedApplicationData(oApp);
        // Asserting the login means a failed authentication stops the test here rather than at
        // some later screen.
        assertTrue(cAccountAuthenticator.Authenticate("REP01", cApplicationData.GetPasswordHash("Service#2024"), -1, oApp));
        cUser.SharedUser(oApp).setRememberMe(true, oApp);
        cAppStartHost oHost = new cAppStartHost();
        oHost.Launch();
        // Fails the set-up unless the launch requested a sync and it ran, so every test begins
        // with the home list filled from the server.
        assertTrue(cAppStartHost.RunRequestedSync());
        return oHost;
    }

    /**
     * Closes the screens before stopping the server they may still be talking to.
     */
    @After
    public void tearDown()
    {
        moHost.Close();
        moServer.stop();
    }

    /**
     * SQ100107 comes from the server's initial data, so this test relies on the set-up sync alone.
     */
    @Test
    public void tappingAJobOpensTheJobScreenOnItsTabs() throws Exception
    {
        FrmJobDetailsActivity oJobScreen = mOpenJob("SQ100107");

        assertEquals(3, oJobScreen.getActionBar().getTabCount());
        assertEquals("SQ100107", oJobScreen.getActionBar().getTitle().toString());
        assertEquals(moApp.getString(R.string.frmjoboverview_respond), mMainButton(oJobScreen).getText().toString());
    }

    @Test
    public void respondAndTravelReachesTheServerAndTheHomeList() throws Exception
    {
        FrmJobDetailsActivity oJobScreen = mOpenJob("SJ100101");

        // The main button starts the respond flow: a travel dialog, then a confirming alert whose
        // positive button is waited for, since it appears only after the accept click is handled.
        mMainButton(oJobScreen).performClick();
        LatestDialog().findViewById(R.id.dialog_btnAcceptTravel).performClick();
        cAppStartHost.WaitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String strArrived = moApp.getString(R.string.frmjoboverview_arrived);
        // The main button's label turning to Arrived is the sign that the respond step has
        // finished.
        cAppStartHost.WaitFor(() -> strArrived.equals(((Button) oJobScreen.findViewById(R.id.list_joboverview_btnclosejob)).getText().toString()));
        assertEquals("T", mLocalStatus("SJ100101"));
        // The same status is checked locally and on the server, so both the database write and the
        // upload must have happened.
        assertEquals("T", moServer.jobStatus("SJ100101"));

        // back on the home list, the next sync shows the job with the accepted ones
        oJobScreen.finish();
        // Finishing the job screen and following results brings the home screen back to the front.
        FrmMainActivity oMain = (FrmMainActivity) moHost.FollowResults();
        shadowOf(oMain).clickMenuItem(R.id.action_sync);
        assertTrue(cAppStartHost.RunRequestedSync());
        // Polls group 1 of the home list, which is where this test expects the job after the
        // manual sync.
        cAppStartHost.WaitFor(() -> Children(oMain, 1).contains("SJ100101"));
    }

    @Test
    public void pauseWithoutAReturnDateIsRefused() throws Exception
    {
        FrmJobDetailsActivity oJobScreen = mOpenJob("SJ100103");

        // Typing a reason but choosing no return date is the case under test.
        ShowCloseTab(oJobScreen).findViewById(R.id.fragment_closejob_btnPauseJob).performClick();
        cAppStartHost.WaitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View oDialog = LatestDialog();
        ((TextView) oDialog.findViewById(R.id.dialog_pausereason_txtreason)).setText("Waiting for parts");
        oDialog.findViewById(R.id.dialog_pausereason_btndone).performClick();

        // The error label is read from the same dialog view, so the check holds only if pressing
        // Done left that dialog's views in place.
        assertEquals(moApp.getString(R.string.dialog_pausereason_returndate_error),
                ((TextView) oDialog.findViewById(R.id.dialog_pausereason_lblerror)).getText().toString());
    }

    @Test
    public void pauseStoresItsReasonAndReturnDateAndTheCloseTabShowsTheDate() throws Exception
    {
        // A job added with status P and kept labour, so it opens with the pause button available
        // on the close tab.
        FrmJobDetailsActivity oJobScreen = mOpenAddedJob("SJ126001", "P", kLABOUR_KEPT);
        ShowCloseTab(oJobScreen).findViewById(R.id.fragment_closejob_btnPauseJob).performClick();
        View oPause = LatestDialog();
        ((TextView) oPause.findViewById(R.id.dialog_pausereason_txtreason)).setText("Waiting for parts");
        oPause.findViewById(R.id.dialog_pausereason_btnreturndate).performClick();
        cAppStartHost.WaitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        Calendar oReturn = Calendar.getInstance();
        // The return date is three days after today, whatever the run date.
        oReturn.add(Calendar.DAY_OF_MONTH, 3);
        DatePickerDialog oPicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        oPicker.updateDate(oReturn.get(Calendar.YEAR), oReturn.get(Calendar.MONTH), oReturn.get(Calendar.DAY_OF_MONTH));
        oPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The return-date button gets text only once the picker's choice has been taken.
        cAppStartHost.WaitFor(() -> ((TextView) oPause.findViewById(R.id.dialog_pausereason_btnreturndate)).length() > 0);
        oPause.findViewById(R.id.dialog_pausereason_btndone).performClick();

        cAppStartHost.WaitFor(() -> "L".equals(moServer.jobStatus("SJ126001")));
        assertEquals("Waiting for parts", moServer.jobDetail("SJ126001", "PR"));
        // %tF formats the chosen date as yyyy-MM-dd; only the first 10 characters of the server's
        // value are compared, so anything after the date is ignored.
        assertEquals(String.format("%tF", oReturn), moServer.jobDetail("SJ126001", "PERT").substring(0, 10));
        // the close tab shows the return date kept on the device
        String strReturn = DateFormat.getDateInstance().format(oReturn.getTime());
        cAppStartHost.WaitFor(() -> strReturn.equals(((TextView) oJobScreen.findViewById(R.id.fragment_closejob_lblreturndate)).getText().toString()));
    }

    @Test
    public void startOfTravelArmsTheETAReminderWhichNotifiesWithTheAppInTheBackground() throws Exception
    {
        FrmJobDetailsActivity oJobScreen = mOpenAddedJob("SJ126003", "B", kLABOUR_KEPT);
        mMainButton(oJobScreen).performClick();
        cAppStartHost.WaitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog oETA = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reads the pickers' preset hour and minute before accepting; for example 9 and 5 give
        // "09:05".
        String strETA = String.format("%02d:%02d", ((NumberPicker) oETA.findViewById(R.id.hours_picker)).getValue(),
                ((NumberPicker) oETA.findViewById(R.id.minutes_picker)).getValue());
        oETA.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        cAppStartHost.WaitFor(() -> "T".equals(moServer.jobStatus("SJ126003")));

        ShadowAlarmManager oAlarms = shadowOf((AlarmManager) moApp.getSystemService(Context.ALARM_SERVICE));
        // Picks the first scheduled alarm whose PendingIntent targets cAlarmReceiver; get() throws
        // if there is none, which fails the test.
        ShadowAlarmManager.ScheduledAlarm oReminder = oAlarms.getScheduledAlarms().stream().filter(oAlarm -> oAlarm.operation != null
                && cAlarmReceiver.class.getName().equals(shadowOf(oAlarm.operation).getSavedIntent().getComponent().getClassName())).findFirst().get();
        // %tR formats the trigger time in milliseconds as HH:mm in the default time zone, so it
        // matches only if the alarm was set for the ETA chosen in the dialog.
        assertEquals(strETA, String.format("%tR", oReminder.triggerAtTime));
        // the engineer leaves the app; the alarm goes off
        moHost.Close();
        oAlarms.fireAlarm(oReminder);
        // Waits on the notification with id 3; its text must be the ETA reminder string.
        cAppStartHost.WaitFor(() -> shadowOf((NotificationManager) moApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3) != null);
        assertEquals(moApp.getString(R.string.frmjoboverview_etareminder), shadowOf((NotificationManager) moApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(3).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void overviewLabourArrowsKeepTheLabourAndTheRiskTabSubmitSendsItsAnswers() throws Exception
    {
        FrmJobDetailsActivity oJobScreen = mOpenAddedJob("SJ126002", "P", kLABOUR_KEPT);
        // the overview's labour arrows step by the job's round-up, 15 minutes, from the 45 kept
        View vList = mMainButton(oJobScreen);
        // Climbs from the main button through its parents to the overview's ListView, because the
        // labour row lives in that list.
        while (!(vList instanceof ListView))
        {
            vList = (View) vList.getParent();
        }
        // the callout and labour row, the third
        ((ListView) vList).setSelection(2);
        cAppStartHost.WaitFor(() -> oJobScreen.findViewById(R.id.list_joboverview_labour) != null);
        assertEquals("45m", ((TextView) oJobScreen.findViewById(R.id.list_joboverview_labour)).getText().toString());
        // The job's Labour value counts 15-minute steps: 3 is shown as 45m, one right click gives
        // 4 and "1hr", another gives 5 and "1hr 15", and a left click returns to 4.
        mClickLabourArrow(oJobScreen, R.id.list_joboverview_labout_btnrightarrow, "1hr", 4);
        mClickLabourArrow(oJobScreen, R.id.list_joboverview_labout_btnrightarrow, "1hr 15", 5);
        mClickLabourArrow(oJobScreen, R.id.list_joboverview_labout_btnleftarrow, "1hr", 4);

        // the Risk tab's persons section closes its list: maintenance workers (fifth from the end) switched on, then Submit
        oJobScreen.getActionBar().selectTab(oJobScreen.getActionBar().getTabAt(0));
        // Finds the risk assessment fragment among the job screen's fragments; get() fails the
        // test if that tab's fragment is absent.
        ListView lstRisk = ((ListFragment) oJobScreen.getSupportFragmentManager().getFragments().stream()
                .filter(oFragment -> oFragment instanceof FrmRiskAssessmentFragment).findFirst().get()).getListView();
        mRiskRow(lstRisk, lstRisk.getCount() - 5).findViewById(R.id.list_person_switch).performClick();
        mRiskRow(lstRisk, lstRisk.getCount() - 1).findViewById(R.id.list_person_btnSubmit).performClick();

        // The switched row reaches the server as "true"; Operator, left off, is expected as
        // "false".
        cAppStartHost.WaitFor(() -> "true".equals(moServer.jobDetail("SJ126002", "Maintenance")));
        assertEquals("false", moServer.jobDetail("SJ126002", "Operator"));
        String strResubmit = moApp.getString(R.string.frmX_resubmit);
        // The last visible row's Submit button becomes the resubmit label once the answers have
        // been sent.
        cAppStartHost.WaitFor(() -> strResubmit.equals(((Button) lstRisk.getChildAt(lstRisk.getChildCount() - 1)
                .findViewById(R.id.list_person_btnSubmit)).getText().toString()));
    }

    @Test
    public void riskTabSubmitWithTheOilSpillRiskOnTakesTheOilSpillScreenWhoseUnsafeSpillPausesTheJobAndAsksForTheController() throws Exception
    {
        // the three photos that a major spill needs are taken and uploaded already
        String strPhotos = IntStream.rangeClosed(1, 3).mapToObj(intPhoto -> "{\"jaid\": " + (9260 + intPhoto)
                + ", \"filename\": \"SJ126004_" + intPhoto + ".jpg\", \"caption\": \"Spill\", \"jatype\": 6}").collect(Collectors.joining(", "));
        // Each photo entry gets jaid 9260 plus its index and a matching file name, for example
        // photo 2 gives 9262 and SJ126004_2.jpg; the entries are wrapped in brackets to form the
        // JSON array mOpenAddedJob expects.
        FrmJobDetailsActivity oJobScreen = mOpenAddedJob("SJ126004", "P", kLABOUR_KEPT, "[" + strPhotos + "]");
        // Activate, Cancel: the job is active, its risk assessment not sent
        mMainButton(oJobScreen).performClick();
        cAppStartHost.WaitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ListView lstRisk = ((ListFragment) oJobScreen.getSupportFragmentManager().getFragments().stream()
                .filter(oFragment -> oFragment instanceof FrmRiskAssessmentFragment).findFirst().get()).getListView();
        // Row 1 of the risk list holds the oil-spill hazard switch; it must be enabled before the
        // click means anything.
        View oOilSpill = mRiskRow(lstRisk, 1).findViewById(R.id.list_hazard_switch);
        assertTrue(oOilSpill.isEnabled());
        oOilSpill.performClick();
        mRiskRow(lstRisk, lstRisk.getCount() - 1).findViewById(R.id.list_person_btnSubmit).performClick();

        cAppStartHost.WaitFor(() -> shadowOf(oJobScreen).peekNextStartedActivity() != null);
        assertEquals(FrmOilSpillRiskAssessmentActivity.class.getName(), shadowOf(oJobScreen).peekNextStartedActivity().getComponent().getClassName());
        // No OilSpill detail is on the server yet: submitting with this hazard on opens the
        // oil-spill screen instead of uploading.
        assertNull(moServer.jobDetail("SJ126004", "OilSpill"));

        // a major spill, not safe to proceed: Submit, and Continue to pause the job
        FrmOilSpillRiskAssessmentActivity oOilSpillScreen = (FrmOilSpillRiskAssessmentActivity) moHost.FollowResults();
        // Toggling both switches sets the case being tested: a major spill that is not safe to
        // proceed.
        oOilSpillScreen.findViewById(R.id.oil_spill_major_minor_switch).performClick();
        oOilSpillScreen.findViewById(R.id.oil_spill_can_proceed_switch).performClick();
        // Submit, the last of the screen's controls
        ViewGroup lytControls = (ViewGroup) oOilSpillScreen.findViewById(R.id.oil_spill_images_layout).getParent();
        lytControls.getChildAt(lytControls.getChildCount() - 1).performClick();
        cAppStartHost.WaitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        cAppStartHost.WaitFor(() -> oOilSpillScreen.isFinishing());

        // back on the home screen, which asks for the controller
        assertTrue(moHost.FollowResults() instanceof FrmMainActivity);
        // The unsafe answer leaves the job with status L and OilSpillSafe "false" on the server.
        assertEquals("L", moServer.jobStatus("SJ126004"));
        assertEquals("false", moServer.jobDetail("SJ126004", "OilSpillSafe"));
        View oCallController = LatestDialog();
        // The home screen's dialog is checked by its message text and by the label of its positive
        // button.
        assertEquals("Call controller to reject job", ((TextView) oCallController.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(moApp.getString(R.string.frmredshcemedialog_call), ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    /** Clicks an overview labour arrow; the labour shown, and then the labour kept in the job details, follow. */
    private void mClickLabourArrow(FrmJobDetailsActivity oJobScreen, int intArrow, String strShown, int intKept) throws Exception
    {
        oJobScreen.findViewById(intArrow).performClick();
        // The shown label is checked straight after the click; the stored value is then polled,
        // since it is saved later.
        assertEquals(strShown, ((TextView) oJobScreen.findViewById(R.id.list_joboverview_labour)).getText().toString());
        cJobDetailsItem oKept = new cJobDetailsItem();
        cAppStartHost.WaitFor(() ->
        {
            try
            {
                // Always reads job SJ126002, the job opened by the labour test, so this helper
                // serves only that test.
                return oKept.loadFromDatabase("SJ126002", moApp.getContentResolver()) && oKept.Labour == intKept;
            }
            catch (Exception e)
            {
                // A load failure is rethrown as an AssertionError, so the test fails at once
                // instead of the poll retrying.
                throw new AssertionError(e);
            }
        });
    }

    /** Scrolls the Risk tab's list to a row, as a user does; returns the row. */
    private static View mRiskRow(ListView lstRisk, int intRow) throws Exception
    {
        lstRisk.setSelection(intRow);
        // Waits until the row lies between the first and last visible positions, because only
        // visible rows have child views.
        cAppStartHost.WaitFor(() -> lstRisk.getFirstVisiblePosition() <= intRow && lstRisk.getLastVisiblePosition() >= intRow);
        // Child views are indexed from the first visible row; for example row 10 with row 7 first
        // visible is child 3.
        return lstRisk.getChildAt(intRow - lstRisk.getFirstVisiblePosition());
    }

    /**
     * Puts a job of REP01's on the stand-in with these details (JSON fields), syncs it from the home
     * screen's menu, and opens it from its group, read again as closing and opening the group does.
     */
    private FrmJobDetailsActivity mOpenAddedJob(String strNumber, String strStatus, String strDetails) throws Exception
    {
        // Adds the job with no images.
        return mOpenAddedJob(strNumber, strStatus, strDetails, "[]");
    }

    /** As above, with the job's images on the server (a JSON array). */
    private FrmJobDetailsActivity mOpenAddedJob(String strNumber, String strStatus, String strDetails, String strImages) throws Exception
    {
        // The number, status, details and images are spliced in raw, so they must already be valid
        // JSON text; rep REP01 makes the job sync to the logged-in user.
        moServer.addJob("{\"Number\": \"" + strNumber + "\", \"rep\": \"REP01\", \"cuid\": 503, \"JTID\": 10, \"Status\": \"" + strStatus
                + "\", \"Title\": \"Split hose\", \"started\": -30, \"compdate\": 0, \"images\": " + strImages
                + ", \"details\": {\"Postcode\": \"BD1 1NE\", " + strDetails + "}}");
        // The home screen must be the front activity, since its sync menu item and list are used.
        FrmMainActivity oMain = (FrmMainActivity) moHost.Top();
        shadowOf(oMain).clickMenuItem(R.id.action_sync);
        assertTrue(cAppStartHost.RunRequestedSync());
        ExpandableListView elstJobs = oMain.findViewById(R.id.home_expandableListView);
        // Each poll collapses and re-expands every group in turn, so the list is read afresh;
        // anyMatch stops at the first group that holds the job.
        cAppStartHost.WaitFor(() -> IntStream.range(0, elstJobs.getExpandableListAdapter().getGroupCount()).anyMatch(intGroup ->
        {
            elstJobs.collapseGroup(intGroup);
            return Children(oMain, intGroup).contains(strNumber);
        }));
        return mOpenJob(strNumber);
    }

    /** Selects the close tab, as a tap on it does; returns the job screen. */
    static FrmJobDetailsActivity ShowCloseTab(FrmJobDetailsActivity oJobScreen) throws Exception
    {
        // Tab index 2 is the third, close tab; its fragment's views appear after selection, so the
        // pause button is waited for.
        oJobScreen.getActionBar().selectTab(oJobScreen.getActionBar().getTabAt(2));
        cAppStartHost.WaitFor(() -> oJobScreen.findViewById(R.id.fragment_closejob_btnPauseJob) != null);
        return oJobScreen;
    }

    /** The action bar's camera, then an option of its camera sheet; returns what that starts. */
    static Intent ShowCameraSheetAndPick(cAppStartHost oHost, FrmJobDetailsActivity oJobScreen, int intOption) throws Exception
    {
        shadowOf(oJobScreen).clickMenuItem(R.id.action_takephoto);
        LatestDialog().findViewById(intOption).performClick();
        // peekNextStartedActivity leaves the started intent in place; FollowResults then moves the
        // host into that activity, and the intent is returned for callers to check.
        cAppStartHost.WaitFor(() -> shadowOf(oJobScreen).peekNextStartedActivity() != null);
        Intent oStarted = shadowOf(oJobScreen).peekNextStartedActivity();
        oHost.FollowResults();
        return oStarted;
    }

    static AlertDialog CaptionDialog() throws Exception
    {
        // The caption dialog is told apart from other alerts by its dialog_text view.
        cAppStartHost.WaitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private FrmJobDetailsActivity mOpenJob(String strJobNumber) throws Exception
    {
        return OpenJob(moHost, strJobNumber);
    }

    /** Opens the home list's group holding the job and taps the job's row. */
    static FrmJobDetailsActivity OpenJob(cAppStartHost oHost, String strJobNumber) throws Exception
    {
        FrmMainActivity oMain = (FrmMainActivity) oHost.Top();
        ExpandableListView elstJobs = oMain.findViewById(R.id.home_expandableListView);
        ExpandableListAdapter oAdapter = elstJobs.getExpandableListAdapter();
        // Waits until the home list has at least one group, since the adapter may still be loading
        // after launch.
        cAppStartHost.WaitFor(() -> oAdapter.getGroupCount() > 0);
        for (int intGroup = 0; intGroup < oAdapter.getGroupCount(); intGroup++)
        {
            // Children also expands the group, which the flat position below needs.
            int intChild = Children(oMain, intGroup).indexOf(strJobNumber);
            if (intChild >= 0)
            {
                // Turns the group and child pair into a packed position, then into the list's flat
                // row, which counts group headers and expanded children.
                int intFlat = elstJobs.getFlatListPosition(ExpandableListView.getPackedPositionForChild(intGroup, intChild));
                // Clicking by flat position with a null view is enough for the list to handle the
                // child click that opens the job.
                elstJobs.performItemClick(null, intFlat, oAdapter.getChildId(intGroup, intChild));
                cAppStartHost.WaitFor(() -> shadowOf(oMain).peekNextStartedActivity() != null);
                return (FrmJobDetailsActivity) oHost.FollowResults();
            }
        }
        // Reached when no group holds the job, failing the test with the missing number.
        throw new AssertionError(strJobNumber + " is not on the home list");
    }

    /** Expands a group of the home list, as a tap on its header does, and reads its job numbers. */
    static java.util.List<String> Children(FrmMainActivity oMain, int intGroup)
    {
        ExpandableListView elstJobs = oMain.findViewById(R.id.home_expandableListView);
        ExpandableListAdapter oAdapter = elstJobs.getExpandableListAdapter();
        // The group is expanded before its children are counted, as a tap on the header would do.
        elstJobs.expandGroup(intGroup);
        try
        {
            cAppStartHost.WaitFor(() -> oAdapter.getChildrenCount(intGroup) > 0);
        }
        catch (InterruptedException e)
        {
            // InterruptedException is rethrown as an AssertionError so this method declares no
            // checked exception and can be called from inside WaitFor lambdas.
            throw new AssertionError(e);
        }
        java.util.List<String> lstJobs = new java.util.ArrayList<>();
        // the last row closes the group
        for (int intChild = 0; intChild < oAdapter.getChildrenCount(intGroup) - 1; intChild++)
        {
            // Each child is a Cursor row whose _ID column holds the job number.
            Cursor oJob = (Cursor) oAdapter.getChild(intGroup, intChild);
            lstJobs.add(oJob.getString(oJob.getColumnIndexOrThrow(BaseColumns._ID)));
        }
        return lstJobs;
    }

    private static Button mMainButton(FrmJobDetailsActivity oJobScreen) throws Exception
    {
        // Waiting for the main button also serves to wait for the overview list to load.
        cAppStartHost.WaitFor(() -> oJobScreen.findViewById(R.id.list_joboverview_btnclosejob) != null);
        return oJobScreen.findViewById(R.id.list_joboverview_btnclosejob);
    }

    static View LatestDialog() throws Exception
    {
        cAppStartHost.WaitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Returns the dialog's decor view, so callers can find the custom layout's views by id.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private String mLocalStatus(String strJobNumber)
    {
        cJobItem oJob = new cJobItem();
        try
        {
            // Any load failure becomes an AssertionError, keeping this usable inside WaitFor
            // lambdas.
            oJob.LoadFromDatabase(strJobNumber, moApp.getContentResolver());
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
        return oJob.Status;
    }

    @Test
    public void rejectingAJobReachesTheServer() throws Exception
    {
        // A job with status E and its risk assessment marked sent, so the main button offers the
        // reject choice.
        FrmJobDetailsActivity oJobScreen = mOpenAddedJob("SJ100121", "E", kRISK_SUBMITTED);

        mMainButton(oJobScreen).performClick();
        LatestDialog().findViewById(R.id.dialog_btnRejectJob).performClick();
        // Waits for the local status first; the server is checked after it.
        cAppStartHost.WaitFor(() -> "R".equals(mLocalStatus("SJ100121")));

        assertEquals("R", moServer.jobStatus("SJ100121"));
        // the overview reloads in the background
        cAppStartHost.WaitFor(() -> !((Button) oJobScreen.findViewById(R.id.list_joboverview_btnclosejob)).isEnabled());
    }

    @Test
    public void changedETAReachesTheServer() throws Exception
    {
        FrmJobDetailsActivity oJobScreen = mOpenAddedJob("SJ100122", "T", kRISK_SUBMITTED);

        // Called only to wait for the overview to load; the returned button is not used.
        mMainButton(oJobScreen);
        oJobScreen.findViewById(R.id.list_joboverview_eta).performClick();
        mSetTime(14, 30);

        // The server's steps for a job read as three comma-separated values; setting the ETA fills
        // only the first.
        cAppStartHost.WaitFor(() -> "14:30, null, false".equals(moServer.jobSteps("SJ100122")));
        cAppStartHost.WaitFor(() -> "14:30".equals(((Button) oJobScreen.findViewById(R.id.list_joboverview_eta)).getText().toString()));
    }

    @Test
    public void changedEstimateReachesTheServer() throws Exception
    {
        FrmJobDetailsActivity oJobScreen = mOpenAddedJob("SJ100123", "P", kRISK_SUBMITTED);

        mMainButton(oJobScreen);
        oJobScreen.findViewById(R.id.list_joboverview_estduration).performClick();
        mSetTime(23, 59);

        // Setting the estimate fills only the second of the three step values, here 23:59.
        cAppStartHost.WaitFor(() -> "null, 23:59, false".equals(moServer.jobSteps("SJ100123")));
        cAppStartHost.WaitFor(() -> "23:59".equals(((Button) oJobScreen.findViewById(R.id.list_joboverview_estduration)).getText().toString()));
    }

    @Test
    public void clearingSoonReachesTheServer() throws Exception
    {
        FrmJobDetailsActivity oJobScreen = mOpenAddedJob("SJ100124", "P", kRISK_SUBMITTED);

        mMainButton(oJobScreen);
        oJobScreen.findViewById(R.id.list_joboverview_btnclearingsoon).performClick();

        // Clearing soon sets only the third step value, to true.
        cAppStartHost.WaitFor(() -> "null, null, true".equals(moServer.jobSteps("SJ100124")));
    }

    @Test
    public void advisoryQuoteIsRaisedOnTheServer() throws Exception
    {
        FrmJobDetailsActivity oJobScreen = mOpenAddedJob("SJ100125", "P", kRISK_SUBMITTED);

        mMainButton(oJobScreen);
        oJobScreen.findViewById(R.id.list_joboverview_btnadvisoryquote).performClick();

        // The toast is expected to name AW300302, the number the server gives the new advisory
        // quote job.
        String strCreated = moApp.getString(R.string.frmjobdetails_advisoryquote_created, "AW300302");
        cAppStartHost.WaitFor(() -> strCreated.equals(ShadowToast.getTextOfLatestToast()));
        // The new quote job is expected on the server with status E.
        assertEquals("E", moServer.jobStatus("AW300302"));
    }

    /** Turns the time picker's wheels and presses Set. */
    private static void mSetTime(int intHour, int intMinute) throws Exception
    {
        // The time dialog must be showing; the hour and minute are set on its pickers before Set
        // is pressed.
        View oPicker = LatestDialog();
        ((NumberPicker) oPicker.findViewById(R.id.hours_picker)).setValue(intHour);
        ((NumberPicker) oPicker.findViewById(R.id.minutes_picker)).setValue(intMinute);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}

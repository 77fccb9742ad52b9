/*
 * Exercises the login screen and each route back to it, starting the app cold through
 * cAppStartHost against an in-process cStubServer. setUp wipes the stored user, USID and auth key
 * so the launch opens the login screen, and it starts a fresh server. Each test then calls
 * mLaunchToLogin, which creates the host that tearDown closes. Tests drive the screen through
 * mLogin, which waits for the busy indicator to clear, and then use FollowResults to move to
 * whichever activity the finished one started.
 */
package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.cAppStartHost;
import stubs.cStubServer;
import uk.co.ixnenex.hydraquip.fragment.FrmHomeFragment;
import uk.co.ixnenex.hydraquip.fragment.cAccountChooserDialogFragment;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.hydraquip.syncadapter.cAccountAuthenticator;

/**
 * Issue 5: logging in from the launcher, the login's error paths, and the ways back to the login
 * screen, against the in-process stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmLoginActivityTest
{
    private Application moApp;
    private cStubServer moServer;
    /**
     * Assigned only in mLaunchToLogin; every test here calls that first, and tearDown relies on
     * it.
     */
    private cAppStartHost moHost;

    @Before
    public void setUp() throws Exception
    {
        moApp = RuntimeEnvironment.getApplication();
        // Clearing the shared user, setting the USID to -1 and removing the auth key leaves no
        // login from an earlier test, so the launch goes to the login screen.
        cUser.ClearSharedUser(moApp);
        cUser.setUSID(-1, moApp);
        cUser.setAuthKey(null, moApp);
        // the singleton outlives each test; a new process starts with no failed login
        cApplicationData.sharedApplicationData(moApp).CheckAndInvalidateAuth(eResultCodeEnumerator.SUCCESS.getEnumID());
        // A new server per test, so logins and codes issued in one test don't carry over.
        moServer = new cStubServer();
        moServer.start();
    }

    @After
    public void tearDown()
    {
        moHost.Close();
        moServer.stop();
    }

    @Test
    public void goodLoginFromLauncherReachesMainScreen() throws Exception
    {
        FrmLoginActivity oLogin = mLaunchToLogin();

        mLogin(oLogin, "REP01", "Service#2024");

        FrmMainActivity oMain = mFinishLoginToMain(oLogin);
        // A good login registers the account under the typed user name and stores the USID
        // returned for REP01, which is 101.
        assertEquals("REP01", cAccountAuthenticator.GetRegisteredAccount(moApp).name);
        assertEquals(101, cUser.getUSID(moApp));
        assertTrue(oMain.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof FrmHomeFragment);
    }

    @Test
    public void wrongPasswordStaysOnLoginWithServersMessage() throws Exception
    {
        FrmLoginActivity oLogin = mLaunchToLogin();

        mLogin(oLogin, "REP01", "Wrong#2024");

        // The activity is still on the login screen and shows the server's wording, and no account
        // was registered.
        assertFalse(oLogin.isFinishing());
        assertEquals("The user name or password is not correct", mText(oLogin, R.id.login_error_message));
        assertFalse(cAccountAuthenticator.CheckIsRegistered(moApp));
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyCall() throws Exception
    {
        FrmLoginActivity oLogin = mLaunchToLogin();

        mType(oLogin, "REP01", "");
        // Clicked directly rather than through mLogin, because mLogin asserts that the busy
        // indicator appears.
        oLogin.findViewById(R.id.login_btnLogin).performClick();

        assertEquals(oLogin.getString(R.string.frmLogin_Validation_Message), mText(oLogin, R.id.login_error_message));
        // The indicator stays GONE, so the empty password is refused before any login task starts.
        assertEquals(View.GONE, oLogin.findViewById(R.id.activity_indicator).getVisibility());
    }

    @Test
    public void sharedLoginChoosesAnAccount() throws Exception
    {
        FrmLoginActivity oLogin = mLaunchToLogin();

        mLogin(oLogin, "SHARED", "Shared#2024");
        // The SHARED login opens an account chooser instead of finishing; the chooser is found by
        // its fragment tag.
        cAccountChooserDialogFragment oChooser = (cAccountChooserDialogFragment) oLogin.getSupportFragmentManager().findFragmentByTag("AccountChooserDlg");
        RecyclerView lstAccounts = oChooser.requireView().findViewById(R.id.acc_chooser_lst_accounts);
        // A RecyclerView creates its child rows only during layout, so it is measured and laid out
        // by hand before getChildAt(1) can return the second row.
        lstAccounts.measure(0, 0);
        lstAccounts.layout(0, 0, 480, 800);
        lstAccounts.getChildAt(1).performClick();
        cAppStartHost.WaitFor(oLogin::isFinishing);

        mFinishLoginToMain(oLogin);
        // Picking the second account in the chooser logs in with USID 104.
        assertEquals(104, cUser.getUSID(moApp));
    }

    @Test
    public void twoFactorCodeCompletesLogin() throws Exception
    {
        FrmLoginActivity oLogin = mLaunchToLogin();

        mLogin(oLogin, "REP02", "Tfa#Secure55");
        // REP02 needs a second factor: the one-time-code section shows, and the code the server
        // issued for REP02 is typed into it.
        assertEquals(View.VISIBLE, oLogin.findViewById(R.id.frmlogin_lytmultifactauth).getVisibility());
        ((TextView) oLogin.findViewById(R.id.frmlogin_multifactauth_txtotp)).setText(moServer.getIssuedCode("REP02"));
        oLogin.findViewById(R.id.frmlogin_multifactauth_btnsubmit).performClick();
        cAppStartHost.WaitFor(oLogin::isFinishing);

        mFinishLoginToMain(oLogin);
        assertEquals(102, cUser.getUSID(moApp));
    }

    @Test
    public void drawerLogOutReturnsToLogin() throws Exception
    {
        FrmLoginActivity oLogin = mLaunchToLogin();
        mLogin(oLogin, "REP01", "Service#2024");
        FrmMainActivity oMain = mFinishLoginToMain(oLogin);

        mClickDrawer(oMain, R.string.frmmain_drawer_logout);

        mMainClosesToLogin(oMain);
        assertTrue(cUser.getUSID(moApp) <= 0);
    }

    @Test
    public void expiredLoginDuringSyncLogsOutToTheLoginScreen() throws Exception
    {
        FrmLoginActivity oLogin = mLaunchToLogin();
        mLogin(oLogin, "REP01", "Service#2024");
        FrmMainActivity oMain = mFinishLoginToMain(oLogin);
        // Overwrites the stored auth key with the value "expired", which the test expects the
        // server to refuse at the next sync.
        cUser.setAuthKey("expired", moApp);

        // the home screen's sync action, then the sync it requested, as the sync manager runs it
        org.robolectric.Shadows.shadowOf(oMain).clickMenuItem(R.id.action_sync);
        assertTrue(cAppStartHost.RunRequestedSync());

        // After the refused sync, the main screen finishes with result code -100 and the USID is
        // reset to -1; the following check confirms that the login screen opens next.
        assertEquals(-100, org.robolectric.Shadows.shadowOf(oMain).getResultCode());
        assertEquals(-1, cUser.getUSID(moApp));
        mMainClosesToLogin(oMain);
    }

    @Test
    public void loginLostOnServerReturnsToLogin() throws Exception
    {
        FrmLoginActivity oLogin = mLaunchToLogin();
        mLogin(oLogin, "REP01", "Service#2024");
        FrmMainActivity oMain = mFinishLoginToMain(oLogin);
        // a restarted server has forgotten every login
        moServer.stop();
        moServer = new cStubServer();
        moServer.start();

        // the customer visits screen asks the server for its list, which now answers 31
        mClickDrawer(oMain, R.string.frmmain_drawer_customer_visits);
        cAppStartHost.WaitFor(oMain::isFinishing);

        mMainClosesToLogin(oMain);
    }

    //region helpers
    /** Starts the app as the launcher does; with no login it opens the login screen. */
    private FrmLoginActivity mLaunchToLogin() throws Exception
    {
        moHost = new cAppStartHost();
        // Launch starts the app at its launcher entry; the cast fails the test if any screen other
        // than login opens.
        return (FrmLoginActivity) moHost.Launch();
    }

    private void mType(FrmLoginActivity oLogin, String strUser, String strPassword)
    {
        ((TextView) oLogin.findViewById(R.id.login_username)).setText(strUser);
        ((TextView) oLogin.findViewById(R.id.login_password)).setText(strPassword);
    }

    /** Types the details, presses Login and waits until the login task has finished. */
    private void mLogin(FrmLoginActivity oLogin, String strUser, String strPassword) throws Exception
    {
        mType(oLogin, strUser, strPassword);
        oLogin.findViewById(R.id.login_btnLogin).performClick();
        // Checked straight after the click: the indicator shows while the login task runs, and the
        // wait ends once it is hidden again, whatever the outcome.
        assertEquals(View.VISIBLE, oLogin.findViewById(R.id.activity_indicator).getVisibility());
        cAppStartHost.WaitFor(() -> oLogin.findViewById(R.id.activity_indicator).getVisibility() != View.VISIBLE);
    }

    /** Hands the finished login's result to the launcher activity, which opens the main screen. */
    private FrmMainActivity mFinishLoginToMain(FrmLoginActivity oLogin) throws Exception
    {
        // Only a finished login has a result to hand on; FollowResults passes it to the launcher
        // activity and returns the screen that opens.
        assertTrue(oLogin.isFinishing());
        return (FrmMainActivity) moHost.FollowResults();
    }

    private void mMainClosesToLogin(FrmMainActivity oMain) throws Exception
    {
        assertTrue(oMain.isFinishing());
        // Once the main screen finishes, FollowResults must land on the login screen.
        assertTrue(moHost.FollowResults() instanceof FrmLoginActivity);
    }

    private static void mClickDrawer(FrmMainActivity oMain, int intTitle)
    {
        ListView lstDrawer = oMain.findViewById(R.id.main_drawer_list);
        // Rows are matched by calling equals between the title string and each item, so the
        // adapter's items must be the drawer titles themselves.
        for (int intRow = 0; intRow < lstDrawer.getCount(); intRow++)
        {
            if (oMain.getString(intTitle).equals(lstDrawer.getItemAtPosition(intRow)))
            {
                // performItemClick with a null view fires the list's item-click listener for that
                // position, as a tap would.
                lstDrawer.performItemClick(null, intRow, 0);
                return;
            }
        }
        // Fails the test when no row has the title, rather than doing nothing.
        throw new AssertionError("no drawer row " + oMain.getString(intTitle));
    }

    private static String mText(Activity oActivity, int intId)
    {
        return ((TextView) oActivity.findViewById(intId)).getText().toString();
    }

    //endregion

    @Test
    public void forgottenPasswordIsResetToAStrongOneThatLogsIn() throws Exception
    {
        FrmLoginActivity oLogin = mLaunchToLogin();
        oLogin.findViewById(R.id.login_btn_forgot_password).performClick();
        ((TextView) oLogin.findViewById(R.id.login_forgot_pass_txt_search)).setText("sam.carter@example.com");
        oLogin.findViewById(R.id.login_forgot_pass_btn_submit).performClick();
        // The reset section shows once the e-mail search is answered; the code typed next is the
        // one the server issued for REP01, the account behind that address.
        cAppStartHost.WaitFor(() -> oLogin.findViewById(R.id.login_reset_pass_layout).getVisibility() == View.VISIBLE);
        ((TextView) oLogin.findViewById(R.id.login_reset_pass_txt_otp)).setText(moServer.getIssuedCode("REP01"));
        TextView txtNewPassword = oLogin.findViewById(R.id.login_reset_pass_txt_newpass);

        // servicework2024 has only lower case letters and digits, two of the four classes, so the
        // field shows the error.
        txtNewPassword.setText("servicework2024");
        oLogin.findViewById(R.id.login_reset_pass_btn_submit).performClick();
        assertEquals("Password must contain at least 3 of: upper case letter, lower case letter, digit, special character",
                String.valueOf(txtNewPassword.getError()));

        // Hydraulic#2025 has an upper case letter, lower case letters, digits and a special
        // character, all four classes, so the reset goes through and the login layout returns.
        txtNewPassword.setText("Hydraulic#2025");
        oLogin.findViewById(R.id.login_reset_pass_btn_submit).performClick();
        cAppStartHost.WaitFor(() -> oLogin.findViewById(R.id.login_loginlayout).getVisibility() == View.VISIBLE);
        assertEquals("Password reset successfully. Please login", ShadowToast.getTextOfLatestToast());
        // The new password then logs REP01 in as USID 101.
        mLogin(oLogin, "REP01", "Hydraulic#2025");
        mFinishLoginToMain(oLogin);
        assertEquals(101, cUser.getUSID(moApp));
    }
}

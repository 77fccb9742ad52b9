/*
 * Checks the four SDK controls that FrmSdkExampleActivity places on one screen, each against a
 * cStubServer. setUp starts the server, sets the Android ID and builds the activity through
 * resume, with REP01's username and password as extras. tearDown takes the activity down before
 * stopping the server. Each test waits for its control to load from the server, acts on it, then
 * checks both what the screen shows and what the server stored through moServer.sdk(). The helpers
 * are shared: mStatusButton presses a status button by title, mMessage reads the message label and
 * mTexts collects the shown text.
 */
package uk.co.ixnenex.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import stubs.cAppStartHost;
import stubs.cStubServer;
import uk.co.ixnenex.sdk.R;
import uk.co.ixnenex.sdk.widget.questionnaire.QuestionnaireLayout;
import uk.co.ixnenex.sdk.widget.statusbutton.cStatusButton;
import uk.co.ixnenex.sdk.widget.statusbutton.cStatusButtonLayout;

/**
 * The SDK's controls as the example joins them, signed in as REP01 against the stand-in server: the
 * questionnaire's form, the comment control's thread, the custom picker's data set and the chat
 * control's group.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmSdkExampleActivityTest
{
    private cStubServer moServer;
    private ActivityController<FrmSdkExampleActivity> moController;
    private FrmSdkExampleActivity moExample;
    /** The stand-in's chat group and the comment type of its messages (eCommentTypeEnumerator.COMMENT_CHAT). */
    private static final int kCHAT_CHID = 701;
    private static final int kCOMMENT_TYPE_CHAT = 20;

    @Before
    public void setUp() throws Exception
    {
        moServer = new cStubServer();
        moServer.start();
        Application oApp = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(oApp.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Intent oIntent = new Intent(oApp, FrmSdkExampleActivity.class)
                .putExtra(FrmSdkExampleActivity.kEXTRA_USERNAME, "REP01")
                .putExtra(FrmSdkExampleActivity.kEXTRA_PASSWORD, "Service#2024");
        // setup() runs create, start and resume, so the controls begin loading from the server
        // before any test body runs.
        moController = Robolectric.buildActivity(FrmSdkExampleActivity.class, oIntent).setup();
        moExample = moController.get();
    }

    @After
    public void tearDown()
    {
        moController.pause().stop().destroy();
        moServer.stop();
    }

    @Test
    public void formIsShownARequiredQuestionLeftEmptyIsRefusedAndAnAnsweredFormIsSaved() throws Exception
    {
        QuestionnaireLayout lytForm = moExample.findViewById(R.id.sdkex_questionnaire);
        cAppStartHost.WaitFor(lytForm::getIsLoadComplete);
        // Each question's label must appear among the shown texts; the "*" marks the required
        // serial question.
        List<String> lstShown = mTexts(lytForm);
        for (String strShown : new String[]{"Site safety check", "Machine serial*", "Hours since last service", "Hose condition", "Hose supplier", "Notes"})
        {
            assertTrue(strShown + " in " + lstShown, lstShown.contains(strShown));
        }

        // the required serial left empty: refused by the questionnaire, nothing sent
        mStatusButton(R.string.sdkex_status_submit);
        // The questionnaire refuses the empty required answer itself, so the server holds no
        // result for the form.
        assertEquals("Please enter Machine serial", mMessage());
        assertEquals(0, moServer.sdk().formResults(FrmSdkExampleActivity.kFORM_FOID).size());

        ((EditText) lytForm.findViewById(lytForm.getQuestionnaire().getQuestionForFQID(1).getResourceId())).setText("MX-4471");
        mStatusButton(R.string.sdkex_status_submit);
        cAppStartHost.WaitFor(() -> mMessage().startsWith("Form saved"));
        List<String> lstResults = moServer.sdk().formResults(FrmSdkExampleActivity.kFORM_FOID);
        assertEquals(1, lstResults.size());
        // The stored result starts with question 1's id and its answer, joined by "=" and ended by
        // ";".
        assertTrue(lstResults.get(0), lstResults.get(0).startsWith("1=MX-4471;"));
    }

    @Test
    public void commentPostedThroughTheCommentControlReachesTheServer() throws Exception
    {
        View lytComments = moExample.findViewById(R.id.sdkex_comments);
        // The thread's existing comment is waited for, so the post below lands after the control
        // has loaded.
        cAppStartHost.WaitFor(() -> mTexts(lytComments).contains("Customer asked for the old hoses to be left on site."));

        ((EditText) lytComments.findViewById(R.id.comment_txtcomment)).setText("Hoses replaced & tested");
        lytComments.findViewById(R.id.comment_btnsubmit).performClick();
        cAppStartHost.WaitFor(() -> mMessage().equals(moExample.getString(R.string.sdkex_comment_posted)));
        List<String> lstThread = moServer.sdk().comments(FrmSdkExampleActivity.kJOB_ID, 10);
        // The job's thread of type-10 comments now holds the existing comment and the new one. The
        // server's copy has the ampersand as &amp; after the poster's id 101, while the control
        // shows it plain.
        assertEquals(2, lstThread.size());
        assertEquals("101: Hoses replaced &amp; tested", lstThread.get(1));
        assertTrue(mTexts(lytComments).contains("Hoses replaced & tested"));
    }

    @Test
    public void customPickerListsTheDataSetAndReportsThePickedItem() throws Exception
    {
        View lytPicker = moExample.findViewById(R.id.sdkex_picker);
        AutoCompleteTextView txtSearch = lytPicker.findViewById(R.id.wgt_custom_picker_txt_search);
        // The data set's three items must reach the adapter before the count label reads 3/3.
        cAppStartHost.WaitFor(() -> txtSearch.getAdapter() != null && txtSearch.getAdapter().getCount() == 3);
        assertEquals("3/3", ((TextView) lytPicker.findViewById(R.id.wgt_custom_picker_lbl_desc)).getText().toString());

        txtSearch.showDropDown();
        ListPopupWindow oDropDown = ShadowListPopupWindow.getLatestListPopupWindow();
        // The drop-down's rows exist only once the looper has laid them out, hence the wait for
        // all three.
        cAppStartHost.WaitFor(() -> oDropDown.getListView() != null && oDropDown.getListView().getChildCount() == 3);
        assertEquals(List.of("SUP-001(Parker Hannifin)", "SUP-002(Gates Hydraulics)", "SUP-003(Manuli Hydraulics)"), mTexts(oDropDown.getListView()));

        oDropDown.performItemClick(1);
        // The condition already holds, so WaitFor just runs the main looper once and the pick is
        // handled.
        cAppStartHost.WaitFor(() -> true);
        assertEquals(moExample.getString(R.string.sdkex_picked, "SUP-002(Gates Hydraulics)"), mMessage());
        // The message names the item by code and name, while the search field keeps only the code.
        assertEquals("SUP-002", txtSearch.getText().toString());
    }

    @Test
    public void chatShowsTheGroupsMessagesSendsATypedOneAndMutesTheGroup() throws Exception
    {
        View vChat = moExample.findViewById(R.id.sdkex_chat);
        cAppStartHost.WaitFor(() -> mTexts(vChat).contains("I can call in after 3pm."));
        assertTrue(mTexts(vChat).contains("Is anyone near the Leeds depot this afternoon?"));

        // a blank message is not sent
        EditText txtMessage = vChat.findViewById(R.id.chat_input_txtmessage);
        txtMessage.setText("  ");
        vChat.findViewById(R.id.chat_input_imgsend).performClick();
        cAppStartHost.WaitFor(() -> true);
        // The group still has only its two existing messages: a message of spaces is not sent.
        assertEquals(2, moServer.sdk().comments(kCHAT_CHID, kCOMMENT_TYPE_CHAT).size());

        txtMessage.setText("On my way, there by 3.");
        vChat.findViewById(R.id.chat_input_imgsend).performClick();
        // mTexts skips edit fields, so the text appearing means the control shows the sent
        // message, not the typed input.
        cAppStartHost.WaitFor(() -> mTexts(vChat).contains("On my way, there by 3."));
        // The new message is the group's third, stored after the sender's id 101.
        assertEquals("101: On my way, there by 3.", moServer.sdk().comments(kCHAT_CHID, kCOMMENT_TYPE_CHAT).get(2));

        // muted for 4 hours; muted, the control hides its choices and the button unmutes
        moExample.findViewById(R.id.chat_mute_notif_rdo_4_hour).performClick();
        mStatusButton(R.string.sdkex_status_mute_chat);
        // The server records the mute hours per group and user; pressing the same button again
        // while muted sets them back to 0.
        cAppStartHost.WaitFor(() -> moServer.sdk().chatMuteHours(kCHAT_CHID, 101) == 4);
        cAppStartHost.WaitFor(() -> moExample.findViewById(R.id.chat_mute_notif_lyt_unmute).getVisibility() == View.VISIBLE);
        mStatusButton(R.string.sdkex_status_mute_chat);
        cAppStartHost.WaitFor(() -> moServer.sdk().chatMuteHours(kCHAT_CHID, 101) == 0);
    }

    /** The status button's toggle shows its buttons; the one with this title is pressed. */
    private void mStatusButton(int intTitle) throws Exception
    {
        ((cStatusButtonLayout) moExample.findViewById(R.id.sdkex_status)).getChildAt(0).performClick();
        // The status layout's first child is the toggle that shows the buttons. The buttons are
        // then looked for among the root layout's children, and each one that is visible and has
        // the given title is clicked.
        ConstraintLayout lytRoot = moExample.findViewById(R.id.sdkex_lyt_root);
        for (int i = 0; i < lytRoot.getChildCount(); i++)
        {
            View oChild = lytRoot.getChildAt(i);
            if (oChild instanceof cStatusButton && oChild.getVisibility() == View.VISIBLE
                    && ((cStatusButton) oChild).getStatusButtonItem().Title.equals(moExample.getString(intTitle)))
            {
                ((cStatusButton) oChild).getView().performClick();
            }
        }
        // Runs the main looper once, so the click's work is done before the caller checks.
        cAppStartHost.WaitFor(() -> true);
    }

    private String mMessage()
    {
        return ((TextView) moExample.findViewById(R.id.sdkex_lbl_message)).getText().toString();
    }

    /** The text of every text view in the view, in layout order. */
    private static List<String> mTexts(View oView)
    {
        List<String> lstTexts = new ArrayList<>();
        // Edit fields are TextViews too and are left out, so typed input never counts as shown
        // text; children are visited depth-first in layout order.
        if (oView instanceof TextView && !(oView instanceof EditText))
        {
            lstTexts.add(((TextView) oView).getText().toString());
        }
        if (oView instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) oView).getChildCount(); i++) lstTexts.addAll(mTexts(((ViewGroup) oView).getChildAt(i)));
        }
        return lstTexts;
    }
}

/*
 * Shows a title-less dialog, in its own activity, telling the user there are new jobs to accept.
 * Its OK button clears the tasks notification through cMyApp, closes the dialog and finishes the
 * activity, returning the user to the screen underneath.
 */
package uk.co.ixnenex.hydraquip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

public class cAcceptJobAlertDialogActivity extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // The title is removed from both the activity window and the dialog window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        AlertDialog oAlertDialog;

        AlertDialog.Builder oAlertDialogBuilder = new AlertDialog.Builder(this,R.style.CustomDialogTheme3)
                .setMessage(getString(R.string.notification_sync_accept_new_jobs))
                .setNeutralButton(getString(R.string.frmX_ok),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ((cMyApp)getApplicationContext()).HideNotification(cMyApp.kNOTIFCATION_KEY_TASKS);
                        dialog.dismiss();
                        finish();
                    }
                });
        oAlertDialog = oAlertDialogBuilder.create();
        oAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        oAlertDialog.show();

    }

}

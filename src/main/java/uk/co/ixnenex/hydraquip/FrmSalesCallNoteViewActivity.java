/*
 * Shows one sales call note read-only. The note arrives as a serialised string under kARG_SCN,
 * taken from the saved instance state when that holds a non-empty value and otherwise from the
 * launching intent, and is deserialised once in onCreate. onCreate then fills the name, summary,
 * notes, contact, author and date labels. It also builds gallery items for the note's image
 * attachments, each pointing at a download URL made from the current user's credentials. The
 * gallery reaches this activity as its listener from onResume until onPause; only full-screen
 * taps, load errors and gallery exceptions are acted on, and the remove and caption callbacks are
 * empty.
 */
package uk.co.ixnenex.hydraquip;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;

import uk.co.ixnenex.hydraquip.database.extended.cSalesCallNote;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cSalesCallNoteAttachments;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eFileAttachmentTypeEnumerator;
import uk.co.ixnenex.sdk.api.cAPIHelper;
import uk.co.ixnenex.sdk.widget.gallery.cGalleryItem;
import uk.co.ixnenex.sdk.widget.gallery.cGalleryLayout;
import uk.co.ixnenex.sdk.widget.gallery.iGalleryLayoutListener;

public class FrmSalesCallNoteViewActivity extends aFrmTrackingActivity implements iGalleryLayoutListener {


    /**
     * Key used both for the intent extra and for the saved-state bundle; its value is the
     * serialised note string passed to cSalesCallNote.Deserialise.
     */
    public static final String kARG_SCN = "SCN";
    private static final String TAG = "SCN_View_Activity";
    private ActionBar moActionBar;
    private cSalesCallNote moSalesCallNote;
    private cGalleryLayout mlytGallery;
    /**
     * Set in onCreate only when a note and the gallery view both exist; when the note has no
     * images, an empty list replaces null.
     */
    private ArrayList<cGalleryItem> marrImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_frm_sales_call_note_view);

            // The saved state wins over the intent, so a recreated activity uses the bundle value;
            // an empty or missing string falls back to the intent extra, and with neither the note
            // stays null and all label and gallery setup below is skipped.
            if (savedInstanceState != null&&!TextUtils.isEmpty(savedInstanceState.getString(kARG_SCN))) {

                moSalesCallNote = cSalesCallNote.Deserialise(savedInstanceState.getString(kARG_SCN));

            } else {

                if ((getIntent() != null) && getIntent().hasExtra(kARG_SCN)) {

                    moSalesCallNote = cSalesCallNote.Deserialise(getIntent().getStringExtra(kARG_SCN));

                }

            }

            moActionBar = getActionBar();
            moActionBar.setTitle(R.string.view_customer_visit);


            // Show the Up button in the action bar.
            moActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);


            // Update the UI elements.
            if (moSalesCallNote != null) {
                // Each part adds its own separator: first "A", last "B", position "C" gives "A B:
                // C", while an empty first name gives " B: C".
                String strLabelText;
                ((TextView) findViewById(R.id.txt_name)).setText(moSalesCallNote.CustomerAccount.Name);
                ((TextView) findViewById(R.id.txt_summary)).setText(moSalesCallNote.Summary);
                ((TextView) findViewById(R.id.txt_notes)).setText(moSalesCallNote.Notes);

                // Prepare the contact details label
                strLabelText = "";
                if (TextUtils.isEmpty(moSalesCallNote.ContactFirstName) == false) {

                    strLabelText += moSalesCallNote.ContactFirstName;

                }

                if (TextUtils.isEmpty(moSalesCallNote.ContactLastName) == false) {

                    strLabelText += " " + moSalesCallNote.ContactLastName;

                }

                if (TextUtils.isEmpty(moSalesCallNote.Posistion) == false) {

                    strLabelText += ": " + moSalesCallNote.Posistion;

                }

                ((TextView) findViewById(R.id.txt_contact)).setText(strLabelText);

                // Prepare the author details label.
                strLabelText = "";
                // Author label joins the same way but has no position part; a last name alone
                // keeps its leading space.
                if (TextUtils.isEmpty(moSalesCallNote.AuthorFirstName) == false) {

                    strLabelText += moSalesCallNote.AuthorFirstName;

                }

                if (TextUtils.isEmpty(moSalesCallNote.AuthorLastName) == false) {

                    strLabelText += " " + moSalesCallNote.AuthorLastName;

                }

                ((TextView) findViewById(R.id.txt_author)).setText(strLabelText);

                // Update the date field.
                strLabelText = "";
                // A null date leaves the label empty; otherwise the device's default date-and-time
                // format is used.
                if (moSalesCallNote.When != null) {

                    strLabelText += DateFormat.getDateTimeInstance().format(moSalesCallNote.When);

                }

                ((TextView) findViewById(R.id.txt_when)).setText(strLabelText);

                // Attachments are turned into gallery items only when the layout contains the
                // gallery view, and SetupGallery runs only for a non-empty list.
                mlytGallery = (cGalleryLayout) findViewById(R.id.scn_view_gallery_layout);
                if (mlytGallery != null) {

                    mLoadImageAttachments();
                    if (marrImages != null && marrImages.size() > 0) {

                        mlytGallery.SetupGallery(marrImages, true, true, true);

                    } else {

                        // Keeps marrImages non-null so the lookup loop in OnFullScreenImageClick
                        // has a list to walk.
                        marrImages = new ArrayList<cGalleryItem>();

                    }

                }

            }

        } catch (Exception ex) {


            // Any failure here, including one from building an image URL, is logged and the
            // activity stays open with whatever labels were already set.
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "onCreate", ex);

        }


    }

    @Override
    protected void onResume() {

        try {

            super.onResume();

            // Registration here is paired with the unregister in onPause, so the gallery holds
            // this listener only while the activity is in the foreground.
            if (mlytGallery != null) {

                mlytGallery.RegisterForGalleryLayoutListener(this);

            }

        } catch (Exception ex) {

            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "onResume", ex);

        }

    }

    @Override
    protected void onPause() {

        try {

            super.onPause();

            // UnRegister for the gallery layout events.
            if (mlytGallery != null) {

                mlytGallery.UnRegisterFromGalleryLayoutListener();

            }

        } catch (Exception ex) {

            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "onPause", ex);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            // The action bar's Up button behaves exactly like the back key.
            case android.R.id.home:

                onBackPressed();
                return true;


            default:

                return super.onOptionsItemSelected(item);

        }

    }

    @Override
    public void OnRemoveImageClick(int intImageID) {

        // Not applicable for this class of activty.

    }

    /**
     * Image IDs are attachment FAIDs, as set in mLoadImageAttachments; the first match opens
     * FrmFullScreenActivity with its URL under "imageurl", and an unmatched ID does nothing.
     */
    @Override
    public void OnFullScreenImageClick(int intImageID) {

        try {

            // Attempt to locate the relevent image in the collection.
            for (cGalleryItem item : marrImages) {

                if (item.getID() == intImageID) {

                    // Move to the full screen activity of this image.
                    Intent oIntent = new Intent(getApplicationContext(), FrmFullScreenActivity.class);

                    oIntent.putExtra("imageurl", item.getURL());

                    startActivity(oIntent);

                    break;

                }

            }

        } catch (Exception ex) {

            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "OnFullScreenImageClick", this, ex);

        }

    }

    @Override
    public void OnImageCaptionClick(int intImageID) {

        // Not applicable for this class of activty.

    }

    /**
     * The gallery's error text is shown to the user as it is, under an "Error" title.
     */
    @Override
    public void OnImageLoadError(String strError) {

        try {

            // Show the user the problem.
            PrepareAndShowPopOver(strError, "Error", null, null, null, true, this);

        } catch (Exception ex) {

            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "OnImageLoadError", this, ex);

        }

    }

    /**
     * The method name is prefixed with "GalleryLayout." so the analytics log shows which gallery
     * step failed rather than this callback.
     */
    @Override
    public void OnGalleryLayoutException(String strMethod, Exception ex) {

        try {

            // Show the user the problem.
            PrepareAndShowPopOver(ex.getLocalizedMessage(), "Error", null, null, null, true, this);

            // Log the exception in analytics.
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "GalleryLayout." + strMethod, this, ex);

        } catch (Exception exx) {

            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "OnGalleryLayoutException", this, exx);

        }

    }

    /**
     * Builds the gallery items, with their download URLs, for the image
     * attachments of the sales call note.
     */
    private void mLoadImageAttachments() throws UnsupportedEncodingException {

        // With null or empty attachments marrImages is left unchanged; otherwise one item per
        // attachment is added in list order, with its ID set to the FAID and its URL and file name
        // filled in.
        if (moSalesCallNote.ImageAttachments != null) {

            if (moSalesCallNote.ImageAttachments.size() > 0) {

                marrImages = new ArrayList<cGalleryItem>();

                for (cSalesCallNoteAttachments oAttachment : moSalesCallNote.ImageAttachments) {

                    cGalleryItem oGalleryImageItem = new cGalleryItem(oAttachment.FAID);
                    oGalleryImageItem.setURL(mGetImageURL(oAttachment.FAID));
                    oGalleryImageItem.setImageName(oAttachment.FileName);

                    marrImages.add(oGalleryImageItem);

                }

            }

        }

    }

    /**
     * Each URL carries the current user's USID and auth key plus the sales-call-note photo type
     * ID; an UnsupportedEncodingException propagates up to the catch in onCreate.
     */
    private String mGetImageURL(int intFAID) throws UnsupportedEncodingException {

        cAPIHelper oAPIHelper = cAPIHelper.getInstance(this);
        return oAPIHelper.GetImageDownloadURL(cUser.getUSID(this), cUser.getAuthKey(this), intFAID, 0, eFileAttachmentTypeEnumerator.SALES_CALL_NOTE_PHOTO.getEnumID(), 0, 0, this);

    }
}

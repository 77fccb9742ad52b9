/*
 * Fills the activity's view fields from a root view in the constructor and sets them back to null
 * in unbind, keeping a reference to the activity only between those two calls. The one-argument
 * constructor searches the whole window, so it must run after the activity's content view is set.
 * Each binding can be unbound once.
 */
package uk.co.ixnenex.hydraquip;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Binds the quote activity's fields to views under a root view, and releases them on unbind. The
 * date, time and submit clicks come from the layout's onClick attributes, so none are bound here.
 */
public class FrmJobQuoteActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It is null after unbind, which is how a repeated unbind is detected.
   */
  private FrmJobQuoteActivity target;

  public FrmJobQuoteActivity_ViewBinding(FrmJobQuoteActivity target) {
    // The decor view holds the entire window, so every id in the content layout is found under it.
    // If this runs before setContentView, the lookups below fail and throw.
    this(target, target.getWindow().getDecorView());
  }

  public FrmJobQuoteActivity_ViewBinding(FrmJobQuoteActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view is not of the requested
    // class, and the quoted field name appears in that error. Because the assignments run in
    // order, a failure partway through leaves the earlier fields already set on the target.
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.jobquote_toolbar, "field 'mToolBar'", Toolbar.class);
    target.lytActivityIndicator = Utils.findRequiredViewAsType(source, R.id.activity_indicator, "field 'lytActivityIndicator'", LinearLayout.class);
    target.txt_jobquote_customername = Utils.findRequiredViewAsType(source, R.id.txt_jobquote_customername, "field 'txt_jobquote_customername'", AppCompatTextView.class);
    target.txt_jobquote_firstname = Utils.findRequiredViewAsType(source, R.id.txt_jobquote_firstname, "field 'txt_jobquote_firstname'", TextInputEditText.class);
    target.txt_jobquote_surname = Utils.findRequiredViewAsType(source, R.id.txt_jobquote_surname, "field 'txt_jobquote_surname'", TextInputEditText.class);
    target.txt_jobquote_emailaddress = Utils.findRequiredViewAsType(source, R.id.txt_jobquote_emailaddress, "field 'txt_jobquote_emailaddress'", TextInputEditText.class);
    target.txt_jobquote_phone = Utils.findRequiredViewAsType(source, R.id.txt_jobquote_phone, "field 'txt_jobquote_phone'", TextInputEditText.class);
    // Date and time are bound as AppCompatTextView rather than as input fields, so their layout
    // views must be that class or a subclass, or the type check throws.
    target.txt_jobquote_Date = Utils.findRequiredViewAsType(source, R.id.txt_jobquote_Date, "field 'txt_jobquote_Date'", AppCompatTextView.class);
    target.txt_jobquote_Time = Utils.findRequiredViewAsType(source, R.id.txt_jobquote_Time, "field 'txt_jobquote_Time'", AppCompatTextView.class);
    target.txt_jobquote_sitecontactname = Utils.findRequiredViewAsType(source, R.id.txt_jobquote_sitecontactname, "field 'txt_jobquote_sitecontactname'", TextInputEditText.class);
    target.txt_jobquote_sitecontactmobile = Utils.findRequiredViewAsType(source, R.id.txt_jobquote_sitecontactmobile, "field 'txt_jobquote_sitecontactmobile'", TextInputEditText.class);
    target.txt_jobquote_siteaddressline1 = Utils.findRequiredViewAsType(source, R.id.txt_jobquote_siteaddressline1, "field 'txt_jobquote_siteaddressline1'", TextInputEditText.class);
    target.txt_jobquote_siteaddressline2 = Utils.findRequiredViewAsType(source, R.id.txt_jobquote_siteaddressline2, "field 'txt_jobquote_siteaddressline2'", TextInputEditText.class);
    target.txt_jobquote_sitecity = Utils.findRequiredViewAsType(source, R.id.txt_jobquote_sitecity, "field 'txt_jobquote_sitecity'", TextInputEditText.class);
    target.txt_jobquote_sitecounty = Utils.findRequiredViewAsType(source, R.id.txt_jobquote_sitecounty, "field 'txt_jobquote_sitecounty'", TextInputEditText.class);
    target.txt_jobquote_sitepostcode = Utils.findRequiredViewAsType(source, R.id.txt_jobquote_sitepostcode, "field 'txt_jobquote_sitepostcode'", TextInputEditText.class);
    target.txt_jobquote_machinetype = Utils.findRequiredViewAsType(source, R.id.txt_jobquote_machinetype, "field 'txt_jobquote_machinetype'", TextInputEditText.class);
    target.txt_jobquote_machineserial = Utils.findRequiredViewAsType(source, R.id.txt_jobquote_machineserial, "field 'txt_jobquote_machineserial'", TextInputEditText.class);
    target.txt_jobquote_machinemiles = Utils.findRequiredViewAsType(source, R.id.txt_jobquote_machinemiles, "field 'txt_jobquote_machinemiles'", TextInputEditText.class);
    target.txt_jobquote_machinefleet = Utils.findRequiredViewAsType(source, R.id.txt_jobquote_machinefleet, "field 'txt_jobquote_machinefleet'", TextInputEditText.class);
    target.txt_jobquote_workrequired = Utils.findRequiredViewAsType(source, R.id.txt_jobquote_workrequired, "field 'txt_jobquote_workrequired'", TextInputEditText.class);
    target.txt_jobquote_custref = Utils.findRequiredViewAsType(source, R.id.txt_jobquote_custref, "field 'txt_jobquote_custref'", TextInputEditText.class);
  }

  @Override
  public void unbind() {
    FrmJobQuoteActivity target = this.target;
    // A second unbind, or one after the target has been released, throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Drops this binding's hold on the activity before clearing its fields. The local copy keeps
    // the target reachable for the assignments below.
    this.target = null;

    // From here on, every bound field is null, so any activity code that reads these views after
    // unbind must check for null first.
    target.mToolBar = null;
    target.lytActivityIndicator = null;
    target.txt_jobquote_customername = null;
    target.txt_jobquote_firstname = null;
    target.txt_jobquote_surname = null;
    target.txt_jobquote_emailaddress = null;
    target.txt_jobquote_phone = null;
    target.txt_jobquote_Date = null;
    target.txt_jobquote_Time = null;
    target.txt_jobquote_sitecontactname = null;
    target.txt_jobquote_sitecontactmobile = null;
    target.txt_jobquote_siteaddressline1 = null;
    target.txt_jobquote_siteaddressline2 = null;
    target.txt_jobquote_sitecity = null;
    target.txt_jobquote_sitecounty = null;
    target.txt_jobquote_sitepostcode = null;
    target.txt_jobquote_machinetype = null;
    target.txt_jobquote_machineserial = null;
    target.txt_jobquote_machinemiles = null;
    target.txt_jobquote_machinefleet = null;
    target.txt_jobquote_workrequired = null;
    target.txt_jobquote_custref = null;
  }
}

/*
 * Holds the fields of a job entered in the app and writes them as two linked records, a job header
 * and its details, both keyed by JobNumber. SaveToDatabase stamps both with the current server
 * time and copies the form fields into the details record, while Title derives a title from the
 * work description.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;

public class cNewJob {

	private static final String TAG = "cNewJob";

	public String CustomerID = "";
	public String JobNumber;//CustomerNumbers jobnumber/ reference
	public Date Appointment = new Date();
	public String FirstName = "";
	public String Surname = "";
	public String YourPhoneNumber = "";
	public String SiteContactName = "";
	public String CompanyName = "";
	public String Street = "";
	public String AddressLine2 = "";
	public String City = "";
	public String County = "";
	public String Email = "";
	public String SiteContactNumber = "";
	public String WorkRequired = "";
	public String Postcode;
	public String CustomerReference = "";
	public String MachineType = "";
	public String MachineMiles = "";
	public String MachineSerial = "";
	public String FleetID = "";
	public int JobTypeID = 0;

	public cNewJob () {

	}

	/**
	 * Returns WorkRequired, or an empty string when it is null or empty.
	 */
	public String Title () {

		StringBuilder oStringBuilder = new StringBuilder();

		if (!TextUtils.isEmpty(WorkRequired)) {

			oStringBuilder.append(WorkRequired);

		}

		return oStringBuilder.toString();

	}

	/**
	 * The header is saved before the details; true is returned only when both saves complete, and
	 * any exception is logged and yields false.
	 */
	public boolean SaveToDatabase (String strTitle, eJobStatusTypeEnumerator enumJobStatus, Context oContext, ContentResolver oContentResolver) {

		try {

			cJobItem oJobItem = new cJobItem();

			oJobItem.Number = JobNumber;
			oJobItem.Status = enumJobStatus.getEnumID();
			oJobItem.Title = strTitle;

			Date oCurrentDate = cServerTime.Now(oContext);

			// The header stores its time with a dot and the details with a colon: at 14:05 the
			// header gets "14.05" and the details "14:05", both with a dd/MM/yyyy date.
			oJobItem.Dateupd = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(oCurrentDate);
			oJobItem.Timeupd = new SimpleDateFormat("HH.mm", Locale.getDefault()).format(oCurrentDate);

			oJobItem.Duration = 0;

			oJobItem.SaveToDatabase(oContentResolver);

			cJobDetailsItem oJobDetailsItem = new cJobDetailsItem();

			// The details record is linked to the header through the same job number.
			oJobDetailsItem.Number = oJobItem.Number;
			oJobDetailsItem.JTID = JobTypeID;
			oJobDetailsItem.DateUpd = oJobItem.Dateupd;
			oJobDetailsItem.TimeUpd = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(oCurrentDate);
			oJobDetailsItem.CustName = CompanyName;
			oJobDetailsItem.ContactName = SiteContactName;
			oJobDetailsItem.Telephone = SiteContactNumber;
			oJobDetailsItem.LoggedBy = cUser.getRepID(oContext);
			oJobDetailsItem.CustRef = CustomerReference;
			oJobDetailsItem.Address1 = Street;
			oJobDetailsItem.Address2 = AddressLine2;
			oJobDetailsItem.Address3 = City;
			oJobDetailsItem.Postcode = Postcode;
			oJobDetailsItem.setFaultLines(WorkRequired);
			oJobDetailsItem.MachType = MachineType;
			oJobDetailsItem.MachMiles = MachineMiles;
			oJobDetailsItem.MachSerial = MachineSerial;
			oJobDetailsItem.FleetID = FleetID;
			// The log time repeats the colon-format update time.
			oJobDetailsItem.LogTime = oJobDetailsItem.TimeUpd;
			// The two names are joined with one space, so two empty names give a single space.
			oJobDetailsItem.CallerName = FirstName + " " + Surname;
			oJobDetailsItem.CallerPhone = YourPhoneNumber;
			oJobDetailsItem.Labour = 0;
			oJobDetailsItem.AfterHours = 0;
			oJobDetailsItem.NightLabour = 0;

			oJobDetailsItem.saveToDatabase(oContentResolver);

			return true;

		} catch (Exception e) {
			cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "SaveToDatabase", e);
		}

		return false;

	}

}

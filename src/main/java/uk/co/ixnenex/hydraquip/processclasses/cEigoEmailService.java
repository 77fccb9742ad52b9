package uk.co.ixnenex.hydraquip.processclasses;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import uk.co.ixnenex.hydraquip.R;

/**
 * Sends an email through the Eigo email service: the fields are posted as a multipart form by
 * cSendEmailHelper to the address in R.string.EIGO_EMAIL_SERVICE_URL. The outcome is left in the
 * public fields.
 */
public class cEigoEmailService
{
	private static final String kFORM_EMAIL_TO = "EmailTo";
	private static final String kFORM_EMAIL_FROM = "EmailFrom";
	private static final String kFORM_EMAIL_SUBJECT = "Subject";
	private static final String kFORM_EMAIL_BODY = "Body";
	private static final String kFORM_APP_ID = "AppID";
	private static final String kFORM_DEVICE_ID = "DeviceID";

	public boolean IsPostError;
	public String ErrorMessage;
	public int ErrorCode;

	/**
	 * One entry per form field. Calling a setter again replaces its value, and a field never set
	 * is not in the map.
	 */
	private final Map<String, String> mmapFormFields = new HashMap<>();

	public cEigoEmailService()
	{
	}

	public void setEmailTo(String strEmailTo)
	{
		mmapFormFields.put(kFORM_EMAIL_TO, strEmailTo);
	}

	public void setEmailFrom(String strEmailFrom)
	{
		mmapFormFields.put(kFORM_EMAIL_FROM, strEmailFrom);
	}

	public void setEmailSubject(String strSubject)
	{
		mmapFormFields.put(kFORM_EMAIL_SUBJECT, strSubject);
	}

	public void setEmailBody(String strBody)
	{
		mmapFormFields.put(kFORM_EMAIL_BODY, strBody);
	}

	public void setAppID(String strAppID)
	{
		mmapFormFields.put(kFORM_APP_ID, strAppID);
	}

	public void setDeviceID(String strDeviceID)
	{
		mmapFormFields.put(kFORM_DEVICE_ID, strDeviceID);
	}

	/**
	 * Posts the email; true when the service answers HTTP 200. Otherwise IsPostError is set, with
	 * the HTTP code in ErrorCode (0 when there was none) and the reason in ErrorMessage. Needs
	 * cApplicationData.sharedApplicationData to have run.
	 */
	public boolean SendEmail() throws UnknownHostException
	{
		String strURL = cApplicationData.SharedInstance().moContext.getString(R.string.EIGO_EMAIL_SERVICE_URL);
		cSendEmailHelper oHelper = new cSendEmailHelper();
		boolean blnSent = oHelper.SendMultiPartForm(strURL, mmapFormFields, null);
		IsPostError = !blnSent;
		// Message and code are copied even on success, so values from an earlier send do not
		// linger.
		ErrorMessage = oHelper.ErrorMessage;
		ErrorCode = oHelper.HttpResponseCode;
		return blnSent;
	}
}

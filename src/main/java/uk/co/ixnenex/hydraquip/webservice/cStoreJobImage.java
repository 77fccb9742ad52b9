/*
 * Thin wrapper over cUploadJobImage that exposes mstrError as ErrorMsg, prefixes a header to the
 * parent's response text and fixes Send's last two arguments.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;

public class cStoreJobImage extends cUploadJobImage {

    private static final String TAG = "cStore.Job.image";

    public String ErrorMsg() {
        return mstrError;
    }

    @Override
    public String ResponseString() {
        return "\nResponse\n===========\n" + super.ResponseString();
    }

    public cStoreJobImage() throws Exception {

    }

    public boolean Send(String strRepID, String strJobNumber, int intPhotoID, String strImageName,
                        String strCaption, Context oContext) throws Exception {
        // The trailing null and true are passed to the parent's Send on every call.
        return super.Send(strRepID, strJobNumber, intPhotoID, strImageName, strCaption, oContext, null, true);
    }
}

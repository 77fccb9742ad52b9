package uk.co.ixnenex.sdk.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.ixnenex.hydraquip.webservice.cUpdateJobEstimate;

@RunWith(RobolectricTestRunner.class)
public class cXMLHelperTest
{
    @Test
    public void soapTemplateIsFilledWrittenAndReadBack()
    {
        Context oContext = RuntimeEnvironment.getApplication();
        cUpdateJobEstimate oEstimate = new cUpdateJobEstimate();

        String strBody = oEstimate.GeneratePostBody("REP01", "SJ100103", "90", oContext);

        assertEquals("SJ100103", oEstimate.GetJobNumberFromPostBody(strBody, oContext));
        assertTrue(strBody, strBody.contains("<AJobLengthEstimate xsi:type=\"xsd:string\">90</AJobLengthEstimate>"));
        assertTrue(strBody, strBody.contains("<NS1:UpdateJobEstimate xmlns:NS1=\"urn:IntactIntf-IIntact\">"));
    }
}

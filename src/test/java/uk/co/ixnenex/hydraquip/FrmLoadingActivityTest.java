package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cAppStartHost;

@RunWith(RobolectricTestRunner.class)
public class FrmLoadingActivityTest
{
    /** The manifest's launcher activity comes up and, with no one logged in, opens the login screen. */
    @Test
    public void launcherGoesToLoginWithoutAnAccount() throws Exception
    {
        assertTrue(new cAppStartHost().Launch() instanceof FrmLoginActivity);
    }
}

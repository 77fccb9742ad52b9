package uk.co.ixnenex.hydraquip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrmLoadingActivityTest
{
    @Test
    public void launcherGoesToLoginWithoutAnAccount() throws Exception
    {
        Intent oLauncher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> lstFound = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(oLauncher, 0);
        assertEquals(1, lstFound.size());
        oLauncher.setClassName(lstFound.get(0).activityInfo.packageName, lstFound.get(0).activityInfo.name);

        FrmLoadingActivity oActivity = (FrmLoadingActivity) Robolectric.buildActivity(Class.forName(lstFound.get(0).activityInfo.name).asSubclass(android.app.Activity.class), oLauncher).setup().get();

        Intent oNext = shadowOf(oActivity).getNextStartedActivity();
        assertNotNull(oNext);
        assertEquals(FrmLoginActivity.class.getName(), oNext.getComponent().getClassName());
    }
}

/*
 * Stand-in for the Android device that runs the app (not part of the app): it starts the app the
 * way Android does, under Robolectric. It starts the stand-in server, creates the manifest's
 * start-up provider as a device does when the process starts, launches the manifest's launcher
 * activity, opens each screen that the app starts (stopping the one below) and hands results back
 * as the activity manager does (bringing the one below back), and runs a sync that the app
 * requests as the sync manager does. With -Dhost.user and -Dhost.password it types those into the
 * login screen and presses Log in. At the end it saves a
 * PNG of the screen to target/screen.png and prints the text shown on it.
 * Run: mvn -q test -Dtest=cAppStartHost -Dsurefire.failIfNoSpecifiedTests=false
 * The tests use its static members to drive the app in the same way.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.BooleanSupplier;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncAdapterService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class cAppStartHost
{
    private static final long kTIMEOUT_MS = 60000;

    /** The started activities, the top one first. */
    private final Deque<ActivityController<? extends Activity>> moStack = new ArrayDeque<>();
    /** The started screens that another one covers, and so are stopped. */
    private final Set<ActivityController<? extends Activity>> moStopped = Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void start() throws Exception
    {
        cStubServer oServer = new cStubServer();
        oServer.start();
        try
        {
            Activity oTop = Launch();
            String strUser = System.getProperty("host.user");
            if (strUser != null)
            {
                ((TextView) oTop.findViewById(R.id.login_username)).setText(strUser);
                ((TextView) oTop.findViewById(R.id.login_password)).setText(System.getProperty("host.password", ""));
                oTop.findViewById(R.id.login_btnLogin).performClick();
                WaitFor(() -> oTop.isFinishing() || oTop.findViewById(R.id.activity_indicator).getVisibility() != View.VISIBLE);
                FollowResults();
                if (RunRequestedSync())
                {
                    FollowResults();
                }
            }
            mShow(Top());
        }
        finally
        {
            Close();
            oServer.stop();
        }
    }

    /**
     * Starts the process's parts as a device does, then the manifest's launcher activity, and
     * opens the screens that it starts. Returns the top screen.
     */
    public Activity Launch() throws Exception
    {
        Application oApp = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(oApp.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Robolectric.setupContentProvider(InitializationProvider.class);
        // a device has a notification sound to play
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(oApp, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo());
        // and the app's own job sounds (MediaPlayer.create by resource id)
        for (int intSound : new int[]{R.raw.complete, R.raw.failed})
        {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + oApp.getPackageName() + "/" + intSound),
                    new ShadowMediaPlayer.MediaInfo());
        }

        Intent oLauncher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(oApp.getPackageName());
        ResolveInfo oFound = oApp.getPackageManager().queryIntentActivities(oLauncher, 0).get(0);
        oLauncher.setClassName(oFound.activityInfo.packageName, oFound.activityInfo.name);
        moStack.push(Robolectric.buildActivity(Class.forName(oFound.activityInfo.name).asSubclass(Activity.class), oLauncher).setup());
        return FollowResults();
    }

    /**
     * Hands the result of each finished screen to the one below it and opens each screen that
     * the top one starts, until neither happens. Returns the top screen.
     */
    public Activity FollowResults() throws Exception
    {
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Activity oTop = Top();
            if (oTop.isFinishing() && moStack.size() > 1)
            {
                // as the activity manager does: the screen below gets the result and comes back
                // before the finished one stops
                ActivityController<? extends Activity> oFinished = moStack.pop();
                boolean blnWasVisible = !moStopped.remove(oFinished);
                if (blnWasVisible)
                {
                    oFinished.pause();
                }
                ShadowActivity oShadow = shadowOf(oTop);
                shadowOf(Top()).receiveResult(oTop.getIntent(), oShadow.getResultCode(), oShadow.getResultIntent());
                if (!Top().isFinishing() && moStopped.remove(moStack.peek()))
                {
                    moStack.peek().restart().resume();
                }
                if (blnWasVisible)
                {
                    oFinished.stop();
                }
                oFinished.destroy();
                continue;
            }
            Intent oNext = shadowOf(oTop).getNextStartedActivity();
            if (oNext == null)
            {
                return oTop;
            }
            if (oNext.getComponent() == null)
            {
                // the system's own screens (a permission request, another app) are not opened here
                continue;
            }
            // the screen below pauses, the new one comes up, then the one below stops
            ActivityController<? extends Activity> oBelow = moStack.peek();
            boolean blnBelowVisible = !moStopped.contains(oBelow);
            if (blnBelowVisible)
            {
                oBelow.pause();
            }
            moStack.push(Robolectric.buildActivity(Class.forName(oNext.getComponent().getClassName()).asSubclass(Activity.class), oNext).setup());
            if (blnBelowVisible)
            {
                oBelow.stop();
                moStopped.add(oBelow);
            }
        }
    }

    /** The top screen. */
    public Activity Top()
    {
        return moStack.peek().get();
    }

    /** Turns the device: the top screen is made again from its saved state, and returned. */
    public Activity Rotate()
    {
        moStack.peek().recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return Top();
    }

    /** Closes every screen, the top one first, as leaving the app does. */
    public void Close()
    {
        while (!moStack.isEmpty())
        {
            ActivityController<? extends Activity> oScreen = moStack.pop();
            if (!moStopped.remove(oScreen))
            {
                oScreen.pause().stop();
            }
            oScreen.destroy();
        }
    }

    /**
     * Runs the sync that the app has requested for its account, on a thread of its own, as the
     * sync manager does. Returns false if none was requested.
     */
    public static boolean RunRequestedSync() throws Exception
    {
        Application oApp = RuntimeEnvironment.getApplication();
        Account[] oAccounts = AccountManager.get(oApp).getAccountsByType(oApp.getString(R.string.ACCOUNT_TYPE));
        String strAuthority = oApp.getString(R.string.CONTENT_AUTHORITY_WORKFLOW);
        ShadowContentResolver.Status oStatus = oAccounts.length == 0 ? null : ShadowContentResolver.getStatus(oAccounts[0], strAuthority);
        if (oStatus == null || oStatus.syncRequests == 0)
        {
            return false;
        }
        oStatus.syncRequests = 0;
        Thread oSync = new Thread(() ->
        {
            try (ContentProviderClient oProvider = oApp.getContentResolver().acquireContentProviderClient(strAuthority))
            {
                cSyncAdapterService.getSyncAdapter(oApp).onPerformSync(oAccounts[0], oStatus.syncExtras, strAuthority, oProvider, new SyncResult());
            }
        });
        oSync.start();
        WaitFor(() -> !oSync.isAlive());
        return true;
    }

    /** Runs the main looper until the condition holds; fails after a minute. */
    public static void WaitFor(BooleanSupplier oCondition) throws InterruptedException
    {
        long lngEnd = System.currentTimeMillis() + kTIMEOUT_MS;
        while (!oCondition.getAsBoolean())
        {
            if (System.currentTimeMillis() > lngEnd)
            {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves a PNG of the screen to target/screen.png and prints the text shown on it. */
    private static void mShow(Activity oActivity) throws Exception
    {
        View oScreen = oActivity.getWindow().getDecorView();
        Bitmap oBitmap = Bitmap.createBitmap(oScreen.getWidth(), oScreen.getHeight(), Bitmap.Config.ARGB_8888);
        oScreen.draw(new Canvas(oBitmap));
        File oFile = new File("target/screen.png");
        try (FileOutputStream oOut = new FileOutputStream(oFile))
        {
            oBitmap.compress(Bitmap.CompressFormat.PNG, 100, oOut);
        }
        System.out.println("Screen: " + oActivity.getClass().getSimpleName() + " (" + oFile.getAbsolutePath() + ")");
        mPrintText(oScreen);
    }

    private static void mPrintText(View oView)
    {
        if (oView.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (oView instanceof TextView)
        {
            // as drawn: a password shows as dots, an empty field its hint
            TextView lblText = (TextView) oView;
            CharSequence strShown = lblText.getTransformationMethod() == null ? lblText.getText()
                    : lblText.getTransformationMethod().getTransformation(lblText.getText(), lblText);
            if (strShown.length() == 0 && lblText.getHint() != null)
            {
                strShown = lblText.getHint();
            }
            if (strShown.length() > 0)
            {
                System.out.println("  " + strShown);
            }
        }
        if (oView instanceof ViewGroup)
        {
            for (int intChild = 0; intChild < ((ViewGroup) oView).getChildCount(); intChild++)
            {
                mPrintText(((ViewGroup) oView).getChildAt(intChild));
            }
        }
    }
}

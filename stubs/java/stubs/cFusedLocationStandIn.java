/*
 * Stand-in for Google Play services' fused location provider on the device (not part of the app),
 * which Robolectric has not got: LocationServices hands out a client that reads the platform's GPS
 * provider, so the app's locations come from Robolectric's location shadow (ShadowLocationManager).
 * A test takes it with @Config(shadows = cFusedLocationStandIn.class).
 */
package stubs;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(LocationServices.class)
public class cFusedLocationStandIn
{
    /** The platform listener that feeds each LocationCallback. */
    private static final Map<LocationCallback, android.location.LocationListener> smapListeners = new ConcurrentHashMap<>();

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context oContext)
    {
        LocationManager oManager = (LocationManager) oContext.getSystemService(Context.LOCATION_SERVICE);
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (oProxy, oMethod, arrArgs) ->
                {
                    switch (oMethod.getName())
                    {
                        case "getCurrentLocation":
                        case "getLastLocation":
                            // Answered from the GPS provider's last known fix, so
                            // getCurrentLocation never requests a fresh fix as the Play services
                            // client does.
                            return Tasks.forResult(oManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                        case "requestLocationUpdates":
                            // Only the LocationRequest, LocationCallback, Looper overload
                            // registers; priority and minimum distance are ignored, and other
                            // overloads register nothing yet succeed.
                            if (arrArgs.length == 3 && arrArgs[1] instanceof LocationCallback)
                            {
                                LocationCallback oCallback = (LocationCallback) arrArgs[1];
                                android.location.LocationListener oListener = oLocation -> oCallback.onLocationResult(LocationResult.create(Collections.singletonList(oLocation)));
                                smapListeners.put(oCallback, oListener);
                                oManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, ((LocationRequest) arrArgs[0]).getIntervalMillis(), 0f, oListener, (Looper) arrArgs[2]);
                            }
                            return Tasks.forResult(null);
                        case "removeLocationUpdates":
                            android.location.LocationListener oListener = smapListeners.remove(arrArgs[0]);
                            if (oListener != null) oManager.removeUpdates(oListener);
                            return Tasks.forResult(null);
                        case "equals":
                            return oProxy == arrArgs[0];
                        case "hashCode":
                            return System.identityHashCode(oProxy);
                        case "toString":
                            return "fused location stand-in";
                        default:
                            return Tasks.forResult(null);
                    }
                });
    }
}

/*
 * Drives LocationMgr through permission, provider and geocoding cases. Each answer is read from
 * the bridge log as the string passed to LocationMgr.onLocationCallback. Setup turns on the GPS
 * and network providers, with last fixes at latitude 30 (accuracy 5) and -30 (accuracy 50). The
 * shadow geocoder gives a positive latitude the admin area Zhejiang and any other latitude an
 * empty admin area. The tests expect request code 1 for fine location, -1 on refusal and 0 with a
 * settings screen when GPS is off. They also expect the admin area of the most accurate fix, or
 * its locality when that area is empty.
 */
package org.cocos2dx.javascript;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.ShadowGeocoder.class)
public class LocationTest {
    /**
     * The only permission LocationMgr should ask for; it is compared as a list because arrays have
     * no value equality.
     */
    private static final String[] FINE = {ACCESS_FINE_LOCATION};

    /** The geocoding server: north of the equator has an admin area, south only a locality. */
    @Implements(Geocoder.class)
    public static class ShadowGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea(latitude > 0 ? "Zhejiang" : "");
            address.setLocality("Hangzhou");
            return Collections.singletonList(address);
        }
    }

    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The GPS fix is the more accurate one (5 against 50). So with both providers on, the
        // answer comes from latitude 30.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30, 5));
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(-30, 50));
    }

    private static Location fix(double latitude, float accuracy) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setAccuracy(accuracy);
        return location;
    }

    /**
     * Idles the main looper first so posted bridge calls are logged, then strips the wrapper so
     * LocationMgr.onLocationCallback("-1"); reads as -1.
     */
    private static List<String> js() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream()
                .map(l -> l.msg.replaceAll("LocationMgr.onLocationCallback\\(\"(.*)\"\\);", "$1"))
                .collect(Collectors.toList());
    }

    @Test
    public void getLocationAsksThenSendsTheMostAccurateAdminArea() {
        LocationMgr.getLocation();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(FINE), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        // Robolectric records the permission request but never answers it, so the result is fed in
        // by hand after granting.
        activity.onRequestPermissionsResult(1, FINE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("", "Zhejiang"), js());
    }

    @Test
    public void refusalGpsOffAndLocalityBranches() {
        // A result for request code 2 must be ignored: the only answer expected below is -1, from
        // code 1.
        activity.onRequestPermissionsResult(2, FINE, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(1, FINE, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("-1"), js());
        // Clearing the log keeps each step's assertion to its own messages.
        ShadowLog.clear();

        LocationMgr.getLocationSilent();
        assertEquals(Arrays.asList(""), js());
        // Silent mode without permission must answer an empty string and must not ask for the
        // permission.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ShadowLog.clear();

        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        // Worsening the GPS fix to 100 makes the network fix (50, latitude -30) the most accurate.
        // Its admin area is empty, so the locality Hangzhou is expected.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30, 100));
        LocationMgr.getLocationSilent();
        assertEquals(Arrays.asList("Hangzhou"), js());
        ShadowLog.clear();

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LocationMgr.getLocation();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // With GPS off, getLocation must open the location settings and send 0, then an empty
        // answer.
        assertEquals(Arrays.asList("0", ""), js());
    }
}

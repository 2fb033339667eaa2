/*
 * Finds a region or city name for the device and passes it to JS through
 * LocationMgr.onLocationCallback. The static methods work on a lazily created singleton, and init
 * writes its LocationManager, so getInstance must be called before init. getLocation may ask for
 * permission or open the location settings, while getLocationSilent never prompts. Both choose the
 * most accurate last known fix among enabled providers, turn it into an address with Geocoder, and
 * send the admin area, or the locality as a fallback. The string "0" means GPS was off and the
 * settings screen was opened, "-1" means permission was refused, and "" means there was no fix or
 * no address.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class LocationMgr {

    private static Context context;
    private static Activity activity;
    private static LocationMgr mInstance;

    /**
     * Set by init; every lookup goes through this field.
     */
    private LocationManager mLocationManager;

    public static LocationMgr getInstance(){
        if(mInstance == null){
            mInstance = new LocationMgr();
        }

        return mInstance;
    }

    /**
     * This dereferences mInstance, so a call before getInstance throws NullPointerException.
     */
    public static void init(Context context){
        LocationMgr.context = context;
        LocationMgr.activity = (Activity)LocationMgr.context;
        mInstance.mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void getLocation(){
        // A null result still goes through updateWithNewLocation and sends "". After a permission
        // request or a "0", JS therefore also receives "".
        Location lastKnownLocation = mInstance.getLastKnownLocation();
        mInstance.updateWithNewLocation(lastKnownLocation);
    }

    //静默获取位置信息
    public static void getLocationSilent() {
        List<String> providers = mInstance.mLocationManager.getProviders(true);
        // Without the permission nothing is read and nothing is asked: JS gets "" as for no fix.
        if (ActivityCompat.checkSelfPermission(LocationMgr.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mInstance.updateWithNewLocation(null);
            return;
        }
        Location bestLocation = null;
        // The lowest accuracy value, a radius in metres, wins; a 20 m fix replaces a 150 m one.
        // Providers with no cached fix are skipped.
        for (String provider : providers) {
            Location l = mInstance.mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()){
                bestLocation = l;
            }
        }
        mInstance.updateWithNewLocation(bestLocation);
    }

    private Location getLastKnownLocation(){
        List<String> providers = mInstance.mLocationManager.getProviders(true);
        int permissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        Location bestLocation = null;

        if(permissionCheck != PackageManager.PERMISSION_GRANTED){
            Log.i("location", "check permission");
            // Request code 1 must match the check in onRequestPermissionsResult, which the host
            // activity has to forward here.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return null;
        }

        Log.i("location", "get last location");

        // Only the GPS provider is tested. When it is off, the method opens the settings and
        // returns without reading network providers.
        if (!mInstance.mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivityForResult(settingsIntent, 0);
            Log.i("location", "req gps");
            mInstance.sendCityNameToJs("0");
            return null;
        }

        for (String provider : providers) {
            Location l = mInstance.mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }

        return bestLocation;
    }

    public void onRequestPermissionsResult(int requestCode,
                                             String permissions[], int[] grantResults){
        // An empty permissions array, as when the request is cancelled, sends nothing. A grant
        // runs getLocation again, and a refusal sends "-1".
        if(requestCode == 1){
            if (permissions.length > 0){
                //获取到权限
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("location", "req success");
                    getLocation();
                }
                else {
                    Log.i("location", "req fail");
                    mInstance.sendCityNameToJs("-1");
                }
            }
        }
    }

    private void updateWithNewLocation(Location location) {
        String cityName = "";
        String locality = "";
        if (location != null) {
            double lat = location.getLatitude();// 纬度
            double lng = location.getLongitude();// 经度

            //Geocoder提供的getFromLocation方法，可通过经纬度获取地址，getFromLocationName可通过地址获取经纬度
            Geocoder geocoder = new Geocoder(context);
            List<Address> addList = null;
            try {
                // getFromLocation can throw, for example IOException when no geocoding service is
                // reachable. The exception is caught, addList stays null and the name sent is "".
                addList = geocoder.getFromLocation(lat, lng, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("Location", String.valueOf(addList));
            Log.i("Location", location.toString());

            if (addList != null && addList.size() > 0) {
                // If the admin area is null or empty, the locality is used. If both are null,
                // cityName is null, and the concatenation in sendCityNameToJs produces the text
                // null.
                cityName = addList.get(0).getAdminArea();
                locality = addList.get(0).getLocality();//城市地址
            }
            Log.i("LocationMgr state",String.valueOf(cityName));
            if(cityName == null || cityName.isEmpty()){
                cityName = locality;
            }
        }
        else {
            Log.i("LocationMgr","定位失败");
        }

        sendCityNameToJs(cityName);
    }

    /**
     * The call is posted to the GL thread, where the JS engine runs, and the data is placed inside
     * a double-quoted JS literal.
     */
    public void sendCityNameToJs(final String data){
        Log.i("LocationMgr","send city name");
        AppActivity activity = (AppActivity)LocationMgr.activity;
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.i("LocationMgr","run gl thread");
                Cocos2dxJavascriptJavaBridge.evalString("LocationMgr.onLocationCallback(\"" + data + "\");");
            }
        });
    }

    /**
     * A new fix goes through the same geocode-and-send path, and a disabled provider sends "".
     * Enable and status changes do nothing.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LocationMgr.this.updateWithNewLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Provider被disable时触发此函数，比如GPS被关闭
            LocationMgr.this.updateWithNewLocation(null);
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Provider被enable时触发此函数，比如GPS被打开
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        }
    };
}

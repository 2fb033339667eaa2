/*
 * Bridges game-script calls to an analytics SDK. init builds an LGConfig and starts LGSDK with the
 * application context. The static methods then forward register, login, level, user ID, custom
 * events, header fields and A/B config lookups to GameReportHelper and LGLogManager, logging each
 * call under the "jswrapper" tag. None of the static methods read s_context.
 */
package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.bytedance.applog.GameReportHelper;
import com.ss.union.game.sdk.LGLogManager;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.gamecommon.LGConfig;

import java.util.HashMap;

import org.cocos2dx.javascript.service.SDKClass;
import org.json.JSONException;
import org.json.JSONObject;

public class TTAppLogSDK extends SDKClass {
	private static final String TAG = "jswrapper";
	@SuppressLint("StaticFieldLeak")
	private static Context s_context;

	@Override
	public void init(Context ctx) {
		s_context = ctx;
		LGConfig config = new LGConfig.Builder()
				.appID("WayxzBs4YfCf6XdjM6HjmmRbHbzhs00AX9Wz7x88bq7hi2ZYC4zRl3NHCdmYwx0pALTykHJuJLfnn2JrI6Hgkm5NBa2n5jAAX/qb201PCO2sxicZUdnaxSkPGNuGgzxPX07nt8AwBg==")
				.mChannel("toutiao-test")
				.appName("hlqz1")
				.build();
		// Passes the application context, which lives as long as the process, rather than ctx
		// itself.
		LGSDK.init(s_context.getApplicationContext(),config);
		Log.d(TAG, "TTAppLogSDK init finish");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public static void setRegister(String method)
	{
		Log.v(TAG, "TTAppLogSDK setRegister:" + method);
		GameReportHelper.onEventRegister(method, true);
	}

	public static void setLogin(String method)
	{
		Log.v(TAG, "TTAppLogSDK setLogin:" + method);
		GameReportHelper.onEventLogin(method,true);
	}

	public static void	setUpdateLevel(int level)
	{
		Log.v(TAG, "TTAppLogSDK setUpdateLevel:" + level);
		GameReportHelper.onEventUpdateLevel(level);
	}

	public static void setUserUID(String userUID)
	{
		// The null check only shapes the log text; a null userUID is still passed on to
		// setUserUniqueID.
		Log.v(TAG, "TTAppLogSDK setUserUID:" + (null == userUID ? "null" : userUID));
		LGLogManager.setUserUniqueID(userUID);
	}

	public static void		notifyCustomEvent(String eventName, String jsonStr)
	{
	    Log.v(TAG, "TTAppLogSDK notifyCustomEvent eventName:" + eventName + " jsonStr:" + jsonStr);
	    try {
			// Malformed JSON throws JSONException, which is printed, and the event is dropped
			// without reaching onEventV3.
			JSONObject json = new JSONObject(jsonStr);
			LGLogManager.onEventV3(eventName,json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void		setHeaderInfo(int lev)
	{
		Log.v(TAG, "TTAppLogSDK setHeaderInfo lev:" + lev);
		// Sends a one-entry map, so lev 5 becomes {lev=5}.
		HashMap<String, Object> headermap = new HashMap<>();
		headermap.put("lev", lev);
		LGLogManager.setHeaderInfo(headermap);
	}

	public static void setHeaderInfoWithJson(String jsonStr)
	{
		Log.v(TAG, "TTAppLogSDK setHeaderInfo jsonStr:" + jsonStr);
		try {
			HashMap<String, Object> newMap = new HashMap<String, Object>();
			JSONObject json = new JSONObject(jsonStr);

			// names() is null for an empty object
			for (int i = 0; json.names() != null && i < json.names().length(); i++) {
				String key = json.names().getString(i);
				Log.v(TAG, "TTAppLogSDK setHeaderInfoWithJson key:" + key + " value:" + json.get(key));
				newMap.put(key, json.get(key));
			}
			// Reached only when parsing succeeds; invalid JSON leaves setHeaderInfo uncalled.
			LGLogManager.setHeaderInfo(newMap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static  String	getAbConfig(String key,String defaultValue)
	{

		// Both arguments go through unchanged, and the result is returned as-is.
		return LGLogManager.getAbConfig(key,defaultValue);
	}
}

/*
 * Connects the game's script layer to the KTPlay community SDK through one lazily created
 * singleton. init stores the activity and starts KTPlay. That activity is then used to forward
 * lifecycle calls and to run JS snippets on the GL thread. A login registers sound and message
 * listeners whose events become calls on KTPlayMgr in JS. showForum sets a shortened, tagged
 * nickname before opening the forum.
 */
package org.cocos2dx.javascript.activity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ktplay.open.KTAccountManager;
import com.ktplay.open.KTError;
import com.ktplay.open.KTPlay;
import com.ktplay.open.KTUser;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class  KTPlayManager {
	/**
	 * Created by the first getInstance call. Instance methods reach shared state through
	 * getInstance() rather than this, so they all act on this one object.
	 */
	private static KTPlayManager mInstance;
	private static boolean sInit = false;
	/**
	 * Null until init runs. jsCallback casts it to AppActivity, so it must be one.
	 */
	public Activity mainActive = null;
	public static  KTPlayManager getInstance(){
		if(mInstance==null){
			mInstance=new KTPlayManager();
		}
		return mInstance;
	}

	public void init(Context ctx){
		// Throws ClassCastException when ctx is not an Activity.
		getInstance().mainActive = (Activity) ctx;
		KTPlay.startWithAppKey(ctx, "YOUR_KTPLAY_APP_KEY", "YOUR_KTPLAY_APP_SECRET");
	}

	public void onResume(){
		KTPlay.onResume(getInstance().mainActive);
	}
	public void onPause(){
		KTPlay.onPause(getInstance().mainActive);
	}

	public boolean isLoggedIn(){
		 return KTAccountManager.isLoggedIn();
	}

	public void setForumSoundListener(){
		// Forum audio start and stop map to pausing and resuming the game music in JS.
		KTPlay.setOnSoundStartListener(new KTPlay.OnSoundStartListener() {
			@Override
			public void onSoundStart() { 
				Log.d("KTPlayManager", "onSoundStart");
				jsCallback("KTPlayMgr.pauseGameMusic();");
			}
		});
		KTPlay.setOnSoundStopListener(new KTPlay.OnSoundStopListener() {
			@Override
			public void onSoundStop() {
				Log.d("KTPlayManager", "onSoundStop");
				jsCallback("KTPlayMgr.resumeGameMusic();");
			}
		});
	}

	public void setMsgStatusChangeListener(){
		KTPlay.setOnActivityStatusChangedListener(new KTPlay.OnActivityStatusChangedListener() {
			@Override
			public void onActivityChanged(boolean hasNewMsg) {
				// Only a true flag produces a JS call; false is ignored.
				if(hasNewMsg)
				{
					jsCallback("KTPlayMgr.getNewForumMsg();");
				}
			}
		});
	}

	/**
	 * Returns at once; the Runnable later runs evalString on the GL thread instead of the caller's
	 * thread.
	 */
	public static void jsCallback(final String jsCodeStr) {
		Log.d("KTPlayManager", "jsCallback code:"+jsCodeStr);
		((AppActivity)getInstance().mainActive).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Log.d("KTPlayManager", "run Cocos2dxJavascriptJavaBridge");
				Cocos2dxJavascriptJavaBridge.evalString(jsCodeStr);
			}
		});
	}

	public static void showForum(String gameTag, String nickName){
		// The argument order flips here: showForum takes (gameTag, nickName), and updateProfile
		// takes (nickName, gameTag).
		getInstance().updateProfile(nickName, gameTag);
	}

	public static void loginKTPlay(String gameUserId, String userName){
		Log.d("KTPlayManager", "loginKTPlay: ----------------");
		// A null ID becomes an empty string before it reaches loginWithGameUser.
		if(gameUserId == null){
			gameUserId = "";
		}
		// The message and sound listeners are registered after a fresh successful login, or at
		// once when a kept session is already logged in.
		if(!getInstance().isLoggedIn()) {
			KTAccountManager.loginWithGameUser(gameUserId, new KTAccountManager.KTGameUserLoginListener() {
				@Override
				public void onLoginResult(boolean success, String msg, KTUser ktUser, KTError error) {
					if (success) {
						getInstance().setMsgStatusChangeListener();
						getInstance().setForumSoundListener();
					}
				}
			});
		} else {
			getInstance().setMsgStatusChangeListener();
			getInstance().setForumSoundListener();
		}
	}

	public void updateProfile(String nickName, String gameTag){
		KTAccountManager.setUserProfileLocks(1);
		if(nickName == null){
			nickName = "";
		}
		if(gameTag == null){
			gameTag = "";
		}
		int nickNameLen = nickName.length();
		// Keeps at most the first six chars and appends the tag in brackets. "PlayerOne" with tag
		// "S1" gives "Player[S1]", "Bob" gives "Bob[S1]", and null for both gives "[]".
		nickName = nickName.substring(0, nickNameLen > 6 ? 6 : nickNameLen) + "[" + gameTag + "]";
		KTAccountManager.updateProfile(nickName, null, 0, new KTAccountManager.OnUpdateProfileListener() {
			@Override
			public void onUpdateProfileResult(boolean success, KTUser ktUser, KTError ktError) {
				// The forum opens whether or not the update succeeded, but only while KTPlay
				// reports itself enabled.
				if(KTPlay.isEnabled()){
					KTPlay.show();
				}
			}
		});
	}

	public void logout(){
		KTAccountManager.logout();
	}

	public static void showInterstitial(String notificationSign){
		// Events reported by the notification are received but not acted on.
		KTPlay.showInterstitialNotification(notificationSign, new KTPlay.OnInterstitialNotificationEventListener() {
			@Override
			public void onInterstitialNotificationEvent(String notificationSign, int event) {
			}
		});
	}

	public static void setForumNotificationEnabled(boolean enabled){
		KTPlay.setNotificationEnabled(enabled);
	}

	public static void showHeroDiscussInForum(String htmlUrl){
		KTPlay.openDeepLink(htmlUrl);
	}

}

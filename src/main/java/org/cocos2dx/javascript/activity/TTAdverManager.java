/*
 * Loads and plays rewarded video ads through TTAdSdk for the game's JS layer, reporting each step
 * as a call on AdvertMgr. init stores the activity, starts the SDK on the first call only, and
 * creates the TTAdNative used by loadAd and preLoadAd. When loadAd's request loads, the ad is
 * stored, listeners are attached on the UI thread and the ad is shown at once. adverState records
 * whether the current video completed, so the close callback sends the reward result once.
 * Download events appear as toasts through one shared Toast.
 */
package org.cocos2dx.javascript.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.cocos2dx.javascript.AppActivity;
import com.raldador.teagame.utils.Utils;

public class TTAdverManager {
	private final static String TAG = "jswrapper";
	@SuppressLint("StaticFieldLeak")
	private static TTAdverManager mInstance;
	private static boolean sInit = false;
	private static Toast sToast;
	/**
	 * Limits the "download active" toast to once per active stretch; onIdle clears it.
	 */
	private static boolean mHasShowDownloadActive = false;
	/**
	 * Null until init. It serves as the ad host, the UI-thread target and the toast context, and
	 * jsCallback casts it to AppActivity.
	 */
	public Activity mainActive = null;

	private static TTAdNative mTTAdNative = null;
	private static TTRewardVideoAd mttRewardVideoAd = null;
	/**
	 * Static and shared, so one ad flow at a time is tracked. loadAd and an incomplete close reset
	 * it to 0.
	 */
	private static int adverState = 0;	//0:广告关闭  1：广告播放完成  2：广告播放出错

	public static  TTAdverManager getInstance(){
		if(mInstance==null){
			mInstance=new TTAdverManager();
		}
		return mInstance;
	}

	public void init(Context ctx){
		getInstance().mainActive = (Activity) ctx;
		doInit(ctx);
	}

	private void doInit(Context ctx) {
		// Only the first init starts the SDK. Every later init still creates a new TTAdNative
		// bound to the newly stored activity.
		if (!sInit) {
			TTAdSdk.init(ctx, buildConfig(ctx));
			sInit = true;
		}
		// Reads mainActive, which init assigns just before calling doInit, so that order must
		// hold.
		mTTAdNative = TTAdSdk.getAdManager().createAdNative(mainActive);
		Log.v(TAG, "doInit finish");
	}

	private static void jsCallback(final String jsCodeStr){
		// Casts to AppActivity, which throws if mainActive is another Activity type.
		Utils.evalString((AppActivity) getInstance().mainActive,jsCodeStr);
	}

	public static void preLoadAd(String userID)
	{
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId("934380240")
				.setSupportDeepLink(true)
				.setImageAcceptedSize(1080, 1920)
				.setRewardName("金币") //奖励的名称
				.setUserID(userID)//用户id,必传参数
				.setOrientation(2)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
				.build();

		// mTTAdNative is null until init, so calling this earlier throws NullPointerException.
		mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
			@Override
			public void onError(int code, String message) {
			}

			//视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
			@Override
			public void onRewardVideoCached() {
			}

			//视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
			@Override
			public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
				getInstance().mainActive.runOnUiThread(new Runnable() {
					@Override
					public void run() {

					}
				});
			}
		});
	}

	public static void loadAd(String rewardName, String userID, String appKey) {

		// Clears a completion flag left from the previous ad, which would otherwise stop this ad's
		// early close from being reported.
		adverState = 0;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(appKey)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName(rewardName) //奖励的名称
                .setUserID(userID)//用户id,必传参数
                .setOrientation(2)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();

        // Also needs init to have run first, or mTTAdNative is null.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                    // A failed load reaches JS as errorAdverCallBack, so it stops waiting for
                    // adLoadedCallback.
                    show(getInstance().mainActive, message);
                    jsCallback("AdvertMgr.errorAdverCallBack();");
            }

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
            @Override
            public void onRewardVideoCached() {
                show(getInstance().mainActive, "rewardVideoAd video cached");
            }

            //视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                show(getInstance().mainActive, "rewardVideoAd loaded");

                // Kept in the static field because the UI-thread Runnable reads the field, not the
                // ad parameter.
                mttRewardVideoAd = ad;
                // JS hears adLoadedCallback before the ad is shown, because showing is posted to
                // the UI thread.
                jsCallback("AdvertMgr.adLoadedCallback();");

				// Listener setup and showRewardVideoAd both run inside this posted Runnable on the
				// UI thread.
				getInstance().mainActive.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

									@Override
									public void onAdShow() {
										show(getInstance().mainActive, "rewardVideoAd show");
                                        jsCallback("AdvertMgr.showAdverCallBack();");
									}

									@Override
									public void onAdVideoBarClick() {
										show(getInstance().mainActive, "rewardVideoAd bar click");
										jsCallback("AdvertMgr.clickAdverCallback();");
									}

									@Override
									public void onAdClose() {
										show(getInstance().mainActive, "rewardVideoAd close");
										// Completion already sent normalAdverCallBack(true), so close
										// skips it to avoid a second call. After an early close or
										// a video error, close sends it without the reward and resets
										// the state to 0. An error therefore reaches JS as
										// errorAdverCallBack followed by normalAdverCallBack(false).
										if(adverState != 1){	//没播放完全
											adverState = 0;
											jsCallback("AdvertMgr.normalAdverCallBack(false);");
										}
									}

									//视频播放完成回调
									@Override
									public void onVideoComplete() {
										show(getInstance().mainActive, "rewardVideoAd complete");
										// State 1 stays after close; only the next loadAd clears
										// it.
										adverState = 1;
										jsCallback("AdvertMgr.normalAdverCallBack(true);");
									}

									@Override
									public void onVideoError() {
										show(getInstance().mainActive, "rewardVideoAd error");
										adverState = 2;
										jsCallback("AdvertMgr.errorAdverCallBack();");
									}

									//视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
									@Override
									public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
									}
								});
								mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
									@Override
									public void onIdle() {
										mHasShowDownloadActive = false;
									}

									@Override
									public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
										// The first active event shows the toast and later ones
										// stay silent until onIdle resets the flag.
										if (!mHasShowDownloadActive) {
											mHasShowDownloadActive = true;
											show(getInstance().mainActive, "下载中，点击下载区域暂停", Toast.LENGTH_LONG);
										}
									}

									@Override
									public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
										show(getInstance().mainActive, "下载暂停，点击下载区域继续", Toast.LENGTH_LONG);
									}

									@Override
									public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
										show(getInstance().mainActive, "下载失败，点击下载区域重新下载", Toast.LENGTH_LONG);
									}

									@Override
									public void onDownloadFinished(long totalBytes, String fileName, String appName) {
										show(getInstance().mainActive, "下载完成，点击下载区域重新下载", Toast.LENGTH_LONG);
									}

									@Override
									public void onInstalled(String fileName, String appName) {
										show(getInstance().mainActive, "安装完成，点击下载区域打开", Toast.LENGTH_LONG);
									}
								});

                                // 展示广告，并传入广告展示的Activity，三方SDK会自动根据Activity的生命周期，来管理广告的展示及回收
                                mttRewardVideoAd.showRewardVideoAd(getInstance().mainActive);
							}


                        });

            }
        });
    }

	private static TTAdConfig buildConfig(Context ctx) {
		// Used only on the first init, since doInit skips TTAdSdk.init after that.
		return new TTAdConfig.Builder()
				.appId("5034380")
				.useTextureView(true)//使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
				.appName("欢乐枪战")
				.titleBarTheme(1)
				.allowShowNotify(true) //是否允许sdk展示通知栏提示
				.allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
				.debug(true) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
				.directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
				.supportMultiProcess(false)//是否支持多进程，true支持
				.build();
	}

	/**
	 * The two-argument form only writes a verbose log and shows no toast.
	 */
	public static void show(Context ctx, final String msg) {
		Log.v(TAG, "TTAd " + msg);
	}

	/**
	 * Reuses one Toast, setting its text and duration each time. When no Toast exists yet, the
	 * message goes to the log instead.
	 */
	public static void show(Context ctx, final String msg, final int duration) {

			Toast toast = getToast(ctx);
			if (toast != null) {
				toast.setDuration(duration);
				toast.setText(String.valueOf(msg));
				toast.show();
			} else {
				Log.i(TAG, "toast msg: " + msg);
			}

	}
	@SuppressLint("ShowToast")
	private static Toast getToast(Context ctx) {
			// A null ctx returns whatever Toast is cached, which is null until some call with a
			// real context has created one.
			if (ctx == null) {
				return sToast;
			}
			if (sToast == null) {
				// Checks again under the lock on Toast.class, so two threads racing here create
				// only one Toast.
				synchronized (Toast.class) {
					if (sToast == null) {
						// Built from the application context with empty text and a short duration;
						// show() overwrites both before each display.
						sToast = Toast.makeText(ctx.getApplicationContext(), "", Toast.LENGTH_SHORT);
					}
				}
			}
			return sToast;

	}
}

/*
 * Turns LGAdManager calls into TTAdSdk requests. Each load method passes its DTO through
 * createAdSlot, which validates it and builds an AdSlot, then asks a TTAdNative made from the
 * DTO's application context to load. The SDK listener is adapted to the caller's listener, and
 * loaded ads are wrapped in this package's wrapper classes. The two video loads keep the wrapped
 * ad inside their anonymous listener and hand it to the caller on the main thread, either when the
 * SDK reports the video cached or 500 ms after load, whichever runs first. Native loads and the
 * exit install dialog are forwarded without that deferral.
 */
package com.ss.union.sdk.ad.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.downloadnew.core.ExitInstallListener;
import com.ss.union.sdk.ad.LGAdManager;
import com.ss.union.sdk.ad.callback.LGExitInstallCallback;
import com.ss.union.sdk.ad.dto.LGBaseConfigAdDTO;
import com.ss.union.sdk.ad.dto.LGFullScreenVideoAdDTO;
import com.ss.union.sdk.ad.dto.LGNativeBannerAdDTO;
import com.ss.union.sdk.ad.dto.LGRewardVideoAdDTO;
import com.ss.union.sdk.ad.type.LGNativeAd;

import java.util.ArrayList;
import java.util.List;

public class AdManagerAdapter implements LGAdManager {

    private static AdManagerAdapter instance;

    /**
     * Double-checked locking: the outer null check avoids the lock once the instance exists, and
     * the inner check stops two threads that both saw null from each creating one.
     */
    public static AdManagerAdapter getInstance() {
        if (instance == null) {
            synchronized (AdManagerAdapter.class) {
                if (instance == null) {
                    instance = new AdManagerAdapter();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadFullScreenVideoAd(final LGFullScreenVideoAdDTO fullScreenVideoAdDTO, final FullScreenVideoAdListener listener) {
        // createAdSlot runs first, so a null DTO or context fails with IllegalArgumentException
        // before the next line dereferences the DTO's context.
        AdSlot adSlot = createAdSlot(fullScreenVideoAdDTO);
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(fullScreenVideoAdDTO.context.getApplicationContext());
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            // Per-load state: the wrapped ad, a flag set once the caller has received it, and a
            // main-thread handler that carries both delivery paths.
            private FullScreenVideoAdWrapper cacheFullScreenVideoAdWrapper;
            // volatile because the SDK callbacks, which need not run on the main thread, read this
            // flag while the handler's runnables write it on the main thread.
            private volatile boolean hasCallback = false;
            private Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd fullScreenVideoAd) {
                // Stored before the fallback is scheduled; a null wrapper tells
                // onFullScreenVideoCached that no ad has loaded yet.
                cacheFullScreenVideoAdWrapper = new FullScreenVideoAdWrapper(fullScreenVideoAd);
                //自身回调500毫秒没触发 手动触发
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Fallback delivery, run on the main thread; it does nothing if the cached
                        // path has already handed the ad over.
                        if (hasCallback) {
                            return;
                        }
                        listener.onFullScreenVideoAdLoad(cacheFullScreenVideoAdWrapper);
                        hasCallback = true;
                    }
                }, 500);

            }

            @Override
            public void onFullScreenVideoCached() {
                // Ignores a cached signal that comes before any ad was wrapped or after the caller
                // already has it.
                if (cacheFullScreenVideoAdWrapper == null || hasCallback) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFullScreenVideoAdLoad(cacheFullScreenVideoAdWrapper);
                        hasCallback = true;
                        // Drops every pending message of this load's own handler, which is the 500
                        // ms fallback. For example, a cache signal at 200 ms delivers then, and
                        // the fallback due at 500 ms never runs. Other loads have their own
                        // handlers and are unaffected.
                        handler.removeCallbacksAndMessages(null);
                    }
                });
            }
        });

    }

    @Override
    public void loadRewardVideoAd(final LGRewardVideoAdDTO rewardVideoDTO, @NonNull final RewardVideoAdListener listener) {
        final AdSlot adSlot = createAdSlot(rewardVideoDTO);
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(rewardVideoDTO.context.getApplicationContext());
        // Same two-path delivery as the full-screen load, with the same 500 ms fallback and the
        // same handler cleanup when the video is cached.
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            private RewardVideoAdWrapper cacheRewardVideoAdWrapper;
            private volatile boolean hasCallback = false;
            private Handler handler = new Handler(Looper.getMainLooper());


            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                cacheRewardVideoAdWrapper = new RewardVideoAdWrapper(ad);
                //自身回调500毫秒没触发 手动触发
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasCallback) {
                            return;
                        }
                        listener.onRewardVideoAdLoad(cacheRewardVideoAdWrapper);
                        hasCallback = true;
                    }
                }, 500);
            }

            @Override
            public void onRewardVideoCached() {
                if (cacheRewardVideoAdWrapper == null || hasCallback) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewardVideoAdLoad(cacheRewardVideoAdWrapper);
                        hasCallback = true;
                        handler.removeCallbacksAndMessages(null);
                    }
                });
            }
        });

    }

    @Override
    public void loadNativeAd(LGNativeBannerAdDTO nativeBannerAdDTO, @NonNull final NativeAdListener listener) {
        final AdSlot adSlot = createAdSlot(nativeBannerAdDTO);
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(nativeBannerAdDTO.context.getApplicationContext());
        adNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                // Called straight from the SDK callback with no main-thread handler; a null list
                // from the SDK becomes an empty list, so the listener never receives null.
                List<LGNativeAd> nativeAds = new ArrayList<>();
                if (ads != null) {
                    for (TTNativeAd ad : ads) {
                        nativeAds.add(new NativeAdWrapper(ad));
                    }
                }
                listener.onNativeAdLoad(nativeAds);
            }
        });
    }

    @Override
    public boolean tryShowInstallDialogWhenExit(Context context, final LGExitInstallCallback callback) {
        // Returns the SDK's result unchanged; a null callback is tolerated and simply not
        // notified.
        return TTAdSdk.getAdManager().tryShowInstallDialogWhenExit(context, new ExitInstallListener() {
            @Override
            public void onExitInstall() {
                if (callback != null) {
                    callback.onExitInstall();
                }
            }
        });
    }

    /**
     * Checks the DTO, its context and a non-null, non-empty codeID in that order, throwing
     * IllegalArgumentException at the first failure, then adds settings for the concrete DTO type.
     * A missing expectedImageSize is replaced on the caller's DTO itself with that type's default,
     * so the default stays set if the DTO is reused.
     */
    private AdSlot createAdSlot(LGBaseConfigAdDTO baseAdDTO) {
        if (baseAdDTO == null) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO can't be null, please init it");
        }

        if (baseAdDTO.context == null) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO.context can't be null, please init it");
        }

        if (TextUtils.isEmpty(baseAdDTO.codeID)) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO.codeID can't be empty");
        }

        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(baseAdDTO.codeID)
                .setSupportDeepLink(baseAdDTO.supDeekLink)
                .setOrientation(baseAdDTO.videoPlayOrientation);

        if (baseAdDTO instanceof LGFullScreenVideoAdDTO) {
            if (baseAdDTO.expectedImageSize == null) {
                baseAdDTO.expectedImageSize = LGFullScreenVideoAdDTO.DEFAULT_EXPECTED_IMAGE_SIZE;
            }
        } else if (baseAdDTO instanceof LGRewardVideoAdDTO) {
            LGRewardVideoAdDTO rewardVideoDTO = (LGRewardVideoAdDTO) baseAdDTO;
            //check
            if (TextUtils.isEmpty(rewardVideoDTO.userID)) {
                throw new IllegalArgumentException("rewardVideoDTO.userID can't be empty");
            }
            // Only userID is checked; rewardName, rewardAmount and extra go to the builder as
            // given.
            builder.setUserID(rewardVideoDTO.userID);
            builder.setRewardName(rewardVideoDTO.rewardName);
            builder.setRewardAmount(rewardVideoDTO.rewardAmount);
            builder.setMediaExtra(rewardVideoDTO.extra);
            if (baseAdDTO.expectedImageSize == null) {
                baseAdDTO.expectedImageSize = LGRewardVideoAdDTO.DEFAULT_EXPECTED_IMAGE_SIZE;
            }
        } else if (baseAdDTO instanceof LGNativeBannerAdDTO) {
            LGNativeBannerAdDTO nativeBannerAdDTO = (LGNativeBannerAdDTO) baseAdDTO;
            builder.setAdCount(nativeBannerAdDTO.requestAdCount);
            builder.setNativeAdType(nativeBannerAdDTO.nativeAdType.getType());
            if (baseAdDTO.expectedImageSize == null) {
                baseAdDTO.expectedImageSize = LGNativeBannerAdDTO.DEFAULT_EXPECTED_IMAGE_SIZE;
            }
        }

        // Each of the three branches above fills a missing size, so for those DTO types
        // expectedImageSize is non-null here.
        builder.setImageAcceptedSize(baseAdDTO.expectedImageSize.width, baseAdDTO.expectedImageSize.height);

        return builder.build();
    }
}

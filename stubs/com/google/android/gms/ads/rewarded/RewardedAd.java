// Stand-in for Google Mobile Ads' RewardedAd (old API): loading succeeds; showing opens, rewards once and closes.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean loaded;

    /**
     * The ad unit id is ignored here, unlike the real class.
     */
    public RewardedAd(Context context, String adUnitId) {}

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        main.post(() -> { loaded = true; callback.onRewardedAdLoaded(); });
    }

    public boolean isLoaded() { return loaded; }

    public void show(Activity activity, RewardedAdCallback callback) {
        loaded = false; // an ad shows once
        main.post(callback::onRewardedAdOpened);
        main.post(() -> callback.onUserEarnedReward(new RewardItem() {}));
        main.post(callback::onRewardedAdClosed);
    }
}

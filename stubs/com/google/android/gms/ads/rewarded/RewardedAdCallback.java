// Stand-in for Google Mobile Ads' RewardedAdCallback (old rewarded API).
package com.google.android.gms.ads.rewarded;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;

public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {}

    public void onRewardedAdClosed() {}

    public abstract void onUserEarnedReward(@NonNull RewardItem rewardItem);

    public void onRewardedAdFailedToShow(AdError adError) {}
}

// Stand-in for Google Mobile Ads' RewardedAdLoadCallback (old rewarded API).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {}

    public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {}
}

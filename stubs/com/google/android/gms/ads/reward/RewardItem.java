/*
 * Plain stand-in for the Google Mobile Ads SDK, which is not served here: the reward granted by a
 * watched video; the game reads nothing from it.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}

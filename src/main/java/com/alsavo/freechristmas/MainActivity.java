/*
 * Hosts the two sound pages in a ViewPager and starts loading an AdMob interstitial and a Facebook
 * rewarded video when it is created. The pages call back into it: TabPosition tells which page is
 * shown, showFullScreenAd shows the interstitial at most once, and RewardedAdIsReady with
 * ShowRewardedAd gate the favourites. A completed rewarded video writes the didUserWatchAd flag
 * into the "shared preferences" file and refreshes the favourites page, which reads the same file.
 */
package com.alsavo.freechristmas;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Two swipeable pages: 0 all sounds (Fragment1), 1 favorites (Fragment2). Only the page shown is
 * resumed, so each page's onResume and onPause run when the user swipes to it or away.
 */
public class MainActivity extends FragmentActivity {

    private ViewPager viewPager;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Routes the volume keys to the media stream, the one the sounds play on, even when
        // nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        viewPager = findViewById(R.id.viewpager);
        // Without BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT the pager would resume both pages it keeps
        // alive, and the per-page onResume and onPause work would run for the hidden page too.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Called only when the pager has no fragment for a position yet; getCount keeps
                // positions to 0 and 1.
                return position == 0 ? new Fragment1() : new Fragment2();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        // The load finishes later on a callback; until it succeeds mInterstitialAd stays null and
        // showFullScreenAd does nothing.
        InterstitialAd.load(this, getString(R.string.admob_launch_1), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });

        // Loaded once per activity; the empty error callback means a failed load just leaves
        // isAdLoaded false, so RewardedAdIsReady reports false.
        mRewardedVideoAd = new RewardedVideoAd(this, getString(R.string.rewarded_placement));
        mRewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onRewardedVideoCompleted() {
                // the favorites stay unlocked from now on
                getSharedPreferences("shared preferences", Context.MODE_PRIVATE).edit()
                        .putBoolean("didUserWatchAd", true).commit();
                // The flag was committed synchronously above, so a favourites page refreshed here
                // already reads it as true; a Fragment2 without a view is skipped.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof Fragment2 && fragment.getView() != null) {
                        ((Fragment2) fragment).refreshAdapter();
                    }
                }
            }

            @Override
            public void onRewardedVideoClosed() {
            }
        });
        mRewardedVideoAd.loadAd();
    }

    /**
     * The page shown: 0 all sounds, 1 favorites.
     */
    public int TabPosition() {
        return viewPager.getCurrentItem();
    }

    /**
     * Shows the interstitial if one has loaded; each one is shown once.
     */
    public void showFullScreenAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            // Dropped after showing so the same ad is never shown twice; nothing here loads a new
            // one, so later calls do nothing.
            mInterstitialAd = null;
        }
    }

    public boolean RewardedAdIsReady() {
        return mRewardedVideoAd.isAdLoaded();
    }

    public void ShowRewardedAd() {
        if (mRewardedVideoAd.isAdLoaded()) {
            mRewardedVideoAd.show();
        }
    }
}

/*
 * Acts as a loading screen that may show one interstitial ad before opening MainActivity. On first
 * run it hands off to LegalNotice. Otherwise it reads the last ad time from default shared
 * preferences; if more than 30 minutes have passed, it runs a 16-second countdown that loads an ad
 * from one unit id, then tries a second if the first fails, and shows whichever loads while the
 * screen is visible. If both fail or the countdown ends, a start button appears that opens
 * MainActivity. The lifecycle callbacks keep isVisible current, so ads and navigation only happen
 * while the screen is in front.
 */
package com.alsavo.freechristmas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Date;

public class LoadActivity extends Activity
{
    /**
     * Makes both load methods use the test ad unit string instead of the two launch unit strings.
     */
    boolean useTestAds = false;

    /**
     * With 30 here, a lastShown 31 minutes old starts the countdown, while one 29 minutes old goes
     * straight to MainActivity.
     */
    private final int minutesBetweenAds = 30;
    private final boolean areTesting = false;
    private final String admobPublisherId = "pub-XXXXXXXXXXXXXXXX";
    private final String TAG = "LoadActivity - JT";
    public boolean admobFailed = false;

    private final boolean displayingAd = false;
    private final boolean unityFailed = false;


    private Button startButton;

    private InterstitialAd mInterstitialAd;
    String ADMOB_LAUNCH_1;
    String ADMOB_LAUNCH_2;

    private TextView loadingText;
    private View loadingView;

    private final boolean showPersonalizedAds = false;
    private final boolean isConsentUnknownAndInEEA = false;
    private final boolean initAdsHasAlreadyExecuted = false;

    /**
     * Cleared by onPause and onStop and set again by onStart and onResume; ad display and
     * navigation both check it.
     */
    boolean isVisible = true;


    /**
     * In seconds; createTimer multiplies it by 1000, giving a 16000 ms countdown that ticks each
     * second.
     */
    private static final long COUNTER_TIME = 16L;
    /**
     * Reaches 2 only after the first unit and then the second unit have failed, which is when
     * onTick gives up and shows the button.
     */
    private int admobFailedTimes = 0;
    private long secondsRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Epoch milliseconds of the last ad shown; the default of 0 makes the time check pass when no
     * ad has been recorded yet.
     */
    public long adShownTime = 0;
    /**
     * Set when a load succeeds, and cleared on failure or once the ad is on screen; onTick polls
     * it.
     */
    public boolean isAdReady = false;
    /**
     * Prevents the load from starting again, since onTick runs every second.
     */
    public boolean adInitialized = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // the first run shows the notice, whose Close opens this activity again
        if (getSharedPreferences("localPreferences", MODE_PRIVATE).getBoolean("isFirstRun", true)) {
            startActivity(new Intent(this, LegalNotice.class));
            // Returning right after finish skips all setup, so this instance creates no layout,
            // ads or timer.
            finish();
            return;
        }

        setContentView(R.layout.loading);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The completion listener is empty, so nothing here waits for initialization before the
        // first load request.
        MobileAds.initialize(this, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {

            }
        });

        loadingText = findViewById(R.id.loadingText);
        loadingView = findViewById(R.id.animationView);

        startButton = findViewById(R.id.start);

        // Hardware volume keys then change media volume while this screen is shown.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Must be read before the time check below, which measures from this value.
        this.adShownTime = prefs.getLong("lastShown", 0);

        if (wasLoadTimeMoreThanNMinsAgo(minutesBetweenAds))     // only if more than N minutes ago
        {
            createTimer(COUNTER_TIME);
        }
        else
        {
            startMainActivity();
        }
    }

    /**
     * Each tick starts the ad load once and then polls its outcome; onFinish handles the case
     * where no ad was shown in time.
     */
    private void createTimer(long seconds)
    {
        countDownTimer =
                new CountDownTimer(seconds * 1000, 1000)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        if (!adInitialized)
                        {
                            adInitialized = true;
                            LoadFirstLaunchAd();
                        }

                        // Two failures mean both units failed. Cancelling also suppresses
                        // onFinish, so the button is scheduled only once.
                        if(admobFailedTimes >= 2)
                        {
                            loadingView.setVisibility(View.INVISIBLE);
                            loadingText.setVisibility(View.INVISIBLE);

                            this.cancel();
                            showStartButton(250);
                        }
                        else if (isAdReady)
                        {
                            // A ready ad waits for a later tick while the screen is hidden; if the
                            // screen is still hidden at the end, onFinish shows the button
                            // instead.
                            if (isVisible)
                            {
                                this.cancel();
                                ShowAd();
                            }
                        }

                        // Rounds up to whole seconds: with 15400 ms left, 15400 / 1000 = 15, plus
                        // 1 gives 16.
                        secondsRemaining = ((millisUntilFinished / 1000) + 1);
                    }

                    @Override
                    public void onFinish()
                    {
                        secondsRemaining = 0;

                        loadingText.setVisibility(View.INVISIBLE);
                        loadingView.setVisibility(View.INVISIBLE);

                        if (isVisible)
                        {
                            // An ad can still be held here if it loaded after the last tick or the
                            // screen was hidden until the end.
                            if (mInterstitialAd != null)
                            {
                                ShowAd();
                            }
                            else
                            {
                                showStartButton(250);
                            }
                        }
                        else
                        {
                            showStartButton(250);
                        }
                    }
                };
        countDownTimer.start();
    }

    /**
     * Requests from the first unit. A failure counts the miss and chains to the second unit, so at
     * most two loads run per countdown.
     */
    private void LoadFirstLaunchAd()
    {
        AdRequest adLaunchRequest = new AdRequest.Builder()
                .build();

        if(useTestAds)
            ADMOB_LAUNCH_1 = getString(R.string.admob_launch_test);
        else
            ADMOB_LAUNCH_1 = getString(R.string.admob_launch_1);

        InterstitialAd.load(this,
                ADMOB_LAUNCH_1,
                adLaunchRequest,
                new InterstitialAdLoadCallback()
                {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd)
                    {
                        // Stored for ShowAd and onFinish; isAdReady lets the next tick show it.
                        mInterstitialAd = interstitialAd;
                        isAdReady = true;
                        mInterstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback()
                                {
                                    @Override
                                    public void onAdDismissedFullScreenContent()
                                    {
                                        // Called when fullscreen content is dismissed.
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError)
                                    {
                                        // Called when fullscreen content failed to show.
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent()
                                    {
                                        // Called when fullscreen content is shown.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        mInterstitialAd = null;
                                        // Both are cleared once the ad is on screen, so neither
                                        // onTick nor onFinish can show it again.
                                        isAdReady = false;
                                    }
                                });

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError)
                    {
                        isAdReady = false;
                        mInterstitialAd = null;

                        // After the first failure the count is 1, so onTick keeps waiting for the
                        // second unit.
                        admobFailedTimes++;

                        LoadSecondLaunchAd();
                    }
                });
    }

    /**
     * Mirrors the first load for the second unit but has no further fallback: a failure here
     * brings the count to 2, which makes the next tick show the start button.
     */
    private void LoadSecondLaunchAd() {
        AdRequest adLaunchRequest = new AdRequest.Builder()
                .build();

        if(useTestAds)
            ADMOB_LAUNCH_2 = getString(R.string.admob_launch_test);
        else
            ADMOB_LAUNCH_2 = getString(R.string.admob_launch_2);

        InterstitialAd.load(this,
                ADMOB_LAUNCH_2,
                adLaunchRequest,
                new InterstitialAdLoadCallback()
                {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd)
                    {
                        mInterstitialAd = interstitialAd;
                        isAdReady = true;
                        mInterstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback()
                                {
                                    @Override
                                    public void onAdDismissedFullScreenContent()
                                    {
                                        // Called when fullscreen content is dismissed.
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError)
                                    {
                                        // Called when fullscreen content failed to show.
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent()
                                    {
                                        // Called when fullscreen content is shown.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        isAdReady = false;
                                        mInterstitialAd = null;
                                    }
                                });

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError)
                    {
                        admobFailedTimes++;
                        isAdReady = false;
                        mInterstitialAd = null;
                    }
                });
    }

    private void ShowAd()
    {
        loadingView.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.INVISIBLE);
        // The button is scheduled before the ad opens, so it is waiting when the ad closes; the
        // dismiss callbacks do nothing themselves.
        showStartButton(500);

        if (!isVisible || mInterstitialAd == null)
        {
            showStartButton(500);
        }
        else
        {
            Date now = new Date();
            // The time is saved before show(), so a launch within the next 30 minutes skips the
            // countdown even if this activity is gone when the ad closes.
            adShownTime = now.getTime();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putLong("lastShown", adShownTime);
            editor.apply();

            mInterstitialAd.show(this);
        }
    }

    // show the start button after the given delay
    private void showStartButton(long time)
    {
        // Handler() binds to the calling thread's looper. Every caller here runs on the main
        // thread, so run may touch the button.
        Handler mHandler = new Handler();

        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                startButton.setVisibility(View.VISIBLE);
                // The click listener is attached only when the delayed reveal runs.
                startButton.setOnClickListener( new Button.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Animation bounceAnimation = AnimationUtils.loadAnimation(LoadActivity.this, R.anim.bounce);
                        startButton.startAnimation(bounceAnimation);
                        // The bounce starts, but the next activity launches at once without
                        // waiting for the animation to end.
                        startMainActivity();
                    }
                });
            }
        };

        mHandler.postDelayed(r, time);
    }

    private boolean wasLoadTimeMoreThanNMinsAgo(long timeInMinutes)
    {
        Date now = new Date();

        // For 30 minutes this is 30 * 60 * 1000 = 1800000 ms; a gap of exactly that returns false.
        long timeInms = timeInMinutes * 60 * 1000;

        long difference = (now.getTime() - this.adShownTime);

        return (difference > timeInms);
    }


    public void startMainActivity()
    {
        // While hidden, navigation is deferred to the start button, which the user can tap later.
        if(!isVisible)
        {
            showStartButton(500);
        }
        else
        {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK removes this loading screen from the task, so Back from
            // MainActivity does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        isVisible = true;
    }
    @Override
    protected void onStop()
    {
        isVisible = false;

        super.onStop();
    }

    @Override
    protected void onPause()
    {
        // Both onPause and onStop clear the flag, so a paused but partly visible screen also
        // counts as hidden.
        isVisible = false;

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        isVisible = true;
    }

    @Override
    protected void onDestroy()
    {
        // Null when onCreate returned early or skipped the countdown. Cancelling stops later ticks
        // and onFinish from touching this destroyed activity's views.
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
        }

        super.onDestroy();
    }
}

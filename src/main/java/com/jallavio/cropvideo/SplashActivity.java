/*
 * Shows a splash screen for three seconds, then opens MainActivity and finishes. Meanwhile it
 * initialises Mobile Ads and loads an interstitial into static fields that PlayVideo reads after
 * this activity is gone. splashTimer is created here but not started; PlayVideo starts it after an
 * ad closes, and it decides when the next interstitial may show.
 */
package com.jallavio.cropvideo;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.jallavio.cropvideo.mycrop.MainActivity;

public class SplashActivity extends AppCompatActivity {

    private TextView titleView;
    /**
     * Length of splashTimer in seconds, so the timer runs 16,000 ms.
     */
    private int splashSeconds = 16;

    public static AdRequest adRequest;
    public static InterstitialAd interstitialAd;
    private int tickMillis = 1000;
    /**
     * False while splashTimer is counting and true once it finishes; it starts out false.
     */
    public static boolean timerFinished;
    public static int adShownCount;
    public static CountDownTimer splashTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.c_activity_splash);


        MobileAds.initialize(this,getString(R.string.admob_app_id));

        titleView = findViewById(R.id.text);
        Typeface tf = Typeface.createFromAsset(getAssets(), "font.ttf");
        titleView.setTypeface(tf);

        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // Ticks every 50 ms; each tick clears timerFinished, and on finishing it sets the flag and
        // loads a fresh interstitial into the shared ad object.
        splashTimer = new CountDownTimer(splashSeconds * 1000, 50L) {
            @Override
            public void onFinish() {
                System.out.println("qqqqqqqqqqqqq    11111111");
                SplashActivity.timerFinished = true;
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);

            }

            @Override
            public void onTick(long millisUntilFinished) {
                System.out.println("qqqqqqqqqqqqq    goingon..");

                SplashActivity.timerFinished = false;

            }
        };


        Handler handler = new Handler();
        // After 3000 ms MainActivity opens and this activity finishes; the static ad fields stay
        // set after that.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent iNext=new Intent(SplashActivity.this, MainActivity.class);
                startActivity(iNext);
                finish();
            }
        },3000);


    }


}

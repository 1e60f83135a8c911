/*
 * Home screen that takes each editing tool through a bounce animation, a storage-permission check
 * and the system video picker, then opens the matching editor activity. A button press stores its
 * tool number in pendingAction. If storage permission is missing, the code asks for it instead,
 * and onRequestPermissionsResult picks up from that same number, so this one field links the press
 * to the later callbacks. The picked document comes back to onActivityResult under request code
 * 111 and is turned into a file path; the tool number then chooses the target activity and its
 * extras. Banner and interstitial ads appear only while a network is connected, and a rating
 * dialog takes over the back button until the user chooses to rate.
 */
package com.jallavio.cropvideo.mycrop;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.jallavio.cropvideo.MyCreations;
import com.jallavio.cropvideo.R;
import com.jallavio.cropvideo.SplashActivity;
import com.jallavio.cropvideo.UriPathHelper;
import com.jallavio.cropvideo.audio_changer.AudioChangeActivity;
import com.jallavio.cropvideo.compress.CompressVideo;
import com.jallavio.cropvideo.convertor.VideoConvertor;
import com.jallavio.cropvideo.extractaudio.ExtractActivity;
import com.jallavio.cropvideo.merge.MergeActivity;
import com.jallavio.cropvideo.rotate.RotateVideo;
import com.jallavio.cropvideo.trim.CutterActivity;

import java.net.URISyntaxException;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {
    /**
     * Tool number of the last pressed button: 1 crop, 2 trim, 3 compress, 4 and 5 audio change, 6
     * extract audio, 7 convert, 8 rotate, 9 merge. It stays 0 until a button animation ends, so a
     * grant of the startup permission request opens nothing.
     */
    private int pendingAction;
    private DrawerLayout drawerLayout;
    private ImageView navigationIcon;
    private ImageButton muteAudioButton, trimmerButton, compressorButton, videoConvertorButton, videoRotateButton, cropButton, addAudioButton, creationsButton, extractAudioButton;
    /**
     * Holds the boolean "rate" flag that decides whether back shows the rating dialog.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * In-memory copy of the "rate" preference. It is read once in onCreate and set again when the
     * user goes to the store, so later back presses skip the dialog without reading preferences
     * again.
     */
    private boolean rated;
    private Dialog dialog;
    public int requestCrop = 1;
    public int requestTrim = 2;
    public int requestCompress = 3;

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network counts as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return ni.isConnected();
    }

    private void openMyCreations() {
        startActivity(new Intent(this, MyCreations.class));
    }

    /**
     * Asks for write and then read storage under request code 333. onRequestPermissionsResult
     * depends on both that code and that order.
     */
    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                333
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window before the layout is inflated.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.c_activity_tabs);
        // Asks for storage at once. pendingAction is still 0 here, so a grant from this request
        // only unlocks later button presses.
        requestStoragePermissions();
        System.out.println("dvchjsc    22222   " + isNetworkConnected());
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();
        rated = preferences.getBoolean("rate", false);
        //////////////////////////ad//////////////
        AdView mAdView = findViewById(R.id.adView);

        // When offline, the banner is hidden and no interstitial is tried. The banner still gets a
        // load request below in both cases.
        if (!isNetworkConnected())
            mAdView.setVisibility(View.GONE);
        else {
            mAdView.setVisibility(View.VISIBLE);
            showInterstitialAd();
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationIcon = findViewById(R.id.navigation_icon);
        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // Each tool button passes its fixed tool number to openTool; onActivityResult later maps
        // that number to an activity.
        muteAudioButton = findViewById(R.id.mute_audio_button);
        muteAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTool(v, 4);
            }
        });
        cropButton = findViewById(R.id.img_btn_crop);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTool(v, 1);
            }
        });
        // This button goes through openMerge, whose tool number 9 never opens the video picker.
        creationsButton = findViewById(R.id.img_btn_creations);
        creationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMerge(v);
            }
        });
        trimmerButton = findViewById(R.id.trimmer_button);
        trimmerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTool(v, 2);
            }
        });
        addAudioButton = findViewById(R.id.add_audio_button);
        addAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTool(v, 5);
            }
        });
        compressorButton = findViewById(R.id.compressor_button);
        compressorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTool(v, 3);
            }
        });
        extractAudioButton = findViewById(R.id.extract_audio_button);
        extractAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTool(v, 6);
            }
        });
        videoConvertorButton = findViewById(R.id.video_convertor);
        videoConvertorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTool(v, 7);
            }
        });
        videoRotateButton = findViewById(R.id.video_rotate);
        videoRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTool(v, 8);
            }
        });
    }

    /**
     * Shows the interstitial kept statically in SplashActivity, but only when one exists and
     * either timerFinished is set or none has been shown yet. The listener is attached after
     * show(), and its close callback counts the showing and restarts the splash timer.
     */
    private void showInterstitialAd() {
        if (SplashActivity.interstitialAd != null) {
            if (SplashActivity.timerFinished || SplashActivity.adShownCount==0) {
                System.out.println("qqqqqqqqqqqqq    333333333     ");
                SplashActivity.interstitialAd.show();
                SplashActivity.interstitialAd.setAdListener(new InterstitialAdListener());
            }
        }

    }

    //////////////////////////////////ad closed listener///////////////////
    class InterstitialAdListener extends AdListener {

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }


        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Once this count is nonzero, later calls to showInterstitialAd depend on
            // timerFinished alone.
            SplashActivity.adShownCount++;
            SplashActivity.splashTimer.start();
            System.out.println("qqqqqqqqqqqqq    timer start...");
        }
    }

    /**
     * Plays the bounce animation on the pressed view and does the real work only in
     * onAnimationEnd, so the picker opens after the bounce ends. The key is stored before the
     * permission check, so that if permission is missing, onRequestPermissionsResult can reopen
     * the picker for the same tool. With a null view the animation never starts and nothing
     * happens.
     */
    public void openTool(View v, final int key) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.btn_bounce);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                pendingAction = key;
                if (hasStoragePermissions()) {
                    // Storage Access Framework picker limited to openable video documents; the
                    // result comes back through onActivityResult with code 111.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("video/*");
                    startActivityForResult(intent, 111);
                } else {
                    requestStoragePermissions();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        if (v != null) {
            v.startAnimation(animation);
        }

    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Closes the drawer without animation before acting. Every item, known or not, reports the
        // selection as handled.
        drawerLayout.closeDrawer(Gravity.LEFT, false);
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_Creations:
                openMyCreations();
                break;
            case R.id.menu_share:
                shareApp();
                break;
            case R.id.menu_rate:
                rateApp();
                break;
            case R.id.menu_more:
                openDeveloperPage();
                break;
        }
        return true;
    }

    /**
     * Opens MergeActivity, not the creations list used by the drawer menu. Action 9 lets a later
     * permission grant open MergeActivity.
     */
    public void openMerge(View v) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.btn_bounce);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                pendingAction = 9;
                if (hasStoragePermissions()) {
                    Intent intent = new Intent(MainActivity.this, MergeActivity.class);
                    startActivity(intent);
                } else {
                    requestStoragePermissions();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        if (v != null) {
            v.startAnimation(animation);
        }
    }

    /**
     * Joins the prefix and content strings into one plain-text message with the title as subject,
     * and sends it through a chooser titled with this activity's title.
     */
    public void shareApp() {
        String title = getString(R.string.share_title);
        String contentPrefix = getString(R.string.share_text_prefix);
        String content = getString(R.string.share_text_content);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, contentPrefix + content);
        startActivity(Intent.createChooser(intent, getTitle()));
    }

    /**
     * Opens the developer's store page in whatever app handles the web link.
     */
    public void openDeveloperPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results that carry data are routed to a tool. Anything else, such as a
        // picker that returned no data, is a chance to show an interstitial when online.
        if (requestCode == 111 && data != null) {
            Uri uri = data.getData();
            // The uri string is only a starting value; it is always replaced, either by the
            // helper's result or by null on a URISyntaxException.
            String path = uri.toString();
            try {
                path = UriPathHelper.getPath(this, uri);
            } catch (URISyntaxException e) {
                System.out.println("zcc.................");
                e.printStackTrace();
                path = null;
            }
            if (path != null) {
                Intent intent = null;
                // Example: trim sets pendingAction to 2, so the chosen path goes to CutterActivity
                // with type "trim". Keys 4 and 5 both open AudioChangeActivity with type
                // "AChange". The converter gets its path under "input_path" instead of "path", and
                // rotate gets no type extra.
                switch (pendingAction) {
                    case 1:
                        intent = new Intent(this, CropActivity.class);
                        intent.putExtra("type", "Crop");
                        intent.putExtra("path", path);
                        break;
                    case 2:
                        intent = new Intent(this, CutterActivity.class);
                        intent.putExtra("type", "trim");
                        intent.putExtra("path", path);
                        System.out.println("dhsjcvjds    " + path);
                        break;
                    case 4:
                        intent = new Intent(this, AudioChangeActivity.class);
                        intent.putExtra("type", "AChange");
                        intent.putExtra("path", path);
                        break;
                    case 3:
                        intent = new Intent(this, CompressVideo.class);
                        intent.putExtra("type", "compress");
                        intent.putExtra("path", path);
                        break;
                    case 6:
                        intent = new Intent(this, ExtractActivity.class);
                        intent.putExtra("type", "eaudio");
                        intent.putExtra("path", path);
                        break;
                    case 5:
                        intent = new Intent(this, AudioChangeActivity.class);
                        intent.putExtra("type", "AChange");
                        intent.putExtra("path", path);
                        break;
                    case 7:
                        intent = new Intent(this, VideoConvertor.class);
                        intent.putExtra("input_path", path);
                        break;
                    case 8:
                        intent = new Intent(this, RotateVideo.class);
                        intent.putExtra("path", path);
                        break;
                    // Tool numbers 0 and 9 never open the picker through openTool, so a result
                    // under those numbers starts nothing.
                    default:
                        return;
                }
                startActivity(intent);
            } else {
                // Shown when the helper could not turn the picked uri into a path.
                Toast toast = Toast.makeText(getApplicationContext(),
                        "Failed to select video",
                        Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            if (isNetworkConnected()) {
                showInterstitialAd();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Until the user has chosen to rate, back shows the rating dialog instead of leaving.
        if (!rated) {
            dialog = new Dialog(this, R.style.CustomDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.c_deletornot);
            ColorDrawable dialogColor = new ColorDrawable(ContextCompat.getColor(this, R.color.transparentDeep));
            dialog.getWindow().setBackgroundDrawable(dialogColor);

            LinearLayout cardviewlayout = dialog.findViewById(R.id.cardviewlayout);
            TextView textView = dialog.findViewById(R.id.textview_dialog);
            Button cancel = dialog.findViewById(R.id.cancel);
            Button delete = dialog.findViewById(R.id.delete);

            // This button closes the dialog and finishes the activity without storing the flag, so
            // the dialog appears again on the next launch.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    finish();
                }
            });

            // This button sends the user to the store listing and stores "rate" with commit, which
            // writes synchronously. It then sets rated, so the next back press leaves normally;
            // the activity itself stays open.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Uri uri = Uri.parse("market://details?id=com.jallavio.cropvideo");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goToMarket);
                    System.gc();
                    Runtime.getRuntime().gc();
                    preferencesEditor.putBoolean("rate", true);
                    preferencesEditor.commit();
                    rated = true;
                }
            });
            dialog.show();
        } else {
            System.gc();
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 333) {
            // Index 0 is write and index 1 is read, matching the order in
            // requestStoragePermissions. A denial shows a toast; the next tool press asks again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED

            ) {

                // Resumes the action the press was waiting for: 9 opens merge directly, 1 to 8
                // reopen the picker, and 0 (the startup request) does nothing.
                if (pendingAction == 9) {
                    startActivity(new Intent(this, MergeActivity.class));
                } else if (pendingAction != 0) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("video/*");
                    startActivityForResult(intent, 111);
                }

            } else {
                Toast.makeText(this, "Please Allow the permissions", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Tries the store app's market scheme first. If starting it throws, for example when no app
     * handles that scheme, the same listing opens as a web page instead.
     */
    public void rateApp() {
        try {
            Uri uri = Uri.parse("market://details?id=com.jallavio.cropvideo");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        } catch (Exception e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.jallavio.cropvideo");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }

    }

    /**
     * Returns true only when both write and read storage are granted, checked against the
     * application context.
     */
    public boolean hasStoragePermissions() {

        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }


}

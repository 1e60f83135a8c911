/*
 * Tests the home screen: drawer items, the rating prompt on back, the storage permission gate in
 * front of each tool, and the route from a tool button through the document picker to the matching
 * tool with its extras. The helpers start the activity with or without storage access, answer the
 * pending permission request by hand, press a button and let its animation run, and do one full
 * pick. Robolectric's queues of started activities show what each action launched. Each queue read
 * consumes its entry, so the tests read them in the order the launches happen.
 */
package com.jallavio.cropvideo.mycrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;
import com.jallavio.cropvideo.MyCreations;
import com.jallavio.cropvideo.R;
import com.jallavio.cropvideo.audio_changer.AudioChangeActivity;
import com.jallavio.cropvideo.compress.CompressVideo;
import com.jallavio.cropvideo.convertor.VideoConvertor;
import com.jallavio.cropvideo.extractaudio.ExtractActivity;
import com.jallavio.cropvideo.merge.MergeActivity;
import com.jallavio.cropvideo.rotate.RotateVideo;
import com.jallavio.cropvideo.trim.CutterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Both storage permissions are always requested and answered together.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private MainActivity start(boolean granted) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (granted) {
            // Access is granted only after setup, so setup itself always runs without storage
            // access.
            shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        }
        // Drops whatever setup launched, so each test reads only the intents that its own actions
        // start.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** Answers the pending storage request as the system's dialog would. */
    private static void answer(MainActivity activity, int result) {
        // The platform Activity keeps this flag set while a permission request is pending and will
        // not start another one until it is cleared. No real dialog ever returns here, so the test
        // clears the flag itself.
        ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false);
        // Uses request code 333 with one result per permission, both the same.
        activity.onRequestPermissionsResult(333, STORAGE, new int[]{result, result});
    }

    /** Presses a tool button and lets its bounce animation end. */
    private static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Intent pick(MainActivity activity, int id, String path) {
        press(activity, id);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // The picker must be an open-document request with request code 111.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals(111, picker.requestCode);
        // startActivityForResult also lands in the plain started queue, so this discards the
        // picker's own entry. The read below then yields only what the result handler launched, or
        // null if it launched nothing.
        shadow.getNextStartedActivity();
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(path)));
        return shadow.getNextStartedActivity();
    }

    @Test
    public void drawerItemsOpenCreationsAndSendTheirIntents() {
        MainActivity activity = start(true);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        int[] items = {R.id.menu_Creations, R.id.menu_share, R.id.menu_rate, R.id.menu_more};
        String[] expected = {MyCreations.class.getName(), Intent.ACTION_CHOOSER, "market://details?id=com.jallavio.cropvideo",
                "https://play.google.com/store/apps/developer?id=Sample+Studio"};
        for (int i = 0; i < items.length; i++) {
            MenuItem item = nav.getMenu().findItem(items[i]);
            activity.onNavigationItemSelected(item);
            Intent sent = shadowOf(activity).getNextStartedActivity();
            // Creations is checked by its target class, share by the chooser action, and rate and
            // more by their data strings.
            String seen = i == 0 ? sent.getComponent().getClassName() : i == 1 ? sent.getAction() : sent.getDataString();
            assertEquals(expected[i], seen);
        }
    }

    @Test
    public void backAsksForARatingUntilTheUserRates() {
        MainActivity activity = start(true);
        // The first back shows the rating dialog instead of leaving.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The button with id delete opens the market details link and stores "rate" = true in the
        // default shared preferences. The activity stays open afterwards.
        dialog.findViewById(R.id.delete).performClick();
        assertEquals("market://details?id=com.jallavio.cropvideo", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("rate", false));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // With "rate" stored, back finishes the activity at once.
        assertTrue(activity.isFinishing());

        // A new instance reads the same stored flag, so it also leaves on the first back, with no
        // dialog.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }

    @Test
    public void cancelOnTheRatingDialogLeaves() {
        MainActivity activity = start(true);
        activity.onBackPressed();
        // Cancel leaves without rating and without storing the flag.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aToolWithoutStorageAccessAsksAndOpensThePickerOnceGranted() {
        MainActivity activity = start(false);
        // A denial only shows a toast and opens no picker.
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Please Allow the permissions", ShadowToast.getTextOfLatestToast());
        // A denial is not asked again until a tool is pressed.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        press(activity, R.id.trimmer_button);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The pressed tool asks again; Robolectric records the request as an activity started with
        // ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.intent.getAction());
        answer(activity, PackageManager.PERMISSION_GRANTED);
        // Once access is granted, the picker for the tool pressed earlier opens without a second
        // press.
        assertEquals(111, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void aPickedFileOpensThePressedTool() {
        MainActivity activity = start(true);
        int[] buttons = {R.id.img_btn_crop, R.id.trimmer_button, R.id.compressor_button, R.id.mute_audio_button,
                R.id.add_audio_button, R.id.extract_audio_button, R.id.video_convertor, R.id.video_rotate};
        Class<?>[] tools = {CropActivity.class, CutterActivity.class, CompressVideo.class, AudioChangeActivity.class,
                AudioChangeActivity.class, ExtractActivity.class, VideoConvertor.class, RotateVideo.class};
        // Both audio buttons open AudioChangeActivity with type "AChange". The convertor and
        // rotate tools get no type extra, so they read as null.
        String[] types = {"Crop", "trim", "compress", "AChange", "AChange", "eaudio", null, null};
        for (int i = 0; i < buttons.length; i++) {
            Intent tool = pick(activity, buttons[i], "file:///sdcard/clip.mp4");
            assertEquals(tools[i].getName(), tool.getComponent().getClassName());
            assertEquals(types[i], tool.getStringExtra("type"));
            // The file Uri's path is passed on as the plain path "/sdcard/clip.mp4". Only the
            // convertor, at index 6, receives it under "input_path".
            assertEquals("/sdcard/clip.mp4", tool.getStringExtra(i == 6 ? "input_path" : "path"));
        }
        // Creations skips the picker and opens MergeActivity directly.
        press(activity, R.id.img_btn_creations);
        assertEquals(MergeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPickWithoutAPathIsRefused() {
        MainActivity activity = start(true);
        // No provider answers this content Uri, so no file path can be read from it. No tool
        // starts, pick returns null, and the failure toast is shown.
        assertEquals(null, pick(activity, R.id.img_btn_crop, "content://no.such.provider/video/1"));
        assertEquals("Failed to select video", ShadowToast.getTextOfLatestToast());
    }
}

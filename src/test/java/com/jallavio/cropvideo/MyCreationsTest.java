/*
 * Opens MyCreations over real files placed in its folder tree and checks its tabs. The videos tab
 * must list files newest first and skip an unreadable one, an empty tab must show its empty
 * message, and an audio row must open PlayAudio. listOf finds the list of whichever fragment of a
 * type is on the visible page. It waits until that list has an adapter, meaning the folder has
 * been read. The test moves between tabs with the ViewPager and reads each started activity from
 * the activity's shadow.
 */
package com.jallavio.cropvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The list of the tab's fragment, once its folder has been read. */
    private static RecyclerView listOf(MyCreations activity, Class<? extends Fragment> type) throws Exception {
        // A one-element array lets the lambda below store the list it finds.
        final RecyclerView[] list = new RecyclerView[1];
        Media.idleUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // isMenuVisible limits the match to the fragment on the pager's current page.
                if (type.isInstance(fragment) && fragment.getView() != null && fragment.isMenuVisible()) {
                    list[0] = fragment.getView().findViewById(R.id.recyclerView);
                }
            }
            return list[0] != null && list[0].getAdapter() != null;
        });
        return list[0];
    }

    @Test
    public void tabsListTheirFilesNewestFirstAndOpenThem() throws Exception {
        File root = new File(app.getFilesDir(), AppConstants.FOLDER_NAME);
        Media.forgetFileProviderRoots();
        File older = Media.clip(new File(root, "CroppingVideos"), "older.mp4", 160, 120, 1, true);
        File newer = Media.clip(new File(root, "CroppingVideos"), "newer.mp4", 160, 120, 1, true);
        // The older file is stamped 60000 ms, one minute, before the newer one, so the sort has a
        // clear order to keep.
        older.setLastModified(newer.lastModified() - 60000);
        Media.describe(older);
        Media.describe(newer);
        // A file the device cannot read is left out, and the screen stays.
        File broken = new File(root, "CroppingVideos/broken.mp4");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        // The shadow metadata retriever throws for this path, as it would for a file the device
        // cannot parse.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getAbsolutePath()), new IllegalArgumentException("setDataSource failed"));
        File sound = Media.mp3(new File(root, "Extract_Video"), "sound.mp3", 1);

        MyCreations activity = Robolectric.buildActivity(MyCreations.class).setup().get();
        RecyclerView videos = listOf(activity, VideoListFragment.class);
        // Two rows rather than three means the broken file was left out.
        Media.idleUntil(() -> videos.getChildCount() == 2);
        assertFalse(activity.isFinishing());
        // The first row must carry the newer file's path, which shows that the list is sorted
        // newest first.
        videos.getChildAt(0).findViewById(R.id.list_item_video_clicker).performClick();
        assertEquals(newer.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("path"));

        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        Fragment merged = activity.getSupportFragmentManager().getFragments().get(1);
        // No files are written for page 1, so its empty-state text must become visible.
        Media.idleUntil(() -> merged.getView() != null && merged.getView().findViewById(R.id.text_no_images).getVisibility() == View.VISIBLE);

        // Page 6 holds AudioListFragment, whose only row is the sound.mp3 written under
        // Extract_Video.
        pager.setCurrentItem(6);
        RecyclerView sounds = listOf(activity, AudioListFragment.class);
        Media.idleUntil(() -> sounds.getChildCount() == 1);
        View row = sounds.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The tap is sent as raw DOWN and UP touch events 50 ms apart at the row's vertical
        // centre, so the list's own touch handling has to recognise it as a tap.
        sounds.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        sounds.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        android.content.Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayAudio.class.getName(), played.getComponent().getClassName());
        assertEquals(sound.getAbsolutePath(), played.getStringExtra("path"));
    }
}

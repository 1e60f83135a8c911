/*
 * Robolectric checks of list helpers. FileNameAdapter shows the last path segment, and
 * RecyclerItemClickListener turns a tap into a position. Recyclerview1 swaps visibility with an
 * empty view as its adapter's data changes. UriPathHelper turns file and documents Uris into paths
 * or null.
 */
package com.jallavio.cropvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallavio.cropvideo.mycrop.Recyclerview1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Lays the list out at a fixed 480x800; without this, the RecyclerView has no children to
     * inspect.
     */
    private RecyclerView laidOut(RecyclerView list, ArrayList<String> paths) {
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(new FileNameAdapter(app, paths));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void fileNameAdapterShowsLastSegmentAndTapReportsPosition() {
        RecyclerView list = laidOut(new RecyclerView(app),
                new ArrayList<>(Arrays.asList("/storage/x/clip.mp3", "a/b/")));
        assertEquals(2, list.getChildCount());
        assertEquals("clip.mp3", ((TextView) list.getChildAt(0).findViewById(R.id.ringtone_title)).getText());
        assertEquals("b", ((TextView) list.getChildAt(1).findViewById(R.id.ringtone_title)).getText());

        final int[] tapped = {-1};
        list.addOnItemTouchListener(new RecyclerItemClickListener(app, (view, position) -> tapped[0] = position));
        View second = list.getChildAt(1);
        // Aims at the vertical middle of the second row, so the touch lands inside it.
        float y = second.getTop() + second.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        // A down and an up 50 ms apart at the same point count as a single tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals(1, tapped[0]);
    }

    @Test
    public void emptyViewTradesVisibilityWithTheList() {
        Recyclerview1 list = new Recyclerview1(app);
        View empty = new View(app);
        list.setEmptyView(empty);
        ArrayList<String> paths = new ArrayList<>();
        // The adapter is attached with no items, so the empty view shows and the list is gone.
        laidOut(list, paths);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        paths.add("/x/a.mp4");
        // The list object is shared with the adapter, so adding an item and notifying is enough to
        // swap back.
        list.getAdapter().notifyDataSetChanged();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void uriPathHelperMapsFileUrisAndGivesNullForUnknownContent() throws Exception {
        assertEquals("/sdcard/Movies/a.mp4", UriPathHelper.getPath(app, Uri.parse("file:///sdcard/Movies/a.mp4")));
        // A content Uri that no provider answers gives null instead of throwing.
        assertNull(UriPathHelper.getPath(app, Uri.parse("content://no.such.provider/video/3")));

        // The device's Downloads documents provider, whose recent ids are not numbers.
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        // Registering the resolve info makes the package manager report the documents provider, so
        // its Uris count as documents Uris.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        // A raw: document id carries the path itself; an msf: id does not, and gives null.
        assertEquals("/sdcard/Download/a.mp4", UriPathHelper.getPath(app, DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "raw:/sdcard/Download/a.mp4")));
        assertNull(UriPathHelper.getPath(app, DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "msf:12")));
    }
}

/*
 * Tests SelectedVideoAdapter on its own. It is built from parallel lists of paths and duration
 * strings. A bound row must show the duration at its position, and its remove button must pass
 * that position to the listener.
 */
package com.jallavio.cropvideo.merge;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallavio.cropvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SelectedVideoAdapterTest {

    @Test
    public void bindsTheDurationAndReportsTheRemovedPosition() {
        Application app = RuntimeEnvironment.getApplication();
        // Fresh ArrayLists are passed because Arrays.asList returns a fixed-size list. Index i of
        // the first list pairs with index i of the second.
        SelectedVideoAdapter adapter = new SelectedVideoAdapter(app,
                new ArrayList<>(Arrays.asList("/x/a.mp4", "/x/b.mp4")), new ArrayList<>(Arrays.asList("00:02", "00:03")));
        final int[] removed = {-1};
        adapter.setItemRemovedListener(position -> removed[0] = position);
        assertEquals(2, adapter.getItemCount());
        SelectedVideoAdapter.VideoHolder holder = adapter.createViewHolder(new FrameLayout(app), 0);
        // Binding position 1 must show the second duration, "00:03", and make the remove click
        // report 1.
        adapter.bindViewHolder(holder, 1);
        assertEquals("00:03", ((TextView) holder.itemView.findViewById(R.id.duration)).getText().toString());
        View remove = holder.itemView.findViewById(R.id.remove);
        remove.performClick();
        assertEquals(1, removed[0]);
    }
}

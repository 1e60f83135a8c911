/*
 * Binds two parallel lists, file paths and duration texts, into RecyclerView cells. Glide loads
 * each path as a file Uri into the thumbnail, and the duration text comes from the same index.
 * Tapping remove passes the cell's position to the listener given to setItemRemovedListener. The
 * lists are kept by reference, so the owner changes them and then notifies the adapter.
 */
package com.jallavio.cropvideo.merge;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jallavio.cropvideo.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The videos picked for a merge: each square cell shows the clip's thumbnail and duration, and a
 * remove control that tells the ItemRemovedListener its position.
 */
public class SelectedVideoAdapter extends RecyclerView.Adapter<SelectedVideoAdapter.VideoHolder> {

    private final Context context;
    /**
     * Decides the item count; durations may be shorter.
     */
    private final ArrayList<String> paths;
    private final ArrayList<String> durations;
    /**
     * May stay null; taps on remove are then ignored.
     */
    private ItemRemovedListener itemRemovedListener;

    public SelectedVideoAdapter(Context context, ArrayList<String> paths, ArrayList<String> durations) {
        this.context = context;
        this.paths = paths;
        this.durations = durations;
    }

    public void setItemRemovedListener(ItemRemovedListener itemRemovedListener) {
        this.itemRemovedListener = itemRemovedListener;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_video, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, final int position) {
        Glide.with(context).load(Uri.fromFile(new File(paths.get(position)))).into(holder.thumbnail);
        // A missing duration, e.g. three paths but only two durations, leaves the third cell's
        // text empty instead of throwing.
        holder.duration.setText(position < durations.size() ? durations.get(position) : "");
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemRemovedListener != null) {
                    itemRemovedListener.onItemRemoved(position);
                }
            }
        });
    }

    /**
     * Caches the three child views, looked up once per inflated cell.
     */
    static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView duration;
        final View remove;

        VideoHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            duration = view.findViewById(R.id.duration);
            remove = view.findViewById(R.id.remove);
        }
    }
}

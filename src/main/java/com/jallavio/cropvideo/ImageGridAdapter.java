/*
 * Shows each path in a list as a thumbnail in a centred frame sized from the screen, and reports
 * taps to the listener by position. The constructor fixes the item size once from the context's
 * display metrics; GridViewHolder reads that size when it is built, and bindThumbnail has Glide
 * load each file scaled to the same size. The path list is kept by reference, so changes to it by
 * the caller show up in getItemCount.
 */
package com.jallavio.cropvideo;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class ImageGridAdapter extends RecyclerView.Adapter {
    private ArrayList<String> imagePaths;
    private Context context;
    private int selectedPosition;
    private ImageGridAdapter.OnItemClickListener itemClickListener;
    private final DisplayMetrics screenMetrics;
    DisplayMetrics displayMetrics;
    private int imageWidth;
    private int imageHeight;

    @Override
    public int getItemCount() {
        return this.imagePaths.size();
    }

    public ImageGridAdapter.GridViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.c_square_frame_item, parent, false);
        return new ImageGridAdapter.GridViewHolder(itemView);
    }

    public ImageGridAdapter(Context context, ImageGridAdapter.OnItemClickListener listener, ArrayList<String> paths, DisplayMetrics metrics) {
        this.imagePaths = paths;
        this.context = context;
        this.itemClickListener = listener;
        this.screenMetrics = metrics;
        this.displayMetrics = context.getResources().getDisplayMetrics();
        // Example: on a 1080 × 1920 screen the thumbnail is 1080 wide and 1920 / 2.7 = 711 pixels
        // high after truncation.
        this.imageWidth = this.displayMetrics.widthPixels;
        this.imageHeight = (int)((float)this.displayMetrics.heightPixels / 2.7F);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindThumbnail((ImageGridAdapter.GridViewHolder)holder, position);
    }

    public void bindThumbnail(ImageGridAdapter.GridViewHolder holder, final int position) {
        // Paths become file URIs for Glide, and the override makes Glide decode at the item size
        // rather than the image's full size.
        Uri uri = Uri.fromFile(new File(this.imagePaths.get(position)));
        System.out.println("cjkdbcsd        " + this.imageWidth + "-----" + this.imageHeight);
        Glide.with(this.context).load(uri).override(this.imageWidth, this.imageHeight).into(holder.thumbnailView);
        // The click listener is replaced on every bind, so a recycled holder reports the position
        // it was last bound to, captured here as a final value.
        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the tapped position before notifying the listener.
                ImageGridAdapter.this.selectedPosition = position;
                ImageGridAdapter.this.itemClickListener.onItemClick(position);
            }
        });
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailView;
        public View clickableView;
        private final ImageView menuButton;
        private final RelativeLayout videoLayout;
        private final ImageView secondaryThumbnail;

        public GridViewHolder(View itemView) {
            super(itemView);
            this.thumbnailView = itemView.findViewById(R.id.theme_img);
            this.clickableView = itemView.findViewById(R.id.list_item_video_clicker);
            this.menuButton = itemView.findViewById(R.id.menu);
            this.videoLayout = itemView.findViewById(R.id.video_layout);
            // Uses the same view id as thumbnailView, so both fields look up the same ImageView.
            this.secondaryThumbnail = itemView.findViewById(R.id.theme_img);
            // The frame is 30 pixels narrower than the thumbnail width, with 15-pixel margins on
            // each side, so on a 1080-pixel screen it is 1050 wide and with margins fills the
            // width exactly.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ImageGridAdapter.this.imageWidth - 30, ImageGridAdapter.this.imageHeight);
            lp.setMargins(15, 15, 15, 15);
            lp.gravity = Gravity.CENTER;
            this.videoLayout.setLayoutParams(lp);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}

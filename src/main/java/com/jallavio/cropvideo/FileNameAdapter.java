/*
 * Shows a list of path strings in a RecyclerView, with each row displaying only the last
 * "/"-separated part of its path. onCreateViewHolder hands off to inflateHolder and
 * onBindViewHolder hands off to bindFileName. The adapter holds the same list object it was given,
 * so changes to that list appear in rows bound after the change.
 */
package com.jallavio.cropvideo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class FileNameAdapter extends RecyclerView.Adapter {

    private ArrayList<String> items;
    private Context context;

    public FileNameAdapter(Context context, ArrayList<String>dataset) {
        items = dataset;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                            int viewType) {
        // Inflate your custom layout.
        return  inflateHolder(parent, viewType);

    }




    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

       // The cast holds because inflateHolder is the only place that creates holders for this
       // adapter.
       bindFileName((FileNameAdapter.FileNameViewHolder)holder, position);

    }


    public void bindFileName(FileNameAdapter.FileNameViewHolder h, int position) {
        // For "/a/b/clip.mp4" the split gives ["", "a", "b", "clip.mp4"] and the last element is
        // shown. Trailing empty strings are dropped, so "a/b/" shows "b".
        String [] arrOfStr = items.get(position).split("/");
        String suffix=arrOfStr[arrOfStr.length-1];
        h.titleView.setText(suffix);


    }

    public FileNameViewHolder inflateHolder(ViewGroup p, int viewType) {
        // Passing false for attachToRoot leaves it to RecyclerView to attach the row, while parent
        // still supplies the layout params.
        View v = LayoutInflater.from(p.getContext()).inflate(
                R.layout.square_frame_item6, p, false);
        return new FileNameViewHolder(v);
    }

    public class FileNameViewHolder extends RecyclerView.ViewHolder {


        TextView titleView;


        public FileNameViewHolder(View view) {
            super(view);


            titleView = view.findViewById(R.id.ringtone_title);


        }
    }


}

/*
 * Lists the .mp4 files of one folder, newest first, in a single-column grid, and opens PlayVideo
 * for the item tapped. newInstance stores the folder path and tab position as arguments.
 * onCreateView reads them back and starts LoadVideosTask, which fills videoPaths through
 * loadVideos off the main thread and then shows either the empty-state text or an
 * ImageGridAdapter. Taps come back to onItemClick as indexes into videoPaths, so the adapter and
 * this field must hold the same list.
 */
package com.jallavio.cropvideo;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class VideoListFragment extends Fragment implements ImageGridAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private TextView noImagesText;
    private DisplayMetrics displayMetrics;
    private ImageGridAdapter adapter;
    /**
     * loadVideos replaces this list, and the adapter built afterwards receives the new one.
     */
    private ArrayList<String> videoPaths = new ArrayList<>();
    private String folderPath;
    private int position;

    /**
     * The arguments Bundle is restored by the framework when it recreates the fragment;
     * onCreateView reads it back under the keys "path" and "position".
     */
    public static VideoListFragment newInstance(String path, int position) {
        VideoListFragment f = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putInt("position", position);
        f.setArguments(args);

        return f;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_one, container, false);

        // getArguments is only non-null for fragments created through newInstance.
        folderPath= getArguments().getString("path");
        position= getArguments().getInt("position");

        recyclerView = rootView.findViewById(R.id.recyclerView);
        noImagesText = rootView.findViewById(R.id.text_no_images);
        displayMetrics = new DisplayMetrics();
        // The folder scan runs in the background and the list is shown in onPostExecute, so
        // recyclerView and noImagesText must be assigned before this line.
        new LoadVideosTask().execute();
        return rootView;
    }


    @Override
    public void onItemClick(int position) {

        // This position is the adapter index passed in by ImageGridAdapter, not the tab-position
        // field.
        Intent intent = new Intent(getActivity(), PlayVideo.class);
        intent.putExtra("path", videoPaths.get(position));
        // PlayVideo is started for a result with request code 212.
        startActivityForResult(intent, 212);
    }

    /**
     * Runs on the worker thread of LoadVideosTask, so it must not touch views.
     */
    public void loadVideos() {
        // Clearing first also empties the old list object that an earlier adapter may still hold;
        // the new list then goes to the next adapter.
        videoPaths.clear();
        videoPaths = new ArrayList<String>();
        File file = new File(folderPath);
        // listFiles returns null when the path is not a readable directory; creating the folder
        // first makes a new folder list as an empty array.
        file.mkdirs();
        File[] files = file.listFiles();
        if (files != null) {
            // Newest files first
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {

                    if (o1.lastModified() > o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() < o2.lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

            });
        }
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                try {
                    // The match is case-sensitive and can fall anywhere in the path, so "a.MP4" is
                    // skipped and "a.mp4.part" is tried.
                    if (files[i].getAbsolutePath().contains(".mp4")) {

                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        // A file the retriever cannot open throws here, and the catch below moves
                        // on to the next file.
                        retriever.setDataSource(files[i].getAbsolutePath());
                        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                        retriever.release();

                        // A file with no duration metadata is left out of the list.
                        if (time != null) {
                            // A value of "83000" gives 83000 ms, and a non-numeric value throws
                            // NumberFormatException, which the catch handles.
                            long timeInmillisec = Long.parseLong(time);

                            // Of this object, only the path reaches videoPaths.
                            VideoInfo videoInfo = new VideoInfo();
                            videoInfo.duration = timeInmillisec;
                            videoInfo.path = files[i].getAbsolutePath();
                            videoInfo.title = title;

                            if (new File(videoInfo.path).exists()) {
                                videoPaths.add(videoInfo.path);
                            }
                        }

                    }

                } catch (Exception e) {
                    // A file that cannot be read is left out, and the loop goes on to the next file.
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * doInBackground runs off the main thread and onPostExecute runs on it, so the views are
     * touched only in onPostExecute.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... args) {
            videoPaths.clear();
            loadVideos();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            System.out.println("aaaa Post "+ videoPaths.size());


            System.out.println("jcsdbvk      "+videoPaths.size());
            // With no videos, only the empty-state text stays visible, though the adapter is still
            // attached below.
            if (videoPaths.size() == 0) {
                noImagesText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            } else {
                noImagesText.setVisibility(View.INVISIBLE);
            }
            adapter = new ImageGridAdapter(getActivity(), VideoListFragment.this, videoPaths, displayMetrics);
            // A span count of 1 lays the grid out as a single column.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}

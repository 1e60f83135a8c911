/*
 * Lists the .mp3 and .aac files in the app's Extract_Video folder, newest first, and opens a
 * tapped one in PlayAudio. onCreateView starts LoadAudioTask, whose background step returns at
 * once, so the folder scan in loadAudioFiles and the building of the one-column list both run in
 * onPostExecute on the main thread. audioPaths is the shared state: each scan refills it, and taps
 * read it by position, so the adapter must be built from it only after the scan.
 */
package com.jallavio.cropvideo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class AudioListFragment extends Fragment implements ImageGridAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private ArrayList<String> audioPaths = new ArrayList<>();
    private DisplayMetrics metrics;
    FileNameAdapter audioAdapter;
    private TextView emptyText;
    private File storageDir;

    public static AudioListFragment newInstance() {
        return new AudioListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one2, container, false);
        this.recyclerView = view.findViewById(R.id.recyclerView);
        this.emptyText = view.findViewById(R.id.text_no_images);
        this.metrics = new DisplayMetrics();
        // The task must start after recyclerView and emptyText are bound, because its post-execute
        // step writes to both.
        new LoadAudioTask().execute();
        return view;
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this.getActivity(), PlayAudio.class);
        File file = new File(this.audioPaths.get(position));
        // On API levels above 22 the file is wrapped as a content URI from the app's FileProvider
        // authority; on older levels a plain file URI is used.
        Uri uri = Build.VERSION.SDK_INT > 22 ? FileProvider.getUriForFile(this.getActivity(), "com.jallavio.cropvideo.fileprovider", file) : Uri.fromFile(file);
        List<ResolveInfo> activities = this.getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : activities) {
            String packageName = info.activityInfo.packageName;
            // Grants read and write on that URI to every package whose activity resolves the
            // explicit PlayAudio intent.
            this.getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // PlayAudio receives the absolute path string in the "path" extra, not the URI built
        // above.
        intent.putExtra("path", this.audioPaths.get(position));
        // Request code 212 marks launches from this callback; the touch listener in showAudioList
        // uses 101.
        this.startActivityForResult(intent, 212);
    }


    public void loadAudioFiles() {
        this.audioPaths.clear();
        // A new list replaces the old one, so an adapter built before this call keeps the old
        // list; showAudioList creates its adapter only after calling this method.
        this.audioPaths = new ArrayList<>();
        // Uses the external storage root when it is mounted, otherwise the app's private files
        // directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            this.storageDir = Environment.getExternalStorageDirectory();
        } else {
            this.storageDir = this.getActivity().getFilesDir();
        }

        File dir = new File(this.storageDir.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/Extract_Video/");
        // mkdirs creates the folder on first run, so listFiles then sees an empty folder rather
        // than a missing one.
        dir.mkdirs();
        File[] files = dir.listFiles();
        // The folder may be unreadable, e.g. without storage permission.
        if (files == null) {
            return;
        }
        // Newest files first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                // Example: for files stamped 200 and 100 the comparator returns -1, so the file
                // stamped 200 comes first; equal stamps return 0.
                if (first.lastModified() > second.lastModified()) {
                    return -1;
                } else {
                    return first.lastModified() < second.lastModified() ? 1 : 0;
                }
            }
        });
        for (File file : files) {
            // The suffix test is case-sensitive, so a name ending in ".MP3" is not listed; files
            // with any other ending are skipped.
            if (file.getAbsolutePath().endsWith(".mp3") || file.getAbsolutePath().endsWith(".aac")) {
                this.audioPaths.add(file.getAbsolutePath());
            }
        }


    }

    /**
     * doInBackground delegates to doInBackgroundWork and onPostExecute to showAudioList, so the
     * scan and the list setup happen on the main thread after the task finishes.
     */
    private class LoadAudioTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackgroundWork(Void... voids) {
            return null;
        }

        /**
         * Rescans the folder, then toggles the empty message and builds a fresh FileNameAdapter on
         * a one-column GridLayoutManager.
         */
        protected void showAudioList(Void result) {
            AudioListFragment.this.audioPaths.clear();
            AudioListFragment.this.loadAudioFiles();
            System.out.println("aaaa Post " + AudioListFragment.this.audioPaths.size());
            System.out.println("jcsdbvk      " + AudioListFragment.this.audioPaths.size());

            // With no files the empty text is shown and the list hidden; otherwise only the empty
            // text is hidden.
            if (AudioListFragment.this.audioPaths.size() == 0) {
                AudioListFragment.this.emptyText.setVisibility(View.VISIBLE);
                AudioListFragment.this.recyclerView.setVisibility(View.INVISIBLE);
            } else {
                AudioListFragment.this.emptyText.setVisibility(View.INVISIBLE);
            }

            AudioListFragment.this.audioAdapter = new FileNameAdapter(AudioListFragment.this.getActivity(), AudioListFragment.this.audioPaths);
            GridLayoutManager layoutManager = new GridLayoutManager(AudioListFragment.this.getActivity().getApplicationContext(), 1);
            AudioListFragment.this.recyclerView.setLayoutManager(layoutManager);
            AudioListFragment.this.recyclerView.setAdapter(AudioListFragment.this.audioAdapter);
            AudioListFragment.this.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(AudioListFragment.this.getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(AudioListFragment.this.getActivity(), PlayAudio.class);
                    // position indexes audioPaths, the same list the adapter was built from, so
                    // the two must stay in step.
                    File file = new File(AudioListFragment.this.audioPaths.get(position));
                    Uri uri = Build.VERSION.SDK_INT > 22 ? FileProvider.getUriForFile(AudioListFragment.this.getActivity(), "com.jallavio.cropvideo.fileprovider", file) : Uri.fromFile(file);
                    List<ResolveInfo> activities = AudioListFragment.this.getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo info : activities) {
                        String packageName = info.activityInfo.packageName;
                        AudioListFragment.this.getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }

                    intent.putExtra("path", AudioListFragment.this.audioPaths.get(position));
                    // Same launch as onItemClick, but with request code 101.
                    AudioListFragment.this.startActivityForResult(intent, 101);
                }
            }));
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return doInBackgroundWork(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            showAudioList(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}

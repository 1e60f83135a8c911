/*
 * Builds the fragment for each tab. Position 6 gets an AudioListFragment, and each other position
 * gets a VideoListFragment that lists its own output folder under the app folder. getItem picks
 * the storage root on every call: external storage when it is mounted, otherwise the app's private
 * files directory. getCount and getPageTitle both read tabTitles.
 */
package com.jallavio.cropvideo;

import android.content.Context;
import android.os.Environment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import java.io.File;

/**
 * Supplies one fragment per tab; getCount() returns tabTitles.length, so the switch must cover positions
 * 0 to 8 in the same order as tabTitles.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * A title's index is its tab position, so "Video To Mp3" at index 6 matches the audio case in
     * getItem.
     */
    String[] tabTitles = {"Crop Video","Merge Video","Trim Video","Compress Video","Mute Video","Add Audio","Video To Mp3","Video Convertor","Rotate Video"};
    private Context context;

    /**
     * The context is kept only for the getFilesDir fallback when external storage is not mounted.
     */
    TabPagerAdapter(androidx.fragment.app.FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }


    @Override
    public Fragment getItem(int position) {

        File root;
        // A fragment built while storage is unmounted lists a folder under the files directory,
        // not under external storage.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            root = Environment.getExternalStorageDirectory();
        } else root = context.getFilesDir();

        // Depending on the position (which fragment you are on), load a different fragment
        switch(position){
            case 0:
                // Each video tab lists "<root>/<AppConstants.FOLDER_NAME>/<folder>/" with a trailing slash,
                // so its folder name must match wherever that tab writes its output.
                return VideoListFragment.newInstance(root.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/CroppingVideos/",position);

            case 1:
                return VideoListFragment.newInstance(root.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/merge_video/",position);
            case 2:
                return VideoListFragment.newInstance(root.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/Trim_Video/",position);
            case 3:
                return VideoListFragment.newInstance(root.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/CompressVideo/",position);
            case 4:
                return VideoListFragment.newInstance(root.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/Mute_Video/",position);
            case 5:
                return VideoListFragment.newInstance(root.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/Audio_Video/",position);
            // This tab takes no folder path; it is built by AudioListFragment alone.
            case 6:
                return AudioListFragment.newInstance();
            case 7:
                return VideoListFragment.newInstance(root.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/ConvertedVideos/",position);
            case 8:
                return VideoListFragment.newInstance(root.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/Rotate_Video/",position);
            // Any position outside 0 to 8 falls back to the crop folder, tagged with position 0.
            default:
                return VideoListFragment.newInstance(root.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/CroppingVideos/",0);
        }

    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 8 throws ArrayIndexOutOfBoundsException here.
        return tabTitles[position];
    }

}

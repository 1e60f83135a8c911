/*
 * VideoView that tells an optional listener after each start or pause call, so play controls can
 * follow the playback state.
 */
package com.jallavio.cropvideo.mycrop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoView1 extends VideoView {
    PlayPauseListener listener;

    public VideoView1(Context context) {
        super(context);
    }

    public VideoView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The callback fires after the superclass call, so the listener sees the already paused state;
     * with no listener set, it is skipped.
     */
    @Override
    public void pause() {
        super.pause();
        if(listener!=null)
            listener.onVideoPause();

    }

    @Override
    public void start() {
        super.start();
        if(listener!=null)
            listener.onPlay();

    }
    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setOnPlayPauseListner(PlayPauseListener listener){
        this.listener=listener;
    }
     public interface  PlayPauseListener{
        void onVideoPause();
        void onPlay();
    }
}

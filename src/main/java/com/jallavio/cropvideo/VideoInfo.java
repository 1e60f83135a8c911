/*
 * Carries a video's path, its duration in milliseconds and its title. Being Serializable lets it
 * travel in a Bundle.
 */
package com.jallavio.cropvideo;

import java.io.Serializable;

public class VideoInfo implements Serializable {

    public String path;
    public long duration;
    public String title;

}

/*
 * Checked exception carrying a message; SavingActivity catches it from checkAvailability and shows
 * the error dialog.
 */
package com.jallavio.cropvideo.ffmpeg.errors;

public class UnavailableException extends Exception {

    public UnavailableException(String msg){
        super(msg);
    }
}

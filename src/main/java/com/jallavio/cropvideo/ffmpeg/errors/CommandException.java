/*
 * Checked exception carrying a message; SavingActivity catches it from runner.run and shows a
 * failure toast.
 */
package com.jallavio.cropvideo.ffmpeg.errors;

public class CommandException extends Exception {

    public CommandException(String message) {
        super(message);
    }
}

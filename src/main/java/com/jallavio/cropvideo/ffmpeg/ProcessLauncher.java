/*
 * Starts a command array through Runtime.exec and returns the Process, or null when launching
 * throws IOException.
 */
package com.jallavio.cropvideo.ffmpeg;

import java.io.IOException;

class ProcessLauncher {

    Process execute(String cmd[]) {
        Process process = null;
        try {
            Runtime rt = Runtime.getRuntime();
            process = rt.exec(cmd);
        } catch (IOException e) {
        }
        return process;
    }
}

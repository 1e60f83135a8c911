/*
 * Single-method callback signalling, without arguments, that something has become ready.
 */
package com.jallavio.cropvideo.listeners;

public interface ReadyCallback {
    void onReady();
}

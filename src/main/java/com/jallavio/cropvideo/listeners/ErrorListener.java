/*
 * Single-method callback through which a failure is reported as text.
 */
package com.jallavio.cropvideo.listeners;

public interface ErrorListener {
    void onError(String message);
}

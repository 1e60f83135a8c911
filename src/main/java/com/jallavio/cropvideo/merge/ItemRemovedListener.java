/*
 * Callback that receives the position of a removed list item.
 */
package com.jallavio.cropvideo.merge;

public interface ItemRemovedListener {

    public void onItemRemoved(int position);
}

package com.weldefen.tinnitus.display;

/**
 * Listener notified when the player starts rendering.
 */
public interface PlaybackListener {

    /**
     * Called from the player's info callback once a video frame is reported rendered.
     */
    public void onRenderStart();

}

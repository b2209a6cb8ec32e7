package com.weldefen.tinnitus.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import lombok.SneakyThrows;

/**
 * Class for video related handling. Can be used to prepare player along with surface view onto
 * screen "prepare()".
 * play() - starts rendering and showing of video on torwards surface view.
 * pause() - pauses player.
 * stop() - stops player simply.
 * release() Kills control and connection to view and player.
 */
public class SurfaceVideoPlayer implements SurfaceHolder.Callback {
    Context context;
    SurfaceHolder surfaceHolder = null;
    SurfaceView surfaceView;
    Uri videoUri;
    MediaPlayer player = null;
    boolean prepared = false;
    MediaMetadataRetriever metadataRetriever;


    PlaybackListener listener;

    public SurfaceVideoPlayer(final SurfaceView _sv, Uri _vidUri, final PlaybackListener _listener, Context _c) {
        context = _c;
        surfaceView = _sv;
        listener = _listener;

        metadataRetriever = new MediaMetadataRetriever();
        // The retriever is bound to the video once and is used only by captureFrame.
        metadataRetriever.setDataSource(context, _vidUri);

        videoUri = _vidUri;
    }


    /**
     * Setups media player on surface view
     */
    public void prepare() {
        // Releases any earlier player first, so prepare() can be called repeatedly.
        releasePlayer();

        surfaceView.getHolder().addCallback(this);
        player = android.media.MediaPlayer.create(context, videoUri);
        player.setLooping(true);

        // If the surface already exists, attach it now; otherwise surfaceCreated attaches it.
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }

        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer _mp) {
                player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                        boolean hasRenderedFrame = false;
                        // Detect rendering and implication of first frame rendering on screen
                        if (what == android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            prepared = true;
                            listener.onRenderStart();
                            hasRenderedFrame = true;
                        }

                        return hasRenderedFrame;
                    }
                });
            }
        });
    }

    /**
     * Starts media playing, resetting if neccessary.
     */
    public void play() {
        try {
            player.start();
        } catch (IllegalStateException ex) {
            // A start from the wrong state rebuilds the player and tries once more; a second
            // failure propagates.
            prepare();
            player.start();
        }
    }

    /**
     * Pauses playback
     */
    public void pause() {
       if(player != null)
       {
           try {
               player.pause();
           } catch (IllegalStateException ex) {
               ex.printStackTrace();
           }
       }
    }

    /**
     * Stops playback
     */
    public void stop() {
        player.stop();
    }

    /**
     * Extracts frame at current position.
     * @return Bitmap or null
     */
    public Bitmap captureFrame() {

        // Get frame
        Bitmap bm = null;
        try
        {
            int currPos = player.getCurrentPosition();
            // The position is in milliseconds and getFrameAtTime takes microseconds, so 1500 ms
            // becomes 1500000. OPTION_PREVIOUS_SYNC takes the sync frame at or before that time.
            bm = metadataRetriever.getFrameAtTime(currPos*1000L, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
        }
        catch(IllegalStateException e)
        {
            // thrown when trying to extract frame when player isnt initialized
            bm=null;
        }
        return bm;
    }

    /**
     * Releases player from being holded and connections removed.
     */
    @SneakyThrows
    public void release() {
        releasePlayer();

        if (metadataRetriever != null) {
            metadataRetriever.release();
            metadataRetriever = null;
        }
        surfaceView = null;
    }


    /**
     * Removes connection to object and releases players resources.
     */
    private void releasePlayer() {
        prepared = false;

        if (player != null) {
            try{
                // Runs stop, reset and release in that order. A wrong-state exception is logged,
                // and the player is still released and the field cleared below.
                player.stop();
                player.reset();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            } finally {
                player.release();
            }
        }

        player = null;
    }


    @Override
    public void surfaceCreated(SurfaceHolder _holder) {
        // The holder is kept so later prepare() calls can attach it; before prepare() or after
        // release() there is no player to attach it to yet.
        if (player != null) player.setDisplay(_holder);
        surfaceHolder = _holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder _arg0) {
        // Forgets the holder so a later prepare() does not attach a destroyed surface.
        surfaceHolder = null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder _arg0, int _arg1, int _arg2, int _arg3) { }
}

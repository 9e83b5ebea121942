package com.dradetro.socialista.epf;

import android.content.Context;
import android.view.SurfaceView;

import androidx.media3.exoplayer.ExoPlayer;

import com.dradetro.socialista.epf.filter.GlFilter;

/*
 * Stand-in for the GL player view (a GLSurfaceView drawing the player's frames through the chosen
 * filter); no GL renderer is rebuilt here. The player draws straight into this SurfaceView, so the
 * video shows unfiltered; the filter is kept.
 */
public class EPlayerView extends SurfaceView {
    private ExoPlayer player;
    private GlFilter glFilter;

    public EPlayerView(Context context) {
        super(context);
    }

    public EPlayerView setSimpleExoPlayer(ExoPlayer player) {
        if (this.player != null) {
            this.player.clearVideoSurfaceView(this);
        }
        this.player = player;
        if (player != null) {
            player.setVideoSurfaceView(this);
        }
        return this;
    }

    public void setGlFilter(GlFilter glFilter) {
        this.glFilter = glFilter;
    }

    /**
     * The GL view starts its render thread here; the surface needs nothing.
     */
    public void onResume() {
    }
}

package com.dradetro.socialista.epf.filter;

/*
 * Stand-in for the GL shader filter of the video preview and export renderer; no GL renderer is
 * rebuilt here. The filter is kept and handed on (EPlayerView, GPUMp4Composer), and it keeps the
 * level set through the filter seek bar, where the GL filter would set its shader uniform.
 */
public class GlFilter {
    private float level;

    public void setLevel(float level) {
        this.level = level;
    }
}

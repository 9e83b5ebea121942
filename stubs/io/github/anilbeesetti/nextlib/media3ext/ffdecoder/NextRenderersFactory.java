package io.github.anilbeesetti.nextlib.media3ext.ffdecoder;

import android.content.Context;

import androidx.media3.exoplayer.DefaultRenderersFactory;

/*
 * Stands in for NextRenderersFactory of nextlib-media3ext (media3 renderers with FFmpeg decoders),
 * a library not served. It is media3's DefaultRenderersFactory: the platform decoders play the
 * media.
 */
public class NextRenderersFactory extends DefaultRenderersFactory {

    public NextRenderersFactory(Context context) {
        super(context);
    }
}

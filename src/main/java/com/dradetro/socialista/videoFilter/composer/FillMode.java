package com.dradetro.socialista.videoFilter.composer;

/**
 * How the source frame fills the output frame: whole frame inside it (FIT) or filling it and
 * cutting the overflow (CROP).
 */
public enum FillMode {
    PRESERVE_ASPECT_FIT,
    PRESERVE_ASPECT_CROP
}

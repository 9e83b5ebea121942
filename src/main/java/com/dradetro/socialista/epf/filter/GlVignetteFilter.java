package com.dradetro.socialista.epf.filter;

/*
 * Stand-in for the GL vignette shader filter; no GL renderer is rebuilt here.
 */
public class GlVignetteFilter extends GlFilter {
}

package com.dradetro.socialista.epf.filter;

/*
 * Stand-in for the GL monochrome shader filter; no GL renderer is rebuilt here.
 */
public class GlMonochromeFilter extends GlFilter {
}

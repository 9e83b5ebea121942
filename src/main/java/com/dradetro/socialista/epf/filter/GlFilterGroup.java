package com.dradetro.socialista.epf.filter;

import java.util.Arrays;
import java.util.List;

/*
 * Stand-in for the GL filter chain (each filter drawn in turn); no GL renderer is rebuilt here.
 * It keeps its filters in order.
 */
public class GlFilterGroup extends GlFilter {
    private final List<GlFilter> filters;

    public GlFilterGroup(GlFilter... glFilters) {
        filters = Arrays.asList(glFilters);
    }
}

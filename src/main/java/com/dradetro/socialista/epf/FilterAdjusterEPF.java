package com.dradetro.socialista.epf;

import com.dradetro.socialista.epf.filter.GlFilter;

/**
 * Applies the filter seek bar's value (0 to 100) to a filter.
 */
public interface FilterAdjusterEPF {
    void adjust(GlFilter filter, int percentage);
}

/*
 * Static helpers that each make one call on a platform or library object and hand back its result,
 * if any. Three return new builders for ad measurement and topics requests, one returns a job
 * content-trigger URI, three assign a field on BitmapFactory.Options, and one forwards styled
 * attributes to a ViewPager2. No state is shared, so calls need no order.
 */
package androidx.tracing;

import android.adservices.measurement.WebSourceRegistrationRequest;
import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.adservices.topics.GetTopicsRequest;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * The builder is returned unbuilt, so the caller must still call build() on it.
     */
    public static WebSourceRegistrationRequest.Builder m(List sourceRegistrationRequests, Uri topOriginUri) {
        return new WebSourceRegistrationRequest.Builder(sourceRegistrationRequests, topOriginUri);
    }

    public static WebTriggerRegistrationRequest.Builder m_2(List triggerRegistrationRequest, Uri destination) {
        return new WebTriggerRegistrationRequest.Builder(triggerRegistrationRequest, destination);
    }

    public static GetTopicsRequest.Builder m() {
        return new GetTopicsRequest.Builder();
    }

    public static JobInfo.TriggerContentUri m(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    public static void m_3() {
    }

    public static void m(BitmapFactory.Options options, Bitmap.Config config) {
        options.outConfig = config;
    }

    /**
     * Sets the requested decode color space, whereas m$1 with the same parameters assigns the
     * output field outColorSpace.
     */
    public static void m(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    /**
     * Passes all six arguments through unchanged, in the same order.
     */
    public static void m(ViewPager2 viewPager2, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        viewPager2.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    public static void m$1() {
    }

    public static void m$1(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.outColorSpace = colorSpace;
    }

    public static void m$2() {
    }

    public static void m$3() {
    }

    public Trace$$ExternalSyntheticApiModelOutline0() {
    }
}

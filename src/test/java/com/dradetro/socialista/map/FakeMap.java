/*
 * Answers the calls of a GoogleMap with one InvocationHandler shared by the dynamic proxies it
 * makes for the map delegate, the two factories and any interface a call returns. Answers are
 * chosen by method name first, then by return type, so most calls get a plain default. The handler
 * keeps the camera's centre and zoom, the listeners the screen registers and the markers it adds;
 * a test calls pinchTo to replay a camera gesture through the saved listeners and tapLastMarker to
 * fire the saved marker-click listener.
 */
package com.dradetro.socialista.map;

import android.graphics.Point;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers a GoogleMap's calls in place of the map service, which no machine here has (under
 * Robolectric getMapAsync never answers): the camera stays on the centre at zoom 14 (till a pinch), the screen
 * pixel (x, y) lies at centre + (-y, x) * STEP degrees, and the markers added are kept so a test can
 * tap one as a finger would.
 */
final class FakeMap implements InvocationHandler {
    /**
     * Degrees per screen pixel: pixel (100, 300) maps to the centre's latitude minus 0.03 and
     * longitude plus 0.01.
     */
    static final double STEP = 1e-4;
    final GoogleMap map;
    final List<Object> markers = new ArrayList<>();
    private final LatLng centre;
    private Object markerClickListener;
    /**
     * Keyed by setter name; each value holds the setter's parameter type and the listener passed
     * in, which tell uses to call it back.
     */
    private final Map<String, Object[]> listeners = new HashMap<>();
    private float zoom = 14;

    FakeMap(LatLng centre) {
        this.centre = centre;
        // Each proxy routes every call made on it to invoke below.
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza(proxy(zzi.class));
        map = new GoogleMap(proxy(IGoogleMapDelegate.class));
    }

    private <T> T proxy(Class<T> type) {
        // All proxies share this handler, so state set through one of them, such as a listener or
        // a marker, is seen by all.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    @Override
    public Object invoke(Object self, Method method, Object[] args) {
        String name = method.getName();
        Class<?> type = method.getReturnType();
        if (name.equals("setOnMarkerClickListener")) markerClickListener = args[0];
        // Only the last listener per setter is kept, replacing any earlier one.
        if (name.startsWith("setOnCamera")) listeners.put(name, new Object[]{method.getParameterTypes()[0], args[0]});
        if (name.equals("fromScreenLocation")) {
            Point p = (Point) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
            return new LatLng(centre.latitude - p.y * STEP, centre.longitude + p.x * STEP);
        }
        if (type == CameraPosition.class) return CameraPosition.fromLatLngZoom(centre, zoom);
        if (type == VisibleRegion.class) {
            // Half-width of the visible square in degrees, doubling per zoom level out: 0.05 at
            // zoom 14, and 0.05 × 2^5 = 1.6 at zoom 9.
            double half = 0.05 * Math.pow(2, 14 - zoom);
            LatLng nearLeft = new LatLng(centre.latitude - half, centre.longitude - half), farRight = new LatLng(centre.latitude + half, centre.longitude + half);
            return new VisibleRegion(nearLeft, new LatLng(nearLeft.latitude, farRight.longitude), new LatLng(farRight.latitude, nearLeft.longitude),
                    farRight, new LatLngBounds(nearLeft, farRight));
        }
        // Wraps the first argument, or the method name when there are none, so unwrapping later
        // gives back what went in.
        if (type == IObjectWrapper.class) return ObjectWrapper.wrap(args == null ? name : args[0]);
        // Boolean answers are true only for a one-argument call whose argument is this very proxy,
        // so equals holds by identity alone and any other boolean query answers false.
        if (type == boolean.class) return args != null && args.length == 1 && args[0] == self;
        // Int answers use the proxy's identity, which keeps hashCode in step with the equals rule
        // above.
        if (type == int.class) return System.identityHashCode(self);
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == long.class) return 0L;
        if (type == String.class) return name;
        // A returned interface gets a fresh proxy; those from addMarker are recorded in order so
        // the last one can be tapped.
        if (type.isInterface()) {
            Object made = proxy(type);
            if (name.equals("addMarker")) markers.add(made);
            return made;
        }
        // Void methods and any other return type get null.
        return null;
    }

    /** A pinch gesture to the zoom: the camera starts moving, lands there, then is idle. */
    void pinchTo(float to) throws Exception {
        tell("setOnCameraMoveStartedListener", GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        zoom = to;
        tell("setOnCameraIdleListener");
    }

    /**
     * Calls the first declared method of the registered listener's interface; the setter must have
     * been called first, or the map lookup gives null and this throws.
     */
    private void tell(String setter, Object... args) throws Exception {
        Object[] listener = listeners.get(setter);
        ((Class<?>) listener[0]).getDeclaredMethods()[0].invoke(listener[1], args);
    }

    /** Taps the marker added last. */
    void tapLastMarker() throws Exception {
        // Needs at least one marker added.
        Object marker = markers.get(markers.size() - 1);
        for (Method m : markerClickListener.getClass().getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            // Looks for a one-parameter method that accepts the marker proxy; excluding Object
            // skips equals, which would accept it too.
            if (p.length == 1 && p[0] != Object.class && p[0].isInstance(marker)) {
                // The listener's class may not be public, so the method is made accessible before
                // the call.
                m.setAccessible(true);
                m.invoke(markerClickListener, marker);
                return;
            }
        }
        throw new AssertionError("no marker click listener");
    }
}

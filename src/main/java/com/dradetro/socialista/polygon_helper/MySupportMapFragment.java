package com.dradetro.socialista.polygon_helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A SupportMapFragment whose map view sits inside a MapWrapperLayout, so a drag listener sees
 * every touch on the map. A listener set before the view exists is applied when it is created.
 */
public class MySupportMapFragment extends SupportMapFragment {

    private MapWrapperLayout mMapWrapperLayout;
    private MapWrapperLayout.OnDragListener mOnDragListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View originalContentView = super.onCreateView(inflater, container, savedInstanceState);
        mMapWrapperLayout = new MapWrapperLayout(requireActivity());
        mMapWrapperLayout.addView(originalContentView);
        mMapWrapperLayout.setOnDragListener(mOnDragListener);
        return mMapWrapperLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMapWrapperLayout = null;
    }

    public void setOnDragListener(MapWrapperLayout.OnDragListener onDragListener) {
        mOnDragListener = onDragListener;
        if (mMapWrapperLayout != null) {
            mMapWrapperLayout.setOnDragListener(onDragListener);
        }
    }
}

/*
 * Stand-in for Google Maps (play-services-maps), which cannot run under Robolectric: only the
 * members this app calls. Markers are plain views a user can tap; see MapView.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A plain map surface: a RelativeLayout holding a view with id 1 and the control view with id 4
 * (the ids the app looks up to move the map controls), and one view per marker.
 */
public class MapView extends FrameLayout {
    final RelativeLayout surface;
    private GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
        surface = new RelativeLayout(context);
        View tiles = new View(context);
        tiles.setId(1);
        View controls = new View(context);
        controls.setId(4);
        surface.addView(tiles, new RelativeLayout.LayoutParams(1, 1));
        surface.addView(controls, new RelativeLayout.LayoutParams(1, 1));
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Lifecycle calls after this do nothing, unlike the real view's.
     */
    public void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap(this);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }
}

/*
 * Stand-in for Google Maps (play-services-maps), which cannot run under Robolectric: only the
 * members this app calls. Markers are plain views a user can tap; see MapView.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map: markers become image views on the MapView, placed around the camera target. Tapping a
 * marker shows the adapter's info window, tapping the window reaches the click listener, and
 * showing another window or tapping the map closes the open one.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private InfoWindowAdapter adapter;
    private OnInfoWindowClickListener clickListener;
    private OnInfoWindowCloseListener closeListener;
    private Marker shown;
    private View infoWindow;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
        mapView.surface.setOnClickListener(v -> hideInfoWindow());
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView view = new ImageView(mapView.getContext());
        Marker marker = new Marker(view, options);
        view.setOnClickListener(v -> showInfoWindow(marker));
        mapView.surface.addView(view, new RelativeLayout.LayoutParams(48, 48));
        place(marker);
        return marker;
    }

    /**
     * Jumps to the new camera at once, with no animation, unlike the real map.
     */
    public void animateCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        for (int i = 0; i < mapView.surface.getChildCount(); i++) {
            if (mapView.surface.getChildAt(i).getTag() instanceof Marker) {
                place((Marker) mapView.surface.getChildAt(i).getTag());
            }
        }
    }

    private void place(Marker marker) {
        // Positions scale linearly with longitude and latitude, at 256·2^zoom pixels per 360
        // degrees. The real map uses the Mercator projection, so markers away from the target's
        // latitude land elsewhere than it would draw them.
        double scale = 256 * Math.pow(2, zoom) / 360;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) marker.getView().getLayoutParams();
        params.leftMargin = (int) (mapView.getWidth() / 2 + (marker.getPosition().longitude - target.longitude) * scale);
        params.topMargin = (int) (mapView.getHeight() / 2 - (marker.getPosition().latitude - target.latitude) * scale);
        marker.getView().setLayoutParams(params);
    }

    private void showInfoWindow(Marker marker) {
        hideInfoWindow();
        View window = adapter == null ? null : adapter.getInfoWindow(marker);
        if (window == null && adapter != null) {
            window = adapter.getInfoContents(marker);
        }
        if (window == null) {
            return;
        }
        shown = marker;
        infoWindow = window;
        window.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onInfoWindowClick(marker);
            }
        });
        // The window sits at the MapView's top-left corner, not above its marker as the real map
        // draws it.
        mapView.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private void hideInfoWindow() {
        if (shown == null) {
            return;
        }
        mapView.removeView(infoWindow);
        Marker closed = shown;
        shown = null;
        infoWindow = null;
        if (closeListener != null) {
            closeListener.onInfoWindowClose(closed);
        }
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Does nothing here, where the real map draws the my-location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        clickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        closeListener = listener;
    }
}

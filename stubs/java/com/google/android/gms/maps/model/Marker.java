/*
 * Stand-in for Google Maps (play-services-maps), which cannot run under Robolectric: only the
 * members this app calls. Markers are plain views a user can tap; see MapView.
 */
package com.google.android.gms.maps.model;

import android.widget.ImageView;

/** A marker drawn as an image view, its title as the view's content description. */
public final class Marker {
    private final ImageView view;
    private final LatLng position;
    private final String title;

    public Marker(ImageView view, MarkerOptions options) {
        this.view = view;
        this.position = options.position;
        this.title = options.title;
        view.setTag(this);
        view.setContentDescription(title);
        setIcon(options.icon);
    }

    public ImageView getView() {
        return view;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        // Null gives a system menu icon here, not the real default marker.
        if (icon == null) {
            view.setImageResource(android.R.drawable.ic_menu_mylocation);
        } else {
            view.setImageResource(icon.resourceId);
        }
    }
}

// Stand-in for the Google Maps SDK's OnMapReadyCallback (the SDK is a renderer that needs Google's
// apps): receives the stand-in GoogleMap from SupportMapFragment / MapView.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

// Stand-in for the Google Maps SDK's BitmapDescriptorFactory (the SDK is a renderer that needs
// Google's apps): makes the stand-in BitmapDescriptor from a resource id or a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * Works before any map is initialized, unlike the SDK, which throws then.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) throw new NullPointerException("image");
        return new BitmapDescriptor(0, image);
    }
}

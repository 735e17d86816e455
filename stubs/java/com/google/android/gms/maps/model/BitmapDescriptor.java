// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps SDK,
// play-services-maps), which draws through Play services and cannot run here.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image: either a drawable resource id or a bitmap, made by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor
{
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap)
    {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    @Override
    public String toString()
    {
        return bitmap != null ? "BitmapDescriptor{bitmap=" + bitmap.getWidth() + "x" + bitmap.getHeight() + "}"
                : "BitmapDescriptor{resource=0x" + Integer.toHexString(resourceId) + "}";
    }
}

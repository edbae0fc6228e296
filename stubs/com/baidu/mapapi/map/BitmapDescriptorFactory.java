// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves:
// makes marker icons from the app's resources. The SDK needs initialising with a context before use;
// here the first MapView created does that.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapDescriptorFactory {

    private static Context sContext;

    static void init(Context context) {
        if (sContext == null) {
            sContext = context.getApplicationContext();
        }
    }

    @SuppressWarnings("deprecation")
    public static BitmapDescriptor fromResource(int resourceId) {
        if (sContext == null) {
            throw new IllegalStateException("map SDK not initialised: create a MapView first");
        }
        Drawable drawable = sContext.getResources().getDrawable(resourceId);
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return new BitmapDescriptor(((BitmapDrawable) drawable).getBitmap());
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }
}

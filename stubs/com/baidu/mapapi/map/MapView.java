// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves:
// the map view. It renders no map tiles: it draws a plain background with a grid of tile edges and, in
// Web Mercator pixels around the camera target, the markers, the my-location dot with its accuracy
// circle, and the info window's own view (a real child, so its buttons can be tapped). The zoom
// buttons are shown unless showZoomControls(false).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * Dragging or pinching never moves the camera in this stub, as it has no touch handling of its
 * own, unlike the Baidu map, whose scroll and zoom gestures are on by default; here the view
 * itself changes the camera only through its zoom buttons.
 */
public class MapView extends FrameLayout {

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;
    private static final double TILE_SIZE = 256;
    private static final double EARTH_CIRCUMFERENCE = 40075016.686;

    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LinearLayout zoomControls;
    private View infoWindowView;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BitmapDescriptorFactory.init(context);
        map = new BaiduMap(this);
        setWillNotDraw(false);
        addZoomControls(context);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    public void onResume() {
        invalidate();
    }

    /** Nothing renders in the background here, so there is nothing to pause. */
    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
        setInfoWindowView(null);
    }

    private void addZoomControls(Context context) {
        zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        String[] labels = {"+", "-"};
        for (int i = 0; i < labels.length; i++) {
            final float step = i == 0 ? 1f : -1f;
            Button button = new Button(context);
            button.setText(labels[i]);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.setZoom(map.zoom + step);
                    onCameraChanged();
                }
            });
            zoomControls.addView(button);
        }
        addView(zoomControls, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    void setInfoWindowView(View view) {
        if (infoWindowView != null) {
            removeView(infoWindowView);
        }
        infoWindowView = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    void onCameraChanged() {
        requestLayout();
        invalidate();
    }

    private double worldSize() {
        return TILE_SIZE * Math.pow(2, map.zoom);
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize();
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private float screenX(LatLng point) {
        return (float) (getWidth() / 2.0 + worldX(point.longitude) - worldX(map.target.longitude));
    }

    private float screenY(LatLng point) {
        return (float) (getHeight() / 2.0 + worldY(point.latitude) - worldY(map.target.latitude));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.infoWindow;
        if (infoWindowView != null && window != null && window.view == infoWindowView) {
            int w = infoWindowView.getMeasuredWidth();
            int h = infoWindowView.getMeasuredHeight();
            int x = Math.round(screenX(window.position)) - w / 2;
            int y = Math.round(screenY(window.position)) + window.yOffset - h;
            infoWindowView.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));

        // Tile edges, fixed to the ground, so a camera move shows.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(0xD8, 0xD3, 0xC8));
        double originX = width / 2.0 - worldX(map.target.longitude);
        double originY = height / 2.0 - worldY(map.target.latitude);
        for (double x = originX % TILE_SIZE; x < width; x += TILE_SIZE) {
            canvas.drawLine((float) x, 0, (float) x, height, paint);
        }
        for (double y = originY % TILE_SIZE; y < height; y += TILE_SIZE) {
            canvas.drawLine(0, (float) y, width, (float) y, paint);
        }

        for (MarkerOptions marker : map.markers) {
            float x = screenX(marker.position);
            float y = screenY(marker.position);
            Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(0xE8, 0x4A, 0x3C));
                canvas.drawCircle(x, y, 12, paint);
            }
        }

        MyLocationData data = map.myLocationData;
        if (map.myLocationEnabled && data != null) {
            LatLng point = new LatLng(data.latitude, data.longitude);
            float x = screenX(point);
            float y = screenY(point);
            double metresPerPixel = EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(data.latitude)) / worldSize();
            float radius = (float) (data.accuracy / metresPerPixel);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(0x40, 0x1E, 0x88, 0xE5));
            canvas.drawCircle(x, y, radius, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, 11, paint);
            paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
            canvas.drawCircle(x, y, 8, paint);
        }
    }
}

/*
 * Map marker view for a speeding event. It inflates the speed layout, keeps its
 * WMapSpeedMarkerDisc and sizes itself to the raw pixel dimensions of the backing drawable.
 * setLimit forwards the value to the disc for display.
 */
package com.talvaria.android.wunelliui.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvaria.android.vanguard.R;

public class WMapSpeedMarker extends RelativeLayout {

    private static final int MARKER_BACKING = R.drawable.ic_marker_speed_backing;

    private WMapSpeedMarkerDisc mDisc;

    public WMapSpeedMarker(Context context) {
        super(context);
        setUpReusables(context);
    }

    public WMapSpeedMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpReusables(context);
    }

    public WMapSpeedMarker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpReusables(context);
    }

    private void setUpReusables(Context context) {
        inflate(context, R.layout.wmarker_speed, this);

        // The cast needs the speed layout to hold a WMapSpeedMarkerDisc with this id, and setLimit
        // relies on this field being non-null.
        mDisc = (WMapSpeedMarkerDisc) findViewById(R.id.widget_mapicon_disc);

        // Disable Bitmap scaling
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without scaling, the layout params match the image's stored pixels rather than its
        // density-adjusted size.
        options.inScaled = false;
        // Get the width and height of the icon in order to lay out the view
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), MARKER_BACKING, options);
        // Set layout dimensions
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only defers to RelativeLayout.
        super.onLayout(changed, l, t, r, b);
    }

    public void setLimit(int limit) {
        // The disc stores the value and shows it on its next draw.
        mDisc.setLimit(limit);
    }
}

/*
 * Map marker view for a route start or end. It wraps a WMapRouteMarkerDisc that draws the shape
 * and is sized to the raw pixel dimensions of the speed backing drawable.
 */
package com.talvaria.android.wunelliui.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvaria.android.vanguard.R;

public class WMapRouteMarker extends RelativeLayout {

    private static final int MARKER_BACKING = R.drawable.ic_marker_speed_backing;

    private WMapRouteMarkerDisc mDisc;

    public WMapRouteMarker(Context context) {
        super(context);
        setUpReusables(context);
    }

    public WMapRouteMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpReusables(context);
    }

    public WMapRouteMarker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpReusables(context);
    }

    public void setType(int type) {
        // Null when the inflated layout has no disc with this id, in which case the call does
        // nothing.
        if (mDisc != null) {
            mDisc.setType(type);
        }
    }

    private void setUpReusables(Context context) {
        inflate(context, R.layout.wmarker_route, this);

        // The id must belong to a WMapRouteMarkerDisc in the route layout, or the cast fails.
        mDisc = (WMapRouteMarkerDisc) findViewById(R.id.widget_mapicon_disc);

        // Disable Bitmap scaling
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled off the bitmap keeps its stored pixel size, so the marker has the same
        // pixel size at every density.
        options.inScaled = false;
        // Get the width and height of the icon in order to lay out the view
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), MARKER_BACKING, options);
        // Set layout dimensions
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }
}

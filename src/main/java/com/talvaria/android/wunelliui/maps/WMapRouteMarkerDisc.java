/*
 * Draws a route endpoint as either a filled green circle for the start or a bitmap for the
 * destination. setType picks the mode and loads the bitmap it needs, and onMeasure fixes a square
 * size from the measured width. onDraw then renders the current mode into that square.
 */
package com.talvaria.android.wunelliui.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talvaria.android.vanguard.R;

public class WMapRouteMarkerDisc extends View {

    /**
     * Type codes accepted by setType; any other value is treated as START.
     */
    private static final int START = 1;
    private static final int DESTINATION = 2;

    private int SQUARE_DIMENSION;

    private RectF mBounds;
    private Paint mStart;

    private int mCurrentType;

    /**
     * Only set while the type is DESTINATION, and cleared to null for START.
     */
    private Bitmap mCurrentBitmap;

    public WMapRouteMarkerDisc(Context context) {
        super(context);
        SQUARE_DIMENSION = 1;
        mCurrentType = START;
        setupReusables(context);
    }

    public WMapRouteMarkerDisc(Context context, AttributeSet attrs) {
        super(context, attrs);
        SQUARE_DIMENSION = 1;
        mCurrentType = START;
        setupReusables(context);
    }

    public WMapRouteMarkerDisc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        SQUARE_DIMENSION = 1;
        mCurrentType = START;
        setupReusables(context);
    }

    public void setType(int type) {
        if (type != START && type != DESTINATION) {
            // For example, setType(7) ends up as START with no bitmap.
            mCurrentType = START;
        } else {
            mCurrentType = type;
        }

        if (mCurrentType == DESTINATION) {
            // The bitmap is decoded on each call, even if the type was already DESTINATION.
            mCurrentBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_marker_fill_end);
        } else {
            mCurrentBitmap = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        SQUARE_DIMENSION = getMeasuredWidth();

        // The destination bitmap is stretched to fill the full square with no inset.
        mBounds.set(0, 0, SQUARE_DIMENSION, SQUARE_DIMENSION);

        int minw = SQUARE_DIMENSION;
        setMeasuredDimension(minw, minw);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (mCurrentType) {
            case START:
                // The radius equals half the side, so the circle touches all four edges.
                canvas.drawCircle(SQUARE_DIMENSION / 2.0f, SQUARE_DIMENSION / 2.0f, SQUARE_DIMENSION / 2.0f, mStart);
                break;
            case DESTINATION:
                canvas.drawBitmap(mCurrentBitmap, null, mBounds, null);
                break;
        }
    }

    private void setupReusables(Context context) {
        mBounds = new RectF();

        mStart = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStart.setColor(Color.GREEN);
        mStart.setStyle(Paint.Style.FILL);
    }
}

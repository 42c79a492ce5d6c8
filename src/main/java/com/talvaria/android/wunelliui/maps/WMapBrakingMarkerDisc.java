/*
 * Draws the braking marker as a red disc with a white inner disc and a "!" glyph. onMeasure forces
 * a square sized from the measured width, and onDraw reads that size. setupReusables prepares the
 * paints once per instance, so drawing allocates none.
 */
package com.talvaria.android.wunelliui.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class WMapBrakingMarkerDisc extends View {

    /**
     * Holds the measured width; it stays 1 until the first measure pass.
     */
    private int SQUARE_DIMENSION = 1;

    private RectF mBounds;
    private Paint mBacking, mSpeedBorder, mTextPaint;

    private float mDensity;
    /**
     * Used as raw pixels for the inset and ring, not scaled by density.
     */
    private final float BORDER_WIDTH = 3.0f;
    private final float TEXT_SIZE = 12.0f;

    public WMapBrakingMarkerDisc(Context context) {
        super(context);
        setupReusables(context);
    }

    public WMapBrakingMarkerDisc(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupReusables(context);
    }

    public WMapBrakingMarkerDisc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupReusables(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        SQUARE_DIMENSION = getMeasuredWidth();
        // Insets the bounds by the border on each side, so a width of 60 gives 3 to 57.
        mBounds.set(BORDER_WIDTH, BORDER_WIDTH, SQUARE_DIMENSION - BORDER_WIDTH, SQUARE_DIMENSION - BORDER_WIDTH);

        int minw = SQUARE_DIMENSION;
        setMeasuredDimension(minw, minw);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(SQUARE_DIMENSION / 2.0f, SQUARE_DIMENSION / 2.0f, SQUARE_DIMENSION / 2.0f, mSpeedBorder);
        // The integer division truncates first: width 41 gives radius 20 - 3 = 17, leaving a red
        // ring at least 3 pixels wide.
        canvas.drawCircle(SQUARE_DIMENSION / 2.0f, SQUARE_DIMENSION / 2.0f, (SQUARE_DIMENSION / 2) - BORDER_WIDTH, mBacking);

        // Puts the baseline half a text height below the centre so the glyph sits roughly centred
        // vertically. Width 60 at density 2 gives 30 + 12 = 42.
        int textHeight = (int) (SQUARE_DIMENSION / 2 + (mTextPaint.getTextSize() / 2.0f));
        // The text is centre-aligned, so the x position is the centre shifted 4 pixels left.
        canvas.drawText("!", SQUARE_DIMENSION / 2 - 4.0f, textHeight, mTextPaint);
    }

    private void setupReusables(Context context) {

        mDensity = context.getResources().getDisplayMetrics().density;

        mBounds = new RectF();

        mBacking = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBacking.setColor(Color.WHITE);
        mBacking.setStyle(Paint.Style.FILL);

        mSpeedBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSpeedBorder.setStyle(Paint.Style.FILL);
        mSpeedBorder.setColor(Color.RED);
        mSpeedBorder.setDither(true);
        mSpeedBorder.setStrokeWidth(mDensity * BORDER_WIDTH);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(mDensity * TEXT_SIZE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.BLACK);
        // In edit mode (layout preview) the font asset is not loaded and the default typeface is
        // kept.
        if (!isInEditMode()) {
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Transport-Heavy.ttf");
            if (font != null) {
                mTextPaint.setTypeface(font);
            }
        }
    }
}

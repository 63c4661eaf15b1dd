/*
 * ImageView that draws its image clipped to a hexagon, under a stroked hexagon outline. onMeasure
 * derives a radius from the view size and rebuilds both paths; setRadius rebuilds them with a
 * given radius. onDraw strokes the outline, clips to the larger hexagon, clears it, then lets
 * ImageView draw the bitmap inside. The paths are centred on the measured size, so a radius set
 * before measuring is centred at 0,0 and is replaced by the next measure pass.
 */
package com.home.tvod.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.home.tvod.R;

public class HexagonMaskView extends AppCompatImageView {
    private Path hexagonPath;
    private Path hexagonBorderPath;
    private Paint mBorderPaint;

    public HexagonMaskView(Context context) {
        super(context);
        init();
    }

    public HexagonMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HexagonMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        hexagonPath = new Path();
        hexagonBorderPath = new Path();

        mBorderPaint = new Paint();
        // A 30px stroke straddles the path, so about 15px falls outside the outline hexagon.
        mBorderPaint.setColor(getResources().getColor(R.color.primaryColor));
        mBorderPaint.setStrokeCap(Paint.Cap.ROUND);
        mBorderPaint.setStrokeWidth(30f);
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setRadius(float radius) {
        calculatePath(radius);
    }

    /**
     * invalidate makes the next draw use the new colour; the paths stay as they are.
     */
    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);

        // Example: a 200x300 view gives min(100, 150) - 10 = 90.
        float radius = Math.min(width / 2f, height / 2f) - 10f;
        calculatePath(radius);
    }

    private void calculatePath(float radius) {
        // Vertices sit on a circle of the given radius: side is the vertical offset of the slanted
        // vertices and xOffset is radius times √3/2. For radius 90 that gives side 45 and xOffset
        // about 77.94.
        float side = radius / 2f;
        float xOffset = (float) (Math.sqrt(3.0) * side);
        float centerX = getMeasuredWidth() / 2f;
        float centerY = getMeasuredHeight() / 2f;

        hexagonPath.reset();

        // Points run bottom, lower-left, upper-left, top, upper-right, lower-right, so the hexagon
        // has a point at top and bottom.
        hexagonPath.moveTo(centerX, centerY + radius);
        hexagonPath.lineTo(centerX - xOffset, centerY + side);
        hexagonPath.lineTo(centerX - xOffset, centerY - side);
        hexagonPath.lineTo(centerX, centerY - radius);
        hexagonPath.lineTo(centerX + xOffset, centerY - side);
        hexagonPath.lineTo(centerX + xOffset, centerY + side);
        hexagonPath.close();

        // Border path is a slightly smaller hexagon with the same center
        radius -= 5f;
        // For radius 90 the outline uses 85, giving side 42.5 and xOffset about 73.6.
        side = radius / 2f;
        xOffset = (float) (Math.sqrt(3.0) * side);

        hexagonBorderPath.reset();

        hexagonBorderPath.moveTo(centerX, centerY + radius);
        hexagonBorderPath.lineTo(centerX - xOffset, centerY + side);
        hexagonBorderPath.lineTo(centerX - xOffset, centerY - side);
        hexagonBorderPath.lineTo(centerX, centerY - radius);
        hexagonBorderPath.lineTo(centerX + xOffset, centerY - side);
        hexagonBorderPath.lineTo(centerX + xOffset, centerY + side);
        hexagonBorderPath.close();

        invalidate(); // Redraw the view
    }

    /**
     * Order matters: stroking before clipPath keeps the outline from being clipped, and the clear
     * wipes any background inside the hexagon before the image is drawn.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Draw the border path first, i.e. stroke only (no fill)
        canvas.drawPath(hexagonBorderPath, mBorderPaint);

        // Clip the hexagonPath. So, only the matching pixels from the bitmap are rendered.
        canvas.clipPath(hexagonPath, Region.Op.INTERSECT);

        // Clear the clipped area before drawing the image
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // draw the bitmap
        super.onDraw(canvas);
    }
}

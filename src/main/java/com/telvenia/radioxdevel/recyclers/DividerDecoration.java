/*
 * Draws a gray horizontal line under each visible RecyclerView item and reserves matching space
 * below each item. getItemOffsets adds a bottom offset equal to the floored spacing. onDraw then
 * strokes a line of the same width along each child's decorated bottom edge, which already
 * includes that offset.
 */
package com.telvenia.radioxdevel.recyclers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private static final float DEFAULT_SPACING = 2;
    /**
     * Used both as the bottom offset and as the stroke width; the offset drops the fraction, so
     * 2.7 gives a 2-pixel gap but a 2.7-wide line.
     */
    private final float spacing;

    private final Paint paint;

    public DividerDecoration() {
        this(DEFAULT_SPACING);
    }

    public DividerDecoration(float spacing) {
        super();

        this.spacing = spacing;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(spacing);
        paint.setColor(Color.GRAY);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.set(0, 0, 0, (int) Math.floor(spacing));
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Only attached children are visited, so lines are drawn for rows on screen, not for every
        // adapter item.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            canvas.drawLine(layoutManager.getDecoratedLeft(child), layoutManager.getDecoratedBottom(child), layoutManager.getDecoratedRight(child), layoutManager.getDecoratedBottom(child), paint);
        }
    }
}

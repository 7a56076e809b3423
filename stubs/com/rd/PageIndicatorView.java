/*
 * Stand-in for the PageIndicatorView library (com.rd, not served by any registry here): a row of
 * dots, one per page, with the selected page highlighted; with THIN_WORM the selected dot is drawn
 * as a stretched pill.
 */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.rd.animation.type.AnimationType;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF pill = new RectF();
    private final float radius;
    private final float spacing;
    private int count;
    private int selection;
    private AnimationType animationType;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    /**
     * Sizes are fixed at a 3dp radius and an 8dp gap, and the attributes of the layout are
     * ignored; the library reads its own attributes for count, radius, colours and animation.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        if (selection >= count) {
            selection = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getSelection() {
        return selection;
    }

    /**
     * The highlight jumps to the new dot with no animation, THIN_WORM included; the library
     * animates the change from one dot to the next.
     */
    public void setSelection(int selection) {
        this.selection = Math.max(0, Math.min(selection, count - 1));
        invalidate();
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * spacing + 2 * radius);
        int height = (int) (4 * radius);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float x = getPaddingLeft() + 2 * radius;
        for (int i = 0; i < count; i++) {
            boolean selected = i == selection;
            paint.setColor(selected ? Color.WHITE : Color.parseColor("#66FFFFFF"));
            if (selected && animationType == AnimationType.THIN_WORM) {
                pill.set(x - 2 * radius, cy - radius / 2f, x + 2 * radius, cy + radius / 2f);
                canvas.drawRoundRect(pill, radius / 2f, radius / 2f, paint);
            } else {
                canvas.drawCircle(x, cy, radius, paint);
            }
            x += 2 * radius + spacing;
        }
    }
}

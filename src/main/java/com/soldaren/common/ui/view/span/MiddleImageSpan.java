/*
 * An ImageSpan that, for ALIGN_MIDDLE, draws its drawable centred vertically between the font's
 * top and bottom instead of using the base placement. It can also report a width equal to the "子"
 * glyph width times a ratio.
 */
package com.soldaren.common.ui.view.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

/**
 * 使图片在文字中间，而不是 ImageSpan 的底边
 *
 */
public class MiddleImageSpan extends ImageSpan {
    public static final int ALIGN_MIDDLE = -100;
    /**
     * Field initialisers run after the super constructor, so this reads the mutated drawable
     * passed up there.
     */
    private Drawable drawable = getDrawable();
    private float fixedWidthRatio = -1;//一子的宽度乘以该比例为图片宽度
    private int width ;
    private boolean avoidSuperChangeFontMetrics = false;//是否使用super重置width时会影响原始宽度数据
    private int extraPadding;

    public MiddleImageSpan(Drawable drawable, int align) {
        this(drawable,align,0);
    }

    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        if(mVerticalAlignment==ALIGN_MIDDLE){
            canvas.save();

            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // The image top is the font top plus half the spare space: with top -20, bottom 5 and
            // an image 15 tall, it lands at y - 15.
            int transY = y + fm.top
                    +(fm.bottom - fm.top - (drawable.getBounds().bottom-drawable.getBounds().top))/2;
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }else{
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
    }

    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        if(avoidSuperChangeFontMetrics){
            // Reading the bounds directly skips the base getSize, which would also rewrite the
            // passed font metrics to fit the image.
            width = getDrawable().getBounds().right;
        }else{
            width = super.getSize(paint, text, start, end, fm);
        }
        if(fixedWidthRatio > 0){
            // With a 40 px glyph and a ratio of 1.5, the width is 60.
            width = (int)(paint.measureText("子") * fixedWidthRatio);
        }
        return width;
    }

    public void setAvoidSuperChangeFontMetrics(boolean avoidSuperChangeFontMetrics) {
        this.avoidSuperChangeFontMetrics = avoidSuperChangeFontMetrics;
    }

    public MiddleImageSpan(@NonNull Drawable drawable,
                           int align,float fixedWidthRatio) {
        super(drawable.mutate(), align);
        // A ratio of 0, as the two-arg constructor passes, is stored but fails the > 0 test in
        // getSize, so no width override happens.
        if (fixedWidthRatio >= 0) {
            this.fixedWidthRatio = fixedWidthRatio;
        }
    }
}

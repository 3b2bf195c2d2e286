package com.garrofen.runnersplaza.componet;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Draws the spanned text in textColor on a chip of backgroundColor whose corners are rounded by
 * cornerRadius pixels. The chip is as wide as the text and as tall as the line.
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

    private final int textColor;
    private final int backgroundColor;
    private final int cornerRadius;

    public RoundedBackgroundSpan(int textColor, int backgroundColor, int cornerRadius) {
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                       @Nullable Paint.FontMetricsInt fm) {
        // fm is left alone, so the line keeps the font's own height. The chip adds no padding: a
        // text measuring 41.6 px reserves 42 px.
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top,
                     int y, int bottom, @NonNull Paint paint) {
        // The paint is shared with the rest of the line. Its colour is restored at the end so text
        // after the span is not drawn in textColor.
        int color = paint.getColor();
        // top and bottom are the line's bounds, which makes the chip as tall as the line rather
        // than the glyphs.
        RectF rect = new RectF(x, top, x + paint.measureText(text, start, end), bottom);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x, y, paint);
        paint.setColor(color);
    }
}

/*
 * Swings pages about a pivot below their bottom edge so that neighbours fan out like a wheel; the
 * sideways slide is cancelled, and pages more than one width away are reset and hidden.
 */
package com.garrofen.runnersplaza.componet.transformer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class RotationPageTransformer implements ViewPager2.PageTransformer {

    private int degrees;
    private float distanceToCentreFactor;
    private float minAlpha;

    public RotationPageTransformer(int degrees) {
        this(degrees, 0.7f);
    }

    public RotationPageTransformer(int degrees, float minAlpha) {
        this.degrees = degrees;
        // A viewPager B 支点 O
        // 不同的旋转角度 支点不一样，按照等腰三角形的比例关系
        distanceToCentreFactor = (float) Math.tan(Math.toRadians(degrees / 2.0)) / 2;
        this.minAlpha = minAlpha;
    }

    @Override
    public void transformPage(View page, float position) {
        int width = page.getWidth();
        int height = page.getHeight();

        page.setPivotX(width / 2f);
        page.setPivotY(height + distanceToCentreFactor * width);

        // position 存在以下四种情况:
        // position < -1
        // -1 <= position <= 0
        // 0 < position <= 1
        // position > 1


        if (position < -1) {
            page.setRotation(0);
            page.setAlpha(0);

        } else if (position <= 1) {
            page.setTranslationX(-position * width);
            page.setRotation(position * (180 - degrees));
            // Fades by a third per page width, floored at minAlpha (0.7 by default), so position 1
            // gives 0.7 rather than 0.67.
            page.setAlpha(Math.max(minAlpha, 1 - Math.abs(position) / 3));

        } else {
            // 1 < position
            page.setRotation(0);
            page.setAlpha(0);
        }
    }
}

package com.garrofen.runnersplaza.componet.transformer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Pages shrink and fade as they move away from the centre: the page in view has scale 1 and alpha
 * 1, a page one position away has MIN_SCALE and MIN_ALPHA, and pages further out are hidden.
 */
public class ZoomOutPageTransformer implements ViewPager2.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        // Pages out of range only get alpha 0. Their scale and translation keep whatever was last
        // set.
        if (position < -1 || position > 1) {
            view.setAlpha(0);
        } else {
            // Scale falls linearly with distance and stops at MIN_SCALE once |position| reaches
            // 0.15. Position 0.1 gives 0.9, and 0.5 gives 0.85.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // Pulls the shrunken page back towards the centre so the gap between pages stays even.
            float horizontalMargin = view.getWidth() * (1 - scaleFactor) / 2;
            // A negative position is a page left of centre, so it moves right. A page to the right
            // moves left.
            if (position < 0) {
                view.setTranslationX(horizontalMargin);
            } else {
                view.setTranslationX(-horizontalMargin);
            }
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            // Maps scale 0.85..1 linearly onto alpha 0.5..1. Scale 0.9 gives 0.5 + (0.05 / 0.15) *
            // 0.5 ≈ 0.667.
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}

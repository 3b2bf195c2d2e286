/*
 * Fades and shrinks pages right of centre while cancelling their slide, so they stack under the
 * current page.
 */
package com.garrofen.runnersplaza.componet.transformer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class CardTransformer implements ViewPager2.PageTransformer {

    private final float scalingStart;

    public CardTransformer(float scalingOffset) {
        scalingStart = 1 - scalingOffset;
    }

    @Override
    public void transformPage(View page, float position) {
        if (position >= 0) {
            int pageWidth = page.getWidth();
            // scalingStart is 1 minus scalingOffset: offset 0.2 and position 0.5 give scale 0.6,
            // alpha 0.5 and a translation of minus half the width.
            float s = 1 - scalingStart * position;
            float alpha = 1 - position;
            page.setAlpha(alpha);
            page.setScaleX(s);
            page.setScaleY(s);
            page.setTranslationX(alpha * pageWidth - pageWidth);
        }
    }
}

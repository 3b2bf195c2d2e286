/*
 * Gives a depth effect: the page leaving to the left slides normally at full size, while the page
 * coming from the right stays in place, fading and growing from MIN_SCALE as it nears centre;
 * pages more than one width away are hidden.
 */
package com.garrofen.runnersplaza.componet.transformer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class DepthPageTransformer implements ViewPager2.PageTransformer {

    private static float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        // position 存在以下四种情况:
        // position < -1
        // -1 <= position <= 0
        // 0 < position <= 1
        // position > 1

        if (position < -1) {
            // position < -1
            view.setAlpha(0);

        } else if (position <= 0) {
            // -1 <= position <= 0
            // 在这里设置将要出去的view属性
            view.setAlpha(1);
            // Resets what the right-hand branch set, because a page passes from there to here as
            // it becomes current.
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position <= 1) {
            // 0 < position <= 1
            // 在这里设置将要来的view属性
            view.setAlpha(1 - position);
            view.setTranslationX(pageWidth * -position);
            // Position 0.5 gives 0.75 + 0.25 × 0.5 = 0.875.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else {
            // 1 < position
            view.setAlpha(0);
        }
    }
}

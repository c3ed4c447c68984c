/*
 * Shows one image spinning at a steady rate, with the spin restarted whenever a new image is set.
 */
package com.weltetia.app.tv.http;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The loading modal's view: the given drawable, turning about its centre once a second.
 */
public class LoadingView extends ImageView {

    public LoadingView(Context context) {
        super(context);
    }

    public void setDrawableResId(int resId) {
        setImageResource(resId);
        // Pivots at half the view's own width and height, its centre. The linear interpolator and
        // infinite repeat keep the speed constant with no pause between turns.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }
}

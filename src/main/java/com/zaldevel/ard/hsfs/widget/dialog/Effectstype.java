/*
 * Gives each dialog effect an Animator; Shake moves the view sideways in shrinking swings over 700
 * ms and ends back at offset 0.
 */
package com.zaldevel.ard.hsfs.widget.dialog;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 对话框动画
 */
public enum Effectstype {
    Shake;

    public Animator getAnimator() {
        return new Animator();
    }

    public static class Animator {
        public void start(View view) {
            ObjectAnimator.ofFloat(view, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                    .setDuration(700).start();
        }
    }
}

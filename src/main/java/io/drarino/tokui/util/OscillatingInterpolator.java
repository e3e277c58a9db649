/*
 * Animation timing curve that starts at 0 and swings around 1, the swings dying out faster as
 * decay gets smaller.
 */
package io.drarino.tokui.util;

import android.animation.TimeInterpolator;

public class OscillatingInterpolator implements TimeInterpolator{
    private float frequency = 10;
    private float decay = 1;

    public OscillatingInterpolator(float decay, float frequency) {
        this.decay = decay;
        this.frequency = frequency;
    }

    // Interpolator
    @Override
    public float getInterpolation(float input) {
        // Computes 1 - e^(-input/decay)·cos(frequency·input); decay 1 and frequency 10 give 0 at
        // input 0 and about 1.31 at input 1.
        return (float) (-1.0 * Math.pow(Math.E, -input / decay) * Math.cos(frequency * input) + 1);
    }
}

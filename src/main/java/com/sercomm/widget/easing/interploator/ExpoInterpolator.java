package com.sercomm.widget.easing.interploator;

import android.view.animation.Interpolator;

/**
 * Exponential easing: the value moves by powers of two, so OUT starts fast and settles gently,
 * IN starts slowly and ends fast, INOUT does both.
 */
public class ExpoInterpolator implements Interpolator {

	private final EasingType.Type type;

	public ExpoInterpolator(EasingType.Type type) {
		this.type = type;
	}

	@Override
	public float getInterpolation(float t) {
		// Any type that is not IN or OUT, null included, eases both ends.
		if (type == EasingType.Type.IN) {
			return in(t);
		} else if (type == EasingType.Type.OUT) {
			return out(t);
		} else {
			return inout(t);
		}
	}

	private float in(float t) {
		// Returns exactly 0 at t = 0, where the formula alone would give 2^-10, about 0.001.
		return (float) ((t <= 0) ? 0 : Math.pow(2, 10 * (t - 1)));
	}

	private float out(float t) {
		// Returns exactly 1 at t = 1, where the formula alone would give 1 - 2^-10.
		return (float) ((t >= 1) ? 1 : 1 - Math.pow(2, -10 * t));
	}

	private float inout(float t) {
		if (t <= 0) {
			return 0;
		}
		if (t >= 1) {
			return 1;
		}
		// first half eases in over [0, 0.5], second half eases out over [0.5, 1]
		if (t < 0.5f) {
			// Both halves meet at t = 0.5: 0.5 * 2^0 = 0.5 and 1 - 0.5 * 2^0 = 0.5.
			return (float) (0.5 * Math.pow(2, 20 * t - 10));
		}
		return (float) (1 - 0.5 * Math.pow(2, -20 * t + 10));
	}
}

package com.sercomm.widget.easing.interploator;

/**
 * Which end of an easing curve is eased: the start (IN), the end (OUT) or both (INOUT).
 */
public final class EasingType {

	public enum Type {
		IN, OUT, INOUT
	}

	/**
	 * Only a holder for Type. It is never instantiated.
	 */
	private EasingType() {
	}
}

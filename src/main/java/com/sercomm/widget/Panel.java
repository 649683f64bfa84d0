package com.sercomm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.sc.netvisionpro.compactii.R;

/**
 * Sliding panel: a handle (child with id panelHandle) and a content view (id panelContent). A tap
 * on the handle slides the content in or out from the side given by the position attribute, swaps
 * the handle picture and tells the listener once the slide is over. The content is open when it
 * is visible, so the layout decides the starting state.
 */
public class Panel extends LinearLayout {

	/**
	 * Called after the slide has ended.
	 */
	public static interface OnPanelListener {
		public void onPanelClosed(Panel panel);

		public void onPanelOpened(Panel panel);
	}

	// values of the position attribute
	private static final int TOP = 0;
	private static final int BOTTOM = 1;
	private static final int LEFT = 2;
	private static final int RIGHT = 3;

	private int duration;
	private int position;
	private boolean linearFlying;
	private Drawable openedHandle;
	private Drawable closedHandle;

	private View handle;
	private View content;
	private OnPanelListener panelListener;
	private Interpolator interpolator;
	private boolean animating = false;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		duration = a.getInteger(R.styleable.Panel_animationDuration, 750);
		// The defaults are a 750 ms slide in from the bottom, eased unless linearFlying is set.
		position = a.getInteger(R.styleable.Panel_position, BOTTOM);
		linearFlying = a.getBoolean(R.styleable.Panel_linearFlying, false);
		openedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
		closedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
		a.recycle();
		// Vertical for top and bottom, so the handle and content stack along the slide direction.
		setOrientation((position == TOP || position == BOTTOM) ? VERTICAL : HORIZONTAL);
	}

	public void setOnPanelListener(OnPanelListener onPanelListener) {
		panelListener = onPanelListener;
	}

	/**
	 * Curve of the slide; without one the slide is linear when linearFlying is set, otherwise it
	 * speeds up and slows down.
	 */
	public void setInterpolator(Interpolator i) {
		interpolator = i;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(R.id.panelHandle);
		if (handle == null) {
			throw new RuntimeException("Panel needs a child with id panelHandle");
		}
		content = findViewById(R.id.panelContent);
		if (content == null) {
			throw new RuntimeException("Panel needs a child with id panelContent");
		}
		// The content sits on the side the panel slides in from, the handle on the inner side.
		if (handle.getParent() == this && content.getParent() == this) {
			removeView(handle);
			removeView(content);
			if (position == TOP || position == LEFT) {
				addView(content);
				addView(handle);
			} else {
				addView(handle);
				addView(content);
			}
		}
		handle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		// The handle picture starts in line with the content's visibility from the layout.
		setHandle(content.getVisibility() == VISIBLE);
	}

	private void setHandle(boolean opened) {
		Drawable d = opened ? openedHandle : closedHandle;
		if (d != null) {
			// With no drawable for this state, the handle keeps its current background.
			handle.setBackgroundDrawable(d);
		}
	}

	private void toggle() {
		// Taps during a slide are ignored, so the state cannot flip mid-animation.
		if (animating) {
			return;
		}
		final boolean opening = content.getVisibility() != VISIBLE;
		// The handle picture switches on the tap, before the slide ends.
		setHandle(opening);
		// A duration of 0 or less switches at once, without animation, yet still tells the
		// listener.
		if (duration <= 0) {
			content.setVisibility(opening ? VISIBLE : GONE);
			notifyListener(opening);
			return;
		}

		// Offsets are fractions of the content's own size, so no measured size is needed even
		// when the content was GONE until now.
		float hidden = (position == TOP || position == LEFT) ? -1f : 1f;
		// For example, opening from BOTTOM runs from 1 (one full content height below) to 0, and
		// closing from 0 to 1.
		float from = opening ? hidden : 0f;
		float to = opening ? 0f : hidden;
		TranslateAnimation animation;
		if (position == TOP || position == BOTTOM) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
		} else {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		}
		animation.setDuration(duration);
		if (interpolator != null) {
			animation.setInterpolator(interpolator);
		} else if (linearFlying) {
			animation.setInterpolator(new LinearInterpolator());
		}
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationEnd(Animation a) {
				animating = false;
				// The content stays visible through a closing slide and goes GONE only at its end,
				// which also frees its space in the layout.
				if (!opening) {
					content.setVisibility(GONE);
				}
				notifyListener(opening);
			}
		});

		animating = true;
		// The content is made visible before starting, so an opening slide has something to draw
		// from its first frame.
		content.setVisibility(VISIBLE);
		content.startAnimation(animation);
	}

	private void notifyListener(boolean opened) {
		if (panelListener == null) {
			return;
		}
		if (opened) {
			panelListener.onPanelOpened(this);
		} else {
			panelListener.onPanelClosed(this);
		}
	}
}

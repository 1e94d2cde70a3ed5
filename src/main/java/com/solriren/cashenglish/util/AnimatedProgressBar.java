package com.solriren.cashenglish.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

/** progress bar whose setProgress animates from the current value */

public class AnimatedProgressBar extends ProgressBar {
	private ValueAnimator animator;
	// false while the ProgressBar constructor sets its first value
	private boolean ready = false;

	public AnimatedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ready = true;
	}

	@Override
	public synchronized void setProgress(int progress) {
		if (!ready) {
			super.setProgress(progress);
			return;
		}

		if (animator != null) animator.cancel();

		animator = ValueAnimator.ofInt(getProgress(), progress);
		animator.setDuration(1000);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				AnimatedProgressBar.super.setProgress((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	public void setProgressWithoutAnim(int progress) {
		if (animator != null) animator.cancel();

		super.setProgress(progress);
	}
}

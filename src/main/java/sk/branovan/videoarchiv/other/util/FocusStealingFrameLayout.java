package sk.branovan.videoarchiv.other.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that sends focus to a fallback view when a focus search from inside it finds
 * nothing.
 */
public class FocusStealingFrameLayout extends FrameLayout {
	private View fallback;

	public FocusStealingFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFallback(View fallback) {
		this.fallback = fallback;
	}

	@Override
	public View focusSearch(int direction) {
		View found = super.focusSearch(direction);
		return found == null ? fallback : found;
	}

	@Override
	public View focusSearch(View focused, int direction) {
		View found = super.focusSearch(focused, direction);
		return found == null ? fallback : found;
	}
}

package sk.branovan.videoarchiv.other.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that sends focus to a fallback view when a focus search upwards from it finds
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

	/**
	 * A leanback grid keeps focus on the item at its top edge, so finding this view again counts as
	 * finding nothing.
	 */
	@Override
	public View focusSearch(int direction) {
		View found = super.focusSearch(direction);
		if ((found == null || found == this) && direction == FOCUS_UP && fallback != null) return fallback;
		return found;
	}
}

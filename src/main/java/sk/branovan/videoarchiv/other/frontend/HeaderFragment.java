/*
 * Runs a header of four buttons that act as a single-choice tab strip and drive which screen the
 * host shows. After its views are bound, initUi tags each button with a MainActivity tag and
 * attaches shared focus and click listeners. Selecting a button deselects the rest, updates the
 * headline and asks the inherited context to show the matching fragment. Each button's second
 * child is shown only while that button is focused or selected.
 */
package sk.branovan.videoarchiv.other.frontend;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.branovan.player.ScaleOnFocus;
import sk.branovan.videoarchiv.other.MainActivity;
import sk.branovan.videoarchiv.other.util.RoutedFragment;

public class HeaderFragment
        extends RoutedFragment {

    public LinearLayout buttonHome;
    LinearLayout buttonFavorite;
    LinearLayout buttonShows;
    LinearLayout buttonSearch;
    TextView headline;
    int blue;

    /**
     * Empty until initUi runs, so setSelected does nothing before then.
     */
    private LinearLayout[] buttons = new LinearLayout[]{};
    private boolean isRestored = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets initUi skip the default home selection when the fragment is recreated from saved
        // state.
        isRestored = savedInstanceState != null;
    }

    public void initUi() {
        // Index i pairs each button with the tag at the same index, so the two arrays must stay in
        // the same order.
        buttons = new LinearLayout[]{ buttonHome, buttonFavorite, buttonShows, buttonSearch };
        String[] tags = new String[] { MainActivity.TAG_HOME, MainActivity.TAG_FAVORITE, MainActivity.TAG_SHOWS, MainActivity.TAG_SEARCH };
        for (int i = 0; i < buttons.length; ++i) {
            initButton(buttons[i]);
            buttons[i].setTag(tags[i]);
        }
        // Because setSelected also calls showFragment, a fresh start shows the home screen here.
        if (!isRestored) setSelected(buttonHome);
    }

    private void initButton(LinearLayout button) {
        button.setOnFocusChangeListener(FOCUS_CHANGE);
        button.setOnClickListener(CLICK);
        LayoutTransition transition = new LayoutTransition();
        // CHANGING animations are off by default in LayoutTransition, so they must be enabled to
        // animate the label showing and hiding.
        transition.enableTransitionType(LayoutTransition.CHANGING);
        // Staggers the start delays. With a disappearing-change duration d and a changing duration
        // c, disappearing changes wait d/2 and the other three wait (d+c)/2; for example, d=300
        // and c=300 give 150 and 300 ms.
        long changing = transition.getDuration(LayoutTransition.CHANGE_DISAPPEARING);
        transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, changing / 2);
        transition.setStartDelay(LayoutTransition.CHANGING,
                (changing + transition.getDuration(LayoutTransition.CHANGING)) / 2);
        transition.setStartDelay(LayoutTransition.CHANGE_APPEARING,
                (changing + transition.getDuration(LayoutTransition.CHANGING)) / 2);
        transition.setStartDelay(LayoutTransition.APPEARING,
                (changing + transition.getDuration(LayoutTransition.CHANGING)) / 2);
        button.setLayoutTransition(transition);
    }

    private final View.OnFocusChangeListener FOCUS_CHANGE = new ScaleOnFocus(1.2f, 100) {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            super.onFocusChange(v, hasFocus);

            // A selected button keeps its label visible after it loses focus.
            if (hasFocus || v.isSelected()) {
                ((ViewGroup) v).getChildAt(1).setVisibility(View.VISIBLE);
            } else {
                ((ViewGroup) v).getChildAt(1).setVisibility(View.GONE);
            }
        }
    };

    private final View.OnClickListener CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setSelected((LinearLayout) v);
        }
    };

    private void setSelected(LinearLayout button) {
        for (LinearLayout btn : this.buttons) {
            // Views compare by identity, so only the passed button is selected, and a button not
            // in the array leaves all of them deselected.
            boolean selected = btn.equals(button);
            btn.setSelected(selected);
            // Passes the selected state down to the children so their state-based drawables follow
            // it.
            btn.dispatchSetSelected(selected);
            if (selected) {
                btn.getChildAt(1).setVisibility(View.VISIBLE);
                updateHeadline(btn);
                // While context is null the header still updates, but no screen switch happens.
                if (context != null) {
                    context.showFragment((String) btn.getTag());
                }
            } else {
                btn.getChildAt(1).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Home clears the headline; other buttons copy their label text, which requires child 1 to be
     * a TextView.
     */
    private void updateHeadline(LinearLayout button) {
        if (button.equals(buttonHome)) {
            headline.setText("");
        } else {
            headline.setText(((TextView) button.getChildAt(1)).getText());
        }
    }

    public void updateHeadline(String text) {
        headline.setText(text);
    }

}

/*
 * Launches MainActivity_ and checks its starting state: a HomeFragment_ is added under TAG_HOME,
 * all four header buttons are visible, and only the home button is selected.
 */
package sk.branovan.videoarchiv.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.branovan.videoarchiv.other.frontend.home.HomeFragment_;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

	@Test
	public void launchShowsHeaderWithHomeSelected() {
		MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// The fragment is added only once the looper runs, so the test waits for the tag before
		// checking the class.
		waitFor(() -> activity.getFragmentManager().findFragmentByTag(MainActivity.TAG_HOME) != null);

		assertTrue(activity.getFragmentManager().findFragmentByTag(MainActivity.TAG_HOME) instanceof HomeFragment_);
		int[] buttons = {R.id.button_home, R.id.button_favorite, R.id.button_shows, R.id.button_search};
		for (int id : buttons) {
			View button = activity.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
			// Each button must be selected exactly when its id is the home button's.
			assertEquals(id == R.id.button_home, button.isSelected());
		}
		assertFalse(activity.findViewById(R.id.content_frame) == null);
	}
}

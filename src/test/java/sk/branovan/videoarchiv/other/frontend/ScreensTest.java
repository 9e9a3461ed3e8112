/*
 * Walks the main screen's sections through their grids: the Shows list and its order, a show page
 * with section buttons, the order toggle and back, paging of a long episode list, search, and
 * favorites. Each test starts from launch, which waits for the home list. The grid is looked up by
 * id on every use, because opening another screen puts a new view in its place. Items are reached
 * through item, which selects a position and waits until its view is bound, and the controller is
 * kept so a test can pause and resume the activity.
 */
package sk.branovan.videoarchiv.other.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.SearchBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import sk.branovan.videoarchiv.other.AppTestBase;
import sk.branovan.videoarchiv.other.MainActivity;
import sk.branovan.videoarchiv.other.MainActivity_;
import sk.branovan.videoarchiv.other.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {
	private ActivityController<MainActivity_> controller;
	private MainActivity activity;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(MainActivity_.class).setup();
		activity = controller.get();
		waitFor(() -> ((ViewGroup) activity.findViewById(R.id.episode_list)).getChildCount() > 0);
	}

	/** The number of items in a grid's adapter, 0 without one. */
	private static int count(BaseGridView grid) {
		// A null grid covers screens without a vertical_grid, and a missing adapter means nothing
		// has loaded yet, so waits on count simply stay false until then.
		return grid == null || grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
	}

	/** Selects the item at position, scrolling to it, and returns its view. */
	private static View item(BaseGridView grid, int position) {
		// Selecting scrolls the grid, but the view holder exists only after layout, which waitFor
		// lets run.
		grid.setSelectedPosition(position);
		waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
		return grid.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String name(View item) {
		return ((TextView) item.findViewById(R.id.label_episode)).getText().toString();
	}

	private static List<String> names(BaseGridView grid) {
		List<String> names = new ArrayList<>();
		// count is read again on each pass, so items the grid adds while it is walked are
		// included.
		for (int i = 0; i < count(grid); i++) names.add(name(item(grid, i)));
		return names;
	}

	private BaseGridView grid() {
		return activity.findViewById(R.id.vertical_grid);
	}

	private String headline() {
		return ((TextView) activity.findViewById(R.id.headline)).getText().toString();
	}

	/** Clicks a show in the Shows grid and waits for its first episodes. */
	private BaseGridView openShow(String name) {
		activity.findViewById(R.id.button_shows).performClick();
		// Six shows make the full list, so reaching six means it has loaded.
		waitFor(() -> count(grid()) == 6);
		item(grid(), names(grid()).indexOf(name)).performClick();
		// Both conditions are needed, since the headline can change before the episodes arrive.
		waitFor(() -> headline().equals(name) && count(grid()) > 0);
		return grid();
	}

	@Test
	public void showsListsTopFormatsFirstThenTheRestByTitle() {
		activity.findViewById(R.id.button_shows).performClick();
		waitFor(() -> count(grid()) == 6);
		assertEquals("Relácie", headline());
		// Inkognito and Farma come before the alphabetical run; in plain char order Súdna sieň
		// would precede Šport, since Š sorts after every unaccented letter.
		assertEquals(Arrays.asList("Inkognito", "Farma", "Noviny", "Prázdniny", "Šport", "Súdna sieň"), names(grid()));
	}

	@Test
	public void showPageSwitchesSectionsAndOrderAndBackReturnsToShows() {
		BaseGridView episodes = openShow("Noviny");
		ViewGroup buttons = activity.findViewById(R.id.buttons_series);
		assertEquals(2, buttons.getChildCount());
		assertEquals("Hlavné správy", ((TextView) buttons.getChildAt(0)).getText().toString());
		assertTrue(buttons.getChildAt(0).isSelected());
		assertEquals("Noviny 7. mája", name(item(episodes, 0)));
		// Up from the list's first item finds nothing in the grid and goes to the section buttons.
		assertEquals(buttons.getChildAt(0), item(episodes, 0).focusSearch(View.FOCUS_UP));

		buttons.getChildAt(1).performClick();
		// The second section holds two episodes.
		waitFor(() -> count(grid()) == 2);
		assertEquals("Počasie: búrky na východe", name(item(grid(), 0)));
		assertTrue(buttons.getChildAt(1).isSelected() && !buttons.getChildAt(0).isSelected());

		TextView order = activity.findViewById(R.id.button_order);
		order.performClick();
		assertEquals("Najstaršie", order.getText().toString());
		BaseGridView before = grid();
		// The order toggle puts a new grid in place, so the wait first requires a view other than
		// the old one before counting.
		waitFor(() -> grid() != before && count(grid()) == 2);
		assertEquals("Počasie na víkend", name(item(grid(), 0)));
		// No wait follows; after toggling back, only the button text is checked.
		order.performClick();
		assertEquals("Najnovšie", order.getText().toString());

		// What Activity.onBackPressed does first (Robolectric's shadow replaces that method).
		assertTrue(activity.getFragmentManager().popBackStackImmediate());
		// Popping leaves the Shows list with its six items again, and the show page's section
		// buttons are gone.
		waitFor(() -> count(grid()) == 6);
		assertNull(activity.findViewById(R.id.buttons_series));
	}

	@Test
	public void episodeListPagesToTheEndAndOpensOnlyFreeEpisodes() throws Exception {
		// Farma has one section, so its episodes open directly, four to a page.
		BaseGridView episodes = openShow("Farma");
		// The section-button row is still present, only empty.
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.buttons_series)).getChildCount());
		View voyo = item(episodes, 0);
		assertEquals("Farma: Finále", name(voyo));
		// The white overlay and the logo mark an episode that is only in VOYO.
		assertEquals(activity.getColor(R.color.overlay_white),
				((ColorDrawable) voyo.findViewById(R.id.overlay).getBackground()).getColor());
		// Drawables are compared by constant state because getDrawable returns a new instance on
		// each call.
		assertEquals(activity.getDrawable(R.drawable.voyo_logo).getConstantState(),
				((ImageView) voyo.findViewById(R.id.icon_play)).getDrawable().getConstantState());
		assertTrue(((TextView) voyo.findViewById(R.id.label_details)).getText().toString().endsWith(" • 01:10:00"));

		// Focus nearing the end loads the next pages, nine episodes in all.
		waitFor(() -> {
			// Focus is requested again on each pass because every loaded page moves the last item
			// further; at four to a page, nine episodes take three pages, 4 + 4 + 1.
			item(episodes, count(episodes) - 1).requestFocus();
			return count(episodes) == 9;
		});

		voyo = item(episodes, 0);
		voyo.performClick();
		assertEquals("Táto epizóda je dostupná len vo VOYO.", ShadowToast.getTextOfLatestToast());
		// Null means clicking the VOYO episode started no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		item(episodes, 8).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("video_url").endsWith("/player/v151.json"));

		// Back from the player the list reloads from its first page, once, even when the activity
		// resumes again while that page is fetched.
		controller.pause().resume();
		// Thread.sleep lets wall-clock time pass, which idling the looper does not.
		Thread.sleep(500);
		controller.pause().resume();
		Thread.sleep(500);
		waitFor(() -> count(episodes) > 0);
		List<String> names = names(episodes);
		assertEquals("Farma: Finále", names.get(0));
		// A set of the same size means no episode name appears twice after the two resumes.
		assertEquals(names.size(), new HashSet<>(names).size());
	}

	@Test
	public void searchFiltersShowsByNormalizedName() throws Exception {
		activity.findViewById(R.id.button_search).performClick();
		waitFor(() -> activity.findViewById(R.id.search_bar) != null);
		Thread.sleep(300);
		SearchBar searchBar = activity.findViewById(R.id.search_bar);

		// The query differs from Súdna sieň in case, an accent, a doubled space and a trailing
		// mark, yet still matches it.
		searchBar.setSearchQuery("súdna  SIEN!");
		// idle runs only the tasks already due and does not move the clock, so an empty grid here
		// shows that the search runs later, not on the spot.
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(0, count(grid()));
		waitFor(() -> count(grid()) == 1);
		assertEquals(Arrays.asList("Súdna sieň"), names(grid()));

		searchBar.setSearchQuery("");
		// An empty query lists all six shows again.
		waitFor(() -> count(grid()) == 6);

		// A query typed just before a show opens is not searched for the page left behind.
		View sport = item(grid(), names(grid()).indexOf("Šport"));
		searchBar.setSearchQuery("sport");
		sport.performClick();
		waitFor(() -> headline().equals("Šport"));
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(300);
		// Nothing is asserted here: the test fails only if running the pending search after the
		// show has opened throws.
		shadowOf(activity.getMainLooper()).idle();
	}

	@Test
	public void favoriteShowsItsLabelAndAnEmptyFrame() {
		activity.findViewById(R.id.button_favorite).performClick();
		waitFor(() -> activity.getFragmentManager().findFragmentByTag(MainActivity.TAG_FAVORITE) != null);
		assertTrue(activity.findViewById(R.id.button_favorite).isSelected());
		assertEquals("Obľúbené", headline());
		Fragment favorite = activity.getFragmentManager().findFragmentByTag(MainActivity.TAG_FAVORITE);
		// The class must be exactly Fragment, not a subclass.
		assertEquals(Fragment.class, favorite.getClass());
		// The content frame holds no children for this screen.
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildCount());
	}
}

/*
 * Opens the main screen and checks that the header labels describe the focused episode of the home
 * grid. It also checks that clicking an episode starts TvPlayerActivity with that episode's player
 * URL. The labels are read through the activity, and they follow focus: once the second item takes
 * focus, the same ids report its show and episode, while each grid item also carries its own
 * label_show.
 */
package sk.branovan.videoarchiv.other.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.branovan.player.TvPlayerActivity;
import sk.branovan.videoarchiv.other.AppTestBase;
import sk.branovan.videoarchiv.other.MainActivity;
import sk.branovan.videoarchiv.other.MainActivity_;
import sk.branovan.videoarchiv.other.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void homeListsLatestEpisodesAndOpensThePlayer() {
		MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		ViewGroup grid = activity.findViewById(R.id.episode_list);
		// More than one child is needed because the test later focuses and clicks the second item.
		waitFor(() -> grid.getChildCount() > 1);

		// The newest episode, paired with its show through the show structure.
		assertEquals("Noviny", text(activity, R.id.label_show));
		assertEquals("Počasie: búrky na východe", text(activity, R.id.label_episode));
		// Only the end of the details line is checked: the year and the length.
		assertTrue(text(activity, R.id.label_details).endsWith("2024 • 03:55"));
		ViewGroup second = (ViewGroup) grid.getChildAt(1);
		assertEquals("Šport", ((TextView) second.findViewById(R.id.label_show)).getText().toString());

		second.requestFocus();
		assertEquals("Šport", text(activity, R.id.label_show));
		assertEquals("Hokej: Slovensko – Česko", text(activity, R.id.label_episode));
		assertTrue(text(activity, R.id.label_details).endsWith(" • 02:31:00"));

		second.performClick();
		// getNextStartedActivity returns the recorded intent without launching anything, so no
		// player runs here.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TvPlayerActivity.class.getName(), intent.getComponent().getClassName());
		// The expected URL is built on server.baseUrl, which AppTestBase also hands to the app
		// through the archive.baseUrl property.
		assertEquals(server.baseUrl() + "/player/v161.json", intent.getStringExtra("video_url"));
	}
}

/*
 * Drives TvPlayerActivity against URLs from the test content server and checks what the screen
 * shows. start builds the activity through setup(), so it is created, started and resumed before a
 * test looks at it. The player and the timer that hides the controls both run on the main looper's
 * clock, so idleFor and waitFor move them forward. The error test points the activity at URLs that
 * fail in different ways and reads the layout placed in the preview.
 */
package sk.branovan.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sk.branovan.videoarchiv.other.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTestBase {

	private static TvPlayerActivity start(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvPlayerActivity.class);
		// Leaving out the extra for null is what lets withoutAVideoItFinishes reach the activity's
		// no-video path.
		if (url != null) intent.putExtra("video_url", url);
		return Robolectric.buildActivity(TvPlayerActivity.class, intent).setup().get();
	}

	private static String text(TvPlayerActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void playsAPlaylistThroughItsControls() {
		TvPlayerActivity activity = start(server.baseUrl() + "/player/v131.json");
		View controls = activity.findViewById(R.id.controls);
		// Loading must finish before the controls are checked; waitFor advances the looper 16 ms a
		// pass until it does.
		waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
		View play = activity.findViewById(R.id.play);
		View next = activity.findViewById(R.id.next);
		View previous = activity.findViewById(R.id.previous);
		assertEquals(View.VISIBLE, controls.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.video_container).getVisibility());
		assertTrue(play.hasFocus());
		assertEquals("01:12:00", text(activity, R.id.max_time));
		// The test walks three items: previous is hidden on the first and next on the last.
		assertEquals(View.GONE, previous.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());

		play.performClick();
		assertTrue(play.isSelected());
		// Ticks land at 1000 and 2000 ms, so after 2100 ms the position is 2 s; the bar then reads
		// 2000, so it counts milliseconds.
		idleFor(2100);
		assertEquals("00:00:02", text(activity, R.id.current_time));
		assertEquals(2000, ((SeekBar) activity.findViewById(R.id.progress)).getProgress());
		// The key event itself is null; PLAY_PAUSE toggles the state, while PLAY and PAUSE each
		// set a fixed state.
		activity.onKeyUp(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, null);
		assertFalse(play.isSelected());
		activity.onKeyUp(KeyEvent.KEYCODE_MEDIA_PLAY, null);
		assertTrue(play.isSelected());
		activity.onKeyUp(KeyEvent.KEYCODE_MEDIA_PAUSE, null);
		assertFalse(play.isSelected());

		next.performClick();
		assertEquals(View.VISIBLE, previous.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
		// Moving to another item resets the position to zero.
		assertEquals("00:00:00", text(activity, R.id.current_time));
		next.requestFocus();
		next.performClick();
		assertEquals(View.GONE, next.getVisibility());
		// Hiding the focused next button on the last item moves focus to play.
		assertTrue(play.hasFocus());
		previous.performClick();
		previous.performClick();
		assertEquals(View.GONE, previous.getVisibility());

		SeekBar progress = activity.findViewById(R.id.progress);
		progress.requestFocus();
		// 90_000 ms is 90 s, which is shown as 00:01:30 once the click applies the seek.
		progress.setProgress(90_000);
		progress.performClick();
		assertEquals("00:01:30", text(activity, R.id.current_time));
		assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

		// Any key shows the controls; they hide 4 s after the last one.
		View root = activity.findViewById(R.id.root);
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		idleFor(3000);
		// The up event at 3000 ms restarts the 4 s timer, so the controls are still visible at
		// 6000 ms and hidden by 7100 ms, 4100 ms after that event.
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		idleFor(3000);
		assertEquals(View.VISIBLE, controls.getVisibility());
		idleFor(1100);
		assertEquals(View.INVISIBLE, controls.getVisibility());
		// DPAD_CENTER while the controls are hidden shows them again and returns focus to play.
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(View.VISIBLE, controls.getVisibility());
		assertTrue(play.hasFocus());
	}

	private static void assertShows(String url, int layoutText) {
		TvPlayerActivity activity = start(url);
		ViewGroup preview = activity.findViewById(R.id.preview);
		waitFor(() -> preview.getChildCount() > 0);
		assertEquals(activity.getString(layoutText), ((TextView) preview.getChildAt(0)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void errorsShowTheirLayouts() throws Exception {
		assertShows(server.baseUrl() + "/player/v161.json", R.string.error_geo);
		assertShows(server.baseUrl() + "/player/v999.json", R.string.error_not_found);
		assertShows(server.baseUrl() + "/player/v133.json", R.string.error_generic);

		// Port 0 lets the system pick a free port; every request is answered with status 500 and
		// no body.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		assertShows("http://127.0.0.1:" + failing.getAddress().getPort() + "/p.json", R.string.error_generic);
		failing.stop(0);

		int closedPort;
		// The socket is closed on leaving the block, so nothing listens on that port when the
		// player asks for it, giving a connection failure rather than an HTTP error.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertShows("http://127.0.0.1:" + closedPort + "/p.json", R.string.error_offline);
	}

	@Test
	public void withoutAVideoItFinishes() {
		TvPlayerActivity activity = start(null);
		assertEquals("No video given!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}

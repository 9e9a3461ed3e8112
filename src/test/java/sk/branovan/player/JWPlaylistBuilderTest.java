/*
 * Feeds parseJWPlaylist one JSON playlist of two items and checks where each field lands in a
 * PlaylistItem. Title and mediaid are copied, file_length becomes the description, sources keep
 * their order, and adschedule is filtered down to usable breaks.
 */
package sk.branovan.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JWPlaylistBuilderTest {

	@Test
	public void parsesEveryItemWithItsSourcesAndAdBreaks() throws Exception {
		List<PlaylistItem> items = JWPlaylistBuilderKt.parseJWPlaylist(new JSONObject("{\"playlist\":["
				+ "{\"title\":\"A\",\"image\":\"i\",\"mediaid\":\"m1\",\"file_length\":\"00:30:00\","
				+ "\"sources\":[{\"file\":\"f1.mp4\"},{\"file\":\"f2.mp4\"}],\"adschedule\":{\"client\":\"vast\","
				+ "\"adbreak1\":{\"tag\":\"t1\",\"offset\":\"pre\"},\"adbreak2\":{\"offset\":\"post\"}}},"
				+ "{\"title\":\"B\",\"image\":\"i\",\"mediaid\":\"m2\",\"sources\":[],\"adschedule\":{\"adbreak1\":{\"tag\":\"t\"}}}]}"));

		assertEquals(2, items.size());
		PlaylistItem first = items.get(0);
		assertEquals("A", first.getTitle());
		assertEquals("m1", first.getMediaId());
		assertEquals("00:30:00", first.getDescription());
		// Index 1 checks that the order of the sources is kept, not just their count.
		assertEquals("f2.mp4", first.getSources().get(1).getFile());
		// Only adbreak entries with both a tag and an offset are kept.
		assertEquals(1, first.getAdSchedule().size());
		AdBreak adBreak = first.getAdSchedule().get(0);
		assertEquals("t1", adBreak.getTag());
		assertEquals("pre", adBreak.getOffset());

		PlaylistItem second = items.get(1);
		// The second item has no file_length, so its description stays null.
		assertNull(second.getDescription());
		// Its only break has no offset, so nothing is kept; the schedule is then null rather than
		// an empty list, while an empty sources array stays an empty list.
		assertNull(second.getAdSchedule());
		assertTrue(second.getSources().isEmpty());
	}
}

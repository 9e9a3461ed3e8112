/*
 * Tests how a VideoItem parsed by Gson becomes a Video. Length becomes seconds and a display
 * string, pubDate becomes epoch milliseconds, and status sets the VOYO flag. Only JPEG enclosures
 * become thumbnails. A missing title, player URL or section id drops the item, while an unreadable
 * length or date only leaves that value null.
 */
package sk.branovan.archive.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

import sk.branovan.archive.presentation.model.Video;

public class VideoItemTest {
	private static Video parse(String json, boolean ignoreDuration) {
		return new Gson().fromJson(json, VideoItem.class).toVideo(ignoreDuration);
	}

	/**
	 * Full item that each test edits with String.replace to remove or change one field.
	 */
	private static final String FULL = "{\"id\":\"v1\",\"section_id\":\"s1\",\"title\":\"Noviny\",\"status\":\"voyo\","
			+ "\"json_jwplayer_url\":\"http://x/p.json\",\"length\":\"01:02:05\",\"pubDate\":\"2024-05-08 19:45:00\","
			+ "\"enclosure\":{\"url\":\"http://x/i.jpg\",\"type\":\"image/jpeg\"}}";

	@Test
	public void parsesDurationDateStatusAndImage() {
		Video video = parse(FULL, false);
		// 01:02:05 is 3600 + 120 + 5 = 3725 seconds.
		assertEquals(Long.valueOf(3725), video.getDuration());
		assertEquals("01:02:05", video.getDurationString());
		// The asserted value is 2024-05-08 19:45:00 in UTC, in milliseconds.
		assertEquals(Long.valueOf(1715197500000L), video.getPublished());
		assertEquals(true, video.isVOYO());
		assertEquals("http://x/i.jpg", video.getThumbnailUrl());
		assertEquals("http://x/p.json", video.getPlayerUrl());
		// News items ignore the length.
		assertNull(parse(FULL, true).getDuration());
	}

	@Test
	public void dropsItemsWithoutTitleOrPlayerUrl() {
		// Removing any one of title, json_jwplayer_url or section_id makes toVideo return null.
		assertNull(parse(FULL.replace("\"title\":\"Noviny\",", ""), false));
		assertNull(parse(FULL.replace("\"json_jwplayer_url\":\"http://x/p.json\",", ""), false));
		assertNull(parse(FULL.replace("\"section_id\":\"s1\",", ""), false));
	}

	@Test
	public void takesOnlyJpegImagesAndFormatsShortLengths() {
		Video video = parse(FULL.replace("image/jpeg", "image/png").replace("01:02:05", "00:02:05"), false);
		assertNull(video.getThumbnailUrl());
		// With zero hours the string drops the hour part: 00:02:05 becomes "02:05".
		assertEquals("02:05", video.getDurationString());
	}

	@Test
	public void keepsItemsWithAnUnreadableLengthOrDate() {
		// An empty length and a date in another format leave duration and published null, yet the
		// item is kept.
		Video video = parse(FULL.replace("01:02:05", "").replace("2024-05-08 19:45:00", "8. 5. 2024"), false);
		assertNull(video.getDuration());
		assertNull(video.getPublished());
	}
}

/*
 * Stand-in for the JW Player SDK, which no registry here serves: it keeps the playlist, its index
 * and the player state and calls the listeners, but renders no video and plays no ads.
 */
package com.longtailvideo.jwplayer.media.playlists;

import org.json.JSONObject;

public class MediaSource {
    private final String file;
    private final String type;
    private final String label;

    private MediaSource(String file, String type, String label) {
        this.file = file;
        this.type = type;
        this.label = label;
    }

    /** Reads a source entry of a playlist item: its file URL, MIME type and label. */
    public static MediaSource parseJson(JSONObject json) {
        return new MediaSource(json.optString("file", null), json.optString("type", null), json.optString("label", null));
    }

    public String getFile() {
        return file;
    }
}

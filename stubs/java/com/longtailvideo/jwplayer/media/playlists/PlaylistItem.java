/*
 * Stand-in for the JW Player SDK, which no registry here serves: it keeps the playlist, its index
 * and the player state and calls the listeners, but renders no video and plays no ads.
 */
package com.longtailvideo.jwplayer.media.playlists;

import com.longtailvideo.jwplayer.media.ads.AdBreak;

import java.util.List;

/**
 * Builder writes each value straight into the one PlaylistItem it holds, and build() hands back
 * that same object, so builder calls made after build() still change it.
 */
public class PlaylistItem {
    private String title;
    private String image;
    private String description;
    private String mediaId;
    private List<MediaSource> sources;
    private List<AdBreak> adSchedule;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getMediaId() {
        return mediaId;
    }

    public List<MediaSource> getSources() {
        return sources;
    }

    public List<AdBreak> getAdSchedule() {
        return adSchedule;
    }

    public static class Builder {
        private final PlaylistItem item = new PlaylistItem();

        public Builder title(String title) {
            item.title = title;
            return this;
        }

        public Builder image(String image) {
            item.image = image;
            return this;
        }

        public Builder description(String description) {
            item.description = description;
            return this;
        }

        public Builder mediaId(String mediaId) {
            item.mediaId = mediaId;
            return this;
        }

        public Builder sources(List<MediaSource> sources) {
            item.sources = sources;
            return this;
        }

        public Builder adSchedule(List<AdBreak> adSchedule) {
            item.adSchedule = adSchedule;
            return this;
        }

        public PlaylistItem build() {
            return item;
        }
    }
}

/*
 * Stand-in for the JW Player SDK, which no registry here serves: it keeps the playlist, its index
 * and the player state and calls the listeners, but renders no video and plays no ads.
 */
package com.longtailvideo.jwplayer.media.ads;

import java.util.List;

public class ImaAdvertising {
    private final List<AdBreak> schedule;

    public ImaAdvertising(List<AdBreak> schedule) {
        this.schedule = schedule;
    }
}

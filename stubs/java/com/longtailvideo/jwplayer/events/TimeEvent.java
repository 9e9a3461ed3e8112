/*
 * Stand-in for the JW Player SDK, which no registry here serves: it keeps the playlist, its index
 * and the player state and calls the listeners, but renders no video and plays no ads.
 */
package com.longtailvideo.jwplayer.events;

/** Position and duration of the playing item, in seconds. */
public class TimeEvent {
    private final double position;
    private final double duration;

    public TimeEvent(double position, double duration) {
        this.position = position;
        this.duration = duration;
    }

    public double getPosition() {
        return position;
    }

    public double getDuration() {
        return duration;
    }
}

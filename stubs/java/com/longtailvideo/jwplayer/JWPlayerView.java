/*
 * Stand-in for the JW Player SDK, which no registry here serves: it keeps the playlist, its index
 * and the player state and calls the playlist item, time, play, pause and complete listeners. It
 * keeps the ad listeners but never calls them (no ads are played), never buffers, and renders no video.
 */
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.Listener;
import com.longtailvideo.jwplayer.events.PlaylistItemEvent;
import com.longtailvideo.jwplayer.events.TimeEvent;
import com.longtailvideo.jwplayer.media.ads.ImaAdvertising;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays a playlist on a clock: while playing, the position grows by a second each second and a
 * time event follows. An item's duration is read from its description when that is a length such
 * as "01:02:03" (the app puts the video's length there), else it is 0 and the item never ends.
 */
public class JWPlayerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener<PlaylistItemEvent>> playlistItemListeners = new ArrayList<>();
    private final List<Listener<TimeEvent>> timeListeners = new ArrayList<>();
    private final List<Listener<PlayerState>> playListeners = new ArrayList<>();
    private final List<Listener<PlayerState>> pauseListeners = new ArrayList<>();
    private final List<Listener<PlayerState>> completeListeners = new ArrayList<>();
    private final List<Object> adListeners = new ArrayList<>();
    private List<PlaylistItem> playlist = Collections.emptyList();
    private int index;
    private double position;
    private PlayerState state = PlayerState.IDLE;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position++;
            double duration = duration();
            if (duration > 0 && position >= duration) {
                position = duration;
                fireTime();
                if (index < playlist.size() - 1) {
                    playlistItem(index + 1);
                } else {
                    state = PlayerState.IDLE;
                    fire(completeListeners, state);
                }
                return;
            }
            fireTime();
            handler.postDelayed(this, 1000);
        }
    };

    public JWPlayerView(Context context) {
        super(context);
    }

    /** The stand-in draws no controls of its own either way. */
    public void setControls(boolean controls) {
    }

    public void load(List<PlaylistItem> items, ImaAdvertising advertising) {
        handler.removeCallbacks(tick);
        playlist = items;
        state = PlayerState.IDLE;
        select(0);
    }

    public void play() {
        if (playlist.isEmpty() || state == PlayerState.PLAYING) return;
        state = PlayerState.PLAYING;
        fire(playListeners, state);
        handler.postDelayed(tick, 1000);
    }

    public void pause() {
        if (state != PlayerState.PLAYING) return;
        handler.removeCallbacks(tick);
        state = PlayerState.PAUSED;
        fire(pauseListeners, state);
    }

    /** Moves to a position in seconds within the current item. */
    public void seek(double position) {
        this.position = position;
        fireTime();
    }

    /** Switches to the item at index and plays it. */
    public void playlistItem(int index) {
        handler.removeCallbacks(tick);
        select(index);
        state = PlayerState.IDLE;
        play();
    }

    public PlayerState getState() {
        return state;
    }

    public int getPlaylistIndex() {
        return index;
    }

    public void addOnPlaylistItemListener(Listener<PlaylistItemEvent> listener) {
        playlistItemListeners.add(listener);
    }

    public void addOnTimeListener(Listener<TimeEvent> listener) {
        timeListeners.add(listener);
    }

    public void addOnPlayListener(Listener<PlayerState> listener) {
        playListeners.add(listener);
    }

    public void addOnPauseListener(Listener<PlayerState> listener) {
        pauseListeners.add(listener);
    }

    public void addOnPlaylistCompleteListener(Listener<PlayerState> listener) {
        completeListeners.add(listener);
    }

    /** Buffering is never reported: nothing is downloaded. */
    public void addOnBufferListener(Listener<PlayerState> listener) {
    }

    /** Ads are not played, so the ad listeners are only kept. */
    public void addOnAdImpressionListener(Listener<PlayerState> listener) {
        adListeners.add(listener);
    }

    public void addOnAdTimeListener(Listener<TimeEvent> listener) {
        adListeners.add(listener);
    }

    public void addOnAdCompleteListener(Listener<PlayerState> listener) {
        adListeners.add(listener);
    }

    public void addOnAdPlayListener(Listener<PlayerState> listener) {
        adListeners.add(listener);
    }

    public void addOnAdPauseListener(Listener<PlayerState> listener) {
        adListeners.add(listener);
    }

    private void select(int index) {
        this.index = index;
        position = 0;
        if (index < playlist.size()) fire(playlistItemListeners, new PlaylistItemEvent(index, playlist.get(index)));
    }

    private void fireTime() {
        fire(timeListeners, new TimeEvent(position, duration()));
    }

    private double duration() {
        String length = index < playlist.size() ? playlist.get(index).getDescription() : null;
        if (length == null || !length.matches("\\d+(:\\d+)*")) return 0;
        double seconds = 0;
        for (String part : length.split(":")) seconds = seconds * 60 + Integer.parseInt(part);
        return seconds;
    }

    private static <E> void fire(List<Listener<E>> listeners, E event) {
        for (Listener<E> listener : new ArrayList<>(listeners)) listener.onEvent(event);
    }
}

/*
 * Stand-in for the JW Player SDK, which no registry here serves: it keeps the playlist, its index
 * and the player state and calls the listeners, but renders no video and plays no ads.
 */
package com.longtailvideo.jwplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** Holds the player view, made when the fragment's view is made. */
public class JWPlayerSupportFragment extends Fragment {
    private JWPlayerView player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        player = new JWPlayerView(inflater.getContext());
        return player;
    }

    public JWPlayerView getPlayer() {
        return player;
    }
}

// Stand-in for YouTubePlayerFragment of the YouTube Android Player API: a platform fragment
// with an empty view. initialize() hands the listener, on the main thread, a player that keeps
// the cued video id and plays nothing.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerFragment.this, new SilentPlayer(), false);
            }
        });
    }

    private static class SilentPlayer implements YouTubePlayer {
        private String videoId;
        private OnFullscreenListener fullscreenListener;

        @Override
        public void cueVideo(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            this.fullscreenListener = listener;
        }
    }
}

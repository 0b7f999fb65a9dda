/*
 * Plays one video from the "link" argument with ExoPlayer, inside a PlayerView that has a play
 * overlay button. setPlayer builds and prepares the player paused. A listener on the player then
 * shows the play button or the buffering spinner as the state changes. Tapping the button starts
 * playback and restarts from zero once the video has ended. Playback pauses when the page stops
 * being visible or the fragment pauses, and each player is released along with its view.
 */
package com.elnoto.whatsappstatusaver.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.elnoto.whatsappstatusaver.R;
import com.wang.avi.AVLoadingIndicatorView;

public class FullVideoFragment extends Fragment {

    private PlayerView playerView;
    public ImageView iv_play;
    /**
     * One player exists per view, created in setPlayer; it is null before that and after
     * onDestroyView.
     */
    public SimpleExoPlayer player;
    public ProgressBar progressBar;
    public LinearLayout progressbar_fragment;
    public AVLoadingIndicatorView loadingBar;

    public FullVideoFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        // Views must be bound before the click listener and setPlayer below, since both use them.
        initUi(view);
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_play.setVisibility(View.GONE);
                // Once the video has ended, the button replays it from the start instead of
                // resuming at the end.
                if (player.getPlaybackState() == SimpleExoPlayer.STATE_ENDED) {
                    player.seekTo(0);
                }
                player.setPlayWhenReady(true);
            }
        });
        // Without arguments no player is created.
        if (bundle != null) {
            setPlayer(bundle.getString("link"));

        }
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    private void initUi(View view) {
        playerView = view.findViewById(R.id.video_view);
        playerView.setShowMultiWindowTimeBar(true);
        iv_play = view.findViewById(R.id.iv_play);
        progressBar = view.findViewById(R.id.progressBar);
        progressbar_fragment = view.findViewById(R.id.progressbar_fragment);
        loadingBar = view.findViewById(R.id.loading_indicator_recent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // Leaving the page pauses playback and keeps the position; the null check covers calls
        // made before a player exists or after it is released.
        if (!isVisibleToUser) {
            if (player != null)
                player.setPlayWhenReady(false);
        }

        super.setUserVisibleHint(isVisibleToUser);
    }


    private void setPlayer(String link) {
        // Builds the player with an adaptive track selector and a bandwidth meter.
        player = new SimpleExoPlayer.Builder(getActivity(), new DefaultRenderersFactory(getActivity())).setTrackSelector(new DefaultTrackSelector(getActivity(), new AdaptiveTrackSelection.Factory())).setBandwidthMeter(new DefaultBandwidthMeter.Builder(getActivity()).build()).build();
        playerView.setPlayer(player);
        // The user agent is derived from the app's package name.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), getActivity().getPackageName()));
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        // A progressive source plays the link as one plain media file.
        MediaSource mediaSource = factory.createMediaSource(MediaItem.fromUri(Uri.parse(link)));
        player.prepare(mediaSource);
        // The player is prepared but paused, so the READY state with playWhenReady false shows the
        // play button until the user taps it.
        player.setPlayWhenReady(false);
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // In READY state, playing hides both controls and paused shows only the play
                // button; BUFFERING shows only the spinner. IDLE and ENDED leave the visibility as
                // it was.
                if (playbackState == Player.STATE_READY && playWhenReady) {
                    iv_play.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } else if (playbackState == Player.STATE_READY && !playWhenReady) {
                    iv_play.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else if (playbackState == Player.STATE_BUFFERING) {
                    iv_play.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    @Override
    public void onDestroyView() {
        // The pager drops a page's view but keeps the fragment, and onViewCreated makes a new
        // player for the next view, so each view's player is released with that view.
        if (player != null)
            player.release();
        player = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // After onDestroyView the field is already null, so this releases only a player that is
        // still held.
        if (player != null)
            player.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only pauses playback; the player keeps its position for the next play tap.
        if (player != null)
            player.setPlayWhenReady(false);
        super.onPause();
    }
}

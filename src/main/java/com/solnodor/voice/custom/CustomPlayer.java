/*
 * Plays one source at a time with a single MediaPlayer, created on the first playUrl and reused
 * for every later call. Each call resets the player, sets the new source and prepares it
 * asynchronously. Playback starts in the prepared callback, which then tells the listener. The
 * callbacks read the listener field when they fire, so they reach the latest listener that was
 * set.
 */
package com.solnodor.voice.custom;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * 音频播放器: 用 MediaPlayer 播放本地文件或网络地址, 准备完成和播放结束时回调。
 * A new playUrl stops whatever is playing and starts the new source.
 */
public class CustomPlayer {

    private static final String TAG = "CustomPlayer";

    private MediaPlayer mMediaPlayer;

    private OnPlayStateListener mOnPlayStateListener;

    public CustomPlayer(OnPlayStateListener onPlayStateListener) {
        mOnPlayStateListener = onPlayStateListener;
    }

    public void setOnPlayStateListener(OnPlayStateListener onPlayStateListener) {
        mOnPlayStateListener = onPlayStateListener;
    }

    /**
     * 播放音频
     *
     * @param url 本地文件路径或网络地址
     */
    public void playUrl(String url) {
        if (mMediaPlayer == null) {
            // Listeners are attached only here and survive reset, so later calls only change the
            // data source.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Starts as soon as preparing ends, so the listener's onPrepared runs with
                    // playback already started.
                    mp.start();
                    if (mOnPlayStateListener != null) {
                        mOnPlayStateListener.onPrepared();
                    }
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mOnPlayStateListener != null) {
                        mOnPlayStateListener.onCompletion();
                    }
                }
            });
        }
        try {
            // reset returns the player to the idle state from any state, including while preparing
            // or playing. setDataSource needs that state, and a second call would otherwise throw
            // IllegalStateException.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure to set the source or to start preparing is only logged; the listener
            // gets no callback for it.
            Log.e(TAG, "playUrl: " + url, e);
        }
    }

    /**
     * 播放状态监听
     */
    public interface OnPlayStateListener {
        void onCompletion();

        void onPrepared();
    }
}

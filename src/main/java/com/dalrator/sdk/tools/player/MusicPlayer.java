/*
 * Wraps a single MediaPlayer. playUrl releases any previous player, prepares the new source
 * asynchronously and starts it once prepared. pause, play and stop act on the current player and
 * do nothing when there is none.
 */
package com.dalrator.sdk.tools.player;

import android.media.MediaPlayer;

import com.dalrator.sdk.tools.AyLog;

/**
 * Background music: plays one URL at a time; a source that fails is logged and left silent.
 */
public class MusicPlayer {
	private MediaPlayer player;
	private final MediaPlayer.OnCompletionListener listener;

	public MusicPlayer(MediaPlayer.OnCompletionListener listener) {
		this.listener = listener;
	}

	public void playUrl(String url) {
		// Releasing first keeps one player alive at a time, so a new URL cuts off the old one.
		stop();
		player = new MediaPlayer();
		player.setOnCompletionListener(listener);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			AyLog.d("MusicPlayer", "cannot play " + url + ": " + e);
			// Releases the partly set-up player so later calls find none.
			stop();
		}
	}

	public void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public void play() {
		if (player != null && !player.isPlaying()) {
			try {
				player.start();
			} catch (IllegalStateException e) {
				// If start fails in the player's current state, the error is logged and the player
				// is left as it is.
				AyLog.d("MusicPlayer", "not prepared: " + e);
			}
		}
	}

	public void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}

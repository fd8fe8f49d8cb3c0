/*
 * Plays a sound file after a fixed header clip, using one shared static MediaPlayer. Paths wait in
 * a queue, and onCompletion plays them one after another. Calls made while playback is running add
 * their file to that queue without another header. An error, or an empty queue when a clip ends,
 * releases the player.
 */
package com.talledex.zjjk.svc;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.talledex.zjjk.utils.AlarmUtil;
import com.talledex.zjjk.utils.AppUtil;

import java.util.LinkedList;
import java.util.Queue;

public class MusicPlayService implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	
	private static MediaPlayer player;
	private static Queue<String> linkQueue;
	private static MusicPlayService instance = new MusicPlayService();
	private static String header = AppUtil.MP3_PATH + "header.yhky_mp3";
	
	private static void init() {
		player = new MediaPlayer();
		player.setOnErrorListener(instance);
		player.setOnCompletionListener(instance);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}
	
	public static synchronized void playFile(String filePath) {
		// If either the requested file or the header clip is missing, nothing is played or queued.
		if(!AlarmUtil.fileExists(filePath) || !AlarmUtil.fileExists(header)) {
			return ;
		}
		if(player != null && player.isPlaying()) {
			// Appends to the queue that is already playing, so the header plays only once per run.
			linkQueue.offer(filePath);
			return ;
		}
		// From idle, playFile("a") plays the header first. When it completes, "a" is played. When
		// "a" completes, the queue is empty and the player is released.
		linkQueue = new LinkedList<String>();
		linkQueue.offer(header);
		linkQueue.offer(filePath);
		
		try {
			// Releases any leftover player before a new one is created.
			stopPlay();
			
			init();
			player.reset();
			player.setDataSource(linkQueue.poll());
			player.prepare();
			player.setOnErrorListener(instance);
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			// 未准备好的播放器不留下
			stopPlay();
		}
	}
	
	public static void stopPlay() {
		if (player == null) return ;
		try{
			player.stop();
			player.release();
		}catch(Exception e) {
			e.printStackTrace();
		}
		player = null;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (linkQueue.isEmpty()) {
			stopPlay();
		} else {
			try {
				player.reset();
				player.setDataSource(linkQueue.poll());
				player.prepare();
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopPlay();
		// Returning true marks the error as handled, so the completion callback is not called as
		// well.
		return true;
	}
	
}

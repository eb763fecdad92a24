/*
 * Plays background music through one MediaPlayer and short effects through a SoundPool. The effect
 * constants are indexes into fileNames, and each name is resolved by reflection to the R.raw field
 * of the same name. The constructor must run first, because it sets context and creates soundPool
 * and loadId, which both paths use. curMusic records which track is current (-1 for none) and
 * guards stop, pause and resume; playmusic releases the old player before it builds the next one.
 */
package com.velmero.tq.dd;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public final class Sound {
	public static byte MUSIC_MENU = 0;

	static final byte SE_BALLCATCH = 0;
	static final byte SE_MAINSURE = 1;
	static final byte SE_RANKSTART = 2;
	static final byte SE_SURE = 3;
	static final byte SE_RED = 4;
	static final byte SE_ORANGE = 5;
	static final byte SE_YELLOW = 6;
	static final byte SE_GREEN = 7;
	static final byte SE_CYAN = 8;
	static final byte SE_BLUE = 9;
	static final byte SE_VIOLET = 10;
	static final byte SE_PINK = 11;
	static final byte SE_GRAY = 12;
	static final byte SE_BARDIS = 13;
	static final byte SE_BARSTART = 14;
	static final byte SE_HAPPY = 15;
	static final byte SE_SAD = 16;
	static final byte SE_STAR = 17;
	static final byte SE_BUY = 18;
	static final byte SE_BIGBALLCATCH = 19;
	static final byte ITEM_LASER = 20;
	static final byte ITEM_LASEREND = 21;
	static final byte ITEM_LASERSTART = 22;
	static final byte ITEM_LONG = 23;
	static final byte ITEM_MAGNET = 24;
	static final byte ITEM_NORMAL = 25;
	static final byte ITEM_SPEEDDOWN = 26;
	static final byte ITEM_SUPERBALL = 27;
	static final byte ITEM_X = 28;
	static final byte SE_BOMB = 29;
	static final byte SE_CION = 30;
	static final byte BOSS_ATTACK = 31;
	static final byte BOSS_DAMAGE = 32;
	static final byte BOSS_DEATH = 33;
	static final byte SE_TIME = 34;
	static final byte SE_TIMEOUT = 35;
	static final byte SE_TITLEDOWN = 36;
	static final byte SE_BNOUT = 37;
	static final byte SE_START = 38;
	static final byte SE_DANG = 39;
	
	/**
	 * These values index fileNames, so the constants and the array order must stay in step.
	 */
	static final byte SE_HITPLAYER = 40;
	static final byte SE_HITWALL = 41;
	static final byte SE_BUYALL = 42;

	/**
	 * The only background player; it is replaced on every track change, so setVolume and the pause
	 * and resume methods act on the latest one.
	 */
	private static MediaPlayer sndPlayers;
	
	/**
	 * Holds the raw resource id given to playmusic; -1 means nothing is playing.
	 */
	private static int curMusic = -1;
	private static boolean curLoop = true;
	/**
	 * A percentage: setVolume divides by 100, so 50 becomes 0.5f on each channel.
	 */
	static int volume = 50;

	/**
	 * SoundPool对象
	 */
	public static SoundPool soundPool;
	/**
	 * HASH表
	 */
	public static HashMap<Integer, Integer> soundPoolMap;
	/**
	 * 上下文
	 */
	public static Context context;
	static boolean isPlayBG = true;
	static boolean isPlayEffect = true;

	/**
	 * 音乐是否加载
	 **/
	public static int[] loadId;

	/**
	 * Each entry must match an R.raw field name exactly, or the reflective lookup throws
	 * NoSuchFieldException.
	 */
	public static String[] fileNames = new String[] { "se_ballcatch",// 0
			"se_mainsure", // 1
			"se_rankstart",// 2
			"se_sure", // 3
			"se_red",// 4
			"se_orange",// 5
			"se_yellow",// 6
			"se_green",// 7
			"se_cyan",// 8
			"se_blue",// 9
			"se_violet",// 10
			"se_pink",// 11
			"se_gray",// 12
			"se_bardis",// 13
			"se_barstart", // 14
			"se_happy", // 15
			"se_sad", // 16
			"se_star",// 17
			"se_buy",// 18
			"se_bigballcatch", // 19
			"item_laser", // 20
			"item_laserend",// 21
			"item_laserstart",// 22
			"item_long",// 23
			"item_magnet",// 24
			"item_normal",// 25
			"item_speeddown",// 26
			"item_superball",// 27
			"item_x", // 28
			"se_bomb",// 29
			"se_cion",// 30
			"boss_attack", // 31
			"boss_damage",// 32
			"boss_death",// 33
			"se_time", // 34
			"se_timeout",// 35
			"se_titledown",
			"se_bnout",
			"se_start",
			"se_dang",
			"se_hitplayer", // 40
			"se_hitwall",
			"se_buyall" };

	/**
	 * 构造函数 参数Context
	 */
	public Sound(Context context) {
		Sound.context = context;

		loadId = new int[fileNames.length];

		// Up to 6 effects can play at once on the music stream.
		soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 100);

		soundPoolMap = new HashMap<Integer, Integer>();

	}

	/**
	 * 声音播放的方法 参数int 播放的音乐
	 */
	public void playMusicFromSoundPool(int index) {
		// An index of -1 means play nothing.
		if (isPlayEffect && index != -1) {
			if (loadId[index] != 0) {
				// Plays with both channels at MyCanvas.currentVol, priority 1, no loop and normal
				// rate.
				soundPool.play(loadId[index], MyCanvas.currentVol,
						MyCanvas.currentVol, 1, 0, 1f);
			} else {
				try {
					// Key 1 is overwritten on every first-time load, so the map keeps only the
					// latest pool id.
					soundPoolMap
							.put(1,
									soundPool
											.load(context,
													R.raw.class.getDeclaredField(
															fileNames[index])
															.getInt(fileNames[index]),
													1));
					// Storing the id makes later calls use the pool. SoundPool loads in the
					// background, so this first request is played through a one-off MediaPlayer
					// instead.
					loadId[index] = soundPool
							.load(context, R.raw.class
									.getDeclaredField(fileNames[index])
									.getInt(fileNames[index]), 1);
					// 用raw文件夾下的音效文件初始化MediaPlayer
					MediaPlayer media = MediaPlayer.create(context,
							R.raw.class.getDeclaredField(fileNames[index])
									.getInt(fileNames[index]));
					media.setLooping(false);// 不循环播放该音频
					media.setVolume(MyCanvas.currentVol, MyCanvas.currentVol);// 设置该播放器播放声音的左右声道的音量一致，否则按系统默认
					media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							// Releases the one-shot player when it finishes.
							mp.release();
						}
					});
					media.start();// 开始播放
				} catch (IllegalArgumentException e) {
					// After a lookup failure loadId stays 0, so the next call retries the load.
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 初始化音乐
	 * 
	 * @param musicID
	 *            音乐资源文件的id
	 * @param loop
	 *            循环播放,　true循环, false 不循环.
	 */
	private static void initMusic(int musicID, boolean loop) {
		// MediaPlayer.create returns null on failure; looping is then left unset, but playmusic
		// still calls setVolume and start.
		sndPlayers = MediaPlayer.create(context, musicID);
		if (sndPlayers != null) {
			sndPlayers.setLooping(loop);
		}
	}

	public static void setVolume(int vol) {
		sndPlayers.setVolume(vol / 100f, vol / 100f);
	}

	/**
	 * 设定BGM的音乐是否循环播放
	 * 
	 * @param loop
	 *            true为循环播放
	 */
	public static void playmusic(int currentPlay, boolean loop) {
		// Asking for the current track again returns at once, so it is not restarted.
		if (currentPlay == -1 || currentPlay == curMusic) {
			return;
		}

		// The old player is stopped and released before sndPlayers is replaced.
		if (curMusic != -1) {
			stopMusic();
		}

		curMusic = currentPlay;
		curLoop = loop;
		initMusic(currentPlay, loop);
		setVolume(volume);
		if (sndPlayers.isPlaying()) {
			sndPlayers.seekTo(0);
		}
		sndPlayers.start();
		// With background music off the track is started and then paused at once, so playCurMusic
		// can resume it later.
		if (isPlayBG == false) {
			pauseCurMusic();
		}
	}

	/**
	 * 停止播放
	 */
	private static void stopMusic() {
		// Leaves curMusic alone because playmusic sets it straight after; exceptions are ignored.
		try {
			sndPlayers.stop();
			sndPlayers.release();
		} catch (Exception e) {
		}
	}

	public static void stopCurMusic() {
		if (curMusic != -1) {
			try {
				sndPlayers.stop();
				sndPlayers.release();
				// Only reached if stop and release succeed; afterwards a playmusic call with the
				// same id starts the track again.
				curMusic = -1;
			} catch (Exception e) {
			}

		}
	}

	public static void pauseCurMusic() {
		if (curMusic != -1) {
			try {
				sndPlayers.pause();
			} catch (Exception e) {
			}

		}
	}

	public static void playCurMusic() {
		if (curMusic != -1) {
			try {
				// Applies the volume again before resuming, so changes made while paused take
				// effect.
				setVolume(volume);
				sndPlayers.start();
			} catch (Exception e) {
			}

		}
	}
}

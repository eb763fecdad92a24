/*
 * Animates an object from the motion tables in Data.spriteMotionData[mode][status][frame] and
 * queues its drawing through Tools. setStatus only records nextStatus; the next run applies it and
 * restarts the sequence. run counts down frame times, moves through the frames, and sets the draw
 * point sx, sy from x, y and each frame's offsets, so it must run before paint for curIndex and
 * sx, sy to be current. paint draws in one of three ways, chosen by which Data tables exist for
 * mode.
 */
package com.velmero.tq.dd;

public class Sprite {

	short x, y, mode;
	/**
	 * Draw position, rebuilt on every run.
	 */
	int sx, sy;
	/**
	 * injure counts down once per run; while it is above zero, paint adds a red tint.
	 */
	byte faceDir, speST, injure;

	/**
	 * Index of the current frame in the motion sequence.
	 */
	int index;

	/**
	 * Runs left before the current frame advances.
	 */
	byte frameTimes;
	boolean visible, isDrawShadow;

	private int motionLen;
	byte curIndex, trans;
	byte curStatus, nextStatus;
	byte dir;
	// 状态
	public static final byte ST_STOP = 0;
	public static final byte ST_SAD = 1;
	public static final byte ST_HAPPY = 2;

	// 脚本参数的配置
	public static final byte M_CURINDEX = 0;
	public static final byte M_TRANS = 1;
	public static final byte M_FRAMETIMES = 2;
	public static final byte M_ADJUSTX = 3;
	public static final byte M_ADJUSTXDGX = 4;
	public static final byte M_ADJUSTY = 5;
	public static final byte M_ADJUSTYDGX = 6;

	public static final byte DIR_UP = 0;
	public static final byte DIR_RIGHT = 1;
	public static final byte DIR_DOWN = 2;
	public static final byte DIR_LEFT = 3;

	public Sprite(short mode) {
		this.mode = mode;
		this.index = 0;
		this.frameTimes = 0;
	}

	void run() {
		if (injure > 0) {
			injure--;
		}
		// Offsets build up from zero each run: first the negated frame adjustments, then x and y.
		sx = 0;
		sy = 0;
		if (curStatus != nextStatus) {
			curStatus = nextStatus;
			frameTimes = 0;
			index = 0;
		}
		setMotionValues(curStatus, false);

		// A frame whose M_FRAMETIMES is 3 loads 3 and counts down 2, 1, 0, so it advances after
		// three runs.
		if (--frameTimes <= 0) {
			if (++index >= motionLen) {
				index = 0;
				frameTimes = 0;
				// 技能释放动画
				if ((mode == 62 || mode == 63
						|| mode == 64 || mode == 65)
						&& curStatus == ST_SAD) {
					setStatus(ST_STOP);
				}

				// 光球
				if (mode == 45) {
					if (curStatus == ST_SAD || curStatus == ST_HAPPY) {
						index = motionLen - 1;
					}
				}

				// These modes play ST_HAPPY once and then return to ST_STOP.
				if ((mode == 50
						|| mode == 52
						|| mode == 54
						|| mode == 56
						|| mode == 58 || mode == 60)
						&& curStatus == ST_HAPPY) {
					setStatus(ST_STOP);
				}

			}
		}
		// Example: x=100 with an M_ADJUSTX of 8 gives sx=92.
		sx += x;
		sy += y;
	}

	/**
	 * mir flips the low bit of trans and uses the mirrored x offset; run always passes false.
	 */
	private void setMotionValues(byte status, boolean mir) {
		curIndex = (byte) getMotionValue(mode, status, M_CURINDEX, index);
		trans = (byte) (mir ? (getMotionValue(mode, status, M_TRANS, index) ^ 1)
				: getMotionValue(mode, status, M_TRANS, index));
		sx += getMotionValue(mode, status, mir ? M_ADJUSTXDGX : M_ADJUSTX,
				index) * (-1);
		sy += getMotionValue(mode, status, M_ADJUSTY, index) * (-1);

		// A new duration is loaded only after the old count runs out, so a frame keeps its
		// countdown across runs.
		if (frameTimes <= 0)
			frameTimes = (byte) getMotionValue(mode, status, M_FRAMETIMES, index);
		motionLen = getMotionLength(mode, status);

	}

	/**
	 * A missing status falls back to ST_STOP and a missing mode gives 0; index must be within that
	 * status's frame list.
	 */
	public static short getMotionValue(short motionIndex, byte st, byte quality,
			int index) {
		if (Data.spriteMotionData[motionIndex] != null) {
			if (Data.spriteMotionData[motionIndex][st] != null) {
				return (short) Tools.getMotionValue(
						Data.spriteMotionData[motionIndex][st][index], quality);
			} else {
				return getMotionValue(motionIndex, ST_STOP, quality, index);
			}
		}
		return 0;
	}

	/**
	 * Gives 0 when the mode has no data, so in run every tick wraps back to frame 0.
	 */
	public static int getMotionLength(short motionIndex, byte st) {
		if (Data.spriteMotionData[motionIndex] != null) {
			if (Data.spriteMotionData[motionIndex][st] != null) {
				return Data.spriteMotionData[motionIndex][st].length;
			} else {
				return Data.spriteMotionData[motionIndex][ST_STOP].length;
			}
		}
		return 0;
	}

	void setStatus(byte st) {
		nextStatus = st;
	}

	/**
	 * No clip data draws the whole image for mode; clip data without frame data draws the clip for
	 * curIndex; frame data draws a composed frame.
	 */
	void paint(int drawLevel) {
		// Shadows are drawn only when MyCanvas.VOM is set.
		if (!MyCanvas.VOM) {
			isDrawShadow = false;
		}
		if (visible) {
			if (Data.spriteClipData[mode] == null) {
				if (isDrawShadow) {
					// Modes up to 18 share one shadow image; the others draw their own image, 4 px
					// offset, with alpha 55 and a dark tint.
					if (mode <= 18) {
						Tools.addImage(3, 39, sx + 4, sy + 4, (byte) 2,
								(byte) 0, 0);
					} else {
						Tools.setAlpha(55);// 设置阴影透明度变量
						Tools.setColor(0xff131313);
						Tools.addImage(0, mode, sx + 4, sy + 4, (byte) 2,
								(byte) 0, 0);
					}

				}
				Tools.addImage(0, mode, sx, sy, (byte) 2, (byte) 0, drawLevel);
			} else {
				if (Data.spriteFrameData[mode] == null) {
					if (isDrawShadow) {
						if (mode <= 18) {
							Tools.addImage(3, 39, sx + 4, sy + 4, (byte) 2,
									(byte) 0, 0);
						} else {
							Tools.setAlpha(55);// 设置阴影透明度变量
							Tools.setColor(0xff131313);
							Tools.addImage(0, mode, sx + 4, sy + 4,
									Data.spriteClipData[mode][curIndex],
									(byte) 2,
									trans == 0 ? (byte) 0 : (byte) 1, 0);
						}

					}

					// While injured the clip is drawn twice, the second time under colour
					// 0x88ff3333.
					if (injure > 0) {
						Tools.addImage(0, mode, sx, sy,
								Data.spriteClipData[mode][curIndex],
								(byte) 2,
								trans == 0 ? (byte) 0 : (byte) 1, drawLevel);
						Tools.setColor(0x88ff3333);
						Tools.addImage(0, mode, sx, sy,
								Data.spriteClipData[mode][curIndex],
								(byte) 2,
								trans == 0 ? (byte) 0 : (byte) 1, drawLevel);
					} else {
						Tools.addImage(0, mode, sx, sy,
								Data.spriteClipData[mode][curIndex],
								(byte) 2,
								trans == 0 ? (byte) 0 : (byte) 1, drawLevel);
					}
				} else {
					// trans is passed as a mirror flag.
					Tools.addFrame(0, mode,
							Data.spriteFrameData[mode], Data.spriteClipData[mode],
							sx, sy, curIndex, trans == 0 ? false : true,
							(byte) 2, drawLevel);
				}
			}

		}
	}
}

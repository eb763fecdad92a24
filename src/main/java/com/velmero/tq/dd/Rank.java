/*
 * Runs one level of a brick-breaking game through static state. init builds the paddle, walls and
 * map bricks. run advances a small state machine (shop, ready, teach, play, over) once per frame,
 * and paint queues that frame's images. The save fields (openRank, rank, money, life, speRank,
 * teachEvent, rankFinishLevel) are shared with Record, whose writeDB is called when a tutorial
 * ends, a level is won or the misunderstanding screen is finished. Touch handlers set the paddle
 * target bx and launch resting balls. Caught items pass through catchItem into useItem, which sets
 * the timers that runTime counts down, and toOver records stars and unlocks the next level before
 * choosing the end-screen buttons.
 */
package com.velmero.tq.dd;

import java.io.IOException;
import java.util.Vector;

//关卡
public final class Rank {

	// 关卡状态
	static final byte RS_SHOP = 0;
	static final byte RS_START = 1;
	static final byte RS_READY = 2;
	static final byte RS_PLAY = 3;
	static final byte RS_TEACH = 4;
	static final byte RS_WIN = 5;
	static final byte RS_FAIL = 6;
	static final byte RS_MISUNDERSTAND = 7;
	/**
	 * RS_OVER is a short pop-in animation: run moves on to endStatus once statusIndex reaches
	 * scaleIn.length, so it lasts 7 frames.
	 */
	static final byte RS_BUY = 10;
	static final byte RS_OVER = 11;

	// 存档
	static int openRank, rank, money, life;
	/**
	 * One entry per bonus level, indexed by rank - 100, so levels 100 to 106 map to 0 to 6; 1
	 * means cleared.
	 */
	static int[] speRank;
	/**
	 * Tutorial flags that stay 0 until seen. Index 0 is the first play, index 1 the first caught
	 * item, and index 2 gates the shop overlay and the shop button lock.
	 */
	static int[] teachEvent;
	static boolean isMisunderstand;
	/**
	 * Indexed [world][level]: -1 is locked, 0 is open with no stars, and 1 to 3 is the best star
	 * count, as set by initScore and toOver.
	 */
	static int[][] rankFinishLevel;

	/**
	 * Percent scale per frame for pop-in animations. It is also reused divided by 5 for the coin
	 * counter bump, giving up to 24% growth.
	 */
	static final int[] scaleIn = { 10, 40, 70, 100, 120, 110, 100 };

	static byte rankStatus;
	/**
	 * Frames since the last setRankStatus, which resets it to 0.
	 */
	static int statusIndex;
	/**
	 * RS_WIN or RS_FAIL, shown once the RS_OVER animation ends.
	 */
	static byte endStatus;
	static int teachIndex;
	static boolean pause;
	static int offX, offY;
	static int world, score, getMoney, star, moneyIndex;

	// 关卡物体
	static int bx;
	static Vector<Brick> vBrick = new Vector<Brick>();
	/**
	 * Always 0 here, because init adds the paddle as the first element of vBrick.
	 */
	static int mainBrickIndex;
	static Vector<Ball> vBall = new Vector<Ball>();
	static Vector<Item> vItem = new Vector<Item>();
	static Vector<Shot> vShot = new Vector<Shot>();
	/**
	 * Each entry is {fromX, fromY, toX, toY, frame}: a coin that paint moves in a straight line
	 * over 10 frames.
	 */
	static Vector<int[]> vGold = new Vector<int[]>();
	static Sprite player, laser;
	/**
	 * boss is set from any map brick with mode 50 or more; line is the bottom guard that addLine
	 * creates on demand.
	 */
	static Brick boss, line;
	/**
	 * Index into Brick.BRICKSIZE; the paddle's sprite mode is 46 + playerSize.
	 */
	static int playerSize;

	// 道具时间
	static int dropDelay, magnetTime, slowTime, fastTime, laserTime, ballTypeTime, stunTime;
	static byte ballType;
	/**
	 * Indexed by item type - Item.IT_BOSS1_HOUSE in catchItem.
	 */
	static final byte[] BOSS_EFFECT = { 14, 17, 19, 20, 21, 21, 21, 18, 18, 18 };

	// 商店: 卡片0-8为道具, 9为生命, 10金币, 11无限持久
	static final int[] itemPrice = { 30, 30, 50, 40, 60, 60, 40, 60, 30, 100, 0, 0 };
	/**
	 * Same order as shop cards 0-8, so isBuy[i] refers to shopItem[i].
	 */
	static final byte[] shopItem = { Item.IT_MAGNET, Item.IT_LONG, Item.IT_BIG, Item.IT_THREE, Item.IT_FIRE,
			Item.IT_PENETRATE, Item.IT_LINE, Item.IT_LASER, Item.IT_SPEEDDOWN };
	/**
	 * Per shop card: isBuy is 1 once bought, and canBuy drops to 0 when a card that excludes it is
	 * bought.
	 */
	static int[] isBuy = new int[12];
	static int[] canBuy = new int[12];
	static boolean isItemInfo;
	/**
	 * fromIndex counts down a card flip from 8; fromSide selects which face the card shows.
	 */
	static int[] fromIndex = new int[12];
	static int[] fromSide = new int[12];
	static final short[] SHOP_BUTTON = { 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 50, 49 };

	/**
	 * A fresh save has 100 coins, 3 lives and every level locked at -1 except the first, which is
	 * opened at 0.
	 */
	static void initScore() {
		openRank = 0;
		rank = 0;
		money = 100;
		life = 3;
		speRank = new int[7];
		teachEvent = new int[3];
		isMisunderstand = false;
		rankFinishLevel = new int[6][9];
		for (int i = 0; i < rankFinishLevel.length; i++) {
			java.util.Arrays.fill(rankFinishLevel[i], -1);
		}
		rankFinishLevel[0][0] = 0;
	}

	static void init() {
		// Normal levels form worlds of 9, so rank 10 gives world 1; bonus levels use rank - 100
		// capped at 5, so 106 gives world 5.
		world = rank < 100 ? rank / 9 : Math.min(rank - 100, 5);
		Tools.loadImages(0);
		Tools.loadImages(3);
		Tools.loadImages(6, new String[] { "" + world });
		// The lists are static and would otherwise carry objects over from the last level.
		vBrick.removeAllElements();
		vBall.removeAllElements();
		vItem.removeAllElements();
		vShot.removeAllElements();
		vGold.removeAllElements();
		boss = line = null;
		// 挡板
		playerSize = 1;
		mainBrickIndex = 0;
		bx = 240;
		// The paddle is added first so that mainBrickIndex 0 finds it.
		vBrick.addElement(new Brick(bx, 680, Brick.BRICKSIZE[playerSize], 24, 46 + playerSize, 0, Brick.BT_PLAYER, true, true));
		player = new Sprite((short) 38);
		player.visible = true;
		laser = new Sprite((short) 39);
		laser.visible = true;
		// 边栏
		vBrick.addElement(new Brick(12, 400, 24, 800, 0, 0, Brick.BT_SIDE, false, false));
		vBrick.addElement(new Brick(468, 400, 24, 800, 0, 0, Brick.BT_SIDE, false, false));
		vBrick.addElement(new Brick(240, 36, 480, 72, 0, 0, Brick.BT_SIDE, false, false));
		try {
			// Each map row is {brick data index, x, y}; the data's B_ADDX and B_ADDY offsets are
			// added to the position.
			short[][] map = Data.readArray("gameRes/map.d", "" + rank);
			for (int i = 0; i < map.length; i++) {
				short[] d = Data.brickData[map[i][0]];
				// 血量为0的砖块不会消失
				int type = d[Data.B_MODE] >= 50 ? Brick.BT_BOSS : d[Data.B_HP] == 0 ? Brick.BT_SOLID : Brick.BT_NORMAL;
				Brick b = new Brick(map[i][1] + d[Data.B_ADDX], map[i][2] + d[Data.B_ADDY], d[Data.B_W], d[Data.B_H],
						d[Data.B_MODE], d[Data.B_HP], type, true, true);
				if (type == Brick.BT_BOSS) {
					// If a map has several boss bricks, the last one is kept.
					boss = b;
				}
				vBrick.addElement(b);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Bonus levels always start with the guard line.
		if (rank >= 100) {
			addLine();
		}
		life = 3;
		score = getMoney = dropDelay = offY = 0;
		magnetTime = slowTime = fastTime = laserTime = ballTypeTime = stunTime = 0;
		ballType = Ball.BT_NORMAL;
		pause = isItemInfo = false;
		addBall();
		// Shop cards are reset for each level, so purchases last one level.
		for (int i = 0; i < isBuy.length; i++) {
			isBuy[i] = fromIndex[i] = fromSide[i] = 0;
			canBuy[i] = 1;
		}
		Sound.playmusic(boss != null ? R.raw.bgm_boss : R.raw.bgm_rank, true);
		if (teachEvent[0] == 0) {
			// 第一次游戏不进商店,直接教学
			setRankStatus(RS_READY);
			Engine.initButton(new short[] { 20, 46, 47 });
		} else {
			setRankStatus(RS_SHOP);
			Engine.initButton(SHOP_BUTTON);
			// During the shop tutorial every shop button is locked except 49.
			if (teachEvent[2] == 0) {
				Engine.setButtonLock(SHOP_BUTTON, true);
				Engine.setButtonLock(49, false);
			} else {
				Engine.setButtonVisible(new short[] { 49 }, false);
			}
		}
		// Places the objects once, because run does not move them while in RS_SHOP.
		runObjects();
	}

	/**
	 * Reads the old status before overwriting it: leaving a tutorial for play marks that tutorial
	 * as seen and saves.
	 */
	static void setRankStatus(byte st) {
		if (rankStatus == RS_TEACH && st == RS_PLAY) {
			teachEvent[teachIndex] = 1;
			Record.writeDB();
		}
		rankStatus = st;
		statusIndex = 0;
		if (st == RS_BUY) {
			Engine.initButton(new short[] { 53, 54 });
		}
	}

	static void run() {
		// A paused level skips the screen shake and every object update.
		if (pause) {
			return;
		}
		Engine.screenShake();
		switch (rankStatus) {
		case RS_START:
			setRankStatus(RS_READY);
			return;
		case RS_READY:
			// Only on the first ready frame: bought cards take effect, and a ball is added if none
			// is left.
			if (statusIndex == 0) {
				// 购买的道具在开始时生效
				for (int i = 0; i < shopItem.length; i++) {
					if (isBuy[i] != 0) {
						useItem(shopItem[i]);
					}
				}
				if (vBall.size() == 0) {
					addBall();
				}
				MyCanvas.sound.playMusicFromSoundPool(Sound.SE_RANKSTART);
			}
			// Ready lasts 20 frames; on a first game it leads into tutorial 0 instead of play.
			if (++statusIndex >= 20) {
				if (teachEvent[0] == 0) {
					toTeach(0);
				} else {
					setRankStatus(RS_PLAY);
				}
			}
			break;
		case RS_PLAY:
			runTime();
			break;
		case RS_OVER:
			// Returns before runObjects, so the field freezes while the end screen pops in.
			if (++statusIndex >= scaleIn.length) {
				rankStatus = endStatus;
			}
			return;
		// Shop, teach, win, fail, buy and misunderstand all freeze the field.
		default:
			return;
		}
		runObjects();
	}

	static void runTime() {
		// 购买了无限持久,道具不会消失
		if (Message.canSendAgain(Message.PP_TIME)) {
			// Magnet, slow, laser and ball-type timers only count down while PP_TIME can still be
			// sent; fast, stun and drop delay always do.
			if (magnetTime > 0) {
				magnetTime--;
			}
			if (slowTime > 0) {
				slowTime--;
			}
			// The end sound plays only on the frame the timer reaches 0.
			if (laserTime > 0 && --laserTime == 0) {
				MyCanvas.sound.playMusicFromSoundPool(Sound.ITEM_LASEREND);
			}
			if (ballTypeTime > 0 && --ballTypeTime == 0) {
				setBallType(Ball.BT_NORMAL);
			}
		}
		if (fastTime > 0) {
			fastTime--;
		}
		if (stunTime > 0) {
			stunTime--;
		}
		if (dropDelay > 0) {
			dropDelay--;
		}
		// While the laser is on, a shot leaves 30 px above the laser sprite every 6th frame.
		if (laserTime > 0 && MyCanvas.gameTime % 6 == 0) {
			vShot.addElement(new Shot(40, laser.x, laser.y - 30));
			MyCanvas.sound.playMusicFromSoundPool(Sound.ITEM_LASER);
		}
		for (int i = 0; i < vBall.size(); i++) {
			// Speed is 4 when slowed, else 14 when sped up, else 7; useItem keeps slow and fast
			// from both being set.
			vBall.elementAt(i).setSpeed(slowTime > 0 ? 4 : fastTime > 0 ? 14 : 7);
		}
	}

	static void runObjects() {
		for (int i = 0; i < vBrick.size(); i++) {
			vBrick.elementAt(i).run();
		}
		player.run();
		laser.run();
		// The removal loops run backwards so that removeElementAt does not skip the next element.
		for (int i = vBall.size() - 1; i >= 0; i--) {
			Ball b = vBall.elementAt(i);
			b.run();
			// A ball is dropped once its top edge is below y 800.
			if (b.s.y - b.r > 800) {
				vBall.removeElementAt(i);
			}
		}
		for (int i = vItem.size() - 1; i >= 0; i--) {
			Item it = vItem.elementAt(i);
			it.run();
			// Catching is checked before leaving the screen, so an item touching the paddle at the
			// edge still counts.
			if (it.hitPlayerBrick()) {
				vItem.removeElementAt(i);
				catchItem(it);
			} else if (it.isOut()) {
				vItem.removeElementAt(i);
			}
		}
		for (int i = vShot.size() - 1; i >= 0; i--) {
			vShot.elementAt(i).run();
			if (vShot.elementAt(i).status == Shot.ST_DIS) {
				vShot.removeElementAt(i);
			}
		}
		for (int i = vGold.size() - 1; i >= 0; i--) {
			int[] g = vGold.elementAt(i);
			// g[4] counts frames; on the 10th the coin has arrived, and a sparkle is added at its
			// target.
			if (++g[4] >= 10) {
				Effect.addEffect(g[2], g[3], Effect.EFF_CION2, 0, 2000);
				vGold.removeElementAt(i);
			}
		}
		// Life and win checks run only in play, so objects can move during ready without costing a
		// life.
		if (rankStatus != RS_PLAY) {
			return;
		}
		if (vBall.size() == 0) {
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_BARDIS);
			// With life 1, the decrement reaches 0 and the level fails instead of giving a new
			// ball.
			if (--life > 0) {
				addBall();
			} else {
				toOver(RS_FAIL);
			}
		} else if (boss != null ? boss.status == Brick.BST_DIS : !hasBrick()) {
			toOver(RS_WIN);
		}
	}

	/**
	 * Only BT_NORMAL bricks count; solid, boss, wall, paddle and line bricks are ignored.
	 */
	static boolean hasBrick() {
		for (int i = 0; i < vBrick.size(); i++) {
			Brick b = vBrick.elementAt(i);
			if (b.type == Brick.BT_NORMAL && b.status != Brick.BST_DIS) {
				return true;
			}
		}
		return false;
	}

	static void toTeach(int index) {
		teachIndex = index;
		setRankStatus(RS_TEACH);
		Engine.initButton(new short[] { 48 });
	}

	/**
	 * A fail saves nothing and gives no coins.
	 */
	static void toOver(byte st) {
		endStatus = st;
		setRankStatus(RS_OVER);
		if (st == RS_FAIL) {
			Sound.playmusic(R.raw.bgm_fail, false);
			Engine.initButton(new short[] { 25, 26, 27 });
			return;
		}
		// Stars come from the lives left, capped at 3: losing one ball leaves life 2, which gives
		// 2 stars and 20 coins.
		star = Math.min(3, life);
		money += star * 10;
		getMoney += star * 10;
		if (rank >= 100) {
			speRank[rank - 100] = 1;
		} else {
			// Keeps the best star count. rank 10 writes cell [1][1].
			rankFinishLevel[rank / 9][rank % 9] = Math.max(rankFinishLevel[rank / 9][rank % 9], star);
			// 53 is the last normal level (6 worlds of 9), so it has no next level to open. For
			// example, rank 8 sets openRank 9 and opens [1][0] at 0 if it was -1.
			if (rank < 53) {
				openRank = Math.max(openRank, rank + 1);
				rankFinishLevel[(rank + 1) / 9][(rank + 1) % 9] = Math.max(rankFinishLevel[(rank + 1) / 9][(rank + 1) % 9], 0);
			}
		}
		Record.writeDB();
		Sound.playmusic(R.raw.bgm_succeed, false);
		// 之后是奖励关时用51
		int spe = rank == 0 ? 0 : rank % 9 == 8 ? rank / 9 + 1 : -1;
		// Here && binds before ||. After the final bonus 106, or after level 53 once bonus 6 is
		// cleared, there is no next button.
		if (rank == 106 || rank == 53 && speRank[6] != 0) {
			Engine.initButton(new short[] { 28, 29 });
		} else {
			// Button 51 is offered when the follow-on bonus level is not yet cleared; otherwise
			// button 24 is.
			Engine.initButton(new short[] { (short) (spe != -1 && speRank[spe] == 0 ? 51 : 24), 28, 29 });
		}
	}

	/**
	 * The new ball rests on the paddle's top edge at speed 7 and takes the current ballType, so a
	 * power still running carries over to it.
	 */
	static void addBall() {
		Brick p = vBrick.elementAt(mainBrickIndex);
		Ball b = new Ball(42, p.s.x, p.s.y - p.h / 2 - Ball.BALLSIZE_NORMAL, Ball.BALLSIZE_NORMAL, 0, 7, Ball.BT_NORMAL);
		if (ballType != Ball.BT_NORMAL) {
			b.setType(ballType);
		}
		vBall.addElement(b);
	}

	static void addLine() {
		// The line is reused. Resetting hp to 3 and status to BST_STOP also restores a line that
		// was used up.
		if (line == null) {
			line = new Brick(240, 750, 432, 12, 44, 3, Brick.BT_LINE, false, true);
			vBrick.addElement(line);
		}
		line.hp = 3;
		line.status = Brick.BST_STOP;
	}

	static void setBallType(byte type) {
		// Stored as well as applied, so addBall gives later balls the same type.
		ballType = type;
		for (int i = 0; i < vBall.size(); i++) {
			vBall.elementAt(i).setType(type);
		}
	}

	static void catchItem(Item it) {
		MyCanvas.sound.playMusicFromSoundPool(it.sound);
		addScore(it.score);
		Brick p = vBrick.elementAt(mainBrickIndex);
		// Item types from IT_BOSS1_HOUSE up are boss attacks: they show their own effect, stun the
		// paddle and skip the item tutorial.
		if (it.type >= Item.IT_BOSS1_HOUSE) {
			Effect.addEffectLock(p.s.x, p.s.y, BOSS_EFFECT[it.type - Item.IT_BOSS1_HOUSE], 0, 2000, 1);
			useItem(Item.IT_STUN);
			return;
		}
		Effect.addEffectLock(p.s.x, p.s.y, Effect.EFF_HITITEM, 0, 2000, 1);
		useItem(it.type);
		if (teachEvent[1] == 0) {
			toTeach(1);
		}
	}

	static void useItem(int type) {
		// Column 1 of Item.itemValue is the item's duration in frames.
		int time = Item.itemValue[type][1];
		Brick p = vBrick.elementAt(mainBrickIndex);
		switch (type) {
		case Item.IT_MAGNET:
			magnetTime = time;
			break;
		case Item.IT_SPEEDDOWN:
			slowTime = time;
			fastTime = 0;
			break;
		case Item.IT_SPEEDUP:
			fastTime = time;
			slowTime = 0;
			break;
		case Item.IT_LONG:
		case Item.IT_SHORT:
			// Clamped to the BRICKSIZE range: size 1 grows to 2, and the last size stays as it is.
			playerSize = Math.max(0, Math.min(Brick.BRICKSIZE.length - 1, playerSize + (type == Item.IT_LONG ? 1 : -1)));
			p.setSize(Brick.BRICKSIZE[playerSize], p.h);
			p.s.mode = (short) (46 + playerSize);
			Effect.addEffectLock(p.s.x, p.s.y, type == Item.IT_LONG ? Effect.EFF_LONG : Effect.EFF_SHORT, 0, 2000, 1);
			break;
		case Item.IT_THREE:
			if (vBall.size() > 0) {
				Ball b = vBall.elementAt(0);
				for (int i = -1; i <= 1; i += 2) {
					// Two copies of the first ball at ±30°. A ball still resting on the paddle
					// uses 270 (up) as its base, giving 240 and 300.
					Ball n = new Ball(b.model, b.s.x, b.s.y, b.r, (b.status == Ball.ST_FLIP ? b.angle : 270) + 30 * i, b.speed, b.type);
					n.status = Ball.ST_FLIP;
					vBall.addElement(n);
				}
			}
			break;
		case Item.IT_LASER:
			laserTime = time;
			break;
		case Item.IT_BIG:
		case Item.IT_FIRE:
		case Item.IT_PENETRATE:
			// The three ball types share one timer, so a new one replaces the old.
			setBallType(type == Item.IT_BIG ? Ball.BT_BIG : type == Item.IT_FIRE ? Ball.BT_FIRE : Ball.BT_PENETRATE);
			ballTypeTime = time;
			break;
		case Item.IT_LINE:
			addLine();
			break;
		case Item.IT_STUN:
			stunTime = time;
			Effect.addEffectLock(p.s.x, p.s.y, Effect.EFF_STUN, 0, 2000, 1);
			break;
		}
	}

	/**
	 * Returns {index in vBrick, side} of the first brick the circle x, y, r touches, or null.
	 */
	static int[] hitBrick(double[] ball) {
		// Scans in vBrick order, so the paddle and the walls are tested before map bricks; the
		// first overlap wins.
		for (int i = 0; i < vBrick.size(); i++) {
			Brick b = vBrick.elementAt(i);
			if (b.status != Brick.BST_DIS) {
				int side = Tools.checkCircleAndRect(ball, new double[] { b.s.x, b.s.y, b.w, b.h });
				if (side != -1) {
					return new int[] { i, side };
				}
			}
		}
		return null;
	}

	/**
	 * shot is {x, bottom, w, h}; returns the index of the brick it touches, or -1.
	 */
	static int shotHitBrick(int[] shot) {
		for (int i = 0; i < vBrick.size(); i++) {
			Brick b = vBrick.elementAt(i);
			// Only normal, solid and boss bricks stop shots. The brick rect is passed as left x
			// and bottom y, the same form as the shot.
			if (b.status != Brick.BST_DIS && (b.type == Brick.BT_NORMAL || b.type == Brick.BT_SOLID || b.type == Brick.BT_BOSS)
					&& Tools.hit(shot[0], shot[1], shot[2], shot[3], b.s.x - b.w / 2, b.s.y + b.h / 2, b.w, b.h)) {
				return i;
			}
		}
		return -1;
	}

	static void addItem(int x, int y, int type) {
		Item it = new Item(type);
		it.setXY(x, y);
		vItem.addElement(it);
	}

	static int getGoodPer() {
		// Drops by 5 per world of 9 levels: rank 20 is world 2, which gives 70.
		return 80 - rank / 9 * 5;
	}

	static void addGold(int x, int y, int tx, int ty) {
		// Coins are counted at once; the vGold entry only animates the flight.
		money++;
		getMoney++;
		vGold.addElement(new int[] { x, y, tx, ty, 0 });
		MyCanvas.sound.playMusicFromSoundPool(Sound.SE_CION);
	}

	static void addScore(int n) {
		score += n;
	}

	static void addStarLight(int x, int y, int dir, int level) {
		Effect.addEffect(x, y, Effect.EFF_STAR, dir, level);
	}

	// ---------------------------------- 触屏 ----------------------------------
	static void ctrl_pressed(int x, int y) {
		// A press moves the paddle target the same way a drag does.
		ctrl_dragged(x, y);
	}

	static void ctrl_dragged(int x, int y) {
		// 眩晕时挡板不能移动,顶栏的触摸留给按钮
		if (stunTime == 0 && y >= 80 && (rankStatus == RS_READY || rankStatus == RS_PLAY)) {
			bx = x;
		}
	}

	static void ctrl_Released(int x, int y) {
		// Touches in the top 80 px belong to the buttons. Any other release launches every ball
		// resting on the paddle.
		if (rankStatus == RS_PLAY && y >= 80) {
			for (int i = 0; i < vBall.size(); i++) {
				if (vBall.elementAt(i).status == Ball.ST_MOVE) {
					vBall.elementAt(i).launch();
				}
			}
		}
	}

	// ---------------------------------- 菜单 ----------------------------------
	static void toMidMenu() {
		// The menu opens only from ready or play, where pausing has meaning.
		if (rankStatus != RS_READY && rankStatus != RS_PLAY) {
			return;
		}
		pause = true;
		MyCanvas.midMenuIndex = 0;
		MyCanvas.setST(MyCanvas.ST_MIDMENU, 0);
		Engine.initButton(new short[] { 21, 22, 23 });
		MyCanvas.sound.playMusicFromSoundPool(Sound.SE_SURE);
	}

	static void toMisunderstand() {
		setRankStatus(RS_MISUNDERSTAND);
		Engine.initButton(new short[] { 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68 });
		MyCanvas.sound.playMusicFromSoundPool(Sound.SE_MAINSURE);
	}

	static void hitMisunderstand(Button b) {
		b.visible = false;
		addMiniStar(b.x + b.w / 2, b.y + b.h / 2);
		// Returns while any button is still visible; hiding the last one saves and moves on to the
		// buy screen.
		for (int i = 0; i < Engine.bn.length; i++) {
			if (Engine.bn[i].visible) {
				return;
			}
		}
		// 全部点完,误区说明结束
		isMisunderstand = true;
		Record.writeDB();
		setRankStatus(RS_BUY);
	}

	static void drawMisSprite(int index, Button b, int level) {
		if (b.status == Button.BST_PRESSED) {
			Tools.setScale(b.x + b.w / 2, b.y + b.h / 2, 110, 110);
		}
		// Each sprite bobs 2 px, 4 frames down and 4 up, shifted by index so the sprites do not
		// move together.
		Tools.addImage(3, 18, b.x + b.w / 2, b.y + b.h / 2 + ((MyCanvas.gameTime + index) % 8 < 4 ? 0 : 2), (byte) 12, (byte) 0, level);
	}

	// ---------------------------------- 商店 ----------------------------------
	static void pay(int price) {
		money -= price;
		// moneyIndex 1 starts the coin counter bump in paint.
		moneyIndex = 1;
	}

	static void addMiniStar(int x, int y) {
		Effect.addEffect(x, y, Effect.EFF_BUYSTAR, 0, 5000);
		MyCanvas.sound.playMusicFromSoundPool(Sound.SE_STAR);
	}

	/**
	 * Starts an 8-frame flip that drawShopFrom counts down.
	 */
	static void transFrom(int index) {
		fromIndex[index] = 8;
	}

	static void transAllFrom(int side) {
		for (int i = 0; i < fromSide.length; i++) {
			fromSide[i] = side;
			transFrom(i);
		}
	}

	static void buyAllItem() {
		for (int i = 0; i < shopItem.length; i++) {
			// Skips cards that are already bought or excluded. Cards 2, 4, 5 and 7 exclude each
			// other, so only card 2 is taken among them.
			if (isBuy[i] == 0 && canBuy[i] == 1) {
				isBuy[i] = 1;
				if (i == 2 || i == 4 || i == 5 || i == 7) {
					canBuy[2] = canBuy[4] = canBuy[5] = canBuy[7] = 0;
				}
			}
		}
		// Buying everything also raises life to at least 4.
		life = Math.max(life, 4);
	}

	static void drawShopFrom(int x, int y, int index, int level) {
		int cx = x + 108, cy = y + 41;
		if (fromIndex[index] > 0) {
			// 翻转中只画背面
			Tools.setScale(cx, cy, Math.abs(--fromIndex[index] - 4) * 25, 100);
			Tools.addImage(3, 2, cx, cy, (byte) 12, (byte) 0, level);
			return;
		}
		// Side 0 shows image 40 + index and the other side 52 + index.
		Tools.addImage(3, (fromSide[index] == 0 ? 40 : 52) + index, cx, cy, (byte) 12, (byte) 0, level);
		if (fromSide[index] == 0) {
			if (itemPrice[index] > 0) {
				Tools.addString("" + itemPrice[index], x + 200, y + 52, (byte) 6, 0xFFFFFF00, level);
			}
			// The bought mark also appears on card 11 once PP_TIME can no longer be sent; excluded
			// cards get a different overlay.
			if (isBuy[index] != 0 || index == 11 && !Message.canSendAgain(Message.PP_TIME)) {
				Tools.addImage(3, 3, cx + 50, cy, (byte) 12, (byte) 0, level);
			} else if (canBuy[index] == 0) {
				Tools.addImage(3, 6, cx, cy, (byte) 12, (byte) 0, level);
			}
		}
	}

	static void drawLight(int x, int y, int level) {
		// 6° per frame is a full turn every 60 frames.
		Tools.setRotate(x, y + 20, MyCanvas.gameTime * 6 % 360);
		Tools.addImage(3, 20, x, y + 20, (byte) 12, (byte) 0, level);
	}

	// ---------------------------------- 绘制 ----------------------------------
	static void paint() {
		// The last argument of each draw call is its depth: background 0, bricks 1000, shots 1400,
		// balls 1500, items 1600, coins 1700, HUD 3000, overlays 3100 to 3600.
		Tools.addImage(6, world, 0, 0, (byte) 0, (byte) 0, 0);
		for (int i = 0; i < vBrick.size(); i++) {
			vBrick.elementAt(i).paint(1000);
		}
		player.paint(1100);
		if (laserTime > 0) {
			laser.paint(1100);
		}
		for (int i = 0; i < vShot.size(); i++) {
			vShot.elementAt(i).paint(1400);
		}
		for (int i = 0; i < vBall.size(); i++) {
			vBall.elementAt(i).paint(1500);
		}
		for (int i = 0; i < vItem.size(); i++) {
			vItem.elementAt(i).paint(1600);
		}
		for (int i = 0; i < vGold.size(); i++) {
			int[] g = vGold.elementAt(i);
			// Linear flight: at frame 5 a coin is halfway to its target.
			Tools.addImage(0, 41, g[0] + (g[2] - g[0]) * g[4] / 10, g[1] + (g[3] - g[1]) * g[4] / 10, (byte) 12, (byte) 0, 1700);
		}
		Effect.drawEffect();
		Tools.addImage(3, 0, 0, 0, (byte) 0, (byte) 0, 3000);
		Tools.addString("分数 " + score, 110, 10, (byte) 0, 0xFFFFFFFF, 3000);
		Tools.addString(rank < 100 ? "关卡 " + (world + 1) + "-" + (rank % 9 + 1) : "奖励关卡", 270, 10, (byte) 0, 0xFFFFFFFF, 3000);
		Tools.addString("生命 " + life, 270, 42, (byte) 0, 0xFFFFFFFF, 3000);
		if (moneyIndex > 0) {
			// 金币数跳动
			Tools.setScale(110, 54, 100 + scaleIn[moneyIndex % scaleIn.length] / 5, 100 + scaleIn[moneyIndex % scaleIn.length] / 5);
			if (++moneyIndex >= scaleIn.length) {
				moneyIndex = 0;
			}
		}
		Tools.addString("金币 " + money, 110, 42, (byte) 0, 0xFFFFFF00, 3000);
		switch (rankStatus) {
		case RS_SHOP:
			Tools.addRect(0, 80, 480, 720, true, (byte) 0, 0x88000000, 3100);
			if (teachEvent[2] == 0) {
				Tools.addImage(3, 11, 0, 0, (byte) 0, (byte) 0, 3600);
			}
			break;
		case RS_TEACH:
			Tools.addImage(3, 9 + teachIndex, 0, 0, (byte) 0, (byte) 0, 3600);
			break;
		case RS_OVER:
		case RS_WIN:
		case RS_FAIL:
			// RS_OVER hands over to the end status without resetting statusIndex, so the clamp
			// keeps the win or fail screen at its last scale of 100.
			int sc = scaleIn[Math.min(statusIndex, scaleIn.length - 1)];
			Tools.setScale(240, 330, sc, sc);
			Tools.addImage(3, endStatus == RS_WIN ? 12 : 13, 240, 330, (byte) 12, (byte) 0, 3200);
			if (endStatus == RS_WIN) {
				for (int i = 0; i < star; i++) {
					// Stars are centred on x 240: 3 stars sit at 180, 240 and 300.
					Tools.addImage(3, 14, 240 - (star - 1) * 30 + i * 60, 400, (byte) 12, (byte) 0, 3300);
				}
				Tools.addString("金币 +" + getMoney, 240, 450, (byte) 12, 0xFFFFFF00, 3300);
			}
			break;
		case RS_BUY:
			Tools.addImage(3, 15, 0, 80, (byte) 0, (byte) 0, 3200);
			Tools.addString(Message.PPName[Message.PP_RANK2], 240, 600, (byte) 12, 0xFFFFFFFF, 3300);
			String[] info = MyCanvas.changeString(Message.PPInfo[Message.PP_RANK2], 16);
			for (int i = 0; i < info.length; i++) {
				Tools.addString(info[i], 240, 640 + i * 32, (byte) 12, 0xFFFFFFFF, 3300);
			}
			break;
		case RS_MISUNDERSTAND:
			Tools.addImage(3, 16, 240, 400, (byte) 12, (byte) 0, 3200);
			break;
		}
		// Buttons are drawn only while the level is the active game status, not under the mid
		// menu.
		if (MyCanvas.gameStatus == MyCanvas.ST_RANK) {
			Engine.drawButton(3500);
		}
	}
}

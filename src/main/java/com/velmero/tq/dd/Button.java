/*
 * Models one touch button whose numeric id picks both how it is drawn and what happens when it is
 * released. drawButton draws the id's image, usually scaled up around its centre while pressed and
 * sometimes animated from MyCanvas.gameTime. Input comes in three steps: getButtonId hit-tests a
 * point, pressedEvent marks the button pressed, and releasedEvent runs the id's action and returns
 * it to normal. The visible and isHold flags block input, and a static countdown is shared by
 * every instance. Actions work by changing static state in Rank, MyCanvas, Sound and Engine and by
 * passing new id lists to Engine.initButton.
 */
package com.velmero.tq.dd;

public final class Button {
	/** 按钮状态：正常 */
	public static final byte BST_NORMAL = 0;
	/** 按钮状态：按下 */
	public static final byte BST_PRESSED = 1;
	/** 按钮状态：冻结 */
	public static final byte BST_FREEZE = 2;

	/** 绘制按钮结束倒计时 */
	static byte delay = 4;

	/**
	 * Hidden buttons skip all drawing except the shared delay countdown, ignore every event, and
	 * never match in getButtonId.
	 */
	boolean visible = true;

	/**
	 * A held button is still drawn but ignores press, drag and release events and is not reported
	 * by getButtonId.
	 */
	boolean isHold = false;

	/**
	 * The id chooses the branch in both drawButton and releasedEvent; ids 10–18 are level slots,
	 * 30–41 shop entries and 55–68 are handed to Rank together with this button.
	 */
	short id;
	/**
	 * The constructor narrows x, y, w and h to short; (x, y, w, h) is the hit rectangle, and most
	 * images are centred at (x + w / 2, y + h / 2).
	 */
	short x;
	short y;
	short w;
	short h;

	/**
	 * Only BST_NORMAL and BST_PRESSED are ever assigned in this class: pressedEvent sets pressed,
	 * and releasedEvent sets normal once its action has run.
	 */
	byte status;

	public Button(int id, int x, int y, int w, int h) {
		this.id = (short) id;
		this.x = (short) x;
		this.y = (short) y;
		this.w = (short) w;
		this.h = (short) h;
		visible = true;
		isHold = false;
		status = BST_NORMAL;
	}

	void drawButton(int level) {
		// delay is shared by all buttons and drops once per button draw, hidden ones included,
		// stopping at 0.
		if (delay > 0)
			delay--;

		if (!visible)
			return;

		switch (id) {
		case 1:
		case 43:// 继续是水红色
			if (status == BST_PRESSED) {
				Tools.addImage(7, 12, x + w / 2, y + h / 2, 0, 108, 126, 108, (byte) 12, (byte) 0, level);
			} else {
				// When not pressed, the image moves down 2 px while gameTime % 4 is 0 or 1 and
				// goes back for 2 and 3, giving a bob; the pressed frame is taken from source row
				// 108 instead of 0.
				Tools.addImage(7, 12, x + w / 2, y + h / 2 + (MyCanvas.gameTime % 4 < 2 ? 2 : 0), 0, 0, 126, 108, (byte) 12, (byte) 0, level);
			}
			break;

		case 0:
			if (status == BST_PRESSED) {
				// When pressed, this branch calls setScale with 110 at the button centre just
				// before its image; most branches below follow the same pattern.
				Tools.setScale(x + w / 2, y + h / 2, 110, 110);
			}
			Tools.addImage(2, 4, x + w / 2, y + h / 2, (byte) 12, (byte) 0, level);
			break;
		case 2:
			if (status == BST_PRESSED) {
				Tools.setScale(x + w / 2, y + h / 2, 110, 110);
			}
			Tools.addImage(2, 3, x + w / 2, y + h / 2, (byte) 12, (byte) 0, level);
			break;
		case 3:
			if (status == BST_PRESSED) {
				Tools.setScale(x + w / 2, y + h / 2, 110, 110);
			}
			Tools.addImage(2, 5, x + w / 2, y + h / 2, (byte) 12, (byte) 0, level);
			break;
		case 4:
			if (status == BST_PRESSED) {
				Tools.setScale(x + w / 2, y + h / 2, 110, 110);
			}
			// The source y picks one of two 65 px frames: row 0 while background music is on, row
			// 65 while it is off.
			Tools.addImage(7, 0, x + w / 2, y + h / 2, 0, Sound.isPlayBG ? 0 : 65, 65, 65, (byte) 12, (byte) 0, level);
			break;
		case 5:
		case 53: {//主界面 
			if (status == BST_PRESSED) {
				Tools.setScale(x + w / 2, y + h / 2, 110, 110);
			}
			Tools.addImage(7, 10, x + w / 2, y + h / 2, (byte) 12, (byte) 0, level);
			break;
		}

		case 6: {//光环选择
			// The offsets run 0,1,2,1,0,-1,-2,-1 and are indexed by gameTime % 8 to make a
			// sideways wobble; for example gameTime 10 gives index 2 and shifts the image by +2
			// px.
			int[] addX = new int[8];
			addX[1] = 1;
			addX[2] = 2;
			addX[3] = 1;
			addX[5] = -1;
			addX[6] = -2;
			addX[7] = -1;
			int add = addX[MyCanvas.gameTime % addX.length];
			// The left arrow is only drawn when a lower group exists, the same bound that
			// releasedEvent checks before decrementing chooseRank.
			if (MyCanvas.chooseRank > 0) {
				Tools.addImage(7, 14, x + add, y, 0, status == BST_PRESSED ? 57 : 0, 53, 57, (byte) 0, (byte) 1, level);
			}
			break;
		}
		case 7: {//光环选择
			int[] addX = new int[8];
			addX[1] = -1;
			addX[2] = -2;
			addX[3] = -1;
			addX[5] = 1;
			addX[6] = 2;
			addX[7] = 1;
			int add = addX[MyCanvas.gameTime % addX.length];
			// The right arrow disappears at group 5, the upper limit releasedEvent enforces on
			// chooseRank.
			if (MyCanvas.chooseRank < 5) {
				Tools.addImage(7, 14, x + add, y, 0, status == BST_PRESSED ? 57 : 0, 53, 57, (byte) 0, (byte) 0, level);
			}
			break;
		}
		// The empty block has no break, so ids 44 and 45 fall through and are drawn like 9 and 19.
		case 44:
		case 45: {//继续是蓝色
		}
		case 9:
		case 19: {//继续是蓝色
			if (status == BST_PRESSED) {
				Tools.setScale(x + w / 2, y + h / 2, 110, 110);
			}
			Tools.addImage(7, 7, x + w / 2, y + h / 2, (byte) 12, (byte) 0, level);
			break;
		}

		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18: { //关卡
			// id - 10 gives the slot 0–8 inside the chosen group; getRankIcon turns the group and
			// slot into the image index.
			int image = MyCanvas.getRankIcon(MyCanvas.chooseRank, (id - 10));

			switch (status) {
			case BST_NORMAL:
				Tools.addImage(9, image, x + w / 2, y + h / 2, (byte) 12, (byte) 0, level);
				// Slot 8 (id 18) gets a second overlay image: 6 when the slot's icon index is
				// above 0, otherwise 5.
				if (id == 18) {
					int bossImage = 5;
					if (image > 0) {
						bossImage = 6;
					}
					Tools.addImage(9, bossImage, x + w / 2, y + h / 2, (byte) 12, (byte) 0, level);
				}
				break;
			case BST_PRESSED:
				Tools.setScale(x + w / 2, y + h / 2, 110, 110);
				Tools.addImage(9, image, x + w / 2, y + h / 2, (byte) 12, (byte) 0, level);
				if (id == 18) {
					int bossImage = 5;
					if (image > 0) {
						bossImage = 6;
					}
					// The scale call is repeated before the overlay, so the overlay is enlarged
					// the same way as the slot icon.
					Tools.setScale(x + w / 2, y + h / 2, 110, 110);
					Tools.addImage(9, bossImage, x + w / 2, y + h / 2, (byte) 12, (byte) 0, level);
				}
				break;
			}
			break;
		}
		case 20: {//返回关卡菜单
			if (status == BST_PRESSED) {
				Tools.setScale(x + w / 2, y + h / 2, 110, 110);
			}
			Tools.addImage(3, 29, x + w / 2 + 1, y + h / 2, 0, 114, 62, 57, (byte) 12, (byte) 0, level);
			break;
		}
		// Ids 21 and 22 fall through to 23; the source row (id - 21) * 58 then gives rows 0, 58
		// and 116 for ids 21, 22 and 23. These buttons scale to 95 rather than 110 when pressed.
		case 21: {//暂停
		}
		case 22: {//关卡成功菜单
		}
		case 23: {//找卡失败菜单
			if (status == BST_PRESSED) {
				Tools.setScale(x + w / 2, y + h / 2, 95, 95);
			}
			Tools.addImage(3, 17, x + w / 2, y + h / 2, 0, (id - 21) * 58, 207, 58, (byte) 12, (byte) 0, level);
			break;
		}
		case 24: {//下一关
			boolean isBoss = false;
			// Only normal levels below 100 can be a boss; rank % 9 == 7 is true for ranks 7, 16,
			// 25 and so on, and that selects source row 5 * 58 = 290 instead of 4 * 58 = 232.
			if (Rank.rank < 100) {
				if (Rank.rank % 9 == 7) {
					isBoss = true;
				} else {
					isBoss = false;
				}
			}
			if (status == BST_PRESSED) {
				Tools.setScale(x + w / 2, y + h / 2, 110, 110);
			}
			Tools.addImage(3, 17, x + w / 2, y + h / 2, 0, (isBoss ? 5 : 4) * 58, 207, 58, (byte) 12, (byte) 0, level);
			Rank.drawLight(x, y, level);
			// The extra icon also depends on the boss check: image 4 drawn 22 px lower for a boss,
			// otherwise image 19 drawn 17 px lower.
			Tools.addImage(3, isBoss ? 4 : 19, x, y + (isBoss ? 22 : 17), (byte) 12, (byte) 0, level);
			break;
		}
		case 25:
		case 28: {// 重玩
			if (status == BST_PRESSED) {
				Tools.setScale(x + w / 2, y + h / 2, 110, 110);
			}
			Tools.addImage(3, 17, x + w / 2, y + h / 2, 0, 174, 207, 58, (byte) 12, (byte) 0, level);
			break;
		}
		case 26:
		case 29: {// 菜单
			if (status == BST_PRESSED) {
				Tools.setScale(x + w / 2, y + h / 2, 110, 110);
			}
			Tools.addImage(3, 17, x + w / 2, y + h / 2, 0, 116, 207, 58, (byte) 12, (byte) 0, level);
			break;
		}
		case 27: {// 分享
			if (status == BST_PRESSED) {
				Tools.setScale(x + w / 2, y + h / 2, 110, 110);
			}
			Tools.addImage(3, 17, x + w / 2, y + h / 2, 0, 406, 207, 58, (byte) 12, (byte) 0, level);
			// The scale table rises from 70 to 120 and falls back to 80 over ten ticks; for
			// example gameTime 25 gives index 5 and a scale of 120 for the icon drawn above the
			// button.
			int[] scale = new int[10];
			scale[0] = 70;
			scale[1] = 80;
			scale[2] = 90;
			scale[3] = 100;
			scale[4] = 110;
			scale[5] = 120;
			scale[6] = 110;
			scale[7] = 100;
			scale[8] = 90;
			scale[9] = 80;
			int curScale = scale[MyCanvas.gameTime % scale.length];
			Tools.setScale(x, y + 20, curScale, curScale);
			Tools.addImage(3, 30, x, y + 20, (byte) 12, (byte) 0, level);
			break;
		}
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
			// Ids 30–41 map to shop entries 0–11, and Rank.drawShopFrom does all of the drawing
			// for them.
			Rank.drawShopFrom(x, y, id - 30, level);
			break;
		case 42: {//道具介绍
			if (status == BST_PRESSED) {
				Tools.setScale(x + w / 2, y + h / 2, 110, 110);
			}
			// Unlike the other branches, this one passes a fixed level of 4000 instead of the
			// level argument.
			Tools.addImage(3, 29, x + w / 2 + 1, y + h / 2, 0, 171, 62, 57, (byte) 12, (byte) 0, 4000);
			break;
		}
		case 46://声音开启
		case 50://声音开启
		{
			if (status == BST_PRESSED) {
				Tools.setScale(x + w / 2, y + h / 2, 110, 110);
			}
			Tools.addImage(3, 29, x + w / 2 - 1, y + h / 2, 0, Sound.isPlayBG ? 0 : 57, 62, 57, (byte) 12, (byte) 0, level);
			break;
		}
		case 51: {
			if (status == BST_PRESSED) {
				Tools.setScale(x + w / 2, y + h / 2, 110, 110);
			}
			Tools.addImage(3, 17, x + w / 2, y + h / 2, 0, 348, 207, 58, (byte) 12, (byte) 0, level);
			Rank.drawLight(x, y, level);
			Tools.addImage(3, 35, x, y + 22, (byte) 12, (byte) 0, level);
		}
			break;
		case 52: {//光环确定按钮
			int[] addX = new int[8];
			addX[1] = -1;
			addX[2] = -2;
			addX[3] = -1;
			addX[5] = 1;
			addX[6] = 2;
			addX[7] = 1;
			// The offset table is the same as for id 7, so this confirm button wobbles in step
			// with the right arrow.
			int add = addX[MyCanvas.gameTime % addX.length];
			Tools.addImage(7, 14, x + add, y, 0, status == BST_PRESSED ? 57 : 0, 53, 57, (byte) 0, (byte) 0, level);
			break;
		}
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 64:
		case 65:
		case 66:
		case 67:
		case 68:
			// Ids 55–68 become indexes 0–13 for Rank.drawMisSprite, which also receives this
			// button.
			Rank.drawMisSprite(id - 55, this, level);
			break;
		default:
			break;
		}
	}

	/**
	 * The press point is not checked again here; every id simply becomes pressed if the button is
	 * visible and not held.
	 */
	void pressedEvent(int pressX, int pressY) {
		if (!visible || isHold)
			return;

		switch (id) {
		default:
			status = BST_PRESSED;
			break;
		}
	}

	/**
	 * Apart from the visibility and hold guard, dragging does nothing for any id.
	 */
	void draggedEvent(int pressX, int pressY) {
		if (!visible || isHold)
			return;

		switch (id) {
		default:

			break;
		}
	}

	/**
	 * The coordinates are not used. Every path that returns early (hidden, held, level over, or
	 * the message checks for ids 30–39 and 43) skips the final reset, so status keeps its previous
	 * value.
	 */
	void releasedEvent(int pressX, int pressY) {
		if (!visible || isHold)
			return;
		// While a level ends (RS_OVER) every release is ignored and status is not reset.
		if (Rank.rankStatus == Rank.RS_OVER) {
			return;
		}
		switch (id) {
		case 0:
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_MAINSURE);
			MyCanvas.toMoreGame();
			break;
		case 1:
			// When Message.canSendAgain(PP_RANK) is true, the button leads to SM_MENU_CG;
			// otherwise it goes straight to SM_OPEN_SELECTRANK.
			if (Message.canSendAgain(Message.PP_RANK)) {
				Engine.toNextStatus(Engine.SM_MENU_CG);
			} else {
				Engine.toNextStatus(Engine.SM_OPEN_SELECTRANK);
			}
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_MAINSURE);
			break;
		case 2:
			// Help and about each install a single return button, 44 or 45, and the release of
			// that button (below) restores the menu buttons 0–5.
			Engine.initButton(new short[] { 44 });
			MyCanvas.setST(MyCanvas.ST_HELP, 1);
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_MAINSURE);
			break;
		case 3:
			Engine.initButton(new short[] { 45 });
			MyCanvas.setST(MyCanvas.ST_ABOUT, 1);
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_MAINSURE);
			break;
		case 5:
			GMIDlet.me.dialog();
			break;
		case 6:
			if (MyCanvas.chooseRank > 0) {
				MyCanvas.chooseRank--;
				MyCanvas.index = MyCanvas.powerIndex = MyCanvas.lockIndex = 0;
				MyCanvas.sound.playMusicFromSoundPool(Sound.SE_SURE);
			}
			break;
		case 7:
			if (MyCanvas.chooseRank < 5) {
				MyCanvas.chooseRank++;
				MyCanvas.index = MyCanvas.powerIndex = MyCanvas.lockIndex = 0;
				MyCanvas.sound.playMusicFromSoundPool(Sound.SE_SURE);
			}
			break;
		case 4:
		case 46:
		case 50: {
			// Music and effects are both toggled, each from its own current value. When both end
			// up on, SE_SURE is requested twice.
			Sound.isPlayBG = !Sound.isPlayBG;
			Sound.isPlayEffect = !Sound.isPlayEffect;
			if (Sound.isPlayBG) {
				Sound.playCurMusic();
				MyCanvas.sound.playMusicFromSoundPool(Sound.SE_SURE);
			} else {
				Sound.pauseCurMusic();
			}
			if (Sound.isPlayEffect) {
				MyCanvas.sound.playMusicFromSoundPool(Sound.SE_SURE);
			}
			break;
		}
		case 8:
			// 光环
			if ((Rank.openRank / 9) >= MyCanvas.chooseRank) {
				Engine.toNextStatus(Engine.SM_SELECTRANK_SELECTRANK2);
				MyCanvas.sound.playMusicFromSoundPool(Sound.SE_MAINSURE);
			} else {
				switch (MyCanvas.chooseRank) {
				case 1:
					GMIDlet.me.showToast("需要通关“糖果村庄”");
					break;
				case 2:
					GMIDlet.me.showToast("需要通关“蔚蓝海滩”");
					break;
				case 3:
					GMIDlet.me.showToast("需要通关“迷幻森林”");
					break;
				case 4:
					GMIDlet.me.showToast("需要通关“冰河世纪”");
					break;
				case 5:
					GMIDlet.me.showToast("需要通关“风至山丘”");
					break;
				default:
					break;
				}
				MyCanvas.sound.playMusicFromSoundPool(Sound.ITEM_X);
			}
			break;
		case 9:// 部留在主界面
			Engine.toNextStatus(Engine.SM_SELECTRANK_OPEN);
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_SURE);
			break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
			// The global level number is chooseRank * 9 + slot; for example group 2 and id 13 give
			// 21, which is entered only if it is not above openRank.
			if ((MyCanvas.chooseRank * 9 + (id - 10)) <= Rank.openRank) {
				Rank.rank = (MyCanvas.chooseRank * 9 + (id - 10));
				Engine.toNextStatus(Engine.SM_SELECTRANK2_RANK);
				MyCanvas.sound.playMusicFromSoundPool(Sound.SE_MAINSURE);
			} else {
				MyCanvas.sound.playMusicFromSoundPool(Sound.ITEM_X);
				GMIDlet.me.showToast("需要通过之前的关卡");
			}
			break;
		case 19:// 重来
			Engine.toNextStatus(Engine.SM_SELECTRANK2_SELECTRANK);
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_SURE);
			break;
		case 20:// 退出关卡
			Rank.toMidMenu();
			break;
		case 21:// 暂停
			MyCanvas.setST(MyCanvas.ST_RANK, 0);
			Engine.initButton(new short[] { 20, 46, 47 });
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_SURE);
			// Choosing pause installs the in-level buttons 20, 46 and 47 and then clears
			// Rank.pause.
			Rank.pause = false;
			break;
		case 22:
		case 25:
		case 28:// 重玩
			Engine.toNextStatus(Engine.SM_RANK_RANK);
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_MAINSURE);
			Effect.removeEff(-1);
			break;
		case 23:
		case 26:
		case 29:// 返回菜单
			Engine.toNextStatus(Engine.SM_RANK_MENU);
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_SURE);
			Effect.removeEff(-1);
			Sound.playmusic(R.raw.bgm_main, true);
			break;
		case 51:
		case 24:// 下一关
		{
			// After the levels checked here (0, 8, 17, 26, 35, 44, 53), the next level is the
			// special level 100 + i when speRank[i] is 0. Special levels 100–105 then continue at
			// 1, 9, 18, 27, 36 and 45. For example, rank 8 with speRank[1] == 0 goes to 101, and
			// from there to 9.
			if (Rank.rank == 0 && Rank.speRank[0] == 0) {
				Rank.rank = 100;
			} else if (Rank.rank == 8 && Rank.speRank[1] == 0) {
				Rank.rank = 101;
			} else if (Rank.rank == 17 && Rank.speRank[2] == 0) {
				Rank.rank = 102;
			} else if (Rank.rank == 26 && Rank.speRank[3] == 0) {
				Rank.rank = 103;
			} else if (Rank.rank == 35 && Rank.speRank[4] == 0) {
				Rank.rank = 104;
			} else if (Rank.rank == 44 && Rank.speRank[5] == 0) {
				Rank.rank = 105;
			} else if (Rank.rank == 53 && Rank.speRank[6] == 0) {
				Rank.rank = 106;
			} else {
				if (Rank.rank == 100) {
					Rank.rank = 1;
				} else if (Rank.rank == 101) {
					Rank.rank = 9;
				} else if (Rank.rank == 102) {
					Rank.rank = 18;
				} else if (Rank.rank == 103) {
					Rank.rank = 27;
				} else if (Rank.rank == 104) {
					Rank.rank = 36;
				} else if (Rank.rank == 105) {
					Rank.rank = 45;
				} else {
					Rank.rank++;
				}
			}
			Engine.toNextStatus(Engine.SM_RANK_RANK);
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_MAINSURE);
			Effect.removeEff(-1);
		}
			break;
		case 27:// 分享
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_MAINSURE);
			Message.send(Message.PP_REBORN);
			break;
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39: {
			// While Message.canSendAgain(PP_RANK) holds, a shop tap never buys: the first tap
			// enters the misunderstanding flow, later taps set RS_BUY, and the return skips the
			// status reset.
			if (Message.canSendAgain(Message.PP_RANK)) {
				if (!Rank.isMisunderstand) {
					Rank.toMisunderstand();
				} else {
					Rank.setRankStatus(Rank.RS_BUY);
				}
				return;//在误区说明界面不能购买
			}
			// An item that is already bought, or whose canBuy entry is not exactly 1, is refused
			// with ITEM_X.
			if (Rank.isBuy[id - 30] != 0 || Rank.canBuy[id - 30] != 1) {
				MyCanvas.sound.playMusicFromSoundPool(Sound.ITEM_X);
				break;
			}
			if (Rank.money >= Rank.itemPrice[id - 30]) {
				// Item 9 (id 39) is never marked as bought; each purchase raises life by one until
				// it reaches 4.
				if (id == 39) {
					if (Rank.life < 4) {
						Rank.pay(Rank.itemPrice[id - 30]);
						Rank.life++;
					} else {
						MyCanvas.sound.playMusicFromSoundPool(Sound.ITEM_X);
						break;
					}
				} else {
					Rank.pay(Rank.itemPrice[id - 30]);
					Rank.isBuy[id - 30] = 1;
					// Items 2, 4, 5 and 7 exclude each other: buying one sets canBuy to 0 for the
					// other three, so buying item 4, for example, locks out 2, 5 and 7.
					switch (id - 30) {
					case 2:
						Rank.canBuy[4] = Rank.canBuy[5] = Rank.canBuy[7] = 0;
						break;
					case 4:
						Rank.canBuy[5] = Rank.canBuy[7] = Rank.canBuy[2] = 0;
						break;
					case 5:
						Rank.canBuy[4] = Rank.canBuy[2] = Rank.canBuy[7] = 0;
						break;
					case 7:
						Rank.canBuy[4] = Rank.canBuy[5] = Rank.canBuy[2] = 0;
						break;
					}
				}
				MyCanvas.sound.playMusicFromSoundPool(Sound.SE_MAINSURE);
				Rank.transFrom(id - 30);
				Rank.addMiniStar(x + w / 2, y + h / 2);
			} else {
				Rank.pay(0);
				MyCanvas.sound.playMusicFromSoundPool(Sound.ITEM_X);
			}
			break;
		}
		case 40:
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_MAINSURE);
			Message.send(Message.PP_MONEY);
			break;
		case 41:
			if (Message.canSendAgain(Message.PP_TIME)) {
				MyCanvas.sound.playMusicFromSoundPool(Sound.SE_MAINSURE);
				Message.send(Message.PP_TIME);
			} else {
				MyCanvas.sound.playMusicFromSoundPool(Sound.ITEM_X);
			}
			break;
		case 42:// 道具介绍
			// Each tap flips the item-info mode and passes 1 or 0 to transAllFrom to match the new
			// state.
			Rank.isItemInfo = !Rank.isItemInfo;
			Rank.transAllFrom(Rank.isItemInfo ? 1 : 0);
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_MAINSURE);
			break;
		case 43:
			if (Message.canSendAgain(Message.PP_RANK)) {
				if (!Rank.isMisunderstand) {
					Rank.toMisunderstand();
				} else {
					Rank.setRankStatus(Rank.RS_BUY);
				}
				return;// 在误区说明界面不能点之前的按钮
			}
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_MAINSURE);
			// Starting the level installs the in-level buttons 20, 46 and 47 and saves the record.
			Rank.setRankStatus(Rank.RS_START);
			Engine.initButton(new short[] { 20, 46, 47 });
			Record.writeDB();
			break;
		case 44:
		case 45:
			// 光环选择
			MyCanvas.setST(MyCanvas.ST_MENU, 1);
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_SURE);
			Engine.initButton(new short[] { 0, 1, 2, 3, 4, 5 });
			break;
		case 48:
			// 系统教学
			Rank.setRankStatus(Rank.RS_PLAY);
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_MAINSURE);
			Engine.initButton(new short[] { 20, 46, 47 });
			break;
		case 49:// 跳过系统学习
			// The skip is saved by setting teachEvent[2] to 1; the skip button is then hidden and
			// the shop and level buttons are passed to setButtonLock with false.
			Rank.teachEvent[2] = 1;
			Record.writeDB();
			Engine.setButtonVisible(new short[] { 49 }, false);
			Engine.setButtonLock(new short[] { 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 50 }, false);
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_MAINSURE);
			break;
		case 52:// 光环选择
			Engine.toNextStatus(Engine.SM_CG_SELECTRANK);
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_MAINSURE);
			break;
		case 53:
			// 光环选择
			Engine.toNextStatus(Engine.SM_RANK_MENU);
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_SURE);
			Effect.removeEff(-1);
			Sound.playmusic(R.raw.bgm_main, true);
			break;
		case 54:
			Message.send(Message.PP_RANK2);
			break;
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 64:
		case 65:
		case 66:
		case 67:
		case 68:
			Rank.hitMisunderstand(this);
			break;
		default:
			break;
		}
		// The reset happens only after the action has run, so branches that leave through break
		// still return to the normal look.
		status = BST_NORMAL;
	}

	/**
	 * 获取点击区域的按钮ID
	 * 
	 * @param px
	 *            x坐标
	 * @param py
	 *            y坐标
	 * 
	 * @return 按钮ID
	 */
	byte getButtonId(int px, int py) {
		// The id is returned as a byte; every id handled in this class is at most 68 and fits, and
		// -1 means the point missed or the button is hidden or held.
		if (visible && !isHold && Tools.inArea(new int[] { x, y, w, h }, new int[] { px, py }))
			return (byte) id;
		return -1;
	}
}

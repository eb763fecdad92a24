/*
 * Plays real levels through Host frame by frame and checks the effects on Rank's static state.
 * play() opens a level with every tutorial marked as seen, passes the shop, then fixes the random
 * seed and preloads every sound so played() can see what the game plays. Tests move balls with
 * fly(), cut the field down with clear() and add bricks with brick(). They bound each wait with
 * host.until's frame count. They cover paddle control, bounces, fire and gold bricks, items,
 * speed, timers, lives, winning and saving, boss and bonus levels, the next-level buttons, the
 * in-level menu and app pause.
 */
package com.velmero.tq.dd;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import cn.egame.terminal.paysdk.EgamePay;
import java.util.Arrays;
import java.util.Random;
import org.junit.Test;

/** Play in a level: paddle, ball, bricks, items, gold, boss, bonus, end screens, menu, pause. */
public class LevelTest extends GameCase {
  /**
   * The paddle is vBrick's element at mainBrickIndex, as Rank.init adds it.
   */
  Brick pad() { return Rank.vBrick.elementAt(Rank.mainBrickIndex); }
  Ball ball() { return Rank.vBall.elementAt(0); }

  /** Opens level n as a level button does, and taps continue in the shop until play. */
  void play(int n) throws Exception {
    Arrays.fill(Rank.teachEvent, 1);
    Message.PPData[0] = 1;
    Rank.rank = n;
    Engine.toNextStatus(Engine.SM_SELECTRANK2_RANK);
    loadsTo(MyCanvas.ST_RANK);
    assertEquals(Rank.RS_SHOP, Rank.rankStatus);
    tapButton(43);
    assertTrue(host.until(() -> Rank.rankStatus == Rank.RS_PLAY, 40));
    // A fixed seed makes item and coin drops repeat from run to run.
    Tools.rnd = new Random(7);
    // Plays every sound once so SoundPool has them loaded, then clears the record so played() sees
    // only sounds from the test itself.
    for (int i = 0; i < Sound.fileNames.length; i++) MyCanvas.sound.playMusicFromSoundPool(i); // loads
    shadowOf(Sound.soundPool).clearPlayed();
  }

  boolean played(int se) throws Exception {
    // Maps a Sound index to its raw resource id through the R.raw field named by Sound.fileNames.
    return shadowOf(Sound.soundPool).wasResourcePlayed(R.raw.class.getField(Sound.fileNames[se]).getInt(null));
  }

  static Object sound(String field) throws Exception {
    // Reads a private static of Sound, such as the current music id or the media player.
    java.lang.reflect.Field f = Sound.class.getDeclaredField(field);
    f.setAccessible(true);
    return f.get(null);
  }

  /** Sets the ball flying from x, y at angle a in degrees (90 down, 270 up). */
  static Ball fly(Ball b, double x, double y, double a) {
    b.status = Ball.ST_FLIP;
    b.setX(x);
    b.setY(y);
    // Resets the base point and the distance flown, so the flight starts from x, y; step() reads
    // dis back as the distance of one frame.
    b.setBaseXY(x, y);
    b.setDis(0);
    b.angle = a;
    return b;
  }

  static Brick brick(int x, int y, int w, int mode, int hp) {
    // HP 0 makes a solid brick, the same rule Rank.init uses for map bricks.
    Brick b = new Brick(x, y, w, 30, mode, hp, hp == 0 ? Brick.BT_SOLID : Brick.BT_NORMAL, true, true);
    Rank.vBrick.addElement(b);
    return b;
  }

  /** Leaves the paddle, the walls and one brick in a corner, away from play. */
  static void clear() {
    // Keeps the paddle and the three walls, which init added first, and drops map bricks and any
    // guard line; the corner brick keeps the level from being won.
    Rank.vBrick.setSize(4);
    brick(60, 100, 60, 1, 1);
  }

  /**
   * Screen y grows downward, so a negative sine means upward: 270 gives -1.
   */
  static boolean up(Ball b) { return Math.sin(Math.toRadians(b.angle)) < 0; }

  void win() throws Exception {
    // The boss is given HP 0 and left to die through its own code.
    for (Brick b : Rank.vBrick) if (b.type == Brick.BT_NORMAL) b.status = Brick.BST_DIS;
    if (Rank.boss != null) Rank.boss.hp = 0;
    assertTrue(host.until(() -> Rank.rankStatus == Rank.RS_WIN, 60));
  }

  static short[] buttons() {
    short[] id = new short[Engine.bn.length];
    for (int i = 0; i < id.length; i++) id[i] = Engine.bn[i].id;
    return id;
  }

  @Test
  public void paddleFollowsFingerAndBallLeavesOnLift() throws Exception {
    play(1);
    Brick p = pad();
    Ball b = ball();
    host.touch(ACTION_DOWN, 150, 500);
    // The paddle moves toward the finger over several frames and settles within 3 px.
    host.until(() -> Math.abs(p.s.x - 150) <= 3, 10);
    assertEquals(150, p.s.x, 3);
    host.frames(5);
    assertEquals(Ball.ST_MOVE, b.status);
    assertEquals(p.s.y - p.h / 2 - b.r, b.s.y, 1);
    assertTrue(Math.abs(b.s.x - p.s.x) <= p.w / 2);
    host.touch(ACTION_MOVE, 0, 500);
    host.frames(4);
    // A touch at x 0 is clamped so the paddle's left edge meets the wall's right edge at x 24.
    assertEquals(24 + p.w / 2, p.s.x); // kept inside the wall
    host.touch(ACTION_UP, 0, 500);
    assertEquals(Ball.ST_FLIP, b.status);
    assertTrue(up(b));
    int y = b.s.y;
    host.frames(3);
    assertTrue(b.s.y < y);
  }

  @Test
  public void ballBouncesOffWallsBricksAndPaddle() throws Exception {
    play(1);
    clear();
    Ball b = fly(ball(), 60, 400, 200);
    // 200° heads left; the cosine turns positive once the ball bounces off the left wall.
    assertTrue(host.until(() -> Math.cos(Math.toRadians(b.angle)) > 0, 15)); // left wall
    assertTrue(b.s.x >= 24 + b.r - 1);
    // Mode 17 with HP 0 is solid: it turns the ball back and stays in BST_STOP.
    Brick solid = brick(240, 150, 400, 17, 0);
    fly(b, 240, 220, 268);
    assertTrue(host.until(() -> !up(b), 15));
    assertEquals(Brick.BST_STOP, solid.status);
    Brick a = brick(240, 300, 400, 8, 2);
    fly(b, 240, 500, 268);
    // The first hit only takes HP from 2 to 1 and scores nothing; points come when a brick is
    // destroyed, 10 each.
    assertTrue(host.until(() -> a.hp == 1, 40));
    assertFalse(up(b));
    assertEquals(0, Rank.score);
    // Keeps the paddle under the ball at y 760 for up to 200 frames, until the ball is sent back
    // up above y 600.
    for (int i = 0; i < 200 && !(up(b) && b.s.y < 600); i++) host.touch(ACTION_MOVE, b.s.x, 760);
    assertTrue("paddle sends it up", up(b) && Rank.vBall.size() == 1 && Rank.life == 3);
    assertTrue(host.until(() -> a.status == Brick.BST_DIS, 60));
    assertEquals(10, Rank.score);
    assertEquals(Rank.RS_PLAY, Rank.rankStatus);
  }

  @Test
  public void fireBallBombsItsNeighbours() throws Exception {
    play(1);
    clear();
    // c is the centre, 64 px from its neighbours; gold is to its right, diag up and right, gone
    // was already destroyed, far is two places away, and solid is above.
    Brick c = brick(240, 300, 60, 8, 2), gold = brick(304, 300, 60, 19, 1), diag = brick(304, 264, 60, 2, 1);
    Brick gone = brick(176, 300, 60, 1, 1), far = brick(368, 300, 60, 1, 1), solid = brick(240, 264, 60, 17, 0);
    gone.status = Brick.BST_DIS;
    int money = Rank.money;
    // A long drop delay holds back item drops, so only the blast changes the score and coins.
    Rank.dropDelay = 999;
    Rank.setBallType(Ball.BT_FIRE);
    fly(ball(), 240, 450, 268);
    // A fire hit first turns the brick to BST_BOMB with its HP unchanged, then removes it.
    assertTrue(host.until(() -> c.status == Brick.BST_BOMB, 40));
    assertEquals(2, c.hp);
    assertTrue(host.until(() -> c.status == Brick.BST_DIS, 10));
    assertTrue(Engine.shakeTime > 0);
    assertEquals(Brick.BST_DIS, gold.status);
    assertEquals(Brick.BST_DIS, diag.status);
    assertEquals(Brick.BST_STOP, far.status);
    assertEquals(Brick.BST_STOP, solid.status);
    // Three bricks at 10 points each; gone, far and solid give nothing.
    assertEquals(30, Rank.score); // c, gold and diag, not the brick already gone
    assertEquals(money + 5, Rank.money); // the gold brick's own coins, from where it was
    assertEquals(304, Rank.vGold.elementAt(0)[0]);
    host.frame();
    // The screen offset shakes for a few frames and then returns to 0.
    assertNotEquals(0, Rank.offY);
    host.frames(6);
    assertEquals(0, Rank.offY);
  }

  /**
   * A roll from 0 to 99 drawn from a Random.
   */
  static int d(Random r) { return Math.abs(r.nextInt()) % 100; }

  @Test
  public void goldBricksAndGoldDropsAddCoins() throws Exception {
    play(1);
    clear();
    // Coins given by gold modes 19, 20 and 21.
    int[] coins = {5, 3, 7};
    for (int m = 19; m <= 21; m++) {
      int money = Rank.money;
      Brick g = brick(240, 300, 60, m, 1);
      fly(ball(), 240, 328, 268);
      assertTrue(host.until(() -> g.status == Brick.BST_DIS, 5));
      assertEquals(money + coins[m - 19], Rank.money);
      assertEquals(coins[m - 19], Rank.vGold.size());
      assertTrue(played(Sound.SE_CION));
      // Coins fly for 10 frames, so 11 frames is enough for all of them to land.
      assertTrue(host.until(() -> Rank.vGold.isEmpty(), 11));
    }
    assertEquals(15, Rank.getMoney);
    // Parks the ball on the paddle so it hits nothing more.
    ball().status = Ball.ST_MOVE;
    host.frames(5); // the drop delay is over
    for (boolean gold : new boolean[] {true, false}) {
      int s = 0;
      // Finds the first seed whose first two rolls fall under 25 and 80 and whose third falls
      // under 10 exactly when a coin is wanted; that seed then makes a direct hit drop a coin or
      // an item.
      for (Random r = new Random(0); !(d(r) < 25 && d(r) < 80 && d(r) < 10 == gold); r = new Random(++s)) {}
      Tools.rnd = new Random(s);
      int money = Rank.money;
      brick(240, 300, 60, 1, 1).hit(240, 315, 1, (byte) 0);
      assertEquals(money + (gold ? 1 : 0), Rank.money);
      assertEquals(gold ? 0 : 1, Rank.vItem.size());
      host.frames(6);
    }
    Item it = Rank.vItem.elementAt(0);
    assertEquals(240, it.s.x);
    assertTrue(it.s.y > 300); // falling from the brick
  }

  /**
   * The item appears at the paddle's x at y 600 and falls onto it; column 3 of itemValue is the
   * sound it must play when caught.
   */
  void catchItem(int t) throws Exception {
    shadowOf(Sound.soundPool).clearPlayed();
    Rank.addItem(pad().s.x, 600, t);
    assertTrue(host.until(() -> Rank.vItem.isEmpty(), 30));
    assertTrue("sound of item " + t, played(Item.itemValue[t][3]));
    host.frame();
  }

  @Test
  public void caughtItemsDoWhatTheySay() throws Exception {
    play(1);
    clear();
    Brick p = pad();
    Ball b = ball();
    // Dropped far from the paddle, the item falls out with no effect.
    Rank.addItem(60, 600, Item.IT_MAGNET); // missed: falls out
    assertTrue(host.until(() -> Rank.vItem.isEmpty(), 30));
    assertEquals(0, Rank.magnetTime);
    catchItem(Item.IT_MAGNET);
    // 95° falls almost straight down; the magnet holds the ball on the paddle in ST_MOVE until a
    // tap.
    fly(b, p.s.x, 600, 95);
    assertTrue(host.until(() -> b.status == Ball.ST_MOVE, 15)); // stuck to the paddle
    host.frames(3);
    assertEquals(Ball.ST_MOVE, b.status);
    host.tap(p.s.x, 500);
    assertEquals(Ball.ST_FLIP, b.status);
    b.status = Ball.ST_MOVE;
    double v = b.speed;
    catchItem(Item.IT_SPEEDDOWN);
    assertTrue(b.speed < v);
    catchItem(Item.IT_SPEEDUP);
    assertTrue(b.speed > v);
    catchItem(Item.IT_LONG);
    assertEquals(Brick.BRICKSIZE[2], p.w);
    catchItem(Item.IT_SHORT);
    assertEquals(Brick.BRICKSIZE[1], p.w);
    catchItem(Item.IT_THREE);
    assertEquals(3, Rank.vBall.size());
    Rank.vBall.setSize(1);
    // Triples of item, expected ball type and expected radius.
    int[] type = {Item.IT_BIG, Ball.BT_BIG, 15, Item.IT_PENETRATE, Ball.BT_PENETRATE, 12, Item.IT_FIRE, Ball.BT_FIRE, 10};
    for (int i = 0; i < type.length; i += 3) {
      catchItem(type[i]);
      assertEquals(type[i + 1], b.type);
      assertEquals(type[i + 2], b.r, 0);
    }
    Brick target = brick(p.s.x, 400, 60, 8, 2);
    Rank.dropDelay = 999;
    catchItem(Item.IT_LASER);
    assertTrue(host.until(() -> target.hp < 2, 30)); // shots from the laser
    assertTrue(played(Sound.ITEM_LASER));
    catchItem(Item.IT_LINE);
    Brick line = Rank.line;
    for (int hp = 2; hp >= 0; hp--) {
      final int h = hp;
      // Each drop at 92° from y 725 hits the line at y 750, taking its HP from 3 down to 0.
      fly(b, 100, 725, 92);
      assertTrue(host.until(() -> line.hp == h, 10));
    }
    host.frame();
    assertEquals(Brick.BST_DIS, line.status);
    b.status = Ball.ST_MOVE;
    catchItem(Item.IT_STUN);
    int x = p.s.x;
    // While stunned, a move does not shift the paddle.
    host.touch(ACTION_MOVE, x + 150, 700);
    host.frames(3);
    assertEquals(x, p.s.x);
  }

  /** Pixels the ball flies in one frame of open space. */
  double step() throws Exception {
    // At 250° from x 240, y 560 the ball meets nothing in one frame; it is parked afterwards.
    Ball b = fly(ball(), 240, 560, 250);
    host.frame();
    double d = b.dis;
    b.status = Ball.ST_MOVE;
    return d;
  }

  @Test
  public void ballFliesAtItsSpeed() throws Exception {
    play(1);
    clear();
    double v = ball().speed;
    assertEquals(v, step(), 0.01);
    Ball b = fly(ball(), 240, 560, 250);
    // 10 px is not a whole number of 7 px steps, yet the ball covers exactly 10.
    b.ballFlip(10); // no multiple of the 7 px step
    assertEquals(10, b.dis, 0.01);
    b.status = Ball.ST_MOVE;
    catchItem(Item.IT_SPEEDDOWN);
    assertEquals(ball().speed, step(), 0.01);
    assertTrue(ball().speed < v);
    catchItem(Item.IT_SPEEDUP);
    assertEquals(ball().speed, step(), 0.01);
    assertTrue(ball().speed > v);
  }

  @Test
  public void timedItemsRunOutUnlessUnlimited() throws Exception {
    play(1);
    clear();
    // The first pass runs with normal timers; the second runs after a paid PP_TIME purchase, when
    // the timers stop running out.
    for (boolean unlimited : new boolean[] {false, true}) {
      catchItem(Item.IT_FIRE);
      catchItem(Item.IT_LASER);
      shadowOf(Sound.soundPool).clearPlayed();
      // 201 frames outlast fire and laser in the first pass; in the second, laserTime stays at its
      // full 120.
      host.frames(201);
      assertEquals(unlimited ? Ball.BT_FIRE : Ball.BT_NORMAL, ball().type);
      assertEquals(unlimited ? 120 : 0, Rank.laserTime);
      assertEquals(!unlimited, played(Sound.ITEM_LASEREND));
      EgamePay.nextPaySucceeds = true;
      Message.send(Message.PP_TIME);
      host.frame();
    }
  }

  @Test
  public void lostBallsCostLivesThenFailAndRevive() throws Exception {
    play(1);
    for (int life = 2; life >= 0; life--) {
      final int l = life;
      // 92° from y 760 drops the ball past the bottom, costing a life.
      fly(ball(), 100, 760, 92);
      assertTrue(host.until(() -> Rank.life == l, 10));
      assertTrue(played(Sound.SE_BARDIS));
      if (life > 0) {
        assertEquals(1, Rank.vBall.size());
        assertEquals(Ball.ST_MOVE, ball().status);
        assertEquals(pad().s.x, ball().s.x, pad().w / 2);
      }
    }
    assertEquals(Rank.RS_OVER, Rank.rankStatus);
    assertEquals(R.raw.bgm_fail, sound("curMusic"));
    assertTrue(host.until(() -> Rank.rankStatus == Rank.RS_FAIL, 10));
    assertArrayEquals(new short[] {25, 26, 27}, buttons());
    // Button 27 revives only after a successful payment: life becomes 5 and the level returns to
    // ready.
    tapButton(27); // unpaid
    host.frames(2);
    assertEquals(Rank.RS_FAIL, Rank.rankStatus);
    assertEquals(0, Rank.life);
    EgamePay.nextPaySucceeds = true;
    tapButton(27);
    assertTrue(host.until(() -> Rank.rankStatus == Rank.RS_READY, 3));
    assertEquals(5, Rank.life);
    assertTrue(host.until(() -> Rank.rankStatus == Rank.RS_PLAY, 25));
    assertEquals(1, Rank.vBall.size());
    assertEquals(Ball.ST_MOVE, ball().status);
    Rank.life = 1;
    fly(ball(), 100, 760, 92);
    assertTrue(host.until(() -> Rank.rankStatus == Rank.RS_FAIL, 20));
    // Button 25 replays the level from the shop with life back at 3.
    tapButton(25);
    loadsTo(MyCanvas.ST_RANK);
    assertEquals(Rank.RS_SHOP, Rank.rankStatus);
    assertEquals(3, Rank.life);
  }

  @Test
  public void clearingBricksWinsSavesAndOpensNext() throws Exception {
    play(1);
    // The best star count here is already 3, so a 2-star win must not lower it.
    Rank.rankFinishLevel[0][1] = 3;
    // Losing one ball first leaves life 2, which means 2 stars and 20 coins.
    fly(ball(), 100, 760, 92);
    assertTrue(host.until(() -> Rank.life == 2, 10));
    Brick last = null;
    for (Brick b : Rank.vBrick) if (b.type == Brick.BT_NORMAL) { b.status = Brick.BST_DIS; last = b; }
    last.status = Brick.BST_STOP;
    last.hp = 1;
    Rank.dropDelay = 999;
    int money = Rank.money;
    fly(ball(), last.s.x, last.s.y + 40, 268);
    assertTrue(host.until(() -> Rank.rankStatus != Rank.RS_PLAY, 10));
    assertEquals(Rank.RS_OVER, Rank.rankStatus);
    // During the RS_OVER animation a tap on the next button does nothing.
    tapButton(24); // ignored while the screen animates
    assertEquals(MyCanvas.ST_RANK, MyCanvas.gameStatus);
    assertTrue(host.until(() -> Rank.rankStatus == Rank.RS_WIN, 10));
    assertEquals(2, Rank.star);
    assertEquals(money + 20, Rank.money);
    assertEquals(20, Rank.getMoney);
    assertEquals(3, Rank.rankFinishLevel[0][1]);
    assertEquals(0, Rank.rankFinishLevel[0][2]);
    assertEquals(R.raw.bgm_succeed, sound("curMusic"));
    assertArrayEquals(new short[] {24, 28, 29}, buttons());
    // Reading the save back restores openRank 2 from the win.
    Rank.openRank = 0;
    Record.readDB();
    assertEquals(2, Rank.openRank);
    assertEquals(money + 20, Rank.money);
    tapButton(24);
    loadsTo(MyCanvas.ST_RANK);
    assertEquals(2, Rank.rank);
    assertEquals(Rank.RS_SHOP, Rank.rankStatus);
  }

  @Test
  public void bossMovesAttacksStunsAndDies() throws Exception {
    // Level 8 is the first world's boss level.
    play(8);
    Brick boss = Rank.boss;
    Brick p = pad();
    int x = boss.s.x, y = boss.s.y;
    host.frames(3);
    assertTrue(boss.s.x != x || boss.s.y != y);
    assertTrue(host.until(() -> !Rank.vItem.isEmpty(), 60));
    Item it = Rank.vItem.elementAt(0);
    assertEquals(Item.IT_BOSS1_HOUSE, it.type);
    assertTrue(played(Sound.BOSS_ATTACK));
    // Moves the paddle under the attack item until it is caught, which stuns the paddle.
    for (int i = 0; i < 40 && Rank.vItem.contains(it); i++) host.touch(ACTION_MOVE, it.s.x, 760);
    assertTrue(Rank.stunTime > 0);
    int px = p.s.x, bx = Rank.bx;
    host.touch(ACTION_MOVE, px < 240 ? 400 : 80, 760);
    host.frames(2);
    assertEquals(bx, Rank.bx);
    assertEquals(px, p.s.x, 3);
    // The boss takes one point per hit, waiting out its hurt state before each one, from 6 down to
    // 0.
    for (int hp = 5; hp >= 0; hp--) {
      host.until(() -> boss.s.injure == 0, 5);
      fly(ball(), boss.s.x, boss.s.y + boss.h / 2 + 5, 268);
      host.frames(2);
      assertEquals(hp, boss.hp);
    }
    // curStatus 1 is the boss's death animation; the level stays in play until it ends.
    assertTrue(host.until(() -> boss.s.curStatus == 1, 3));
    assertEquals(Rank.RS_PLAY, Rank.rankStatus);
    assertTrue(host.until(() -> boss.status == Brick.BST_DIS, 30));
    assertTrue(played(Sound.BOSS_DEATH));
    assertTrue(host.until(() -> Rank.rankStatus == Rank.RS_WIN, 10));
    // Beating level 8 opens level 9 and offers button 51 to bonus level 101.
    assertEquals(9, Rank.openRank); // the next world
    assertEquals(0, Rank.rankFinishLevel[1][0]);
    assertArrayEquals(new short[] {51, 28, 29}, buttons());
    tapButton(51);
    loadsTo(MyCanvas.ST_RANK);
    assertEquals(101, Rank.rank);
  }

  @Test
  public void bonusLevelHasGoldAndALineThatHolds() throws Exception {
    play(100);
    Brick line = Rank.line;
    assertEquals(3, line.hp);
    for (Brick b : Rank.vBrick) if (b.type == Brick.BT_NORMAL) assertTrue(b.s.mode >= 19 && b.s.mode <= 21);
    Ball b = ball();
    // On a bonus level the line turns the ball back three times and keeps all 3 HP.
    for (int i = 0; i < 3; i++) {
      fly(b, 100, 725, 92);
      assertTrue(host.until(() -> up(b), 10));
    }
    host.frame();
    assertEquals(3, line.hp);
    assertEquals(Brick.BST_STOP, line.status);
    // addLine runs after the map is read, so the line is last and the brick before it is the last
    // map brick.
    Brick g = Rank.vBrick.elementAt(Rank.vBrick.size() - 2); // the line is last
    int money = Rank.money;
    fly(b, g.s.x, g.s.y + 40, 268);
    assertTrue(host.until(() -> g.status == Brick.BST_DIS, 10));
    assertEquals(money + new int[] {5, 3, 7}[g.s.mode - 19], Rank.money);
    // Bonus bricks drop no items.
    assertTrue(Rank.vItem.isEmpty());
    win();
    assertEquals(1, Rank.speRank[0]);
    assertArrayEquals(new short[] {24, 28, 29}, buttons());
    tapButton(24);
    loadsTo(MyCanvas.ST_RANK);
    assertEquals(1, Rank.rank);
  }

  @Test
  public void nextButtonLeadsToBonusLevelsAndEndsAfterTheLast() throws Exception {
    // Level 0 leads to bonus level 100 through button 51.
    play(0);
    win();
    assertArrayEquals(new short[] {51, 28, 29}, buttons());
    tapButton(51);
    loadsTo(MyCanvas.ST_RANK);
    assertEquals(100, Rank.rank);
    // After the final bonus only buttons 28 and 29 remain; 28 replays the same level.
    play(106);
    win();
    assertEquals(1, Rank.speRank[6]);
    assertArrayEquals(new short[] {28, 29}, buttons());
    tapButton(28);
    loadsTo(MyCanvas.ST_RANK);
    assertEquals(106, Rank.rank);
    assertEquals(Rank.RS_SHOP, Rank.rankStatus);
    // speRank[6] is now set, so level 53 has no next button either; 29 goes to level select with
    // the main music.
    play(53);
    win();
    assertArrayEquals(new short[] {28, 29}, buttons());
    tapButton(29);
    loadsTo(MyCanvas.ST_SELECTRANK);
    assertEquals(R.raw.bgm_main, sound("curMusic"));
  }

  @Test
  public void inLevelMenuPausesResumesReplaysAndLeaves() throws Exception {
    play(1);
    Ball b = ball();
    host.tap(240, 500);
    host.frames(3);
    // The menu opens through button 20 or the back key and closes through button 21 or back; while
    // it is open the ball stays still.
    for (int way = 0; way < 2; way++) {
      if (way == 0) tapButton(20);
      else host.key(KeyEvent.KEYCODE_BACK);
      assertEquals(MyCanvas.ST_MIDMENU, MyCanvas.gameStatus);
      assertTrue(Rank.pause);
      assertArrayEquals(new short[] {21, 22, 23}, buttons());
      int x = b.s.x, y = b.s.y;
      host.frames(10);
      assertEquals(x, b.s.x);
      assertEquals(y, b.s.y);
      if (way == 0) tapButton(21);
      else host.key(KeyEvent.KEYCODE_BACK);
      assertEquals(MyCanvas.ST_RANK, MyCanvas.gameStatus);
      assertEquals(Rank.RS_PLAY, Rank.rankStatus);
      host.frame();
      assertNotEquals(y, b.s.y);
    }
    // Button 22 replays from the shop with the score reset; button 23 leaves to level select.
    Rank.score = 50;
    tapButton(20);
    tapButton(22);
    loadsTo(MyCanvas.ST_RANK);
    assertEquals(Rank.RS_SHOP, Rank.rankStatus);
    assertEquals(0, Rank.score);
    tapButton(43);
    assertTrue(host.until(() -> Rank.rankStatus == Rank.RS_PLAY, 40));
    tapButton(20);
    tapButton(23);
    loadsTo(MyCanvas.ST_SELECTRANK);
  }

  @Test
  public void leavingTheAppPausesUntilATouch() throws Exception {
    play(1);
    Ball b = ball();
    host.tap(240, 500);
    host.frames(3);
    // Leaving the app pauses the game and its music; returning keeps it paused until a touch
    // resumes play.
    host.app.pause();
    host.frame();
    assertEquals(MyCanvas.ST_PAUSE, MyCanvas.gameStatus);
    MediaPlayer music = (MediaPlayer) sound("sndPlayers");
    assertFalse(music.isPlaying());
    int x = b.s.x, y = b.s.y;
    host.app.resume();
    host.frames(5);
    assertEquals(MyCanvas.ST_PAUSE, MyCanvas.gameStatus);
    assertEquals(x, b.s.x);
    assertEquals(y, b.s.y);
    host.touch(ACTION_DOWN, 240, 400);
    assertEquals(MyCanvas.ST_RANK, MyCanvas.gameStatus);
    assertEquals(Rank.RS_PLAY, Rank.rankStatus);
    assertTrue(music.isPlaying());
    assertEquals(1, Rank.vBall.size());
  }
}

/*
 * Drives the game's menu flows on top of GameCase, whose host, tapButton and loadsTo supply
 * frames, taps and screen changes, while each test reads and sets the game's static state
 * (MyCanvas, Rank, Sound, Message) directly. Before each test, start tees System.out and
 * System.err into log and only then boots through the base start. After each test,
 * nothingWentWrong restores both streams and fails on any of three marker words in the captured
 * text. drawn compares a button's pixels with and without it shown, and music reads Sound's
 * private player by reflection.
 */
package com.velmero.tq.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The start, the main menu and its screens, the world and level selects, the volume keys. */
public class MenuTest extends GameCase {
  /**
   * Both tees write into this one buffer, so the after-check scans a single text holding
   * everything printed since start or since the last reset.
   */
  final ByteArrayOutputStream log = new ByteArrayOutputStream();
  PrintStream out0, err0;

  /** Keeps what the game prints (and the paint exceptions Host prints) from the boot on. */
  @Before
  @Override
  public void start() throws Exception {
    // The originals are kept so nothingWentWrong can put them back. The tees are installed before
    // super.start so that output printed during the boot is captured too.
    out0 = System.out;
    err0 = System.err;
    System.setOut(new PrintStream(tee(out0), true));
    System.setErr(new PrintStream(tee(err0), true));
    super.start();
  }

  /**
   * Returns a stream that copies each byte or slice both to the original stream and into log, so
   * output still reaches the console while it is recorded.
   */
  OutputStream tee(PrintStream to) {
    return new OutputStream() {
      @Override public void write(int b) { to.write(b); log.write(b); }
      @Override public void write(byte[] b, int o, int n) { to.write(b, o, n); log.write(b, o, n); }
    };
  }

  /** A missing image, a data error or an exception in a paint fails the test. */
  @After
  public void nothingWentWrong() {
    // The streams are restored before the assertions run, so a failure here does not leave the
    // next test writing into this log.
    System.setOut(out0);
    System.setErr(err0);
    String s = log.toString();
    // This is a plain substring check: a marker anywhere, even inside a longer word, fails the
    // test, and the failure message carries the whole log.
    for (String bad : new String[] {"no image", "error", "Exception"}) {
      assertFalse("printed \"" + bad + "\":\n" + s, s.contains(bad));
    }
  }

  @Test
  public void startLoadsTheDataThenTitleDropsAndButtonsRise() throws Exception {
    // Clears the loaded data and resets the boot state so the new Host starts from the very
    // beginning. log is reset so that only this boot's output is checked.
    Data.freeSpriteData();
    Data.freeEffectData();
    Message.PPData = null;
    Data.brickData = null;
    log.reset();
    MyCanvas.gameStatus = MyCanvas.ST_SP;
    MyCanvas.index = 0;
    MyCanvas.isSkip = false;
    Sound.stopCurMusic();
    host = new Host(false);
    String phases = "";
    // Each frame gets a letter: L (not yet the menu), T (isMenuAct1), B (isMenuAct2 only) or M
    // (settled). A letter is appended only when it differs from the last one, so phases records
    // the order of distinct phases; the loop stops at M or after 3000 frames.
    for (int i = 0; i < 3000 && !phases.endsWith("M"); i++) {
      host.frame();
      String p = MyCanvas.gameStatus != MyCanvas.ST_MENU ? "L"
          : MyCanvas.isMenuAct1 ? "T" : MyCanvas.isMenuAct2 ? "B" : "M";
      // At the first title frame all data must already be loaded: sprite motions, every effect
      // motion, five PPData entries and at least one brick entry.
      if (p.equals("T") && !phases.endsWith("T")) {
        assertNotNull(Data.spriteMotionData);
        for (Object m : Data.effectMotionData) assertNotNull(m);
        assertEquals(5, Message.PPData.length);
        assertTrue(Data.brickData.length > 0);
      }
      if (!phases.endsWith(p)) phases += p;
    }
    // A skipped or repeated phase fails here; for example, LTLTBM or LBM would not match.
    assertEquals("loading, title drops, buttons rise, menu", "LTBM", phases);
    tapButton(3);
    assertEquals("then the buttons act", MyCanvas.ST_ABOUT, MyCanvas.gameStatus);
  }

  @Test
  public void aboutAndHelpOpenAndTheirBackReturnsToTheMenu() throws Exception {
    // Each row holds the menu button to tap, the screen it should open, and that screen's back
    // button id.
    int[][] screens = {{3, MyCanvas.ST_ABOUT, 45}, {2, MyCanvas.ST_HELP, 44}};
    for (int[] s : screens) {
      tapButton(s[0]);
      // Twenty frames let the screen finish opening before its status and buttons are checked.
      host.frames(20);
      assertEquals(s[1], MyCanvas.gameStatus);
      assertTrue("its back button shows", drawn(0));
      tapButton(1); // the menu's buttons are gone
      assertEquals(s[1], MyCanvas.gameStatus);
      tapButton(s[2]);
      host.frames(20);
      assertEquals(MyCanvas.ST_MENU, MyCanvas.gameStatus);
    }
  }

  @Test
  public void moreShowsAndOpensTheGameSiteAndTheMenuStays() throws Exception {
    // The id is checked first because drawn(0) picks its button by array index, not by id.
    assertEquals(0, Engine.bn[0].id);
    assertTrue("More shows", drawn(0));
    tapButton(0);
    // host.started holds the last Intent the app launched. The tap must produce a view intent for
    // the game site while the menu stays active.
    assertEquals(Intent.ACTION_VIEW, host.started.getAction());
    assertEquals("http://wapgame.189.cn", host.started.getDataString());
    assertEquals(MyCanvas.ST_MENU, MyCanvas.gameStatus);
    tapButton(3);
    assertEquals(MyCanvas.ST_ABOUT, MyCanvas.gameStatus);
  }

  /** Whether Engine.bn[i] changes the pixels of its area: a frame with it, one without. */
  boolean drawn(int i) throws Exception {
    Button b = Engine.bn[i];
    // The same rectangle is read once with the button visible and once with it hidden; a button
    // that paints nothing there gives two equal captures.
    host.frame();
    int[] with = pixels(b.x, b.y, b.w, b.h);
    b.visible = false;
    host.frame();
    // Visibility is restored before the comparison, and one more frame is drawn so the screen is
    // back as it was for the caller.
    b.visible = true;
    boolean differ = !Arrays.equals(with, pixels(b.x, b.y, b.w, b.h));
    host.frame();
    return differ;
  }

  /**
   * Copies a w by h block whose corner is at (x, y) from the host's screen bitmap into a new
   * array, row after row, using a stride of w.
   */
  int[] pixels(int x, int y, int w, int h) {
    int[] px = new int[w * h];
    host.screen.getPixels(px, 0, w, x, y, w, h);
    return px;
  }

  @Test
  public void soundTurnsMusicAndEffectsOffAndOnAndItsIconFollows() throws Exception {
    // The icon's pixels with sound on are the reference. After one tap they must differ, and after
    // a second tap they must match again.
    int[] on = soundIcon();
    assertTrue(music().isPlaying());
    tapButton(4);
    host.frame();
    // Both flags and the player must be off together; any one still on fails the check.
    assertFalse(Sound.isPlayBG || Sound.isPlayEffect || music().isPlaying());
    assertFalse(Arrays.equals(on, soundIcon()));
    tapButton(4);
    host.frame();
    assertTrue(Sound.isPlayBG && Sound.isPlayEffect && music().isPlaying());
    assertTrue(Arrays.equals(on, soundIcon()));
  }

  int[] soundIcon() {
    // The icon's area is fixed here rather than taken from button 4, so moving that button means
    // updating these numbers.
    return pixels(42, 720, 65, 65);
  }

  static MediaPlayer music() throws Exception {
    // Reads Sound's private sndPlayers by reflection. get(null) works because the field is static,
    // and the cast expects it to hold a MediaPlayer.
    Field f = Sound.class.getDeclaredField("sndPlayers");
    f.setAccessible(true);
    return (MediaPlayer) f.get(null);
  }

  @Test
  public void exitAndBackAskToConfirmAndCancelStays() throws Exception {
    AlertDialog shown = null;
    // Both the exit button (id 5) and the back key must raise a confirmation. Each run must show a
    // dialog other than the one the previous run closed, and its negative button must close it and
    // leave the menu active.
    for (Runnable ask : new Runnable[] {() -> tap(5), () -> key(KeyEvent.KEYCODE_BACK)}) {
      ask.run();
      AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
      assertNotSame(shown, d);
      assertTrue(d.isShowing());
      host.dialog(AlertDialog.BUTTON_NEGATIVE);
      assertFalse(d.isShowing());
      assertEquals(MyCanvas.ST_MENU, MyCanvas.gameStatus);
      shown = d;
    }
  }

  void tap(int id) {
    // tap and key wrap checked exceptions in AssertionError so they can run inside the Runnable
    // lambdas above, which cannot throw them.
    try { tapButton(id); } catch (Exception e) { throw new AssertionError(e); }
  }

  void key(int code) {
    try { host.key(code); } catch (Exception e) { throw new AssertionError(e); }
  }

  /** Start in the trial: the story, its arrow skips on to the world select. */
  void toWorlds(boolean watchStory) throws Exception {
    // Waits up to 100 frames for the buttons to finish rising before tapping start (button 1),
    // which in the trial leads to the story.
    host.until(() -> !MyCanvas.isMenuAct2, 100);
    tapButton(1);
    loadsTo(MyCanvas.ST_CG);
    if (watchStory) {
      // With watchStory, the story runs until drawCG7Index reaches 8, within 400 frames, before it
      // is skipped; otherwise it is skipped at once.
      assertTrue("the story reaches its last picture", host.until(() -> MyCanvas.drawCG7Index >= 8, 400));
    }
    // Button 52 is the story's skip arrow.
    tapButton(52);
    loadsTo(MyCanvas.ST_SELECTRANK);
  }

  @Test
  public void startPlaysTheStoryInTheTrialAndGoesStraightOnWithTheFullVersion() throws Exception {
    // PPData[0] is 0 here, so this first run is the trial and start shows the story.
    assertEquals(0, Message.PPData[0]);
    toWorlds(true);
    // Button 9 on the world select returns to the menu.
    tapButton(9);
    loadsTo(MyCanvas.ST_MENU);

    // Bought: the save is read on the way to the world select.
    Message.PPData[0] = Message.PPData[2] = 1;
    // Both saves are written, then the in-memory values are cleared (PPData[2] and money to 0,
    // openRank to 0, the level to -1). The asserts below can then pass only if start reads the
    // saves back. PPData[0] stays 1, and that is what skips the story.
    Record.writeSmsDB();
    Rank.openRank = 20;
    Rank.money = 345;
    Rank.rankFinishLevel[1][2] = 3;
    Record.writeDB();
    Message.PPData[2] = 0;
    Rank.openRank = Rank.money = 0;
    Rank.rankFinishLevel[1][2] = -1;
    host.until(() -> !MyCanvas.isMenuAct2, 100);
    tapButton(1);
    loadsTo(MyCanvas.ST_SELECTRANK); // no story
    assertEquals(20, Rank.openRank);
    assertEquals(345, Rank.money);
    assertEquals(3, Rank.rankFinishLevel[1][2]);
    assertEquals(1, Message.PPData[2]);
  }

  @Test
  public void worldSelectStepsLocksAndEnters() throws Exception {
    Rank.openRank = 9; // worlds 1 and 2 open
    toWorlds(false);
    // Button 6 steps back and 7 steps forward, and chooseRank stays within 0 to 5.
    tapButton(6);
    assertEquals("not before the first", 0, MyCanvas.chooseRank);
    String[] finishFirst = {"", "", "蔚蓝海滩", "迷幻森林", "冰河世纪", "风至山丘"};
    // Six forward taps from 0 reach worlds 1 to 5, and the sixth stays at 5 (for w = 6, min(6, 5)
    // = 5). After three frames, lockIndex must be positive exactly when chooseRank is 2 or more.
    for (int w = 1; w <= 6; w++) {
      tapButton(7);
      assertEquals("not past the last", Math.min(w, 5), MyCanvas.chooseRank);
      host.frames(3);
      assertEquals("lock on world " + (w + 1), MyCanvas.chooseRank >= 2, MyCanvas.lockIndex > 0);
      if (MyCanvas.chooseRank >= 2) {
        // Entering a locked world with button 8 shows a toast that carries the name at
        // finishFirst[chooseRank], and the world select stays.
        tapButton(8);
        assertEquals("需要通关“" + finishFirst[MyCanvas.chooseRank] + "”", ShadowToast.getTextOfLatestToast());
        host.frame();
        assertEquals(MyCanvas.ST_SELECTRANK, MyCanvas.gameStatus);
      }
    }
    // Four back taps from 5 land on world 1, which is open, so entering it loads the level select.
    for (int w = 4; w >= 1; w--) tapButton(6);
    tapButton(8);
    loadsTo(MyCanvas.ST_SELECTRANK2);
    assertEquals(1, MyCanvas.chooseRank);

    // Back goes up one screen at a time: from the level select to the world select, and from there
    // to the menu.
    host.key(KeyEvent.KEYCODE_BACK);
    loadsTo(MyCanvas.ST_SELECTRANK);
    tapButton(9);
    loadsTo(MyCanvas.ST_MENU);
    toWorlds(false);
    host.key(KeyEvent.KEYCODE_BACK);
    loadsTo(MyCanvas.ST_MENU);
  }

  @Test
  public void levelSelectPlaysOnlyOpenLevels() throws Exception {
    Rank.openRank = 12; // world 2, levels 1 to 4
    toWorlds(false);
    tapButton(7);
    tapButton(8);
    loadsTo(MyCanvas.ST_SELECTRANK2);
    // The error sound's load id is 0 before the locked tap, so a nonzero value afterwards shows
    // that the tap loaded it.
    assertEquals(0, Sound.loadId[Sound.ITEM_X]);
    tapButton(14); // level 13
    assertEquals("需要通过之前的关卡", ShadowToast.getTextOfLatestToast());
    assertNotEquals("the error sound", 0, Sound.loadId[Sound.ITEM_X]);
    host.frame();
    assertEquals(MyCanvas.ST_SELECTRANK2, MyCanvas.gameStatus);

    // Button 19 leaves the level select for the world select. World 2 is then entered again before
    // an open level is played.
    tapButton(19);
    loadsTo(MyCanvas.ST_SELECTRANK);
    tapButton(7);
    tapButton(8);
    loadsTo(MyCanvas.ST_SELECTRANK2);
    // The player is captured before the level loads, so its state can be checked after the level
    // has taken over from the menu music.
    MediaPlayer menuMusic = music();
    tapButton(13); // level 12
    loadsTo(MyCanvas.ST_RANK);
    assertEquals(12, Rank.rank);
    assertEquals("the menu's player is released", ShadowMediaPlayer.State.END, shadowOf(menuMusic).getState());
  }

  @Test
  public void saveToastShowsFromTheUiThreadAndFromAnother() throws Exception {
    // The toast is shown first from the test thread, then from another thread. The second one
    // counts only after host.frame, so it goes through the UI thread, and the calling thread must
    // end within two seconds rather than wait for it.
    GMIDlet.me.showToast();
    assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    int shown = ShadowToast.shownToastCount();
    Thread t = new Thread(GMIDlet.me::showToast);
    t.start();
    t.join(2000);
    assertFalse("the caller goes on", t.isAlive());
    host.frame();
    assertEquals(shown + 1, ShadowToast.shownToastCount());
  }

  @Test
  public void volumeKeysStepTheMusicVolumeWithinItsRange() throws Exception {
    // From currentVol 5, one up press gives 7, so each press steps by 2. Ten more ups stop at the
    // stream maximum, one down gives max - 2, and ten downs stop at 0, with currentVol following
    // the stream.
    AudioManager am = GMIDlet.audiomanage;
    int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    MyCanvas.currentVol = 5;
    host.key(KeyEvent.KEYCODE_VOLUME_UP);
    assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    for (int i = 0; i < 10; i++) host.key(KeyEvent.KEYCODE_VOLUME_UP);
    assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
    assertEquals(max - 2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    for (int i = 0; i < 10; i++) host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
    assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    assertEquals(0, MyCanvas.currentVol);
  }
}

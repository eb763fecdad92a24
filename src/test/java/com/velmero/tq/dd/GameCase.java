package com.velmero.tq.dd;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game as a player does and waits for the main menu. The game keeps its state in
 * statics, which outlive a test in Robolectric, so the states a new process starts in are set
 * again first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameCase {
  Host host;

  @Before
  public void start() throws Exception {
    MyCanvas.gameStatus = MyCanvas.ST_SP;
    MyCanvas.index = 0;
    MyCanvas.isSkip = false;
    Sound.isPlayBG = Sound.isPlayEffect = true;
    Sound.stopCurMusic();
    Rank.rankStatus = Rank.RS_SHOP;
    Effect.EffectV.removeAllElements();
    Engine.setShake(0, 2);
    host = new Host(false);
    if (!host.until(() -> MyCanvas.gameStatus == MyCanvas.ST_MENU && !MyCanvas.isMenuAct2, 3000)) {
      throw new AssertionError("the menu did not open");
    }
  }

  @After
  public void stop() {
    Thread.setDefaultUncaughtExceptionHandler(null);
  }

  /** Taps the middle of button id (Data.buttonData holds x, y, w, h). */
  void tapButton(int id) throws Exception {
    short[] b = Data.buttonData[id];
    host.tap(b[0] + b[2] / 2, b[1] + b[3] / 2);
  }

  /** Frames until a load that was started ends in status st. */
  void loadsTo(int st) throws Exception {
    if (!host.until(() -> MyCanvas.gameStatus == st && Engine.loadCompleted, 3000)) {
      throw new AssertionError("status " + MyCanvas.gameStatus + ", not " + st);
    }
  }
}

package com.velmero.tq.dd;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The device's part of a run: GMIDlet on a 480x800 surface painted as DrawThread paints it, with
 * touches, keys and the lifecycle. Paced runs wait DrawThread's 50 ms between frames.
 */
class Host {
  static volatile Throwable crash;
  final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
  final Canvas c = new Canvas(screen);
  final ActivityController<GMIDlet> app;
  final boolean paced;
  long last;
  int frames, toasts;
  AlertDialog dialog;
  Intent started;

  Host(boolean paced) {
    this.paced = paced;
    crash = null;
    ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
    app = Robolectric.buildActivity(GMIDlet.class).setup();
  }

  /** One DrawThread frame; the main looper first runs what was posted. */
  void frame() throws Exception {
    if (paced) {
      long wait = last + 50 - System.currentTimeMillis();
      if (wait > 0) Thread.sleep(wait);
      last = System.currentTimeMillis();
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    int save = c.save();
    try {
      c.drawColor(Color.BLACK);
      GMIDlet.gameIndex++;
      MyCanvas.me.paint(c);
    } catch (Exception e) {
      e.printStackTrace(); // as DrawThread does
    } finally {
      c.restoreToCount(save);
    }
    frames++;
    if (crash != null) throw new AssertionError("uncaught on another thread", crash);
    if (ShadowToast.shownToastCount() > toasts) {
      toasts = ShadowToast.shownToastCount();
      System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    if (d != dialog && d != null && d.isShowing()) {
      System.out.println("dialog: " + shadowOf(d).getTitle() + " | " + shadowOf(d).getMessage());
    }
    dialog = d;
    for (Intent i; (i = shadowOf(app.get()).getNextStartedActivity()) != null; started = i) {
      System.out.println("activity: " + i.getAction() + " " + i.getDataString());
    }
  }

  void frames(int n) throws Exception {
    for (; n > 0; n--) frame();
  }

  /** Frames until cond holds, at most max of them; returns whether it holds. */
  boolean until(BooleanSupplier cond, int max) throws Exception {
    for (; max > 0 && !cond.getAsBoolean(); max--) frame();
    return cond.getAsBoolean();
  }

  /** One touch event to the game's view at design coordinates, then one frame. */
  void touch(int action, float x, float y) throws Exception {
    long t = SystemClock.uptimeMillis();
    MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
    MyCanvas.me.dispatchTouchEvent(e);
    e.recycle();
    frame();
  }

  void tap(float x, float y) throws Exception {
    touch(MotionEvent.ACTION_DOWN, x, y);
    touch(MotionEvent.ACTION_UP, x, y);
  }

  void key(int code) throws Exception {
    app.get().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    frame();
  }

  /** Presses a button of the shown dialog: AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
  void dialog(int which) throws Exception {
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    if (d == null || !d.isShowing()) throw new IllegalStateException("no dialog is shown");
    d.getButton(which).performClick();
    frame();
  }
}

package com.velmero.tq.dd;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the game from a script (-Dscript=FILE, default scripts/menu.txt), doing what the device
 * does: a 480x800 surface painted every 50 ms as DrawThread does, touches, keys and lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
  static volatile boolean exited;
  static volatile Throwable crash;
  final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
  final Canvas c = new Canvas(screen);
  ActivityController<GMIDlet> app;
  long last;
  int frames, toasts;
  AlertDialog dialog;

  @Test
  @SuppressWarnings("removal")
  public void play() throws Throwable {
    String script = System.getProperty("script", "scripts/menu.txt");
    exited = false;
    crash = null;
    ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
    // GMIDlet.dialog's confirm calls System.exit(0): that ends the app, not the test JVM.
    try {
      System.setSecurityManager(new SecurityManager() {
        @Override public void checkPermission(Permission p) {}
        @Override public void checkExit(int status) {
          exited = true;
          throw new SecurityException("System.exit(" + status + ")");
        }
      });
    } catch (UnsupportedOperationException e) {
      System.out.println("this JVM cannot catch System.exit: confirming the exit dialog ends it");
    }
    try {
      app = Robolectric.buildActivity(GMIDlet.class).setup();
      for (String line : Files.readAllLines(Paths.get(script))) {
        line = line.replaceAll("#.*", "").trim();
        if (!line.isEmpty()) step(line.split("\\s+"));
      }
      System.out.println("script done after " + frames + " frames");
    } catch (Throwable e) {
      if (!exited) throw e;
      System.out.println("app exited (System.exit) after " + frames + " frames");
    } finally {
      System.setSecurityManager(null);
      Thread.setDefaultUncaughtExceptionHandler(null);
    }
  }

  void step(String[] a) throws Exception {
    switch (a[0]) {
      case "tap": touch(MotionEvent.ACTION_DOWN, a[1], a[2]); touch(MotionEvent.ACTION_UP, a[1], a[2]); break;
      case "down": touch(MotionEvent.ACTION_DOWN, a[1], a[2]); break;
      case "move": touch(MotionEvent.ACTION_MOVE, a[1], a[2]); break;
      case "up": touch(MotionEvent.ACTION_UP, a[1], a[2]); break;
      case "drag": {
        float x1 = Float.parseFloat(a[1]), y1 = Float.parseFloat(a[2]);
        float x2 = Float.parseFloat(a[3]), y2 = Float.parseFloat(a[4]);
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 4; i++) touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
        touch(MotionEvent.ACTION_UP, x2, y2);
        break;
      }
      case "key": {
        int code = a[1].equals("back") ? KeyEvent.KEYCODE_BACK
            : a[1].equals("volup") ? KeyEvent.KEYCODE_VOLUME_UP
            : a[1].equals("voldown") ? KeyEvent.KEYCODE_VOLUME_DOWN : -1;
        if (code < 0) throw new IllegalArgumentException("unknown key " + a[1]);
        app.get().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        frame();
        break;
      }
      case "wait": for (int n = Integer.parseInt(a[1]); n > 0; n--) frame(); break;
      case "pause": app.pause(); frame(); break;
      case "resume": app.resume(); frame(); break;
      case "dialog": {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing()) throw new IllegalStateException("no dialog is shown");
        d.getButton(a[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        frame();
        break;
      }
      case "shot": {
        File f = new File("target/shots/" + a[1] + ".png");
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
          screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot " + f);
        break;
      }
      default: throw new IllegalArgumentException("unknown command " + String.join(" ", a));
    }
  }

  void touch(int action, String x, String y) throws Exception {
    touch(action, Float.parseFloat(x), Float.parseFloat(y));
  }

  /** One touch event to the game's view, then one frame. */
  void touch(int action, float x, float y) throws Exception {
    long t = SystemClock.uptimeMillis();
    MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
    MyCanvas.me.dispatchTouchEvent(e);
    e.recycle();
    frame();
  }

  /** One DrawThread frame, 50 ms after the last; the main looper runs what was posted. */
  void frame() throws Exception {
    long wait = last + 50 - System.currentTimeMillis();
    if (wait > 0) Thread.sleep(wait);
    last = System.currentTimeMillis();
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
  }
}

/*
 * Runs a script file line by line against a Host; each line is one command with space-separated
 * arguments, and the host paints frames and delivers touches, keys, dialog buttons and lifecycle
 * calls. A security manager turns System.exit into an exception and sets exited, so play can tell
 * a confirmed exit, which ends normally, from a real failure. The manager and the default uncaught
 * handler are cleared in finally. shot writes the current screen as a PNG under target/shots.
 */
package com.velmero.tq.dd;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the game from a script (-Dscript=FILE, default scripts/menu.txt), doing what the device
 * does: a 480x800 surface painted every 50 ms as DrawThread does, touches, keys and lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
  Host host;

  @Test
  @SuppressWarnings("removal")
  public void play() throws Throwable {
    String script = System.getProperty("script", "scripts/menu.txt");
    exited = false;
    // GMIDlet.dialog's confirm calls System.exit(0): that ends the app, not the test JVM.
    try {
      // checkPermission is left empty so that installing the manager blocks nothing else; only
      // exit is intercepted.
      System.setSecurityManager(new SecurityManager() {
        @Override public void checkPermission(Permission p) {}
        @Override public void checkExit(int status) {
          exited = true;
          throw new SecurityException("System.exit(" + status + ")");
        }
      });
    } catch (UnsupportedOperationException e) {
      // On JVMs that refuse setSecurityManager the script still runs, but confirming the exit
      // dialog ends the JVM itself.
      System.out.println("this JVM cannot catch System.exit: confirming the exit dialog ends it");
    }
    try {
      host = new Host(true);
      for (String line : Files.readAllLines(Paths.get(script))) {
        // Everything from # to the end of a line is dropped, blank lines are skipped, and
        // arguments are split on runs of whitespace.
        line = line.replaceAll("#.*", "").trim();
        if (!line.isEmpty()) step(line.split("\\s+"));
      }
      System.out.println("script done after " + host.frames + " frames");
    } catch (Throwable e) {
      // Once exited is set, any throwable, such as the SecurityException from checkExit, counts as
      // the app ending. Before that, the throwable fails the test.
      if (!exited) throw e;
      System.out.println("app exited (System.exit) after " + host.frames + " frames");
    } finally {
      System.setSecurityManager(null);
      Thread.setDefaultUncaughtExceptionHandler(null);
    }
  }

  /**
   * Volatile because checkExit runs on whichever thread calls System.exit.
   */
  static volatile boolean exited;

  void step(String[] a) throws Exception {
    switch (a[0]) {
      case "tap": host.tap(f(a[1]), f(a[2])); break;
      case "down": host.touch(MotionEvent.ACTION_DOWN, f(a[1]), f(a[2])); break;
      case "move": host.touch(MotionEvent.ACTION_MOVE, f(a[1]), f(a[2])); break;
      case "up": host.touch(MotionEvent.ACTION_UP, f(a[1]), f(a[2])); break;
      case "drag": {
        float x1 = f(a[1]), y1 = f(a[2]), x2 = f(a[3]), y2 = f(a[4]);
        host.touch(MotionEvent.ACTION_DOWN, x1, y1);
        // A drag is a down, four moves at quarter steps, then an up. From (0, 0) to (100, 40), the
        // moves go to (25, 10), (50, 20), (75, 30) and (100, 40).
        for (int i = 1; i <= 4; i++) host.touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
        host.touch(MotionEvent.ACTION_UP, x2, y2);
        break;
      }
      case "key": {
        // Only three key names are accepted; any other name throws rather than sending code -1.
        int code = a[1].equals("back") ? KeyEvent.KEYCODE_BACK
            : a[1].equals("volup") ? KeyEvent.KEYCODE_VOLUME_UP
            : a[1].equals("voldown") ? KeyEvent.KEYCODE_VOLUME_DOWN : -1;
        if (code < 0) throw new IllegalArgumentException("unknown key " + a[1]);
        host.key(code);
        break;
      }
      case "wait": host.frames(Integer.parseInt(a[1])); break;
      case "pause": host.app.pause(); host.frame(); break;
      case "resume": host.app.resume(); host.frame(); break;
      // Any word other than positive presses the negative button.
      case "dialog": host.dialog(a[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE); break;
      case "shot": {
        File file = new File("target/shots/" + a[1] + ".png");
        // Creates target/shots if needed. The quality argument has no effect on the lossless PNG
        // format.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
          host.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot " + file);
        break;
      }
      default: throw new IllegalArgumentException("unknown command " + String.join(" ", a));
    }
  }

  /**
   * A malformed coordinate throws NumberFormatException and fails the script.
   */
  static float f(String s) {
    return Float.parseFloat(s);
  }
}

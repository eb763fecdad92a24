/*
 * Checks that Tools' draw list renders strings, outlined and coloured text, and frames from byte
 * or short tables, and that Map clears its tile buffer for empty tiles. Each check queues drawing,
 * renders it onto a black 200x200 bitmap and looks at pixel colours.
 */
package com.velmero.tq.dd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import java.util.Arrays;
import org.junit.Test;

/** The draw list's strings and frames, and the map's tile buffer. */
public class DrawTest extends GameCase {
  /**
   * Any pixel that is not black after draw() was painted by the queued items.
   */
  final Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);

  /** Draws what was added onto black and returns the pixels. */
  int[] draw() {
    bmp.eraseColor(Color.BLACK);
    Tools.drawAll(new Canvas(bmp), new Paint());
    int[] px = new int[200 * 200];
    bmp.getPixels(px, 0, 200, 0, 0, 200, 200);
    return px;
  }

  static boolean any(int[] px, java.util.function.IntPredicate p) {
    return Arrays.stream(px).anyMatch(p);
  }

  static int r(int c) { return Color.red(c); }
  static int g(int c) { return Color.green(c); }

  @Test
  public void stringsKeepTheirSizeOutlineColourAndAnyAnchor() {
    // Size 60 text should cover far more than 30 rows; rows counts every row with a non-black
    // pixel.
    Tools.addString("W", 20, 20, Tools.LEFT_TOP, 60, 0, Color.WHITE, 0);
    int[] px = draw();
    int rows = 0;
    for (int y = 0; y < 200; y++) {
      if (any(Arrays.copyOfRange(px, y * 200, y * 200 + 200), c -> c != Color.BLACK)) rows++;
    }
    assertTrue("size 60, not 22: " + rows, rows > 30);

    // A white string with a green outline should produce pixels where green beats red and none
    // where red beats green.
    Tools.addColorString("W", 20, 20, Tools.LEFT_TOP, 0xFF008000, Color.WHITE, 0);
    px = draw();
    assertTrue("a green outline", any(px, c -> g(c) > r(c)));
    assertFalse("and no red in it", any(px, c -> r(c) > g(c)));

    Tools.addChars(new char[][] {"AB".toCharArray(), "BB".toCharArray()}, 100, 100, 20, 20, 2, Tools.CENTER, 0);
    assertTrue("red characters", any(draw(), c -> r(c) > 200 && g(c) < 50));
  }

  @Test
  public void framesDrawFromEveryDataForm() {
    // The frame data and the rectangle table come in byte or short form; every pairing must give
    // exactly the same pixels.
    Tools.addFrame(7, 0, new byte[][] {{20, 20, 0, 0, 0, 10, 10, 10, 0}}, new short[][] {{10, 10, 20, 20}},
        50, 50, 0, false, Tools.LEFT_TOP, 0);
    int[] drawn = draw();
    assertTrue(any(drawn, c -> c != Color.BLACK));
    short[][] frame = {{20, 20, 0, 0, 0, 10, 10, 10, 0}};
    Tools.addFrame(7, 0, frame, new byte[][] {{10, 10, 20, 20}}, 50, 50, 0, false, Tools.LEFT_TOP, 0);
    assertArrayEquals(drawn, draw());
    Tools.addFrame(7, 0, frame, new short[][] {{10, 10, 20, 20}}, 50, 50, 0, false, Tools.LEFT_TOP, 0);
    assertArrayEquals(drawn, draw());
  }

  @Test
  public void emptyTilesClearTheMapBuffer() {
    Map m = new Map(96, 48);
    m.createMapBuff();
    Map.layer = 1;
    Map.mapSize_height = 1;
    // One layer, one row, two tiles of -1, which means empty.
    Map.mData = new byte[][] {{-1, -1}};
    // The buffer is filled with red first, so black shows the empty tiles were cleared.
    m.bufferG.drawColor(Color.RED);
    m.updateBuffer(m.bufferG, new Paint(), 0, 0, 1, 0);
    assertEquals(Color.BLACK, m.mapBuffer.getPixel(10, 10));
    // x 60 lies in the second 48-px tile.
    assertEquals("the second tile too", Color.BLACK, m.mapBuffer.getPixel(60, 10));
  }
}

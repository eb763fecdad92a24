/*
 * Runs the render loop for as long as isViewOn stays true. Each pass spaces frames at least
 * sleepTime ms apart, clears the locked canvas to black, increments GMIDlet.gameIndex, and has
 * father paint while holding the holder's lock. The finally block posts every canvas it managed to
 * lock.
 */
package com.velmero.tq.dd;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

public class DrawThread extends Thread {
	SurfaceHolder surfaceHolder;

	MyCanvas father;
	int sleepTime = 50;
	long curTime;
	long lastTime;
	long fps;
	long lastDelay;
	long delay;
	boolean flag;
	boolean isViewOn;

	public DrawThread(MyCanvas father, SurfaceHolder surfaceHolder) {
		this.father = father;
		this.surfaceHolder = surfaceHolder;
		this.flag = true;
	}

	@Override
	public void run() {
		Canvas c = null;
		while (isViewOn) {
			c = null;
			try {
				curTime = System.currentTimeMillis();
				fps = curTime - lastTime;
				lastTime = curTime;

				// Example: if 20 ms have passed, the thread sleeps 30 ms and lastTime moves
				// forward 30 ms to mark the end of that sleep.
				if (fps < sleepTime) {
					Thread.sleep(sleepTime - fps);
					lastTime += sleepTime - fps;
				}
				lastDelay = this.delay;
				delay = lastTime;

				c = this.surfaceHolder.lockCanvas();
				c.drawColor(Color.BLACK);
				GMIDlet.gameIndex++;
				synchronized (this.surfaceHolder) {
					this.father.paint(c);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					this.surfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}
}

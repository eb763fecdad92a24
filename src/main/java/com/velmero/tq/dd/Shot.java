package com.velmero.tq.dd;

//技能效果

public class Shot {

	short mode;
	Sprite s;
	int w, h;

	int speed;

	int status;
	static final byte ST_MOVE = 0;
	static final byte ST_DIS = 1;

	public Shot(int mode, int x, int y) {
		this.mode = (short) mode;
		s = new Sprite(this.mode);
		s.visible = true;

		s.x = (short) x;
		s.y = (short) y;

		w = 12;
		h = 16;

		speed = 24;
		status = ST_MOVE;
	}

	void paint(int lev) {
		s.paint(lev);
	}

	void run() {
		moveShot(speed);
		s.run();
	}

	/**
	 * Each step is at most 16 px and is checked by hit. The loop repeats while pixels remain and
	 * the shot has not ended, so speed 24 is a step of 16 and one of 8.
	 */
	void moveShot(int mSpeed) {
		int ps = mSpeed, ms, ts;
		ts = 16;
		do {
			ms = Math.min(ts, ps);
			hit(ms);
			ps -= ts;
		} while (ps > 0 && status == ST_MOVE);

	}

	public void hit(int mSpeed) {
		int mx = s.x, my = s.y - mSpeed;
		// At y 72 or above the shot ends without checking bricks.
		if (my <= 72) {
			Effect.addEffect(mx, my, Effect.EFF_HIT2, 0, 2000);
			status = ST_DIS;
			return;
		}
		// The hitbox is w by h, centred on x and shifted down by h/2.
		int id = Rank.shotHitBrick(new int[] { mx - w / 2,
				my + h / 2, w, h });
		if (id == -1) {
			s.y -= mSpeed;
		} else {
			Brick b = Rank.vBrick.elementAt(id);
			int attack=1;
			b.hit(mx, my, attack, (byte) -1);
			Effect.addEffect(mx, my, Effect.EFF_HIT2, 0, 2000);
			status = ST_DIS;
		}
	}
}

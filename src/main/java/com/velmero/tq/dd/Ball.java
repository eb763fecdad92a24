/*
 * Moves one ball in a brick game, either sliding along the top of the main paddle brick (ST_MOVE)
 * or flying straight from a base point (ST_FLIP). Each frame, run() dispatches on status. In
 * flight, flip() predicts the next position, asks Rank.hitBrick for a collision, and on a hit
 * reflects the ball, restarts its path and damages the brick by a power chosen from the ball type.
 * Angles are in degrees, so on screen 180–360 heads upward. State is shared with Rank through
 * vBrick, mainBrickIndex, vBall and magnetTime.
 */
package com.velmero.tq.dd;

// 球
public class Ball
{

	// 小球的状态
	static final byte ST_MOVE = 0; // 粘紧板子状态
	static final byte ST_FLIP = 1; // 小球翻滚状态

	// 球的类型
	static final byte BT_NORMAL = 0;// 普通球
	static final byte BT_BIG = 1;// 大球，可以破坏火力砖块
	static final byte BT_FIRE = 2;// 火球，可以一次性消除任何普通砖块
	static final byte BT_PENETRATE = 3;// 贯穿球，飞行的时候能贯穿砖块(不能穿透块状砖块)

	// 小球半径
	static final byte BALLSIZE_NORMAL = 9;
	static final byte BALLSIZE_BIG = 15;
	static final byte BALLSIZE_PENETRATE = 12;
	static final byte BALLSIZE_FIRE = 10;

	// 球在板子上方左右摇摆方向
	static final byte DIR_LEFT = 0;
	static final byte DIR_RIGHT = 1;

	/**
	 * Degrees per radian; toRadians divides by it, so all stored angles are in degrees.
	 */
	static final double DEGREES_PER_RADIAN = 57.2957795131;

	short model;
	byte type;
	byte status;
	int index;

	double angle;// 角度
	double speed;// 弹球总速度
	double r;// 半径
	/**
	 * Position is always recomputed as base point plus dis along angle, so every change of angle
	 * must be followed by reset(); otherwise the ball would jump along the new direction from the
	 * old base.
	 */
	double dis;// 直线位移量
	double baseX;// 飞行的基准x坐标
	double baseY;// 飞行的基准y坐标

	Sprite s;
	int moveDis;
	/**
	 * setAngle never leaves an angle within proA of 0, 90, 180 or 270 and redraws it 5–10 degrees
	 * clear. This keeps the sin and cos divisors in the reflex methods away from zero and stops
	 * flat or vertical loops.
	 */
	static double proA = 5; // 贴边角度限制
	static double rndA = 3;// 控制球运动特征为随机
	byte dir; // 球飞行在板子上方左右摇摆方向

	/**
	 * Holds eight trail positions, with slot 0 newest. It is only allocated for BT_PENETRATE, and
	 * drawEXBallShadow reads it only for that type.
	 */
	double[][] exShadow;// 拖尾球的拖尾坐标记录
	int exShadowIndex;// 拖尾球的拖尾影子计数

	public Ball(int modelId, int sx, int sy, double range, double angle,
			double speed, byte type)
	{
		this.model = (short) modelId;
		s = new Sprite(model);

		setX(sx);
		setY(sy);
		s.visible = true;
		s.isDrawShadow = true;
		s.dir = DIR_RIGHT;

		setBaseXY(sx, sy);
		setAngle(angle);
		setSpeed(speed);
		setRange(range);
		setDis(0);

		this.type = type;
		moveDis = 0;
		dir = DIR_RIGHT;
		// type must be assigned first, because initExShadow only builds the trail for
		// BT_PENETRATE.
		initExShadow();
	}

	void setX(double x)
	{
		s.x = (short) x;
	}

	void setY(double y)
	{
		s.y = (short) y;
	}

	void setBaseXY(double x, double y)
	{
		this.baseX = x;
		this.baseY = y;
	}

	void setDis(double dis)
	{
		this.dis = dis;
	}

	void setRange(double range)
	{
		this.r = range;
	}

	/**
	 * Puffs three fog effects, then swaps in a new sprite for the type's model at the old
	 * position. A type outside the four cases gets model 0 and radius 0.
	 */
	void setType(int type)
	{
		Effect.addEffect(s.x, s.y - 10, Effect.EFF_FOG, 0, 2000);
		Effect.addEffect(s.x - 8, s.y + 5, Effect.EFF_FOG, 0, 2000);
		Effect.addEffect(s.x + 8, s.y + 5, Effect.EFF_FOG, 0, 2000);

		int model = 0;
		int range = 0;

		this.type = (byte) type;

		switch (type)
		{
			case BT_NORMAL:
				model = 42;
				range = BALLSIZE_NORMAL;
				break;

			case BT_BIG:
				model = 43;
				range = BALLSIZE_BIG;
				break;

			case BT_FIRE:
				model = 36;
				range = BALLSIZE_FIRE;
				break;

			case BT_PENETRATE:
				model = 37;
				range = BALLSIZE_PENETRATE;
				initExShadow();
				break;

			default:
				break;
		}
		// The replacement Sprite is built fresh, so the position is copied out first and written
		// back after.
		short x = s.x, y = s.y;
		s = new Sprite((short) model);
		setX(x);
		setY(y);
		this.model = (short) model;
		setRange(range);
		s.visible = true;
	}

	/**
	 * Fills every slot with the current position so the trail starts collapsed on the ball rather
	 * than at the origin.
	 */
	void initExShadow()
	{
		if (type == BT_PENETRATE)
		{
			exShadow = new double[8][2];
			for (int i = 0; i < exShadow.length; i++)
			{
				exShadow[i][0] = s.x;
				exShadow[i][1] = s.y;
			}
			exShadowIndex = 0;
		}
	}

	// 角度以0度为右边，范围<0度,360度>
	void setAngle(double angle)
	{
		// Adding 3600 before the modulo folds negative inputs down to -3600, e.g. -30 gives 330
		// and 400 gives 40. The chain below then moves any angle near an axis into a random band
		// 5–10 degrees away; e.g. 2 draws from nextInt(50, 100) and divides by 10.
		angle = (3600 + angle) % 360;
		setRandomAngle(angle);
		if (this.angle < proA)
			this.angle = Tools.nextInt((int) proA * 10,
					(int) proA * 20) / 10;
		else if (this.angle > 360 - proA)
			this.angle = Tools.nextInt((int) (3600 - proA * 20),
					(int) (3600 - proA * 10)) / 10;
		else if (this.angle > (180 - proA) && this.angle <= 180)
			this.angle = Tools.nextInt((int) (1800 - proA * 20),
					(int) (1800 - proA * 10)) / 10;
		else if (this.angle > 180 && this.angle < (180 + proA))
			this.angle = Tools.nextInt((int) (1800 + proA * 10),
					(int) (1800 + proA * 20)) / 10;
		else if (this.angle > (90 - proA) && this.angle <= 90)
			this.angle = Tools.nextInt((int) (900 - proA * 20),
					(int) (900 - proA * 10)) / 10;
		else if (this.angle > 90 && this.angle <= (90 + proA))
			this.angle = Tools.nextInt((int) (900 + proA * 10),
					(int) (900 + proA * 20)) / 10;
		else if (this.angle > (270 - proA) && this.angle <= 270)
			this.angle = Tools.nextInt((int) (2700 - proA * 20),
					(int) (2700 - proA * 10)) / 10;
		else if (this.angle > 270 && this.angle <= (270 + proA))
			this.angle = Tools.nextInt((int) (2700 + proA * 10),
					(int) (2700 + proA * 20)) / 10;
	}

	/**
	 * Jitters by up to rndA but clamps inside the quadrant of the incoming angle. For example, 88
	 * jittered to 91 is clamped back to 90, and the axis check in setAngle then moves it away.
	 */
	void setRandomAngle(double angle)
	{
		if (angle < 90)
		{
			this.angle = getRandomAngle(angle);
			this.angle = Math.max(0, this.angle);
			this.angle = Math.min(90, this.angle);
		}
		else if (angle >= 90 && angle < 180)
		{
			this.angle = getRandomAngle(angle);
			this.angle = Math.max(90, this.angle);
			this.angle = Math.min(180, this.angle);
		}
		else if (angle >= 180 && angle < 270)
		{
			this.angle = getRandomAngle(angle);
			this.angle = Math.max(180, this.angle);
			this.angle = Math.min(270, this.angle);
		}
		else if (angle >= 270 && angle <= 360)
		{
			this.angle = getRandomAngle(angle);
			this.angle = Math.max(270, this.angle);
			this.angle = Math.min(360, this.angle);
		}
	}

	double getRandomAngle(double angle)
	{
		double rnd;
		// The bounds are truncated to int, so 45.7 draws from nextInt(42, 48) and the result is a
		// whole number.
		rnd = Tools.nextInt((int) (angle - rndA), (int) (rndA + angle));
		return rnd;
	}

	void setSpeed(double speed)
	{
		this.speed = speed;
	}

	void launch()
	{
		Brick brick = Rank.vBrick.elementAt(Rank.mainBrickIndex);

		// The paddle-centre offset maps to an angle from the vertical: the centre gives 90, and an
		// offset of (w-12)/2 gives 30. With w 72 and offset 15: 90 - 15*60/30 = 60. This is
		// integer arithmetic.
		double angle = 90 - (Math.abs(brick.s.x - s.x))
				* 60 / ((brick.w - 12) / 2);
		angle = Math.min(88, angle);
		angle = Math.max(30, angle);
		// A paddle centre right of the ball sends it up-left (180+a), otherwise up-right (360-a).
		// For example, 60 becomes 240 or 300.
		setAngle((brick.s.x > s.x ? 180 + angle : 360 - angle));
		// No base reset is needed here because ballMove keeps baseX/baseY on the ball each frame.
		this.status = Ball.ST_FLIP;
	}

	// 画球
	public void paint(int level)
	{
		s.paint(level);
		drawEXBallShadow(level - 1);
	}

	// 画球阴影
	static void drawShadow(int x, int y, int w, int h, int color,
			int drawLevel)
	{
		int startAngle = 0;
		int arc = 360;
		Tools.addARC(x - w / 2, y - h / 2, w, h, startAngle, arc, false,
				(byte) 0, color, drawLevel);
	}

	// 小球移动
	public void run()
	{
		switch (status)
		{
			case ST_FLIP:
				ballFlip(speed);
				break;
			case ST_MOVE:
				ballMove();
				break;
		}

		s.run();

		// 补漏洞
		Brick brick = Rank.vBrick.elementAt(Rank.mainBrickIndex);
		// If the move left the centre inside the main paddle, it is lifted to the paddle's top
		// edge so it cannot stay embedded.
		if ((s.x > brick.s.x - brick.w / 2 && s.x < brick.s.x + brick.w / 2)
				&& (s.y > brick.s.y - brick.h / 2 && s.y < brick.s.y + brick.h
						/ 2))
			s.y = (short) (brick.s.y - brick.h / 2);
	}

	// 球（粘紧主板子时）
	void ballMove()
	{
		// Keeps the ball r above the paddle top and slides it 2 pixels per frame, by the moveDis
		// offset from the paddle centre, turning at either edge. A left turn falls straight into
		// the right block in the same frame.
		Brick brick = Rank.vBrick.elementAt(Rank.mainBrickIndex);
		setY(brick.s.y - brick.h / 2 - r);

		final int speed = 2;
		if (dir == DIR_LEFT)
		{
			moveDis -= speed;
			setX(brick.s.x + moveDis);
			if ((brick.s.x - s.x) >= (brick.w / 2 - r))
			{
				setX(brick.s.x - brick.w / 2 - r);
				dir = DIR_RIGHT;
			}
		}

		if (dir == DIR_RIGHT)
		{
			moveDis += speed;
			setX(brick.s.x + moveDis);
			if ((s.x - brick.s.x) >= (brick.w / 2 - r))
			{
				setX(brick.s.x + brick.w / 2 - r);
				dir = DIR_LEFT;
			}
		}
		setBaseXY(s.x, s.y);
	}

	/**
	 * Splits a move into steps of at most 7 pixels so each collision test covers a short distance.
	 * The do-while takes at least one step. Speed 10 is a step of 7 then 3.
	 */
	void ballFlip(double mSpeed)
	{
		// Splits a fast move into steps of at most 7 pixels so each collision test covers a short
		// distance. The do-while always takes at least one step. For example, speed 5 is one step
		// of 5, speed 14 is two steps of 7 and speed 10 is a step of 7 and one of 3.
		final int step = 7;
		double temp_speed = mSpeed;
		double moveStep;
		do
		{
			moveStep = Math.min(step, temp_speed);
			flip(moveStep);
			temp_speed -= step;
		}
		while (temp_speed > 0);
	}

	static double toRadians(double angle)
	{
		return angle / DEGREES_PER_RADIAN;
	}

	public void flip(double mSpeed)
	{
		double mx = baseX + (dis + mSpeed) * Math.cos(toRadians(angle));
		double my = baseY + (dis + mSpeed) * Math.sin(toRadians(angle));
		// Returns null for no hit, or the brick index in vBrick and the side code used by reflex.
		int[] b = Rank.hitBrick(new double[] { mx, my, r });
		if (b == null)
		{
			dis += mSpeed;
			setX(baseX + dis * Math.cos(toRadians(angle)));
			setY(baseY + dis * Math.sin(toRadians(angle)));
		}
		else
		{
			int index = b[0];

			int side = b[1];
			Brick brick = Rank.vBrick.elementAt(index);
			int power = 1; // 破坏力
			byte sound = Sound.SE_BALLCATCH;
			// Damage by type: normal 1, big 2, fire 0, penetrate 10.
			switch (this.type)
			{
				case BT_BIG:
					power = 2;
					sound = Sound.SE_BIGBALLCATCH;
					break;
				case BT_FIRE:
					power = 0;
					break;
				case BT_PENETRATE:
					power = 10;
					sound = Sound.SE_BIGBALLCATCH;
					break;
			}

			// 不能穿透穿透球不能穿透的物品
			if (this.type != BT_PENETRATE || brick.type != Brick.BT_NORMAL)
				reflex(brick, side, mx, my);

			// The point r back along the angle. After a bounce the angle points away from the
			// brick, so this lies on the face that was struck.
			brick.hit(s.x - r * Math.cos(toRadians(angle)), s.y
					- r * Math.sin(toRadians(angle)), power, sound);
		}
	}

	/*
	 * 反射部分
	 */
	public void reflex_side_up(int by, int bh)
	{
		// Snaps to the top face, then finds x where the old path crosses that y. Mirroring
		// vertically turns 300 into 60.
		setY(by - bh / 2 - r);
		double tempDis = (s.y - baseY) / Math.sin(toRadians(angle));
		setX(baseX + Math.cos(toRadians(angle)) * tempDis);
		setAngle(360 - angle);
	}

	public void reflex_side_down(int by, int bh)
	{
		setY(bh / 2 + by + r);
		double tempDis = (s.y - baseY) / Math.sin(toRadians(angle));
		setX(baseX + Math.cos(toRadians(angle)) * tempDis);
		setAngle(360 - angle);
	}

	public void reflex_side_left(int bx, int bw)
	{
		setX(bx - bw / 2 - r);
		double tempDis = (s.x - baseX) / Math.cos(toRadians(angle));
		setY(baseY + Math.sin(toRadians(angle)) * tempDis);
		// Mirrors horizontally: 30 becomes 150, and 300 gives -120, which setAngle folds to 240.
		setAngle(180 - angle);
	}

	public void reflex_side_right(int bx, int bw)
	{
		setX(bw / 2 + bx + r);
		double tempDis = (s.x - baseX) / Math.cos(toRadians(angle));
		setY(baseY + Math.sin(toRadians(angle)) * tempDis);
		setAngle(180 - angle);
	}

	/**
	 * For corner hits, the new direction is the line from the corner through the predicted hit
	 * point, and the ball is placed r out along it. This upper-left case yields 180–270.
	 */
	public void reflex_corner_LU(int bx, int bw, int by, int bh, double mx,
			double my)
	{
		double tempDis = Math.sqrt(Tools.PPDistance(
				new double[] { mx, my },
				new double[] { bx - bw / 2, by - bh / 2 }));
		double tempAngle = Math
				.asin(Math.abs(my - by + bh / 2) / tempDis)
				* DEGREES_PER_RADIAN + 180;
		setX(bx - bw / 2 + r * Math.cos(toRadians(tempAngle)));
		setY(by - bh / 2 + r * Math.sin(toRadians(tempAngle)));
		setAngle(tempAngle);
	}

	public void reflex_corner_LD(int bx, int bw, int by, int bh, double mx,
			double my)
	{
		double tempDis = Math.sqrt(Tools.PPDistance(
				new double[] { mx, my },
				new double[] { bx - bw / 2, bh / 2 + by }));
		double tempAngle = Math
				.asin(Math.abs(mx - bx + bw / 2) / tempDis)
				* DEGREES_PER_RADIAN + 90;
		setX(bx - bw / 2 + r * Math.cos(toRadians(tempAngle)));
		setY(bh / 2 + by + r * Math.sin(toRadians(tempAngle)));
		setAngle(tempAngle);
	}

	public void reflex_corner_RU(int bx, int bw, int by, int bh, double mx,
			double my)
	{
		double tempDis = Math.sqrt(Tools.PPDistance(
				new double[] { mx, my },
				new double[] { bw / 2 + bx, by - bh / 2 }));
		double tempAngle = Math
				.asin(Math.abs(mx - bx - bw / 2) / tempDis)
				* DEGREES_PER_RADIAN + 270;
		setX(bw / 2 + bx + r * Math.cos(toRadians(tempAngle)));
		setY(by - bh / 2 + r * Math.sin(toRadians(tempAngle)));
		setAngle(tempAngle);
	}

	public void reflex_corner_RD(int bx, int bw, int by, int bh, double mx,
			double my)
	{
		double tempDis = Math.sqrt(Tools.PPDistance(
				new double[] { mx, my },
				new double[] { bw / 2 + bx, bh / 2 + by }));
		double tempAngle = Math.asin(Math.abs(my - by - bh / 2) / tempDis)
				* DEGREES_PER_RADIAN;
		setX(bw / 2 + bx + r * Math.cos(toRadians(tempAngle)));
		setY(bh / 2 + by + r * Math.sin(toRadians(tempAngle)));
		setAngle(tempAngle);
	}

	/**
	 * Like launch, but with a spread of 50 and a clamp of 40–88, so paddle bounces stay steeper
	 * than launches.
	 */
	public void reflex_playerBrick(int by, int bh, int bx, int bw)
	{
		setY(by - bh / 2 - r);
		double tempDis = (s.y - baseY) / Math.sin(toRadians(angle));
		setX(baseX + Math.cos(toRadians(angle)) * tempDis);

		double angle = 90 - (Math.abs(bx - s.x))
				* 50 / ((bw - 12) / 2);
		angle = Math.min(88, angle);
		angle = Math.max(40, angle);
		setAngle((bx > s.x ? 180 + angle : 360 - angle));
	}

	// / mx,my ->小球击中点
	public void reflex(Brick b, int side, double mx, double my)
	{
		int bx = b.s.x;
		int by = b.s.y;
		int bw = b.w;
		int bh = b.h;

		// 碰撞位置: 0上 1右 2下 3左 4左上角 5右上角 6右下角 7左下角
		switch (side)
		{
			// The top of the player paddle either catches the ball when the magnet allows it, or
			// steers it by hit offset.
			case Tools.HIT_SIDE_UP:
				switch (b.type)
				{
					case Brick.BT_PLAYER:
						if (checkCanCatch())
						{
							catchBall(bx, by, bh);
							reset();
							// Returns early because catchBall has already repositioned the ball
							// and reset() has already run.
							return;
						}
						else
							reflex_playerBrick(by, bh, bx, bw);
						break;
					default:
						reflex_side_up(by, bh);
						break;
				}
				break;
			case Tools.HIT_SIDE_DOWN:
				reflex_side_down(by, bh);
				break;
			case Tools.HIT_SIDE_LEFT:
				reflex_side_left(bx, bw);
				break;
			case Tools.HIT_SIDE_RIGHT:
				reflex_side_right(bx, bw);
				break;
			case Tools.HIT_CORNER_LEFTUP:
				reflex_corner_LU(bx, bw, by, bh, mx, my);
				break;
			case Tools.HIT_CORNER_LEFTDOWN:
				reflex_corner_LD(bx, bw, by, bh, mx, my);
				break;
			case Tools.HIT_CORNER_RIGHTUP:
				reflex_corner_RU(bx, bw, by, bh, mx, my);
				break;
			case Tools.HIT_CORNER_RIGHTDOWN:
				reflex_corner_RD(bx, bw, by, bh, mx, my);
				break;
		}
		// Restarts the straight-line path from the bounce point with dis 0 under the new angle.
		reset();
	}

	void reset()
	{
		setBaseXY(s.x, s.y);
		setDis(0);
	}

	void drawEXBallShadow(int level)
	{
		if (type == BT_PENETRATE)
		{
			// Shifts the history down one slot per paint call. exShadowIndex is capped at 7, so
			// writes never pass the last of the eight slots.
			for (int i = exShadowIndex; i > 0; i--)
			{
				double[] temp = { exShadow[i - 1][0], exShadow[i - 1][1] };
				exShadow[i][0] = temp[0];
				exShadow[i][1] = temp[1];
			}
			exShadow[0][0] = s.x;
			exShadow[0][1] = s.y;
			if (++exShadowIndex >= 7)
				exShadowIndex = 7;

			// Draws oldest first so newer images land on top. Scale drops from 80% at slot 0 to
			// 10% at slot 7.
			for (int i = exShadow.length - 1; i >= 0; i--)
			{

				Tools.setScale((int) exShadow[i][0], (int) exShadow[i][1],
						100 - ((i * 10 + 20)), 100 - ((i * 10 + 20)));
				Tools.addImage(3, 5, (int) exShadow[i][0],
						(int) exShadow[i][1], (byte) 12, (byte) 0, level + 4);
			}
		}
	}

	void catchBall(int bx, int by, int bh)
	{
		setY(by - bh / 2 - r);
		// Places the ball on the paddle top where its path meets it. It keeps sliding right if it
		// was moving right (angle below 90).
		double tempDis = (s.y - baseY) / Math.sin(toRadians(angle));
		setX(baseX + Math.cos(toRadians(angle)) * tempDis);

		status = ST_MOVE;
		dir = angle < 90 ? DIR_RIGHT : DIR_LEFT;
		moveDis = s.x - bx;
	}

	/**
	 * Allows a catch only while magnetTime is positive and no ball in vBall is already held. The
	 * result is false when vBall is null.
	 */
	static boolean checkCanCatch()
	{
		if (Rank.magnetTime > 0 && Rank.vBall != null)
		{
			for (int i = 0; i < Rank.vBall.size(); i++)
			{
				Ball ball = Rank.vBall.elementAt(i);
				if (ball.status == Ball.ST_MOVE)
					return false;
			}
			return true;
		}
		return false;
	}
}

/*
 * Runs the game's single drawing surface: a 480x800 off-screen buffer is drawn into once per frame
 * and then scaled to the real screen. Each frame, paintAll advances gameTime, steps any pending
 * fade transition and then branches on the static gameStatus to a state-specific draw method.
 * Those methods queue images and rectangles through Tools and step their own frame counters, and
 * Tools.drawAll renders the frame at the end. State changes go through setST, which can also start
 * a black fade. Touch coordinates are scaled back into the 480x800 space before they reach
 * Engine's button handlers.
 */
package com.velmero.tq.dd;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public final class MyCanvas extends SurfaceView implements SurfaceHolder.Callback  , 
		View.OnTouchListener, GestureDetector.OnGestureListener {
	/**
	 * Set in the constructor and used by static code, such as toMoreGame, that needs a Context.
	 */
	static MyCanvas me;
	Engine engine;

	private SurfaceHolder surfaceHolder;
	public static Resources res;
	private Paint paint;
	private DrawThread drawThread;

	/**
	 * Fixed design resolution. All drawing coordinates in this class are in this space, and paint
	 * scales them to the device.
	 */
	public static final int SCREEN_WIDTH 	= 480;
	public static final int SCREEN_HEIGHT 	= 800;

	static int CurVol;
	static int MaxVol;
	static boolean VOM;
	static int currentVol = 5;

	private GestureDetector detector;

	public static int strHeight = 24;

	Bitmap logo;

	protected static final byte ST_OPEN = 0;
	protected static final byte ST_LOADING = 1;

	protected static final byte ST_MENU = 2;
	protected static final byte ST_MIDMENU = 3;
	protected static final byte ST_SETUP = 4;
	protected static final byte ST_HELP = 5;
	protected static final byte ST_ABOUT = 6;

	protected static final byte ST_PLAY = 7;
	protected static final byte ST_OVER = 8;
	protected static final byte ST_PAUSE = 9;
	
	
	protected static final byte ST_SAVE = 12;
	protected static final byte ST_LOADNEXT = 13;
	protected static final byte ST_RANK = 14;
	protected static final byte ST_SELECTRANK = 15;
	protected static final byte ST_SELECTRANK2 = 16;
	protected static final byte ST_CG = 17;
	
	

	
	/**
	 * Negative states are the loading and splash screens. showNotify and hideNotify only pause
	 * states greater than zero, so these states are never paused.
	 */
	protected static final byte ST_LOADOPEN = -1;
	protected static final byte ST_ISSOUND = -2;
	protected static final byte ST_CP = -3;
	protected static final byte ST_SP = -4;

	// ----------------------------
	static final byte SYS_NULL = 0;
	static final byte SYS_INFO = 1;
	// ----------------------------


	/** 游戏状态 */
	static byte gameStatus = ST_SP;

	static byte lastStatus = ST_SP;
	static byte nextStatus = ST_SP;

	static Message msg;

	static boolean isFree = true;
	
	static int ScreenW = 0;
	static int ScreenH = 0;

	/**
	 * Per-state frame counter. setST resets it to 0, and the draw methods advance it once per
	 * frame.
	 */
	static int index = 0;

	static int gameTime = 0;

	/** 画布缓存 */
	Bitmap buffBitmap;
	Canvas buffCanvas;

	/** 声音类 */
	static Sound sound;
	
	// 过度效果
	static byte alfIndex;
	static byte withStatus;
	
	static byte systemEvent;
	
	
	
	static PaintFlagsDrawFilter pfdf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);

	// 转场效果
	static boolean isSkip ;

	/**
	 * Fifteen black fill colours whose alpha rises from 0x11 to 0xFF, one per fade frame.
	 */
	static int[] alfCol = new int[]{0x11000000,0x22000000,0x33000000,0x44000000
		,0x55000000,0x66000000,0x77000000,0x88000000,0x99000000,0xAA000000,0xBB000000,0xCC000000,0xDD000000,0xEE000000,0xFF000000};

	/**
	 * For a 720x1280 device, both factors are 1.5.
	 */
	static float scaleWidthPercent ; //屏幕的宽除以原始分辨率得到的缩放比例
	static float scaleHeightPercent ; //屏幕的高除以原始分辨率得到的缩放比例
	
	
	public MyCanvas(Context context) {
		super(context);
		me = this;
		engine = new Engine();
		res = getResources();
		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this); 
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		detector = new GestureDetector(this);
		sound = new Sound(context);
		this.setKeepScreenOn(true);
		setFocusable(true);
		setLongClickable(true);
		this.setOnTouchListener(this);
		detector.setIsLongpressEnabled(true);
		// The float cast keeps the fraction; integer division would give 1 for 720/480.
		scaleWidthPercent = GMIDlet.screenWidth / (float) SCREEN_WIDTH;
		scaleHeightPercent = GMIDlet.screenHeight / (float) SCREEN_HEIGHT;
		VOM = true;
		
		// The buffer uses the design resolution rather than the device size, and paint scales it
		// as it is copied.
		if (buffBitmap==null) {
			//480x 800y 里面是按照原始图片设计的创建
			buffBitmap = Bitmap.createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT,
					Bitmap.Config.RGB_565);
			//创建屏幕的缓存画布
			buffCanvas = new Canvas(buffBitmap);
		}
		msg = new Message();
		Rank.initScore();

		// Loads image group 10, which drawCP uses for its splash picture.
		Tools.loadImages(10);
	}

	public void paint(Canvas g) {
		// Scaling and the bitmap filter are only applied when the device size differs from
		// 480x800, so at the native size the buffer is copied 1:1.
		if (scaleWidthPercent != 1 || scaleHeightPercent != 1) {
			g.scale(scaleWidthPercent, scaleHeightPercent);
			g.setDrawFilter(pfdf);
		}
		//打开画布绘制方法
		paintAll(buffCanvas);
		g.drawBitmap(buffBitmap, 0, 0, null);
	}

	protected void paintAll(Canvas canvas) {
		
		canvas.clipRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		// Counts every frame. drawPause and drawLoad use it modulo small numbers to blink and
		// cycle images.
		gameTime++;
		Engine.drawScreenFlash();
			
		// 监听是否需要跳转状态
		if (isSkip && drawChangeStatusEffect()) {
			gameStatus = nextStatus;
			isSkip = false;
			alfIndex = 0;
		}
		switch (gameStatus) {
		case ST_MENU:
			menuDraw(3000);
			break;
		case ST_MIDMENU:
			Rank.paint();
			drawMidMenu(4000);
			break;
		case ST_ABOUT:
			drawAbout(0);
			break;		
		case ST_HELP:
			drawHelp(0);
			break;
		case ST_PAUSE:
			drawPause();
			break;
		case ST_LOADNEXT:
			drawLoad();
			if (Engine.loadCompleted) {
				Engine.sourceManager(Engine.SM_type);
			}
			break;
		case ST_RANK:
			Rank.run();
			Rank.paint();
			break;
		case ST_SELECTRANK:
			drawSelectRank();
			break;
		case ST_SELECTRANK2:
			drawSelectRank2();
			break;
		case ST_CG:
			drawCG(0);
			break;
		case ST_CP:
			drawCP(canvas, paint);
			break;
		case ST_SP:
			drawSP(canvas, paint);
			break;
		default:
			break;
		}
		// Runs for every state except pause.
		if (gameStatus != ST_PAUSE ) {
			systemEventDraw();
		}
		Tools.drawAll(canvas, paint);
	}
	void drawPause(){
		Tools.addRect(0f, 0f, SCREEN_WIDTH, SCREEN_HEIGHT, true, (byte) 0, 0xFF000000, 0);
		// Shows the pause image on 7 of every 10 frames (remainders 3 to 9), which makes it blink.
		if (gameTime%10>2) {
			Tools.addImage(7, 9, 240, 400, (byte) 12, (byte) 0, 0);
		}
	}
	private void drawLoad(){
		Tools.setScale(240, 400, 1000, 1000);
		Tools.addImage(7, 8, 240, 400, (byte) 12, (byte) 0, 0);
		Tools.addImage(7, 11, 240, 340, (byte) 12, (byte) 0, 0);
		// gameTime%11 gives 0..10, so the clip width cycles through 304, 326 and 345.
		int x = new int[] {304,304,304,304, 326,326,326,326, 345,345,345,345}[gameTime%11];
		Tools.addImage(7, 4, 68, 400, 0,0,x,52,(byte) 13, (byte) 0, 0);
	}
	/**
	 * with selects the transition. 0 switches at once with no fade. 1 switches at once and fades
	 * from black to clear over the new state. 2 keeps drawing the old state while fading to black,
	 * and paintAll switches to st when the fade ends. For any other value only index, lastStatus
	 * and withStatus change.
	 */
	public static void setST(byte st, int with){
		index = 0;
		lastStatus = gameStatus;
		withStatus = (byte)with;
		// 检查过度效果
		switch (withStatus) {
		case 0:
			gameStatus = st;isSkip = false;break;
		case 1:
			gameStatus = st;nextStatus = st;alfIndex = 0;isSkip = true;break;
		case 2:
			nextStatus = st;alfIndex = 0;isSkip = true;break;
		default:
			break;
		}
	}
	/**
	 * Draws one fade frame and returns true on the 15th. With withStatus 1 the table is read
	 * backwards, so frame 0 uses alfCol[14], which is opaque. Any other value reads it forwards,
	 * from 0x11 up to opaque. alfIndex is reset to 0 when the fade completes.
	 */
	public static boolean drawChangeStatusEffect()  {
		int color = alfCol[withStatus == 1 ? alfCol.length - 1 - alfIndex: alfIndex];
		Tools.addRect(0f, 0f, SCREEN_WIDTH, SCREEN_HEIGHT, true, (byte) 13, color, 8000);
		if (++alfIndex >= alfCol.length) {
			alfIndex = 0;
			return true;
		}
		return false;
	}
	//开机界面
	private void drawSP(Canvas canvas, Paint paint) {
		// Resource loading for the opening is started only on the first frame of this state.
		if(index == 0)Engine.sourceManager(Engine.SM_OPEN);

		drawCleanScreen(canvas, 0xFF000000, paint);

		String[] str = new String[] {"加载中.","加载中..","加载中..."};
		Tools.addString(str[index%str.length], 240, 400, (byte) 12, 0xFFFFFFFF, 0);

		// The loading text stays for at least 10 frames, and after that until Engine reports
		// loading is complete.
		if(++index>=10 && 
				Engine.loadCompleted
		){
			initMenu();
			setST(ST_MENU,1);
			Sound.playmusic(R.raw.bgm_main,true);
		}
	}

	private void drawCP(Canvas canvas, Paint paint) {
		drawCleanScreen(canvas, 0xFF09B2EF, paint);
		
		Tools.addImage(10, 0, 240, 400, (byte) 12, (byte) 0, 0);
		
		// Same handoff as drawSP, but with a minimum of 30 frames.
		if(++index>=30 && 
				Engine.loadCompleted
		){
			initMenu();
			setST(ST_MENU,1);
			Sound.playmusic(R.raw.bgm_main,true);
		}
	}
	private void drawHelp(int lev) {
		Tools.addImage(2, 1, 0, 0, (byte) 0,(byte) 0, lev);
		Engine.drawButton(lev);
	}

	private void drawAbout(int lev) {
		Tools.addImage(2, 2, 0, 0, (byte) 0,(byte) 0, lev);
		Engine.drawButton(lev);
	}
	static int menuWordIndex;
	static boolean isMenuAct1;
	static boolean isMenuAct2;
	/**
	 * Resets both intro animations, so the menu replays its title drop and its button rise each
	 * time it is entered. It also loads the menu images and installs buttons 0 to 5.
	 */
	static void initMenu() {
		menuWordIndex = 0;
		isMenuAct1 = true;
		isMenuAct2 = true;
		
		Tools.loadImages(2);
		Tools.loadImages(6, new String[]{"2"});
		
		Engine.initButton(new short[] { 0, 1, 2, 3, 4, 5});
		Sound.playmusic(R.raw.bgm_main,true);
	}
	static void free_menu() {
		Tools.removeImageGroup(2);
		Tools.removeImageGroup(6);
	}
	private void menuDraw(int lev) {
		drawMenuBG();
		Tools.addImage(6, 2, 0, 0, (byte) 0,(byte) 0, 0);
		// The menu goes through three phases: the title drops in (act 1), then the bottom row
		// rises (act 2), then the buttons become drawable through Engine.drawButton.
		if (isMenuAct1) {
			drawMenuAct1(lev);
		} else {
			Tools.addImage(2, 0, 240, 260, (byte) 12, (byte) 0, 0);
			if (isMenuAct2) {
				drawMenuAct2(lev);
			}else {
				Engine.drawButton(lev);
			}
		}
		// 绘制特效
		Effect.drawEffect();
		
	}
	static void drawMenuAct1(int lev){
		// 14 frames. The title falls from y -190 to 270, bounces to 253, and settles at 260.
		// scaleXY squashes and stretches it around the landing.
		int[] moveY = new int[]{-190,-170,-150, -120,-80,-30,30,100,180,270 , 253, 262,258,260};
		int[][] scaleXY = new int[][] {{90,110},{90,110},{90,110},{90,110},{90,110}
		,{90,110},{90,110},{90,110},{90,110},{120,80},{80,120},{110,90},{90,110},{100,100}};
		Tools.setScale(240, moveY[menuWordIndex], scaleXY[menuWordIndex][0], scaleXY[menuWordIndex][1]);
		Tools.addImage(2, 0, 240, moveY[menuWordIndex], (byte) 12, (byte) 0, 0);
		
		// Frame 9 is the first frame at y 270, where the landing sound plays.
		if (menuWordIndex==9) {
			sound.playMusicFromSoundPool(Sound.SE_TITLEDOWN);
		}
		if (++menuWordIndex >= moveY.length) {
			menuWordIndex = 0;
			isMenuAct1 = false;
		}
	}
	static void drawMenuAct2(int lev){
		// 11 frames. The bottom row rises 16 pixels per step, from 800 to 720, while the centre
		// image grows from 10% to 100% with a wobble at the end.
		int[] moveY2 = new int[]{800,784,768, 752,736,720,720,720, 720 , 720, 720};
		Tools.addImage(7, 0, 42, moveY2[menuWordIndex], 0,0, 65, 65, (byte) 13, (byte) 0, 0);
		Tools.addImage(2, 3, 152, moveY2[menuWordIndex], (byte) 13, (byte) 0, 0);
		Tools.addImage(2, 5, 262, moveY2[menuWordIndex], (byte) 13, (byte) 0, 0);
		Tools.addImage(2, 4, 372, moveY2[menuWordIndex], (byte) 13, (byte) 0, 0);
		int[][] scaleXY2 = new int[][] {{10,10},{20,20},{30,30},{45,45},{60,60},{80,80}
				,{120,80},{80,120},{110,90},{90,110},{100,100}};
		Tools.setScale(240, 520, scaleXY2[menuWordIndex][0], scaleXY2[menuWordIndex][1]);
		Tools.addImage(7, 12, 240, 520, 0, 0, 126, 108, (byte) 12, (byte) 0, 0);
		
		if (menuWordIndex==6) {
			sound.playMusicFromSoundPool(Sound.SE_BNOUT);
		}
		if (++menuWordIndex >= moveY2.length) {
			menuWordIndex = 0;
			isMenuAct2 = false;
		}
	}
	static int powerIndex;
	static int chooseRank;
	
	static int lockIndex;
	static Sprite selectFrame;
	short[] selectX = {-409,-317,-250,-180,-100,0,0,0,0,0};
	/**
	 * Plays the lock icon's scale-in and holds lockIndex at the last Rank.scaleIn entry. It
	 * returns true on every frame once the animation has finished.
	 */
	private boolean drawLock(){
		Tools.setScale(319, 350, Rank.scaleIn[lockIndex], Rank.scaleIn[lockIndex]);
		Tools.addImage(8, 14, 319, 350, (byte) 12, (byte) 0, 1000);
		if (++lockIndex >= Rank.scaleIn.length) {
			lockIndex = Rank.scaleIn.length - 1;
			return true;
		}
		return false;
	}
	/**
	 * Resets the select screen's counters, loads its image groups, installs buttons 6 to 9, and
	 * positions sprite 62 as the selection frame.
	 */
	static void initSelectRank(){
		chooseRank = 0;
		powerIndex = 0;
		lockIndex = 0;
		
		Tools.loadImages(6);
		Tools.loadImages(8);
		Engine.initButton(new short[] { 6,7,8,9});
		Tools.loadImages(0, new String[]{"62"});
		selectFrame = new Sprite((short)62);
		selectFrame.visible = true;
		selectFrame.x = 250;
		selectFrame.y = 396;
		
	}
	static void free_selectRank(){
		Tools.removeImageGroup(6);
		Tools.removeImageGroup(8);
		selectFrame = null;
		// Sprite 62 was loaded on its own into group 0, so it is removed separately rather than as
		// a whole group.
		Tools.removeImage(0, 62);
	}
	private void drawSelectRank() {
		drawMenuBG();
		Tools.addImage(6, chooseRank, 0, 0, (byte) 0,(byte) 0, 0);
		Tools.addImage(8, 10, 20, 94, (byte) 13, (byte) 0, 0);
		// Clips the 59-pixel-high row chooseRank from image 9, which holds one title strip per
		// rank.
		Tools.addImage(8, 9, 250, 60, 0, chooseRank * 59, 197, 59, (byte) 12, (byte) 0, 0);
		// Nine levels count as one rank. For example, openRank 20 gives 2, so ranks 0 to 2 are
		// open and rank 3 shows the lock.
		int currMaxRank = Rank.openRank/9;
		if (currMaxRank<chooseRank) {
			drawLock();
		}
		if (index == 0) {
			selectFrame.setStatus((byte) 1);
		}
		selectFrame.run();
		selectFrame.paint(0);
		// The rank picture appears only once the slide-in has reached its last offset. Locked
		// ranks use the images 30 higher.
		if (index == selectX.length-1) {
			if (currMaxRank<chooseRank) {
				Tools.addImage(8, 30 + chooseRank, 250, 290, (byte) 12, (byte) 0, 0);
			}else {
				Tools.addImage(8, chooseRank, 250, 290, (byte) 12, (byte) 0, 0);
			}
		}
		// selectX slides the panel in from -409 to 0 over the first frames after entering the
		// state.
		Tools.addImage(8, 7, selectX[index], 800, (byte) 2, (byte) 0, 0);
		Tools.addImage(8, chooseRank + 20, selectX[index] + 231, 621, (byte) 13, (byte) 0, 0);
		
		Engine.drawButton(0);
		
		// index is held at its last value. After the slide, the power bar plays its 7 clip frames,
		// and then the fill is drawn. The fill is 16*(chooseRank+2) pixels wide, so rank 1 gives
		// 48.
		if (++index>=selectX.length) {
			index = selectX.length-1;
			int[] motion = new int[] {0,1,2,3,4,5,6};
			Tools.addImage(8, 11, 240, 445, 0, 57*motion[powerIndex], 320, 57, (byte) 12, (byte) 0, 0);
			
			if (++powerIndex>=motion.length) {
				powerIndex = motion.length -1;
				Tools.addImage(8, 12, 242, 434, 0, 0, 16 * (chooseRank + 2), 14, (byte) 13, (byte) 0, 0);
			}
		}
	}

	static void initSelectRank2(){
		Tools.loadImages(9);
		Tools.loadImages(6, new String[] {""+chooseRank});
		
		Engine.initButton(new short[] {10,11,12,13,14,15,16,17,18,19});
	}
	static void free_selectRank2(){
		Tools.removeImageGroup(9);
		Tools.removeImageGroup(6);
	}
	private void drawSelectRank2() {
		drawMenuBG();
		Tools.addImage(6, chooseRank, 0, 0, (byte) 0,(byte) 0, 0);
		Tools.addRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, true, (byte) 0, 0x66000000, 0);
		Tools.addImage(9, 7, 240, 60, (byte) 12, (byte) 0, 0);
		
		Engine.drawButton(0);
	}

	/**
	 * Adds one to the finish level stored for that rank and level.
	 */
	static int getRankIcon(int rankIndex, int levNum) {
		return Rank.rankFinishLevel[rankIndex][levNum] + 1; 
	}
	private void drawMidMenu(int lev) {
		Tools.addRect(0f, 0f, SCREEN_WIDTH, SCREEN_HEIGHT, true, (byte) 0, 0x88000000, lev);
		// Buttons are drawn only after the popup's scale animation has finished.
		if (drawMidMenuACT(lev)){
			Engine.drawButton(lev);
		}
	}
	static int midMenuIndex;
	private boolean drawMidMenuACT(int lev) {
		// The popup grows from 20% past full size to 110%, then settles through 85% to 100%.
		// midMenuIndex stays at the last entry afterwards and is not reset here.
		int[] per = {20,30,40,60, 80,110,85,100};
		Tools.setScale(240, 400, per[midMenuIndex], per[midMenuIndex]);
		Tools.addImage(3, 8, 240, 400, (byte) 12, (byte) 0, lev);
		if (++midMenuIndex >= per.length) {
			midMenuIndex = per.length - 1;
			return true;
		}
		return false;
	}

	public void drawCleanScreen(Canvas c, int color, Paint p) {
		p.setStyle(Paint.Style.FILL);
		p.setColor(color);
		c.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, p);
	}

	public  void drawMenuBG() {
		Engine.drawColorScreenBG(0xFFFF0000,0);
	}


	/**
	 * Splits str into chunks of at most maxChar characters, using ceiling division for the count.
	 * For example, length 10 with maxChar 4 gives 3 chunks of 4, 4 and 2 characters. An empty
	 * string gives an empty array, and a maxChar of 0 throws ArithmeticException.
	 */
	public static String[] changeString(String str,int maxChar ){
		byte len = (byte)((str.length()+maxChar-1)/maxChar); 
		String[] data = new String[len];
		for (int i = 0; i < len; i++) {
			data[i] = str.substring(i*maxChar, Math.min(i*maxChar+maxChar, str.length()));
		}
		return data;
	}
	static byte pauseSt;
	private void systemEventDraw(){
		
	}
	public void showNotify() {
		// Stores the running state in pauseSt so pauseCtrl can restore it. The check against
		// ST_PAUSE keeps a second call from overwriting pauseSt with ST_PAUSE.
		if (gameStatus != ST_PAUSE && gameStatus > 0) {
			pauseSt = gameStatus;
			gameStatus = ST_PAUSE;
			Sound.pauseCurMusic();
		}		
	}
	public void hideNotify() {
		if (gameStatus != ST_PAUSE && gameStatus > 0) {
			pauseSt = gameStatus;
			gameStatus = ST_PAUSE;
			Sound.pauseCurMusic();
		}		
	}
	/**
	 * Restores the state saved when the game paused, whatever the key.
	 */
	void pauseCtrl(int key) {
		gameStatus = pauseSt;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Divides by the scale factors to map device pixels into the 480x800 design space. On a
		// 1.5x screen, a touch at x 360 becomes 240.
		int popsx = (int) (event.getX()/scaleWidthPercent);
		int popsy = (int) (event.getY()/scaleHeightPercent);
		switch (event.getAction()) { 
		case MotionEvent.ACTION_DOWN:
				Engine.buttonPressed(popsx, popsy);break;
		case MotionEvent.ACTION_UP:
				Engine.buttonReleased(popsx, popsy);break;
		case MotionEvent.ACTION_MOVE:
				Engine.buttonDragged(popsx, popsy);break;
		default:
			break;
		}
		return true;
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The gesture callbacks in this class return false, so this listener generally leaves the
		// event unconsumed, and the view still passes it to onTouchEvent.
		return detector.onTouchEvent(event);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Records the view size and starts a new draw thread each time the surface is created.
		// isViewOn is set before start so the thread sees it as running.
		ScreenW = this.getWidth();
		ScreenH = this.getHeight();
		drawThread = new DrawThread(this, this.getHolder());
		drawThread.isViewOn = true;
		if (!drawThread.isAlive()) {
			drawThread.start();
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only clears the flag. The thread is expected to stop its loop on its own.
		drawThread.isViewOn = false;
	}
	/**
	 * Opens a fixed web address in an external viewer through an ACTION_VIEW intent, using the
	 * Context of the latest instance.
	 */
	public static  void  toMoreGame(){
		 Intent intent = new Intent(Intent.ACTION_VIEW, Uri
		 			.parse("http://wapgame.189.cn"));
		 me.getContext().startActivity(intent);
	}
	static int drawCG1Index;
	static int drawCG2Index;
	static int drawCG3Index;
	static int drawCG4Index;
	static int drawCG5Index;
	static int drawCG6Index;
	static int drawCG7Index;
	/**
	 * Every CG stage counter must be reset here, because drawCG skips a stage for as long as an
	 * earlier stage reports unfinished.
	 */
	static void initCG(){
		drawCG1Index = 0;
		drawCG2Index = 0;
		drawCG3Index = 0;
		drawCG4Index = 0;
		drawCG5Index = 0;
		drawCG6Index = 0;
		drawCG7Index = 0;
		Tools.loadImages(11);
		Engine.initButton(new short[] {52});
	}
	static void free_cg() {
		Tools.removeImageGroup(11);
	}
	private void drawCG(int lev) {
		Engine.drawColorScreenBG(0xFF000000, lev);
		// The && chain short-circuits, so each stage starts only after every earlier stage returns
		// true. Finished stages keep returning true and are redrawn each frame, so the images
		// build up in layers. drawCG_7's result is not used.
		if (drawCG_1(lev) && drawCG_2(lev) &&  drawCG_3(lev + 1) && drawCG_4(lev) && drawCG_5(lev + 1)
				&& drawCG_6(lev + 1) 
				) {
			drawCG_7(lev);
		}
		Engine.drawButton(lev);
	}
	private boolean drawCG_1(int lev){
		int[] alf = new int[] {0,10,20,30,40,50,60,70,80,90,100};
		if (drawCG1Index==0) {
			Sound.playmusic(R.raw.bgm_rank, true);
		}
		// The fade takes 11 alpha steps, up to 100, and then holds for 24 frames. That makes 35
		// frames before the next stage starts. The counter keeps rising afterwards, and Math.min
		// keeps the alpha at 100.
		Tools.setAlpha(alf[Math.min(drawCG1Index, alf.length-1)]);
		Tools.addImage(11, 0, 7, 5, (byte) 13, (byte) 0, lev);
		
		if (++drawCG1Index>=alf.length + 24) {	
			return true;
		}
		return false;
	}
	private boolean drawCG_2(int lev){
		// The image slides in over 8 steps to x 7, holds for 20 frames, and then plays 7 shake
		// offsets. For example, counter 30 uses shake[30-8-20] = {2,196}.
		int[] posX = new int[]{-490,-450,-400,-340, -270,-190,-100,7};
		int[][] shake = new int[][] {{7,195},{10,198},{2,196},{7,195},{10,198},{2,195},{7,195}};
		
		if (drawCG2Index==0) {
			Sound.playmusic(R.raw.bgm_boss, true);
		}
		int wait = 20;
		Tools.addImage(11, 1, 
				drawCG2Index<posX.length+wait
				?posX[Math.min(drawCG2Index, posX.length-1)]
				:shake[drawCG2Index-posX.length-wait][0], 
				drawCG2Index<posX.length+wait
				?195
				:shake[drawCG2Index-posX.length-wait][1],
						(byte) 13, (byte) 0, lev);
		
		// Clamping at 34 keeps the last shake offset, {7,195}, on later frames and keeps the shake
		// lookup in range.
		if (++drawCG2Index>=posX.length+wait+shake.length) {	
			drawCG2Index = posX.length+wait+shake.length - 1;
			return true;
		}
		return false;
	}
	private boolean drawCG_3(int lev){
		int[] alf = new int[] {0,10,20,30,40,50,60,70,80,90,100};
		if (drawCG3Index==0) {
			sound.playMusicFromSoundPool(Sound.SE_DANG);
		}
		Tools.setAlpha(alf[Math.min(drawCG3Index, alf.length-1)]);
		Tools.addImage(11, 2, 260, 245, (byte) 13, (byte) 0, lev);
		
		if (++drawCG3Index>=alf.length + 24) {
			return true;
		}
		return false;
	}
	private boolean drawCG_4(int lev){
		int[] alf = new int[] {0,10,20,30,40,50,60,70,80,90,100};
		Tools.setAlpha(alf[Math.min(drawCG4Index, alf.length-1)]);
		Tools.addImage(11, 3, 7, 374, (byte) 13, (byte) 0, lev);
		
		if (++drawCG4Index>=alf.length + 24) {	
			return true;
		}
		return false;
	}
	private boolean drawCG_5(int lev){
		if (drawCG5Index==0) {
			sound.playMusicFromSoundPool(Sound.BOSS_DEATH);
		}
		int[] alf = new int[] {20,40,60,80,100};
		Tools.setAlpha(alf[Math.min(drawCG5Index, alf.length-1)]);
		Tools.addImage(11, 4, 7, 525, (byte) 13, (byte) 0, lev);
		
		// Unlike the other fades, this stage has no 24-frame hold and finishes after 5 frames.
		if (++drawCG5Index>=alf.length) {	
			return true;
		}
		return false;
	}
	private boolean drawCG_6(int lev){
		int[] alf = new int[] {20,40,60,80,100};
		Tools.setAlpha(alf[Math.min(drawCG6Index, alf.length-1)]);
		Tools.addImage(11, 5, 77, 583, (byte) 13, (byte) 0, lev);
		
		if (++drawCG6Index>=alf.length + 24) {	
			return true;
		}
		return false;
	}
	private boolean drawCG_7(int lev){
		// Slides in from the right, from x 490 to 7 over 8 frames. The sound plays only on the
		// first frame.
		int[] posX = new int[]{490,450,400,340, 270,190,100,7};
		if (drawCG7Index==0) {
			sound.playMusicFromSoundPool(Sound.SE_HAPPY);
		}
		Tools.addImage(11, 6, 
				posX[Math.min(drawCG7Index, posX.length-1)]
						, 607, (byte) 13, (byte) 0, lev);
		
		if (++drawCG7Index>=posX.length) {	
			return true;
		}
		return false;
	}
}

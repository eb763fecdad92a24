/*
 * Queues and draws one frame of 2D items on an Android Canvas, holds the game's bitmaps, and
 * offers small math helpers. Callers queue items with the add methods, which store their values in
 * parallel per-slot arrays at curIndex and keep larger arrays in arrayV by index. setAlpha,
 * setRotate, setScale, setSkew and setColor write to that same slot, so they must be called before
 * the add call they should modify. drawAll then groups the queued slots into nine layers by
 * drawLevel, sorts each layer, draws every slot through drawMe, and empties the queue and arrayV
 * for the next frame. Bitmaps are loaded from packed asset files into imgGroup and are addressed
 * by one int, path*MAX + index.
 */
package com.velmero.tq.dd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.Vector;

public final class Tools {
	
	/**
	 * Item kinds that the add methods write into type[] and that drawMe switches on; TYPE_CLIP and
	 * TYPE_RESTORE_CLIP open and close a canvas save around the items drawn between them.
	 */
	public static final byte	TYPE_ROUND_RECT		= 0;

	public static final byte	TYPE_RECT			= 1;

	public static final byte	TYPE_ARC			= 2;

	public static final byte	TYPE_LINE			= 3;

	public static final byte	TYPE_STRING			= 4;

	public static final byte	TYPE_IMG	= 5;
	
	public static final byte	TYPE_NUM			= 6;
	
	public static final byte	TYPE_PANE			= 7;
	
	public static final byte	TYPE_FRAME			= 8;
	
	public static final byte	TYPE_COL_STRING			= 9;
	
	public static final byte	TYPE_CHARS			= 10;
	
	public static final byte TYPE_CHARS2		= 12;
	
	public static final byte TYPE_MESH		= 13;
	public static final byte TYPE_MESHIMAGE		= 14;
	
	public static final byte	TYPE_CLIP			= 99;

	public static final byte	TYPE_RESTORE_CLIP	= 100;

	/**
	 * Anchor codes. In getX and getY, the HCENTER codes, CENTER and the VCENTER codes shift by
	 * half, and the RIGHT_ and _BOTTOM codes shift by the full size; LEFT, RIGHT, TOP, HCENTER and
	 * VCENTER leave the point unchanged, as LEFT_TOP does.
	 */
	public static final byte	LEFT_TOP			= 0;

	public static final byte	LEFT_VCENTER		= 1;

	public static final byte	LEFT_BOTTOM			= 2;

	public static final byte	HCENTER_TOP			= 3;

	public static final byte	HCENTER_VCENTER		= 4;

	public static final byte	HCENTER_BOTTOM		= 5;

	public static final byte	RIGHT_TOP			= 6;

	public static final byte	RIGHT_VCENTER		= 7;

	public static final byte	RIGHT_BOTTOM		= 8;

	public static final byte	BOTTOM				= 9;

	public static final byte	LEFT				= 10;

	public static final byte	RIGHT				= 11;

	public static final byte	CENTER				= 12;

	public static final byte	TOP					= 13;

	public static final byte	HCENTER				= 14;

	public static final byte	VCENTER				= 15;

	/**
	 * Transform codes for drawClipImage. From TRANS_CENTER up, anchoring uses width and height
	 * swapped, and bit 0 is the bit that drawFrame flips for a mirrored frame.
	 */
	public static final byte	TRANS_NONE			= 0;

	public static final byte	TRANS_HORIZONTAL	= 1;

	public static final byte	TRANS_VERTICAL		= 2;

	public static final byte	TRANS_CENTER		= 3;

	public static final byte	TRANS_ROTATE		= 4;

	public static final byte	TRANS_ROTATE_H		= 5;

	public static final byte	TRANS_ROTATE_C		= 6;

	public static final byte	TRANS_ROTATE_V		= 7;

	public static final byte	ISFILL				= 99;

	/**
	 * Indexes into dirNames: each D_ value selects the pack at the same position, e.g. D_BALL (4)
	 * opens gameRes/ball.i, and the same value is the image group later passed as path.
	 */
	public static final byte	D_SPRITE			= 0;

	public static final byte	D_EFFECT			= 1;

	public static final byte	D_OPEN				= 2;

	public static final byte	D_RANK				= 3;

	public static final byte	D_BALL				= 4;

	public static final byte	D_BRICK				= 5;

	public static final byte	D_BG				= 6;

	public static final byte	D_PUBLIC			= 7;

	public static final byte	D_SELECTRANK		= 8;

	public static final byte	D_SELECTRANK2		= 9;

	public static final byte	D_LOGO				= 10;

	public static final byte	D_CG				= 11;

	public static final byte	D_PAY				= 12;

	public static final byte	TILE_EMPTY			= 0;

	public static final byte	TILE_HIT			= 1;

	public static final byte	TILE_LD_REBOUND		= 2;

	public static final byte	TILE_NULL			= 3;

	public static final byte	TILE_RB_PASS_B		= 4;

	public static final byte	TILE_RB_PASS_T		= 5;

	public static final byte	TILE_RB_PASS_LR		= 6;

	public static final byte	TILE_RT_PASS_B		= 7;

	public static final byte	TILE_RT_PASS_T		= 8;

	public static final byte	TILE_RT_PASS_LR		= 9;

	public static final byte	TILE_LB_PASS_B		= 10;

	public static final byte	TILE_LB_PASS_T		= 11;

	public static final byte	TILE_PASS_DISPEAR	= 12;

	public static final byte	TILE_DECK			= 13;

	public static final byte	TILE_TOP			= 14;

	public static final byte	TILE_PASS			= 15;

	public static final byte	MOTION_ID			= 0;

	public static final byte	MOTION_TRANS		= 1;

	public static final byte	MOTION_DELAY		= 2;

	public static final byte	MOTION_OFF_LEFT		= 3;

	public static final byte	MOTION_OFF_RIGHT	= 4;

	public static final byte	MOTION_OFF_TOP		= 5;

	public static final byte	MOTION_OFF_BOTTOM	= 6;

	/**
	 * Slot count of the draw queue, and also the multiplier that packs an image group and index
	 * into one int. For example, path 2 and index 15 give 815, which getImage splits back with
	 * /400 and %400. An index of 400 or more would spill into the next group.
	 */
	private static final int	MAX					= 400;

	/**
	 * Extra image groups placed after the dirNames groups; createImage(String[][]) fills them for
	 * maps.
	 */
	private static final int	MAX_MAP				= 5;
	
	static final short	GROUP_MAX	= 400;

	/**
	 * Scratch rectangles shared by every drawClipImage and drawMe call; each call overwrites them.
	 */
	static Rect					src					= new Rect();

	static RectF				dst					= new RectF();

	static RectF				rectf				= new RectF();

	private static ColorMatrix	colorMatrix			= new ColorMatrix();

	/**
	 * Slot the next add call writes to. The effect setters also write here, so they belong just
	 * before the add call they modify. The value wraps to 0 after 399.
	 */
	public static int			curIndex			= 0;

	/**
	 * Number of items queued since the last drawAll. drawObj has MAX entries and this count is not
	 * wrapped, so at most 400 items can be queued per frame.
	 */
	public static short			max_obj				= 0;

	/**
	 * Slot numbers in the order they were queued; sort reads the first max_obj of them.
	 */
	public static short[]		drawObj				= new short[MAX];

	/**
	 * General per-slot parameters whose meaning depends on type: the source rectangle for images,
	 * the radii or the start and sweep angles for shapes, and arrayV indexes for queued arrays.
	 * setDrawData casts them to short, so values outside -32768..32767 wrap.
	 */
	public static short[]		clipX				= new short[MAX];

	public static short[]		clipY				= new short[MAX];

	public static short[]		clipW				= new short[MAX];

	public static short[]		clipH				= new short[MAX];

	public static float[]		x					= new float[MAX];

	public static float[]		y					= new float[MAX];

	/**
	 * Sort key: sort puts a slot in the highest layer whose threshold it reaches and orders
	 * ascending within that layer, so higher levels draw later and end up on top.
	 */
	public static short[]		drawLevel			= new short[MAX];

	/**
	 * Holds the packed image id for image kinds, the ARGB color for shapes and strings, the value
	 * for TYPE_NUM and an arrayV index for TYPE_CHARS.
	 */
	public static int[]			imgIndex			= new int[MAX];

	public static byte[]		anchor				= new byte[MAX];

	/**
	 * Holds the transform code for images, ISFILL or -1 for shapes, 1 or 0 for a mirrored frame,
	 * and the per-row count for TYPE_CHARS.
	 */
	public static byte[]		trans				= new byte[MAX];

	/**
	 * Text for the string kinds; drawMe sets it to null after drawing.
	 */
	public static String[]		str					= new String[MAX];
	
	public static byte[]		type				= new byte[MAX];
	
	/**
	 * 不透明度，为-1时表示不开启此功能
	 */
	public static short[]		alpha				= new short[MAX];
	
	/**
	 * 缩放比例，为-1时表示不开启此功能
	 */
	public static short[]		scale				= new short[MAX];
	
	/**
	 * 旋转角度，为-1时表示不开启此功能
	 */
	public static short[]		rotate				= new short[MAX];
	
	/**
	 * 错切系数，为-1时表示不开启此功能
	 */
	public static short[]		skew				= new short[MAX];
	
	/**
	 * 颜色 ，为-1时表示不开启此功能
	 */
	public static int[]		color				= new int[MAX];

	/**
	 * 以下数据用于排FS
	 */
	static short[]				layer				= new short[9];	//FS图层数群
	/**
	 * 这些层对应的FS,按这些层存放FS
	 */
	static short[][]			group;

	/**
	 * Fill count of each layer in group; sort rebuilds it and drawAll zeroes it.
	 */
	static short[]				gIndex					= new short[layer.length];	//各组当前FS个数

	/**
	 * Buffer returned by getFrameSize(byte[]); each call overwrites it.
	 */
	private static short[] frameSize = new short[2];
	
	/**
	 * Holds arrays that a slot refers to by index: chars, frames, clips, transform parameters and
	 * mesh vertices. drawAll empties it, so those indexes stay valid only until the end of the
	 * frame in which they were queued.
	 */
	static Vector arrayV = new Vector();
	/**
	 * 以下为随机函数用
	 */
	static Random				rnd;
	
	/**
	 * 提示HIT常量
	 */
	static final byte HIT_SIDE_UP = 0;
	static final byte HIT_SIDE_RIGHT = 1;
	static final byte HIT_SIDE_DOWN = 2;
	static final byte HIT_SIDE_LEFT = 3;
	static final byte HIT_CORNER_LEFTUP = 4;
	static final byte HIT_CORNER_RIGHTUP = 5;
	static final byte HIT_CORNER_RIGHTDOWN = 6;
	static final byte HIT_CORNER_LEFTDOWN = 7;
	static{
		// Marks alpha, rotate, scale, skew and color as off (-1) in every slot before first use.
		for(int i=0; i<MAX; i++){
			reset(i);
		}
		// Layer thresholds are 0, 1000 ... 8000, and layer[0] stays 0 from array initialization.
		// Any non-negative drawLevel lands in some layer: 2500 goes to layer 2 and 9500 to layer
		// 8.
		layer[1]=1000;
		layer[2]=2000;
		layer[3]=3000;
		layer[4]=4000;
		layer[5]=5000;
		layer[6]=6000;
		layer[7]=7000;
		layer[8]=8000;
		// Each layer holds up to 700 slots, more than the 400 the queue can contain.
		group = new short[layer.length][700];//分配空间
		rnd					= new Random();
	}
	
	/**
	 * Opens an asset through MyCanvas.res. On IOException it prints the trace and returns null, so
	 * callers receive null when the asset is missing.
	 */
	public static DataInputStream openFile(String path) {
		DataInputStream dis = null;
		try {
			InputStream is = MyCanvas.res.getAssets().open(path);
			if (null != is) {
				dis = new DataInputStream(is);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return dis;
	}
	
	/**
	 * Pack names: index i loads gameRes/<name>.i, whose images go into imgGroup[i].
	 */
	public static final String	dirNames[]			= {"res_0", "res_1", 
														"open", "rank", "ball", "brick", "bg", "public", "selectRank", "selectRank2", "logo", "cg", "pay"};
	/**
	 * 获取颜色
	 * @param c
	 * @return
	 */
	public static int getColor(char c){
		// Maps a color code from the second row of a TYPE_CHARS array to ARGB. 'A' and 'T' give
		// -1, which as ARGB is opaque white, and any unknown code falls to the default.
		switch(c){
			case 'A':
			case 'T':			return -1;
			case 'B':			return 0xffff0000;
			case 'C':			return 0xffff6f18;
			case 'G':			return 0xff00ff00;
			case 'W':			return 0xffe6e8fa;
			case 'Y':			return 0xfff6e09d;
			default :			return 0xff6dfffc;
		}
	}

	/******************************************************************************
	 *  以下为图片和窗口显示参数
	 ******************************************************************************/
	static int					mapGroup			=dirNames.length;

	/**
	 * 装图片的容器
	 */
	private static Bitmap[][]	imgGroup	= new Bitmap[mapGroup + MAX_MAP][];

	private static int[]		anchors				= { 1, 2, 3, 3, 6, 3, 5, 5, 7 };

	/**
	 * 获得Image
	 * 
	 * @param index
	 *            图片/图库素材index
	 * @return Image
	 */
	private static Bitmap getImage(int index) {
		// Unpacks an id built as path*MAX + index: 1212 becomes group 3, index 12.
		int i = index / MAX;
		int j = index % MAX;
		return getImage(i, j);
	}

	public static Bitmap getImage(int p, int index) {
		// Logs and returns null when the group is not loaded or the slot is empty; an index beyond
		// the group's array still throws.
		if (imgGroup[p] == null || imgGroup[p][index] == null) {
			System.out.println("no image:  "+p+" , "+index);
			return null;
		}
		return imgGroup[p][index];
	}

	private static void drawFrame(Canvas g, Paint p, int imgIndex, byte[][] data,
			short[][] clipData, int x, int y, int index, boolean isMirror) {
		// A frame record starts with 4 header bytes, the first two being its width and height.
		// Then come 5-byte parts: clip index, x, y, mirrored x and transform. Positions are read
		// unsigned, 0..255. When mirrored, the alternate x is used and bit 0 of the transform is
		// flipped, so TRANS_NONE becomes TRANS_HORIZONTAL and TRANS_VERTICAL becomes TRANS_CENTER.
		byte[] temp = data[index];
		int len = temp.length;
		for (int i = 4; i < len;) {
			int frameX = bToi(temp[(isMirror ? 3 : 1) + i]);
			int frameY = bToi(temp[i + 2]);
			short[] s = clipData[temp[i]];
			int clipX = s[0], clipY = s[1], clipW = s[2], clipH = s[3];
			drawClipImage(g, p, imgIndex, x + frameX, y + frameY, clipX, clipY, clipW, clipH, (byte)0, isMirror ? (temp[i+4]^0x01) : temp[i+4]);
			i += 5;
		}
	}

	
	
	public static void loadImages(int path) {
		// Reads every entry of the pack in stream order. Entry i spans offsetArray[i-1] to
		// offsetArray[i] (from 0 for the first), counted from where Data.openPack leaves the
		// stream. Its file name, parsed as an integer, gives the slot in imgGroup[path]. Any
		// failure, such as a non-numeric name, is printed and stops loading; slots filled before
		// it stay filled.
		DataInputStream dis = Tools.openFile("gameRes/" + dirNames[path] + ".i");
		try (dis) {
			Data.openPack(dis);
			// An existing group array is reused, so loading a pack again overwrites its slots in
			// place.
			if (imgGroup[path] == null) {
				int k = Data.getPackLen(Data.files);
				imgGroup[path] = new Bitmap[k];
			}
			for (int i = 0; i < Data.files.length; i++) {
				int pStart2 = (i == 0 ? 0 : Data.offsetArray[i - 1]);
				int pEnd2 = Data.offsetArray[i];
				int byteLen = pEnd2 - pStart2;

				byte[] imgData = new byte[byteLen];
				dis.read(imgData);

				Bitmap img = BitmapFactory.decodeByteArray(imgData, 0, byteLen);
				int imgIndex = Integer.parseInt(Data.files[i]);
				imgGroup[path][imgIndex] = img;

			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param path	pak包名
	 * @param str	图片名
	 * @return	是否创建成功
	 */
	public static boolean loadImages(int path, String[] str) {
		// Loads only the named entries. It returns false when the pack can't be opened, when no
		// name matches, or on any exception, and true otherwise.
		DataInputStream dis = Tools.openFile("gameRes/" + dirNames[path] + ".i");
		if (dis == null){
			
//			路径下无图或名称错误			
			return false;
		}
		try (dis) {
			Data.openPack(dis);
			if (imgGroup[path] == null) {
				int k = Data.getPackLen(Data.files);
				imgGroup[path] = new Bitmap[k];
			}
			// strOrder gives the entry indexes for the requested names. The loop needs them in
			// ascending offset order because the stream only moves forward.
			int[] tempIndex = Data.strOrder(Data.files, str);
			if(tempIndex.length == 0){
				
//				路径下无图或名称错误		
				return false;
			}
			// End offset of the last entry read, i.e. the stream position relative to the data
			// start. For offsets [100, 250, 400] and wanted entries 1 and 2: skip 100, read 150
			// bytes, and skip becomes 250; then skip 0 and read the next 150.
			int skip = 0;
			for (int i = 0; i < tempIndex.length; i++) {
				int index = tempIndex[i];
				int pStart2 = (index == 0 ? 0 : Data.offsetArray[index - 1]);
				int pEnd2 = Data.offsetArray[index];
				int byteLen = pEnd2 - pStart2;

				byte[] imgData = new byte[byteLen];
//				由于数据包中的文件乱序,所以需要增加skip
				dis.skip(pStart2 - skip);
				dis.read(imgData);

				Bitmap img = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
				int imgIndex = Integer.parseInt(Data.files[index]);
				imgGroup[path][imgIndex] = img;

				skip = Data.offsetArray[index];
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static Bitmap createImage(String path) {

		try {
			// Looks up a drawable resource id by field name through reflection; the field is
			// static, so the argument to getInt is ignored. Any reflection failure prints a trace
			// and yields null.
			Field field = R.drawable.class.getDeclaredField(path);

			int resourceId = field.getInt(path);
			return BitmapFactory.decodeResource(MyCanvas.res, resourceId);

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void removeImage(int group, int index) {
		// Recycles the bitmap and clears its slot, so getImage then reports it missing; an
		// out-of-range group or index only logs.
		if (group < imgGroup.length && imgGroup[group] != null && index < imgGroup[group].length) {

			if (imgGroup[group][index] != null) {
				imgGroup[group][index].recycle();
				imgGroup[group][index] = null;
			}
		} else {
			Log.v("removeImage", "removeImage error!");
		}
	}

	public static void removeImageGroup(int group) {
		// Recycles every bitmap in the group and drops the array, so a later load allocates a new
		// one.
		if (imgGroup[group] != null) {
			int len = imgGroup[group].length;
			for (int i = 0; i < len; i++) {
				if (imgGroup[group][i] != null) {
					imgGroup[group][i].recycle();
				}

			}
			imgGroup[group] = null;
		}
	}

	public static void removeAllImage() {
		// Drops every group reference without recycling, leaving the bitmaps to the garbage
		// collector.
		for (int i = 0 ; i < imgGroup.length; i++) {
			imgGroup[i] = null;
		}

	}

	private static byte getIsFill(boolean _isFill) {
		// The fill flag travels in the trans slot as ISFILL. drawMe compares against ISFILL to
		// choose FILL over STROKE.
		return _isFill ? ISFILL : -1;

	}

	public static void setAlpha(int _v) {
		// Alpha is a percentage for the current slot: 100 or more is ignored, leaving the item
		// opaque, and negatives clamp to 0. drawMe turns 40 into 40*255/100 = 102.
		if (_v < 100) {
			_v = (_v <= 0 ? 0 : _v);
			alpha[curIndex] = (short)_v;
		}
	}
	
	public static void setRotate(float _px,float _py,float _v){
		// Stores pivot and angle in arrayV. drawMe shifts the pivot by Rank.offX/offY and rotates
		// the canvas by that many degrees around it.
		rotate[curIndex] = (short)addArray(new float[]{_px,_py,_v});
	}
	
	public static void setScale(int _px,int _py,int _sx,int _sy){
		// Takes percentages: 150 means 1.5 times around (_px, _py). An exact 100/100 pair stores
		// nothing, so the slot gets no canvas save.
		if(_sx != 100 || _sy != 100)
		scale[curIndex] = (short)addArray(new short[]{(short)_px, (short)_py,(short)_sx,(short)_sy});
	}
	
	public static void setSkew(int _px,int _py,int _skx,int _sky){
		// Skew factors are hundredths, so 50 gives 0.5, applied around the pivot.
		skew[curIndex] = (short)addArray(new short[]{(short)_px, (short)_py,(short)_skx,(short)_sky});
	}

	public static void addClip(int _x, int _y, int _w, int _h, int dl) {
		// Starts a clipped region: drawMe saves the canvas and replaces the clip. A matching
		// restore item must sort after the items to be clipped, because draw order follows
		// drawLevel, not call order.
		setDrawData(TYPE_CLIP, _x, _y, 0, 0, _w, _h, dl, 0, LEFT_TOP, 0, null);
	}

	public static void restore(int _x, int _y, int _w, int _h, int dl) {
		// Only pops the canvas state saved by the matching addClip; drawMe does not use the
		// rectangle stored here.
		setDrawData(TYPE_RESTORE_CLIP, _x, _y, 0, 0, _w, _h, dl, 0, LEFT_TOP, 0, null);
	}

	public static void addChars(char[][] s, int _x, int _y, int offx, int offy, int max, byte anchor,
			int dl) {
		// s[0] holds the characters and s[1] a color code for each. This form draws all of s[0],
		// from 0 to its length. max goes into the byte trans slot, and -1 selects the free layout
		// in which '\\' starts a new line.
		int _i = addArray(s);
		setDrawData(TYPE_CHARS, _x, _y, 0, s[0].length, offx, offy, dl, _i, anchor, max, null);
	}

	public static void addString(String _str, int _x, int _y, byte _anchor, int _color,
			int dl) {
		// clipX and clipY are 0 here, so drawMe uses size 22 and normal weight.
		setDrawData(TYPE_STRING, _x, _y, 0, 0, 0, 0, dl, _color, _anchor, 0, _str);

	}
	
	public static void addString(String _str, int _x, int _y, byte _anchor,int textSize,int typeface, int _color,
			int dl) {
		// A non-zero textSize replaces 22. Any non-zero typeface value selects bold, and no other
		// face can be chosen.
		setDrawData(TYPE_STRING, _x, _y, textSize, typeface, 0, 0, dl, _color, _anchor, 0, _str);

	}

	public static void addChars(char[][] s, int _x, int _y, int offx, int offy, int start, int end,
			int max, byte anchor, int dl) {
		int _i = addArray(s);
		// Draws only the characters from start to end-1.
		setDrawData(TYPE_CHARS, _x, _y, start, end, offx, offy, dl, _i, anchor, max, null);

	}

	public static void addARC(int x, int y, int w, int h, int arcW, int arcH, boolean isFill,
			byte anchor, int color, int dl) {
		// drawMe passes arcW and arcH to Canvas.drawArc as start angle and sweep in degrees, drawn
		// as a wedge closed to the center.
		if (isDraw(x, y, w, h, anchor)) {
			byte fill = getIsFill(isFill);

			setDrawData(TYPE_ARC, x, y, arcW, arcH, w, h, dl, color, anchor, fill, null);
		}
	}

	public static void addRoundRect(float x, float y, int w, int h, int arcW, int arcH,
			boolean isFill, byte anchor, int color, int dl) {
		// arcW and arcH become the corner radii for drawRoundRect.
		if (isDraw(x, y, w, h, anchor)) {
			byte fill = getIsFill(isFill);

			setDrawData(TYPE_ROUND_RECT, x, y, arcW, arcH, w, h, dl, color, anchor, fill, null);
		}
	}

	public static void addNum(int num, int path, int index, int x, int y, int numLength, int fin,
			byte anchor, int dl) {
		// Packs the number into imgIndex and the digit strip id into clipX. fin is the pixel gap
		// between digits, and numLength is the number of equal-width glyphs across the strip,
		// which drawNum uses to slice it.
		int _m = path * MAX + index;
		setDrawData(TYPE_NUM, x, y, _m, 0, fin, numLength, dl, num, anchor, 0, null);
	}

	public static void addFrame(int path, int index, byte[][] frameData, short[][] clipData, int x,
			int y, int frameindex, boolean drawMirror, byte anchor, int dl) {
		int _m = path * MAX + index;
		// Frame and clip tables go into arrayV. frameindex selects the record drawn, and the
		// mirror flag travels in trans as 1 or 0.
		int _n = addArray(frameData);
		int _k = addArray(clipData);
		setDrawData(TYPE_FRAME, x, y, _n, _k, frameindex, 0, dl, _m, anchor, drawMirror ? 1 : 0, null);
	}

	public static void addFrame(int path, int index, short[][] frameData, byte[][] clipData, int x,
			int y, int frameindex, boolean drawMirror, byte anchor, int dl) {
		int _m = path * MAX + index;
		// Frame values keep only their low 8 bits; byte clips widen to unsigned shorts.
		int _n = addArray(toBytes(frameData));
		int _k = addArray(toShorts(clipData));
		setDrawData(TYPE_FRAME, x, y, _n, _k, frameindex, 0, dl, _m, anchor, drawMirror ? 1 : 0, null);
	}

	public static void addFrame(int path, int index, short[][] frameData, short[][] clipData, int x,
			int y, int frameindex, boolean drawMirror, byte anchor, int dl) {
		int _m = path * MAX + index;
		int _n = addArray(toBytes(frameData));
		int _k = addArray(clipData);
		setDrawData(TYPE_FRAME, x, y, _n, _k, frameindex, 0, dl, _m, anchor, drawMirror ? 1 : 0, null);
	}

	/**
	 * drawMe reads frames as byte[][] and clips as short[][], so the other forms are stored as
	 * those. Byte clips are read unsigned, as in addImage.
	 */
	private static byte[][] toBytes(short[][] data) {
		// Only the low 8 bits of each value survive: 300 becomes 44.
		byte[][] temp = new byte[data.length][];
		for (int i = 0; i < data.length; i++) {
			temp[i] = new byte[data[i].length];
			for (int j = 0; j < data[i].length; j++) {
				temp[i][j] = (byte) data[i][j];
			}
		}
		return temp;
	}

	private static short[][] toShorts(byte[][] data) {
		short[][] temp = new short[data.length][];
		for (int i = 0; i < data.length; i++) {
			temp[i] = new short[data[i].length];
			for (int j = 0; j < data[i].length; j++) {
				temp[i][j] = (short) bToi(data[i][j]);
			}
		}
		return temp;
	}

	public static void addLine(int beginX, int beginY, int endX, int endY, byte anchor, int color,
			int dl) {
		// The end point travels in clipW/clipH, so it is cut to short.
		setDrawData(TYPE_LINE, beginX, beginY, 0, 0, endX, endY, dl, color, anchor, 0, null);
	}

	public static void addRect(float x, float y, int w, int h, boolean isFill, byte anchor,
			int color, int dl) {
		if (isDraw(x, y, w, h, anchor)) {
			byte fill = getIsFill(isFill);
			setDrawData(TYPE_RECT, x, y, 0, 0, w, h, dl, color, anchor, fill, null);
		}
	}

	public static void addColorString(String str, int x, int y, byte anchor, int color, int color2,
			int dl) {
		// The outline color is split into two shorts because clipX and clipY are short; drawMe
		// rebuilds it as clipX << 16 | clipY & 0xffff. For 0xff102030, szm is 0xff10 and sfm is
		// 0x2030, which reassemble to the same int. The mask stops a negative sfm from
		// sign-extending over the top half. color2 fills the text itself.
		short szm = (short)(color >>16 & 0xffff);
		short sfm = (short)(color & 0xffff);
		setDrawData(TYPE_COL_STRING, x, y, szm, sfm, 0, 0, dl, color2, anchor, 0, str);

	}

	public static void addImage(int path, int index, float x, float y, byte anchor, byte trans,
			int dl) {
		int _m = path * MAX + index;
		// The whole image is the clip, so the image must already be loaded, because its size is
		// read here.
		int w = getImage(_m).getWidth();
		int h = getImage(_m).getHeight();
		if (isDraw(x, y, w, h, anchor)) {
			setDrawData(TYPE_IMG, x, y, 0, 0, w, h, dl, _m, anchor, trans, null);
		}
	}

	public static void addImage(int path, int index, float x, float y, int clipX, int clipY,
			int clipW, int clipH, byte anchor, byte trans, int dl) {
		int _m = path * MAX + index;
		int w = clipW;
		int h = clipH;
		if (isDraw(x, y, w, h, anchor)) {
			setDrawData(TYPE_IMG, x, y, clipX, clipY, w, h, dl, _m, anchor, trans, null);
		}
	}

	public static void addImage(int path, int index, float x, float y, byte[] clips, byte anchor,
			byte trans, int dl) {
		int _m = path * MAX + index;
		// Clip bytes are read unsigned, so each value ranges 0..255.
		int clipX = bToi(clips[0]);
		int clipY = bToi(clips[1]);
		int w = bToi(clips[2]);
		int h = bToi(clips[3]);
		if (isDraw(x, y, w, h, anchor)) {
			setDrawData(TYPE_IMG, x, y, clipX, clipY, w, h, dl, _m, anchor, trans, null);
		}
	}


	public static void addImage(int path, int index, float x, float y, short[] clips, byte anchor,
			byte trans, int dl) {
		int _m = path * MAX + index;
		int clipX = clips[0];
		int clipY = clips[1];
		int w = clips[2];
		int h = clips[3];

		if (isDraw(x, y, w, h, anchor)) {
			setDrawData(TYPE_IMG, x, y, clipX, clipY, w, h, dl, _m, anchor, trans, null);
		}
	}
	
	public static void addImage(int path, int index, float x, float y, int[] clips, byte anchor,
			byte trans, int dl) {
		int _m = path * MAX + index;
		int clipX = clips[0];
		int clipY = clips[1];
		int w = clips[2];
		int h = clips[3];
		if (isDraw(x, y, w, h, anchor)) {
			setDrawData(Tools.TYPE_IMG, x, y, clipX, clipY, w, h, dl, _m, anchor, trans, null);
		}
	}

	public static void addMesh(int path, int index, int meshWidth, int meshHeight, float[] verts,
			int vertOffset, int[] colors, int colorOffset, int dl) {
		int _m = path * MAX + index;
		int _v = addArray(verts);
		int _c = addArray(colors);
		setDrawData(TYPE_MESH, meshWidth, meshHeight, _v, vertOffset, _c, colorOffset, dl, _m, LEFT_TOP, 0, null);
	}
	
	private static short[] getFrameSize(short[] data) {
		short[] temp = { data[0], data[1] };
		return temp;
	}
	
	private static short[] getFrameSize(byte[] data) {
		// Width and height come from the first two header bytes of a frame record.
		frameSize[0] = data[0];
		frameSize[1] = data[1];
		return frameSize;
	}

	private static void drawNum(Canvas g, Paint paint, int i, int index, int x, int y, int gap, int _w,
			byte anchor) {
		int j = 0;
		// Digits are collected least significant first: 305 gives a = {5, 0, 3} and j = 3. Ten
		// slots are enough for any int.
		int[] a = new int[10];
		do {
			a[j] = i % 10;
			i /= 10;
			j++;
		} while (i > 0);
		
		// Each glyph is the strip width divided by the glyph count: a 200-pixel strip of 10 glyphs
		// gives w = 20, and digit d is clipped from x = d*20.
		int w = getImage(index).getWidth() / _w;
		int h = getImage(index).getHeight();
		switch (anchor) {
		case Tools.LEFT_BOTTOM:
		case Tools.LEFT_TOP:
		case Tools.LEFT_VCENTER:
			// Left anchors draw from the most significant digit rightwards.
			for (int n = j - 1; n >= 0; n--) {
				drawClipImage(g, paint, index, x, y, a[n] * w, 0, w, h, anchor, 0);
				x += gap + w;
			}
			break;

		case Tools.CENTER:
		case Tools.HCENTER_BOTTOM:
		case Tools.HCENTER_TOP:
		case Tools.HCENTER_VCENTER:
			// Centered anchors move the start left by half the distance between the first and last
			// digit. Each digit is still placed with its own anchor, so the row ends up centered
			// on x. With 3 digits, w = 20 and gap = 2, x moves left by 22.
			x = x - ((j - 1) * (w + gap)) / 2;
			for (int n = j - 1; n >= 0; n--) {
				drawClipImage(g, paint, index, x, y, a[n] * w, 0, w, h, anchor, 0);
				x += gap + w;
			}
			break;
		case Tools.RIGHT_BOTTOM:
		case Tools.RIGHT_TOP:
		case Tools.RIGHT_VCENTER:
			// Right anchors draw the least significant digit first and step leftwards, so the last
			// digit sits at x. Other anchor codes draw nothing.
			for (int n = 0; n <= j - 1; n++) {
				drawClipImage(g, paint, index, x, y, a[n] * w, 0, w, h, anchor, 0);
				x -= gap + w;
			}
			break;
		}
	}

	/**
	 * 
	 * @param g: 画布
	 * @param p: 画笔
	 * @param imgIndex: 图片的索引
	 * @param x: 画图片的x坐标
	 * @param y: 画图片的y坐标
	 * @param clipX: 矩形的x坐标
	 * @param clipY: 矩形的y坐标
	 * @param clipW: 矩形的宽度，小于等于0时不绘制
	 * @param clipH: 矩形的高度
	 * @param align: 画图模式
	 * @param transform: 旋转，平移参数
	 */
	public static void drawClipImage(Canvas g, Paint p, int imgIndex, float x, float y,
			int clipX, int clipY, int clipW, int clipH, byte align, int transform) {
		Bitmap img = getImage(imgIndex);
		if (img == null) {
			System.out.println("img == nullimg == nullimg == nullimg == nullimg == nullimg == null");
			return;
		}
//		图片绘制大小有效
		if(clipW <=0 || clipH <= 0 || clipX < 0 || clipY < 0){
			return ;
		}
		if(clipX + clipW > img.getWidth()){
			clipW = img.getWidth() - clipX;
		}
		if(clipY + clipH > img.getHeight()){
			clipH = img.getHeight() - clipY;
		}
		// For transform codes from TRANS_CENTER up, width and height are swapped when anchoring.
		float rdx = getX(x, transform < Tools.TRANS_CENTER ? clipW : clipH, align);
		float rdy = getY(y, transform < Tools.TRANS_CENTER ? clipH : clipW, align);
		
		src.set(clipX, clipY, clipX + clipW, clipY + clipH);
		dst.set(rdx, rdy, clipW + rdx, clipH + rdy);
		
		//完全不用做处理的图片
		if(transform == TRANS_NONE){
			g.drawBitmap(img, src, dst, p);
		} else {
			// Other transforms pivot on the destination's top-left corner: the canvas is moved
			// there, transformed, moved back, and the bitmap is drawn at dst. For
			// TRANS_HORIZONTAL, a point at rdx+u maps to rdx+clipW-u, mirroring the image inside
			// its own box. TRANS_ROTATE maps local (u, v) to (clipH-v, u), a quarter turn that
			// covers clipH by clipW.
			g.save();
			//平移到指定位置
			g.translate(rdx, rdy);
			switch(transform){
				case TRANS_HORIZONTAL: {//水平翻转
					g.scale(-1, 1);
					g.translate(-clipW, 0);
					break;
				}
				case TRANS_VERTICAL:{//垂直翻转
					g.scale(1, -1);
					g.translate(0, -clipH);
					break;
				}
				case TRANS_CENTER:{//中心对称
					g.scale(-1, -1);
					g.translate(-clipW, -clipH);
					break;
				}
				case TRANS_ROTATE:{
					g.rotate(90);
					g.translate(0, -clipH);
					break;
				}
				case TRANS_ROTATE_H:{
					g.rotate(90);
					g.scale(1, -1);
					break;
				}
				case TRANS_ROTATE_C:{
					g.rotate(270);
					g.translate(-clipW, 0);
					break;
				}
				case TRANS_ROTATE_V:{
					g.rotate(90);
					g.scale(-1, 1);
					g.translate(-clipW, -clipH);
					break;
				}
			}
			g.translate(-rdx, -rdy);
			g.drawBitmap(img, src, dst, p);
			g.restore(); // 还原画布 
		}
		
	}

	public static int getRotate(int degrees) {
		// Adding 3600 keeps angles down to -3600 non-negative before the modulo: -90 becomes 3510,
		// then 270.
		return Math.abs((degrees + 3600) % 360);
	}

	public static void drawColorString(Canvas g, Paint paint, String str, float x, float y, byte anchor,
			int color) {
		// Text height is taken as the text size. The anchored point is treated as the top of the
		// text, and drawText gets y + h because it positions text by its baseline.
		int w = (int)paint.measureText(str);
		int h = (int)paint.getTextSize();
		x = (int)Tools.getX(x, w, anchor);
		y = (int)Tools.getY(y, h, anchor);
		
		paint.setColor(color);
		g.drawText(str, x, y + h, paint);
	}

	public static final boolean isDraw(float x, float y, int w, int h, byte anchor) {
		return true;
	}

	/**
	 * -1 marks each effect as off for drawMe.
	 */
	public static void reset(int index) {
		alpha[index] = -1;
		rotate[index] = -1;
		scale[index] = -1;
		skew[index] = -1;
		color[index] = -1;
	}

	private static int addArray(Object o) {
		// Returns the new element's position; the transform setters cast it to short.
		arrayV.addElement(o);
		return arrayV.size() - 1;
	}

	private static void setIndex() {
		// Records the slot in queue order, then advances curIndex, wrapping at MAX so slots are
		// reused in turn.
		drawObj[max_obj++] = (short) curIndex;
		if(++curIndex == MAX){
			curIndex = 0;
		}
			
	}

	private static void setDrawData(byte t, float _x, float _y, int cx, int cy, int cw, int ch,
			int dl, int ii, byte anchor2, int t2, String s) {
		// Every add method funnels here. The values are stored as given into the slot's parallel
		// arrays, where their meaning depends on t, and the slot is then queued.
		type[curIndex] = t;
		clipX[curIndex] = (short) cx;
		clipY[curIndex] = (short) cy;
		clipW[curIndex] = (short) cw;
		clipH[curIndex] = (short) ch;
		x[curIndex] = _x;
		y[curIndex] = _y;
		drawLevel[curIndex] = (short) dl;
		imgIndex[curIndex] = ii;
		anchor[curIndex] = anchor2;
		trans[curIndex] = (byte) t2;
		str[curIndex] = s;
		setIndex();
	}

	public static void drawRect(Canvas g, Paint p, int x, int y, int w, int h, boolean isFill,
			byte anchor, int color, int rotate, int centerX, int centerY) {
		// Draws immediately instead of queuing, and draws nothing for a zero or negative size. Its
		// anchors differ from getX/getY: BOTTOM lifts by h, and RIGHT moves up and left like
		// RIGHT_BOTTOM. A non-zero rotate turns the rectangle by that many degrees around
		// (centerX, centerY) inside a save/restore.
		if (w > 0 && h > 0) {
			switch (anchor) {
			case Tools.HCENTER_VCENTER:
			case Tools.CENTER:
				x -= w / 2;
				y -= h / 2;
				break;

			case Tools.RIGHT_TOP:
				x -= w;
				break;

			case Tools.LEFT_BOTTOM:
			case Tools.BOTTOM:
				y -= h;
				break;
			case Tools.RIGHT_BOTTOM:
			case Tools.RIGHT:
				x -= w;
				y -= h;
				break;
			}

			p.setColor(color);
			p.setStyle(isFill ? Paint.Style.FILL : Paint.Style.STROKE);
			if (rotate == 0) {
				g.drawRect(x, y, x + w, y + h, p);
			} else {

				g.save();
				g.rotate(rotate, centerX, centerY);
				g.drawRect(x, y, x + w, y + h, p);
				g.restore(); // 还原画布
			}

		}
	}
	/**
	 * 绘制索引为i的绘制对象
	 */
	public static void drawMe(Canvas g, Paint paint, int i) {
		// The paint is reset for each item, so styles and filters set for one item never carry
		// into the next.
		paint.reset();
		float __x = Tools.x[i] - Rank.offX;
		float __y = Tools.y[i] - Rank.offY;
		// A canvas save is taken only when the item changes the canvas matrix: frames, mesh
		// images, rotate, scale or skew. The restore at the end undoes it and resets the slot's
		// effects.
		boolean isSave = type[i] == TYPE_FRAME || type[i] == TYPE_MESHIMAGE || scale[i] != -1 || rotate[i] != -1 || skew[i] != -1 ;
		if(isSave){
			g.save();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
		}
		// Color and alpha only touch the paint, which the next item resets, so their slot values
		// are cleared here. Since -1 means off, opaque white can't be asked for as a tint, though
		// it would leave colors unchanged anyway.
		if(color[i] != -1){
			changeColor(paint, color[i]);
			color[i] = -1;
		}
		if(alpha[i] != -1){
			setAlpha(paint, alpha[i]);
			alpha[i] = -1;
		}
		
		// Rotate, then scale, then skew are applied to the canvas in turn, each around its own
		// pivot shifted by Rank.offX/offY.
		if(rotate[i] != -1){
			float[] frame = (float[])arrayV.elementAt(rotate[i]);
			setRotate(g, frame[0] - Rank.offX, frame[1] - Rank.offY,frame[2]);
		}
		if(scale[i] != -1){

			short[] frame = (short[])arrayV.elementAt(scale[i]);
			setScale(g, frame[0] - Rank.offX, frame[1] - Rank.offY,frame[2],frame[3]);
		}
		if(skew[i] != -1){
			short[] frame = (short[])arrayV.elementAt(skew[i]);
			setSkew(g, frame[0] - Rank.offX, frame[1] - Rank.offY,frame[2],frame[3]);
		}
		
		switch (type[i]) {
		
		case TYPE_MESHIMAGE:{
			// Vertices are used as given, with neither the Rank offset nor an anchor applied.
			float[] verts = (float[])arrayV.elementAt(clipX[i]);
			int meshW = clipW[i];
			int meshH = clipH[i];
			
			drawMeshImage(g, paint, imgIndex[i], meshW, meshH, verts);
			break;
		}
		case Tools.TYPE_IMG: {
			drawClipImage(g, paint, imgIndex[i], __x, __y, clipX[i], clipY[i], clipW[i], clipH[i], anchor[i],
					trans[i]);

			break;
		}
		case Tools.TYPE_ROUND_RECT: {
			float x = __x;
			float y = __y;
			int arcW = clipX[i];
			int arcH = clipY[i];
			int w = clipW[i];
			int h = clipH[i];

			x = Tools.getX(x, w, anchor[i]);
			y = Tools.getY(y, h, anchor[i]);
			rectf.set(x, y, x + w, y + h);
			paint.setColor(imgIndex[i]);
			paint.setStyle(trans[i] == ISFILL ? Paint.Style.FILL : Paint.Style.STROKE);
			g.drawRoundRect(rectf, arcW, arcH, paint);

			break;
		}
		case Tools.TYPE_RESTORE_CLIP: {
			g.restore();
			break;
		}
		case Tools.TYPE_CLIP: {
			// Saves, then replaces the clip; a later TYPE_RESTORE_CLIP item in draw order pops it.
			g.save();
			g.clipRect(__x, __y, __x + clipW[i], __y + clipH[i], Region.Op.REPLACE);
			break;
		}

		case Tools.TYPE_RECT: {
			float x = __x;
			float y = __y;
			int w = clipW[i];
			int h = clipH[i];
			
			x = Tools.getX(x, w, anchor[i]);
			y = Tools.getY(y, h, anchor[i]);

			paint.setColor(imgIndex[i]);
			paint.setStyle(trans[i] == ISFILL ? Paint.Style.FILL : Paint.Style.STROKE);
			g.drawRect(x, y, x + w, y + h, paint);

			break;
		}
		case Tools.TYPE_STRING: {
			// 22 is the default size; clipX and clipY carry the size and the bold flag from
			// addString.
			paint.setTextSize(22);
			if (clipX[i] != 0)
				paint.setTextSize(clipX[i]);
			if (clipY[i] != 0)
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			drawColorString(g, paint, str[i], (int) __x, (int) __y, anchor[i], imgIndex[i]);
			str[i] = null;

			break;
		}
		case Tools.TYPE_COL_STRING: {
			// The outline is four copies in the outline color, one pixel left, right, up and down,
			// with the fill copy drawn last on top. For HCENTER_VCENTER, y is lowered by half of
			// MyCanvas.strHeight.
			__y += anchor[i] == HCENTER_VCENTER ? MyCanvas.strHeight / 2 : 0;
			int stc = clipX[i] << 16 | clipY[i] & 0xffff;

			drawColorString(g, paint, str[i], __x - 1, __y, anchor[i], stc);
			drawColorString(g, paint, str[i], __x + 1, __y, anchor[i], stc);
			drawColorString(g, paint, str[i], __x, __y - 1, anchor[i], stc);
			drawColorString(g, paint, str[i], __x, __y + 1, anchor[i], stc);
			drawColorString(g, paint, str[i], __x, __y, anchor[i], imgIndex[i]);
			str[i] = null;

			break;
		}
		case Tools.TYPE_CHARS: {
			char[][] s = (char[][]) arrayV.elementAt(imgIndex[i]);
			int offx = clipW[i];
			int offy = clipH[i];
			int start = clipX[i];
			int end = clipY[i];
			int max = trans[i];
			
			// hx is the line start, hc the line number and th the column within the line.
			float hx = __x;
			int hc = 0;
			int th = 0;
			paint.setColor(imgIndex[i]);
			paint.setTextSize(22);
			for (int j = start; j < end; j++) {
				paint.setColor(getColor(s[1][j]));
				// With max == -1 (free layout), each '\\' moves to the next line, hc*offy below y,
				// and restarts the column without being drawn.
				if (max == -1) {
					if (s[0][j] == '\\') {
						hc++;
						th = 0;
						continue;
					}
					g.drawText(String.valueOf(s[0][j]), hx+th*offx, (hc * offy + __y), paint);
					th++;
					continue;
				}
				
				// Grid layout: characters are centered, max to a row, each row starting at the
				// same x. With offx = offy = 20, max 3, start 0 and end 5, j = 0 lands at hx-30 on
				// row 0, and j = 3 at hx+60-30-60 = hx-30 on row 1, 20 lower.
				paint.setTextAlign(Paint.Align.CENTER);
				g.drawText(""+s[0][j],hx+ j*offx-(offx*(end>=max?max:end)/2)+-(((j-start)/max)*offy*max), ((j-start)/max*offy)+__y, paint);
			}
			break;
		}
		case Tools.TYPE_ARC: {
			paint.setColor(imgIndex[i]);
			int arcW = clipX[i];
			int arcH = clipY[i];
			int w = clipW[i];
			int h = clipH[i];
			float x = __x;
			float y = __y;
			x = (int) Tools.getX(x, w, anchor[i]);
			y = (int) Tools.getY(y, h, anchor[i]);

						
			// A new RectF replaces the shared rectf field here.
			rectf = new RectF(x, y, x + w, y + h);
			paint.setStyle(trans[i] == ISFILL ? Paint.Style.FILL : Paint.Style.STROKE);
			
			g.drawArc(rectf, arcW, arcH, true, paint);

			break;
		}
		case Tools.TYPE_NUM: {
			int t = imgIndex[i];
			// w is the packed strip id and t the number, matching drawNum's order of number, then
			// image.
			int w = clipX[i];
			int gap = clipW[i];
			int numlen = clipH[i];
			drawNum(g, paint, t, w, (int) __x, (int) __y, gap, numlen, anchor[i]);
			break;
		}
		case Tools.TYPE_FRAME: {
			int _m = clipX[i];
			int _k = clipY[i];
			int _a = clipW[i];
			boolean ifm = trans[i] == 1;
			// The record's first two bytes give the width and height used to anchor the whole
			// frame.
			short[] frameSize = getFrameSize(((byte[][]) arrayV.elementAt(_m))[_a]);

			float m = getX(__x,frameSize[0], anchor[i]);
			float n = getY(__y,frameSize[1],anchor[i]);
			
			drawFrame(g, paint, imgIndex[i], (byte[][]) arrayV.elementAt(_m),
					(short[][]) arrayV.elementAt(_k), (int) m, (int) n, _a, ifm);
			break;
		}
		case Tools.TYPE_LINE: {
			float y = __y;
			// Both points are shifted by Rank.offX/offY.
			int endX = clipW[i] - Rank.offX;
			int endY = clipH[i] - Rank.offY;
			paint.setColor(imgIndex[i]);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			g.drawLine(__x, y, endX, endY, paint);
			break;
		}
		}
		// reset(i) clears rotate, scale and skew; when no save was taken, they were already -1.
		if(isSave){
			reset(i);
			g.restore();
		}
	}

	/**
	 * Tint for the current slot, applied through changeColor: 0 means grayscale and -1 means off.
	 */
	public static void setColor(int _v) {
		color[curIndex] = _v;
	}
	
	public static void setClip(Canvas g,int x,int y,int w,int h){
		g.clipRect(x, y, (x + w), (y + h));
	}

	public static void setAlpha(Paint p,int _v){
		// Converts a percentage to 0..255: 50 becomes 127.
		p.setAlpha(_v * 255 / 100);
	}
	
	public static void setRotate(Canvas g,float _px,float _py,float _v){
		// Translate, rotate and translate back, so the rotation turns around (_px, _py) instead of
		// the origin.
		g.translate(_px , _py );
		g.rotate(_v);
		g.translate( -_px , -_py );
	}
	public static void setScale(Canvas g,int _px,int _py,int _sx,int _sy){
		// Converts percentages to factors (150 becomes 1.5) and scales around the pivot.
		g.translate(_px , _py );
		g.scale(_sx / 100f, _sy / 100f);
		g.translate(-_px , -_py );
	}
	
	public static void setSkew(Canvas g,int _px,int _py,int _skx,int _sky){
		g.translate(_px , _py );
		g.skew(_skx / 100f, _sky / 100f);
		g.translate(-_px , -_py );
	}
	private static float getX(float x, int w, int anchor) {
		// Returns the left edge for a width and anchor: the HCENTER codes and CENTER subtract
		// half, with integer halving (21 gives 10), the RIGHT codes subtract all of it, and other
		// codes leave x as is.
		switch(anchor){
		case HCENTER_VCENTER:
		case CENTER:
		case HCENTER_BOTTOM:
		case HCENTER_TOP:{
			x -= w / 2;
			break;
		}
		case RIGHT_BOTTOM:
		case RIGHT_VCENTER:
		case RIGHT_TOP:{
			x -= w;
			break;
		}
		}
		return x;
	}

	private static float getY(float y, int h, int anchor) {
		// Returns the top edge: the VCENTER codes and CENTER subtract half the height, the _BOTTOM
		// codes and BOTTOM subtract all of it.
		switch(anchor){
		case LEFT_VCENTER:
		case HCENTER_VCENTER:
		case CENTER:
		case RIGHT_VCENTER:{
			y -= h / 2;
			break;
		}
		case HCENTER_BOTTOM:
		case LEFT_BOTTOM:
		case RIGHT_BOTTOM:
		case BOTTOM:{
			y -= h;
			break;
		}
		}
		return y;
	}
	
	public static void changeColor(Paint p,int col){
		// Tints through a color matrix: each channel, alpha included, is scaled by the matching
		// component of col divided by 255, so 0xff808080 roughly halves red, green and blue. A col
		// of 0 instead sets saturation to 0, giving grayscale. colorMatrix is shared and reset on
		// each call.
		int alf = col>>24&255;
		int rgb_r = col>>16&255;
		int rgb_g = col>>8&255;
		int rgb_b = col&255;
		colorMatrix.reset();
		if(col == 0){
			colorMatrix.setSaturation(0);
		} else {
			colorMatrix.setScale(rgb_r / 255f, rgb_g / 255f, rgb_b / 255f,alf/255f);
		}
	    p.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
	}
	
	private static boolean checkAnchor(int anchor, int key) {
		boolean flag = false;
		switch (key) {
		case 0:
			flag = (anchor >> 2 & 1) == 1;
			break;
		case 1:
			flag = (anchor >> 4 & 1) == 1;
			break;
		case 2:
			flag = (anchor & 1) == 1;
			break;
		case 3:
			flag = (anchor >> 5 & 1) == 1;
			break;
		case 4:
			flag = (anchor >> 1 & 1) == 1;
			break;
		case 5:
			flag = (anchor >> 3 & 1) == 1;
			break;
		}
		return flag;
	}

	/**
	 * 查询FS相应属性位是否开启
	 * 
	 * @param p
	 *            :为在payload中的FS
	 * @param n
	 *            :在第N位上
	 */
	public static boolean getProperties(short p, byte n) {
		// Tests bit n of p, counted from 0: p = 5 and n = 2 give true.
		return ((p >> n) & 1) == 1;
	}

	public short setProperties(short p, int n) {
		// Returns p with bit n set; p itself is unchanged.
		return (short)(p | (1 << n));
	}

	static void createImage(String[][] mName) throws IOException {
		// Each map row i gets group mapGroup+i, sized to its name list. Names are gathered without
		// duplicates, and the tile pack is read forward once in strOrder order, with the same skip
		// scheme as loadImages. Each decoded bitmap goes to setMapImage. An exception is printed
		// and leaves the later slots empty.
		Vector v = new Vector();
		for (int i = 0; i < mName.length; i++) {
			int len = mName[i].length;
			imgGroup[mapGroup + i] = new Bitmap[len];
			for (int j = 0; j < len; j++) {
				String imgName2 = mName[i][j];
				if(v.contains(imgName2)==false){
					v.addElement(imgName2);
				}
			}
		}

		// 把地图中所有图片名按小包中文件顺序排列;
		String[] allImg = new String[v.size()];
		v.copyInto(allImg);
		DataInputStream dis = Tools.openFile("images/" + "tile.pak");
		
		try (dis) {
			Data.openPack(dis);
			int[] tempIndex = Data.strOrder(Data.files, allImg);
			
			int skip = 0;
			for (int i = 0; i < tempIndex.length; i++) {
				int index = tempIndex[i];
				int pStart2 = (index == 0 ? 0 : Data.offsetArray[index - 1]);
				int pEnd2 = Data.offsetArray[index];
				int byteLen = pEnd2 - pStart2;

				byte[] imgData = new byte[byteLen];
				dis.skip(pStart2-skip);
				dis.read(imgData);

				Bitmap img = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
				setMapImage(mName, Data.files[tempIndex[i]], img);
				skip = Data.offsetArray[index];
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void setMapImage(String[][] imgName, String name, Bitmap b) {
		// The same Bitmap object goes into every map row that names it. break leaves only the
		// inner loop, so within a row only the first slot with that name is filled.
		for (int i = 0; i < imgName.length; i++) {
			for (int j = 0; j < imgName[i].length; j++) {
				if (name.equals(imgName[i][j])) {
					imgGroup[mapGroup + i][j] = b;
					break;
				}
			}
		}
	}

	public static int bToi(int i) {
		// Reads a byte as unsigned: -1 becomes 255, and 127 is unchanged.
		return i < 0 ? i + 256 : i;
	}

	static int getMotionValue(byte[] motion, int id) {
		int result;
		switch (id) {
		// A motion record packs its fields into bytes. Byte 0 is the id, read unsigned; byte 1
		// holds the transform in bits 0-1 and the delay in bits 2-7.
		case Tools.MOTION_ID:
			result = bToi(motion[0]);
			break;
		case Tools.MOTION_TRANS:
			result = motion[1] & 0x03;
			break;
		case Tools.MOTION_DELAY: {
			// The delay is sign-magnitude: bits 0-4 of the field give its size and bit 5 its sign.
			// Byte 1 = 0x8C gives field 0b100011, which is -3.
			int temp = (motion[1] >> 2) & 0x3F;
			int value = temp & 0x01F;
			int sign = (temp >> 5) & 0x01;
			result = sign == 0 ? value : -value;
			break;
		}
		case Tools.MOTION_OFF_LEFT:
		case Tools.MOTION_OFF_RIGHT:
		case Tools.MOTION_OFF_TOP:
		case Tools.MOTION_OFF_BOTTOM:
			long d0 = bToi(motion[2]);
			long d1 = bToi(motion[3]);
			long d2 = bToi(motion[4]);
			long d3 = bToi(motion[5]);
			long d4 = bToi(motion[6]);
			
			// Bytes 2-6 form a 40-bit value holding four 10-bit sign-magnitude offsets, left in
			// the top bits down to bottom in the lowest. The shift is 30 - offsetShift (the
			// subtraction binds before >>): 30 for left, 0 for bottom. A field of 0x205 has bit 9
			// set and magnitude 5, giving -5.
			long off = d0 << 32 | d1 << 24 | d2 << 16 | d3 << 8 | d4;
			int offsetShift = 10 * (id - MOTION_OFF_LEFT);
			int tmp = (int) (off >> 30 - offsetShift) & 0x3FF;		
			
			result = (tmp & 0x200) == 0 ? (tmp & 0x1FF) : -(tmp & 0x1FF);
			break;
		default:
			System.out.println("getMotionValue error!");
			// Unknown ids yield Integer.MAX_VALUE.
			result = Integer.MAX_VALUE;
		}
		return result;
	}

	static void drawAll(Canvas g, Paint p) {
		// Called once per frame: it groups and sorts the queue and draws layers 0 up to 8, so
		// later layers paint over earlier ones. It then empties the queue and arrayV; slot
		// contents are left for setDrawData to overwrite on reuse.
		sort();
		for (int i = 0; i < group.length; i++) {
			for (int j = 0; j < gIndex[i]; j++) {
				drawMe(g, p, group[i][j]);
			}
		}
		for (int i = 0; i < gIndex.length; i++) {
			gIndex[i] = 0;
		}
		max_obj = 0; // 把画的所有FS数清空,下次要绘制就从0开始

		arrayV.removeAllElements();
	}

	/**
	 * 把FS按绘制层级分组,并在组内排序
	 */
	private static void sort() {
		// Checking thresholds from the top puts each slot in the highest layer it reaches. A
		// negative drawLevel matches no threshold and is dropped from the frame.
		for (int i = 0; i < max_obj; i++) {
			for (int k=layer.length-1;k>=0;k--) {
				if(drawLevel[drawObj[i]]>=layer[k]){
					group[k][gIndex[k]]=drawObj[i];
					gIndex[k]++;
					break;
				}
			}
		}
		
		for (int g = 0; g < group.length; g++) {
			sortIngroup(group[g], gIndex[g]);
		}
	}

	private static void sortIngroup(short[] array, int max) {
		// 按绘制层级插入排序
		for (int i = 1; i < max; i++) {
			if (drawLevel[array[i]] < drawLevel[array[i-1]]) {
				short temp=array[i];
				int j=i-1;
				do {
					array[j+1]=array[j];
					j--;
				}while(j>=0 && drawLevel[temp]< drawLevel[array[j]]);
				array[j+1]=temp;
					
			}
		}
	}


	public static int getARGB(short aAndr, short gb) {
		// ORs gb, sign-extended to int, under aAndr shifted into the upper 16 bits.
		return aAndr<<16 | gb;
	}

	public static int getTransMode(short trans) {
		// Bits 12-14 of trans, 0..7.
		return (byte)((trans >> 12) & 0x07);
	}


	public static int getAngle(short anchorID) {
		// Low 12 bits, 0..4095; getDirId below takes bits 10-15 and getTileId the low 10 bits.
		return anchorID & 0xFFF;
	}

	public static int getDirId(short anchorID) {
		return (anchorID >> 10) & 0x3F;
	}
	
	public static int getTileId(short anchorID) {
		return anchorID & 0x3FF;
	}


	public static int getAlpha(short aAndr) {
		// Bits 8-15 of aAndr, 0..255.
		return  aAndr >> 8 & 0xFF;
	}
	
	public static void addMeshImage(int path, int index, int meshWidth, int meshHeight, float[] verts,
			int dl) {
		// The vertex array goes into arrayV with its index in clipX, and mesh width and height go
		// in clipW/clipH. The item is always anchored LEFT_TOP at 0,0.
		int _m = path * MAX + index;
		int v = addArray(verts);
		setDrawData(Tools.TYPE_MESHIMAGE, 0, 0, v, 0, meshWidth, meshHeight, dl, _m, Tools.LEFT_TOP, 0, null);
	}
	
	private static void drawMeshImage(Canvas g, Paint p, int imgId, int meshWidth, int meshHeight,
			float[] verts) {
		Bitmap img = getImage(imgId);
		
		if (img == null) {
			System.out.println("img == null!!!!!!!!!!!!!!!!");
		} else {
			// Canvas.drawBitmapMesh needs at least (meshWidth+1)*(meshHeight+1)*2 vertex values.
			g.drawBitmapMesh(img, meshWidth, meshHeight, verts, 0, null, 0, p);
		}
	}


	public static int nextInt(int max) {
		// The bound is inclusive: nextInt(5) gives 0..5, and 0 returns 0 without drawing a number.
		return max == 0 ? 0 : Math.abs(rnd.nextInt())%(max+1);
	}
	
	public static int nextInt(int min,int max) {
		// Reversed bounds are swapped and both ends are inclusive: nextInt(3, 1) gives 1..3.
		if (min > max) {
			int temp = min;
			min = max;
			max = temp;
		}
		return min==max ? min: Math.abs(rnd.nextInt()) % (max - min + 1) + min;
	}

	//用double计算,方便上层传递数据
	static double PPDistance(double pos1[], double pos2[]) {
	// Squared distance, with no square root; callers compare it with r*r.
	return (pos1[0] - pos2[0]) * (pos1[0] - pos2[0]) + (pos1[1] - pos2[1]) * (pos1[1] - pos2[1]);
	}
	
	/**
	 * 计算圆和矩形的碰撞检测
	 * 
	 * @param circle
	 *            ,:x,y,r,
	 * @param rect
	 *            ,:矩形中心x,y,宽,高
	 * @return :返回哪边碰撞,-1为未碰撞,0,1,2,3为中点上,右,下,左,4,5,6,7为左上角,右上,右下,左下
	 * 
	 *         实现方式为先判断边,再判断角,从0开始算
	 */
	static byte checkCircleAndRect(double[] circle, double rect[]) {
	// rect is centered: (x, y) is its middle. Sides are tested first. If the circle center lies
	// within the horizontal span and the vertical gap is less than h/2 + r, it hits top or bottom,
	// chosen by which side of y it is on (smaller y is up). Example: rect (100, 100, 40, 20) and
	// circle (110, 85, 6): 85 is 15 from 100, under 16, so HIT_SIDE_UP.
	double circleX = circle[0], circleY = circle[1], r = circle[2];
	double x = rect[0], y = rect[1], w = rect[2], h = rect[3];
	int isOnEdge = -1;
	if (circleX > (x - w / 2.0f) && circleX < (x + w / 2.0f) && (Math.abs(circleY - y) < (h / 2.0f + circle[2]))) {
	return circleY > y ? HIT_SIDE_DOWN : HIT_SIDE_UP;
	}
	if (circleY > (y - h / 2.0f) && circleY < (y + h / 2.0f) && (Math.abs(circleX - x) < (w / 2.0f + circle[2]))) {
	return circleX > x ? HIT_SIDE_RIGHT : HIT_SIDE_LEFT;
	}
	// Only when no side matches are the corners tried, in the order left-up, right-up, right-down,
	// left-down, by squared distance from the circle center.
	if (PPDistance(new double[] { circleX, circleY }, new double[] { x - w / 2.0f, y - h / 2.0f }) < r * r) {
	return HIT_CORNER_LEFTUP;
	}
	if (PPDistance(new double[] { circleX, circleY }, new double[] { x + w / 2.0f, y - h / 2.0f }) < r * r) {
	return HIT_CORNER_RIGHTUP;
	}
	if (PPDistance(new double[] { circleX, circleY }, new double[] { x + w / 2.0f, y + h / 2.0f }) < r * r) {
	return HIT_CORNER_RIGHTDOWN;
	}
	if (PPDistance(new double[] { circleX, circleY }, new double[] { x - w / 2.0f, y + h / 2.0f }) < r * r) {
	return HIT_CORNER_LEFTDOWN;
	}
	return (byte) isOnEdge;
	}
	
	public static boolean hit(int x,int y,int w,int h,int ox,int oy,int ow,int oh){
		// y and oy are bottom edges. Subtracting the heights turns them into tops before a strict
		// overlap test, so rectangles that only touch don't count.
		y = y - h;
		oy = oy - oh;
		return x < ox + ow && ox < x + w && y < oy + oh && oy < y + h;
	}
	public static boolean percent(int per){
		// nextInt(0, 99) is uniform over 100 values, so per works as a chance in percent: 0 or
		// less never passes, and 100 or more always does.
		int rnd = nextInt(0, 99);
		return rnd < per;
	}

	public static boolean inArea(int[] area,int[] point){
		// area is x, y, width, height; a point on the border counts as outside.
		return point[0] > area[0] && point[0] < area[0] + area[2] && point[1] > area[1] && point[1] < area[1] + area[3];
	}
	
	public static boolean rectAndCircle(int[] rect,int[] circle){
		// Tests only the four corners and the center of the rectangle against the circle (x, y,
		// r), returning true as soon as one lies strictly inside.
		int[][] point = new int[][]{
				{rect[0],rect[1]}, {rect[0]+rect[2],rect[1]}, {rect[0],rect[1]+rect[3]},
				{rect[0]+rect[2],rect[1]+rect[3]},{rect[0]+rect[2] / 2,rect[1]+rect[3] / 2}	};
		for(int i = 0; i < point.length; i++){
			int iSum = (circle[0] - point[i][0])*(circle[0] - point[i][0]) + (circle[1] - point[i][1])*(circle[1] - point[i][1]);
			boolean bhit = iSum < circle[2]*circle[2];
			if(bhit){
				return true;
			}
		}
		return false;
	}
}

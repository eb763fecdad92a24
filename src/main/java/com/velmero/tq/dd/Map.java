/*
 * Loads layered tile maps from data/map.pak and draws them through an off-screen bitmap that
 * serves as a wrap-around tile cache. createMap runs free, createMapBuff and loadMapDat in that
 * order. paint then calls drawMapBuffer, which redraws into the cache only the tile columns or
 * rows that the scroll offset newly exposes, then copies the cache to the screen in up to four
 * pieces. Map data, tile size and offsets are static and shared by every method. Tiles are stored
 * per layer in column-major order: index = column * mapSize_height + row.
 */
package com.velmero.tq.dd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.DataInputStream;
import java.io.IOException;

public final class Map {
	
	static byte[][] mData;
	static short[][] mProperties;
	static String[][] mName;
	static int mapSize_width, mapSize_height, mapW, mapH;
	/** 地图格子的宽度 */
	static byte tileWidth;
	/** 地图格子的高度 */
	static byte tileHeight;
	/** 横向拖动屏幕的位移 */
	static int setOffX;
	/** 纵向拖动屏幕的位移 */
	static int setOffY;
	/** 屏幕宽度* */
	static int screenWidth;
	static int offsetX;
	static int offsetY;
	/** 屏幕高度* */
	static int screenHeight;
	/** 存图层层数 */
	static int layer;
	static byte sceneState;
	static final byte SS_STOP = 0;
    static final byte SS_MOVE = 1;
	
	/**
	 * Maps draw level 0, 1 or 2 to 0, 1000 or 2000; any other value, negative ones included,
	 * yields 8000.
	 */
	public static short getLayer(int dl) {
		short layer = 0;
		switch (dl) {
		case 0:
			layer = 0;
			break;
		case 1:
			layer = 1000;
			break;
		case 2:
			layer = 2000;
			break;
		default:
			layer = 8000;
			break;
		}
		return layer;
	}
	
	/**
	 * The screen size must be set here before createMapBuff, since the cache dimensions are
	 * derived from it.
	 */
	public Map(int screenwidth, int screenheight) {
		screenWidth = screenwidth;
		screenHeight = screenheight;
		Map.setOff(0, 0);
	}

	/** 资源释放 */
	public void free() {
		// Dropping mapBuffer makes createMapBuff allocate a new cache, so createMap starts from a
		// fresh bitmap sized to the current screen.
		mapBuffer = null;
		mData = null;
		mProperties = null;
		mName = null;
		System.gc();
	}
	
	public void createMap(String mapDat, String decDat) throws IOException {
		free();// 先释放内存
		// createMapBuff sets tileWidth and tileHeight to 48 to size the cache; loadMapDat then
		// overwrites them with the values read from the file.
		createMapBuff();
		loadMapDat(mapDat);
		offsetY = 0;
		offsetX = 0;
	}

	/** 加载地图数据 */
	void loadMapDat(String mapDat) throws IOException {
		loadMap(mapDat);
		Tools.createImage(mName);
	}

	/** Read map file */
	public void loadMap(String name) throws IOException {
		int i, j;
		int len;
		DataInputStream dis = null;
		// The pak is searched for the entry called name. A result of -1 means it is absent, and
		// then the stream is only closed.
		dis = Tools.openFile("data/map.pak");
		byte[] names;
		int filepos = Data.searchFile(dis, name);
		try {
			if (filepos != -1) {
				// The layer count and each layer's width and height go through bToi, so bytes 128
				// to 255 read as unsigned; tile width and height stay signed bytes. Each layer
				// overwrites mapSize_width, mapSize_height and the tile size, so after the loop
				// they hold the last layer's values.
				layer = bToi(dis.readByte());
				mData = new byte[layer][];
				mProperties = new short[layer][];
				mName = new String[layer][];
				for (i = 0; i < layer; i++) {
					/** 地图总宽度 */
					mapSize_width = bToi(dis.readByte());
					/** 地图总高度 */
					mapSize_height = bToi(dis.readByte());
					tileWidth = dis.readByte();
					// 格子高度
					tileHeight = dis.readByte();
					/** 地图像素尺寸宽 */
					mapW = mapSize_width * tileWidth;

					/** 地图像素尺寸高 */
					mapH = mapSize_height * tileHeight;

					/** 地图数组长度 */
					int size = mapSize_width * mapSize_height;
					mData[i] = new byte[size];
					dis.read(mData[i]);

					/** 读取属性 */
					len = dis.readShort();
					mName[i] = new String[len];
					mProperties[i] = new short[len];

					for (j = 0; j < len; j++) {
						/** 属性长度 */
						int nameLen = dis.readByte();
						names = new byte[nameLen];
						dis.read(names);
						mName[i][j] = new String(names);
						mProperties[i][j] = dis.readShort();
					}
				}
				dis.close();
			} else {
				System.out.println("/data/map.pak文件不在~~~~");
				dis.close();
			}
		} catch (IOException e) {
			System.out.println("************* Read Map Error !!! ******************");
		}
	}

	// 把某一坐标点转换为它对应的图块中心点坐标
	static int getFullTileX(int x) {
		// Integer division snaps to the tile, then half a tile is added: with tileWidth 48, x =
		// 100 gives 2*48 + 24 = 120.
		return (x / tileWidth) * tileWidth + tileWidth / 2;
	}

	// 把某一坐标点转换为它对应的图块中心点坐标
	static int getFullTileY(int y) {
		return (y / tileHeight) * tileHeight + tileHeight / 2;
	}

	/** 绘制地图(含有拖动效果) */
	public void paint(Canvas g, Paint p, int l) {
		if (mData != null) {
			drawMapBuffer(g, p, setOffX + l, setOffY);
			drawMapFG();// 绘制前景
		}
	}

	/** Grid */
	public void drawMapGrid(int px, int py, int color, boolean scroll) {
		if (scroll) {
			// With scroll set, the grid is added only when gameTime is odd, so it appears on
			// alternate ticks.
			if (MyCanvas.gameTime % 2 == 0) {
				return;
			}
		}
		int numw = mapW / px + 1;
		int numh = mapH / py + 1;
		int i;
		// Only every other stripe is added, stepping by twice the cell size: with px 48 and mapW
		// 480, numw is 11 and six columns start at x 0, 96, 192, 288, 384 and 480.
		for (i = 0; i < numw / 2 + 1; i++) {
			Tools.addRect(0 + i * px * 2, 0, px, mapH, false, (byte) 0, color, 0);
		}
		for (i = 0; i < numh / 2 + 1; i++) {
			Tools.addRect(0, 0 + i * py * 2, mapW, py, false, (byte) 0, color, 0);
		}
	}

	/** 绘制地图底图 */
	public void drawMapBG(Canvas g, Paint p) {
		p.setColor(Color.BLACK);
		g.drawRect(0, 0, MyCanvas.SCREEN_WIDTH, MyCanvas.SCREEN_HEIGHT, p);
	}

	/** 绘制地图前景 */
	public void drawMapFG() {
	}

	/** 绘制两边黑框 */
	private void drawBlackSide() {
		// Half the spare space on each axis becomes a black bar on both sides at level 3000; with
		// screenWidth 480 and mapW 384, tempw is 48. No bar is added on an axis where the map
		// fills or exceeds the screen.
		int tempw = (screenWidth - mapW) / 2;
		int temph = (screenHeight - mapH) / 2;
		if (tempw > 0) {
			Tools.addRect(setOffX, setOffY, tempw, screenHeight, true, (byte) 0, Color.BLACK, 3000);
			Tools.addRect(setOffX + tempw + mapW, setOffY, tempw, screenHeight, true, (byte) 0, Color.BLACK, 3000);
		}
		if (temph > 0) {
			Tools.addRect(setOffX, setOffY, screenWidth, temph, true, (byte) 0, Color.BLACK, 3000);
			Tools.addRect(setOffX, setOffY + mapH + temph, screenWidth, temph, true, (byte) 0, Color.BLACK, 3000);
		}
	}

	/** 设置偏移量 */
	public static void setOff(int x, int y) {
		setOffX = x;
		setOffY = y;
	}

	// 是否可以走
	public boolean canRun(int x, int y) {
		return true;
	}

	/** 读取坐标处的地图数据，越界返回-1 */
	public static byte inMapData(int _x, int _y, int l) {
		// Column times column height plus row gives the column-major index: with tileWidth 48,
		// mapSize_height 15 and point (100, 50), n = 2*15 + 1 = 31. The row check stops a y past
		// the bottom from spilling into the next column. A -1 result means either out of range or
		// a cell cleared by setMapData.
		int n = _x / tileWidth * mapSize_height + _y / tileHeight;
        byte temp=-1;
        if(n>=0&&n<mData[l].length&&_y/tileHeight<mapSize_height){
            temp=mData[l][n];
        }
		return temp;
	}

	/** 设置地图数据 */
	public static void setMapData(int _x, int _y, int l) {
		// Uses the same indexing as inMapData but with no bounds check, so the point must lie
		// inside layer l or an exception is thrown. The cell becomes -1 and then reads as empty.
		int n = _x / tileWidth * mapSize_height + _y / tileHeight;
		mData[l][n] = -1;
	}

	public static int getTrans(int data) {// 高两位
		// Takes bits 7 and 6 of a tile byte; the mask removes sign extension, so a byte 0xC5
		// passed as a negative int still gives 3.
		return (data >> 6) & 0x3;
	}

	public static int get2nd(int data) {// 第二高位
		// Shifting left one and then right seven leaves bit 6 of the value in bit 0.
		return (((data << 1) >> 7) & 0x1);
	}

	public static int getLow(int data) {
		// Keeps the low six bits, the tile image index, in the range 0 to 63.
		return data & 0x3F;
	}

	static int bToi(byte temp) {
		// Adds 256 to negative bytes, so -1 reads as 255.
		int tt = temp;
		if (temp < 0) {
			tt += 256;
		}
		return tt;
	}

	/** Get tile index on map array */
	public static int getIndex(int data) {
		return data & 0x3F;
	}

	/** Get tile index by offset x on map array */
	public int getIndex(int x, int y, int l) {
		// For an out-of-range point inMapData returns -1, which masks to 63 here.
		return getIndex(Map.inMapData(x, y, l));
	}

	/** 图块是否需要绘制：有数据返回0，否则返回-1 */
	private int repaint(int data, int l) {
		if (data != -1) {
			return 0;
		}
		return -1;
	}

	/** 绘制地图瓦片 */
	public void drawTile() {
		Engine.drawColorScreenBG(Color.BLACK, 0);

		// n is the index of the top-left visible tile. nw and nh add two tiles of margin so that
		// partly shown edge tiles are covered.
		int n = setOffX / tileWidth * mapSize_height + setOffY / tileHeight;
		int nw = screenWidth / tileWidth + 2;
		int nh = screenHeight / tileHeight + 2;
		for (int j = 0; j < nw; j++) {
			int s = n + j * mapSize_height;
			for (int i = s; i < s + nh; i++) {
				// The length of layer 0 serves as the bound for every layer.
				if (i >= mData[0].length||i<0) {
					continue;
				}
				int x = offsetX + i / mapSize_height * tileHeight;
				int y = offsetY + i % mapSize_height * tileWidth;
				// Layers are queued in order at level 0 under image group Tools.mapGroup + k;
				// cells holding -1 are not queued.
				for (int k = 0; k < layer; k++) {
					int dataTemp = getLow(mData[k][i]);
					switch (repaint(mData[k][i], k)) {// 在此判断是否绘制
					case 0:
						int lev = 0;
						Tools.addImage(Tools.mapGroup + k, dataTemp, x, y, 0, 0, tileWidth, tileHeight, (byte) 0, (byte) Map.getTrans(mData[k][i]), lev);
						break;
					case -1:
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * mapBuffer is a cache addressed modulo its size, and the last fields hold the inclusive tile
	 * column and row range it currently contains.
	 */
	Bitmap mapBuffer;
	int bufferWidth;
	int bufferHeight;
	int lastStartX;
	int lastStartY;
	int lastEndX;
	int lastEndY;
	boolean isBufferNull;// 是否第一次画;
	Canvas bufferG;

	void createMapBuff() {
		// isBufferNull makes the next drawMapBuffer repaint the whole visible range, even when an
		// existing bitmap is reused.
		isBufferNull = true;
		if (mapBuffer == null) {
			tileWidth=48;
			tileHeight=48;
			// The cache covers the screen rounded up to whole tiles plus one extra tile each way:
			// a 480 by 800 screen with 48-pixel tiles gives 11*48 = 528 by 18*48 = 864.
			bufferWidth = ((screenWidth + tileWidth - 1) / tileWidth + 1) * tileWidth;
			bufferHeight = ((screenHeight + tileHeight - 1) / tileHeight + 1) * tileHeight;
			mapBuffer = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.RGB_565);
			bufferG = new Canvas(mapBuffer);
		}
	}

	void drawBuffer(Canvas g, int clipX, int clipY, int clipW, int clipH, int x, int y) {
		if (mapBuffer != null) {
			// Clips to the destination rectangle and shifts the bitmap so that cache point (clipX,
			// clipY) lands at screen point (x, y).
			Map.setClip(g, x, y, clipW, clipH);
			g.drawBitmap(mapBuffer, x - clipX, y - clipY, null);
			Map.restoreClip(g);
		} else {
			Map.setClip(g, 0, y, screenWidth, screenHeight);
		}
	}

	void drawMapBuffer(Canvas g, Paint p, int setOffX, int setOffY) {
		// These parameters shadow the static offsets, and paint passes setOffX plus l. endX and
		// endY are inclusive and can reach one tile past the screen edge.
		int startX = setOffX / tileWidth;
		int endX = startX + (screenWidth + tileWidth - 1) / tileWidth;
		int startY = setOffY / tileHeight;
		int endY = startY + (screenHeight + tileHeight - 1) / tileHeight;
		if (isBufferNull) {
			isBufferNull = false;
			updateBuffer(bufferG, p,startX, startY, endX, endY);
			lastStartX = startX;
			lastStartY = startY;
			lastEndX = endX;
			lastEndY = endY;
		}
		// Only newly exposed columns are redrawn. Scrolling right from columns 3-13 to 4-14
		// repaints lastEndX + 1 to endX, which is column 14; scrolling left repaints startX to
		// lastStartX - 1. Rows below follow the same rule over the updated column range.
		if (lastStartX != startX) {
			int tmp1;
			int tmp2;
			if (lastStartX < startX) {
				tmp1 = lastEndX + 1;
				tmp2 = endX;
			} else {
				tmp1 = startX;
				tmp2 = lastStartX - 1;
			}
			updateBuffer(bufferG, p,tmp1, startY, tmp2, endY);
			lastStartX = startX;
			lastEndX = endX;
		}
		if (lastStartY != startY) {
			int tmp1;
			int tmp2;
			if (lastStartY < startY) {
				tmp1 = lastEndY + 1;
				tmp2 = endY;
			} else {
				tmp1 = startY;
				tmp2 = lastStartY - 1;
			}
			updateBuffer(bufferG, p,startX, tmp1, endX, tmp2);
			lastStartY = startY;
			lastEndY = endY;
		}

		// t1 and t2 give the screen's top-left corner inside the cache, and t3 and t4 its
		// bottom-right. When t3 <= t1 or t4 <= t2, the view wraps past the cache edge and is drawn
		// in two or four pieces. With bufferWidth 528, screenWidth 480 and setOffX 100, t1 is 100
		// and t3 is 52. So 428 pixels come from cache x 100, and the last 52 come from cache x 0,
		// placed at screen x 428.
		int t1 = setOffX % bufferWidth;
		int t2 = setOffY % bufferHeight;
		int t3 = (screenWidth + setOffX) % bufferWidth;
		int t4 = (screenHeight + setOffY) % bufferHeight;

		if (t3 > t1) {
			if (t4 > t2) {
				drawBuffer(g, t1, t2, screenWidth, screenHeight, 0, 0);
			} else {
				drawBuffer(g, t1, t2, screenWidth, screenHeight - t4, 0, 0);
				drawBuffer(g, t1, 0, screenWidth, t4, 0, screenHeight - t4);
			}
		} else {
			if (t4 > t2) {
				drawBuffer(g, t1, t2, screenWidth - t3, screenHeight, 0, 0);
				drawBuffer(g, 0, t2, t3, screenHeight, screenWidth - t3, 0);
			} else {
				drawBuffer(g, t1, t2, screenWidth - t3, screenHeight - t4, 0, 0);
				drawBuffer(g, t1, 0, screenWidth - t3, t4, 0, screenHeight - t4);
				drawBuffer(g, 0, t2, t3, screenHeight - t4, screenWidth - t3, 0);
				drawBuffer(g, 0, 0, t3, t4, screenWidth - t3, screenHeight - t4);
			}
		}
	}

	void updateBuffer(Canvas g, Paint p, int startX, int startY, int endX, int endY) {
		int mapIndex, dataTemp, transData;
		int x, y;
		// Each tile goes to its map pixel position modulo the cache size, so its cache slot is
		// fixed and single rows or columns can be replaced without moving the rest.
		y = tileHeight * startY % bufferHeight;
		for (int i = startY; i <= endY; i++) {
			x = tileWidth * startX % bufferWidth;
			for (int j = startX; j <= endX; j++) {
				for (int k = 0; k < layer; k++) {
					mapIndex = inMapData(j * tileWidth, i * tileHeight, k);
					dataTemp = getIndex(mapIndex);
					transData = Map.getTrans(mapIndex);
					// Cells with data are drawn on every layer with image id (mapGroup + k) * 400
					// plus the tile index. Empty cells are filled black only on layer 0, so an
					// empty cell on an upper layer leaves what is below it.
					if ((byte) mapIndex != -1) {
						Map.setClip(g, x, y, tileWidth, tileHeight);
						Tools.drawClipImage(g, p, (Tools.mapGroup + k) * 400 + dataTemp, x, y, 0, 0, tileWidth, tileHeight, (byte) 0, transData);
						Map.restoreClip(g);
					} else if ((byte) mapIndex == -1 && k == 0) {
						Map.setClip(g, x, y, tileWidth, tileHeight);
						p.setColor(Color.BLACK);
						g.drawRect(x, y, x + tileWidth, y + tileHeight, p);
						Map.restoreClip(g);
					}
				}
				x += tileWidth;
				if (x >= bufferWidth) {
					x -= bufferWidth;
				}
			}
			y += tileHeight;
			if (y >= bufferHeight) {
				y -= bufferHeight;
			}
		}
	}

	
	/**
	 * Each setClip saves canvas state that restoreClip must pop, so the two calls have to stay
	 * paired.
	 */
	public static void setClip(Canvas canvas, int x, int y, int width, int height) {
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
	}
	
	public static void restoreClip(Canvas canvas) {
		canvas.restore();
	}
	
}

/*
 * Reads the game's binary resource packs into static arrays and offers helpers for reading short
 * tables and splitting text. openPack parses a pack header into the shared files and offsetArray
 * fields. The loaders then walk the entries, parse each with getSpecialData, and store the results
 * under the entry's numeric name. Each loader sets files and offsetArray back to null when it is
 * done, so a pack's header is only valid until the next load. The class also holds fixed tables of
 * constants.
 */
package com.velmero.tq.dd;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Data {
	public static final byte PERFRAME = 24;
	public static final byte EMPTY = -1;
	public static final byte B_ID = 0;
	public static final byte B_MODE = 1;
	public static final byte B_HP = 2;
	public static final byte B_ADDX = 3;
	public static final byte B_ADDY = 4;
	public static final byte B_W = 5;
	public static final byte B_H = 6;
	static final byte DATA_CLIP = 0;
	static final byte DATA_FRAME = 1;
	static final byte DATA_MOTION = 2;
	static final byte DATA_OFFSET = 3;
	/**
	 * Filled by openPack: the entry names and, per entry, the offset where that entry ends,
	 * counted from the end of the header. Entry i therefore starts at offsetArray[i-1], or at 0
	 * for the first entry.
	 */
	static String[] files;
	static int[] offsetArray;

	static short[][][] spriteClipData;
	static byte[][][] spriteFrameData;
	static byte[][][][] spriteMotionData;

	static short[][][] effectClipData;
	static byte[][][] effectFrameData;
	static byte[][][][] effectMotionData;
	static short[][] brickData;
	static final short L_BG = 0;
	static final short L_ROLE = 1000;
	static final short L_EFFECT = 2000;
	static final short L_FG = 3000;
	static final short L_MASK = 4000;
	static final short L_INTERFACE = 5000;
	static final short L_TALK = 6000;
	static final short L_INFO = 7000;
	static final short L_MAX = 8000;

	static short[][] buttonData = { { 372, 720, 65, 65 }, { 177, 466, 126, 108 }, { 152, 720, 65, 65 }, { 262, 720, 65, 65 }, { 42, 720, 65, 65 }, { 8, 8, 50, 50 }, { 23, 303, 53, 57 }, { 404, 303, 53, 57 }, { 122, 178, 252, 235 }, { 368, 700, 87, 81 }, { 26, 124, 128, 128 }, { 176, 124, 128, 128 }, { 326, 124, 128, 128 }, { 26, 304, 128, 128 }, { 176, 304, 128, 128 }, { 326, 304, 128, 128 }, { 26, 484, 128, 128 }, { 176, 484, 128, 128 }, { 326, 484, 128, 128 }, { 368, 702, 87, 81 }, { 418, 12, 62, 57 }, { 137, 317, 207, 58 }, { 137, 387, 207, 58 }, { 137, 457, 207, 58 }, { 136, 550, 207, 58 }, { 15, 660, 207, 58 }, { 256, 660, 207, 58 }, { 136, 505, 207, 58 }, { 15, 730, 207, 58 }, { 256, 730, 207, 58 }, { 16, 87, 217, 82 }, { 248, 87, 217, 82 }, { 16, 181, 217, 82 }, { 248, 181, 217, 82 }, { 16, 275, 217, 82 }, { 248, 275, 217, 82 }, { 16, 369, 217, 82 }, { 248, 369, 217, 82 }, { 16, 463, 217, 82 }, { 248, 463, 217, 82 }, { 16, 557, 217, 82 }, { 248, 557, 217, 82 }, { 418, 12, 62, 57 }, { 177, 680, 126, 108 }, { 400, 720, 80, 80 }, { 400, 720, 80, 80 }, { 0, 12, 62, 57 }, { 62, 4, 40, 40 }, { 0, 0, 480, 800 }, { 0, 0, 480, 800 }, { 0, 12, 62, 57 }, { 136, 550, 207, 58 }, { 417, 745, 53, 57 }, { 430, 5, 50, 50 }, { 0, 80, 480, 720 }, { 134, 474, 50, 50 }, { 92, 491, 50, 50 }, { 39, 481, 50, 50 }, { 171, 488, 50, 50 }, { 121, 463, 50, 50 }, { 150, 446, 50, 50 }, { 81, 474, 50, 50 }, { 74, 450, 50, 50 }, { 109, 446, 50, 50 }, { 46, 468, 50, 50 }, { 157, 450, 50, 50 }, { 37, 457, 50, 50 }, { 135, 460, 50, 50 }, { 160, 480, 50, 50 } };

	static void freeSpriteData() {
		spriteClipData = null;
		spriteFrameData = null;
		spriteMotionData = null;
	}

	static void freeEffectData() {
		effectClipData = null;
		effectFrameData = null;
		effectMotionData = null;
	}

	/**
	 * The sprite arrays are allocated only once, sized by the largest numeric entry name. Entries
	 * are then read in ascending file order, so the stream only ever moves forward.
	 */
	static void loadSpriteData() {
		DataInputStream is = Tools.openFile("gameRes/res_0.d");
		try {
			openPack(is);
			if (spriteClipData == null) {
				int len = getPackLen(files);
				spriteClipData = new short[len][][];
				spriteFrameData = new byte[len][][];
				spriteMotionData = new byte[len][][][];
			}
			String[] sprite = new String[spriteClipData.length];
			for (int k = 0; k < sprite.length; k++) {
				sprite[k] = String.valueOf(k);
			}
			// The wanted names are 0 to length-1, so every numeric entry that fits the arrays is
			// loaded.
			int[] order = strOrder(files, sprite);
			int skip = 0;
			for (int i = 0; i < order.length; i++) {
				int index = order[i];
				int pos = Integer.parseInt(files[index]);
				// Skips from the end of the last entry read to the start of this one. This assumes
				// getSpecialData stopped exactly at that entry's end offset. For example, with
				// offsets {40,90,150} and entries 0 and 2: the first skip is 0, skip becomes 40,
				// and the next skip is offsetArray[1]-40=50.
				is.skip((index == 0 ? 0 : offsetArray[index - 1]) - skip);
				Object[] obj = getSpecialData(is);
				spriteClipData[pos] = ((short[][]) obj[0]);
				spriteFrameData[pos] = ((byte[][]) obj[1]);
				spriteMotionData[pos] = ((byte[][][]) obj[2]);
				skip = offsetArray[index];
			}
			is.close();
		} catch (Exception e) {
			System.out.println("read sprite.pak error!");
			e.printStackTrace();
		}
		files = null;
		offsetArray = null;
	}

	/**
	 * Reads the effect entries one after another with no skipping, so they must lie back to back
	 * in header order. Any exception is swallowed, which leaves the arrays partly filled.
	 */
	static void loadEffData() {
		DataInputStream is = Tools.openFile("gameRes/res_1.d");
		try {
			openPack(is);
			if (effectClipData == null) {
				int len = getPackLen(files);
				effectClipData = new short[len][][];
				effectFrameData = new byte[len][][];
				effectMotionData = new byte[len][][][];
			}
			// Each entry's name is parsed as the slot index it is stored under.
			for (int i = 0; i < files.length; i++) {
				Object[] obj = getSpecialData(is);
				int index = Integer.parseInt(files[i]);
				effectClipData[index] = ((short[][]) obj[0]);
				effectFrameData[index] = ((byte[][]) obj[1]);
				effectMotionData[index] = ((byte[][][]) obj[2]);
			}
			is.close();
		} catch (Exception e) {
		}
		files = null;
		offsetArray = null;
	}

	/**
	 * Walks the entries in header order. The "sms" entry is parsed in place and every other entry
	 * is skipped by its length.
	 */
	static void loadDB() {
		DataInputStream is = Tools.openFile("gameRes/access.d");
		try {
			openPack(is);
			for (int i = 0; i < files.length; i++)
				if (files[i].equals("sms")) {
					// No skip follows, so initSMS must consume exactly the bytes of this entry.
					initSMS(is);
				} else {
					int prev = i == 0 ? 0 : offsetArray[i - 1];
					is.skip(offsetArray[i] - prev);
				}
			is.close();
		} catch (Exception e) {
		}
		files = null;
		offsetArray = null;
	}

	/**
	 * Record layout: a short count, then for each record a short-length UTF-8 string, an int, and
	 * two more short-length UTF-8 strings. PPData is sized here but not filled.
	 */
	static void initSMS(DataInputStream dis) {
		try {
			short len = dis.readShort();
			Message.PPData = new byte[len];
			Message.PPContext = new String[len];
			Message.reBuy = new byte[len];
			Message.PPName = new String[len];
			Message.PPInfo = new String[len];
			for (int i = 0; i < len; i++) {
				byte[] strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				Message.PPContext[i] = new String(strBuff, "UTF-8");
				
				// Stored as a byte, so only the low 8 bits of the int are kept.
				Message.reBuy[i] = (byte) dis.readInt();
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				Message.PPName[i] = new String(strBuff, "UTF-8");
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				Message.PPInfo[i] = new String(strBuff, "UTF-8");
				System.out.println("Message.PPContext[" + i + "]::" + Message.PPContext[i]);
				System.out.println("Message.reBuy[" + i + "]::" + Message.reBuy[i]);
				System.out.println("Message.PPName[" + i + "]::" + Message.PPName[i]);
				System.out.println("Message.PPInfo[" + i + "]::" + Message.PPInfo[i]);
			}
		} catch (Exception e) {
			System.out.println("sms data error!");
		}
	}

	/**
	 * Header layout: a short that must equal 'A', a short entry count, each name as a one-byte
	 * length (so at most 255 bytes) followed by UTF-8 bytes, then one int offset per entry. On
	 * success the stream is left at the first entry's data. On a bad header it returns -1 and
	 * leaves files and offsetArray unchanged.
	 */
	public static int openPack(DataInputStream is) throws Exception {
		if ((char) is.readShort() == 'A') {
			int len = is.readShort();
			files = new String[len];
			offsetArray = new int[len];
			for (int i = 0; i < len; i++) {
				int nameLen = is.read();
				byte[] contentBuff = new byte[nameLen];
				is.read(contentBuff);
				files[i] = (new String(contentBuff, "UTF-8"));
			}
			for (int i = 0; i < len; i++) {
				offsetArray[i] = is.readInt();
			}
			return len;
		}
		System.out.println("file format error");
		return -1;
	}

	/**
	 * Every name must be an integer or parseInt throws. An empty list gives 1.
	 */
	static int getPackLen(String[] files) {
		int max = 0;
		for (int i = 0; i < files.length; i++) {
			int v = Integer.parseInt(files[i]);
			if (v > max) {
				max = v;
			}
		}
		return max + 1;
	}

	/**
	 * Collects the model index of every model name equal to a wanted name, duplicates included,
	 * then sorts those indices ascending. Example: model {"3","0","2"} with wanted
	 * {"0","1","2","3"} collects 1,2,0 and returns {0,1,2}.
	 */
	static int[] strOrder(String[] model, String[] wanted) {
		Vector v = new Vector();
		for (int i = 0; i < wanted.length; i++) {
			for (int j = 0; j < model.length; j++) {
				if (Integer.parseInt(model[j]) == Integer
						.parseInt(wanted[i])) {
					v.addElement("" + j);
				}
			}
		}
		int[] index = new int[v.size()];
		for (int i = 0; i < index.length; i++) {
			index[i] = Integer.parseInt(v.elementAt(i).toString());
		}
		// Exchange sort using an XOR swap. It is valid here because i and j are always different
		// positions.
		for (int i = 0; i < index.length; i++) {
			for (int j = i + 1; j < index.length; j++) {
				if (index[i] > index[j]) {
					index[i] ^= index[j];
					index[j] ^= index[i];
					index[i] ^= index[j];
				}
			}
		}
		return index;
	}

	/**
	 * Returns the length of the first entry named exactly name and leaves the stream at that
	 * entry's start. It returns -1 if there is no such entry or on any error. Example: offsets
	 * {40,90} and a match at index 1 skip 40 and return 50.
	 */
	public static int searchFile(DataInputStream is, String name) {
		int len;
		try {
			openPack(is);
			int index = -1;
			for (int i = 0; i < files.length; i++) {
				if (!(files[i].equals(name))) {
					continue;
				}
				index = i;
				break;
			}
			if (index == -1) {
				return -1;
			}
			int prev = index == 0 ? 0 : offsetArray[index - 1];
			len = offsetArray[index] - prev;
			is.skip(prev);
			return len;
		} catch (Exception e) {
			len = -1;
		}
		return len;
	}

	/**
	 * A byte section count, then each section is tagged by a two-byte char. A tag not listed reads
	 * nothing more, so the following bytes are read as the next tag. Slots for sections that are
	 * absent stay null.
	 */
	public static Object[] getSpecialData(DataInputStream is) throws Exception {
		byte len = is.readByte();
		Object[] obj = new Object[4];
		for (int i = 0; i < len; i++) {
			char flag = is.readChar();
			switch (flag) {
			case 'c':
				obj[0] = readClipData(is);
				break;
			case 'f':
				obj[1] = readFrameData(is);
				break;
			case 'm':
				obj[2] = readMotionData(is);
				break;
			// The 'o' section shares the clip layout and lands in slot 3, which the loaders here
			// do not read.
			case 'o':
				obj[3] = readClipData(is);
			}
		}
		return obj;
	}

	/**
	 * Always yields four values per clip. If mark is 0, each value comes from one byte. Otherwise
	 * each value comes from a pair of bytes joined high-first as (bToi(a)<<8)+bToi(b). The cast to
	 * short turns sums above 32767 negative. On error it returns whatever was allocated.
	 */
	static short[][] readClipData(DataInputStream is) {
		short[][] clip = null;
		try {
			byte mark = is.readByte();
			int perLen;
			if (mark == 0) {
				perLen = 4;
			} else {
				perLen = 8;
			}
			int clipLen = is.readShort();
			clip = new short[clipLen][perLen];
			for (int i = 0; i < clipLen; i++) {
				for (int j = 0; j < perLen; j++) {
					clip[i][j] = (short) Tools.bToi(is.readByte());
				}
			}
			if (perLen == 8) {
				int[] newClip = new int[4];
				for (int i = 0; i < clip.length; i++) {
					for (int j = 0; j < newClip.length; j++) {
						newClip[j] = (Tools.bToi(clip[i][2 * j]) << 8)
								+ Tools.bToi(clip[i][2 * j + 1]);
					}
					clip[i] = new short[4];
					for (int j = 0; j < newClip.length; j++) {
						clip[i][j] = (short) newClip[j];
					}
				}
			}
			return clip;
		} catch (Exception e) {
			System.out.println("read ClipData error!");
			e.printStackTrace();
		} 
		 return clip;
	}

	 /**
	  * The count byte gives the number of frames. Each frame's length byte n gives (n-4)*5+4
	  * bytes; for example, n=6 gives 14 bytes.
	  */
	 static byte[][] readFrameData(DataInputStream is) {
		byte[][] frame = null;
		try {
			int len = is.readByte();
			frame = new byte[len][];
			for (int i = 0; i < len; i++) {
				int gLen = (is.readByte() - 4) * 5 + 4;
				frame[i] = new byte[gLen];
				for (int j = 0; j < gLen; j++) {
					frame[i][j] = is.readByte();
				}
			}
			return frame;
		} catch (Exception e) {
			System.out.println("read frameData error!");
			e.printStackTrace();
		} 
		 return frame;
	}

	 /**
	  * Rows are stored by state byte in a fixed 20-slot table. Each row is seven bytes, the same
	  * width as the B_ID to B_H indices. States not in the data stay null. A state of 20 or more
	  * throws, and the partly filled table is returned.
	  */
	 static byte[][][] readMotionData(DataInputStream is) {
		byte[][][] motion = null;
		try {
			int motionLen = is.readByte();
			motion = new byte[20][][];
			for (int i = 0; i < motionLen; i++) {
				byte state = is.readByte();
				byte count = is.readByte();
				motion[state] = new byte[count][7];
				for (int j = 0; j < count; j++) {
					for (int m = 0; m < 7; m++) {
						motion[state][j][m] = is.readByte();
					}
				}
			}
			return motion;
		} catch (Exception e) {
			System.out.println("read motionData error!");
			e.printStackTrace();
		} 
		 return motion;
	}

	/**
	 * Locates the named entry in a pack, then reads a short row count. Each row is a byte length
	 * followed by that many shorts. It returns null if the file cannot be opened or the name is
	 * not found.
	 */
	static short[][] readArray(String fileName, String name)
			throws IOException {
		DataInputStream is = Tools.openFile(fileName);
		short[][] dat;
		if (is == null) {
			dat = null;
		} else if (searchFile(is, name) == -1) {
			dat = null;
			is.close();
		} else {
			dat = null;
			try {
				int len = is.readShort();
				dat = new short[len][];
				for (int i = 0; i < len; i++) {
					int gLen = is.readByte();
					dat[i] = new short[gLen];
					for (int j = 0; j < gLen; j++)
						dat[i][j] = is.readShort();
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return dat;
	}

	/**
	 * Reads a rectangular table: a byte row count, a byte column count, then the shorts row by
	 * row. It returns null if the file cannot be opened or reading fails.
	 */
	static short[][] readArray(String filePath) {
		short[][] temp;
		DataInputStream dis = Tools.openFile(filePath);
		if (dis != null) {
			try {
				byte rows = dis.readByte();
				byte cols = dis.readByte();
				temp = new short[rows][cols];
				for (int i = 0; i < rows; i++) {
					for (int j = 0; j < cols; j++) {
						temp[i][j] = dis.readShort();
					}
				}
				dis.close();
			} catch (IOException e) {
				return null;
			}
		} else {
			temp = null;
		}
		return temp;
	}

	/**
	 * Pieces are trimmed and empty ones dropped, and a '\r' just before a match is removed.
	 * Example: "a\r\nb\n\n" split on "\n" gives {"a","b"}.
	 */
	static String[] splitString(String src, String key) {
		Vector vt = new Vector();
		int start = 0;
		boolean end = false;
		while (!end) {
			int pos = src.indexOf(key, start);
			if (pos == -1) {
				pos = src.length();
				end = true;
			}
			int endIndex = pos;
			if ((pos > 0) && (src.charAt(pos - 1) == '\r'))
				endIndex = pos - 1;
			String s = src.substring(start, endIndex).trim();
			if (!(s.equals("")))
				vt.addElement(s);
			// Moves one character past the match, so the key is treated as a single character.
			start = pos + 1;
		}
		String[] cs = new String[vt.size()];
		vt.copyInto(cs);
		return cs;
	}
}

/*
 * Saves game progress and a raw SMS byte buffer to app-private files through GMIDlet.context, and
 * loads them back into the static fields of Rank and Message. writeDB and readDB must walk the
 * fields in the same order: money, openRank, isMisunderstand, every rankFinishLevel cell row by
 * row, then speRank and teachEvent. No array lengths are stored, so the Rank arrays must have the
 * same shape when a file is read as when it was written. writeVector/readVector and
 * writeArray/readArray are matching pairs of length-prefixed encodings. Failures are printed or
 * returned as false, not thrown.
 */
package com.velmero.tq.dd;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

//存储读取类
public final class Record {
	/**
	 * createFile and deleteFile use this absolute path, while the DB methods resolve filename by
	 * name through the Context.
	 */
	static final String FILEPATH = "/data/data/com.velmero.tq.dd/files/ttdgs";
	// 记录保存
	static final String filename = "ttdgs";
	static String smsName = "ttdgssms";
	static byte RECORDMAX = 2;

	/**
	 * Writes the bytes of Message.PPData with no length prefix, so readSmsDB can only restore them
	 * into an array of the same size.
	 */
	public static void writeSmsDB() {
		try (FileOutputStream out = GMIDlet.context.openFileOutput(smsName,
					Context.MODE_PRIVATE)) {
			DataOutputStream dos = new DataOutputStream(out);
			dos.write(Message.PPData);
			dos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
	}

	/**
	 * Returns false on any exception, including one partway through, which can leave a partly
	 * written file.
	 */
	static boolean writeDB() {
		try (FileOutputStream out = GMIDlet.context.openFileOutput(
					filename, Context.MODE_PRIVATE)) {
			DataOutputStream dos = new DataOutputStream(out);
			dos.writeInt(Rank.money);
			dos.writeInt(Rank.openRank);
			dos.writeBoolean(Rank.isMisunderstand);
			// Row-major order with no dimensions written; readDB depends on the same nesting.
			for (int i = 0; i < Rank.rankFinishLevel.length; i++) {
				for (int j = 0; j < Rank.rankFinishLevel[i].length; j++) {
					dos.writeInt(Rank.rankFinishLevel[i][j]);
				}
			}
			for (int i = 0; i < Rank.speRank.length; i++) {
				dos.writeInt(Rank.speRank[i]);
			}
			for (int i = 0; i < Rank.teachEvent.length; i++) {
				dos.writeInt(Rank.teachEvent[i]);
			}
			out.close();
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
			
			return false;
		}
		return true;
	}

	public static boolean fileIsExists() {
		File f = GMIDlet.context.getFileStreamPath(filename);
		if (f.exists()) {
			return true;
		} else {
			return false;
		}
	}

	public static void createFile() {
		File f = new File(FILEPATH);
		if (!f.exists()) {
			f.mkdir();
		}
	}

	public static void deleteFile() {
		File file = new File(FILEPATH);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Format: one byte for the element count, then for each int[] one byte for its length followed
	 * by its ints. Null and empty both write a single 0. Example: a Vector holding {5,6} writes
	 * 01, 02, then two 4-byte ints, which is 10 bytes. Counts go through writeByte, so only the
	 * low 8 bits are kept.
	 */
	static void writeVector(DataOutputStream dos, Vector<int[]> v)
			throws IOException {
		int[] temp;
		if (v == null || v.size() == 0) {
			dos.writeByte(0);
		} else {
			dos.writeByte(v.size());
			for (int i = 0; i < v.size(); i++) {
				temp = v.elementAt(i);
				dos.writeByte(temp.length);
				for (int j = 0; j < temp.length; j++) {
					dos.writeInt(temp[j]);
				}
			}
		}
	}

	/**
	 * Reverses writeVector. A count of 0 yields an empty Vector, not null.
	 */
	static Vector readVector(DataInputStream dis) throws IOException {
		Vector v = new Vector();
		int[] temp;
		int len = dis.readByte();
		if (len == 0) {
		} else {
			for (int i = 0; i < len; i++) {
				int len2 = dis.readByte();
				temp = new int[len2];
				for (int j = 0; j < temp.length; j++) {
					temp[j] = dis.readInt();
				}
				v.addElement(temp);
			}
		}
		return v;
	}

	/**
	 * A null row is written as length 0, the same as an empty row.
	 */
	static void writeArray(DataOutputStream dos, int[][] array)
			throws IOException {
		if (array == null) {
			dos.writeByte(0);
		} else {
			dos.writeByte(array.length);
			for (int i = 0; i < array.length; i++) {
				if (array[i] == null) {
					dos.writeByte(0);
				} else {
					dos.writeByte(array[i].length);
					for (int j = 0; j < array[i].length; j++) {
						dos.writeInt(array[i][j]);
					}
				}
			}
		}
	}

	/**
	 * A count of 0 returns null, and a row length of 0 leaves that row null, so empty rows written
	 * by writeArray also come back as null.
	 */
	static int[][] readArray(DataInputStream dis) throws IOException {
		int[][] array = null;
		int len = dis.readByte();
		int tmp;
		if (len == 0) {
		} else {
			array = new int[len][];
			for (int i = 0; i < array.length; i++) {
				tmp = dis.readByte();
				if (tmp == 0) {
				} else {
					array[i] = new int[tmp];
					for (int j = 0; j < array[i].length; j++) {
						array[i][j] = dis.readInt();
					}
				}
			}
		}
		return array;
	}

	/**
	 * Copies the Vector's references into a new array, without copying the int arrays themselves.
	 * An empty Vector gives null. copyInto throws ArrayStoreException if an element is not an
	 * int[].
	 */
	public static int[][] getVector(Vector v) {
		int[][] temp = null;
		int len = v.size();
		if (len == 0) {
			temp = null;
		} else {
			temp = new int[len][];
			v.copyInto(temp);
		}
		return temp;
	}

	static void readSmsDB() {
		try {
			FileInputStream in = GMIDlet.context.openFileInput(smsName);
			DataInputStream dis = new DataInputStream(in);

			// Fills the existing Message.PPData array in place.
			dis.read(Message.PPData);
			dis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Mirrors writeDB field for field; the caller uses the boolean to see whether a save was
	 * loaded.
	 */
	static boolean readDB() {
		try (FileInputStream in = GMIDlet.context.openFileInput(
					filename)) {
			DataInputStream dis = new DataInputStream(in);

			Rank.money = dis.readInt();
			Rank.openRank = dis.readInt();
			Rank.isMisunderstand = dis.readBoolean();
			for (int i = 0; i < Rank.rankFinishLevel.length; i++) {
				for (int j = 0; j < Rank.rankFinishLevel[i].length; j++) {
					Rank.rankFinishLevel[i][j] = dis.readInt();
					// Caps each finish level at 3, so a stored 5 loads as 3.
					Rank.rankFinishLevel[i][j] = Math.min(
							Rank.rankFinishLevel[i][j], 3);
				}
			}
			for (int i = 0; i < Rank.speRank.length; i++) {
				Rank.speRank[i] = dis.readInt();
			}
			for (int i = 0; i < Rank.teachEvent.length; i++) {
				Rank.teachEvent[i] = dis.readInt();
			}
			in.close();
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
		return true;
	}

}

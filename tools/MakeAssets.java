// MakeAssets: writes the placeholder art and game data under src/main/assets/gameRes/ (run from the repo root: java tools/MakeAssets.java).
import java.awt.*;
import java.awt.geom.*;
import java.awt.image.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

public class MakeAssets {
	static final Path OUT = Paths.get("src/main/assets/gameRes");
	// Tools.dirNames, in order: the image pack of group g is OUT/DIRS[g].i
	static final String[] DIRS = { "res_0", "res_1", "open", "rank", "ball", "brick", "bg", "public", "selectRank",
			"selectRank2", "logo", "cg", "pay" };
	static final int[] BRICK = { 0xE53935, 0xFB8C00, 0xFDD835, 0x43A047, 0x00ACC1, 0x1E88E5, 0x8E24AA };
	static final int[] BOSS = { 0x8D6E63, 0x00897B, 0xFBC02D, 0x3949AB, 0x6A1B9A, 0xC62828 };
	static final int[] WORLD = { 0x42A5F5, 0x66BB6A, 0xEF5350, 0xAB47BC, 0xFFA726, 0x26A69A };
	static final String[] MISSILE = { "House", "Dart", "Butter", "Penguin", "Ink", "Split" };
	static final char RECT = 'r', ROUND = 'o', OVAL = 'c', NONE = ' ';
	@SuppressWarnings("unchecked")
	static final TreeMap<Integer, BufferedImage>[] G = new TreeMap[DIRS.length];
	static final TreeMap<Integer, byte[]> SPR = new TreeMap<>(), EFF = new TreeMap<>();

	/** A DataOutputStream over a byte buffer. */
	static class Buf extends DataOutputStream {
		Buf() { super(new ByteArrayOutputStream()); }
		byte[] bytes() { return ((ByteArrayOutputStream) out).toByteArray(); }
		void str(String s) throws IOException { byte[] b = s.getBytes(StandardCharsets.UTF_8); writeShort(b.length); write(b); }
	}

	// ---------------------------------------------------------------- drawing
	static int argb(int c) { return (c >>> 24) == 0 ? c | 0xFF000000 : c; }

	static int dark(int c) { // the same colour at 65% brightness, alpha kept
		c = argb(c);
		return c & 0xFF000000 | (c >> 16 & 255) * 13 / 20 << 16 | (c >> 8 & 255) * 13 / 20 << 8 | (c & 255) * 13 / 20;
	}

	static BufferedImage img(int w, int h) { return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB); }

	/** Fills one shape in the box x,y,w,h (optional 3px edge), then centres the lines in it (fg 0 = auto contrast). */
	static void put(BufferedImage im, int x, int y, int w, int h, char shape, int fill, int edge, int fg, String... lines) {
		Graphics2D g = im.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		if (shape != NONE) {
			g.setColor(new Color(argb(fill), true));
			g.fill(shape(shape, x, y, w, h));
			if (edge != 0) {
				g.setColor(new Color(argb(edge), true)); g.setStroke(new BasicStroke(3));
				g.draw(shape(shape, x + 1.5f, y + 1.5f, w - 3, h - 3));
			}
		}
		if (lines.length > 0) {
			int c = argb(fill), lum = ((c >> 16 & 255) * 30 + (c >> 8 & 255) * 59 + (c & 255) * 11) / 100;
			text(g, x, y, w, h, shape == OVAL ? 0.72 : 0.88, fg != 0 ? fg : lum > 150 && (c >>> 24) > 127 ? 0xFF202020 : 0xFFFFFFFF, lines);
		}
		g.dispose();
	}

	static Shape shape(char s, float x, float y, float w, float h) {
		float r = Math.min(Math.min(w, h) / 2.5f, 24);
		return s == OVAL ? new Ellipse2D.Float(x, y, w, h)
				: s == ROUND ? new RoundRectangle2D.Float(x, y, w, h, r, r) : new Rectangle2D.Float(x, y, w, h);
	}

	/** Bold sans-serif lines, the largest size (max 40) that fits the box, centred. */
	static void text(Graphics2D g, int x, int y, int w, int h, double fit, int fg, String[] lines) {
		FontMetrics fm = null;
		for (int size = Math.max(6, Math.min(40, h * 3 / 4 / lines.length)); size >= 6; size--) {
			fm = g.getFontMetrics(new Font(Font.SANS_SERIF, Font.BOLD, size));
			int widest = 0;
			for (String l : lines) widest = Math.max(widest, fm.stringWidth(l));
			if (widest <= w * fit && fm.getHeight() * lines.length <= h * 0.92) break;
		}
		g.setFont(fm.getFont());
		g.setColor(new Color(fg, true));
		int lh = fm.getAscent() + fm.getDescent(), ty = y + (h - lh * lines.length) / 2 + fm.getAscent();
		for (String l : lines) {
			g.drawString(l, x + (w - fm.stringWidth(l)) / 2, ty);
			ty += lh;
		}
	}

	static BufferedImage one(int w, int h, char shape, int fill, String... lines) {
		BufferedImage im = img(w, h);
		put(im, 0, 0, w, h, shape, fill, 0, 0, lines);
		return im;
	}

	/** Rows of height rh stacked top to bottom, row i in fills[i] with words[i]. */
	static BufferedImage strip(int w, int rh, char shape, int[] fills, String... words) {
		BufferedImage im = img(w, rh * words.length);
		for (int i = 0; i < words.length; i++) put(im, 0, i * rh, w, rh, shape, fills[i], 0, 0, words[i]);
		return im;
	}

	/** Normal state on top, pressed (darker) below. */
	static BufferedImage states(int w, int h, int fill, String word) {
		return strip(w, h, ROUND, new int[] { fill, dark(fill) }, word, word);
	}

	static BufferedImage tutorial(String... lines) {
		BufferedImage im = one(480, 800, RECT, 0xA0000000);
		put(im, 20, 290, 440, 220, ROUND, 0xFFF8E1, 0xFFB300, 0, lines);
		return im;
	}

	static void add(int group, int index, BufferedImage im) { G[group].put(index, im); }

	static final int[] SHIFT = { 16, 8, 0, 24 }; // r, g, b, a

	/** The same pixels as a palette image when there are at most 256 colours. */
	static BufferedImage indexed(BufferedImage im) {
		int w = im.getWidth(), h = im.getHeight(), px[] = im.getRGB(0, 0, w, h, null, 0, w);
		Map<Integer, Integer> pal = new LinkedHashMap<>();
		for (int p : px) if (pal.putIfAbsent(p, pal.size()) == null && pal.size() > 256) return im;
		byte[][] ch = new byte[4][pal.size()];
		pal.forEach((c, i) -> { for (int k = 0; k < 4; k++) ch[k][i] = (byte) (c >> SHIFT[k]); });
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED,
				new IndexColorModel(8, pal.size(), ch[0], ch[1], ch[2], ch[3]));
		byte[] data = ((DataBufferByte) out.getRaster().getDataBuffer()).getData();
		for (int i = 0; i < px.length; i++) data[i] = (byte) (int) pal.get(px[i]);
		return out;
	}

	// ---------------------------------------------------------------- motion data
	static long sm(int v) { return v < 0 ? 0x200 | -v : v; } // 10-bit sign-magnitude field

	/** getSpecialData entry with one 'm' section; each state {state, frames, delay}; every frame centres a w x h image. */
	static byte[] motion(int w, int h, int[]... states) throws IOException {
		Buf b = new Buf();
		b.writeByte(1); b.writeChar('m'); // one section: motion
		b.writeByte(states.length);
		long off = sm(w / 2) << 30 | sm(w / 2) << 20 | sm(-(h / 2)) << 10 | sm(h / 2);
		for (int[] s : states) {
			b.writeByte(s[0]); b.writeByte(s[1]); // state, frame count
			for (int f = 0; f < s[1]; f++) {
				b.writeByte(0); // image/clip index
				b.writeByte(s[2] << 2); // trans 0, delay
				for (int k = 4; k >= 0; k--) b.writeByte((int) (off >> 8 * k));
			}
		}
		return b.bytes();
	}

	static final int[] STILL = { 0, 1, 1 };

	static void sprite(int mode, BufferedImage im, int[]... states) throws IOException {
		add(0, mode, im);
		SPR.put(mode, motion(im.getWidth(), im.getHeight(), states.length == 0 ? new int[][] { STILL } : states));
	}

	static void effect(int id, BufferedImage im) throws IOException {
		add(1, id, im);
		EFF.put(id, motion(im.getWidth(), im.getHeight(), new int[] { 0, id == 8 ? 6 : 4, 1 }));
	}

	// ---------------------------------------------------------------- images
	static void images() throws IOException {
		for (int g = 0; g < G.length; g++) G[g] = new TreeMap<>();
		// 7 public
		add(7, 0, strip(65, 65, ROUND, new int[] { 0x43A047, 0x9E9E9E }, "Sound", "Off"));
		add(7, 4, one(345, 52, ROUND, 0x29B6F6, "Loading"));
		add(7, 7, one(80, 80, ROUND, 0x546E7A, "Back"));
		add(7, 8, one(48, 80, RECT, 0x1A2330));
		add(7, 9, one(300, 120, ROUND, 0x37474F, "Paused - tap"));
		add(7, 10, one(50, 50, OVAL, 0xD32F2F, "Exit"));
		add(7, 11, one(240, 40, ROUND, 0x263238, "Loading"));
		add(7, 12, states(126, 108, 0xEC407A, "Start"));
		add(7, 14, states(53, 57, 0xFFA000, ">"));
		// 2 open
		add(2, 0, one(400, 140, ROUND, 0x3F51B5, "Title"));
		add(2, 1, one(480, 800, RECT, 0x263238, "Help", "", "Drag to move the paddle", "Lift to launch the ball",
				"Catch falling items", "Break all bricks"));
		add(2, 2, one(480, 800, RECT, 0x263238, "About", "", "Placeholder art"));
		add(2, 3, one(65, 65, OVAL, 0x7CB342, "Help"));
		add(2, 4, one(65, 65, OVAL, 0xFFB300, "More"));
		add(2, 5, one(65, 65, OVAL, 0x8D6E63, "About"));
		// 6 bg, 8 selectRank (world colours)
		for (int w = 0; w < 6; w++) {
			BufferedImage bg = img(480, 800);
			put(bg, 0, 0, 480, 800, RECT, dark(dark(WORLD[w])), 0, dark(WORLD[w]), "World " + (w + 1));
			add(6, w, bg);
			add(8, w, one(252, 235, ROUND, WORLD[w], "World " + (w + 1)));
			add(8, 30 + w, one(252, 235, ROUND, 0x757575, "World " + (w + 1), "Locked"));
			add(8, 20 + w, one(170, 150, ROUND, dark(WORLD[w]), "Info " + (w + 1)));
		}
		add(8, 7, one(409, 200, RECT, 0x37474F));
		add(8, 9, strip(197, 59, ROUND, WORLD, "World 1", "World 2", "World 3", "World 4", "World 5", "World 6"));
		add(8, 10, one(220, 44, ROUND, 0x5D4037, "Select World"));
		BufferedImage bar = img(320, 399); // row k: the bar k/6 drawn
		for (int k = 1; k <= 6; k++) {
			put(bar, 0, 57 * k, 320 * k / 6, 57, ROUND, 0x455A64, 0, 0);
			put(bar, 0, 57 * k, Math.min(160, 320 * k / 6), 57, NONE, 0, 0, 0xFFFFFFFF, "Power");
		}
		add(8, 11, bar);
		add(8, 12, one(112, 14, RECT, 0xFF7043));
		add(8, 14, one(100, 100, ROUND, 0x795548, "Lock"));
		// 9 selectRank2
		add(9, 0, one(128, 128, ROUND, 0x757575, "Locked"));
		add(9, 1, one(128, 128, ROUND, 0x42A5F5, "Play"));
		add(9, 2, one(128, 128, ROUND, 0xCD7F32, "1 star"));
		add(9, 3, one(128, 128, ROUND, 0x90A4AE, "2 stars"));
		add(9, 4, one(128, 128, ROUND, 0xFFD600, "3 stars"));
		add(9, 5, one(90, 34, ROUND, 0x616161, "BOSS"));
		add(9, 6, one(90, 34, ROUND, 0xD32F2F, "BOSS"));
		add(9, 7, one(300, 60, ROUND, 0x5D4037, "Select Level"));
		// 10 logo, 11 cg, 4 ball, 5 brick, 12 pay
		add(10, 0, one(200, 100, ROUND, 0x0277BD, "Logo"));
		int[][] cg = { { 466, 185 }, { 466, 175 }, { 200, 120 }, { 466, 145 }, { 466, 50 }, { 326, 20 }, { 466, 130 } };
		for (int i = 0; i < cg.length; i++)
			add(11, i, one(cg[i][0], cg[i][1], ROUND, i % 2 == 0 ? 0xFFF3E0 : 0xE3F2FD, "Story " + (i + 1)));
		add(4, 0, one(32, 32, OVAL, 0xFFFFFF, "Ball"));
		add(5, 0, one(32, 32, RECT, 0xE53935, "Brick"));
		add(12, 0, one(32, 32, ROUND, 0xFFB300, "Pay"));
		// 3 rank
		add(3, 0, one(480, 80, RECT, 0x1C2833));
		add(3, 2, one(217, 82, ROUND, 0x546E7A));
		add(3, 3, one(80, 36, ROUND, 0xC62828, "Bought"));
		add(3, 4, one(50, 50, OVAL, 0xC62828, "Boss"));
		add(3, 5, one(24, 24, OVAL, 0x9C27B0));
		add(3, 6, one(217, 82, ROUND, 0x99757575, "X"));
		add(3, 8, one(300, 330, ROUND, 0x37474F, "Paused"));
		add(3, 9, tutorial("Drag to move the paddle", "Lift your finger to launch the ball", "", "Tap to play"));
		add(3, 10, tutorial("Catch falling items with the paddle", "", "Tap to play"));
		add(3, 11, tutorial("Buy items with gold before a level", "", "Tap to continue"));
		add(3, 12, one(400, 300, ROUND, 0x2E7D32, "Level Clear"));
		add(3, 13, one(400, 300, ROUND, 0xB71C1C, "Level Failed"));
		add(3, 14, one(44, 44, OVAL, 0xFFD600));
		add(3, 15, one(480, 720, RECT, 0x1A237E, "Full version", "", "Tap to buy", "", "X: back"));
		add(3, 16, one(440, 520, ROUND, 0x004D40, "Trial version", "", "Tap every item", "to learn more", "", "", "", ""));
		add(3, 17, strip(207, 58, ROUND, new int[] { 0x1E88E5, 0x43A047, 0x6D4C41, 0x43A047, 0xFB8C00, 0xC62828,
				0xFFB300, 0xE91E63 }, "Continue", "Replay", "Menu", "Replay", "Next", "Next (boss)", "Bonus", "Revive"));
		add(3, 18, one(50, 50, OVAL, 0xFF8F00, "?"));
		add(3, 19, one(40, 40, OVAL, 0x43A047, "Go"));
		add(3, 20, one(100, 100, OVAL, 0x80FFF59D));
		add(3, 29, strip(62, 57, ROUND, new int[] { 0x43A047, 0x9E9E9E, 0x546E7A, 0x1E88E5 }, "Sound", "Off", "Back", "Info"));
		add(3, 30, one(40, 40, OVAL, 0xE91E63, "+1"));
		add(3, 35, one(50, 50, OVAL, 0xFFB300, "Bonus"));
		add(3, 39, one(60, 30, RECT, 0x5A000000));
		String[] card = { "Magnet", "Long paddle", "Big ball", "3 balls", "Fire ball", "Pierce ball", "Safety line",
				"Laser", "Slow ball", "Extra life", "100 Gold", "Unlimited time" };
		String[][] info = { { "Ball sticks", "to paddle" }, { "Wider", "paddle" }, { "Big ball", "hits twice" },
				{ "Splits into", "3 balls" }, { "Ball explodes", "bricks" }, { "Ball pierces", "bricks" },
				{ "Floor saves", "3 balls" }, { "Paddle fires", "lasers" }, { "Ball moves", "slower" }, { "One more", "life" },
				{ "Buy", "100 gold" }, { "Items never", "run out" } };
		for (int i = 0; i < 12; i++) { // cards 2, 4, 5, 7 exclude each other: shared orange accent
			boolean excl = i == 2 || i == 4 || i == 5 || i == 7;
			BufferedImage c = img(217, 82);
			put(c, 0, 0, 217, 82, ROUND, excl ? 0xEF6C00 : 0x1565C0, excl ? 0xFFE0B2 : 0xBBDEFB, 0, card[i]);
			add(3, 40 + i, c);
			add(3, 52 + i, one(217, 82, ROUND, 0xFFF59D, info[i]));
		}
		// 0 res_0 sprites (index = sprite mode); res_0.d motion
		for (int i = 0; i < 7; i++) {
			sprite(1 + i, one(60, 30, RECT, BRICK[i]));
			BufferedImage b = img(60, 30);
			put(b, 0, 0, 60, 30, RECT, dark(BRICK[i]), 0xFFEEEEEE, 0, "2");
			sprite(8 + i, b);
		}
		sprite(15, one(60, 30, RECT, 0x9E9E9E, "3"));
		sprite(17, one(60, 30, RECT, 0x37474F, "#"));
		int[] gold = { 0xFFD54F, 0xFFC400, 0xFFAB00 };
		for (int i = 0; i < 3; i++) sprite(19 + i, one(60, 30, RECT, gold[i], "$"));
		String[] items = { "Mag", "Slow", "Long", "x3", "Laser", "Big", "Fire", "Short", "Fast", "Stun", "Line", "", "Pierce" };
		int[] itemColor = { 0x2E7D32, 0x0277BD, 0x43A047, 0x1E88E5, 0x00897B, 0x1565C0, 0x558B2F, 0xE53935, 0xC62828,
				0xFF5252, 0x039BE5, 0, 0x3949AB };
		for (int i = 0; i < items.length; i++)
			if (!items[i].isEmpty()) sprite(22 + i, one(50, 50, ROUND, itemColor[i], items[i]));
		sprite(36, one(20, 20, OVAL, 0xFF5722));
		sprite(37, one(24, 24, OVAL, 0x9C27B0));
		sprite(42, one(18, 18, OVAL, 0xFFFFFF));
		sprite(43, one(30, 30, OVAL, 0x81D4FA));
		sprite(38, one(30, 14, ROUND, 0xFFEB3B));
		sprite(39, one(40, 12, RECT, 0xE53935));
		sprite(40, one(12, 16, ROUND, 0xFF7043));
		sprite(41, one(24, 24, OVAL, 0xFFC400));
		sprite(44, one(432, 12, ROUND, 0x00E5FF), STILL, new int[] { 1, 1, 1 }, new int[] { 2, 1, 1 });
		for (int i = 0; i < 4; i++) sprite(46 + i, one(96 + 16 * i, 24, ROUND, 0xB0C4DE));
		for (int i = 0; i < 6; i++) {
			sprite(50 + 2 * i, one(120, 100, ROUND, BOSS[i], "Boss " + (i + 1)), STILL, new int[] { 1, 16, 1 }, new int[] { 2, 12, 1 });
			sprite(51 + 2 * i, one(50, 50, OVAL, BOSS[i], MISSILE[i]));
		}
		sprite(62, one(280, 50, ROUND, 0xFFB300, "Choose"), STILL, new int[] { 1, 8, 1 });
		// 1 res_1 effects (index = effect id); res_1.d motion
		int[][] eff = { { 60, 30, 0xD0FFFDE7 }, { 30, 30, 0xD0FFFFFF }, { 60, 30, 0xA0FFFFFF }, { 50, 50, 0xA0B3E5FC },
				{ 60, 60, 0xA0C8E6C9 }, { 150, 40, 0x80B0C4DE }, { 100, 40, 0x80FF8A80 }, { 30, 30, 0xB0E0E0E0 },
				{ 96, 48, 0xD0FF9800 }, { 30, 30, 0xD0FFF176 }, { 40, 40, 0xE0D32F2F }, { 40, 40, 0xC0F44336 },
				{ 60, 30, 0xC0FFEB3B }, { 24, 24, 0xD0FFF59D }, { 40, 40, 0xC0000000 | BOSS[0] }, { 40, 40, 0xC0BDBDBD },
				{ 60, 60, 0xD0FFEB3B }, { 60, 60, 0xC0000000 | BOSS[1] }, { 60, 60, 0xC0000000 | BOSS[5] },
				{ 60, 60, 0xC0000000 | BOSS[2] }, { 60, 60, 0xC0000000 | BOSS[3] }, { 60, 60, 0xC0000000 | BOSS[4] },
				{ 40, 40, 0xD0FFC400 }, { 30, 30, 0xD0FFD54F } };
		for (int i = 0; i < eff.length; i++)
			effect(i, i == 10 ? one(40, 40, ROUND, eff[i][2], "X") : one(eff[i][0], eff[i][1], i == 5 || i == 6 ? ROUND : OVAL, eff[i][2]));
	}

	// ---------------------------------------------------------------- game data
	static byte[] objects() throws IOException {
		Buf b = new Buf();
		b.writeByte(25); b.writeByte(7); // rows, columns
		for (int id = 0; id < 25; id++) { // id, mode, hp, addX, addY, w, h
			int mode = id < 14 ? id + 1 : id == 14 ? 15 : id == 15 ? 17 : id < 19 ? id + 3 : 50 + 2 * (id - 19);
			int hp = id < 7 ? 1 : id < 14 ? 2 : id == 14 ? 3 : id == 15 ? 0 : id < 19 ? 1 : new int[] { 6, 7, 8, 9, 10, 12 }[id - 19];
			boolean boss = id >= 19;
			for (int v : new int[] { id, mode, hp, boss ? 60 : 30, boss ? 50 : 15, boss ? 120 : 60, boss ? 100 : 30 }) b.writeShort(v);
		}
		return b.bytes();
	}

	/** Bricks of one level as {objId, x, y}; cell (row r, col c) has top-left (48 + 64c, 110 + 36r). */
	static List<int[]> level(int rank) {
		List<int[]> out = new ArrayList<>();
		Random rnd = new Random(1000 + rank);
		if (rank >= 100) { // bonus: 3 to 5 full rows of gold
			for (int r = 0; r < 3 + (rank - 100) % 3; r++)
				for (int c = 0; c < 6; c++) out.add(new int[] { 16 + rnd.nextInt(3), 48 + 64 * c, 110 + 36 * r });
			return out;
		}
		int w = rank / 9, l = rank % 9;
		if (l == 8) { // boss level: the boss alone, centre (240, 220)
			out.add(new int[] { 19 + w, 180, 170 });
			return out;
		}
		int rows = rank == 0 ? 3 : Math.min(7, 3 + l / 2 + (w >= 3 ? 1 : 0)), pattern = rank == 0 ? 0 : (l + w) % 6;
		double three = w >= 2 ? 0.05 * (w - 1) : 0, two = rank == 0 ? 0 : 0.05 + 0.1 * w;
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < 6; c++) {
				boolean on = switch (pattern) {
					case 1 -> (r + c) % 2 == 0; // checkerboard
					case 2 -> Math.abs(2 * c - 5) <= 2 * r + 1; // pyramid
					case 3 -> r == 0 || r == rows - 1 || c == 0 || c == 5; // frame
					case 4 -> r % 2 == 0; // every other row
					case 5 -> Math.abs(2 * c - 5) <= 2 * (rows - 1 - r) + 1; // upside-down pyramid
					default -> true;
				};
				// solids only on the outer columns of the lowest one (world 4+: two) rows, odd levels from world 1 on
				boolean solid = w >= 1 && l % 2 == 1 && (c == 0 || c == 5) && (r == rows - 1 || w >= 4 && r == rows - 2);
				if (!on && !solid) continue;
				int id = (r + w + l) % 7;
				double p = rnd.nextDouble();
				id = solid ? 15 : p < three ? 14 : p < three + two ? id + 7 : id;
				out.add(new int[] { id, 48 + 64 * c, 110 + 36 * r });
			}
		if (rank > 0 && l % 3 == 2) // one or two gold bricks
			for (int n = 1 + rnd.nextInt(2); n > 0; n--) {
				int[] b = out.get(rnd.nextInt(out.size()));
				if (b[0] != 15) b[0] = 16 + rnd.nextInt(3);
			}
		return out;
	}

	static byte[] levelBytes(List<int[]> bricks) throws IOException {
		Buf b = new Buf();
		b.writeShort(bricks.size());
		for (int[] k : bricks) { b.writeByte(3); for (int v : k) b.writeShort(v); } // objId, x, y
		return b.bytes();
	}

	static byte[] sms() throws IOException {
		String[][] pp = { { "TOOL1", "0", "正式版", "开启全部关卡，激活最强道具组合，额外赠送50金币" }, { "TOOL2", "1", "100金币", "获得100金币" },
				{ "TOOL3", "0", "无限持久", "道具效果不再消失" }, { "TOOL4", "1", "复活", "获得5条生命继续游戏" },
				{ "TOOL5", "0", "正式版", "开启全部关卡，激活最强道具组合，额外赠送50金币" } };
		Buf b = new Buf();
		b.writeShort(pp.length);
		for (String[] p : pp) { // pay code, reBuy, name, description
			b.str(p[0]); b.writeInt(Integer.parseInt(p[1]));
			b.str(p[2]); b.str(p[3]);
		}
		return b.bytes();
	}

	// ---------------------------------------------------------------- packs
	/** 'A', count, names (byte length + UTF-8), end offsets from the header's end, then the entries back to back. */
	static byte[] pack(Map<?, byte[]> entries) throws IOException {
		Buf b = new Buf();
		b.writeShort('A'); b.writeShort(entries.size());
		for (Object n : entries.keySet()) {
			byte[] nb = String.valueOf(n).getBytes(StandardCharsets.UTF_8);
			b.writeByte(nb.length); b.write(nb);
		}
		int end = 0;
		for (byte[] e : entries.values()) b.writeInt(end += e.length);
		for (byte[] e : entries.values()) b.write(e);
		return b.bytes();
	}

	static byte[] png(BufferedImage im) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(im, "png", bo);
		return bo.toByteArray();
	}

	static long total;

	static void write(String name, byte[] data) throws IOException {
		Files.write(OUT.resolve(name), data);
		total += data.length;
		System.out.printf("%-18s %8d bytes%n", name, data.length);
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		Files.createDirectories(OUT);
		images();
		for (int g = 0; g < DIRS.length; g++) {
			Map<Integer, byte[]> png = new TreeMap<>();
			for (Map.Entry<Integer, BufferedImage> e : G[g].entrySet()) {
				byte[] a = png(e.getValue()), b = png(indexed(e.getValue()));
				png.put(e.getKey(), b.length < a.length ? b : a);
			}
			write(DIRS[g] + ".i", pack(png));
		}
		write("res_0.d", pack(SPR));
		write("res_1.d", pack(EFF));
		write("obj.dat", objects());
		Map<Integer, byte[]> maps = new LinkedHashMap<>();
		for (int r = 0; r < 54; r++) maps.put(r, levelBytes(level(r)));
		for (int r = 100; r <= 106; r++) maps.put(r, levelBytes(level(r)));
		write("map.d", pack(maps));
		write("access.d", pack(Map.of("sms", sms())));
		System.out.println("total " + total + " bytes");
	}
}

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/** 工具类：资源读取、文本排版、随机数与矩形检测 */
public final class Collision
{
	private static final Random rand = new Random();

	/** 读取图片 "/" + name + ".png"，失败时返回 null */
	public static Image loadImage(String name)
	{
		String path = new StringBuffer("/").append(name).append(".png").toString();

		try {
			return Image.createImage(path);
		} catch (Exception e) {
			System.out.println(new StringBuffer("Error loading Image ").append(path).toString());
			return null;
		}
	}

	/** 预读图片，不保留引用 */
	public static void preload(String name)
	{
		loadImage(name);
	}

	/** 读取 UTF-8 文本资源 "/" + path，失败时返回空串 */
	public static String loadText(String path)
	{
		try {
			InputStream in = Collision.class.getResourceAsStream(new StringBuffer("/").append(path).toString());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int n;

			// A missing resource gives a null stream; the read then throws, and the catch returns
			// "".
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}

			in.close();
			// Decoding once at the end keeps a UTF-8 character whole when it is split across two
			// 512-byte reads.
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			System.out.println(new StringBuffer("Error loading Text ").append(path).toString());
			return "";
		}
	}

	/** 截取 start 标记之后、下一个 end 标记之前的文本，从 from 处开始查找；找不到 start 时返回空串 */
	public static String extractSection(String text, String start, String end, int from)
	{
		int begin = text.indexOf(start, from);

		if (begin < 0) {
			return "";
		}

		// The result starts after the marker: "[A] x !!" with start "[A]" and end "!!" gives "x".
		// With no end marker it runs to the end of the text.
		begin += start.length();
		int stop = text.indexOf(end, begin);

		if (stop < 0) {
			stop = text.length();
		}

		return text.substring(begin, stop).trim();
	}

	/** 按像素宽度折行：任意字符后都可断行，换行符另起一行 */
	public static String[] wrapText(String text, Font font, int width)
	{
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);

			// Dropping '\r' makes "\r\n" a single break.
			if (c == '\r') {
				continue;
			}

			// A newline always ends a line, so blank lines are kept; a trailing newline adds no
			// empty last line.
			if (c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
				continue;
			}

			int charWidth = font.charWidth(c);

			// The non-empty check puts a character wider than width on a line of its own, rather
			// than emitting an empty line first.
			if (lineWidth + charWidth > width && line.length() > 0) {
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
			}

			line.append(c);
			lineWidth += charWidth;
		}

		if (line.length() > 0) {
			lines.addElement(line.toString());
		}

		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** 返回 0 到 n - 1 的随机数 */
	public static int random(int n)
	{
		// n must be positive, or Random.nextInt throws IllegalArgumentException.
		return rand.nextInt(n);
	}

	/** 点 (px, py) 是否在矩形内 */
	public static boolean contains(int px, int py, int x, int y, int w, int h)
	{
		// The right and bottom edges are outside: x 0 with w 40 covers 0 to 39.
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	/** 两个矩形是否重叠，只接触边缘不算 */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/**
	 * The box {x, y, w, h} under GfxUtil transform index 0..7 about the sprite's origin, as a new
	 * array: 1 turns it a quarter clockwise, 2 a half, 3 a quarter counter-clockwise, 4 mirrors it
	 * left to right and 5 to 7 mirror it and then turn it as 1, 2 and 3 do.
	 */
	public static int[] transformRect(int[] rect, int transform)
	{
		int x = rect[0];
		int y = rect[1];
		int w = rect[2];
		int h = rect[3];

		switch (transform) {
		case 1:
			// Example: {2, 3, 4, 5} turned a quarter gives {-8, 2, 5, 4}. Odd turns swap w and h.
			return new int[] { -(y + h), x, h, w };
		case 2:
			return new int[] { -(x + w), -(y + h), w, h };
		case 3:
			return new int[] { y, -(x + w), h, w };
		case 4:
			return new int[] { -(x + w), y, w, h };
		case 5:
			return new int[] { -(y + h), -(x + w), h, w };
		case 6:
			return new int[] { x, -(y + h), w, h };
		case 7:
			return new int[] { y, x, h, w };
		default:
			return new int[] { x, y, w, h };
		}
	}

}

package game.common.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text helpers and the paged text box. The text box wraps its text to a
 * width (anywhere, as CJK text has no spaces; "#r" and '\n' break a line),
 * then shows it a page at a time or scrolls it.
 */
public class TextRenderer {
	static int[] colors;

	Font font;
	int lineGap;
	int color;
	String[] lines;
	int width;
	int height;
	int perPage;
	int page;
	int start;
	int scroll;
	int wait;

	public TextRenderer(Font font, int charGap, int lineGap) {
		this.font = font;
		this.lineGap = lineGap;
	}

	public static void setColors(int[] table) {
		colors = table;
	}

	/** Draws value in digits cells cut from a strip of glyphs cellW wide. */
	public static void drawNumber(Graphics g, Image strip, int value, int x, int y, int cellW, int cellH, int digits,
			boolean zeros) {
		for (int i = digits - 1; i >= 0; i--) {
			int cx = x + i * cellW;
			g.setClip(cx, y, cellW, cellH);
			g.drawImage(strip, cx - value % 10 * cellW, y, Graphics.TOP | Graphics.LEFT);
			value /= 10;
			if (value == 0 && !zeros) {
				break;
			}
		}
	}

	public static void drawString(Graphics g, String s, int x, int y, int color, int outline, int anchor) {
		g.setColor(outline);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/** A right-pointing triangle size px wide, 2 * size px high. */
	public static void drawMarker(Graphics g, int x, int y, int fill, int border, int size) {
		g.setColor(fill);
		g.fillTriangle(x, y, x + size, y + size, x, y + size * 2);
		g.setColor(border);
		g.drawLine(x, y, x + size, y + size);
		g.drawLine(x + size, y + size, x, y + size * 2);
		g.drawLine(x, y, x, y + size * 2);
	}

	/** Lays out text for a box of width x height px; offset is the starting scroll. */
	public void setText(String text, int width, int height, boolean mode, int offset, int color) {
		Vector v = new Vector();
		StringBuffer sb = new StringBuffer();
		int w = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			boolean br = c == '\n' || c == '#' && i + 1 < text.length() && text.charAt(i + 1) == 'r';
			int cw = br ? 0 : font.charWidth(c);
			if (br || w + cw > width && sb.length() > 0) {
				v.addElement(sb.toString());
				sb.setLength(0);
				w = 0;
			}
			if (c == '#' && br) {
				i++;
			} else if (!br) {
				sb.append(c);
				w += cw;
			}
		}
		if (sb.length() > 0) {
			v.addElement(sb.toString());
		}
		lines = new String[v.size()];
		v.copyInto(lines);
		this.width = width;
		this.height = height;
		this.color = color;
		perPage = Math.max(1, height / getLineHeight());
		page = 0;
		start = offset;
		scroll = offset;
		wait = 0;
	}

	public boolean isEmpty() {
		return lines == null;
	}

	public void reset() {
		lines = null;
		page = 0;
	}

	public void paint(Graphics g, int x, int y) {
		g.setFont(font);
		g.setColor(color);
		for (int i = page * perPage; i < lines.length && i < (page + 1) * perPage; i++) {
			g.drawString(lines[i], x, y + (i - page * perPage) * getLineHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws all lines scrolled by the current offset, clipped to the box. After
	 * delay frames the offset changes by speed px a frame (only when the text
	 * starts off its place or is taller than the box); once the last line has
	 * left the box, loop starts over.
	 */
	public void paint(Graphics g, int x, int y, int speed, int delay, boolean loop) {
		int lh = getLineHeight();
		if (wait < delay) {
			wait++;
		} else if (start != 0 || lines.length * lh > height) {
			scroll += speed;
		}
		if (loop && isAtEnd()) {
			scroll = start;
			wait = 0;
		}
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, width, height);
		g.setFont(font);
		g.setColor(color);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x, y + scroll + i * lh, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(cx, cy, cw, ch);
	}

	/** Goes to the next page and returns false, or returns true on the last page. */
	public boolean isDone() {
		if (page < getPageCount() - 1) {
			page++;
			return false;
		}
		return true;
	}

	public boolean isAtEnd() {
		return scroll + lines.length * getLineHeight() <= 0;
	}

	public int getLineHeight() {
		return font.getHeight() + lineGap;
	}

	public int getPageCount() {
		return Math.max(1, (lines.length + perPage - 1) / perPage);
	}

	public int getPage() {
		return page + 1;
	}

	public void prevPage() {
		if (page > 0) {
			page--;
		}
	}

	public void nextPage() {
		if (lines != null && page < getPageCount() - 1) {
			page++;
		}
	}
}

/*
 * Renders proportional bitmap text from one glyph image plus a binary metrics resource with the
 * same base path. The constructor reads the metrics and records each glyph's x, y and width in the
 * image. The glyphs are grouped into tables keyed by a character's high byte. charWidth,
 * drawString and wrapText all look characters up in those tables and fall back to the '?' glyph
 * when one is missing. Widths are the sum of glyph widths minus spacing per gap, so spacing acts
 * as an overlap between neighbouring glyphs.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	public final int lineHeight;
	/**
	 * Pixels subtracted between adjacent glyphs when measuring and drawing; read from an optional
	 * trailing byte and 0 when that byte is absent.
	 */
	public final int spacing;

	private int startX = 0;
	private int startY = 0;
	private int scratchX = 0;
	private int scratchY = 0;

	private Image glyphImage = null;

	private int rangeCount = 0;
	/**
	 * High byte of the characters each glyph table holds; index i here matches glyphs[i].
	 */
	private int[] rangeStarts = null;

	/**
	 * Per-range glyph tables indexed by a character's low byte; entries stay null for characters
	 * the glyph map does not list.
	 */
	private Location[][] glyphs = null;

	/**
	 * Glyph for '?', used whenever a character has no glyph of its own; stays null if the map
	 * lacks '?'.
	 */
	private Location fallbackGlyph = null;

	public BitmapFont(String basePath) throws IOException {
		this(basePath, ImageTools.loadImage(new StringBuffer().append(basePath)
				.append(".png").toString()));
	}

	public BitmapFont(String basePath, Image sourceImage) {
		try {

			int currentX = 0;
			int currentY = 0;
			this.glyphImage = sourceImage;

			String fontFilePath = new StringBuffer().append(basePath).append(
					".xfont").toString();
			DataInputStream in;
			InputStream stream = getClass().getResourceAsStream(fontFilePath);
			if (stream == null) {
				throw new IOException(new StringBuffer().append("file \"")
						.append(basePath).append("\" not found!").toString());
			} else {
				in = new DataInputStream(stream);
			}

			// Metrics are read in this order: line height byte, glyph map string, range count,
			// then a start byte and a highest-low-byte value per range, then one width byte per
			// map character, then the optional spacing byte.
			this.lineHeight = in.read();
			String glyphMap = in.readUTF();
			this.rangeCount = in.read();
			this.rangeStarts = new int[this.rangeCount];
			this.glyphs = new Location[this.rangeCount][];
			for (int i = 0; i < this.rangeCount; i++) {
				this.rangeStarts[i] = in.read();
				// Sized one past the stored value so that value is itself a usable index; e.g.
				// 0x7E gives 127 slots covering low bytes 0 to 0x7E.
				this.glyphs[i] = new Location[in.read() + 1];
			}
			int mapLength = glyphMap.length();
			int imageWidth = this.glyphImage.getWidth();
			for (int i = 0; i < mapLength; i++) {
				int glyphWidth = in.read();
				// Glyphs are packed left to right in rows of lineHeight; a glyph that would cross
				// the right edge starts the next row at x 0.
				if (currentX + glyphWidth > imageWidth) {
					currentX = 0;
					currentY += this.lineHeight;
				}
				char c;
				int charCode;
				int rangeIndex = 0;
				c = glyphMap.charAt(i);
				// glyphs are grouped by the high byte of the character
				charCode = c >> 8 & 0xff;
				// A character whose high byte matches no range still advances currentX, so its
				// image cell is skipped rather than reused.
				for (rangeIndex = 0; rangeIndex < this.rangeCount; rangeIndex++) {
					if (this.rangeStarts[rangeIndex] == charCode) {
						this.glyphs[rangeIndex][c & 0xff] = new Location(
								this, currentX, currentY, glyphWidth);
						if (c == 63) {
							this.fallbackGlyph = this.glyphs[rangeIndex][c & 0xff];
						}
						break;
					}
				}
				currentX += glyphWidth;
			}
			int glyphSpacing = 0;
			if (in.available() >= 1) {
				glyphSpacing = in.read();
			}
			this.spacing = glyphSpacing;
			in.close();
		} catch (Throwable t) {

			// Rethrows an IOException or any other failure unchanged, without this constructor
			// declaring it.
			throw sneakyThrow(t);
		}
	}

	/**
	 * A no-break space measures as a normal space. An out-of-range low byte or a null table entry
	 * throws inside the try and lands on the fallback width, as does a high byte with no range;
	 * with no fallback the width is 0.
	 */
	private int charWidth(char ch) {
		int charCode = 0;
		if (ch == '\u00a0') {
			ch = 32;
		}
		charCode = ch >> 8 & 0xff;
		try {
			for (int rangeIdx = 0; rangeIdx < this.rangeCount; rangeIdx++) {
				if (this.rangeStarts[rangeIdx] == charCode) {
					return this.glyphs[rangeIdx][ch & 0xff].width;
				}
			}
		} catch (Exception e) {
			if (this.fallbackGlyph != null) {
				return this.fallbackGlyph.width;
			}
			return 0;
		}
		if (this.fallbackGlyph != null) {
			return this.fallbackGlyph.width;
		}
		return 0;
	}

	public final int stringWidth(String text) {
		int width = 0;
		int length;
		if ((length = text.length()) > 0) {
			for (int i = length - 1; i >= 0; i--) {
				width += charWidth(text.charAt(i));
			}
			// Gives the sum of widths less one spacing per gap; e.g. widths 6, 5, 7 with spacing 1
			// give 18 - 2 = 16. An empty string gives 0.
			width -= (length - 1) * this.spacing;
		}
		return width;
	}

	private int substringWidth(String str, int start, int len) {
		int width = 0;
		if (len > 0) {
			for (int i = start + len - 1; i >= start; i--) {
				width += charWidth(str.charAt(i));
			}
			width -= (len - 1) * this.spacing;
		}
		return width;
	}

	/**
	 * align uses the Graphics anchor bits: HCENTER or RIGHT shift x by half or all of the text
	 * width, VCENTER or BOTTOM shift y by half or all of lineHeight; otherwise x, y is the
	 * top-left corner.
	 */
	public final void drawString(Graphics gfx, String s, int x, int y, int align)
	{
		int textWidth = stringWidth(s);
		int drawX, drawY;

		if ((align & Graphics.HCENTER) != 0) {
			drawX = x - (textWidth >> 1);
		} else {
			drawX = (align & Graphics.RIGHT) != 0 ? x - textWidth : x;
		}

		if ((align & Graphics.VCENTER) != 0) {
			drawY = y - (this.lineHeight >> 1);
		} else {
			drawY = (align & Graphics.BOTTOM) != 0 ? y - this.lineHeight : y;
		}

		char ch = 0;
		int length = s.length();
		for (int i = 0; i < length; i++) {
			ch = s.charAt(i);
			if (ch == '\u00a0') {
				ch = 32;
			}
			int charCode = ch >> 8 & 0xff;
			Location glyphLoc = null;
			try {
				// Every range is scanned; a missing table entry or out-of-range index leaves
				// glyphLoc null, and the fallback glyph is drawn instead.
				for (int rangeIdx = 0; rangeIdx < this.rangeCount; rangeIdx++) {
					if (this.rangeStarts[rangeIdx] == charCode) {
						glyphLoc = this.glyphs[rangeIdx][ch & 0xff];
					}
				}
			} catch (Exception e) {

			}
			if (glyphLoc == null) {
				glyphLoc = this.fallbackGlyph;
			}
			if (glyphLoc != null) {
				// Anchor 20 is TOP | LEFT, so each cell, lineHeight pixels tall, goes with its
				// top-left corner at drawX, drawY.
				gfx.drawRegion(this.glyphImage, glyphLoc.x, glyphLoc.y,
						glyphLoc.width, this.lineHeight, 0, drawX, drawY, 20);
				drawX += glyphLoc.width - this.spacing;
			}
		}
	}

	/**
	 * Splits text into lines that fit maxWidth, breaking at the last space, backslash or hyphen
	 * seen on the current line. A line with no break point is cut just before the character that
	 * overflows. E.g. widths 5, spacing 0, maxWidth 20: "ab cd" overflows at d (25), so "ab" is
	 * emitted and "cd" starts the next line at width 10.
	 */
	public final Vector wrapText(String text, int maxWidth) {
		Vector lines = new Vector();
		int start = 0;
		int lastBreakPos = -1;
		int currentLineWidth = 0;
		int keptBreakChars = 0;
		int spaceCharWidth = charWidth(' ');
		char currentChar = 0;
		int length = text.length();
		for (int i = 0; i < length; i++) {
			currentChar = text.charAt(i);
			currentLineWidth += charWidth(currentChar) - this.spacing;
			// keptBreakChars is how many characters from lastBreakPos stay on the finished line: 0
			// drops a space or backslash, 1 keeps a hyphen.
			if (currentChar == ' ' || currentChar == '\\') {
				lastBreakPos = i;
				keptBreakChars = 0;
			} else if (currentChar == '-') {
				lastBreakPos = i;
				keptBreakChars = 1;
			}
			if ((currentLineWidth + this.spacing > maxWidth || currentChar == '\\')
					&& (currentChar != ' ' || currentLineWidth - spaceCharWidth > maxWidth)) {
				// No break point since start: cut before character i, making i-1 the line's last
				// character.
				if (lastBreakPos < start) {
					lastBreakPos = i - 1;
					keptBreakChars = 1;
				}
				lines.addElement(text.substring(start, lastBreakPos
						+ keptBreakChars));
				if (currentChar == '\\') {
					currentLineWidth = 0;
				} else {
					try {
						// The carried-over characters from lastBreakPos+1 through i seed the width
						// of the new line.
						currentLineWidth = substringWidth(text,
								lastBreakPos + 1, i - lastBreakPos);
					} catch (Exception e) {
						currentLineWidth = 0;
					}
				}
				start = lastBreakPos + 1;
			}
		}
		// The remainder always becomes the last line, so the result holds at least one element, an
		// empty string for empty text.
		lines.addElement(text.substring(start));
		return lines;
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

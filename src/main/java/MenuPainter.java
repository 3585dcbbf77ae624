/*
 * Lays out and paints menu panels from three frame images, four bitmap fonts and two scroll
 * arrows. The measure methods give row heights and widths from the normal font and item icons.
 * paintPanel draws the frame, caption, scroll arrows and every item at its stored rowY, shifted up
 * by the panel's scrollOffset. Margins, header height and bottom inset all come from the frame
 * pieces, so the content area scales with those images. Drawing methods change the clip and reset
 * it to a fixed 320 by 240 area afterwards.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuPainter {
	/* frame pieces: top (0), vertically tiled middle (1), bottom (2) */
	private final Image[] frameTiles;
	private final BitmapFont font;
	private final BitmapFont selectedFont;
	private final BitmapFont dimFont;
	private final BitmapFont selectedDimFont;
	private final Image arrowUp;
	private final Image arrowDown;

	public MenuPainter(Image[] frameTiles, BitmapFont font, BitmapFont selectedFont,
	                   BitmapFont dimFont, BitmapFont selectedDimFont, Image arrowUp, Image arrowDown) {
		this.font = font;
		this.selectedFont = selectedFont;
		this.dimFont = dimFont;
		this.selectedDimFont = selectedDimFont;
		this.arrowUp = arrowUp;
		this.arrowDown = arrowDown;
		this.frameTiles = frameTiles;
	}

	public final int measureRowHeight(MenuItem item) {
		int lineH = font.lineHeight;
		if (item.type == MenuItem.TEXT || item.type == 2)
			lineH += font.lineHeight;
		else if (item.type == MenuItem.LABEL)
			lineH = font.lineHeight * item.params.length;

		if (item.icon != null) {
			int iconH = item.icon.getHeight();
			if (item.type == MenuItem.ICON) {
				int extra = 0;
				if (item.data != null) {
					extra = ((Image) item.data[0]).getHeight();
					if (extra > iconH)
						iconH = extra;
				}
				iconH += (item.value << 1);
			}
			if (iconH > lineH)
				lineH = iconH;
		}
		return lineH;
	}

	/**
	 * Starts from the text width; for TEXT rows it widens to the widest option plus three widths
	 * of GUI symbol 12, then adds the icon width. Example: text 40px, options 30px and 50px,
	 * symbol 6px gives max(48, 68, 40) = 68.
	 */
	public final int measureRowWidth(MenuItem item) {
		int w = font.stringWidth(item.text);
		if (item.type == MenuItem.TEXT) {
			for (int idx = 0; idx < item.params.length; idx++) {
				int aw = font.stringWidth(item.params[idx]) + 3 * CatanCanvas.getGuiSymbol(12).getWidth();
				w = Math.max(aw, w);
			}
		}
		if (item.icon != null)
			w += item.icon.getWidth();
		return w;
	}

	/** Text line height for this font in pixels. */
	public final int getLineHeight() {
		return font.lineHeight;
	}

	/**
	 * Left content margin: a sixteenth of the top frame piece's width.
	 */
	public final int getMarginLeft() {
		return frameTiles[0].getWidth() / 16;
	}

	/**
	 * Right content margin, the same as getMarginLeft().
	 */
	public final int getMarginRight() {
		return frameTiles[0].getWidth() / 16;
	}

	/**
	 * Height of the panel header: a third of the top frame piece's height plus one text line.
	 */
	public final int getHeaderHeight() {
		return frameTiles[0].getHeight() / 3 + font.lineHeight;
	}

	/**
	 * Half the height of the bottom frame piece.
	 */
	public final int getBottomInset() {
		return frameTiles[2].getHeight() / 2;
	}

	/**
	 * Adds a sixth of the top piece's width as padding; with a 96px piece that is 16 extra pixels.
	 */
	public final int measureCaptionWidth(Panel panel) {
		return font.stringWidth(panel.caption) + frameTiles[0].getWidth() / 6;
	}

	public final void paintPanel(Graphics g, Panel panel) {
		int x = panel.x;
		// animValue pushes the panel down toward the bottom of the 240px screen;
		// while animTime runs, y and height are blended toward fromY and fromHeight.
		int y = panel.y + (240 - panel.y) * panel.animValue / 300;
		int w = panel.width;
		int animH = panel.height;
		// While animTime is positive this replaces the animValue offset above. Example: y 100,
		// fromY 40, animTime 150 gives 100 - 60 * 150 / 300 = 70, halfway between.
		if (panel.animTime > 0) {
			y = panel.y - (panel.y - panel.fromY) * panel.animTime / 300;
			animH = panel.height - (panel.height - panel.fromHeight) * panel.animTime / 300;
		}
		int marginL = getMarginLeft();
		int rightMargin = getMarginRight();
		int headerH = getHeaderHeight();
		int indent = CatanCanvas.getGuiSymbol(12).getWidth();
		int rowH = font.lineHeight;

		drawFrame(g, x, y, w, animH);
		drawLabel(g, panel.caption, x, y, w);
		// With both arrows, each sits a quarter of the up arrow's width from the centre, hung
		// below the frame's bottom edge by BOTTOM|RIGHT and BOTTOM|LEFT anchors. Only the down
		// arrow bobs by blinkLevel.
		if (panel.canScrollUp() && panel.canScrollDown()) {
			int arrowOff = arrowUp.getWidth() >> 2;
			g.drawImage(arrowUp, x + (w >> 1) - arrowOff, y + animH, 40);
			g.drawImage(arrowDown, x + (w >> 1) + arrowOff, y + animH + CatanCanvas.blinkLevel, 36);
		} else if (panel.canScrollUp())
			g.drawImage(arrowUp, x + (w >> 1), y + animH, 33);
		else if (panel.canScrollDown())
			g.drawImage(arrowDown, x + (w >> 1), y + animH + CatanCanvas.blinkLevel, 33);

		if (panel.canScrollUp() || panel.canScrollDown()) {
			// During the height animation the clip is shortened by how much the frame is still
			// below its final height, so items never spill past the shrinking frame.
			int clipH = panel.height - animH;
			g.setClip(x + marginL, y + headerH, w - marginL - rightMargin, panel.contentHeight - clipH);
		}

		int cnt = panel.getItemCount();
		int vOff = y + headerH - panel.scrollOffset;
		for (int idx = 0; idx < cnt; idx++) {
			int curX = x + marginL;
			MenuItem item = panel.getItem(idx);
			if (item.type == MenuItem.LABEL) {
				int ly = vOff + item.rowY;
				int tx = (panel.textAlign == Graphics.LEFT) ? curX : x + (panel.width >> 1);
				for (int lineIdx = 0; lineIdx < item.params.length; lineIdx++) {
					// The band starts one line above the header's bottom, so a line scrolled
					// partly out is still drawn and cut by the clip.
					if (ly >= y + headerH - font.lineHeight && ly < y + headerH + panel.contentHeight)
						font.drawString(g, item.params[lineIdx], tx, ly, panel.textAlign | Graphics.TOP);
					ly += rowH;
				}
			} else if (item.type == MenuItem.ICON) {
				// The background and icon are both top-centred on the panel and pushed down by the
				// value padding. The icon is lowered by half the height difference, so it sits
				// vertically centred on the background.
				int iconYOff = 0;
				int bgPad = item.value;
				if (item.data != null) {
					Image bg = (Image) item.data[0];
					g.drawImage(bg, x + (panel.width >> 1), vOff + item.rowY + bgPad, 17);
					iconYOff = (bg.getHeight() - item.icon.getHeight()) >> 1;
				}
				g.drawImage(item.icon, x + (panel.width >> 1), vOff + item.rowY + iconYOff + bgPad, 17);
			} else {
				if (item.icon != null) {
					Image icon = item.icon;
					// The disabled icon is used only when one is supplied; the text still shifts
					// by the normal icon's width.
					if (!item.enabled && item.disabledIcon != null)
						icon = item.disabledIcon;
					g.drawImage(icon, x + marginL, vOff + item.rowY, 20);
					curX += item.icon.getWidth();
				}
				if (item.data != null) {
					// Here data holds images drawn left to right on the second line, one pixel
					// apart.
					int tx = curX;
					for (int idx2 = 0; idx2 < item.data.length; idx2++) {
						Image tile = (Image) item.data[idx2];
						g.drawImage(tile, tx, vOff + item.rowY + rowH, 20);
						tx += tile.getWidth() + 1;
					}
				}
				BitmapFont f = null;
				// The selected row flashes: for the last 250 of every 2000 units of
				// Panel.elapsedTime it uses the plain fonts. Example: 5900 % 2000 = 1900 > 1750,
				// so the unselected font is used.
				if (idx == panel.getSelectedIndex()) {
					if (Panel.elapsedTime % 2000 > 1750)
						f = item.enabled ? font : dimFont;
					else
						f = item.enabled ? selectedFont : selectedDimFont;
				} else
					f = item.enabled ? font : dimFont;
				f.drawString(g, item.text, curX, vOff + item.rowY, 20);
				if (item.type == MenuItem.TEXT) {
					int tyAbs = vOff + item.rowY + rowH;
					// Draws the chosen option params[value], indented two symbol widths, so value
					// must index params. The left and right symbols are drawn only for the
					// selected, enabled row with more than one option, and they are centred on
					// that line.
					f.drawString(g, item.params[item.value], curX + (indent << 1), tyAbs, 20);
					if (idx == panel.getSelectedIndex() && item.enabled && item.params.length > 1) {
						g.drawImage(CatanCanvas.getGuiSymbol(12), curX + indent, tyAbs + (rowH >> 1), 6);
						g.drawImage(CatanCanvas.getGuiSymbol(13), curX + (indent << 1) + font.stringWidth(item.params[item.value]), tyAbs + (rowH >> 1), 6);
					}
				} else if (item.type == 2)
					f.drawString(g, item.params[0], curX, vOff + item.rowY + rowH, 20);
			}
		}
		// Restores the full-screen clip so later drawing is not limited to the content band.
		g.setClip(0, 0, 320, 240);
	}

	public final Vector wrapText(String text, int maxWidth) {
		return font.wrapText(text, maxWidth);
	}

	public final void drawLabel(Graphics g, String text, int x, int y, int w) {
		// Anchor 3 centres the text both ways on the middle of the top piece, one pixel higher.
		font.drawString(g, text, x + (w >> 1), y + (frameTiles[0].getHeight() >> 1) - 1, 3);
	}

	public final void drawArrows(Graphics g, boolean hasLeft, boolean hasRight, int fy) {
		// Arrows are inset an eighth of the top piece's width from x = 0 and from x = 320, at
		// mid-height plus fy; blinkLevel moves both outward.
		int margin = frameTiles[0].getWidth() / 8;
		int midY = frameTiles[0].getHeight() >> 1;
		if (hasLeft)
			g.drawImage(CatanCanvas.getGuiSymbol(12), margin - CatanCanvas.blinkLevel, midY + fy, 6);
		if (hasRight)
			g.drawImage(CatanCanvas.getGuiSymbol(13), 320 - margin + CatanCanvas.blinkLevel, midY + fy, 10);
	}

	/**
	 * Draws a frame from a top piece, a vertically tiled middle piece and a bottom piece;
	 * the left and right halves are drawn separately, each clipped to its own half.
	 */
	public final void drawFrame(Graphics g, int x, int y, int w, int h) {
		// Each half shows only its own half of its piece, so the frame joins without a gap only
		// when w is at most twice the piece width. Example: w 200, piece 120: the left piece shows
		// its columns 0 to 100, and the right piece starts at 80 and shows its columns 20 to 120.
		int halfW = w / 2;
		int col = x;
		int ch = frameTiles[1].getHeight();
		int bh = frameTiles[2].getHeight();
		g.setClip(col, y, halfW, h - bh);
		g.drawImage(frameTiles[0], col, y, 20);
		// The last middle tile may run past h - bh; the clip hides the overflow so it never covers
		// the bottom piece.
		for (int tileY = y + frameTiles[0].getHeight(); tileY < y + h - bh; tileY += ch)
			g.drawImage(frameTiles[1], col, tileY, 20);
		int col2 = col + w - frameTiles[0].getWidth();
		g.setClip(col + halfW, y, w - halfW, h - bh);
		g.drawImage(frameTiles[0], col2, y, 20);
		for (int tileY = y + frameTiles[0].getHeight(); tileY < y + h - bh; tileY += ch)
			g.drawImage(frameTiles[1], col2, tileY, 20);
		// Bottom pieces get clips of full height and sit flush with the frame's bottom edge.
		g.setClip(col, y, halfW, h);
		g.drawImage(frameTiles[2], col, y + h - bh, 20);
		g.setClip(col + halfW, y, w - halfW, h);
		g.drawImage(frameTiles[2], col2, y + h - bh, 20);
		g.setClip(0, 0, 320, 240);
	}
}

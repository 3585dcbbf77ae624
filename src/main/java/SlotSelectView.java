/*
 * Shows and edits a five-resource trade selection, drawing icons, digits and give/take hint
 * symbols in five columns. For each resource it tracks the owned count, the amounts given and
 * taken, and a trade rate. Every set method recomputes the layout, wipes state with clearState and
 * copies the player's resources. It then applies its own mode before rebuilding the cached texts:
 * bank rates, an offer preview, give-only, take-only or frozen. handleInput then moves the
 * selection and gives or takes within maxSpend and maxGain, while the draw methods paint either
 * player columns and offers or the resource row.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SlotSelectView extends UiComponent {
    // per resource: owned count, amount given and amount taken
    private int selectedIndex = 0;
    private final int[] counts = new int[5];
    private final String[] countTexts = new String[5];

    private final int[] gained = new int[5];
    private final String[] gainedTexts = new String[5];

    private final int[] spent = new int[5];
    private final String[] spentTexts = new String[5];

    /**
     * Trade rate per resource: giving one lot removes costs[i] units but adds only 1 to
     * totalSpent. clearState resets every rate to 1, and rate labels such as "4:1" are built only
     * by setPlayerTotals.
     */
    private final int[] costs = new int[5];
    private final String[] costTexts = new String[5];

    /**
     * Caps on totalSpent and totalGained; the set methods overwrite these defaults, and a cap of 0
     * blocks that direction in handleInput.
     */
    private int maxSpend = 12;
    private int maxGain = 12;
    private int totalSpent = 0;
    private int totalGained = 0;

    private final boolean[] canGain = new boolean[5];
    private final boolean[] canSpend = new boolean[5];

    private final BitmapFont titleFont = CatanCanvas.font;
    private final BitmapFont valueFont = CatanCanvas.medidigits;
    private final BitmapFont greenDigits = CatanCanvas.digitsSmall;
    private final BitmapFont redDigits = CatanCanvas.digitsLarge;

    private final int rowHeight = CatanCanvas.getGuiSymbol(0x15).getHeight();
    private final Image panelImage = CatanCanvas.getGuiSymbol(0x17);
    private final Image selectImage = CatanCanvas.getGuiSymbol(0x18);
    private final Image highlightImage = CatanCanvas.getGuiSymbol(0x19);

    private final int columnStart;
    private final int columnWidth;
    private int rowTop;
    private int headerY;
    /**
     * Spacing between player cells, 120% of the panel width, used by columnCenterX and drawRow.
     */
    private int cellWidth = panelImage.getWidth() * 12 / 10;
    private int bottomY;
    private int midY;
    private int resourceRowY;

    private void computeLayout() {
        rowTop = CatanCanvas.layout.getHeaderHeight();
        headerY = rowTop + panelImage.getHeight() - rowHeight * 12 / 57;
        midY = headerY + rowHeight / 2;
        bottomY = headerY + rowHeight;
        // Midpoint between one title line below bottomY and the top of the player bar on the
        // 240-pixel screen: bottomY 60, line height 10 and bar 40 give (60+10+200)/2 = 135.
        resourceRowY = (bottomY + titleFont.lineHeight + 240 - CatanCanvas.getPlayerBarHeight()) / 2;
    }

    private int columnX(int index) {
        return columnStart + index * columnWidth;
    }

    private int columnCenterX(int index) {
        int total = SceneController.getGame().getPlayerCount();
        // Centres the playerCount-1 other players' cells on x=160: with four players and cellWidth
        // 50, half is 50 and the cells sit at 110, 160 and 210.
        int half = (total - 2) * cellWidth / 2;
        return 160 - half + cellWidth * index;
    }

    public SlotSelectView() {
        super(0, 0, 320, 240);
        int inset = CatanCanvas.layout.getMarginLeft();
        int usable = 320 - inset - CatanCanvas.layout.getMarginRight();
        // Five equal columns across the space between the margins, with columnStart at the first
        // column's centre: margins of 10 give usable 300, width 60 and centres 40, 100, 160, 220,
        // 280.
        columnWidth = usable / 5;
        columnStart = 160 - usable / 2 + columnWidth / 2;
    }

    public final int[] getSpent() { return spent; }

    public final int[] getGained() { return gained; }

    public final int getTotalSpent() { return totalSpent; }

    public final int getTotalGained() { return totalGained; }

    public final int getSelected() { return selectedIndex; }

    public final void setSelected(int index) { selectedIndex = index; }

    /**
     * Bank-style mode: computeDefaults must run after the rates are copied, since it limits both
     * totals to the number of whole lots the player owns.
     */
    public final void setPlayerTotals(Unit player) {
        computeLayout();
        clearState();
        ArrayUtil.copyInto(player.getResources(), counts);
        ArrayUtil.copyInto(player.getTradeRates(), costs);
        for (int i = 0; i < costs.length; i++) {
            costTexts[i] = new StringBuffer().append(costs[i]).append(":1").toString();
        }
        computeDefaults();
        refreshTexts();
    }

    public final void setPlayerCounts(Unit player) {
        computeLayout();
        clearState();
        ArrayUtil.copyInto(player.getResources(), counts);
        refreshTexts();
    }

    /**
     * Previews an offer's outcome on the counts; if the player cannot cover the offered resources
     * only the plain counts are shown. Offered amounts win per resource, so a resource both
     * offered and requested counts only as given. Totals grow here by units rather than lots,
     * which agree because clearState set every rate to 1.
     */
    public final void applyTrade(Unit player, Offer offer) {
        computeLayout();
        clearState();
        ArrayUtil.copyInto(player.getResources(), counts);
        if (!player.hasResources(offer.offered)) {
            refreshTexts();
            return;
        }

        for (int i = 0; i < 5; i++) {
            if (offer.offered[i] > 0) {
                counts[i] -= offer.offered[i];
                spent[i] += offer.offered[i];
                totalSpent += offer.offered[i];
                continue;
            }
            if (offer.requested[i] > 0) {
                counts[i] += offer.requested[i];
                gained[i] += offer.requested[i];
                totalGained += offer.requested[i];
            }
        }

        refreshTexts();
    }

    /**
     * Give-only mode: up to maxSpend single units, with taking blocked by a zero cap. setMaxGain
     * is the mirror, and resetLimits zeroes both caps so no key can change anything.
     */
    public final void setMaxSpend(Unit player, int maxSpend) {
        computeLayout();
        clearState();
        ArrayUtil.copyInto(player.getResources(), counts);
        this.maxSpend = maxSpend;
        this.maxGain = 0;
        refreshTexts();
    }

    public final void setMaxGain(Unit player, int maxGain) {
        computeLayout();
        clearState();
        ArrayUtil.copyInto(player.getResources(), counts);
        this.maxSpend = 0;
        this.maxGain = maxGain;
        refreshTexts();
    }

    public final void resetLimits(Unit player) {
        computeLayout();
        clearState();
        ArrayUtil.copyInto(player.getResources(), counts);
        this.maxSpend = 0;
        this.maxGain = 0;
        refreshTexts();
    }

    public final void relayout() {
        // Same geometry as computeLayout but with the header pushed down by one title line; it
        // does not touch the selection state.
        rowTop = CatanCanvas.layout.getHeaderHeight() + titleFont.lineHeight;
        headerY = rowTop + panelImage.getHeight() - rowHeight * 12 / 57;
        midY = headerY + rowHeight / 2;
        bottomY = headerY + rowHeight;
        resourceRowY = (bottomY + titleFont.lineHeight + 240 - CatanCanvas.getPlayerBarHeight()) / 2;
    }

    private void computeDefaults() {
        int max = 0;
        for (int i = 0; i < counts.length; i++) {
            // Sums whole lots per resource: counts 5 and 2 at rates 4 and 2 give 1 + 1 = 2. A zero
            // rate is skipped, which avoids dividing by zero.
            if (costs[i] > 0) max += counts[i] / costs[i];
        }
        maxSpend = max;
        maxGain = max;
    }

    private void clearState() {
        for (int i = 0; i < 5; i++) {
            counts[i] = 0;
            gained[i] = 0;
            spent[i] = 0;
            // Rate 1 keeps the divisions in refreshTexts valid before any real rates are copied
            // in.
            costs[i] = 1;
            costTexts[i] = null;
            canGain[i] = true;
            canSpend[i] = true;
        }
        totalGained = 0;
        totalSpent = 0;
        selectedIndex = 0;
        maxSpend = 12;
        maxGain = 12;
        refreshTexts();
    }

    // keys 0 and 1 move the selection; 2 gives (or undoes a take), 3 takes (or undoes a give)
    public final void handleInput() {
        if (!KeyHandler.isJustPressed(0)
                && !KeyHandler.isJustPressed(1)
                && !KeyHandler.isJustPressed(2)
                && !KeyHandler.isJustPressed(3)) return;

        // Only the first pressed key is handled, checked in the order 0, 1, 2, 3; the selection
        // wraps within 0 to 4.
        if (KeyHandler.isJustPressed(0)) {
            selectedIndex--;
            if (selectedIndex < 0) selectedIndex = 4;
            return;
        }
        if (KeyHandler.isJustPressed(1)) {
            selectedIndex++;
            if (selectedIndex >= 5) selectedIndex = 0;
            return;
        }

        if (KeyHandler.isJustPressed(2)) {
            // Gives one lot only when nothing of this resource has been taken; otherwise key 2
            // undoes one taken unit. Rate 3 and count 7 give count 4, spent 3 and totalSpent 1.
            if (gained[selectedIndex] == 0) {
                if (counts[selectedIndex] < costs[selectedIndex]) return;
                if (totalSpent >= maxSpend) return;
                counts[selectedIndex] -= costs[selectedIndex];
                spent[selectedIndex] += costs[selectedIndex];
                totalSpent++;
                refreshTexts();
                return;
            }
            if (gained[selectedIndex] <= 0) return;
            gained[selectedIndex]--;
            totalGained--;
            counts[selectedIndex]--;
            refreshTexts();
            return;
        }

        if (KeyHandler.isJustPressed(3)) {
            // Takes one unit only when nothing of this resource has been given; otherwise key 3
            // returns one given lot, which needs a full lot in spent.
            if (spent[selectedIndex] == 0) {
                if (totalGained >= maxGain) return;
                gained[selectedIndex]++;
                totalGained++;
                counts[selectedIndex]++;
                refreshTexts();
                return;
            }
            if (spent[selectedIndex] < costs[selectedIndex]) return;
            counts[selectedIndex] += costs[selectedIndex];
            spent[selectedIndex] -= costs[selectedIndex];
            totalSpent--;
            refreshTexts();
        }
    }

    private void refreshTexts() {
        for (int i = 0; i < counts.length; i++) {
            // These flags choose the hint symbols in drawAll. Giving needs a whole lot and room
            // under maxSpend, while taking needs room under maxGain or a given lot to undo.
            canSpend[i] = totalSpent < maxSpend && counts[i] / costs[i] > 0;
            canGain[i] = totalGained < maxGain || spent[i] > 0;
            countTexts[i] = String.valueOf(counts[i]);
            spentTexts[i] = String.valueOf(spent[i]);
            gainedTexts[i] = String.valueOf(gained[i]);
        }
    }

    public final void drawTitle(String title) {
        CatanCanvas.layout.drawLabel(graphics, title, offsetX, offsetY, width);
    }

    public final void drawSubtitle(String title) {
        titleFont.drawString(graphics, title, 160, bottomY, 17);
    }

    public final void drawCenteredImage(Image image) {
        // Addition binds before the shift, so the image centres halfway between the header height
        // and bottomY; for example, 20 and 80 give 50.
        graphics.drawImage(image, 160, CatanCanvas.layout.getHeaderHeight() + bottomY >> 1, 3);
    }

    public final void drawRow(Offer offer) {
        int left = CatanCanvas.layout.getMarginLeft() + (cellWidth >> 1);
        drawColumnPanel(left, false);
        drawSlot(left, offer.owner.getPortrait(), 18, false, false);
        drawStatus(offer);
        int right = left + (cellWidth >> 1);
        titleFont.drawString(graphics, LocaleStrings.getString(0), right, rowTop, 20);
        titleFont.drawString(graphics, offer.owner.getName(), right, rowTop + titleFont.lineHeight, 20);
    }

    public final void drawColumns(Vector players, int focusIndex, int[] actions, String title) {
        drawColumnPanel(columnCenterX(focusIndex), true);
        drawSlots(players, actions, false, focusIndex);
        titleFont.drawString(graphics, title, 160, rowTop, 33);
    }

    private void drawColumnPanel(int cx, boolean selected) {
        CatanCanvas.drawTiledBar(headerY, 16);
        graphics.drawImage(panelImage, cx, rowTop, 17);
        if (selected) {
            int half = panelImage.getWidth() >> 1;
            int mid = rowTop + (panelImage.getHeight() >> 1);
            // When the panel is selected, arrow symbols sit on either side of it and move outward
            // by blinkLevel.
            graphics.drawImage(CatanCanvas.getGuiSymbol(0x0c), cx - half - CatanCanvas.blinkLevel, mid, 10);
            graphics.drawImage(CatanCanvas.getGuiSymbol(0x0d), cx + half + CatanCanvas.blinkLevel, mid, 6);
        }
    }

    public final void drawSlots(Vector players, int[] actions, boolean select, int focus) {
        // One slot per player except the viewer. Action codes 1, 2, and 3 or 4 map to GUI symbols
        // 17, 16 and 18, and any other code shows no symbol. Every slot except the focused one is
        // dimmed unless focus is -1.
        int limit = SceneController.getGame().getPlayerCount() - 1;
        for (int i = 0; i < limit; i++) {
            int action = -1;
            if (actions != null) {
                switch (actions[i]) {
                    case 1: action = 17; break;
                    case 2: action = 16; break;
                    case 3:
                    case 4: action = 18; break;
                }
            }
            drawSlot(columnCenterX(i), ((Unit) players.elementAt(i)).getPortrait(), action, select, focus != -1 && focus != i);
        }
    }

    private void drawSlot(int cx, int type, int action, boolean select, boolean dim) {
        if (select) graphics.drawImage(highlightImage, cx, rowTop, 17);

        int portraitY = rowTop + (panelImage.getHeight() * 5 / 42);
        int portraitH = CatanCanvas.getPortrait(type, true).getHeight();

        // Dimmed portraits are drawn 3/35 of their height higher and clipped to 28/35 from
        // portraitY, so only rows 3/35 to 31/35 show. The full-screen clip is restored straight
        // after so later drawing is not cut.
        if (dim) graphics.setClip(0, portraitY, 320, portraitH * 28 / 35);
        graphics.drawImage(CatanCanvas.getPortrait(type, true), cx, dim ? portraitY - portraitH * 3 / 35 : portraitY, 17);
        graphics.setClip(0, 0, 320, 240);

        if (action != -1) {
            graphics.drawImage(CatanCanvas.getGuiSymbol(action), cx + (panelImage.getWidth() >> 1), rowTop, 24);
        }
    }

    public final void drawStatus(Offer offer) {
        if (offer.hasData()) {
            drawRowLabels(offer.offeredTexts, offer.requestedTexts, midY);
        } else {
            titleFont.drawString(graphics, LocaleStrings.getString(176), 160, midY, 3);
        }
    }

    public final void drawFooter(Offer offer) {
        // Same row as drawStatus with the arrays swapped, so requested amounts appear in the upper
        // digits and offered ones below.
        drawRowLabels(offer.requestedTexts, offer.offeredTexts, resourceRowY);
    }

    private void drawRowLabels(String[] top, String[] bottom, int y) {
        int iconHalf = TableView.getResourceIcon(0).getHeight() >> 1;
        // Each column centres a resource icon at y, with the top text bottom-aligned above it and
        // the bottom text top-aligned below it; null entries are skipped.
        int textTop = y - iconHalf;
        int textBottom = y + iconHalf;
        for (int i = 0; i < 5; i++) {
            graphics.drawImage(TableView.getResourceIcon(i), columnX(i), y, 3);
            if (top[i] != null) {
                redDigits.drawString(graphics, top[i], columnX(i), textTop, 33);
            }
            if (bottom[i] != null) {
                greenDigits.drawString(graphics, bottom[i], columnX(i), textBottom, 17);
            }
        }
    }

    public final void drawAll() {
        // Half the height of one icon plus its count text and 2 pixels. Icons sit above
        // resourceRowY and counts end below it, with spent digits and rate labels stacked above
        // and gained digits below.
        int rowHalf = (TableView.getResourceIcon(0).getHeight() + valueFont.lineHeight + 2) >> 1;
        int guiSymbolHeight = CatanCanvas.getGuiSymbol(0x0e).getHeight();

        for (int i = 0; i < costs.length; i++) {
            if (costs[i] > 1) {
                titleFont.drawString(graphics, costTexts[i], columnX(i), resourceRowY - rowHalf - guiSymbolHeight - redDigits.lineHeight, 33);
            }
        }

        // The selection frame is drawn first so the icons and digits of that column paint over it.
        graphics.drawImage(selectImage, columnX(selectedIndex), resourceRowY, 3);

        for (int i = 0; i < counts.length; i++) {
            Image icon = TableView.getResourceIcon(i);
            graphics.drawImage(icon, columnX(i), resourceRowY - rowHalf, 17);
            valueFont.drawString(graphics, countTexts[i], columnX(i), resourceRowY + rowHalf, 33);
        }

        for (int i = 0; i < gained.length; i++) {
            if (gained[i] > 0) {
                greenDigits.drawString(graphics, gainedTexts[i], columnX(i), resourceRowY + rowHalf + guiSymbolHeight, 17);
            }
        }

        for (int i = 0; i < spent.length; i++) {
            if (spent[i] > 0) {
                redDigits.drawString(graphics, spentTexts[i], columnX(i), resourceRowY - rowHalf - guiSymbolHeight, 33);
            }
        }

        for (int i = 0; i < counts.length; i++) {
            if (canSpend[i]) graphics.drawImage(CatanCanvas.getGuiSymbol(0x0e), columnX(i), resourceRowY - rowHalf, 33);
            if (canGain[i]) graphics.drawImage(CatanCanvas.getGuiSymbol(0x0f), columnX(i), resourceRowY + rowHalf, 17);
        }
    }

    protected final void paintContent() {
        // Paints only the frame; the public draw methods paint everything else.
        CatanCanvas.layout.drawFrame(graphics, offsetX, offsetY, width, height);
    }
}

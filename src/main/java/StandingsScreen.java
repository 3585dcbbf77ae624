/*
 * A full-screen, three-page standings view. Page 0 is a per-player table of score, resource and
 * development card counts, road length and knights played. Page 1 shows per-player statistics plus
 * resource totals, and page 2 a dice chart. setData fills the string tables from the GameState,
 * and showPage recomputes the column and row geometry when switching to page 0 or 1. paintContent
 * draws the frame, title and arrows, then the current page.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StandingsScreen extends UiComponent
{
    /**
     * Cell fill colors are indexed by player id, so ids must lie in 0 to 3.
     */
    private static final int[] ROW_COLORS = { 11874353, 2712972, 2722353, 9728297 };
    private int[] colX;
    private int[] rowY;
    private int[] colWidths;
    private int[] rowHeights;
    private String[][] rows;
    private String[][] detailRows;
    /**
     * Baseline for the lowest summary line: 3 pixels above the player bar.
     */
    private final int bottomY;
    private final int margin;
    private final int contentWidth;
    private int[] resourceTotals;
    private final DiceChart diceChart;
    private final String[][] firstSummary;
    private final String[][] secondSummary;
    private final String[] tabTitles;
    private final String[] tabHints;
    private final GameState model;
    private boolean sameOwner;
    private final BitmapFont font;
    private int page;
    private final Image[] standingsIcons;
    private final Image[] statisticsIcons;
    private final Image[] resourceIcons;
    
    public StandingsScreen(final GameState model, final BitmapFont font) {
        super(0, 0, 320, 240);
        this.firstSummary = new String[2][2];
        this.secondSummary = new String[2][2];
        this.tabTitles = new String[3];
        this.tabHints = new String[3];
        // Starts at -1, so the constructor's showPage(0) differs from it and always lays out the
        // first table.
        this.page = -1;
        this.standingsIcons = new Image[5];
        this.statisticsIcons = new Image[4];
        this.resourceIcons = new Image[5];
        this.bottomY = 240 - CatanCanvas.getPlayerBarHeight() - 3;
        this.margin = CatanCanvas.layout.getMarginLeft();
        this.model = model;
        this.font = font;
        this.diceChart = new DiceChart(this.model, CatanCanvas.font);
        this.rows = new String[this.model.getPlayerCount()][6];
        this.detailRows = new String[this.model.getPlayerCount()][5];
        this.contentWidth = this.width - 2 * this.margin;
        for (int i = 0; i < this.standingsIcons.length; ++i) {
            this.standingsIcons[i] = CatanCanvas.getGuiSymbol(i + 26);
        }
        for (int i = 0; i < this.statisticsIcons.length; ++i) {
            this.statisticsIcons[i] = CatanCanvas.getGuiSymbol(i + 31);
        }
        for (int i = 0; i < this.resourceIcons.length; ++i) {
            this.resourceIcons[i] = TableView.getResourceIcon(i);
        }
        this.tabTitles[0] = LocaleStrings.getString(177);
        this.tabTitles[1] = LocaleStrings.getString(178);
        this.tabTitles[2] = LocaleStrings.getString(179);
        this.tabHints[0] = LocaleStrings.getString(180);
        this.tabHints[1] = LocaleStrings.getString(181);
        this.tabHints[2] = LocaleStrings.getString(182);
        this.showPage(0);
    }
    
    public final void handleInput() {
        if (KeyHandler.isJustPressed(10)) {
            // Hiding does not return, so a paging key pressed in the same frame is still handled.
            this.setVisible(false);
        }
        switch (this.page) {
            case 0:
            case 1:
            case 2: {
                if (KeyHandler.isJustPressed(0)) {
                    // Paging is clamped to pages 0 to 2: left on page 0 and right on page 2
                    // re-show the same page.
                    this.showPage(Math.max(this.page - 1, 0));
                    return;
                }
                if (KeyHandler.isJustPressed(1)) {
                    this.showPage(Math.min(this.page + 1, 2));
                    return;
                }
                // Key 9 shows the current page's title with its hint text.
                if (KeyHandler.isJustPressed(9)) {
                    CatanCanvas.showMessage(this.tabTitles[this.page], this.tabHints[this.page]);
                    return;
                }
                break;
            }
        }
    }
    
    private void showPage(final int page) {
        CatanCanvas.setRightSlot(3);
        CatanCanvas.setLeftSlot(2);
        // Geometry is rebuilt only on a real page change. Page 2 draws no table, so it leaves the
        // previous layout arrays in place.
        if (this.page != page) {
            switch (page) {
                case 0: {
                    this.layoutColumns(this.standingsIcons);
                    break;
                }
                case 1: {
                    this.layoutColumns(this.statisticsIcons);
                    break;
                }
            }
            this.page = page;
        }
    }
    
    /**
     * The first column is a fixed 106 pixels for names. The rest of the width, less both margins,
     * is split equally over one column per icon. With a margin of 5, page 0's five icons give (320
     * - 106 - 10) / 5 = 40 pixels each, and page 1's four give 51. rowHeights has five entries,
     * covering the header row plus four players.
     */
    private void layoutColumns(final Image[] icons) {
        final int columnCount = icons.length + 1;
        final int columnWidth = (this.width - 106 - 2 * this.margin) / (columnCount - 1);
        final int rowHeight = this.font.lineHeight * 4 / 3;
        this.colWidths = new int[columnCount];
        this.colWidths[0] = 106;
        for (int i = 1; i < columnCount; ++i) {
            this.colWidths[i] = columnWidth;
        }
        this.rowHeights = new int[5];
        for (int j = 0; j < 5; ++j) {
            this.rowHeights[j] = rowHeight;
        }
        this.colX = new int[columnCount];
        this.colX[0] = this.margin;
        for (int k = 1; k < columnCount; ++k) {
            this.colX[k] = this.colX[k - 1] + this.colWidths[k - 1];
        }
        this.rowY = new int[this.model.getPlayerCount() + 1];
        // Row 0 holds the icon header, 3 pixels below the layout header. Each player row follows
        // at lineHeight * 4 / 3, so a 12 pixel font gives 16 pixel rows.
        this.rowY[0] = CatanCanvas.layout.getHeaderHeight() + 3 + this.offsetY;
        for (int l = 1; l < this.model.getPlayerCount() + 1; ++l) {
            this.rowY[l] = this.rowY[l - 1] + this.rowHeights[l - 1];
        }
    }
    
    /**
     * For each shown player, road length and knights gain a "*" when that player holds longest
     * road or largest army. The viewing unit, or every player when sameOwner is set, shows total
     * score and adds getDevCardsBoughtTotal to the card count.
     */
    public final void setData(final Unit unit, final boolean sameOwner) {
        this.sameOwner = sameOwner;
        for (int i = 0; i < this.model.getPlayerCount(); ++i) {
            final Unit player = this.model.getPlayer(i);
            // other players only show their public score unless everyone shares one device
            if (player != unit && !this.sameOwner) {
                this.rows[i][1] = Integer.toString(this.model.getVictoryPoints(player));
                this.rows[i][3] = Integer.toString(player.totalDevCards());
            }
            else {
                this.rows[i][1] = Integer.toString(this.model.getTotalScore(player));
                this.rows[i][3] = Integer.toString(player.totalDevCards() + this.model.getDevCardsBoughtTotal());
            }
            this.rows[i][0] = player.getName();
            this.rows[i][2] = Integer.toString(player.totalResources());
            this.rows[i][4] = Integer.toString(player.getLongestRoadLength());
            if (player.getId() == this.model.getLongestRoadHolder()) {
                this.rows[i][4] = new StringBuffer().append(this.rows[i][4]).append("*").toString();
            }
            this.rows[i][5] = Integer.toString(player.getKnightsPlayed());
            if (player.getId() == this.model.getLargestArmyHolder()) {
                this.rows[i][5] = new StringBuffer().append(this.rows[i][5]).append("*").toString();
            }
        }
        // The top summary row is left blank, so the deck size lands on the lowest line, since
        // drawPage draws summaries from the bottom up.
        this.firstSummary[0][0] = "";
        this.firstSummary[0][1] = "";
        this.firstSummary[1][0] = LocaleStrings.getString(183);
        this.firstSummary[1][1] = String.valueOf(this.model.getDevCardDeck().size());
        this.fillSummary();
        this.diceChart.refresh();
        CatanCanvas.setRightSlot(3);
        CatanCanvas.setLeftSlot(2);
    }
    
    /**
     * Each statistics row gives the name, total yield, summed resource history, income total and
     * robber hits. resourceTotals feeds the icon row on page 1.
     */
    private void fillSummary() {
        for (int i = 0; i < this.model.getPlayerCount(); ++i) {
            final Unit player;
            this.detailRows[i][0] = (player = this.model.getPlayer(i)).getName();
            this.detailRows[i][1] = String.valueOf(player.totalYield());
            this.detailRows[i][2] = String.valueOf(ArrayUtil.sum(this.model.getResourceHistory(player.getId())));
            this.detailRows[i][3] = String.valueOf(this.model.getIncomeTotal(player.getId()));
            this.detailRows[i][4] = String.valueOf(this.model.getRobberHits(player.getId()));
        }
        this.resourceTotals = this.model.sumResourceHistory();
        this.secondSummary[0][0] = LocaleStrings.getString(185);
        this.secondSummary[0][1] = String.valueOf(ArrayUtil.sum(this.resourceTotals));
        this.secondSummary[1][0] = LocaleStrings.getString(184);
        this.secondSummary[1][1] = String.valueOf(this.model.getTurnRound());
    }
    
    protected final void paintContent() {
        CatanCanvas.graphics.setClip(0, 0, 320, 240);
        CatanCanvas.graphics.setColor(0);
        // Clears the strip above the frame to black before clipping to the component's own area.
        CatanCanvas.graphics.fillRect(0, 0, this.width, CatanCanvas.layout.getHeaderHeight() + this.offsetY);
        CatanCanvas.graphics.setClip(this.offsetX, this.offsetY, this.width, this.height);
        CatanCanvas.layout.drawFrame(this.graphics, this.offsetX, this.offsetY, this.width, this.height);
        CatanCanvas.layout.drawLabel(this.graphics, this.tabTitles[this.page], this.offsetX, this.offsetY, this.width);
        CatanCanvas.layout.drawArrows(this.graphics, this.page > 0, this.page < 2, this.offsetY);
        switch (this.page) {
            case 0: {
                this.drawPage(this.standingsIcons, this.rows, this.firstSummary);
                break;
            }
            case 1: {
                this.drawPage(this.statisticsIcons, this.detailRows, this.secondSummary);
                // The five resource icons are spread at equal steps of a fifth of the content
                // width. Each icon is centered (anchor HCENTER|VCENTER), and its total is drawn
                // left-aligned just to its right (anchor VCENTER|LEFT).
                final int step = this.contentWidth / 5;
                final int firstX = this.margin + this.resourceIcons[0].getWidth() / 2;
                // The icon row sits half a line above the two summary lines, each of which takes
                // lineHeight * 5 / 4.
                final int iconY = this.bottomY - 2 * this.font.lineHeight * 5 / 4 - this.font.lineHeight / 2;
                for (int i = 0; i < this.resourceTotals.length; ++i) {
                    CatanCanvas.graphics.drawImage(this.resourceIcons[i], firstX + i * step, iconY, 3);
                    this.font.drawString(CatanCanvas.graphics, String.valueOf(this.resourceTotals[i]), firstX + this.resourceIcons[i].getWidth() / 2 + i * step + 1, iconY, 6);
                }
                break;
            }
            case 2: {
                this.diceChart.render();
                break;
            }
        }
    }
    
    /**
     * Cells are filled 1 pixel short in each direction to leave grid gaps. The name column is
     * drawn TOP|LEFT and the other columns TOP|HCENTER. Table row j takes its color from
     * model.getPlayer(j), so table rows must follow the model's player order.
     */
    private void drawPage(final Image[] icons, final String[][] table, final String[][] summary) {
        final Graphics graphics = CatanCanvas.graphics;
        this.font.drawString(graphics, LocaleStrings.getString(277), this.colX[0] + 2, this.rowY[0], 20);
        for (int i = 0; i < icons.length; ++i) {
            graphics.drawImage(icons[i], this.colX[i + 1] + this.colWidths[i + 1] / 2, this.rowY[0], 17);
        }
        for (int j = 0; j < table.length; ++j) {
            final Unit player = this.model.getPlayer(j);
            for (int k = 0; k < table[j].length; ++k) {
                final String text = table[j][k];
                final int cellX = this.colX[k];
                final int cellY = this.rowY[j + 1];
                graphics.setColor(ROW_COLORS[player.getId()]);
                graphics.fillRect(cellX, cellY, this.colWidths[k] - 1, this.rowHeights[j + 1] - 1);
                if (k > 0) {
                    this.font.drawString(graphics, text, cellX + this.colWidths[k] / 2, cellY + 3, 17);
                }
                else {
                    this.font.drawString(graphics, text, cellX + 2, cellY + 3, 20);
                }
            }
        }
        int y = this.bottomY;
        // Summaries are drawn upward from bottomY, with the last row lowest. Each label is
        // BOTTOM|LEFT at the margin, and each value is BOTTOM|RIGHT against the opposite margin.
        for (int l = summary.length - 1; l >= 0; --l) {
            this.font.drawString(graphics, summary[l][0], this.margin, y, 36);
            this.font.drawString(graphics, summary[l][1], 320 - this.margin, y, 40);
            y -= this.font.lineHeight * 5 / 4;
        }
    }
}

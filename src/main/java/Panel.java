/*
 * Keeps a stack of on-screen panels with item layout, scrolling and open/close animation. open()
 * appends a panel to the shared activePanels vector. updateAll advances each active panel's timers
 * and removes a panel once its closing animation reaches 300. drawAll paints them in order through
 * each panel's MenuPainter. Menus move a wrapping selection and change item values, while
 * scroll-only panels only scroll; layout sizes and places panels from their anchor within the
 * static clip bounds.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Panel {
    /**
     * Panels open or still animating closed, in painting order; the loader threads poll
     * hasActivePanels until it empties.
     */
    private static final Vector activePanels = new Vector(4);
    /**
     * Inclusive bounds that layout clamps panels to; the defaults cover 320 by 240.
     */
    private static int clipMinX = 0;
    private static int clipMinY = 0;
    private static int clipMaxX = 320 - 1;
    private static int clipMaxY = 240 - 1;
    /**
     * Shared by all panels: updateAll adds each frame's delta, and open, selection, scroll and
     * value changes reset it.
     */
    public static int elapsedTime = 0;
    public String caption;
    private final Vector items = new Vector();
    private int selectedIndex = 0;
    /**
     * True for panels from both factories: arrow keys scroll the content instead of moving a
     * selection.
     */
    private boolean scrollOnly = false;
    public int textAlign = 4;
    public int x;
    public int y;
    public int width;
    public int height;
    public int contentHeight;
    private int anchorX;
    private int anchorY;
    /**
     * Zero means x, y, width and height were given directly, and layout leaves them as they are.
     */
    private int anchorFlags = 0;
    /**
     * Pixels of content scrolled past the top; scrollBy and layout keep it between 0 and
     * contentSize minus contentHeight.
     */
    public int scrollOffset = 0;
    private int contentSize = 0;
    private int maxItemWidth = 0;
    private boolean shown = false;
    public boolean closing = false;
    private MenuPainter renderer;
    /**
     * Open/close progress: 0 is fully open and 300 fully closed. open sets 299 and updateAll
     * counts down by delta, while closing counts back up.
     */
    public int animValue;
    /**
     * Last settled y and height; animTime counts down from 299 after layout changes them.
     */
    public int fromY;
    public int fromHeight;
    public int animTime;
    private long animClock = 250;

    /**
     * No anchor: anchorFlags stays 0, so the given geometry is kept.
     */
    private Panel(String caption, int x, int y, int width, int height, MenuPainter renderer) {
        this.caption = caption;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.renderer = renderer;
    }

    /**
     * Anchored panel; layout derives its position, and for menus its width, from the anchor and
     * the items.
     */
    public Panel(String caption, int anchorX, int anchorY, int anchorFlags, MenuPainter renderer) {
        this.caption = caption;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.anchorFlags = anchorFlags;
        this.renderer = renderer;
    }

    /**
     * Scroll-only anchored panel with a fixed width; selectedIndex -1 means nothing is selected.
     */
    public static Panel createFloating(String caption, int anchorX, int anchorY, int width, int anchorFlags, MenuPainter renderer) {
        Panel panel = new Panel(caption, anchorX, anchorY, anchorFlags, renderer);
        panel.scrollOnly = true;
        panel.width = width;
        panel.selectedIndex = -1;
        return panel;
    }

    public static Panel createFixed(String caption, int x, int y, int width, int height, MenuPainter renderer) {
        Panel panel = new Panel(caption, x, y, width, height, renderer);
        panel.scrollOnly = true;
        panel.selectedIndex = -1;
        return panel;
    }

    /**
     * While shown, each change relays out at once; otherwise layout waits for open.
     */
    public final void addItem(MenuItem item) {
        this.items.addElement(item);
        if (this.shown) {
            this.layout();
        }
    }

    public final void insertItem(MenuItem item, int index) {
        this.items.insertElementAt(item, index);
        if (this.shown) {
            this.layout();
        }
    }

    public final void removeItem(MenuItem item) {
        this.items.removeElement(item);
        if (this.shown) {
            this.layout();
        }
    }

    public final MenuItem getItem(int index) {
        return (MenuItem)this.items.elementAt(index);
    }

    public final int getItemCount() {
        return this.items.size();
    }

    public final boolean containsItem(MenuItem item) {
        return this.items.contains(item);
    }

    /**
     * Needs a valid selectedIndex; Vector.elementAt throws for the -1 used by scroll-only panels.
     */
    public final MenuItem getSelectedItem() {
        return this.getItem(this.selectedIndex);
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Scrolls just enough to show the whole item. Example: contentHeight 100, offset 0, item at
     * rowY 90 with height 20: 110 >= 100, so the offset becomes 10.
     */
    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
        elapsedTime = 0;
        MenuItem item = this.getSelectedItem();
        if (item.rowY < this.scrollOffset) {
            this.scrollOffset = item.rowY;
        }

        if (item.rowY + item.rowHeight >= this.scrollOffset + this.contentHeight) {
            this.scrollOffset = item.rowY + item.rowHeight - this.contentHeight;
        }

    }

    public final boolean canScrollUp() {
        return this.scrollOffset > 0;
    }

    public final boolean canScrollDown() {
        return this.scrollOffset + this.contentHeight < this.contentSize;
    }

    public static boolean hasActivePanels() {
        return !activePanels.isEmpty();
    }

    public final void open() {
        elapsedTime = 0;
        this.closing = false;
        this.shown = true;
        this.layout();
        // Starts one step short of closed so updateAll, which only animates values strictly
        // between 0 and 300, counts it down to 0.
        this.animValue = 299;
        this.fromY = this.y;
        this.fromHeight = this.height;
        this.animTime = 0;
        int index;
        // Reopening an active panel moves it to the end, so it is painted last and listed once.
        if ((index = activePanels.indexOf(this)) >= 0) {
            activePanels.removeElementAt(index);
        }

        activePanels.addElement(this);
    }

    /**
     * Only marks the panel; updateAll animates it to 300 and removes it. A fully open panel at 0
     * is nudged to 1 so the animation can start.
     */
    public final void close() {
        this.closing = true;
        if (this.animValue == 0) {
            this.animValue = 1;
        }

    }

    public final boolean isShown() {
        return this.shown;
    }

    public static void updateAll(long delta) {
        elapsedTime = (int)(elapsedTime + delta);
        int count = activePanels.size();

        for(int i = 0; i < count; ++i) {
            Panel panel = (Panel)activePanels.elementAt(i);
            panel.animClock += delta;
            // Example: closing at 250 with delta 80 gives 330, clamped to 300, and the panel is
            // removed in this same pass.
            if (panel.animValue > 0 && panel.animValue < 300) {
                if (panel.closing) {
                    panel.animValue = (int)(panel.animValue + delta);
                    if (panel.animValue > 300) {
                        panel.animValue = 300;
                    }
                } else {
                    panel.animValue = (int)(panel.animValue - delta);
                    if (panel.animValue < 0) {
                        panel.animValue = 0;
                    }
                }
            }

            // Any change of y or height since the last settled values starts the countdown; when
            // it runs out the from values catch up.
            if (panel.animTime == 0 && (panel.fromY != panel.y || panel.fromHeight != panel.height)) {
                panel.animTime = 299;
            }

            if (panel.animTime > 0) {
                panel.animTime = (int)(panel.animTime - delta);
                if (panel.animTime < 0) {
                    panel.fromY = panel.y;
                    panel.fromHeight = panel.height;
                    panel.animTime = 0;
                }
            }

            // a closing panel is removed once its animation has finished
            if (panel.closing && panel.animValue == 300) {
                panel.closing = false;
                panel.shown = false;
                activePanels.removeElementAt(i);
                // Stepping back keeps the loop on the panel that slid into the removed slot.
                --i;
                --count;
            }
        }

    }

    /**
     * Vector's own methods lock this same object, so additions and removals from other threads
     * wait until painting ends.
     */
    public static void drawAll(Graphics g) {
        synchronized(activePanels) {
            int count = activePanels.size();

            for(int i = 0; i < count; ++i) {
                Panel panel;
                (panel = (Panel)activePanels.elementAt(i)).renderer.paintPanel(g, panel);
            }
        }

    }

    public final boolean handleInput() {
        return this.processInput(false);
    }

    /**
     * Returns true when an image item is activated or an item value changes; force also lets
     * disabled image items be activated.
     */
    public final boolean processInput(boolean force) {
        if (!this.closing) {
            if (this.scrollOnly) {
                if (this.contentSize > this.contentHeight) {
                    // Keys 2 and 3 scroll by one line and keys 0 and 1 by a page, only when the
                    // content overflows.
                    if (KeyHandler.isJustPressed(2) || KeyHandler.isJustPressed(0)) {
                        this.scrollBy(KeyHandler.isJustPressed(2) ? -this.renderer.getLineHeight() : -this.contentHeight);
                    } else if (KeyHandler.isJustPressed(3) || KeyHandler.isJustPressed(1)) {
                        this.scrollBy(KeyHandler.isJustPressed(3) ? this.renderer.getLineHeight() : this.contentHeight);
                    }
                }
            } else {
                // An empty menu or a missing selection ignores all input.
                if (this.selectedIndex < 0 || this.selectedIndex >= this.items.size()) {
                    return false;
                }

                if (KeyHandler.isJustPressed(4) || KeyHandler.isJustPressed(9)) {
                    MenuItem selected = this.getSelectedItem();
                    if (selected.enabled || force) {
                        if (selected.type == MenuItem.IMAGE) {
                            return true;
                        }
                    }
                } else if (KeyHandler.isJustPressed(2)) {
                    // Adding size minus 1 before the modulo wraps upward: from 0 in a 5-item menu
                    // it goes to (0+4)%5 = 4.
                    this.setSelectedIndex((this.selectedIndex + this.items.size() - 1) % this.items.size());
                } else if (KeyHandler.isJustPressed(3)) {
                    this.setSelectedIndex((this.selectedIndex + 1) % this.items.size());
                } else if (KeyHandler.isJustPressed(0)) {
                    elapsedTime = 0;
                    MenuItem item = this.getSelectedItem();
                    boolean changed = false;
                    if (item.enabled) {
                        // Text items cycle through params, wrapping from the first option to the
                        // last; type 2 items step down but not below 0.
                        if (item.type == MenuItem.TEXT) {
                            --item.value;
                            if (item.value < 0) {
                                item.value = item.params.length - 1;
                            }

                            changed = true;
                        } else if (item.type == 2) {
                            item.setValue(Math.max(item.value - 1, 0));
                            changed = true;
                        }
                    }

                    if (changed) {
                        return true;
                    }
                } else if (KeyHandler.isJustPressed(1)) {
                    elapsedTime = 0;
                    MenuItem item = this.getSelectedItem();
                    boolean changed = false;
                    if (item.enabled) {
                        // Past the last option a text item wraps to 0; type 2 items get value plus
                        // 1 with no upper limit here.
                        if (item.type == MenuItem.TEXT) {
                            ++item.value;
                            if (item.value >= item.params.length) {
                                item.value = 0;
                            }

                            changed = true;
                        } else if (item.type == 2) {
                            item.setValue(item.value + 1);
                            changed = true;
                        }
                    }

                    if (changed) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * New bounds take effect on each panel's next layout.
     */
    public static void setScreenBounds(int minX, int minY, int maxX, int maxY) {
        clipMinX = minX;
        clipMinY = minY;
        clipMaxX = maxX;
        clipMaxY = maxY;
    }

    private void scrollBy(int amount) {
        elapsedTime = 0;
        this.scrollOffset += amount;
        if (this.scrollOffset < 0 || this.scrollOffset <= this.renderer.getLineHeight() / 2) {
            this.scrollOffset = 0;
        }

        if (this.scrollOffset + this.contentHeight > this.contentSize || this.scrollOffset + this.contentHeight >= this.contentSize - this.renderer.getLineHeight() / 2) {
            this.scrollOffset = this.contentSize - this.contentHeight;
        }

    }

    public final void resetScroll() {
        this.scrollOffset = 0;
        this.layout();
    }

    /**
     * Order matters: scroll-only anchored panels are placed first, so their fixed width serves as
     * the wrap width, while menus take their width from their widest row and are placed
     * afterwards.
     */
    public final void layout() {
        int rowWidth;
        if (this.anchorFlags != 0 && this.scrollOnly) {
            this.layoutHorizontal();
        }

        this.contentSize = 0;
        this.maxItemWidth = this.renderer.measureCaptionWidth(this);

        for(int index = 0; index < this.items.size(); ++index) {
            MenuItem item;
            // text items are wrapped into lines once, on first layout
            if ((item = this.getItem(index)).type == MenuItem.LABEL && item.text != null) {
                Vector lines;
                String[] wrapped = new String[(lines = this.renderer.wrapText(item.text, this.width - (this.renderer.getMarginLeft() + this.renderer.getMarginRight()))).size()];

                for(int line = 0; line < wrapped.length; ++line) {
                    wrapped[line] = (String)lines.elementAt(line);
                }

                // Wrapped lines replace the text, which is cleared, so later layouts keep this
                // first wrap even if the width changes.
                item.params = wrapped;
                item.text = null;
            }

            item.rowY = this.contentSize;
            item.rowHeight = this.renderer.measureRowHeight(item);
            this.contentSize += item.rowHeight;
            if (!this.scrollOnly && (rowWidth = this.renderer.measureRowWidth(item)) > this.maxItemWidth) {
                this.maxItemWidth = rowWidth;
            }
        }

        if (this.anchorFlags != 0) {
            if (!this.scrollOnly) {
                this.width = this.maxItemWidth + this.renderer.getMarginLeft() + this.renderer.getMarginRight();
                this.layoutHorizontal();
            }

            this.height = this.contentSize + (this.renderer.getHeaderHeight() + this.renderer.getBottomInset());
            // Bit 16 puts the top at anchorY, bit 2 centres on it and bit 32 puts the bottom
            // there; with none set, y keeps its value.
            if ((this.anchorFlags & 16) != 0) {
                this.y = this.anchorY;
            } else if ((this.anchorFlags & 2) != 0) {
                this.y = this.anchorY - this.height / 2;
            } else if ((this.anchorFlags & 32) != 0) {
                this.y = this.anchorY - this.height;
            }

            // Example with bounds 0..239: y 150 and height 120 reach 270, so y becomes 239 - 120 +
            // 1 = 120; a panel taller than the area is pinned to the top and cut.
            if (this.y < clipMinY) {
                this.y = clipMinY;
                if (this.y + this.height > clipMaxY) {
                    this.height = clipMaxY - clipMinY + 1;
                }
            } else if (this.y + this.height > clipMaxY) {
                this.y = clipMaxY - this.height + 1;
                if (this.y < clipMinY) {
                    this.y = clipMinY;
                    this.height = clipMaxY - clipMinY + 1;
                }
            }
        }

        this.contentHeight = this.height - (this.renderer.getHeaderHeight() + this.renderer.getBottomInset());
        // Overflow of at most a quarter line counts as fitting, so such a panel never scrolls.
        if (this.scrollOnly && this.contentSize > this.contentHeight && this.contentSize - this.renderer.getLineHeight() / 4 <= this.contentHeight) {
            this.contentSize = this.contentHeight;
        }

        // After content shrinks, the bottom of the content stays at the panel bottom, and the
        // offset resets when everything fits.
        if (this.contentSize > this.contentHeight && this.contentSize - this.scrollOffset < this.contentHeight) {
            this.scrollOffset = this.contentSize - this.contentHeight;
        }

        if (this.contentSize <= this.contentHeight) {
            this.scrollOffset = 0;
        }

    }

    /**
     * Bit 4 puts the left edge at anchorX, bit 1 centres on it and bit 8 puts the right edge
     * there, then x and width are clamped like y.
     */
    private void layoutHorizontal() {
        if ((this.anchorFlags & 4) != 0) {
            this.x = this.anchorX;
        } else if ((this.anchorFlags & 1) != 0) {
            this.x = this.anchorX - this.width / 2;
        } else if ((this.anchorFlags & 8) != 0) {
            this.x = this.anchorX - this.width;
        }

        if (this.x < clipMinX) {
            this.x = clipMinX;
            if (this.x + this.width > clipMaxX) {
                this.width = clipMaxX - clipMinX + 1;
            }
        } else if (this.x + this.width > clipMaxX) {
            this.x = clipMaxX - this.width + 1;
            if (this.x < clipMinX) {
                this.x = clipMinX;
                this.width = clipMaxX - clipMinX + 1;
            }
        }

    }
}

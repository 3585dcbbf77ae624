/*
 * Drives a pre-game setup screen for four seats, each a menu entry whose value marks it as a named
 * human (0), a seat counted against Bluetooth limits (1), an AI opponent (2) or a seat skipped
 * when players are built (3). handleKey and render both dispatch on a state number: 0 is the seat
 * menu, 1 picks an AI, 2 edits a human seat's name and portrait, and 3 edits the client's own name
 * and portrait. Every state change goes through enterState, which first runs commitState so the
 * values edited in the old state are written back to the seat arrays before the new state loads
 * its working cursor and current string. createPlayers and getLabels turn the finished seats into
 * participants and display labels, and save and load persist the same arrays in a fixed byte
 * order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Seat names, portraits and seat entries are static, so every instance shares them and each new
 * instance's buildMenu replaces the entries; each row of the eight-row trait table holds three
 * star ratings for one AI choice, indexed like aiNames and the portrait cursor.
 */
public final class SetupScreen {
    // ═══════════════════════════════════════════════════════════════
    // Static data
    private static final int[][] aiTraits = new int[][]{
            {2, 1, 1},
            {5, 3, 2},
            {2, 5, 2},
            {4, 4, 3},
            {2, 4, 3},
            {3, 2, 4},
            {2, 4, 4},
            {4, 2, 5}
    };

    /**
     * Seat entries, placed in the panel after OK and Back; each value selects an option of the
     * entry's option list and is read throughout as the seat kind (0 human, 1 counted against
     * Bluetooth limits, 2 AI, 3 skipped).
     */
    private static MenuItem[] items = new MenuItem[4];

    /**
     * Per-seat names and portrait indices, filled from the localized defaults in the constructor
     * and reset, and written back by commitState when state 2 is left.
     */
    private static final String[] playerNames = new String[4];
    private static final int[] portraits = new int[4];


    /**
     * Returns the units of the given vector whose subtype id equals 2.
     *
     * @param candidates vector of Unit objects to filter
     * @return new vector containing matching entries
     */
    public static Vector filterRemotePlayers(Vector candidates) {
        // Keeps the input's order and leaves the input vector unchanged; every element must be a
        // Unit or the cast throws ClassCastException, and an empty input gives an empty vector.
        Vector filtered = new Vector();
        for (int idx = 0; idx < candidates.size(); ++idx) {
            Unit player;
            if ((player = (Unit) candidates.elementAt(idx)).getKind() == 2) {
                filtered.addElement(player);
            }
        }
        return filtered;
    }

    // ═══════════════════════════════════════════════════════════════
    // Instance fields
    private String[] fullOptions;
    /**
     * Three-option list used by seats 1 and 2; seat 3 gets the four-option list and seat 0 a
     * single option.
     */
    private String[] shortOptions;
    private final String[] aiDescriptions;
    private final String[] aiNames;

    /**
     * Current screen: 0 seat menu, 1 AI picker, 2 human seat editor, 3 client editor; only
     * enterState assigns it.
     */
    private int state;
    private Panel menu;
    private MenuItem okItem;
    private MenuItem backItem;

    /**
     * Seat edited in states 1 and 2, computed as the panel index minus 2 because OK and Back
     * occupy panel indices 0 and 1.
     */
    private int pendingIndex;
    /**
     * Number of portraits and AI choices the cursor cycles through; it matches the eight rows of
     * aiTraits that render indexes with the cursor in state 1.
     */
    private int optionCount;
    /**
     * AI choice per seat, an index into aiNames, aiTraits and the portrait images; buildMenu
     * starts seat i on choice i mod 8.
     */
    private int[] aiChoices;

    /**
     * Working selection while editing: a portrait index in states 2 and 3, an AI choice in state
     * 1; commitState copies it back.
     */
    private int cursor;
    /**
     * Working name shown by the editors and copied back by commitState.
     */
    private String current;
    /**
     * True while text entry is active in states 2 and 3; handleKey then routes keys to the text
     * input and render draws the entry box.
     */
    private boolean editing;
    private final BitmapFont font;
    private final MenuPainter layout;
    /**
     * Accumulated frame time that drives the text cursor blink in render.
     */
    private int blinkTick;
    private final int labelX;
    private final int valueX;
    private final int titleY;
    private final int rowY;
    private final int listY;

    /**
     * Name and portrait of the local client, set by committing state 3, by load or by reset;
     * clientName is null before any of these.
     */
    private String clientName;
    private int clientPortrait;

    public SetupScreen() {
        optionCount = 8;
        editing = false;
        // aiChoices has to exist before buildMenu fills it below.
        aiChoices = new int[4];
        String[] defaults = LocaleStrings.getStringArray(57);
        // Copies the first four localized default names, so string set 57 needs at least four
        // entries.
        for (int idx = 0; idx < playerNames.length; idx++) playerNames[idx] = defaults[idx];
        portraits[0] = 0;
        portraits[1] = 1;
        portraits[2] = 2;
        portraits[3] = 3;
        aiDescriptions = LocaleStrings.getStringArray(1);
        aiNames = LocaleStrings.getStringArray(0);
        // Both option arrays must exist before buildMenu, which hands them to the seat entries.
        fullOptions = new String[]{LocaleStrings.getString(135), LocaleStrings.getString(137), LocaleStrings.getString(136), LocaleStrings.getString(138)};
        shortOptions = new String[]{LocaleStrings.getString(135), LocaleStrings.getString(137), LocaleStrings.getString(136)};
        font = CatanCanvas.font;
        layout = CatanCanvas.layout;
        menu = buildMenu();
        int halfIconH = CatanCanvas.getGuiSymbol(21).getHeight() / 2;
        titleY = layout.getHeaderHeight() + font.lineHeight;
        rowY = titleY + font.lineHeight + halfIconH;
        listY = rowY + halfIconH;
        // Labels start at the left margin; values are drawn right-anchored at valueX on a
        // 320-pixel-wide screen.
        labelX = layout.getMarginLeft();
        valueX = 320 - layout.getMarginRight();
    }

    private Panel buildMenu() {
        // OK and Back are added first, so seat i sits at panel index i + 2, which is why other
        // methods subtract 2.
        Panel panel = new Panel(LocaleStrings.getString(133), 160, 120, 3, CatanCanvas.layout);
        okItem = MenuItem.createImageItem(null, LocaleStrings.getString(134));
        backItem = MenuItem.createImageItem(null, LocaleStrings.getString(12));
        panel.addItem(okItem);
        panel.addItem(backItem);
        // Seat 0 gets only the first option string, seats 1 and 2 start as AI seats (value 2) and
        // seat 3 starts at value 3, which createPlayers skips.
        items[0] = MenuItem.createTextItem(playerNames[0], new String[]{LocaleStrings.getString(135)});
        items[1] = MenuItem.createTextItem(playerNames[1], shortOptions);
        items[1].value = 2;
        items[2] = MenuItem.createTextItem(playerNames[2], shortOptions);
        items[2].value = 2;
        items[3] = MenuItem.createTextItem(playerNames[3], fullOptions);
        items[3].value = 3;
        for (int idx = 0; idx < items.length; idx++) panel.addItem(items[idx]);
        // Seeds distinct AI choices 0 to 3 for the four seats.
        for (int idx = 0; idx < aiChoices.length; idx++) aiChoices[idx] = idx % optionCount;
        return panel;
    }

    public final String getClientName() {
        return clientName;
    }

    public final int getClientPortrait() {
        return clientPortrait;
    }

    public final void setState(int targetState) {
        // Public entry to enterState, so callers also trigger commitState of the screen's current
        // state.
        enterState(targetState);
    }

    public final void handleKey() {
        // Called once per frame; in each state keys 9 and 4 confirm, keys 0 and 1 move the cursor
        // through moveCursor, and key 10 leaves the state except in state 3, where it opens text
        // entry.
        switch (state) {
            case 0: {
                // Key 10 in the menu closes the panel via commitState and switches the canvas to
                // state 5.
                if (KeyHandler.isJustPressed(10)) {
                    commitState();
                    CatanCanvas.setState(5);
                    return;
                }
                boolean handled;
                if (handled = menu.handleInput()) {
                    MenuItem selected;
                    if ((selected = menu.getSelectedItem()) == okItem) {
                        // Kind-1 seats are counted before starting: any such seat needs Bluetooth,
                        // and their number may not exceed the connection limit, e.g. three kind-1
                        // seats with a limit of 2 show the limit message instead of starting.
                        int bluetoothSeats = 0;
                        for (int idx = 0; idx < items.length; idx++) {
                            if (items[idx].value == 1) {
                                ++bluetoothSeats;
                            }
                        }
                        if (bluetoothSeats > 0 && !BluetoothDiscovery.isBluetoothAvailable()) {
                            CatanCanvas.showMessage(LocaleStrings.getString(69), LocaleStrings.getString(71));
                        } else if (bluetoothSeats > BluetoothDiscovery.getMaxConnections()) {
                            String limitValue = String.valueOf(BluetoothDiscovery.getMaxConnections());
                            CatanCanvas.showMessage(LocaleStrings.getString(70), LocaleStrings.wrapString(26, limitValue));
                        } else {
                            // Closes the panel before handing control to canvas state 8.
                            commitState();
                            CatanCanvas.setState(8);
                        }
                    } else if (selected == backItem) {
                        CatanCanvas.showMessage(LocaleStrings.getString(12), LocaleStrings.getString(130));
                    } else {
                        // Any other handled selection is a seat entry whose option may have
                        // changed, so only that seat's label and icon are rebuilt.
                        int selIdx = menu.getSelectedIndex();
                        refreshItem(selIdx - 2);
                    }
                } else {
                    // Unhandled input only updates the soft keys for the highlighted entry.
                    updateSoftKeys();
                }
                if (!handled) {
                    // Confirm on an unhandled entry opens the editor matching the seat kind: human
                    // seats go to state 2, AI seats to state 1, other kinds stay in the menu.
                    if (KeyHandler.isJustPressed(9) || KeyHandler.isJustPressed(4)) {
                        pendingIndex = menu.getSelectedIndex() - 2;
                        int seatKind;
                        if ((seatKind = menu.getSelectedItem().value) == 0) {
                            enterState(2);
                        } else if (seatKind == 2) {
                            enterState(1);
                        }
                    }
                }
                return;
            }
            case 1: {
                // Leaving goes through enterState, whose commitState stores the browsed AI choice,
                // so backing out keeps the selection.
                if (KeyHandler.isJustPressed(10)) {
                    enterState(0);
                    return;
                }
                if (KeyHandler.isJustPressed(9) || KeyHandler.isJustPressed(4)) {
                    // Confirm shows the description of the highlighted AI rather than leaving.
                    CatanCanvas.showMessage(current, aiDescriptions[cursor]);
                    return;
                }
                // The displayed name follows the cursor only when it moved.
                if (moveCursor()) {
                    current = aiNames[cursor];
                }
                break;
            }
            case 2: {
                if (editing) {
                    // pending is read before applyKeyInput runs for this frame, and its length
                    // drives both the empty check and the left soft key.
                    String pending = KeyHandler.getTextValue();
                    // Confirm ends typing only when applyKeyInput did not take the key; an empty
                    // entry shows a message and keeps typing, otherwise the typed text becomes the
                    // working name and this editor's soft keys return.
                    if (!KeyHandler.applyKeyInput(CatanCanvas.frameDelta) && (KeyHandler.isJustPressed(9) || KeyHandler.isJustPressed(4))) {
                        if (pending.length() < 1) {
                            CatanCanvas.showMessage(LocaleStrings.getString(131), LocaleStrings.getString(132));
                            break;
                        }
                        current = KeyHandler.getText();
                        editing = false;
                        CatanCanvas.setSlots(4, 3);
                        break;
                    }
                    // Left soft key shows slot 2 for an empty entry and slot 0 otherwise.
                    if (pending.length() < 1) {
                        CatanCanvas.setLeftSlot(2);
                        break;
                    }
                    CatanCanvas.setLeftSlot(0);
                    return;
                }
                // Backing out returns to the menu; enterState commits the name and portrait first,
                // so there is no cancel.
                if (KeyHandler.isJustPressed(10)) {
                    enterState(0);
                    return;
                }
                if (KeyHandler.isJustPressed(9) || KeyHandler.isJustPressed(4)) {
                    // Confirm starts text entry seeded with the working name.
                    CatanCanvas.setSlots(0, 8);
                    KeyHandler.startTextInput(current, 15, 4);
                    editing = true;
                    return;
                }
                // Otherwise keys 0 and 1 browse portraits.
                moveCursor();
                return;
            }
            case 3: {
                // Same typing flow as state 2, but after confirming the soft keys return to this
                // state's layout (0, 4).
                if (editing) {
                    String pending = KeyHandler.getTextValue();
                    if (!KeyHandler.applyKeyInput(CatanCanvas.frameDelta) && (KeyHandler.isJustPressed(9) || KeyHandler.isJustPressed(4))) {
                        if (pending.length() < 1) {
                            CatanCanvas.showMessage(LocaleStrings.getString(131), LocaleStrings.getString(132));
                            break;
                        }
                        current = KeyHandler.getText();
                        editing = false;
                        CatanCanvas.setSlots(0, 4);
                        break;
                    }
                    if (pending.length() < 1) {
                        CatanCanvas.setLeftSlot(2);
                        break;
                    }
                    CatanCanvas.setLeftSlot(0);
                    return;
                }
                // Key 10 opens text entry instead of leaving, so handleKey leaves this state only
                // by confirming.
                if (KeyHandler.isJustPressed(10)) {
                    CatanCanvas.setSlots(0, 8);
                    KeyHandler.startTextInput(current, 15, 4);
                    editing = true;
                    return;
                }
                if (KeyHandler.isJustPressed(9) || KeyHandler.isJustPressed(4)) {
                    // An empty client name is refused; otherwise commitState stores name and
                    // portrait before canvas state 14.
                    if (current.length() == 0) {
                        CatanCanvas.showMessage(LocaleStrings.getString(131), LocaleStrings.getString(132));
                        return;
                    }
                    commitState();
                    CatanCanvas.setState(14);
                    return;
                }
                moveCursor();
            }
        }

    }

    /**
     * Moves the cursor back or forward on keys 0 and 1, wrapping
     * around the [0, optionCount) range.
     *
     * @return true if the cursor actually moved
     */
    private boolean moveCursor() {
        if (KeyHandler.isJustPressed(0)) {
            // Adding optionCount before the modulo keeps the result non-negative, e.g. cursor 0
            // steps back to (0 - 1 + 8) % 8 = 7.
            cursor = (cursor - 1 + optionCount) % optionCount;
            return true;
        }
        if (KeyHandler.isJustPressed(1)) {
            cursor = (cursor + 1) % optionCount;
            return true;
        }
        return false;
    }


    private void updateSoftKeys() {
        int seatKind;
        // Left soft key: slot 0 on OK or Back, slot 4 on human and AI seats that confirm can edit,
        // -1 on other seats; the right slot is 3 in every case.
        int leftSlot = (menu.getSelectedItem() == okItem || menu.getSelectedItem() == backItem) ? 0
                : ((seatKind = items[menu.getSelectedIndex() - 2].value) == 0 || seatKind == 2) ? 4 : -1;
        CatanCanvas.setSlots(leftSlot, 3);
    }


    private void refreshAll() {
        // Rebuilds label and icon of all four seats, needed after bulk changes to names,
        // portraits, kinds or AI choices.
        for (int idx = 0; idx < items.length; idx++) {
            refreshItem(idx);
        }
    }


    private void refreshItem(int idx) {
        // Builds the label from message 12 with the 1-based seat number and a kind-dependent name,
        // e.g. seat index 1 on AI choice 4 gets "2" and aiNames[4]; the icon is the seat's
        // portrait for humans, the AI choice's portrait for AI seats and portrait 8 otherwise.
        int seatKind;
        String seatNumber = String.valueOf(idx + 1);
        // Stays empty for a value outside 0 to 3.
        String seatName = "";
        switch (items[idx].value) {
            case 0: {
                seatName = playerNames[idx];
                break;
            }

            case 1: {
                seatName = LocaleStrings.getString(137);
                break;
            }

            case 2: {
                seatName = aiNames[aiChoices[idx]];
                break;
            }

            case 3: {
                seatName = LocaleStrings.getString(139);
                break;
            }
        }

        String[] slotArgs = new String[]{seatNumber, seatName};
        items[idx].text = LocaleStrings.buildMessage(12, slotArgs);
        if ((seatKind = items[idx].value) == 0) {
            items[idx].icon = CatanCanvas.getPortrait(portraits[idx], false);
            return;
        }

        if (seatKind == 2) {
            items[idx].icon = CatanCanvas.getPortrait(aiChoices[idx], false);
            return;
        }

        items[idx].icon = CatanCanvas.getPortrait(8, false);
    }

    // ═══════════════════════════════════════════════════════════════
    // Rendering methods
    public final void render() {
        Graphics gfx = CatanCanvas.graphics;
        // States 2 and 3 share the editor layout; state 0 draws only the background here.
        switch (state) {
            case 2:
            case 3: {
                layout.drawFrame(gfx, 0, 0, 320, 240);
                layout.drawLabel(gfx, LocaleStrings.getString(140), 0, 0, 320);
                // Anchor 17 is TOP|HCENTER, centring the title on x 160; 20 below is TOP|LEFT and
                // 24 is TOP|RIGHT.
                font.drawString(gfx, LocaleStrings.getString(142), 160, titleY, 17);
                // Portrait arrows are hidden while typing.
                drawSlots(!editing);
                if (editing) {
                    int bx = layout.getMarginLeft();
                    // The entry box spans the screen between the margins and fits the header, one
                    // text line and the bottom inset.
                    int bw = 320 - layout.getMarginLeft() - layout.getMarginRight();
                    int bh = layout.getHeaderHeight() + font.lineHeight + layout.getBottomInset();
                    layout.drawFrame(gfx, bx, listY, bw, bh);
                    layout.drawLabel(gfx, LocaleStrings.getString(148), bx, listY, bw);
                    int ty = listY + layout.getHeaderHeight();
                    String tv = KeyHandler.getTextValue();
                    // Text starts at twice the left margin, inside the box.
                    font.drawString(gfx, tv, bx << 1, ty, 20);
                    // Subtracting the font spacing drops the gap after the last glyph, so the
                    // pending character and cursor follow the text directly; max keeps it at 0 for
                    // an empty string.
                    int tw = Math.max(0, font.stringWidth(tv) - font.spacing);
                    if (KeyHandler.getPendingText() != null) {
                        font.drawString(gfx, KeyHandler.getPendingText(), (bx << 1) + tw, ty, 20);
                    }
                    // The cursor blinks on a 500-unit cycle of frame time, shown for the first
                    // 250, e.g. steps of 60 give 60, 120, ..., 480, then 540 - 500 = 40.
                    blinkTick = (int) (blinkTick + CatanCanvas.frameDelta);
                    if (blinkTick > 500) blinkTick -= 500;
                    if (blinkTick < 250)
                        font.drawString(gfx, LocaleStrings.getString(149), (bx << 1) + tw, ty, 20);
                    int shownMode = KeyHandler.getShownMode();
                    // The input mode name is right-aligned at the box's right edge, just below it.
                    font.drawString(gfx, KeyHandler.textModes[shownMode], bx + bw, listY + bh, 24);
                } else {
                    font.drawString(gfx, LocaleStrings.getString(144), labelX, listY, 20);
                    font.drawString(gfx, current, valueX, listY, 24);
                }
                break;
            }

            case 0: {
                CatanCanvas.drawBackground();
                break;
            }

            case 1: {
                layout.drawFrame(gfx, 0, 0, 320, 240);
                layout.drawLabel(gfx, LocaleStrings.getString(141), 0, 0, 320);
                font.drawString(gfx, LocaleStrings.getString(143), 160, titleY, 17);
                drawSlots(true);
                // Below the name row come a gap of one and a half lines, then one line each for
                // the three traits of the highlighted AI.
                int ry = listY;
                font.drawString(gfx, LocaleStrings.getString(144), labelX, ry, 20);
                font.drawString(gfx, current, valueX, ry, 24);
                ry += font.lineHeight * 3 / 2;
                font.drawString(gfx, LocaleStrings.getString(145), labelX, ry, 20);
                // Star counts come from aiTraits, indexed by the same cursor that picks the name
                // from aiNames.
                drawStars(aiTraits[cursor][0], ry);
                ry += font.lineHeight;
                font.drawString(gfx, LocaleStrings.getString(146), labelX, ry, 20);
                drawStars(aiTraits[cursor][1], ry);
                ry += font.lineHeight;
                font.drawString(gfx, LocaleStrings.getString(147), labelX, ry, 20);
                drawStars(aiTraits[cursor][2], ry);
            }
        }

    }
    // ═══════════════════════════════════════════════════════════════
    // State transitions & internal helpers

    /**
     * Transitions to a new state, committing the current state
     * before initializing the new one.
     *
     * @param nextState the state to transition to (0, 2, 3, or 1)
     */
    private void enterState(int nextState) {
        // Committing first saves the old state's working values before the new state overwrites
        // cursor and current.
        commitState();
        switch (nextState) {
            case 0: {
                // Soft keys and all seat labels are refreshed before the panel reopens.
                updateSoftKeys();
                refreshAll();
                menu.open();
                break;
            }

            case 2: {
                // The human editor starts from the seat's stored portrait and name.
                cursor = portraits[pendingIndex];
                current = playerNames[pendingIndex];
                CatanCanvas.setSlots(4, 3);
                break;
            }

            case 3: {
                System.out.println("BLUE OK");
                current = clientName;
                cursor = clientPortrait;
                CatanCanvas.setSlots(0, 4);
                break;
            }

            case 1: {
                // The AI picker starts on the seat's current choice.
                cursor = aiChoices[pendingIndex];
                current = aiNames[aiChoices[pendingIndex]];
                CatanCanvas.setSlots(2, 3);
            }
        }

        // state changes only after commit and setup, so commitState above still sees the old
        // state.
        state = nextState;
    }

    /**
     * Commits the current editing state before leaving it,
     * saving the edited values, closing the menu, and refreshing items.
     */
    private void commitState() {
        // The menu closes its panel; state 2 writes name and portrait to seat pendingIndex; state
        // 3 writes the client fields; state 1 writes the AI choice; labels are rebuilt only for
        // states 1 and 2.
        switch (state) {
            case 0: {
                menu.close();
                break;
            }

            case 2: {
                portraits[pendingIndex] = cursor;
                playerNames[pendingIndex] = current;
                refreshItem(pendingIndex);
                break;
            }

            case 3: {
                clientName = current;
                clientPortrait = cursor;
                break;
            }

            case 1: {
                aiChoices[pendingIndex] = cursor;
                refreshItem(pendingIndex);
                break;
            }
        }

    }


    private void drawSlots(boolean showArrows) {
        // Draws the portrait carousel: the large highlighted portrait centred at x 160, optional
        // arrows beside it, and three small neighbours on each side.
        CatanCanvas.drawTiledBar(rowY, 2);
        CatanCanvas.graphics.drawImage(CatanCanvas.getPortrait(cursor, true), 160, rowY, 3);
        // Half the large portrait width, taken from portrait 0, sets both arrow placement and
        // spacing, e.g. a 64-pixel width gives halfThumb 32 and spacing (160 - 32) / 4 = 32.
        int halfThumb = CatanCanvas.getPortrait(0, true).getWidth() / 2;
        if (showArrows) {
            // Anchors 10 (VCENTER|RIGHT) and 6 (VCENTER|LEFT) put the arrows just outside the
            // large portrait, pushed out by the canvas blink level.
            CatanCanvas.graphics.drawImage(CatanCanvas.getGuiSymbol(12), 160 - halfThumb - CatanCanvas.blinkLevel, rowY, 10);
            CatanCanvas.graphics.drawImage(CatanCanvas.getGuiSymbol(13), halfThumb + 160 + CatanCanvas.blinkLevel, rowY, 6);
        }
        int spacing = (160 - halfThumb) / 4;
        int xOff = CatanCanvas.layout.getMarginLeft() + spacing / 2;
        // Left neighbours run cursor-3 to cursor-1 from the left margin inwards, so the nearest
        // lands closest to the centre; e.g. cursor 1 gives 6, 7, 0.
        for (int off = -3; off <= -1; ++off) {
            int wrapped = (cursor + off + optionCount) % optionCount;
            CatanCanvas.graphics.drawImage(CatanCanvas.getPortrait(wrapped, false), xOff, rowY, 3);
            xOff += spacing;
        }
        // Right neighbours are drawn from the right margin inwards, cursor+3 first, so cursor+1
        // lands nearest the centre.
        xOff = 320 - CatanCanvas.layout.getMarginRight() - spacing / 2;
        for (int off2 = 3; off2 >= 1; --off2) {
            int wrapped = (cursor + off2 + optionCount) % optionCount;
            CatanCanvas.graphics.drawImage(CatanCanvas.getPortrait(wrapped, false), xOff, rowY, 3);
            xOff -= spacing;
        }
    }

    /**
     * Draws a row of star icons right-aligned on the given row.
     *
     * @param count number of stars to draw
     * @param y     y position of the row
     */
    private void drawStars(int count, int y) {
        // Stars are centred on the text line and right-anchored (anchor 10), stepping left by one
        // icon width from valueX; a count of 0 draws none.
        int starY = y + (font.lineHeight >> 1);
        int starX = valueX;
        Image starIcon = CatanCanvas.getGuiSymbol(19);
        int starW = starIcon.getWidth();
        for (int s = 0; s < count; ++s) {
            CatanCanvas.graphics.drawImage(starIcon, starX, starY, 10);
            starX -= starW;
        }
    }


    public final Vector createPlayers() {
        // One participant per seat in seat order: humans from name and portrait, kind-1 seats as
        // NullScene, AI seats from name, three trait values and choice index; kind-3 seats add
        // nothing, so the vector can hold fewer than four.
        Vector players = new Vector(4);
        for (int idx = 0; idx < items.length; ++idx) {
            int ai;
            if (items[idx].value == 0) {
                players.addElement(new GameMenuScreen(playerNames[idx], portraits[idx]));
                continue;
            }
            if (items[idx].value == 1) {
                players.addElement(new NullScene());
                continue;
            }
            if (items[idx].value != 2) continue;
            players.addElement(new AiPlayer(aiNames[ai = aiChoices[idx]], aiTraits[ai][0], aiTraits[ai][1], aiTraits[ai][2], ai));
        }
        return players;
    }

    public final String[] getLabels() {
        // Two passes: count seats not of kind 3 to size the array, then label them numbered by
        // position among kept seats, not by seat index, e.g. with seat 2 skipped, seat 3 is
        // labelled "3".
        int visibleCount = 0;
        for (int idx = 0; idx < items.length; idx++) {
            if (items[idx].value != 3) visibleCount++;
        }
        String[] result = new String[visibleCount];
        int pos = 0;
        for (int idx = 0; idx < items.length; idx++) {
            if (items[idx].value != 3) {
                String num = String.valueOf(pos + 1);
                String typeName;
                if (items[idx].value == 0) {
                    typeName = playerNames[idx];
                } else if (items[idx].value == 2) {
                    typeName = aiNames[aiChoices[idx]];
                } else {
                    // Kind 1, and any value other than 0, 2 or 3, gets string 137.
                    typeName = LocaleStrings.getString(137);
                }
                result[pos] = LocaleStrings.buildMessage(12, new String[]{num, typeName});
                pos++;
            }
        }
        return result;
    }


    public final void save(DataOutputStream out) throws IOException {
        // Writes client name and portrait, each seat's name and portrait, then four seat kinds and
        // four AI choices; load must read the same order, and writeUTF throws NullPointerException
        // on a null name, so clientName must be set first.
        out.writeUTF(clientName);
        // writeByte keeps the low 8 bits and readByte restores them signed, which round-trips the
        // small indices stored here.
        out.writeByte(clientPortrait);
        for (int idx = 0; idx < playerNames.length; ++idx) {
            out.writeUTF(playerNames[idx]);
            out.writeByte(portraits[idx]);
        }
        for (int idx = 0; idx < items.length; ++idx) {
            out.writeByte(items[idx].value);
        }
        for (int idx = 0; idx < aiChoices.length; ++idx) {
            out.writeByte(aiChoices[idx]);
        }
    }


    public final void load(DataInputStream in) throws IOException {
        // Reads the layout written by save, field for field.
        clientName = in.readUTF();
        clientPortrait = in.readByte();
        for (int idx = 0; idx < playerNames.length; ++idx) {
            playerNames[idx] = in.readUTF();
            portraits[idx] = in.readByte();
        }
        for (int idx = 0; idx < items.length; ++idx) {
            items[idx].value = in.readByte();
        }
        for (int idx = 0; idx < items.length; ++idx) {
            aiChoices[idx] = in.readByte();
        }
        // Working values point at seat 0 and every seat label is rebuilt from the loaded data.
        current = playerNames[0];
        cursor = portraits[0];
        refreshAll();
    }


    public final void reset() {
        // Restores client fields and default seat names and portraits 0 to 3; seat kinds and AI
        // choices keep their values.
        clientName = "";
        clientPortrait = 0;
        String[] defaults = LocaleStrings.getStringArray(57);
        for (int idx = 0; idx < playerNames.length; idx++) playerNames[idx] = defaults[idx];
        portraits[0] = 0;
        portraits[1] = 1;
        portraits[2] = 2;
        portraits[3] = 3;
        refreshAll();
    }
}

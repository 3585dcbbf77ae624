/*
 * Draws a hex board seven tiles wide and seven high, pans and zooms over it, and animates its
 * tiles and the players' pieces. The static loadImages fills two sprite sets, one for the overview
 * and one for zoom, which all views and the static getters share; the overview set must be loaded
 * before a view is built. setZoomed points the per-view sheet fields, tile geometry and animation
 * tables at one of these sets. Each frame the caller runs updateAnimation, which advances the hold
 * timer, the fixed-point smooth scroll and the blink counter, and then paints. paintContent reads
 * the scroll, the geometry and the payload fields set by the focus, selection and pending setters,
 * and places tiles, pieces and links through shared offset helpers so they stay aligned.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Scrolling/zoom view of the hex board plus animations.
 *
 * Cell geometry:
 *   • columns overlap horizontally by the tile inset,
 *   • odd columns are shifted down by half a tile.
 *
 * <p>Rendering is image-driven: the view draws from a small set of sprite
 * frame-sets (field tiles, token icons, rim/edge glows) that are streamed
 * in on demand and released on {@link #unloadImages()}. A simple
 * time-based sequencer animates tiles.
 */
public final class BoardView extends UiComponent {

    // ----- Shared sprite sets -----------------------------------------

    /** Resolution-scaled tile/token set for the scaled-out overview. */
    private static Image[] overviewFields,
    /** Per-player token frame-sets for the scaled-out overview. */
    overviewTokens[] = {null, null, null, null},
    /** Glow overlays per blink frame for the overview. */
    overviewTokenGlows[] = {null, null, null, null},
    /** Harbor art for the scaled-out overview. */
    overviewHarbors;

    /** Native-resolution tile/token set for zoomed play. */
    private static Image[] zoomFields,
    /** Per-player token frame-sets at full resolution. */
    zoomTokens[] = {null, null, null, null},
    /** Glow overlays per blink frame when zoomed. */
    zoomTokenGlows[] = {null, null, null, null},
    /** Harbor art at full resolution. */
    zoomHarbors,
    /** Spare image set; never loaded, only cleared. */
    reserveImages;

    /** Spare single image; never loaded, only cleared. */
    private static Image reserveImage;

    // ----- Animation sequences ----------------------------------------
    // Each row is one animation; column 0 = base frame, 1..N = following frames.
    // Durations pair index-for-index with the frame indices.

    /** Zoomed animation frame map: [animation id][sub-sequence]. */
    private static final int[][] zoomFrameIndices = { { 0, 8, 9, 10 },
	    { 1, 15, 16, 15, 1, 15 }, { 2, 17, 18, 19, 2, 17, 18, 19 },
	    { 3, 24, 25, 26, 27, 28 }, { 4, 20, 21, 22, 23 },
	    { 5, 11, 12, 13, 14, 5, 14, 13, 14 }, { 6 },
	    { 7, 29, 30, 29, 7, 31, 7, 29, 30, 29 } },
    /** Matching per-frame durations for {@link #zoomFrameIndices}. */
    zoomFrameDurations = { { 400, 400, 400, 400 },
	    { 1000, 500, 500, 500, 1000, 500 },
	    { 2000, 400, 400, 400, 400, 400, 400, 400 },
	    { 200, 200, 200, 200, 200, 200 }, { 2000, 300, 300, 300, 300 },
	    { 1000, 500, 500, 500, 1000, 500, 500, 500, 1000 }, { 2000 },
	    { 2000, 300, 300, 300, 1000, 2000, 1000, 300, 300, 300 } };

    /** Overview (scaled-out) animation frame map: [animation][sub-seq]. */
    private static final int[][] overviewFrameIndices = { { 0, 8, 9, 10 },
	    { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 } },
    /** Matching durations for {@link #overviewFrameIndices}. */
    overviewFrameDurations = { { 400, 400, 400, 400 }, { 2000 },
	    { 2000 }, { 2000 }, { 2000 }, { 2000 }, { 2000 }, { 2000 } };

    // ----- Per-frame field state ---------------------------------------

    private final HexBoard board;
    /**
     * Intersections and links offered for choice; null, as clearData leaves them, draws no
     * highlights.
     */
    private Vector pieces, links;
    /**
     * The item under the cursor, compared by reference against the entries of pieces and links.
     */
    private Object selected;
    /**
     * When true, the selected piece is drawn in city form, and it is drawn even if the
     * intersection is already built on.
     */
    private boolean selectedActive;
    /**
     * showMarker draws a blinking symbol above the selected piece; showArrows draws arrow symbols
     * on both sides of every other highlighted piece.
     */
    private boolean showMarker, showArrows;
    /**
     * Index of the sprite sheet used for the selected and pending items; setSelected and each
     * pending setter overwrite it.
     */
    private int selectedPlayer;

    // ----- Sprite shortcuts --------------------------------------------

    /** Active tile/token sheet (points at the current density set). */
    private Image[] tileImages;
    /** Active harbor sheet (points at the current density set). */
    private Image[] harborImages;
    /** Per-player piece sprite sheet. */
    private Image[][] pieceImages;
    /** Glow overlay per blink frame (null where none): frames 0-5 for the
        selected item, 6-11 for the others. */
    private Image[][] overlayImages;

    // ----- Geometry -----------------------------------------------------

    /** Tile width and height, and horizontal overlap between adjacent
        tiles (12 zoomed / 7 overview). */
    private int tileWidth = 0, tileHeight = 0, inset = 0;
    /** Current scroll offsets in 1/102400ths of a pixel. */
    private int scrollX = 0, scrollY = 0;
    /** Focus anchor used as the smoothing target. */
    private Object focus;
    /** Target scroll in pixels while smoothing. */
    private int targetX, targetY;
    /** Smooth-scroll velocity accumulator, 102400ths-pixels. */
    private int velocityX = 0, velocityY = 0;
    /** True when wider-than-screen layout is active. */
    private boolean zoomed = false;
    /** The zoom state to restore after a zoom-hold ends. */
    private boolean wasZoomed = false;
    /** Input hold latch. */
    private boolean held = false;
    /** Frames since the hold was released; restores on tick 3. */
    private int holdTimer = 0;

    // ----- Pending preview ---------------------------------------------

    private Object pending;
    /**
     * 0 settlement, 1 city, 2 link, -1 none; paintContent casts pending according to this kind.
     */
    private int pendingKind = -1;

    // ----- Blink + animation sequencer ---------------------------------

    private boolean blinkOn = true;
    /**
     * Milliseconds since the last blink step; each 100 ms step resets it to zero rather than
     * subtracting, so the excess is dropped.
     */
    private long frameTimer;
    /**
     * Ping-pongs between 0 and 3 and also indexes the glow overlay slots; pending items are
     * visible only while it is even.
     */
    private int blinkFrame;
    /**
     * Cycle length in milliseconds per animation, rebuilt from the active duration table whenever
     * the sprite set changes.
     */
    private int[] frameTotals;
    private int[][] activeFrameIndices;
    private int[][] activeFrameDurations;
    /**
     * Running clock in milliseconds; pickFrame takes it modulo each cycle length to choose a
     * frame.
     */
    private long animTime = 0L;

    // ----- Toggles ------------------------------------------------------

    private boolean showNumbers = true;
    private boolean showHarbors = true;
    private boolean showRobber = true;

    /**
     * The height leaves room for the player bar. Starting in overview reads frame 0 of the
     * overview tile sheet, so loadImages step 1 must have run before this constructor.
     */
    public BoardView(final HexBoard board) {
        super(0, 0, 320, 240 - CatanCanvas.getPlayerBarHeight());
        this.board = board;
        setZoomed(false);
    }


    // ----- Environment hooks -------------------------------------------

    public final boolean handleZoomKey() {
        // The key is consumed whenever it is pressed, but it toggles zoom only when no hold is
        // latched, so a hold-to-zoom press does not also flip the state.
        if (KeyHandler.isJustPressed(13)) {
            if (!held) setZoomed(!zoomed);
            return true;
        }
        return false;
    }

    public final void setShowNumbers(boolean value) { showNumbers = value; }
    public final void setShowHarbors(boolean value) { showHarbors = value; }
    public final void setShowRobber(boolean value) { showRobber = value; }


    // ----- Loading / unloading -----------------------------------------

    /**
     * Stream the shared sprite sets in step by step so callers can pump
     * a progress bar between the steps.
     */
    public static void loadImages(final int step) {
        switch (step) {
            // Steps 1-2 fill the overview set, steps 3-6 the zoom set and its glow, step 7 the
            // overview glow, and steps 8-9 share glow slot 0 into slot 1. Any other step only runs
            // the collector.
            case 1: overviewFields =
                ImageTools.loadImageArray("/ov_fields.xpak");
                overviewHarbors =
                ImageTools.loadImageArray("/ov_harbors.xpak"); break;
            case 2: {
                // The token art is read once as raw bytes and then built four times, once per
                // player hue, into per-player sheets.
                final byte[] data =
                ImageTools.readResourceBytes("/ov_tokens.xpak");
                for (int i = 0; i < 4; i++)
                    overviewTokens[i] = ImageTools.createImageArray(data,
                        CatanCanvas.playerHues[i], 0, 0); break; }
            case 3: zoomHarbors =
                ImageTools.loadImageArray("/zoom_harbors.xpak"); break;
            case 4: zoomFields =
                ImageTools.loadImageArray("/zoom_fields.xpak"); break;
            case 5: {
                final byte[] data =
                ImageTools.readResourceBytes("/zoom_tokens.xpak");
                for (int i = 0; i < 4; i++)
                    zoomTokens[i] = ImageTools.createImageArray(data,
                        CatanCanvas.playerHues[i], 0, 0); break; }
            case 6: zoomTokenGlows[0] =
                ImageTools.loadImageArray("/zoom_tokens_glow.xpak"); break;
            case 7: overviewTokenGlows[0] =
                ImageTools.loadImageArray("/ov_tokens_glow.xpak"); break;
            // Slot 1 refers to the same sheet as slot 0, so blink frames 0 and 1 show the same
            // glow. Slots 2 and 3 stay null, which paintContent treats as no glow.
            case 8: for (int i = 1; i < 2; i++)
                overviewTokenGlows[1] = overviewTokenGlows[0]; break;
            case 9: for (int i = 1; i < 2; i++)
                zoomTokenGlows[1] = zoomTokenGlows[0]; break; }
        // Collecting after each step frees temporary data, such as the raw token bytes, before the
        // next step loads.
        System.gc();
    }

    public static void unloadImages() {
        // Overview + zoom field sheets (plus the two unused spare slots).
        ImageTools.releaseImages(overviewFields);
        ImageTools.releaseImages(overviewHarbors);
        ImageTools.releaseImages(zoomFields);
        ImageTools.releaseImages(zoomHarbors);
        ImageTools.releaseImages(null);
        ImageTools.releaseImage(null);
        overviewFields = null;
        overviewHarbors = null;
        zoomFields = null;
        zoomHarbors = null;
        reserveImages = null;
        reserveImage = null;

        // Per-player token sheets + glow sheets.
        for (int i = 0; i < 4; i++) {
            ImageTools.releaseImages(overviewTokens[i]);
            ImageTools.releaseImages(zoomTokens[i]);
            overviewTokens[i] = null;
            zoomTokens[i] = null;
        }
        for (int i = 0; i < 3; i++) {
            ImageTools.releaseImages(overviewTokenGlows[i]);
            ImageTools.releaseImages(zoomTokenGlows[i]);
            overviewTokenGlows[i] = null;
            zoomTokenGlows[i] = null;
        }
    }

    /** Field tile for terrain {@code id} (index = id + 2). */
    public static Image getFieldImage(final int id, final boolean useGlow) {
        // Terrain ids from -2 upward map to sheet index 0 upward. The zoom sheet is used whenever
        // it is loaded; otherwise the overview sheet is used.
        final int index = id + 2;
        return zoomFields != null ? zoomFields[index] : overviewFields[index];
    }

    public static Image getSettlementImage(final int playerId) {
        // Player 0's zoom sheet being non-null is the test for whether the zoom set is loaded. In
        // the token sheets, frame 0 is the settlement, 1 the city and 3 the road.
        return zoomTokens[0] != null
            ? zoomTokens[playerId][0] : overviewTokens[playerId][0];
    }
    public static Image getCityImage(final int playerId) {
        return zoomTokens[0] != null
            ? zoomTokens[playerId][1] : overviewTokens[playerId][1];
    }
    public static Image getRoadImage(final int playerId) {
        return zoomTokens[0] != null
            ? zoomTokens[playerId][3] : overviewTokens[playerId][3];
    }


    // ----- Zoom state -----------------------------------------------------

    /**
     * Hold the zoom key to zoom, tap to toggle. This latches the held
     * state and restores the previous state after the 3-tick timer.
     */
    public final void setHeld(final boolean value) {
        // On press, the zoom state is recorded only when no restore is pending, so pressing again
        // inside the restore window keeps the state from before the first press. The pending
        // restore is cancelled, and the view zooms in if auto-zoom is on.
        if (value) {
            if (holdTimer == 0) wasZoomed = zoomed;
            holdTimer = 0;
            if (!zoomed && SettingsStore.isAutoZoomOn()) setZoomed(true);
        } else if (held) holdTimer = 1;
        held = value;
    }

    public final void setZoomed(final boolean value) {
        // Swaps every sheet and both animation tables to the full-resolution set with a 12-pixel
        // overlap, then recomputes the cycle lengths so pickFrame indexes the new tables.
        if (value) {
            setTileSet(zoomFields, 12);
            pieceImages = zoomTokens;
            overlayImages = zoomTokenGlows;
            harborImages = zoomHarbors;
            activeFrameIndices = zoomFrameIndices;
            activeFrameDurations = zoomFrameDurations;
            computeFrameTotals();
            // With a focus, the target is recomputed for the new tile size according to the focus
            // type, and the scroll jumps straight there instead of gliding.
            if (focus != null) {
                if (focus instanceof Card)
                    focusCell((Card) focus);
                else if (focus instanceof Intersection)
                    focusPiece((Intersection) focus);
                else if (focus instanceof ScreenSlot)
                    focusLink((ScreenSlot) focus);
                // Converts pixels to 1/102400ths of a pixel; a target of -50 becomes -5120000.
                scrollX = targetX * 102400; scrollY = targetY * 102400;
            }
            zoomed = true;
        } else {
            setTileSet(overviewFields, 7);
            pieceImages = overviewTokens;
            overlayImages = overviewTokenGlows;
            harborImages = overviewHarbors;
            activeFrameIndices = overviewFrameIndices;
            activeFrameDurations = overviewFrameDurations;
            computeFrameTotals();
            // The overview is centred rather than focused. With a 320-pixel width and a 40-pixel
            // tile at inset 7, the board is 238 pixels wide, so scrollX is (320 - 238) / 2 = 41
            // pixels. Halving happens before scaling, so an odd pixel is dropped.
            scrollX = (width - getBoardWidth()) / 2 * 102400;
            // A further half tile is subtracted before halving, which lifts the board a quarter
            // tile above true centre.
            scrollY =
            (height - getBoardHeight() - tileHeight / 2) / 2 * 102400;
            zoomed = false;
        }
    }

    public final boolean isZoomed() { return zoomed; }

    // ----- Internal sizing ------------------------------------------------

    private int getBoardWidth() {
        // Six column steps of tileWidth - inset, plus the full width of the last tile.
        return (tileWidth - inset) * 6 + tileWidth; }
    private int getBoardHeight() {
        // Seven rows, plus the half tile by which odd columns are shifted down.
        return 7 * tileHeight + (tileHeight >> 1); }

    private void setTileSet(final Image[] set, final int border) {
        tileImages = set;
        // Size is taken from frame 0, so the set must be loaded and non-empty, and every frame is
        // treated as having that size.
        tileWidth = tileImages[0].getWidth();
        tileHeight = tileImages[0].getHeight();
        inset = border;
    }


    // ----- Coordinate helpers --------------------------------------------

    public final int getColumnX(final int col) {
        // Screen x of a column's centre: view origin, plus the whole-pixel scroll (division
        // truncates toward zero), plus the column offset and half a tile.
        return offsetX + scrollX / 102400
            + getColumnOffset(col) + (tileWidth >> 1);
    }

    public final int getCellY(final int col, final int row) {
        return offsetY + scrollY / 102400
            + getCellOffsetY(col, row) + (tileHeight >> 1);
    }

    private int getColumnOffset(final int col) {
        // Each column starts tileWidth - inset after the previous one, so neighbours overlap by
        // inset pixels; with a 40-pixel tile at inset 7, column 3 starts at 99.
        return col * (tileWidth - inset); }

    private int getCellOffsetY(final int col, final int row) {
        int y = row * tileHeight;
        // Math.abs keeps negative odd columns shifted as well, since -1 % 2 is -1 in Java.
        if (Math.abs(col) % 2 == 1) y += tileHeight >> 1;
        return y;
    }


    public final int getPieceX(final Intersection piece) {
        return offsetX + scrollX / 102400 + getPieceXOffset(piece);
    }

    public final int getPieceY(final Intersection piece) {
        return offsetY + scrollY / 102400 + getPieceYOffset(piece);
    }


    private int getPieceXOffset(final Intersection piece) {
        int x = getColumnOffset(piece.getCol());
        // Corners run around the tile: 0 and 1 on the top edge, inset from each side; 2 at the
        // right tip; 3 and 4 on the bottom edge; 5 at the left tip, which takes the default offset
        // 0.
        switch (piece.getCorner()) {
            case 1:
            case 3:
                x += tileWidth - inset;
                break;
            case 0:
            case 4:
                x += inset;
                break;
            case 2:
                x += tileWidth;
                break;
        }
        return x;
    }

    private int getPieceYOffset(final Intersection piece) {
        // Vertical offsets follow the same numbering: 0 and 1 at the top, 2 and 5 half-way down, 3
        // and 4 at the bottom.
        int y = getCellOffsetY(piece.getCol(), piece.getRow());
        switch (piece.getCorner()) {
            case 3:
            case 4:
                y += tileHeight;
                break;
            case 2:
            case 5:
                y += tileHeight >> 1;
                break;
        }
        return y;
    }

    public final void focusCell(final Card cell) {
        // The target is the negated offset that brings the cell's centre to the view's centre.
        // With a 40x40 tile, inset 7 and a 320x200 view, cell (2, 1) gives targetX = -(66 + 20 -
        // 160) = 74 and targetY = -(40 + 20 - 100) = 40. Only the target changes here;
        // updateAnimation glides towards it while zoomed.
        targetX = -(getColumnOffset(cell.col)
            + (tileWidth >> 1) - (width >> 1));
        targetY = -(getCellOffsetY(cell.col, cell.row)
            + (tileHeight >> 1) - (height >> 1));
        // Remembered so that setZoomed can re-centre on it after the tile size changes.
        focus = cell;
    }

    public final void focusPiece(final Intersection piece) {
        targetX = -(getPieceXOffset(piece) - (width >> 1));
        targetY = -(getPieceYOffset(piece) - (height >> 1));
        focus = piece;
    }

    public final void focusLink(final ScreenSlot link) {
        // A link is centred on the midpoint of its two end corners.
        final int x = (getPieceXOffset(link.getEnd(0))
            + getPieceXOffset(link.getEnd(1))) / 2;
        final int y = (getPieceYOffset(link.getEnd(0))
            + getPieceYOffset(link.getEnd(1))) / 2;
        targetX = -(x - (width >> 1));
        targetY = -(y - (height >> 1));
        focus = link;
    }


    /** Manual directional scroll — drift the target by (speedX, speedY). */
    public final void scrollBy(final int speedX, final int speedY) {
        // The target drifts against the speed, scaled by the frame time divided by 7; speed 7 over
        // a 50 ms frame moves it 50 pixels.
        int tx = (int) (targetX - speedX * CatanCanvas.frameDelta / 7L);
        int ty = (int) (targetY - speedY * CatanCanvas.frameDelta / 7L);
        // Keeps tx between 160 - boardWidth and 160, so either horizontal board edge can move at
        // most to x 160, half of the 320 width; the vertical limits use 120 in the same way.
        tx = Math.max(-getBoardWidth()  + 160, Math.min(160, tx));
        ty = Math.max(-getBoardHeight() + 120, Math.min(120, ty));
        targetX = tx; targetY = ty;
    }

    /** True while the smooth-scroll is still in motion. */
    public final boolean isScrolling() {
        // Always false in overview, where updateAnimation never moves the scroll. When zoomed, it
        // stays true while either axis is more than one pixel off target or still has velocity.
        return zoomed && (Math.abs(targetX - scrollX / 102400) > 1
            || Math.abs(targetY - scrollY / 102400) > 1
            || velocityX != 0 || velocityY != 0);
    }


    // ----- Frame payload -------------------------------------------------

    /** List of intersections to highlight for selection. */
    public final void setPieces(final Vector pieces, final boolean active,
            final boolean cursorOn, final boolean arrows) {
        this.pieces = pieces;
        selectedActive = active;
        showMarker = cursorOn;
        showArrows = arrows;
    }

    public final void setLinks(final Vector links) { this.links = links; }

    public final void setSelected(final Object obj, final int playerId) {
        selected = obj; selectedPlayer = playerId;
    }

    public final void clearData() { pieces = null; links = null; selected = null; }

    // -- Pending piece trackers (for blink) --------------------------------

    public final void setPendingSettlement(final Intersection piece, final int playerId) {
        // Each setter replaces any earlier pending item.
        pending = piece; pendingKind = 0; selectedPlayer = playerId;
    }
    public final void setPendingCity(final Intersection piece, final int playerId) {
        pending = piece; pendingKind = 1; selectedPlayer = playerId;
    }
    public final void setPendingLink(final ScreenSlot link, final int playerId) {
        pending = link; pendingKind = 2; selectedPlayer = playerId;
    }
    public final void clearPending() { pending = null; pendingKind = -1; }


    // ----- Smooth-scroll kinematics -------------------------------------

    private static int scrollDistance(final int velocity) {
        // Braking distance: the sum of velocity, velocity - step and so on while positive, which
        // is how far the scroll still travels if it slows by one step per frame. Negative input
        // gives 0, so callers pass the negated velocity for the other direction.
        if (velocity < 0) return 0;
        int total = 0;
        // Per-frame change in velocity, in fixed point; a 50 ms frame gives 50 * 102400 * 320 /
        // 11264 = 145454, about 1.42 pixels per frame per frame.
        final int step = (int) (CatanCanvas.frameDelta * 102400L * 320 / 11264L);
        int remaining = velocity;
        // With a velocity of 3 steps, the loop adds 3, 2 and 1 steps and returns 6 steps.
        while (remaining > 0) { total += remaining; remaining -= step; }
        return total;
    }

    /** Advance smooth scroll + sprite animations by one frame. */
    public final void updateAnimation() {
        // After a release the timer reads 1, then 2, then 3; on the third call after the release
        // it restores the saved zoom and stops.
        if (holdTimer > 0) {
            if (holdTimer == 3) {
                if (zoomed != wasZoomed) setZoomed(wasZoomed);
                holdTimer = 0;
            } else holdTimer++;
        }
        animTime += CatanCanvas.frameDelta;
        // Wraps the clock so it stays bounded; it is only used modulo cycle lengths, plus the
        // per-cell phase added in paintContent.
        if (animTime >= 72057594037927935L) animTime -= 72057594037927935L;
        if (zoomed) {
            // The same step as in scrollDistance, so the braking estimate matches how the velocity
            // actually changes.
            final int step = (int) (CatanCanvas.frameDelta * 102400L * 320 / 11264L);
            // Per axis: accelerate toward the target while it is farther than the braking
            // distance, otherwise brake. Whenever the next move would pass the target, the
            // velocity is zeroed and the scroll snaps exactly onto it.
            int delta = targetX * 102400 - scrollX;
            // For example, 10 pixels to go at velocity 0: the braking distance is 0, so the
            // velocity gains one step.
            if (delta > scrollDistance(velocityX)) {
                velocityX += step;
                if (delta < velocityX) { velocityX = 0; scrollX = targetX * 102400; }
            } else if (delta < -scrollDistance(-velocityX)) {
                velocityX -= step;
                if (delta > velocityX) { velocityX = 0; scrollX = targetX * 102400; }
            } else if (velocityX > 0) {
                velocityX -= step;
                if (delta < velocityX) { velocityX = 0; scrollX = targetX * 102400; }
            } else if (velocityX < 0) {
                velocityX += step;
                if (delta > velocityX) { velocityX = 0; scrollX = targetX * 102400; }
            }
            scrollX += velocityX;
            // The y axis repeats the x logic independently, so in a diagonal glide one axis can
            // settle first.
            delta = targetY * 102400 - scrollY;
            if (delta > scrollDistance(velocityY)) {
                velocityY += step;
                if (delta < velocityY) { velocityY = 0; scrollY = targetY * 102400; }
            } else if (delta < -scrollDistance(-velocityY)) {
                velocityY -= step;
                if (delta > velocityY) { velocityY = 0; scrollY = targetY * 102400; }
            } else if (velocityY > 0) {
                velocityY -= step;
                if (delta < velocityY) { velocityY = 0; scrollY = targetY * 102400; }
            } else if (velocityY < 0) {
                velocityY += step;
                if (delta > velocityY) { velocityY = 0; scrollY = targetY * 102400; }
            }
            scrollY += velocityY;
        }
        // Blinks in both zoom states. blinkFrame climbs 1, 2, 3 with blinkOn true, switches
        // blinkOn off at 3, falls 2, 1, 0 and switches it on again at 0, so blinkOn spends three
        // steps on and three off.
        frameTimer += CatanCanvas.frameDelta;
        if (frameTimer >= 100L) {
            frameTimer = 0L;
            if (blinkOn) {
                if (++blinkFrame == 3) blinkOn = false;
            } else if (--blinkFrame == 0) blinkOn = true;
        }
    }


    // ----- Paint ----------------------------------------------------------

    protected final void paintContent() {
        // Player i in this list is drawn with piece sheet i.
        final Vector units = SceneController.getGame().getPlayers();
        final int step = tileWidth - inset;
        // Finds the board row at the view's top edge and where it starts. With 40-pixel rows and a
        // scroll of -90, row 2 starts at -10; with +30 the step back gives row -1 at -10, filling
        // the strip above row 0.
        int rowIndex = -(scrollY / 102400) / tileHeight;
        int rowOffset = (scrollY / 102400) % tileHeight;
        if (scrollY / 102400 > 0) { rowIndex--; rowOffset -= tileHeight; }
        // Each tile is inset pixels wider than its column step, so the half test steps back one
        // column when that column's overlapping right part still reaches the view. With step 33,
        // inset 7 and scroll -70, column 1 is drawn from -37 and its last 3 pixels show.
        int col = -(scrollX / 102400) / step;
        int colOffset = (scrollX / 102400) % step;
        int half = (-(scrollX / 102400) - inset) / step;
        if (half < col) { col--; colOffset -= step; }
        // For scrolls above -inset, truncation toward zero misses the column to the left whose
        // overlap reaches the view; at scroll 0, column -1 is drawn at -33.
        if (scrollX / 102400 + inset > 0) { col--; colOffset -= step; }
        // The same row search for odd columns, whose tiles sit half a tile lower.
        int halfPos = (scrollY / 102400) + (tileHeight / 2);
        int halfRow = -halfPos / tileHeight;
        int halfColOffset = halfPos % tileHeight;
        if (halfPos > 0) { halfRow--; halfColOffset -= tileHeight; }
        int x = offsetX + colOffset;
        for (int i = 0; x < offsetX + width; i++, x += step) {
            int y; int r;
            // abs keeps the parity correct for negative board columns.
            if (Math.abs(i + col) % 2 == 1) {
                y = offsetY + halfColOffset; r = halfRow;
            } else { y = offsetY + rowOffset; r = rowIndex; }
            for (int j = 0; y < offsetY + height; j++, y += tileHeight) {
                Card card = board.cellAt(i + col, j + r);
                // Cells outside the board draw as the animated empty tile.
                if (card == null) { drawEmptyCell(x, y); continue; }
                // Type -2 is an empty cell on the board. When zoomed, harbor-sheet frame 6 + k is
                // drawn for each direction k whose neighbour exists and is not empty.
                if (card.type == -2) {
                    drawEmptyCell(x, y);
                    if (zoomed)
                        for (int k = 0; k < 6; k++) {
                            Card neigh = board.neighbour(card.col, card.row, k);
                            if (neigh != null && neigh.type != -2)
                                graphics.drawImage(harborImages[k + 6], x, y, 20);
                        }
                    // The harbour art frame is picked by side, and the resource icon is centred
                    // (anchor 3 is HCENTER|VCENTER; 20 is TOP|LEFT).
                    if (card.getHarbourType() != -1 && showHarbors) {
                        graphics.drawImage(harborImages[card.getHarbourSide()], x, y, 20);
                        graphics.drawImage(TableView.getResourceIcon(card.getHarbourType()),
                            x + (tileWidth >> 1), y + (tileHeight >> 1),
                            3);
                    }
                } else {
                    int id = card.type + 2;
                    // Each cell's phase is offset by (col + row * 16) << 16 ms, so tiles do not
                    // animate in step; shift binds looser than +, so the whole sum is shifted.
                    // Cell (1, 2) adds 33 << 16 = 2162688.
                    long code = animTime + (card.col + (card.row << 4) << 16);
                    graphics.drawImage(tileImages[pickFrame(id, code)], x, y, 20);
                    int cx = x + (tileWidth >> 1), cy = y + (tileHeight >> 1);
                    // The robber's cell shows animation 7 instead of its number; with the robber
                    // hidden, it shows neither.
                    if (card == board.getRobber()) {
                        if (showRobber)
                            graphics.drawImage(tileImages[pickFrame(7, animTime)], cx, cy,
                                3);
                    } else if (card.getNumber() > 0 && showNumbers)
                        graphics.drawImage(TableView.getNumberIcon(card.getNumber()),
                            cx, cy, 3);
                }
            }
        }
        // Layers are drawn bottom to top: roads, pending road, highlighted links, settlements,
        // pending settlement, cities, pending city, then highlighted intersections.
        int n = units.size();
        for (int i = 0; i < n; i++) { Unit unit = (Unit) units.elementAt(i);
            Vector v = unit.getRoads();
            for (int j = 0; j < v.size(); j++)
                drawLink((ScreenSlot) v.elementAt(j), pieceImages[i], 0); }
        // Pending items appear only on even blink frames, so they flash.
        if (pendingKind == 2 && (blinkFrame % 2) == 0)
            drawLink((ScreenSlot) pending, pieceImages[selectedPlayer], 0);
        if (links != null)
            for (int i = 0; i < this.links.size(); i++) { ScreenSlot link = (ScreenSlot) this.links.elementAt(i);
                // Only the selected link gets a solid sprite in the selecting player's colour.
                // Every highlighted link gets the glow, using frames 2-4 for the selected one and
                // 8-10 for the others, except on blink frames whose glow slot is null.
                if (link == selected)
                    drawLink(link, pieceImages[selectedPlayer], 0);
                if (overlayImages[blinkFrame] != null)
                    drawLink(link, overlayImages[blinkFrame], link == selected ? 0 : 6); }
        int n2 = units.size();
        for (int i = 0; i < n2; i++) { Unit unit = (Unit) units.elementAt(i);
            Vector v = unit.getSettlements();
            for (int j = 0; j < v.size(); j++) { Intersection piece = (Intersection) v.elementAt(j);
                graphics.drawImage(pieceImages[i][0], getPieceX(piece), getPieceY(piece), 3); } }
        if (pendingKind == 0 && (blinkFrame % 2) == 0) { Intersection piece = (Intersection) pending;
            graphics.drawImage(pieceImages[selectedPlayer][0], getPieceX(piece), getPieceY(piece),
                3); }
        int n3 = units.size();
        for (int i = 0; i < n3; i++) { Unit unit = (Unit) units.elementAt(i);
            Vector v = unit.getCities();
            for (int j = 0; j < v.size(); j++) { Intersection piece = (Intersection) v.elementAt(j);
                graphics.drawImage(pieceImages[i][1], getPieceX(piece), getPieceY(piece), 3); } }
        if (pendingKind == 1 && (blinkFrame % 2) == 0) { Intersection piece = (Intersection) pending;
            graphics.drawImage(pieceImages[selectedPlayer][1], getPieceX(piece), getPieceY(piece),
                3); }
        if (pieces != null)
            for (int i = 0; i < this.pieces.size(); i++) { Intersection piece = (Intersection) this.pieces.elementAt(i);
                int px = getPieceX(piece), py = getPieceY(piece);
                // City form applies when the intersection already holds a city, or when it is the
                // selected one in active mode.
                int pic = piece.hasBuilding() && piece.isCity()
                    || selectedActive && piece == selected ? 1 : 0;
                // Only the selected piece gets a solid sprite, and only if it is empty or active
                // mode is on; otherwise the earlier layers show through.
                if (piece == selected && (!piece.hasBuilding() || selectedActive))
                    graphics.drawImage(pieceImages[selectedPlayer][pic], px, py, 3);
                // Pieces that are not selected use glow frames 6 and 7 instead of 0 and 1.
                if (piece != selected) pic += 6;
                if (overlayImages[blinkFrame] != null)
                    graphics.drawImage(overlayImages[blinkFrame][pic], px, py, 3);
                if (piece != selected && showArrows) {
                    // The arrows sit one token width to each side and shift with blinkLevel;
                    // anchors 10 (VCENTER|RIGHT) and 6 (VCENTER|LEFT) place them on opposite
                    // sides.
                    graphics.drawImage(CatanCanvas.getGuiSymbol(13),
                        px - pieceImages[0][0].getWidth() + CatanCanvas.blinkLevel, py,
                        10);
                    graphics.drawImage(CatanCanvas.getGuiSymbol(12),
                        px + pieceImages[0][0].getWidth() - CatanCanvas.blinkLevel, py,
                        6);
                }
                // The marker sits half a token height above the piece and shows only while
                // blinkOn.
                if (showMarker && piece == selected && blinkOn)
                    graphics.drawImage(CatanCanvas.getGuiSymbol(17), px,
                        py - pieceImages[0][0].getHeight() / 2, 3);
            }
    }


    // ----- Animation helpers ---------------------------------------------

    private void computeFrameTotals() {
        // For example, zoom animation 0 lasts 4 * 400 = 1600 ms.
        frameTotals = new int[activeFrameDurations.length];
        for (int i = 0; i < activeFrameDurations.length; i++) {
            int total = 0;
            for (int j = 0; j < activeFrameDurations[i].length; j++)
                total += activeFrameDurations[i][j];
            frameTotals[i] = total;
        }
    }

    private int pickFrame(final int id, final long code) {
        // Walks the durations until the remaining time fits in one. For zoom animation 1 (4000
        // ms), a code of 1700 leaves 200 ms inside the third duration, giving frame 16; a time
        // exactly equal to a duration stays on that frame.
        int time = (int) (code % frameTotals[id]);
        int j = 0;
        while (time > activeFrameDurations[id][j]) {
            time -= activeFrameDurations[id][j]; j++;
        }
        return activeFrameIndices[id][j];
    }

    private void drawEmptyCell(final int x, final int y) {
        // Every empty cell uses the unphased clock, so all of them animate in step.
        graphics.drawImage(tileImages[pickFrame(0, animTime)], x, y, 20);
    }


    // ----- Single highlighted piece/cell, clipped to the view ----------

    public final void drawPiece(final Intersection piece, final boolean city,
            final boolean noMarker, final int playerId) {
        // Saves the caller's clip and limits drawing to the view, so a piece scrolled outside it
        // cannot paint over surrounding UI; the clip is restored at the end.
        final int saveX = graphics.getClipX();
        final int saveY = graphics.getClipY();
        final int saveW = graphics.getClipWidth();
        final int saveH = graphics.getClipHeight();
        graphics.setClip(offsetX, offsetY, width, height);
        final int px = getPieceX(piece);
        final int py = getPieceY(piece);
        // Frame 0 is the settlement and 1 the city; the glow uses the selected-item frames.
        graphics.drawImage(pieceImages[playerId][city ? 1 : 0], px, py, 3);
        if (overlayImages[blinkFrame] != null)
            graphics.drawImage(overlayImages[blinkFrame][city ? 1 : 0],
                px, py, 3);
        if (!noMarker && blinkOn)
            graphics.drawImage(CatanCanvas.getGuiSymbol(16), px, py, 3);
        graphics.setClip(saveX, saveY, saveW, saveH);
    }

    public final void drawCell(final Card cell, final boolean noMarker,
            final boolean variant) {
        final int saveX = graphics.getClipX();
        final int saveY = graphics.getClipY();
        final int saveW = graphics.getClipWidth();
        final int saveH = graphics.getClipHeight();
        graphics.setClip(offsetX, offsetY, width, height);
        final int cx = getColumnX(cell.col);
        final int cy = getCellY(cell.col, cell.row);
        // Draws tile frame 7, the base frame of the animation paintContent uses for the robber,
        // centred on the cell; variant adds glow frame 5.
        graphics.drawImage(tileImages[7], cx, cy, 3);
        if (variant && overlayImages[blinkFrame] != null)
            graphics.drawImage(overlayImages[blinkFrame][5], cx, cy, 3);
        if (!noMarker && blinkOn)
            graphics.drawImage(CatanCanvas.getGuiSymbol(16), cx, cy, 3);
        graphics.setClip(saveX, saveY, saveW, saveH);
    }


    // ----- Link rendering (sprite at midpoint between two intersections) ----

    private void drawLink(final ScreenSlot link, final Image[] arts, final int frameOffset) {
        final Intersection a = link.getEnd(0);
        final Intersection b = link.getEnd(1);
        final int ax = getPieceX(a), ay = getPieceY(a);
        final int bx = getPieceX(b), by = getPieceY(b);
        // >> binds looser than +, so each sum is halved, giving the midpoint.
        final int mx = ax + bx >> 1, my = ay + by >> 1;
        // With screen y growing downward: level ends use frame offset + 2, ends rising to the
        // right use + 3, and ends falling to the right use + 4.
        if (ay == by) {
            graphics.drawImage(arts[frameOffset + 2], mx, my, 3);
        } else if (ay < by && ax > bx || ay > by && ax < bx) {
            graphics.drawImage(arts[frameOffset + 3], mx, my, 3);
        } else if (ay < by && ax < bx || ay > by && ax > bx) {
            graphics.drawImage(arts[frameOffset + 4], mx, my, 3);
        }
    }
}

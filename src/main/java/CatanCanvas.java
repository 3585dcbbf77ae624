/*
 * Runs the game's screen flow on a full-screen 320x240 canvas, driven by one integer state. paint
 * draws the current state, tick advances the state's timers and animations, and handleMenuAction
 * sends key input to the screen that owns the state. setState runs exit actions for the old state
 * and then entry actions for the new one. While the loading flag is set, paint shows a progress
 * bar from loadingProgress/loadingTotal, and tick and input handling skip their state work. The
 * static fonts, images, graphics and soft-key slots are shared with the other screens, which call
 * the static helpers here during a paint.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class CatanCanvas extends Canvas {
    /**
     * Set when the XozNoPlatformRequest application property exists. The About screen then shows a
     * message instead of offering to open the web page.
     */
    private boolean noPlatformRequest = false;
    /**
     * Default link, which the constructor replaces when the MIDlet-Info-URL property is present.
     * Query parameters are appended to it before it is passed to openUrl.
     */
    private static String gameUrl = "http://r.publisher.example/i/?p=catanboard1&l=en&v=1.0.2&c=pub&g=E61&j=1";

    /**
     * Hue shift for each of the four player colours, used by loadGuiImages to tint the shared
     * player bar image. Index 0 leaves the hue unchanged.
     */
    public static final int[] playerHues = new int[]{0, -160, 124, 40};
    private static MIDlet midlet;
    public static BitmapFont font;
    public static BitmapFont fontBase;
    public static BitmapFont fontGold;
    public static BitmapFont fontGray;
    public static BitmapFont fontDim;
    public static BitmapFont digits;
    public static BitmapFont digitsLarge;
    public static BitmapFont digitsSmall;
    public static BitmapFont minidigits;
    public static BitmapFont medidigits;
    public static MenuPainter layout;
    /**
     * Starts at -1 so the first setState call always differs and runs the entry actions of the new
     * state.
     */
    private static int state = -1;
    /**
     * Holds the paint Graphics only while paint runs and is null otherwise. Static draw helpers
     * such as drawPlayerBar and drawTiledBar depend on it, so they work only when called from
     * inside a paint.
     */
    public static Graphics graphics;
    /**
     * Milliseconds covered by the current frame, which drives every timer in tick. setState resets
     * it to 1 when entering states 2 and 20.
     */
    public static long frameDelta = 1L;
    /**
     * Soft-key icon indexes. -1 leaves a side empty, and any other value n draws guiSymbols[3 +
     * n].
     */
    private static int leftSlot = -1;
    private static int rightSlot = -1;
    /**
     * Snapshot taken by saveSlots, put back when a message box is dismissed or restoreSlots is
     * called.
     */
    private static int savedLeftSlot;
    private static int savedRightSlot;
    private static Panel mainMenu;
    private static MenuItem labelPlay;
    private static MenuItem labelBluetooth;
    private static MenuItem labelLoad;
    private static MenuItem labelTutorial;
    private static MenuItem labelRules;
    private static MenuItem labelInfo;
    private static MenuItem labelOptions;
    private static MenuItem labelMore;
    private static MenuItem labelQuit;
    private static AlmanacScreen almanacScreen;
    private static SettingsStore settingsScreen;
    private static SetupScreen setupScreen;
    private static MainMenu tutorialMenu;
    private static GameProgress gameSettings;
    protected static SaveSlotMenu slotMenu;
    private static Panel aboutPanel;
    private static Panel webSitePrompt;
    private static StandingsScreen standingsScreen;
    private static Panel messageBox;
    public static PlayerSelectMenu playerSelectMenu;
    public static DeviceListScene deviceList;
    public static ServiceConnector lobbyScreen;
    public static ProgressScreen waitScreen;
    private static BluetoothDiscovery bluetoothClient;
    /**
     * Five images: indexes 0 to 3 are tinted with playerHues, and index 4 is fully desaturated.
     */
    public static Image[] playerBarImages;
    /**
     * Indexes used here: 0 is the base under the player bar, 1 and 2 are the bottom soft-key
     * corners, 3 onward are soft-key icons, 20 to 22 are the tiled bar's left cap, tile and right
     * cap, and 25 is the victory frame.
     */
    protected static Image[] guiSymbols;
    /**
     * Excited portraits sit at the type index, calm ones at type + 8, and special ones from index
     * 17 on.
     */
    private static Image[] portraits;
    public static Image sidePanelImage;
    private static boolean sidePanelVisible = false;
    /**
     * While true, paint draws only the progress bar and the panels, and tick and handleMenuAction
     * return without state work.
     */
    protected static boolean loading = false;
    public static String pendingMessage = null;
    /**
     * Divisor for the progress bar width. Every assignment in this class is positive, so the
     * division in paint stays defined. beginHostGame and beginClientGame keep whatever total was
     * last set.
     */
    private static int loadingTotal = 1;
    protected static int loadingProgress = 0;
    /**
     * Derived in tick from a 1000 ms cycle. Each quarter second in turn gives 0, 1, 0 and -1.
     */
    public static int blinkLevel = 0;
    private static int blinkTimer = 0;
    private static Image introImage;
    private static Image titleImage;
    /**
     * ARGB pixel copy of the title image, made when entering state 2. paint rewrites its alpha
     * each frame to fade the title in.
     */
    private static int[] titleRgb;
    private static Image logosImage;
    private static long elapsedTime;
    private static long nextLightTime;
    /**
     * Index of the caption last wrapped, so wrapText runs only when the caption changes and not on
     * every frame.
     */
    private static int lastTextIndex = -1;
    /**
     * Shared between the intro captions in state 2 and the victory text in state 20. Leaving
     * either state clears it.
     */
    private static Vector textLines;
    /**
     * One colour per star slot. Sparks also take their colours from this list in turn.
     */
    private static final int[] starColors = {0xFFFF00, 0xFFDD00, 0xFFBB00, 0xFFFFFF};
    private static long victoryTime;
    private static int nextStar;
    private static int nextStarTime;
    /**
     * Four star slots. A timer of 0 means the slot is free, and a running star counts up from 1
     * until it reaches 2000.
     */
    private static int[] starTimers;
    private static int[] starX;
    private static int[] starY;
    private static int[] starSize;
    /**
     * Spark coordinates and velocities are fixed point with 10 fractional bits. They are shifted
     * left by 10 when set and divided by 1024 when drawn.
     */
    private static int[] sparkX;
    private static int[] sparkY;
    private static int[] sparkVelX;
    private static int[] sparkVelY;
    private static int[] sparkLife;
    /**
     * Milliseconds since the last spark burst. A new burst needs more than 3000.
     */
    private static int sparkTimer;
    /**
     * Closed star polygon (the first point equals the last) in units where 40 is full size. paint
     * scales each point by zoom/40.
     */
    private static final int[][] starOutline = {{0, -21}, {5, -7}, {20, -7}, {8, 2}, {13, 18}, {0, 8}, {-13, 18}, {-8, 2}, {-19, -7}, {-5, -7}, {0, -21}};

    public static AlmanacScreen getAlmanacScreen() {
        return almanacScreen;
    }

    public static StandingsScreen getStandingsScreen() {
        return standingsScreen;
    }

    public static SettingsStore getSettingsScreen() {
        return settingsScreen;
    }

    public static SetupScreen getSetupScreen() {
        return setupScreen;
    }

    /**
     * Closes any message box already shown and opens a new one. It then saves the current soft
     * keys and shows only the left slot 0 until the box is dismissed in handleMenuAction.
     */
    public static void showMessage(String title, String content) {
        if (messageBox != null && messageBox.isShown()) {
            messageBox.close();
            messageBox = null;
        }

        messageBox = MapScreen.createPanel(title, content, 33);
        messageBox.open();
        saveSlots();
        setSlots(0, -1);
    }

    /**
     * Pairs with restoreSlots and with the message box close path, which both put these values
     * back.
     */
    public static void saveSlots() {
        savedRightSlot = rightSlot;
        savedLeftSlot = leftSlot;
    }

    public static void restoreSlots() {
        setSlots(savedLeftSlot, savedRightSlot);
    }

    public static void setLeftSlot(int slot) {
        leftSlot = slot;
    }

    public static void setRightSlot(int slot) {
        rightSlot = slot;
    }

    public static void setSlots(int left, int right) {
        leftSlot = left;
        rightSlot = right;
    }

    /**
     * Draws the base symbol centred at the bottom edge, with the chosen player's bar stacked
     * directly above it. Anchor 17 is TOP|HCENTER.
     */
    public static void drawPlayerBar(int playerId) {
        int symbolHeight = guiSymbols[0].getHeight();
        graphics.drawImage(guiSymbols[0], 160, 240 - symbolHeight, 17);
        graphics.drawImage(playerBarImages[playerId], 160, 240 - symbolHeight - playerBarImages[0].getHeight(), 17);
    }

    /**
     * Total height of the bar drawn by drawPlayerBar. It also sets how much screen height is kept
     * off the panel bounds.
     */
    public static int getPlayerBarHeight() {
        return guiSymbols[0].getHeight() + playerBarImages[0].getHeight();
    }

    /**
     * Two corner-symbol widths in from the right edge. For example, a width of 40 gives x = 240.
     */
    public static int getRightPanelX() {
        return 320 - 2 * guiSymbols[1].getWidth();
    }

    /**
     * Draws a full-width bar at y with a left cap, repeated tiles and a right cap. The caller's
     * anchor supplies the vertical part and LEFT (4) is always added.
     */
    public static void drawTiledBar(int y, int anchor) {
        int mask = anchor | 4;
        graphics.drawImage(guiSymbols[20], 0, y, mask);
        int pos = guiSymbols[20].getWidth();
        Image tile = guiSymbols[21];
        int tileW = tile.getWidth();
        int capW = guiSymbols[22].getWidth();
        // The clip ends where the right cap starts, so the last tile cannot spill under it. With a
        // 10 px left cap, 16 px tiles and a 10 px right cap, tiles start at 10, 26, ... 298, and
        // the one at 298 is cut off at 310.
        graphics.setClip(pos, 0, 320 - pos - capW, 240);
        while (pos < 320 - capW) {
            graphics.drawImage(tile, pos, y, mask);
            pos += tileW;
        }

        // Restores the full-screen clip before drawing the cap, so later drawing in the same paint
        // is not limited.
        graphics.setClip(0, 0, 320, 240);
        graphics.drawImage(guiSymbols[22], 320 - capW, y, mask);
    }

    /**
     * Shrinks the area panels may use when the side panel image exists and is requested. Otherwise
     * it uses the full width above the player bar.
     */
    public static void updateSidePanel(boolean visible) {
        if ((!visible) || (sidePanelImage == null)) {
            sidePanelVisible = false;
            Panel.setScreenBounds(2, 2, 320 - 3, 240 - getPlayerBarHeight() - 3);
        } else {
            sidePanelVisible = true;
            // The third bound drops by the side image width, less the layout's right margin plus
            // 4, so panels stay clear of the image that paint draws at the bottom right.
            Panel.setScreenBounds(2, 2, 320 - sidePanelImage.getWidth() + layout.getMarginRight() + 4, 240 - getPlayerBarHeight() - 3);
        }
    }

    public static Image getGuiSymbol(int index) {
        return guiSymbols[index];
    }

    /**
     * Check.check limits type to 0 through 8. Excited picks portraits[type] and calm picks
     * portraits[type + 8].
     */
    public static Image getPortrait(int type, boolean excited) {
        Check.check((type >= 0) && (type < 9));
        return excited ? portraits[type] : portraits[type + 8];
    }

    public static Image getSpecialPortrait(int id) {
        return portraits[17 + id];
    }

    public CatanCanvas(MIDlet midlet) {
        // Full screen mode comes first, so the canvas has its 320x240 size before anything is
        // drawn.
        setFullScreenMode(true);
        this.midlet = midlet;
        KeyHandler.setCanvas(this);

        // A locale that fails to load stops start-up with a GameError, because every label comes
        // from LocaleStrings.
        try {
            LocaleStrings.load(LocaleStrings.localeCode);
        } catch (IOException e) {
            throw new GameError(new StringBuffer().append("Error while loading locale file: ").append(e.getMessage()).toString());
        }

        // The local variable shadows the static default. A found property replaces the link and
        // gets "&j=1" appended.
        String gameUrl = midlet.getAppProperty("MIDlet-Info-URL");
        if (null != gameUrl) {
            this.gameUrl = new StringBuffer().append(gameUrl).append("&j=1").toString();
        }

        // When the property is present, its value is appended as an "a" parameter to whichever
        // link was chosen above.
        String affid = midlet.getAppProperty("XozAffiliate");
        if (null != affid) {
            this.gameUrl = new StringBuffer().append(this.gameUrl).append("&a=").append(affid).toString();
        }

        if (null != midlet.getAppProperty("XozNoPlatformRequest")) {
            noPlatformRequest = true;
        }

        // Loaded here, before the loading thread starts, so the loading screen in paint has a font
        // for its caption. A failure is ignored.
        try {
            font = new BitmapFont("/font");
        } catch (Exception e) {
        }

        SoundPlayer2.init(midlet, 5, 6);
        loadingProgress = 0;
        // The initial load is counted as 18 steps, and the loading screen is shown until the
        // started thread clears the loading flag.
        loadingTotal = 18;
        loading = true;
        InitThread t = new InitThread();
        t.start();
    }

    /**
     * Loads the symbol and portrait packs and builds the five player bar variants from one PNG
     * byte buffer, then runs garbage collection to free the decode buffers.
     */
    protected static void loadGuiImages() {
        guiSymbols = ImageTools.loadImageArray("/gui_symbols.xpak");

        byte[] playerBuf = ImageTools.readResourceBytes("/playerbar.png");
        playerBarImages = new Image[5];

        int i = 0;
        while (i < 4) {
            // Each player gets the same image with only its hue shifted by playerHues[i], with no
            // change to saturation or brightness.
            playerBarImages[i] = ImageTools.createHueSaturationImage(playerBuf, 0, playerBuf.length, playerHues[i], 0, 0);
            i++;
        }

        // The fifth bar keeps the hue and drops saturation by 100, giving a grey version.
        playerBarImages[4] = ImageTools.createHueSaturationImage(playerBuf, 0, playerBuf.length, 0, -100, 0);
        portraits = ImageTools.loadImageArray("/portraits.xpak");

        System.gc();
    }

    /**
     * Builds several colour variants of the same glyph set. Each shares the "/font" or "/digits"
     * metrics and gets its own recoloured copy of the PNG. IOException from reading resources is
     * passed on to the caller.
     */
    protected static void loadFonts() throws IOException {
        minidigits = new BitmapFont("/minidigits");
        medidigits = new BitmapFont("/medidigits");

        byte[] fontData = ImageTools.readResourceBytes("/font.png");
        fontBase = new BitmapFont("/font", ImageTools.createInvertedImage(fontData, 0, fontData.length));
        fontGold = new BitmapFont("/font", ImageTools.createAdjustedImage(fontData, 0, fontData.length, 0, 0, -30, -100));
        fontGray = new BitmapFont("/font", ImageTools.createAdjustedImage(fontData, 0, fontData.length, 0, -50, -50, -50));
        fontDim = new BitmapFont("/font", ImageTools.createAdjustedImage(fontData, 0, fontData.length, 0, -30, -40, -70));

        byte[] digitsData = ImageTools.readResourceBytes("/digits.png");

        digits = new BitmapFont("/digits");
        digitsLarge = new BitmapFont("/digits", ImageTools.createAdjustedImage(digitsData, 0, digitsData.length, 0, 0, -100, -100));
        digitsSmall = new BitmapFont("/digits", ImageTools.createAdjustedImage(digitsData, 0, digitsData.length, 0, -100, -10, -100));

        System.gc();
    }

    /**
     * Shows a three-step progress bar while an ExitThread works toward nextState.
     */
    public static void beginTransition(int nextState) {
        loading = true;
        loadingProgress = 0;
        loadingTotal = 3;

        ExitThread t = new ExitThread(nextState);
        t.start();
    }

    /**
     * Sets up a one-step progress bar and hands the data to a LoadDataThread.
     */
    public static void beginLoadFromBytes(byte[] data) {
        loading = true;
        loadingProgress = 0;
        loadingTotal = 1;

        LoadDataThread t = new LoadDataThread(data);
        t.start();
    }

    /**
     * Uses the game's own players when a game is given, otherwise the passed list, and registers
     * them on the current connection. playerSelectMenu must exist before setState(13), because
     * entering state 13 calls its show method.
     */
    public static void openPlayerSession(GameState game, Vector players) {
        boolean hasGame = game != null;
        Vector sessionPlayers = hasGame ? game.getPlayers() : players;
        SceneController.connection.setPlayers(sessionPlayers);

        if (hasGame) {
            playerSelectMenu = new PlayerSelectMenu(game);
        } else {
            playerSelectMenu = new PlayerSelectMenu(sessionPlayers);
        }

        setState(13);
    }

    /**
     * Builds players from the setup screen. When any of them are remote, it opens a server
     * connection named after the first player; a failure there is ignored and the connection is
     * left as it was.
     */
    public static void startGameFromScenario() {
        Vector units = setupScreen.createPlayers();
        Vector remotePlayers = SetupScreen.filterRemotePlayers(units);
        if (!remotePlayers.isEmpty()) {
            try {
                String name = ((Unit) units.elementAt(0)).getName();
                SceneController.connection = GameConnection.createServer(name);
            } catch (Exception e) {
            }
        }

        loading = true;
        loadingProgress = 0;
        loadingTotal = 1;

        StartGameThread t = new StartGameThread(remotePlayers, units);
        t.start();
    }

    public static void beginTutorial(int lesson) {
        loading = true;
        loadingProgress = 0;
        loadingTotal = 1;

        LoadLevelThread t = new LoadLevelThread(lesson);
        t.start();
    }

    /**
     * Frees the splash images before loading board art, to make room in memory. It then runs 19
     * load steps on the calling thread: steps 0 to 6 load table images, steps 7 to 17 load board
     * images 0 to 10, and step 18 sets up the scene subsystems.
     */
    public static void enterGame(GameState game, boolean tutorial, boolean resume) {
        SoundPlayer2.stopPlayback();

        titleRgb = null;
        ImageTools.releaseImage(introImage);
        ImageTools.releaseImage(titleImage);
        ImageTools.releaseImage(logosImage);
        introImage = null;
        titleImage = null;
        logosImage = null;
        System.gc();

        loadingProgress = 0;
        loadingTotal = 19;

        while (loadingProgress < loadingTotal) {
            if ((loadingProgress >= 0) && (loadingProgress < 7)) {
                TableView.loadImages(loadingProgress);
            } else if ((loadingProgress >= 7) && (loadingProgress < 18)) {
                BoardView.loadImages(loadingProgress - 7);
            } else {
                SceneController.initSubsystems(game);
            }

            loadingProgress++;
            // Yields after each step so the paint thread can redraw the progress bar, which grows
            // by one nineteenth per step.
            Thread.yield();
        }

        SceneController.beginSession(game, tutorial, resume);
        standingsScreen = new StandingsScreen(game, font);

        // Tutorial sessions are started without switching to state 9 here.
        if (!tutorial) {
            setState(9);
        }
    }

    /**
     * Switches to the waiting state before building the game. With no saved game it creates a new
     * one from the settings, and reload is true only when a game was passed in. The board is then
     * sent over the connection, and an IOException from sending is ignored.
     */
    public static void startMatch(Vector players, GameState game) {
        boolean reload = game != null;
        setState(16);

        if (game == null) {
            game = createGame(players);
        }

        waitScreen = new ProgressScreen(game, reload);
        setSlots(-1, 3);
        try {
            SceneController.connection.sendBoard(game, reload);
        } catch (IOException e) {
        }
    }

    /**
     * Only the progress count is reset, so the bar uses the last loadingTotal that was set.
     */
    public static void beginHostGame(GameState game, boolean fromSave) {
        loadingProgress = 0;
        loading = true;

        SaveThread t = new SaveThread(game, fromSave);
        t.start();
    }

    public static void beginClientGame(Level message) {
        loadingProgress = 0;
        loading = true;

        LoadGameThread t = new LoadGameThread(message);
        t.start();
    }

    /**
     * Builds a game from the current settings. players must be non-empty, because the start player
     * is chosen with nextInt(size) or elementAt.
     */
    protected static GameState createGame(Vector players) {
        HexBoard board;

        // Layout setting 1 gives the fixed board. Any other value gives a randomised board.
        if (gameSettings.getBoardLayout() == 1) {
            board = HexBoard.createBoard();
        } else {
            board = HexBoard.createRandomBoard();
        }

        GameState game = new GameState(board);

        for (int i = 0; i < players.size(); i++) {
            game.addPlayer((Unit) players.elementAt(i));
        }

        int idx;
        // Setting 0 picks a random start player. Other values are 1-based, so 2 selects
        // players.elementAt(1).
        if (gameSettings.getStartPlayer() == 0) {
            idx = GameState.random.nextInt(players.size());
        } else {
            idx = gameSettings.getStartPlayer() - 1;
        }

        game.setCurrentPlayer((Unit) players.elementAt(idx));
        game.setVictoryGoal(gameSettings.getPointsToWin());
        game.setExtendedRules(gameSettings.isCityStartOn());
        game.setDiceMode(gameSettings.getDiceMode());
        game.setRobberMode(gameSettings.getRobberMode());
        game.setIdleBonusRule(gameSettings.getBadLuckAid());

        return game;
    }

    /**
     * Builds the main menu in display order. The optional item goes just before Quit only when the
     * XozMoreLabel property is set, so labelMore stays null otherwise. It then creates the
     * sub-screens and sets panel bounds as if there were no side panel.
     */
    protected static void initScreens() {
        mainMenu = new Panel(LocaleStrings.getString(32), 160, 120 + font.lineHeight, 3, layout);
        labelPlay = MenuItem.createImageItem(null, LocaleStrings.getString(33));
        labelBluetooth = MenuItem.createImageItem(null, LocaleStrings.getString(34));
        labelLoad = MenuItem.createImageItem(null, LocaleStrings.getString(35));
        labelTutorial = MenuItem.createImageItem(null, LocaleStrings.getString(36));
        labelRules = MenuItem.createImageItem(null, LocaleStrings.getString(37));
        labelInfo = MenuItem.createImageItem(null, LocaleStrings.getString(278));
        labelOptions = MenuItem.createImageItem(null, LocaleStrings.getString(48));
        labelQuit = MenuItem.createImageItem(null, LocaleStrings.getString(38));

        mainMenu.addItem(labelPlay);
        mainMenu.addItem(labelBluetooth);
        mainMenu.addItem(labelLoad);
        mainMenu.addItem(labelTutorial);
        mainMenu.addItem(labelRules);
        mainMenu.addItem(labelInfo);
        mainMenu.addItem(labelOptions);

        String moreLabel = midlet.getAppProperty("XozMoreLabel");
        if (null != moreLabel) {
            labelMore = MenuItem.createImageItem(null, midlet.getAppProperty("XozMoreLabel"));
            mainMenu.addItem(labelMore);
        }

        mainMenu.addItem(labelQuit);
        setupScreen = new SetupScreen();
        gameSettings = new GameProgress();
        settingsScreen = new SettingsStore();
        almanacScreen = new AlmanacScreen();
        tutorialMenu = new MainMenu(layout);
        slotMenu = new SaveSlotMenu();
        Panel.setScreenBounds(2, 2, 320 - 3, 240 - getPlayerBarHeight() - 3);
    }

    /**
     * Draws only when no paint is already using the static graphics and Catan.running is false. It
     * then renders the loading bar or the current state, draws the panels on top, and finally
     * draws the soft-key frame.
     */
    public final void paint(Graphics g) {
        if ((graphics == null) && (!Catan.running)) {
            graphics = g;

            try {
                if (loading) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 320, 240);
                    font.drawString(graphics, LocaleStrings.getString(283), 160, 118, 33);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawRect(10, 122, 300, 10);
                    // Fill width scales with progress. For example, 9 of 18 steps gives 150 of the
                    // 300 pixels.
                    int w = 300 * loadingProgress / loadingTotal;
                    graphics.setColor(0xFFFFFF);
                    graphics.fillRect(10, 122, w, 10);
                } else {
                    switch (state) {
                        case 2:
                            // The intro art slides up from y = 360 to 0 over the first 20 seconds.
                            // At 10000 ms, for example, it sits at 360 - 180 = 180, with the
                            // gradient ending just above it.
                            int introSlide = Math.max(0, (int) (360 - elapsedTime * 360 / 20000L));
                            drawGradient(introSlide, 120);

                            if (introImage != null) {
                                graphics.drawImage(introImage, 0, introSlide, 20);
                                introSlide += introImage.getHeight();

                                // Black fills the screen below the image once the image bottom is
                                // on screen.
                                if (introSlide <= 240) {
                                    graphics.setColor(0);
                                    graphics.fillRect(0, introSlide, 320, 240 - introSlide);
                                }
                            } else {
                                graphics.fillRect(0, introSlide, 320, 240 - introSlide);
                            }

                            // From 25 s on, the title fades in and the logos slide up over 3 s. At
                            // 26500 ms the alpha is 127, and tick switches to state 3 at 28000 ms,
                            // when the fade is complete.
                            if (elapsedTime >= 25000L) {
                                if (titleImage != null) {
                                    if (titleRgb != null) {
                                        int alpha = Math.min(255, (int) ((elapsedTime - 25000L) * 255L / 3000L));
                                        ImageTools.setAlpha(titleRgb, titleImage.getWidth(), alpha);
                                        graphics.drawRGB(titleRgb, 0, titleImage.getWidth(), 0, 0, titleImage.getWidth(), titleImage.getHeight(), true);
                                    } else {
                                        graphics.drawImage(titleImage, 0, 0, 20);
                                    }
                                }

                                if (logosImage != null) {
                                    int logoH = logosImage.getHeight();
                                    graphics.drawImage(logosImage, 0, 240 - (int) ((elapsedTime - 25000L) * logoH / 3000L), 20);
                                }
                            }

                            // Splits the first 25 s evenly among the intro captions, and each
                            // caption's first quarter is left blank. With 5 captions, each gets
                            // 5000 ms, the first 1250 ms of which are empty, and the index is
                            // elapsed/5000.
                            int textDuration = 25000 / LocaleStrings.getStringArray(74).length;
                            int textGap = textDuration / 4;

                            if (elapsedTime % textDuration > textGap) {
                                int textIndex = (int) (elapsedTime / textDuration);

                                // After the last caption's time has passed, no caption is drawn.
                                if (textIndex < LocaleStrings.getStringArray(74).length) {
                                    if (lastTextIndex != textIndex) {
                                        lastTextIndex = textIndex;
                                        textLines = font.wrapText(LocaleStrings.getStringArray(74)[textIndex], 304);
                                    }

                                    // Centres the wrapped caption block vertically on y = 120.
                                    int lineY = 120 - font.lineHeight * textLines.size() / 2;
                                    int i = 0;
                                    while (i < textLines.size()) {
                                        font.drawString(graphics, (String) textLines.elementAt(i), 160, lineY + i * font.lineHeight, 17);
                                        i++;
                                    }
                                }
                            }
                            break;
                        case 3:
                            drawBackground();

                            if (logosImage != null) {
                                graphics.drawImage(logosImage, 0, 240 - logosImage.getHeight(), 20);
                            }

                            // The prompt shows during the second half of each 2-second cycle.
                            if (elapsedTime % 2000L > 1000L) {
                                font.drawString(graphics, LocaleStrings.getString(29), 160, 200, 3);
                            }
                            break;
                        case 4:
                            g.setColor(0);
                            g.fillRect(0, 0, 320, 240);
                            font.drawString(g, LocaleStrings.getString(284), 160, 120, 3);
                            break;
                        case 7:
                            setupScreen.render();
                            break;
                        case 9:
                            SceneController.render();
                            break;
                        case 19:
                            setupScreen.render();
                            break;
                        case 20:
                            Unit winner = SceneController.getGame().getCurrentPlayer();
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, 320, 240);

                            int scroll;
                            if (introImage != null) {
                                // The intro art scrolls down from fully above the screen over 30
                                // s. With a 200 px image at 15000 ms, y = -200 + 560 * 15000 /
                                // 30000 = 80.
                                scroll = -introImage.getHeight() + (int) ((240 + introImage.getHeight() + 120) * victoryTime / 30000L);
                                drawGradient(scroll, 120);
                                graphics.drawImage(introImage, 0, scroll, 20);
                            } else {
                                scroll = Math.max(0, (int) (360 - victoryTime * 360 / 30000L));
                                drawGradient(scroll, 120);
                                graphics.fillRect(0, scroll, 320, 240 - scroll);
                            }

                            // The variable scroll is reused as the star slot index here. It is set
                            // to a position again after the spark loop.
                            for (scroll = 0; scroll < 4; scroll++) {
                                if (starTimers[scroll] > 0) {
                                    int maxZoom = starSize[scroll];
                                    int zoom = 0;

                                    // grows during the first second, shrinks during the second
                                    if (starTimers[scroll] < 1000) {
                                        // A star of size 40 at 500 ms gets zoom 500 * 80 / 2000 =
                                        // 20, which is half size. At 1500 ms the second branch
                                        // also gives 20.
                                        zoom = starTimers[scroll] * 2 * maxZoom / 2000;
                                    } else {
                                        zoom = (2000 - starTimers[scroll]) * 2 * maxZoom / 2000;
                                    }

                                    graphics.setColor(starColors[scroll]);
                                    int px = starX[scroll];
                                    int py = starY[scroll];

                                    for (int i = 0; i < starOutline.length - 1; i++) {
                                        int x0 = starOutline[i][0];
                                        int y0 = starOutline[i][1];
                                        int x1 = starOutline[i + 1][0];
                                        int y1 = starOutline[i + 1][1];
                                        // Each outline point is scaled by zoom/40 around the star
                                        // centre.
                                        graphics.drawLine(px + x0 * zoom / 40, py + y0 * zoom / 40, px + x1 * zoom / 40, py + y1 * zoom / 40);
                                    }
                                }
                            }

                            if (sparkTimer > 0) {
                                for (scroll = 0; scroll < 16; scroll++) {
                                    if (sparkLife[scroll] > 0) {
                                        // Converts the fixed-point position back to pixels.
                                        int sx = sparkX[scroll] / 1024;
                                        int sy = sparkY[scroll] / 1024;
                                        graphics.setColor(starColors[scroll % starColors.length]);
                                        graphics.fillRect(sx, sy, 2, 2);
                                    }
                                }
                            }

                            // Centres the frame symbol plus the text block on y = 120, then slides
                            // the block up from the bottom over 15 s. With symH 60 and text 40,
                            // the target y is 70 and the travel is 170, so at 7500 ms y = 240 - 85
                            // = 155.
                            int symH = guiSymbols[25].getHeight();
                            int txtH = textLines.size() * font.lineHeight;
                            scroll = 120 - (symH + txtH) / 2;
                            int y = 240 - scroll;
                            scroll = 240 - (int) Math.min(y, victoryTime * y / 15000L);
                            // textLines must hold at least one line. The first line goes above the
                            // frame, the winner's portrait is centred inside the frame, and the
                            // remaining lines follow below.
                            font.drawString(graphics, (String) textLines.elementAt(0), 160, scroll, 17);
                            scroll += font.lineHeight;
                            graphics.drawImage(guiSymbols[25], 160, scroll, 17);
                            graphics.drawImage(getPortrait(winner.getPortrait(), true), 160, scroll + (symH >> 1), 3);
                            scroll += symH;

                            for (int i = 1; i < textLines.size(); i++) {
                                font.drawString(graphics, (String) textLines.elementAt(i), 160, scroll, 17);
                                scroll += font.lineHeight;
                            }
                            break;
                        default:
                            drawBackground();
                            break;
                    }
                }

                // Panels are updated and drawn on every paint, including during loading, so they
                // appear over the state content.
                Panel.updateAll(frameDelta);
                Panel.drawAll(g);

                if (!loading) {
                    if (sidePanelVisible) {
                        graphics.drawImage(sidePanelImage, 320, 240 - getPlayerBarHeight(), 40);
                    }

                    // The soft-key corners and icons are drawn in every state from 4 on except the
                    // victory screen. Icons are bottom-centred at barW*5/14 from each edge, so a
                    // 56 px corner gives x = 20 and x = 300.
                    if ((state >= 4) && (state != 20)) {
                        int barW = guiSymbols[1].getWidth();
                        int barH = guiSymbols[1].getHeight();
                        graphics.drawImage(guiSymbols[1], 0, 240 - barH, 20);
                        graphics.drawImage(guiSymbols[2], 320 - barW, 240 - barH, 20);
                        int x = barW * 5 / 14;

                        if (leftSlot != -1) {
                            graphics.drawImage(guiSymbols[3 + leftSlot], x, 240, 33);
                        }

                        if (rightSlot != -1) {
                            graphics.drawImage(guiSymbols[3 + rightSlot], 320 - x, 240, 33);
                        }

                        // In state 9 the base player bar is not drawn here.
                        if (state != 9) {
                            drawPlayerBar(3);
                        }
                    }
                }
            } catch (Error e) {
                Catan.reportError(e);
            } catch (Exception e) {
                Catan.reportError(e);
            }

            // Cleared so the next paint can pass the guard and so helpers are not used outside a
            // paint.
            graphics = null;
        }
    }

    /**
     * Advances timers by frameDelta for the current state. It does nothing while loading, and the
     * blink counter also stops while loading.
     */
    public static void tick() {
        if (loading) {
            return;
        }

        switch (state) {
            case 2:
                elapsedTime += frameDelta;

                // Every 5 s it asks DeviceControl for backlight level 100, so the screen stays lit
                // during the unattended intro.
                if (elapsedTime > nextLightTime) {
                    nextLightTime += 5000L;
                    DeviceControl.setLights(0, 100);
                }

                // At 28 s the intro ends and the title screen (state 3) starts.
                if (elapsedTime >= 28000L) {
                    setState(3);
                }
                break;
            case 3:
                elapsedTime += frameDelta;
                break;
            case 9:
                SceneController.tick();
                break;
            case 20:
                victoryTime += frameDelta;

                if (victoryTime > nextLightTime) {
                    nextLightTime += 5000L;
                    DeviceControl.setLights(0, 100);
                }

                // Running stars age by the frame time and free their slot once they reach 2 s.
                for (int i = 0; i < 4; i++) {
                    if (starTimers[i] > 0) {
                        starTimers[i] = (int) (starTimers[i] + frameDelta);

                        if (starTimers[i] >= 2000) {
                            starTimers[i] = 0;
                        }
                    }
                }

                // From 5 s to 28 s, a new star can start every 400 ms, but only when the next slot
                // in the four-slot rotation is free. Its size is 20 to 59.
                if ((victoryTime > nextStarTime) && (starTimers[nextStar] == 0) && (victoryTime < 28000L)) {
                    nextStarTime += 400;
                    starTimers[nextStar] = 1;
                    starX[nextStar] = GameState.random.nextInt(320);
                    starY[nextStar] = GameState.random.nextInt(240);
                    starSize[nextStar] = 20 + GameState.random.nextInt(40);
                    nextStar = (nextStar + 1) % 4;
                }

                // A burst needs more than 3 s since the last one and more than 10 s of victory
                // time. Its centre lies in x 40 to 279 and y 40 to 159.
                if ((sparkTimer > 3000) && (victoryTime > 10000L)) {
                    int sx = GameState.random.nextInt(240) + 40;
                    int sy = GameState.random.nextInt(120) + 40;

                    for (int i = 0; i < 16; i++) {
                        sparkX[i] = sx << 10;
                        sparkY[i] = sy << 10;
                        // Java's remainder keeps the sign, so x speeds range over -24..24 and y
                        // speeds over -49..9, which favours upward motion. The shift applies after
                        // the remainder and subtraction, and the speeds are then scaled by
                        // 320/176.
                        sparkVelX[i] = (GameState.random.nextInt() % 25 << 10) * 320 / 176;
                        sparkVelY[i] = (GameState.random.nextInt() % 30 - 20 << 10) * 320 / 176;
                        // Each spark lives 2000 to 2999 ms. Setting sparkTimer to 1 restarts the
                        // 3-second wait for the next burst.
                        sparkLife[i] = GameState.random.nextInt(1000) + 2000;
                        sparkTimer = 1;
                    }
                }

                for (int i = 0; i < 16; i++) {
                    if (sparkLife[i] > 0) {
                        // Moves each live spark by velocity times elapsed seconds, then adds 40
                        // px/s² of downward acceleration in the same fixed-point units.
                        sparkX[i] = (int) (sparkX[i] + sparkVelX[i] * frameDelta / 1000L);
                        sparkY[i] = (int) (sparkY[i] + sparkVelY[i] * frameDelta / 1000L);
                        sparkVelY[i] = (int) (sparkVelY[i] + (frameDelta << 10) * 40L / 1000L);
                        sparkLife[i] = (int) (sparkLife[i] - frameDelta);
                    }
                }

                sparkTimer = (int) (sparkTimer + frameDelta);

                // After 30 s the victory screen returns to the main menu.
                if (victoryTime >= 30000L) {
                    setState(5);
                }
                break;
        }

        // The modulo keeps the counter in 0..999 even when one frame is long.
        blinkTimer = ((int) (blinkTimer + frameDelta) % 1000);

        if (blinkTimer < 500) {
            blinkLevel = blinkTimer / 250;
        } else {
            blinkLevel = 2 - blinkTimer / 250;
        }
    }

    /**
     * When platformRequest returns true, the request can run only after the MIDlet closes, so an
     * exit is requested. Any exception shows the link-failure message instead.
     */
    private static void openUrl(String url) {
        try {
            if (midlet.platformRequest(url)) {
                Catan.requestExit();
            }
        } catch (Exception e) {
            showMessage(LocaleStrings.getString(280), LocaleStrings.getString(282));
        }
    }

    /**
     * Sends the keys pressed this frame to whatever owns input. An open message box comes first,
     * and otherwise the current state's screen. Key states are always advanced at the end, even
     * while loading, so a press counts as just-pressed for one call only.
     */
    public final void handleMenuAction() {
        if (!loading) {
            if (messageBox != null) {
                // Key 4 or 9 dismisses the box and puts back the soft keys saved when it opened.
                // Other keys go to the box itself.
                if ((KeyHandler.isJustPressed(4)) || (KeyHandler.isJustPressed(9))) {
                    setSlots(savedLeftSlot, savedRightSlot);
                    messageBox.close();
                    messageBox = null;
                } else {
                    messageBox.handleInput();
                }
            } else {
                switch (state) {
                    case 2:
                        if ((KeyHandler.isJustPressed(4)) || (KeyHandler.isJustPressed(9))) {
                            setState(3);
                        }
                        break;
                    case 3:
                        if ((KeyHandler.isJustPressed(4)) || (KeyHandler.isJustPressed(9))) {
                            setState(5);
                        }
                        break;
                    case 4:
                        // On this screen key 10 mutes sound before the intro. Key 4 or 9 starts
                        // the intro with sound, and if the volume was 0 it becomes half the level
                        // count, for example 2 of 5.
                        if (KeyHandler.isJustPressed(10)) {
                            SoundPlayer2.setVolumeLevel(0);
                            setState(2);
                        } else if ((KeyHandler.isJustPressed(4)) || (KeyHandler.isJustPressed(9))) {
                            if (SoundPlayer2.getVolumeLevel() == 0) {
                                SoundPlayer2.setVolumeLevel(SoundPlayer2.getVolumeLevelCount() / 2);
                            }

                            setState(2);
                        }
                        break;
                    case 5:
                        if (KeyHandler.isJustPressed(10)) {
                            setState(2);
                        } else if (mainMenu.handleInput()) {
                            MenuItem item = mainMenu.getSelectedItem();

                            if (item == labelPlay) {
                                setState(7);
                            } else if (item == labelBluetooth) {
                                // The client is created fresh each time. If the constructor
                                // throws, the field stays null, a fixed message is shown and the
                                // state does not change.
                                bluetoothClient = null;

                                try {
                                    bluetoothClient = new BluetoothDiscovery();
                                } catch (Exception e) {
                                }

                                if (bluetoothClient != null) {
                                    setState(19);
                                } else {
                                    showMessage("Bluetooth Problem", "Der Bluetooth Client konnte nicht gestartet werden. Bitte \u00fcberpr\u00fcfen Sie, ob die Bluetooth Funktion Ihres Telefons aktiviert ist");
                                }
                            } else if (item == labelLoad) {
                                setState(10);
                            } else if (item == labelTutorial) {
                                setState(12);
                            } else if (item == labelRules) {
                                setState(17);
                            } else if (item == labelInfo) {
                                setState(18);
                            } else if (item == labelOptions) {
                                setState(6);
                            } else if ((labelMore != null) && (item == labelMore)) {
                                openUrl(new StringBuffer().append(gameUrl).append("&m=1").toString());
                            } else if (item == labelQuit) {
                                SoundPlayer2.stopPlayback();
                                Catan.requestExit();
                            }
                        }
                        break;
                    case 6:
                        if (KeyHandler.isJustPressed(10)) {
                            setState(5);
                        } else {
                            settingsScreen.handleInput();
                        }
                        break;
                    case 7:
                    case 19:
                        setupScreen.handleKey();
                        break;
                    case 8:
                        gameSettings.update();
                        break;
                    case 9:
                        SceneController.handleKey();
                        break;
                    case 10:
                        slotMenu.handleInput();
                        break;
                    case 11:
                        slotMenu.handleInput();
                        break;
                    case 12:
                        tutorialMenu.onAction();
                        break;
                    case 13:
                        playerSelectMenu.onKey();
                        break;
                    case 14:
                        deviceList.handleInput();
                        break;
                    case 15:
                        lobbyScreen.handleInput();
                        break;
                    case 16:
                        waitScreen.handleInput();
                        break;
                    case 17:
                        almanacScreen.update();

                        if (almanacScreen.isDone()) {
                            setState(5);
                        }
                        break;
                    case 18:
                        // While the web prompt is open, key 10 cancels it and key 9 or 4 accepts
                        // it. Both restore the About panel and its soft keys, and only accepting
                        // opens the link.
                        if (webSitePrompt != null) {
                            if (KeyHandler.isJustPressed(10)) {
                                webSitePrompt.close();
                                webSitePrompt = null;
                                aboutPanel.open();
                                setSlots(2, 3);
                            } else if ((KeyHandler.isJustPressed(9)) || (KeyHandler.isJustPressed(4))) {
                                webSitePrompt.close();
                                webSitePrompt = null;
                                aboutPanel.open();
                                setSlots(2, 3);
                                openUrl(gameUrl);
                            } else {
                                aboutPanel.handleInput();
                            }
                        } else if (KeyHandler.isJustPressed(10)) {
                            setState(5);
                        } else if (KeyHandler.isJustPressed(9)) {
                            // Key 9 on the About panel either reports that links are not available
                            // or replaces the panel with a confirmation prompt using soft keys 0
                            // and 1.
                            if (noPlatformRequest) {
                                showMessage(LocaleStrings.getString(280), LocaleStrings.getString(282));
                            } else {
                                aboutPanel.close();
                                webSitePrompt = MapScreen.createPanel(LocaleStrings.getString(280), LocaleStrings.getString(281), 2);
                                webSitePrompt.open();
                                setSlots(0, 1);
                            }
                        } else {
                            aboutPanel.handleInput();
                        }
                        break;
                    case 20:
                        if ((KeyHandler.isJustPressed(4)) || (KeyHandler.isJustPressed(9))) {
                            setState(5);
                        }
                        break;
                }
            }
        }

        KeyHandler.updateKeyStates();
    }

    /**
     * Reads the save list, then the SETTINGS record. If that record is missing, all three settings
     * holders are reset to defaults and stored device entries are not loaded. Any IOException
     * becomes a GameError.
     */
    protected static void loadSettings() {
        try {
            SaveSlotMenu.loadSaves();
            byte[] data;

            if ((data = RecordStoreUtil.loadRecord("SETTINGS")) == null) {
                gameSettings.resetDefaults();
                SettingsStore.reset();
                setupScreen.reset();
                return;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bais);
            // Must read in the same order that saveSettingsToRecordStore writes: game settings,
            // then SettingsStore, then the setup screen.
            gameSettings.load(in);
            SettingsStore.readSettings(in);
            setupScreen.load(in);
            String BLUETOOTH_RECORD_NAME = "BLUETOOTH_SETTINGS";
            // Device entries live in their own record, separate from the SETTINGS stream.
            BluetoothDiscovery.loadSavedEntries(BLUETOOTH_RECORD_NAME);
            in.close();
        } catch (IOException e) {
            throw new GameError("CatanCanvas.loadAllFromRecordStore() failed to load");
        }
    }

    /**
     * Serialises the three settings holders into one SETTINGS record, in the order loadSettings
     * reads them. Device entries go to their own record first. A failed save or write raises
     * GameError.
     */
    public static void saveSettingsToRecordStore() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            gameSettings.save(out);
            SettingsStore.writeSettings(out);
            setupScreen.save(out);

            String BLUETOOTH_RECORD_NAME = "BLUETOOTH_SETTINGS";
            BluetoothDiscovery.storeSavedEntries(BLUETOOTH_RECORD_NAME);

            if (!RecordStoreUtil.saveRecord("SETTINGS", baos.toByteArray())) {
                throw new GameError("error while saving all to record store");
            }

            out.close();
        } catch (IOException e) {
            throw new GameError("CatanCanvas.saveAllToRecordStore() failed to write");
        }
    }

    public static int getState() {
        return state;
    }

    /**
     * Does nothing when the state is unchanged. Otherwise it sets Catan.skipTiming, runs the exit
     * action of the old state and then the entry action of the new one. state is assigned last, so
     * entry code still sees the old value through getState.
     */
    public static void setState(int newState) {
        if (state != newState) {
            Catan.skipTiming = true;
            int oldState = state;

            switch (oldState) {
                case 0:
                    break;
                case 2:
                    // Drops the caption lines and the title pixel copy, which are only needed by
                    // the intro.
                    textLines = null;
                    titleRgb = null;
                    break;
                case 3:
                case 4:
                case 7:
                case 8:
                case 10:
                default:
                    break;
                case 5:
                    mainMenu.close();
                    break;
                case 6:
                    settingsScreen.exit();
                    break;
                case 9:
                    // Leaving the game frees the standings screen, stops music and runs garbage
                    // collection.
                    standingsScreen = null;
                    SoundPlayer2.stopPlayback();
                    System.gc();
                    break;
                case 11:
                    SceneController.shutdown();
                    break;
                case 12:
                    tutorialMenu.getPanel().close();
                    break;
                case 13:
                    playerSelectMenu.hide();
                    playerSelectMenu = null;
                    break;
                case 14:
                    deviceList.leaveState();
                    break;
                case 15:
                    lobbyScreen.shutdown();
                    lobbyScreen = null;
                    break;
                case 18:
                    aboutPanel.close();
                    aboutPanel = null;
                    break;
                case 20:
                    // Frees every victory animation array. tick and paint must not run state 20
                    // code after this, which holds because state is updated when this method
                    // returns.
                    starTimers = null;
                    starX = null;
                    starY = null;
                    starSize = null;
                    textLines = null;
                    sparkX = null;
                    sparkY = null;
                    sparkVelX = null;
                    sparkVelY = null;
                    sparkLife = null;
                    SoundPlayer2.stopPlayback();
            }

            switch (newState) {
                case 2:
                    // Resets the intro clock, the backlight timer and the caption cache, so the
                    // intro always starts from the beginning.
                    elapsedTime = 0L;
                    nextLightTime = 0L;
                    lastTextIndex = -1;

                    if (titleImage != null) {
                        int w = titleImage.getWidth();
                        int h = titleImage.getHeight();

                        // The copy can fail, for example when there is not enough memory. titleRgb
                        // then stays null and paint draws the title without the fade.
                        try {
                            titleRgb = new int[w * h];
                            titleImage.getRGB(titleRgb, 0, w, 0, 0, w, h);
                        } catch (Throwable e) {
                            titleRgb = null;
                        }
                    }

                    SoundPlayer2.setMode(2);
                    SoundPlayer2.playMusic(0, false);
                    frameDelta = 1L;
                    break;
                case 3:
                    SoundPlayer2.playMusic(1, true);
                    break;
                case 4:
                    setSlots(0, 1);
                    break;
                case 5:
                    // Returning to the menu closes any open network connection.
                    if (SceneController.connection != null) {
                        SceneController.connection.close();
                        SceneController.connection = null;
                    }

                    mainMenu.open();
                    // Load is enabled only when saves exist. The menu shows soft keys 0 and 3.
                    labelLoad.enabled = SaveSlotMenu.hasSaves();
                    rightSlot = 3;
                    leftSlot = 0;
                    SoundPlayer2.setMode(2);
                    SoundPlayer2.playMusic(1, true);
                    break;
                case 6:
                    settingsScreen.enter();
                    break;
                case 7:
                    setupScreen.setState(0);
                    break;
                case 8:
                    // Passes the setup screen's labels to the game settings before its panel
                    // opens.
                    String[] names = setupScreen.getLabels();
                    gameSettings.setPlayerNames(names);
                    gameSettings.getPanel().open();
                    setSlots(0, 3);
                    break;
                case 9:
                    SceneController.processTurn();
                    SoundPlayer2.setMode(SettingsStore.audioMode);
                    SoundPlayer2.queueTracks(2, 3);
                    break;
                case 10:
                    slotMenu.goTo(1);
                    break;
                case 11:
                    slotMenu.goTo(0);
                    break;
                case 12:
                    tutorialMenu.getPanel().open();
                    setSlots(0, 3);
                    break;
                case 13:
                    playerSelectMenu.show();
                    break;
                case 14:
                    // Uses the client made from the main menu, which is null if it has not been
                    // created yet.
                    deviceList = new DeviceListScene(bluetoothClient);
                    break;
                case 15: {
                    // Needs the device list from state 14. Its discovery and service record build
                    // the connector, and any devices already found are loaded into it.
                    Check.check(deviceList != null);
                    DeviceListScene dlg = deviceList;
                    Vector items = dlg.discovery.getDiscoveredDevices();
                    lobbyScreen = new ServiceConnector(dlg.serviceRecord, dlg.discovery);
                    lobbyScreen.setState(5);

                    if (!items.isEmpty()) {
                        lobbyScreen.loadDevices(items);
                    }
                }
                break;
                case 16:
                    break;
                case 17:
                    almanacScreen.open();
                    break;
                case 18:
                    aboutPanel = MapScreen.createPanel(LocaleStrings.getString(278), LocaleStrings.getString(279), 2);
                    aboutPanel.open();
                    setSlots(2, 3);
                    break;
                case 19:
                    setupScreen.setState(3);
                    break;
                case 20:
                    nextLightTime = 0L;
                    victoryTime = 0L;
                    nextStar = 0;
                    // The first star may appear at 5 s. All animation arrays are allocated here,
                    // and the victory text is wrapped to the screen width minus the layout
                    // margins.
                    nextStarTime = 5000;
                    starTimers = new int[4];
                    starX = new int[4];
                    starY = new int[4];
                    starSize = new int[4];
                    textLines = font.wrapText(LocaleStrings.getString(275), 320 - layout.getMarginLeft() - layout.getMarginRight());
                    sparkX = new int[16];
                    sparkY = new int[16];
                    sparkVelX = new int[16];
                    sparkVelY = new int[16];
                    sparkLife = new int[16];
                    sparkTimer = 0;
                    SoundPlayer2.setMode(2);
                    SoundPlayer2.playMusic(0, false);
                    frameDelta = 1L;
            }

            state = newState;
        }
    }

    /**
     * Only records the key. handleMenuAction polls KeyHandler once per frame.
     */
    protected final void keyPressed(int keyCode) {
        KeyHandler.onKeyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        KeyHandler.onKeyReleased(keyCode);
    }

    /**
     * Builds one resource icon per counted item, in order. For example, counts {2, 0, 1} give
     * [icon 0, icon 0, icon 2].
     */
    public static Image[] buildImageArray(int[] counts) {
        Image[] imgs = new Image[ArrayUtil.sum(counts)];
        int idx = 0;
        int i = 0;

        while (i < counts.length) {
            int j = 0;

            while (j < counts[i]) {
                imgs[(idx++)] = TableView.getResourceIcon(i);
                j++;
            }

            i++;
        }

        return imgs;
    }

    /**
     * Each splash image loads on its own. Any Throwable, including running out of memory, leaves
     * that image null, and paint then falls back to the gradient or plain fills.
     */
    protected static void loadSplashImages() {
        try {
            introImage = ImageTools.loadImage("/intro.png");
        } catch (Throwable t) {
            introImage = null;
        }

        try {
            titleImage = ImageTools.loadImage("/title.jpg");
        } catch (Throwable t) {
            titleImage = null;
        }

        try {
            logosImage = ImageTools.loadImage("/logos.png");
        } catch (Throwable t) {
            logosImage = null;
        }
    }

    /**
     * Falls back to a full-screen gradient that ends at the bottom edge.
     */
    public static void drawBackground() {
        if (titleImage != null) {
            graphics.drawImage(titleImage, 0, 0, 20);
        } else {
            drawGradient(240, 240);
        }
    }

    // Black above, then a 20-band gradient of the given height ending at baseY.
    private static void drawGradient(int baseY, int height) {
        // top is the first gradient row and may be negative. The black fill is drawn only when top
        // is below the screen's top edge.
        int top = baseY - (height - 1);
        graphics.setColor(0);

        if (top > 0) {
            graphics.fillRect(0, 0, 320, top);
        }

        int i = 0;
        while (i < 20) {
            // Red rises from 4 to 93 and green from 0 to 11 across the 20 bands, with no blue.
            // Each band is height/20 + 1 rows tall, so rounding leaves no gaps. For height 120,
            // bands start 6 rows apart and are 7 rows tall.
            int r = (i + 1) * 93 / 20 & 0xFF;
            int g = (i + 1) * 11 / 20 & 0xFF;
            int b = 0;
            int color = (r << 16) + (g << 8) + b;
            graphics.setColor(color);
            int y0 = top + i * height / 20;
            graphics.fillRect(0, y0, 320, height / 20 + 1);
            i++;
        }
    }
}

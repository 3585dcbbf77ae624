/*
 * Draws the game table around the board using static image banks, which loadImages fills one type
 * at a time and unloadImages drops together. The constructor needs the player frames already
 * loaded and computes frame and dice-marker positions for four seats. Seats are relative to
 * currentPlayer, the viewer, who always takes seat 0 at bottom left while the following ids go
 * round the screen. paintContent draws each seat's frame, portrait and counts, an animated marker
 * on the active player and the last dice sum beside that player. It then draws the bottom player
 * bar, with resource counts when isMyTurn holds.
 */
import javax.microedition.lcdui.Image;

public final class TableView extends UiComponent  {
    private static Image[] gameIcons;
    private static final Image[][] playerFrames = new Image[4][]; // per player: one frame image for each seat
    private static Image[] diceImages;
    /**
     * Raw bytes, not decoded images; unloadImages clears it as well.
     */
    public static byte[] devCardData;    
    
    public static Image [] activeAnims;
    
    private static Image[] menuIcons, disabledMenuIcons;

    private final BitmapFont nameFont;
    private final BitmapFont infoFont;
    private final GameState game;
    private Unit currentPlayer = null;
    // player position on TABLE
    private final int[] seatX = new int[4];
    private final int[] seatY = new int[4];
    // fixed slot index, always based on currentPlayer
    private final int[] diceMarkerX = new int[4];
    private final int[] diceMarkerY = new int[4];
    
    private boolean showActions = true;
    private boolean enabled = true;
    
    public static MenuPainter cardRenderer;

    public static void loadImages(int type) {
        switch( type ) {
            case 0 : gameIcons = ImageTools.loadImageArray("/game_icons.xpak");  break;
            case 1 :
                byte[] data = ImageTools.readResourceBytes("/gui_playerframes.xpak");
                // The same bytes are decoded once per player with that player's hue, so
                // playerFrames[player] holds that player's tinted frame variants.
                for (int i = 0; i < 4; i++) 
                    playerFrames[i] = ImageTools.createImageArray(data, CatanCanvas.playerHues[i], 0, 0);
            break;
            case 2 : diceImages = ImageTools.loadImageArray("/dice.xpak"); break;            
            case 3: activeAnims = ImageTools.loadImageArray("/active_anims.xpak"); break;
            
            case 4 : devCardData = ImageTools.readResourceBytes("/devcards.xpak");    break;
            
            case 5 : 
                byte[] rawmenu = ImageTools.readResourceBytes("/menu_icons.xpak");
                menuIcons = ImageTools.createImageArray(rawmenu, 0,0,0);
                // A second decode of the same bytes with other parameters gives the set that
                // getMenuIcon returns when enabled is false.
                disabledMenuIcons = ImageTools.decodeImageArray(rawmenu, 0,-100,0,-35,0,0,0);
                break;
            case 6:
                Image[] cardImages = ImageTools.loadImageArray("/gui_card.xpak");
                cardRenderer = new MenuPainter(cardImages, CatanCanvas.fontBase, CatanCanvas.fontGold, CatanCanvas.fontGray, CatanCanvas.fontDim, CatanCanvas.getGuiSymbol(14), CatanCanvas.getGuiSymbol(15) );
                break;

        }
        System.gc();
    }

    /**
     * Afterwards the icon getters, the constructor and paintContent dereference null banks until
     * the needed types are loaded again.
     */
    public static void unloadImages() {
        for (int i = 0; i < playerFrames.length; i++) {
            ImageTools.releaseImages(playerFrames[i]);
            playerFrames[i] = null;
        }
        ImageTools.releaseImages(gameIcons);
        ImageTools.releaseImages(diceImages);
        ImageTools.releaseImages(activeAnims);
        ImageTools.releaseImages(menuIcons);        
        ImageTools.releaseImages(disabledMenuIcons);
                
        gameIcons= null; 
        diceImages = null; 
        devCardData = null;
        activeAnims = null; 
        menuIcons = null;  
        disabledMenuIcons = null;
        
        cardRenderer = null;        
    }


    public TableView(GameState game, BitmapFont namefont, BitmapFont infofont) {
        super(0, 0, 320, 240);
        this.game = game;
        this.nameFont = namefont;
        this.infoFont = infofont;
        int frontY, rearY, leftX, rightX; // calculate box position
        // Frame size comes from playerFrames[0][0], so loadImages(1) must run before construction.
        int halfFrameW = playerFrames[0][0].getWidth()/2;
        int halfFrameH = playerFrames[0][0].getHeight()/2;
        
        // bottomY is the top of the player bar. Seat positions are frame centres: 0 bottom left, 1
        // top left, 2 top right and 3 bottom right.
        int bottomY = offsetY + height - CatanCanvas.getPlayerBarHeight();  
        
        leftX = halfFrameW; 
        frontY = (bottomY  - halfFrameH);        
        seatX[0] = leftX; 
        seatY[0] = frontY;
        
        leftX = halfFrameW       ; 
        rearY = (offsetY + halfFrameH);  
        seatX[1] = leftX;   
        seatY[1] = rearY;        
        
        seatX[2] = 320 - halfFrameW;
        seatY[2] = rearY;
        
        seatX[3] = 320  - halfFrameW;
        seatY[3] = bottomY  - halfFrameH;
        
        // position of the dice-roll marker next to each frame
        halfFrameW = CatanCanvas.getGuiSymbol(35).getWidth() + 1;
        // The half sizes are reused for the dice marker: its full width plus 1 across, and about
        // half its height plus one down. This places the markers just above the bottom frames and
        // just below the top ones.
        halfFrameH = (CatanCanvas.getGuiSymbol(35).getHeight() + 1)/2 +1;
                
        leftX = halfFrameW;                
        frontY = (bottomY  - playerFrames[0][0].getHeight() - halfFrameH);
        diceMarkerX[0] = leftX; 
        diceMarkerY[0] = frontY;
        
        leftX = halfFrameW       ; 
        rearY = (offsetY + playerFrames[0][0].getHeight() + halfFrameH);
        diceMarkerX[1] = leftX; 
        diceMarkerY[1] = rearY;        

        diceMarkerX[2] = 320 - halfFrameW;
        diceMarkerY[2] = rearY;

        diceMarkerX[3] = 320 - halfFrameW;
        diceMarkerY[3] = (bottomY  - playerFrames[0][0].getHeight() - halfFrameH);
    }

    public final void setEnabled(boolean yes) { enabled = yes; }

    public final void setShowActions(boolean visible) { showActions = visible; }

    /* seat positions are relative to the local player, who always sits at seat 0 (bottom left). */
    public final int getSeatX(Unit player) {
        int slotBase = currentPlayer != null ? currentPlayer.getId() : 0;
        // With four players, viewer id 2 and player id 1 give -1, which wraps to seat 3 at bottom
        // right; a null viewer counts as id 0.
        int slot = player.getId()  - slotBase;
        if (slot < 0) slot += this.game.getPlayerCount();
        return this.seatX[slot];
    }

    public final int getSeatY(Unit player) {
        int slotBase = currentPlayer != null ? currentPlayer.getId() : 0;
        int slot = player.getId() - slotBase;
        if (slot < 0) slot += this.game.getPlayerCount();
        return this.seatY[slot];
    }

    public final Unit getCurrentPlayer() { return currentPlayer; }

    public static Image[] getDiceImages() { return diceImages; }

    public static Image getResourceIcon(int resource) { return gameIcons[resource]; }

    public static Image getNumberIcon(int number) {  	
        int index;
        // Dice numbers 2 to 12 skip 7 and map onto icons 6 to 15: 2 gives 6, 6 gives 10, 8 gives
        // 11 and 12 gives 15.
        if (number < 7) index =  number - 2;
        else index = number - 3;

        return gameIcons[ index+ 6];
    }

    public static Image getMenuIcon(int idx, boolean enabled) {
        if( enabled ) return menuIcons[ idx ];
        return disabledMenuIcons[ idx ];
    }

    public static Image getSelectIcon() { return gameIcons[17]; }

    public static Image getDeselectIcon() {  return gameIcons[16]; }

    public final void setCurrentPlayer(Unit player) { currentPlayer = player; }
    
    private boolean isMyTurn() {
        boolean yes = false;
        if (IntroScreen.introRunning) return false;

        Unit player = this.game.getCurrentPlayer();

        if (this.currentPlayer == player && player.getKind() == 0) yes = true;
        // Either condition makes it the viewer's turn. The second holds whenever the message
        // handler reports the viewer's id as not selectable, even while another player is current.
        if (this.currentPlayer != null) yes |= !SceneController.getMessageHandler().isSelectable(this.currentPlayer.getId());

        return yes;
    }
    /**
     * Cached per player id so paintContent builds a new count string only when the number changes.
     */
    private int[] cachedDevCards = {0,0,0,0};
    private String[] cachedDevCardTexts = {"0","0","0","0"};
    protected final void paintContent() {
        
        if (enabled) {
            // animTick advances only while the view is enabled, so the active marker stops
            // animating otherwise.
            animTick += CatanCanvas.frameDelta;
            
            // portraits
            
            if  (this.currentPlayer != null) {
                int infoIconW = gameIcons[18].getWidth() ;
                int infoIconH = gameIcons[18].getHeight();
                int frameW = playerFrames[0][0].getWidth();
                int frameH = playerFrames[0][0].getHeight();
                int pw = CatanCanvas.getPortrait(0, false).getWidth();
                int ph = CatanCanvas.getPortrait(0, false).getHeight();
                
                int barTop = 240 - CatanCanvas.getPlayerBarHeight();
                
                // 0 - us
                
                int playerCount = game.getPlayerCount();
            
                // Seat 0 draws the viewer with frame image 2. Seats 1 and 2 use images 0 and 1 for
                // the ids one and two ahead. Seat 3 uses image 3 only in a four-player game, so
                // with three players the bottom right stays empty.
                int idx = currentPlayer.getId();
                Unit current  = this.game.getPlayer(idx);
                graphics.drawImage( playerFrames[idx][2], 0, barTop-frameH , 20 );
                graphics.drawImage( CatanCanvas.getPortrait(current.getPortrait(),false), infoIconW+2, barTop-2 - ph, 20 );
                drawPlayerInfo( current, 2 , barTop-infoIconH - 2  );
                if( current == SceneController.getActivePlayer() ) drawActiveMarker(0, barTop-frameH + 1, 1 );
                
                // 1 - top left
                
                idx = (currentPlayer.getId() + 1) % playerCount;
                current  = this.game.getPlayer(idx);
                graphics.drawImage( playerFrames[idx][0],  0, offsetY, 20 );
                graphics.drawImage( CatanCanvas.getPortrait(current.getPortrait(),false), 2 + infoIconW, 2 + offsetY, 20 );
                drawPlayerInfo( current, 2 , 2 + offsetY );
                if( current == SceneController.getActivePlayer() ) drawActiveMarker(0, offsetY ,  0 );
                
                // 2 - top right
                
                idx = (currentPlayer.getId() + 2) % playerCount;
                current  = this.game.getPlayer(idx);
                graphics.drawImage( playerFrames[idx][1], 320 - frameW, offsetY, 20 );
                graphics.drawImage( CatanCanvas.getPortrait(current.getPortrait(),false), 318 - infoIconW - pw, 2 + offsetY, 20 );
                drawPlayerInfo( current, 320 - infoIconW - 2 , 2  + offsetY );
                if( current == SceneController.getActivePlayer() ) drawActiveMarker(320 - frameW + 1, 0, 2 );
                
                // 3 - bottom right
                
                if( playerCount == 4) {
                    idx = (currentPlayer.getId() + 3) % playerCount;
                    current  = this.game.getPlayer(idx);
                    graphics.drawImage( playerFrames[idx][3], 320-frameW, barTop-frameH, 20 );
                    graphics.drawImage( CatanCanvas.getPortrait(current.getPortrait(),false), 318 - infoIconW - pw, barTop-2 - ph, 20 );
                    drawPlayerInfo( current, 320 - infoIconW - 2 , barTop-infoIconH - 2  );
                    if( current == SceneController.getActivePlayer() ) drawActiveMarker(320 - frameW + 1, barTop-frameH + 1, 3 );
                }
                
                DiceRoll roll;
                // The dice sum goes beside the active player's seat, whose slot is found the same
                // way as in getSeatX.
                if ( (roll = this.game.getLastRoll()) != null ) {
                    Unit activePlayer = SceneController.getActivePlayer();
            
            
                    int slotBase = currentPlayer != null ? currentPlayer.getId() : 0;
                    int slot = activePlayer.getId() - slotBase;
                    if (slot < 0) slot += this.game.getPlayerCount();
                    int markerX = diceMarkerX[slot];

                    slotBase = currentPlayer != null ? currentPlayer.getId() : 0;
                    slot = activePlayer.getId() - slotBase;
                    if (slot < 0) slot += this.game.getPlayerCount();
                    int markerY = diceMarkerY[slot];
            
            
                    graphics.drawImage( CatanCanvas.getGuiSymbol(35),  markerX,  markerY , 10 );
                    nameFont.drawString(graphics, roll.sumText, markerX + 1, markerY,  6 );
                }
            
            }
        }
        
        // active is the game's current player; when it differs from the viewer and showActions is
        // set, its name is drawn at the top centre after the bar.
        Unit active = this.game.getCurrentPlayer();
        // The bar uses the viewer's id only when isMyTurn holds, otherwise index 4, and resource
        // counts are drawn only in that case.
        if( this.isMyTurn() ) {
            CatanCanvas.drawPlayerBar( this.currentPlayer.getId() );
            if( showActions )
                drawActions( this.currentPlayer );
        } else {
            CatanCanvas.drawPlayerBar( 4 );
        }
        
        // draw turn player
            
        if( currentPlayer !=  active && showActions )
            nameFont.drawString( graphics, active.getName(), 160, offsetY, 17 );
        
    }

    public final void drawActions(Unit player) {
        String[] stats = player.getResourceTexts();
        
        int barX = (320-CatanCanvas.getRightPanelX())/2 + 1;
        int barWidth =  CatanCanvas.getRightPanelX()-2;
        
        // Each resource gets an equal share of the right-panel width, with its count drawn just
        // right of its icon.
        int barOffs  = barWidth / stats.length;
        int tileW = gameIcons[4].getWidth();
        int barY = 240 -  ( CatanCanvas.getPlayerBarHeight() - CatanCanvas.playerBarImages[0].getHeight() ) /2 ;
        
        for(int i = 0, x = barX ; i < stats.length ; i++, x += barOffs) {
            graphics.drawImage( gameIcons[i], x,  barY, 6 );
            CatanCanvas.digits.drawString(graphics, stats[i], x + tileW, barY, 6 );
        }
    }

    private void drawPlayerInfo(Unit player, int x, int y) {
        graphics.drawImage( gameIcons[18], x, y, 20 );
        int tileW = gameIcons[18].getWidth();
        int posx = x + tileW;
        int idx = player.getId();
        
        String resourceText = player.resourceSumText();
        
        int devCards = player.totalDevCards();
        
        // The game's current player also counts the development cards bought this turn.
        if( game.getCurrentPlayer() == player )
            devCards += game.getDevCardsBoughtTotal();
        if( devCards != cachedDevCards[ idx ] ) { 
            cachedDevCardTexts[ idx ] = String.valueOf( devCards );
            cachedDevCards[ idx ] = devCards;
        }
        
        String devCardText = cachedDevCardTexts[ idx ];
        
        String scoreText;
        // The full score shows only for the viewer during their turn; every other frame shows the
        // victory-points text.
        if( currentPlayer == player && isMyTurn() ) scoreText = game.getTotalScoreText(player);
        else scoreText = game.getVictoryPointsText(player);
        infoFont.drawString( graphics, resourceText,  posx, y+2, 24 );
        infoFont.drawString( graphics, devCardText, posx, y+9, 24 );
        infoFont.drawString( graphics, scoreText, posx, y+16, 24 );
    }
    
    
    /**
     * Static, so every instance shares one animation clock.
     */
    static private long animTick = 0;
    
    
    private void drawActiveMarker(int x, int y, int transform) {
        // Every 200 units of animTick advance one frame, cycling images 3 to 8 of activeAnims. The
        // transform is a MIDP Sprite value that turns one marker toward each corner: 0 none for
        // top left, 1 mirror with 180-degree rotation for bottom left, 2 mirror for top right and
        // 3 a 180-degree rotation for bottom right.
        int currentFrame = (int)(animTick / 200l ) % 6;
        Image img = activeAnims[   3 + currentFrame   ];
        graphics.drawRegion(img, 0,0,img.getWidth(),img.getHeight(), transform, x, y, 20 );
    }

}

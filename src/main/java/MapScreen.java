/*
 * Shows a caption and wrapped text in a centered floating panel, optionally with an image, and in
 * tutorials also offers a quit menu. It runs two states. In state 0 the message panel is open and
 * can be scrolled or dismissed; in state 1 the quit menu is open, and picking its first item
 * leaves the game. The most recently shown screen is kept in a static field for current().
 */
import javax.microedition.lcdui.Image;

public final class MapScreen extends BaseScene {
    private static MapScreen instance;
    private final Panel mainPanel;
    private final Panel quitMenu;
    private byte[] imageData;
    private int imageIndex;
    private int state = 0;

    /**
     * Builds a scroll-only panel 304 wide whose anchor follows anchorFlags: bit 1 puts anchorX at
     * 160, bit 8 at 320, bit 2 puts anchorY midway down the area above the player bar, bit 32 at
     * its bottom. Example: bar height 20 and flags 3 give anchor (160, 110), and Panel.layout
     * centres the panel on it.
     */
    public static Panel createPanel(String caption, String text, int anchorFlags) {
        int anchorX = 0;
        int anchorY = 0;
        int barHeight = CatanCanvas.getPlayerBarHeight();
        if ((anchorFlags & 1) != 0) {
            anchorX = 160;
        } else if ((anchorFlags & 8) != 0) {
            anchorX = 320;
        }

        if ((anchorFlags & 2) != 0) {
            anchorY = 120 - barHeight / 2;
        } else if ((anchorFlags & 32) != 0) {
            anchorY = 240 - barHeight;
        }

        Panel panel;
        (panel = Panel.createFloating(caption, anchorX, anchorY, 304, anchorFlags, CatanCanvas.layout)).addItem(MenuItem.createLabel(text));
        return panel;
    }

    public MapScreen(String caption, String text) {
        super(true);
        this.mainPanel = createPanel(caption, text, 3);
        Panel menu;
        // Only tutorial screens get a quit menu; elsewhere quitMenu stays null, and update checks
        // that before entering state 1.
        if (SceneController.isTutorial()) {
            (menu = MainMenu2.createMenu()).addItem(MenuItem.createImageItem(null, LocaleStrings.getString(44)));
        } else {
            menu = null;
        }

        this.quitMenu = menu;
    }

    public MapScreen(String caption, Image image, String text) {
        this(caption, text);
        this.mainPanel.insertItem(MenuItem.createIconWithValue(image, CatanCanvas.font.lineHeight / 2), 0);
    }

    /**
     * The image bytes are only stored here; onShow decodes them into an icon.
     */
    public MapScreen(String caption, byte[] data, int index, String text) {
        this(caption, text);
        this.imageData = data;
        this.imageIndex = index;
    }

    public static MapScreen current() {
        return instance;
    }

    public final void onShow() {
        // The decoded xpak entry becomes an icon placed above the text.
        if (this.imageData != null) {
            this.mainPanel.insertItem(MenuItem.createIcon(ImageTools.createImageFromXpak(this.imageData, this.imageIndex)), 0);
        }

        this.setState(0);
        instance = this;
    }

    /**
     * Closes the panel of the current state before opening the new one, so at most one of the two
     * panels is open at a time.
     */
    private void setState(int newState) {
        this.leaveState();
        switch(newState) {
        case 0:
            CatanCanvas.updateSidePanel(SceneController.isTutorial());
            CatanCanvas.setLeftSlot(0);
            CatanCanvas.setRightSlot(SceneController.isTutorial() ? 5 : -1);
            this.mainPanel.open();
            break;
        case 1:
            CatanCanvas.setLeftSlot(0);
            CatanCanvas.setRightSlot(3);
            this.quitMenu.open();
        }

        this.state = newState;
    }

    public final void leaveState() {
        switch(this.state) {
        case 0:
            this.mainPanel.close();
            CatanCanvas.updateSidePanel(false);
            break;
        case 1:
            this.quitMenu.close();
        }

    }

    public final void back() {
        this.leaveState();
        super.back();
    }

    public final void update() {
        switch(this.state) {
        case 0:
            // Key 10 switches to the quit menu when one exists; keys 9 and 4 dismiss the message;
            // any other input goes to the panel for scrolling.
            if (this.quitMenu != null && KeyHandler.isJustPressed(10)) {
                this.setState(1);
                return;
            }

            if (!KeyHandler.isJustPressed(9) && !KeyHandler.isJustPressed(4)) {
                this.mainPanel.handleInput();
                return;
            }

            this.leaveState();
            this.back();
            break;
        case 1:
            if (KeyHandler.isJustPressed(10)) {
                this.setState(0);
                return;
            }

            // Leaves the game only when the panel reports an activation while the first item is
            // selected.
            if (this.quitMenu.handleInput() && this.quitMenu.getSelectedIndex() == 0) {
                this.leaveState();
                SceneController.leaveGame(false);
            }
        }

    }
}

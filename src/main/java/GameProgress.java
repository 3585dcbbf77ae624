/*
 * Keeps the rule options for a new game and the menu that edits them. The int fields hold the
 * applied rules, and the MenuItems hold the choices being edited. syncItems copies the fields into
 * the items. When the start item is confirmed, update copies values back according to the preset:
 * 0 restores defaults, 1 applies a fixed rule set, and 2 takes each custom item. load and save
 * write the same fields as one byte each, in one fixed order. The individual rule items appear on
 * the panel only while preset 2 is selected.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameProgress {
    private final Panel panel;
    private final MenuItem startItem;
    private final MenuItem helpItem;
    private final MenuItem presetItem;
    /**
     * Preset choice: 0 is defaults, 1 is the fixed set in update, and 2 is custom.
     */
    private int preset = 0;
    private int diceMode = 0;
    private int boardLayout = 0;
    private int robberMode = 0;
    /**
     * Holds the real point target; the points item stores it as an offset from 7.
     */
    private int pointsToWin = 10;
    private int badLuckAid = 0;
    private int startPlayer = 0;
    private int cityStart = 0;
    private final MenuItem startPlayerItem;
    private final MenuItem boardLayoutItem;
    private final MenuItem diceModeItem;
    private final MenuItem robberModeItem;
    private final MenuItem pointsItem;
    private final MenuItem badLuckAidItem;
    private final MenuItem cityStartItem;
    /**
     * Titles follow panel order, with start at index 0 through points at index 9. Hints have no
     * entry for the start item, so hint i belongs to title i+1.
     */
    private final String[] itemTitles = new String[10];
    private final String[] itemHints = new String[9];

    public GameProgress() {
        this.startItem = MenuItem.createImageItem(null, LocaleStrings.getString(151));
        this.helpItem = MenuItem.createImageItem(null, LocaleStrings.getString(12));
        // Starts with a single choice; setPlayerNames later replaces the list with a default entry
        // followed by the names.
        this.startPlayerItem = MenuItem.createTextItem(LocaleStrings.getString(152), new String[]{LocaleStrings.getString(169)});
        this.presetItem = MenuItem.createTextItem(LocaleStrings.getString(153), LocaleStrings.getStringArray(58));
        this.boardLayoutItem = MenuItem.createTextItem(LocaleStrings.getString(154), LocaleStrings.getStringArray(59));
        this.diceModeItem = MenuItem.createTextItem(LocaleStrings.getString(155), LocaleStrings.getStringArray(60));
        this.robberModeItem = MenuItem.createTextItem(LocaleStrings.getString(156), LocaleStrings.getStringArray(61));
        this.badLuckAidItem = MenuItem.createTextItem(LocaleStrings.getString(157), LocaleStrings.getStringArray(62));
        this.cityStartItem = MenuItem.createTextItem(LocaleStrings.getString(158), LocaleStrings.getStringArray(63));
        this.pointsItem = MenuItem.createTextItem(LocaleStrings.getString(159), LocaleStrings.getStringArray(64));
        Panel menu;
        (menu = new Panel(LocaleStrings.getString(150), 160, 120, 3, CatanCanvas.layout)).addItem(this.startItem);
        menu.addItem(this.helpItem);
        menu.addItem(this.startPlayerItem);
        menu.addItem(this.presetItem);
        this.panel = menu;
        this.itemTitles[0] = this.startItem.text;
        this.itemTitles[1] = this.helpItem.text;
        this.itemTitles[2] = this.startPlayerItem.text;
        this.itemTitles[3] = this.presetItem.text;
        this.itemTitles[4] = this.boardLayoutItem.text;
        this.itemTitles[5] = this.diceModeItem.text;
        this.itemTitles[6] = this.robberModeItem.text;
        this.itemTitles[7] = this.badLuckAidItem.text;
        this.itemTitles[8] = this.cityStartItem.text;
        this.itemTitles[9] = this.pointsItem.text;
        this.itemHints[0] = LocaleStrings.getString(160);
        this.itemHints[1] = LocaleStrings.getString(161);
        this.itemHints[2] = LocaleStrings.getString(162);
        this.itemHints[3] = LocaleStrings.getString(163);
        this.itemHints[4] = LocaleStrings.getString(164);
        this.itemHints[5] = LocaleStrings.getString(165);
        this.itemHints[6] = LocaleStrings.getString(166);
        this.itemHints[7] = LocaleStrings.getString(167);
        this.itemHints[8] = LocaleStrings.getString(168);
        // Called last, so every item reflects the default field values and the panel layout
        // matches the preset.
        this.syncItems();
    }

    public final int getDiceMode() {
        return this.diceMode;
    }

    public final int getBoardLayout() {
        return this.boardLayout;
    }

    public final int getRobberMode() {
        return this.robberMode;
    }

    public final int getBadLuckAid() {
        return this.badLuckAid;
    }

    public final int getPointsToWin() {
        return this.pointsToWin;
    }

    public final boolean isCityStartOn() {
        // Any value other than 1 counts as off.
        if (this.cityStart == 1) {
            return true;
        }
        return false;
    }

    public final int getStartPlayer() {
        return this.startPlayer;
    }

    public final Panel getPanel() {
        return this.panel;
    }

    public final void setPlayerNames(String[] names) {
        // Index 0 of the choices is the default entry and the names follow, so valid values run
        // from 0 to names.length. With 3 names, values 0 to 3 are kept, and 4 or more is reset to
        // 0.
        if (this.startPlayer > names.length) {
            System.out.println("reset start player to default");
            this.startPlayer = 0;
        }

        this.startPlayerItem.value = this.startPlayer;
        this.startPlayerItem.params = new String[names.length + 1];
        this.startPlayerItem.params[0] = LocaleStrings.getString(0xa9);
        int index = 0;
        while (index < names.length) {
            this.startPlayerItem.params[index + 1] = names[index];
            ++index;
        }
    }

    public final void load(DataInputStream in) throws IOException {
        // Reads nine bytes in exactly the order save writes them; changing either method alone
        // shifts every later field.
        this.startItem.value = in.readByte();
        this.preset = in.readByte();
        this.diceMode = in.readByte();
        this.boardLayout = in.readByte();
        this.robberMode = in.readByte();
        this.pointsToWin = in.readByte();
        this.badLuckAid = in.readByte();
        this.cityStart = in.readByte();
        this.startPlayer = in.readByte();
        // Pushes the loaded values into the items and rebuilds the panel for the loaded preset.
        this.syncItems();
    }

    public final void save(DataOutputStream out) throws IOException {
        out.writeByte(this.startItem.value);
        out.writeByte(this.preset);
        out.writeByte(this.diceMode);
        out.writeByte(this.boardLayout);
        out.writeByte(this.robberMode);
        out.writeByte(this.pointsToWin);
        out.writeByte(this.badLuckAid);
        out.writeByte(this.cityStart);
        out.writeByte(this.startPlayer);
    }

    public final void resetDefaults() {
        this.preset = 0;
        this.diceMode = 0;
        this.boardLayout = 0;
        this.robberMode = 0;
        this.pointsToWin = 10;
        this.badLuckAid = 0;
        this.cityStart = 0;
        // The start player is taken from its item rather than reset, so the player's choice
        // survives a reset.
        this.startPlayer = this.startPlayerItem.value;
        this.syncItems();
    }

    private void syncItems() {
        this.presetItem.value = this.preset;
        this.diceModeItem.value = this.diceMode;
        this.boardLayoutItem.value = this.boardLayout;
        this.robberModeItem.value = this.robberMode;
        // the points item lists its choices starting at 7
        this.pointsItem.value = this.pointsToWin - 7;
        this.badLuckAidItem.value = this.badLuckAid;
        this.cityStartItem.value = this.cityStart;
        // Uses the stored preset, so loading or resetting also shows or hides the custom items.
        this.updateCustomItems(this.preset);
    }

    public final void update() {
        if (KeyHandler.isJustPressed(10)) {
            this.panel.close();
            CatanCanvas.setState(7);
            return;
        }

        if (this.panel.handleInput()) {
            MenuItem selected;
            if ((selected = this.panel.getSelectedItem()) != this.startItem) {
                if (selected == this.helpItem) {
                    CatanCanvas.showMessage(this.helpItem.text, this.itemHints[0]);
                    return;
                }

                // Only a changed preset value is handled; it is recorded and the panel is rebuilt
                // at once, so the custom items appear or vanish while browsing.
                if ((selected != this.presetItem) || (this.preset == this.presetItem.value)) return;

                this.preset = this.presetItem.value;
                this.updateCustomItems(this.presetItem.value);
                return;
            }

            this.panel.close();
            // Switches on the item's current value, not the stored preset, so a preset shown on
            // screen is the one applied.
            switch (this.presetItem.value) {
                case 0:
                    this.resetDefaults();
                    break;
                case 1:
                    this.diceMode = 0;
                    this.boardLayout = 0;
                    this.robberMode = 1;
                    this.pointsToWin = 7;
                    this.badLuckAid = 1;
                    this.cityStart = 1;
                    this.startPlayer = this.startPlayerItem.value;
                    break;
                case 2: {
                    this.diceMode = this.diceModeItem.value;
                    this.boardLayout = this.boardLayoutItem.value;
                    this.robberMode = this.robberModeItem.value;
                    // Undoes the offset from syncItems: item value 3 gives 3 + 7 = 10 points.
                    this.pointsToWin = this.pointsItem.value + 7;
                    this.badLuckAid = this.badLuckAidItem.value;
                    this.cityStart = this.cityStartItem.value;
                    this.startPlayer = this.startPlayerItem.value;
                    break;
                }
            }

            // Called only after the fields above are set, so the new game sees the chosen rules.
            CatanCanvas.startGameFromScenario();
            return;
        }

        if ((KeyHandler.isJustPressed(4)) || (KeyHandler.isJustPressed(9))) {
            int index = this.panel.getSelectedIndex();
            // The hint index is one less than the title index because the start item has no hint.
            // Example: the preset item at index 3 shows title 3 with hint 2.
            CatanCanvas.showMessage(this.itemTitles[index], this.itemHints[index - 1]);
            return;
        }

        // Indices 0 and 1 are the start and help items; every option item from index 2 on gets
        // left slot 2 instead.
        if (this.panel.getSelectedIndex() <= 1) {
            CatanCanvas.setLeftSlot(0);
            return;
        }

        CatanCanvas.setLeftSlot(2);
    }

    private void updateCustomItems(int selectedPreset) {
        // All six items are removed first, so they come back only for preset 2, and always in the
        // order that itemTitles indices 4 to 9 expect.
        this.panel.removeItem(this.boardLayoutItem);
        this.panel.removeItem(this.diceModeItem);
        this.panel.removeItem(this.robberModeItem);
        this.panel.removeItem(this.badLuckAidItem);
        this.panel.removeItem(this.cityStartItem);
        this.panel.removeItem(this.pointsItem);
        // only the custom preset shows the individual rule items
        if (selectedPreset == 2) {
            this.panel.addItem(this.boardLayoutItem);
            this.panel.addItem(this.diceModeItem);
            this.panel.addItem(this.robberModeItem);
            this.panel.addItem(this.badLuckAidItem);
            this.panel.addItem(this.cityStartItem);
            this.panel.addItem(this.pointsItem);
        }
    }
}

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameProgress {
    private final Panel panel;
    private final MenuItem startItem;
    private final MenuItem helpItem;
    private final MenuItem presetItem;
    private int preset = 0;
    private int numbers = 0;
    private int layout = 0;
    private int robber = 0;
    private int pointsToWin = 10;
    private int trade = 0;
    private int startPlayer = 0;
    private int bonus = 0;
    private final MenuItem startPlayerItem;
    private final MenuItem layoutItem;
    private final MenuItem numbersItem;
    private final MenuItem robberItem;
    private final MenuItem pointsItem;
    private final MenuItem tradeItem;
    private final MenuItem bonusItem;
    private final String[] itemTitles = new String[10];
    private final String[] itemHints = new String[9];

    public GameProgress() {
        this.startItem = MenuItem.createImageItem(null, LocaleStrings.getString(151));
        this.helpItem = MenuItem.createImageItem(null, LocaleStrings.getString(12));
        this.startPlayerItem = MenuItem.createTextItem(LocaleStrings.getString(152), new String[]{LocaleStrings.getString(169)});
        this.presetItem = MenuItem.createTextItem(LocaleStrings.getString(153), LocaleStrings.getStringArray(58));
        this.layoutItem = MenuItem.createTextItem(LocaleStrings.getString(154), LocaleStrings.getStringArray(59));
        this.numbersItem = MenuItem.createTextItem(LocaleStrings.getString(155), LocaleStrings.getStringArray(60));
        this.robberItem = MenuItem.createTextItem(LocaleStrings.getString(156), LocaleStrings.getStringArray(61));
        this.tradeItem = MenuItem.createTextItem(LocaleStrings.getString(157), LocaleStrings.getStringArray(62));
        this.bonusItem = MenuItem.createTextItem(LocaleStrings.getString(158), LocaleStrings.getStringArray(63));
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
        this.itemTitles[4] = this.layoutItem.text;
        this.itemTitles[5] = this.numbersItem.text;
        this.itemTitles[6] = this.robberItem.text;
        this.itemTitles[7] = this.tradeItem.text;
        this.itemTitles[8] = this.bonusItem.text;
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
        this.syncItems();
    }

    public final int getNumbers() {
        return this.numbers;
    }

    public final int getLayout() {
        return this.layout;
    }

    public final int getRobber() {
        return this.robber;
    }

    public final int getTrade() {
        return this.trade;
    }

    public final int getPointsToWin() {
        return this.pointsToWin;
    }

    public final boolean isBonusEnabled() {
        if (this.bonus == 1) {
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
        this.startItem.value = in.readByte();
        this.preset = in.readByte();
        this.numbers = in.readByte();
        this.layout = in.readByte();
        this.robber = in.readByte();
        this.pointsToWin = in.readByte();
        this.trade = in.readByte();
        this.bonus = in.readByte();
        this.startPlayer = in.readByte();
        this.syncItems();
    }

    public final void save(DataOutputStream out) throws IOException {
        out.writeByte(this.startItem.value);
        out.writeByte(this.preset);
        out.writeByte(this.numbers);
        out.writeByte(this.layout);
        out.writeByte(this.robber);
        out.writeByte(this.pointsToWin);
        out.writeByte(this.trade);
        out.writeByte(this.bonus);
        out.writeByte(this.startPlayer);
    }

    public final void resetDefaults() {
        this.preset = 0;
        this.numbers = 0;
        this.layout = 0;
        this.robber = 0;
        this.pointsToWin = 10;
        this.trade = 0;
        this.bonus = 0;
        this.startPlayer = this.startPlayerItem.value;
        this.syncItems();
    }

    private void syncItems() {
        this.presetItem.value = this.preset;
        this.numbersItem.value = this.numbers;
        this.layoutItem.value = this.layout;
        this.robberItem.value = this.robber;
        // the points item lists its choices starting at 7
        this.pointsItem.value = this.pointsToWin - 7;
        this.tradeItem.value = this.trade;
        this.bonusItem.value = this.bonus;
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

                if ((selected != this.presetItem) || (this.preset == this.presetItem.value)) return;

                this.preset = this.presetItem.value;
                this.updateCustomItems(this.presetItem.value);
                return;
            }

            this.panel.close();
            switch (this.presetItem.value) {
                case 0:
                    this.resetDefaults();
                    break;
                case 1:
                    this.numbers = 0;
                    this.layout = 0;
                    this.robber = 1;
                    this.pointsToWin = 7;
                    this.trade = 1;
                    this.bonus = 1;
                    this.startPlayer = this.startPlayerItem.value;
                    break;
                case 2: {
                    this.numbers = this.numbersItem.value;
                    this.layout = this.layoutItem.value;
                    this.robber = this.robberItem.value;
                    this.pointsToWin = this.pointsItem.value + 7;
                    this.trade = this.tradeItem.value;
                    this.bonus = this.bonusItem.value;
                    this.startPlayer = this.startPlayerItem.value;
                    break;
                }
            }

            CatanCanvas.startGameFromScenario();
            return;
        }

        if ((KeyHandler.isJustPressed(4)) || (KeyHandler.isJustPressed(9))) {
            int index = this.panel.getSelectedIndex();
            CatanCanvas.showMessage(this.itemTitles[index], this.itemHints[index - 1]);
            return;
        }

        if (this.panel.getSelectedIndex() <= 1) {
            CatanCanvas.setLeftSlot(0);
            return;
        }

        CatanCanvas.setLeftSlot(2);
    }

    private void updateCustomItems(int selectedPreset) {
        this.panel.removeItem(this.layoutItem);
        this.panel.removeItem(this.numbersItem);
        this.panel.removeItem(this.robberItem);
        this.panel.removeItem(this.tradeItem);
        this.panel.removeItem(this.bonusItem);
        this.panel.removeItem(this.pointsItem);
        // only the custom preset shows the individual rule items
        if (selectedPreset == 2) {
            this.panel.addItem(this.layoutItem);
            this.panel.addItem(this.numbersItem);
            this.panel.addItem(this.robberItem);
            this.panel.addItem(this.tradeItem);
            this.panel.addItem(this.bonusItem);
            this.panel.addItem(this.pointsItem);
        }
    }
}

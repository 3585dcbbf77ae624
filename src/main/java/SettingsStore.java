import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SettingsStore {
    public static int audioMode;
    private static int speed;
    private static int reservedSetting;
    private static boolean vibrationOn;
    private static boolean soundOn;
    private final Panel panel;
    private final MenuItem loopItem;
    private final MenuItem modeItem;
    private final MenuItem testItem;
    private final MenuItem speedItem;
    private final MenuItem soundItem;
    private final MenuItem vibrationItem;

    public SettingsStore() {
        super();
        String[] loopOptions = LocaleStrings.getStringArray(53);
        if (SoundPlayer2.getSoundSupport() == 2) {
            String[] reduced = new String[2];
            reduced[0] = loopOptions[0];
            reduced[1] = LocaleStrings.getStringArray(56)[0];
            loopOptions = reduced;
        }

        this.loopItem = MenuItem.createTextItem(LocaleStrings.getString(123), loopOptions);
        String[] modeOptions = LocaleStrings.getStringArray(54);
        this.modeItem = MenuItem.createTextItem(LocaleStrings.getString(124), modeOptions);
        this.testItem = MenuItem.createImageItem(null, LocaleStrings.getString(125));
        this.speedItem = MenuItem.createTextItem(LocaleStrings.getString(126), LocaleStrings.getStringArray(55));
        this.soundItem = MenuItem.createTextItem(LocaleStrings.getString(128), LocaleStrings.getStringArray(56));
        this.vibrationItem = MenuItem.createTextItem(LocaleStrings.getString(129), LocaleStrings.getStringArray(56));
        Panel menu = new Panel(LocaleStrings.getString(48), 160, 120, 3, CatanCanvas.layout);
        menu.addItem(this.loopItem);
        menu.addItem(this.modeItem);
        menu.addItem(this.testItem);
        menu.addItem(this.speedItem);
        menu.addItem(this.soundItem);
        menu.addItem(this.vibrationItem);
        this.panel = menu;
    }

    public final void enter() {
        CatanCanvas.setLeftSlot(2);
        CatanCanvas.setRightSlot(3);
        this.loopItem.value = SoundPlayer2.getLoopCount();
        this.modeItem.value = audioMode;
        this.testItem.enabled = (CatanCanvas.getState() == 9) && (audioMode != 1);
        this.speedItem.value = speed;
        this.soundItem.value = SettingsStore.soundOn ? 0 : 1;
        this.vibrationItem.value = SettingsStore.vibrationOn ? 0 : 1;
        this.panel.open();
    }

    public final void exit() {
        this.panel.close();
        speed = this.speedItem.value;
        SettingsStore.audioMode = this.modeItem.value;
        SettingsStore.soundOn = this.soundItem.value == 0;
        SettingsStore.vibrationOn = this.vibrationItem.value == 0;
        TimedState.setTimeScale(SettingsStore.speed);
    }

    public final void handleInput() {
        MenuItem selected;
        if (((selected = this.panel.getSelectedItem()) == this.testItem) || (!KeyHandler.isJustPressed(9))) {
            if (this.panel.handleInput()) {
                if (selected == this.loopItem) {
                    SoundPlayer2.setLoopCount2(selected.value);
                } else {
                    if (selected != this.modeItem) {
                        if (selected != this.testItem) {
                            return;
                        }
                        SoundPlayer2.playSample();
                        return;
                    }
                    if (CatanCanvas.getState() == 9) {
                        SoundPlayer2.applySoundMode(selected.value);
                        this.testItem.enabled = selected.value != 1;
                        return;
                    }
                }
            } else if (selected == this.testItem) {
                CatanCanvas.setLeftSlot(0);
            } else {
                CatanCanvas.setLeftSlot(2);
            }
            return;
        }

        CatanCanvas.showMessage(LocaleStrings.getString(12), LocaleStrings.getString(122));
    }

    public static boolean isVibrationOn() {
        return SettingsStore.vibrationOn;
    }

    public static boolean isSoundOn() {
        return SettingsStore.soundOn;
    }

    public static void readSettings(DataInputStream in) throws IOException {
        byte loopCount = in.readByte();
        SettingsStore.audioMode = in.readByte();
        SettingsStore.speed = in.readByte();
        SettingsStore.reservedSetting = in.readByte();
        SettingsStore.soundOn = in.readBoolean();
        SettingsStore.vibrationOn = in.readBoolean();
        SoundPlayer2.setLoopCount2(loopCount);
        TimedState.setTimeScale(SettingsStore.speed);
    }

    public static void writeSettings(DataOutputStream out) throws IOException {
        out.writeByte(SoundPlayer2.getLoopCount());
        out.writeByte(SettingsStore.audioMode);
        out.writeByte(SettingsStore.speed);
        out.writeByte(SettingsStore.reservedSetting);
        out.writeBoolean(SettingsStore.soundOn);
        out.writeBoolean(SettingsStore.vibrationOn);
    }

    public static void reset() {
        SettingsStore.audioMode = 2;
        SettingsStore.speed = 0;
        SettingsStore.reservedSetting = 0;
        TimedState.setTimeScale(SettingsStore.speed);
        SettingsStore.vibrationOn = true;
        SettingsStore.soundOn = true;
    }
}

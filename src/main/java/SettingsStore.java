/*
 * Runs the settings screen and keeps audio mode, speed, auto-zoom and chat as static values for
 * the whole program. enter copies the statics and the current volume into menu items and opens the
 * panel. Volume changes, and music changes in state 9, take effect as soon as they are made in
 * handleInput. The other values are committed only by exit, which also applies speed as the
 * TimedState time scale. readSettings and writeSettings serialize the statics and volume in one
 * fixed order; reset sets the defaults for everything except volume.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SettingsStore {
    public static int audioMode;
    private static int speed;
    /**
     * Only read, written and reset here; no other use appears in this class.
     */
    private static int reservedSetting;
    private static boolean chatOn;
    private static boolean autoZoomOn;
    private final Panel panel;
    private final MenuItem volumeItem;
    private final MenuItem musicItem;
    private final MenuItem nextTrackItem;
    private final MenuItem speedItem;
    private final MenuItem autoZoomItem;
    private final MenuItem chatItem;

    public SettingsStore() {
        super();
        String[] volumeOptions = LocaleStrings.getStringArray(53);
        // When the sound support value is 2, the volume list shrinks to two entries: the first
        // original option and the first entry of string array 56.
        if (SoundPlayer2.getSoundSupport() == 2) {
            String[] reduced = new String[2];
            reduced[0] = volumeOptions[0];
            reduced[1] = LocaleStrings.getStringArray(56)[0];
            volumeOptions = reduced;
        }

        this.volumeItem = MenuItem.createTextItem(LocaleStrings.getString(123), volumeOptions);
        String[] modeOptions = LocaleStrings.getStringArray(54);
        this.musicItem = MenuItem.createTextItem(LocaleStrings.getString(124), modeOptions);
        this.nextTrackItem = MenuItem.createImageItem(null, LocaleStrings.getString(125));
        this.speedItem = MenuItem.createTextItem(LocaleStrings.getString(126), LocaleStrings.getStringArray(55));
        this.autoZoomItem = MenuItem.createTextItem(LocaleStrings.getString(128), LocaleStrings.getStringArray(56));
        this.chatItem = MenuItem.createTextItem(LocaleStrings.getString(129), LocaleStrings.getStringArray(56));
        Panel menu = new Panel(LocaleStrings.getString(48), 160, 120, 3, CatanCanvas.layout);
        menu.addItem(this.volumeItem);
        menu.addItem(this.musicItem);
        menu.addItem(this.nextTrackItem);
        menu.addItem(this.speedItem);
        menu.addItem(this.autoZoomItem);
        menu.addItem(this.chatItem);
        this.panel = menu;
    }

    public final void enter() {
        CatanCanvas.setLeftSlot(2);
        CatanCanvas.setRightSlot(3);
        this.volumeItem.value = SoundPlayer2.getVolumeLevel();
        this.musicItem.value = audioMode;
        // Next track is offered only in canvas state 9 and when the audio mode is not 1.
        this.nextTrackItem.enabled = (CatanCanvas.getState() == 9) && (audioMode != 1);
        this.speedItem.value = speed;
        // Both toggles use item value 0 for on and 1 for off; exit maps them back the same way.
        this.autoZoomItem.value = SettingsStore.autoZoomOn ? 0 : 1;
        this.chatItem.value = SettingsStore.chatOn ? 0 : 1;
        this.panel.open();
    }

    public final void exit() {
        this.panel.close();
        // Speed, audio mode and the toggles are committed here only, so closing the panel is what
        // applies them; volume has already been applied during input.
        speed = this.speedItem.value;
        SettingsStore.audioMode = this.musicItem.value;
        SettingsStore.autoZoomOn = this.autoZoomItem.value == 0;
        SettingsStore.chatOn = this.chatItem.value == 0;
        TimedState.setTimeScale(SettingsStore.speed);
    }

    public final void handleInput() {
        MenuItem selected;
        // The help message is shown only when key 9 is pressed on an item other than next track;
        // every other case goes to the panel's own input.
        if (((selected = this.panel.getSelectedItem()) == this.nextTrackItem) || (!KeyHandler.isJustPressed(9))) {
            if (this.panel.handleInput()) {
                if (selected == this.volumeItem) {
                    SoundPlayer2.setVolumeLevel(selected.value);
                } else {
                    if (selected != this.musicItem) {
                        if (selected != this.nextTrackItem) {
                            return;
                        }
                        SoundPlayer2.playSample();
                        return;
                    }
                    // Outside state 9 a music change is only kept in the item until exit stores
                    // it.
                    if (CatanCanvas.getState() == 9) {
                        SoundPlayer2.applySoundMode(selected.value);
                        this.nextTrackItem.enabled = selected.value != 1;
                        return;
                    }
                }
            } else if (selected == this.nextTrackItem) {
                CatanCanvas.setLeftSlot(0);
            } else {
                CatanCanvas.setLeftSlot(2);
            }
            return;
        }

        CatanCanvas.showMessage(LocaleStrings.getString(12), LocaleStrings.getString(122));
    }

    public static boolean isChatOn() {
        return SettingsStore.chatOn;
    }

    public static boolean isAutoZoomOn() {
        return SettingsStore.autoZoomOn;
    }

    public static void readSettings(DataInputStream in) throws IOException {
        // Volume is kept in a local and applied after the other fields are read; the layout is
        // four bytes then two booleans, matching writeSettings.
        byte volume = in.readByte();
        SettingsStore.audioMode = in.readByte();
        SettingsStore.speed = in.readByte();
        SettingsStore.reservedSetting = in.readByte();
        SettingsStore.autoZoomOn = in.readBoolean();
        SettingsStore.chatOn = in.readBoolean();
        SoundPlayer2.setVolumeLevel(volume);
        TimedState.setTimeScale(SettingsStore.speed);
    }

    public static void writeSettings(DataOutputStream out) throws IOException {
        out.writeByte(SoundPlayer2.getVolumeLevel());
        out.writeByte(SettingsStore.audioMode);
        out.writeByte(SettingsStore.speed);
        out.writeByte(SettingsStore.reservedSetting);
        out.writeBoolean(SettingsStore.autoZoomOn);
        out.writeBoolean(SettingsStore.chatOn);
    }

    public static void reset() {
        SettingsStore.audioMode = 2;
        SettingsStore.speed = 0;
        SettingsStore.reservedSetting = 0;
        TimedState.setTimeScale(SettingsStore.speed);
        SettingsStore.chatOn = true;
        SettingsStore.autoZoomOn = true;
    }
}

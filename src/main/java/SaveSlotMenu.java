/*
 * Manages five save slots held in static arrays, which all instances share, and persists them as
 * one record. loadSaves fills the arrays from the record. saveSlot serializes the current game
 * into a slot and then rewrites the whole record. Each instance is a small state machine: 0 is a
 * prompt leading to the save list, 1 lists slots for loading, 2 confirms an overwrite, 3 lists
 * slots for saving, and 4 shows the save result. handleInput is polled and moves the canvas to
 * state 5 on cancel or completion.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

public final class SaveSlotMenu
{
    /**
     * The three static arrays are parallel and indexed by slot 0 to 4. A null slotData entry means
     * the slot is empty; the date and flag are only meaningful when data is present.
     */
    private static final String[] slotDates;
    private static final byte[][] slotData;
    private static final boolean[] slotHasBt;
    private final MenuItem[] slotItems;
    private final Panel listView;
    private int state;
    private Panel menuView;
    private boolean overwriting;
    private boolean saved;
    
    static {
        slotDates = new String[5];
        slotData = new byte[5][];
        slotHasBt = new boolean[5];
    }
    
    public SaveSlotMenu() {
        this.slotItems = new MenuItem[5];
        // Starts at -1, so the first leaveState matches no case and closes nothing.
        this.state = -1;
        this.menuView = null;
        this.overwriting = false;
        this.saved = false;
        this.listView = this.createListView();
    }
    
    public final void goTo(final int newState) {
        this.enterState(newState);
    }
    
    public static boolean hasSaves() {
        boolean found = false;
        for (int i = 0; i < SaveSlotMenu.slotData.length; ++i) {
            if (SaveSlotMenu.slotData[i] != null) {
                found = true;
                break;
            }
        }
        return found;
    }
    
    private void enterState(final int newState) {
        // leaveState reads the old state to close the right panel, so the field is updated only at
        // the end.
        this.leaveState();
        switch (newState) {
            case 0: {
                // Cleared here and set on entering state 2, so the result screen can tell a save
                // into an empty slot from an overwrite.
                this.overwriting = false;
                (this.menuView = MapScreen.createPanel(LocaleStrings.getString(114), LocaleStrings.getString(117), 3)).open();
                CatanCanvas.setRightSlot(1);
                CatanCanvas.setLeftSlot(0);
                break;
            }
            case 1: {
                this.refreshSlots(LocaleStrings.getString(112));
                this.listView.open();
                CatanCanvas.setRightSlot(3);
                CatanCanvas.setLeftSlot(-1);
                break;
            }
            case 2: {
                this.overwriting = true;
                (this.menuView = MapScreen.createPanel(LocaleStrings.getString(115), LocaleStrings.getString(116), 3)).open();
                CatanCanvas.setRightSlot(1);
                CatanCanvas.setLeftSlot(0);
                break;
            }
            case 3: {
                this.refreshSlots(LocaleStrings.getString(113));
                this.listView.open();
                CatanCanvas.setRightSlot(1);
                CatanCanvas.setLeftSlot(0);
                break;
            }
            case 4: {
                // Three outcomes choose the message: a failed save, a successful overwrite, or a
                // successful save into an empty slot.
                if (this.saved) {
                    if (this.overwriting) {
                        this.menuView = MapScreen.createPanel(LocaleStrings.getString(114), LocaleStrings.getString(119), 3);
                    }
                    else {
                        this.menuView = MapScreen.createPanel(LocaleStrings.getString(114), LocaleStrings.getString(120), 3);
                    }
                }
                else {
                    this.menuView = MapScreen.createPanel(LocaleStrings.getString(114), LocaleStrings.getString(121), 3);
                }
                this.menuView.open();
                CatanCanvas.setRightSlot(-1);
                CatanCanvas.setLeftSlot(0);
                break;
            }
        }
        this.state = newState;
    }
    
    /**
     * Builds labels like "3. <date> BT" for a slot saved with remote players, or "n. " plus the
     * empty-slot text for an empty slot. The list caption is set for loading or saving.
     */
    private void refreshSlots(final String caption) {
        for (int i = 0; i < this.slotItems.length; ++i) {
            if (SaveSlotMenu.slotData[i] == null) {
                this.slotItems[i].text = new StringBuffer().append(i + 1).append(". ").append(LocaleStrings.getString(118)).toString();
            }
            else {
                this.slotItems[i].text = new StringBuffer().append(i + 1).append(". ").append(SaveSlotMenu.slotDates[i]).toString();
                if (SaveSlotMenu.slotHasBt[i]) {
                    this.slotItems[i].text = new StringBuffer().append(this.slotItems[i].text).append(" BT").toString();
                }
            }
        }
        this.listView.caption = caption;
    }
    
    private void leaveState() {
        switch (this.state) {
            case 0: {
                this.menuView.close();
                break;
            }
            case 1: {
                this.listView.close();
                break;
            }
            case 2: {
                this.menuView.close();
                break;
            }
            case 3: {
                this.listView.close();
                break;
            }
            case 4: {
                this.menuView.close();
                break;
            }
        }
    }
    
    public final void handleInput() {
        switch (this.state) {
            case 0: {
                // Key 10 breaks to the shared exit. Keys 9 and 4 both confirm and go to the save
                // list.
                if (KeyHandler.isJustPressed(10)) {
                    break;
                }
                if (KeyHandler.isJustPressed(9) || KeyHandler.isJustPressed(4)) {
                    this.enterState(3);
                    return;
                }
                return;
            }
            case 1: {
                if (KeyHandler.isJustPressed(10)) {
                    this.leaveState();
                    CatanCanvas.setState(5);
                    return;
                }
                if (this.listView.handleInput()) {
                    final int slot;
                    // Only occupied slots can be loaded. A slot flagged as saved with remote
                    // players first needs a server connection. If creating that connection throws,
                    // a message is shown and the list stays open.
                    if ((slot = this.listView.getSelectedIndex()) >= 0 && slot < 5 && SaveSlotMenu.slotData[slot] != null) {
                        boolean ready = true;
                        if (SaveSlotMenu.slotHasBt[slot]) {
                            ready = false;
                            try {
                                SceneController.connection = GameConnection.createServer("");
                                ready = true;
                            }
                            catch (Exception ex) {
                                CatanCanvas.showMessage(LocaleStrings.getString(69), LocaleStrings.getString(69));
                            }
                        }
                        if (ready) {
                            this.leaveState();
                            CatanCanvas.beginLoadFromBytes(SaveSlotMenu.slotData[slot]);
                        }
                    }
                    return;
                }
                // Otherwise the left soft key is shown only while the highlighted slot holds a
                // save.
                if (SaveSlotMenu.slotData[this.listView.getSelectedIndex()] != null) {
                    CatanCanvas.setLeftSlot(0);
                    return;
                }
                CatanCanvas.setLeftSlot(-1);
                return;
            }
            case 2: {
                if (KeyHandler.isJustPressed(10)) {
                    this.enterState(3);
                    return;
                }
                if (KeyHandler.isJustPressed(9) || KeyHandler.isJustPressed(4)) {
                    // handleInput enters state 2 from the save list, so the slot still highlighted
                    // in listView is the one being overwritten.
                    this.saved = saveSlot(SceneController.getGame(), this.listView.getSelectedIndex());
                    this.enterState(4);
                    return;
                }
                return;
            }
            case 3: {
                if (KeyHandler.isJustPressed(10)) {
                    break;
                }
                if (this.listView.handleInput()) {
                    final int slot;
                    if ((slot = this.listView.getSelectedIndex()) < 5) {
                        // An occupied slot asks for confirmation first. An empty one is saved at
                        // once and the result shown.
                        if (SaveSlotMenu.slotData[slot] != null) {
                            this.enterState(2);
                            return;
                        }
                        this.saved = saveSlot(SceneController.getGame(), this.listView.getSelectedIndex());
                        this.enterState(4);
                    }
                    return;
                }
                return;
            }
            case 4: {
                // The result screen is dismissed by key 4 or 9 through the shared exit.
                if (KeyHandler.isJustPressed(4) || KeyHandler.isJustPressed(9)) {
                    break;
                }
                return;
            }
            default: {
                return;
            }
        }
        // Shared exit for the break statements in states 0, 3 and 4: closes the current view and
        // returns to canvas state 5.
        this.leaveState();
        CatanCanvas.setState(5);
    }
    
    private Panel createListView() {
        final Panel panel = new Panel("", 160, 120, 3, CatanCanvas.layout);
        for (int i = 0; i < this.slotItems.length; ++i) {
            this.slotItems[i] = MenuItem.createImageItem(null, LocaleStrings.getString(118));
            panel.addItem(this.slotItems[i]);
        }
        return panel;
    }
    
    /**
     * The game written is the one from SceneController.getGame(), while gameState supplies the
     * players for the BT flag. If serialization throws, the slot's data and date are set to null
     * in memory and false is returned without rewriting the record. Otherwise the result of
     * writeSaves is returned.
     */
    private boolean saveSlot(final GameState gameState, final int slot) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(byteArrayOutputStream);
        try {
            GameState.writeGame(SceneController.getGame(), out);
            SaveSlotMenu.slotData[slot] = byteArrayOutputStream.toByteArray();
            final Calendar calendar;
            // The label reads month name, space, two-digit day, " - ", then HH:MM. For the 7th at
            // 9:05 it ends in "07 - 09:05". Calendar.MONTH is 0-based, matching the month name
            // array index.
            final int day = (calendar = Calendar.getInstance()).get(Calendar.DAY_OF_MONTH);
            final int hour = calendar.get(Calendar.HOUR_OF_DAY);
            final int minute = calendar.get(Calendar.MINUTE);
            final StringBuffer buffer;
            (buffer = new StringBuffer()).append(new StringBuffer().append(LocaleStrings.getMonthNames(true)[calendar.get(Calendar.MONTH)]).append(" ").toString());
            buffer.append(new StringBuffer().append((day < 10) ? "0" : "").append(day).toString());
            buffer.append(" - ");
            buffer.append(new StringBuffer().append((hour < 10) ? "0" : "").append(hour).append(":").toString());
            buffer.append(new StringBuffer().append((minute < 10) ? "0" : "").append(minute).toString());
            SaveSlotMenu.slotDates[slot] = buffer.toString();
            // The slot is marked BT when filtering the players for remote ones leaves any.
            SaveSlotMenu.slotHasBt[slot] = !SetupScreen.filterRemotePlayers(gameState.getPlayers()).isEmpty();
        }
        catch (IOException ex) {
            SaveSlotMenu.slotData[slot] = null;
            SaveSlotMenu.slotDates[slot] = null;
            return false;
        }
        finally {
            try {
                out.close();
            }
            catch (IOException ex2) {}
        }
        return writeSaves();
    }
    
    // record layout per slot: used flag, then bluetooth flag, date label, data length and data
    private static boolean writeSaves() {
        // All five slots are rewritten into one record on every save, so the stored record is
        // always a full snapshot. Empty slots contribute only their false flag.
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(byteArrayOutputStream);
        try {
            for (int i = 0; i < SaveSlotMenu.slotData.length; ++i) {
                out.writeBoolean(SaveSlotMenu.slotData[i] != null);
                if (SaveSlotMenu.slotData[i] != null) {
                    out.writeBoolean(SaveSlotMenu.slotHasBt[i]);
                    out.writeUTF(SaveSlotMenu.slotDates[i]);
                    out.writeInt(SaveSlotMenu.slotData[i].length);
                    out.write(SaveSlotMenu.slotData[i], 0, SaveSlotMenu.slotData[i].length);
                }
            }
            RecordStoreUtil.saveRecord("CATAN1_SAVES", byteArrayOutputStream.toByteArray());
        }
        catch (IOException ex) {
            return false;
        }
        finally {
            try {
                out.close();
            }
            catch (IOException ex2) {}
        }
        return true;
    }
    
    /**
     * Reads slots in the same order writeSaves writes them. A missing record leaves every slot
     * empty. A slot whose flag is false keeps its current in-memory values. A truncated record
     * stops at the failing read; its IOException is swallowed, and slots read before it stay
     * filled.
     */
    public static void loadSaves() {
        final byte[] record;
        if ((record = RecordStoreUtil.loadRecord("CATAN1_SAVES")) == null) {
            return;
        }
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
            for (int i = 0; i < SaveSlotMenu.slotData.length; ++i) {
                if (dataInputStream.readBoolean()) {
                    SaveSlotMenu.slotHasBt[i] = dataInputStream.readBoolean();
                    SaveSlotMenu.slotDates[i] = dataInputStream.readUTF();
                    // The int length prefix sizes the buffer, and readFully then demands exactly
                    // that many bytes or throws.
                    final byte[] data = new byte[dataInputStream.readInt()];
                    dataInputStream.readFully(data, 0, data.length);
                    SaveSlotMenu.slotData[i] = data;
                }
            }
            dataInputStream.close();
        }
        catch (IOException ex) {}
    }
}

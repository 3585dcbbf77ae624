import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

public final class SaveSlotMenu
{
    private static final String[] slotDates;
    private static final byte[][] slotData;
    private static final boolean[] slotHasBt;
    private final MenuItem[] slotItems;
    private final Panel listView;
    private int state;
    private Panel menuView;
    private boolean bluetooth;
    private boolean connected;
    
    static {
        slotDates = new String[5];
        slotData = new byte[5][];
        slotHasBt = new boolean[5];
    }
    
    public SaveSlotMenu() {
        this.slotItems = new MenuItem[5];
        this.state = -1;
        this.menuView = null;
        this.bluetooth = false;
        this.connected = false;
        this.listView = this.createListView();
    }
    
    public final void goTo(final int n) {
        this.enterState(n);
    }
    
    public static boolean hasSaves() {
        boolean b = false;
        for (int i = 0; i < SaveSlotMenu.slotData.length; ++i) {
            if (SaveSlotMenu.slotData[i] != null) {
                b = true;
                break;
            }
        }
        return b;
    }
    
    private void enterState(final int n) {
        this.leaveState();
        switch (n) {
            case 0: {
                this.bluetooth = false;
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
                this.bluetooth = true;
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
                if (this.connected) {
                    if (this.bluetooth) {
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
        this.state = n;
    }
    
    private void refreshSlots(final String caption) {
        for (int i = 0; i < this.slotItems.length; ++i) {
            if (SaveSlotMenu.slotData[i] == null) {
                this.slotItems[i].text = new StringBuffer().append(i + 1).append(". ").append(LocaleStrings.getString(118)).toString();
            }
            else {
                this.slotItems[i].text = new StringBuffer().append(i + 1).append(". ").append(SaveSlotMenu.slotDates[i]).toString();
                if (SaveSlotMenu.slotHasBt[i]) {
                    final StringBuffer sb = new StringBuffer();
                    final MenuItem menuItem = this.slotItems[i];
                    menuItem.text = sb.append(menuItem.text).append(" BT").toString();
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
                    final int selectedIndex;
                    if ((selectedIndex = this.listView.getSelectedIndex()) >= 0 && selectedIndex < 5 && SaveSlotMenu.slotData[selectedIndex] != null) {
                        boolean b = true;
                        if (SaveSlotMenu.slotHasBt[selectedIndex]) {
                            b = false;
                            try {
                                SceneController.connection = GameConnection.createServer("");
                                b = true;
                            }
                            catch (Exception ex) {
                                CatanCanvas.showMessage(LocaleStrings.getString(69), LocaleStrings.getString(69));
                            }
                        }
                        if (b) {
                            this.leaveState();
                            CatanCanvas.beginLoadFromBytes(SaveSlotMenu.slotData[selectedIndex]);
                        }
                    }
                    return;
                }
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
                    this.connected = saveSlot(SceneController.getGame(), this.listView.getSelectedIndex());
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
                    final int selectedIndex2;
                    if ((selectedIndex2 = this.listView.getSelectedIndex()) < 5) {
                        if (SaveSlotMenu.slotData[selectedIndex2] != null) {
                            this.enterState(2);
                            return;
                        }
                        this.connected = saveSlot(SceneController.getGame(), this.listView.getSelectedIndex());
                        this.enterState(4);
                    }
                    return;
                }
                return;
            }
            case 4: {
                if (KeyHandler.isJustPressed(4) || KeyHandler.isJustPressed(9)) {
                    break;
                }
                return;
            }
            default: {
                return;
            }
        }
        this.leaveState();
        CatanCanvas.setState(5);
    }
    
    private Panel createListView() {
        final Panel panel;
        final Panel panel2 = panel = new Panel("", 160, 120, 3, CatanCanvas.layout);
        for (int i = 0; i < this.slotItems.length; ++i) {
            final String string = LocaleStrings.getString(118);
            this.slotItems[i] = MenuItem.createImageItem(null, string);
            panel.addItem(this.slotItems[i]);
        }
        return panel2;
    }
    
    private boolean saveSlot(final GameState gameState, final int n) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(byteArrayOutputStream);
        try {
            GameState.writeGame(SceneController.getGame(), out);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            SaveSlotMenu.slotData[n] = byteArray;
            final Calendar instance;
            final int value = (instance = Calendar.getInstance()).get(5);
            final int value2 = instance.get(11);
            final int value3 = instance.get(12);
            final StringBuffer buffer;
            (buffer = new StringBuffer()).append(new StringBuffer().append(LocaleStrings.getMenuLabels(true)[instance.get(2)]).append(" ").toString());
            buffer.append(new StringBuffer().append((value < 10) ? "0" : "").append(value).toString());
            buffer.append(" - ");
            buffer.append(new StringBuffer().append((value2 < 10) ? "0" : "").append(value2).append(":").toString());
            buffer.append(new StringBuffer().append((value3 < 10) ? "0" : "").append(value3).toString());
            SaveSlotMenu.slotDates[n] = buffer.toString();
            SaveSlotMenu.slotHasBt[n] = !SetupScreen.filterByKind(gameState.getPlayers()).isEmpty();
        }
        catch (IOException ex) {
            SaveSlotMenu.slotData[n] = null;
            SaveSlotMenu.slotDates[n] = null;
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
    
    public static void loadSaves() {
        final byte[] loadRecord;
        if ((loadRecord = RecordStoreUtil.loadRecord("CATAN1_SAVES")) == null) {
            return;
        }
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(loadRecord));
            for (int i = 0; i < SaveSlotMenu.slotData.length; ++i) {
                if (dataInputStream.readBoolean()) {
                    SaveSlotMenu.slotHasBt[i] = dataInputStream.readBoolean();
                    SaveSlotMenu.slotDates[i] = dataInputStream.readUTF();
                    final byte[] array = new byte[dataInputStream.readInt()];
                    dataInputStream.readFully(array, 0, array.length);
                    SaveSlotMenu.slotData[i] = array;
                }
            }
            dataInputStream.close();
        }
        catch (IOException ex) {}
    }
}

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AlmanacScreen
{
    private final MenuItem header;
    private final Panel listView;
    private Panel detailView;
    private String[] names;
    private String[] texts;
    private int state;
    private boolean done;
    
    public AlmanacScreen() {
        this.header = MenuItem.createLabel("");
        final Panel panel;
        (panel = Panel.createFixed("", 2, 2, 316, 240 - CatanCanvas.getPlayerBarHeight() - 4, CatanCanvas.layout)).addItem(this.header);
        this.listView = panel;
        this.state = 0;
        try {
            final String[] lines = readLines("/almanac.xtxt");
            this.parseEntries(lines);
            this.detailView = this.createDetailView(lines[0]);
        }
        catch (IOException ex) {}
    }
    
    public final boolean isDone() {
        return this.done;
    }
    
    public final void open() {
        this.setState(0);
    }
    
    public final void update() {
        switch (this.state) {
            case 0: {
                if (KeyHandler.isJustPressed(10)) {
                    this.leaveState();
                    this.done = true;
                    return;
                }
                if (this.detailView.handleInput()) {
                    this.setState(1);
                    return;
                }
                break;
            }
            case 1: {
                if (KeyHandler.isJustPressed(10)) {
                    this.setState(0);
                    return;
                }
                if (KeyHandler.isJustPressed(0)) {
                    final int max = Math.max(0, this.detailView.getSelectedIndex() - 1);
                    this.showEntry(max);
                    this.detailView.setSelectedIndex(max);
                    return;
                }
                if (KeyHandler.isJustPressed(1)) {
                    final int min = Math.min(this.detailView.getItemCount() - 1, this.detailView.getSelectedIndex() + 1);
                    this.showEntry(min);
                    this.detailView.setSelectedIndex(min);
                    return;
                }
                this.listView.handleInput();
                break;
            }
        }
    }
    
    private void setState(final int state) {
        this.leaveState();
        switch (state) {
            case 0: {
                this.detailView.open();
                CatanCanvas.setLeftSlot(0);
                CatanCanvas.setRightSlot(3);
                this.done = false;
                break;
            }
            case 1: {
                this.showEntry(this.detailView.getSelectedIndex());
                this.listView.open();
                CatanCanvas.setLeftSlot(-1);
                CatanCanvas.setRightSlot(3);
                break;
            }
        }
        this.state = state;
    }
    
    private void showEntry(final int n) {
        this.listView.caption = this.names[n];
        this.header.text = this.texts[n];
        this.listView.resetScroll();
    }
    
    private void leaveState() {
        switch (this.state) {
            case 0: {
                this.detailView.close();
                break;
            }
            case 1: {
                this.listView.close();
                break;
            }
        }
    }
    
    private Panel createDetailView(final String s) {
        final Panel panel;
        final Panel panel2 = panel = new Panel(s, 160, 120, 3, CatanCanvas.layout);
        for (int i = 0; i < this.names.length; ++i) {
            panel.addItem(MenuItem.createImageItem(null, this.names[i]));
        }
        return panel2;
    }
    
    private void parseEntries(final String[] array) throws IOException {
        this.names = new String[array.length - 2];
        this.texts = new String[array.length - 2];
        for (int i = 2; i < array.length; ++i) {
            final int index = array[i].indexOf("|");
            if (index == -1) {
                throw new IOException(new StringBuffer().append("no separator \"|\" found in line \"").append(array[i]).append("\"").toString());
            }
            this.names[i - 2] = array[i].substring(0, index);
            this.texts[i - 2] = array[i].substring(index + 1, array[i].length());
        }
    }
    
    private static String[] readLines(final String s) throws IOException {
        final Class<?> loaderClass = new Object().getClass();
        final InputStream resourceStream;
        if ((resourceStream = loaderClass.getResourceAsStream(s)) == null) {
            throw new IOException(new StringBuffer().append("file \"").append(s).append("\" not found!").toString());
        }
        final DataInputStream dataInputStream = new DataInputStream(resourceStream);
        try {
            final String[] array = new String[dataInputStream.readShort()];
            for (int i = 0; i < array.length; ++i) {
                array[i] = dataInputStream.readUTF();
            }
            return array;
        } finally {
            dataInputStream.close();
        }
    }
}

/*
 * Shows a browsable list of named text entries loaded from a bundled resource, plus a scrolling
 * panel that shows one entry's text. The constructor reads the resource as length-prefixed
 * strings. It splits each entry line into a name and a text, then builds a list captioned with the
 * first line. State 0 shows the list and state 1 shows the selected entry. update() is polled each
 * frame, and setState closes the current view through leaveState before opening the next. Key 10
 * backs out one level; leaving state 0 this way sets the flag read through isDone.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AlmanacScreen
{
    private final MenuItem entryText;
    private final Panel entryPanel;
    private Panel entryList;
    private String[] names;
    private String[] texts;
    private int state;
    private boolean done;
    
    public AlmanacScreen() {
        this.entryText = MenuItem.createLabel("");
        // The panel starts 2 pixels in from the corner, is 316 wide, and fills the screen height
        // above the player bar less a 4 pixel margin.
        this.entryPanel = Panel.createFixed("", 2, 2, 316, 240 - CatanCanvas.getPlayerBarHeight() - 4, CatanCanvas.layout);
        this.entryPanel.addItem(this.entryText);
        this.state = 0;
        try {
            final String[] lines = readLines("/almanac.xtxt");
            this.parseEntries(lines);
            this.entryList = this.createEntryList(lines[0]);
        }
        catch (IOException ex) {}
    }
    
    public final boolean isDone() {
        return this.done;
    }
    
    public final void open() {
        this.setState(0);
    }
    
    /**
     * In state 0 key 10 ends the screen. A confirmed list selection (handleInput returning true)
     * opens that entry.
     */
    public final void update() {
        switch (this.state) {
            case 0: {
                if (KeyHandler.isJustPressed(10)) {
                    this.leaveState();
                    this.done = true;
                    return;
                }
                if (this.entryList.handleInput()) {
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
                    // Clamped at 0, so stepping back from the first entry re-shows it: index 0
                    // gives max(0, -1) = 0.
                    final int previous = Math.max(0, this.entryList.getSelectedIndex() - 1);
                    this.showEntry(previous);
                    this.entryList.setSelectedIndex(previous);
                    return;
                }
                if (KeyHandler.isJustPressed(1)) {
                    // Clamped at the last index: with 10 entries, index 9 gives min(9, 10) = 9, so
                    // the view stays on the final entry.
                    final int next = Math.min(this.entryList.getItemCount() - 1, this.entryList.getSelectedIndex() + 1);
                    this.showEntry(next);
                    this.entryList.setSelectedIndex(next);
                    return;
                }
                // Any other input goes to the entry panel, so it can scroll long texts.
                this.entryPanel.handleInput();
                break;
            }
        }
    }
    
    private void setState(final int state) {
        // The old view is closed while this.state still holds the previous value. That is why the
        // field is assigned only after the switch.
        this.leaveState();
        switch (state) {
            case 0: {
                this.entryList.open();
                CatanCanvas.setLeftSlot(0);
                CatanCanvas.setRightSlot(3);
                this.done = false;
                break;
            }
            case 1: {
                // The caption and text are set before open, so the panel opens already showing the
                // highlighted entry.
                this.showEntry(this.entryList.getSelectedIndex());
                this.entryPanel.open();
                CatanCanvas.setLeftSlot(-1);
                CatanCanvas.setRightSlot(3);
                break;
            }
        }
        this.state = state;
    }
    
    private void showEntry(final int index) {
        this.entryPanel.caption = this.names[index];
        this.entryText.text = this.texts[index];
        // Each newly shown entry starts scrolled to its top, not at the previous entry's offset.
        this.entryPanel.resetScroll();
    }
    
    private void leaveState() {
        switch (this.state) {
            case 0: {
                this.entryList.close();
                break;
            }
            case 1: {
                this.entryPanel.close();
                break;
            }
        }
    }
    
    private Panel createEntryList(final String title) {
        final Panel panel = new Panel(title, 160, 120, 3, CatanCanvas.layout);
        for (int i = 0; i < this.names.length; ++i) {
            panel.addItem(MenuItem.createImageItem(null, this.names[i]));
        }
        return panel;
    }
    
    /**
     * Entries run from index 2 onward, so both arrays hold lines.length - 2 elements. Each line
     * splits at its first "|": "Road|A|B" gives the name "Road" and the text "A|B". A line without
     * "|" throws, which aborts the constructor's loading.
     */
    private void parseEntries(final String[] lines) throws IOException {
        this.names = new String[lines.length - 2];
        this.texts = new String[lines.length - 2];
        for (int i = 2; i < lines.length; ++i) {
            final int separator = lines[i].indexOf("|");
            if (separator == -1) {
                throw new IOException(new StringBuffer().append("no separator \"|\" found in line \"").append(lines[i]).append("\"").toString());
            }
            this.names[i - 2] = lines[i].substring(0, separator);
            this.texts[i - 2] = lines[i].substring(separator + 1, lines[i].length());
        }
    }
    
    /**
     * The resource holds a signed short count followed by that many modified-UTF strings, as
     * written by DataOutputStream.writeUTF. The path is resolved through Object's class, so a
     * leading "/" makes it absolute from the classpath root. The stream is closed in the finally
     * block whether reading succeeds or fails.
     */
    private static String[] readLines(final String path) throws IOException {
        final Class<?> loaderClass = new Object().getClass();
        final InputStream resourceStream;
        if ((resourceStream = loaderClass.getResourceAsStream(path)) == null) {
            throw new IOException(new StringBuffer().append("file \"").append(path).append("\" not found!").toString());
        }
        final DataInputStream dataInputStream = new DataInputStream(resourceStream);
        try {
            final String[] lines = new String[dataInputStream.readShort()];
            for (int i = 0; i < lines.length; ++i) {
                lines[i] = dataInputStream.readUTF();
            }
            return lines;
        } finally {
            dataInputStream.close();
        }
    }
}

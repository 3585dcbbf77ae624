public final class ScreenSlot {
    private Unit screen = null;
    private final Intersection[] panels = new Intersection[2];
    public int index = -1;
    public ScreenSlot next = null;

    public final boolean hasScreen() {
        return this.screen != null;
    }

    public final void setScreen(Unit screen) {
        this.screen = screen;
    }

    public final Unit getScreen() {
        return this.screen;
    }

    public final Intersection getPanel( int index) {
        return this.panels[index];
    }

    public final void setPanel(Intersection panel, int index) {
        this.panels[index] = panel;
    }

    public final Intersection getOtherPanel(Intersection panel) {
        for(int i = 0; i < this.panels.length; ++i) {
            if (this.panels[i] == panel) {
                return this.panels[(i + 1) % 2];
            }
        }

        return null;
    }
}

/**
 * Links two Intersection ends, with an optional owning Unit and a next reference for chaining
 * slots. getOtherEnd matches ends by identity and returns the opposite one, or null when the given
 * intersection is neither end.
 */
public final class ScreenSlot {
    private Unit owner = null;
    private final Intersection[] ends = new Intersection[2];
    public int index = -1;
    public ScreenSlot next = null;

    public final boolean hasOwner() {
        return this.owner != null;
    }

    public final void setOwner(Unit owner) {
        this.owner = owner;
    }

    public final Unit getOwner() {
        return this.owner;
    }

    public final Intersection getEnd( int index) {
        return this.ends[index];
    }

    public final void setEnd(Intersection end, int index) {
        this.ends[index] = end;
    }

    public final Intersection getOtherEnd(Intersection end) {
        for(int i = 0; i < this.ends.length; ++i) {
            if (this.ends[i] == end) {
                return this.ends[(i + 1) % 2];
            }
        }

        return null;
    }
}

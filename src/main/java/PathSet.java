import java.util.Vector;

public final class PathSet
{
    private Vector edges;
    private Vector endpoints;
    private Vector joinedEnds;
    
    public PathSet() {
        this.edges = new Vector(15);
        this.endpoints = new Vector(2);
        this.joinedEnds = new Vector();
    }
    
    public PathSet(final ScreenSlot screenSlot) {
        this();
        for (ScreenSlot screenSlot2 = screenSlot; screenSlot2 != null; screenSlot2 = screenSlot2.next) {
            this.addEdge(screenSlot2);
        }
    }
    
    public PathSet(final Vector vector) {
        this();
        for (int i = 0; i < vector.size(); ++i) {
            this.addEdge((ScreenSlot)vector.elementAt(i));
        }
    }
    
    private void addEdge(final ScreenSlot screenSlot) {
        this.edges.addElement(screenSlot);
        final Intersection intersection;
        if (this.endpoints.contains(intersection = screenSlot.getEnd(0))) {
            this.endpoints.removeElement(intersection);
            this.joinedEnds.addElement(intersection);
        }
        else {
            this.endpoints.addElement(intersection);
        }
        final Intersection intersection2;
        if (this.endpoints.contains(intersection2 = screenSlot.getEnd(1))) {
            this.endpoints.removeElement(intersection2);
            this.joinedEnds.addElement(intersection2);
        }
        else {
            this.endpoints.addElement(intersection2);
        }
    }
    
    public final int size() {
        return this.edges.size();
    }
    
    public final boolean sharesEdgeWith(final PathSet set) {
        for (int i = 0; i < set.edges.size(); ++i) {
            if (this.edges.contains(set.edges.elementAt(i))) {
                return true;
            }
        }
        return false;
    }
    
    public final boolean containsPath(final Vector vector) {
        if (vector.isEmpty()) {
            return false;
        }
        for (int i = 0; i < vector.size(); ++i) {
            final PathSet set;
            boolean b = false;
            if ((set = (PathSet)vector.elementAt(i)).edges.size() == this.edges.size()) {
                b = true;
                for (int j = 0; j < set.edges.size(); ++j) {
                    if (!this.edges.contains(set.edges.elementAt(j))) {
                        b = false;
                        break;
                    }
                }
            }
            if (b) {
                return true;
            }
        }
        return false;
    }
    
    public final Vector getEndpoints() {
        return this.endpoints;
    }
    
    public final boolean isClosed() {
        return this.endpoints.isEmpty();
    }
    
    public final Vector getJoined() {
        return this.joinedEnds;
    }
}

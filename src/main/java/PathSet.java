/*
 * Collects a set of edges (ScreenSlot objects) and tracks how their end intersections connect.
 * Each added edge toggles both of its ends. An end seen an odd number of times sits in endpoints,
 * and each repeat records it in joinedEnds. A set with no remaining endpoints reports itself
 * closed. Sets can be compared by any shared edge, or by matching the exact edge collection of a
 * set in a list.
 */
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
    
    public PathSet(final ScreenSlot last) {
        this();
        // Walks a linked chain through each slot's next field, starting at the given slot, until
        // null.
        for (ScreenSlot edge = last; edge != null; edge = edge.next) {
            this.addEdge(edge);
        }
    }
    
    public PathSet(final Vector roads) {
        this();
        for (int i = 0; i < roads.size(); ++i) {
            this.addEdge((ScreenSlot)roads.elementAt(i));
        }
    }
    
    /**
     * Example: adding A-B then B-C leaves endpoints {A, C} and joined {B}. Adding C-A then removes
     * C and A as well, so endpoints is empty, joined is {B, C, A}, and isClosed returns true.
     */
    private void addEdge(final ScreenSlot edge) {
        this.edges.addElement(edge);
        final Intersection first;
        if (this.endpoints.contains(first = edge.getEnd(0))) {
            this.endpoints.removeElement(first);
            this.joinedEnds.addElement(first);
        }
        else {
            this.endpoints.addElement(first);
        }
        final Intersection second;
        if (this.endpoints.contains(second = edge.getEnd(1))) {
            this.endpoints.removeElement(second);
            this.joinedEnds.addElement(second);
        }
        else {
            this.endpoints.addElement(second);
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
    
    /**
     * A candidate matches when it has the same edge count and every one of its edges is in this
     * set, compared with Vector.contains. An empty list returns false.
     */
    public final boolean containsPath(final Vector paths) {
        if (paths.isEmpty()) {
            return false;
        }
        for (int i = 0; i < paths.size(); ++i) {
            final PathSet set;
            boolean same = false;
            if ((set = (PathSet)paths.elementAt(i)).edges.size() == this.edges.size()) {
                same = true;
                for (int j = 0; j < set.edges.size(); ++j) {
                    if (!this.edges.contains(set.edges.elementAt(j))) {
                        same = false;
                        break;
                    }
                }
            }
            if (same) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the internal vector itself, so changes made by a caller alter this set's state.
     */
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

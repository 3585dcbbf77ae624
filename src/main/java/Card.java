/*
 * Models one six-sided board tile: its terrain kind, grid position, number token, optional
 * harbour, and the six Intersection corners and six ScreenSlot edges that board-building code
 * wires in through the setters. scoreFor, collectRivals and isOwnedBy all walk the six corners, so
 * every vertex slot must be filled before any of them is called.
 */
import java.util.Vector;

public final class Card
{
  public final int type;
  private final Intersection[] vertices=new Intersection[6];
  private final ScreenSlot[] edges=new ScreenSlot[6];
  public final int col,row;
  /**
   * Stays -1 until setNumber is called. scoreFor uses it as an index into
   * GameState.diceSumWeights, so it must be set first.
   */
  private int number=-1;
  /**
   * Both stay -1 when no harbour has been set.
   */
  private int harbourType=-1,harbourSide=-1;
  public static final int[] TILE_COUNTS={4,3,4,4,3};

  public Card(int r,int column,int kind)
  {
    col=column;
    row=r;
    type=kind;
  }

  public final void setNumber(int n) { number=n; }
  public final int getNumber() { return number; }
  public final Intersection getVertex(int index) { return vertices[index]; }
  public final void setVertex(Intersection v,int index) { vertices[index]=v; }
  public final ScreenSlot getEdge(int index) { return edges[index]; }
  public final void setEdge(ScreenSlot e,int index) { edges[index]=e; }

  public final void setOppositeEdge(ScreenSlot e,int index)
  {
    // The opposite side is three steps round the six sides: index 4 gives (4+3)%6 = 1, and index 1
    // gives 4.
    int opp=(index+edges.length/2)%edges.length;
    edges[opp]=e;
  }

  public final void setHarbour(int type,int side) { harbourType=type; harbourSide=side; }
  public final int getHarbourType() { return harbourType; }
  public final int getHarbourSide() { return harbourSide; }

  public final String toString()
  {
    return new StringBuffer().append("Field (col: ").append(col).append(", row: ").append(row).append(", type: ").append(type).append(")").toString();
  }

  /**
   * Counts p's corners, 1 for a non-city corner and 2 for a city, and multiplies by the tile's
   * dice weight. A city and one other corner owned by p on a tile of weight w give 3*w.
   */
  public final int scoreFor(Unit p)
  {
    int weight=GameState.diceSumWeights[number];
    int total=0;
    
    for (int i=0; i<6; i++)
    {
      Intersection v;
      if ((v=vertices[i]).getOwner()==p)
      {
        total+=v.isCity()?2:1;
      }
    }
    
    return weight*total;
  }
  
  /**
   * Returns a new Vector of the built corners whose owner is not the given unit. The Vector is
   * empty when there are none.
   */
  public final Vector collectRivals(Unit owner)
  {
    Vector rivals=new Vector();
    
    for (int i=0; i<6; i++)
    {
      Intersection v;
      if ((v=vertices[i]).hasBuilding() && (v.getOwner()!=owner))
      {
        rivals.addElement(v);
      }
    }
    
    return rivals;
  }

  /**
   * Returns true as soon as any corner's owner is the given unit.
   */
  public final boolean isOwnedBy(Unit owner)
  {
    for (int i=0; i<6; i++)
      if (vertices[i].getOwner()==owner) return true;
    return false;
  }
}

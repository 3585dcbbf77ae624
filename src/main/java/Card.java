import java.util.Vector;

public final class Card
{
  public final int type;
  private final Intersection[] vertices=new Intersection[6];
  private final ScreenSlot[] edges=new ScreenSlot[6];
  public final int col,row;
  private int rotation=-1;
  private int pairA=-1,pairB=-1;
  public static final int[] SIDE_COUNTS={4,3,4,4,3};

  public Card(int r,int column,int kind)
  {
    col=column;
    row=r;
    type=kind;
  }

  public final void setRotation(int r) { rotation=r; }
  public final int getRotation() { return rotation; }
  public final Intersection getVertex(int index) { return vertices[index]; }
  public final void setVertex(Intersection v,int index) { vertices[index]=v; }
  public final ScreenSlot getEdge(int index) { return edges[index]; }
  public final void setEdge(ScreenSlot e,int index) { edges[index]=e; }

  public final void setOppositeEdge(ScreenSlot e,int index)
  {
    int opp=(index+edges.length/2)%edges.length;
    edges[opp]=e;
  }

  public final void setPair(int a,int b) { pairA=a; pairB=b; }
  public final int getPairA() { return pairA; }
  public final int getPairB() { return pairB; }

  public final String toString()
  {
    return new StringBuffer().append("Field (col: ").append(col).append(", row: ").append(row).append(", type: ").append(type).append(")").toString();
  }

  public final int scoreFor(Unit p)
  {
    int weight=GameState.diceSumWeights[rotation];
    int total=0;
    
    for (int i=0; i<6; i++)
    {
      Intersection v;
      if ((v=vertices[i]).getBuilding()==p)
      {
        total+=v.hasRobber()?2:1;
      }
    }
    
    return weight*total;
  }
  
  public final Vector collectRivals(Unit owner)
  {
    Vector rivals=new Vector();
    
    for (int i=0; i<6; i++)
    {
      Intersection v;
      if ((v=vertices[i]).hasBuilding() && (v.getBuilding()!=owner))
      {
        rivals.addElement(v);
      }
    }
    
    return rivals;
  }

  public final boolean isOwnedBy(Unit owner)
  {
    for (int i=0; i<6; i++)
      if (vertices[i].getBuilding()==owner) return true;
    return false;
  }
}

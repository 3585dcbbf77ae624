public final class Location
{
  short x,y;
  byte z;

  public Location(BitmapFont s,int xx,int yy,int zz) { x=(short)xx; y=(short)yy; z=(byte)zz; }
  
}

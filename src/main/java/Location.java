/**
 * Holds an x, y position narrowed to shorts and a width narrowed to a byte.
 */
public final class Location
{
  short x,y;
  byte width;

  public Location(BitmapFont font,int xx,int yy,int w) { x=(short)xx; y=(short)yy; width=(byte)w; }
  
}

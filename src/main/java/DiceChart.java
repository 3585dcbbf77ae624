/*
 * Draws a bar chart of how often each dice sum from 2 to 12 has been rolled. Each sum also gets an
 * outlined box for the count expected from GameState.diceSumWeights, and a two-row legend pairs
 * localized labels with the total roll count and the count for 7. The constructor sets the
 * geometry once. refresh copies the roll counts into maxCount, total and the legend strings, and
 * paintContent draws from those fields, so refresh must run after the counts change and before
 * painting.
 */
import javax.microedition.lcdui.Graphics;

public final class DiceChart extends UiComponent
{
  private static final String[] LABELS={"2","3","4","5","6","7","8","9","10","11","12"};
  private final GameState game;
  private int chartWidth,chartHeight;
  private final String[][] legend=new String[2][2];
  private int barWidth,originX,baseline,total;
  private final int legendY;
  private int maxCount;
  private final BitmapFont font;
  private String maxCountText;

  /**
   * The plot area lies between the header and a bottom band that reserves the player bar, three
   * font lines and 12 px. The left margin leaves room for a two-digit axis label. The width is
   * split into 11 equal bars, one per sum, and originX moves left by half the leftover pixels: a
   * 250 px chart gives 22 px bars, a remainder of 8 and a 4 px shift.
   */
  public DiceChart(GameState g,BitmapFont s)
  {
    super(0,0,320,240);
    game=g;
    font=s;
    // Bottom edge of the lowest legend row, just above the player bar.
    legendY=offsetY+height-CatanCanvas.getPlayerBarHeight()-3;
    int top=CatanCanvas.layout.getHeaderHeight()+offsetY+6;
    int bottom=CatanCanvas.getPlayerBarHeight()+3*font.lineHeight+12;
    int left=CatanCanvas.layout.getMarginLeft()+CatanCanvas.minidigits.stringWidth("12")+6;
    int right=CatanCanvas.layout.getMarginRight()+3;
    chartWidth=width-left-right;
    chartHeight=height-top-bottom;
    baseline=top+chartHeight;
    originX=left;
    barWidth=chartWidth/11;
    int rem=chartWidth%11;
    originX-=rem/2;
  }

  public final void refresh()
  {
    int[] rolls=game.getRollCounts();
    maxCount=0;
    total=0;
    // Roll counts are indexed by the sum itself, so only entries 2 to 12 are read.
    for (int i=2; i<=12; i++)
    {
      maxCount=Math.max(maxCount,rolls[i]);
      total+=rolls[i];
    }
    maxCountText=String.valueOf(maxCount);
    
    legend[0][0]=LocaleStrings.getString(186);
    legend[0][1]=String.valueOf(total);
    legend[1][0]=LocaleStrings.getString(187);
    legend[1][1]=String.valueOf(rolls[7]);
  }

  protected final void paintContent()
  {
    Graphics g=CatanCanvas.graphics;
    int[] rolls=game.getRollCounts();
    g.setColor(0xffffff);
    g.drawLine(originX,baseline-chartHeight,originX,baseline);
    g.drawLine(originX,baseline,originX+chartWidth,baseline);
    g.drawLine(originX,baseline-chartHeight,originX,baseline-chartHeight);
    int x=originX+barWidth/2;
    for (int label=0; label<LABELS.length; label++)
    {
      CatanCanvas.minidigits.drawString(g,LABELS[label],x+barWidth/2,baseline+2,Graphics.TOP|Graphics.HCENTER);
      x+=barWidth;
    }
    int dx=originX+barWidth/2;
    int tallestBar=0;
    // scale to whichever is taller: the expected frequencies or the most frequent roll
    if (total*6>=maxCount*36)
    {
      // With no rolls yet no bars are drawn, which also keeps total out of the divisor.
      if (total>0)
      {
        // In this branch no sum's share exceeds 6/36, so a share of 6/36 fills chartHeight. With
        // total 36, a sum rolled 6 times gets full height, and a weight of 6 gives a full-height
        // expected box. Multiplying before dividing keeps integer precision.
        for (int v=2; v<=12; v++)
        {
          int h=chartHeight*rolls[v]*36/6/total;
          int expectedHeight=chartHeight*GameState.diceSumWeights[v]/6;
          tallestBar=Math.max(tallestBar,h);
          g.setColor(0xffb71d);
          g.fillRect(dx-1,baseline-h,barWidth-3,h);
          g.setColor(0xffffff);
          g.drawRect(dx-1,baseline-expectedHeight,barWidth-4,expectedHeight);
          dx+=barWidth;
        }
      }
    }
    else if (maxCount>0)
    {
      // Otherwise the most frequent sum fills chartHeight and the expected boxes scale by
      // total/maxCount. With total 10 and maxCount 4, a sum rolled 4 times gets a full bar and
      // weight w gets a box of chartHeight*w*10/4/36.
      for (int v=2; v<=12; v++)
      {
        int h=chartHeight*rolls[v]/maxCount;
        int expectedHeight=chartHeight*GameState.diceSumWeights[v]*total/maxCount/36;
        tallestBar=Math.max(tallestBar,h);
        g.setColor(0xffb71d);
        g.fillRect(dx-1,baseline-h,barWidth-3,h);
        g.setColor(0xffffff);
        g.drawRect(dx-1,baseline-expectedHeight,barWidth-4,expectedHeight);

        dx+=barWidth;
      }
    }
    if (maxCount>0)
    {
      // The max label lines up with the top of the tallest bar actually drawn.
      CatanCanvas.minidigits.drawString(g,maxCountText,originX-2,baseline-tallestBar,Graphics.RIGHT|Graphics.VCENTER);
    }
    CatanCanvas.minidigits.drawString(g,"0",originX-2,baseline,Graphics.RIGHT|Graphics.VCENTER);
    // Rows are drawn upward from legendY, last row first and 1.25 line heights apart, so row 0
    // ends up on top.
    int ay=legendY;
    for (int i=legend.length-1; i>=0; i--)
    {
      font.drawString(g,legend[i][0],offsetX+CatanCanvas.layout.getMarginLeft(),ay,Graphics.BOTTOM|Graphics.LEFT);
      font.drawString(g,legend[i][1],offsetX+width-CatanCanvas.layout.getMarginRight(),ay,Graphics.BOTTOM|Graphics.RIGHT);
      ay-=font.lineHeight*5/4;
    }
  }
}

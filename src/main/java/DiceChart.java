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
  private final BitmapFont style;
  private String text;

  public DiceChart(GameState g,BitmapFont s)
  {
    super(0,0,320,240);
    game=g;
    style=s;
    legendY=offsetY+height-CatanCanvas.getPlayerBarHeight()-3;
    int top=CatanCanvas.layout.getHeaderHeight()+offsetY+6;
    int bottom=CatanCanvas.getPlayerBarHeight()+3*style.lineHeight+12;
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
    for (int i=2; i<=12; i++)
    {
      maxCount=Math.max(maxCount,rolls[i]);
      total+=rolls[i];
    }
    text=String.valueOf(maxCount);
    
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
    int globalMax=0;
    // scale to whichever is taller: the expected frequencies or the most frequent roll
    if (total*6>=maxCount*36)
    {
      if (total>0)
      {
        for (int v=2; v<=12; v++)
        {
          int h=chartHeight*rolls[v]*36/6/total;
          int threshold=chartHeight*GameState.diceSumWeights[v]/6;
          globalMax=Math.max(globalMax,h);
          g.setColor(0xffb71d);
          g.fillRect(dx-1,baseline-h,barWidth-3,h);
          g.setColor(0xffffff);
          g.drawRect(dx-1,baseline-threshold,barWidth-4,threshold);
          dx+=barWidth;
        }
      }
    }
    else if (maxCount>0)
    {
      for (int v=2; v<=12; v++)
      {
        int h=chartHeight*rolls[v]/maxCount;
        int threshold=chartHeight*GameState.diceSumWeights[v]*total/maxCount/36;
        globalMax=Math.max(globalMax,h);
        g.setColor(0xffb71d);
        g.fillRect(dx-1,baseline-h,barWidth-3,h);
        g.setColor(0xffffff);
        g.drawRect(dx-1,baseline-threshold,barWidth-4,threshold);

        dx+=barWidth;
      }
    }
    if (maxCount>0)
    {
      CatanCanvas.minidigits.drawString(g,text,originX-2,baseline-globalMax,Graphics.RIGHT|Graphics.VCENTER);
    }
    CatanCanvas.minidigits.drawString(g,"0",originX-2,baseline,Graphics.RIGHT|Graphics.VCENTER);
    int ay=legendY;
    for (int i=legend.length-1; i>=0; i--)
    {
      style.drawString(g,legend[i][0],offsetX+CatanCanvas.layout.getMarginLeft(),ay,Graphics.BOTTOM|Graphics.LEFT);
      style.drawString(g,legend[i][1],offsetX+width-CatanCanvas.layout.getMarginRight(),ay,Graphics.BOTTOM|Graphics.RIGHT);
      ay-=style.lineHeight*5/4;
    }
  }
}

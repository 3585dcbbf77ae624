import javax.microedition.lcdui.Graphics;

public final class SetupScreen2 extends BaseScene
{
  private final int playerIndex;
  private NullScene[] slots;
  private Panel menuA,menuB;

  public SetupScreen2(int index)
  {
    super(true);
    playerIndex=index;
  }

  public final void back()
  {
    super.back();
    closeMenus();
  }
  public final void closeMenus()
  {
    if (menuB!=null) menuB.close();
    if (menuA!=null) menuA.close();
  }
  public final void update()
  {
    if (menuA!=null && menuA.isShown())
    {
      if (KeyHandler.isJustPressed(9))
      {
        menuA.close();
        CatanCanvas.setRightSlot(-1);
        CatanCanvas.setLeftSlot(-1);
        SceneController.resetScreen(false);
      }
      else if (KeyHandler.isJustPressed(10))
      {
        menuA.close();
        CatanCanvas.setRightSlot(1);
        CatanCanvas.setLeftSlot(-1);
      }
    }
    else
    {
      if (KeyHandler.isJustPressed(10))
      {
        menuA=MapScreen.createPanel(LocaleStrings.getString(83),LocaleStrings.getString(84),3);
        menuA.open();
        CatanCanvas.setLeftSlot(0);
        CatanCanvas.setRightSlot(1);
      }
      else SceneController.getNavigator().handleInput();
    }
  }

  public final void tick()
  {
    // a remote player's wait (NullScene) still queued when that player's turn has ended or a newer wait follows
    if (slots==null && playerIndex<6 && (SceneController.getActivePlayer().getId()!=playerIndex
        || ((NullScene)SceneController.getGame().getPlayer(playerIndex)).waiting!=this)) back();
  }

  public final void setSlots(NullScene[] targets) { slots=targets; }

  public final void removeSlot(NullScene target)
  {
    boolean found=false;
    for (int i=0; i<slots.length; i++)
    {
      if (slots[i]==target) { slots[i]=null; found=true; break; }
    }
    Check.check(found);
    int remaining=1;
    for (int i=0; i<slots.length; i++) remaining&=slots[i]==null?1:0;
    if (remaining!=0) back();
  }

  public final void onShow()
  {
    if (playerIndex==6)
    {
      menuB=MapScreen.createPanel(LocaleStrings.getString(109),LocaleStrings.getString(110),3);
      menuB.open();
    }
    CatanCanvas.setLeftSlot(-1);
    CatanCanvas.setRightSlot(1);
  }
  public final void onExit() {}
  public final void onEnter()
  {
    CatanCanvas.font.drawString(CatanCanvas.graphics,LocaleStrings.getString(111),160,240-CatanCanvas.getPlayerBarHeight()-1,Graphics.BOTTOM|Graphics.HCENTER);
  }
}

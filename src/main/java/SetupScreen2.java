/*
 * Scene that stays current until one of three exits. tick leaves when it no longer matches the
 * active player's wait. removeWaiting leaves once every player in the list given to setWaitingFor
 * has been removed. A quit confirmation opened with key 10 either leaves the game or closes again.
 * Index 6 also opens a start panel when shown.
 */
import javax.microedition.lcdui.Graphics;

public final class SetupScreen2 extends BaseScene
{
  private final int playerIndex;
  private NullScene[] waitingFor;
  private Panel quitPanel,startPanel;

  public SetupScreen2(int index)
  {
    super(true);
    playerIndex=index;
  }

  /**
   * Menus are closed after the base back, so both panels close whenever the scene is left.
   */
  public final void back()
  {
    super.back();
    closeMenus();
  }
  public final void closeMenus()
  {
    if (startPanel!=null) startPanel.close();
    if (quitPanel!=null) quitPanel.close();
  }
  public final void update()
  {
    // While the quit panel is open, key 9 leaves the game and key 10 closes the panel and restores
    // the soft keys. All other input is ignored until then.
    if (quitPanel!=null && quitPanel.isShown())
    {
      if (KeyHandler.isJustPressed(9))
      {
        quitPanel.close();
        CatanCanvas.setRightSlot(-1);
        CatanCanvas.setLeftSlot(-1);
        SceneController.leaveGame(false);
      }
      else if (KeyHandler.isJustPressed(10))
      {
        quitPanel.close();
        CatanCanvas.setRightSlot(1);
        CatanCanvas.setLeftSlot(-1);
      }
    }
    else
    {
      if (KeyHandler.isJustPressed(10))
      {
        quitPanel=MapScreen.createPanel(LocaleStrings.getString(83),LocaleStrings.getString(84),3);
        quitPanel.open();
        CatanCanvas.setLeftSlot(0);
        CatanCanvas.setRightSlot(1);
      }
      else SceneController.getNavigator().handleInput();
    }
  }

  /**
   * Applies only when no wait list is set and playerIndex is below 6. The player at that index
   * must be a NullScene for the cast.
   */
  public final void tick()
  {
    // a remote player's wait (NullScene) still queued when that player's turn has ended or a newer wait follows
    if (waitingFor==null && playerIndex<6 && (SceneController.getActivePlayer().getId()!=playerIndex
        || ((NullScene)SceneController.getGame().getPlayer(playerIndex)).waiting!=this)) back();
  }

  public final void setWaitingFor(NullScene[] players) { waitingFor=players; }

  /**
   * Requires setWaitingFor first, and Check.check asserts that the player was listed. The AND over
   * all entries leaves allDone at 1 only when every slot is null: with two waited players, the
   * first removal keeps the scene and the second calls back. The list stays non-null afterwards,
   * so tick's own exit no longer applies.
   */
  public final void removeWaiting(NullScene player)
  {
    boolean found=false;
    for (int i=0; i<waitingFor.length; i++)
    {
      if (waitingFor[i]==player) { waitingFor[i]=null; found=true; break; }
    }
    Check.check(found);
    int allDone=1;
    for (int i=0; i<waitingFor.length; i++) allDone&=waitingFor[i]==null?1:0;
    if (allDone!=0) back();
  }

  public final void onShow()
  {
    if (playerIndex==6)
    {
      startPanel=MapScreen.createPanel(LocaleStrings.getString(109),LocaleStrings.getString(110),3);
      startPanel.open();
    }
    CatanCanvas.setLeftSlot(-1);
    CatanCanvas.setRightSlot(1);
  }
  public final void onExit() {}
  public final void draw()
  {
    // The string is centred one pixel above the player bar.
    CatanCanvas.font.drawString(CatanCanvas.graphics,LocaleStrings.getString(111),160,240-CatanCanvas.getPlayerBarHeight()-1,Graphics.BOTTOM|Graphics.HCENTER);
  }
}

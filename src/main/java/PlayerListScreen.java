/*
 * Opens a floating panel listing the player's log messages, or one placeholder line when the log
 * is empty. Key 10 sends the knight action, re-queues this scene and leaves. Keys 9 or 4 close the
 * panel and send a roll without calling back.
 */
import java.util.Vector;

public final class PlayerListScreen extends BaseScene
{
  private boolean knightPlayable;
  private Panel menu;

  public PlayerListScreen(Unit unit) { super(unit,true); }

  public final void onShow()
  {
    // Computed on each show from dev card kind 4 and canPlayCard. It gates key 10 and decides
    // whether the right soft key offers slot 7.
    knightPlayable=player.hasDevCard(4) && player.canPlayCard();
    CatanCanvas.setSlots(6,knightPlayable?7:-1);
    menu=Panel.createFloating(LocaleStrings.getString(20),160,120,304,3,CatanCanvas.layout);
    Vector messages;
    int count;
    if ((count=(messages=player.getLog()).size())==0)
    {
      menu.addItem(MenuItem.createLabel(LocaleStrings.getString(21)));
    }
    else
    {
      for (int i=0; i<count; i++)
      {
        String msg=(String)messages.elementAt(i);
        menu.addItem(MenuItem.createLabel(msg));
      }
    }
    menu.open();
  }

  public final void back() { menu.close(); super.back(); }

  public final void update()
  {
    if (menu.isShown())
    {
      if (KeyHandler.isJustPressed(10) && knightPlayable)
      {
        SceneController.sendKnight(player);
        SceneController.enqueueDialog(this);
        back();
      }
      else if ((KeyHandler.isJustPressed(9) || KeyHandler.isJustPressed(4)))
      {
        menu.close();
        SceneController.sendRoll(player);
      }
      else menu.handleInput();
    }
  }

  public final void draw() {}
}

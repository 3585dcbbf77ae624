/*
 * Builds and drives a pre-match menu: a start item followed by one entry per roster unit of kind
 * 2, taken either from a given roster or from a saved GameState's players. setOption updates an
 * entry's text by slot, and onKey starts the match with the roster and the saved game once the
 * start item is chosen. For a fresh roster the saved game is null. Key 10 leaves and switches the
 * canvas to state 5.
 */
import java.util.Vector;

public final class PlayerSelectMenu
{
  private Vector players;
  private Panel menu;
  private MenuItem[] options;
  private MenuItem startItem;
  private final GameState game;
  private final boolean reload;

  public PlayerSelectMenu(Vector roster)
  {
    players=roster;
    game=null;
    reload=false;
    buildMenu(players);
  }
  public PlayerSelectMenu(GameState savedGame)
  {
    game=savedGame;
    players=game.getPlayers();
    reload=true;
    buildMenu(players);
  }

/**
 * options is sized by filterRemotePlayers but filled in roster order from units of kind 2, so both
 * must count the same units. Entries show a generic label for a fresh roster, and the unit's name
 * wrapped in string 28 when reloading.
 */
private void buildMenu(Vector roster)
{
    menu=new Panel(LocaleStrings.getString(106),160,120,3,CatanCanvas.layout);
    startItem=MenuItem.createImageItem(null,LocaleStrings.getString(108));
    // Start stays disabled until setEnabled(true) is called from outside this class.
    startItem.enabled=false;
    menu.addItem(startItem);
    Vector filtered=SetupScreen.filterRemotePlayers(roster);
    options=new MenuItem[filtered.size()];
    int idx=0;
    for (int i=0; i<roster.size(); i++)
    {
      Unit unit=(Unit)roster.elementAt(i);
      if (unit.getKind()==2)
      {
        String label;
        if (reload)
        {
          label=LocaleStrings.wrapString(28,unit.getName());
        }
        else
        {
          label=LocaleStrings.getString(107);
        }
        options[idx]=MenuItem.createImageItem(null,label);
        menu.addItem(options[idx]);
        idx++;
      }
    }
  }

  public final void hide()
  {
    if (menu!=null) menu.close();
  }

  public final void show()
  {
    CatanCanvas.setLeftSlot(-1);
    CatanCanvas.setRightSlot(1);
    menu.open();
  }

  public final void onKey()
  {
    if (KeyHandler.isJustPressed(10))
    {
      menu.close();
      SceneController.connection.sendLeaveAndWait();
      CatanCanvas.setState(5);
    }
    else if (menu.handleInput())
    {
      MenuItem sel=menu.getSelectedItem();
      if (sel==startItem)
      {
        menu.close();
        CatanCanvas.startMatch(players,game);
      }
    }
    else
    {
      // The left soft key offers slot 0 only while the selected item is the enabled start item.
      if (menu.getSelectedItem()==startItem) CatanCanvas.setLeftSlot(startItem.enabled?0:-1);
      else CatanCanvas.setLeftSlot(-1);
    }
  }

  /**
   * slot is both the index into options and the device slot that findPlayer searches, so entries
   * must follow device-slot order. When reloading, a unit with that device slot must exist. A null
   * name restores the default label and disables start. For a fresh roster it also sets the
   * matching unit's device slot and id to -10.
   */
  public final void setOption(String name,int slot)
  {
    if (reload)
    {
      String opponentName=findPlayer(slot).getName();
      options[slot].text=name!=null?name:LocaleStrings.wrapString(28,opponentName);
    }
    else options[slot].text=name!=null?name:LocaleStrings.getString(107);
    Unit opponent;
    if (name==null && !reload && (opponent=findPlayer(slot))!=null)
    {
      opponent.setDeviceSlot(-10);
      opponent.setId(-10);
    }
    if (name==null) setEnabled(false);
    menu.layout();
  }

  private Unit findPlayer(int slot)
  {
    for (int i=0; i<players.size(); i++)
    {
      Unit unit=(Unit)players.elementAt(i);
      if (unit.getDeviceSlot()==slot) return unit;
    }
    return null;
  }

  public final void setEnabled(boolean enabled) { startItem.enabled=enabled; }
}

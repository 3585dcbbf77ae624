import java.util.Vector;

public final class PlayerSelectMenu
{
  private Vector players;
  private Panel menu;
  private MenuItem[] options;
  private MenuItem selected;
  private final GameState board;
  private final boolean isBoardMode;

  public PlayerSelectMenu(Vector roster)
  {
    players=roster;
    board=null;
    isBoardMode=false;
    buildMenu(players);
  }
  public PlayerSelectMenu(GameState g)
  {
    board=g;
    players=board.getPlayers();
    isBoardMode=true;
    buildMenu(players);
  }

private void buildMenu(Vector roster)
{
    menu=new Panel(LocaleStrings.getString(106),160,120,3,CatanCanvas.layout);
    selected=MenuItem.createImageItem(null,LocaleStrings.getString(108));
    selected.visible=false;
    menu.addItem(selected);
    Vector filtered=SetupScreen.filterByKind(roster);
    options=new MenuItem[filtered.size()];
    int idx=0;
    for (int i=0; i<roster.size(); i++)
    {
      Unit p=(Unit)roster.elementAt(i);
      if (p.getKind()==2)
      {
        String label;
        if (isBoardMode)
        {
          label=LocaleStrings.wrapString(28,p.getName());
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
      SceneController.connection.awaitReplies();
      CatanCanvas.setState(5);
    }
    else if (menu.handleInput())
    {
      MenuItem sel=menu.getSelectedItem();
      if (sel==selected)
      {
        menu.close();
        CatanCanvas.startMatch(players,board);
      }
    }
    else
    {
      if (menu.getSelectedItem()==selected) CatanCanvas.setLeftSlot(selected.visible?0:-1);
      else CatanCanvas.setLeftSlot(-1);
    }
  }

  public final void setOption(String name,int slot)
  {
    if (isBoardMode)
    {
      String opponentName=findPlayer(slot).getName();
      options[slot].text=name!=null?name:LocaleStrings.wrapString(28,opponentName);
    }
    else options[slot].text=name!=null?name:LocaleStrings.getString(107);
    Unit opponent;
    if (name==null && !isBoardMode && (opponent=findPlayer(slot))!=null)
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
      Unit p=(Unit)players.elementAt(i);
      if (p.getDeviceSlot()==slot) return p;
    }
    return null;
  }

  public final void setEnabled(boolean state) { selected.visible=state; }
}

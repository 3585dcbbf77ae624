public final class PlayScreen extends BaseScene
{
  private final TableView sound=SceneController.getUnitSelector();
  private final SlotSelectView input=SceneController.getInputHandler();
  private final MainMenu2 board;

  public PlayScreen(Unit n,MainMenu2 v) { super(n,false); board=v; }

  public final void onShow()
  {
    input.setPlayerTotals(player);
    CatanCanvas.setSlots(2,3);
  }

  public final void update()
  {
    if (KeyHandler.isJustPressed(10))
    {
      SceneController.prependDialog(board);
      back();
    }
    else if (KeyHandler.isJustPressed(23) && board.isEndTurnEnabled()) { back(); }
    else if (KeyHandler.isJustPressed(4) || KeyHandler.isJustPressed(9))
    {
      int amount=input.getTotalSpent();
      if (amount!=input.getTotalGained() || amount<=0)
      {
        CatanCanvas.showMessage(LocaleStrings.getString(2),LocaleStrings.getString(171));
        return;
      }
      SceneController.sendSplitTransfer(player,input.getSpent(),player,null,true);
      SceneController.sendSplitTransfer(player,input.getBonus(),null,player,false);
      if (!SceneController.isAutomated()) SceneController.prependDialog(this);
      back();
    }
    else
    {
      input.handleInput();
      int cost=input.getTotalSpent();
      if (cost==input.getTotalGained() && cost>0) { CatanCanvas.setLeftSlot(0); }
      else CatanCanvas.setLeftSlot(2);
    }
  }

  protected final void onEnter()
  {
    input.render();
    input.drawTitle(LocaleStrings.getString(55));
    input.drawCenteredImage(TableView.getDeselectIcon());
    input.drawAll();
    CatanCanvas.drawPlayerBar(player.getId());
    sound.drawActions(player);
  }
}

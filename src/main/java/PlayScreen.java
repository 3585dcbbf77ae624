/**
 * Scene where a player picks amounts to spend and to gain in the shared resource panel. Confirm
 * keys 4 or 9 are accepted only when the spent and gained totals are equal and positive; otherwise
 * a message is shown. On acceptance it sends two split transfers, spent amounts first and gained
 * amounts second, re-queues itself unless in the tutorial, and goes back. Key 10 re-queues the
 * parent before leaving, and key 23 leaves only when the parent allows ending the turn.
 */
public final class PlayScreen extends BaseScene
{
  private final TableView table=SceneController.getTableView();
  private final SlotSelectView picker=SceneController.getResourcePanel();
  private final MainMenu2 parent;

  public PlayScreen(Unit unit,MainMenu2 parent) { super(unit,false); this.parent=parent; }

  public final void onShow()
  {
    picker.setPlayerTotals(player);
    CatanCanvas.setSlots(2,3);
  }

  public final void update()
  {
    if (KeyHandler.isJustPressed(10))
    {
      SceneController.prependDialog(parent);
      back();
    }
    else if (KeyHandler.isJustPressed(23) && parent.isEndTurnEnabled()) { back(); }
    else if (KeyHandler.isJustPressed(4) || KeyHandler.isJustPressed(9))
    {
      int amount=picker.getTotalSpent();
      if (amount!=picker.getTotalGained() || amount<=0)
      {
        CatanCanvas.showMessage(LocaleStrings.getString(2),LocaleStrings.getString(171));
        return;
      }
      SceneController.sendSplitTransfer(player,picker.getSpent(),player,null,true);
      SceneController.sendSplitTransfer(player,picker.getGained(),null,player,false);
      if (!SceneController.isTutorial()) SceneController.prependDialog(this);
      back();
    }
    else
    {
      picker.handleInput();
      int cost=picker.getTotalSpent();
      if (cost==picker.getTotalGained() && cost>0) { CatanCanvas.setLeftSlot(0); }
      else CatanCanvas.setLeftSlot(2);
    }
  }

  protected final void draw()
  {
    picker.render();
    picker.drawTitle(LocaleStrings.getString(55));
    picker.drawCenteredImage(TableView.getDeselectIcon());
    picker.drawAll();
    CatanCanvas.drawPlayerBar(player.getId());
    table.drawActions(player);
  }
}

public final class DiscardPrompt extends BaseScene
{
   private final TableView gameState = SceneController.getUnitSelector();
   private final SlotSelectView gameView = SceneController.getInputHandler();
   private final int required;
   private int remaining;
   private String message;
   private int selection = 0;
   
   public DiscardPrompt(Unit player, int cards)
   {
      super(player, false);
      this.required = cards;
      this.remaining = this.required;
      this.buildMessage();
   }
   
   private void buildMessage()
   {
      switch (this.remaining)
      {
         case 0:
            this.message = LocaleStrings.getString(28);
            break;
         default:
            this.message = LocaleStrings.wrapString(22, String.valueOf(this.remaining));
      }
   }
   
   public final void onShow()
   {
      this.gameView.setMaxSpend(this.player, this.required);
      this.gameView.setSelected(this.selection);
      CatanCanvas.setSlots(-1, 8);
   }

   public final void update()
   {
      if (KeyHandler.isJustPressed(10))
      {
         this.selection = this.gameView.getSelected();
         onShow();
         return;
      }
      if (KeyHandler.isJustPressed(4) || KeyHandler.isJustPressed(9))
      {
         if (this.required == this.gameView.getTotalSpent())
         {
            SceneController.sendDiscard(this.player, this.gameView.getSpent());
            back();
         }
         return;
      }
      this.gameView.handleInput();
      if (this.remaining != this.required - this.gameView.getTotalSpent())
      {
         this.remaining = this.required - this.gameView.getTotalSpent();
         this.buildMessage();
         if (this.remaining == 0)
         {
            CatanCanvas.setLeftSlot(0);
         }
         else
         {
            CatanCanvas.setLeftSlot(-1);
         }
      }
   }
   
   public final void onEnter()
   {
      this.gameView.render();
      this.gameView.drawTitle(LocaleStrings.getString(3));
      this.gameView.drawCenteredImage(TableView.getSelectIcon());
      this.gameView.drawAll();
      this.gameView.drawSubtitle(this.message);
      CatanCanvas.drawPlayerBar(this.player.getId());
      this.gameState.drawActions(this.player);
   }
}

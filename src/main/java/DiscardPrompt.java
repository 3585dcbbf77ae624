public final class DiscardPrompt extends PlayerScreen
{
   private final TableView gameState = SceneController.getUnitSelector();
   private final ResourcePicker gameView = SceneController.getInputHandler();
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
            this.message = TextStore.getString(28);
            break;
         default:
            this.message = TextStore.wrapString(22, String.valueOf(this.remaining));
      }
   }
   
   public final void send()
   {
      this.gameView.setMaxSpend(this.player, this.required);
      this.gameView.setSelected(this.selection);
      MainCanvas.setSlots(-1, 8);
   }

   public final void handleState()
   {
      if (InputState.isJustPressed(10))
      {
         this.selection = this.gameView.getSelected();
         send();
         return;
      }
      if (InputState.isJustPressed(4) || InputState.isJustPressed(9))
      {
         if (this.required == this.gameView.getTotalSpent())
         {
            SceneController.sendUnitCounter(this.player, this.gameView.getSpent());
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
            MainCanvas.setLeftSlot(0);
         }
         else
         {
            MainCanvas.setLeftSlot(-1);
         }
      }
   }
   
   public final void onEnter()
   {
      this.gameView.reset();
      this.gameView.drawTitle(TextStore.getString(3));
      this.gameView.drawCenteredImage(TableView.getSelectIcon());
      this.gameView.drawAll();
      this.gameView.drawSubtitle(this.message);
      MainCanvas.drawPlayerBar(this.player.getId());
      this.gameState.drawActions(this.player);
   }
}

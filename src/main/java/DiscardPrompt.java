/**
 * Lets the player choose exactly `required` resource cards to discard, using the shared
 * SlotSelectView picker. The constructor fixes the count and builds the prompt text. onShow caps
 * the picker for this player and restores the saved selection. update handles keys, keeps the
 * remaining count and prompt in step with the picker, and on confirmation sends the picks through
 * SceneController before leaving. draw paints the picker, the prompt, the player bar and the
 * action bar.
 */
public final class DiscardPrompt extends BaseScene
{
   private final TableView table = SceneController.getTableView();
   private final SlotSelectView picker = SceneController.getResourcePanel();
   private final int required;
   /**
    * Always equals required minus the picker's total spent. It is recomputed only when that
    * difference changes.
    */
   private int remaining;
   private String message;
   /**
    * Picker selection saved when key 10 is pressed, so that onShow can restore it.
    */
   private int selection = 0;
   
   public DiscardPrompt(Unit player, int count)
   {
      super(player, false);
      this.required = count;
      this.remaining = this.required;
      this.buildMessage();
   }
   
   /**
    * Zero remaining gets a fixed string, 28. Any other count is inserted into string 22.
    */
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
      this.picker.setMaxSpend(this.player, this.required);
      this.picker.setSelected(this.selection);
      CatanCanvas.setSlots(-1, 8);
   }

   public final void update()
   {
      if (KeyHandler.isJustPressed(10))
      {
         this.selection = this.picker.getSelected();
         onShow();
         return;
      }
      if (KeyHandler.isJustPressed(4) || KeyHandler.isJustPressed(9))
      {
         // Confirmation succeeds only when exactly the required number of cards is picked.
         // Otherwise keys 4 and 9 are swallowed and nothing is sent.
         if (this.required == this.picker.getTotalSpent())
         {
            SceneController.sendDiscard(this.player, this.picker.getSpent());
            back();
         }
         return;
      }
      this.picker.handleInput();
      // For example, with required 4 and 3 picked, remaining becomes 1 and the message is rebuilt.
      // At 0 the left slot is set to 0, otherwise to -1.
      if (this.remaining != this.required - this.picker.getTotalSpent())
      {
         this.remaining = this.required - this.picker.getTotalSpent();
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
   
   public final void draw()
   {
      this.picker.render();
      this.picker.drawTitle(LocaleStrings.getString(3));
      this.picker.drawCenteredImage(TableView.getSelectIcon());
      this.picker.drawAll();
      this.picker.drawSubtitle(this.message);
      CatanCanvas.drawPlayerBar(this.player.getId());
      this.table.drawActions(this.player);
   }
}

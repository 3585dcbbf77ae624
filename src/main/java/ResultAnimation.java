/*
 * Animates resource icons moving between two table seats and applies the transfer when the timed
 * state finishes. A missing source or target uses the screen point (160, 120), lengthens the
 * duration from 2000 to 3000, and draws a center icon: the select icon when notifyPlayers is true,
 * otherwise the deselect icon. start fixes the endpoints and builds the icon and label lists that
 * draw uses. finish moves the resources and can log a message before finishing the base timed
 * state.
 */
import javax.microedition.lcdui.Image;

public final class ResultAnimation extends TimedState
{

    public ResultAnimation(int data[], Unit source, Unit target, boolean showTypes, boolean notifyPlayers)
    {
        super(source == null || target == null ? 3000L : 2000L);
        table = SceneController.getTableView();
        this.source = source;
        this.target = target;
        amounts = data;
        this.showTypes = showTypes;
        this.notifyPlayers = notifyPlayers;
        if(source == null || target == null)
            image = notifyPlayers ? TableView.getSelectIcon() : TableView.getDeselectIcon();
        else
            image = null;
    }

    public final void start()
    {
        super.start();
        if(source != null)
        {
            startX = table.getSeatX(source);
            startY = table.getSeatY(source);
        } else
        {
            startX = 160;
            startY = 120;
        }
        if(target != null)
        {
            endX = table.getSeatX(target);
            endY = table.getSeatY(target);
        } else
        {
            endX = 160;
            endY = 120;
        }
        // With showTypes, each resource index that has a positive amount gets its own icon,
        // labelled only when the amount is not 1. For example, amounts {2, 0, 1} give icons {0, 2}
        // and labels {"2", null}.
        if(showTypes)
        {
            int total = 0;
            int i = 0;
            for(i = 0; i < amounts.length; i++)
                if(amounts[i] > 0)
                    total++;

            icons = new int[total];
            labels = new String[total];
            int last = 0;
            for(i = 0; i < amounts.length; i++)
                if(amounts[i] > 0)
                {
                    icons[last] = i;
                    if(amounts[i] != 1)
                        labels[last] = Integer.toString(amounts[i]);
                    last++;
                }

        } else
        {
            // Otherwise a single icon 5 stands for the whole transfer, labelled with the total.
            // For example, {2, 0, 1} gives "3", and a total of 1 gets no label.
            icons = new int[1];
            labels = new String[1];
            icons[0] = 5;
            int total = ArrayUtil.sum(amounts);
            if(total != 1)
                labels[0] = Integer.toString(total);
        }
    }

    protected final void draw()
    {
        if(image != null)
            CatanCanvas.graphics.drawImage(image, 160, 120, 3);
        // Each icon starts 200 later than the one before, so the travel time is shortened by (n -
        // 1) * 200 so that the last icon arrives at the full duration. With duration 2000 and 3
        // icons, each icon travels for 1600, and icon 2 starts at 400 and arrives at 2000.
        long duration = this.duration - (long)(icons.length - 1) * 200L;
        // Icons are drawn from last to first, so icon 0 ends up on top.
        for(int index = icons.length - 1; index >= 0; index--)
        {
            long curTime = Math.min(duration, Math.max(0L, elapsed - (long)(index * 200)));
            long t = ArrayUtil.easeCubic(curTime, duration);
            // The position blends start and end by the eased time over the travel time; t = 0
            // gives the start point and t = duration gives the end point.
            int x = (int)(endX * t / duration + startX * (duration - t) / duration);
            int y = (int)(endY * t / duration + startY * (duration - t) / duration);
            CatanCanvas.graphics.drawImage(TableView.getResourceIcon(icons[index]), x, y, 3);
            if(labels[index] != null)
                CatanCanvas.font.drawString(CatanCanvas.graphics, labels[index], x, y, 17);
        }

    }

    public final void finish()
    {
        if(source != null)
            source.subtractResources(amounts);
        if(target != null)
            target.addResources(amounts);
        // Only a transfer with a source and no target, with notifyPlayers set, adds a log entry
        // for every player. The entry is message 3 built from the source name and the summed
        // amount.
        if(source != null && target == null && notifyPlayers)
            for(int i = 0; i < SceneController.getGame().getPlayerCount(); i++)
                SceneController.getGame().getPlayer(i).addLog(LocaleStrings.buildMessage(3, new String[] {
                    source.getName(), (new StringBuffer()).append("").append(ArrayUtil.sum(amounts)).toString()
                }));

        // The base finish runs only after the resources have been applied.
        super.finish();
    }

    private final TableView table;
    private final Unit source;
    private final Unit target;
    private final int amounts[];
    private final boolean showTypes;
    private final Image image;
    private final boolean notifyPlayers;
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private int icons[];
    private String labels[];
}

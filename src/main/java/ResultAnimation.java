import javax.microedition.lcdui.Image;

public final class ResultAnimation extends TimedState
{

    public ResultAnimation(int data[], Unit source, Unit target, boolean useText, boolean immediate)
    {
        super(source == null || target == null ? 3000L : 2000L);
        screenInfo = SceneController.getUnitSelector();
        fromTarget = source;
        toTarget = target;
        amounts = data;
        labelled = useText;
        notifyPlayers = immediate;
        if(fromTarget == null || toTarget == null)
            image = immediate ? TableView.getSelectIcon() : TableView.getDeselectIcon();
        else
            image = null;
    }

    public final void start()
    {
        super.start();
        if(fromTarget != null)
        {
            startX = screenInfo.getSeatX(fromTarget);
            startY = screenInfo.getSeatY(fromTarget);
        } else
        {
            startX = 160;
            startY = 120;
        }
        if(toTarget != null)
        {
            endX = screenInfo.getSeatX(toTarget);
            endY = screenInfo.getSeatY(toTarget);
        } else
        {
            endX = 160;
            endY = 120;
        }
        if(labelled)
        {
            int total = 0;
            int i = 0;
            for(i = 0; i < amounts.length; i++)
                if(amounts[i] > 0)
                    total++;

            frames = new int[total];
            labels = new String[total];
            int last = 0;
            for(i = 0; i < amounts.length; i++)
                if(amounts[i] > 0)
                {
                    frames[last] = i;
                    if(amounts[i] != 1)
                        labels[last] = Integer.toString(amounts[i]);
                    last++;
                }

        } else
        {
            frames = new int[1];
            labels = new String[1];
            frames[0] = 5;
            int total = ArrayUtil.sum(amounts);
            if(total != 1)
                labels[0] = Integer.toString(total);
        }
    }

    protected final void onEnter()
    {
        if(image != null)
            CatanCanvas.graphics.drawImage(image, 160, 120, 3);
        long duration = this.duration - (long)(frames.length - 1) * 200L;
        for(int index = frames.length - 1; index >= 0; index--)
        {
            long curTime = Math.min(duration, Math.max(0L, elapsed - (long)(index * 200)));
            long t = ArrayUtil.easeCubic(curTime, duration);
            int x = (int)(endX * t / duration + startX * (duration - t) / duration);
            int y = (int)(endY * t / duration + startY * (duration - t) / duration);
            CatanCanvas.graphics.drawImage(TableView.getPlayerIcon(frames[index]), x, y, 3);
            if(labels[index] != null)
                CatanCanvas.font.drawString(CatanCanvas.graphics, labels[index], x, y, 17);
        }

    }

    public final void finish()
    {
        if(fromTarget != null)
            fromTarget.subtractResources(amounts);
        if(toTarget != null)
            toTarget.addResources(amounts);
        if(fromTarget != null && toTarget == null && notifyPlayers)
            for(int i = 0; i < SceneController.getGame().getPlayerCount(); i++)
                SceneController.getGame().getPlayer(i).addLog(LocaleStrings.buildMessage(3, new String[] {
                    fromTarget.getName(), (new StringBuffer()).append("").append(ArrayUtil.sum(amounts)).toString()
                }));

        super.finish();
    }

    private final TableView screenInfo;
    private final Unit fromTarget;
    private final Unit toTarget;
    private final int amounts[];
    private final boolean labelled;
    private final Image image;
    private final boolean notifyPlayers;
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private int frames[];
    private String labels[];
}

/**
 * Throws a GameError with the message "failed" whenever the given condition is false.
 */
public final class Check
{

    public Check()
    {
    }

    public static void check(boolean value)
    {
        if(!value)
            throw new GameError("failed");
        else
            return;
    }
}

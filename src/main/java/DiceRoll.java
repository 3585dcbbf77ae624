/**
 * Lookup of every ordered pair of die faces by their sum, so a roll can be shown for a total that
 * is already fixed.
 */
public final class DiceRoll
{
    /**
     * Row k holds the pairs adding up to k, flattened as first,second. Rows 0 and 1 are empty, so
     * only 2..12 can be picked.
     */
    private static int[][] pairTable = {
            new int[0], new int[0], { 1, 1 },
            { 1, 2, 2, 1 }, { 1, 3, 2, 2, 3, 1 },
            { 1, 4, 2, 3, 3, 2, 4, 1 },
            { 1, 5, 2, 4, 3, 3, 4, 2, 5, 1 },
            { 1, 6, 2, 5, 3, 4, 4, 3, 5, 2, 6, 1 },
            { 2, 6, 3, 5, 4, 4, 5, 3, 6, 2 },
            { 3, 6, 4, 5, 5, 4, 6, 3 }, { 4, 6, 5, 5, 6, 4 },
            { 5, 6, 6, 5 }, { 6, 6 }
        };
    public final int firstDie;
    public final int secondDie;
    public final int sum;

    /**
     * Cached string form of the sum.
     */
    public final String sumText;

    /**
     * Returns a random pair of die faces from the lookup table that add up
     * to the given total.
     */
    public static DiceRoll pick(int target)
    {
        int n = pairTable[target].length;
        // Picks a pair, not a face. For 4 the row {1,3,2,2,3,1} has n = 6, which gives 3 pairs.
        int pair = GameState.random.nextInt(n / 2);
        int first = pairTable[target][pair * 2];
        int second = pairTable[target][(pair * 2) + 1];

        return new DiceRoll(first, second);
    }

    public DiceRoll(int first, int second)
    {
        this.firstDie = first;
        this.secondDie = second;
        this.sum = first + second;
        this.sumText = String.valueOf(this.sum);
    }
}

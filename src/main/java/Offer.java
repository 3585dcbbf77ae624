import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A trade proposal between players, or the answer to one.
 * The first array holds the cards the owner gets, the second the cards the owner gives.
 * The callers read the two arrays from their own side, under three pairs of names:
 * offered/costs/gain = what the owner gets, requested/gains/cost = what the owner gives.
 * An offer without data is a refusal.
 */
public final class Offer {

	public final Unit owner;

	/** cards the owner gets */
	public final int[] offered;
	public final int[] costs;
	public final int[] gain;

	/** cards the owner gives */
	public final int[] requested;
	public final int[] gains;
	public final int[] cost;

	/** the numbers shown for each kind, null where the count is 0 */
	public final String[] offeredTexts;
	public final String[] requestedTexts;

	/** number of cards the owner gets, and gives */
	public final int getsCount;
	public final int givesCount;

	public Offer(Unit owner, int[] gets, int[] gives) {
		this.owner = owner;
		// copies: the screens pass their own arrays, which they clear for the next trade
		this.offered = this.costs = this.gain = ArrayUtil.copyArray(gets);
		this.requested = this.gains = this.cost = ArrayUtil.copyArray(gives);
		this.offeredTexts = toTexts(gets);
		this.requestedTexts = toTexts(gives);
		// The counts are taken from the arrays passed in, which match the copies when the offer is
		// built.
		this.getsCount = ArrayUtil.sum(gets);
		this.givesCount = ArrayUtil.sum(gives);
	}

	/** a refusal */
	public Offer(Unit owner) {
		this.owner = owner;
		this.offered = this.costs = this.gain = null;
		this.requested = this.gains = this.cost = null;
		this.offeredTexts = null;
		this.requestedTexts = null;
		this.getsCount = 0;
		this.givesCount = 0;
	}

	private static String[] toTexts(int[] values) {
		String[] texts = new String[values.length];
		for (int i = 0; i < values.length; i++)
			texts[i] = values[i] > 0 ? String.valueOf(values[i]) : null;
		return texts;
	}

	public final boolean hasData() {
		return offered != null;
	}

	/** true when the other offer is the mirror of this one: what one gets the other gives */
	public final boolean matches(Offer other) {
		if (!hasData() || !other.hasData())
			return false;
		// Five card kinds: both arrays must have at least five entries.
		for (int i = 0; i < 5; i++) {
			// Example: getting {1,0,0,0,0} for {0,2,0,0,0} matches the other side getting
			// {0,2,0,0,0} for {1,0,0,0,0}.
			if (offered[i] != other.requested[i] || requested[i] != other.offered[i])
				return false;
		}
		return true;
	}

	public final void write(DataOutputStream out) throws IOException {
		// Wire form: owner id byte, a flag, and when it is true five bytes gets then five bytes
		// gives. Each count must fit in a signed byte to read back unchanged.
		out.writeByte(owner.getId());
		out.writeBoolean(hasData());
		if (hasData()) {
			for (int i = 0; i < 5; i++)
				out.writeByte(offered[i]);
			for (int i = 0; i < 5; i++)
				out.writeByte(requested[i]);
		}
	}

	public static Offer read(DataInputStream in) throws IOException {
		// The owner is looked up by id in the current game, so that game must already be set.
		Unit owner = SceneController.getGame().getPlayer(in.readByte());
		if (!in.readBoolean())
			return new Offer(owner);
		int[] gets = new int[5];
		int[] gives = new int[5];
		for (int i = 0; i < 5; i++)
			gets[i] = in.readByte();
		for (int i = 0; i < 5; i++)
			gives[i] = in.readByte();
		return new Offer(owner, gets, gives);
	}
}

/*
 * Stateless helpers over int arrays and Vectors; shuffle draws from the shared generator in
 * GameState, so its randomness comes from that single source.
 */
import java.util.Vector;

public final class ArrayUtil {
	public static int sum(int[] values) {
		int total = 0;

		for (int i = 0; i < values.length; ++i) {
			total += values[i];
		}

		return total;
	}

	public static int[] copyArray(int[] values) {
		int[] copy = new int[values.length];

		for (int i = 0; i < values.length; ++i) {
			copy[i] = values[i];
		}

		return copy;
	}

	public static void copyInto(int[] src, int[] dest) {
		for (int i = 0; i < src.length; ++i) {
			dest[i] = src[i];
		}

	}

	public static Vector union(Vector left, Vector right) {
		Vector unionResult = new Vector();

		for (int i = 0; i < left.size(); ++i) {
			unionResult.addElement(left.elementAt(i));
		}

		for (int i = 0; i < right.size(); ++i) {
			if (!unionResult.contains(right.elementAt(i))) {
				unionResult.addElement(right.elementAt(i));
			}
		}

		return unionResult;
	}

	/**
	 * Cubic ease-in then ease-out around half = duration/2: with duration 100, t=25 gives
	 * 15625/50/50 = 6, and t=75 mirrors it to 100 - 6 = 94.
	 */
	public static long easeCubic(long t, long duration) {
		long half = duration >> 1;
		if (t < half) {
			return t * t * t / half / half;
		} else {
			long rest = half - t + half;
			return duration - rest * rest * rest / half / half;
		}
	}

	public static void shuffle(Vector target) {
		int size = target.size();
		int limit = size;

		// Each pass moves a random element from the not-yet-moved front part to the end and
		// shrinks that part, so after size passes every element has been moved once.
		for (int i = 0; i < size; ++i) {
			int idx = GameState.random.nextInt(limit);
			Object element = target.elementAt(idx);
			target.removeElementAt(idx);
			target.addElement(element);
			--limit;
		}

	}

	public static Vector toVector(int[] values) {
		Vector vector = new Vector(values.length);

		for (int i = 0; i < values.length; ++i) {
			vector.addElement(new Integer(values[i]));
		}

		return vector;
	}
}

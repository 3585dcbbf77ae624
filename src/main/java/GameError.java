/**
 * Unchecked error carrying a message; the no-argument form uses an empty message.
 */
public final class GameError extends Error {
    public GameError() {
        super("");
    }

    public GameError(String message) {
        super(message);
    }
}

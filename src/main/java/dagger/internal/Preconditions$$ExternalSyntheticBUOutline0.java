package dagger.internal;

/** Throws the NullPointerException of a view that a layout lacks. */
public abstract class Preconditions$$ExternalSyntheticBUOutline0 {
    public static void m(String message) {
        throw new NullPointerException(message);
    }
}

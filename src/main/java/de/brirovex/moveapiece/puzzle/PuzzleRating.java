/*
 * Elo-style rating for the puzzle player. after builds the next immutable value from delta, which
 * combines the expected score with the K-factor from kFactor. The compact constructor clamps every
 * rating into 400 to 3000. toKey and fromKey store and restore it as text.
 */
package de.brirovex.moveapiece.puzzle;

/**
 * The player's puzzle rating — a simple Elo-style rating. Kept as an immutable value so every update
 * is one pure function away from testing.
 *
 * <p>The K-factor decays with the number of rated puzzles ({@code max(20, 160/(1 + played/5))}), so
 * a fresh player's rating moves fast and settles as evidence accumulates. Persisted as the compact
 * {@code "rating:played"} store key.
 */
public record PuzzleRating(int rating, int played) {

    /** A fresh player's starting rating. */
    public static final PuzzleRating START = new PuzzleRating(1200, 0);

    public PuzzleRating {
        rating = clamp(rating);
        // A negative stored played count becomes zero.
        played = Math.max(0, played);
    }

    /** This rating after one more rated attempt at a puzzle rated {@code puzzleRating}. */
    public PuzzleRating after(int puzzleRating, boolean solved) {
        return new PuzzleRating(rating + delta(puzzleRating, solved), played + 1);
    }

    /** The signed rating change one attempt at {@code puzzleRating} causes. */
    public int delta(int puzzleRating, boolean solved) {
        // Expected score: equal ratings give 0.5; a puzzle 400 points above the player gives 1/11,
        // about 0.09.
        double expected = 1.0 / (1.0 + Math.pow(10.0, (puzzleRating - rating) / 400.0));
        // Example: a fresh 1200 player (K 160) gains 80 for solving a 1200 puzzle and loses 80 for
        // failing it.
        int change = (int) Math.round(kFactor(played) * ((solved ? 1.0 : 0.0) - expected));
        // At 2990, a +15 change clamps to 3000, so delta reports +10.
        return clamp(rating + change) - rating; // respect the floor/ceiling once more
    }

    public static double kFactor(int finished) {
        // Double division: K is 160 at 0 played, 80 at 5, about 53 at 10, and floors at 20 from 35
        // played on.
        return Math.max(20.0, 160.0 / (1.0 + finished / 5.0));
    }

    /** The compact {@code "rating:played"} store key. */
    public String toKey() {
        return rating + ":" + played;
    }

    /** Parse {@link #toKey()}'s output; garbage yields {@link #START} (a corrupt save must not crash). */
    public static PuzzleRating fromKey(String key) {
        if (key == null) return START;
        // "1500:" splits into one part and yields START; an overflowing number throws
        // NumberFormatException, also START; out-of-range values are clamped by the constructor.
        String[] parts = key.split(":");
        if (parts.length != 2) return START;
        try {
            return new PuzzleRating(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (NumberFormatException e) {
            return START;
        }
    }

    /** Stay within the useful puzzle range — a streak must not send the rating to infinity. */
    public static int clamp(int value) {
        return Math.max(400, Math.min(3000, value));
    }
}

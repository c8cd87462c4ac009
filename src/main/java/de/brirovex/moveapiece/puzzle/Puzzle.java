/*
 * Immutable puzzle value whose canonical constructor normalises and validates every field. The
 * helpers derive turn order from the parity of the solution line and the player's colour from the
 * FEN's side-to-move field. PuzzleFlow relies on isHumanPly, humanMovesFirst and accepts to drive
 * a session.
 */
package de.brirovex.moveapiece.puzzle;

import com.github.telsatia.chesslib.Side;

import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * One training puzzle: a position plus the line that solves it. {@code moves} is the solution line,
 * alternating between the sides; with an even number of moves the opponent moves first, with an odd
 * number the player does.
 *
 * <p>{@code themes} are motif tags.
 *
 * @param alsoAccepted further moves that are accepted as the line's final move
 */
public record Puzzle(
        String id,
        String fen,
        List<String> moves,
        int rating,
        List<String> themes,
        boolean chess960,
        Set<String> alsoAccepted
) {
    public Puzzle {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(fen, "fen");
        // List.copyOf yields unmodifiable lists and throws on a null list or null element, so
        // callers cannot alter a puzzle afterwards.
        moves = List.copyOf(moves);
        themes = List.copyOf(themes);
        // A null set means no extra accepted moves.
        alsoAccepted = alsoAccepted == null ? Set.of() : Set.copyOf(alsoAccepted);
        // Checked after copying, so every puzzle has at least one move to play.
        if (moves.isEmpty()) throw new IllegalArgumentException("puzzle " + id + ": no moves");
    }

    /** A plain puzzle whose line has an even number of moves, starting with the opponent's. */
    public Puzzle(String id, String fen, List<String> moves, int rating, List<String> themes) {
        this(id, fen, evenLine(id, moves), rating, themes, false, Set.of());
    }

    public static List<String> evenLine(String id, List<String> moves) {
        // Rejects empty, one-move and odd lines, e.g. three moves fail; a valid argument is
        // returned as it is.
        if (moves.size() < 2 || moves.size() % 2 != 0) {
            throw new IllegalArgumentException(
                    "puzzle " + id + ": expected an even number of moves, got " + moves.size());
        }
        return moves;
    }

    /** True when the move at {@code ply} is the player's (the line alternates between the sides). */
    public boolean isHumanPly(int ply) {
        // Example: a three-move line starts with the player, who plays plies 0 and 2; in a
        // two-move line the player has ply 1.
        return ply % 2 == (humanMovesFirst() ? 0 : 1);
    }

    /** True for a puzzle where the player is to move at the line's start. */
    public boolean humanMovesFirst() {
        return moves.size() % 2 == 1;
    }

    /**
     * Whether the UCI played at {@code ply} solves the puzzle: the line's own move, or — only as the
     * line's final move — one of {@link #alsoAccepted}.
     */
    public boolean accepts(int ply, String uci) {
        // At every earlier ply only the exact line move is accepted.
        return uci.equals(moves.get(ply))
                || (ply == moves.size() - 1 && alsoAccepted.contains(uci));
    }

    /** The side the player plays in this puzzle. */
    public Side humanSide() {
        String[] fields = fen.split(" ");
        // A FEN without a side-to-move field counts as White to move.
        boolean whiteToMove = fields.length < 2 || "w".equals(fields[1]);
        // With White to move, the player is White when moving first and Black when the opponent
        // opens; with Black to move it is the reverse.
        return whiteToMove == humanMovesFirst() ? Side.WHITE : Side.BLACK;
    }
}

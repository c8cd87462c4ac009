/*
 * Turns a reviewed game into drill puzzles. find replays the moves from the start FEN on a scratch
 * ChessGame and grades each ply by the centipawn loss between consecutive evals, then hands
 * qualifying mistakes and blunders to mistakeAt. mistakeAt checks the played move against the
 * engine candidates through isAccepted. If it was not accepted, it builds a Puzzle that starts one
 * ply earlier, so the opponent's preceding move is played first. decidedByMate and forcesMate
 * filter out positions already settled by mate scores, and nothing is kept between calls.
 */
package de.brirovex.moveapiece.puzzle;

import com.github.telsatia.chesslib.Side;

import de.brirovex.moveapiece.analysis.MoveCandidate;
import de.brirovex.moveapiece.analysis.MoveQuality;
import de.brirovex.moveapiece.analysis.PostGameReport;
import de.brirovex.moveapiece.logic.ChessGame;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds "practice your own mistakes" drills from a finished game. The engine facts come from the
 * post-game review: the evaluation of every position and the multipv candidates of every position. A
 * mistake or blunder whose played move is not among the accepted candidates becomes a training
 * {@link Puzzle}.
 *
 * <p>The puzzle accepts not only the engine's top move but every candidate within
 * {@link #CANDIDATE_WINDOW_CP} centipawns of it, and any candidate when both it and the top move
 * force mate.
 *
 * <p>Two restrictions keep the drills fair:
 * <ul>
 *   <li>only moves by the chosen sides become puzzles;</li>
 *   <li>positions decided by a forced mate ({@link #decidedByMate}) are excluded.</li>
 * </ul>
 *
 * <p>Stateless.
 */
public final class MistakePractice {

    /**
     * Candidates within this many centipawns of the top candidate are accepted as solutions as well,
     * so the trainer never marks a sound alternative wrong.
     */
    static final int CANDIDATE_WINDOW_CP = 50;

    private MistakePractice() {}

    /** One distilled, training-ready mistake: where it was made and what was actually played. */
    public record Mistake(Puzzle puzzle, String moveLabel, String playedSan, MoveQuality quality) {}

    /**
     * Distil every mistake the chosen sides made, in order.
     *
     * @param fen          the game's initial position
     * @param sides        the chosen sides; only the moves these sides played become puzzles
     * @param fromPly      first 0-indexed main-line ply to consider
     * @param evals        eval of the initial position, then after each move (length {@code
     *                     moves.size() + 1})
     * @param candidatesAt {@code candidatesAt.get(ply)} = multipv candidates of the position before
     *                     the move at {@code ply}
     */
    public static List<Mistake> find(String fen, boolean chess960, List<String> moves, List<Integer> evals,
            List<List<MoveCandidate>> candidatesAt, List<String> playedSans, Set<Side> sides, int fromPly) {
        List<Mistake> found = new ArrayList<>();
        // Each ply needs an eval before it, an eval after it and a candidate list. So evals must
        // be one longer than moves and candidatesAt as long as evals; otherwise an empty list
        // comes back.
        if (evals.size() != moves.size() + 1 || candidatesAt.size() != evals.size()) {
            return found; // inconsistent report input — never drill from guesswork
        }
        ChessGame scan = new ChessGame();
        scan.loadFen(fen, chess960);
        // The loaded position's startPly is added to the 0-based ply to form both the puzzle id
        // and the move label.
        int startPly = scan.startPly();
        // FEN one ply behind the current position; null until the first move has been applied.
        String before = null;
        for (int ply = 0; ply < moves.size(); ply++) {
            Side mover = scan.sideToMove();
            // Captured before the move is applied, so it is the position the mover faced.
            String position = scan.toFen();
            MoveQuality quality = MoveQuality.of(MoveQuality.cpLoss(evals.get(ply), evals.get(ply + 1)));
            // Plies before fromPly are still replayed to keep the board in step, but are never
            // drilled.
            if (ply >= fromPly && sides.contains(mover)
                    && !decidedByMate(evals.get(ply), evals.get(ply + 1))
                    && (quality == MoveQuality.MISTAKE || quality == MoveQuality.BLUNDER)) {
                // Past ply 0 the puzzle instead starts from the position before the previous move,
                // so the opponent's move is replayed first.
                if (ply == 0) before = position; // no previous move: the puzzle starts here
                Mistake m = mistakeAt(ply, startPly, before, chess960, moves, candidatesAt.get(ply), playedSans, quality);
                if (m != null) found.add(m);
            }
            // An illegal move ends the scan; the mistakes found so far are still returned.
            if (!scan.applyUciMove(moves.get(ply))) break;
            before = position;
        }
        return found;
    }

    /**
     * A forced mate was already on the board before the move, or one was turned into a forced mate
     * the other way — a decided race, not a missed tactic.
     */
    public static boolean decidedByMate(int evalBefore, int evalAfter) {
        // Both tests use the forcesMate threshold; negating an eval tests the opposite sign, e.g.
        // forcesMate(-evalBefore) holds when evalBefore is at or below minus that threshold.
        boolean mateTurnedAround = forcesMate(evalBefore)
                && forcesMate(-evalAfter);
        boolean alreadyMated = forcesMate(-evalBefore);
        return mateTurnedAround || alreadyMated;
    }

    /**
     * The puzzle for the mistake at {@code ply}, or {@code null} when there are no candidates or the
     * played move was itself an accepted candidate.
     */
    public static Mistake mistakeAt(int ply, int startPly, String before, boolean chess960,
            List<String> moves, List<MoveCandidate> candidates, List<String> sans, MoveQuality quality) {
        String played = moves.get(ply);
        if (candidates.isEmpty()) return null;
        // Candidate 0 is the top move; isAccepted(top, top) is always true, so playing the top
        // move returns null on the first pass.
        MoveCandidate top = candidates.get(0);
        Set<String> accepted = new HashSet<>();
        // The loop returns null as soon as any accepted candidate matches the played move, even if
        // extras were already collected.
        for (int k = 0; k < candidates.size(); k++) {
            MoveCandidate candidate = candidates.get(k);
            if (!isAccepted(top, candidate)) continue;
            if (candidate.uci().equals(played)) return null; // the played move was good enough
            if (k > 0) accepted.add(candidate.uci());        // k==0 is the puzzle's move, not an extra
        }
        // The line is [top] at ply 0, so the player moves first, or [previous move, top], so the
        // opponent moves first. The extras apply only to the final move, the top one; rating is 0
        // and there are no themes.
        Puzzle puzzle = new Puzzle("mistake-" + (startPly + ply), before,
                ply == 0 ? List.of(top.uci()) : List.of(moves.get(ply - 1), top.uci()),
                0, List.of(), chess960, accepted);
        // Falls back to the UCI move when no SAN exists for this ply.
        String playedSan = ply < sans.size() ? sans.get(ply) : played;
        return new Mistake(puzzle, PostGameReport.plyLabel(startPly + ply), playedSan, quality);
    }

    /** A candidate is accepted when it is within {@link #CANDIDATE_WINDOW_CP} of the top, or both force mate. */
    public static boolean isAccepted(MoveCandidate top, MoveCandidate candidate) {
        // Example: top 120 and candidate 80 differ by 40 and pass; candidate 60 differs by 60 and
        // fails unless both are mate scores. A candidate scored above the top gives a negative
        // difference and passes.
        if (top.cp() - candidate.cp() <= CANDIDATE_WINDOW_CP) return true;
        return forcesMate(top.cp()) && forcesMate(candidate.cp());
    }

    /** Whether the score stands for a forced mate (within 100 moves). */
    public static boolean forcesMate(int cp) {
        // Any score at or above what MoveQuality.mateToCp(100) returns counts as forced mate.
        return cp >= MoveQuality.mateToCp(100);
    }
}

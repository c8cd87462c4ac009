/*
 * Runs one puzzle attempt as a small state machine over the shared ChessGame. start or resume
 * loads the position and either waits for the player or schedules the opponent's line move.
 * onUserMove checks each player move against the line: it advances, completes, or shows a wrong
 * move and later takes it back. hint and showSolution mark the attempt failed, and showSolution
 * replays the rest of the line step by step. Every delayed step goes through schedule, whose
 * generation stamp lets only the newest task run; markFailed and complete share the rated flag, so
 * puzzleRated fires at most once per attempt.
 */
package de.brirovex.moveapiece.puzzle;

import com.github.telsatia.chesslib.Piece;
import com.github.telsatia.chesslib.PieceType;
import com.github.telsatia.chesslib.Side;
import com.github.telsatia.chesslib.Square;

import de.brirovex.moveapiece.logic.ChessGame;
import de.brirovex.moveapiece.logic.UciMoves;

import java.util.Locale;

/**
 * Session controller for a {@link Puzzle} — plays the opponent's moves along the solution line and
 * reacts to the player's moves being right or wrong. It owns nothing besides the shared
 * {@link ChessGame}: the host forwards touch input, implements the {@link Host} callbacks, and runs
 * the deferred half-moves through its own delay.
 *
 * <p>Touch input is only accepted in {@link State#HUMAN_TO_MOVE}, so the user can neither steal a turn
 * from the opponent half-move nor move while a wrong move is being shown.
 */
public final class PuzzleFlow {

    /** Where the flow is. */
    public enum State { IDLE, OPPONENT_TO_MOVE, HUMAN_TO_MOVE, WRONG_MOVE_SHOWN, SHOWING_SOLUTION, COMPLETE }

    /**
     * Callbacks from the flow into the host (the activity): the host just applies the event to its own
     * board/timers.
     */
    public interface Host {

        /**
         * Re-render the board and the panel — nothing else changed.
         */
        void refresh();

        /**
         * The game's move sequence was rewritten wholesale ({@code loadFen} wipes the history), so
         * the display string must be rebuilt before the next {@code moveApplied}.
         */
        void historyRewritten();

        /**
         * A move was actually applied to the game — by the player or along the line.
         */
        void moveApplied(String uci, boolean capture);

        /**
         * The player played a move the line does not accept. The board shows it right now; it is taken
         * back after a short deferral, after which the player tries again.
         */
        void wrongMove(String uci);

        /**
         * The line was played to its end.
         */
        void puzzleComplete(Puzzle puzzle, boolean solvedWithoutMistakes);

        /**
         * Report the attempt — called at most once per attempt: solving yields {@code true}; a
         * mistake, hint or solution yields {@code false}.
         */
        void puzzleRated(Puzzle puzzle, boolean solvedWithoutMistakes);

        /**
         * Run {@code task} after {@code delayMs}. Superseded work must be cancelled by the host when
         * {@link #cancelScheduled()} fires.
         */
        void schedule(Runnable task, long delayMs);

        /**
         * Drop every deferred flow action: the puzzle was closed or replaced.
         */
        void cancelScheduled();
    }

    public final ChessGame game;
    public final Host host;

    /**
     * IDLE until start or resume; stop returns here.
     */
    public State state = State.IDLE;
    /**
     * Set by start and resume, cleared by stop.
     */
    public Puzzle puzzle;
    /**
     * Index of the next move in the puzzle's line.
     */
    public int ply;
    /**
     * The current attempt was marked as failed by a wrong move, a hint or the solution.
     */
    public boolean failed;
    /**
     * {@link Host#puzzleRated} was already called for the current attempt.
     */
    public boolean rated;
    /**
     * The "That was not it" notice is up (shared by the {@link State#WRONG_MOVE_SHOWN} flash and the
     * short time after the take-back).
     */
    public boolean wrongMoveNotice;
    /**
     * Bumped on every {@link #schedule} and {@link #cancelScheduled}; a deferred action carrying a
     * stale stamp is dropped when it fires.
     */
    public int generation;

    /**
     * Bind to the application's single game. Does nothing until {@link #start}.
     */
    public PuzzleFlow(ChessGame game, Host host) {
        this.game = game;
        this.host = host;
    }

    // ===================== Session lifecycle =====================

    /**
     * Start fresh from the top of the puzzle's line.
     */
    public void start(Puzzle puzzle) {
        // Cancelling first drops any opponent move or take-back still pending from an earlier
        // puzzle.
        cancelScheduled();
        this.puzzle = puzzle;
        ply = 0;
        failed = false;
        rated = false;
        wrongMoveNotice = false;
        // loadFen clears the game's history, hence historyRewritten before any moveApplied.
        game.loadFen(puzzle.fen(), puzzle.chess960());
        host.historyRewritten();
        if (puzzle.humanMovesFirst()) {
            state = State.HUMAN_TO_MOVE;
            host.refresh();
        } else {
            state = State.OPPONENT_TO_MOVE;
            host.refresh();
            // The opening opponent move follows after 900 ms, so the player first sees the start
            // position.
            schedule(this::playOpponentMove, 900);
        }
    }

    /**
     * Continue a saved attempt at {@code startPly} by replaying the line's first moves. The position
     * is a pure function of the solution line, so a restored puzzle lands on exactly the board the
     * player left.
     *
     * @return {@code false} when the position cannot be reproduced
     */
    public boolean resume(Puzzle puzzle, int startPly, boolean failed) {
        cancelScheduled();
        // startPly must index a move of the line; a ply equal to the line length, i.e. a finished
        // line, is refused.
        if (startPly < 0 || startPly >= puzzle.moves().size()) {
            stop();
            return false;
        }
        this.puzzle = puzzle;
        game.loadFen(puzzle.fen(), puzzle.chess960());
        // Replays plies 0 to startPly-1 from the FEN; an illegal move means the save no longer
        // fits the puzzle, so the flow stops.
        for (int m = 0; m < startPly; m++) {
            if (!game.applyUciMove(puzzle.moves().get(m))) {
                stop();
                return false;
            }
        }
        this.ply = startPly;
        // A saved wrong attempt was already reported when it happened.
        this.failed = failed;
        // With rated already true, neither markFailed nor complete reports this attempt again.
        this.rated = failed;
        this.wrongMoveNotice = false;
        host.historyRewritten();
        // The turn follows ply parity, e.g. a two-move line resumed at ply 1 is the player's turn.
        if (puzzle.isHumanPly(startPly)) {
            state = State.HUMAN_TO_MOVE;
            host.refresh();
        } else {
            state = State.OPPONENT_TO_MOVE;
            host.refresh();
            // The longer pause applies only when the line has not begun.
            schedule(this::playOpponentMove, startPly == 0 ? 900 : 500);
        }
        return true;
    }

    /**
     * The attempt is given up without a solution: a posed, not yet rated puzzle is reported as
     * failed. A puzzle with nothing tried is left untouched.
     */
    public void abandon() {
        // isPosed excludes an opponent-first puzzle whose opening move has not been played, so
        // closing that early costs no rating.
        if (puzzle != null && state != State.COMPLETE && isPosed() && !rated) {
            markFailed();
        }
        stop();
    }

    /**
     * Reset to the idle state and cancel all deferred work — puzzle closed.
     */
    public void stop() {
        // Cancelling bumps the generation, so a deferred step that still fires does nothing.
        cancelScheduled();
        puzzle = null;
        state = State.IDLE;
        ply = 0;
        failed = false;
        rated = false;
        wrongMoveNotice = false;
    }

    /**
     * The puzzle being played, or {@code null} when idle.
     */
    public Puzzle puzzle() {
        return puzzle;
    }

    public State state() {
        return state;
    }

    public boolean isActive() {
        return puzzle != null;
    }

    /**
     * The player may move right now — gate board touches on this.
     */
    public boolean isHumanTurn() {
        return state == State.HUMAN_TO_MOVE;
    }

    /**
     * The current attempt was marked as failed.
     */
    public boolean isFailed() {
        return failed;
    }

    /**
     * The red "That was not it" notice is up — while the wrong move is shown, and briefly after it
     * was taken back.
     */
    public boolean isWrongMoveNoticeShown() {
        return state == State.WRONG_MOVE_SHOWN || (wrongMoveNotice && state == State.HUMAN_TO_MOVE);
    }

    /**
     * The player just hit the right move and the line goes on — for a short green confirmation.
     */
    public boolean isConfirmingCorrectMove() {
        // In this state ply 0 means the opening opponent move is pending, which must not show a
        // confirmation.
        return state == State.OPPONENT_TO_MOVE && ply >= 1;
    }

    /**
     * The attempt as a resumable position — {@code null} once nothing (or nothing further) needs a
     * save.
     */
    public Progress progress() {
        // Nothing to save once the line is complete or being revealed. During WRONG_MOVE_SHOWN the
        // ply has not advanced, so a resume lands before the wrong move with failed set.
        if (puzzle == null || state == State.COMPLETE || state == State.SHOWING_SOLUTION) return null;
        return new Progress(puzzle.id(), ply, failed);
    }

    // ===================== Touch input =====================

    /**
     * Apply the player's move. {@link MoveResult#IGNORED} (move unchanged) for illegal moves and for
     * touches outside {@link State#HUMAN_TO_MOVE}; a wrong move returns {@link MoveResult#WRONG} while
     * it is shown, and it is taken back after a short delay.
     */
    public MoveResult onUserMove(String uci) {
        if (state != State.HUMAN_TO_MOVE || uci == null) return MoveResult.IGNORED;
        String move = uci.toLowerCase(Locale.ROOT);
        // Only a from-square, a to-square and an optional promotion letter pass; e.g. "e2e9" or
        // "e7e8k" is ignored.
        if (!move.matches("[a-h][1-8][a-h][1-8][qrbn]?")) return MoveResult.IGNORED;
        // A well-formed move clears a wrong-move notice still lingering from the take-back.
        wrongMoveNotice = false;

        Square from = UciMoves.from(move);
        Square to = UciMoves.to(move);
        // Only a legal destination of the from-square reaches the game.
        if (!game.legalDestinationsFrom(from).contains(to)) return MoveResult.IGNORED;

        // Read before the move, while the target square still holds the captured piece.
        boolean capture = game.isCapture(from, to);
        // The promotion colour comes from the side to move before the move is applied.
        Piece promotion = move.length() == 5
                ? promotionPiece(move.charAt(4), game.sideToMove())
                : null;
        if (!game.applyMove(from, to, promotion)) return MoveResult.IGNORED;
        // The game's own record of the move is compared with the line, while the host receives the
        // normalised input.
        String played = game.lastMoveUci();
        host.moveApplied(move, capture);

        // Any checkmating move counts as a solution.
        boolean accepted = puzzle.accepts(ply, played) || game.isCheckmate();
        // The wrong move stays on the board in WRONG_MOVE_SHOWN and markFailed reports at once.
        // takeBackWrongMove undoes the move 800 ms later unless a newer schedule or cancel
        // supersedes it.
        if (!accepted) {
            // Show the wrong move for a moment, then take it back.
            state = State.WRONG_MOVE_SHOWN;
            markFailed();
            host.wrongMove(move);
            host.refresh();
            schedule(this::takeBackWrongMove, 800);
            return MoveResult.WRONG;
        }

        ply++;
        // A mate ends the puzzle even if line moves remain, e.g. a mating alternative played
        // before the line's last move.
        if (ply >= puzzle.moves().size() || game.isCheckmate()) {
            complete();
        } else {
            state = State.OPPONENT_TO_MOVE;
            host.refresh();
            // The line's reply comes 500 ms later, while isConfirmingCorrectMove holds.
            schedule(this::playOpponentMove, 500);
        }
        return MoveResult.CORRECT;
    }

    public static Piece promotionPiece(char letter, Side side) {
        // Any letter other than n, b or r yields a queen; onUserMove only passes q, r, b or n.
        PieceType type = switch (letter) {
            case 'n' -> PieceType.KNIGHT;
            case 'b' -> PieceType.BISHOP;
            case 'r' -> PieceType.ROOK;
            default -> PieceType.QUEEN;
        };
        return Piece.make(side, type);
    }

    // ===================== Hint & solution =====================

    /**
     * Reveal the next player move of the line. Playing it advances the position normally; the
     * attempt is marked as failed.
     *
     * @return the hinted UCI, or {@code null} when no hint applies
     */
    public String hint() {
        // HUMAN_TO_MOVE only occurs at player plies, so the move returned is always one the player
        // must play.
        if (state != State.HUMAN_TO_MOVE) return null;
        // The state is unchanged: the player still has to play the hinted move.
        markFailed();
        host.refresh();
        return puzzle.moves().get(ply);
    }

    /**
     * Whether the solution can be revealed right now: on the player's turn or while a wrong move is
     * shown, and during the opponent's move only once the puzzle is posed.
     */
    public boolean canShowSolution() {
        return switch (state) {
            case HUMAN_TO_MOVE, WRONG_MOVE_SHOWN -> true;
            // Before the opening opponent move nothing is posed, so the solution stays hidden.
            case OPPONENT_TO_MOVE -> isPosed();
            default -> false;
        };
    }

    /**
     * Reveal the continuation: the puzzle is over (reported as a failure) and the remaining line is
     * auto-played on the board.
     */
    public boolean showSolution() {
        if (!canShowSolution()) return false;
        // Drops a pending opponent move or take-back so the replay alone drives the board.
        cancelScheduled();
        if (state == State.WRONG_MOVE_SHOWN) {
            game.undoLastMove(); // the wrong move must not be part of the replay
            host.historyRewritten();
        }
        wrongMoveNotice = false;
        markFailed();
        state = State.SHOWING_SOLUTION;
        // The first step runs at once and plays the line from the current ply, player moves
        // included.
        playSolutionStep();
        return true;
    }

    // ===================== Deferred helpers =====================

    /**
     * Play the opponent's move at the current ply.
     */
    public final void playOpponentMove() {
        if (state != State.OPPONENT_TO_MOVE) return; // superseded by a stop/solution
        // The turn passes to the player only when the line move was applied.
        if (applyLineMove()) state = State.HUMAN_TO_MOVE;
        host.refresh();
    }

    /**
     * Take back the shown wrong move and give the turn back to the player.
     */
    public final void takeBackWrongMove() {
        if (state != State.WRONG_MOVE_SHOWN) return;
        // ply never advanced for the wrong move, so the player retries the same line move.
        game.undoLastMove();
        state = State.HUMAN_TO_MOVE;
        // The notice outlives the take-back briefly, so the failed attempt is evident while the
        // player tries again.
        wrongMoveNotice = true;
        host.historyRewritten();
        host.refresh();
        // The notice ends after 1200 ms; a move made sooner clears it in onUserMove instead.
        schedule(this::endWrongMoveNotice, 1200);
    }

    public final void endWrongMoveNotice() {
        // Guarded so a notice already cleared by a player move triggers no extra refresh.
        if (wrongMoveNotice) {
            wrongMoveNotice = false;
            host.refresh();
        }
    }

    /**
     * One solution move, then the next after a deliberate pause.
     */
    public final void playSolutionStep() {
        if (state != State.SHOWING_SOLUTION) return; // superseded
        // An illegal line move leaves the flow in SHOWING_SOLUTION with only a refresh.
        if (!applyLineMove()) {
            host.refresh();
            return;
        }
        if (ply >= puzzle.moves().size()) {
            complete();
        } else {
            host.refresh();
            // 900 ms between moves lets the player follow the replay.
            schedule(this::playSolutionStep, 900);
        }
    }

    /**
     * Play the line's move at the current ply. Returns whether it was legal.
     */
    public final boolean applyLineMove() {
        String expected = puzzle.moves().get(ply);
        // The capture flag and the playerUci string are taken before applying, since both read the
        // position the move starts from.
        boolean capture = isCapture(expected);
        String uci = game.playerUci(expected);
        if (!game.applyUciMove(expected)) return false;
        // ply advances only after the game accepted the move.
        ply++;
        host.moveApplied(uci, capture);
        return true;
    }

    public final void complete() {
        state = State.COMPLETE;
        // A solve is reported only if no failure was reported first, so a revealed solution stays
        // a failure.
        if (!rated) {
            rated = true;
            host.puzzleRated(puzzle, true);
        }
        host.refresh();
        // The flag is !failed: false after a wrong move, a hint or a revealed solution.
        host.puzzleComplete(puzzle, !failed);
    }

    /**
     * Mark the attempt as failed and report it — at most once per attempt.
     */
    public final void markFailed() {
        failed = true;
        if (!rated) {
            rated = true;
            host.puzzleRated(puzzle, false);
        }
    }

    /**
     * Whether the puzzle has been posed to the player: a move of the line was played, or the player
     * moves first.
     */
    public final boolean isPosed() {
        // Example: an opponent-first line at ply 0 is not posed; a player-first line is posed from
        // the start.
        return ply >= 1 || puzzle.humanMovesFirst();
    }

    /**
     * Whether the UCI (in the current, unapplied position) captures a piece.
     */
    public final boolean isCapture(String uci) {
        return game.isCapture(UciMoves.from(uci), UciMoves.to(uci));
    }

    /**
     * Defer {@code task} behind the host's delay, under a fresh generation stamp.
     */
    public final void schedule(Runnable task, long delayMs) {
        // Each call takes a new stamp, and a task runs only if generation still equals it when
        // fired, so every later schedule or cancel invalidates earlier pending tasks.
        final int stamp = ++generation;
        host.schedule(() -> {
            if (stamp == generation) task.run();
        }, delayMs);
    }

    /**
     * Drop all deferred work (supersede, stop).
     */
    public final void cancelScheduled() {
        // Bumping generation makes any task that fires anyway do nothing, on top of the host's own
        // cancellation.
        generation++;
        host.cancelScheduled();
    }

    /**
     * Outcome of {@link #onUserMove}.
     */
    public enum MoveResult {IGNORED, CORRECT, WRONG}

    /**
     * Where a puzzle stands — enough to continue it after an interruption. The position itself is not
     * stored: the puzzle FEN plus the first {@link #ply} plies replay into it deterministically.
     */
    public record Progress(String puzzleId, int ply, boolean failed) {

        /**
         * The "id ply failed" store key ({@code failed} is "true"/"false").
         */
        public String toKey() {
            // Example: id "p1", ply 3, failed gives "p1 3 true".
            return puzzleId + " " + ply + " " + failed;
        }

        /**
         * Parse {@link #toKey()}'s output — {@code null} for absent or garbled keys (a corrupt save
         * must never crash).
         */
        public static Progress fromKey(String key) {
            if (key == null) return null;
            // Split on single spaces after trimming; an id containing a space yields more than
            // three parts and is rejected.
            String[] parts = key.trim().split(" ");
            if (parts.length != 3 || parts[0].isEmpty()) return null;
            try {
                // Boolean.parseBoolean gives false for anything but "true" in any case, so only
                // the ply can fail to parse. A negative ply parses here and is refused later by
                // resume.
                return new Progress(
                        parts[0], Integer.parseInt(parts[1]), Boolean.parseBoolean(parts[2]));
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
    }
}

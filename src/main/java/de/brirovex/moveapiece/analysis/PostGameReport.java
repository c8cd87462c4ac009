/*
 * The result of analysing a finished game: the moves graded as inaccuracy, mistake or blunder.
 * Plies count from the first move of the game, so an even ply is white's.
 */
package de.brirovex.moveapiece.analysis;

import com.github.telsatia.chesslib.Side;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public record PostGameReport(List<FlaggedMove> flagged) {

  /** A graded move: its ply, its SAN and its grade. */
  public record FlaggedMove(int ply, String san, MoveQuality quality) {
    public Side side() {
      return ply % 2 == 0 ? Side.WHITE : Side.BLACK;
    }
  }

  /**
   * Grades each move by the evals around it, which are from the view of the side to move:
   * {@code evals} holds the eval before each move and one more after the last.
   */
  public static PostGameReport of(int startPly, List<String> sans, List<Integer> evals) {
    List<FlaggedMove> flagged = new ArrayList<>();
    for (int i = 0; i < sans.size() && i + 1 < evals.size(); i++) {
      MoveQuality quality = MoveQuality.of(MoveQuality.cpLoss(evals.get(i), evals.get(i + 1)));
      if (quality != null) flagged.add(new FlaggedMove(startPly + i, sans.get(i), quality));
    }
    return new PostGameReport(List.copyOf(flagged));
  }

  /** The first mistake or blunder of one of {@code sides}, or null. */
  public FlaggedMove firstMistake(Set<Side> sides) {
    for (FlaggedMove move : flagged) {
      if (sides.contains(move.side())
          && (move.quality() == MoveQuality.MISTAKE || move.quality() == MoveQuality.BLUNDER)) return move;
    }
    return null;
  }

  public int count(Side side, MoveQuality quality) {
    int count = 0;
    for (FlaggedMove move : flagged) if (move.side() == side && move.quality() == quality) count++;
    return count;
  }

  /** The move label of a ply: "1." for white's first move, "1..." for black's. */
  public static String plyLabel(int ply) {
    return (ply / 2 + 1) + (ply % 2 == 0 ? "." : "...");
  }
}

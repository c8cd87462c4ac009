/*
 * The result of analysing a finished game: the moves graded as inaccuracy, mistake or blunder.
 * Plies count from the first move of the game, so an even ply is white's.
 */
package de.brirovex.moveapiece.analysis;

import com.github.telsatia.chesslib.Side;

import java.util.List;
import java.util.Set;

public record PostGameReport(List<FlaggedMove> flagged) {

  /** A graded move: its ply, its SAN and its grade. */
  public record FlaggedMove(int ply, String san, MoveQuality quality) {
    public Side side() {
      return ply % 2 == 0 ? Side.WHITE : Side.BLACK;
    }
  }

  /** The first mistake or blunder of one of {@code sides}, or null. */
  public FlaggedMove firstMistake(Set<Side> sides) {
    for (FlaggedMove move : flagged) {
      if (sides.contains(move.side())
          && (move.quality() == MoveQuality.MISTAKE || move.quality() == MoveQuality.BLUNDER)) return move;
    }
    return null;
  }

  /** The move label of a ply: "1." for white's first move, "1..." for black's. */
  public static String plyLabel(int ply) {
    return (ply / 2 + 1) + (ply % 2 == 0 ? "." : "...");
  }
}

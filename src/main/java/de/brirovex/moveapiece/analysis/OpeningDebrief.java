/*
 * Summarises where a game left its matched opening line, combining an OpeningMatch, a
 * PostGameReport, and the game and book moves.
 */
package de.brirovex.moveapiece.analysis;

import com.github.telsatia.chesslib.Side;

import de.brirovex.moveapiece.training.OpeningLine;
import de.brirovex.moveapiece.training.OpeningMatch;
import de.brirovex.moveapiece.training.OpeningVariations;

import java.util.List;
import java.util.Set;

/**
 * How a game followed an opening line: how many plies stayed in the book, the last book move,
 * the first mistake flagged by {@link PostGameReport} and how many moves were played after the
 * line. Everything here is derived from the moves and the report.
 */
public record OpeningDebrief(OpeningLine line,
                             int bookPlies,
                             String lastBookLabel,
                             String lastBookSan,
                             PostGameReport.FlaggedMove firstMistake,
                             int mistakeMove, int movesAfterLine) {

  public static OpeningDebrief of(OpeningMatch match, PostGameReport report, List<String> gameSans, List<String> bookSans, Set<Side> humanSides) {
    var plies = match.plies();
    // last is the zero-based index of the final book ply. Its SAN comes from the book moves when
    // the book is that long, otherwise from the game.
    var last = plies - 1;
    var mistake = report.firstMistake(humanSides);
    // For mistakeMove, 6 book plies and a mistake at ply 9 give (9 - 6) / 2 + 1 = 2, and no
    // mistake gives 0.
    return new OpeningDebrief(match.line(), plies, PostGameReport.plyLabel(last),
        last < bookSans.size() ? bookSans.get(last) : gameSans.get(last),
        mistake, mistake == null ? 0 : (mistake.ply() - plies) / 2 + 1,
        movesAfterLine(gameSans.size(), plies, humanSides));
  }

  /** The player's moves from {@code fromPly} (inclusive) to the end of the game when exactly one
   *  side is human; otherwise the remaining moves of both sides counted as full moves. */
  public static int movesAfterLine(int totalPlies, int fromPly, Set<Side> humanSides) {
    // With zero or two human sides, the remaining plies are halved rounding up: 20 total and
    // fromPly 6 give 15 / 2 = 7.
    if (humanSides.size() != 1) return (totalPlies - fromPly + 1) / 2;
    var count = 0;
    // Even plies count as white's, so 10 plies, fromPly 6 and only white human give plies 6 and 8,
    // that is 2.
    for (var p = fromPly; p < totalPlies; p++)
      count += humanSides.contains(p % 2 == 0 ? Side.WHITE : Side.BLACK) ? 1 : 0;
    return count;
  }

  /** True when the line is a variation and the book part ended exactly at the
   *  variation's reveal ply. */
  public boolean endsWithTheVariationsOwnMove() {
    // A line that is not a variation yields false without consulting OpeningVariations.
    return line.isVariation() && bookPlies == OpeningVariations.revealPly(line);
  }

}

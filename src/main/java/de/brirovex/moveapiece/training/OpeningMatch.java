/*
 * Finds the opening that a played move list follows furthest. For each main line in
 * OpeningRepository.ALL, it measures how many leading moves match the main line or any of its
 * white or black variations. It keeps the opening with the longest match that is also long enough,
 * and names the variation shown when one has been revealed.
 */
package de.brirovex.moveapiece.training;

import com.github.telsatia.chesslib.Side;

import java.util.ArrayList;
import java.util.List;

public record OpeningMatch(OpeningLine opening, OpeningLine line, int plies) {

  public static OpeningMatch find(List<String> playedMoves) {
    OpeningMatch best = null;
    for (OpeningLine main : OpeningRepository.ALL) {

      List<OpeningLine> candidates = new ArrayList<>();
      candidates.add(main);
      for (OpeningLine variation : OpeningVariations.of(main, Side.WHITE)) {
        if (variation != main) candidates.add(variation);
      }
      for (OpeningLine variation : OpeningVariations.of(main, Side.BLACK)) {
        if (variation != main) candidates.add(variation);
      }
      int plies = 0;
      for (OpeningLine line : candidates) {
        plies = Math.max(plies, followed(playedMoves, line));
      }

      // An opening counts only after at least 4 plies, or its defining plies if more, have been
      // followed.
      if (plies < Math.max(4, main.definingPlies())) continue;
      // Only a strictly longer match replaces the best, so on a tie the opening met first in ALL
      // wins.
      if (best != null && plies <= best.plies()) continue;
      // Prefer the first revealed variation that was followed as far as the best candidate.
      OpeningLine line = main;
      for (OpeningLine candidate : candidates) {
        if (candidate.isVariation()
            && followed(playedMoves, candidate) == plies
            && OpeningVariations.revealPly(candidate) <= plies) {
          line = candidate;
          break;
        }
      }
      best = new OpeningMatch(main, line, plies);
    }
    // Null when no opening reaches its minimum length.
    return best;
  }

  public static int followed(List<String> played, OpeningLine line) {
    int limit = Math.min(played.size(), line.uciMoves().size());
    for (int i = 0; i < limit; i++) {
      if (!played.get(i).equals(line.uciMoves().get(i))) return i;
    }
    // Counts matching leading moves: played e2e4 e7e5 g1f3 against a line e2e4 e7e5 b1c3 gives 2,
    // and a played list shorter than the line that matches it completely gives its own length.
    return limit;
  }
}

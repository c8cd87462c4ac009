/*
 * The grade of a move by the centipawns it gave away. Scores are from the view of the side to move,
 * so the loss of a move is the eval before it plus the eval after it (the opponent's view).
 */
package de.brirovex.moveapiece.analysis;

public enum MoveQuality {
  INACCURACY, MISTAKE, BLUNDER;

  /** A forced mate in one move scores this; each further move costs one. */
  public static final int MATE_CP = 100_000;

  /** The grade of a loss, or null for a move that loses less than an inaccuracy. */
  public static MoveQuality of(int cpLoss) {
    if (cpLoss >= 300) return BLUNDER;
    if (cpLoss >= 100) return MISTAKE;
    if (cpLoss >= 50) return INACCURACY;
    return null;
  }

  /** The centipawns lost between the mover's eval before the move and the opponent's after it. */
  public static int cpLoss(int evalBefore, int evalAfter) {
    return Math.max(0, evalBefore + evalAfter);
  }

  /** The score of mate in {@code moves}: positive for the side to move mating, negative for being mated. */
  public static int mateToCp(int moves) {
    return moves > 0 ? MATE_CP - moves : -MATE_CP - moves;
  }
}

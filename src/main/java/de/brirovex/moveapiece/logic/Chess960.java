/*
 * Builds and looks up the 960 Chess960 back ranks. backRank turns a number from 0 to 959 into an
 * eight-letter rank by filling empty squares with placeOnFree, and the static block runs every
 * number through it to fill a reverse map that numberOf reads. startFen wraps a decoded rank into
 * a start FEN.
 */
package de.brirovex.moveapiece.logic;

import de.brirovex.pegasus.core.chess.Move$$ExternalSyntheticBUOutline0;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public abstract class Chess960 {
  public static final int[][] KNIGHTS =
      new int[][] {{0, 1}, {0, 2}, {0, 3}, {0, 4}, {1, 2}, {1, 3}, {1, 4}, {2, 3}, {2, 4}, {3, 4}};

  public static final Map<String, Integer> NUMBERS;

  static {
    NUMBERS = new HashMap<>();
    for (int number = 0; number < 960; number++) {
      NUMBERS.put(backRank(number), number);
    }
  }

  // Decodes the position number: light bishop, dark bishop, queen, knight pair, then R-K-R on the rest.
  public static String backRank(int position) {
    if (position < 0 || position >= 960) {
      Move$$ExternalSyntheticBUOutline0.m(
          "No Chess960 position ", position);
      return null;
    }
    char[] rank = new char[8];
    // The low two bits pick an odd square; for 518, 518 % 4 = 2 puts a bishop on square 5, and 129
    // % 4 = 1 puts the other on square 2.
    rank[position % 4 * 2 + 1] = 'B';
    rank[position / 4 % 4 * 2] = 'B';
    placeOnFree(rank, (position / 4 / 4 % 6), 'Q');
    // Dividing by 96 (4 * 4 * 6) leaves 0 to 9 for KNIGHTS; for 518 it gives 5, so {1, 3}, and the
    // result is RNBQKBNR.
    position /= 96;
    // The higher free index goes first, so placing it does not shift the lower one's count.
    placeOnFree(rank, KNIGHTS[position][1], 'N');
    placeOnFree(rank, KNIGHTS[position][0], 'N');
    placeOnFree(rank, 0, 'R');
    placeOnFree(rank, 0, 'K');
    placeOnFree(rank, 0, 'R');
    return new String(rank);
  }

  /**
   * freeIndex counts only empty squares, from the left.
   */
  public static void placeOnFree(char[] rank, int freeIndex, char piece) {
    int freeCount = 0;
    for (int square = 0; square < rank.length; square++) {
      if (rank[square] == '\000') {
        if (freeCount == freeIndex) {
          rank[square] = piece;
          return;
        }
        freeCount++;
      }
    }
    throw new IllegalStateException("No free square " + freeIndex);
  }

  public static int numberOf(String backRank) {
    // A null or unknown rank gives -1.
    Integer number = NUMBERS.get((backRank == null) ? null : backRank.toUpperCase(Locale.ROOT));
    if (number == null) {
      return -1;
    }
    return number;
  }

  public static String startFen(int position) {
    String rank = backRank(position);
    int kingFile = rank.indexOf('K');
    int file = 7;
    String castling = "";
    while (file >= 0) {
      if (file != kingFile && rank.charAt(file) == 'R') {
        // Castling rights are the rooks' file letters, from the h side down.
        castling = castling + (char) ('A' + file);
      }
      file--;
    }
    // For 518 the castling field is "HAha".
    return rank.toLowerCase(Locale.ROOT) + "/pppppppp/8/8/8/8/PPPPPPPP/"
            + rank
            + " w "
            + castling
            + castling.toLowerCase(Locale.ROOT)
            + " - 0 1";
  }

  public static int random(Random random) {
    return random.nextInt(960);
  }
}

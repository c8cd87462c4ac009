package de.brirovex.pegasus.core.protocol;

import java.util.Arrays;

/**
 * What stands on the 64 squares, as PieceCodes codes (0 for empty), indexed a1 = 0 to h8 = 63.
 * Immutable.
 */
public final class BoardState {

  private final int[] codes;

  private BoardState(int[] codes) {
    this.codes = codes;
  }

  public static BoardState empty() {
    return new BoardState(new int[64]);
  }

  /** The index of a square named like "e4". */
  public static int squareIndex(String square) {
    int file = square.length() == 2 ? square.charAt(0) - 'a' : -1;
    int rank = square.length() == 2 ? square.charAt(1) - '1' : -1;
    if (file < 0 || file > 7 || rank < 0 || rank > 7) {
      throw new IllegalArgumentException("no square " + square);
    }
    return rank * 8 + file;
  }

  public BoardState withSquare(int index, int code) {
    int[] changed = codes.clone();
    changed[index] = code;
    return new BoardState(changed);
  }

  public int code(int index) {
    return codes[index];
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof BoardState state && Arrays.equals(codes, state.codes);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(codes);
  }
}

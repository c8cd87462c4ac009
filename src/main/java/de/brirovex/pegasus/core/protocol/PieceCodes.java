/*
 * Maps integer piece codes to characters: 0 is an empty square, 1–6 uppercase, 7–12 lowercase.
 */
package de.brirovex.pegasus.core.protocol;

public abstract class PieceCodes {

  public static char toChar(int c) {
    return switch (c) {
      case 0 -> '.';
      case 1 -> 'P';
      case 2 -> 'R';
      case 3 -> 'N';
      case 4 -> 'B';
      case 5 -> 'K';
      case 6 -> 'Q';
      case 7 -> 'p';
      case 8 -> 'r';
      case 9 -> 'n';
      case 10 -> 'b';
      case 11 -> 'k';
      case 12 -> 'q';
      // Any other code, negative included, gives '?' instead of throwing.
      default -> '?';
    };
  }

  public static boolean isOccupied(int c) {
    return c != 0;
  }
}

/* How far above or below the player's puzzle rating the next puzzle is sought. */
package de.brirovex.moveapiece.puzzle;

public enum PuzzleDifficulty {
  EASIER(-200), NORMAL(0), HARDER(200);

  private final int offset;

  PuzzleDifficulty(int offset) {
    this.offset = offset;
  }

  /** The puzzle rating to aim for at the player's {@code rating}. */
  public int target(int rating) {
    return rating + offset;
  }
}

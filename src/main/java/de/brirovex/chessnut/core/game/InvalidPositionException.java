package de.brirovex.chessnut.core.game;

/** A placement of pieces that no game can reach, with the reason why. */
public class InvalidPositionException extends Exception {

  public enum Reason {
    /** Not a placement of eight ranks of known pieces. */
    UNPLAYABLE,
    /** Not exactly one king of each colour. */
    KINGS,
    /** A pawn on the first or the last rank. */
    PAWNS,
    /** The side that is not to move is in check. */
    CHECK
  }

  private final Reason reason;

  public InvalidPositionException(Reason reason) {
    super(reason.name());
    this.reason = reason;
  }

  public Reason reason() {
    return reason;
  }
}

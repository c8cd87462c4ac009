package de.brirovex.pegasus.core.chess;

/** The colour of a piece, or of the side to move. */
public enum PieceColor {
  WHITE, BLACK
}

package de.brirovex.chessnut.core.game;

import com.github.telsatia.chesslib.Board;

import de.brirovex.pegasus.core.chess.PieceColor;
import de.brirovex.pegasus.core.protocol.BoardState;
import de.brirovex.pegasus.core.protocol.PieceCodes;

/** Turns the pieces standing on a physical board into a playable position. */
public abstract class PhysicalPosition {

  /**
   * The FEN of the pieces on {@code state} with {@code toMove} to move. Castling is allowed where
   * king and rook stand on their starting squares; there is no en passant square.
   */
  public static String fenOf(BoardState state, PieceColor toMove) throws InvalidPositionException {
    int whiteKings = 0;
    int blackKings = 0;
    StringBuilder placement = new StringBuilder();
    for (int rank = 7; rank >= 0; rank--) {
      int empty = 0;
      for (int file = 0; file < 8; file++) {
        char piece = PieceCodes.toChar(state.code(rank * 8 + file));
        if (piece == '?') throw new InvalidPositionException(InvalidPositionException.Reason.UNPLAYABLE);
        if (piece == '.') {
          empty++;
          continue;
        }
        if (piece == 'K') whiteKings++;
        if (piece == 'k') blackKings++;
        if ((piece == 'P' || piece == 'p') && (rank == 0 || rank == 7)) {
          throw new InvalidPositionException(InvalidPositionException.Reason.PAWNS);
        }
        if (empty > 0) placement.append(empty);
        empty = 0;
        placement.append(piece);
      }
      if (empty > 0) placement.append(empty);
      if (rank > 0) placement.append('/');
    }
    if (whiteKings != 1 || blackKings != 1) {
      throw new InvalidPositionException(InvalidPositionException.Reason.KINGS);
    }
    StringBuilder castling = new StringBuilder();
    if (at(state, "e1") == 'K' && at(state, "h1") == 'R') castling.append('K');
    if (at(state, "e1") == 'K' && at(state, "a1") == 'R') castling.append('Q');
    if (at(state, "e8") == 'k' && at(state, "h8") == 'r') castling.append('k');
    if (at(state, "e8") == 'k' && at(state, "a8") == 'r') castling.append('q');
    String rest = " " + (castling.length() == 0 ? "-" : castling) + " - 0 1";
    // With the other side to move, a king in check could be taken: the side not to move must not
    // be in check.
    Board other = new Board();
    other.loadFromFen(placement + (toMove == PieceColor.WHITE ? " b" : " w") + rest);
    if (other.isKingAttacked()) throw new InvalidPositionException(InvalidPositionException.Reason.CHECK);
    return placement + (toMove == PieceColor.WHITE ? " w" : " b") + rest;
  }

  private static char at(BoardState state, String square) {
    return PieceCodes.toChar(state.code(BoardState.squareIndex(square)));
  }
}

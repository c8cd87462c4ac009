/*
 * The application's game: a chesslib Board with the moves played from a start position. Moves come
 * in as taps (from, to, promotion) or as UCI text; castling is accepted both as the king's move to
 * the g or c file and as the king taking its own rook (Chess960 notation).
 */
package de.brirovex.moveapiece.logic;

import com.github.telsatia.chesslib.Board;
import com.github.telsatia.chesslib.Piece;
import com.github.telsatia.chesslib.PieceType;
import com.github.telsatia.chesslib.Side;
import com.github.telsatia.chesslib.Square;
import com.github.telsatia.chesslib.move.Move;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ChessGame {

  /** What it takes to rebuild a game: its start position and the moves played from it. */
  public record Snapshot(String startFen, boolean chess960, List<String> moves) {}

  private final Board board = new Board();
  private String startFen = Board.START_FEN;
  private boolean chess960;
  private final List<String> sans = new ArrayList<>();
  private final List<String> positions = new ArrayList<>();
  private final List<String> recorded = new ArrayList<>();

  public ChessGame() {
    loadFen(Board.START_FEN, false);
  }

  /** Starts over from {@code fen}; the history is wiped. */
  public void loadFen(String fen, boolean chess960) {
    board.loadFromFen(fen);
    this.startFen = board.getFen();
    this.chess960 = chess960;
    sans.clear();
    recorded.clear();
    positions.clear();
    positions.add(positionKey());
  }

  /** The ply of the start position counted from the first move of the game (0 for white's first). */
  public int startPly() {
    String[] fields = startFen.split(" ");
    int number = fields.length > 5 ? Integer.parseInt(fields[5]) : 1;
    return (number - 1) * 2 + ("b".equals(fields[1]) ? 1 : 0);
  }

  public Side sideToMove() {
    return board.getSideToMove();
  }

  public String toFen() {
    return board.getFen();
  }

  public Piece pieceAt(Square square) {
    return board.getPiece(square);
  }

  public int plyCount() {
    return recorded.size();
  }

  /** The moves played so far in SAN, one entry per ply. */
  public List<String> sanMoves() {
    return Collections.unmodifiableList(sans);
  }

  /** The moves played so far as numbered SAN, such as "1. e4 e5 2. Nf3 " or "12... Kd7 ". */
  public String moveText() {
    StringBuilder text = new StringBuilder();
    int ply = startPly();
    for (String san : sans) {
      if (ply % 2 == 0) text.append(ply / 2 + 1).append(". ");
      else if (text.length() == 0) text.append(ply / 2 + 1).append("... ");
      text.append(san).append(' ');
      ply++;
    }
    return text.toString();
  }

  /** The moves played so far in UCI, in the form {@link #lastMoveUci} gives. */
  public List<String> uciMoves() {
    return new ArrayList<>(recorded);
  }

  public Snapshot snapshot() {
    return new Snapshot(startFen, chess960, uciMoves());
  }

  /** Rebuilds the game of {@code snapshot}; false when one of its moves is not legal. */
  public boolean restore(Snapshot snapshot) {
    loadFen(snapshot.startFen(), snapshot.chess960());
    for (String uci : snapshot.moves()) {
      if (!applyUciMove(uci)) return false;
    }
    return true;
  }

  /** The squares the piece on {@code from} may legally move to. */
  public Set<Square> legalDestinationsFrom(Square from) {
    Set<Square> destinations = new LinkedHashSet<>();
    for (Move move : board.legalMoves()) {
      if (move.getFrom() == from) destinations.add(move.getTo());
    }
    return destinations;
  }

  /** Whether the move from {@code from} to {@code to} takes a piece, en passant included. */
  public boolean isCapture(Square from, Square to) {
    Piece mover = board.getPiece(from);
    Piece target = board.getPiece(to);
    if (target != Piece.NONE) return target.getPieceSide() != mover.getPieceSide();
    return mover.getPieceType() == PieceType.PAWN && from.getFileIndex() != to.getFileIndex();
  }

  /** Plays a tapped move; a pawn reaching the last rank without a piece becomes a queen. */
  public boolean applyMove(Square from, Square to, Piece promotion) {
    Move found = null;
    for (Move move : board.legalMoves()) {
      if (move.getFrom() != from || move.getTo() != to) continue;
      Piece offered = move.getPromotion();
      if (offered == Piece.NONE || offered == promotion
          || (promotion == null && offered.getPieceType() == PieceType.QUEEN)) {
        found = move;
        break;
      }
    }
    if (found == null) return false;
    play(found);
    return true;
  }

  /** Plays a move given in UCI, such as "e2e4", "e7e8q", "e1g1" or "e1h1"; false when illegal. */
  public boolean applyUciMove(String uci) {
    Move move = toMove(uci);
    if (move == null) return false;
    play(move);
    return true;
  }

  /** The legal move that {@code uci} names in the current position, or null. */
  private Move toMove(String uci) {
    if (uci == null || !uci.matches("[a-h][1-8][a-h][1-8][qrbnQRBN]?")) return null;
    Square from = UciMoves.from(uci);
    Square to = UciMoves.to(uci);
    Piece mover = board.getPiece(from);
    // The king taking its own rook stands for castling to that side.
    if (mover.getPieceType() == PieceType.KING && board.getPiece(to) == Piece.make(mover.getPieceSide(), PieceType.ROOK)) {
      Square kingTo = Square.squareAt(from.getRankIndex() * 8 + (to.getFileIndex() > from.getFileIndex() ? 6 : 2));
      for (Move move : board.legalMoves()) {
        if (move.getFrom() == from && board.isCastle(move)
            && (move.getTo() == kingTo || move.getTo() == to)) return move;
      }
      return null;
    }
    Piece promotion = uci.length() == 5
        ? Piece.fromFenSymbol(mover.getPieceSide() == Side.WHITE ? uci.substring(4).toUpperCase() : uci.substring(4).toLowerCase())
        : Piece.NONE;
    for (Move move : board.legalMoves()) {
      if (move.getFrom() == from && move.getTo() == to && move.getPromotion() == promotion) return move;
    }
    return null;
  }

  /** The form a player taps for {@code uci}: castling becomes the king's move to the g or c file. */
  public String playerUci(String uci) {
    Move move = toMove(uci);
    return move == null ? uci : move.toString();
  }

  private void play(Move move) {
    String san = san(move);
    String uci = move.toString();
    if (chess960 && board.isCastle(move)) {
      // Chess960 writes castling as the king taking its rook, the first one on that side.
      int base = move.getFrom().getRankIndex() * 8;
      int step = kingSide(move) ? 1 : -1;
      for (int f = move.getFrom().getFileIndex() + step; f >= 0 && f < 8; f += step) {
        if (board.getPiece(Square.squareAt(base + f)) == Piece.make(board.getSideToMove(), PieceType.ROOK)) {
          uci = coordinate(move.getFrom()) + coordinate(Square.squareAt(base + f));
          break;
        }
      }
    }
    board.doMove(move);
    if (board.isMated()) san += "#";
    else if (board.isKingAttacked()) san += "+";
    sans.add(san);
    recorded.add(uci);
    positions.add(positionKey());
  }

  /** Takes back the last move, if there is one. */
  public boolean undoLastMove() {
    if (recorded.isEmpty()) return false;
    board.undoMove();
    sans.remove(sans.size() - 1);
    recorded.remove(recorded.size() - 1);
    positions.remove(positions.size() - 1);
    return true;
  }

  /** The last move in UCI, or null before the first move. */
  public String lastMoveUci() {
    return recorded.isEmpty() ? null : recorded.get(recorded.size() - 1);
  }

  public boolean isCheck() {
    return board.isKingAttacked();
  }

  public boolean isCheckmate() {
    return board.isMated();
  }

  public boolean isStalemate() {
    return board.isStaleMate();
  }

  public boolean isInsufficientMaterial() {
    return board.isInsufficientMaterial();
  }

  public boolean isFiftyMoves() {
    return board.getHalfMoveCounter() >= 100;
  }

  public boolean isRepetition() {
    return Collections.frequency(positions, positionKey()) >= 3;
  }

  /** Drawn by material, the fifty-move rule or threefold repetition (stalemate aside). */
  public boolean isDraw() {
    return isInsufficientMaterial() || isFiftyMoves() || isRepetition();
  }

  public boolean isOver() {
    return isCheckmate() || isStalemate() || isDraw();
  }

  private String positionKey() {
    String[] fields = board.getFen().split(" ");
    return fields[0] + " " + fields[1] + " " + fields[2] + " " + fields[3];
  }

  /** A castling goes to the g file, or onto a rook right of the king; else it goes to the c file. */
  private static boolean kingSide(Move castle) {
    int file = castle.getTo().getFileIndex();
    return file == 6 || (file != 2 && file > castle.getFrom().getFileIndex());
  }

  /** SAN of a legal move in the current position, before the check sign. */
  private String san(Move move) {
    if (board.isCastle(move)) {
      return kingSide(move) ? "O-O" : "O-O-O";
    }
    Piece piece = board.getPiece(move.getFrom());
    boolean capture = isCapture(move.getFrom(), move.getTo());
    StringBuilder san = new StringBuilder();
    if (piece.getPieceType() == PieceType.PAWN) {
      if (capture) san.append(coordinate(move.getFrom()).charAt(0)).append('x');
      san.append(coordinate(move.getTo()));
      if (move.getPromotion() != Piece.NONE) {
        san.append('=').append(move.getPromotion().getFenSymbol().toUpperCase());
      }
      return san.toString();
    }
    san.append(piece.getFenSymbol().toUpperCase());
    boolean sameFile = false;
    boolean sameRank = false;
    boolean other = false;
    for (Move rival : board.legalMoves()) {
      if (rival.getTo() != move.getTo() || rival.getFrom() == move.getFrom()
          || board.getPiece(rival.getFrom()) != piece) continue;
      other = true;
      sameFile |= rival.getFrom().getFileIndex() == move.getFrom().getFileIndex();
      sameRank |= rival.getFrom().getRankIndex() == move.getFrom().getRankIndex();
    }
    if (other) {
      String from = coordinate(move.getFrom());
      if (!sameFile) san.append(from.charAt(0));
      else if (!sameRank) san.append(from.charAt(1));
      else san.append(from);
    }
    if (capture) san.append('x');
    return san.append(coordinate(move.getTo())).toString();
  }

  /** A square as written in SAN and UCI, such as "e4". */
  public static String coordinate(Square square) {
    return square.value().toLowerCase(Locale.ROOT);
  }
}

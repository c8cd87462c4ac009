/*
 * Reads and writes games in PGN. Reading takes each game's tags and its move text, skipping
 * comments, variations, NAGs, move numbers and the result; a FEN tag gives the start position, and
 * the SAN moves are kept as UCI. A move that cannot be read ends its game there, and a game whose
 * FEN cannot be used or whose first move cannot be read is left out; both mark the result as read
 * in part.
 */
package de.brirovex.moveapiece.logic;

import com.github.telsatia.chesslib.Board;
import com.github.telsatia.chesslib.Piece;
import com.github.telsatia.chesslib.PieceType;
import com.github.telsatia.chesslib.Side;
import com.github.telsatia.chesslib.Square;
import com.github.telsatia.chesslib.move.Move;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Pgn {
  private static final Pattern TAG = Pattern.compile("\\[\\s*(\\w+)\\s+\"((?:[^\"\\\\]|\\\\.)*)\"\\s*]");
  private static final String RESULTS = "1-0|0-1|1/2-1/2|\\*";

  /** One game read: its tags, start position and moves in UCI. */
  public record Game(Map<String, String> tags, String startFen, boolean chess960, List<String> moves) {}

  /** The games of a PGN text; partial where a game or a move could not be read. */
  public record Games(List<Game> games, boolean partial) {}

  /** Why no game could be read. */
  public enum Fault { FEN_UNREADABLE, POSITION_INVALID, NO_GAME }

  public static final class PgnException extends Exception {
    public final Fault fault;

    public PgnException(Fault fault) {
      super(fault.name());
      this.fault = fault;
    }
  }

  public static Games read(String text) throws PgnException {
    List<Game> games = new ArrayList<>();
    boolean partial = false;
    Fault fault = Fault.NO_GAME;
    for (String[] section : sections(text)) {
      try {
        List<String> sans = moves(section[1]);
        Game game = game(section[0], sans);
        if (game.moves().size() < sans.size()) partial = true;
        // Move text of which not even the first move can be read is no game.
        if (game.moves().isEmpty() && !sans.isEmpty()) continue;
        games.add(game);
      } catch (PgnException e) {
        fault = e.fault;
        partial = true;
      }
    }
    if (games.isEmpty()) throw new PgnException(fault);
    return new Games(games, partial);
  }

  /** Each game's tag text and move text: a tag after move text starts the next game. */
  private static List<String[]> sections(String text) {
    List<String[]> sections = new ArrayList<>();
    StringBuilder tags = new StringBuilder();
    StringBuilder moves = new StringBuilder();
    for (String line : text.split("\\r?\\n")) {
      String trimmed = line.trim();
      if (trimmed.startsWith("%")) continue;
      if (trimmed.startsWith("[") && !moves.toString().isBlank()) {
        sections.add(new String[] {tags.toString(), moves.toString()});
        tags.setLength(0);
        moves.setLength(0);
      }
      (trimmed.startsWith("[") && moves.toString().isBlank() ? tags : moves).append(trimmed).append('\n');
    }
    if (!tags.toString().isBlank() || !moves.toString().isBlank()) sections.add(new String[] {tags.toString(), moves.toString()});
    return sections;
  }

  /** The SAN tokens of move text, without comments, variations, NAGs, numbers and result. */
  static List<String> moves(String text) {
    String plain = text.replaceAll("\\{[^}]*}", " ").replaceAll(";[^\\n]*", " ");
    // Variations nest, so the innermost are removed until none is left.
    for (String before = ""; !before.equals(plain); ) {
      before = plain;
      plain = plain.replaceAll("\\([^()]*\\)", " ");
    }
    List<String> sans = new ArrayList<>();
    for (String token : plain.replaceAll("\\d+\\.(\\.\\.)?", " ").trim().split("\\s+")) {
      if (!token.isEmpty() && !token.startsWith("$") && !token.matches(RESULTS)) sans.add(token);
    }
    return sans;
  }

  private static Game game(String tagText, List<String> sans) throws PgnException {
    Map<String, String> tags = new LinkedHashMap<>();
    Matcher matcher = TAG.matcher(tagText);
    while (matcher.find()) tags.put(matcher.group(1), matcher.group(2).replace("\\\"", "\"").replace("\\\\", "\\"));
    String variant = tags.getOrDefault("Variant", "").toLowerCase();
    boolean chess960 = variant.contains("960") || variant.contains("fischer");
    String fen = tags.getOrDefault("FEN", Board.START_FEN);
    Board board = new Board();
    try {
      board.loadFromFen(fen);
    } catch (RuntimeException e) {
      throw new PgnException(Fault.FEN_UNREADABLE);
    }
    if (!valid(board)) throw new PgnException(Fault.POSITION_INVALID);
    List<String> moves = new ArrayList<>();
    for (String san : sans) {
      Move move;
      try {
        move = board.moveFromSan(san.replaceAll("[+#!?]", ""));
      } catch (RuntimeException e) {
        move = null;
      }
      if (move == null) break;
      moves.add(move.toString());
      board.doMove(move);
    }
    return new Game(tags, fen, chess960, moves);
  }

  /** One king a side, no pawn on the first or last rank, and the side not to move not in check. */
  static boolean valid(Board board) {
    int[] kings = new int[2];
    int[] at = new int[2];
    for (int i = 0; i < 64; i++) {
      Piece piece = board.getPiece(Square.squareAt(i));
      if (piece.getPieceType() == PieceType.KING) {
        kings[piece.getPieceSide().ordinal()]++;
        at[piece.getPieceSide().ordinal()] = i;
      }
      if (piece.getPieceType() == PieceType.PAWN && (i < 8 || i >= 56)) return false;
    }
    Side waiting = board.getSideToMove() == Side.WHITE ? Side.BLACK : Side.WHITE;
    return kings[0] == 1 && kings[1] == 1 && !board.isSquareAttackedBy(at[waiting.ordinal()], board.getSideToMove());
  }

  /** The PGN of a game: its result, its start position where it is not the usual one, and its moves. */
  public static String write(ChessGame game) {
    ChessGame.Snapshot snapshot = game.snapshot();
    String result = game.isCheckmate() ? (game.sideToMove() == Side.WHITE ? "0-1" : "1-0") : game.isDraw() || game.isStalemate() ? "1/2-1/2" : "*";
    StringBuilder text = new StringBuilder("[Result \"" + result + "\"]\n");
    if (snapshot.chess960()) text.append("[Variant \"Chess960\"]\n");
    if (snapshot.chess960() || !snapshot.startFen().equals(Board.START_FEN)) {
      text.append("[SetUp \"1\"]\n[FEN \"").append(snapshot.startFen()).append("\"]\n");
    }
    return text.append('\n').append(game.moveText()).append(result).append('\n').toString();
  }
}

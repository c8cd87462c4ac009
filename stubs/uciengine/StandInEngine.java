/*
 * Stand-in for the outside UCI engines, the chess engine and the Maia network, which cannot be had
 * here. It speaks UCI on standard input and output and chooses its move by its own search of the
 * given position: a negamax over the legal moves that counts material and scores a mate highest.
 * "Skill Level" (0 to 20) sets the depth, one ply below 10 and two from there, "MultiPV" how many
 * moves it reports; started with the argument "maia" it also reports wdl, and "UCI_Elo" sets its
 * depth. The app starts it by the commands in the system properties moveapiece.engine and
 * moveapiece.maia (see the README).
 */
package uciengine;

import com.github.telsatia.chesslib.Board;
import com.github.telsatia.chesslib.Piece;
import com.github.telsatia.chesslib.Side;
import com.github.telsatia.chesslib.Square;
import com.github.telsatia.chesslib.move.Move;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class StandInEngine {
  /** Pawn, knight, bishop, rook, queen, king. */
  static final int[] VALUES = {100, 300, 300, 500, 900, 0};
  static final int MATE = 100_000;

  final boolean maia;
  final Board board = new Board();
  int depth = 2;
  int multiPv = 1;

  StandInEngine(boolean maia) {
    this.maia = maia;
    board.loadFromFen(Board.START_FEN);
  }

  public static void main(String[] args) throws IOException {
    StandInEngine engine = new StandInEngine(args.length > 0 && args[0].equals("maia"));
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
      engine.handle(line.trim().split("\\s+"));
      System.out.flush();
    }
  }

  void handle(String[] words) {
    switch (words[0]) {
      case "uci" -> {
        System.out.println("id name StandInEngine");
        System.out.println("option name Skill Level type spin default 10 min 0 max 20");
        System.out.println("option name MultiPV type spin default 1 min 1 max 50");
        System.out.println("option name UCI_Elo type spin default 1500 min 1100 max 1900");
        System.out.println("uciok");
      }
      case "isready" -> System.out.println("readyok");
      case "ucinewgame" -> board.loadFromFen(Board.START_FEN);
      case "setoption" -> {
        String name = String.join(" ", List.of(words).subList(2, words.length - 2));
        int value = Integer.parseInt(words[words.length - 1]);
        if (name.equals("Skill Level")) depth = value < 10 ? 1 : 2;
        if (name.equals("MultiPV")) multiPv = Math.max(1, value);
        if (name.equals("UCI_Elo")) depth = value >= 1500 ? 2 : 1;
      }
      case "position" -> position(words);
      case "go" -> go();
      default -> { }
    }
  }

  /** "position startpos|fen <six fields> [moves m1 m2 …]". */
  void position(String[] words) {
    int at = 2;
    if (words[1].equals("startpos")) {
      board.loadFromFen(Board.START_FEN);
    } else {
      board.loadFromFen(String.join(" ", List.of(words).subList(2, 8)));
      at = 8;
    }
    if (at < words.length && words[at].equals("moves")) {
      for (int i = at + 1; i < words.length; i++) {
        Move move = find(words[i]);
        if (move != null) board.doMove(move);
      }
    }
  }

  Move find(String uci) {
    for (Move move : board.legalMoves()) {
      if (move.toString().equals(uci)) return move;
    }
    // Chess960 castling comes as the king taking its rook; this board moves the king to the g or c file.
    String kingTo = uci.substring(0, 2) + (uci.length() > 3 && uci.charAt(2) > uci.charAt(0) ? "g" : "c") + uci.charAt(uci.length() - 1);
    for (Move move : board.legalMoves()) {
      if (board.isCastle(move) && move.toString().equals(kingTo)) return move;
    }
    return null;
  }

  /** Scores every legal move, reports the best multiPv of them and plays the first. */
  void go() {
    List<Move> moves = board.legalMoves();
    if (moves.isEmpty()) {
      System.out.println("bestmove (none)");
      return;
    }
    List<int[]> scored = new ArrayList<>();
    for (int i = 0; i < moves.size(); i++) {
      board.doMove(moves.get(i));
      scored.add(new int[] {-negamax(depth - 1, 1), i});
      board.undoMove();
    }
    scored.sort((a, b) -> b[0] - a[0]);
    for (int k = 0; k < Math.min(multiPv, scored.size()); k++) {
      int score = scored.get(k)[0];
      StringBuilder info = new StringBuilder("info depth " + depth + " multipv " + (k + 1) + " score ");
      if (Math.abs(score) > MATE - 1000) {
        int moves1 = (MATE - Math.abs(score) + 1) / 2;
        info.append("mate ").append(score > 0 ? moves1 : -moves1);
      } else {
        info.append("cp ").append(score);
      }
      if (maia) info.append(wdl(score));
      System.out.println(info.append(" pv ").append(moves.get(scored.get(k)[1])));
    }
    System.out.println("bestmove " + moves.get(scored.get(0)[1]));
  }

  /** The score for the side to move after searching {@code plies} further. */
  int negamax(int plies, int fromRoot) {
    List<Move> moves = board.legalMoves();
    if (moves.isEmpty()) return board.isKingAttacked() ? -(MATE - fromRoot) : 0;
    if (plies == 0) return material();
    int best = -MATE;
    for (Move move : moves) {
      board.doMove(move);
      best = Math.max(best, -negamax(plies - 1, fromRoot + 1));
      board.undoMove();
    }
    return best;
  }

  /** Material of the side to move less the other side's. */
  int material() {
    int sum = 0;
    for (int i = 0; i < 64; i++) {
      Piece piece = board.getPiece(Square.squareAt(i));
      if (piece == Piece.NONE) continue;
      int value = VALUES[piece.getPieceType().ordinal()];
      sum += piece.getPieceSide() == board.getSideToMove() ? value : -value;
    }
    return sum;
  }

  /** " wdl w d l" in permille from the score: the draws shrink as the score grows. */
  static String wdl(int score) {
    double win = 1 / (1 + Math.pow(10, -Math.max(-2000, Math.min(2000, score)) / 400.0));
    int draw = (int) Math.round(400 * (1 - Math.abs(2 * win - 1)));
    int w = (int) Math.round(win * (1000 - draw));
    return " wdl " + w + " " + draw + " " + (1000 - draw - w);
  }
}

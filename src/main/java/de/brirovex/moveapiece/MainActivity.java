/*
 * The app's start and main screen: a game between two people by taps on the board, with its status
 * line and move list, undo, redo, flip, a new game, and the overflow menu to the progress screen.
 */
package de.brirovex.moveapiece;

import android.content.Intent;
import android.os.Bundle;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;

import com.github.telsatia.chesslib.Piece;
import com.github.telsatia.chesslib.Side;
import com.github.telsatia.chesslib.Square;

import de.brirovex.moveapiece.databinding.ActivityMainBinding;
import de.brirovex.moveapiece.logic.ChessGame;
import de.brirovex.moveapiece.logic.MoveTable;
import de.brirovex.moveapiece.logic.UciMoves;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
  public ActivityMainBinding binding;
  public final ChessGame game = new ChessGame();
  /** Moves taken back by undo, the next one to redo last. */
  public final List<String> redo = new ArrayList<>();
  public Square selected;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityMainBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    if (savedInstanceState != null && savedInstanceState.getString("moves") != null) {
      String moves = savedInstanceState.getString("moves");
      game.restore(new ChessGame.Snapshot(savedInstanceState.getString("startFen"),
          savedInstanceState.getBoolean("chess960"), moves.isEmpty() ? List.of() : List.of(moves.split(" "))));
      binding.boardView.setFlipped(savedInstanceState.getBoolean("flipped"));
    }
    binding.boardView.setOnSquareTapListener(this::onSquareTap);
    binding.undoButton.setOnClickListener(v -> {
      String last = game.lastMoveUci();
      if (game.undoLastMove()) redo.add(last);
      refresh();
    });
    binding.redoButton.setOnClickListener(v -> {
      if (!redo.isEmpty() && game.applyUciMove(redo.remove(redo.size() - 1))) refresh();
    });
    binding.flipBoardButton.setOnClickListener(v -> binding.boardView.setFlipped(!binding.boardView.isFlipped()));
    binding.newGameButton.setOnClickListener(v -> newGame());
    binding.moreButton.setOnClickListener(v -> {
      PopupMenu menu = new PopupMenu(this, v);
      menu.inflate(R.menu.main_overflow);
      menu.setOnMenuItemClickListener(item -> {
        if (item.getItemId() == R.id.menuProgress) {
          startActivity(new Intent(this, ProgressActivity.class));
          return true;
        }
        return false;
      });
      menu.show();
    });
    refresh();
  }

  @Override
  protected void onSaveInstanceState(Bundle out) {
    super.onSaveInstanceState(out);
    ChessGame.Snapshot snapshot = game.snapshot();
    out.putString("startFen", snapshot.startFen());
    out.putBoolean("chess960", snapshot.chess960());
    out.putString("moves", String.join(" ", snapshot.moves()));
    out.putBoolean("flipped", binding.boardView.isFlipped());
  }

  public void newGame() {
    game.loadFen(com.github.telsatia.chesslib.Board.START_FEN, false);
    redo.clear();
    selected = null;
    refresh();
  }

  /** First tap selects a piece of the side to move, a second tap on a legal square moves it. */
  public void onSquareTap(Square square) {
    if (game.isOver()) return;
    if (selected != null && game.legalDestinationsFrom(selected).contains(square)) {
      // A pawn reaching the last rank becomes a queen.
      if (game.applyMove(selected, square, null)) redo.clear();
      selected = null;
    } else {
      Piece piece = game.pieceAt(square);
      selected = piece != Piece.NONE && piece.getPieceSide() == game.sideToMove() ? square : null;
    }
    refresh();
  }

  public void refresh() {
    Piece[] pieces = new Piece[64];
    for (int i = 0; i < 64; i++) pieces[i] = game.pieceAt(Square.squareAt(i));
    binding.boardView.setBoard(pieces);
    binding.boardView.setSelection(selected, selected == null ? null : game.legalDestinationsFrom(selected));
    String last = game.lastMoveUci();
    binding.boardView.setLastMove(last == null ? null : UciMoves.from(last), last == null ? null : UciMoves.to(last));
    binding.statusText.setText(status());
    StringBuilder text = new StringBuilder();
    int ply = game.startPly();
    for (String san : game.sanMoves()) {
      if (ply % 2 == 0) text.append(ply / 2 + 1).append(". ");
      else if (text.length() == 0) text.append(ply / 2 + 1).append("... ");
      text.append(san).append(' ');
      ply++;
    }
    List<MoveTable.Row> rows = MoveTable.rows(text.toString());
    StringBuilder list = new StringBuilder();
    for (MoveTable.Row row : rows) {
      list.append(row.number()).append(". ").append(row.white() == null ? "..." : row.white());
      if (row.black() != null) list.append(' ').append(row.black());
      list.append('\n');
    }
    binding.moveListText.setText(list.toString().trim());
    binding.undoButton.setEnabled(game.plyCount() > 0);
    binding.redoButton.setEnabled(!redo.isEmpty());
  }

  public int status() {
    boolean white = game.sideToMove() == Side.WHITE;
    if (game.isCheckmate()) return white ? R.string.status_checkmate_black : R.string.status_checkmate_white;
    if (game.isStalemate()) return R.string.status_stalemate;
    if (game.isInsufficientMaterial()) return R.string.status_draw_material;
    if (game.isFiftyMoves()) return R.string.status_draw_fifty_moves;
    if (game.isRepetition()) return R.string.status_draw_repetition;
    if (game.isCheck()) return R.string.status_check;
    return white ? R.string.status_white_to_move : R.string.status_black_to_move;
  }
}

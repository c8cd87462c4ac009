/*
 * The preview of an opening line: a board stepped through the line with previous and next, its
 * moves, and the opening's variations to switch among. Picking the line takes it to the main
 * screen to train.
 */
package de.brirovex.moveapiece;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.github.telsatia.chesslib.Board;
import com.github.telsatia.chesslib.Piece;
import com.github.telsatia.chesslib.Side;
import com.github.telsatia.chesslib.Square;

import de.brirovex.moveapiece.databinding.ActivityOpeningPreviewBinding;
import de.brirovex.moveapiece.logic.ChessGame;
import de.brirovex.moveapiece.logic.UciMoves;
import de.brirovex.moveapiece.training.OpeningLine;
import de.brirovex.moveapiece.training.OpeningRepository;
import de.brirovex.moveapiece.training.OpeningVariations;
import de.brirovex.moveapiece.ui.OpeningNames;
import de.brirovex.moveapiece.ui.SystemBars;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OpeningPreviewActivity extends AppCompatActivity {
  public ActivityOpeningPreviewBinding binding;
  /** The opening's lines, in the order of the variation spinner. */
  public List<OpeningLine> lines;
  public OpeningLine line;
  /** How many of the line's moves the board shows. */
  public int ply;
  /**
   * Reloaded from the start position on every show() call, so nothing it held before carries over.
   */
  private final ChessGame game = new ChessGame();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityOpeningPreviewBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    SystemBars.applyToolbarScreen(this, binding.toolbar, binding.screenContent);
    setSupportActionBar(binding.toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // The line comes from the id in the "opening" extra; the title and the spinner use the opening
    // that this line belongs to.
    line = OpeningRepository.byId(getIntent().getStringExtra("opening"));
    OpeningLine opening = OpeningVariations.openingOf(line);
    getSupportActionBar().setTitle(OpeningNames.displayName(this, opening));
    lines = OpeningVariations.library(opening);
    List<String> names = new ArrayList<>();
    for (OpeningLine each : lines) {
      // The opening's entry that is not a variation is labeled as the main line, not by its own
      // name.
      names.add(each.isVariation() ? OpeningNames.displayName(this, each) : getString(R.string.opening_main_line));
    }
    binding.variationSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item_wrapping, names));
    // If the line is missing from its opening's library, indexOf gives -1, so the spinner starts
    // at the first entry; the selection callback then switches line to that entry at ply 0.
    binding.variationSpinner.setSelection(Math.max(0, lines.indexOf(line)));
    binding.variationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reselecting the line already shown keeps the current ply; only a different line restarts
        // from the start position.
        if (lines.get(position) != line) {
          line = lines.get(position);
          ply = 0;
        }
        show();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {}
    });
    binding.previousButton.setOnClickListener(v -> {
      // show() disables each button at its end, which keeps ply between 0 and the line's move
      // count.
      ply--;
      show();
    });
    binding.nextButton.setOnClickListener(v -> {
      ply++;
      show();
    });
    show();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.action_pick_opening).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the pick item added in onCreateOptionsMenu is handled here; any other item goes to the
    // default handling.
    if (item.getItemId() != Menu.FIRST) return super.onOptionsItemSelected(item);
    // Trained as white, unless the line is trained for black alone.
    Set<Side> sides = OpeningVariations.librarySides(OpeningVariations.openingOf(line), line);
    // CLEAR_TOP with SINGLE_TOP brings an existing main screen to the front with this intent and
    // closes the screens above it, rather than stacking a new one; sides {WHITE}, both or none
    // give white true, {BLACK} gives false.
    startActivity(new Intent(this, MainActivity.class).putExtra("opening", line.id())
        .putExtra("white", !sides.equals(Set.of(Side.BLACK)))
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    finish();
    return true;
  }

  @Override
  public boolean onSupportNavigateUp() {
    finish();
    return true;
  }

  /** Shows the board after the first ply moves of the line, and the whole line's moves. */
  private void show() {
    List<String> moves = line.uciMoves();
    // Plays the whole line first so the move list always shows every move, then takes moves back
    // until ply remain; for a six-move line at ply 2, six are applied, four undone, the progress
    // reads 2 of 6, and both buttons are enabled.
    game.loadFen(Board.START_FEN, false);
    for (String move : moves) game.applyUciMove(move);
    binding.moveListText.setText(game.moveText().trim());
    while (game.plyCount() > ply) game.undoLastMove();
    // Copies the 64 squares, in Square index order, into the array the board view draws.
    Piece[] pieces = new Piece[64];
    for (int i = 0; i < 64; i++) pieces[i] = game.pieceAt(Square.squareAt(i));
    binding.previewBoardView.setBoard(pieces);
    String last = game.lastMoveUci();
    // When there is no last move, both ends are passed as null so no move is highlighted.
    binding.previewBoardView.setLastMove(last == null ? null : UciMoves.from(last), last == null ? null : UciMoves.to(last));
    binding.progressText.setText(getString(R.string.opening_preview_progress_format, ply, moves.size()));
    binding.previousButton.setEnabled(ply > 0);
    binding.nextButton.setEnabled(ply < moves.size());
  }
}

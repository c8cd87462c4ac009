/*
 * The opening library: the openings, or the lines that the search finds, each with the side it is
 * trained for. Picking a line opens its preview.
 */
package de.brirovex.moveapiece;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.github.telsatia.chesslib.Side;

import de.brirovex.moveapiece.databinding.ActivityOpeningLibraryBinding;
import de.brirovex.moveapiece.training.OpeningLine;
import de.brirovex.moveapiece.training.OpeningRepository;
import de.brirovex.moveapiece.training.OpeningSearch;
import de.brirovex.moveapiece.training.OpeningVariations;
import de.brirovex.moveapiece.ui.OpeningNames;
import de.brirovex.moveapiece.ui.SystemBars;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Each edit of the search field reruns the search, so the list always matches the field's current
 * text.
 */
public class OpeningLibraryActivity extends AppCompatActivity {
  public ActivityOpeningLibraryBinding binding;
  /** The lines listed, in the order of the rows. */
  public List<OpeningLine> lines = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityOpeningLibraryBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    SystemBars.applyToolbarScreen(this, binding.toolbar, binding.screenContent);
    setSupportActionBar(binding.toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // Only afterTextChanged is used. It gives the whole new text, so the two per-character
    // callbacks stay empty.
    binding.searchInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        show(s.toString());
      }
    });
    // The tapped position indexes lines, which show() replaces together with the adapter, so a row
    // always maps to the line it was built from; the preview receives only that line's id.
    binding.openingListView.setOnItemClickListener((parent, view, position, id) ->
        startActivity(new Intent(this, OpeningPreviewActivity.class).putExtra("opening", lines.get(position).id())));
    // Fills the list once before anything has been typed.
    show("");
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Up simply closes this screen, returning to the one below it.
    finish();
    return true;
  }

  /**
   * Searches the repository using each line's localized display name as the text to match, keeps
   * the result in lines, and builds one row per line from its name and the side it is trained for.
   */
  private void show(String query) {
    lines = OpeningSearch.library(OpeningRepository.ALL,
        id -> List.of(OpeningNames.displayName(this, OpeningRepository.byId(id))), query);
    List<String> rows = new ArrayList<>();
    for (OpeningLine line : lines) {
      Set<Side> sides = OpeningVariations.librarySides(OpeningVariations.openingOf(line), line);
      // With no side the row reads moves only, with two it reads both, and with one it names that
      // side; for example, sides {BLACK} gives the black label.
      int side = sides.isEmpty() ? R.string.library_opening_moves_only
          : sides.size() == 2 ? R.string.library_side_both
          : sides.contains(Side.WHITE) ? R.string.library_side_white : R.string.library_side_black;
      rows.add(getString(R.string.library_line_side_format, OpeningNames.displayName(this, line), getString(side)));
    }
    binding.openingListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    // The empty note shows only when the search returns no line.
    binding.emptyText.setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
  }
}

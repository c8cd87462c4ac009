/*
 * A screen that shows the stored puzzle rating and the training status of each opening line, and
 * lets the user reset either one after a confirmation dialog. onCreate loads Settings and the view
 * binding, connects the two reset buttons to confirm, and draws everything through refresh. The
 * asking field records which reset dialog is open. It is saved in the instance state and reopened
 * after recreation, while the dismiss listener clears it unless the dismissal comes from a
 * configuration change. Confirming writes the reset value to Settings and calls refresh again,
 * which rebuilds the table from scratch.
 */
package de.brirovex.moveapiece;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.github.telsatia.chesslib.Side;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.brirovex.moveapiece.databinding.ActivityProgressBinding;
import de.brirovex.moveapiece.puzzle.PuzzleRating;
import de.brirovex.moveapiece.training.OpeningLine;
import de.brirovex.moveapiece.training.OpeningRepository;
import de.brirovex.moveapiece.training.TrainingProgress;
import de.brirovex.moveapiece.ui.OpeningNames;
import de.brirovex.moveapiece.ui.SystemBars;

/**
 * Shows the puzzle rating and the opening training progress and offers resetting either of
 * them.
 */
public class ProgressActivity extends AppCompatActivity {
    public ActivityProgressBinding binding;
    /**
     * Both read by refresh and written by the reset dialog; created in onCreate before anything
     * uses it.
     */
    public Settings settings;
    /** The pending reset confirmation dialog. */
    public AlertDialog question;
    /** Title of the reset the confirmation dialog asks for, kept across rotation; 0 if none. */
    public int asking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new Settings(this);
        binding = ActivityProgressBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        SystemBars.applyToolbarScreen(this, binding.toolbar, binding.screenContent);
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        binding.resetPuzzlesButton.setOnClickListener(
                v -> confirm(R.string.progress_reset_puzzles));
        binding.resetOpeningsButton.setOnClickListener(
                v -> confirm(R.string.progress_reset_openings));

        // Must run after settings and binding are assigned, because it reads both.
        refresh();

        // A nonzero saved title means a reset dialog was open before recreation, so the same
        // question is shown again.
        if (savedInstanceState != null && savedInstanceState.getInt("asking") != 0) {
            confirm(savedInstanceState.getInt("asking"));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so onCreate of the next instance can reopen the pending dialog; 0 means no dialog
        // was open.
        outState.putInt("asking", asking);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onDestroy() {
        // Closes any open dialog before the activity goes away, so the dialog window does not stay
        // attached to a destroyed activity.
        if (question != null) {
            question.dismiss();
        }
        super.onDestroy();
    }

    /** Asks for resetting the puzzle rating or the opening training progress. */
    public final void confirm(final int titleResource) {
        // Set before showing, so a recreation while the dialog is open can save and restore it.
        asking = titleResource;
        question =
                new MaterialAlertDialogBuilder(this)
                        .setTitle(titleResource)
                        .setMessage(R.string.progress_reset_confirm)
                        .setPositiveButton(
                                R.string.action_ok,
                                (d, w) -> {
                                    // Only the two reset titles ever reach here, from the buttons
                                    // or from the saved state, so any title other than the puzzles
                                    // one resets the openings.
                                    if (titleResource == R.string.progress_reset_puzzles) {
                                        settings.setPuzzleRating(PuzzleRating.START);
                                    } else {
                                        settings.setTrainingProgress(TrainingProgress.EMPTY);
                                    }
                                    // Redraws at once so the new values and reset button states
                                    // appear without reopening the screen.
                                    refresh();
                                })
                        .setNegativeButton(R.string.action_cancel, null)
                        .setOnDismissListener(d -> {
                            // The dismissal from onDestroy during a configuration change keeps
                            // asking; OK, Cancel or back outside a configuration change clear it,
                            // so the dialog does not come back.
                            if (!isChangingConfigurations()) {
                                asking = 0;
                            }
                        })
                        .show();
    }

    /** Renders the puzzle rating and the opening progress table. */
    public final void refresh() {
        // Puzzle rating and number of played puzzles
        final PuzzleRating rating = settings.getPuzzleRating();
        binding.puzzleRatingText.setText(getString(
                R.string.progress_puzzle_rating_format, rating.rating()));
        binding.puzzlesPlayedText.setText(getString(
                R.string.progress_puzzles_played_format, rating.played()));
        // Only reset what there is to reset
        binding.resetPuzzlesButton.setEnabled(!rating.equals(PuzzleRating.START));

        // Opening training progress, summarized with or without variations as last set up
        final TrainingProgress progress = settings.getTrainingProgress();
        final boolean variations = settings.getLastGameSetup().variations();
        binding.resetOpeningsButton.setEnabled(!progress.isEmpty());

        // Table: one row per opening line with a status column per color
        binding.openingsTable.removeAllViews();
        // The table was emptied just above, so repeated refresh calls after a reset do not add
        // duplicate rows; these labels serve both the header and each row description.
        final String white = getString(R.string.color_white);
        final String black = getString(R.string.color_black);
        // Visual header row only: screen readers use the per-row descriptions below
        final TableRow header = row("", white, black, true);
        // NO_HIDE_DESCENDANTS hides the header cells as well as the row itself.
        header.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        binding.openingsTable.addView(header);
        // One row per line, in the order of OpeningRepository.ALL.
        for (final OpeningLine line : OpeningRepository.ALL) {
            final String name = OpeningNames.displayName(this, line);
            final String whiteStatus =
                    statusText(progress.summary(line, Side.WHITE, variations));
            final String blackStatus =
                    statusText(progress.summary(line, Side.BLACK, variations));
            final TableRow row = row(name, whiteStatus, blackStatus, false);
            // One description per row, so the complete row is announced at once
            row.setContentDescription(getString(
                    R.string.progress_row_description_format, name, white, whiteStatus, black,
                    blackStatus));
            // Focusable as a row; the cells themselves are hidden from screen readers
            ViewCompat.setScreenReaderFocusable(row, true);
            for (int c = 0; c < row.getChildCount(); c++) {
                row.getChildAt(c)
                        .setImportantForAccessibility(
                                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            binding.openingsTable.addView(row);
        }
    }

    /** Localized status text; partly solid lines show the solid and total counts. */
    public final String statusText(@NonNull final TrainingProgress.Summary summary) {
        // Checked before status, so a partly solid line always shows its counts, solid first and
        // then total, for example 2 and 5.
        if (summary.isPartlySolid()) {
            return getString(
                    R.string.progress_status_some_format,
                    summary.solid(),
                    summary.total());
        }
        return switch (summary.status()) {
            case NEW -> getString(R.string.progress_status_new);
            case SOLID -> getString(R.string.progress_status_solid);
            // Any status other than NEW and SOLID is shown as shaky.
            default -> getString(R.string.progress_status_shaky);
        };
    }

    /** Table row with the opening name and both statuses; bold marks the header row. */
    public final TableRow row(
            @NonNull final String opening,
            @NonNull final String white,
            @NonNull final String black,
            final boolean header) {
        final TableRow row = new TableRow(this);
        // The cell order matches the header: name, then White, then Black.
        row.addView(cell(opening, header, 0));
        // The status columns get 16 dp of start padding to keep them apart from the column before
        // them, and the name column gets none.
        row.addView(cell(white, header, 16));
        row.addView(cell(black, header, 16));
        return row;
    }

    /**
     * Builds one 15 sp text cell; bold keeps the current typeface family and only changes its
     * style.
     */
    public final TextView cell(
            @NonNull final String text, final boolean bold, final int startDp) {
        final TextView cell = new TextView(this);
        cell.setText(text);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        if (bold) {
            cell.setTypeface(cell.getTypeface(), Typeface.BOLD);
        }
        final int vertical = dp(6);
        // startDp becomes left padding, with 6 dp above and below and nothing on the right.
        cell.setPadding(dp(startDp), vertical, 0, vertical);
        return cell;
    }

    public final int dp(final int value) {
        // Converts dp to pixels by the display density and rounds the result; for example, 6 dp at
        // density 2.75 gives 16.5, which rounds to 17 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

/*
 * The app's start and main screen: a game between two people by taps on the board, with its status
 * line and move list, undo, redo, flip, the new-game and promotion dialogs, and the overflow menu to
 * the progress screen. The game on the board is kept in Settings when the activity stops. Puzzles
 * from the shipped set run through PuzzleFlow, with this activity as its host. An opening line is
 * trained here: the app plays the other side's moves of the line and judges the player's. The
 * engine, started as an outside process, plays against the player, gives hints and scores the
 * position; Maia plays at the chosen rating. A game is analysed by the engine, its flagged moves
 * marked in the move list, and the player's mistakes drilled as puzzles. Games are imported,
 * exported and saved as PGN, and the menu opens the help, licences and privacy documents. A
 * position is read from photos of a board through BoardPhotoFlow, with this activity as its host.
 * A Pegasus board joins the game through PegasusConnection: a move made on it is played here, the
 * squares where it differs from the game are named, and the app's move lights up on it.
 */
package de.brirovex.moveapiece;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.github.telsatia.chesslib.Board;
import com.github.telsatia.chesslib.Piece;
import com.github.telsatia.chesslib.PieceType;
import com.github.telsatia.chesslib.Side;
import com.github.telsatia.chesslib.Square;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.brirovex.moveapiece.analysis.MoveCandidate;
import de.brirovex.moveapiece.analysis.MoveNotes;
import de.brirovex.moveapiece.analysis.MoveQuality;
import de.brirovex.moveapiece.analysis.OpeningDebrief;
import de.brirovex.moveapiece.analysis.PostGameReport;
import de.brirovex.moveapiece.databinding.ActivityMainBinding;
import de.brirovex.moveapiece.databinding.DialogContinueFreePlayBinding;
import de.brirovex.moveapiece.databinding.DialogNewGameBinding;
import de.brirovex.moveapiece.databinding.DialogPromotionBinding;
import de.brirovex.moveapiece.engine.EngineListener;
import de.brirovex.moveapiece.engine.MaiaEngine;
import de.brirovex.moveapiece.engine.MaiaEngineListener;
import de.brirovex.moveapiece.engine.UciEngine;
import de.brirovex.moveapiece.logic.Chess960;
import de.brirovex.moveapiece.logic.ChessGame;
import de.brirovex.moveapiece.logic.MoveTable;
import de.brirovex.moveapiece.logic.Pgn;
import de.brirovex.moveapiece.logic.UciMoves;
import de.brirovex.moveapiece.puzzle.MistakePractice;
import de.brirovex.moveapiece.puzzle.Puzzle;
import de.brirovex.moveapiece.puzzle.PuzzleDifficulty;
import de.brirovex.moveapiece.puzzle.PuzzleFlow;
import de.brirovex.moveapiece.puzzle.PuzzleRepository;
import de.brirovex.moveapiece.puzzle.PuzzleSession;
import de.brirovex.moveapiece.training.OpeningLine;
import de.brirovex.moveapiece.training.OpeningMatch;
import de.brirovex.moveapiece.training.OpeningRepository;
import de.brirovex.moveapiece.training.OpeningVariations;
import de.brirovex.moveapiece.training.TrainingProgress;
import de.brirovex.moveapiece.ui.OpeningNames;
import de.brirovex.moveapiece.vision.BoardPhotoFlow;
import de.brirovex.moveapiece.vision.BoardPhotoRecognizer;

import de.brirovex.chessnut.core.game.InvalidPositionException;
import de.brirovex.chessnut.core.game.PhysicalPosition;
import de.brirovex.pegasus.core.chess.PieceColor;
import de.brirovex.pegasus.core.protocol.BoardState;
import de.brirovex.pegasus.core.protocol.PieceCodes;

import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiConsumer;

public class MainActivity extends AppCompatActivity implements PuzzleFlow.Host, BoardPhotoFlow.Host, PegasusConnection.Host {
  /** The opponents of the new-game dialog, in the order of its radio buttons. */
  public static final String[] OPPONENTS = {"human", "engine", "maia", "puzzle", "training"};
  /** The Maia ratings the dialog offers: its seek bar in steps of 100 from the lowest. */
  public static final int MAIA_LOWEST = 1100;
  public static final int MAIA_HIGHEST = 1900;
  /** The engine strengths the dialog offers, from 0 up to this. */
  public static final int STRENGTH_HIGHEST = 20;
  /** The spoken names of the pieces, in the order of piece_letters. */
  public static final int[] SPOKEN_PIECES = {R.string.spoken_king, R.string.spoken_queen,
      R.string.spoken_rook, R.string.spoken_bishop, R.string.spoken_knight};

  public ActivityMainBinding binding;
  public Settings settings;
  /** The new-game or promotion dialog last shown. */
  public AlertDialog dialog;
  public final ChessGame game = new ChessGame();
  /** Moves taken back by undo, the next one to redo last. */
  public final List<String> redo = new ArrayList<>();
  public Square selected;
  public PuzzleSession session;
  public final PuzzleFlow flow = new PuzzleFlow(game, this);
  /** The shipped puzzle set, read when the first puzzle starts. */
  public PuzzleRepository puzzles;
  private final Handler handler = new Handler(Looper.getMainLooper());
  /** The opening line being trained, null outside training, with its setup and the player's side. */
  public OpeningLine trainingLine;
  public Settings.GameSetup trainingSetup;
  public Side trainingSide;
  /** Wrong moves and hints in this run of the line. */
  public int mistakes;
  public int hints;
  /** The line's next move that the hint shows, null when none is shown. */
  public String hintMove;
  /** The status line's training notice (wrong move, reply, line left), 0 for the progress. */
  private int trainingNotice;
  /** The line that the opponent left, for status_line_left_format. */
  private OpeningLine leftLine;
  private final Random random = new Random();
  /** The opponent of a game on the board: "human", "engine" or "maia", as the new-game dialog names it. */
  public String opponent = "human";
  /** The side that the engine or Maia plays, null where nobody does; the setup with its strength or rating. */
  public Side engineSide;
  public Settings.GameSetup engineSetup;
  /** The engine for its games, hints and the evaluation, and Maia; each started when first needed. */
  public UciEngine engine;
  public MaiaEngine maia;
  /** The position that Maia was asked about. */
  private String maiaPosition;
  /** Questions to the engine in the order asked; the first is the one it works on. */
  private final ArrayDeque<EngineRequest> requests = new ArrayDeque<>();
  /** The info lines of the answer the engine is working on. */
  private final List<String> infos = new ArrayList<>();
  /** The status line's engine notice (thinking, unavailable), 0 for none. */
  private int engineNotice;
  /** The note below the status line: the hint's alternatives. */
  private String note = "";

  /** The engine's answers of the analysis under way, one per position; null when none runs. */
  private List<List<String>> analysis;
  private int analysisPositions;
  /** The last analysis: its report, and the scores and grades for the move list. */
  public PostGameReport report;
  public final MoveNotes notes = new MoveNotes();
  /** The game's notes while its mistakes are practised. */
  private MoveNotes gameNotes;
  public static final int[] QUALITY_NAMES = {R.string.move_quality_inaccuracy, R.string.move_quality_mistake, R.string.move_quality_blunder};
  public static final int[] QUALITY_COLOURS = {R.color.move_inaccuracy, R.color.move_mistake, R.color.move_blunder};

  /** Reads a position from photos of a board; made in onCreate, as it registers the camera. */
  public BoardPhotoFlow photoFlow;

  /** PGN files larger than this are not read. */
  public static final int PGN_LIMIT = 4 << 20;
  /** The system's pickers: a PGN file to import, a new file to save the game in. */
  private final ActivityResultLauncher<String[]> openPgn =
      registerForActivityResult(new ActivityResultContracts.OpenDocument(), this::importPgn);
  private final ActivityResultLauncher<String> savePgn =
      registerForActivityResult(new ActivityResultContracts.CreateDocument("application/x-chess-pgn"), this::savePgn);

  /** The Pegasus board, its pieces as last reported (null without a board) and the squares it lights. */
  public PegasusConnection pegasus;
  public BoardState boardState;
  private int[] litSquares = {};
  /** The position on the board, offered to load where it is none of the game's. */
  private String boardFen;
  private int batteryWarning;
  private CharSequence boardButtonText;
  private final ActivityResultLauncher<String[]> boardPermissions =
      registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), granted -> {
        if (!granted.containsValue(false)) connectBoard();
        else {
          boolean location = Boolean.FALSE.equals(granted.get(Manifest.permission.ACCESS_FINE_LOCATION));
          dialog = new MaterialAlertDialogBuilder(this)
              .setTitle(location ? R.string.board_location_permission_required : R.string.pegasus_permission_required)
              .setMessage(location ? R.string.board_location_permission_settings_message : R.string.board_permission_settings_message)
              .setPositiveButton(R.string.action_open_settings, (d, which) -> startActivity(
                  new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null))))
              .setNegativeButton(R.string.action_cancel, null).show();
        }
      });

  /** A question to the engine: the position, the skill and number of moves asked for, and what to do with the answer. */
  private record EngineRequest(String board, String position, int skill, int lines, BiConsumer<String, List<String>> then) {}

  private final EngineListener engineListener = new EngineListener() {
    @Override
    public void onBestMove(String bestMoveUci, String ponderMoveUci) {
      runOnUiThread(() -> answered(bestMoveUci));
    }

    @Override
    public void onEngineError(Exception cause) {
      runOnUiThread(() -> engineFailed());
    }

    @Override
    public void onInfo(String info) {
      runOnUiThread(() -> infos.add(info));
    }

    @Override
    public void onReadyOk() {}

    @Override
    public void onUciOk() {}
  };

  private final MaiaEngineListener maiaListener = new MaiaEngineListener() {
    @Override
    public void onBestMove(String move, float w, float d, float l) {
      runOnUiThread(() -> {
        if (position().equals(maiaPosition)) playEngineMove(move);
      });
    }

    @Override
    public void onEngineError(Exception exception) {
      runOnUiThread(() -> {
        maia = null;
        engineNotice = R.string.status_maia_unavailable_retry;
        refresh();
      });
    }

    @Override
    public void onReady() {}
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityMainBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    settings = new Settings(this);
    session = new PuzzleSession(settings.getPuzzleRating(), settings.getRecentPuzzles(), settings);
    photoFlow = new BoardPhotoFlow(this, this);
    pegasus = new PegasusConnection(this, this);
    boardButtonText = binding.pegasusButton.getText();
    binding.pegasusButton.setOnClickListener(v -> {
      PopupMenu menu = new PopupMenu(this, v);
      menu.getMenu().add(pegasus.isConnected() ? getString(R.string.menu_board_disconnect_format, pegasus.name())
          : getString(R.string.menu_board_connect));
      menu.setOnMenuItemClickListener(item -> {
        if (pegasus.isConnected()) pegasus.disconnect();
        else connectBoard();
        return true;
      });
      menu.show();
    });
    binding.pegasusMismatchText.setOnClickListener(v -> {
      if (boardFen != null) replaceGame(boardFen, false, List.of());
    });
    if (savedInstanceState != null && savedInstanceState.getString("moves") != null) {
      restore(savedInstanceState.getString("startFen"), savedInstanceState.getBoolean("chess960"),
          savedInstanceState.getString("moves"), savedInstanceState.getBoolean("flipped"));
      notes.restore(MoveNotes.decode(savedInstanceState.getString("notes")));
    } else if (!settings.getSavedGame().isEmpty()) {
      // Start FEN, Chess960 flag, side of the board and moves, a line each, then the move notes, as onStop writes them.
      String[] saved = settings.getSavedGame().split("\n", 5);
      restore(saved[0], Boolean.parseBoolean(saved[1]), saved[3], Boolean.parseBoolean(saved[2]));
      notes.restore(MoveNotes.decode(saved.length > 4 ? saved[4] : null));
    }
    binding.boardView.setOnSquareTapListener(this::onSquareTap);
    binding.hintButton.setOnClickListener(v -> {
      if (trainingLine == null && !flow.isActive()) {
        engineHint();
        return;
      }
      String hint = trainingLine == null ? flow.hint() : trainingLine.uciMoves().get(game.plyCount());
      if (trainingLine != null) {
        hints++;
        hintMove = hint;
      }
      if (hint != null) selected = UciMoves.from(hint);
      refresh();
    });
    binding.showSolutionButton.setOnClickListener(v -> {
      if (continuesFreePlay()) continueFreePlay(flow.puzzle().humanSide());
      else flow.showSolution();
    });
    binding.nextPuzzleButton.setOnClickListener(v -> {
      switch (session.nextAction()) {
        case NEXT_MISTAKE -> nextMistake();
        case BACK_TO_GAME -> backToGame();
        default -> startPuzzle(PuzzleDifficulty.valueOf(settings.getLastGameSetup().difficulty()));
      }
    });
    binding.statusText.setOnClickListener(v -> {
      analysis = null;
      refresh();
    });
    binding.undoButton.setOnClickListener(v -> {
      // Against the engine or Maia the player's last move is taken back, with their reply.
      do {
        String last = game.lastMoveUci();
        if (game.undoLastMove()) redo.add(last);
      } while (engineSide != null && game.sideToMove() == engineSide && game.plyCount() > 0);
      note = "";
      engineTurn();
      evaluate();
      refresh();
    });
    binding.redoButton.setOnClickListener(v -> {
      if (!redo.isEmpty() && game.applyUciMove(redo.remove(redo.size() - 1))) {
        announce();
        note = "";
        engineTurn();
        evaluate();
        refresh();
      }
    });
    binding.flipBoardButton.setOnClickListener(v -> binding.boardView.setFlipped(!binding.boardView.isFlipped()));
    binding.newGameButton.setOnClickListener(v -> newGame());
    binding.evaluationSwitch.setOnCheckedChangeListener((button, on) -> evaluate());
    binding.moreButton.setOnClickListener(v -> {
      PopupMenu menu = new PopupMenu(this, v);
      menu.inflate(R.menu.main_overflow);
      // The photo is checked against the squares that the connected board reports.
      menu.getMenu().findItem(R.id.menuLoadPositionFromBoard).setVisible(boardState != null && BoardPhotoFlow.isAvailable(this));
      menu.setOnMenuItemClickListener(item -> {
        if (item.getItemId() == R.id.menuProgress) {
          startActivity(new Intent(this, ProgressActivity.class));
          return true;
        }
        if (item.getItemId() == R.id.menuAnalyzeGame) {
          analyseGame();
          return true;
        }
        if (item.getItemId() == R.id.menuLoadPositionFromBoard) {
          // The side to move cannot be seen on a photo.
          dialog = new MaterialAlertDialogBuilder(this).setTitle(R.string.dialog_load_position_title)
              .setMessage(R.string.dialog_load_position_side)
              .setPositiveButton(R.string.color_white, (d, which) -> photoFlow.start(currentOccupancy(), true, binding.boardView.isFlipped()))
              .setNegativeButton(R.string.color_black, (d, which) -> photoFlow.start(currentOccupancy(), false, binding.boardView.isFlipped()))
              .show();
          return true;
        }
        if (item.getItemId() == R.id.menuImportPgn) {
          openPgn.launch(new String[] {"*/*"});
          return true;
        }
        if (item.getItemId() == R.id.menuExportPgn) {
          startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
              .putExtra(Intent.EXTRA_TEXT, Pgn.write(game)), getString(R.string.action_export_pgn)));
          return true;
        }
        if (item.getItemId() == R.id.menuSavePgn) {
          savePgn.launch("game.pgn");
          return true;
        }
        String asset = item.getItemId() == R.id.menuHelp ? getString(R.string.help_asset)
            : item.getItemId() == R.id.menuLicenses ? "docs/licenses.md"
            : item.getItemId() == R.id.menuPrivacyPolicy ? "docs/privacy.md" : null;
        if (asset != null) {
          startActivity(new Intent(this, DocumentActivity.class).putExtra("asset", asset).putExtra("title", item.getTitle().toString()));
          return true;
        }
        if (item.getItemId() == R.id.menuOpeningLibrary) {
          startActivity(new Intent(this, OpeningLibraryActivity.class));
          return true;
        }
        return false;
      });
      menu.show();
    });
    // A puzzle left unfinished goes on where it was.
    PuzzleFlow.Progress progress = savedInstanceState == null ? null : PuzzleFlow.Progress.fromKey(savedInstanceState.getString("puzzle"));
    Puzzle puzzle = progress == null || puzzles() == null ? null : puzzles.byId(progress.puzzleId());
    if (puzzle == null || !flow.resume(puzzle, progress.ply(), progress.failed())) refresh();
    if (savedInstanceState == null) onNewIntent(getIntent());
    // A game against the engine or Maia goes on against them.
    else if (savedInstanceState.getString("opponent") != null) {
      Settings.GameSetup last = settings.getLastGameSetup();
      playAgainst(new Settings.GameSetup(savedInstanceState.getString("opponent"), savedInstanceState.getBoolean("playWhite"),
          savedInstanceState.getInt("strength"), savedInstanceState.getInt("maiaRating"), last.difficulty(), last.openingId(),
          last.deviate(), last.hint(), last.variations(), last.chess960()));
    }
  }

  /** A line picked in the opening preview is trained at once. */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    String id = intent.getStringExtra("opening");
    if (id == null) return;
    Settings.GameSetup last = settings.getLastGameSetup();
    Settings.GameSetup setup = new Settings.GameSetup("training", intent.getBooleanExtra("white", true), last.strength(),
        last.maiaRating(), last.difficulty(), id, last.deviate(), last.hint(), false, last.chess960());
    settings.setLastGameSetup(setup);
    train(OpeningRepository.byId(id), setup);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // The progress screen may have reset the rating.
    session = new PuzzleSession(settings.getPuzzleRating(), settings.getRecentPuzzles(), settings);
    refresh();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (isFinishing()) flow.abandon();
    handler.removeCallbacksAndMessages(null);
    pegasus.disconnect();
    if (engine != null) engine.quit();
    if (maia != null) maia.quit();
    photoFlow.shutdown();
  }

  /** The squares that hold a piece on the connected board, by rank and file; null without a board. */
  @Override
  public boolean[][] currentOccupancy() {
    if (boardState == null) return null;
    boolean[][] occupied = new boolean[8][8];
    for (int i = 0; i < 64; i++) occupied[i / 8][i % 8] = PieceCodes.isOccupied(boardState.code(i));
    return occupied;
  }

  @Override
  public void onPositionRead(String fen) {
    replaceGame(fen, false, List.of());
  }

  @Override
  public void onInvalidPosition(InvalidPositionException e) {
    int reason = switch (e.reason()) {
      case KINGS -> R.string.board_position_invalid_kings;
      case PAWNS -> R.string.board_position_invalid_pawns;
      case CHECK -> R.string.board_position_invalid_check;
      default -> 0;
    };
    Toast.makeText(this, getString(R.string.board_position_invalid) + (reason == 0 ? "" : " " + getString(reason)), Toast.LENGTH_LONG).show();
  }

  /** Nothing on the main screen waits for the camera. */
  @Override
  public void onCamera(boolean starting) {}

  @Override
  protected void onSaveInstanceState(Bundle out) {
    super.onSaveInstanceState(out);
    ChessGame.Snapshot snapshot = game.snapshot();
    out.putString("startFen", snapshot.startFen());
    out.putBoolean("chess960", snapshot.chess960());
    out.putString("moves", String.join(" ", snapshot.moves()));
    out.putBoolean("flipped", binding.boardView.isFlipped());
    out.putString("notes", notes.encode());
    PuzzleFlow.Progress progress = flow.progress();
    if (progress != null) out.putString("puzzle", progress.toKey());
    if (engineSide != null) {
      out.putString("opponent", opponent);
      out.putBoolean("playWhite", engineSide == Side.BLACK);
      out.putInt("strength", engineSetup.strength());
      out.putInt("maiaRating", engineSetup.maiaRating());
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    ChessGame.Snapshot snapshot = game.snapshot();
    settings.setSavedGame(snapshot.startFen() + "\n" + snapshot.chess960() + "\n"
        + binding.boardView.isFlipped() + "\n" + String.join(" ", snapshot.moves()) + "\n" + notes.encode());
  }

  private void restore(String startFen, boolean chess960, String moves, boolean flipped) {
    game.restore(new ChessGame.Snapshot(startFen, chess960, moves.isEmpty() ? List.of() : List.of(moves.split(" "))));
    binding.boardView.setFlipped(flipped);
  }

  /** Opens the new-game dialog, filled with the last choices. */
  public void newGame() {
    DialogNewGameBinding form = DialogNewGameBinding.inflate(getLayoutInflater());
    Settings.GameSetup last = settings.getLastGameSetup();
    RadioButton[] opponents = {form.opponentHuman, form.opponentEngine, form.opponentMaia,
        form.opponentPuzzle, form.opponentTraining};
    opponents[Math.max(0, List.of(OPPONENTS).indexOf(last.opponent()))].setChecked(true);
    (last.playWhite() ? form.colorWhite : form.colorBlack).setChecked(true);
    RadioButton[] difficulties = {form.difficultyEasier, form.difficultyNormal, form.difficultyHarder};
    difficulties[PuzzleDifficulty.valueOf(last.difficulty()).ordinal()].setChecked(true);
    form.deviateCheckBox.setChecked(last.deviate());
    form.hintCheckBox.setChecked(last.hint());
    form.variationsCheckBox.setChecked(last.variations());
    form.chess960CheckBox.setChecked(last.chess960());
    seekBars(form.strengthSeekBar, form.strengthLabel, form.maiaRatingSeekBar, form.maiaRatingLabel, last);

    Spinner variations = form.getRoot().findViewById(R.id.variationSpinner);
    List<String> openingNames = new ArrayList<>();
    for (OpeningLine opening : OpeningRepository.ALL) openingNames.add(OpeningNames.displayName(this, opening));
    form.openingSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item_wrapping, openingNames));
    OpeningLine lastLine = last.openingId().isEmpty() ? null : OpeningRepository.byId(last.openingId());
    OpeningLine lastOpening = lastLine == null ? OpeningRepository.ALL.get(0) : OpeningVariations.openingOf(lastLine);
    form.openingSpinner.setSelection(OpeningRepository.ALL.indexOf(lastOpening));
    form.openingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        List<OpeningLine> lines = OpeningVariations.library(OpeningRepository.ALL.get(position));
        List<String> names = new ArrayList<>();
        for (OpeningLine line : lines) {
          names.add(line.isVariation() ? OpeningNames.displayName(MainActivity.this, line) : getString(R.string.opening_main_line));
        }
        variations.setAdapter(new ArrayAdapter<>(MainActivity.this, R.layout.spinner_item_wrapping, names));
        variations.setSelection(Math.max(0, lines.indexOf(lastLine)));
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {}
    });

    // Each control shows only for the opponents that use it.
    RadioGroup.OnCheckedChangeListener controls = (group, checkedId) -> {
      boolean engine = checkedId == R.id.opponentEngine;
      boolean puzzle = checkedId == R.id.opponentPuzzle;
      showIf(!puzzle, form.colorLabel, form.colorGroup);
      showIf(engine, form.strengthLabel, form.strengthSeekBar);
      showIf(checkedId == R.id.opponentMaia, form.maiaRatingLabel, form.maiaRatingSeekBar);
      showIf(puzzle, form.difficultyLabel, form.difficultyGroup);
      showIf(checkedId == R.id.opponentTraining, form.openingLabel, form.openingSpinner, variations,
          form.deviateCheckBox, form.hintCheckBox, form.variationsCheckBox);
      showIf(checkedId == R.id.opponentHuman || engine, form.chess960CheckBox);
    };
    form.opponentGroup.setOnCheckedChangeListener(controls);
    controls.onCheckedChanged(form.opponentGroup, form.opponentGroup.getCheckedRadioButtonId());

    dialog = new MaterialAlertDialogBuilder(this)
        .setTitle(R.string.dialog_new_game_title)
        .setView(form.getRoot())
        .setNegativeButton(R.string.action_cancel, null)
        .setPositiveButton(R.string.action_ok, (d, which) -> {
          List<OpeningLine> lines = OpeningVariations.library(OpeningRepository.ALL.get(form.openingSpinner.getSelectedItemPosition()));
          Settings.GameSetup setup = new Settings.GameSetup(OPPONENTS[checked(opponents)], form.colorWhite.isChecked(),
              form.strengthSeekBar.getProgress(), maiaRating(form.maiaRatingSeekBar), PuzzleDifficulty.values()[checked(difficulties)].name(),
              lines.get(Math.max(0, variations.getSelectedItemPosition())).id(), form.deviateCheckBox.isChecked(),
              form.hintCheckBox.isChecked(), form.variationsCheckBox.isChecked(), form.chess960CheckBox.isChecked());
          settings.setLastGameSetup(setup);
          // The other opponents are started by the methods of their own jobs.
          if (setup.opponent().equals("human")) startGame(setup);
          if (setup.opponent().equals("puzzle")) startPuzzle(PuzzleDifficulty.valueOf(setup.difficulty()));
          if (setup.opponent().equals("training")) startTraining(setup);
          if (setup.opponent().equals("engine") || setup.opponent().equals("maia")) startEngineGame(setup);
        })
        .show();
  }

  private int maiaRating(SeekBar maiaRatingSeekBar) {
    return MAIA_LOWEST + maiaRatingSeekBar.getProgress() * 100;
  }

  /** Sets up the engine strength and Maia rating seek bars at the last choices, their labels following them. */
  private void seekBars(SeekBar strength, TextView strengthLabel, SeekBar maiaRating, TextView maiaRatingLabel, Settings.GameSetup last) {
    strength.setMax(STRENGTH_HIGHEST);
    maiaRating.setMax((MAIA_HIGHEST - MAIA_LOWEST) / 100);
    SeekBar.OnSeekBarChangeListener labels = new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        strengthLabel.setText(getString(R.string.dialog_strength_format, strength.getProgress()));
        maiaRatingLabel.setText(getString(R.string.dialog_maia_rating_format, maiaRating(maiaRating)));
      }

      @Override
      public void onStartTrackingTouch(SeekBar bar) {}

      @Override
      public void onStopTrackingTouch(SeekBar bar) {}
    };
    strength.setOnSeekBarChangeListener(labels);
    maiaRating.setOnSeekBarChangeListener(labels);
    strength.setProgress(last.strength());
    maiaRating.setProgress((last.maiaRating() - MAIA_LOWEST) / 100);
    labels.onProgressChanged(strength, last.strength(), false);
  }

  /** The index of the checked button, 0 when none is. */
  private static int checked(RadioButton[] buttons) {
    for (int i = 0; i < buttons.length; i++) {
      if (buttons[i].isChecked()) return i;
    }
    return 0;
  }

  private static void showIf(boolean shown, View... views) {
    for (View view : views) view.setVisibility(shown ? View.VISIBLE : View.GONE);
  }

  /** Starts a game from the usual or a random Chess960 position, the board turned for the player's side. */
  public void startGame(Settings.GameSetup setup) {
    leaveModes();
    game.loadFen(setup.chess960() ? Chess960.startFen(Chess960.random(new Random())) : Board.START_FEN, setup.chess960());
    binding.boardView.setFlipped(!setup.playWhite());
    redo.clear();
    selected = null;
    refresh();
  }

  /** Ends the puzzle, practice, training, engine game and analysis that may be under way. */
  private void leaveModes() {
    flow.abandon();
    trainingLine = null;
    engineSide = null;
    engineNotice = 0;
    note = "";
    analysis = null;
    session.leave();
  }

  /** Starts a game against the engine at its strength or Maia at its rating, the player's colour as chosen. */
  public void startEngineGame(Settings.GameSetup setup) {
    startGame(setup);
    playAgainst(setup);
  }

  /** From the position on the board, the engine or Maia plays the side that the setup leaves it. */
  private void playAgainst(Settings.GameSetup setup) {
    opponent = setup.opponent();
    engineSetup = setup;
    engineSide = setup.playWhite() ? Side.BLACK : Side.WHITE;
    if (opponent.equals("maia")) {
      if (maia != null) maia.quit();
      maia = new MaiaEngine(maiaListener);
      try {
        maia.start(settings.getEngineCommand("maia"), setup.maiaRating());
      } catch (IOException e) {
        maia = null;
      }
    }
    engineTurn();
    refresh();
  }

  /**
   * Asks in dialog_continue_free_play whom to play on against from the position of a finished
   * puzzle or line, the player keeping the side.
   */
  private void continueFreePlay(Side player) {
    DialogContinueFreePlayBinding form = DialogContinueFreePlayBinding.inflate(getLayoutInflater());
    Settings.GameSetup last = settings.getLastGameSetup();
    form.opponentHuman.setChecked(true);
    seekBars(form.strengthSeekBar, form.strengthLabel, form.maiaRatingSeekBar, form.maiaRatingLabel, last);
    RadioGroup.OnCheckedChangeListener controls = (group, checkedId) -> {
      showIf(checkedId == R.id.opponentEngine, form.strengthLabel, form.strengthSeekBar);
      showIf(checkedId == R.id.opponentMaia, form.maiaRatingLabel, form.maiaRatingSeekBar);
    };
    form.opponentGroup.setOnCheckedChangeListener(controls);
    controls.onCheckedChanged(form.opponentGroup, R.id.opponentHuman);
    dialog = new MaterialAlertDialogBuilder(this)
        .setTitle(R.string.action_continue_free_play)
        .setView(form.getRoot())
        .setNegativeButton(R.string.action_cancel, null)
        .setPositiveButton(R.string.action_ok, (d, which) -> {
          flow.stop();
          trainingLine = null;
          session.leave();
          hintMove = null;
          Settings.GameSetup setup = new Settings.GameSetup(form.opponentEngine.isChecked() ? "engine" : "maia",
              player == Side.WHITE, form.strengthSeekBar.getProgress(), maiaRating(form.maiaRatingSeekBar),
              last.difficulty(), last.openingId(), last.deviate(), last.hint(), last.variations(), false);
          if (form.opponentHuman.isChecked()) refresh();
          else playAgainst(setup);
        })
        .show();
  }

  /** On the engine's or Maia's turn, asks for its move. */
  private void engineTurn() {
    if (engineSide == null || game.isOver() || game.sideToMove() != engineSide) return;
    // The reply waits until the board shows the player's move.
    if (boardState != null && !boardState.equals(boardStateOf(game))) {
      engineNotice = R.string.pegasus_auto_move_held;
    } else if (!opponent.equals("maia")) {
      engineNotice = R.string.status_engine_thinking;
      ask(position(), engineSetup.strength(), 1, (best, lines) -> playEngineMove(best));
    } else if (maia == null) {
      engineNotice = R.string.status_maia_unavailable_retry;
    } else {
      engineNotice = R.string.status_maia_thinking;
      maiaPosition = position();
      maia.play(maiaPosition);
    }
  }

  private void playEngineMove(String best) {
    if (engineSide == null || game.sideToMove() != engineSide) return;
    engineNotice = 0;
    if (game.applyUciMove(best)) {
      redo.clear();
      announce();
    }
    evaluate();
    refresh();
  }

  /** Asks the engine about a UCI position; then gets its best move and info lines while the board stays as it was. */
  private void ask(String position, int skill, int lines, BiConsumer<String, List<String>> then) {
    if (engine == null) {
      engine = new UciEngine(engineListener);
      try {
        engine.start(settings.getEngineCommand("engine"));
      } catch (IOException e) {
        engineFailed();
        return;
      }
    }
    requests.add(new EngineRequest(position(), position, skill, lines, then));
    if (requests.size() == 1) sendRequest();
  }

  private void sendRequest() {
    EngineRequest request = requests.peek();
    if (request == null) return;
    infos.clear();
    engine.send("setoption name Skill Level value " + request.skill());
    engine.send("setoption name MultiPV value " + request.lines());
    engine.send(request.position());
    engine.send("go depth 12");
  }

  private void answered(String best) {
    EngineRequest request = requests.poll();
    if (request == null) return;
    List<String> lines = new ArrayList<>(infos);
    // An answer about a position no longer on the board is dropped.
    if (request.board().equals(position())) request.then().accept(best, lines);
    sendRequest();
  }

  /** The engine could not be started or ended: its game offers a retry, hints and the evaluation say they need it. */
  private void engineFailed() {
    engine = null;
    analysis = null;
    requests.clear();
    engineNotice = "engine".equals(opponent) && engineSide != null
        ? R.string.status_engine_unavailable_retry : R.string.status_engine_unavailable_extras;
    refresh();
  }

  /** The UCI position command of the game on the board. */
  private String position() {
    ChessGame.Snapshot snapshot = game.snapshot();
    return "position fen " + snapshot.startFen() + (snapshot.moves().isEmpty() ? "" : " moves " + String.join(" ", snapshot.moves()));
  }

  /** Shows the engine's best move on the board and its alternatives below the status line. */
  private void engineHint() {
    boolean white = game.sideToMove() == Side.WHITE;
    ask(position(), STRENGTH_HIGHEST, 3, (best, lines) -> {
      hintMove = best;
      selected = UciMoves.from(best);
      // A later line about the same move replaces an earlier one.
      Map<String, String> alternatives = new LinkedHashMap<>();
      for (String line : lines) {
        List<String> words = List.of(line.split("\\s+"));
        int pv = words.indexOf("pv");
        MoveNotes.Score score = score(line, white);
        if (pv > 0 && pv + 1 < words.size() && !words.get(pv + 1).equals(best) && score != null) {
          alternatives.put(words.get(pv + 1), getString(R.string.hint_alternative_format, san(words.get(pv + 1)), score.text()));
        }
      }
      note = alternatives.isEmpty() ? "" : getString(R.string.hint_alternatives_label) + " " + String.join(", ", alternatives.values());
      refresh();
    });
  }

  /** The SAN of a legal move in UCI on the board. */
  private String san(String uci) {
    if (!game.applyUciMove(uci)) return uci;
    List<String> sans = game.sanMoves();
    String san = sans.get(sans.size() - 1);
    game.undoLastMove();
    return san;
  }

  /** With the evaluation switch on, shows the score of the position on the board. */
  private void evaluate() {
    boolean on = binding.evaluationSwitch.isChecked();
    binding.evaluationText.setVisibility(on ? View.VISIBLE : View.GONE);
    if (!on) return;
    MoveNotes.Score verdict = MoveNotes.verdict(game);
    if (verdict != null) {
      showScore(verdict);
      return;
    }
    boolean white = game.sideToMove() == Side.WHITE;
    ask(position(), STRENGTH_HIGHEST, 1, (best, lines) -> {
      for (String line : lines) {
        MoveNotes.Score score = score(line, white);
        if (score != null) showScore(score);
      }
    });
  }

  private void showScore(MoveNotes.Score score) {
    binding.evaluationText.setText(score.text());
    boolean mateIn = score.mate() && score.value() != 0 && score.value() != Integer.MIN_VALUE;
    binding.evaluationText.setContentDescription(getString(R.string.spoken_score_format,
        mateIn ? getString(R.string.evaluation_mate_format, Math.abs(score.value())) : score.text()));
  }

  /** The score of an engine info line from white's view, null where the line has none. */
  public static MoveNotes.Score score(String info, boolean whiteToMove) {
    String[] words = info.split("\\s+");
    for (int i = 0; i + 2 < words.length; i++) {
      if (words[i].equals("score")) {
        int value = Integer.parseInt(words[i + 2]);
        return words[i + 1].equals("mate")
            ? new MoveNotes.Score(true, whiteToMove ? value : -value) : MoveNotes.whiteScore(value, whiteToMove);
      }
    }
    return null;
  }

  /** Has the engine score each position of the game and its best moves; tapping the status line cancels. */
  public void analyseGame() {
    List<String> moves = game.uciMoves();
    String start = game.snapshot().startFen();
    List<List<String>> answers = new ArrayList<>();
    analysis = answers;
    // A finished game's last position is scored by its result.
    analysisPositions = moves.size() + (game.isOver() ? 0 : 1);
    for (int i = 0; i < analysisPositions && analysis == answers; i++) {
      ask("position fen " + start + (i == 0 ? "" : " moves " + String.join(" ", moves.subList(0, i))), STRENGTH_HIGHEST, 3,
          (best, lines) -> {
            if (analysis != answers) return;
            answers.add(lines);
            if (answers.size() == analysisPositions) analysed(answers);
            refresh();
          });
    }
    refresh();
  }

  /** The engine's moves in its answer, best first, each scored for the side to move from its last line. */
  public static List<MoveCandidate> candidates(List<String> lines) {
    TreeMap<Integer, MoveCandidate> byRank = new TreeMap<>();
    for (String line : lines) {
      List<String> words = List.of(line.split("\\s+"));
      int score = words.indexOf("score");
      int pv = words.indexOf("pv");
      if (score < 0 || pv < 0 || pv + 1 >= words.size()) continue;
      int rank = words.contains("multipv") ? Integer.parseInt(words.get(words.indexOf("multipv") + 1)) : 1;
      int value = Integer.parseInt(words.get(score + 2));
      byRank.put(rank, new MoveCandidate(words.get(pv + 1), words.get(score + 1).equals("mate") ? MoveQuality.mateToCp(value) : value));
    }
    return new ArrayList<>(byRank.values());
  }

  /** Grades the moves into the report and the move list and shows the analysis dialog. */
  private void analysed(List<List<String>> answers) {
    analysis = null;
    List<String> moves = game.uciMoves();
    List<String> sans = game.sanMoves();
    ChessGame.Snapshot snapshot = game.snapshot();
    List<Integer> evals = new ArrayList<>();
    List<List<MoveCandidate>> candidates = new ArrayList<>();
    for (List<String> lines : answers) {
      candidates.add(candidates(lines));
      evals.add(candidates.get(candidates.size() - 1).isEmpty() ? 0 : candidates.get(candidates.size() - 1).get(0).cp());
    }
    if (game.isOver()) {
      evals.add(game.isCheckmate() ? MoveQuality.mateToCp(0) : 0);
      candidates.add(List.of());
    }
    List<PostGameReport.FlaggedMove> flagged = new ArrayList<>();
    for (int ply = 0; ply < moves.size(); ply++) {
      MoveQuality quality = MoveQuality.of(MoveQuality.cpLoss(evals.get(ply), evals.get(ply + 1)));
      if (quality != null) flagged.add(new PostGameReport.FlaggedMove(game.startPly() + ply, sans.get(ply), quality));
    }
    report = new PostGameReport(flagged);
    notes.follow(snapshot.startFen(), String.join(" ", sans));
    notes.setAnalysis(game.startPly(), evals, flagged);
    Set<Side> sides = engineSide == null ? EnumSet.of(Side.WHITE, Side.BLACK) : EnumSet.of(engineSide.flip());

    StringBuilder text = new StringBuilder();
    for (Side side : new Side[] {Side.WHITE, Side.BLACK}) {
      int[] count = new int[3];
      for (PostGameReport.FlaggedMove move : flagged) if (move.side() == side) count[move.quality().ordinal()]++;
      text.append(getString(R.string.analysis_side_summary_format, getString(side == Side.WHITE ? R.string.color_white : R.string.color_black),
          getResources().getQuantityString(R.plurals.analysis_inaccuracies, count[0], count[0]) + ", "
              + getResources().getQuantityString(R.plurals.analysis_mistakes, count[1], count[1]) + ", "
              + getResources().getQuantityString(R.plurals.analysis_blunders, count[2], count[2]))).append('\n');
    }
    text.append('\n').append(getString(flagged.isEmpty() ? R.string.analysis_no_flagged_moves : R.string.analysis_flagged_moves_header));
    for (PostGameReport.FlaggedMove move : flagged) {
      text.append('\n').append(getString(R.string.analysis_flagged_move_format, PostGameReport.plyLabel(move.ply()), move.san(),
          getString(QUALITY_NAMES[move.quality().ordinal()])));
    }
    OpeningMatch match = snapshot.startFen().equals(Board.START_FEN) ? OpeningMatch.find(moves) : null;
    OpeningDebrief debrief = match == null ? null : OpeningDebrief.of(match, report, sans, sans, sides);
    if (debrief != null) {
      String name = OpeningNames.displayName(this, debrief.line());
      text.append("\n\n").append(debrief.bookPlies() >= sans.size() ? getString(R.string.analysis_opening_only_format, name)
          : getString(R.string.analysis_opening_format, name, debrief.lastBookLabel()));
    }
    PostGameReport.FlaggedMove first = report.firstMistake(sides);
    if (first != null) text.append("\n").append(getString(R.string.analysis_first_mistake_format, PostGameReport.plyLabel(first.ply())));
    else if (debrief != null) text.append("\n").append(getString(R.string.analysis_no_mistake_after_format, debrief.lastBookLabel()));

    List<MistakePractice.Mistake> mistakes = MistakePractice.find(snapshot.startFen(), snapshot.chess960(), moves, evals, candidates, sans, sides, 0);
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this)
        .setTitle(R.string.analysis_dialog_title)
        .setMessage(text.toString())
        .setPositiveButton(R.string.action_ok, null);
    if (!mistakes.isEmpty()) builder.setNeutralButton(R.string.action_practice_mistakes, (d, which) -> practise(mistakes));
    dialog = builder.show();
  }

  /** Drills the player's mistakes as puzzles; the game comes back after the last. */
  private void practise(List<MistakePractice.Mistake> mistakes) {
    session.startPractice(new PuzzleSession.Practice(mistakes, game.snapshot(), game.isOver(), opponent, engineSide,
        binding.boardView.isFlipped(), false));
    gameNotes = notes.copy();
    engineSide = null;
    engineNotice = 0;
    note = "";
    nextMistake();
  }

  private void nextMistake() {
    Puzzle puzzle = session.nextMistake();
    binding.boardView.setFlipped(puzzle.humanSide() == Side.BLACK);
    flow.start(puzzle);
  }

  /** Ends the practice and puts the game back as it was. */
  private void backToGame() {
    PuzzleSession.Practice practice = session.endPractice();
    flow.stop();
    game.restore(practice.game());
    opponent = (String) practice.mode();
    engineSide = practice.side();
    binding.boardView.setFlipped(practice.flipped());
    notes.restore(gameNotes);
    refresh();
  }

  /** Appends a move of the move list with its grade's symbol, in its grade's colour. */
  private void appendMove(SpannableStringBuilder list, String san, int ply, List<String> marks) {
    int start = list.length();
    list.append(san).append(notes.symbol(ply));
    MoveQuality grade = notes.grade(ply);
    if (grade == null) return;
    list.setSpan(new ForegroundColorSpan(getColor(QUALITY_COLOURS[grade.ordinal()])), start, list.length(), 0);
    marks.add(getString(R.string.move_quality_format, san, getString(QUALITY_NAMES[grade.ordinal()])));
  }

  /** Reads the chosen file's games on a thread of its own while dialog_pgn_import_progress shows. */
  private void importPgn(Uri uri) {
    if (uri == null) return;
    AlertDialog progress = new MaterialAlertDialogBuilder(this).setView(R.layout.dialog_pgn_import_progress).setCancelable(false).show();
    new Thread(() -> {
      Pgn.Games games = null;
      int fault = 0;
      try (InputStream in = getContentResolver().openInputStream(uri)) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0 && out.size() <= PGN_LIMIT; n = in.read(buffer)) out.write(buffer, 0, n);
        if (out.size() > PGN_LIMIT) fault = R.string.pgn_import_too_large;
        else games = Pgn.read(out.toString(StandardCharsets.UTF_8.name()));
      } catch (Pgn.PgnException e) {
        fault = e.fault == Pgn.Fault.FEN_UNREADABLE ? R.string.pgn_fen_unreadable
            : e.fault == Pgn.Fault.POSITION_INVALID ? R.string.pgn_position_invalid : R.string.pgn_import_failed;
      } catch (IOException | RuntimeException e) {
        fault = R.string.pgn_import_failed;
      }
      Pgn.Games read = games;
      int message = fault;
      runOnUiThread(() -> {
        progress.dismiss();
        if (message != 0) {
          dialog = new MaterialAlertDialogBuilder(this).setMessage(message).setPositiveButton(R.string.action_ok, null).show();
        } else if (read.partial()) {
          dialog = new MaterialAlertDialogBuilder(this).setTitle(R.string.pgn_read_in_part_title).setMessage(R.string.pgn_read_in_part)
              .setPositiveButton(R.string.action_ok, (d, which) -> chooseGame(read.games())).show();
        } else {
          chooseGame(read.games());
        }
      });
    }).start();
  }

  /** Lets the player pick one of several games. */
  private void chooseGame(List<Pgn.Game> games) {
    if (games.size() == 1) {
      replaceGame(games.get(0).startFen(), games.get(0).chess960(), games.get(0).moves());
      return;
    }
    String[] names = new String[games.size()];
    for (int i = 0; i < names.length; i++) {
      Map<String, String> tags = games.get(i).tags();
      names[i] = (i + 1) + ". " + tags.getOrDefault("White", "?") + " – " + tags.getOrDefault("Black", "?");
    }
    dialog = new MaterialAlertDialogBuilder(this).setTitle(R.string.pgn_select_game_title)
        .setItems(names, (d, which) -> replaceGame(games.get(which).startFen(), games.get(which).chess960(), games.get(which).moves())).show();
  }

  /** Loads a game or a position on the main screen, after asking where a game is in progress. */
  private void replaceGame(String startFen, boolean chess960, List<String> moves) {
    Runnable load = () -> {
      startGame(Settings.GameSetup.DEFAULT);
      game.restore(new ChessGame.Snapshot(startFen, chess960, moves));
      refresh();
    };
    if (game.plyCount() == 0 || game.isOver()) {
      load.run();
      return;
    }
    dialog = new MaterialAlertDialogBuilder(this).setTitle(R.string.dialog_replace_game_title)
        .setMessage(R.string.dialog_replace_game_message)
        .setPositiveButton(R.string.action_replace, (d, which) -> load.run())
        .setNegativeButton(R.string.action_cancel, null).show();
  }

  /** Writes the game as PGN to the file the player created. */
  private void savePgn(Uri uri) {
    if (uri == null) return;
    int message = R.string.pgn_saved;
    try (OutputStream out = getContentResolver().openOutputStream(uri)) {
      out.write(Pgn.write(game).getBytes(StandardCharsets.UTF_8));
    } catch (IOException | RuntimeException e) {
      message = R.string.pgn_save_failed;
    }
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  /** Starts a puzzle of the difficulty from the shipped set, avoiding the recent ones. */
  public void startPuzzle(PuzzleDifficulty difficulty) {
    leaveModes();
    if (puzzles() == null) {
      Toast.makeText(this, R.string.error_puzzles_unavailable, Toast.LENGTH_LONG).show();
      refresh();
      return;
    }
    Puzzle puzzle = session.pickPuzzle(puzzles.all(), difficulty, new Random());
    session.puzzleStarted();
    binding.boardView.setFlipped(puzzle.humanSide() == Side.BLACK);
    flow.start(puzzle);
  }

  /**
   * Trains the setup's opening line as the chosen colour; with its variations box, one of the
   * opening's lines for that side, the less solid more often and not the line trained last.
   */
  public void startTraining(Settings.GameSetup setup) {
    Side side = setup.playWhite() ? Side.WHITE : Side.BLACK;
    OpeningLine line = OpeningRepository.byId(setup.openingId());
    if (line == null) line = OpeningRepository.ALL.get(0);
    if (setup.variations()) {
      TrainingProgress progress = settings.getTrainingProgress();
      line = OpeningVariations.pick(OpeningVariations.of(OpeningVariations.openingOf(line), side),
          trainingLine == null ? null : trainingLine.id(), random,
          each -> TrainingProgress.SOLID_THRESHOLD + 1 - progress.cleanRuns(each, side));
    }
    train(line, setup);
  }

  /** Starts a run of the line from the start position. */
  private void train(OpeningLine line, Settings.GameSetup setup) {
    leaveModes();
    trainingLine = line;
    trainingSetup = setup;
    trainingSide = setup.playWhite() ? Side.WHITE : Side.BLACK;
    mistakes = 0;
    hints = 0;
    game.loadFen(Board.START_FEN, false);
    binding.boardView.setFlipped(trainingSide == Side.BLACK);
    redo.clear();
    selected = null;
    trainingNotice = 0;
    trainingTurn();
  }

  /** After each move of the line: the end, the other side's move after a moment, or the player's turn. */
  private void trainingTurn() {
    List<String> moves = trainingLine.uciMoves();
    int ply = game.plyCount();
    hintMove = null;
    if (ply >= moves.size()) {
      completeTraining();
      return;
    }
    if (game.sideToMove() != trainingSide) {
      trainingNotice = R.string.status_training_auto_move;
      handler.postDelayed(this::playTrainingReply, 500);
    } else if (trainingSetup.hint()) {
      hintMove = moves.get(ply);
      selected = UciMoves.from(hintMove);
    }
    refresh();
  }

  /** The other side's move of the line; where the opponent may deviate, one of another line of the opening that agrees so far. */
  private void playTrainingReply() {
    int ply = game.plyCount();
    trainingNotice = 0;
    if (trainingSetup.deviate()) {
      List<OpeningLine> lines = new ArrayList<>(List.of(trainingLine));
      for (OpeningLine line : OpeningVariations.library(OpeningVariations.openingOf(trainingLine))) {
        if (line != trainingLine && line.uciMoves().size() > ply && line.uciMoves().subList(0, ply).equals(game.uciMoves())) lines.add(line);
      }
      OpeningLine next = OpeningVariations.pick(lines, null, random, line -> 1);
      if (!next.uciMoves().get(ply).equals(trainingLine.uciMoves().get(ply))) {
        leftLine = trainingLine;
        trainingNotice = R.string.status_line_left_format;
        trainingLine = next;
      }
    }
    game.applyUciMove(trainingLine.uciMoves().get(ply));
    announce();
    trainingTurn();
  }

  /** The player's move: the line's goes on, another is shown and taken back after a moment. */
  private void playTraining(Square from, Square to, Piece promotion) {
    String expected = trainingLine.uciMoves().get(game.plyCount());
    if (!game.applyMove(from, to, promotion)) return;
    announce();
    if (game.lastMoveUci().equals(expected)) {
      trainingTurn();
      return;
    }
    mistakes++;
    hintMove = null;
    trainingNotice = R.string.status_training_wrong_move;
    handler.postDelayed(() -> {
      game.undoLastMove();
      trainingTurn();
    }, 800);
    refresh();
  }

  /** Keeps the run's result in the training progress and shows it. */
  private void completeTraining() {
    OpeningLine line = trainingLine;
    Settings.GameSetup setup = trainingSetup;
    trainingLine = null;
    boolean practice = hints > 0 || setup.hint();
    TrainingProgress progress = settings.getTrainingProgress();
    progress = mistakes > 0 ? progress.afterMistake(line, trainingSide)
        : practice ? progress.afterPractice(line, trainingSide) : progress.afterCleanRun(line, trainingSide);
    settings.setTrainingProgress(progress);
    String result = mistakes > 0 ? getString(R.string.training_result_mistakes)
        : hints > 0 ? getString(R.string.training_result_hints)
        : setup.hint() ? getString(R.string.training_result_unrated)
        : progress.status(line, trainingSide) == TrainingProgress.Status.SOLID ? getString(R.string.training_result_solid)
        : getString(R.string.training_result_clean_format, (line.uciMoves().size() + (trainingSide == Side.WHITE ? 1 : 0)) / 2);
    refresh();
    dialog = new MaterialAlertDialogBuilder(this)
        .setTitle(R.string.dialog_training_complete_title)
        .setMessage(getString(R.string.dialog_training_complete_message_format, OpeningNames.displayName(this, line), result))
        .setPositiveButton(R.string.action_repeat, (d, which) -> train(line, setup))
        .setNeutralButton(R.string.action_continue_free_play, (d, which) -> continueFreePlay(trainingSide))
        .setNegativeButton(R.string.action_ok, null)
        .show();
  }

  /** The training status: a notice, else the line's name and the move to play. */
  private String trainingStatus() {
    if (trainingNotice == R.string.status_line_left_format) {
      return getString(trainingNotice, OpeningNames.displayName(this, leftLine));
    }
    if (trainingNotice != 0) return getString(trainingNotice);
    int ply = game.plyCount();
    // Among the variations the line is named only once it can be told from its siblings.
    boolean revealed = !trainingSetup.variations() || ply >= OpeningVariations.revealPly(trainingLine, trainingSide);
    String name = OpeningNames.displayName(this, revealed ? trainingLine : OpeningVariations.openingOf(trainingLine));
    return revealed
        ? getString(R.string.status_training_progress_format, name, ply / 2 + 1, (trainingLine.uciMoves().size() + 1) / 2)
        : getString(R.string.status_training_progress_open_format, name, ply / 2 + 1);
  }

  /** The shipped puzzle set from the asset puzzles.csv, read once; null where it cannot be read. */
  private PuzzleRepository puzzles() {
    if (puzzles == null) {
      try (InputStream in = getAssets().open("puzzles.csv")) {
        puzzles = PuzzleRepository.load(in);
      } catch (IOException | IllegalArgumentException e) {
        return null;
      }
    }
    return puzzles;
  }

  /** First tap selects a piece of the side to move, a second tap on a legal square moves it. */
  public void onSquareTap(Square square) {
    if (!playerMayMove()) return;
    if (selected != null && game.legalDestinationsFrom(selected).contains(square)) {
      Square from = selected;
      selected = null;
      if (game.pieceAt(from).getPieceType() == PieceType.PAWN && (square.getRankIndex() == 0 || square.getRankIndex() == 7)) {
        askPromotion(from, square);
      } else {
        play(from, square, null);
      }
    } else {
      Piece piece = game.pieceAt(square);
      selected = piece != Piece.NONE && piece.getPieceSide() == game.sideToMove() ? square : null;
    }
    refresh();
  }

  /** Whether the side to move is the player's, by taps or on the board. */
  private boolean playerMayMove() {
    return !(game.isOver() || analysis != null || (flow.isActive() && !flow.isHumanTurn())
        || (trainingLine != null && game.sideToMove() != trainingSide)
        || (engineSide != null && game.sideToMove() == engineSide));
  }

  /** Asks in dialog_promotion for the piece a pawn becomes; cancelling leaves the board as it was. */
  private void askPromotion(Square from, Square to) {
    DialogPromotionBinding choice = DialogPromotionBinding.inflate(getLayoutInflater());
    Side side = game.sideToMove();
    boolean white = side == Side.WHITE;
    ImageButton[] buttons = {choice.promotionQueen, choice.promotionRook, choice.promotionBishop, choice.promotionKnight};
    int[] images = white
        ? new int[] {R.drawable.piece_wq, R.drawable.piece_wr, R.drawable.piece_wb, R.drawable.piece_wn}
        : new int[] {R.drawable.piece_bq, R.drawable.piece_br, R.drawable.piece_bb, R.drawable.piece_bn};
    dialog = new MaterialAlertDialogBuilder(this).setTitle(R.string.promotion_title).setView(choice.getRoot()).show();
    for (int i = 0; i < buttons.length; i++) {
      char letter = "qrbn".charAt(i);
      buttons[i].setImageResource(images[i]);
      buttons[i].setOnClickListener(v -> {
        dialog.dismiss();
        play(from, to, PuzzleFlow.promotionPiece(letter, side));
      });
    }
  }

  private void play(Square from, Square to, Piece promotion) {
    if (trainingLine != null) {
      playTraining(from, to, promotion);
    } else if (flow.isActive()) {
      flow.onUserMove(from.value() + to.value() + (promotion == null ? "" : promotion.getFenSymbol()));
    } else if (game.applyMove(from, to, promotion)) {
      redo.clear();
      announce();
      note = "";
      evaluate();
      engineTurn();
    }
    refresh();
  }

  /** Announces the last move for accessibility. */
  private void announce() {
    List<String> sans = game.sanMoves();
    binding.boardView.announceForAccessibility(spoken(sans.get(sans.size() - 1)));
  }

  /** A move in SAN in the spoken_* words, such as "Knight takes e5 Check". */
  public String spoken(String san) {
    String letters = getString(R.string.piece_letters);
    List<String> words = new ArrayList<>();
    String body = san.replaceAll("[+#]", "");
    if (body.startsWith("O-O")) {
      words.add(getString(body.equals("O-O") ? R.string.spoken_castles_short : R.string.spoken_castles_long));
    } else {
      int promotion = body.indexOf('=');
      String move = promotion < 0 ? body : body.substring(0, promotion);
      int piece = letters.indexOf(move.charAt(0));
      if (piece >= 0) {
        words.add(getString(SPOKEN_PIECES[piece]));
        move = move.substring(1);
      }
      String origin = move.substring(0, move.length() - 2).replace("x", "");
      if (!origin.isEmpty()) words.add(origin);
      if (move.contains("x")) words.add(getString(R.string.spoken_takes));
      words.add(move.substring(move.length() - 2));
      if (promotion >= 0) {
        words.add(getString(R.string.spoken_promotes));
        words.add(getString(SPOKEN_PIECES[letters.indexOf(body.charAt(promotion + 1))]));
      }
    }
    if (san.endsWith("#")) words.add(getString(R.string.spoken_mate));
    else if (san.endsWith("+")) words.add(getString(R.string.spoken_check));
    return String.join(" ", words);
  }

  @Override
  public void refresh() {
    Piece[] pieces = new Piece[64];
    for (int i = 0; i < 64; i++) pieces[i] = game.pieceAt(Square.squareAt(i));
    binding.boardView.setBoard(pieces);
    binding.boardView.setSelection(selected, selected == null ? null
        : hintMove != null && UciMoves.from(hintMove) == selected ? List.of(UciMoves.to(hintMove)) : game.legalDestinationsFrom(selected));
    String last = game.lastMoveUci();
    binding.boardView.setLastMove(last == null ? null : UciMoves.from(last), last == null ? null : UciMoves.to(last));
    ChessGame.Snapshot start = game.snapshot();
    binding.statusText.setText(start.chess960()
        ? getString(R.string.status_with_note_format, getString(status()),
            getString(R.string.status_chess960_format, Chess960.numberOf(start.startFen().split("/")[7].split(" ")[0])))
        : getString(status()));
    if (trainingLine != null) binding.statusText.setText(trainingStatus());
    if (engineNotice != 0) binding.statusText.setText(engineNotice);
    if (analysis != null) binding.statusText.setText(getString(R.string.action_analyzing_format, 100 * analysis.size() / analysisPositions));
    binding.nextPuzzleButton.setText(switch (session.nextAction()) {
      case NEXT_MISTAKE -> R.string.action_next_mistake;
      case BACK_TO_GAME -> R.string.action_back_to_game;
      default -> R.string.action_next_puzzle;
    });
    List<MoveTable.Row> rows = MoveTable.rows(game.moveText());
    notes.follow(start.startFen(), String.join(" ", game.sanMoves()));
    SpannableStringBuilder list = new SpannableStringBuilder();
    List<String> marks = new ArrayList<>();
    for (MoveTable.Row row : rows) {
      list.append(String.valueOf(row.number())).append(". ");
      if (row.white() == null) list.append("...");
      else appendMove(list, row.white(), row.whitePly(), marks);
      if (row.black() != null) {
        list.append(' ');
        appendMove(list, row.black(), row.blackPly(), marks);
      }
      list.append('\n');
    }
    binding.moveListText.setText(list.length() == 0 ? list : list.delete(list.length() - 1, list.length()));
    binding.moveListText.setContentDescription(marks.isEmpty() ? null : list + "\n" + String.join("\n", marks));
    binding.undoButton.setEnabled(!flow.isActive() && trainingLine == null && game.plyCount() > 0);
    binding.redoButton.setEnabled(!flow.isActive() && trainingLine == null && !redo.isEmpty());
    binding.hintButton.setEnabled(flow.isHumanTurn() || (trainingLine != null && game.sideToMove() == trainingSide)
        || (!flow.isActive() && trainingLine == null && !game.isOver() && game.sideToMove() != engineSide));
    Puzzle puzzle = flow.puzzle();
    binding.puzzleRow.setVisibility(puzzle == null ? View.GONE : View.VISIBLE);
    binding.showSolutionButton.setEnabled(flow.canShowSolution() || continuesFreePlay());
    // The button's own text comes from the layout.
    if (solutionText == null) solutionText = binding.showSolutionButton.getText();
    binding.showSolutionButton.setText(continuesFreePlay() ? getString(R.string.action_continue_free_play) : solutionText);
    binding.nextPuzzleButton.setEnabled(session.canGoNext(flow.state()));
    binding.infoText.setText(puzzle == null ? engineInfo()
        : session.isPractising() ? getString(R.string.practice_info_format, session.practice().number(), session.practice().count())
        : flow.rated ? getString(R.string.puzzle_info_rated_format, puzzle.id(), puzzle.rating())
        : getString(R.string.puzzle_info_format, puzzle.id()));
    binding.noteText.setText(analysis != null ? getString(R.string.analysis_tap_to_cancel)
        : session.isResumedAsLost(flow) ? getString(R.string.puzzle_counts_as_lost) : note);
    showBoard();
  }

  private CharSequence solutionText;

  /** A puzzle outside practice is over, so the game may go on from its position. */
  private boolean continuesFreePlay() {
    return flow.state() == PuzzleFlow.State.COMPLETE && !session.isPractising();
  }

  /** The engine's strength or Maia's rating in a game against them. */
  private String engineInfo() {
    if (engineSide == null) return "";
    return opponent.equals("maia") ? getString(R.string.status_maia_strength_format, engineSetup.maiaRating())
        : getString(R.string.status_engine_strength_format, engineSetup.strength());
  }

  /** The status line of a puzzle: the feedback while the opponent moves, else the session's status. */
  private int puzzleStatus() {
    PuzzleSession.Feedback feedback = session.feedback(flow);
    if (feedback == PuzzleSession.Feedback.CORRECT_MOVE) return R.string.status_puzzle_correct;
    if (feedback == PuzzleSession.Feedback.PUZZLE_STARTING) {
      return flow.puzzle().humanSide() == Side.WHITE ? R.string.status_puzzle_you_play_white : R.string.status_puzzle_you_play_black;
    }
    return switch (session.status(flow, game.sideToMove())) {
      case FIND_MOVE_WHITE -> R.string.status_puzzle_find_move_white;
      case FIND_MOVE_BLACK -> R.string.status_puzzle_find_move_black;
      case WRONG_MOVE -> R.string.status_puzzle_wrong;
      case SHOWING_SOLUTION -> R.string.status_puzzle_solution;
      case SOLVED -> R.string.status_puzzle_solved;
      case MISTAKE_PRACTISED -> R.string.status_mistake_practised;
      case PRACTICE_DONE -> R.string.status_practice_done;
      default -> R.string.status_puzzle_finished;
    };
  }

  @Override
  public void historyRewritten() {
    redo.clear();
    selected = null;
  }

  @Override
  public void moveApplied(String uci, boolean capture) {
    announce();
  }

  /** The status line tells of the wrong move; PuzzleFlow takes it back. */
  @Override
  public void wrongMove(String uci) {}

  /** The status line and the next-puzzle button show the end, the solution button turns to continuing in free play. */
  @Override
  public void puzzleComplete(Puzzle puzzle, boolean solvedWithoutMistakes) {}

  @Override
  public void puzzleRated(Puzzle puzzle, boolean solvedWithoutMistakes) {
    session.puzzleRated(puzzle, solvedWithoutMistakes);
  }

  @Override
  public void schedule(Runnable task, long delayMs) {
    handler.postDelayed(task, delayMs);
  }

  @Override
  public void cancelScheduled() {
    handler.removeCallbacksAndMessages(null);
  }

  public int status() {
    if (flow.isActive()) return puzzleStatus();
    boolean white = game.sideToMove() == Side.WHITE;
    if (game.isCheckmate()) return white ? R.string.status_checkmate_black : R.string.status_checkmate_white;
    if (game.isStalemate()) return R.string.status_stalemate;
    if (game.isInsufficientMaterial()) return R.string.status_draw_material;
    if (game.isFiftyMoves()) return R.string.status_draw_fifty_moves;
    if (game.isRepetition()) return R.string.status_draw_repetition;
    if (game.isCheck()) return R.string.status_check;
    return white ? R.string.status_white_to_move : R.string.status_black_to_move;
  }

  /** Asks for the Bluetooth permissions, then looks for boards where Bluetooth can. */
  private void connectBoard() {
    // The manifest cannot say that scans are not used for location (aapt here knows no
    // usesPermissionFlags), so the scan needs the location permission on every version.
    String[] needed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
        ? new String[] {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION}
        : new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
    for (String permission : needed) {
      if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
        boardPermissions.launch(needed);
        return;
      }
    }
    BluetoothManager manager = getSystemService(BluetoothManager.class);
    BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
    int problem = adapter == null || !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ? R.string.board_error_unsupported
        : !adapter.isEnabled() ? R.string.board_bluetooth_off
        // A scan for location's sake finds nothing while location is off.
        : !LocationManagerCompat.isLocationEnabled(getSystemService(LocationManager.class))
        ? R.string.pegasus_location_required : 0;
    if (problem != 0) Toast.makeText(this, problem, Toast.LENGTH_LONG).show();
    else pegasus.scan(adapter);
  }

  @Override
  public void onBoardsFound(List<BluetoothDevice> boards) {
    if (boards.isEmpty()) {
      Toast.makeText(this, R.string.pegasus_scan_empty, Toast.LENGTH_LONG).show();
      return;
    }
    String[] names = new String[boards.size()];
    for (int i = 0; i < names.length; i++) names[i] = PegasusConnection.nameOf(boards.get(i));
    dialog = new MaterialAlertDialogBuilder(this).setTitle(R.string.dialog_board_connect)
        .setItems(names, (d, which) -> pegasus.connect(boards.get(which)))
        .setNegativeButton(R.string.action_cancel, null).show();
  }

  @Override
  public void onScanFailed() {
    Toast.makeText(this, R.string.pegasus_scan_failed, Toast.LENGTH_LONG).show();
  }

  @Override
  public void onConnected(String name) {
    batteryWarning = 0;
    binding.pegasusButton.setIconResource(R.drawable.ic_pegasus_connected);
    Toast.makeText(this, getString(R.string.board_connected_format, name), Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onDisconnected(String name, int error) {
    boardState = null;
    litSquares = new int[0];
    binding.pegasusButton.setIconResource(R.drawable.ic_pegasus);
    binding.pegasusButton.setText(boardButtonText);
    Toast.makeText(this, error == 0 ? getString(R.string.board_disconnected_format, name) : getString(error), Toast.LENGTH_LONG).show();
    // A reply held for the board is played without it.
    if (engineNotice == R.string.pegasus_auto_move_held) engineTurn();
    refresh();
  }

  @Override
  public void onProtocolError() {
    Toast.makeText(this, R.string.board_error_communication, Toast.LENGTH_LONG).show();
  }

  /** The battery shows on the board's button; a low one is told once as it sinks below 20% and 5%. */
  @Override
  public void onBattery(int percent) {
    binding.pegasusButton.setText(getString(R.string.board_battery_format, percent));
    int warning = percent <= 5 ? 2 : percent <= 20 ? 1 : 0;
    if (warning > batteryWarning) {
      Toast.makeText(this, getString(warning == 2 ? R.string.pegasus_battery_critical_format : R.string.board_battery_low_format, percent),
          Toast.LENGTH_LONG).show();
    }
    batteryWarning = warning;
  }

  /** Plays the move that the board shows, on the player's turn; a board set up afresh may start a new game. */
  @Override
  public void onBoardState(BoardState state) {
    boardState = state;
    BoardState expected = boardStateOf(game);
    if (!state.equals(expected) && playerMayMove()) {
      for (Map.Entry<String, BoardState> move : boardsAfterMoves().entrySet()) {
        if (!move.getValue().equals(state)) continue;
        String uci = move.getKey();
        play(UciMoves.from(uci), UciMoves.to(uci), uci.length() == 5 ? PuzzleFlow.promotionPiece(uci.charAt(4), game.sideToMove()) : null);
        return;
      }
    }
    if (state.equals(expected) && engineNotice == R.string.pegasus_auto_move_held) {
      engineNotice = 0;
      engineTurn();
    }
    if (state.equals(boardStateOf(new ChessGame())) && !state.equals(expected) && (dialog == null || !dialog.isShowing())) {
      dialog = new MaterialAlertDialogBuilder(this).setTitle(R.string.pegasus_board_mismatch)
          .setMessage(R.string.board_new_game_confirm)
          .setPositiveButton(R.string.action_ok, (d, which) -> {
            if (engineSide != null) startEngineGame(engineSetup);
            else startGame(Settings.GameSetup.DEFAULT);
          })
          .setNegativeButton(R.string.action_cancel, null).show();
    }
    refresh();
  }

  /** The pieces of the game's position as the board reports them. */
  public static BoardState boardStateOf(ChessGame position) {
    BoardState state = BoardState.empty();
    for (int i = 0; i < 64; i++) {
      Piece piece = position.pieceAt(Square.squareAt(i));
      if (piece != Piece.NONE) state = state.withSquare(i, BoardPhotoRecognizer.pieceCode(piece.getFenSymbol().charAt(0)));
    }
    return state;
  }

  /** Each move of the side to move in UCI, promotions with their piece, and the board it leaves. */
  private Map<String, BoardState> boardsAfterMoves() {
    ChessGame trial = new ChessGame();
    trial.restore(game.snapshot());
    Side side = trial.sideToMove();
    Map<String, BoardState> after = new LinkedHashMap<>();
    for (int i = 0; i < 64; i++) {
      Square from = Square.squareAt(i);
      for (Square to : trial.legalDestinationsFrom(from)) {
        boolean promotes = trial.pieceAt(from).getPieceType() == PieceType.PAWN && (to.getRankIndex() == 0 || to.getRankIndex() == 7);
        for (char letter : (promotes ? "qrbn" : "-").toCharArray()) {
          trial.applyMove(from, to, promotes ? PuzzleFlow.promotionPiece(letter, side) : null);
          after.put(squareName(i) + squareName(to.ordinal()) + (promotes ? letter : ""), boardStateOf(trial));
          trial.undoLastMove();
        }
      }
    }
    return after;
  }

  private static String squareName(int index) {
    return ChessGame.coordinate(Square.squareAt(index));
  }

  /**
   * Names in pegasusMismatchText what the board lacks: the moves of a lifted piece, the piece to
   * take off or to promote to, else the squares that differ, and offers the board's position where
   * it can be played. The app's last move, not yet made on the board, lights up there.
   */
  private void showBoard() {
    boardFen = null;
    BoardState expected = boardStateOf(game);
    List<Integer> differ = new ArrayList<>();
    for (int i = 0; boardState != null && i < 64; i++) if (boardState.code(i) != expected.code(i)) differ.add(i);
    binding.pegasusMismatchText.setVisibility(differ.isEmpty() ? View.GONE : View.VISIBLE);
    if (boardState == null || pegasus.device == null) return;
    int[] light = {};
    String last = game.lastMoveUci();
    if (last != null && !differ.isEmpty()) {
      ChessGame before = new ChessGame();
      before.restore(game.snapshot());
      before.undoLastMove();
      int[] move = {UciMoves.from(last).ordinal(), UciMoves.to(last).ordinal()};
      // The squares stay lit while the move is being made on the board.
      if (boardState.equals(boardStateOf(before)) || Arrays.equals(move, litSquares)) light = move;
    }
    if (!Arrays.equals(light, litSquares)) pegasus.device.showSquares(light);
    litSquares = light;
    if (differ.isEmpty()) return;
    String text = null;
    boolean hints = light.length == 0 && playerMayMove();
    Map<String, BoardState> moves = hints ? boardsAfterMoves() : Map.of();
    int square = differ.get(0);
    Piece piece = game.pieceAt(Square.squareAt(square));
    if (hints && differ.size() == 1 && boardState.code(square) == 0) {
      List<String> targets = new ArrayList<>();
      boolean captured = false;
      for (String move : moves.keySet()) {
        if (move.startsWith(squareName(square)) && !targets.contains(move.substring(2, 4))) targets.add(move.substring(2, 4));
        captured |= move.startsWith(squareName(square), 2);
      }
      targets.sort(null);
      if (piece.getPieceSide() == game.sideToMove()) {
        text = targets.isEmpty() ? getString(R.string.board_lifted_piece_no_moves_format, squareName(square))
            : getString(R.string.board_lifted_piece_moves_format, squareName(square), String.join(", ", targets));
      } else if (!captured) {
        text = getString(R.string.board_lifted_opponent_piece_format, squareName(square));
      }
    }
    for (Map.Entry<String, BoardState> move : moves.entrySet()) {
      if (text != null) break;
      List<Integer> left = new ArrayList<>();
      for (int i = 0; i < 64; i++) if (boardState.code(i) != move.getValue().code(i)) left.add(i);
      if (left.size() != 1) continue;
      int at = left.get(0);
      String uci = move.getKey();
      if (move.getValue().code(at) == 0 && boardState.code(at) == expected.code(at)) {
        text = getString(R.string.board_pending_capture_hint_format, squareName(at));
      } else if (uci.endsWith("q") && squareName(at).equals(uci.substring(2, 4)) && PieceCodes.toChar(boardState.code(at)) == (game.sideToMove() == Side.WHITE ? 'P' : 'p')) {
        text = getString(R.string.board_promotion_piece_needed_format,
            getString(game.sideToMove() == Side.WHITE ? R.string.board_a11y_white_queen : R.string.board_a11y_black_queen), squareName(at));
      }
    }
    if (text == null) {
      List<String> names = new ArrayList<>();
      for (int i : differ) names.add(squareName(i));
      text = getString(R.string.pegasus_mismatch_squares_format, String.join(", ", names));
      // While the app's move waits on the board, the board holds the game's previous position.
      if (light.length == 0) {
        try {
          boardFen = PhysicalPosition.fenOf(boardState, game.sideToMove() == Side.WHITE ? PieceColor.WHITE : PieceColor.BLACK);
          text += "\n" + getString(R.string.board_load_position_hint);
        } catch (InvalidPositionException e) {
          // The board's pieces are no position to play from.
        }
      }
    }
    binding.pegasusMismatchText.setText(text);
  }
}

/*
 * Turns photos of a physical board into a checked FEN for the Host. start or takePhoto store the
 * occupancy, side to move and orientation in fields and launch BoardCameraActivity, which writes
 * to one fixed cache file. onCameraDone decodes and reads that photo on a single worker thread,
 * then posts onRead to the main thread. onRead appends to the parallel photos and readings lists
 * and shows a check dialog built from all readings combined. In that dialog the user can correct
 * squares through choosePiece, and a FEN is handed over only when the host's live occupancy still
 * matches the one seen. Static helpers convert between FEN placement strings and 64-element piece
 * arrays.
 */
package de.brirovex.moveapiece.vision;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.telsatia.chesslib.Piece;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.brirovex.chessnut.core.game.InvalidPositionException;
import de.brirovex.moveapiece.R;
import de.brirovex.moveapiece.ui.BoardView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sets up a position from photos of a board: takes one or more photos, reads them, shows the recognised placement
 * for checking (tap a square to change its piece; retake or add a photo) and hands the resulting FEN to the
 * {@link Host}.
 *
 * <p>Where developer records are enabled (see {@link #keepsRecords}), each reading keeps its photos and an
 * info.json with parameters and result.
 */
public final class BoardPhotoFlow {

  /**
   * Same order as the FEN symbols "KQRBNPkqrbnp" in choosePiece: indices 0 to 5 are white pieces
   * and 6 to 11 are black ones, so an index picks both the image and the piece.
   */
  public static final int[] PIECE_IMAGES = {
    R.drawable.piece_wk,
    R.drawable.piece_wq,
    R.drawable.piece_wr,
    R.drawable.piece_wb,
    R.drawable.piece_wn,
    R.drawable.piece_wp,
    R.drawable.piece_bk,
    R.drawable.piece_bq,
    R.drawable.piece_br,
    R.drawable.piece_bb,
    R.drawable.piece_bn,
    R.drawable.piece_bp
  };

  /**
   * Used as the content descriptions of the picker buttons, in the same order as PIECE_IMAGES.
   */
  public static final String[] GLYPHS = {
    "♔", "♕", "♖", "♗", "♘", "♙",
    "♚", "♛", "♜", "♝", "♞", "♟"
  };

  /** What the host has to provide. */
  public interface Host {
    /** The current occupancy of the board, or null if there is none. */
    boolean[][] currentOccupancy();

    /** Receives the validated FEN. */
    void onPositionRead(String fen);

    /** The corrected position is not a valid one. */
    void onInvalidPosition(InvalidPositionException e);

    /** Called with true before and with false after the camera roundtrip. */
    void onCamera(boolean starting);
  }

  /** True if there is a camera and the recogniser was bundled. */
  public static boolean isAvailable(Context context) {
    // Without any camera the model asset is not checked at all.
    if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) return false;
    try {
      // Opening the asset only tests that it exists; the stream is closed right away.
      try (InputStream ignored = context.getAssets().open("vision/piece_recogniser.onnx")) {
        return true;
      }
    } catch (IOException notThere) {
      return false;
    }
  }

  public final AppCompatActivity activity;
  public final Host host;
  /**
   * One thread runs decoding, reading, recogniser creation and closing, and record writing in the
   * order they were queued.
   */
  public final ExecutorService worker = Executors.newSingleThreadExecutor();
  /**
   * Posts worker results back to the UI thread.
   */
  public final Handler main = new Handler(Looper.getMainLooper());
  /**
   * Registered in the constructor because activity result launchers must be registered before the
   * activity is started.
   */
  public final ActivityResultLauncher<Intent> camera;

  /** Created and closed on the worker thread. */
  public BoardPhotoRecognizer recognizer;

  /**
   * Holds the progress or check dialog; chooser holds the piece picker, so dismiss can close both.
   */
  public Dialog dialog;
  public Dialog chooser;

  /** Repaints the dialog for the current orientation; null while no dialog is shown. */
  public Runnable showAgain;

  /**
   * The occupancy the run is checked against; while it is null, a camera result is ignored.
   */
  public boolean[][] occupancy;
  // How the last photo was taken, for the record.
  public boolean automatic;
  /**
   * Taken from the camera result and only written into records.
   */
  public long liveMillis;
  public boolean whiteToMove;
  public boolean flipped;

  /** Photos of the current run; all of them are used for the recognition. */
  public final List<byte[]> photos = new ArrayList<>();

  /** One reading per photo, combined for the result. */
  public final List<BoardPhotoRecognizer.Reading> readings = new ArrayList<>();

  /**
   * Must be constructed while the activity is being created, since it registers the camera
   * launcher.
   */
  public BoardPhotoFlow(AppCompatActivity activity, Host host) {
    this.activity = activity;
    this.host = host;
    camera = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCameraDone);
  }

  /** Opens the camera and the rest of the flow follows from the photo. */
  public void start(boolean[][] occupancy, boolean whiteToMove, boolean flipped) {
    // A new run starts without earlier photos.
    photos.clear();
    // Both lists are cleared together so that photos.get(i) and readings.get(i) stay paired.
    readings.clear();
    takePhoto(occupancy, whiteToMove, flipped);
  }

  /** Opens the camera; the state for the roundtrip is kept in the fields. */
  public void takePhoto(boolean[][] occupancy, boolean whiteToMove, boolean flipped) {
    this.occupancy = occupancy;
    this.whiteToMove = whiteToMove;
    this.flipped = flipped;
    // Every shot uses the same file, so each photo replaces the previous one.
    File target = photoFile();
    // The old photo is deleted so that an aborted camera cannot leave a stale one behind.
    target.getParentFile().mkdirs();
    //noinspection ResultOfMethodCallIgnored
    target.delete();
    // Paired with onCamera(false) in onCameraDone, which is called whatever the result.
    host.onCamera(true);
    // The camera activity receives the target path in the "file" extra.
    camera.launch(new Intent(activity, BoardCameraActivity.class).putExtra(BoardCameraActivity.EXTRA_FILE, target.getPath()));
  }

  /**
   * Clearing showAgain makes a later onRotated do nothing until a new check dialog is shown.
   */
  public void dismiss() {
    if (chooser != null && chooser.isShowing()) chooser.dismiss();
    chooser = null;
    if (dialog != null && dialog.isShowing()) dialog.dismiss();
    dialog = null;
    showAgain = null;
  }

  /** Repaints the dialog for the new orientation. */
  public void onRotated() {
    // Copied first because dismiss sets showAgain to null.
    Runnable again = showAgain;
    if (again != null) {
      dismiss();
      // Rebuilds the dialog with the same pieces array, so corrections made so far survive the
      // rotation.
      again.run();
    }
  }

  /** Closes the recogniser on the worker and stops the worker. */
  public void shutdown() {
    dismiss();
    // Queued behind any pending reading or record write, so those finish before the recogniser is
    // closed.
    worker.execute(() -> {
      if (recognizer != null) {
        try {
          recognizer.close();
        } catch (Exception keepQuiet) {
          // already shutting down — nobody is waiting for this
        }
        recognizer = null;
      }
    });
    // Lets tasks already queued run and then stops the thread.
    worker.shutdown();
  }

  /**
   * Fixed location under the app cache directory, shared by the camera activity and the reader.
   */
  public File photoFile() {
    return new File(new File(activity.getCacheDir(), "board-photos"), "photo.jpg");
  }

  public void onCameraDone(ActivityResult result) {
    host.onCamera(false);
    // A cancelled camera or a flow without a stored occupancy ends here, with no dialog.
    if (result.getResultCode() != android.app.Activity.RESULT_OK || occupancy == null) return;
    // The occupancy at the time of return wins; a changed one drops the photos and readings gathered so far.
    boolean[][] latest = host.currentOccupancy();
    if (latest != null) {
      // For example, if a piece was moved while the camera was open, readings of the old position
      // are dropped and this photo starts the run again.
      if (!Arrays.deepEquals(latest, occupancy)) {
        photos.clear();
        readings.clear();
      }
      occupancy = latest;
    }
    Intent data = result.getData();
    // Missing result data counts as a manual shot with zero live search time.
    automatic = data != null && data.getBooleanExtra(BoardCameraActivity.EXTRA_AUTOMATIC, false);
    liveMillis = data != null ? data.getLongExtra(BoardCameraActivity.EXTRA_LIVE_MILLIS, 0) : 0;
    // Non-cancelable, and stored in dialog so that onRead's dismiss closes it.
    dialog = new MaterialAlertDialogBuilder(activity).setMessage(R.string.board_photo_reading).setCancelable(false).show();
    // Captured so that the worker and onRead use the occupancy of this moment even if the field
    // changes later.
    boolean[][] seenOccupancy = occupancy;
    worker.execute(() -> {
      // Decoding and recognition run on the worker; the result goes back to the main thread.
      byte[] photo = null;
      BoardPhotoRecognizer.Reading reading = null;
      int shrink = 1;
      try {
        // The bytes are kept in memory for records, and the cache file is deleted once read.
        photo = Files.readAllBytes(photoFile().toPath());
        //noinspection ResultOfMethodCallIgnored
        photoFile().delete();
        // Subsampling in powers of two right at the decoding, until the long side is at most 2200 pixels.
        BitmapFactory.Options size = new BitmapFactory.Options();
        // A bounds-only decode gives the size without allocating pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(photo, 0, photo.length, size);
        int longSide = Math.max(size.outWidth, size.outHeight);
        // For example, a 4000x3000 photo gives 4000/1 > 2200, so shrink becomes 2, and then 4000/2
        // = 2000 stops the loop, so it is decoded at 2000x1500; an 8000-pixel side ends at shrink
        // 4.
        while (longSide / shrink > 2200) {
          shrink *= 2;
        }
        BitmapFactory.Options config = new BitmapFactory.Options();
        config.inSampleSize = shrink;
        Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length, config);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel of the subsampled bitmap.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The bitmap is freed as soon as its pixels have been copied out.
        bitmap.recycle();
        // Turned upright according to the JPEG orientation.
        Photo upright = Photo.upright(width, height, pixels, Photo.jpegOrientation(photo));
        // The first reading also loads the model, on this worker thread.
        reading = recognizer().read(upright);
      } catch (Exception | OutOfMemoryError e) {
        Log.w("BoardPhotoFlow", "reading the photo failed", e);
      }
      // Effectively final copies for the lambda; photo stays null if the file could not be read.
      byte[] photoBytes = photo;
      BoardPhotoRecognizer.Reading readingResult = reading;
      int photoShrink = shrink;
      main.post(() -> onRead(photoBytes, readingResult, seenOccupancy, photoShrink));
    });
  }

  /**
   * Loaded lazily and then reused; the whole model is read into memory and passed to the
   * recogniser as bytes.
   */
  public BoardPhotoRecognizer recognizer() throws IOException, ai.onnxruntime.OrtException {
    if (recognizer == null) {
      try (InputStream model = activity.getAssets().open("vision/piece_recogniser.onnx")) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1 << 16];
        int read;
        while ((read = model.read(buffer)) > 0) bytes.write(buffer, 0, read);
        recognizer = new BoardPhotoRecognizer(bytes.toByteArray());
      }
    }
    return recognizer;
  }

  public void onRead(byte[] photo, BoardPhotoRecognizer.Reading reading, boolean[][] seenOccupancy, int shrink) {
    // Closes the progress dialog.
    dismiss();
    // No dialog is shown on an activity that is going away.
    if (activity.isFinishing() || activity.isDestroyed()) return;
    if (reading == null) {
      // A failed reading is recorded with only this photo and no result; saveRecord skips it if
      // the photo bytes are null.
      saveRecord(Collections.singletonList(photo), seenOccupancy, null, shrink, null, "not_found");
      Toast.makeText(activity, R.string.board_photo_not_found, Toast.LENGTH_LONG).show();
      // With no earlier readings the flow ends with the toast.
      if (readings.isEmpty()) return;
      // With earlier readings, the board from those is still shown.
    } else {
      // Only successful readings are added, so both lists grow together.
      photos.add(photo);
      readings.add(reading);
    }
    // All readings of the run are combined into one result.
    showCheckDialog(
        new ArrayList<>(photos),
        recognizer.recognize(new ArrayList<>(readings), seenOccupancy),
        seenOccupancy,
        shrink);
  }

  /**
   * Starts the correction from the combined placement.
   */
  public void showCheckDialog(List<byte[]> photos, BoardPhotoRecognizer.Result result, boolean[][] seenOccupancy, int shrink) {
    showCheckDialog(photos, result, seenOccupancy, shrink, piecesOf(result.placement));
  }

  /** @param pieces the state to check — kept across an orientation change, just the current correction */
  public void showCheckDialog(
      List<byte[]> photos, BoardPhotoRecognizer.Result result, boolean[][] seenOccupancy, int shrink, Piece[] pieces) {

    View content = activity.getLayoutInflater().inflate(R.layout.dialog_board_photo, null);
    BoardView boardView = content.findViewById(R.id.photoBoardView);
    TextView count = content.findViewById(R.id.photoCount);
    // Shows how many photos the result is based on.
    count.setText(activity
        .getResources()
        .getQuantityString(R.plurals.board_photo_count, photos.size(), photos.size()));
    // Adds a photo through takePhoto rather than start, so earlier photos and readings are kept.
    content.findViewById(R.id.photoAdd).setOnClickListener(v -> {
      dismiss();
      takePhoto(seenOccupancy, whiteToMove, flipped);
    });
    boardView.setFlipped(flipped);
    boardView.setBoard(pieces);
    boardView.setInteractive(true);
    boardView.setOnSquareTapListener(square -> {
      // This pieces array is shared by the tap handler, the OK button and showAgain, so every
      // correction reaches the FEN and survives a rotation.
      Piece current = pieces[square.ordinal()];
      choosePiece(current, chosen -> {
        pieces[square.ordinal()] = chosen;
        boardView.setBoard(pieces);
      });
    });
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
    // Only add a title if the layout has none of its own.
    if (content.findViewById(R.id.photoTitle) == null) builder.setTitle(R.string.board_photo_check_title);
    AlertDialog check = builder.setView(content)
        .setPositiveButton(R.string.action_ok, null)
        .setNegativeButton(R.string.action_cancel, (d, w) -> saveRecord(photos, seenOccupancy, result, shrink, null, "cancelled"))
        .setNeutralButton(R.string.board_photo_retake, (d, w) -> {
          // The discarded attempt is recorded before start clears the photos and readings.
          saveRecord(photos, seenOccupancy, result, shrink, null, "retaken");
          start(seenOccupancy, whiteToMove, flipped);
        })
        .setCancelable(false)
        .create();
    check.show();
    // Set after show() so that an outdated or invalid position keeps the dialog open.
    check.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
      // The board must still show the occupancy the photos were checked against, or the result is
      // refused and the dialog stays open.
      boolean[][] live = host.currentOccupancy();
      if (live != null && !Arrays.deepEquals(live, seenOccupancy)) {
        Toast.makeText(activity, R.string.board_photo_changed, Toast.LENGTH_LONG).show();
        return;
      }
      // Built from the corrected pieces, not from the recognised placement.
      String placement = placementOf(pieces);
      String fen;
      try {
        // An invalid position goes to the host and the dialog stays open for more corrections.
        fen = BoardPhotoRecognizer.fen(placement, whiteToMove);
      } catch (InvalidPositionException e) {
        host.onInvalidPosition(e);
        return;
      }
      saveRecord(photos, seenOccupancy, result, shrink, placement, "accepted");
      check.dismiss();
      host.onPositionRead(fen);
    });
    // A rotation swaps in a new dialog before the old one's dismiss listener runs, hence the
    // identity check.
    check.setOnDismissListener(d -> {
      // A superseded dialog (already swapped out during an orientation change) must not clear the current repaint function.
      if (dialog == check) showAgain = null;
    });
    dialog = check;
    // Captures the same arguments and pieces array so onRotated can rebuild this dialog.
    showAgain = () -> showCheckDialog(photos, result, seenOccupancy, shrink, pieces);
  }

  /**
   * Shows a 2x6 picker of all twelve pieces; a tap passes that piece to onPicked, "empty" passes
   * Piece.NONE, and cancel passes nothing.
   */
  public void choosePiece(Piece current, java.util.function.Consumer<Piece> onPicked) {
    float density = activity.getResources().getDisplayMetrics().density;
    LinearLayout grid = new LinearLayout(activity);
    grid.setOrientation(LinearLayout.VERTICAL);
    grid.setGravity(Gravity.CENTER_HORIZONTAL);
    int side = Math.round(16 * density);
    int gap = Math.round(8 * density);
    grid.setPadding(side, gap, side, 0);
    // holder: the view listener is wired before the dialog exists
    AlertDialog[] holder = new AlertDialog[1];
    // Colour of the border that marks the current piece.
    int accent = MaterialColors.getColor(grid, androidx.appcompat.R.attr.colorPrimary);
    for (int row = 0; row < 2; row++) {
      LinearLayout line = new LinearLayout(activity);
      line.setGravity(Gravity.CENTER);
      for (int column = 0; column < 6; column++) {
        // Row 0 gives indices 0 to 5 (white) and row 1 gives 6 to 11 (black).
        int index = row * 6 + column;
        Piece piece = Piece.fromFenSymbol(String.valueOf("KQRBNPkqrbnp".charAt(index)));
        ImageButton button = new ImageButton(activity);
        button.setImageResource(PIECE_IMAGES[index]);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setContentDescription(GLYPHS[index]);
        int inset = Math.round(4 * density);
        button.setPadding(inset, inset, inset, inset);
        // The border marks the current piece.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(8 * density);
        shape.setColor(0xFFE9E4D8); // light background
        // An empty current square (Piece.NONE) matches no button, so none is marked.
        if (piece == current) shape.setStroke(Math.round(3 * density), accent);
        button.setBackground(shape);
        // Zero width with weight 1 makes the six buttons share the row equally, each 52 dp high.
        LinearLayout.LayoutParams cell = new LinearLayout.LayoutParams(0, Math.round(52 * density), 1);
        int margin = Math.round(2 * density);
        cell.setMargins(margin, margin, margin, margin);
        line.addView(button, cell);
        button.setOnClickListener(v -> {
          // holder is filled right after show, before any button can be tapped.
          holder[0].dismiss();
          onPicked.accept(piece);
        });
      }
      grid.addView(line, new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    AlertDialog popup = new MaterialAlertDialogBuilder(activity)
        .setTitle(R.string.board_photo_piece_title)
        .setView(grid)
        .setNeutralButton(R.string.board_photo_empty, (d, w) -> onPicked.accept(Piece.NONE))
        .setNegativeButton(R.string.action_cancel, null)
        .show();
    holder[0] = popup;
    // Stored so that dismiss can also close the picker.
    chooser = popup;
  }

  /**
   * Written into records; "?" if the package info cannot be found.
   */
  public String appVersion() {
    try {
      return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException cannotHappen) {
      return "?";
    }
  }

  /** Piece array indexed by Square.ordinal() from a FEN placement part. */
  public static Piece[] piecesOf(String placement) {
    // Index is rank * 8 + file with a1 = 0, so FEN row 0 (rank 8) maps to indices 56 to 63; the
    // placement must have eight rows, or indexing rows fails.
    Piece[] result = new Piece[64];
    Arrays.fill(result, Piece.NONE);
    String[] rows = placement.split("/");
    for (int row = 0; row < 8; row++) {
      int file = 0;
      for (char c : rows[row].toCharArray()) {
        if (Character.isDigit(c)) {
          // A digit skips that many empty squares; for example, "3p4" puts a black pawn on file
          // index 3, the d-file.
          file += c - '0';
        } else {
          result[(7 - row) * 8 + file] = Piece.fromFenSymbol(String.valueOf(c));
          file++;
        }
      }
    }
    return result;
  }

  /**
   * The inverse of piecesOf; a null entry counts as empty, so a rank with only a white pawn on d
   * gives "3P4".
   */
  public static String placementOf(Piece[] board) {
    StringBuilder placement = new StringBuilder();
    for (int row = 7; row >= 0; row--) {
      int free = 0;
      for (int file = 0; file < 8; file++) {
        Piece piece = board[row * 8 + file];
        if (piece == null || piece == Piece.NONE) {
          free++;
        } else {
          if (free > 0) {
            placement.append(free);
            free = 0;
          }
          placement.append(piece.getFenSymbol());
        }
      }
      // Trailing empty squares are written as one count at the end of the rank.
      if (free > 0) placement.append(free);
      if (row > 0) placement.append('/');
    }
    return placement.toString();
  }

  // ---------------------------------------------------------------------------------------------

  public static boolean keepsRecords(Context context) {
    // A resource flag, so whether records are kept is fixed per build.
    return context.getResources().getBoolean(R.bool.developer_records);
  }

  /** Keeps the photos and an info.json of a reading where developer records are enabled. */
  public void saveRecord(List<byte[]> shots, boolean[][] seenOccupancy, BoardPhotoRecognizer.Result result,
                         int shrink, String corrected, String outcome) {
    // Nothing is written without records enabled or without a first photo.
    if (!keepsRecords(activity) || shots == null || shots.isEmpty() || shots.get(0) == null) return;
    // A millisecond stamp names the record directory; if that directory already exists, mkdirs
    // fails and the record is dropped.
    String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ROOT).format(new Date());
    // Null when shared storage is not available.
    File base = activity.getExternalFilesDir(null);
    if (base == null) return;
    // One directory per record, holding photo.jpg, photo_2.jpg, … and info.json.
    File dir = new File(new File(base, "board-photos"), stamp);
    // 64 characters from rank 8 down to rank 1 and from file a to h, the same order as a FEN
    // placement, with 1 for an occupied square.
    StringBuilder map = new StringBuilder(64);
    for (int row = 7; row >= 0; row--)
      for (int file = 0; file < 8; file++) map.append(seenOccupancy[row][file] ? '1' : '0');
    StringBuilder info = new StringBuilder();
    info.append("{\n")
        .append("  \"app\": \"").append(appVersion()).append("\",\n")
        .append("  \"outcome\": \"").append(outcome).append("\",\n")
        .append("  \"white_to_move\": ").append(whiteToMove).append(",\n")
        .append("  \"photos\": ").append(shots.size()).append(",\n")
        .append("  \"reading\": \"mean of each window as it is and with its neighbours hidden\",\n")
        .append("  \"occupancy\": \"").append(map).append("\",\n")
        .append("  \"photo_shrunk_by\": ").append(shrink).append(",\n")
        .append("  \"taken\": \"").append(automatic ? "automatic" : "button").append("\",\n")
        .append("  \"live_search_millis\": ").append(liveMillis).append(",\n");
    // Recognition details only exist when a result was produced, not for a failed reading.
    if (result != null) {
      info.append("  \"recognised\": \"").append(result.placement).append("\",\n")
          .append("  \"uncertain\": \"").append(String.join(" ", result.uncertainSquares)).append("\",\n")
          .append("  \"white_side_uncertain\": ").append(result.whiteSideUncertain).append(",\n")
          .append("  \"corners\": [");
      // Four corner points, each written as [x, y] with one decimal.
      for (int corner = 0; corner < 4; corner++) {
        info.append(corner > 0 ? ", " : "")
            .append(String.format(Locale.ROOT, "[%.1f, %.1f]", result.corners[corner][0], result.corners[corner][1]));
      }
      info.append("],\n")
          .append("  \"camera_degrees_above_table\": ").append(String.format(Locale.ROOT, "%.1f", result.guide.elevation)).append(",\n")
          .append("  \"board_share_of_photo\": ").append(String.format(Locale.ROOT, "%.2f", result.guide.share)).append(",\n")
          .append("  \"camera_advice\": \"").append(result.guide.advice).append("\",\n")
          .append("  \"millis_area_windows_pieces\": [")
          .append(result.millis[0]).append(", ").append(result.millis[1]).append(", ").append(result.millis[2]).append("],\n");
    }
    // corrected is only non-null for an accepted result.
    info.append("  \"corrected\": ").append(corrected == null ? "null" : "\"" + corrected + "\"").append("\n}\n");
    String json = info.toString();
    // Written on the worker, after any work already queued.
    worker.execute(() -> {
      try {
        if (!dir.mkdirs()) return;
        // photo.jpg is the first shot.
        for (int shot = 0; shot < shots.size(); shot++) {
          // The first shot is photo.jpg, and the rest are photo_2.jpg, photo_3.jpg and so on.
          String name = shot == 0 ? "photo.jpg" : "photo_" + (shot + 1) + ".jpg";
          Files.write(new File(dir, name).toPath(), shots.get(shot));
        }
        Files.write(new File(dir, "info.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
      } catch (IOException e) {
        Log.w("BoardPhotoFlow", "saving the record failed", e);
      }
    });
  }

}

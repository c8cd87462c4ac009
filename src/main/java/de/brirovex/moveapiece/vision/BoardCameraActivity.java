/*
 * Runs a camera screen that gets the camera permission, binds a preview, an analysis feed and a
 * still capture to the back camera, and saves one photo to the path the caller passes in. Each
 * analysis frame is turned into an upright gray picture on a single background thread and searched
 * for board corners. PhotoGuide grades the corners, and the frame is checked for stillness against
 * the last good frame. The outcome is posted to the main thread, which updates the outline and
 * hint and may take the photo. The taking flag keeps the shot from firing twice, and the result
 * reports whether it was automatic and the average search time.
 */
package de.brirovex.moveapiece.vision;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.resolutionselector.AspectRatioStrategy;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import de.brirovex.moveapiece.R;
import de.brirovex.moveapiece.databinding.ActivityBoardCameraBinding;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Takes a camera picture of a physical board. A live corner search runs on a low resolution
 * luminance copy of the camera feed and draws the found outline over the preview, together with a
 * hint how to hold the phone. A steady, well placed board triggers the photo by itself; a tap on the
 * shutter does the same at any time. The photo is written to the path in the {@code file} extra.
 */
public final class BoardCameraActivity extends AppCompatActivity {

    /**
     * Intent keys: EXTRA_FILE is read in takePhoto as the output path, and the other two are
     * written into the result.
     */
    static final String EXTRA_FILE = "file";
    static final String EXTRA_AUTOMATIC = "automatic";
    static final String EXTRA_LIVE_MILLIS = "live_millis";

    /** Size of the live copy the corner search runs on, in the preview's 4:3. */
    public static final Size LIVE_SIZE = new Size(640, 480);

    /** True once the photo was requested, so the live feed does not fire it twice. */
    public boolean taking;

    public ActivityBoardCameraBinding binding;
    public ActivityResultLauncher<String> permission;
    /**
     * Null until bind has run; takePhoto returns early while it is null.
     */
    public ImageCapture capture;
    /** Average live search time in ms, handed back to the caller. */
    public volatile long liveMillis;
    /** Runs the live search off the main thread. */
    public final ExecutorService searcher = Executors.newSingleThreadExecutor();
    /** Corners of the last good frame, for the shake gate; null when the last frame was not good. */
    public double[][] lastCorners;
    /** Consecutive board frames with corners still, for the auto-shot hysteresis. */
    public int steadyFrames;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The shutter stays disabled until bind has built the capture use case, so a tap before
        // the camera is ready does nothing.
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this, SystemBarStyle.dark(Color.TRANSPARENT));
        binding = ActivityBoardCameraBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ViewCompat.setOnApplyWindowInsetsListener(binding.cameraControls,
            (view, insets) -> {
                final var bars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                // Returning CONSUMED stops the insets at the controls, so their children are not
                // padded a second time.
                return WindowInsetsCompat.CONSUMED;
            });
        // FIT_CENTER matches the letterbox math in BoardOutlineView.onDraw; another scale type
        // would put the outline off the board.
        binding.cameraPreview.setScaleType(PreviewView.ScaleType.FIT_CENTER);
        binding.cameraShutter.setOnClickListener(view -> takePhoto(false));
        binding.cameraShutter.setEnabled(false);
        permission = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            granted -> {
                if (granted) {
                    startCamera();
                } else {
                    giveUp(R.string.board_camera_denied);
                }
            });
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            permission.launch(Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shutdown takes no new frames, but a search already running may still post to the main
        // thread, which is why show checks isDestroyed.
        searcher.shutdown();
    }

    /**
     * Used for both a refused permission and a camera that failed to start; the caller gets
     * RESULT_CANCELED with no data.
     */
    public void giveUp(final int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    public void startCamera() {
        final var provider = ProcessCameraProvider.getInstance(this);
        // The listener runs on the main executor, so bind and giveUp may touch views directly.
        provider.addListener(() -> {
            try {
                bind(provider.get());
            } catch (final Exception e) {
                Log.w("BoardCamera", "no camera", e);
                giveUp(R.string.board_camera_denied);
            }
        }, ContextCompat.getMainExecutor(this));
    }

    public void bind(final ProcessCameraProvider provider) {
        // aspect ratio instead of a pixel size, so preview and photo share the 4:3 the outline is drawn for
        final var ratio = new ResolutionSelector.Builder()
            .setAspectRatioStrategy(AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY)
            .build();
        // the feed keeps the preview's ratio, at a size near the live size
        final var feed = new ResolutionSelector.Builder()
            .setAspectRatioStrategy(AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY)
            .setResolutionStrategy(
                new ResolutionStrategy(LIVE_SIZE, ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER))
            .build();
        final var preview = new Preview.Builder().setResolutionSelector(ratio).build();
        preview.setSurfaceProvider(binding.cameraPreview.getSurfaceProvider());
        final var live = new ImageAnalysis.Builder()
            .setResolutionSelector(feed)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build();
        // The analyzer runs only on the single searcher thread, so search keeps its counters and
        // lastCorners without locking.
        live.setAnalyzer(searcher, this::search);
        capture = new ImageCapture.Builder()
            .setResolutionSelector(ratio)
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .build();
        // Unbinding first keeps a repeated bind from stacking use cases on the lifecycle.
        provider.unbindAll();
        provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, live, capture);
        binding.cameraShutter.setEnabled(true);
    }

    /**
     * Running totals behind the liveMillis average.
     */
    public long searchNanos;
    public int searches;

    /** One pass over the newest frame; the proxy always closes here, so the feed keeps flowing even when the search throws. */
    public void search(final ImageProxy frame) {
        try {
            final var started = System.nanoTime();
            final var photo = upright(frame);
            final var result = BoardFrameFinder.find(photo);
            // Only upright and find are timed; for example 120 ms in total over 4 searches gives
            // 120000000 / 4 / 1000000 = 30 ms.
            liveMillis = (searchNanos += System.nanoTime() - started) / ++searches / 1_000_000;
            PhotoGuide guidance = null;
            float[] unit = null;
            if (result != null) {
                // The last argument tells PhotoGuide whether the previous frame was good.
                guidance = PhotoGuide.of(result.corners, photo.width, photo.height, lastCorners != null);
                // Corners scaled to 0..1 of the upright picture, x then y per corner; in a 480 by
                // 640 picture the corner (320, 240) becomes (0.667, 0.375).
                unit = new float[8];
                for (int i = 0; i < 4; i++) {
                    unit[i * 2] = (float) (result.corners[i][0] / photo.width);
                    unit[i * 2 + 1] = (float) (result.corners[i][1] / photo.height);
                }
            }
            // two still frames, not one: a single calm analysis frame between shakes should not fire it
            final boolean usable = guidance != null && guidance.advice == PhotoGuide.Advice.GOOD;
            // A good frame that moved under 3 % of the diagonal adds one; a good frame after a bad
            // one or a jump restarts at 1; anything else resets to 0. The lastCorners check comes
            // before moved, which reads lastCorners. On a 640 by 480 feed the diagonal is 800, so
            // the limit is 24 pixels.
            steadyFrames =
                usable && lastCorners != null && moved(result.corners, photo) < 0.03 ? steadyFrames + 1 : (usable ? 1 : 0);
            // Only good frames are kept, so one bad frame breaks the chain of still frames.
            lastCorners = usable ? result.corners : null;
            // When guidance is non-null, result is too, so result.fit can be read here.
            final var debug = guidance == null
                ? "no board, " + (System.nanoTime() - started) / 1_000_000 + " ms"
                : String.format(
                    Locale.ROOT, "%s, %.1f degrees, board %.0f %% of the picture, fit %.1f, %d ms, steady %d",
                    guidance.advice, guidance.elevation, 100 * guidance.share, result.fit,
                    (System.nanoTime() - started) / 1_000_000, steadyFrames);
            Log.i("BoardCamera", debug);
            // Width over height of the upright picture, for example 480 / 640 = 0.75.
            final var aspect = photo.width / (float) photo.height;
            // Effectively final copies, because the lambda runs later on the main thread.
            final var show = guidance;
            final var frameUnit = unit;
            // Three good frames in a row, the last two still, are needed before the shot.
            final var ready = steadyFrames >= 3;
            runOnUiThread(() -> show(show, frameUnit, aspect, ready));
        } catch (final RuntimeException e) {
            // a failed frame only skips one outline update
            Log.w("BoardCamera", "live picture failed", e);
        } finally {
            frame.close();
        }
    }

    /** Largest corner movement of this frame against the last accepted one, relative to the diagonal; unit-free, so the feed size does not matter. */
    public double moved(final double[][] corners, final Photo photo) {
        // Largest distance any corner moved; for example, moves of 3, 4, 10 and 2 pixels on a 640
        // by 480 picture give 10 / 800 = 0.0125.
        var most = 0.0;
        for (var i = 0; i < 4; i++) {
            most = Math.max(most,
                Math.hypot(corners[i][0] - lastCorners[i][0], corners[i][1] - lastCorners[i][1]));
        }
        return most / Math.hypot(photo.width, photo.height);
    }

    /** Copies the luminance plane of the frame into a gray picture standing upright like the screen shows it. */
    public static Photo upright(final ImageProxy frame) {
        // Plane 0 is the luminance plane of the YUV frame the analysis feed delivers.
        final var plane = frame.getPlanes()[0];
        final ByteBuffer bytes = plane.getBuffer();
        final var rowStride = plane.getRowStride();
        final var pixelStride = plane.getPixelStride();
        final var width = frame.getWidth();
        final var height = frame.getHeight();
        final var turns = frame.getImageInfo().getRotationDegrees();
        // At 90 or 270 degrees the width and height swap, so a 640 by 480 frame becomes 480 by
        // 640.
        final var rotated = turns == 90 || turns == 270;
        final var outWidth = rotated ? height : width;
        final var outHeight = rotated ? width : height;
        final var gray = new int[outWidth * outHeight];
        // one bulk read per row instead of a buffer call per byte
        final var line = new byte[(width - 1) * pixelStride + 1];
        for (var y = 0; y < height; y++) {
            // Rows start at multiples of rowStride, which can be wider than the pixels, so each
            // row is located by stride and not by width.
            bytes.position(y * rowStride);
            // The last row can end right after its last pixel without padding, so the read is
            // capped at what remains in the buffer.
            bytes.get(line, 0, Math.min(line.length, bytes.remaining()));
            for (var x = 0; x < width; x++) {
                final var value = line[x * pixelStride] & 0xFF;
                int ox;
                int oy;
                switch (turns) {
                    // A quarter turn clockwise: in a 640 by 480 frame the source pixel (0, 0)
                    // lands at (479, 0), the top right of the upright picture.
                    case 90 -> { ox = height - 1 - y; oy = x; }
                    case 180 -> { ox = width - 1 - x; oy = height - 1 - y; }
                    case 270 -> { ox = y; oy = width - 1 - x; }
                    default -> { ox = x; oy = y; }
                }
                // Repeats the gray level in red, green and blue under full alpha.
                gray[oy * outWidth + ox] = 0xFF000000 | (value << 16) | (value << 8) | value;
            }
        }
        return new Photo(outWidth, outHeight, gray);
    }

    /**
     * Runs on the main thread. After a photo is requested or the activity ends, it returns early,
     * so the outline and hint freeze and no second shot starts.
     */
    public void show(
        final PhotoGuide guidance,
        final float[] unit,
        final float photoAspect,
        final boolean steady) {
        if (taking || isFinishing() || isDestroyed()) {
            return;
        }
        final var good = guidance != null && guidance.advice == PhotoGuide.Advice.GOOD;
        binding.cameraOutline.show(unit, photoAspect, good);
        var message = R.string.board_camera_searching;
        if (guidance != null) {
            message = switch (guidance.advice) {
                case STEEPER -> R.string.board_camera_steeper;
                case FLATTER -> R.string.board_camera_flatter;
                case CLOSER -> R.string.board_camera_closer;
                case FARTHER -> R.string.board_camera_farther;
                // The default covers GOOD and any other advice with the hold hint.
                default -> R.string.board_camera_hold;
            };
        }
        binding.cameraHint.setText(message);
        if (steady) {
            takePhoto(true);
        }
    }

    /**
     * Called only on the main thread, from the shutter and from show. The flag is set before the
     * asynchronous capture so that later frames and taps are ignored until the capture ends. On
     * error the flag is cleared and the shutter enabled again, so the live feed or a tap can try
     * again.
     */
    public void takePhoto(final boolean automatic) {
        if (taking || capture == null) {
            return;
        }
        taking = true;
        binding.cameraShutter.setEnabled(false);
        final var out = new File(getIntent().getStringExtra(EXTRA_FILE));
        capture.takePicture(
            new ImageCapture.OutputFileOptions.Builder(out).build(),
            ContextCompat.getMainExecutor(this),
            new ImageCapture.OnImageSavedCallback() {
                @Override
                public void onImageSaved(final ImageCapture.OutputFileResults results) {
                    // 'automatic' tells the caller whether the live search fired the shot
                    setResult(RESULT_OK, new Intent()
                        .putExtra(EXTRA_AUTOMATIC, automatic)
                        .putExtra(EXTRA_LIVE_MILLIS, liveMillis));
                    // The result is set before finish, so the caller receives it.
                    finish();
                }

                @Override
                public void onError(final ImageCaptureException exception) {
                    Log.w("BoardCamera", "taking the photo failed", exception);
                    taking = false;
                    binding.cameraShutter.setEnabled(true);
                }
            });
    }
}

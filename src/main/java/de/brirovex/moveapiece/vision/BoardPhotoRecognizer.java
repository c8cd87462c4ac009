package de.brirovex.moveapiece.vision;

import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import de.brirovex.chessnut.core.game.InvalidPositionException;
import de.brirovex.chessnut.core.game.PhysicalPosition;
import de.brirovex.pegasus.core.chess.PieceColor;
import de.brirovex.pegasus.core.protocol.BoardState;
import de.brirovex.pegasus.core.protocol.PieceCodes;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Turns a photo of a physical board into a piece placement with an ONNX piece classifier, and reports which squares it found unsure.
 *
 * <p>Each square's window is classified twice, once as cut and once with its neighbouring columns shaded out, and the two predictions are averaged. The orientation vote and the placement are {@link PositionDecoder}'s.
 */
public final class BoardPhotoRecognizer implements AutoCloseable {

    public static final Logger LOG = Logger.getLogger("BoardPhotoRecognizer");

    public final OrtEnvironment environment = OrtEnvironment.getEnvironment();
    public final OrtSession session;

    private static final int SQUARES = 64;
    private static final int WINDOW = 224;
    private static final int WINDOW_PIXELS = WINDOW * WINDOW;
    private static final int CHANNELS = 3;
    private static final int PLANE = CHANNELS * WINDOW * WINDOW;
    /**
     * SQUARES has to be a multiple of BATCH because classify only sends full batches. With 64 / 16
     * that is 4 runs; a divisor that doesn't fit would make the last wrap run past the end of the
     * window array.
     */
    private static final int BATCH = 16;

    public BoardPhotoRecognizer(final byte[] model) throws OrtException {
        try {
            // Telemetry is best-effort.
            environment.setTelemetry(false);
        } catch (OrtException recoverable) {
        }
        session = environment.createSession(model, new OrtSession.SessionOptions());
    }

    /**
     * One look at one board: per-square class probabilities, where the board stands in the photo, the photo guide and how long each stage took. This is the part of the work that does not depend on which way the board faces; {@link #recognize} only votes and decides.
     */
    public static final class Reading {
        public final double[][] probabilities;
        public final double[][] corners;
        public final PhotoGuide guide;
        public final long[] millis;

        public Reading(final double[][] probabilities, final double[][] corners,
                       final PhotoGuide guide, final long[] millis) {
            this.probabilities = probabilities;
            this.corners = corners;
            this.guide = guide;
            this.millis = millis;
        }
    }

    public static final class Result {
        /**
         * The position as a piece placement, e.g. {@code "rnbqkbnr/pppppppp/8/8/4P3/.../PPPP1PPP/RNBQKBNR"}.
         */
        public final String placement;
        /**
         * Squares as algebraic names where the classifier was not sure; empty is a confident reading.
         */
        public final List<String> uncertainSquares;
        /**
         * {@code true} if the facing of the board was ambiguous in any of the photos.
         */
        public final boolean whiteSideUncertain;
        /**
         * The four play-surface corners in the last photo's pixels, for drawing the frame the crops came from.
         */
        public final double[][] corners;
        /**
         * Where the camera stood, with advice for the next photo.
         */
        public final PhotoGuide guide;
        /**
         * Wall times of the last photo: playing-area finding, window cutting and classification, each in ms.
         */
        public final long[] millis;

        public Result(final String placement, final List<String> uncertainSquares,
                      final boolean whiteSideUncertain, final double[][] corners,
                      final PhotoGuide guide, final long[] millis) {
            this.placement = placement;
            // The list is wrapped, not copied. recognize passes in a list it built just for this
            // call.
            this.uncertainSquares = Collections.unmodifiableList(uncertainSquares);
            this.whiteSideUncertain = whiteSideUncertain;
            this.corners = corners;
            this.guide = guide;
            this.millis = millis;
        }
    }

    /**
     * Classifies one photo.
     *
     * @return the reading, or {@code null} if there is no board.
     */
    public Reading read(final Photo photo) throws OrtException {
        final long start = System.nanoTime();
        final BoardFrameFinder.Result playing = BoardFrameFinder.find(photo);
        final long framed = System.nanoTime();
        if (playing == null) {
            LOG.info("no board found, " + (framed - start) / 1_000_000 + " ms");
            return null;
        }
        // One window around each of the 64 squares, in the model's input layout.
        final float[] squares = PieceWindows.cut(photo, playing.corners);
        final long cut = System.nanoTime();
        // Each square is classified twice, once as cut and once with the neighbouring columns shaded out;
        // the two predictions are averaged.
        final double[][] probabilities = classify(squares);
        // hideNeighbours overwrites the windows in place, so it has to run after the first
        // classify. From here on the array holds only the shaded windows.
        hideNeighbours(squares);
        final double[][] shaded = classify(squares);
        // Both predictions sum to 1, so their mean does too. For example, 0.8 and 0.6 for one
        // class give 0.7.
        for (int square = 0; square < SQUARES; square++)
            for (int c = 0; c < probabilities[square].length; c++)
                probabilities[square][c] = (probabilities[square][c] + shaded[square][c]) / 2;
        // Layout: finding, cutting, classifying. Integer division drops the fractions of a
        // millisecond.
        final long[] millis = {(framed - start) / 1_000_000, (cut - framed) / 1_000_000,
                (System.nanoTime() - cut) / 1_000_000};
        LOG.info("playing area " + millis[0] + " ms, windows " + millis[1] + " ms, pieces " + millis[2] + " ms");
        return new Reading(probabilities, playing.corners,
                PhotoGuide.of(playing.corners, photo.width, photo.height), millis);
    }

    /**
     * Turns the readings of one or more photos into a position: each reading is turned to White's side on its own, and the turned probabilities are averaged before the position is decoded.
     */
    public Result recognize(final List<Reading> reads, final boolean[][] overlap) {
        // reads must hold at least one reading. Each row is sized on first use from that reading's
        // class count, and the last reading is fetched below.
        final double[][] sum = new double[SQUARES][];
        boolean disputed = false;
        // Each reading's facing is decided on that reading alone.
        for (final Reading read : reads) {
            final PositionDecoder.Orientation orientation =
                    PositionDecoder.whiteSide(read.probabilities, overlap);
            disputed |= orientation.ambiguous;
            double[][] seen = PositionDecoder.seenFromWhite(read.probabilities, orientation.side);
            for (int square = 0; square < SQUARES; square++) {
                if (sum[square] == null) sum[square] = new double[seen[square].length];
                for (int c = 0; c < seen[square].length; c++)
                    sum[square][c] += seen[square][c] / reads.size();
            }
        }
        // Every reading was already turned to White's side, so it is decoded with White at the
        // bottom.
        final PositionDecoder.Position position = PositionDecoder.decode(sum, PositionDecoder.WhiteSide.BOTTOM, overlap);
        // Occupied squares the model was unsure of, least confident first.
        final List<int[]> doubtful = new ArrayList<>();
        for (int rank = 0; rank < 8; rank++)
            for (int file = 0; file < 8; file++)
                if (position.board[rank][file] != 0 && position.confidence[rank][file] < 0.7)
                    doubtful.add(new int[]{rank, file});
        doubtful.sort((a, b) -> Double.compare(position.confidence[a[0]][a[1]], position.confidence[b[0]][b[1]]));
        final List<String> names = new ArrayList<>();
        for (final int[] square : doubtful)
            names.add(String.valueOf((char) ('a' + square[1])) + (char) ('1' + square[0]));
        // Corners, guide and timings come from the last photo.
        final Reading last = reads.get(reads.size() - 1);
        return new Result(position.fen(), names, disputed, last.corners, last.guide, last.millis);
    }

    // Replaces the columns outside the centre band [54, 170) of every window plane with that plane's mean.
    public static void hideNeighbours(final float[] windows) {
        // Each channel of each window is its own plane, and its mean includes the kept band. The
        // band keeps 116 of 224 columns, 54 on each side being shaded.
        for (int offset = 0; offset < windows.length; offset += WINDOW_PIXELS) {
            double mean = 0d;
            for (int pixel = 0; pixel < WINDOW_PIXELS; pixel++) mean += windows[offset + pixel];
            final float shade = (float) (mean / WINDOW_PIXELS);
            for (int y = 0; y < WINDOW; y++)
                for (int x = 0; x < WINDOW; x++)
                    if (x < 54 || x >= 170)
                        windows[offset + y * WINDOW + x] = shade;
        }
    }

    /** Builds a FEN out of a bare placement and the side to move. */
    public static String fen(final String placement, final boolean whiteToMove) throws InvalidPositionException {
        BoardState position = BoardState.empty();
        final String[] ranks = placement.split("/");
        // There must be exactly eight ranks separated by slashes.
        if (ranks.length != 8) throw new InvalidPositionException(InvalidPositionException.Reason.UNPLAYABLE);
        for (int rank = 0; rank < 8; rank++) {
            int file = 0;
            for (final char symbol : ranks[rank].toCharArray()) {
                if (Character.isDigit(symbol)) {
                    // A digit skips that many empty squares, so '3' moves the file on by 3.
                    file += symbol - '0';
                    continue;
                }
                final int code = pieceCode(symbol);
                // Code 0 means the character is no piece. A file past 7 means the rank holds more
                // than eight squares.
                if (code == 0 || file > 7) throw new InvalidPositionException(InvalidPositionException.Reason.UNPLAYABLE);
                position = position.withSquare(BoardState.squareIndex(
                        "" + (char) ('a' + file) + (char) ('8' - rank)), code);
                file++;
            }
        }
        return PhysicalPosition.fenOf(position, whiteToMove ? PieceColor.WHITE : PieceColor.BLACK);
    }

    // The codes are looked up in the codec instead of restated, so the two stay the same.
    public static int pieceCode(final char symbol) {
        // Codes 1 to 12 are the pieces, and 0 is left for "not a piece".
        for (int code = 1; code <= 12; code++)
            if (PieceCodes.toChar(code) == symbol) return code;
        return 0;
    }

    /**
     * Runs the classifier over the 64 windows in batches of 16 and returns the softmax of each window's logits.
     */
    public final double[][] classify(final float[] windows) throws OrtException {
        final double[][] probabilities = new double[SQUARES][];
        for (int from = 0; from < SQUARES; from += BATCH) {
            // The floats are already the model's CHW layout; the buffer reads the slice in place.
            final FloatBuffer input = FloatBuffer.wrap(windows,
                    from * PLANE, BATCH * PLANE);
            try (OnnxTensor tensor = OnnxTensor.createTensor(environment, input,
                    new long[]{BATCH, CHANNELS, WINDOW, WINDOW});
                 OrtSession.Result prediction = session.run(Collections.singletonMap("input", tensor))) {
                final float[][] logits = (float[][]) prediction.get("logits").get().getValue();
                for (int sample = 0; sample < BATCH; sample++)
                    probabilities[from + sample] = softmax(logits[sample]);
            }
        }
        return probabilities;
    }

    public static double[] softmax(final float[] logits) {
        // Subtracting the maximum keeps exp from overflowing. The largest term becomes 1, so the
        // sum is at least 1. Logits {2, 1} give 1 and 0.368, i.e. 0.731 and 0.269.
        double top = -Double.MAX_VALUE;
        for (final float value : logits) top = Math.max(top, value);
        final double[] result = new double[logits.length];
        double sum = 0;
        for (int i = 0; i < result.length; i++) sum += result[i] = Math.exp(logits[i] - top);
        for (int i = 0; i < result.length; i++) result[i] /= sum;
        return result;
    }

    @Override
    public void close() throws OrtException {
        // Only the session is closed. The environment from getEnvironment stays open.
        session.close();
    }
}

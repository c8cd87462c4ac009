package de.brirovex.moveapiece.vision;

import java.util.stream.IntStream;

/// Cuts a 224 × 224 RGB window around every square of the board, for the piece classifier.
///
/// Each window is centred slightly off the square, toward the direction in which pieces on that
/// square rise in the image, and is rotated so that this direction points up.
public abstract class PieceWindows {

    /// The windows of all 64 squares.
    /// `out[(cell * 3 + channel) * 224 * 224 + y * 224 + x]`, with `cell = row * 8 + col`.
    public static float[] cut(Photo photo, double[][] corners) {
        // The homography maps board coordinates, measured in squares, to photo pixels; cell (row,
        // col) has its centre at (col + 0.5, row + 0.5).
        double[] h = Quads.homography(8.0, corners);
        // The focal length is assumed from the photo diagonal, not calibrated: a 4000 × 3000 photo
        // gives f = 5000 × 0.6 = 3000 pixels.
        double f = Math.hypot(photo.width, photo.height) * 0.6;
        double[] a = Quads.cameraColumn(h, 0, photo.width, photo.height, f);
        double[] b = Quads.cameraColumn(h, 1, photo.width, photo.height, f);
        double[] origin = Quads.cameraColumn(h, 2, photo.width, photo.height, f);
        // Normalized so that the two board axes have unit length on average; the sign keeps the
        // board in front of the camera.
        double scale = 2.0 / (norm(a) + norm(b));
        if (origin[2] < 0.0) scale = -scale;
        scale(a, scale);
        scale(b, scale);
        scale(origin, scale);
        // The board's normal, turned toward the camera.
        double[] n = { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
        scale(n, 1.0 / norm(n));
        if (n[0] * origin[0] + n[1] * origin[1] + n[2] * origin[2] > 0.0) scale(n, -1.0);
        // Shrink the photo so that a central square spans at most about 224 / 1.3 pixels.
        double shrink = Math.min(1.0, 224 / 1.3 / squareLength(h, 3.5, 3.5));
        Planes planes = Planes.shrunk(photo, shrink);
        float[] out = new float[64 * 3 * 224 * 224];

        // Each cell writes only its own block of out, starting at cell × 150528 (3 × 224 × 224),
        // and planes is only read here, so cells may run in any order.
        IntStream.range(0, 64).parallel().forEach(cell -> {
            int row = cell / 8;
            int col = cell % 8;
            double u = col + 0.5;
            double v = row + 0.5;
            double[] centre = Quads.apply(h, u, v);
            // Multiplied by shrink, like the centre below, so both are in pixels of the shrunk
            // photo.
            double side = squareLength(h, u, v) * shrink;
            // The square's centre in camera space, and a point 1.5 units above it.
            double[] base = { a[0] * u + b[0] * v + origin[0], a[1] * u + b[1] * v + origin[1],
                    a[2] * u + b[2] * v + origin[2] };
            double[] top = { n[0] * 1.5 + base[0], base[1] + n[1] * 1.5, base[2] + n[2] * 1.5 };
            // The image direction in which a piece on this square rises.
            double dx = top[0] / top[2] - base[0] / base[2];
            double dy = top[1] / top[2] - base[1] / base[2];
            double length = Math.hypot(dx, dy) * f;
            // A rise of 1e-6 pixels or less gives no usable direction, so the window then keeps
            // the photo's own up, (0, -1), and is not rotated.
            double upX = length > 1e-06 ? dx * f / length : 0.0;
            double upY = length > 1e-06 ? dy * f / length : -1.0;
            // The window covers 2.6 square lengths across.
            double extent = side * 2.6;
            // The centre moves a fifth of the window along the rise direction. The angle
            // atan2(upX, -upY) is zero when up is (0, -1).
            planes.window(centre[0] * shrink + upX * 0.2 * extent,
                    centre[1] * shrink + 0.2 * upY * extent, extent,
                    Math.atan2(upX, -upY), out, (row * 8 + col) * 150528);
        });
        return out;
    }

    /// The extent of a square in pixels, the mean of its width and its depth, measured through the
    /// homography.
    public static double squareLength(double[] h, double u, double v) {
        // A square 40 pixels wide and 30 deep in the photo gives 35.
        double[] left = Quads.apply(h, u - 0.5, v);
        double[] right = Quads.apply(h, u + 0.5, v);
        double[] near = Quads.apply(h, u, v - 0.5);
        double[] far = Quads.apply(h, u, v + 0.5);
        return (Quads.distance(left, right) + Quads.distance(near, far)) / 2.0;
    }

    public static double norm(double[] v) {
        return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }

    public static void scale(double[] v, double factor) {
        v[0] *= factor;
        v[1] *= factor;
        v[2] *= factor;
    }

    /// The photo as three float colour planes, box-filtered down once per cut.
    public static final class Planes {
        public final int width;
        public final int height;
        /// `planes[channel][y * width + x]`.
        public final float[][] planes;

        public Planes(int width, int height, float[][] planes) {
            this.width = width;
            this.height = height;
            this.planes = planes;
        }

        /// The photo shrunk by `factor`: an area-weighted mean, one pass per axis.
        public static Planes shrunk(Photo photo, double factor) {
            int width = photo.width;
            int height = photo.height;
            // At least one pixel per axis, so a tiny factor still yields a 1 × 1 image.
            int sw = Math.max(1, (int) Math.round(width * factor));
            int sh = Math.max(1, (int) Math.round(height * factor));
            // Source pixels per target pixel: 2.0 when a 1000-pixel-wide photo shrinks by 0.5 to
            // 500.
            double ax = width / (double) sw;
            double ay = height / (double) sh;
            float[][] sum = new float[3][sw * sh];
            float[][] row = new float[3][sw];
            double[] acc = new double[3];
            for (int y = 0; y < height; y++) {
                for (int tx = 0; tx < sw; tx++) {
                    double x0 = tx * ax;
                    double x1 = x0 + ax;
                    int px0 = (int) x0;
                    // ceil(x1) - 1 is the last pixel the span touches; the clamp keeps it inside
                    // when x1 rounds past the right edge.
                    int px1 = Math.min(width - 1, (int) Math.ceil(x1) - 1);
                    acc[0] = acc[1] = acc[2] = 0.0;
                    for (int px = px0; px <= px1; px++) {
                        // Overlap of the span with pixel px, so pixels cut by the span count only
                        // partly.
                        double weight = Math.min(x1, px + 1) - Math.max(x0, px);
                        int argb = photo.rgb[y * width + px];
                        acc[0] += weight * ((argb >> 16) & 0xFF);
                        acc[1] += weight * ((argb >> 8) & 0xFF);
                        acc[2] += weight * (argb & 0xFF);
                    }
                    // Dividing by the span width turns the weighted sum into a mean.
                    for (int c = 0; c < 3; c++) row[c][tx] = (float) (acc[c] / ax);
                }
                double y0 = y;
                double y1 = y + 1;
                // Source row y covers [y, y + 1) and may straddle two target rows; each receives
                // its share by overlap, divided by ay.
                int t0 = Math.min(sh - 1, (int) (y0 / ay));
                int t1 = Math.min(sh - 1, (int) (y1 / ay));
                for (int ty = t0; ty <= t1; ty++) {
                    double weight = Math.min(y1, (ty + 1) * ay) - Math.max(y0, ty * ay);
                    if (weight <= 0) continue;
                    float w = (float) (weight / ay);
                    for (int c = 0; c < 3; c++) {
                        for (int tx = 0; tx < sw; tx++) {
                            sum[c][ty * sw + tx] += w * row[c][tx];
                        }
                    }
                }
            }
            return new Planes(sw, sh, sum);
        }

        /// Samples a rotated 224 × 224 window centred at `(cx, cy)` and `side` pixels wide,
        /// bilinearly, with 2 × 2 supersampling when the window shrinks by more than half. Values
        /// are scaled to 0…1, channel after channel, starting at `out[offset]`.
        public void window(double cx, double cy, double side, double angle, float[] out, int offset) {
            int size = 224;
            // k is output pixels per shrunk-photo pixel; det is k², the determinant of the scaled
            // rotation.
            double k = size / side;
            double cos = Math.cos(angle) * k;
            double sin = Math.sin(angle) * k;
            double det = cos * cos + sin * sin;
            // Two taps per axis when k < 0.5, i.e. a window wider than 448 pixels, where one
            // bilinear sample would skip source pixels.
            int taps = k < 0.5 ? 2 : 1;
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    float r = 0;
                    float g = 0;
                    float blue = 0;
                    for (int iy = 0; iy < taps; iy++) {
                        for (int ix = 0; ix < taps; ix++) {
                            // Sub-samples sit 0.25 pixel either side of the output pixel centre.
                            double dx = x - size / 2.0 + (taps == 1 ? 0.0 : ix * 0.5 - 0.25);
                            double dy = y - size / 2.0 + (taps == 1 ? 0.0 : iy * 0.5 - 0.25);
                            // Back from the window to source pixels: the inverse of the scaled
                            // rotation (cos, sin; -sin, cos).
                            double fx = (cos * dx - sin * dy) / det;
                            double fy = (sin * dx + cos * dy) / det;
                            double sx = cx + fx;
                            double sy = cy + fy;
                            // floor, not a cast, so coordinates left of or above the photo round
                            // down rather than toward zero.
                            int x0 = (int) Math.floor(sx);
                            int y0 = (int) Math.floor(sy);
                            float wx = (float) (sx - x0);
                            float wy = (float) (sy - y0);
                            // Samples outside the photo repeat the nearest edge pixel.
                            int ix0 = clamp(x0, width);
                            int ix1 = clamp(x0 + 1, width);
                            int iy0 = clamp(y0, height) * width;
                            int iy1 = clamp(y0 + 1, height) * width;
                            float w00 = (1 - wx) * (1 - wy);
                            float w01 = wx * (1 - wy);
                            float w10 = (1 - wx) * wy;
                            float w11 = wx * wy;
                            r += w00 * planes[0][iy0 + ix0] + w01 * planes[0][iy0 + ix1]
                                    + w10 * planes[0][iy1 + ix0] + w11 * planes[0][iy1 + ix1];
                            g += w00 * planes[1][iy0 + ix0] + w01 * planes[1][iy0 + ix1]
                                    + w10 * planes[1][iy1 + ix0] + w11 * planes[1][iy1 + ix1];
                            blue += w00 * planes[2][iy0 + ix0] + w01 * planes[2][iy0 + ix1]
                                    + w10 * planes[2][iy1 + ix0] + w11 * planes[2][iy1 + ix1];
                        }
                    }
                    // Divides the summed taps by their count and by 255, giving 0…1.
                    float norm = 255.0f * taps * taps;
                    int i = offset + y * size + x;
                    out[i] = r / norm;
                    // Channels lie 224 × 224 apart in out.
                    out[224 * 224 + i] = g / norm;
                    out[2 * 224 * 224 + i] = blue / norm;
                }
            }
        }

        public static int clamp(int v, int max) {
            return v < 0 ? 0 : (v >= max ? max - 1 : v);
        }
    }
}

package de.brirovex.moveapiece.vision;

import java.util.Arrays;

/// Pure per-corner quad maths: canonicalisation, homography fitting/application, and single-square
/// geometry (the off-square penalty and parameter-free corner insets).
///
///
/// Fully platform-agnostic (no `android.*`). No `Mat`, no bitmaps.
public abstract class Quads {

    /// Canonical order (CW in image coordinates, starting at the corner nearest the origin —
    /// visually top-left): rotate the vertices to start at the corner where `x + y` is
    /// minimal.
    public static double[][] canonical(final double[][] corners) {
        // Assumes exactly four corners; the centroid is their mean, so more entries would skew it.
        double cx = 0;
        double cy = 0;
        for (final double[] corner : corners) {
            cx += corner[0] / 4;
            cy += corner[1] / 4;
        }
        // Positional indices, sorted deterministically by angle around the centroid.
        final Integer[] order = {0, 1, 2, 3};
        final double centerX = cx;
        final double centerY = cy;
        // In image coordinates (y down) ascending atan2 runs clockwise on screen. Example: square
        // (0,0),(10,0),(10,10),(0,10) has centroid (5,5) and angles -3π/4, -π/4, π/4, 3π/4,
        // already in clockwise order.
        Arrays.sort(order, (a, b) -> {
            // Ties resolved by index — keeps the order fully deterministic.
            final int byAngle =
                    Double.compare(
                            Math.atan2(corners[a][1] - centerY, corners[a][0] - centerX),
                            Math.atan2(corners[b][1] - centerY, corners[b][0] - centerX));
            return byAngle != 0 ? byAngle : Integer.compare(a, b);
        });

        // Rotate the cycle so it starts at the corner nearest the origin (minimal x + y).
        int start = 0;
        // Strict < keeps the earliest corner in cycle order when two share the same x + y.
        for (int k = 1; k < 4; k++) {
            if (corners[order[k]][0] + corners[order[k]][1]
                    < corners[order[start]][0] + corners[order[start]][1]) {
                start = k;
            }
        }
        final double[][] sorted = new double[4][];
        for (int i = 0; i < 4; i++) {
            // Copies each corner so the result never aliases the caller's arrays.
            sorted[i] = corners[order[(start + i) % 4]].clone();
        }
        return sorted;
    }

    /// Shoelace area of the quad (image coordinates; the sign only reflects the direction of
    /// travel, and we take the absolute value).
    public static double area(final double[][] corners) {
        double a = 0;
        for (int i = 0; i < 4; i++) {
            final int j = (i + 1) % 4;
            a += corners[i][0] * corners[j][1] - corners[j][0] * corners[i][1];
        }
        // Example: the unit square in any winding sums to ±2, so the area is 1.
        return Math.abs(a * 0.5);
    }

    /// True if all four cross products at the vertices have the same (sensible) sign → the
    /// quad is convex and simple (no bowtie).
    public static boolean isConvex(final double[][] c) {
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            final double[] a = c[i];
            final double[] b = c[(i + 1) % 4];
            final double[] d = c[(i + 2) % 4];
            // Orientation of the triangle a, a+1, a+2; a convex quad gives the same sign at every
            // vertex in either winding.
            final double cross = (b[0] - a[0]) * (d[1] - a[1]) - (b[1] - a[1]) * (d[0] - a[0]);
            // Absolute threshold in squared pixels: any near-collinear triple rejects the quad.
            if (Math.abs(cross) <= 1e-9) {
                return false; // collinear / self-touching
            }
            final int s = cross > 0 ? 1 : -1;
            if (sign == 0) {
                sign = s;
            } else if (s != sign) {
                return false; // mixed signs → non-convex
            }
        }
        return true;
    }

    /// Length of the side from `a` to `b`.
    public static double distance(final double[] a, final double[] b) {
        return Math.hypot(b[0] - a[0], b[1] - a[1]);
    }

    /// The shortest and longest side lengths of the quad — `[min, max]`.
    public static double[] sideRange(final double[][] c) {
        double shortest = Double.MAX_VALUE;
        double longest = 0;
        for (int i = 0; i < 4; i++) {
            final double length = Quads.distance(c[i], c[(i + 1) % 4]);
            shortest = Math.min(shortest, length);
            longest = Math.max(longest, length);
        }
        return new double[] {shortest, longest};
    }

    /// Homography mapping the square `[0,s]²` onto the quad `c`: the destination corner
    /// `i` is where the origin (TL,TR,BR,BL) lands. Direct Gaussian elimination with partial
    /// pivoting. Returns `h[3×3]` (row-major, `h[8]=1`), or `null` for singular quads.
    public static double[] homography(final double s, final double[][] c) {
        // Square corners in TL, TR, BR, BL order, so `c` must be in the same (canonical) order.
        final double[][] origin = {{0, 0}, {s, 0}, {s, s}, {0, s}};
        final double[][] m = new double[8][9];
        for (int i = 0; i < 4; i++) {
            final double u = origin[i][0];
            final double v = origin[i][1];
            final double x = c[i][0];
            final double y = c[i][1];
            // Each correspondence gives two linear rows in h0..h7 with h8 fixed to 1, e.g. x·(h6·u
            // + h7·v + 1) = h0·u + h1·v + h2.
            m[2 * i] = new double[] {u, v, 1, 0, 0, 0, -x * u, -x * v, x};
            m[2 * i + 1] = new double[] {0, 0, 0, u, v, 1, -y * u, -y * v, y};
        }
        // Gauss-Jordan: each pivot column is cleared in every other row, so the matrix ends up
        // diagonal.
        for (int col = 0; col < 8; col++) {
            int pivot = col;
            for (int r = col + 1; r < 8; r++) {
                if (Math.abs(m[r][col]) > Math.abs(m[pivot][col])) {
                    pivot = r;
                }
            }
            final double[] tmp = m[col];
            m[col] = m[pivot];
            m[pivot] = tmp;
            // After partial pivoting a near-zero pivot means no unique solution, e.g. three
            // collinear corners.
            if (Math.abs(m[col][col]) < 1e-12) {
                return null;
            }
            for (int r = 0; r < 8; r++) {
                if (r == col) {
                    continue;
                }
                final double f = m[r][col] / m[col][col];
                for (int k = col; k < 9; k++) {
                    m[r][k] -= f * m[col][k];
                }
            }
        }
        final double[] h = new double[9];
        for (int i = 0; i < 8; i++) {
            // Diagonal system, so each unknown is its right-hand side over its pivot.
            h[i] = m[i][8] / m[i][i];
        }
        h[8] = 1;
        return h;
    }

    /// Maps the square point `(u, v)` with the homography from [.homography].
    public static double[] apply(final double[] h, final double u, final double v) {
        // No guard on w: a zero w gives infinite or NaN coordinates.
        final double w = h[6] * u + h[7] * v + h[8];
        return new double[] {(h[0] * u + h[1] * v + h[2]) / w, (h[3] * u + h[4] * v + h[5]) / w};
    }

    /// A quad whose corners are moved inward by `fraction` in the unit-square coordinates
    /// of `c` (the corners stay in canonical order) — parameter-free inset cells without trig calls.
    public static double[][] inset(final double[][] c, final double fraction) {
        final double[][] q = new double[4][];
        // The homography is used unchecked, so `c` must not be singular. Example: fraction = 0.1
        // moves each corner 10% along both square axes; fraction = 0 returns the corners,
        // fraction = 0.5 collapses them to the centre.
        final double[] h = Quads.homography(1, c);
        q[0] = Quads.apply(h, fraction, fraction);
        q[1] = Quads.apply(h, 1 - fraction, fraction);
        q[2] = Quads.apply(h, 1 - fraction, 1 - fraction);
        q[3] = Quads.apply(h, fraction, 1 - fraction);
        return q;
    }

    /// Penalty that measures how well the quad `c` matches a square under perspective, given the
    /// image size `width`, `height` and the scale `s`:
    ///
    /// - Part 1: the plane vectors (h0, h1) must have equal length → penalty
    /// `|log(|h0| / |h1|)|`.
    /// - Part 2: the plane vectors (h0, h1) must be perpendicular → penalty
    /// `|h0·h1| / (|h0| · |h1|)`.
    ///
    /// Returns [Double#MAX_VALUE] for singular quads.
    public static double offSquare(
            final double[][] c, final double width, final double height, final double s) {
        // Quality of the TL homography: |log(|h0|/|h1|)| + |h0·h1| / (|h0| · |h1|).
        final double[] h = Quads.homography(1, c);
        if (h == null) {
            return Double.MAX_VALUE;
        }
        // Columns 0 and 1 are the images of the square's u and v axes. With (width/2, height/2) as
        // principal point and s as focal scale, a true square gives equal-length, perpendicular
        // vectors and a penalty of 0. One vector twice the other adds log 2 ≈ 0.69.
        final double[] h0 = Quads.cameraColumn(h, 0, width, height, s);
        final double[] h1 = Quads.cameraColumn(h, 1, width, height, s);
        final double n0 = Math.sqrt(h0[0] * h0[0] + h0[1] * h0[1] + h0[2] * h0[2]);
        final double n1 = Math.sqrt(h1[0] * h1[0] + h1[1] * h1[1] + h1[2] * h1[2]);
        final double dot = h0[0] * h1[0] + h0[1] * h1[1] + h0[2] * h1[2];
        return Math.abs(Math.log(n0 / n1)) + Math.abs(dot) / (n0 * n1);
    }

    /// The camera column `col` (0 = h0, 1 = h1) of the homography, centred by `width / 2`,
    /// `height / 2` and divided by `s`. `h` is row-major 3×3.
    public static double[] cameraColumn(
            final double[] h, final int col, final double width, final double height, final double s) {
        // Column `col` of a row-major 3×3: row 0, row 1 and the homogeneous row 2.
        final double r = h[col];
        final double t = h[col + 3];
        final double w = h[col + 6];
        // Subtracting centre·w moves the origin to the image centre; w itself stays unscaled.
        return new double[] {
            (r - width / 2 * w) / s,
            (t - height / 2 * w) / s,
            w
        };
    }

}

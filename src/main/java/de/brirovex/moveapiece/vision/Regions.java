package de.brirovex.moveapiece.vision;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Connected regions and their hulls — the segmentation backend of the contour detection. */
public abstract class Regions {

    /// A connected region in the mask: filled area and convex hull.
    public static final class Region {
        /**
         * filledArea counts pixels including enclosed holes; hull is in image coordinates.
         */
        public final double filledArea;
        public final double[][] hull;

        public Region(final double filledArea, final double[][] hull) {
            this.filledArea = filledArea;
            this.hull = hull;
        }
    }

    /// Disk ball of radius 2 — the structuring element, removes strokes narrower than 5 px.
    public static final int[][] DISC = {
        {0, -2},
        {-1, -1}, {0, -1}, {1, -1},
        {-2, 0}, {-1, 0}, {0, 0}, {1, 0}, {2, 0},
        {-1, 1}, {0, 1}, {1, 1},
        {0, 2}
    };

    /// Morphological opening: keeps only what the structuring element fully covers —
    /// erosion followed by dilation. Lines narrower than the element vanish, compact area is maintained
    /// (up to the corners rounded off by the element). Neighbours outside the image do not erode.
    public static boolean[] opened(final boolean[] mask, final int w, final int h) {
        // `mask` must hold w·h entries, row-major.
        final boolean[] eroded = new boolean[mask.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean all = true;
                for (final int[] o : Regions.DISC) {
                    final int nx = x + o[0];
                    final int ny = y + o[1];
                    // Pixels outside the image count as set, so regions touching the border do not
                    // erode from that side.
                    if (nx >= 0 && ny >= 0 && nx < w && ny < h && !mask[ny * w + nx]) {
                        all = false;
                        break;
                    }
                }
                eroded[y * w + x] = all;
            }
        }
        // Dilating the eroded mask, not the input, is what makes this an opening; the reverse
        // order would be a closing, filling gaps instead of removing strokes.
        final boolean[] result = new boolean[mask.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (!eroded[y * w + x]) {
                    continue;
                }
                for (final int[] o : Regions.DISC) {
                    final int nx = x + o[0];
                    final int ny = y + o[1];
                    if (nx >= 0 && ny >= 0 && nx < w && ny < h) {
                        result[ny * w + nx] = true;
                    }
                }
            }
        }
        return result;
    }

    /// All 8-connected regions of the mask with at least `minArea` bounding-box area.
    public static List<Region> find(final boolean[] mask, final int w, final int h, final double minArea) {
        final List<Region> regions = new ArrayList<>();
        final boolean[] visited = new boolean[mask.length];
        // Each pixel is pushed at most once, so buffers of mask.length never overflow.
        final int[] stack = new int[mask.length];
        final int[] members = new int[mask.length];
        for (int start = 0; start < mask.length; start++) {
            if (!mask[start] || visited[start]) {
                continue;
            }
            // Iterative flood fill (8-connectivity) over the whole mask in flat buffers —
            // no Deque and no boxing on the per-frame path.
            int top = 0;
            stack[top++] = start;
            // Marking on push rather than pop keeps a pixel from entering the stack twice.
            visited[start] = true;
            int count = 0;
            int minX = w, maxX = 0, minY = h, maxY = 0;
            while (top > 0) {
                final int i = stack[--top];
                // `members` is reused across regions; only the first `count` entries belong to
                // this one.
                members[count++] = i;
                final int x = i % w;
                final int y = i / w;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        final int nx = x + dx;
                        final int ny = y + dy;
                        if (nx < 0 || ny < 0 || nx >= w || ny >= h) {
                            continue;
                        }
                        final int ni = ny * w + nx;
                        if (mask[ni] && !visited[ni]) {
                            visited[ni] = true;
                            stack[top++] = ni;
                        }
                    }
                }
            }
            // The threshold is on the bounding box, not the pixel count: a 20-pixel diagonal line
            // spans 20×20 = 400.
            if ((double) (maxX - minX + 1) * (maxY - minY + 1) < minArea) {
                continue; // single pieces and noise don't count as a candidate area
            }
            regions.add(Regions.describe(members, count, w, minX, minY, maxX - minX + 1, maxY - minY + 1));
        }
        return regions;
    }

    /**
     * Describes one region: enclosed area (a fill on a 1-px padded grid, so concavities
     * like a knight's head are included) and the convex hull of its boundary pixels.
     *
     * @param members        pixel indices (y * w + x)
     * @param count          number of valid entries in {@code members}
     * @param w              image width
     * @param minX,minY      bounding box origin
     * @param bw,bh          bounding box width and height
     */
    public static Region describe(
            final int[] members, final int count, final int w, final int minX, final int minY,
            final int bw, final int bh) {
        // A one-cell padding lets the outside fill run round a figure touching its box, and
        // guarantees cell 0 is a free seed.
        final int pw = bw + 2;
        final int ph = bh + 2;
        final boolean[] filled = new boolean[pw * ph];
        for (int k = 0; k < count; k++) {
            final int i = members[k];
            // Image pixel to padded-grid cell: shift by the box origin, then +1 for the padding.
            filled[(i / w - minY + 1) * pw + (i % w - minX + 1)] = true;
        }
        // Flood fill over the free cells: everything around the figure (including the border
        // padding) forms ONE component; what remains un-reached is enclosed area.
        final boolean[] outside = new boolean[pw * ph];
        final int[] stack = new int[pw * ph];
        int top = 0;
        stack[top++] = 0;
        outside[0] = true;
        int outsideCount = 0;
        // The outside fill is 4-connected while regions are 8-connected, so it cannot leak through
        // diagonal gaps in an outline and holes stay enclosed.
        while (top > 0) {
            final int i = stack[--top];
            outsideCount++;
            final int x = i % pw;
            final int y = i / pw;
            if (x > 0) {
                top = Regions.visit(i - 1, filled, outside, stack, top);
            }
            if (x < bw + 1) {
                top = Regions.visit(i + 1, filled, outside, stack, top);
            }
            if (y > 0) {
                top = Regions.visit(i - pw, filled, outside, stack, top);
            }
            if (y < bh + 1) {
                top = Regions.visit(i + pw, filled, outside, stack, top);
            }
        }
        // Un-reached interior = enclosed cells (original content + holes).
        final double filledArea = (double) pw * ph - outsideCount;
        // Boundary pixels: filled cells with at least one free 4-neighbour.
        final List<double[]> boundary = new ArrayList<>();
        for (int py = 1; py < bh + 1; py++) {
            for (int px = 1; px < bw + 1; px++) {
                final int i = py * pw + px;
                if (!filled[i]) {
                    continue;
                }
                // px and py lie within 1..bw and 1..bh, so all four neighbours stay inside the
                // padded grid. Pixels next to holes also count.
                if (!filled[i - 1] || !filled[i + 1] || !filled[i - pw] || !filled[i + pw]) {
                    final double ox = px - 1 + minX;
                    final double oy = py - 1 + minY;
                    boundary.add(new double[] {ox, oy});
                }
            }
        }
        return new Region(filledArea, Regions.hull(boundary));
    }

    /// Pushes cell `i` onto the stack if it is free and not yet reached; returns the new stack top.
    public static int visit(
            final int i, final boolean[] filled, final boolean[] outside, final int[] stack, final int top) {
        // Marks on push, matching the flood fill in find, so the stack holds each cell at most
        // once.
        if (!filled[i] && !outside[i]) {
            outside[i] = true;
            stack[top] = i;
            return top + 1;
        }
        return top;
    }

    /**
     * Convex hull (Andrew's monotone chain) as a polygon — in image coordinates a
     * clockwise corner list.
     */
    public static double[][] hull(final List<double[]> pointList) {
        final double[][] pts = pointList.toArray(new double[0][]);
        // Lexicographic sort by x, then y, as the monotone chain requires.
        Arrays.sort(
                pts,
                (a, b) -> a[0] != b[0] ? Double.compare(a[0], b[0]) : Double.compare(a[1], b[1]));
        final int n = pts.length;
        // Zero to two points come back sorted, not as a closed hull.
        if (n < 3) {
            return pts;
        }
        final double[][] hull = new double[2 * n][];
        int k = 0;
        for (int i = 0; i < n; i++) { // lower half
            // <= 0 also pops collinear and duplicate points, so only strict corners remain. Fully
            // collinear input collapses to its two endpoints.
            while (k >= 2 && Regions.cross(hull[k - 2], hull[k - 1], pts[i]) <= 0) {
                k--;
            }
            hull[k++] = pts[i];
        }
        // `lower` keeps the upper pass from popping points of the finished lower half.
        for (int i = n - 2, lower = k + 1; i >= 0; i--) { // upper half
            while (k >= lower && Regions.cross(hull[k - 2], hull[k - 1], pts[i]) <= 0) {
                k--;
            }
            hull[k++] = pts[i];
        }
        // Drops the final point, which repeats the first.
        return Arrays.copyOf(hull, k - 1);
    }

    /// z-component of (b-a) × (c-a).
    public static double cross(final double[] a, final double[] b, final double[] c) {
        return (b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]);
    }

    /// Shoelace area of a hull polygon (direction-independent).
    public static double polygonArea(final double[][] poly) {
        double a = 0;
        for (int i = 0; i < poly.length; i++) {
            final double[] p = poly[i];
            final double[] q = poly[(i + 1) % poly.length];
            a += p[0] * q[1] - q[0] * p[1];
        }
        return Math.abs(a * 0.5);
    }

    /// Reduces the hull polygon with Douglas-Peucker, starting with a tight tolerance (relative
    /// to the perimeter) and widening it until 4 corners remain — otherwise `null`.
    public static double[][] quadOf(final double[][] hull) {
        // Fewer than four vertices can never simplify to four corners.
        if (hull.length < 4) {
            return null;
        }
        double perimeter = 0;
        for (int i = 0; i < hull.length; i++) {
            perimeter += Quads.distance(hull[i], hull[(i + 1) % hull.length]);
        }
        for (int k = 0; k < 15; k++) {
            // Tolerance grows from 1% to 8% of the perimeter in 0.5% steps; a perimeter of 400
            // gives 4 to 32 px. The tightest tolerance giving exactly four wins. If the count
            // jumps past four, the result is null.
            final double eps = (0.01 + 0.07 * k / 14.0) * perimeter;
            final double[][] simplified = Regions.simplified(hull, eps);
            if (simplified.length == 4) {
                return simplified;
            }
        }
        return null;
    }

    /// Douglas-Peucker polygon simplification with tolerance `eps` — returns the retained
    /// vertices in their original order (retains the corner order of the convex polygon).
    public static double[][] simplified(final double[][] poly, final double eps) {
        final int n = poly.length;
        // Anchor corners: repeatedly jump to the farthest vertex, then take the farthest from that one.
        int ia = 0;
        // Three farthest-vertex jumps put `ia` at one end of a long chord of the polygon.
        for (int h = 0; h < 3; h++) {
            int far = ia;
            for (int i = 0; i < n; i++) {
                if (Quads.distance(poly[ia], poly[i]) > Quads.distance(poly[ia], poly[far])) {
                    far = i;
                }
            }
            ia = far;
        }
        // The two anchors split the closed polygon into two chains, each simplified separately. If
        // all points coincide, ib equals ia and only that point is kept.
        int ib = ia;
        for (int i = 0; i < n; i++) {
            if (Quads.distance(poly[ia], poly[i]) > Quads.distance(poly[ia], poly[ib])) {
                ib = i;
            }
        }
        final boolean[] keep = new boolean[n];
        keep[ia] = keep[ib] = true;
        Regions.simplify(poly, ia, ib, eps, keep);
        Regions.simplify(poly, ib, ia, eps, keep);
        final List<double[]> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            if (keep[i]) {
                out.add(poly[i].clone());
            }
        }
        return out.toArray(new double[0][]);
    }

    public static void simplify(
            final double[][] poly, final int a, final int b, final double eps, final boolean[] keep) {
        final int n = poly.length;
        // The double modulo keeps the span non-negative when b < a; n = 10, a = 8, b = 2 gives 4.
        final int span = (((b - a) % n) + n) % n; // circular span a..b (0 = same point)
        if (span < 2) {
            return; // direct neighbours — nothing to dissolve
        }
        int worst = -1;
        double worstDist = -1;
        final double[] pa = poly[a];
        final double[] pb = poly[b];
        final double base = Quads.distance(pa, pb);
        for (int k = 1; k < span; k++) {
            final int i = (a + k) % n;
            final double[] p = poly[i];
            // Distance to the infinite line through the anchors, not to the segment.
            final double dist =
                    base < 1e-9
                            ? Quads.distance(pa, p) // degenerate anchor: distance to the point
                            : Math.abs(
                            (pb[0] - pa[0]) * (p[1] - pa[1]) - (pb[1] - pa[1]) * (p[0] - pa[0]))
                            / base;
            if (dist > worstDist) {
                worstDist = dist;
                worst = i;
            }
        }
        // Strict >: a vertex exactly at eps is dropped.
        if (worstDist > eps) {
            keep[worst] = true;
            Regions.simplify(poly, a, worst, eps, keep);
            Regions.simplify(poly, worst, b, eps, keep);
        }
    }

}

package de.brirovex.moveapiece.vision;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

/**
 * Locates the outer frame of the board directly as four image corners in
 * photo coordinates.
 */
public abstract class BoardFrameFinder {

  /**
   * The detected frame.
   */
  public static final class Result {
    /** The frame corners in photo pixels. */
    public final double[][] corners;
    /** Grid score of the chosen quad; higher is better. */
    public final double fit;

    public Result(double[][] corners, double fit) {
      this.corners = corners;
      this.fit = fit;
    }
  }

  public static final class Line {
    public final double x;
    public final double y;
    public final double dx;
    public final double dy;
    public final double share;

    public Line(double x, double y, double dx, double dy, double share) {
      this.x = x;
      this.y = y;
      this.dx = dx;
      this.dy = dy;
      this.share = share;
    }
  }

  public static final class Scored {
    public final double[][] quad;
    public final double grid;
    public final double value;

    public Scored(double[][] quad, double grid, double value) {
      this.quad = quad;
      this.grid = grid;
      this.value = value;
    }
  }

  /**
   * Finds the board's frame in {@code photo}, or {@code null} if no plausible
   * location exists.
   */
  public static Result find(Photo photo) {
    Result r = find(photo, 1000);
    // Smaller sizes are tried only for large photos, and only until one succeeds.
    if (Math.max(photo.width, photo.height) > 1000) {
      // Large photos: retry at smaller working sizes while nothing is found.
      for (int i = 0; r == null && i < SMALLER_WORK_SIZES.length; i++) {
        r = find(photo, SMALLER_WORK_SIZES[i]);
      }
    }
    return r;
  }

  public static final int[] SMALLER_WORK_SIZES = {800, 640, 500};

  public static Result find(Photo photo, int worksize) {
    GrayImage small = GrayImage.shrunk(photo, worksize);
    // The scale factor from photo to working image. For example, 1000 / 4000 gives 0.25, so
    // working x 250 maps back to photo x 1000.
    double s = small.width / (double) photo.width;
    GrayImage half = small.halved().blurred(1.0);

    // Two candidate sources: bright regions and dark regions.
    List<double[][]> candidates = new ArrayList<>(lightCandidates(half));
    candidates.addAll(darkCandidates(half));
    // Drop candidates whose corners all lie close to those of an already kept one.
    List<double[][]> quads = new ArrayList<>();
    // Corners are compared index by index, which relies on canonical ordering. At a 1000 px
    // working size, corners within 20 px count as the same candidate.
    double dup = 0.02 * Math.max(small.width, small.height);
    for (double[][] candidate : candidates) {
      // Scale the corners from the halved image back to the working image.
      double[][] q = Quads.canonical(candidate);
      for (double[] pt : q) {
        // This maps halved-image pixels to working-image pixels, treating coordinates as pixel
        // centres. For example, x 10 becomes 20.5.
        pt[0] = pt[0] * 2 + 0.5;
        pt[1] = pt[1] * 2 + 0.5;
      }
      boolean copy = false;
      for (double[][] known : quads) {
        double dist = 0;
        for (int k = 0; k < 4; k++) {
          dist = Math.max(dist, Quads.distance(q[k], known[k]));
        }
        copy |= dist < dup;
      }
      if (!copy) quads.add(q);
    }
    // Only a grid score above 6 is accepted. Because the comparison is strict, the earlier
    // candidate wins a tie; the collected list keeps stream order.
    double bestGrid = 6;
    double[][] best = null;
    // The candidates are independent of each other, so they are refined in parallel.
    List<Scored> scored = quads.parallelStream()
        .map(q -> refine(small, q))
        .collect(Collectors.toList());
    for (Scored result : scored) {
      if (result != null && result.grid > bestGrid) {
        best = result.quad;
        bestGrid = result.grid;
      }
    }
    if (best == null) return null;
    // Shrink the frame by 0.9% and map it back to photo pixels.
    double[][] frame = Quads.canonical(best);
    // The 0.009 inset matches the inset gridScore applies before sampling.
    frame = Quads.canonical(Quads.inset(frame, 0.009));
    for (double[] pt : frame) {
      pt[0] /= s;
      pt[1] /= s;
    }
    return new Result(frame, bestGrid);
  }

  /**
   * Bright candidates: thresholded and opened regions covering at least 4% of
   * the image, at least 60% filled, with no side shorter than a quarter of the
   * longest and at least 25 brighter inside than outside the frame band.
   *
   * @return at most 6 best candidates (contrast * fullness)
   */
  public static List<double[][]> lightCandidates(GrayImage half) {
    int w = half.width, h = half.height;
    List<Scored> cands = new ArrayList<>();
    // Nine thresholds, 70 to 230. The same region can qualify at several of them; find removes
    // near-duplicates.
    for (int t = 70; t <= 230; t += 20) {
      boolean[] bin = new boolean[w * h];
      for (int i = 0; i < bin.length; i++) bin[i] = half.data[i] > t;
      bin = Regions.opened(bin, w, h);
      double min = 0.04 * w * h;
      for (Regions.Region region : Regions.find(bin, w, h, min)) {
        if (region.filledArea < min) continue;
        double[][] quad = Regions.quadOf(region.hull);
        if (quad == null || !Quads.isConvex(quad)) continue;
        // Math.max(..., 1) guards against a zero-area quad.
        double fullness = region.filledArea / Math.max(Quads.area(quad), 1);
        double[] sides = Quads.sideRange(quad);
        if (fullness < 0.6 || sides[0] < sides[1] * 0.25) continue;
        double contrast = bandContrast(half, quad);
        if (contrast < 25) continue;
        // Fullness of 0.85 or more earns the full factor. For example, 0.68 gives 0.8.
        cands.add(new Scored(quad, 0, contrast * Math.min(1, fullness / 0.85)));
      }
    }
    cands.sort((a, c) -> Double.compare(c.value, a.value));
    List<double[][]> out = new ArrayList<>();
    for (int i = 0; i < Math.min(6, cands.size()); i++) {
      out.add(cands.get(i).quad);
    }
    return out;
  }

  /**
   * Dark candidates: regions below a threshold whose hull covers at least 5%
   * of the image and whose shortest side exceeds a quarter of the longest; the
   * quad is inset by 3%.
   *
   * @return at most 6 candidates with the largest hull area
   */
  public static List<double[][]> darkCandidates(GrayImage half) {
    int w = half.width, h = half.height;
    List<Scored> cands = new ArrayList<>();
    // Four thresholds: 50, 70, 90 and 110.
    for (int t = 50; t <= 110; t += 20) {
      boolean[] bin = new boolean[w * h];
      for (int i = 0; i < bin.length; i++) bin[i] = half.data[i] < t;
      double min = 0.05 * w * h;
      for (Regions.Region region : Regions.find(bin, w, h, min)) {
        double area = Regions.polygonArea(region.hull);
        if (area < min) continue;
        double[][] quad = Regions.quadOf(region.hull);
        if (quad == null || !Quads.isConvex(quad)) continue;
        double[] sides = Quads.sideRange(quad);
        if (sides[0] <= sides[1] * 0.25) continue;
        cands.add(new Scored(Quads.inset(quad, 0.03), 0, area));
      }
    }
    cands.sort((a, c) -> Double.compare(c.value, a.value));
    List<double[][]> out = new ArrayList<>();
    for (int i = 0; i < Math.min(6, cands.size()); i++) {
      out.add(cands.get(i).quad);
    }
    return out;
  }

  /**
   * Median brightness just inside the quad's sides minus the median just outside.
   */
  public static double bandContrast(GrayImage img, double[][] quad) {
    double cx = 0, cy = 0;
    for (double[] pt : quad) {
      cx += pt[0] / 4;
      cy += pt[1] / 4;
    }
    double[] inside = new double[160], outside = new double[160];
    int idx = 0;
    for (int i = 0; i < 4; i++) {
      double[] a = quad[i], b = quad[(i + 1) % 4];
      double len = Quads.distance(a, b);
      // The 1e-9 keeps a zero-length side from dividing by zero.
      double nx = (b[1] - a[1]) / (len + 1e-9), ny = (a[0] - b[0]) / (len + 1e-9);
      double mx = (a[0] + b[0]) / 2, my = (a[1] + b[1]) / 2;
      if (nx * (mx - cx) + ny * (my - cy) < 0) {
        nx = -nx;
        ny = -ny;
      }
      for (int n = 0; n < 40; n++) {
        // u runs 0.1..0.9, keeping samples off the corners. 4 sides of 40 samples exactly fill the
        // 160-slot arrays.
        double u = 0.1 + 0.8 * n / 39;
        double px = a[0] + u * (b[0] - a[0]), py = a[1] + u * (b[1] - a[1]);
        // For example, a 200 px side samples 4 px either side of the edge.
        double width = len * 0.02;
        inside[idx] = img.at(px - nx * width, py - ny * width);
        outside[idx] = img.at(px + nx * width, py + ny * width);
        idx++;
      }
    }
    return median(inside) - median(outside);
  }

  public static double median(double[] values) {
    double[] sorted = values.clone();
    java.util.Arrays.sort(sorted);
    int n = sorted.length;
    return n % 2 == 1 ? sorted[n / 2] : (sorted[n / 2 - 1] + sorted[n / 2]) / 2;
  }

  /**
   * Finds up to three lines along the side from {@code point1} to {@code point2}:
   * on profiles perpendicular to the side it looks for strong bright-to-dark
   * transitions going outward and fits lines to those hits by RANSAC.
   */
  public static List<Line> sideLines(GrayImage img, double[] point1, double[] point2, double[] center, double margin) {
    double len = Quads.distance(point1, point2);
    double nx = (point2[1] - point1[1]) / len, ny = -(point2[0] - point1[0]) / len;
    double[] mid = {(point1[0] + point2[0]) / 2, (point1[1] + point2[1]) / 2};
    if (nx * (mid[0] - center[0]) + ny * (mid[1] - center[1]) < 0) {
      nx = -nx;
      ny = -ny;
    }
    int depth = Math.max(6, (int) (len * margin));
    int window = Math.max(3, (int) (len * 0.018));
    List<double[]> hits = new ArrayList<>();
    // Each profile covers offsets -depth..depth+window. The extra window lets the strip beyond an
    // edge at the outer limit still be read. For example, len 300 and margin 0.20 give depth 60,
    // window 5 and len2 126.
    int n = 110, len2 = depth * 2 + window + 1;
    double[] profile = new double[len2], profileSmooth = new double[len2];
    double[] contrast = new double[len2 - 2];
    for (int i = 0; i < n; i++) {
      double u = 0.04 + 0.92 * i / (n - 1);
      double px = point1[0] + u * (point2[0] - point1[0]), py = point1[1] + u * (point2[1] - point1[1]);
      for (int o = 0; o < len2; o++) {
        int off = o - depth;
        profile[o] = img.at(px + off * nx, py + off * ny);
      }
      for (int o = 0; o < len2; o++) {
        double s = profile[o];
        if (o > 0) s += profile[o - 1];
        if (o < len2 - 1) s += profile[o + 1];
        profileSmooth[o] = s / 3;
      }
      for (int o = 0; o < len2 - 2; o++) {
        // The normal points away from the centre, so a positive value means bright inside and dark
        // outside.
        contrast[o] = profileSmooth[o] - profileSmooth[o + 2];
      }
      int[] top = new int[3];
      boolean[] taken = new boolean[len2 - 2];
      int valid = 0;
      // Peaks are taken largest first, so once one falls under 28 no later one can pass. Up to six
      // picks allow for peaks that are rejected as too close or not dark enough beyond.
      for (int k = 0; k < 6 && valid < 3; k++) {
        int bestElem = -1;
        // The upper bound keeps the window read below inside the profile: the largest bestElem,
        // len2-3-window, reads up to index len2-1. Starting at 1 leaves index 0 for the look-back.
        for (int o = 1; o < len2 - 2 - window; o++) {
          if (!taken[o] && (bestElem < 0 || contrast[o] > contrast[bestElem])) bestElem = o;
        }
        if (bestElem < 0) break;
        taken[bestElem] = true;
        if (contrast[bestElem] < 28) break;
        boolean apart = true;
        for (int j = 0; j < valid; j++) apart &= Math.abs(bestElem - top[j]) >= 3;
        if (!apart) continue;
        double before = 0;
        for (int o = Math.max(0, bestElem - 2); o <= bestElem; o++) before = Math.max(before, profileSmooth[o]);
        double beyond = 0, beyondMax = 0;
        for (int o = bestElem + 3; o < bestElem + 3 + window; o++) {
          beyond += profileSmooth[o];
          beyondMax = Math.max(beyondMax, profileSmooth[o]);
        }
        beyond /= window;
        // The strip beyond the edge must be clearly darker than the peak before it.
        if (beyond >= 0.62 * before || beyondMax >= 0.8 * before) continue;
        top[valid] = bestElem;
        valid++;
        // The difference at o spans samples o..o+2, so its centre is o+1. Subtracting depth turns
        // that into a signed offset along the outward normal.
        double cross = bestElem + 1 - depth;
        hits.add(new double[]{px + cross * nx, py + cross * ny});
      }
    }
    // RANSAC over the side points: up to three lines, each needing at least
    // 12 supporting points.
    List<Line> out = new ArrayList<>();
    // The fixed seed makes the result repeatable. Each call owns its generator, so the parallel
    // refinement in find does not change the outcome.
    Random rng = new Random(0);
    for (int it = 0; it < 3 && hits.size() >= 12; it++) {
      int size = hits.size();
      double bestCount = 0;
      double[] bestP = null, bestD = null;
      for (int k = 0; k < 300; k++) {
        // Drawing bi from size-1 values and skipping past ai always yields two distinct points.
        int ai = rng.nextInt(size), bi = rng.nextInt(size - 1);
        if (bi >= ai) bi++;
        double[] a = hits.get(ai), b = hits.get(bi);
        double dist = Quads.distance(a, b);
        // Pairs closer than a fifth of the side length give an unstable direction and are skipped.
        if (dist < 0.20 * len) continue;
        double dx = (b[0] - a[0]) / dist, dy = (b[1] - a[1]) / dist;
        int support = 0;
        for (double[] p : hits) {
          support += Math.abs((p[0] - a[0]) * dy - (p[1] - a[1]) * dx) < 1.6 ? 1 : 0;
        }
        if (support > bestCount) {
          bestCount = support;
          bestP = a;
          bestD = new double[]{dx, dy};
        }
      }
      // With n = 110, 0.10 * n is 11, so the 12-point minimum is the binding limit.
      if (bestP == null || bestCount < Math.max(12, 0.10 * n)) break;
      // Refit over all nearby points rather than the two sampled ones.
      List<double[]> inliers = new ArrayList<>();
      for (double[] p : hits) {
        if (Math.abs((p[0] - bestP[0]) * bestD[1] - (p[1] - bestP[1]) * bestD[0]) < 1.6) inliers.add(p);
      }
      // share is the sampled line's support over all 110 profiles, not the refit inlier count. For
      // example, 33 supporting points give 0.3.
      Line fitted = fit(inliers, bestCount / n);
      out.add(fitted);
      List<double[]> rest = new ArrayList<>();
      for (double[] p : hits) {
        // Points within 4 px of the fitted line are removed, wider than the 1.6 px inlier band, so
        // the next round cannot find nearly the same line again.
        if (Math.abs((p[0] - fitted.x) * fitted.dy - (p[1] - fitted.y) * fitted.dx) >= 4) {
          rest.add(p);
        }
      }
      hits = rest;
    }
    return out;
  }

  /**
   * Line through the centroid along the principal axis of the points.
   */
  public static Line fit(List<double[]> points, double share) {
    double cx = 0, cy = 0;
    for (double[] p : points) {
      cx += p[0] / points.size();
      cy += p[1] / points.size();
    }
    double sxx = 0, sxy = 0, syy = 0;
    for (double[] p : points) {
      sxx += (p[0] - cx) * (p[0] - cx);
      sxy += (p[0] - cx) * (p[1] - cy);
      syy += (p[1] - cy) * (p[1] - cy);
    }
    // The principal-axis angle of the point spread. Its direction sign is arbitrary, which is why
    // towards() may flip it.
    double angle = 0.5 * Math.atan2(2 * sxy, sxx - syy);
    return new Line(cx, cy, Math.cos(angle), Math.sin(angle), share);
  }

  public static double[] intersect(Line r, Line s) {
    double det = r.dx * s.dy - r.dy * s.dx;
    if (Math.abs(det) < 1e-9) return null;
    // t is the distance along r to the crossing with s. Parallel lines return null above.
    double t = ((s.x - r.x) * s.dy - (s.y - r.y) * s.dx) / det;
    return new double[]{r.x + t * r.dx, r.y + t * r.dy};
  }

  /**
   * Completes the frame when three sides are found: searches along the two
   * adjacent sides for the two remaining corners that make the quad closest to
   * a square, refining the search range over four rounds.
   */
  public static Line fourthSide(Line[] line, int missing, int width, int height) {
    // line[missing] is the side being completed; the other three are taken relative to it. corner1 and
    // corner2 are the far corners on the opposite side.
    Line opposite = line[(missing + 2) % 4];
    Line previous = line[(missing + 3) % 4];
    Line next = line[(missing + 1) % 4];
    double[] corner1 = intersect(previous, opposite);
    double[] corner2 = intersect(opposite, next);
    if (corner1 == null || corner2 == null) return null;
    double side = Quads.distance(corner1, corner2);
    double maxSquare = Math.hypot(width, height) * 0.6;
    // The adjacent sides point towards this side's own line if it has one;
    // without it both directions are tried.
    double[] dirPrev = towards(previous, corner1, line[missing]);
    double[] dirNext = towards(next, corner2, line[missing]);
    // With an existing line, towards() has already fixed the direction, so only one sign is
    // searched.
    int[] signs = line[missing] == null ? new int[]{1, -1} : new int[]{1};
    double bestOffSquare = Double.MAX_VALUE;
    double[] corner3 = null, corner4 = null;
    // The initial search runs from 0.2 to 4 times the opposite side. For side 100 that is 20..400
    // in 12 steps of about 31.7. Each later round narrows the range to one step either side of the
    // best point, never below 0.05 * side.
    double rangeStart = 0.2 * side, rangeEnd = 4.0 * side;
    for (int sign : signs) {
      double fromA = rangeStart, toA = rangeEnd;
      double fromB = rangeStart, toB = rangeEnd;
      for (int round = 0; round < 4; round++) {
        double bestA = 0, bestB = 0;
        double[] bestCorner3 = null, bestCorner4 = null;
        double localSq = Double.MAX_VALUE;
        int n = 12;
        for (int ia = 0; ia <= n; ia++) {
          double a = fromA + (toA - fromA) * ia / n;
          double[] alongPrevious = {corner1[0] + sign * a * dirPrev[0], corner1[1] + sign * a * dirPrev[1]};
          for (int ib = 0; ib <= n; ib++) {
            double b = fromB + (toB - fromB) * ib / n;
            double[] alongNext = {corner2[0] + sign * b * dirNext[0], corner2[1] + sign * b * dirNext[1]};
            if (!Quads.isConvex(new double[][]{corner1, corner2, alongNext, alongPrevious})) continue;
            double q = Quads.offSquare(new double[][]{corner1, corner2, alongNext, alongPrevious}, width, height, maxSquare);
            if (q < localSq) {
              localSq = q;
              bestA = a;
              bestB = b;
              bestCorner3 = alongNext;
              bestCorner4 = alongPrevious;
            }
          }
        }
        if (bestCorner3 == null) break;
        double stepA = (toA - fromA) / n, stepB = (toB - fromB) / n;
        double minStep = 0.05 * side;
        fromA = Math.max(bestA - stepA, minStep);
        toA = bestA + stepA;
        fromB = Math.max(bestB - stepB, minStep);
        toB = bestB + stepB;
        if (localSq < bestOffSquare) {
          bestOffSquare = localSq;
          corner3 = bestCorner3;
          corner4 = bestCorner4;
        }
      }
    }
    // Reject completions that are still clearly off-square.
    if (corner3 == null || bestOffSquare > 0.02) return null;
    double length = Quads.distance(corner4, corner3);
    // share 0 means a completed side adds nothing to the share term in bestQuad.
    return new Line(corner4[0], corner4[1], (corner3[0] - corner4[0]) / length, (corner3[1] - corner4[1]) / length, 0);
  }

  /**
   * Direction of {@code s}, turned to point from {@code start} towards its
   * intersection with {@code target} when that line is known.
   */
  public static double[] towards(Line s, double[] start, Line target) {
    double[] d = {s.dx, s.dy};
    if (target != null) {
      double[] crossing = intersect(s, target);
      // The distance check avoids flipping on a degenerate intersection at start itself.
      if (crossing != null && Quads.distance(crossing, start) > 1e-6
          && d[0] * (crossing[0] - start[0]) + d[1] * (crossing[1] - start[1]) < 0) {
        d[0] = -d[0];
        d[1] = -d[1];
      }
    }
    return d;
  }

  /**
   * Grid agreement of a quad, higher is better: the mean contrast across the
   * seven inner grid lines minus the mean contrast across the eight square
   * midlines.
   */
  public static double gridScore(GrayImage img, double[][] quad) {
    double[] projection = Quads.homography(1, Quads.inset(quad, 0.009));
    if (projection == null) return -Double.MAX_VALUE;
    double lines = 0, midlines = 0;
    // On a board, the lines between squares (i/8) show strong contrast and the square centres
    // ((i+0.5)/8) show little, so a good fit scores high.
    for (int i = 1; i < 8; i++) lines += lineContrast(img, projection, i / 8d);
    for (int i = 0; i < 8; i++) midlines += lineContrast(img, projection, (i + 0.5) / 8d);
    return lines / 7 - midlines / 8;
  }

  /**
   * Mean contrast across the lines u = uv and v = uv of the unit square,
   * capped at 80 per sample.
   */
  public static double lineContrast(GrayImage img, double[] projection, double uv) {
    double sum = 0;
    for (int n = 0; n < 8; n++) {
      double l = (n + 0.5) / 8;
      // The probes sit 0.025 either side of the line, a fifth of a square's 0.125 width. Capping
      // each sample at 80 keeps one strong edge from dominating.
      double acrossU = Math.abs(at(img, projection, uv - 0.025, l) - at(img, projection, uv + 0.025, l));
      double acrossV = Math.abs(at(img, projection, l, uv - 0.025) - at(img, projection, l, uv + 0.025));
      sum += Math.min(80, acrossU) + Math.min(80, acrossV);
    }
    // Divides by 16 because there are 8 positions with 2 directions each.
    return sum / 16;
  }

  public static double at(GrayImage img, double[] projection, double u, double v) {
    double[] p = Quads.apply(projection, u, v);
    return img.at(p[0], p[1]);
  }

  /**
   * Fits lines to the four sides of a candidate quad, completes a side from
   * the other three where possible and returns the best-scoring combination of
   * side lines, or {@code null} if some side has no line.
   */
  public static Scored bestQuad(GrayImage img, double[][] quad, double margin) {
    double cx = 0, cy = 0;
    for (double[] pt : quad) {
      cx += pt[0] / 4;
      cy += pt[1] / 4;
    }
    List<List<Line>> lines = new ArrayList<>();
    Line[] firstLines = new Line[4];
    for (int i = 0; i < 4; i++) {
      List<Line> found = sideLines(img, quad[i], quad[(i + 1) % 4], new double[]{cx, cy}, margin);
      lines.add(found);
      firstLines[i] = found.isEmpty() ? null : found.get(0);
    }
    // A side whose three other sides have well-supported lines gains a completed line.
    for (int side = 0; side < 4; side++) {
      boolean supported = true;
      for (int k = 1; k <= 3; k++) {
        Line s = firstLines[(side + k) % 4];
        // A share of 0.25 means at least 28 of the 110 profiles support the line.
        supported &= s != null && s.share >= 0.25;
      }
      if (!supported) continue;
      Line completed = fourthSide(firstLines, side, img.width, img.height);
      if (completed != null) lines.get(side).add(completed);
    }
    for (List<Line> g : lines) if (g.isEmpty()) return null;
    Scored best = null;
    double maxSquare = Math.hypot(img.width, img.height) * 0.6;
    for (Line a : lines.get(0)) {
      for (Line b : lines.get(1)) {
        for (Line c : lines.get(2)) {
          for (Line d : lines.get(3)) {
            double[][] corners = new double[4][];
            boolean ok = true;
            for (int i = 0; i < 4 && ok; i++) {
              // Side i runs from corner i to corner i+1, so corner i is where side i-1 meets side
              // i.
              corners[i] = intersect(new Line[]{a, b, c, d}[(i + 3) % 4], new Line[]{a, b, c, d}[i]);
              ok = corners[i] != null;
            }
            if (!ok || !Quads.isConvex(corners)) continue;
            // Cap the side ratio at 5:1.
            double[] sides = Quads.sideRange(corners);
            if (sides[0] < sides[1] * 0.2) continue;
            // The quad must cover at least 3% of the image.
            if (Quads.area(corners) < 0.03 * img.width * img.height) continue;
            double offSquare = Quads.offSquare(corners, img.width, img.height, maxSquare);
            if (offSquare > 0.07) continue;
            double grid = gridScore(img, corners);
            double share = a.share + b.share + c.share + d.share;
            // For example, grid 20, total share 2.0 and off-square 0.05 give 20 + 40 - 7.5 = 52.5.
            double value = grid + share * 20 - offSquare * 150;
            if (best == null || value > best.value) best = new Scored(corners, grid, value);
          }
        }
      }
    }
    return best;
  }

  /**
   * Two passes: a wide search margin first, then a narrow one around the
   * first result, which is kept if the second pass finds nothing.
   */
  public static Scored refine(GrayImage img, double[][] quad) {
    Scored wide = bestQuad(img, quad, 0.20);
    if (wide == null) return null;
    Scored narrow = bestQuad(img, wide.quad, 0.05);
    // The narrow pass searches only 5% of the side length around the first result.
    return narrow != null ? narrow : wide;
  }
}

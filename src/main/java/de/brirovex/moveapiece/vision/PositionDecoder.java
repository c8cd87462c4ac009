package de.brirovex.moveapiece.vision;

import java.util.Arrays;

/// Turns the classifier's per-square scores and the occupancy grid into a board orientation and a
/// position.
///
/// Scores per square: index 0 is the empty class, 1-6 white pawn…king, 7-12 black pawn…king.
/// Pieces of one colour are matched onto a usual set (min-cost bipartite matching) as long as
/// there are no more of them than such a set has.
public abstract class PositionDecoder {

    /// The piece types of one colour's full set: eight pawns, two knights, two bishops, two rooks,
    /// a queen and a king.
    public static final int[] USUAL_PIECES = { 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 3, 3, 4, 4, 5, 6 };

    /// Board orientations, by where the white side lies in the photo.
    public enum WhiteSide {
        BOTTOM, RIGHT, TOP, LEFT;

        /// The classifier cell `(row, col)` shown at the given position for this orientation.
        public int[] viewCell(int r, int c) {
            // LEFT is the identity; BOTTOM, RIGHT and TOP turn the 8 × 8 grid by a quarter, a half
            // and three quarters.
            switch (this) {
                case BOTTOM:
                    return new int[] { 7 - c, r };
                case RIGHT:
                    return new int[] { 7 - r, 7 - c };
                case TOP:
                    return new int[] { c, 7 - r };
                case LEFT:
                    return new int[] { r, c };
                default:
                    throw new AssertionError();
            }
        }
    }

    /// The scores arranged as an 8 × 8 board for the given orientation.
    public static double[][][] toBoard(double[][] square, WhiteSide side) {
        // viewCell is called with (c, r), so for BOTTOM screen[r][c] comes from square[(7 - r) * 8
        // + c]: screen row 0 is classifier row 7.
        double[][][] screen = new double[8][8][];
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                int[] view = side.viewCell(c, r);
                screen[r][c] = square[view[0] * 8 + view[1]];
            }
        }
        return screen;
    }

    /// The scores reordered as if white were at the bottom.
    public static double[][] seenFromWhite(double[][] square, WhiteSide side) {
        // Each classifier cell goes to the index BOTTOM gives the same screen position; the result
        // shares the score arrays of square.
        double[][] white = new double[64][];
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                int[] view = side.viewCell(c, r);
                int[] screen = WhiteSide.BOTTOM.viewCell(c, r);
                white[screen[0] * 8 + screen[1]] = square[view[0] * 8 + view[1]];
            }
        }
        return white;
    }

    /// The chosen orientation, and whether more than one orientation fit the occupancy.
    public static final class Orientation {
        public final WhiteSide side;
        /// More than one orientation fits the occupancy about equally well.
        public final boolean ambiguous;

        public Orientation(WhiteSide side, boolean ambiguous) {
            this.side = side;
            this.ambiguous = ambiguous;
        }
    }

    /// Picks the orientation whose piece scores best agree with the occupancy grid; among those
    /// that fit about equally well, the one with white pieces most toward its own side wins.
    public static Orientation whiteSide(double[][] square, boolean[][] occupied) {
        WhiteSide[] sides = WhiteSide.values();
        double[] presenceLog = new double[sides.length];
        double[] colorSign = new double[sides.length];

        double best = -Double.MAX_VALUE;
        for (int v = 0; v < sides.length; v++) {
            double[][][] board = toBoard(square, sides[v]);
            for (int r = 0; r < 8; r++) {
                for (int c = 0; c < 8; c++) {
                    // The not-empty score is clamped to [1e-6, 0.999999] so no log below is of
                    // zero; each cell adds between about -13.8 and 0.
                    double present = Math.min(0.999999, Math.max(1.0e-6, 1.0 - board[r][c][0]));
                    presenceLog[v] += Math.log(occupied[r][c] ? present : 1.0 - present);
                    double whiteSum = 0;
                    double blackSum = 0;
                    for (int t = 1; t <= 6; t++) {
                        whiteSum += board[r][c][t];
                        blackSum += board[r][c][t + 6];
                    }
                    // White mass counts positive on the lower ranks, negative on the upper ones.
                    colorSign[v] += (whiteSum - blackSum) * (3.5 - r);
                }
            }
            best = Math.max(best, presenceLog[v]);
        }
        // Relative tolerance of 0.1 %, at least 0.001: with best = -200, orientations within 0.2
        // of it count as fitting.
        final double tolerance = Math.max(1.0, Math.abs(best)) * 0.001;
        int winner = -1;
        int fitting = 0;
        // The orientation that reached best always fits, its gap being 0, so winner never stays
        // -1.
        for (int v = 0; v < sides.length; v++) {
            if (best - presenceLog[v] < tolerance) {
                fitting++;
                // Equal colorSign keeps the earlier orientation in BOTTOM, RIGHT, TOP, LEFT order.
                if (winner < 0 || colorSign[v] > colorSign[winner]) {
                    winner = v;
                }
            }
        }
        return new Orientation(sides[winner], fitting > 1);
    }

    /// A position: per cell the piece index (0 for empty, 1-6 white, 7-12 black), and the
    /// classifier's confidence in it.
    public static final class Position {
        public final int[][] board = new int[8][8];
        public final double[][] confidence = new double[8][8];

        public String fen() {
            StringBuilder sb = new StringBuilder();
            // Rows run from 7 down to 0 and empty runs become digits: a row holding only a white
            // pawn in column 3 gives "3P4". Only piece placement is produced.
            for (int r = 7; r >= 0; r--) {
                int run = 0;
                for (int c = 0; c < 8; c++) {
                    if (board[r][c] == 0) {
                        run++;
                        continue;
                    }
                    if (run > 0) sb.append(run);
                    run = 0;
                    sb.append(".PNBRQKpnbrqk".charAt(board[r][c]));
                }
                if (run > 0) sb.append(run);
                if (r > 0) sb.append('/');
            }
            return sb.toString();
        }
    }

    public static Position decode(double[][] square, WhiteSide side, boolean[][] occupied) {
        double[][][] screen = toBoard(square, side);
        Position position = new Position();
        // Cells that receive no piece keep confidence 1.0.
        for (double[] row : position.confidence) Arrays.fill(row, 1.0);

        // One pass per colour; an occupied cell goes to the colour with the larger summed score.
        for (int pass = 0; pass < 2; pass++) {
            final int offset = pass == 0 ? 1 : 7; // 1 for white, 7 for black
            final boolean white = pass == 0;
            int[] rows = new int[64];
            int[] cols = new int[64];
            int count = 0;
            for (int r = 0; r < 8; r++) {
                for (int c = 0; c < 8; c++) {
                    if (!occupied[r][c]) continue;
                    double wSum = 0, bSum = 0;
                    for (int t = 1; t <= 6; t++) {
                        // The 1e-9 floor keeps both sums positive; an all-zero cell has equal sums
                        // and goes to white.
                        wSum += Math.max(1.0e-9, screen[r][c][t]);
                        bSum += Math.max(1.0e-9, screen[r][c][t + 6]);
                    }
                    // Ties go to white, so each occupied cell is taken in exactly one pass.
                    if ((wSum >= bSum) != white) continue;
                    rows[count] = r;
                    cols[count] = c;
                    count++;
                }
            }
            if (count == 0) continue;

            // Renormalized over the six types of this colour.
            double[][] probs = new double[count][6];
            for (int i = 0; i < count; i++) {
                double sum = 0;
                for (int t = 0; t < 6; t++) {
                    // The floor keeps sum positive and the later -log finite.
                    probs[i][t] = Math.max(1.0e-9, screen[rows[i]][cols[i]][offset + t]);
                    sum += probs[i][t];
                }
                for (int t = 0; t < 6; t++) probs[i][t] /= sum;
            }
            int[] typeIndex = new int[count]; // piece type, 1-6

            // assign needs no more cells than the 16 set slots, so beyond 16 the matching is
            // skipped.
            if (count > USUAL_PIECES.length) {
                // More pieces than a usual set has: take each cell's most likely type.
                for (int i = 0; i < count; i++) {
                    // Argmax over 0…5, the first maximum winning; the increment turns it into a
                    // type 1…6.
                    for (int t = 1; t < 6; t++) if (probs[i][t] > probs[i][typeIndex[i]]) typeIndex[i] = t;
                    typeIndex[i]++;
                }
            } else {
                // Pawns cannot stand on the first or eighth rank, so those pairings are made
                // prohibitively expensive.
                double[][] cost = new double[count][USUAL_PIECES.length];
                for (int i = 0; i < count; i++) {
                    boolean edge = rows[i] == 0 || rows[i] == 7;
                    for (int p = 0; p < USUAL_PIECES.length; p++) {
                        // Cost is -log probability, so the cheapest matching maximizes the product
                        // of chosen probabilities. Pawn slots on rows 0 and 7 are still taken when
                        // such cells outnumber the eight non-pawn slots.
                        cost[i][p] = USUAL_PIECES[p] == 1 && edge ? 1.0e6 : -Math.log(probs[i][USUAL_PIECES[p] - 1]);
                    }
                }
                int[] assigned = assign(cost);
                // Each slot goes to at most one cell, so a colour gets at most eight pawns and one
                // king here.
                for (int i = 0; i < count; i++) typeIndex[i] = USUAL_PIECES[assigned[i]];
            }

            for (int i = 0; i < count; i++) {
                // offset + type - 1: white pawn 1, black pawn 7, black king 12.
                position.board[rows[i]][cols[i]] = offset + typeIndex[i] - 1;
                // The renormalized probability of the chosen type, not the raw score.
                position.confidence[rows[i]][cols[i]] = probs[i][typeIndex[i] - 1];
            }
        }
        return position;
    }

    /// The cheapest assignment of rows to distinct columns (Hungarian method, rows ≤ columns);
    /// returns, for every row, the column it gets.
    public static int[] assign(double[][] cost) {
        // cost[0] is read, so at least one row is needed; decode never calls with zero cells.
        int n = cost.length;
        int m = cost[0].length;
        // Potentials of rows (a) and columns (b), 1-based; column 0 is a dummy that starts each
        // search.
        double[] a = new double[n + 1];
        double[] b = new double[m + 1];
        // p[j] is the 1-based row holding column j, 0 when free; way[j] is the previous column on
        // the current shortest path.
        int[] p = new int[m + 1];
        int[] way = new int[m + 1];
        for (int i = 1; i <= n; i++) {
            // Rows are added one at a time; minV[j] holds the least reduced cost to reach column j
            // in this search.
            p[0] = i;
            int j0 = 0;
            double[] minV = new double[m + 1];
            Arrays.fill(minV, Double.MAX_VALUE);
            boolean[] used = new boolean[m + 1];
            do {
                used[j0] = true;
                int i0 = p[j0];
                double delta = Double.MAX_VALUE;
                int j1 = 0;
                for (int j = 1; j <= m; j++) {
                    if (used[j]) continue;
                    double cur = cost[i0 - 1][j - 1] - a[i0] - b[j];
                    if (cur < minV[j]) {
                        minV[j] = cur;
                        way[j] = j0;
                    }
                    if (minV[j] < delta) {
                        delta = minV[j];
                        j1 = j;
                    }
                }
                // Shifting by delta keeps reduced costs non-negative and makes column j1 reachable
                // at zero cost.
                for (int j = 0; j <= m; j++) {
                    if (used[j]) {
                        a[p[j]] += delta;
                        b[j] -= delta;
                    } else {
                        minV[j] -= delta;
                    }
                }
                j0 = j1;
            } while (p[j0] != 0);
            // Walks back along way, shifting each column's row so the new row gets a column.
            do {
                int j1 = way[j0];
                p[j0] = p[j1];
                j0 = j1;
            } while (j0 != 0);
        }
        int[] result = new int[n];
        // Columns with p[j] == 0 stay unused when there are fewer rows than columns.
        for (int j = 1; j <= m; j++) if (p[j] != 0) result[p[j] - 1] = j - 1;
        return result;
    }
}

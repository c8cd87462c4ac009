package de.brirovex.moveapiece.vision;

/**
 * What the user is to do next: where the camera stood when this photo was taken, and one concrete change.
 *
 * <p>The photo's board corners give a planar homography; with a focal length assumed from the photo diagonal, its columns give the board axes r1, r2 and the translation t in camera space. r3, their cross product, is the board normal, and the elevation is the angle between the line of sight to the board center and the board plane. The share of the photo the board fills decides whether to go closer.
 */
public final class PhotoGuide {

    /** The one instruction to show. */
    public enum Advice {
        /** In range — this photo is good enough. */
        GOOD,
        /** Too flat over the board. */
        STEEPER,
        /** Too steep over the board. */
        FLATTER,
        /** The board fills too little of the photo — go closer. */
        CLOSER,
        /** The board is off-camera — step back. */
        FARTHER,
    }

    /** Elevation limits in degrees, and the smallest share of the photo the board should fill. */
    private static final double ELEVATION_MIN = 50d;
    private static final double ELEVATION_MAX = 70d;
    private static final double CLOSER_SHARE = 0.25d;
    /** How far, in squares, the points above the corner squares are lifted off the board for the frame check. */
    private static final double LIFT = 1.75d;

    /** The instruction for the next photo. */
    public final Advice advice;
    /** The camera's elevation over the board plane, in degrees. */
    public final double elevation;
    /** The share of the photo the board's corners enclose. */
    public final double share;

    public PhotoGuide(final Advice advice, final double elevation, final double share) {
        this.advice = advice;
        this.elevation = elevation;
        this.share = share;
    }

    /**
     * The instruction for a photo with the detected board {@code corners}, in photo pixels, in a {@code width x height} photo, with the plain limits.
     */
    public static PhotoGuide of(final double[][] corners, final int width, final int height) {
        return of(corners, width, height, true);
    }

    /**
     * The instruction for one photo.
     *
     * @param relaxed {@code true} for the plain limits, {@code false} to keep a small margin inside them.
     */
    public static PhotoGuide of(final double[][] corners, final int width, final int height, final boolean relaxed) {
        // homography from an 8-square board to the photo
        final double[] h = Quads.homography(8d, corners);
        // assumed focal length: 0.6 of the photo diagonal
        final double focal = Math.hypot(width, height) * 0.6d;
        // The principal point is assumed to be the photo centre.
        final double cx = width / 2d, cy = height / 2d;
        final double[] r1 = Quads.cameraColumn(h, 0, width, height, focal);
        final double[] r2 = Quads.cameraColumn(h, 1, width, height, focal);
        final double[] t = Quads.cameraColumn(h, 2, width, height, focal);
        // The homography is only known up to scale. Scaling the two axes to a mean length of 1
        // makes one unit one square.
        double scale = 2d / (norm(r1) + norm(r2)); // board axes of unit length on average
        if (t[2] < 0) scale = -scale; // the board lies in front of the camera
        scale(r1, scale);
        scale(r2, scale);
        scale(t, scale);
        final double[] r3 = {
                r1[1] * r2[2] - r1[2] * r2[1],
                r1[2] * r2[0] - r1[0] * r2[2],
                r1[0] * r2[1] - r1[1] * r2[0],
        };
        // r3 is scaled to unit length so that its dot product with the sight line is a cosine.
        scale(r3, 1d / norm(r3));
        if (dot(r3, t) > 0) scale(r3, -1d); // board normal, pointing toward the camera

        // The board centre is at (4, 4), since the homography maps an 8-square board.
        final double[] center = point(r1, r2, t, 4d, 4d);
        final double toward = dot(r3, center) / norm(center);
        // The sight line to the centre against the board plane: a |toward| of 0.866 gives 60
        // degrees. The clamp keeps rounding above 1 out of asin.
        final double elevation = Math.toDegrees(Math.asin(Math.min(1d, Math.abs(toward))));

        final double share = Quads.area(corners) / (width * (double) height);
        // The inset is 2% of the shorter side, so 60 px on a 3000 px side.
        final double inset = Math.min(width, height) * 0.02;

        // The corners must lie inside the photo with a small inset, and points lifted above the corner
        // squares must still project in front of the camera and into the photo.
        boolean inFrame = true;
        for (int p = 0; p < 4; p++) {
            final double[] image = corners[p];
            inFrame &= isInside(image[0], image[1], width, height, inset);
            // Corners are taken in order (0.5, 0.5), (7.5, 0.5), (7.5, 7.5), (0.5, 7.5), the
            // centres of the corner squares, so corners[p] must follow that order.
            final double u = p == 1 || p == 2 ? 7.5d : 0.5d;
            final double v = p >= 2 ? 7.5d : 0.5d;
            final double[] above = point(r1, r2, t, u, v);
            // The lift goes along the normal toward the camera, measured in squares.
            for (int i = 0; i < 3; i++) above[i] += r3[i] * LIFT;
            // Pinhole projection. A point at or behind the camera (depth <= 0) counts as out of
            // frame.
            final double depth = above[2], x = cx + above[0] * focal / depth, y = cy + above[1] * focal / depth;
            inFrame &= depth > 0d && isInside(x, y, width, height, 0.0);
        }

        // the strict limits keep a small margin inside the plain ones
        final Advice advice = !inFrame ? Advice.FARTHER
                : elevation < (relaxed ? ELEVATION_MIN : ELEVATION_MIN + 2d) ? Advice.STEEPER
                : elevation > (relaxed ? ELEVATION_MAX : ELEVATION_MAX - 2d) ? Advice.FLATTER
                : share < (relaxed ? 0d : 0.02) + CLOSER_SHARE ? Advice.CLOSER
                : Advice.GOOD;
        return new PhotoGuide(advice, elevation, share);
    }

    public static double[] point(final double[] r1, final double[] r2, final double[] t, final double u, final double v) {
        return new double[]{
                r1[0] * u + r2[0] * v + t[0],
                r1[1] * u + r2[1] * v + t[1],
                r1[2] * u + r2[2] * v + t[2],
        };
    }

    public static double dot(final double[] a, final double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    public static double norm(final double[] v) {
        return Math.sqrt(dot(v, v));
    }

    public static void scale(final double[] v, final double by) {
        for (int i = 0; i < v.length; i++) v[i] *= by;
    }

    /**
     * The bounds are inclusive, so a point exactly on the inset line counts as inside.
     */
    public static boolean isInside(final double x, final double y, final int width, final int height, final double inset) {
        return x >= inset && y >= inset && x <= width - inset && y <= height - inset;
    }
}

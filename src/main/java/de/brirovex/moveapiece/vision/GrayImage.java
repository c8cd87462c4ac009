package de.brirovex.moveapiece.vision;

/**
 * A grayscale image with the resampling and filtering the board search runs on.
 */
public final class GrayImage {

    public final int width;
    public final int height;
    /** Row-major, {@code width * height}, intensity in [0, 255]. */
    public final float[] data;

    public GrayImage(final int width, final int height, final float[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }

    /** ITU-R 601-2 luma of an RGB pixel, unrounded. */
    public static double gray(final int rgb) {
        final int r = (rgb >> 16) & 0xFF;
        final int g = (rgb >> 8) & 0xFF;
        final int b = rgb & 0xFF;
        // The weights sum to 1, so white gives 255. The masks drop the alpha byte.
        return r * 0.299d + g * 0.587d + b * 0.114d;
    }

    /**
     * Converts to gray and shrinks in one pass, so that the longer side is at most {@code maxSide}; never enlarges. Each target pixel is the area-weighted mean of the source pixels it covers.
     */
    public static GrayImage shrunk(final Photo photo, final int maxSide) {
        final int sourceWidth = photo.width;
        final int sourceHeight = photo.height;
        // The factor is capped at 1, so the image is never enlarged. A 4000 x 3000 photo with
        // maxSide 1000 gives 0.25 and becomes 1000 x 750.
        final double scale = Math.min(1.0d, maxSide / (double) Math.max(sourceWidth, sourceHeight));
        // At least one pixel is kept even for a very thin photo.
        final int targetWidth = Math.max(1, (int) Math.round(sourceWidth * scale));
        final int targetHeight = Math.max(1, (int) Math.round(sourceHeight * scale));
        // horizontal pass keeps full source height
        final float[] horizontal = new float[targetWidth * sourceHeight];
        final double xScale = sourceWidth / (double) targetWidth;
        for (int y = 0; y < sourceHeight; y++) {
            final int row = y * sourceWidth;
            for (int x = 0; x < targetWidth; x++) {
                final double left = x * xScale, right = left + xScale;
                // The clamp keeps rounding in right from reading one pixel past the row.
                final int last = Math.min(sourceWidth - 1, (int) Math.ceil(right) - 1);
                double sum = 0d;
                for (int i = (int) left; i <= last; i++)
                    sum += (Math.min(right, i + 1) - Math.max(left, i)) * gray(photo.rgb[row + i]);
                horizontal[y * targetWidth + x] = (float) (sum / xScale);
            }
        }
        final float[] out = new float[targetWidth * targetHeight];
        final double yScale = sourceHeight / (double) targetHeight;
        for (int y = 0; y < targetHeight; y++) {
            final double top = y * yScale, bottom = top + yScale;
            final int first = (int) top;
            final int last = Math.min(sourceHeight - 1, (int) Math.ceil(bottom) - 1);
            for (int x = 0; x < targetWidth; x++) {
                double sum = 0d;
                for (int i = first; i <= last; i++)
                    sum += (Math.min(bottom, i + 1) - Math.max(top, i)) * horizontal[i * targetWidth + x];
                out[y * targetWidth + x] = (float) (sum / yScale);
            }
        }
        return new GrayImage(targetWidth, targetHeight, out);
    }

    /**
     * The mean of each 2x2 block; an odd last row or column is dropped.
     */
    public GrayImage halved() {
        int dstWidth = width / 2, dstHeight = height / 2;
        float[] out = new float[dstWidth * dstHeight];
        for (int y = 0; y < dstHeight; y++) {
            int row0 = 2 * y * width, out0 = y * dstWidth;
            for (int x = 0; x < dstWidth; x++) {
                int i = row0 + 2 * x;
                out[out0 + x] = (data[i] + data[i + 1] + data[i + width] + data[i + width + 1]) / 4f;
            }
        }
        return new GrayImage(dstWidth, dstHeight, out);
    }

    /**
     * Separable Gaussian blur, kernel truncated at 3 sigma, edges mirrored without repeating the border pixel. Sums stay in float.
     */
    public GrayImage blurred(final double sigma) {
        // The radius is three sigmas, so sigma 1 gives a 7-tap kernel.
        final int radius = (int) Math.round(3d * sigma);
        final float[] kernel = new float[2 * radius + 1];
        float kernelSum = 0f;
        for (int i = -radius; i <= radius; i++) kernelSum += (kernel[i + radius] = (float) Math.exp(-(i * i) / (2d * sigma * sigma)));
        for (int i = 0; i < kernel.length; i++) kernel[i] /= kernelSum; // normalized to sum 1
        final float[] horizontal = new float[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float sum = 0f;
                for (int i = -radius; i <= radius; i++) sum += kernel[i + radius] * data[y * width + mirror(x + i, width)];
                horizontal[y * width + x] = sum;
            }
        }
        final float[] out = new float[data.length];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                float sum = 0f;
                for (int i = -radius; i <= radius; i++) sum += kernel[i + radius] * horizontal[mirror(y + i, height) * width + x];
                out[y * width + x] = sum;
            }
        return new GrayImage(width, height, out);
    }

    /** Index of mirrored sampling without repeating the border: ...hgfedcb|abcdefgh|gfedcba... */
    public static int mirror(int i, final int n) {
        // With a single pixel the reflection would swing between -1 and 1 forever.
        if (n == 1) return 0;
        while (i < 0 || i >= n) {
            // With n = 8, -1 maps to 1, 8 to 6 and 9 to 5. The loop repeats until an offset
            // several widths away lands inside.
            if (i < 0) i = -i;
            else i = 2 * n - 2 - i;
        }
        return i;
    }

    /**
     * The value of the pixel nearest to a point, clamped to the image.
     */
    public double at(final double x, final double y) {
        // Math.round on a double gives a long, which is clamped to the edges before the cast.
        final int column = (int) Math.min(width - 1, Math.max(0, Math.round(x)));
        final int row = (int) Math.min(height - 1, Math.max(0, Math.round(y)));
        return data[row * width + column];
    }
}

/*
 * Holds a decoded photo as packed pixels and brings it upright. jpegOrientation reads the
 * orientation code from a JPEG's EXIF block, and upright remaps the pixel array to match. Call
 * jpegOrientation on the encoded bytes first, then pass its result and the decoded pixels to
 * upright.
 */
package de.brirovex.moveapiece.vision;

/**
 * A photo as packed RGB pixels in row-major order.
 */
public final class Photo {

    public final int width;
    public final int height;
    /** Row-major ARGB, {@code width * height}. */
    public final int[] rgb;

    /**
     * @throws IllegalArgumentException on a non-positive size or a length inconsistent with the dimensions.
     */
    public Photo(final int width, final int height, final int[] argb) {
        if (width <= 0 || height <= 0 || argb.length != width * height)
            throw new IllegalArgumentException("pixels do not match " + width + " x " + height);
        this.width = width;
        this.height = height;
        // The pixel array is stored as given, not copied.
        this.rgb = argb;
    }

    /**
     * Normalizes a photo to its upright orientation, following the EXIF orientation code. The transposing codes (5-8) swap width and height.
     */
    public static Photo upright(final int width, final int height, final int[] pixels, final int orientation) {
        // Code 1 and any value outside 2 to 8 keep the pixels as they are, wrapped in a new Photo
        // over the same array.
        if (orientation < 2 || orientation > 8)
            return new Photo(width, height, pixels);
        // The pixel count stays the same and only the axes swap: a 4x3 photo with code 6 becomes
        // 3x4.
        final boolean transposes = orientation >= 5;
        final int newWidth = transposes ? height : width;
        final int newHeight = transposes ? width : height;
        final int[] out = new int[pixels.length];
        for (int y = 0; y < newHeight; y++)
            for (int x = 0; x < newWidth; x++) {
                final int sourceX, sourceY;
                switch (orientation) {
                    case 2 -> {
                        sourceX = width - 1 - x;
                        sourceY = y;
                    }
                    case 3 -> {
                        sourceX = width - 1 - x;
                        sourceY = height - 1 - y;
                    }
                    case 4 -> {
                        sourceX = x;
                        sourceY = height - 1 - y;
                    }
                    case 5 -> {
                        sourceX = y;
                        sourceY = x;
                    }
                    // For code 6 on a 4x3 source, output (0,0) reads source (0,2), so the source's
                    // left column, read bottom to top, becomes the top row.
                    case 6 -> {
                        sourceX = y;
                        sourceY = height - 1 - x;
                    }
                    case 7 -> {
                        sourceX = width - 1 - y;
                        sourceY = height - 1 - x;
                    }
                    default -> {
                        sourceX = width - 1 - y;
                        sourceY = x;
                    }
                }
                // The source is indexed by the original width, the output by the new width.
                out[y * newWidth + x] = pixels[sourceY * width + sourceX];
            }
        return new Photo(newWidth, newHeight, out);
    }

    /**
     * The orientation the JPEG asks to be displayed with, or 1 when it says nothing.
     */
    public static int jpegOrientation(final byte[] jpeg) {
        int offset = 2; // after the SOI
        // Each step needs a full marker header, the marker plus a two-byte length; a byte other
        // than 0xff ends the walk with 1.
        while (offset + 4 <= jpeg.length && (jpeg[offset] & 0xff) == 0xff) {
            final int marker = jpeg[offset + 1] & 0xff;
            final int length = ((jpeg[offset + 2] & 0xff) << 8) | (jpeg[offset + 3] & 0xff);
            if (marker == 0xda) break; // scan data follows; an EXIF segment comes before it
            if (marker == 0xe1 && offset + 10 <= jpeg.length
                    && jpeg[offset + 4] == 'E' && jpeg[offset + 5] == 'x' && jpeg[offset + 6] == 'i'
                    && jpeg[offset + 7] == 'f') {
                // The TIFF header begins after the length, the four-letter identifier and two more
                // bytes.
                final int tiff = offset + 10;
                if (tiff + 8 > jpeg.length) return 1;
                // TIFF header: "II" little-endian, "MM" big-endian.
                final boolean little = jpeg[tiff] == 'I';
                // The directory offset is counted from the start of the TIFF header, not from the
                // start of the file.
                int directory = tiff + read(jpeg, tiff + 4, 4, little);
                if (directory + 2 > jpeg.length) return 1;
                final int entries = read(jpeg, directory, 2, little);
                for (int entry = 0; entry < entries; entry++) {
                    // Each directory entry is 12 bytes, and the orientation value is read from the
                    // first two bytes of its value field at +8.
                    final int at = directory + 2 + 12 * entry;
                    if (at + 12 > jpeg.length) return 1;
                    if (read(jpeg, at, 2, little) == 0x0112) // tag: orientation
                        return read(jpeg, at + 8, 2, little);
                }
                return 1;
            }
            // The segment length counts its own two bytes, so this skips the marker bytes plus
            // that length.
            offset += 2 + length;
        }
        return 1;
    }

    public static int read(final byte[] bytes, final int at, final int size, final boolean little) {
        // Bytes 0x12 0x01 read little-endian give 0x0112, and read big-endian give 0x1201.
        int value = 0;
        for (int i = 0; i < size; i++)
            value = (value << 8) | (bytes[little ? at + size - 1 - i : at + i] & 0xff);
        return value;
    }
}

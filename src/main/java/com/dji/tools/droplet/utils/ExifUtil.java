/*
 * getOrientation checks the JPEG start bytes, walks the segments to the Exif APP1 segment and
 * passes the TIFF header start and segment end to readOrientation, which scans the first IFD for
 * the orientation tag; read builds integers in either byte order.
 */
package com.dji.tools.droplet.utils;

/**
 * Reads the EXIF orientation of JPEG data.
 */
public class ExifUtil {

    /**
     * Returns the rotation in degrees (0, 90, 180 or 270) the EXIF orientation tag asks for; 0 when
     * the data has no EXIF block or no orientation tag.
     */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null || jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
            return 0;
        }
        int offset = 2;
        // Walk the marker segments up to the image data, looking for APP1 "Exif\0\0".
        while (offset + 4 <= jpeg.length && (jpeg[offset] & 0xFF) == 0xFF) {
            int marker = jpeg[offset + 1] & 0xFF;
            // A segment length counts its own two bytes but not the marker, so the next marker
            // sits at offset + 2 + length.
            int length = read(jpeg, offset + 2, 2, false);
            // 0xDA is start of scan, after which no header segments follow; a length under 2
            // cannot be a segment.
            if (marker == 0xDA || length < 2) {
                return 0;
            }
            if (marker == 0xE1 && length >= 8 && read(jpeg, offset + 4, 4, false) == 0x45786966) {
                // The TIFF header begins 10 bytes in: marker 2, length 2, then the six Exif bytes.
                return readOrientation(jpeg, offset + 10, offset + 2 + length);
            }
            offset += 2 + length;
        }
        return 0;
    }

    private static int readOrientation(byte[] jpeg, int tiff, int end) {
        if (end > jpeg.length || tiff + 8 > end) {
            return 0;
        }
        int order = read(jpeg, tiff, 2, false);
        if (order != 0x4949 && order != 0x4D4D) {
            return 0;
        }
        boolean little = order == 0x4949;
        // The IFD offset is counted from the TIFF header start.
        int ifd = tiff + read(jpeg, tiff + 4, 4, little);
        if (ifd + 2 > end) {
            return 0;
        }
        int count = read(jpeg, ifd, 2, little);
        // Each entry is 12 bytes: tag, type, count, then the value at entry + 8.
        for (int i = 0, entry = ifd + 2; i < count && entry + 12 <= end; i++, entry += 12) {
            if (read(jpeg, entry, 2, little) == 0x0112) {
                switch (read(jpeg, entry + 8, 2, little)) {
                    case 3:
                        return 180;
                    case 6:
                        return 90;
                    case 8:
                        return 270;
                    default:
                        return 0;
                }
            }
        }
        return 0;
    }

    /**
     * For example bytes 12 34 give 0x1234 big-endian and 0x3412 little-endian.
     */
    private static int read(byte[] data, int offset, int length, boolean littleEndian) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            int b = data[littleEndian ? offset + length - 1 - i : offset + i] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }
}

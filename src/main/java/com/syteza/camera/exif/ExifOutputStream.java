/*
 * Rewrites a JPEG so its EXIF block comes from an ExifInterface instead of the camera's own APP1
 * EXIF segment. writeJpeg writes SOI, then a fresh APP1 built by buildTiff, then copies the JPEG's
 * header segments, dropping the old EXIF segment and, unless a static switch keeps it, APP4.
 * Everything from the scan data on is copied unchanged. buildTiff first sizes every IFD with
 * ifdSize to fix all offsets, then serialises them with writeIfd, so the two must agree byte for
 * byte. findExifTiff separately extracts the TIFF block from a JPEG. The static switches are
 * shared by all instances.
 */
package com.syteza.camera.exif;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes a JPEG with the EXIF block of an {@link ExifInterface} in place of the JPEG's own APP1
 * EXIF segment. The static switches say whether the 3A debug segment (APP4) the camera HAL may
 * put into its JPEG is kept: {@link #setApp4Enable} and {@link #setUseMtk3A} keep it,
 * otherwise it is dropped; {@link #setUseBackAux3A} records that the back auxiliary camera's 3A
 * data was requested (the HAL decides what the segment holds).
 */
public class ExifOutputStream extends FilterOutputStream {
    /**
     * Marker codes; in the byte stream each one follows a 0xFF byte.
     */
    private static final int MARKER_SOI = 0xD8;
    private static final int MARKER_SOS = 0xDA;
    private static final int MARKER_EOI = 0xD9;
    private static final int MARKER_APP1 = 0xE1;
    private static final int MARKER_APP4 = 0xE4;
    /**
     * Opens the data of an APP1 EXIF segment; the TIFF block follows directly after it.
     */
    private static final byte[] EXIF_HEADER = {'E', 'x', 'i', 'f', 0, 0};
    /** A segment's length field covers at most 65535 bytes, itself included. */
    private static final int MAX_SEGMENT_DATA = 0xFFFF - 2;

    /**
     * Read by writeJpeg each time it runs; volatile so a value set on another thread is seen.
     */
    private static volatile boolean sUseMtk3A;
    private static volatile boolean sApp4Enable;
    private static volatile boolean sUseBackAux3A;

    private final ExifInterface mExif;

    public static void setUseMtk3A(boolean useMtk3A) {
        sUseMtk3A = useMtk3A;
    }

    public static void setApp4Enable(boolean enable) {
        sApp4Enable = enable;
    }

    public static void setUseBackAux3A(boolean useBackAux3A) {
        sUseBackAux3A = useBackAux3A;
    }

    ExifOutputStream(OutputStream out, ExifInterface exif) {
        super(out);
        mExif = exif;
    }

    /** Writes the whole JPEG: SOI, the new EXIF segment, then the JPEG's other segments. */
    void writeJpeg(byte[] jpeg) throws IOException {
        // Input must start with FF D8; shorter than 4 bytes is rejected too.
        if (jpeg.length < 4 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != MARKER_SOI) {
            throw new IOException("Not a JPEG");
        }
        out.write(0xFF);
        out.write(MARKER_SOI);
        // Built before the APP1 header because the length field depends on its size; if it throws,
        // the SOI bytes are already written.
        byte[] tiff = buildTiff();
        out.write(0xFF);
        out.write(MARKER_APP1);
        // The length counts its own 2 bytes plus the 6-byte header and the TIFF block: a 1000-byte
        // TIFF gives 1008, written as 0x03 0xF0.
        int length = EXIF_HEADER.length + tiff.length + 2;
        out.write(length >> 8);
        out.write(length & 0xff);
        out.write(EXIF_HEADER);
        out.write(tiff);

        boolean keepApp4 = sApp4Enable || sUseMtk3A;
        int p = 2;
        // Needs room for marker and length; with fewer than 4 bytes left, such as a bare trailing
        // EOI, the loop ends and the tail is copied.
        while (p + 4 <= jpeg.length) {
            // Not at a marker, so header parsing stops and the rest is copied as is.
            if ((jpeg[p] & 0xff) != 0xFF) {
                break;
            }
            int marker = jpeg[p + 1] & 0xff;
            // A repeated 0xFF is a fill byte; it is stepped over one byte at a time and not
            // written.
            if (marker == 0xFF) {
                p++;
                continue;
            }
            if (marker == MARKER_SOS || marker == MARKER_EOI) {
                break;
            }
            // The length covers its own 2 bytes but not the marker; end is clamped so a truncated
            // last segment stops at the array end.
            int segmentLength = ((jpeg[p + 2] & 0xff) << 8) | (jpeg[p + 3] & 0xff);
            int end = Math.min(jpeg.length, p + 2 + segmentLength);
            // Only APP1 segments opening with the EXIF header are replaced; other APP1 segments
            // are copied.
            boolean isExif = marker == MARKER_APP1 && startsWith(jpeg, p + 4, EXIF_HEADER);
            boolean isDropped3A = marker == MARKER_APP4 && !keepApp4;
            if (!isExif && !isDropped3A) {
                out.write(jpeg, p, end - p);
            }
            p = end;
        }
        // Scan data and everything after it are copied unchanged.
        if (p < jpeg.length) {
            out.write(jpeg, p, jpeg.length - p);
        }
    }

    /**
     * The TIFF structure inside the JPEG's APP1 EXIF segment (after "Exif\0\0"), or null when
     * the JPEG has none. Throws when the data is not a JPEG.
     */
    static byte[] findExifTiff(byte[] jpeg) throws IOException {
        // Same marker walk as writeJpeg, but it returns at the first EXIF APP1 segment.
        if (jpeg.length < 4 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != MARKER_SOI) {
            throw new IOException("Not a JPEG");
        }
        int p = 2;
        while (p + 4 <= jpeg.length && (jpeg[p] & 0xff) == 0xFF) {
            int marker = jpeg[p + 1] & 0xff;
            if (marker == 0xFF) {
                p++;
                continue;
            }
            if (marker == MARKER_SOS || marker == MARKER_EOI) {
                break;
            }
            int segmentLength = ((jpeg[p + 2] & 0xff) << 8) | (jpeg[p + 3] & 0xff);
            if (marker == MARKER_APP1 && startsWith(jpeg, p + 4, EXIF_HEADER)) {
                int start = p + 4 + EXIF_HEADER.length;
                int end = Math.min(jpeg.length, p + 2 + segmentLength);
                // The segment is too short to hold any TIFF bytes after the header.
                if (end <= start) {
                    return null;
                }
                byte[] tiff = new byte[end - start];
                System.arraycopy(jpeg, start, tiff, 0, tiff.length);
                return tiff;
            }
            p += 2 + segmentLength;
        }
        return null;
    }

    private static boolean startsWith(byte[] data, int at, byte[] prefix) {
        if (at + prefix.length > data.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[at + i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /** Big-endian TIFF with IFD0, EXIF, GPS, interop and (with a thumbnail) IFD1. */
    private byte[] buildTiff() throws IOException {
        // First attempt includes the thumbnail; getThumbnailBytes returning null gives a layout
        // without IFD1.
        byte[] tiff = buildTiff(mExif.getThumbnailBytes());
        if (tiff.length > MAX_SEGMENT_DATA - EXIF_HEADER.length && mExif.hasThumbnail()) {
            // The thumbnail does not fit into one segment: it is left out.
            mExif.clearThumbnail();
            tiff = buildTiff(null);
        }
        // 65527 bytes is the most TIFF data that fits: 65527 + 6 + 2 = 65535.
        if (tiff.length > MAX_SEGMENT_DATA - EXIF_HEADER.length) {
            throw new IOException("EXIF data too large");
        }
        return tiff;
    }

    private byte[] buildTiff(byte[] thumbnail) {
        // Copies, so the pointer tags added below leave mExif untouched; TreeMap keeps the entries
        // in ascending key order for writing.
        TreeMap<Integer, ExifTag> ifd0 = new TreeMap<>(mExif.getIfdTags(ExifInterface.IFD_0));
        TreeMap<Integer, ExifTag> exif = new TreeMap<>(mExif.getIfdTags(ExifInterface.IFD_EXIF));
        TreeMap<Integer, ExifTag> gps = new TreeMap<>(mExif.getIfdTags(ExifInterface.IFD_GPS));
        TreeMap<Integer, ExifTag> interop =
                new TreeMap<>(mExif.getIfdTags(ExifInterface.IFD_INTEROP));
        TreeMap<Integer, ExifTag> ifd1 = new TreeMap<>(mExif.getIfdTags(ExifInterface.IFD_1));

        // Pointer tags get placeholder values first, so every IFD's size is known; the real
        // offsets are filled in once the layout is fixed.
        if (!interop.isEmpty()) {
            // Added before the EXIF check below, so interop tags alone still make the EXIF IFD
            // non-empty and give IFD0 an EXIF pointer.
            exif.put(ExifInterface.TIFF_INTEROP_POINTER, pointer(ExifInterface.IFD_EXIF,
                    ExifInterface.TIFF_INTEROP_POINTER, 0));
        }
        if (!exif.isEmpty()) {
            ifd0.put(ExifInterface.TIFF_EXIF_POINTER, pointer(ExifInterface.IFD_0,
                    ExifInterface.TIFF_EXIF_POINTER, 0));
        }
        if (!gps.isEmpty()) {
            ifd0.put(ExifInterface.TIFF_GPS_POINTER, pointer(ExifInterface.IFD_0,
                    ExifInterface.TIFF_GPS_POINTER, 0));
        }
        if (thumbnail != null) {
            ifd1.put(ExifInterface.TIFF_THUMBNAIL_OFFSET, pointer(ExifInterface.IFD_1,
                    ExifInterface.TIFF_THUMBNAIL_OFFSET, 0));
            ifd1.put(ExifInterface.TIFF_THUMBNAIL_LENGTH, pointer(ExifInterface.IFD_1,
                    ExifInterface.TIFF_THUMBNAIL_LENGTH, thumbnail.length));
        }
        boolean writeIfd1 = thumbnail != null;

        // Offsets are counted from the 'M' that starts the TIFF block; the 8-byte header comes
        // first, so with a 50-byte IFD0 the EXIF IFD starts at 58. Empty IFDs take no space.
        int offset = 8;
        int ifd0Offset = offset;
        offset += ifdSize(ifd0);
        int exifOffset = offset;
        offset += exif.isEmpty() ? 0 : ifdSize(exif);
        int gpsOffset = offset;
        offset += gps.isEmpty() ? 0 : ifdSize(gps);
        int interopOffset = offset;
        offset += interop.isEmpty() ? 0 : ifdSize(interop);
        int ifd1Offset = offset;
        offset += writeIfd1 ? ifdSize(ifd1) : 0;
        int thumbnailOffset = offset;

        // Each placeholder was one LONG, 4 bytes stored inline, so swapping in the real offset
        // keeps every size computed above.
        if (!interop.isEmpty()) {
            exif.put(ExifInterface.TIFF_INTEROP_POINTER, pointer(ExifInterface.IFD_EXIF,
                    ExifInterface.TIFF_INTEROP_POINTER, interopOffset));
        }
        if (!exif.isEmpty()) {
            ifd0.put(ExifInterface.TIFF_EXIF_POINTER, pointer(ExifInterface.IFD_0,
                    ExifInterface.TIFF_EXIF_POINTER, exifOffset));
        }
        if (!gps.isEmpty()) {
            ifd0.put(ExifInterface.TIFF_GPS_POINTER, pointer(ExifInterface.IFD_0,
                    ExifInterface.TIFF_GPS_POINTER, gpsOffset));
        }
        if (writeIfd1) {
            ifd1.put(ExifInterface.TIFF_THUMBNAIL_OFFSET, pointer(ExifInterface.IFD_1,
                    ExifInterface.TIFF_THUMBNAIL_OFFSET, thumbnailOffset));
        }

        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write('M');
        buf.write('M');
        // Byte order "MM" (big-endian) and the value 42 mark a TIFF header; IFD0 then follows at
        // offset 8.
        write16(buf, 0x2A);
        write32(buf, 8);
        // IFD0's next-IFD field links to IFD1 only when a thumbnail is written; 0 ends the chain.
        writeIfd(buf, ifd0, ifd0Offset, writeIfd1 ? ifd1Offset : 0);
        if (!exif.isEmpty()) {
            writeIfd(buf, exif, exifOffset, 0);
        }
        if (!gps.isEmpty()) {
            writeIfd(buf, gps, gpsOffset, 0);
        }
        if (!interop.isEmpty()) {
            writeIfd(buf, interop, interopOffset, 0);
        }
        if (writeIfd1) {
            writeIfd(buf, ifd1, ifd1Offset, 0);
            // The thumbnail bytes sit directly after IFD1, at thumbnailOffset.
            buf.write(thumbnail, 0, thumbnail.length);
        }
        return buf.toByteArray();
    }

    /**
     * A one-value LONG entry whose id combines the IFD and tag number through defineTag.
     */
    private static ExifTag pointer(int ifd, int tagNumber, long value) {
        return new ExifTag(ExifInterface.defineTag(ifd, tagNumber), ExifTag.TYPE_LONG,
                new long[]{value});
    }

    private static int ifdSize(TreeMap<Integer, ExifTag> tags) {
        // 2 bytes for the count, 12 per entry and 4 for the next-IFD link, plus values over 4
        // bytes padded to even length: three entries, one holding 7 bytes, give 2 + 36 + 4 + 8 =
        // 50.
        int size = 2 + tags.size() * 12 + 4;
        for (ExifTag tag : tags.values()) {
            int dataSize = tag.getDataSize();
            if (dataSize > 4) {
                size += dataSize + (dataSize & 1);
            }
        }
        return size;
    }

    private static void writeIfd(ByteArrayOutputStream buf, TreeMap<Integer, ExifTag> tags,
            int ifdOffset, int nextIfdOffset) {
        // Values that do not fit inline go right after the entries and the link: two entries at
        // offset 8 put the value area at 38.
        int dataOffset = ifdOffset + 2 + tags.size() * 12 + 4;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        write16(buf, tags.size());
        for (Map.Entry<Integer, ExifTag> entry : tags.entrySet()) {
            ExifTag tag = entry.getValue();
            byte[] value = tag.getData();
            write16(buf, entry.getKey());
            write16(buf, tag.mType);
            write32(buf, tag.getComponentCount());
            // Values of up to 4 bytes sit inline in the entry, left-aligned and zero-padded.
            if (value.length <= 4) {
                buf.write(value, 0, value.length);
                for (int i = value.length; i < 4; i++) {
                    buf.write(0);
                }
            } else {
                write32(buf, dataOffset + data.size());
                data.write(value, 0, value.length);
                // The pad byte keeps the next value at an even offset, as ifdSize assumed.
                if ((value.length & 1) != 0) {
                    data.write(0);
                }
            }
        }
        // Written after all entries, before their out-of-line values, as ifdSize counted it.
        write32(buf, nextIfdOffset);
        byte[] values = data.toByteArray();
        buf.write(values, 0, values.length);
    }

    private static void write16(ByteArrayOutputStream buf, int value) {
        buf.write((value >> 8) & 0xff);
        buf.write(value & 0xff);
    }

    /**
     * Takes a long so unsigned 32-bit values above Integer.MAX_VALUE keep their bytes.
     */
    private static void write32(ByteArrayOutputStream buf, long value) {
        buf.write((int) (value >> 24) & 0xff);
        buf.write((int) (value >> 16) & 0xff);
        buf.write((int) (value >> 8) & 0xff);
        buf.write((int) value & 0xff);
    }
}

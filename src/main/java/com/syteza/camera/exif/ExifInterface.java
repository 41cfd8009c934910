/*
 * Holds a JPEG's EXIF tags in five maps, one per IFD, each keyed by tag number, plus the raw bytes
 * of the embedded thumbnail. readExif empties that state, finds the TIFF data through
 * ExifOutputStream.findExifTiff, and lets the inner ExifReader walk IFD0, IFD1 and the EXIF,
 * interop and GPS IFDs that IFD0 points to. Callers then change the state with buildTag, which
 * checks a value against the TAG_TYPES table, and setTag, or with the date and thumbnail setters.
 * writeExif passes this object to ExifOutputStream to write the JPEG again, and the
 * package-private getters expose the live maps and the thumbnail bytes.
 */
package com.syteza.camera.exif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syteza.camera.developer.debug.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Reads the EXIF block (APP1) of a JPEG, lets tags be built and set, and writes the JPEG again
 * with the new block (see {@link ExifOutputStream}). A tag id holds the IFD in its upper 16 bits
 * and the TIFF tag number in the lower 16 bits.
 */
public class ExifInterface {
    private static final Log.Tag TAG = new Log.Tag("ExifInterface");

    /**
     * These are indexes into mIfds, and IFD_COUNT is the array's size, so a tag id whose upper
     * bits are 5 or more makes setTag and getTagIntValue throw ArrayIndexOutOfBoundsException.
     */
    static final int IFD_0 = 0;
    static final int IFD_1 = 1;
    static final int IFD_EXIF = 2;
    static final int IFD_GPS = 3;
    static final int IFD_INTEROP = 4;
    static final int IFD_COUNT = 5;

    /**
     * Example: defineTag(IFD_EXIF, 0x829A) gives 0x2829A. The mask drops any bits of tagNumber
     * above 16, so they cannot spill into the IFD part.
     */
    static int defineTag(int ifd, int tagNumber) {
        return (ifd << 16) | (tagNumber & 0xffff);
    }

    /**
     * The unsigned shift maps 0x2829A back to 2.
     */
    static int getIfd(int tagId) {
        return tagId >>> 16;
    }

    /**
     * Maps 0x2829A back to 0x829A.
     */
    static int getTagNumber(int tagId) {
        return tagId & 0xffff;
    }

    // IFD0
    public static final int TAG_IMAGE_WIDTH = defineTag(IFD_0, 0x0100);
    public static final int TAG_IMAGE_LENGTH = defineTag(IFD_0, 0x0101);
    public static final int TAG_MAKE = defineTag(IFD_0, 0x010F);
    public static final int TAG_MODEL = defineTag(IFD_0, 0x0110);
    public static final int TAG_ORIENTATION = defineTag(IFD_0, 0x0112);
    public static final int TAG_DATE_TIME = defineTag(IFD_0, 0x0132);
    // EXIF IFD
    public static final int TAG_EXPOSURE_TIME = defineTag(IFD_EXIF, 0x829A);
    public static final int TAG_F_NUMBER = defineTag(IFD_EXIF, 0x829D);
    public static final int TAG_ISO_SPEED_RATINGS = defineTag(IFD_EXIF, 0x8827);
    public static final int TAG_DATE_TIME_ORIGINAL = defineTag(IFD_EXIF, 0x9003);
    public static final int TAG_DATE_TIME_DIGITIZED = defineTag(IFD_EXIF, 0x9004);
    public static final int TAG_OFFSET_TIME = defineTag(IFD_EXIF, 0x9010);
    public static final int TAG_OFFSET_TIME_ORIGINAL = defineTag(IFD_EXIF, 0x9011);
    public static final int TAG_OFFSET_TIME_DIGITIZED = defineTag(IFD_EXIF, 0x9012);
    public static final int TAG_FLASH = defineTag(IFD_EXIF, 0x9209);
    public static final int TAG_FOCAL_LENGTH = defineTag(IFD_EXIF, 0x920A);
    public static final int TAG_USER_COMMENT = defineTag(IFD_EXIF, 0x9286);
    public static final int TAG_PIXEL_X_DIMENSION = defineTag(IFD_EXIF, 0xA002);
    public static final int TAG_PIXEL_Y_DIMENSION = defineTag(IFD_EXIF, 0xA003);
    public static final int TAG_WHITE_BALANCE = defineTag(IFD_EXIF, 0xA403);
    // GPS IFD
    public static final int TAG_GPS_LATITUDE_REF = defineTag(IFD_GPS, 0x0001);
    public static final int TAG_GPS_LATITUDE = defineTag(IFD_GPS, 0x0002);
    public static final int TAG_GPS_LONGITUDE_REF = defineTag(IFD_GPS, 0x0003);
    public static final int TAG_GPS_LONGITUDE = defineTag(IFD_GPS, 0x0004);
    public static final int TAG_GPS_ALTITUDE_REF = defineTag(IFD_GPS, 0x0005);
    public static final int TAG_GPS_ALTITUDE = defineTag(IFD_GPS, 0x0006);
    public static final int TAG_GPS_TIME_STAMP = defineTag(IFD_GPS, 0x0007);
    public static final int TAG_GPS_IMG_DIRECTION_REF = defineTag(IFD_GPS, 0x0010);
    public static final int TAG_GPS_IMG_DIRECTION = defineTag(IFD_GPS, 0x0011);
    public static final int TAG_GPS_DATE_STAMP = defineTag(IFD_GPS, 0x001D);

    /** Pointer and thumbnail-location tags, rebuilt by the writer and never kept as tags. */
    static final int TIFF_EXIF_POINTER = 0x8769;
    static final int TIFF_GPS_POINTER = 0x8825;
    static final int TIFF_INTEROP_POINTER = 0xA005;
    /**
     * These are bare tag numbers, not tag ids; they are looked up directly as keys of one IFD's
     * map (see ExifReader.takePointer).
     */
    static final int TIFF_THUMBNAIL_OFFSET = 0x0201;
    static final int TIFF_THUMBNAIL_LENGTH = 0x0202;

    /** The TIFF type of each tag this class can build. */
    private static final Map<Integer, Short> TAG_TYPES = new HashMap<>();

    static {
        // buildTag returns null for any id missing from this table, so a new tag constant needs an
        // entry here before it can be set.
        TAG_TYPES.put(TAG_IMAGE_WIDTH, ExifTag.TYPE_LONG);
        TAG_TYPES.put(TAG_IMAGE_LENGTH, ExifTag.TYPE_LONG);
        TAG_TYPES.put(TAG_MAKE, ExifTag.TYPE_ASCII);
        TAG_TYPES.put(TAG_MODEL, ExifTag.TYPE_ASCII);
        TAG_TYPES.put(TAG_ORIENTATION, ExifTag.TYPE_SHORT);
        TAG_TYPES.put(TAG_DATE_TIME, ExifTag.TYPE_ASCII);
        TAG_TYPES.put(TAG_EXPOSURE_TIME, ExifTag.TYPE_RATIONAL);
        TAG_TYPES.put(TAG_F_NUMBER, ExifTag.TYPE_RATIONAL);
        TAG_TYPES.put(TAG_ISO_SPEED_RATINGS, ExifTag.TYPE_SHORT);
        TAG_TYPES.put(TAG_DATE_TIME_ORIGINAL, ExifTag.TYPE_ASCII);
        TAG_TYPES.put(TAG_DATE_TIME_DIGITIZED, ExifTag.TYPE_ASCII);
        TAG_TYPES.put(TAG_OFFSET_TIME, ExifTag.TYPE_ASCII);
        TAG_TYPES.put(TAG_OFFSET_TIME_ORIGINAL, ExifTag.TYPE_ASCII);
        TAG_TYPES.put(TAG_OFFSET_TIME_DIGITIZED, ExifTag.TYPE_ASCII);
        TAG_TYPES.put(TAG_FLASH, ExifTag.TYPE_SHORT);
        TAG_TYPES.put(TAG_FOCAL_LENGTH, ExifTag.TYPE_RATIONAL);
        TAG_TYPES.put(TAG_USER_COMMENT, ExifTag.TYPE_UNDEFINED);
        TAG_TYPES.put(TAG_PIXEL_X_DIMENSION, ExifTag.TYPE_LONG);
        TAG_TYPES.put(TAG_PIXEL_Y_DIMENSION, ExifTag.TYPE_LONG);
        TAG_TYPES.put(TAG_WHITE_BALANCE, ExifTag.TYPE_SHORT);
        TAG_TYPES.put(TAG_GPS_LATITUDE_REF, ExifTag.TYPE_ASCII);
        TAG_TYPES.put(TAG_GPS_LATITUDE, ExifTag.TYPE_RATIONAL);
        TAG_TYPES.put(TAG_GPS_LONGITUDE_REF, ExifTag.TYPE_ASCII);
        TAG_TYPES.put(TAG_GPS_LONGITUDE, ExifTag.TYPE_RATIONAL);
        TAG_TYPES.put(TAG_GPS_ALTITUDE_REF, ExifTag.TYPE_BYTE);
        TAG_TYPES.put(TAG_GPS_ALTITUDE, ExifTag.TYPE_RATIONAL);
        TAG_TYPES.put(TAG_GPS_TIME_STAMP, ExifTag.TYPE_RATIONAL);
        TAG_TYPES.put(TAG_GPS_IMG_DIRECTION_REF, ExifTag.TYPE_ASCII);
        TAG_TYPES.put(TAG_GPS_IMG_DIRECTION, ExifTag.TYPE_RATIONAL);
        TAG_TYPES.put(TAG_GPS_DATE_STAMP, ExifTag.TYPE_ASCII);
    }

    /** The character code prefix EXIF requires in front of a UserComment. */
    private static final byte[] USER_COMMENT_ASCII = {'A', 'S', 'C', 'I', 'I', 0, 0, 0};

    /** Tags per IFD, sorted by tag number as TIFF requires. */
    @SuppressWarnings("unchecked")
    private final TreeMap<Integer, ExifTag>[] mIfds = new TreeMap[IFD_COUNT];
    /**
     * The thumbnail's JPEG bytes, or null when there is none; filled by ExifReader or
     * setCompressedThumbnail.
     */
    private byte[] mThumbnail;

    public ExifInterface() {
        // Every slot gets its own map, so lookups by IFD index find a map and not null.
        for (int i = 0; i < IFD_COUNT; i++) {
            mIfds[i] = new TreeMap<>();
        }
    }

    /**
     * Replaces all tags and the thumbnail with those of the given JPEG. A JPEG without an EXIF
     * block leaves this empty; data that is not a JPEG throws.
     */
    public void readExif(byte[] jpeg) throws IOException {
        // Cleared before the null check, so even a failing call leaves no tags from an earlier
        // read.
        for (TreeMap<Integer, ExifTag> ifd : mIfds) {
            ifd.clear();
        }
        mThumbnail = null;
        if (jpeg == null) {
            throw new IOException("No JPEG data");
        }
        // null here means the JPEG has no EXIF block, and this object stays empty.
        byte[] tiff = ExifOutputStream.findExifTiff(jpeg);
        if (tiff != null) {
            // ExifReader skips entries that point outside the data, and any read that still runs
            // past the end is turned into an IOException. Tags already read before that point stay
            // in the maps.
            try {
                new ExifReader(tiff).read();
            } catch (IndexOutOfBoundsException e) {
                throw new IOException("Malformed EXIF block", e);
            }
        }
    }

    /**
     * Builds a tag from a value: a String (ASCII tags and UserComment), an Integer, Long, int[]
     * or long[] (integer tags), a Rational or Rational[] (rational tags), or a byte[]. Returns
     * null for a tag this class does not know or a value of the wrong kind.
     */
    public ExifTag buildTag(int tagId, Object val) {
        // Unknown ids and null values return null at once.
        Short type = TAG_TYPES.get(tagId);
        if (type == null || val == null) {
            return null;
        }
        Object value = null;
        // A String is accepted only for ASCII tags and UserComment; a String for any other type
        // matches no branch and yields null.
        if (type == ExifTag.TYPE_ASCII && val instanceof String) {
            value = val;
        } else if (tagId == TAG_USER_COMMENT && val instanceof String) {
            // Example: "hi" becomes the 8-byte prefix followed by 'h' and 'i', 10 bytes in all;
            // characters outside US-ASCII turn into '?'.
            byte[] text = ((String) val).getBytes(StandardCharsets.US_ASCII);
            byte[] data = new byte[USER_COMMENT_ASCII.length + text.length];
            System.arraycopy(USER_COMMENT_ASCII, 0, data, 0, USER_COMMENT_ASCII.length);
            System.arraycopy(text, 0, data, USER_COMMENT_ASCII.length, text.length);
            value = data;
        } else if (ExifTag.isIntegerType(type)) {
            // A scalar becomes a one-element long[], so 6 gives {6}. int[] values are widened
            // element by element and long[] is cloned, so the tag never shares the caller's array.
            if (val instanceof Integer || val instanceof Long || val instanceof Short) {
                value = new long[]{((Number) val).longValue()};
            } else if (val instanceof int[]) {
                int[] ints = (int[]) val;
                long[] longs = new long[ints.length];
                for (int i = 0; i < ints.length; i++) {
                    longs[i] = ints[i];
                }
                value = longs;
            } else if (val instanceof long[]) {
                value = ((long[]) val).clone();
            }
        } else if (type == ExifTag.TYPE_RATIONAL) {
            // A single Rational is wrapped; an array is cloned shallowly, so the Rational objects
            // themselves are shared.
            if (val instanceof Rational) {
                value = new Rational[]{(Rational) val};
            } else if (val instanceof Rational[]) {
                value = ((Rational[]) val).clone();
            }
        } else if (val instanceof byte[]) {
            // This branch and the next run only when the type matched none of the branches above.
            // A byte[] is copied; a Number for a BYTE tag keeps only its low 8 bits, so 300
            // becomes 44.
            value = ((byte[]) val).clone();
        } else if (type == ExifTag.TYPE_BYTE && val instanceof Number) {
            value = new byte[]{((Number) val).byteValue()};
        }
        // A value that matched no branch leaves value null, so the tag is refused instead of being
        // built with the wrong type.
        return value == null ? null : new ExifTag(tagId, type, value);
    }

    /** Sets (or replaces) the tag; a null tag is ignored. */
    public void setTag(ExifTag tag) {
        // Stored by tag number in the IFD taken from the id's upper bits, so a second tag with the
        // same id replaces the first.
        if (tag != null) {
            mIfds[getIfd(tag.mTagId)].put(getTagNumber(tag.mTagId), tag);
        }
    }

    /** The tag's first integer value, or null when the tag is absent or not an integer. */
    public Integer getTagIntValue(int tagId) {
        ExifTag tag = mIfds[getIfd(tagId)].get(getTagNumber(tagId));
        return tag == null ? null : tag.getIntValue();
    }

    public boolean hasThumbnail() {
        return mThumbnail != null;
    }

    /** The embedded thumbnail decoded, or null when there is none. */
    public Bitmap getThumbnailBitmap() {
        if (mThumbnail == null) {
            return null;
        }
        // decodeByteArray returns null when the stored bytes do not decode.
        return BitmapFactory.decodeByteArray(mThumbnail, 0, mThumbnail.length);
    }

    /** Stores the bitmap, JPEG-compressed, as the thumbnail written into IFD1. */
    public boolean setCompressedThumbnail(Bitmap thumb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90. When compress fails, the earlier thumbnail is kept.
        if (!thumb.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
            return false;
        }
        mThumbnail = out.toByteArray();
        return true;
    }

    /**
     * Sets a date tag from a time in milliseconds: the OFFSET_TIME tags get the zone's offset at
     * that time ("+08:00"), the other date tags the local time ("yyyy:MM:dd HH:mm:ss").
     */
    public boolean addDateTimeStampTag(int tagId, long timestamp, TimeZone timezone) {
        String value;
        if (tagId == TAG_OFFSET_TIME || tagId == TAG_OFFSET_TIME_ORIGINAL
                || tagId == TAG_OFFSET_TIME_DIGITIZED) {
            // getOffset(timestamp) includes daylight saving at that instant, and dividing by 60000
            // turns milliseconds into minutes, so 19800000 ms gives 330, written "+05:30".
            int offsetMinutes = timezone.getOffset(timestamp) / 60000;
            // The sign is taken before Math.abs so the hours and minutes below are not negative:
            // -210 minutes gives '-', 3 and 30, written "-03:30", while the raw value would give
            // -3 and -30.
            char sign = offsetMinutes < 0 ? '-' : '+';
            offsetMinutes = Math.abs(offsetMinutes);
            value = String.format(Locale.US, "%c%02d:%02d", sign, offsetMinutes / 60,
                    offsetMinutes % 60);
        } else if (tagId == TAG_DATE_TIME || tagId == TAG_DATE_TIME_ORIGINAL
                || tagId == TAG_DATE_TIME_DIGITIZED) {
            // A formatter is made per call rather than shared, as SimpleDateFormat instances hold
            // mutable state. Setting its zone makes the text show the local time of the given
            // zone, not the device default.
            SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
            format.setTimeZone(timezone);
            value = format.format(new Date(timestamp));
        } else {
            // Other ids set nothing and return false.
            return false;
        }
        // buildTag can still return null; setTag ignores a null tag and the return value reports
        // it.
        ExifTag tag = buildTag(tagId, value);
        setTag(tag);
        return tag != null;
    }

    /** Writes the JPEG with this EXIF block (and thumbnail) in place of its own. */
    public void writeExif(byte[] jpeg, OutputStream exifOutStream) throws IOException {
        // The writer is given this whole object, so it writes the tags and thumbnail held at the
        // time of the call.
        ExifOutputStream out = new ExifOutputStream(exifOutStream, this);
        out.writeJpeg(jpeg);
        // flush pushes out anything ExifOutputStream still buffers; the caller's stream is left
        // open for the caller to close.
        out.flush();
    }

    /** Writes the JPEG with this EXIF block to a file; a failure is logged. */
    public void writeExif(byte[] jpeg, String exifOutFileName) {
        // try-with-resources closes the file on success and on failure.
        try (FileOutputStream out = new FileOutputStream(exifOutFileName)) {
            writeExif(jpeg, out);
        } catch (IOException e) {
            Log.e(TAG, "Failed to write EXIF to " + exifOutFileName, e);
        }
    }

    /**
     * Returns the live map, so changes made through it alter this object's tags.
     */
    TreeMap<Integer, ExifTag> getIfdTags(int ifd) {
        return mIfds[ifd];
    }

    byte[] getThumbnailBytes() {
        return mThumbnail;
    }

    void clearThumbnail() {
        mThumbnail = null;
    }

    /** Reads the TIFF structure inside an APP1 EXIF block. */
    private class ExifReader {
        /**
         * As an inner class the reader fills the outer object's mIfds and mThumbnail directly.
         * Every offset it reads counts from the start of the TIFF header, byte 0 of this array.
         */
        private final byte[] mTiff;
        private boolean mLittleEndian;

        ExifReader(byte[] tiff) {
            mTiff = tiff;
        }

        void read() throws IOException {
            // The first 8 bytes hold the byte order, the 0x2A marker and the IFD0 offset, so
            // shorter data cannot be read at all.
            if (mTiff.length < 8) {
                throw new IOException("EXIF block too short");
            }
            // The byte order has to be set before any u16 or u32 call, since both read through
            // mLittleEndian; "II" means little-endian and "MM" big-endian.
            if (mTiff[0] == 'I' && mTiff[1] == 'I') {
                mLittleEndian = true;
            } else if (!(mTiff[0] == 'M' && mTiff[1] == 'M')) {
                throw new IOException("Bad TIFF byte order");
            }
            if (u16(2) != 0x2A) {
                throw new IOException("Bad TIFF header");
            }
            // IFD0's offset. readIfd returns the offset of the IFD that follows, which is IFD1
            // when present.
            int ifd0 = (int) u32(4);
            int ifd1 = readIfd(IFD_0, ifd0);
            // An offset of 0 marks no next IFD.
            if (ifd1 > 0 && ifd1 < mTiff.length) {
                readIfd(IFD_1, ifd1);
                // The thumbnail location tags are removed from IFD1 as they are read, so they are
                // not kept as ordinary tags.
                Integer offset = takePointer(IFD_1, TIFF_THUMBNAIL_OFFSET);
                Integer length = takePointer(IFD_1, TIFF_THUMBNAIL_LENGTH);
                // The sum is taken as a long so a large offset plus length cannot overflow int and
                // slip past the bounds check. Example: offset 2000 with length 5000 in a 6000-byte
                // block is rejected.
                if (offset != null && length != null && offset > 0 && length > 0
                        && (long) offset + length <= mTiff.length) {
                    mThumbnail = new byte[length];
                    System.arraycopy(mTiff, offset, mThumbnail, 0, length);
                }
            }
            // Pointers are removed from IFD0 before they are followed. The interop pointer is
            // looked for only in the EXIF IFD, so it can be read only after that IFD.
            Integer exif = takePointer(IFD_0, TIFF_EXIF_POINTER);
            if (exif != null) {
                readIfd(IFD_EXIF, exif);
                Integer interop = takePointer(IFD_EXIF, TIFF_INTEROP_POINTER);
                if (interop != null) {
                    readIfd(IFD_INTEROP, interop);
                }
            }
            Integer gps = takePointer(IFD_0, TIFF_GPS_POINTER);
            if (gps != null) {
                readIfd(IFD_GPS, gps);
            }
        }

        /**
         * Removes the tag and returns its first integer value, or null when it is absent.
         */
        private Integer takePointer(int ifd, int tagNumber) {
            ExifTag tag = mIfds[ifd].remove(tagNumber);
            return tag == null ? null : tag.getIntValue();
        }

        /** Reads one IFD into the given slot and returns the offset of the next IFD. */
        private int readIfd(int ifd, int offset) {
            // An offset of 0, or a negative one from casting a large unsigned value, means there
            // is no IFD; the entry count needs 2 bytes.
            if (offset <= 0 || offset + 2 > mTiff.length) {
                return 0;
            }
            int count = u16(offset);
            int p = offset + 2;
            // Each entry is 12 bytes: tag number (2), type (2), count (4) and a 4-byte field
            // holding the value or its offset. The loop stops at the entry count or at the end of
            // the data, whichever comes first.
            for (int i = 0; i < count && p + 12 <= mTiff.length; i++, p += 12) {
                int tagNumber = u16(p);
                short type = (short) u16(p + 2);
                long n = u32(p + 4);
                // Unknown types and zero counts are skipped, not treated as errors.
                if (type < ExifTag.TYPE_BYTE || type > ExifTag.TYPE_DOUBLE || n <= 0) {
                    continue;
                }
                // A bad count can make size huge, so it is checked before any offset is used.
                long size = n * ExifTag.typeSize(type);
                if (size > mTiff.length) {
                    continue;
                }
                // Values of up to 4 bytes sit in the entry itself, and larger ones sit at the
                // offset stored there. Example: a SHORT with count 2 takes 4 bytes and is read
                // inline at p + 8, while a RATIONAL with count 1 takes 8 bytes and is read at
                // u32(p + 8).
                int dataOffset = size > 4 ? (int) u32(p + 8) : p + 8;
                if (dataOffset < 0 || dataOffset + size > mTiff.length) {
                    continue;
                }
                Object value = readValue(type, (int) n, dataOffset);
                // Stored under a full tag id built from this slot, so the tag carries the IFD it
                // was read from.
                mIfds[ifd].put(tagNumber, new ExifTag(defineTag(ifd, tagNumber), type, value));
            }
            // The 4-byte offset of the next IFD follows the entries; for IFD0 that is IFD1.
            return p + 4 <= mTiff.length ? (int) u32(p) : 0;
        }

        private Object readValue(short type, int n, int offset) {
            switch (type) {
                case ExifTag.TYPE_ASCII: {
                    int end = offset;
                    // The count includes the terminating NUL. The string stops at the first NUL or
                    // after n bytes, so 'a','b','c',0 with n = 4 gives "abc".
                    while (end < offset + n && mTiff[end] != 0) {
                        end++;
                    }
                    return new String(mTiff, offset, end - offset, StandardCharsets.US_ASCII);
                }
                case ExifTag.TYPE_SHORT:
                case ExifTag.TYPE_SSHORT:
                case ExifTag.TYPE_LONG:
                case ExifTag.TYPE_SLONG: {
                    long[] values = new long[n];
                    int size = ExifTag.typeSize(type);
                    for (int i = 0; i < n; i++) {
                        int at = offset + i * size;
                        // SSHORT and SLONG reinterpret the bits as signed, so 0xFFFF and
                        // 0xFFFFFFFF both give -1. SHORT and LONG stay unsigned, and LONG is held
                        // in a long so 0xFFFFFFFF stays 4294967295.
                        if (type == ExifTag.TYPE_SHORT) {
                            values[i] = u16(at);
                        } else if (type == ExifTag.TYPE_SSHORT) {
                            values[i] = (short) u16(at);
                        } else if (type == ExifTag.TYPE_LONG) {
                            values[i] = u32(at);
                        } else {
                            values[i] = (int) u32(at);
                        }
                    }
                    return values;
                }
                case ExifTag.TYPE_RATIONAL:
                case ExifTag.TYPE_SRATIONAL: {
                    Rational[] values = new Rational[n];
                    for (int i = 0; i < n; i++) {
                        // Each rational is a 4-byte numerator followed by a 4-byte denominator.
                        // For SRATIONAL the casts make both signed, so 0xFFFFFFFF becomes -1; a
                        // zero denominator is passed to Rational as read.
                        long num = u32(offset + i * 8);
                        long den = u32(offset + i * 8 + 4);
                        if (type == ExifTag.TYPE_SRATIONAL) {
                            num = (int) num;
                            den = (int) den;
                        }
                        values[i] = new Rational(num, den);
                    }
                    return values;
                }
                default: {
                    // Bytes are kept as they are; FLOAT and DOUBLE values are turned big-endian.
                    int size = ExifTag.typeSize(type);
                    byte[] raw = new byte[n * size];
                    for (int i = 0; i < n; i++) {
                        for (int b = 0; b < size; b++) {
                            // For a size of 1, from equals b, so bytes are copied unchanged. With
                            // size 4 and little-endian data, b = 0..3 takes source bytes 3, 2, 1,
                            // 0, which reverses each value.
                            int from = mLittleEndian ? size - 1 - b : b;
                            raw[i * size + b] = mTiff[offset + i * size + from];
                        }
                    }
                    return raw;
                }
            }
        }

        /**
         * Example: bytes 0x12, 0x34 give 0x1234 big-endian and 0x3412 little-endian; the & 0xff
         * keeps a byte's sign from spreading into the result.
         */
        private int u16(int at) {
            int a = mTiff[at] & 0xff;
            int b = mTiff[at + 1] & 0xff;
            return mLittleEndian ? (b << 8) | a : (a << 8) | b;
        }

        /**
         * Joins two 16-bit halves in the same byte order, in a long so values at or above 2^31
         * stay positive.
         */
        private long u32(int at) {
            long a = u16(at);
            long b = u16(at + 2);
            return mLittleEndian ? (b << 16) | a : (a << 16) | b;
        }
    }
}

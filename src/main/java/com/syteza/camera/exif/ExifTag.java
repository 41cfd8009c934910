/*
 * Holds one EXIF entry and turns its value into the big-endian bytes and counts that a TIFF IFD
 * entry needs. The Java type of the value picks the conversion: long[] values take the width of
 * their TIFF type, a Rational[] gives two 4-byte halves per value, a String becomes NUL-terminated
 * ASCII, and a byte[] is used as is. getComponentCount, getDataSize and getData all follow the
 * same choices, so the size a writer plans for matches the bytes it later gets.
 */
package com.syteza.camera.exif;

import java.nio.charset.StandardCharsets;

/**
 * One EXIF entry: its id (IFD and tag number, see {@link ExifInterface}), its TIFF type, and its
 * value. Integer types hold a long[], RATIONAL/SRATIONAL a Rational[], ASCII a String, and all
 * other types their raw big-endian bytes.
 */
public class ExifTag {
    static final short TYPE_BYTE = 1;
    static final short TYPE_ASCII = 2;
    static final short TYPE_SHORT = 3;
    static final short TYPE_LONG = 4;
    static final short TYPE_RATIONAL = 5;
    static final short TYPE_SBYTE = 6;
    static final short TYPE_UNDEFINED = 7;
    static final short TYPE_SSHORT = 8;
    static final short TYPE_SLONG = 9;
    static final short TYPE_SRATIONAL = 10;
    static final short TYPE_FLOAT = 11;
    static final short TYPE_DOUBLE = 12;

    final int mTagId;
    final short mType;
    final Object mValue;

    ExifTag(int tagId, short type, Object value) {
        mTagId = tagId;
        mType = type;
        mValue = value;
    }

    public int getTagId() {
        return mTagId;
    }

    /**
     * BYTE, ASCII, SBYTE, UNDEFINED and any unknown type all fall to the 1-byte default.
     */
    static int typeSize(short type) {
        switch (type) {
            case TYPE_SHORT:
            case TYPE_SSHORT:
                return 2;
            case TYPE_LONG:
            case TYPE_SLONG:
            case TYPE_FLOAT:
                return 4;
            case TYPE_RATIONAL:
            case TYPE_SRATIONAL:
            case TYPE_DOUBLE:
                return 8;
            default:
                return 1;
        }
    }

    static boolean isIntegerType(short type) {
        // BYTE is not included here, though getIntValue still reads it.
        return type == TYPE_SHORT || type == TYPE_LONG || type == TYPE_SSHORT || type == TYPE_SLONG;
    }

    /** Number of values as written in the entry's count field. */
    int getComponentCount() {
        if (mValue instanceof long[]) {
            return ((long[]) mValue).length;
        }
        if (mValue instanceof Rational[]) {
            return ((Rational[]) mValue).length;
        }
        if (mValue instanceof String) {
            // One more than the ASCII byte count for the terminating NUL: "Cam" counts 4.
            return ((String) mValue).getBytes(StandardCharsets.US_ASCII).length + 1;
        }
        return ((byte[]) mValue).length;
    }

    int getDataSize() {
        // ASCII and raw bytes are one byte per component; other types multiply, so two RATIONAL
        // values take 16 bytes.
        if (mType == TYPE_ASCII || mValue instanceof byte[]) {
            return getComponentCount();
        }
        return getComponentCount() * typeSize(mType);
    }

    /** The first integer value, or null if this tag holds no integer. */
    Integer getIntValue() {
        if (mValue instanceof long[] && ((long[]) mValue).length > 0) {
            // The cast keeps only the low 32 bits of the long.
            return (int) ((long[]) mValue)[0];
        }
        if (mType == TYPE_BYTE && mValue instanceof byte[] && ((byte[]) mValue).length > 0) {
            // Read unsigned, so 0xFF gives 255.
            return ((byte[]) mValue)[0] & 0xff;
        }
        return null;
    }

    /** The value bytes in big-endian order. */
    byte[] getData() {
        // Sized by getDataSize, so for a String the last byte stays 0 and forms the NUL.
        byte[] out = new byte[getDataSize()];
        int p = 0;
        if (mValue instanceof String) {
            byte[] s = ((String) mValue).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(s, 0, out, 0, s.length);
        } else if (mValue instanceof long[]) {
            int size = typeSize(mType);
            for (long v : (long[]) mValue) {
                for (int i = size - 1; i >= 0; i--) {
                    // Each value is written in its type's width, most significant byte first: a
                    // SHORT 0x1234 gives 12 34.
                    out[p++] = (byte) (v >> (8 * i));
                }
            }
        } else if (mValue instanceof Rational[]) {
            for (Rational r : (Rational[]) mValue) {
                long[] parts = {r.getNumerator(), r.getDenominator()};
                for (long v : parts) {
                    // Numerator then denominator, each cut to its low 4 bytes.
                    for (int i = 3; i >= 0; i--) {
                        out[p++] = (byte) (v >> (8 * i));
                    }
                }
            }
        } else {
            byte[] b = (byte[]) mValue;
            System.arraycopy(b, 0, out, 0, b.length);
        }
        return out;
    }
}

package com.syteza.camera.exif;

/**
 * A fraction of two longs, as EXIF RATIONAL values store it; also used for aspect ratios such as
 * 4:3. The fraction is kept as given (not reduced).
 */
public class Rational {
    private final long mNumerator;
    private final long mDenominator;

    public Rational(long numerator, long denominator) {
        mNumerator = numerator;
        mDenominator = denominator;
    }

    public long getNumerator() {
        return mNumerator;
    }

    public long getDenominator() {
        return mDenominator;
    }

    /** The value as a double; a zero denominator gives 0. */
    public double toDouble() {
        return mDenominator == 0 ? 0 : mNumerator / (double) mDenominator;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Rational)) {
            return false;
        }
        Rational other = (Rational) obj;
        return mNumerator == other.mNumerator && mDenominator == other.mDenominator;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mNumerator) * 31 + Long.hashCode(mDenominator);
    }

    @Override
    public String toString() {
        return mNumerator + "/" + mDenominator;
    }
}

package com.syteza.camera.ui.motion;

/**
 * Maps a value from one linear range (the domain) onto another (the range), e.g. a lens focus
 * distance in diopters onto the 0..1 position of a focus indicator.
 */
public class LinearScale {
    private final float mDomainA;
    private final float mRangeA;
    private final float mScale;

    public LinearScale(float domainA, float domainB, float rangeA, float rangeB) {
        mDomainA = domainA;
        mRangeA = rangeA;
        // An empty domain maps every value onto rangeA.
        mScale = domainB != domainA ? (rangeB - rangeA) / (domainB - domainA) : 0f;
    }

    public float scale(float domainValue) {
        return mRangeA + (domainValue - mDomainA) * mScale;
    }
}

/*
 * Checks that SequenceFrame.Parameters takes a JPEG's orientation from its EXIF: for each right
 * angle written into a grey test JPEG the parsed value matches, and a JPEG without the tag yields
 * 0.
 */
package com.syteza.camera.capture.data;

import static org.junit.Assert.assertEquals;

import com.syteza.camera.testing.ShadowFrameImageReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A JPEG capture's orientation is the one its EXIF carries (the app's own EXIF reader). */
@RunWith(RobolectricTestRunner.class)
public class JpegOrientationTest {

    @Test
    public void orientationIsReadFromTheJpegsExifAndIsZeroWithoutOne() {
        byte[] plain = ShadowFrameImageReader.greyJpeg(64, 48);
        for (int degrees : new int[]{0, 90, 180, 270}) {
            SequenceFrame.Parameters params = new SequenceFrame.Parameters();
            // Starting at -1 rather than the int default of 0 means a pass proves the setter wrote
            // the value, most of all in the no-EXIF case at the end.
            params.jpegOrientationFromExif = -1;
            params.setJpegOrientationFromExif(ShadowFrameImageReader.withExifOrientation(plain, degrees));
            assertEquals(degrees, params.jpegOrientationFromExif);
        }
        SequenceFrame.Parameters params = new SequenceFrame.Parameters();
        params.jpegOrientationFromExif = -1;
        params.setJpegOrientationFromExif(plain);
        assertEquals(0, params.jpegOrientationFromExif);
    }
}

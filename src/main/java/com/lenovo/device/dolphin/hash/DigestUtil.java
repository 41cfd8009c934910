/*
 * Computes message digests, MD5 in particular, over byte arrays or streams. createDigest looks up
 * an algorithm by name and turns an unknown name into an IllegalArgumentException. updateDigest
 * feeds a stream into a digest in 1024-byte chunks until read returns -1 and returns the same
 * digest, so calls can be chained. md5Stream chains these steps and finishes the hash. Streams are
 * read to their end but not closed here.
 */
package com.lenovo.device.dolphin.hash;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
    public static MessageDigest createDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static MessageDigest updateDigest(MessageDigest digest, InputStream data) throws IOException {
        byte[] buffer = new byte[1024];
        int read = data.read(buffer, 0, 1024);

        while (read > -1) {
            digest.update(buffer, 0, read);
            read = data.read(buffer, 0, 1024);
        }

        return digest;
    }

    public static MessageDigest md5Digest() {
        return createDigest("MD5");
    }

    public static byte[] md5(byte[] input) {
        return md5Digest().digest(input);
    }

    public static byte[] md5Stream(InputStream data) throws IOException {
        return DigestUtil.digestStream(md5Digest(), data);
    }

    private static byte[] digestStream(MessageDigest digest, InputStream data) throws IOException {
        // digest() completes the hash and resets the MessageDigest.
        return updateDigest(digest, data).digest();
    }
}

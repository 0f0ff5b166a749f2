package com.jalviza.pomo.client.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Helpers for hashing and for reading the signing certificate of the running package.
 */
public class CryptoUtil {

    private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Forms a hex string from a byte array.
     *
     * @param bytes a byte array
     * @return hex string presentation of the byte array
     */
    public static String bytesToHex(byte[] bytes) {
        char[] characters = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0..255, so -1 becomes 255 and indexes 'F','F'
            // instead of a negative slot.
            int value = bytes[i] & 0xFF;
            int index = i * 2;
            // The high nibble goes first: 0x3A gives '3' then 'A'. Output is uppercase, two
            // characters per byte, and an empty array gives "".
            characters[index] = HEX_DIGITS[value >>> 4];
            characters[index + 1] = HEX_DIGITS[value & 0x0F];
        }
        return new String(characters);
    }

    /**
     * Returns the hash value of the given byte array as a byte array.
     *
     * @param data         a byte array to hash
     * @param algorithmStr hashing algorithm
     * @return hash value as a byte array
     * @throws NoSuchAlgorithmException
     */
    public static byte[] getHash(byte[] data, String algorithmStr)
            throws NoSuchAlgorithmException {
        MessageDigest algorithm = MessageDigest.getInstance(algorithmStr);
        return algorithm.digest(data);
    }

    /**
     * Returns the hash value of the given byte array as a hex string.
     *
     * @param data         a byte array to hash
     * @param algorithmStr hashing algorithm
     * @return hash value as a hex string
     * @throws NoSuchAlgorithmException
     */
    public static String getHashAsHex(byte[] data, String algorithmStr)
            throws NoSuchAlgorithmException {
        return bytesToHex(getHash(data, algorithmStr));
    }

    /**
     * Gets the public x509 certificate of the package signer.
     *
     * @return x509 certificate of the signer
     * @throws CertificateException
     */
    public static X509Certificate getSigningCertificate(Context context)
            throws CertificateException {
        PackageInfo packageInfo;
        Signature[] signatures;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            signatures = packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing entry for the app's own package is reported as an unchecked exception
            // rather than a CertificateException.
            throw new IllegalStateException("Name not found: " + context.getPackageName());
        }

        // Only the first signer is used. An empty array returns null instead of throwing.
        Signature signature = signatures.length >= 1 ? signatures[0] : null;
        if (signature == null) {
            return null;
        }
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        return (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
    }

    /**
     * Forms a fingerprint string from the public x509 certificate of the package signer.
     * The fingerprint is encoded with a SHA-1 hash function.
     *
     * @return SHA-1 fingerprint
     * @throws CertificateException
     */
    public static String getSigningCertificateFingerprint(Context context)
            throws CertificateException {
        X509Certificate certificate = getSigningCertificate(context);
        if (certificate == null) {
            // Callers must handle null when the package has no signature.
            return null;
        }
        try {
            byte[] encoded = certificate.getEncoded();
            // Hashes the DER-encoded certificate. SHA-1 yields 20 bytes, so the result is 40
            // uppercase hex characters with no separators.
            byte[] hash = getHash(encoded, "SHA1");
            return bytesToHex(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Unknown algorithm: SHA1");
        }
    }

}

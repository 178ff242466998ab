package com.dratatra.atfaltube.billingutils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Security-related methods for verifying purchases.
 */
public class BillingSecurity {

    public static String keyMask = "";
    public static String keyData = "";

    /**
     * Verifies that the data was signed with the given signature.
     *
     * @param base64PublicKey the masked, base64-encoded public key to use for
     *     verifying.
     * @param signedData     the signed JSON string (signed, not encrypted)
     * @param signature      the signature for the data, signed with
     *                       the private key
     * @return True if the signature was valid, false otherwise
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData,
                                         String signature) {

        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey)
                || TextUtils.isEmpty(signature)) {
            Log.e("IABUtil/Security", "Purchase verification failed: missing data.");
            return false;
        }
        PublicKey key = buildPublicKey(base64PublicKey);
        return verifySignature(key, signedData, signature);
    }


    public static PublicKey buildPublicKey(String decodePublicKey) {
        // The unmasking key is built from the case-swapped key data and the encoded mask
        String cat = swapCase(keyData.getBytes()) + "" + encodeWithKey(keyMask, keyData);
        String real = decodeWithKey(decodePublicKey, cat);
        String encodedPublicKey = real;

        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e("IABUtil/Security", "Invalid key specification.");
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.e("IABUtil/Security", "Base64 decoding failed.");
            return false;
        }
        Signature sig;
        try {
            sig = Signature.getInstance("");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                Log.e("IABUtil/Security", "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e("IABUtil/Security", "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e("IABUtil/Security", "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e("IABUtil/Security", "Signature exception.");
        }
        return false;
    }

    /**
     * XORs the base64-decoded message with the key, cycling over all but the
     * key's last byte.
     */
    public static String decodeWithKey(String msg, String key) {
        byte[] enc = Base64.decode(msg, Base64.DEFAULT);
        byte[] data = enc;
        byte[] k = key.getBytes();
        int len = data.length, lenK = k.length - 1;
        byte[] buff = new byte[len];
        for (int i = 0; i < len; i++) buff[i] = (byte) (data[i] ^ k[i % lenK]);
        return new String(buff);
    }

    /**
     * XORs the message with the key, cycling over all but the key's last byte,
     * and returns the result base64-encoded.
     */
    public static String encodeWithKey(String msg, String key) {
        byte[] data = msg.getBytes();
        byte[] k = key.getBytes();
        int len = data.length, lenK = k.length - 1;
        byte[] buff = new byte[len];
        for (int i = 0; i < len; i++) buff[i] = (byte) (data[i] ^ k[i % lenK]);
        return new String(Base64.encode(buff, Base64.DEFAULT));
    }

    /**
     * Swaps the case of ASCII letters in place and returns the bytes as a string.
     */
    private static String swapCase(byte[] numArray) {
        for (int i = 0; i < numArray.length; i++)
            if (numArray[i] >= 65 && numArray[i] <= 90)
                numArray[i] = (byte) (numArray[i] - 65 + 97);
            else if (numArray[i] >= 97 && numArray[i] <= 122)
                numArray[i] = (byte) (numArray[i] - 97 + 65);
        return new String(numArray);
    }
}

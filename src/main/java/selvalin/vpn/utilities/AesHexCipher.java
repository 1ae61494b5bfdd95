/*
 * Encrypts strings with AES under a fixed 16-byte key and carries the ciphertext as uppercase hex
 * text. Decrypt reverses the steps: it turns hex back into bytes, decrypts with the same key and
 * rebuilds a string. Both directions use the platform default charset and the provider's default
 * AES transformation, so text only round-trips when both sides share these.
 */
package selvalin.vpn.utilities;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesHexCipher {
    /**
     * Sixteen bytes, so the cipher runs as AES-128.
     */
    private static final byte[] KEY = new byte[]{0x2F, 0x10, 0x46, 0x2D, 0x71, 0x13, 0x6D, 0x0C,
            0x49, 0x4E, 0x55, 0x66, 0x41, 0x58, 0x76, 0x21};

    public static String encrypt(String seed) throws Exception {
        byte[] rawKey = getKey();
        // The seed's bytes are taken with the platform default charset.
        byte[] result = encrypt(rawKey, seed.getBytes());
        return bytesToHex(result);
    }

    public static String decrypt(String seed) throws Exception {
        byte[] result = decrypt(hexToBytes(seed));
        String decryptedString = new String(result);

        return decryptedString;
    }

    private static byte[] getKey() throws Exception {
        SecretKeySpec key = new SecretKeySpec(KEY, "AES");

        return key.getEncoded();
    }

    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception{
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

        byte[] encrypted = cipher.doFinal(clear);

        return encrypted;
    }

    private static byte[] decrypt(byte[] encrypted) throws Exception{
        SecretKeySpec skeySpec = new SecretKeySpec(KEY, "AES");

        Cipher cipher = Cipher.getInstance("AES");

        cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        byte[] decrypted = cipher.doFinal(encrypted);

        return decrypted;
    }

    public static byte[] hexToBytes(String str) {
        // Each byte takes two hex characters, so an odd trailing character is ignored, and a
        // non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            String sub = str.substring(2 * i, 2 * i + 2);
            // "FF" parses to 255 and byteValue wraps it to -1, so pairs above 7F become negative
            // bytes.
            bytes[i] = Integer.valueOf(sub, 16).byteValue();
        }

        return bytes;
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        } else {
            StringBuffer br = new StringBuffer(data.length * 2);
            for (int i = 0; i < data.length; i++)
                appendHex(br, data[i]);
            return br.toString();
        }
    }

    private static void appendHex(StringBuffer sb, byte b) {
        String hex = "0123456789ABCDEF";
        // For b = -1 (0xFF), b >> 4 sign-extends to -1 and masking with 0x0f gives 15, so both
        // digits are 'F'.
        sb.append(hex.charAt((b >> 4) & 0x0f)).append(hex.charAt(b & 0x0f));
    }
}

/*
 * Hashes strings to lowercase hex MD5, and masks upload text by XOR-ing its UTF-8 bytes with one
 * key byte derived from the length.
 */
package cn.norrovia.idcheck.tools;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具：md5与上传数据的异或加密
 */
public class IdCheckEncryptUtils {

    /**
     * md5，返回32位小写十六进制
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] digestBytes = digest.digest(str.getBytes(Charset.forName("utf-8")));
            StringBuilder sb = new StringBuilder();
            for (byte digestByte : digestBytes) {
                // OR-ing 0x100 forces three hex digits and the substring keeps the last two. For
                // example, byte 0x0A gives "10a" and then "0a".
                sb.append(Integer.toHexString((digestByte & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, in which case callers get an empty string.
        return "";
    }

    /**
     * 上传数据加密：以字节长度对127取余为异或密钥
     */
    public static byte[] encryptUpDataStr(String upDataStr) {
        byte[] bytes = upDataStr.getBytes(Charset.forName("utf-8"));
        byte secret = (byte) (bytes.length % 127);//异或密钥
        // Lengths that are multiples of 127, such as 0 or 254, would give key 0, so they use 127
        // instead. A 5-byte string uses key 5.
        if (secret == 0) {
            secret = 127;
        }
        byte[] secretBytes = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            secretBytes[i] = (byte) (bytes[i] ^ secret);
        }
        return secretBytes;
    }
}

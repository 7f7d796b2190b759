package net.taltaria.lottery.utils.http;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import net.taltaria.lottery.utils.MD5Util;

/**
 * 请求参数加密（Discuz 式 authcode）。
 * <p>
 * 密文 = 4 位随机密钥 + base64(10 位有效期 "0000000000" + md5(明文 + keyb) 前 16 位 + 明文)，
 * 再用由 key 与随机密钥导出的 RC4 式密钥流异或，base64 去掉末尾的 "="。
 * Decode 用另一 key、被改动或过期的密文时返回 ""（即本方案自带的校验未通过）。
 */
public class Authcode {

    private static final int CKEY_LENGTH = 4;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String Encode(String plain, String key) {
        String[] keys = keys(key);
        String keyc = MD5Util.md5(System.nanoTime() + ":" + RANDOM.nextLong());
        keyc = keyc.substring(keyc.length() - CKEY_LENGTH);
        byte[] text = plain.getBytes(UTF8);
        byte[] head = ("0000000000" + MD5Util.md5(concat(text, keys[1].getBytes(UTF8))).substring(0, 16)).getBytes(UTF8);
        byte[] result = crypt(concat(head, text), keys[0] + MD5Util.md5(keys[0] + keyc));
        return keyc + Base64.getEncoder().encodeToString(result).replace("=", "");
    }

    /**
     * @return 明文；密文不是用此 key 加密的（或已过期、已损坏）时返回 ""
     */
    public static String Decode(String code, String key) {
        if (code == null || code.length() < CKEY_LENGTH) {
            return "";
        }
        String[] keys = keys(key);
        String keyc = code.substring(0, CKEY_LENGTH);
        byte[] data;
        try {
            data = Base64.getDecoder().decode(code.substring(CKEY_LENGTH));
        } catch (IllegalArgumentException e) {
            return "";
        }
        byte[] result = crypt(data, keys[0] + MD5Util.md5(keys[0] + keyc));
        if (result.length < 26) {
            return "";
        }
        String expiry = new String(result, 0, 10, UTF8);
        if (!expiry.matches("[0-9]{10}")) {
            return "";
        }
        long time = Long.parseLong(expiry);
        if (time != 0 && time <= System.currentTimeMillis() / 1000) {
            return "";
        }
        byte[] text = Arrays.copyOfRange(result, 26, result.length);
        String check = new String(result, 10, 16, UTF8);
        if (!check.equals(MD5Util.md5(concat(text, keys[1].getBytes(UTF8))).substring(0, 16))) {
            return "";
        }
        return new String(text, UTF8);
    }

    /** keya, keyb */
    private static String[] keys(String key) {
        String md5 = MD5Util.md5(key);
        return new String[]{MD5Util.md5(md5.substring(0, 16)), MD5Util.md5(md5.substring(16, 32))};
    }

    private static byte[] crypt(byte[] data, String cryptkey) {
        byte[] rndkey = cryptkey.getBytes(UTF8);
        int[] box = new int[256];
        for (int i = 0; i < 256; i++) {
            box[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + box[i] + (rndkey[i % rndkey.length] & 0xff)) % 256;
            int tmp = box[i];
            box[i] = box[j];
            box[j] = tmp;
        }
        byte[] result = new byte[data.length];
        for (int i = 0, a = 0, j = 0; i < data.length; i++) {
            a = (a + 1) % 256;
            j = (j + box[a]) % 256;
            int tmp = box[a];
            box[a] = box[j];
            box[j] = tmp;
            result[i] = (byte) (data[i] ^ box[(box[a] + box[j]) % 256]);
        }
        return result;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}

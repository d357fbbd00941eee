/*
 * Supplies request-signing and string-crypto helpers. The header and token builders read the user
 * id, tenant and language from SpfUtil preferences. Values are encrypted with AES under a 32-byte
 * key stretched from a text key by MD5, then Base64-encoded without line breaks. Decrypt reverses
 * the same steps, so key derivation and cipher transformation must stay the same on both sides.
 * Most public methods return an empty string instead of throwing when input is empty or a crypto
 * step fails.
 */
package com.zalrevio.superapplib.common.aes;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zalrevio.superapplib.utils.SpfUtil;
import com.zalrevio.superapplib.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class MysoftAesCrypt {
    private static final String TAG = "MysoftAesCrypt";

    private static final String DEFAULT_KEY = "YOUR_AES_KEY";
    private static final String DEFAULT_CHARSET = "UTF-8";

    private static final String HMAC_SHA1 = "HmacSHA1";
    private static final String DEFAULT_SALT = "YOUR_HMAC_SALT";
    /**
     * Returns the lowercase hex HMAC-SHA1 of src, which is 40 characters for the 20-byte MAC. Key
     * and message both use the platform default charset, and any failure yields an empty string,
     * which generateAccessToken treats as having no signature.
     */
    private static String getSignature(String src, String encodingKey) {
        byte[] bytes = encodingKey.getBytes();
        SecretKeySpec key = new SecretKeySpec(bytes, HMAC_SHA1);

        try {
            Mac mac = Mac.getInstance(HMAC_SHA1);
            mac.init(key);
            byte[] rawHmac = mac.doFinal(src.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : rawHmac) {
                sb.append(byteToHexString(b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Builds the per-request header map. The user id goes out encrypted in "wzs-user-id" and again
     * inside the encrypted "code" JSON, together with an expiry 60 seconds ahead, so at Unix
     * second 1000 expired_time is 1060. An empty stored user id encrypts to an empty string, and
     * "msg-id" is added only when msgId is non-empty.
     */
    public static Map<String, String> generateHeaders(String msgId) {
        // 准备header用户信息
        Map<String, String> httpHeader = new HashMap<String, String>();
        String wzs_user_id = (String) SpfUtil.getValue("wzs_user_id", "");
        httpHeader.put("wzs-user-id", MysoftAesCrypt.encrypt(wzs_user_id));
        httpHeader.put("corpid", (String) SpfUtil.getValue("tenant_id", ""));
        JSONObject jsonObj = new JSONObject();
        try {
            // 待传递的企业号
            jsonObj.put("wzs_user_id", SpfUtil.getValue("wzs_user_id", ""));
            // 设置过期校验时间
            jsonObj.put("expired_time", System.currentTimeMillis() / 1000 + 60);
        } catch (JSONException e) {
        }
        // 流经渠道
        httpHeader.put("--from", "wzs");
        httpHeader.put("code", MysoftAesCrypt.encrypt(jsonObj.toString()));
        // 企业号登录接口中的语言
        httpHeader.put("--language--", getCurrentLanguage());

        if (!TextUtils.isEmpty(msgId)) {
            // 消息id
            httpHeader.put("msg-id", msgId);
        }
        return httpHeader;
    }

    /**
     * Only a stored "en" maps to en-US; any other value, including the empty default, yields
     * zh-CN.
     */
    public static String getCurrentLanguage() {
        String language = (String) SpfUtil.getValue("__language__", "");
        if ("en".equals(language)) {
            language = "en-US";
        } else {
            language = "zh-CN";
        }
        return language;
    }

    private static String byteToHexString(byte ib) {
        char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] ob = new char[2];
        // The byte is sign-extended to int before the shift, so the mask keeps just the high
        // nibble: for -1 (0xFF) the shift gives 0x0FFFFFFF, the mask gives 0xF, and the call
        // returns "ff".
        ob[0] = digits[(ib >>> 4) & 0X0F];
        ob[1] = digits[ib & 0X0F];
        return new String(ob);
    }

    /**
     * Returns Base64 (no wrap) of the UTF-8 text "userId.signature.seconds", where signature is
     * the HMAC-SHA1 of "userId#tenantId#seconds" under DEFAULT_SALT. For user "u1" and tenant "t1"
     * at second 1000, the signed text is "u1#t1#1000". An id rejected by StringUtils.isNull, or a
     * failed signature, gives an empty string.
     */
    public static String generateAccessToken(String userId, String tenantId) {
        String accessToken;

        if (StringUtils.isNull(userId) || StringUtils.isNull(tenantId)) {
            return StringUtils.BLANK_STRING;
        }

        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        String src = userId + "#" + tenantId + "#" + currentTimeSeconds;
        String encodingKey = DEFAULT_SALT;

        String signature = getSignature(src, encodingKey);

        if (StringUtils.isNull(signature)) {
            return "";
        } else {
            accessToken = userId + "." + signature + "." + currentTimeSeconds;

            try {
                return MysoftAesBase64.encodeToString(accessToken.getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (UnsupportedEncodingException e) {
            }
        }

        return "";
    }

    /**
     * A Simple encrypt method, which uses DEFAULT KEY
     */
    public static String encrypt(final String src) {
        try {
            // Empty or null input returns an empty string before any key derivation, and any
            // Throwable below is also turned into an empty string.
            if (TextUtils.isEmpty(src)) {
                return "";
            }
            return MysoftAesCrypt.encrypt(DEFAULT_KEY, src);
        } catch (Throwable ex) {
            return "";
        }
    }

    /**
     * A Simple encrypt method, which produce a base64 string.
     */
    public static String encrypt(final String encodingKey, final String src) {
        try {
            // Key text and plaintext are both UTF-8 encoded; any exception along the chain is
            // printed and turned into an empty string.
            byte[] key = getMysoftKey(encodingKey.getBytes(DEFAULT_CHARSET));
            byte[] contents = encrypt(key, src.getBytes(DEFAULT_CHARSET));
            return MysoftAesBase64.encodeToString(contents, Base64.NO_WRAP);

        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * A Simple decrypt method, which uses DEFAULT KEY
     */
    public static String decrypt(final String src) {

        try {
            if (StringUtils.isNull(src)) {
                return StringUtils.BLANK_STRING;
            }
            return MysoftAesCrypt.decrypt(DEFAULT_KEY, src);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * A Simple decrypt method, which recieves a base64 string
     * and produce an UTF-8 decode string.
     */
    public static String decrypt(final String encodingKey, final String src) {

        if (StringUtils.isNull(src)) {
            return StringUtils.BLANK_STRING;
        }

        try {
            byte[] key = getMysoftKey(encodingKey.getBytes(DEFAULT_CHARSET));
            // Expects the Base64 form produced by encrypt. If the byte-level decrypt fails it
            // returns null, the String constructor then throws, and the catch returns a blank
            // string.
            byte[] data = MysoftAesBase64.decode(src, Base64.NO_WRAP);

            byte[] contents = decrypt(key, data);
            return new String(contents, DEFAULT_CHARSET);
        } catch (Exception ex) {
            ex.printStackTrace();
            return StringUtils.BLANK_STRING;
        }
    }

    /**
     * An algorithm to get AES key by a key which with uncertain length.
     */
    private static byte[] getMysoftKey(final byte[] strKey) {
        // Stretches the 16-byte MD5 digest to 32 bytes, an AES-256 key size. The digest is copied
        // to positions 0 to 15, then a second copy lands at 15 to 30, so position 15 ends up
        // holding digest byte 0 and position 31 stays zero. Changing this layout would stop
        // existing ciphertext from decrypting.
        final int kGenKeySize = 32;
        byte[] result = new byte[kGenKeySize];

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            md5.update(strKey);
            byte[] key = md5.digest();

            System.arraycopy(key, 0, result, 0, 16);
            System.arraycopy(key, 0, result, 15, 16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    private static byte[] encrypt(byte[] keyValue, byte[] src) {
        try {
            SecretKeySpec key = new SecretKeySpec(keyValue, "AES");

            // Bare "AES" leaves mode and padding to the provider default; decrypt uses the same
            // string, and the two must stay matched. Errors are printed and null is returned.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            return cipher.doFinal(src);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static byte[] decrypt(byte[] keyValue, byte[] src) {
        try {
            SecretKeySpec key = new SecretKeySpec(keyValue, "AES");

            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);

            return cipher.doFinal(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final String EXCEPTION_WHEN_STR_TO_MD5 = "exception when get String to md5 hex";

    public static String getMD5Str(String str) {
        StringBuffer md5StrBuff = new StringBuffer();
        // Null or empty input returns an empty string. Otherwise the result is 32 lowercase hex
        // digits, or EXCEPTION_WHEN_STR_TO_MD5 if MD5 is unavailable.
        if (!TextUtils.isEmpty(str)) {
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("MD5");
                digest.reset();
                digest.update(str.getBytes(DEFAULT_CHARSET));
            } catch (NoSuchAlgorithmException e) {
                Log.i("md5", "NoSuchAlgorithmException caught!");
            } catch (UnsupportedEncodingException e) {
                Log.i("md5", "UnsupportedEncodingException caught!");
            }
            if (digest != null) {
                byte[] byteArray = digest.digest();
                for (int i = 0; i < byteArray.length; i++) {
                    // Pads single-digit bytes, so 0x0A becomes "0a" rather than "a".
                    if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                        md5StrBuff.append("0").append(
                                Integer.toHexString(0xFF & byteArray[i]));
                    } else {
                        md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                    }
                }
            } else {
                md5StrBuff.append(EXCEPTION_WHEN_STR_TO_MD5);
            }
        }
        return md5StrBuff.toString();
    }

    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            // Runs exactly twice per byte: the first pass writes the high nibble and loads the low
            // one, the test 0 < 1 passes, and then 1 < 1 ends the loop. For 0x3C the output is
            // "3c".
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9)) {
                    buf.append((char) ('0' + halfbyte));
                } else {
                    buf.append((char) ('a' + (halfbyte - 10)));
                }
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    public static String SHA1(String text) {
        byte[] sha1hash = null;
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("SHA-1");
            // Hashes the ISO-8859-1 bytes of the text; null text or any other failure leaves
            // sha1hash null and yields an empty string.
            byte[] textBytes = text.getBytes("iso-8859-1");
            md.update(textBytes, 0, textBytes.length);
            sha1hash = md.digest();
        } catch (Exception e) {
        }
        if (sha1hash != null) {
            return convertToHex(sha1hash);
        } else {
            return "";
        }
    }
}

/*
 * Encrypts and decrypts strings with AES in CBC mode, using the class's fixed key and IV and
 * exchanging ciphertext as Base64 text. decrypt undoes encrypt in reverse order, Base64 first and
 * then the cipher. Any failure surfaces as the original exception through sneakyThrow.
 */
package app.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    private static String key = "rO<NB]7,vb]+chSHk{+eOSb9d8>Z'e9M";
    private static String iv = "m&*dsdf$,.uiOSd0";

    public static String encrypt(String content) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            // PKCS7 padding rounds input up to 16-byte blocks: 5 bytes of content give 16 cipher
            // bytes, or 24 Base64 characters.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");// 创建密码器
            // An AES CBC IV must be exactly 16 bytes; any other length makes init throw.
            IvParameterSpec iv_params = new IvParameterSpec(iv.getBytes("UTF-8"));
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv_params);
            byte[] encrypted = cipher.doFinal(content.getBytes("utf-8"));

            // Base64.DEFAULT wraps long output and ends it with a newline; decrypt decodes with
            // the same flag, which accepts that form.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            throw AesUtil.<RuntimeException>sneakyThrow(e);
        }
    }

    public static String decrypt(String input) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");// 创建密码器
            IvParameterSpec iv_params = new IvParameterSpec(iv.getBytes("UTF-8"));
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv_params);
            // A wrong key, a wrong IV or altered ciphertext makes doFinal throw, and that
            // exception is rethrown unchanged.
            byte[] decrypted = cipher.doFinal(Base64.decode(input, Base64.DEFAULT));

            return new String(decrypted);
        } catch (Exception e) {
            throw AesUtil.<RuntimeException>sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception passes through undeclared;
        // the RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }

}

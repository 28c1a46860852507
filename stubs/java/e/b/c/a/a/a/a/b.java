// Stand-in for the value cipher of the prefs helper com.alipay.apmobilesecuritysdk.f.a (an SDK-internal
// class of no usable public form): a small AES-GCM cipher from the JDK, a random IV before the
// ciphertext, text in Base64.
package e.b.c.a.a.a.a;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class b {

    /** The key the helper stores its values with. */
    public static String a() {
        return "apmobilesecuritysdk.values";
    }

    /** Encrypts text with key; Base64 of IV and ciphertext. */
    public static String b(String key, String text) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** Decrypts what b(key, text) gave. */
    public static String d(String key, String text) throws Exception {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        byte[] iv = new byte[12];
        System.arraycopy(in, 0, iv, 0, iv.length);
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in, iv.length, in.length - iv.length);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(k, 0, 16, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}

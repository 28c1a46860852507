// Part of the plain stand-in for the QQ open SDK (sign-in), which no registry serves. A sign-in
// service is not rebuilt: see lib.qq.account.auth.AuthAgent for how login behaves.
package lib.qq.open.util;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class ChannelReader {
    /** The channel id written as the apk's zip comment, or null. */
    public static String readChannelId(File apk) throws IOException {
        if (!apk.isFile()) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            return zip.getComment();
        }
    }
}

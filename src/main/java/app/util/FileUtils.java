/*
 * Copies data to files: copyStream drains an InputStream into a named file, and copyFile copies
 * one file to another through NIO channels. Both close what they open in finally blocks. copyFile
 * rethrows failures unchecked through sneakyThrow.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileUtils {

    public static void copyStream(InputStream input, String filename) throws IOException {
        OutputStream out = new FileOutputStream(filename);
        try {
            byte[] buffer = new byte[1024];
            int i;
            // Stops when read returns -1 at end of stream, and also on a zero-length read.
            for (i = input.read(buffer); i > 0; i = input.read(buffer)) {
                out.write(buffer, 0, i);
            }
            out.flush();
        } finally {
            // Closes the caller's input stream too, so the stream is unusable after this call.
            input.close();
            out.close();
        }
    }


    public static void copyFile(String src, String dest) {

        FileChannel srcChannel = null;
        FileChannel dstChannel = null;
        try {
            srcChannel = new FileInputStream(src).getChannel();

            // Creates the destination, or truncates an existing file, before copying.
            dstChannel = new FileOutputStream(new File(dest)).getChannel();

            // Copies from position 0 for the source's full size, as measured at this point.
            dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
        } catch (Exception e) {
            // The caller learns of the failure: a missing source or an unwritable destination.
            throw FileUtils.<RuntimeException>sneakyThrow(e);
        } finally {
            // Closing a channel also closes the stream it came from, so the streams need no
            // separate close.
            try {
                if (srcChannel != null) {
                    srcChannel.close();
                }
                if (dstChannel != null) {
                    dstChannel.close();
                }
            } catch (IOException e) {
                throw FileUtils.<RuntimeException>sneakyThrow(e);
            }

        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the checked exception propagates unchanged without a throws
        // clause.
        throw (T) thrown;
    }
}

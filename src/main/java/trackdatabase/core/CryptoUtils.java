package trackdatabase.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File hashing used to check tracks against their stored MD5.
 */
public class CryptoUtils {

    /**
     * @param file the file to hash
     * @return the MD5 of the file's bytes as 32 lowercase hex digits
     * @throws FileNotFoundException if the file cannot be opened
     */
    public static String computeMD5(File file) throws FileNotFoundException {
        // The stream is opened outside the try, so a missing file reaches the caller as
        // FileNotFoundException. The finally block only runs once there is a stream to close.
        InputStream in = new FileInputStream(file);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of file. With a non-empty buffer it does not return 0, so
            // this loop reads the whole file.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking keeps each value in 0..255, so every byte gives exactly two digits, e.g.
                // 10 gives "0a". Sixteen digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            // Every Java platform must provide MD5, so this is not an expected failure.
            throw new IllegalStateException(ex);
        } catch (IOException ex) {
            throw new IllegalStateException("Unable to read " + file, ex);
        } finally {
            try {
                in.close();
            } catch (IOException ex) {
                // nothing was written, so a failed close loses nothing
            }
        }
    }
}

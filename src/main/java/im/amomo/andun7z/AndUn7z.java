package im.amomo.andun7z;

import android.content.res.AssetManager;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class AndUn7z {

    /** true if the library was successfully loaded */
    public static boolean loaded = true;
    static {
        // The un7z work is done by Apache Commons Compress (with XZ for Java), so there is no
        // native library to load.
    }

    /**
     * Unpacks the 7z archive named fileName from the assets into destinationDirectory; returns 0
     * on success and -1 when the archive can't be read or a file can't be written.
     */
    public static int un7zipFromAsset(AssetManager assetManager, String fileName, String destinationDirectory) {
        try (InputStream in = assetManager.open(fileName);
             SevenZFile archive = new SevenZFile(new SeekableInMemoryByteChannel(IOUtils.toByteArray(in)))) {
            File root = new File(destinationDirectory).getCanonicalFile();
            SevenZArchiveEntry entry;
            while ((entry = archive.getNextEntry()) != null) {
                File out = new File(root, entry.getName()).getCanonicalFile();
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = archive.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}

// Stand-in for the SRB client library (not served on Maven Central): a file or collection at an SRB
// path, kept under the SRBFileSystem's local folder.
package edu.sdsc.grid.io.srb;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class SRBFile extends File {

    public static final String PATH_SEPARATOR = "/";
    private final SRBFileSystem fs;
    private final String path;

    public SRBFile(SRBFileSystem fs, String path) {
        super(fs.root, path);
        this.fs = fs;
        this.path = path;
    }

    public SRBFileSystem getFileSystem() {
        return fs;
    }

    @Override
    public String getAbsolutePath() {
        return path;
    }

    @Override
    public String getCanonicalPath() {
        return path;
    }

    /** Copies source here, making missing parent collections. */
    public void copyFrom(SRBFile source) throws IOException {
        Files.createDirectories(toPath().getParent());
        Files.copy(source.toPath(), toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** MD5 of the content, in hex. */
    public String checksum() throws IOException {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(toPath())));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}

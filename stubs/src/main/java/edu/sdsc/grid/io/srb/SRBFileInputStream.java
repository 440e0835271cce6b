// Stand-in for the SRB client library (not served on Maven Central): reads an SRBFile's content.
package edu.sdsc.grid.io.srb;

import java.io.FileInputStream;
import java.io.IOException;

public class SRBFileInputStream extends FileInputStream {

    public SRBFileInputStream(SRBFile file) throws IOException {
        super(file);
    }
}

// Stand-in for the SRB client library (not served on Maven Central): a connection to the grid, here a
// local folder named by the setting srb.root, accepting only the account srb.user / srb.password.
package edu.sdsc.grid.io.srb;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class SRBFileSystem {

    final File root;
    private boolean connected = true;

    public SRBFileSystem(SRBAccount account) throws IOException {
        String dir = System.getProperty("srb.root");
        if (dir == null || !Objects.equals(System.getProperty("srb.user"), account.user)
                || !Objects.equals(System.getProperty("srb.password"), account.password)) {
            throw new IOException("SRB login refused for " + account.user);
        }
        root = new File(dir);
    }

    public boolean isConnected() {
        return connected;
    }

    public void close() throws IOException {
        connected = false;
    }
}

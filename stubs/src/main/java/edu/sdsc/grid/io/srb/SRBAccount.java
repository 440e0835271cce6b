// Stand-in for the SRB client library (not served on Maven Central): the account an SRBFileSystem logs in with.
package edu.sdsc.grid.io.srb;

public class SRBAccount {

    final String user, password;

    public SRBAccount(String host, int port, String user, String password, String home,
            String domain, String resource, String zone) {
        this.user = user;
        this.password = password;
    }
}

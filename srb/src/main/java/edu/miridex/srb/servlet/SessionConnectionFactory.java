/*
 * Opens a new SRB file system from account details held in the current HTTP session, which
 * ThreadLocalSessionFilter binds to the request thread and SrbLoginServlet fills in.
 */
package edu.miridex.srb.servlet;

import edu.sdsc.grid.io.srb.SRBAccount;
import edu.sdsc.grid.io.srb.SRBFileSystem;
import edu.miridex.srb.connection.ConnectionFactory;
import edu.miridex.srb.connection.SimpleConnectionFactory;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpSession;

public class SessionConnectionFactory implements ConnectionFactory {

    /**
     * The path is not used; each call opens a new connection. mcat, user, pass, domain and zone
     * are required, and a missing or empty one raises IllegalArgumentException. Port defaults to
     * 5544, home to /, and resource to the literal text "null".
     */
    public SRBFileSystem getCurrentFileSystem(String path) throws IOException {
        HttpSession session = ThreadLocalSessionFilter.getSession();
        String mcat, user, pass, home, domain, resource, zone;
        int port;

        mcat = (String) session.getAttribute("srb_mcat");
        if (SimpleConnectionFactory.isEmpty(mcat)) {
            throw new IllegalArgumentException("Missing mcat parameter");
        }


        // The login servlet stores the port as an Integer, matching this cast; with no attribute
        // the port is 5544.
        Integer tmpPort = (Integer) session.getAttribute("srb_port");
        if (SimpleConnectionFactory.isEmpty(tmpPort)) {
            port = 5544;
        } else {
            port = tmpPort.intValue();
        }

        user = (String) session.getAttribute("srb_user");
        if (SimpleConnectionFactory.isEmpty(user)) {
            throw new IllegalArgumentException("Missing user parameter");
        }

        pass = (String) session.getAttribute("srb_pass");
        if (SimpleConnectionFactory.isEmpty(pass)) {
            throw new IllegalArgumentException("Missing pass parameter");
        }

        domain = (String) session.getAttribute("srb_domain");
        if (SimpleConnectionFactory.isEmpty(domain)) {
            throw new IllegalArgumentException("Missing domain parameter");
        }

        home = (String) session.getAttribute("srb_home");
        if (SimpleConnectionFactory.isEmpty(home)) {
            home = "/";
        }

        resource = (String) session.getAttribute("srb_resource");
        if (SimpleConnectionFactory.isEmpty(resource)) {
            resource = "null";
        }

        zone = (String) session.getAttribute("srb_zone");
        if (SimpleConnectionFactory.isEmpty(zone)) {
            throw new IllegalArgumentException("Missing zone parameter");
        }

        SRBAccount account = new SRBAccount(mcat, port, user, pass, home, domain, resource,
                zone);
        return new SRBFileSystem(account);
    }

    /**
     * Settings come from the session on each call, so configuration properties are ignored.
     */
    public void setConnectionParameters(Properties prop) {
    }
}

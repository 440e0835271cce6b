/*
 * Serves SRB files and directory listings over HTTP. The request's path info names an SRB path,
 * and a connection factory chosen by class name in the servlet configuration supplies the file
 * system. Depending on the path, the servlet streams the file, writes an HTML list of the
 * directory's entries, or sends a 404 or 403 error with configurable text. init loads the factory,
 * messages and flags. Every GET or POST then goes through processRequest, which closes the file
 * system it used when done.
 */
package edu.miridex.srb.servlet;

import edu.sdsc.grid.io.srb.SRBFile;
import edu.sdsc.grid.io.srb.SRBFileInputStream;
import edu.sdsc.grid.io.srb.SRBFileSystem;
import edu.miridex.srb.connection.ConnectionFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Browse extends HttpServlet {

    public static final String PARAM_CONNECTION_FACTORY = "edu.miridex.srb.connectionfactory";
    public static final String PARAM_FILE_NOT_FOUND_STRING = "edu.miridex.srb.fileNotFound";
    public static final String PARAM_DIRECTORY_FORBIDDEN_STRING = "edu.miridex.srb.directoryForbidden";
    public static final String PARAM_FILE_FORBIDDEN_STRING = "edu.miridex.srb.fileForbidden";
    public static final String PARAM_LOOKUP_MIME = "edu.miridex.srb.mimeLookup";
    public static final String PARAM_SHOW_DIRECTORIES = "edu.miridex.srb.showDirectories";
    private static FileNameMap fileMap = URLConnection.getFileNameMap();
    private ConnectionFactory cf;
    private String fileNotFoundString;
    private String directoryListingForbiddenString;
    private String fileForbidden;
    private boolean showDirectories = true;
    private boolean srbMimeLookup = false;

    @Override
    public void init() throws ServletException {
        // The named class must have a no-argument constructor; it receives every init parameter as
        // a property, so its connection settings sit in this servlet's configuration.
        String connectionFactory =
                getServletConfig().getInitParameter(
                PARAM_CONNECTION_FACTORY);
        if (connectionFactory == null
                || connectionFactory.length() == 0) {
            throw new ServletException(
                    "Missing parameter: "
                    + PARAM_CONNECTION_FACTORY);
        } else {
            try {
                @SuppressWarnings("unchecked")
                Class<ConnectionFactory> clazz =
                        (Class<ConnectionFactory>) Class.forName(connectionFactory);
                cf = clazz.newInstance();
                cf.setConnectionParameters(convertServletConfigToProperties());
            } catch (ClassNotFoundException ex) {
                throw new ServletException("Cannot create connection factory: "
                        + connectionFactory, ex);

            } catch (IllegalAccessException ex) {
                throw new ServletException("Cannot access connection factory: "
                        + connectionFactory, ex);
            } catch (InstantiationException ex) {
                throw new ServletException("Cannot instantiate connection factory: "
                        + connectionFactory, ex);
            }
        }

        // A missing or empty message parameter falls back to built-in text; the next two settings
        // follow the same rule.
        String errorString =
                getServletConfig().getInitParameter(PARAM_FILE_NOT_FOUND_STRING);
        if (errorString == null || errorString.length() == 0) {
            fileNotFoundString = "File Not Found";
        } else {
            fileNotFoundString = errorString;
        }

        String dirForbidden =
                getServletConfig().getInitParameter(
                PARAM_DIRECTORY_FORBIDDEN_STRING);
        if (dirForbidden == null
                || dirForbidden.length() == 0) {
            directoryListingForbiddenString = "Directory listing not allowed";
        } else {
            directoryListingForbiddenString = dirForbidden;
        }

        String fileForbid =
                getServletConfig().getInitParameter(PARAM_FILE_FORBIDDEN_STRING);
        if (fileForbid == null
                || fileForbid.length() == 0) {
            fileForbidden = "Access denied to file";
        } else {
            fileForbidden = fileForbid;
        }

        String showDir =
                getServletConfig().getInitParameter(PARAM_SHOW_DIRECTORIES);
        // Only a case-insensitive FALSE disables listings; any other value, or none, leaves them
        // on.
        if (showDir != null
                && showDir.toUpperCase().equals("FALSE")) {
            showDirectories = false;
        } else {
            showDirectories = true;
        }

        String mimeLookup =
                getServletConfig().getInitParameter(PARAM_LOOKUP_MIME);
        // Only a case-insensitive TRUE turns this on; anything else uses the JVM file name map
        // directly.
        if (mimeLookup != null
                && mimeLookup.toUpperCase().equals("TRUE")) {
            srbMimeLookup = true;
        } else {
            srbMimeLookup = false;
        }
    }

    /**
     * Processes requests for both HTTP <code>GET</code> and <code>POST</code> methods.
     * @param request servlet request
     * @param response servlet response
     */
    protected void processRequest(HttpServletRequest request,
            HttpServletResponse response)
            throws IOException {
        // The file system is obtained per request and closed in the finally block below.
        SRBFile file = getSRBFileForPath(request);
        try {
            if (!file.exists()) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND,
                        fileNotFoundString);
            }

            if (file.isFile()) {
                if (!file.canRead()) {
                    response.sendError(HttpServletResponse.SC_FORBIDDEN,
                            fileForbidden);
                } else {
                    returnFile(response, file);
                }
            }

            if (file.isDirectory()) {
                //forbid directories
                if (!showDirectories) {
                    response.sendError(HttpServletResponse.SC_FORBIDDEN,
                            directoryListingForbiddenString);
                } else {
                    displayFileList(response, file, request);
                }
            }
        } finally {
            //cleanup
            ((SRBFileSystem) file.getFileSystem()).close();
        }
    }

    /**
     * Sets Last-Modified, content type and Content-Length before opening the output stream, since
     * headers must precede the body, then copies the file in 4096-byte blocks until read returns
     * no more bytes.
     */
    private void returnFile(HttpServletResponse response, SRBFile file)
            throws IOException {
        byte[] xferBlock = new byte[4096];
        int read = 0;
        response.setDateHeader("Last-Modified", file.lastModified());
        if (srbMimeLookup) {
            response.setContentType(lookupMimeTypeInSRB(file));
        } else {
            response.setContentType(fileMap.getContentTypeFor(file.getName()));
        }
        response.setHeader("Content-Length", Long.toString(file.length()));
        OutputStream os = response.getOutputStream();
        // Only the SRB stream is closed here; the response stream is left to the container.
        SRBFileInputStream sis = new SRBFileInputStream(file);
        try {
            while ((read = sis.read(xferBlock)) > 0) {
                os.write(xferBlock, 0, read);
            }
        } finally {
            sis.close();
        }
    }

    /**
     * Links are relative to the current URL. With no path info, a link is the servlet path minus
     * its leading slash plus the entry, e.g. servlet path /browse and entry x give browse/x. A
     * path ending in / uses the bare entry name. Otherwise the directory's own name is prefixed,
     * because the browser resolves against the parent, e.g. path /data/set and entry a.txt give
     * set/a.txt.
     */
    private static void displayFileList(HttpServletResponse response, SRBFile file,
            HttpServletRequest request)
            throws IOException {
        String urlFile;
        String urlSuffix = request.getPathInfo();
        response.setDateHeader("last-modified", file.lastModified());

        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();

        out.println("<html>");
        out.println("<head>");
        out.println("<title>Directory Listing for: " + escapeHtml(file.getAbsolutePath()) + "</title>");
        out.println("</head>");
        out.println("<body>");

        out.println("<h1>SRBInfo: " + escapeHtml(file.getCanonicalPath())
                + "</h1>" + "<UL>");

        for (String f : file.list()) {
            if (urlSuffix == null) {
                urlFile =
                        request.getServletPath().substring(1, request.getServletPath().length())
                        + "/" + f;
            } else if (urlSuffix.endsWith("/")) {
                urlFile = f;
            } else {
                urlFile = file.getName() + "/" + f;
            }
            // Both the link target and the shown name are escaped because entry names come from
            // the remote store and may hold markup characters.
            out.println("<LI><A HREF=\"" + escapeHtml(urlFile) + "\">" + escapeHtml(f) + "</A></LI>");

        }

        out.println("</UL></body>");
        out.println("</html>");
        out.close();

    }

    /**
     * Escapes characters with special meaning in HTML text and attribute values.
     * @param text text to escape, may be null
     * @return escaped text, or null if text was null
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Gets the SRB file based on the HTTP request path. <code>PathInfo</code> variable of the HTTP request
     * is used to find the SRB path provided by the user
     * @param request servlet request
     * @return an SRBFile object based on the PathInfo variable
     */
    private SRBFile getSRBFileForPath(HttpServletRequest request) throws IOException {
        // Missing or empty path info, as for a request to the servlet path itself, maps to the SRB
        // root /; the path also goes to the factory, which may pick a file system by it.
        String srbPath = request.getPathInfo();
        if (srbPath == null || srbPath.length() == 0) {
            srbPath = "/";
        }
        SRBFileSystem fs = cf.getCurrentFileSystem(srbPath);
        return new SRBFile(fs, srbPath);
    }

    private Properties convertServletConfigToProperties() {
        // Copies all init parameters, this servlet's own keys included, into the properties given
        // to the factory.
        Properties prop = new Properties();
        Enumeration e = getServletConfig().getInitParameterNames();
        while (e.hasMoreElements()) {
            String propName = (String) e.nextElement();
            prop.setProperty(propName, getServletConfig().getInitParameter(propName));
        }
        return prop;
    }

    private String lookupMimeTypeInSRB(SRBFile file) {
        return fileMap.getContentTypeFor(file.getName());
    }

    /**
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET and POST are handled the same way.
        processRequest(request, response);
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Returns a short description of the servlet.
     */
    @Override
    public String getServletInfo() {
        return "Short description";
    }
}

/*
 * Handles a login form: it copies SRB account fields from request parameters into the session,
 * then tries to connect through SessionConnectionFactory. It redirects to the configured success
 * page if the connection opens, or to the failure page otherwise. init requires both page
 * parameters.
 */
package edu.miridex.srb.servlet;

import edu.sdsc.grid.io.srb.SRBFileSystem;
import edu.miridex.srb.connection.SimpleConnectionFactory;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SrbLoginServlet extends HttpServlet {

    public static final String PARAM_LOGIN_SUCCESS_PAGE = "edu.miridex.srb.successPage";
    public static final String PARAM_LOGIN_FAIL_PAGE = "edu.miridex.srb.failurePage";
    private String successPage;
    private String failurePage;

    @Override
    public void init() throws ServletException {
        successPage =
                getServletConfig().getInitParameter(PARAM_LOGIN_SUCCESS_PAGE);
        if (successPage == null
                || successPage.length() == 0) {
            throw new ServletException("Success page not specified");
        }
        failurePage =
                getServletConfig().getInitParameter(PARAM_LOGIN_FAIL_PAGE);
        if (failurePage == null
                || failurePage.length() == 0) {
            throw new ServletException("Failure page not specified");
        }
    }

    /**
     * Processes requests for both HTTP <code>GET</code> and <code>POST</code> methods.
     * @param request servlet request
     * @param response servlet response
     */
    protected void processRequest(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, IOException {
        // Creates the session if needed so the details persist for later requests that read them
        // through SessionConnectionFactory.
        HttpSession session = request.getSession(true);
        try {
            // Values are stored as given; an absent parameter passes null, which removes that
            // attribute, so a new login replaces every earlier field except the port.
            session.setAttribute("srb_mcat", request.getParameter("srb_mcat"));
            session.setAttribute("srb_domain", request.getParameter("srb_domain"));
            session.setAttribute("srb_home", request.getParameter("srb_home"));
            session.setAttribute("srb_pass", request.getParameter("srb_pass"));
            session.setAttribute("srb_resource", request.getParameter("srb_resource"));
            session.setAttribute("srb_user", request.getParameter("srb_user"));
            session.setAttribute("srb_zone", request.getParameter("srb_zone"));
            // Stored only when present, so an earlier port survives; Integer.decode accepts text
            // such as 5544, 0x10 as 16 or 010 as 8, and bad text throws NumberFormatException,
            // which leads to the failure page.
            String strPort = request.getParameter("srb_port");
            if (!SimpleConnectionFactory.isEmpty(strPort)) {
                session.setAttribute("srb_port", Integer.decode(strPort));
            }

            // Only tests that the stored details can connect; on success the connection is closed
            // again before redirecting.
            SRBFileSystem sfs =
                    new SessionConnectionFactory().getCurrentFileSystem("/");
            if (sfs != null
                    && sfs.isConnected()) {
                sfs.close();
                response.sendRedirect(successPage);
            } else {
                response.sendRedirect(failurePage);
            }
        } catch (Throwable t) {
            response.sendRedirect(failurePage);
            t.printStackTrace();
        }
    }

    /**
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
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

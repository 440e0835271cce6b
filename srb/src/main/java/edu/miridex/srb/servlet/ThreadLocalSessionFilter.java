package edu.miridex.srb.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ThreadLocalSessionFilter implements Filter {

    private FilterConfig filterConfig = null;
    private static ThreadLocal<HttpSession> session =
            new ThreadLocal<HttpSession>();

    public static HttpSession getSession() {
        return session.get();
    }
    private static final boolean debug = true;

    /**
     *
     * @param request The servlet request we are processing
     * @param response The servlet response we are creating
     * @param chain The filter chain we are processing
     *
     * @exception IOException if an input/output error occurs
     * @exception ServletException if a servlet error occurs
     */
    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain)
            throws IOException, ServletException {

        //Set a threadlocal to the corresponding session
        if (request instanceof HttpServletRequest) {
            session.set(((HttpServletRequest) request).getSession(true));
        }
        try {
            chain.doFilter(request, response);
        } finally {
            session.remove();
        }
    }

    /**
     * Destroy method for this filter
     */
    public void destroy() {
    }

    /**
     * Init method for this filter
     */
    public void init(FilterConfig filterConfig) {
        this.filterConfig = filterConfig;
        if (filterConfig != null) {
            if (debug) {
                log("ThreadLocalSessionFilter:Initializing filter");
            }
        }
    }

    /**
     * Prints a message to the servlet context.
     *
     * @param msg The message to print
     */
    public void log(String msg) {
        filterConfig.getServletContext().log(msg);
    }
}

package brinodex.adapter.frontend;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.log4j.Logger;

import brinodex.adapter.core.Config;
import brinodex.adapter.core.Constants;
import brinodex.adapter.core.security.AuthData;
import brinodex.adapter.core.security.BasicSSOUserPrincipal;

/**
 * The PreparationProcessor prepares the WNGHttpServletRequest
 * object and sets some headers for later usage during processing.
 */
public class PreparationProcessor implements Processor, Constants {
  private Logger log = Logger.getLogger(PreparationProcessor.class);

  @Override
  public void process(Exchange exchange) throws Exception {
    // the WNGHttpServletRequest passed from the web server to the module
    WNGHttpServletRequest requestServlet = exchange.getProperty(SERVLET_REQUEST, WNGHttpServletRequest.class);
    // get the full URI requested
    String path = requestServlet.getRequestURI();

    // get the full URL requested
    String context = null;
    URL url = new URL(requestServlet.getRequestURL().toString());

    // check if requested context matches the authenticated context
    // if not, check whether it matches the usual context
    // and if not, throw error
    if (path.startsWith(Config.getSSOWebContextPath())) {
      context = Config.getSSOWebContextPath();
    } else if (path.startsWith(Config.getWebContextPath())) {
      context = Config.getWebContextPath();
    } else {
      log.error("No context found in " + path);
      throw new WNGRouteException(HttpServletResponse.SC_BAD_REQUEST,
                                  "Couldn't find web context path. Please use <"+Config.getSSOWebContextPath()+"> or <"+Config.getWebContextPath()+"> behind the host name.");
    }
    
    // strip the context from the path
    path = path.substring(context.length());
    if (path.length() == 0) {
      path = "/";
    }
    exchange.getIn().setHeader(REQUEST_CONTEXT, context);

    // differentiate between root and inner resources
    if (path.equals("/")) {
      // root
      String newUrl = url.toString().replace(url.getFile(), path);
      requestServlet.setRequestURL(new StringBuffer(newUrl));
      exchange.getIn().setHeader(MAIN_FOLDER, true);
    } else {
      // inner resource
      String dataSourceID = getLeadingPath(path);
      Pattern p = Pattern.compile(".*?" + Pattern.quote(context + "/" + dataSourceID));
      Matcher matcher = p.matcher(url.toString());
      matcher.find();
      requestServlet.setBasePath(matcher.group());

      String targetPath = path.substring(dataSourceID.length() + 1);
      if (targetPath.isEmpty()) {
        targetPath = "/";
      }

      String newUrl = url.toString().replace(url.getFile(), targetPath);
      requestServlet.setRequestURL(new StringBuffer(newUrl));

      AuthData auth = getAuthData(requestServlet);

      exchange.getIn().setHeader(DATA_SOURCE_ID, dataSourceID);
      exchange.getIn().setHeader(REQUEST_AUTHDATA, auth);
      exchange.getIn().setHeader(REQUEST_FULL_PATH, path);
      exchange.getIn().setHeader(REQUEST_TARGET_PATH, targetPath);
      exchange.getIn().setHeader(MAIN_FOLDER, false);
    }
  }

  /**
   * Get the authentication data for the current context.
   * 
   * @param http
   *          HTTP servlet request associated with the current WebDAV call
   * @return AuthData for the current request
   */
  private AuthData getAuthData(HttpServletRequest http) {
    AuthData a = new AuthData();
    Cookie ssoCookie = Config.getSSOAgent().getCookie(http, "SSO_SESSION_ID");
    String ssoSessionId = ssoCookie != null ? ssoCookie.getValue() : null;

    if (ssoSessionId == null) {
      ssoSessionId = http.getParameter("SSO_SESSION_ID");
      if (log.isDebugEnabled()) {
        log.debug("Got session id from URL parameter.");
      }
    }

    if (ssoSessionId != null) {
      try {
        if (Config.getSSOAgent().isLoggedIn(ssoSessionId)) {
          a.setPrincipal(new BasicSSOUserPrincipal("", ssoSessionId));
        } else {
          log.warn("Request session is invalid. Denying request.");
        }
      } catch (Exception e) {
        log.warn("Request session is invalid. Denying request.");
      }
    } else if (http != null && http.getUserPrincipal() != null) {
      a.setPrincipal(http.getUserPrincipal());
      a.setUserName(http.getUserPrincipal().getName());
    }

    return a;
  }

  private static final Pattern LEADING_PATH = Pattern.compile("/?([\\w-]*)/?.*");
  private String getLeadingPath(String url) throws Exception {
    Matcher m = LEADING_PATH.matcher(url);
    if (m.find()) {
      return m.group(1);
    } else {
      log.error("Requested path could not be resolved - " + url);
      throw new WNGRouteException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Requested path could not be resolved.");
    }
  }
}

/*
 * Builds and runs an embedded Jetty server from configuration properties. The constructor reads
 * the host and ports, adds a plain connector, an SSL connector or both, and registers a basic-auth
 * security handler and an SSO security handler. It then creates a root context with sessions that
 * maps one servlet under two context paths, and sizes the thread pool. Integer settings fall back
 * to the static defaults map. Before Jetty starts, start() links each SSOSecurityHandler to the
 * ContextHandler before it in the handler array. configureHandlers must run before
 * addWebApplication, which uses the contexts field it sets.
 */
package brinodex.adapter.server;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import org.apache.log4j.Logger;
import org.mortbay.jetty.AbstractConnector;
import org.mortbay.jetty.Handler;
import org.mortbay.jetty.RequestLog;
import org.mortbay.jetty.SessionIdManager;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.handler.ContextHandler;
import org.mortbay.jetty.handler.ContextHandlerCollection;
import org.mortbay.jetty.handler.DefaultHandler;
import org.mortbay.jetty.handler.HandlerCollection;
import org.mortbay.jetty.handler.RequestLogHandler;
import org.mortbay.jetty.security.BasicAuthenticator;
import org.mortbay.jetty.security.Constraint;
import org.mortbay.jetty.security.ConstraintMapping;
import org.mortbay.jetty.security.HashUserRealm;
import org.mortbay.jetty.security.SecurityHandler;
import org.mortbay.jetty.security.SslSocketConnector;
import org.mortbay.jetty.security.UserRealm;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.HashSessionIdManager;
import org.mortbay.jetty.servlet.ServletHolder;
import org.mortbay.jetty.webapp.WebAppContext;
import org.mortbay.thread.QueuedThreadPool;

import brinodex.adapter.core.Config;
import brinodex.adapter.server.security.SSOSecurityHandler;
import brinodex.adapter.server.servlet.WNGServlet;
import brinodex.security.sso.client.advanced.AuthenticatingSSOAgent;

/**
 * The Jetty server.
 */
public class JettyServer {	
	
	/**
	 * Property keys looked up through Config; the numeric ones are parsed by getProperty.
	 */
	public final static String HOST = "brinodex.integrator.server.host";
	public final static String PORT = "brinodex.integrator.server.port";
	public final static String SSL_PORT = "brinodex.integrator.server.ssl_port";
	public final static String MIN_THREADS = "brinodex.integrator.server.minThreads";
	public final static String MAX_THREADS = "brinodex.integrator.server.maxThreads";
	public final static String LOW_THREADS = "brinodex.integrator.server.lowThreads";
	public final static String MAX_IDLE_TIME = "brinodex.integrator.server.maxIdleTime";
	public final static String LOW_RESOURCE_MAX_IDLE_TIME = "brinodex.integrator.server.lowResourceMaxIdleTime";
	public final static String SSL_ENABLED = "brinodex.integrator.server.ssl";
	public final static String SSL_KEYSTORE = "brinodex.integrator.server.ssl.keystore";
	public final static String SSL_KEYSTORE_PASSWORD = "brinodex.integrator.server.ssl.keystorePassword";
	public final static String FAST_SESSION_ID = "brinodex.integrator.server.fastRandom";
	public final static String USER_REALM_BEAN = "brinodex.integrator.server.userRealm";
	
	/** The logger */
	private static final Logger logger = Logger.getLogger(JettyServer.class);
	
	/** The actual Jetty server. */
	private org.mortbay.jetty.Server theServer;
	
	/** The address the server listens to */
	private String url;
	
	/** Jetty's root context. */
	private Context root;
	
	/** The Jetty connector. */
	private AbstractConnector connector;
	
	/* Needed for addWebApplication */
	private ContextHandlerCollection contexts;
	
	/**
	 * Top-level collection that configureHandlers creates or reuses.
	 */
	private HandlerCollection handlers; 
	
	private DefaultHandler defaultHandler;
	
	private RequestLog requestLog;
	
	/**
	 * Created in configureHandlers; it gets requestLog only when that field is non-null.
	 */
	private RequestLogHandler requestLogHandler;
	
	/**
	 * Creates a jetty server. After the constructor has been
	 * called the server needs to be started by calling
	 * {@link #start()}.
	 * 
	 * @throws Exception
	 */
	public JettyServer() throws Exception {
		// Runs first because the root Context below is built on theServer, which initServer
		// creates.
		initServer();
		root = new Context(theServer, "/", Context.SESSIONS);
		addServlets();
		configureServer();
	}

	/**
	 * Inits the server.
	 * 
	 * @throws Exception
	 *             if the server could not be properly configured.
	 */
	private void initServer() throws Exception {
		//set to jetty Logger
		System.setProperty("org.mortbay.log.class", JettyLogger.class.getName());  
		
		int port = 8080;
		int sslPort = 8443;
		String host = null;
		String pString = null;
		String sString = null;
		host = Config.getProperty(HOST, "127.0.0.1");
		pString = Config.getProperty(PORT, "8080");
		sString = Config.getProperty(SSL_PORT, "8443");

		if (pString != null) {
			port = Integer.parseInt(pString);
		}

		if (sString != null) {
			sslPort = Integer.parseInt(sString);
		}

		url = host + ":" + port;		
		
		if (host != null) {
			logger.info("Configuring Jetty on " + host + ":" + port);
		} else {
			logger.info("Configuring Jetty on port " + port);
		}
		// Initialize Jetty Server
		theServer = new org.mortbay.jetty.Server();
		
		// SSL_ENABLED selects the connectors: "false" adds plain HTTP only, "true" adds SSL only,
		// "both" adds both, and any other value adds neither.
		if (Config.getProperty(SSL_ENABLED, "false").equals("false")
				|| Config.getProperty(SSL_ENABLED, "false").equals("both")) {

			url = host + ":" + port;
			if (host != null) {
				logger.info("Configuring Jetty on " + host + ":" + port);
			} else {
				logger.info("Configuring Jetty on port " + port);
			}

			connector = createConnector(port, host);
			theServer.addConnector(connector);
		}

		if (Config.getProperty(SSL_ENABLED, "false").equals("true")
				|| Config.getProperty(SSL_ENABLED, "false").equals("both")) {

			url = host + ":" + sslPort;
			if (host != null) {
				logger.info("Configuring Jetty on " + host + ":" + sslPort);
			} else {
				logger.info("Configuring Jetty on port " + sslPort);
			}

			// When "both" is set, the connector field is left holding the SSL connector.
			connector = createSecureConnector(sslPort, host);
			theServer.addConnector(connector);
		}
			
		// Runs after the connectors are added and before the constructor creates the root context.
		configureSecurity();				
	}

	public void start() throws Exception {
		logger.info("Starting Jetty server");
		/*Injects the preceding context handler into the SSOSecurityHandler*/
		Handler[] handlers = theServer.getHandlers();
		ContextHandler ch = null;
		SSOSecurityHandler ssoh = null;
		// Each SSOSecurityHandler is given the last ContextHandler that appears before it in the
		// array, so the array order decides which one it wraps.
		for(Handler h: handlers) {
			if(h instanceof ContextHandler) {
				ch = (ContextHandler) h;
			} else if ((h instanceof SSOSecurityHandler)) {
		    	ssoh = (SSOSecurityHandler) h;
				ssoh.setHandler(ch);
			}
		}
		// The handlers must be linked before this call, because starting the server starts the
		// handler tree.
		theServer.start();
		
	}

	public void stop() throws Exception {
		logger.info("Stopping Jetty server");
		theServer.stop();
	}
		
	/**
	 * Configure authentication for Jetty
	 * @throws IOException
	 */
	protected void configureSecurity() throws IOException {		
		// Requests under the web context path must authenticate as a user holding sso_user or
		// sso_admin.
		Constraint constraint = new Constraint();
		constraint.setName("auth");
		constraint.setRoles(new String[] { "sso_user", "sso_admin" });
		constraint.setAuthenticate(true);

		ConstraintMapping cm = new ConstraintMapping();
		cm.setConstraint(constraint);
		cm.setPathSpec(Config.getWebContextPath()+"/*");

		SecurityHandler sh = new SecurityHandler();
		sh.setUserRealm(getUserRealm());
		sh.setConstraintMappings(new ConstraintMapping[] { cm });
		// Credentials come through HTTP Basic authentication and are checked against the realm
		// from getUserRealm.
		sh.setAuthenticator(new BasicAuthenticator());
		
		/*Authentication using SSO*/
		AuthenticatingSSOAgent agent = Config.getSSOAgent();
		String ssoLoginURL = Config.getSSOLoginURL(); 
		
		Constraint constraintSSO = new Constraint();
		constraintSSO.setName("sso");
		// Jetty's constraint does not demand a login on the SSO path; the SSOSecurityHandler built
		// below carries this mapping.
		constraintSSO.setAuthenticate(false);

		ConstraintMapping cmSSO = new ConstraintMapping();
		cmSSO.setConstraint(constraintSSO);
		cmSSO.setPathSpec(Config.getSSOWebContextPath()+"/*");
		
		SSOSecurityHandler ssoHandler = new SSOSecurityHandler(agent, ssoLoginURL);
		ssoHandler.setConstraintMappings(new ConstraintMapping[] { cmSSO });
		
		// The order of these calls is the order that start() later scans.
		theServer.addHandler(sh);
		theServer.addHandler(ssoHandler);
	}

	/**
	 * Retrieves the UserRealm for Jetty. First, checks whether a bean named
	 * {@link #USER_REALM_BEAN} is defined in the application context.
	 * If found, returns that bean. Otherwise, returns a new instance of {@link HashUserRealm}
	 * taking the user authentication mapping from the file <code>conf/jetty.users</code>.
	 * @return the user realm
	 * @throws IOException
	 */
	protected UserRealm getUserRealm() throws IOException {
		UserRealm realm;
		// A bean registered under the key USER_REALM_BEAN takes precedence; if it is not a
		// UserRealm, the cast throws ClassCastException.
		if (Config.getApplicationContext().containsBean(USER_REALM_BEAN)) {
			realm = (UserRealm) Config.getApplicationContext().getBean(USER_REALM_BEAN);
		} else {	
			// This is a relative path, resolved against the process working directory.
			File f = new File("conf", "jetty.users");
			logger.info("Using default user map from properties file " + f.getPath());
			realm = new HashUserRealm("BrinoDex Data Integrator", f.getPath());
		}
		
		return realm;
	}
	
	/** The default values for the following properties
	 * 		{@link #MAX_THREADS},
	 * 		{@link #MIN_THREADS},
	 * 		{@link #LOW_THREADS},
	 * 		{@link #MAX_IDLE_TIME},
	 * 		{@link #LOW_RESOURCE_MAX_IDLE_TIME}
	 */
	protected final static HashMap<String, Integer> defaults = new HashMap<String, Integer>();
	static {
		// The idle-time values are milliseconds, so 30000 is 30 s and 5000 is 5 s.
		defaults.put(MAX_THREADS, 255);
		defaults.put(MIN_THREADS, 1);
		defaults.put(LOW_THREADS, 50);
		defaults.put(MAX_IDLE_TIME, 30000);
		defaults.put(LOW_RESOURCE_MAX_IDLE_TIME, 5000);
	}
	
	/**
	 * Configures the Jetty server.
	 */
	protected void configureServer() {
		QueuedThreadPool btPool = new QueuedThreadPool();

		btPool.setMaxThreads(getProperty(MAX_THREADS));
		btPool.setMinThreads(getProperty(MIN_THREADS));
		btPool.setMaxIdleTimeMs(getProperty(MAX_IDLE_TIME));
		btPool.setLowThreads(getProperty(LOW_THREADS));
		// For example, if maxThreads is set to 40 and lowThreads stays at its default of 50,
		// lowThreads is reset to 0.
		if (btPool.getLowThreads() > btPool.getMaxThreads()) {
			logger.debug("Resetting lowThreads parameter to '0' (must be smaller than maxThreads)");
			btPool.setLowThreads(0);
		}
		theServer.setThreadPool(btPool);
		
		// Only the string "true", in any letter case, enables this; any other value keeps Jetty's
		// default session ID manager.
		if (Boolean.parseBoolean(Config.getProperty(FAST_SESSION_ID,
				"false"))) {
			logger.info("Using fast (but less secure) session ID generator. Set the property <"
					+ FAST_SESSION_ID + "> to 'false' to enable use of SecureRandom.");
			// java.util.Random is used here in place of SecureRandom.
			SessionIdManager sm = new HashSessionIdManager(new Random());
			theServer.setSessionIdManager(sm);
		}
	}

	/**
	 * Creates a plain HTTP connector for the given port and host.
	 * 
	 * @return the connector
	 */
	protected AbstractConnector createConnector(int port,
			String host) {

		AbstractConnector connector;

		logger.info("Creating plain HTTP connector.");
		connector = new SocketConnector();
		connector.setPort(port);
		connector.setHost(host);

		// Applies the shared idle-time and linger settings, as the SSL path also does.
		configureConnector(connector);
				
		return connector;

	}

	/**
	 * Instantiates the default handlers
	 * <em>contexts</em> and <em>defaultHandler</em>
	 * to make them available for the
	 * {@link #addWebApplication(WebAppContext) addWebApplication}
	 * method.
	 * 
	 * @throws Exception
	 */
	public void configureHandlers() throws Exception {		
		defaultHandler = new DefaultHandler();
		requestLogHandler = new RequestLogHandler();
		if (requestLog != null) {
			requestLogHandler.setRequestLog(requestLog);
		}
		
		// Reuses a ContextHandlerCollection already under the server, in which case nothing else
		// is changed.
		contexts = (ContextHandlerCollection)theServer.getChildHandlerByClass(ContextHandlerCollection.class);
		if (contexts == null) {
			contexts = new ContextHandlerCollection();
			handlers = (HandlerCollection)theServer.getChildHandlerByClass(HandlerCollection.class);
			if (handlers == null) {
				// With no existing collection, a new one becomes the server's handler, holding
				// contexts, defaultHandler and requestLogHandler in that order.
				handlers = new HandlerCollection();
				theServer.setHandler(handlers);
				handlers.setHandlers(new Handler[] {contexts, defaultHandler, requestLogHandler});
			} else {
				// An existing HandlerCollection only gains contexts, so defaultHandler and
				// requestLogHandler are not added in this branch.
				handlers.addHandler(contexts);
			}
		}
	}
	
	/**
	 * Adds a web application to the Jetty server.
	 * 
	 * @param webapp
	 * @throws Exception
	 */
	public void addWebApplication(WebAppContext webapp)
			throws Exception {		
		// Throws NullPointerException if configureHandlers has not been called first.
		contexts.addHandler(webapp);
	}


    protected AbstractConnector createSecureConnector(int port, String host) {
        logger.info("Creating SSL connector.");
        SslSocketConnector ssl = new SslSocketConnector();
        ssl.setPort(port);
        ssl.setHost(host);
        // Clients are not asked for certificates.
        ssl.setNeedClientAuth(false);
        // The same keystore file also serves as the truststore below, and one password is used for
        // the key, keystore and truststore.
        ssl.setKeystore(Config.getProperty(SSL_KEYSTORE, "conf/keystore.jks"));        
        String passwd = Config.getProperty(SSL_KEYSTORE_PASSWORD, "");
        ssl.setKeyPassword(passwd);
        ssl.setPassword(passwd);
        ssl.setKeystoreType("jks");
        
        ssl.setTruststore(Config.getProperty(SSL_KEYSTORE, "conf/keystore.jks"));
        ssl.setTruststoreType("jks");
        ssl.setTrustPassword(passwd);
                
        String vm = System.getProperty("java.vm.vendor");
        // Only a JVM whose vendor string begins with "IBM", after trimming, gets this protocol
        // name.
        if (vm != null && vm.trim().startsWith("IBM")) {
            ssl.setProtocol("SSL_TLS");
            logger.info("For IBM JDK: Setting SSL protocol to '"+ssl.getProtocol()+"'");
        }
        
        
        configureConnector(ssl);
        return ssl;
    }

    protected void configureConnector(AbstractConnector http) {
		http.setLowResourceMaxIdleTime(getProperty(LOW_RESOURCE_MAX_IDLE_TIME));
		http.setMaxIdleTime(getProperty(MAX_IDLE_TIME));

		// set SO_LINGER property on the Jetty connector
		final int soLinger = getProperty(MAX_IDLE_TIME);
		if (soLinger > 0) {
			http.setSoLingerTime(soLinger);
		}
	}

	/**
	 * Helper method. Returns the integer value of the property with the
	 * given name. If the property could not be found, the
         * <em>defaults</em> map will be
         * tried.
	 * 
	 * @param pName
	 * @return
	 */
	private int getProperty(String pName) {
		// Example: with MIN_THREADS unset, the default 1 becomes "1" and parses to 1. A name
		// missing from defaults yields "null", and a non-numeric value also throws
		// NumberFormatException.
		String p = Config.getProperty(pName, null);
		if (p == null) {
			p = String.valueOf(defaults.get(pName));
		}
		// Every lookup is logged, so each numeric setting appears in the log as it is used.
		logger.info("Jetty server property <" + pName + "> is <" + p
				+ ">");
		return Integer.parseInt(p);
	}
	
	protected void addServlets() throws Exception {
		logger.info("Adding WebDAV servlet.");
		// A single holder is mapped under both context paths, so plain and SSO requests reach the
		// same servlet class.
		ServletHolder servlet = new ServletHolder();
		servlet.setClassName(WNGServlet.class.getName());
		root.addServlet(servlet, Config.getWebContextPath()+"/*");
		root.addServlet(servlet, Config.getSSOWebContextPath()+"/*");
	}
	
	/**
	 * Returns Jetty's root context.
	 * 
	 * @return
	 */
	public Context getRootContext() {
		return root;
	}
	
	public String getUrl() {
		return url;
	}
	
	public org.mortbay.jetty.Server getServer() {
		return theServer;
	}
	
}

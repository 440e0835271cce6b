package brinodex.adapter.core;

import com.bradmcevoy.http.HttpManager;
import com.bradmcevoy.http.ProtocolHandlers;
import com.bradmcevoy.http.ResourceFactory;
import com.bradmcevoy.http.http11.CustomPostHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.camel.CamelContext;
import org.apache.camel.ProducerTemplate;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import brinodex.adapter.accounting.AccountingDatabase;
import brinodex.adapter.core.milton.WNGHttpManager;
import brinodex.adapter.core.milton.WNGResponseHandler;
import brinodex.adapter.core.security.CredentialDataKeystore;
import brinodex.adapter.locator.Locator;
import brinodex.security.sso.client.advanced.AuthenticatingSSOAgent;

/**
 * Basic state object class which includes static data information for the
 * application to operate as well as static function for simple data retrieval
 * and transformation.
 */
public class Config {
	private static final Logger logger = Logger.getLogger(Config.class);

	/**
	 * Every lazily filled field below is cached after first use; replacing the Spring context
	 * later does not refresh values already fetched.
	 */
	private static CamelContext ctx;
	private static ProducerTemplate pt;
	private static Map<String, String> properties;
	private static String configFile;
	private static String springConfigFile;
	private static Locator locator;
	private static String ssoLoginURL;
	private static AuthenticatingSSOAgent ssoAgent;
	private static ApplicationContext applicationContext;
	private static ApplicationContext applicationContextMilton;
	private static CredentialDataKeystore credKeystore;
	private static AccountingDatabase accountingDatabase;
	private static String serverUrl;
	
	/**
	 * Source Property Definitions
	 */
	public static final String PROPERTY_MAIN_CONFIG = "brinodex.adapter.config",
			PROPERTY_SPRING_CONFIG = "brinodex.adapter.routes.config",
			PROPERTY_SERVER_HOST = "brinodex.integrator.server.host",
			PROPERTY_SERVER_PORT = "brinodex.integrator.server.port",
			PROPERTY_SERVER_SSL = "brinodex.integrator.server.ssl",
			PROPERTY_SERVER_PORT_SSL = "brinodex.integrator.server.ssl_port",
			PROPERTY_CREDSTORE_PATH = "brinodex.credentialstore.path",
			PROPERTY_SSO_LOGIN_URL = "brinodex.integrator.server.sso.loginurl",
			PROPERTY_SSO_AGENT = "brinodex.integrator.server.sso.agent",
			PROPERTY_CREDENTIAL_DATA_KEYSTORE = "brinodex.integrator.server.credential.keystore",
			PROPERTY_ACCOUNTING_DATABASE = "brinodex.adapter.accounting.database";

	/**
	 * Holder of static state only; never instantiated.
	 */
	private Config() {}
	
	/**
	 * Manually set spring application context (if custom spring application context is required, for example to add routes mid-process, or testing with in-process web servers, then this method needs to be called first before requesting other resources. Only affects later retrievals. 
	 * @param appContext
	 */
	public static synchronized void setApplicationContext(ApplicationContext appContext) {
		// Beans cached before this call keep pointing into the previous context.
		applicationContext = appContext;
	}

	/**
	 * Spring application context for ProtocolHandlers milton library (used in WebDAV frontend)
	 */
	public static synchronized ApplicationContext getApplicationContextMilton() {
		if (applicationContextMilton == null) {
			// Loaded from the classpath, separate from the file-system main context, and built
			// only once.
			applicationContextMilton = new ClassPathXmlApplicationContext(new String[] { "applicationContext.xml"});
		}
		return applicationContextMilton;
	}

	/**
	 * Spring configuration of milton library WebDAV frontend protocol implementation
	 * @return
	 */
	public static synchronized HttpManager getHttpManager(ResourceFactory rf) {
		ApplicationContext context = getApplicationContextMilton();
		WNGResponseHandler respHandler = ((WNGResponseHandler) context
				.getBean("milton.response.handler.webdav"));
		ProtocolHandlers handler = (ProtocolHandlers) context.getBean("milton.protocol.handlers");
		// A new manager on every call, but the response handler and protocol handlers are the
		// shared beans of the milton context.
		return new WNGHttpManager(rf, respHandler, handler, getCustomPostHandler());
	}
	
	/**
	 * Custom POST handler, looked up lazily in the milton application context
	 * and then in the main application context.
	 */
	private static CustomPostHandler postHandler;
	private static boolean postHandlerCheckedInAppContext;

	public static synchronized CustomPostHandler getCustomPostHandler() {
		// After the first search this block is skipped, so a missing bean is looked for once only;
		// later calls return null until setCustomPostHandler supplies one.
		if (postHandler == null && !postHandlerCheckedInAppContext) {
			try {
				ApplicationContext context = getApplicationContextMilton();
				// Set before getBean so that a missing bean does not cause another search on the
				// next call.
				postHandlerCheckedInAppContext = true;
				postHandler = (CustomPostHandler) context
						.getBean("milton.protocol.posthandler");
			} catch (NoSuchBeanDefinitionException ne) {

			}
			// The main context is asked second, so its bean replaces one found in the milton
			// context; any failure here, including a main context that cannot load, keeps the
			// earlier result.
			try {
				ApplicationContext context = getApplicationContext();
				postHandler = (CustomPostHandler) context
						.getBean("milton.protocol.posthandler");
			} catch (Exception ne) {

			}

		}
		return postHandler;
	}

	/**
	 * Manually sets the custom POST handler
	 * 
	 * @param handler the new handler
	 */
	public static synchronized void setCustomPostHandler(CustomPostHandler handler) {
		postHandler = handler;
	}


	/**
	 * Returns camel context, creates it if it doesn't exist
	 * 
	 * @return camel context
	 */
	public static synchronized CamelContext getCamelContext() {
		if (ctx == null) {
			buildCamelContext();
		}
		return ctx;
	}
	
	/**
	 * Manually sets the context rather than using one created at runtime. This is used in case we need to, for example, add a new route to the configuration in testing
	 * 
	 * @param context the new context
	 */
	public static synchronized void setCamelContext(CamelContext context) {
		Config.ctx = context;
	}

	/**
	 * Returns producer template, creates it if it doesn't exist
	 * 
	 * @return producer template
	 */
	public static synchronized ProducerTemplate getProducerTemplate() {
		// Built from whichever Camel context is current on the first call; a later setCamelContext
		// does not rebuild it.
		if (pt == null) {
			pt = getCamelContext().createProducerTemplate();
		}
		return pt;
	}


	/**
	 * Returns the WebDAV context path for this adapter, i.e. "/webdav".
	 * 
	 * @return the WebDAV context path for this adapter
	 */
	public static String getWebContextPath() {
		return "/webdav";
	}

	/**
	 * Returns the full file path of the properties file for this system
	 * 
	 * @return
	 */
	public static String getConfigFile() {
		return configFile;
	}

	public static void setConfigFile(String configFile) {
		// getProperties fills in the default path when none is set, so calling this after the
		// first property read throws.
		if (Config.configFile != null) {
			throw new IllegalStateException(
					"Config file may only be set once, it is already set to <"
							+ Config.configFile + ">");
		}
		Config.configFile = configFile;
	}

	public static String getSpringConfigFile() {
		return springConfigFile;
	}

	public static void setSpringConfigFile(String configFile) {
		// getApplicationContext fills in a default path, so this must come before the first
		// context load.
		if (Config.springConfigFile != null) {
			throw new IllegalStateException(
					"Spring config file may only be set once, it is already set to <"
							+ Config.springConfigFile + ">");
		}
		Config.springConfigFile = configFile;
	}

	/**
	 * Returns the WebDAV context path for this adapter, i.e. "/webdav-sso".
	 * 
	 * @return the WebDAV context path for this adapter
	 */
	public static String getSSOWebContextPath() {
		return "/webdav-sso";
	}

	/**
	 * Returns the SSO login URL from the spring application context
	 * 
	 * @return the SSO login URL
	 */
	public static synchronized String getSSOLoginURL() {
		if (Config.ssoLoginURL == null) {
			Config.ssoLoginURL = (String) getApplicationContext().getBean(Config.PROPERTY_SSO_LOGIN_URL);
		}
		return Config.ssoLoginURL;
	}

	/**
	 * Returns the SSO agent from the spring application context
	 * 
	 * @return SSO agent
	 */
	public static synchronized AuthenticatingSSOAgent getSSOAgent() {
		if (Config.ssoAgent == null) {
			Config.ssoAgent = (AuthenticatingSSOAgent)getApplicationContext().getBean(PROPERTY_SSO_AGENT);
		}
		return Config.ssoAgent;
	}

	/**
	 * Returns spring application context (if not exists ...if the configuration
	 * file is not set, use the default config file <adapter-config.xml> in the confdir directory
	 * 
	 * @return the spring application context
	 */
	public static synchronized ApplicationContext getApplicationContext() {
		if (Config.applicationContext == null) {
			// The path comes from the properties file, then the JVM system property, then
			// conf/adapter-config.xml relative to the working directory.
			if (springConfigFile == null) {
				springConfigFile = Config.getProperty(
						PROPERTY_SPRING_CONFIG,
						"conf" + File.separator + "adapter-config.xml");
			}
			logger.info("Loading Spring application context from <" + springConfigFile + ">");
			applicationContext = new FileSystemXmlApplicationContext(springConfigFile);
		}
		return applicationContext;
	}
	
	/**
	 * Builds a new camel context from the spring configuration
	 */
	private static void buildCamelContext() {
		// Needs a bean named brinodex-camel-context in the main Spring context.
		Config.ctx = (CamelContext) getApplicationContext().getBean("brinodex-camel-context");
	}
	
	/**
	 * Set a property from within the application this WILL NOT update any
	 * files, only the in-memory system state
	 * 
	 * @param key
	 *            The property name
	 * @param value
	 *            The property value
	 */
	public static void setProperty(String key, String value) {
		// A key set here shadows both the file value and any system property of the same name.
		getProperties().put(key, value);
	}

	/**
	 * Returns a value for the key specified, returns default value if it is not
	 * found in properties
	 * 
	 * @param key
	 *            The key of the value required
	 * @param defaultValue
	 *            The default value if the key is not found
	 * @return Either the value specified by key or default value if none
	 */
	public static String getProperty(String key, String defaultValue) {
		// Lookup order: in-memory map (file plus setProperty values), then JVM system property,
		// then the default.
		String val = Config.getProperties().get(key);
		if (val == null) {
			val = System.getProperty(key, defaultValue);
		}
		return val;
	}


	/**
	 * Returns an in-memory map of the system properties for this system
	 * 
	 * @return Map of the system properties
	 */
	public static synchronized Map<String, String> getProperties() {
		// Loaded once only: if the file is missing or unreadable, the error is logged and the
		// empty map stays, so no later call retries.
		if (properties == null) {
			properties = new HashMap<String, String>();
			Properties props = new Properties();
			FileInputStream fis = null;
			try {
				// The default conf/server.config is relative to the working directory.
				if (configFile == null) {
					configFile = System.getProperty(
							PROPERTY_MAIN_CONFIG,
							"conf"+File.separator+"server.config");
				}
				fis = new FileInputStream(new File(configFile));
				props.load(fis);
				// Keys and values are copied as strings into the map.
				for(Object key : props.keySet()) {
					properties.put(String.valueOf(key),
							String.valueOf(props.get(key)));
				}
			} catch (IOException ex) {
				logger.error("Could not load from <" + configFile + ">", ex);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException ex) {}
				}
			}
		}
		return properties;
	}

	/**
	 * Returns locator from spring application context config
	 * 
	 * @return Locator
	 */
	public static synchronized Locator getLocator() {
		if (locator == null) {
			locator = (Locator) getApplicationContext().getBean(
					"brinodex-locator");
		}
		return locator;
	}
	
	/**
	 * Manually sets locator
	 *
	 * @param locator new locator
	 */
	public static void setLocator(Locator locator) {
		Config.locator = locator;
	}

	/**
	 * Returns location of the credential keystore
	 * @return location of the keystore
	 */
	public static String getKeystoreFile() {
		return getCredKeystore().getKeystoreFile();
	}

	/**
	 * Returns keystore password, which is used to access the keystore
	 * @return keystore password, which is used to open the keystore, etc. 
	 */
	public static String getKeystorePassword() {
		return getCredKeystore().getKeystorePassword();
	}
	
	/**
	 * Returns the keystore alias
	 * @return the keystore alias
	 */
	public static String getKeystoreAlias() {
		return getCredKeystore().getKeystoreAlias();
	}
		
	private static CredentialDataKeystore getCredKeystore() {
		if (credKeystore == null) {
			// Bean names reuse the property-name constants of this class.
			credKeystore = (CredentialDataKeystore) getApplicationContext().getBean(PROPERTY_CREDENTIAL_DATA_KEYSTORE);
		}
		return credKeystore;
	}
	
	public static AccountingDatabase getAccountingDatabase() {
		if (accountingDatabase == null) {
			accountingDatabase = (AccountingDatabase) getApplicationContext().getBean(PROPERTY_ACCOUNTING_DATABASE);
		}
		return accountingDatabase;
	}
	
	/**
	 * Returns this server's URL, built from the host, SSL and port properties
	 * and the SSO context path
	 * 
	 * @return this server's URL
	 */
	public static String getServerUrl() {
		// Computed once; later setProperty calls do not change the cached URL.
		if (serverUrl == null) {
			Map<String, String> props = getProperties();
			String host = props.get(PROPERTY_SERVER_HOST);
			// Only "true", in any letter case, turns SSL on; a missing value means plain HTTP.
			boolean ssl = Boolean.parseBoolean(props.get(PROPERTY_SERVER_SSL));
			String port;
			if (ssl) {
				port = props.get(PROPERTY_SERVER_PORT_SSL);
			} else {
				port = props.get(PROPERTY_SERVER_PORT);
			}
			String prefix = ssl? "https://":"http://";
			serverUrl = prefix+host+ ":" + port + Config.getSSOWebContextPath();
		}
		return serverUrl;
	}
	
}

/*
 * Starts the application: an optional first argument names the config file, Config is initialised,
 * then JettyServer is built and started.
 */
package brinodex.adapter.server;

import brinodex.adapter.core.Config;

public class Server {	
	
	public static void main(String[] args) throws Exception {		
		String configFile = null;
		if(args.length > 0) {
			configFile = args[0];
		} 
		Config.setConfigFile(configFile);
		Config.getCamelContext();
						
		JettyServer server = new JettyServer();
		server.start();
	}
	
}

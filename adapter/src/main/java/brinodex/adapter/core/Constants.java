package brinodex.adapter.core;

/**
 * Contains static constants for communication between parts of the system. The
 * Camel exchanges which form the backbone of the data transfer system require
 * the use of headers which we want to maintain a list of. They must be general
 * across all needed actions.
 */
public interface Constants {

	/**
	 * The full path to an item on a remote system
	 */
	 public static final String
	REQUEST_FULL_PATH = "request.fullpath",

	/**
	 * The target path of a request
	 */
	REQUEST_TARGET_PATH = "request.targetpath",
	
	/**
	 * The credential info for accessing an available file
	 */
	REQUEST_AUTHDATA = "request.authdata",

	/**
	 * The adapter ID from context path for the adapter ID
	 */
	REQUEST_CONTEXT = "request.context",

	/**
	 * An ID which links to information specific to that user that exists on the
	 * receiving server(e.g. url prefix, login authenticator.)
	 */
	DATA_SOURCE_ID = "locator.datasource.name",

	/**
	 * The servlet request object
	 */
	SERVLET_REQUEST = "servlet.request",
	
	/**
	 * The servlet response object
	 */
	SERVLET_RESPONSE = "servlet.response",

	/**
	 * The main folder for a user in their account.
	 */
	MAIN_FOLDER = "main.folder",

	/**
	 * The location header name
	 */
	LOCATION = "location",

	/**
	 * The type of connection Points to the particular Connector class which will be used for communication
	 */
	LOCATION_TYPE = "location_type",

	/**
	 * WebDav Resource Factory
	 */
	MILTON_RESOURCE_FACTORY = "milton.resource.factory",

	/**
	 * The types of connector currently available
	 */
	LOCATION_TYPE_UNICORE = "UNICORE", LOCATION_TYPE_IRODS = "IRODS",
	LOCATION_TYPE_MYSQL = "MYSQL", LOCATION_TYPE_POSTGRESQL = "POSTGRESQL",
        LOCATION_TYPE_STELLARIS = "STELLARIS",
	
	/**
	 * WebDAV credentials header field
	 */
	CREDENTIALS = "credentials",
	
	/**
	 * Used to store the HTTP response status code
	 */
	SERVLET_RESPONSE_STATUS = "response.status.code",
	
	/**
	 * JSON content type
	 */
	CONTENT_TYPE_JSON = "application/json",

	/**
	 * Accounting ID stored inside of the message header
	 */
	ACCOUNTING_ID = "accounting.id";

}

/*
 * MySQL store holding one row per resource: the resource URI, one metadata URI and type pair, and
 * an optional schema URI and type pair, read from and written to the entries keyed METADATA and
 * SCHEMA. Each public operation opens a connection if none is open, works while holding a lock on
 * it, commits or rolls back, and closes it in finally. Update falls back to insert when no row
 * matches, and replace delegates to update, so both act as an upsert. Configuration errors surface
 * as WNGAdapterException from the constructor.
 */
package brinodex.adapter.connectors.mds.databases;

import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import brinodex.adapter.connectors.mds.MDSConstants;
import brinodex.adapter.core.milton.WNGAdapterException;
import brinodex.adapter.core.security.UsernamePasswordCredentials;
import brinodex.metadata.service.Entry;
import brinodex.metadata.service.MetadataDatabase;
import brinodex.metadata.service.MetadataServiceException;
import brinodex.metadata.service.ResourceProperties;
import brinodex.metadata.service.impl.EntryImpl;
import brinodex.metadata.service.impl.ResourcePropertiesImpl;

public class MDSDatabaseSQL implements MetadataDatabase<ResourceProperties<Entry>>, MDSConstantsSQL, MDSConstants {
	
	private static final Logger logger = Logger.getLogger(MDSDatabaseSQL.class);

	// Fields
	protected Connection con;
	private String host;
	private int port;
	private String database;
	private String userName;
	private String password;
	
	/**
	 * Validates everything up front, so initConnection can rely on a non-null host, database and
	 * credentials and on a positive port.
	 */
	public MDSDatabaseSQL(MDSLocationSQL location, UsernamePasswordCredentials credentials) {

		// setException always throws, so the credential reads below are reached only when
		// credentials are non-null.
		if (credentials== null) setException("No Credentials set");;
		if ( (userName = credentials.getUsername()) == null) setException("No username specified!");
		if ( (password = credentials.getPassword()) == null) setException("No password specified!");

		if ( (host = location.getHost()) == null) setException("No host specified!");		
		// Zero and negative ports are rejected; no upper bound is checked.
		if ( (port = location.getPort()) <=0 ) setException("No valid port specified!");
		if ( (database = location.getDatabase()) == null) setException("No database specified!");
	
		// Load the driver for mysql DB
		try {
			// Registers the MySQL JDBC driver with DriverManager before initConnection asks it for
			// a connection, so a missing driver fails at construction rather than on first use.
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			logger.error("Unable to load the requested source", e);
			throw new WNGAdapterException("Unable to load the requested source");
		}
	}

	public void createResourceMetadata(ResourceProperties<Entry> prop)throws Exception {
		
		try {
			// If connection is not ready initialize it   
			if (!isConnected()) initConnection();

			// Create new Entry
			synchronized (con) {
				// createDatabaseEntry commits on its own, so nothing further is committed here.
				createDatabaseEntry(con,prop);
			}
		}
		// catch eventually exceptions
		catch (SQLException e) {
			logger.error("Unable to create the requested Metadata",e);
			logger.error("Rollback started");
			// Rolls back partial work while the connection is still open; finally closes it
			// afterwards.
			con.rollback();
			throw  new WNGAdapterException("Unable to create the requested Metadata");
		} finally {
			// close the DB Connection
			closeConnection();
		}

	}


	public void deleteResourceMetadata(URI resourceURI) throws Exception {
		PreparedStatement statement = null;
		
		try {
				// If connection is not ready initialize it   
				if (!isConnected()) initConnection();
				
				synchronized (con){
					// The URI is bound as a parameter rather than spliced into the SQL; only the
					// constant table name is concatenated.
					String query = "delete from " + TABLENAME + " where resource_uri = ?";
					statement = con.prepareStatement(query);
					statement.setString(1, resourceURI.toString());
				
					// delete the metadata entry 
					int rows = statement.executeUpdate();
		
					// Zero rows is not an error: deleting an unknown resource just logs 0.
					logger.info("Deleted rows for <"+resourceURI+">: "+rows);
					
					// Required because initConnection disables autocommit.
					con.commit();
				}
				
			} catch (SQLException e) {
				logger.error("Unable to delete the requested Metadata",e);
				logger.error("Rollback started");
				con.rollback();
				throw  new WNGAdapterException("Unable to delete the requested Metadata");
			}
			finally {
				// close statement 
				if  (statement !=null) statement.close();
				// close connection
			    closeConnection();
			}
	}

	public ResourceProperties<Entry> getResourceMetadata(URI resourceURI) throws Exception {
		
		ResultSet rs = null;
		PreparedStatement statement = null;
		
		try {
			// If connection is not ready initialize it   
			if (!isConnected()) initConnection();
			
			synchronized (con){
			
				String query = "select * from " + TABLENAME + " where resource_uri = ?";
				statement = con.prepareStatement(query);
				statement.setString(1, resourceURI.toString());
		
				// check if metadata for resource exist
				
				rs = statement.executeQuery();
		
				// Only the first matching row is read; if resource_uri is not unique, later rows
				// are ignored.
				if (rs.next()) {
					
					ResourceProperties<Entry> prop = new ResourcePropertiesImpl(resourceURI);
					// metadata_uri must be non-null here, because URI.create rejects null with an
					// exception that the broad catch below rewraps.
					prop.setEntry(METADATA, new EntryImpl(URI.create(rs.getString(METADATAURI)),rs.getString(METADATATYPE)));
					
					String schemaURI = null;
					
					// A null schema_uri means there is no schema entry, so the returned properties
					// then hold only METADATA.
					if ((schemaURI = rs.getString(SCHEMAURI)) != null){
						prop.setEntry(SCHEMA, new EntryImpl(URI.create(schemaURI),rs.getString(SCHEMATYPE)));
					}
					
					return prop;
				}
				
			}
			
			
			
			
		} catch (Exception e) {
			// This catch takes every exception, including the adapter's own, and replaces it with
			// one generic message.
			logger.error("Unable to get the requested Metadata",e);
			throw  new WNGAdapterException("Unable to get the requested Metadata");
		} finally {
			if  (rs !=null) rs.close(); 
			if  (statement !=null) statement.close();
		    closeConnection();
		}

		// Reached when no row matches, so callers get null rather than an exception.
		return null;
	}

	public void replaceResourceMetadata(ResourceProperties<Entry> prop)throws Exception {
		updateResourceMetadata(prop);
	}

	public void updateResourceMetadata(ResourceProperties<Entry> prop) throws Exception {
		PreparedStatement statement = null;
		
		// Example: properties for urn:a with only a METADATA entry bind that entry's URI and type
		// to the first two parameters, nulls to the schema pair, and urn:a to the WHERE clause, so
		// any stored schema is cleared.
		String query = "update resource set "
			+ METADATAURI+"=?, "
			+ METADATATYPE+"=?, "
			+ SCHEMAURI+"=?, "
			+ SCHEMATYPE+"=? "
			+ "where "+RESOURCEURI+"=?";
		try {
			// If connection is not ready initialize it   
			if (!isConnected()) initConnection();
			
			synchronized (con){
			
				statement = con.prepareStatement(query);
				
				// get metadata entry
				Entry entry = prop.getEntry(METADATA);
				if (entry == null){
					// Thrown before anything executes, so the table is unchanged; it is not an
					// SQLException, so no rollback runs, but finally still closes the connection.
					throw new WNGAdapterException("No metadata entry found.");
				}
				
				// set metadata first entry
				statement.setString(1, entry.getUri().toString());
				statement.setString(2, entry.getType());
				
				// get schema entry
				entry = prop.getEntry(SCHEMA);
				
				if (entry!=null){
				// set schema entry
					statement.setString(3, entry.getUri().toString());
					statement.setString(4, entry.getType());
				}
				else{
					// set null values
					statement.setString(3, null);
					statement.setString(4, null);					
				}
				
				statement.setString(5, prop.getResourceUri().toString());
			
				// update the metadata entry 
				int rows = statement.executeUpdate();
		
				// No row was updated, so the insert runs on the same connection while the lock is
				// still held; the whole upsert uses one connection.
				if (rows==0){
					// if not exist yet create a new entry 
					logger.info("No updatable entry found. A new entry will be created.");
					createDatabaseEntry(con,prop);
				}
				else{
					// An explicit commit is needed here because autocommit is off.
					con.commit();
					logger.info("Updated rows for <"+prop.getResourceUri()+">: "+rows);
				}
				
			}
			
		} catch (SQLException e) {
			logger.error("Unable to update the requested metadata",e);
			logger.error("Rollback started");
			con.rollback();
			throw  new WNGAdapterException("Unable to update the requested metadata");
		}
		
		finally {
			// close statement
			if  (statement !=null) statement.close();
			// close connection
		    closeConnection();
		}
	}

	// DATABASE UTIL METHODS

	private void initConnection(){

		try {
			  // Autocommit is turned off so each operation commits or rolls back explicitly.
			  con = DriverManager.getConnection("jdbc:mysql://"+host+":"+port+"/"+database ,userName ,password );
			  con.setAutoCommit(false);
			  
		} catch (SQLException e) {
			logger.error("Connection to MySQL database failed", e);
			throw  new WNGAdapterException("Connection to source failed");
		}
	}

	private void closeConnection() throws SQLException{
		if (con == null) return;
		// Restores autocommit before closing. con stays non-null afterwards, so isConnected relies
		// on isClosed to force a fresh connection on the next call.
		con.setAutoCommit(true);
		con.close();
	}
	
	private boolean isConnected() throws SQLException {

		// return false if con is absent
		if (con == null) return false;
		// return false if con is closed
		if (con.isClosed()) return false;

		return true;
	}

	/**
	 * Inserts and commits one row. Callers hold the lock on con, and a missing METADATA entry
	 * aborts before anything executes; the schema columns get nulls when there is no SCHEMA entry.
	 */
	private void createDatabaseEntry(Connection con, ResourceProperties<Entry> prop) throws SQLException, MetadataServiceException {

		PreparedStatement statement = null;
		
		
		String query = "insert into resource (" 
				+ RESOURCEURI+ "," 
				+ METADATAURI+ ","
				+ METADATATYPE+","
				+ SCHEMAURI+"," 
				+ SCHEMATYPE+") "
				+ "values(?, ?, ?, ?, ?)";

		try{
			statement = con.prepareStatement(query);

			// set resource uri
			statement.setString(1, prop.getResourceUri().toString());
			
			// get metadata entry
			Entry entry = prop.getEntry(METADATA);
			if (entry == null){
				logger.error("No metadata entry found.");
				throw new WNGAdapterException("No metadata entry found.");
			}
			
			// set metadata first entry
			statement.setString(2, entry.getUri().toString());
			statement.setString(3, entry.getType());
			
			// get schema entry
			entry = prop.getEntry(SCHEMA);
			
			if (entry!=null){
			// set schema entry
				statement.setString(4, entry.getUri().toString());
				statement.setString(5, entry.getType());
			}
			else{
				// set null values
				statement.setString(4, null);
				statement.setString(5, null);					
			}
		
			// create the metadata entry 
			int rows = statement.executeUpdate();
			// The commit happens here, so both createResourceMetadata and the update fallback
			// depend on it.
			con.commit();
			
			logger.info("Created rows for <"+prop.getResourceUri()+">: " + rows);
		}

		finally {
			if  (statement !=null) statement.close();
		}

	}
	
	/**
	 * Logs the message and always throws, so the constructor stops at the first failed check.
	 */
	private void setException(String message) {
		
		logger.error(message);
		throw new WNGAdapterException(message);
	}

}

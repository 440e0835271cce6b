/*
 * Reads the SQL connector's listings and files as HTML through the server: tables form
 * directories, and rows come in files named by id ranges. Setup adds sqlall, the same MySQL sample
 * database shown through SQLResourceViewAll, via the locator endpoint.
 */
package brinodex.adapter.server;

import static brinodex.adapter.server.TestServer.sendAs;
import static org.junit.Assert.*;

import java.net.http.HttpResponse;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import org.apache.camel.Exchange;
import org.apache.camel.impl.DefaultExchange;
import org.junit.BeforeClass;
import org.junit.Test;

import brinodex.adapter.connectors.sql.SQLResourceViewAll;
import brinodex.adapter.connectors.sql.mysql.MYSQLLocation;
import brinodex.adapter.core.Config;

/** The SQL connector on the sample tables of conf/sql/mysql-sample.sql and postgresql-sample.sql. */
public class SqlTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// the MySQL sample database once more, in the all view
		MYSQLLocation all = new MYSQLLocation("sqlall", "localhost", 3306, "sqlsample");
		// The view class is set before the location is posted, so sqlall lists one entries file
		// per table instead of range files.
		all.setView(SQLResourceViewAll.class);
		Exchange ex = new DefaultExchange(Config.getCamelContext());
		ex.getIn().setHeader("locator.method", "POST");
		ex.getIn().setHeader("locator.datasource.name", "sqlall");
		ex.getIn().setHeader("location", all);
		Config.getProducerTemplate().send("locator://brinodex", ex);
	}

	static String get(String path) throws Exception {
		HttpResponse<String> r = sendAs("alice", "alice-secret", "GET", "/webdav/" + path, null, "Accept", "text/html");
		// The body is the failure message, so a wrong status shows what the server answered.
		assertEquals(r.body(), 200, r.statusCode());
		return r.body();
	}

	@Test
	public void mysqlListsTablesAndRangeFilesAndGetsRows() throws Exception {
		String tables = get("mysql1/");
		assertTrue(tables, tables.contains(">customers<") && tables.contains(">readings<"));
		String files = get("mysql1/readings/");
		// The readings table is split into range files of up to 1000 ids, and the last file ends
		// at 1500.
		assertTrue(files, files.contains(">1-1000.xml<") && files.contains(">1001-1500.xml<"));
		String rows = get("mysql1/customers/1-3.xml");
		assertTrue(rows, rows.contains("<table name=\"customers\">") && rows.contains("<entry id=\"1\">")
				&& rows.contains("<name>Ada</name>") && rows.contains("<city>null</city>") && rows.contains("<name>Cleo</name>"));
	}

	@Test
	public void rangeFileHoldsItsPageOfEntriesInKeyOrder() throws Exception {
		String rows = get("mysql1/readings/1001-1500.xml").replaceAll(">\\s+<", "><");
		// Splitting on '<entry ' gives one piece more than there are entries, hence the minus one.
		// 1001 to 1500 is 500 entries, and id 1000 belongs to the previous file.
		assertEquals(500, rows.split("<entry ").length - 1);
		assertTrue(rows, rows.contains("<entry id=\"1001\"><id>1001</id><reading>10010</reading>"));
		assertFalse(rows, rows.contains("<id>1000</id>"));
	}

	@Test
	public void rangeFilesOfATableWithNoKeyNeitherRepeatNorSkipRows() throws Exception {
		String rows = get("postgresql1/events/1-1000.xml") + get("postgresql1/events/1001-2000.xml");
		// The two pages together must hold 2000 distinct ids, so no row appears in both and none
		// is lost.
		assertEquals(2000, Pattern.compile("<id>\\d+</id>").matcher(rows).results().map(MatchResult::group).distinct().count());
	}

	@Test
	public void postgresqlQuotesMixedCaseTableNames() throws Exception {
		// Customers resolves only if the name is quoted, because PostgreSQL folds unquoted
		// identifiers to lower case.
		assertTrue(get("postgresql1/").contains(">Customers<"));
		assertTrue(get("postgresql1/Customers/").contains(">1-3.xml<"));
		String rows = get("postgresql1/Customers/1-3.xml");
		assertTrue(rows, rows.contains("<table name=\"Customers\">") && rows.contains("<name>Bert</name>"));
	}

	@Test
	public void allViewHasOneFileOfAllEntries() throws Exception {
		assertTrue(get("sqlall/customers/").contains(">entries.xml<"));
		String rows = get("sqlall/customers/entries.xml");
		// In this view entries carry no id attribute, so counting '<entry>' finds the 3 sample
		// customers.
		assertEquals(3, rows.split("<entry>").length - 1);
	}

	@Test
	public void answersUnknownTablesBadFileNamesAndWrongPasswordsWithErrors() throws Exception {
		assertEquals(404, sendAs("alice", "alice-secret", "GET", "/webdav/mysql1/nosuchtable/", null).statusCode());
		assertEquals(404, sendAs("alice", "alice-secret", "GET", "/webdav/mysql1/nosuchtable/1-3.xml", null).statusCode());
		// rows.xml is under an existing table but matches no id range, and it is answered 500, not
		// 404.
		assertEquals(500, sendAs("alice", "alice-secret", "GET", "/webdav/mysql1/customers/rows.xml", null).statusCode());
		assertEquals(500, sendAs("bob", "bob-secret", "GET", "/webdav/mysql1/", null, "Accept", "text/html").statusCode());
	}
}

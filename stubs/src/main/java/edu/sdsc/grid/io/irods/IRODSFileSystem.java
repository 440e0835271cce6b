// Stand-in for the iRODS client library (not served on Maven Central): a connection to the grid, here the local
// folder named by the system property irods.root (default target/irods), which holds the grid paths
// (/zone/home/user/...) and the user metadata of them all in the file .irods-metadata. Users and passwords
// come from the system property irods.users ("user:password,..."; default rods:rods).
package edu.sdsc.grid.io.irods;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class IRODSFileSystem {

	final File root;
	private final File metadata;
	private boolean connected = true;

	/** Logs in; a user's home collection /zone/home/user is made on first login. */
	public IRODSFileSystem(IRODSAccount account) {
		if (!Arrays.asList(System.getProperty("irods.users", "rods:rods").split(","))
				.contains(account.user + ":" + account.password)) {
			throw new SecurityException("iRODS login refused for " + account.user);
		}
		root = new File(System.getProperty("irods.root", "target/irods"));
		new File(root, account.zone + "/home/" + account.user).mkdirs();
		metadata = new File(root, ".irods-metadata");
	}

	public boolean isConnected() {
		return connected;
	}

	public void close() throws IOException {
		connected = false;
	}

	/**
	 * The stored metadata rows {path, name, value, unit}, after change (when not null) has been applied to
	 * them and saved.
	 */
	List<String[]> metadata(Consumer<List<String[]>> change) throws IOException {
		synchronized (IRODSFileSystem.class) {
			List<String[]> rows = new ArrayList<>();
			if (metadata.exists()) {
				for (String line : Files.readAllLines(metadata.toPath(), UTF_8)) {
					rows.add(Stream.of(line.split(" ", -1)).map(f -> URLDecoder.decode(f, UTF_8)).toArray(String[]::new));
				}
			}
			if (change != null) {
				change.accept(rows);
				metadata.getParentFile().mkdirs();
				Files.write(metadata.toPath(), rows.stream().map(r -> Stream.of(r)
						.map(f -> URLEncoder.encode(f, UTF_8)).collect(Collectors.joining(" "))).toList(), UTF_8);
			}
			return rows;
		}
	}
}

// Stand-in for the UNICORE grid client library (the version the code calls is not served on Maven Central, nor is a grid server had here):
// a storage client whose storage is the local folder that the endpoint URL names (file:PATH, PATH absolute or
// relative to the working directory; made when missing).
package de.fzj.unicore.uas.client;

import eu.unicore.security.util.client.IClientProperties;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import org.unigrids.services.atomic.types.GridFileType;
import org.unigrids.services.atomic.types.ProtocolType;
import org.w3.x2005.x08.addressing.EndpointReferenceType;

public class StorageClient {
	private final Path root;

	public StorageClient(EndpointReferenceType epr, IClientProperties sp) throws Exception {
		String url = epr.getAddress().getStringValue();
		if (!url.startsWith("file:")) throw new IOException("Not a storage endpoint: " + url);
		if ("true".equals(sp.getProperty("unicore.wsrflite.ssl"))) { // the client's keystore must open
			try (InputStream in = Files.newInputStream(Paths.get(sp.getProperty("unicore.wsrflite.ssl.keystore")))) {
				KeyStore.getInstance(sp.getProperty("unicore.wsrflite.ssl.keytype")).load(in, sp.getProperty("unicore.wsrflite.ssl.keypass").toCharArray());
			}
		}
		root = Files.createDirectories(Paths.get(url.substring(5))).toAbsolutePath().normalize();
	}

	/** The local file of a storage path ("/" is the storage's root). */
	private Path file(String path) throws FileNotFoundException {
		Path p = root.resolve(path.replaceFirst("^/+", "")).normalize();
		if (!p.startsWith(root)) throw new FileNotFoundException(path);
		return p;
	}

	private Path existing(String path) throws FileNotFoundException {
		Path p = file(path);
		if (!Files.isRegularFile(p)) throw new FileNotFoundException(path);
		return p;
	}

	public GridFileType listProperties(String path) throws IOException {
		Path p = file(path);
		if (!Files.exists(p)) throw new FileNotFoundException(path);
		Calendar modified = Calendar.getInstance();
		modified.setTimeInMillis(Files.getLastModifiedTime(p).toMillis());
		boolean dir = Files.isDirectory(p);
		return new GridFileType("/" + root.relativize(p).toString(), dir, dir ? 0 : Files.size(p), modified);
	}

	public GridFileType[] listDirectory(String path) throws IOException {
		List<GridFileType> l = new ArrayList<>();
		try (DirectoryStream<Path> d = Files.newDirectoryStream(file(path))) {
			for (Path p : d) l.add(listProperties(root.relativize(p).toString()));
		}
		return l.toArray(new GridFileType[0]);
	}

	public void createDirectory(String path) throws IOException {
		Files.createDirectory(file(path));
	}

	/** Deletes a file, or a folder with all it holds. */
	public void delete(String path) throws IOException {
		try (Stream<Path> s = Files.walk(file(path))) {
			for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
		}
	}

	public void copy(String source, String target) throws IOException {
		Files.copy(existing(source), file(target));
	}

	public RByteIOClient getExport(String path) throws IOException {
		return new RByteIOClient(existing(path));
	}

	/** The transfer is a local file copy whatever the protocols asked for. */
	public FileTransferClient getExport(String path, ProtocolType.Enum[] protocols) throws IOException {
		return new FileTransferClient(existing(path));
	}

	public FileTransferClient getImport(String path, ProtocolType.Enum[] protocols) throws IOException {
		return new FileTransferClient(file(path));
	}
}

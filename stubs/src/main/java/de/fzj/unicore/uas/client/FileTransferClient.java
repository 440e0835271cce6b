// Stand-in for the UNICORE grid client library (the version the code calls is not served on Maven Central, nor is a grid server had here):
// a file transfer from or to a file of the local storage.
package de.fzj.unicore.uas.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class FileTransferClient {
	protected final Path file;

	FileTransferClient(Path file) {
		this.file = file;
	}

	public void readAllData(OutputStream out) throws IOException {
		Files.copy(file, out);
	}

	public void writeAllData(InputStream in) throws IOException {
		Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
	}

	public void destroy() {
	}
}

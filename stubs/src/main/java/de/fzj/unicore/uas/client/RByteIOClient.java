// Stand-in for the UNICORE grid client library (the version the code calls is not served on Maven Central, nor is a grid server had here):
// random-access reads of a file of the local storage.
package de.fzj.unicore.uas.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;

public class RByteIOClient extends FileTransferClient {
	RByteIOClient(Path file) {
		super(file);
	}

	/** numBlocks blocks of up to blockSize bytes, the first at start, each next one stride bytes further. */
	public byte[] read(long start, long numBlocks, long blockSize, long stride) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (RandomAccessFile f = new RandomAccessFile(file.toFile(), "r")) {
			byte[] b = new byte[(int) blockSize];
			for (long i = 0; i < numBlocks; i++) {
				f.seek(start + i * stride);
				int n = f.read(b);
				if (n > 0) out.write(b, 0, n);
			}
		}
		return out.toByteArray();
	}
}

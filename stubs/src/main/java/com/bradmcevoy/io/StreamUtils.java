// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): stream copying.
package com.bradmcevoy.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	public static long readTo(InputStream in, OutputStream out, boolean closeIn, boolean closeOut) throws IOException {
		try {
			return in.transferTo(out);
		} finally {
			if (closeIn) in.close();
			if (closeOut) out.close();
		}
	}
}

/*
 * Contract for building a Location from the contents of an input stream.
 */
package brinodex.adapter.locator;

import java.io.InputStream;

public interface LocationBuilder
{
	public Location build(InputStream is);
}

package brinodex.adapter.core.milton;

import com.bradmcevoy.http.values.ValueWriters;
import com.bradmcevoy.http.webdav.PropFindXmlGenerator;

/**
 * PROPFIND response writer of the adapter; its ValueWriters decide how user-defined properties are written.
 */
public class WNGPropFindXmlGenerator extends PropFindXmlGenerator {

	public WNGPropFindXmlGenerator(ValueWriters valueWriters) {
		super(valueWriters);
	}
}

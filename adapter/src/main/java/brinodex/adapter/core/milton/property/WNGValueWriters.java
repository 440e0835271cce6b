package brinodex.adapter.core.milton.property;

import com.bradmcevoy.http.values.ValueWriter;
import com.bradmcevoy.http.values.ValueWriters;

import java.util.ArrayList;

/**
 * The default value writers, preceded by the writer for WNGString properties
 */
public class WNGValueWriters extends ValueWriters {

	public WNGValueWriters() {
		super(new ArrayList<ValueWriter>() {
			private static final long serialVersionUID = 1L;

			{
				// Listed first so WNGString values are claimed before any default writer sees
				// them.
				add(new WNGStringValueWriter());
				addAll(new ValueWriters().getValueWriters());
			}
		});
	}
}

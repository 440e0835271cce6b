// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): a source of extra WebDAV properties.
package com.bradmcevoy.property;

import com.bradmcevoy.http.Resource;
import java.util.List;
import javax.xml.namespace.QName;

public interface PropertySource {
	enum PropertyAccessibility { UNKNOWN, READ_ONLY, WRITABLE }

	class PropertyMetaData {
		public static final PropertyMetaData UNKNOWN = new PropertyMetaData(PropertyAccessibility.UNKNOWN, null);
		private final PropertyAccessibility accessibility;

		/**
		 * This stub drops valueType; milton's PropertyMetaData keeps it and returns it from
		 * getValueType.
		 */
		public PropertyMetaData(PropertyAccessibility accessibility, Class valueType) {
			this.accessibility = accessibility;
		}

		public boolean isUnknown() { return accessibility == PropertyAccessibility.UNKNOWN; }
	}

	Object getProperty(QName name, Resource resource);
	void setProperty(QName name, Object value, Resource resource);
	PropertyMetaData getPropertyMetaData(QName name, Resource resource);
	void clearProperty(QName name, Resource resource);
	List<QName> getAllPropertyNames(Resource resource);
}

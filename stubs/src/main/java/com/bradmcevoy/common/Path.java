// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): a slash-separated path.
package com.bradmcevoy.common;

public class Path {
	private final Path parent;
	private final String name;

	private Path(Path parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	public static Path path(String s) {
		Path p = new Path(null, null);
		for (String part : s.split("/"))
			if (!part.isEmpty()) p = new Path(p, part);
		return p;
	}

	public boolean isRoot() { return parent == null; }
	public Path getParent() { return parent; }
	public String getName() { return name; }

	public String toPath() {
		return isRoot() ? "" : parent.toPath() + "/" + name;
	}

	@Override
	public String toString() {
		return isRoot() ? "/" : toPath();
	}
}

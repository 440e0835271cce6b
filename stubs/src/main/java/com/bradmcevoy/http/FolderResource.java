// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): a folder supporting all the methods.
package com.bradmcevoy.http;

public interface FolderResource extends MakeCollectionableResource, PutableResource, CopyableResource,
		DeletableResource, MoveableResource, PropFindableResource, GetableResource {
}

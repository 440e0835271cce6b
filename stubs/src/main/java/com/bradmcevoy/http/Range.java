// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): a byte range of a GET; the engine sends whole content (null range).
package com.bradmcevoy.http;

public class Range {
}

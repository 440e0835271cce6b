package edu.miridex.srb.util;

import edu.sdsc.grid.io.srb.SRBFile;
import edu.sdsc.grid.io.srb.SRBFileSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SrbUtil {

	/**
	 * Full paths of the collections in dir; none if dir does not exist.
	 */
	public static List<String> listDirectoriesInDirectory(SRBFileSystem sfs, String dir) throws IOException {
		List<String> dirs = new ArrayList<String>();
		for (SRBFile f : list(sfs, dir)) {
			if (f.isDirectory()) dirs.add(f.getAbsolutePath());
		}
		return dirs;
	}

	/**
	 * Names of the files in dir mapped to their checksums; empty if dir does not exist.
	 */
	public static Map<String, String> listFilesAndChecksumsInDirectory(SRBFileSystem sfs, String dir) throws IOException {
		Map<String, String> files = new HashMap<String, String>();
		for (SRBFile f : list(sfs, dir)) {
			if (f.isFile()) files.put(f.getName(), f.checksum());
		}
		return files;
	}

	private static List<SRBFile> list(SRBFileSystem sfs, String dir) {
		List<SRBFile> files = new ArrayList<SRBFile>();
		String[] names = new SRBFile(sfs, dir).list();
		if (names != null) {
			String prefix = dir.endsWith(SRBFile.PATH_SEPARATOR) ? dir : dir + SRBFile.PATH_SEPARATOR;
			for (String name : names) files.add(new SRBFile(sfs, prefix + name));
		}
		return files;
	}
}

// Stand-in for the iRODS client library (not served on Maven Central): a data object or collection at a grid path,
// kept at the same path under the IRODSFileSystem's local folder.
package edu.sdsc.grid.io.irods;

import edu.sdsc.grid.io.GeneralFile;
import edu.sdsc.grid.io.MetaDataCondition;
import edu.sdsc.grid.io.MetaDataRecordList;
import edu.sdsc.grid.io.MetaDataSelect;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

public class IRODSFile extends GeneralFile {

	private static final String[] COLUMNS = { "attribute", "value", "units" };
	private final IRODSFileSystem fs;
	final File local;

	public IRODSFile(IRODSFileSystem fs, String path) {
		super(path);
		this.fs = fs;
		local = new File(fs.root, this.path);
	}

	public IRODSFile(IRODSFileSystem fs, String parent, String child) {
		this(fs, parent + "/" + child);
	}

	public IRODSFile(IRODSFile parent, String child) {
		this(parent.fs, parent.path + "/" + child);
	}

	public boolean isFile() {
		return local.isFile();
	}

	@Override
	public boolean isDirectory() {
		return local.isDirectory();
	}

	public boolean mkdir() {
		return local.mkdir();
	}

	public boolean createNewFile() throws IOException {
		return local.createNewFile();
	}

	/** The collection's entries by name; none for a data object. */
	public GeneralFile[] listFiles() {
		String[] names = local.list();
		if (names == null) return new GeneralFile[0];
		Arrays.sort(names);
		GeneralFile[] files = new GeneralFile[names.length];
		for (int i = 0; i < names.length; i++) files[i] = new IRODSFile(this, names[i]);
		return files;
	}

	/** Deletes the data object, or the collection with all it holds, and their metadata. */
	public boolean delete(boolean force) {
		if (!local.exists()) return false;
		try (Stream<Path> s = Files.walk(local.toPath())) {
			for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
			fs.metadata(rows -> rows.removeIf(r -> r[0].equals(path) || r[0].startsWith(path + "/")));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Copies the data object, or the collection with all it holds, to dest (which must not exist yet). */
	public void copyTo(IRODSFile dest) throws IOException {
		Path from = local.toPath(), to = dest.local.toPath();
		try (Stream<Path> s = Files.walk(from)) {
			for (Path p : s.toList()) Files.copy(p, to.resolve(from.relativize(p)));
		}
	}

	@Override
	public String firstQueryResult(String field) throws IOException {
		BasicFileAttributes a = Files.readAttributes(local.toPath(), BasicFileAttributes.class);
		return String.valueOf(switch (field) {
		case "file size" -> a.size();
		case "file creation date", "Directory Time created (Unix Time)" -> a.creationTime().to(TimeUnit.SECONDS);
		case "file modification date", "Directory Time last modified (Unix Time)" -> a.lastModifiedTime().to(TimeUnit.SECONDS);
		default -> throw new IOException("Unknown attribute <" + field + ">");
		});
	}

	/** The user metadata column (0 name, 1 value, 2 unit) a field names, for data objects or collections. */
	private int column(String field) throws IOException {
		for (int i = 0; i < COLUMNS.length; i++) {
			if (field.equals("Definable metadata " + COLUMNS[i] + " name for " + (isDirectory() ? "collections" : "files"))) return i;
		}
		throw new IOException("Unknown metadata field <" + field + "> for " + path);
	}

	public MetaDataRecordList[] query(MetaDataSelect[] selects) throws IOException {
		return query(new MetaDataCondition[0], selects);
	}

	/** The user metadata rows of this file that meet all conditions, with the selected columns. */
	public MetaDataRecordList[] query(MetaDataCondition[] conditions, MetaDataSelect[] selects) throws IOException {
		List<MetaDataRecordList> found = new ArrayList<>();
		rows: for (String[] r : fs.metadata(null)) {
			if (!r[0].equals(path)) continue;
			for (MetaDataCondition c : conditions) {
				if (!r[1 + column(c.fieldName)].equals(c.value)) continue rows;
			}
			String[] values = new String[selects.length];
			for (int i = 0; i < selects.length; i++) values[i] = r[1 + column(selects[i].getFieldName())];
			found.add(new MetaDataRecordList(values));
		}
		return found.toArray(new MetaDataRecordList[0]);
	}

	/** Adds the user metadata {name, value, unit} unless this file has it already. */
	public void modifyMetaData(String[] avu) throws IOException {
		String[] row = row(avu);
		fs.metadata(rows -> {
			if (rows.stream().noneMatch(r -> Arrays.equals(r, row))) rows.add(row);
		});
	}

	/** Removes the user metadata {name, value, unit}. */
	public void deleteMetaData(String[] avu) throws IOException {
		String[] row = row(avu);
		fs.metadata(rows -> rows.removeIf(r -> Arrays.equals(r, row)));
	}

	private String[] row(String[] avu) throws IOException {
		if (!local.exists()) throw new IOException("No such file " + path);
		if (avu[0] == null || avu[0].isEmpty() || avu[1] == null || avu[1].isEmpty()) {
			throw new IOException("Metadata needs a name and a value");
		}
		return new String[] { path, avu[0], avu[1], avu[2] == null ? "" : avu[2] };
	}
}

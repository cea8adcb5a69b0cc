package RenleZo;

import java.io.File;
import java.io.FilenameFilter;

/**
 * This class represents a directory filter.
 * 
 * 
 */
class DirectoryFilter implements FilenameFilter {
	/**
	 * Used when the no-argument constructor is called.
	 */
	private String pattern = "*";

	/**
	 * Constructor.
	 */
	public DirectoryFilter() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param pattern
	 */
	public DirectoryFilter(String pattern) {
		this();
		this.pattern = pattern;
	}

	/**
	 * @see FilenameFilter#accept(java.io.File,
	 *      String)
	 */
	@Override
	public boolean accept(File dir, String name) {
		File file = new File(dir.getAbsolutePath(), name);
		// Only directories pass, and the wildcard is matched against the bare name, not the path.
		return file.isDirectory() && WildcardMatcher.matches(name, pattern);
	}
}

package com.beldano.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The side of an AbstractFileSystemView that talks to the real, usually remote, file system.
 * The caller supplies a subclass; AbstractFileSystem turns every AbstractFile operation into
 * calls of the abstract methods below.
 *
 * <p>Paths arrive '/'-separated, as AbstractFileSystem.remoteNormalize gives them. An attribute
 * string is a row of positional words separated by spaces: "exists", "file" or "directory",
 * "hidden", "readable", "writable", the modification time in seconds and the length in bytes,
 * as in "exists file visible readable writable 1700000000 42". Any other word in a position
 * leaves that flag false. It is never null or blank: a missing path answers e.g. "missing".
 * Where a method takes a <code>StringBuffer</code>, the attribute string of the path after the
 * operation is appended to it.
 */
public abstract class ConcreteFileSystem {

    /**
     * AbstractFile objects already made, keyed by their normalized path.
     */
    private Hashtable fileCache = new Hashtable();

    /**
     * Returns the file object made earlier for this normalized path, or null.
     */
    AbstractFile getCachedFile(String path) {
        return (AbstractFile) fileCache.get(path);
    }

    /**
     * Keeps the file object for this normalized path, so one path gives one AbstractFile.
     */
    void cacheFile(String path, AbstractFile file) {
        fileCache.put(path, file);
    }

    /**
     * Returns the name separator of the file system; its first character is used.
     */
    public abstract String getDirSep();

    /**
     * Returns true if names that differ only in letter case name different files.
     */
    public abstract boolean getIsCaseSensitive();

    /**
     * Returns the name under which a file chooser shows the file.
     */
    public abstract String getSystemDisplayName(AbstractFile f);

    /**
     * Returns the path of the home directory, or null, and appends its attribute string.
     */
    public abstract String getHomeDirectory(StringBuffer attribs);

    /**
     * Returns the path of the temporary directory, or null.
     */
    public abstract String getTempDir();

    /**
     * Returns the path with the letter case the file system stores for it. The path comes in
     * the file system's own separator form.
     */
    public abstract String getPathCaseSensitive(String path);

    /**
     * Returns the canonical form of the path.
     *
     * @exception IOException If the path has no canonical form
     */
    public abstract String canonicalize(String path) throws IOException;

    /**
     * Returns the canonical form of the path and appends its attribute string.
     *
     * @exception IOException If the path has no canonical form
     */
    public abstract String canonicalize(String path, StringBuffer attribs) throws IOException;

    /**
     * Returns the attribute string of the path.
     */
    public abstract String getAttributes(String path);

    /**
     * Returns the root paths, never null, and adds an attribute string for each to attributes,
     * in the same order.
     */
    public abstract String[] getRoots(ArrayList attributes);

    /**
     * Returns the names in the directory, never null, and adds an attribute string for each to
     * attributes, in the same order.
     */
    public abstract String[] getFiles(String path, ArrayList attributes);

    /**
     * Creates an empty file if and only if none exists under the path.
     *
     * @return true if the file was created
     * @exception IOException If an I/O error occurred
     */
    public abstract boolean createFileExclusively(String path, StringBuffer attribs)
        throws IOException;

    /**
     * Creates the directory.
     *
     * @return true if it was created
     */
    public abstract boolean createDirectory(String path, StringBuffer attribs);

    /**
     * Deletes the file or empty directory.
     *
     * @return the attribute string of the path afterwards, or null if it failed
     */
    public abstract String delete(String path);

    /**
     * Asks for the file or directory to be deleted when the file system's session ends.
     *
     * @return the attribute string of the path, or null if the request failed
     */
    public abstract String deleteOnExit(String path);

    /**
     * Renames from to to, and adds two attribute strings to attributes: the source's, then the
     * destination's, both after the operation.
     *
     * @return true if it was renamed
     */
    public abstract boolean rename(String from, String to, ArrayList attributes);

    /**
     * Sets the modification time, in milliseconds since the epoch.
     *
     * @return true if it was set
     */
    public abstract boolean setLastModifiedTime(String path, long time, StringBuffer attribs);

    /**
     * Marks the file or directory so that only reads are allowed.
     *
     * @return true if it was marked
     */
    public abstract boolean setReadOnly(String path, StringBuffer attribs);
}

package com.beldano.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Abstract representation of file and directory pathnames.
 *
 */

public class AbstractFile extends File {
    /**
     * AbstractFile is a File whose path rules and attributes come from an AbstractFileSystem
     * rather than the local disk. These codes record whether isDirectory or isFile has already
     * been decided for this instance.
     */
    private final int      TYPE_UNKNOWN   = 0;
    private final int      TYPE_FILE      = 1;
    private final int      TYPE_DIRECTORY = 2;

    /**
     * Every path and attribute operation below is delegated to this file system.
     */
    private AbstractFileSystem afs;

    AbstractFileSystem getFileSystem() {
        return afs;
    }

    /**
     * This abstract pathname's normalized pathname string.  A normalized
     * pathname string uses the default name-separator character, can not contain 
     * any duplicate or redundant separators, and has a leading root component,
     * if indicated.
     *
     * @serial
     */
    private String path = null;
    /**
     * Filled on the first getCanonicalPath call and never cleared, so it keeps its first value for
     * the life of the instance.
     */
    private String canonicalPath = null;
    /**
     * Once set to TYPE_FILE or TYPE_DIRECTORY it is never reset here, so refreshing the attribute
     * cache does not change later isDirectory or isFile answers.
     */
    private int fileType = TYPE_UNKNOWN;
    
    /**
     * The length of this abstract pathname's prefix, or zero if it does not
     * contain a prefix.
     *
     * @serial
     */
    private transient int prefixLength;

    int getPrefixLen () {
        return prefixLength;
    }

    
    /* -- Constructors -- */

    /**
     * Creates a new <code>AbstractFile</code> instance from a pathname string.
     *
     * @param afs
     * 			The AbstractFileSystem to use.
     *
     * @param pathname
     *          The complete path in form of a string.
     *          
     * @exception  NullPointerException
     *		   If the <code>pathname</code> argument is <code>null</code>
     */
    public AbstractFile(AbstractFileSystem afs, String pathname) {

        // Java requires the super call first, so the null check can only follow it. The path and
        // prefix kept in this class, not File's own, are what every accessor here reads.
        super( pathname);
        if (pathname == null) {
            throw new NullPointerException();
        }
        this.afs = afs;
        // The prefix length is taken from the normalized string, because normalization can add a
        // separator after a drive prefix.
        path = afs.normalize(pathname);
        prefixLength = afs.prefixLength(path);
    }

    
    /**
     * Creates a new <code>AbstractFile</code> instance from a parent pathname string
     * and a child pathname string.
     *
	 * @param afs
	 * 			The AbstractFileSystem to use.
	 *
     * @param parent
     *          The parent pathname string
     *
     * @param child
     *          The child pathname string
     * 
     * @exception  NullPointerException
     * 		   If the <code>child</code> argument is <code>null</code>
     */
    public AbstractFile( AbstractFileSystem afs, String parent, String child) {

        // File(String, String) accepts a null parent, so only the child needs checking.
        super( parent, child);
        if (child == null) {
            throw new NullPointerException();
        }
        this.afs = afs;
        if (parent != null) {
            // With an empty parent, a child that has its own prefix (such as "C:\x" or "/x") is
            // used alone. Otherwise it is placed under the default parent; with slash '/', "docs"
            // becomes "/docs".
            if (parent.equals("")) {
                int len = afs.prefixLength(child);
                if (len > 0) {
                	path = afs.normalize(child);
                }
                else {
                    path = afs.resolve(afs.getDefaultParent(), afs.normalize(child));
                }
            } else 
                path = afs.resolve(afs.normalize(parent), afs.normalize(child));
        } else 
            path = afs.normalize(child);

        prefixLength = afs.prefixLength(path);
    }

    /**
     * Creates a new <code>AbstractFile</code> instance from a parent abstract 
     * pathname and a child pathname string.
     *
     * <p> If <code>parent</code> is <code>null</code> then the new
     * <code>AbstractFile</code> instance is created from the given
     * <code>child</code> pathname string alone.
     *
     * <p> Otherwise the <code>parent</code> abstract pathname is taken to
     * denote a directory, and the <code>child</code> pathname string is taken 
     * to denote either a directory or a file.  If <code>parent</code> is the empty 
     * abstract pathname then the new <code>AbstractFile</code> instance is created 
     * by converting <code>child</code> into an abstract pathname and
     * resolving the result against the default parent directory.
     * Otherwise the child is resolved against the parent.
     *
     * @param afs
     * 			The AbstractFileSystem to use.
     *
     * @param parent
     *          The parent abstract pathname
     *
     * @param child
     *          The child pathname string
     * 
     * @exception  NullPointerException
     *             If <code>child</code> is <code>null</code>
     */

    public AbstractFile(AbstractFileSystem afs, File parent, String child) {

        // A null parent falls through to the child-only branch of the string constructor.
        this(afs, (parent != null ? parent.getPath() : null), child);

    }
    
    
    /* -- Path-component accessors -- */


    /**
     * Returns the name of the file or directory denoted by this abstract
     * pathname.  This is just the last name in the pathname's name 
     * sequence.
     *
     * @return  The name of the file or directory denoted by this abstract
     *          pathname, or the empty string if this pathname's name sequence
     *          is empty
     */
    public String getName() {
        // Splits on the file system's separator, which path holds. A separator inside the prefix
        // yields the text after the prefix, so "C:\" gives "".
        int index = path.lastIndexOf(afs.getSeparator());
        if (index < prefixLength) return path.substring(prefixLength);
        return path.substring(index + 1);
    }


    /**
     * Returns the pathname string of this abstract pathname's parent,
     * or <code>null</code> if this pathname does not name a parent
     *
     * @return  The pathname string of the parent directory named by this
     *          abstract pathname, or <code>null</code> if this pathname
     *          does not name a parent
     */
    public String getParent() {
        // Example with slash '\\': "C:\dir" has prefix length 3 and its last separator at index 2,
        // so the parent is "C:\". "C:\" itself has nothing past its prefix and gives null.
        int index = path.lastIndexOf(afs.getSeparator());
        if (index < prefixLength) {
            if ((prefixLength > 0) && (path.length() > prefixLength))
                return path.substring(0, prefixLength);
            return null;
        }
        return path.substring(0, index);
    }

    
    /**
     * Returns the abstract pathname of this abstract pathname's parent,
     * or <code>null</code> if this pathname does not name a parent
     *
     * @return  The abstract pathname of the parent directory named by this
     *          abstract pathname, or <code>null</code> if this pathname
     *          does not name a parent
     */

    public File getParentFile() {
        String p = this.getParent();
        if (p == null) return null;
        // Goes through the file system's cache, so the same parent path yields the same instance.
        return afs.createFileObject(p);
    }


    /**
     * Converts this abstract pathname into a pathname string.  The resulting
     * string uses the default name-separator character to separate the names
     * in the name sequence.
     *
     * @return  The string form of this abstract pathname
     */
    public String getPath() {
        return path;
    }

    
    /**
     * Tests whether this abstract pathname is absolute, i.e. whether it
     * has a prefix.
     * 
     * @return  <code>true</code> if this abstract pathname is absolute,
     *          <code>false</code> otherwise
     */
    public boolean isAbsolute() {
        // Absolute means a nonzero prefix: a drive such as "C:" or a leading separator. "docs" is
        // relative.
        return afs.isAbsolute(this);
    }


    /**
     * Returns the absolute pathname string of this abstract pathname.
     *
     * <p> If this abstract pathname is already absolute, then the pathname
     * string is returned as if by the {@link #getPath()} method.  Otherwise
     * this pathname is resolved against the home directory of the
     * file system.
     *
     * @return  The absolute pathname string denoting the same file or
     *          directory as this abstract pathname
     *          
     */
    public String getAbsolutePath() {
        // Relative paths are joined to the file system's home directory, which is looked up on
        // each call.
        return afs.resolve(this);
    }
    
    /**
     * Returns the absolute form of this abstract pathname.
     *
     * @return  The absolute abstract pathname denoting the same file or
     *          directory as this abstract pathname
     */
    public File getAbsoluteFile() {
        return afs.createFileObject(this.getAbsolutePath());
    }

    
    /**
     * Returns the canonical pathname string of this abstract pathname.
     *
     * <p> A canonical pathname is both absolute and unique.  This method first
     * converts this pathname to absolute form if necessary, as if by invoking
     * the {@link #getAbsolutePath} method, and then maps it to its unique form.
     * The result is cached.
     *
     * @return  The canonical pathname string denoting the same file or
     *          directory as this abstract pathname
     *          
     * @exception  IOException
     *               If an I/O error occurs, which is possible because the
     *               construction of the canonical pathname may require
     *               filesystem queries
     */
    public String getCanonicalPath() throws IOException {
        // afs.getCanonicalPath throws nothing, so this caches whatever it returns on the first
        // call.
        if ((canonicalPath == null) && (path != null)) {
            canonicalPath = afs.getCanonicalPath(this);
        }
        return canonicalPath;
    }


    /**
     * Returns the canonical form of this abstract pathname.
     *
     * @return  The canonical pathname string denoting the same file or
     *          directory as this abstract pathname
     *          
     * @exception  IOException
     *               If an I/O error occurs, which is possible because the
     *               construction of the canonical pathname may require
     *               filesystem queries
     *
     */
    public File getCanonicalFile() throws IOException {
        return afs.createFileObject(this.getCanonicalPath());
    }


    
    /* -- Attribute accessors -- */
    

    /**
     * Tests whether the application can read the file denoted by this
     * abstract pathname.
     *
     * @return  <code>true</code> if and only if the file specified by this
     *          abstract pathname exists <em>and</em> can be read by the
     *          application, <code>false</code> otherwise
     */
    public boolean canRead() {
        // Read and write permission come from the cached attribute record and may cause a query to
        // the underlying file system.
        return afs.checkAccess(this, false);
    }


    /**
     * Tests whether the application can modify the file denoted by this
     * abstract pathname.
     *
     * @return  <code>true</code> if and only if the file system actually
     *          contains a file denoted by this abstract pathname <em>and</em>
     *          the application is allowed to write to the file;
     *          <code>false</code> otherwise.
     */
    public boolean canWrite() {
        return afs.checkAccess(this, true);
    }


    /**
     * Tests whether the file or directory denoted by this abstract pathname
     * exists.
     *
     * @return  <code>true</code> if and only if the file or directory denoted
     *          by this abstract pathname exists; <code>false</code> otherwise
     */
    public boolean exists() {
        return ((afs.getBooleanAttributes(this) & afs.BA_EXISTS) != 0);
    }


    /**
     * Tests whether the file denoted by this abstract pathname is a
     * directory.
     *
     * @return <code>true</code> if and only if the file denoted by this
     *          abstract pathname exists <em>and</em> is a directory;
     *          <code>false</code> otherwise
     */
    public boolean isDirectory() {
        // A type is recorded only when the attributes say directory or regular file, so a path
        // that is neither, such as a missing one, is looked up again on the next call.
        if (fileType == TYPE_UNKNOWN) {
            int attributes = afs.getBooleanAttributes(this);
            if ((attributes & afs.BA_DIRECTORY) != 0)
                fileType = TYPE_DIRECTORY;
            else if ((attributes & afs.BA_REGULAR) != 0)
                fileType = TYPE_FILE;
        }
        return (fileType == TYPE_DIRECTORY);
    }


    /**
     * Tests whether the file denoted by this abstract pathname is a
     * normal file.  A file is <em>normal</em> if it is not a directory as
     * defined by the {@link #isDirectory()} method.
     *
     * @return  <code>true</code> if and only if the file denoted by this
     *          abstract pathname exists <em>and</em> is a normal file;
     *          <code>false</code> otherwise
     *
     */
    public boolean isFile() {
        // The mirror case: a type is recorded only for a regular file or a directory.
        if (fileType == TYPE_UNKNOWN) {
            int attributes = afs.getBooleanAttributes(this);
            if ((attributes & afs.BA_REGULAR) != 0)
                fileType = TYPE_FILE;
            else if ((attributes & afs.BA_DIRECTORY) != 0)
                fileType = TYPE_DIRECTORY;
        }
        return (fileType == TYPE_FILE);
   }


    /**
     * Tests whether the file denoted by this abstract pathname is a hidden
     * file.
     *
     * @return  <code>true</code> if and only if the file denoted by this
     *          abstract pathname exists <em>and</em> is hidden
     */
    public boolean isHidden() {
    	return ((afs.getBooleanAttributes(this) & afs.BA_HIDDEN) != 0);
    }


    /**
     * Returns the time that the file denoted by this abstract pathname was
     * last modified.
     *
     * @return  A <code>long</code> value representing the time the file was
     *          last modified, measured in milliseconds since the epoch
     *          (00:00:00 GMT, January 1, 1970), or <code>0L</code> if the
     *          time is not known
     */
    public long lastModified() {
        return afs.getLastModifiedTime(this);
    }


    /**
     * Returns the length of the file denoted by this abstract pathname.
     * The return value is unspecified if this pathname denotes a directory.
     *
     * @return  The length, in bytes, of the file denoted by this abstract
     *          pathname, or <code>0L</code> if the length is not known.
     */
    public long length() {
        return afs.getLength(this);
    }


    
    /* -- File operations -- */


    /**
     * Creates a new, empty file named by this abstract pathname if
     * and only if a file with this name does not yet exist.
     *
     * @return <code>true</code> if the named file does not exist and was
     *          successfully created;
     *          <code>false</code> if the named file already exists
     *
     * @exception  IOException
     *             If an I/O error occurred
     *
     */
    public boolean createNewFile() throws IOException {
            // Passes the normalized path string rather than this object.
            return afs.createFileExclusively(path);
    }


    /**
     * Deletes the file or directory denoted by this abstract pathname.
     *
     * @return  <code>true</code> if and only if the file or directory is
     *          successfully deleted; <code>false</code> otherwise
     *
     */
    public boolean delete() {
        return afs.delete(this);
    }


    /**
     * Requests that the file or directory denoted by this abstract
     * pathname be deleted on exit.
     */
    public void deleteOnExit() {
        afs.deleteOnExit(this);
    }


    /**
     * Returns an array of strings naming the files and directories in the
     * directory denoted by this abstract pathname.  Each string is a file
     * name rather than a complete path.
     *
     * <p> There is no guarantee that the name strings in the resulting array
     * will appear in any specific order; they are not, in particular,
     * guaranteed to appear in alphabetical order.
     *
     * @return  An array of strings naming the files and directories in the
     *          directory denoted by this abstract pathname.
     *
     */
    public String[] list() {
        return afs.list(this);
    }
    

    /**
     * Returns an array of abstract pathnames denoting the files in the
     * directory denoted by this abstract pathname.
     *
     * <p> If {@link #list()} returns <code>null</code>, then this
     * method returns <code>null</code>.  Otherwise an array of abstract
     * pathnames is returned, one for each name returned by {@link #list()},
     * each created by the file system from this directory and that name.
     *
     * <p> There is no guarantee that the name strings in the resulting array
     * will appear in any specific order; they are not, in particular,
     * guaranteed to appear in alphabetical order.
     *
     * @return  An array of abstract pathnames denoting the files and
     *          directories in the directory denoted by this abstract pathname,
     *          or <code>null</code>.
     * 
     */

    public File[] listFiles() {
        // Each entry is built from this directory's canonical path plus the name, so entries come
        // from the shared cache.
        String[] ss = list();
        if (ss == null) return null;
        int n = ss.length;
        File[] fs = new File[n];
        for (int i = 0; i < n; i++) {
            fs[i] = afs.createFileObject(this, ss[i]);
        }
        return fs;
    }

    /**
     * Returns an array of abstract pathnames denoting the files and
     * directories in the directory denoted by this abstract pathname that
     * satisfy the specified filter.  The behavior of this method is the same
     * as that of the {@link #listFiles()} method, except that the pathnames in
     * the returned array must satisfy the filter.  If the given
     * <code>filter</code> is <code>null</code> then all pathnames are
     * accepted.  Otherwise, a pathname satisfies the filter if and only if the
     * value <code>true</code> results when the {@link
     * FilenameFilter#accept FilenameFilter.accept(File,&nbsp;String)} method
     * of the filter is invoked on this abstract pathname and the name of a
     * file or directory in the directory that it denotes.
     *
     * @param  filter
     *         A filename filter
     *
     * @return  An array of abstract pathnames denoting the files and
     *          directories in the directory denoted by this abstract pathname,
     *          or <code>null</code>.
     * 
     */

    public File[] listFiles(FilenameFilter filter) {
        String[] ss = list();
        if (ss == null) return null;
        ArrayList v = new ArrayList();
        for (int i = 0 ; i < ss.length ; i++) {
            // A null filter accepts every name. Only accepted names get a file object.
            if ((filter == null) || filter.accept(this, ss[i]))
                v.add(afs.createFileObject(this, ss[i]));
        }
        return (File[])(v.toArray(new File[0]));
    }


    /**
     * Returns an array of abstract pathnames denoting the files and
     * directories in the directory denoted by this abstract pathname that
     * satisfy the specified filter.  The behavior of this method is the same
     * as that of the {@link #listFiles()} method, except that the pathnames in
     * the returned array must satisfy the filter.  If the given
     * <code>filter</code> is <code>null</code> then all pathnames are
     * accepted.  Otherwise, a pathname satisfies the filter if and only if the
     * value <code>true</code> results when the {@link
     * FileFilter#accept FileFilter.accept(File)} method of the
     * filter is invoked on the pathname.
     *
     * @param  filter
     *         A file filter
     *
     * @return  An array of abstract pathnames denoting the files and
     *          directories in the directory denoted by this abstract pathname,
     *          or <code>null</code>.
     * 
     */

    public File[] listFiles(FileFilter filter) {
        String[] ss = list();
        if (ss == null) return null;
        ArrayList v = new ArrayList();
        for (int i = 0 ; i < ss.length ; i++) {
        	// The object is built before filtering because FileFilter needs a File, so rejected
        	// names still pass through the cache.
        	File f = afs.createFileObject(this, ss[i]);
            if ((filter == null) || filter.accept(f))
                v.add(f);
        }
        return (File[])(v.toArray(new File[0]));
    }


    /**
     * Creates the directory named by this abstract pathname.
     *
     * @return  <code>true</code> if and only if the directory was created;
     *          <code>false</code> otherwise
     *
     */
    public boolean mkdir() {
        return afs.createDirectory(this);
    }


    /**
     * Creates the directory named by this abstract pathname, including any
     * necessary but nonexistent parent directories.  Note that if this
     * operation fails it may have succeeded in creating some of the necessary
     * parent directories.
     *
     * @return  <code>true</code> if and only if the directory was created,
     *          along with all necessary parent directories; <code>false</code>
     *          otherwise
     *
     */
    public boolean mkdirs() {
        // An existing path returns false. mkdir is tried first, and only on failure are the
        // parents created and mkdir retried. The recursion stops where getParentFile returns null.
        if (exists()) return false;
        if (mkdir()) return true;
        File parent = getParentFile();
        return (parent != null && parent.mkdirs() && mkdir());
    }


    /**
     * Renames the file denoted by this abstract pathname.
     *
     * <p> The return value should always be checked to make sure
     * that the rename operation was successful.
     *
     * @param  dest  The new abstract pathname for the named file
     *
     * @return  <code>true</code> if and only if the renaming succeeded;
     *          <code>false</code> otherwise
     *
     */
    public boolean renameTo(File dest) {
        return afs.rename(this, dest);
    }


    /**
     * Sets the last-modified time of the file or directory named by this
     * abstract pathname.
     *
     * @param  time  The new last-modified time, measured in milliseconds since
     *               the epoch (00:00:00 GMT, January 1, 1970)
     *
     * @return <code>true</code> if and only if the operation succeeded;
     *          <code>false</code> otherwise
     *
     * @exception  IllegalArgumentException  If the argument is negative
     *
     */
    public boolean setLastModified(long time) {
        // Negative times are rejected here before any call to the file system.
        if (time < 0) throw new IllegalArgumentException("Negative time");
        return afs.setLastModifiedTime(this, time);
    }


    /**
     * Marks the file or directory named by this abstract pathname so that
     * only read operations are allowed.
     *
     * @return  <code>true</code> if and only if the operation succeeded;
     *          <code>false</code> otherwise
     *
     */
    public boolean setReadOnly() {
        return afs.setReadOnly(this);
    }


    
    /* -- Utility methods -- */

    /**
     * Compares two abstract pathnames component by component, starting with
     * the prefix.  Components are compared ignoring case, with backslashes
     * treated as forward slashes.
     *
     * @param   pathname  The abstract pathname to be compared to this abstract
     *                    pathname
     *
     * @return  If this abstract pathname lexicographically precedes the
     *		argument then a negative integer is returned; if this
     *          abstract pathname lexicographically follows the argument then a
     *          positive integer is returned; if the argument denotes the
     *          same directory or file as this abstract pathname then zero is
     *          returned.
     */

    public int compareTo(File pathname) {
        return afs.compare(this, pathname);
    }


    /**
     * Computes a hash code for this abstract pathname by exclusive-ORing
     * the hash code of the path string with a constant.
     *
     * @return  A hash code for this abstract pathname
     */
    public int hashCode() {
        return afs.hashCode(this);
    }


    /**
     * Tests this abstract pathname for equality with the given object.
     * Returns <code>true</code> if and only if the argument is an
     * <code>AbstractFile</code> whose absolute path equals this object's
     * absolute path, honouring the case sensitivity of the file system.
     *
     * @param   obj   The object to be compared with this abstract pathname
     *
     * @return  <code>true</code> if and only if the objects are the same;
     *          <code>false</code> otherwise
     */
    public boolean equals(Object obj) {
        // Only AbstractFile arguments can be equal. Absolute paths are compared with the file
        // system's case rule, so relative paths are first resolved against the home directory.
        if ((obj != null) && (obj instanceof AbstractFile)) {
             return afs.equals(this.getAbsolutePath(), ((AbstractFile) obj).getAbsolutePath());
        }
        return false;
    }
}

/*
 * Maps path strings onto a ConcreteFileSystem. Paths are normalized, and each normalized path is
 * looked up in the concrete system's file cache, where an AbstractFile is registered if none is
 * found. File operations are forwarded with this system's separator rewritten to '/'. Many
 * operations also hand back space-separated attribute strings, which are parsed into
 * RemoteFileAttributes records and kept in attributeCache under the canonical path, so exists,
 * length, canRead and similar queries are answered from that cache. Only records of existing paths
 * are stored, and refresh and invalidateFileAttributes drop entries so the next query asks the
 * concrete system again.
 */
package com.beldano.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

class AbstractFileSystem {

    /**
     * The separator written into normalized paths comes from the first character of the concrete
     * system's directory separator; altSlash is whichever of '/' and '\' it is not, and isSlash
     * accepts both.
     */
    private final char slash;
    private final char altSlash;
    private ConcreteFileSystem fs;

    /* -- Normalization and construction -- */

    AbstractFileSystem ( ConcreteFileSystem fs) {
        slash = fs.getDirSep().charAt(0);
        altSlash = (this.slash == '\\') ? '/' : '\\';
        this.fs = fs;
    }

    /**
     * Returns f itself when it is an AbstractFile of this file system. Otherwise it builds one
     * from f's canonical path, or from its absolute path if canonicalizing throws, so the result
     * goes through normalize and the file cache. Returns null for null.
     */
    AbstractFile toAbstractFile (File f) {
        AbstractFile result = null;
        if (f != null) {
            if ((f instanceof AbstractFile) && (((AbstractFile)f).getFileSystem() == this))
                result = (AbstractFile) f;
            else {
                try {
                    result = (AbstractFile) createFileObject(f.getCanonicalPath());
                }
                catch (IOException ioe) {
                    result = (AbstractFile) createFileObject(f.getAbsolutePath());
                }
            }
        }
        return result;
    }
    
    public char getSeparator() {
        return slash;
    }

    public char getPathSeparator() {
        return (slash == '\\') ? ';' : ':';
    }

    private boolean isSlash(char c) {
        return (c == slash) || (c == altSlash);
    }

    /**
     * Rewrites this system's separator to '/', the form handed to the concrete system; with slash
     * '\', "a\b" becomes "a/b", while with slash '/' the string is unchanged.
     */
    String remoteNormalize (String path) {
        return path.replace(slash, '/');
    }

    String remoteNormalize(File f) {
        return remoteNormalize(f.getAbsolutePath());
    }

    String getSystemDisplayName(AbstractFile f) {
        return fs.getSystemDisplayName(f);
    }
    /**
     * Normalize the given abstract pathname.  Normalization includes:
     *
     *   <ul>
     *
     *     <li> Conversion of slashes to the default-name-separator
     *          character
     *
     *     <li> Removal of redundant separator characters
     *
     *     <li> Removal of redundant "." and ".." constructs
     *
     *     <li> Addition of the leading root component, if the path is absolute
     *
     *   </ul>
     */
    
    public String normalize(String path) {
        
        StringBuffer result = new StringBuffer();
        
        // After this call, this system's separator appears as '/', which isSlash still matches as
        // either slash or altSlash.
        path = remoteNormalize(path);
        
        int n = path.length();
        int prefixLength = 0;

        // Normalize root directory prefix
        {
            // The prefix is a run of non-separator characters ending in ':'; with no ':' before
            // the first separator there is no prefix. For "c:x" the loop stops at 1, so
            // prefixLength becomes 2.
            for ( prefixLength = 0; prefixLength<n; prefixLength++) {
                if (isSlash(path.charAt(prefixLength)) 
                    || (path.charAt(prefixLength) == ':'))
                    break;
            }
            if ((prefixLength < n) && (path.charAt(prefixLength) == ':'))
                prefixLength += 1;
            else prefixLength = 0;
        }
        String dotSlashPrefix = "";
        int from = 0;
        if (prefixLength > 0) {
            // The prefix is written upper-cased and a separator is put in front of the rest, so
            // "c:x" and "c:/x" both continue as "C:" followed by "/x".
            result.append(path.substring(0, prefixLength).toUpperCase());
            path = path.substring(prefixLength);
            if (path.length() == 0 || !isSlash(path.charAt(0)))
            	path = "" + slash + path;
	 
        } else {
            // Without a prefix, break off any leading "/.." constructs and save in dotSlashPrefix
            while (from < path.length()) {
                if (isSlash(path.charAt(from))) {
                    if ((from + 1 < path.length()) 
                        && isSlash(path.charAt(from+1))) {
                        from++;
                    } else
                        if ((from + 2 < path.length()) 
                            && (path.charAt(from+1) == '.')
                            && isSlash(path.charAt(from+2))) {
                            from += 2;
                        } else
                            if ((from + 3 < path.length()) 
                                && (path.charAt(from+1) == '.')
                                && (path.charAt(from+2) == '.')
                                && isSlash(path.charAt(from+3))) {
                                // A leading "/.." is kept rather than collapsed: for "/../a"
                                // dotSlashPrefix ends as "/../" and only "a" is left for the main
                                // loop.
                                dotSlashPrefix = "" + dotSlashPrefix + path.charAt(from);
                                from++;
                                dotSlashPrefix = dotSlashPrefix + "..";
                                from += 2;
                            } else {
                                 // A lone separator is saved too, so "/a" leaves "/" here and "a"
                                 // for the main loop.
                                 dotSlashPrefix = "" + dotSlashPrefix  + path.charAt(from);
                                 from++;
                            }
                } else
                    if (path.charAt(from) == '.') {
                        // Leading dots are copied as they are, so "../a" saves "../" here.
                        dotSlashPrefix = "" + dotSlashPrefix  + path.charAt(from);
                        from++;
                    } else break;
            }
        }
                    
        // Now process the remainder of path
        
        int start = result.length();
        // Doubled separators collapse, "/./" is skipped, and "/../" removes the last name already
        // written, never below start. With slash '/', "/a/b/../c" becomes "/a/c" and "/a/../c"
        // becomes "/c".
        for (; from < path.length(); from++) {
            while (isSlash(path.charAt(from))) {
                if ((from + 1 < path.length()) 
                    && isSlash(path.charAt(from+1))) {
                    from++;
                } else
                    if ((from + 2 < path.length()) 
                        && (path.charAt(from+1) == '.')
                        && isSlash(path.charAt(from+2))) {
                        from += 2;
                    } else
                        if ((from + 3 < path.length()) 
                            && (path.charAt(from+1) == '.')
                            && (path.charAt(from+2) == '.')
                            && isSlash(path.charAt(from+3))) {
                            // from ends on the trailing separator of "/../", so the while loop
                            // examines that separator again and can collapse a following construct
                            // as well.
                            int newLength = result.length();
                            if (newLength > start)
                                while (--newLength > start && !isSlash(result.charAt(newLength)));
                            result.setLength(newLength);
                            from += 3;
                        } else   {
                            break;
                        }
            }
            // After "/../" removed the first name of a path without prefix, the separator before
            // it, if any, stands in dotSlashPrefix, so the one after it is not written.
            if (isSlash(path.charAt(from))) {
                if (result.length() > 0) result.append(slash);
            } else
            	result.append(path.charAt(from));
        }

        // Trailing "/." and "/.." are not matched by the loop, which needs a separator after them,
        // so they are handled here. "a/." becomes "a", "x/a/.." becomes "x", and a bare "/." or
        // "/.." keeps only the separator.
        int newLength = result.length();
        if (((newLength - start) >= 2) 
            && (result.charAt(newLength-1) == '.') 
            && isSlash(result.charAt(newLength-2))) {
            if ((newLength - start) == 2) newLength--;
            else
               newLength -= 2;
        }
        else if (((newLength - start) >= 3) 
            && (result.charAt(newLength-1) == '.')
            && (result.charAt(newLength-2) == '.')
            && isSlash(result.charAt(newLength-3))) {
            if ((newLength - start) == 3) newLength -= 2;
            else {
                newLength -= 3;
                while (--newLength > start && !isSlash(result.charAt(newLength)));
            }
        }
        // A trailing separator is dropped unless it is all that follows the prefix, so "a/"
        // becomes "a" but "C:/" stays.
        if (((newLength - start) > 1) && isSlash(result.charAt(newLength-1)))
            newLength--;
        result.setLength(newLength);
        // The saved leading constructs go back in front; with slash '/', "./a//b/" becomes
        // "./a/b".
        return dotSlashPrefix + result.toString();
    }
    
    /**
     * Return the length of <tt>path</tt>'s prefix, if any.
     */
    
    public int prefixLength(String path) {
        
        // Counts the prefix as normalize leaves it: characters through a ':' before the first
        // separator, plus one following separator. "C:/x" gives 3, "/x" gives 1, and both "x" and
        // "" give 0.
        int pl = 0;
        int n = path.length();
        if (n > 0) {
            int i = 0;
            while (i < n) {
                if (!isSlash(path.charAt(i)) && (path.charAt(i) != ':')) i++;
                else break;
            }
            if ((i < n) && (path.charAt(i) == ':')) pl = i+1; 
            if ((pl < n) && isSlash(path.charAt(pl))) pl++;
        }
        return pl;
    }


    /**
     * Resolve a relative string path against the given parent pathname 
     */

    public String resolve(String parent, String child) {
        // An empty child yields parent unchanged, and an empty parent means the root separator.
        // Joining with '/' works for either separator because normalize accepts both; with slash
        // '/', resolve("/a", "b/../c") gives "/a/c".
        if (child.length() == 0) return parent;
        if (parent.length() == 0) parent = getDefaultParent();
        return normalize(parent + "/" + child);
    }


    /**
     * Return the parent pathname string to be used when the parent-directory
     * argument in one of the two-argument File constructors is the empty
     * pathname
     */

    public String getDefaultParent() {
        return "" + slash;
    }


    /**
     * Check if an abstract file's path is an absolute path
     */

    public boolean isAbsolute(File f) {
        // Absolute means a nonzero prefix, so "/x" and "C:/x" are absolute and "x" is not. A
        // foreign File is converted first, which goes through its canonical path.
        return (toAbstractFile(f).getPrefixLen() != 0);
    }


    /**
     * Asks the concrete system for the home path and caches any attributes it writes into attribs
     * for that directory. Returns null when no path is given.
     */
    public File getHomeDirectory() {
    	File homeDir = null;
        StringBuffer attribs = new StringBuffer();
    	String path = fs.getHomeDirectory(attribs);
    	if (path != null) {
            homeDir = createFileObject(path);
            if (attribs.length() > 0) setAttributes(homeDir, attribs.toString());
        }
        return homeDir;
    }

    /**
     * Resolve any remaining relative path against the home directory
     */

    public String resolve (File f) {
        String path = f.getPath();
        
        if (isAbsolute(f)) return path;
        // A relative path is appended to the home directory's absolute path and normalized, so "x"
        // with home "/h" gives "/h/x".
        return normalize(getHomeDirectory().getAbsolutePath() + "/" + path);
    }
        


    /**
     * Compute the canonical form of the given abstract pathname.
     */

    public String getCanonicalPath(File f) {
        // Makes the path absolute first, then lets the concrete system supply its case-correct
        // form.
        String path = resolve(f);
        return fs.getPathCaseSensitive(path);
    }

 
    public String canonicalize(String path) throws IOException {
        StringBuffer attribs = new StringBuffer();
        // Any attributes returned alongside the canonical path are cached under that path.
        path = fs.canonicalize(remoteNormalize(path), attribs);
        if (attribs.length() > 0) setAttributes(path, attribs.toString());
        return path;
    }

    /* -- Path operations -- */
    
    public File createFileObject(File dir, String filename) {
        File result = null;
        if (filename != null) {
            AbstractFile dirFile = null;
            if (dir != null) dirFile = toAbstractFile(dir);
            // "." and ".." are resolved here rather than appended: "." means dir itself and ".."
            // means dir's parent, and the home directory stands in for dir when dir is null.
            if (filename.equals(".")) {
                if (dirFile != null) result = dirFile;
                else result = getHomeDirectory();
            } else if (filename.equals("..")) {
                File parent = null;
                if (dirFile != null) parent = dirFile.getParentFile();
                else parent = getHomeDirectory().getParentFile();
                result = parent;
            } else {
            	try {
                    // Other names are appended to dir's canonical path, which AbstractFile keeps
                    // after its first computation. The absolute path is used instead if
                    // canonicalizing throws.
                    result = createFileObject(dirFile.getCanonicalPath() + slash + filename);
                } catch (IOException ioe) {
                   result = createFileObject(dirFile.getAbsolutePath() + slash + filename);
                }
            }
        }
        return result;
    }

    Hashtable fileCache = new Hashtable();
    
    /**
     * These are bit flags combined by getBooleanAttributes; an existing hidden directory gives
     * 0x01 | 0x04 | 0x08 = 0x0D.
     */
    public static final int BA_EXISTS    = 0x01;
    public static final int BA_REGULAR   = 0x02;
    public static final int BA_DIRECTORY = 0x04;
    public static final int BA_HIDDEN    = 0x08;
    
    /**
     * Every path is normalized first, so spellings that normalize alike, such as "a//b" and
     * "a/./b", are looked up under one key.
     */
    public File createFileObject(String path) {

        path = normalize(path);

        // The concrete system holds the file cache; a new AbstractFile is created and registered
        // only when nothing is cached for the normalized path.
        AbstractFile file = fs.getCachedFile(path);
        if (file == null) {
            file = new AbstractFile(this, path);
            fs.cacheFile( path, file);
        }
        return file;
    }

    /**
     * The defaults describe a path that does not exist, and getAttributes falls back to such a
     * record when no attribute string can be parsed.
     */
    class RemoteFileAttributes {
        boolean exists = false;
        boolean hidden = false;
        boolean readable = false;
        boolean writable = false;
        boolean directory = false;
        boolean file = false;
        long lastModified = 0;
        long length = 0;
    }
    
    /**
     * Reads positional, space-separated tokens in this order: exists flag, file or directory,
     * hidden, readable, writable, last-modified seconds and length. A token other than the
     * expected word at a flag position leaves that flag false, and missing trailing tokens keep
     * their defaults. "exists directory x readable y 60 512" gives an existing, readable,
     * non-writable directory with lastModified 60000 and length 512. A blank string returns null,
     * and a non-numeric time or length makes Long.parseLong throw.
     */
    RemoteFileAttributes parseAttributes (String attrString) {
        RemoteFileAttributes attrs = null;
        StringTokenizer attrsT = new StringTokenizer(attrString, " ");
        if (attrsT.hasMoreTokens()) {
            attrs = new RemoteFileAttributes();
            String token = attrsT.nextToken();
            if (token.equals("exists")) {
                attrs.exists = true;
            }
            if (attrsT.hasMoreTokens()) {
                token = attrsT.nextToken();
                if ( token.equals("file"))
                    attrs.file = true;
                else if ( token.equals("directory"))
                    attrs.directory = true;
                if (attrsT.hasMoreTokens()) {
                    token = attrsT.nextToken();
                    if (token.equals("hidden")) 
                        attrs.hidden = true;
                    if (attrsT.hasMoreTokens()) {
                        token = attrsT.nextToken();
                        if (token.equals("readable"))
                            attrs.readable = true;
                        if (attrsT.hasMoreTokens()) {
                            token = attrsT.nextToken();
                            if (token.equals("writable")) 
                                attrs.writable = true;
                            if (attrsT.hasMoreTokens()) {
                                token = attrsT.nextToken();
                                // The time token counts seconds; multiplying by 1000 gives the
                                // milliseconds that lastModified reports.
                                attrs.lastModified = 1000 * 
                                    Long.parseLong(token);
                                if (attrsT.hasMoreTokens()) {
                                    token = attrsT.nextToken();
                                    attrs.length = 
                                        Long.parseLong(token);
                                }
                            }
                        }
                    }
                }
            }
        }
        return attrs;
    }

    /**
     * Each refresh variant discards cached attributes so that the next query asks the concrete
     * system again; the no-argument form clears them all.
     */
    public void refresh(String pathname) {
    	refresh(createFileObject(pathname));
    }
    
    public void refresh(AbstractFile f) {
        flushAttributes(f.getAbsolutePath());
    }
    
    public void refresh(File f) {
        refresh(toAbstractFile(f));
    }

    public void refresh() {
        flushAttributes();
    }

    Hashtable attributeCache = new Hashtable();

    void flushAttributes() {
        attributeCache.clear();
    }

    /**
     * Only records of existing paths are stored. They are keyed by the canonical form the concrete
     * system gives, or by the path as given if canonicalizing throws. A record for a missing path
     * removes any entry under path, so a non-existing result is never cached and is fetched again
     * on the next query.
     */
    void setAttributes(String path, RemoteFileAttributes attrs) {
        if (attrs != null) { 
            if (attrs.exists) {
                try {
	                path = fs.canonicalize(remoteNormalize(path));
                } catch (IOException e) { }
                attributeCache.put(path, attrs);
            } else if (attributeCache.get(path) != null) {
                flushAttributes(path);
            }
        }
    }
    
    /**
     * A null string is ignored, and so is a blank one, because it parses to null.
     */
    void setAttributes(String path, String attrString) {
        if (attrString != null) {
            setAttributes(path, parseAttributes(attrString));
        }
    }

    void flushAttributes(String path) {
        attributeCache.remove(path);
    }
    
    /**
     * Looks the path up as given, then under its canonical form, and only then asks the concrete
     * system. The fetched record goes through setAttributes, so a path that does not exist is
     * queried again on every call.
     */
    RemoteFileAttributes getAttributes (String path) {
        RemoteFileAttributes attrs = (RemoteFileAttributes) attributeCache.get(path);
        if (attrs == null) {
        	try {
	        	path = fs.canonicalize(remoteNormalize(path));
            } catch (IOException e) { }
            attrs = (RemoteFileAttributes) attributeCache.get(path);
        }
        if (attrs == null) {
	        attrs = new RemoteFileAttributes();
	        String attrString = fs.getAttributes(path);
	        RemoteFileAttributes parsed = parseAttributes( attrString);
	        if (parsed != null) attrs = parsed; // a blank string keeps the default record
            setAttributes(path, attrs);
        }
        return attrs;
    }

    void setAttributes(File file, RemoteFileAttributes attrs) {
        setAttributes(file.getAbsolutePath(), attrs);
    }

    void setAttributes(File file, String attrString) {
        setAttributes(file.getAbsolutePath(), attrString);
    }

    /**
     * Keys on the absolute path of the converted file, so a relative path is first resolved
     * against the home directory.
     */
    RemoteFileAttributes getAttributes (File f) {
        AbstractFile file = toAbstractFile(f);
	    String path = file.getAbsolutePath();
        return getAttributes(path);
    }

    public int getBooleanAttributes(File f) {
        RemoteFileAttributes attr = getAttributes(f);
        int result = 0;
        if (attr.exists)
        	result |= BA_EXISTS;
        if (attr.file)
            result |= BA_REGULAR;
        if (attr.directory)
            result |= BA_DIRECTORY;
        if (attr.hidden)
            result |= BA_HIDDEN;
        return result;
    }

    /**
     * Both permissions come from the cached record, so both are false for a path that does not
     * exist.
     */
    public boolean checkAccess(File f, boolean write) {
        return write ? getAttributes(f).writable : getAttributes(f).readable;
    }

    /**
     * Returns 0 when the path does not exist or no time token was given.
     */
    public long getLastModifiedTime(File f) {
	    return getAttributes(f).lastModified;
    }

    /**
     * Returns 0 when unknown, as lastModified does.
     */
    public long getLength(File f) {
        return getAttributes(f).length;
    }

    /**
     * Attributes are cached only when creation succeeded and the concrete system returned some.
     */
    public boolean createFileExclusively(String pathname) throws IOException {
        StringBuffer attribs = new StringBuffer();
        boolean result = fs.createFileExclusively(remoteNormalize(pathname), attribs);
        if (result && attribs.length() > 0) setAttributes(createFileObject( pathname), attribs.toString());
    	return result;
    }

    /**
     * A non-null attribute string means success. It is applied to the cache, where a record not
     * marked as existing drops the file's entry.
     */
    public boolean delete(File f) {
        boolean result = false;
        String attrString = fs.delete(remoteNormalize(f));
        if (attrString != null) {
            setAttributes(f, attrString);
            result = true;
        }
        return result;
    }

    /**
     * Follows the same contract as delete: null means the request failed.
     */
    public boolean deleteOnExit(File f) {
        boolean result = false;
        String attrString = fs.deleteOnExit(remoteNormalize(f));
        if (attrString != null) {
            setAttributes(f, attrString);
            result = true;
        }
        return result;
    }

    /**
     * The concrete system fills attributes with one string per returned name, in the same order,
     * and each string is cached for the child file built from the directory and that name. "." and
     * ".." are skipped for caching but stay in the returned array.
     */
    public String[] list(File f) {
        ArrayList attributes = new ArrayList();
        AbstractFile dirFile = toAbstractFile(f);
        String[] files = fs.getFiles(remoteNormalize(dirFile), attributes);
        String[] attrs = (String[]) attributes.toArray(new String[0]);
        for (int i = 0; i < files.length; i++) {
            String path = files[i];
            if (path != null && !path.equals(".") && !path.equals("..")) {
                File file = createFileObject(dirFile, path);
                setAttributes(file, attrs[i]);
	           }
	    }
        return files;
    }

    /**
     * Any attributes returned are cached even when creation reports failure.
     */
    public boolean createDirectory(File f) {
        StringBuffer attrs = new StringBuffer();
        boolean result = fs.createDirectory(remoteNormalize(f), attrs);
        if (attrs.length() > 0) setAttributes(f, attrs.toString());
        return result;
    }

    /**
     * Success requires exactly two attribute strings, for the source and then the destination. Any
     * other count makes the rename report false without touching the cache, whatever the concrete
     * system returned.
     */
    public boolean rename(File f1, File f2) {
        ArrayList attributes = new ArrayList();
    	boolean result = fs.rename(remoteNormalize(f1), remoteNormalize(f2), attributes);
    	String[] attrs = (String[]) attributes.toArray(new String[0]);
	    if (attrs.length == 2) {
	    	setAttributes(f1, attrs[0]);
            setAttributes(f2, attrs[1]);
	    } else
	    	result = false;
    	return result;
    }

   	/**
   	 * Follows the same pattern as createDirectory: any returned attributes are cached regardless
   	 * of the result.
   	 */
   	public boolean setLastModifiedTime(File f, long time) {
        StringBuffer attrs = new StringBuffer();
    	boolean result = fs.setLastModifiedTime(remoteNormalize(f), time, attrs);
        if (attrs.length() > 0) setAttributes(f, attrs.toString());
    	return result;
    }

   	public boolean setReadOnly(File f) {
        StringBuffer attrs = new StringBuffer();
    	boolean result = fs.setReadOnly(remoteNormalize(f), attrs) ;
        if (attrs.length() > 0) setAttributes(f, attrs.toString());
    	return result;
    }

    /**
     * Roots and their attribute strings are matched by index, as in list, and each root becomes a
     * cached AbstractFile.
     */
    public File[] listRoots() {
        ArrayList attributes = new ArrayList();
        String[] paths = fs.getRoots(attributes);
        String[] attrs = (String[]) attributes.toArray(new String[0]);
        AbstractFile[] files = new AbstractFile[paths.length];
        for (int i = 0; i < paths.length; i++) {
            AbstractFile file = (AbstractFile) createFileObject(paths[i]);
            files[i] = file;
            setAttributes(file, attrs[i]);
	    }
        return files;
    }    
    
    /* -- Basic infrastructure -- */

    private int compare (String s1, String s2) {
        // Null sorts before any string. Other strings compare case-insensitively with backslashes
        // read as forward slashes, so "A\b" equals "a/b".
        if (s1 == null) {
            if (s2 == null) return 0;
            return -1; 
        }
        if (s2 == null) return 1;
        return s1.replace('\\', '/').compareToIgnoreCase(s2.replace('\\', '/')); 
    }

    /**
     * Compares the prefixes first, then ever longer leading parts ending at the next separator,
     * until the parts differ or one path runs out. For "/a/b" against "/a/c", the parts "/" and
     * "/a" match and the full paths decide, giving a negative result. "/a" against "/a/b" runs out
     * first and gives -1.
     */
    public int compare(File f1, File f2) {
        int pos1 = toAbstractFile(f1).getPrefixLen();
        String s1 = f1.getPath();
        int pos2 = toAbstractFile(f2).getPrefixLen();
        String s2 = f2.getPath();
        int comp = compare(s1.substring(0, pos1), s2.substring(0, pos2));
        while (comp == 0) {
            if (pos1 >= s1.length())
                if (pos2 >= s2.length())
                    return 0;
                else
                    return -1;
            if (pos2 >= s2.length())
                return 1;
            pos1 = s1.indexOf(slash, pos1+1);
            if (pos1 < 0 ) pos1=s1.length();
            pos2 = s2.indexOf(slash, pos2+1);
            if (pos2 < 0 ) pos2=s2.length();
            comp = compare(s1.substring(0, pos1), s2.substring(0, pos2));
        }
        return comp;
    }

    /**
     * Case sensitivity follows the concrete system.
     */
    public boolean equals (String name1, String name2) {
        boolean result = false;
    	if (fs.getIsCaseSensitive())
    		result = name1.equals(name2);
    	else
    		result = name1.equalsIgnoreCase(name2);
    	return result;
    }
    
    /**
     * Hashes the path string as written, XOR-ed with a constant.
     */
    public int hashCode(File f) {
        return f.getPath().hashCode() ^ 1234321;
    }

    /**
     * Returns null when the concrete system reports no temporary directory.
     */
    public File getTempDir() {
        File dir = null;
        String path = fs.getTempDir();
        if (path != null) dir = createFileObject(path);
        return dir;
    }

    /**
     * A root is a path that consists only of its prefix: "/" (prefix 1) and "C:/" (prefix 3) are
     * roots, while "C:/x" is not.
     */
    public boolean isRoot(File f) {
        int pl = toAbstractFile(f).getPrefixLen();
        return ((pl > 0) && (f.getPath().length() == pl));
    }

    /**
     * Removes the entry stored under path exactly as given, without canonicalizing it.
     */
    public void invalidateFileAttributes(String path) {
        attributeCache.remove(path);
    }
}

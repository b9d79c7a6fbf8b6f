/*
 * Stand-in: the remote file system that a caller connects through a ConcreteFileSystem cannot be
 * had here, so this one serves a local folder in its place, for the tests and the example.
 */
package com.beldano.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A ConcreteFileSystem over one local folder, which is its root "/". It is case-sensitive and
 * '/'-separated; its home directory is "/home" and its temporary directory "/tmp", made if
 * missing. Every operation works on the disk through java.io.File.
 */
public class LocalFileSystem extends ConcreteFileSystem {

    private final File root;

    /**
     * Serves the given folder.
     */
    public LocalFileSystem(File root) {
        this.root = root;
        file("/home").mkdirs();
        file("/tmp").mkdirs();
    }

    /**
     * The local file under the root for a '/'-separated path.
     */
    private File file(String path) {
        return new File(root, path);
    }

    /**
     * The attribute string of the file as it is on disk now.
     */
    private String attributes(File f) {
        if (!f.exists()) return "missing";
        return "exists " + (f.isDirectory() ? "directory" : "file")
            + (f.isHidden() ? " hidden" : " visible")
            + (f.canRead() ? " readable" : " unreadable")
            + (f.canWrite() ? " writable " : " readonly ")
            + f.lastModified() / 1000 + " " + f.length();
    }

    /**
     * Appends the attribute string of the path after an operation and hands on its result.
     */
    private boolean after(boolean result, String path, StringBuffer attribs) {
        attribs.append(attributes(file(path)));
        return result;
    }

    public String getDirSep() {
        return "/";
    }

    public boolean getIsCaseSensitive() {
        return true;
    }

    /**
     * The file's name, or its path for a root, which has no name.
     */
    public String getSystemDisplayName(AbstractFile f) {
        String name = f.getName();
        return name.length() > 0 ? name : f.getPath();
    }

    public String getHomeDirectory(StringBuffer attribs) {
        attribs.append(attributes(file("/home")));
        return "/home";
    }

    public String getTempDir() {
        return "/tmp";
    }

    /**
     * The file system is case-sensitive, so a path is stored in the case it is given.
     */
    public String getPathCaseSensitive(String path) {
        return path;
    }

    /**
     * The local canonical path, taken back below the root.
     */
    public String canonicalize(String path) throws IOException {
        String base = root.getCanonicalPath();
        String local = file(path).getCanonicalPath();
        if (!local.startsWith(base)) throw new IOException("Outside the served folder: " + path);
        String rest = local.substring(base.length()).replace(File.separatorChar, '/');
        return rest.startsWith("/") ? rest : "/" + rest;
    }

    public String canonicalize(String path, StringBuffer attribs) throws IOException {
        attribs.append(attributes(file(path)));
        return canonicalize(path);
    }

    public String getAttributes(String path) {
        return attributes(file(path));
    }

    public String[] getRoots(ArrayList attributes) {
        attributes.add(attributes(root));
        return new String[] {"/"};
    }

    public String[] getFiles(String path, ArrayList attributes) {
        File dir = file(path);
        String[] names = dir.list();
        if (names == null) return new String[0];
        for (int i = 0; i < names.length; i++) {
            attributes.add(attributes(new File(dir, names[i])));
        }
        return names;
    }

    public boolean createFileExclusively(String path, StringBuffer attribs) throws IOException {
        return after(file(path).createNewFile(), path, attribs);
    }

    public boolean createDirectory(String path, StringBuffer attribs) {
        return after(file(path).mkdir(), path, attribs);
    }

    public String delete(String path) {
        return file(path).delete() ? attributes(file(path)) : null;
    }

    public String deleteOnExit(String path) {
        file(path).deleteOnExit();
        return attributes(file(path));
    }

    public boolean rename(String from, String to, ArrayList attributes) {
        boolean result = file(from).renameTo(file(to));
        attributes.add(attributes(file(from)));
        attributes.add(attributes(file(to)));
        return result;
    }

    public boolean setLastModifiedTime(String path, long time, StringBuffer attribs) {
        return after(file(path).setLastModified(time), path, attribs);
    }

    public boolean setReadOnly(String path, StringBuffer attribs) {
        return after(file(path).setReadOnly(), path, attribs);
    }
}

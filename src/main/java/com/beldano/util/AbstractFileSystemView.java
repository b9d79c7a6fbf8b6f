package com.beldano.util;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * FileSystemView backed by an AbstractFileSystem, for use with a JFileChooser
 * that browses a non-native file system.
 */
public class AbstractFileSystemView extends FileSystemView {

    AbstractFileSystem afs;

    public AbstractFileSystemView(ConcreteFileSystem cfs) {
        afs = new AbstractFileSystem(cfs);
    }

    @Override
    public boolean isRoot(File f) {
        return afs.isRoot(f);
    }

    @Override
    public File createNewFolder(File containingDir) throws IOException {
        if (containingDir == null) {
            throw new IOException("Containing directory is null:");
        }
        File newFolder = null;
        // Force the next directory listing to be rebuilt so the new folder shows up.
        setUpdateDirectory(true);
        // Create a new folder object
        newFolder = createFileObject(containingDir, "NewFolder");
        // Candidate names run NewFolder, then NewFolder.1 through NewFolder.99. If all 100 exist,
        // the check below throws instead of creating a folder.
        int i = 1;
        while (newFolder.exists() && (i < 100)) {
            newFolder = createFileObject(containingDir, "NewFolder." + i);
            i++;
        }

        if (newFolder.exists()) {
            throw new IOException("Directory already exists:" + newFolder.getAbsolutePath());
        } else if (!newFolder.mkdirs()) {
            throw new IOException("Cannot create directory:" + newFolder.getAbsolutePath());
        }
        return newFolder;
    }

    @Override
    public boolean isHiddenFile(File f) {
        return f.isHidden();
    }

    @Override
    public File[] getRoots() {
        return afs.listRoots();
    }

    @Override
    public File getHomeDirectory() {
        // Home is the absolute form of "." in the abstract file system, wrapped again as a file
        // object.
        return afs.createFileObject(afs.createFileObject(".").getAbsolutePath());
    }

    @Override
    public File createFileObject(File dir, String filename) {
        // With no parent directory, the file name is resolved on its own as a path.
        if (dir == null) {
            return afs.createFileObject(filename);
        } else {
            return afs.createFileObject(dir, filename);
        }
    }

    @Override
    public File createFileObject(String path) {

        return afs.createFileObject(path);
    }

    private boolean updateDirectory = false;
    /**
     * A single cached listing for currentDir, shared by every caller of getFiles, and whether
     * hidden files were left out of it.
     */
    File fileArray[];
    boolean fileArrayHiding;

    public synchronized void setUpdateDirectory(boolean UpdateDir) {
        updateDirectory = UpdateDir;
    }

    File currentDir = null;

    @Override
    public synchronized File[] getFiles(File directory, boolean useFileHiding) {
        // The cast assumes the abstract file system hands back AbstractFile objects.
        AbstractFile dir = (AbstractFile) createFileObject(directory.getAbsolutePath());
        afs.refresh(dir);
        // Only detects removed entries. Files added since the last listing appear only after a
        // forced update or a change of directory.
        if (fileArray != null) { //Soft refresh to see if any files have been deleted
            for (int i = 0; i < fileArray.length; i++) {
                if (fileArray[i].exists() == false) {
                    fileArray = null; //Force a full update if some files don't exist any more
                    break;
                }
            }
        }

        //Create the list of files if not created yet or a full refresh has been forced
        if ((fileArray == null) || updateDirectory || (currentDir == null) || (currentDir.equals(dir) == false)
                || (fileArrayHiding != useFileHiding)) {
            fileArrayHiding = useFileHiding;
            currentDir = dir;
            Vector files = new Vector();
            String[] names = dir.list();
            // A directory that cannot be listed gives an empty listing instead of failing.
            int nameCount = names == null ? 0 : names.length;
            for (int i = 0; i < nameCount; i++) {
                File f = createFileObject(dir, names[i]);
                if (useFileHiding) {
                    if (!isHiddenFile(f)) {
                        files.addElement(f);
                    }
                } else {
                    files.addElement(f);
                }
            }

            fileArray = new File[files.size()];
            files.copyInto(fileArray);
        }
        // The forced update applies to one listing only.
        setUpdateDirectory(false); //Reset the forced update flag
        // This is the cached array itself, so changes made by a caller show up in later calls.
        return fileArray;
    }


    public void refresh(File file) {
        AbstractFile af = (AbstractFile) createFileObject(file.getAbsolutePath());
        if (af.isDirectory()) {
            // Directories are refreshed by relisting them with hidden files left out.
            getFiles(af, true);
        } else {
            afs.refresh(af);
        }
    }

    @Override
    public File getParentDirectory(File dir) {
        if (dir != null) {
            File f = createFileObject(dir.getAbsolutePath());
            return f.getParentFile();
        }
        return null;
    }

    public void invalidateFileAttributes(String path) {
        afs.invalidateFileAttributes(path);
    }

    @Override
    public File getDefaultDirectory() {
        return afs.getHomeDirectory();
    }

    /*
     * Wrap this file in a class that always reports itself as a directory and
     * uses its path as its name.
     */
    @Override
    public File createFileSystemRoot(File f) {
        return new AbstractFileSystemRoot(afs, f);
    }

    static class AbstractFileSystemRoot extends AbstractFile {

        public AbstractFileSystemRoot(AbstractFileSystem afs, File f) {
            super(afs, f, "");
        }

        public AbstractFileSystemRoot(AbstractFileSystem afs, String s) {
            super(afs, s);
        }

        @Override
        public boolean isDirectory() {
            return true;
        }

        @Override
        public String getName() {
            // A root is shown by its full path, since it has no useful short name.
            return getPath(); // Give the path
        }
    }

    /**
     * Gets the display name of the file from the abstract file system.
     *
     * @param f
     * the File
     * @return the display name, or null if the File is null
     */
    @Override
    public String getSystemDisplayName(File f) {
        String name = null;

        if (f != null) {
            AbstractFile af = afs.toAbstractFile(f);
            name = afs.getSystemDisplayName(af);
        }
        return name;
    }


    @Override
    public Icon getSystemIcon(File f) {
        if (f != null) {
            try {
                return UIManager.getIcon(f.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon");
            } catch (Exception e) {
                // If the directory check throws, the folder icon is used.
                return UIManager.getIcon("FileView.directoryIcon");
            }
        }
        return null;
    }

    @Override
    public boolean isFileSystem(File f) {
        // Every file is treated as part of the file system.
        return true;
    }

    /*
     * A file is a file system root when it has no parent in the abstract file system.
     */
    @Override
    public boolean isFileSystemRoot(File dir) {
        if (afs.toAbstractFile(dir).getParent() == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Determine if the specified File object is a directory.
     *
     * @param f The File object to test for traversability
     * @return true if the File is a directory
     */
    @Override
    public Boolean isTraversable(File f) {
        Boolean result = Boolean.FALSE;
        if (f != null) {
            result = afs.toAbstractFile(f).isDirectory();
        }
        return result;
    }
}

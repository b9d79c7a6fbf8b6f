/*
 * Drives the file jobs of AbstractFileSystemView and AbstractFile, as a Swing JFileChooser uses
 * them, over a LocalFileSystem serving a JUnit temporary folder. Before each test makeTree builds
 * a fresh tree, so no test sees another's writes. Assertions read both through the view and
 * straight from disk with java.io.File, so the two must agree. Several tests pin down caching:
 * listings and attributes stay as first read until setUpdateDirectory, refresh or
 * invalidateFileAttributes. They also check that one normalized path yields one file object.
 */
package com.beldano.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file jobs, through AbstractFileSystemView and AbstractFile as a JFileChooser uses them, over
 * the stand-in LocalFileSystem on a tree made in a temporary folder.
 */
public class AbstractFileSystemViewTest {

    /**
     * TemporaryFolder makes a new folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The local root behind the view; a view path such as "/home/docs" lives at disk/home/docs.
     */
    private File disk;
    private AbstractFileSystemView view;

    /**
     * LocalFileSystem's constructor already makes home and tmp, so mkdirs here only adds docs. The
     * tree: home/docs/a.txt holding 5 bytes, an empty home/docs/b.log, home/notes.txt and the
     * dot-named home/.secret, which the tests treat as hidden.
     */
    @Before
    public void makeTree() throws IOException {
        disk = tmp.getRoot();
        view = new AbstractFileSystemView(new LocalFileSystem(disk));
        new File(disk, "home/docs").mkdirs();
        write("home/docs/a.txt", "hello");
        write("home/docs/b.log", "");
        write("home/notes.txt", "notes");
        write("home/.secret", "");
    }

    /**
     * FileWriter creates the file or truncates it, so a second call replaces the old text rather
     * than adding to it.
     */
    private void write(String path, String text) throws IOException {
        FileWriter w = new FileWriter(new File(disk, path));
        w.write(text);
        w.close();
    }

    /**
     * Names are sorted because File.list gives no order, so array assertions compare sorted names.
     */
    private static String[] names(File[] files) {
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) names[i] = files[i].getName();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void browse() {
        // LocalFileSystem reports the single root "/", and the view must treat it as both a root
        // and a file system root.
        File[] roots = view.getRoots();
        assertEquals(1, roots.length);
        assertEquals("/", roots[0].getPath());
        assertTrue(view.isRoot(roots[0]));
        assertTrue(view.isFileSystemRoot(roots[0]));
        // The root has an empty name, so its display name falls back to its path "/".
        assertEquals("/", view.getSystemDisplayName(roots[0]));
        assertEquals("/", view.createFileSystemRoot(roots[0]).getName());
        assertTrue(view.createFileSystemRoot(roots[0]).isDirectory());

        File home = view.getHomeDirectory();
        assertEquals("/home", home.getPath());
        assertEquals(home, view.getDefaultDirectory());
        assertFalse(view.isRoot(home));
        assertFalse(view.isFileSystemRoot(home));
        // With hiding on, the dot-named .secret is left out of the listing of /home.
        assertArrayEquals(new String[] {"docs", "notes.txt"}, names(view.getFiles(home, true)));
        // A second view over the same folder starts with no listing read and lists with hiding
        // off, so .secret appears.
        AbstractFileSystemView unhidden = new AbstractFileSystemView(new LocalFileSystem(disk));
        assertArrayEquals(new String[] {".secret", "docs", "notes.txt"},
            names(unhidden.getFiles(home, false)));

        File docs = view.createFileObject(home, "docs");
        File notes = view.createFileObject(home, "notes.txt");
        assertTrue(view.isTraversable(docs));
        assertFalse(view.isTraversable(notes));
        assertEquals(home, view.getParentDirectory(docs));
        // Parents climb by path: /home/docs gives /home, and /home gives the root "/".
        assertEquals(roots[0], view.getParentDirectory(home));
        assertEquals("docs", view.getSystemDisplayName(docs));
        // Icons are the very UIManager default instances, chosen by whether the file is a
        // directory.
        assertSame(UIManager.getIcon("FileView.directoryIcon"), view.getSystemIcon(docs));
        assertSame(UIManager.getIcon("FileView.fileIcon"), view.getSystemIcon(notes));

        // The chooser opens in the view's default directory /home; changeToParentDirectory goes
        // back from docs to home through getParentDirectory.
        JFileChooser chooser = new JFileChooser(view);
        assertEquals(home, chooser.getCurrentDirectory());
        chooser.setCurrentDirectory(docs);
        assertEquals(docs, chooser.getCurrentDirectory());
        chooser.changeToParentDirectory();
        assertEquals(home, chooser.getCurrentDirectory());
        chooser.setSelectedFile(notes);
        assertSame(notes, chooser.getSelectedFile());
    }

    @Test
    public void newFolder() throws IOException {
        File home = view.getHomeDirectory();
        // The first free name is NewFolder, and once it exists the next call picks NewFolder.1;
        // both are real directories on disk.
        assertEquals("/home/NewFolder", view.createNewFolder(home).getPath());
        assertTrue(new File(disk, "home/NewFolder").isDirectory());
        assertEquals("/home/NewFolder.1", view.createNewFolder(home).getPath());
        assertTrue(new File(disk, "home/NewFolder.1").isDirectory());
        try {
            // A null parent folder must raise IOException rather than create anything.
            view.createNewFolder(null);
            fail("a null folder");
        } catch (IOException expected) {
        }
        // With NewFolder and NewFolder.1 through NewFolder.99 already taken, createNewFolder must
        // throw IOException instead of picking another name.
        for (int i = 2; i < 100; i++) new File(disk, "home/NewFolder." + i).mkdir();
        try {
            view.createNewFolder(home);
            fail("all names taken");
        } catch (IOException expected) {
        }
    }

    @Test
    public void refresh() throws IOException {
        File home = view.getHomeDirectory();
        // Reads the listing first, so the later checks run against a cached listing.
        view.getFiles(home, true);
        // A delete through the view removes the file on disk and from the listing, even with
        // directory updates off.
        assertTrue(view.createFileObject("/home/notes.txt").delete());
        assertFalse(new File(disk, "home/notes.txt").exists());
        assertArrayEquals(new String[] {"docs"}, names(view.getFiles(home, true)));

        // A file written straight to disk stays out of the listing until setUpdateDirectory(true)
        // makes getFiles read the directory again.
        write("home/fresh.txt", "");
        assertArrayEquals(new String[] {"docs"}, names(view.getFiles(home, true)));
        view.setUpdateDirectory(true);
        assertArrayEquals(new String[] {"docs", "fresh.txt"}, names(view.getFiles(home, true)));

        File a = view.createFileObject("/home/docs/a.txt");
        assertEquals(5, a.length());
        // The file grows from "hello" (5 bytes) to "hello again" (11 bytes), but the object keeps
        // its cached length 5 until refresh.
        write("home/docs/a.txt", "hello again");
        assertEquals(5, a.length());
        view.refresh(a);
        assertEquals(11, a.length());
        write("home/docs/a.txt", "");
        // Invalidating by path string clears the cached attributes too, so the emptied file now
        // reports length 0.
        view.invalidateFileAttributes("/home/docs/a.txt");
        assertEquals(0, a.length());
    }

    @Test
    public void paths() {
        AbstractFileSystem afs = view.afs;
        // normalize merges repeated separators, drops "." and a trailing separator, and lets ".."
        // remove the name before it. A relative path stays relative: "a/../c" becomes "c". A drive
        // letter is upper-cased and gets a separator: "c:x" becomes "C:/x", and backslashes turn
        // into '/'.
        assertEquals("/a/b", afs.normalize("//a//b/"));
        assertEquals("/a/b", afs.normalize("/a/./b"));
        assertEquals("/a/c", afs.normalize("/a/b/../c"));
        assertEquals("/c", afs.normalize("/a/../c"));
        assertEquals("c", afs.normalize("a/../c"));
        assertEquals("/a", afs.normalize("/a/b/.."));
        assertEquals("C:/x", afs.normalize("c:x"));
        assertEquals("C:/y", afs.normalize("c:\\x\\..\\y"));

        // A relative path resolves against the home directory: "docs" becomes "/home/docs", and
        // "../x" becomes "/x".
        File docs = view.createFileObject("docs");
        assertFalse(docs.isAbsolute());
        assertEquals("/home/docs", docs.getAbsolutePath());
        assertEquals("/x", view.createFileObject("../x").getAbsolutePath());
        assertTrue(docs.isDirectory());

        // Paths that normalize the same give the same object, equal and with equal hash codes. The
        // file system is case-sensitive, so "/home/Docs" is a different file, and a plain
        // java.io.File never equals a view file.
        File same = view.createFileObject("/home//docs/");
        assertSame(same, view.createFileObject("/home/docs"));
        assertEquals(same, docs);
        assertEquals(same.hashCode(), view.createFileObject("/home/./docs").hashCode());
        assertFalse(same.equals(view.createFileObject("/home/Docs")));
        assertFalse(same.equals(new File("/home/docs")));
        assertEquals("docs", same.getName());
        assertEquals("/home", same.getParent());

        // compareTo orders by path: "/a" sorts before "/a/b". It ignores letter case, so "/A/b"
        // compares as 0 with "/a/b" even though equals tells them apart.
        assertTrue(view.createFileObject("/a/b").compareTo(view.createFileObject("/a/c")) < 0);
        assertTrue(view.createFileObject("/a").compareTo(view.createFileObject("/a/b")) < 0);
        assertTrue(view.createFileObject("/b").compareTo(view.createFileObject("/a/z")) > 0);
        assertEquals(0, view.createFileObject("/A/b").compareTo(view.createFileObject("/a/b")));
    }

    @Test
    public void namesAndParentsSplitOnTheFileSystemSeparator() {
        // Only the separator is changed to a backslash; everything else is still served from the
        // local folder.
        AbstractFileSystemView windows = new AbstractFileSystemView(new LocalFileSystem(disk) {
            public String getDirSep() {
                return "\\";
            }
        });
        // Name and parent split on the file system's separator, so "C:\\home\\docs" gives name
        // docs and parent C:\\home.
        File docs = windows.createFileObject("C:\\home\\docs");
        assertEquals("docs", docs.getName());
        assertEquals("C:\\home", docs.getParent());
        assertEquals("C:\\home", windows.getParentDirectory(docs).getPath());
        // A bare drive "c:" becomes the root "C:\\", with an empty name and no parent.
        File drive = windows.createFileObject("c:");
        assertEquals("C:\\", drive.getPath());
        assertEquals("", drive.getName());
        assertNull(drive.getParent());
    }

    @Test
    public void attributesAndOperations() throws IOException {
        File f = view.createFileObject("/home/new.txt");
        assertFalse(f.exists());
        // createNewFile is exclusive: true when it makes the file, false once the file exists.
        assertTrue(f.createNewFile());
        assertFalse(f.createNewFile());
        assertTrue(new File(disk, "home/new.txt").isFile());
        assertTrue(f.exists());
        assertTrue(f.isFile());
        assertFalse(f.isDirectory());
        assertTrue(f.canRead());
        assertEquals(0, f.length());
        // Attribute strings carry whole seconds, so a disk time such as 1700000000123 ms is read
        // back as 1700000000000.
        assertEquals(new File(disk, "home/new.txt").lastModified() / 1000 * 1000, f.lastModified());
        assertTrue(view.createFileObject("/home/.secret").isHidden());
        assertFalse(f.isHidden());

        // A time of whole seconds survives the round trip exactly, both on disk and through the
        // view.
        assertTrue(f.setLastModified(1700000000000L));
        assertEquals(1700000000000L, new File(disk, "home/new.txt").lastModified());
        assertEquals(1700000000000L, f.lastModified());
        try {
            // A negative time is refused with IllegalArgumentException.
            f.setLastModified(-1);
            fail("a negative time");
        } catch (IllegalArgumentException expected) {
        }

        // Read-only means the owner write bit is gone, which this check reads through POSIX
        // permissions.
        assertTrue(f.setReadOnly());
        assertFalse(Files.getPosixFilePermissions(new File(disk, "home/new.txt").toPath())
            .contains(PosixFilePermission.OWNER_WRITE));

        File moved = view.createFileObject("/home/moved.txt");
        // After the rename, the old object reports missing and the new one exists. A second delete
        // of the same path returns false.
        assertTrue(f.renameTo(moved));
        assertFalse(new File(disk, "home/new.txt").exists());
        assertTrue(new File(disk, "home/moved.txt").exists());
        assertFalse(f.exists());
        assertTrue(moved.exists());
        assertTrue(moved.delete());
        assertFalse(new File(disk, "home/moved.txt").exists());
        assertFalse(moved.exists());
        assertFalse(moved.delete());

        File deep = view.createFileObject("/home/x/y/z");
        // mkdirs also makes the missing x and y; once z exists, mkdirs and mkdir both return
        // false.
        assertTrue(deep.mkdirs());
        assertTrue(new File(disk, "home/x/y/z").isDirectory());
        assertTrue(deep.isDirectory());
        assertFalse(deep.mkdirs());
        assertFalse(deep.mkdir());

        File gone = view.createFileObject("/home/x/y/gone");
        // Asking for deletion on exit of a missing path creates nothing.
        gone.deleteOnExit();
        assertFalse(gone.exists());
    }

    /**
     * Asking whether a missing path is a file or a directory must not fix its type. A later
     * createNewFile or mkdir makes it report the type it really has.
     */
    @Test
    public void typeOfAMissingPathIsNotRecorded() throws IOException {
        File first = view.createFileObject("/home/later.txt");
        assertFalse(first.isDirectory());
        assertFalse(first.isFile());
        File second = view.createFileObject("/home/later");
        assertFalse(second.isFile());
        assertFalse(second.isDirectory());
        assertTrue(first.createNewFile());
        assertTrue(first.isFile());
        assertTrue(second.mkdir());
        assertTrue(second.isDirectory());
    }

    @Test
    public void listings() {
        File docs = view.createFileObject("/home/docs");
        // list gives the names, and listFiles gives file objects that are the same instances
        // createFileObject returns for those paths.
        String[] list = docs.list();
        Arrays.sort(list);
        assertArrayEquals(new String[] {"a.txt", "b.log"}, list);
        File[] files = docs.listFiles();
        assertArrayEquals(new String[] {"a.txt", "b.log"}, names(files));
        assertSame(view.createFileObject("/home/docs/a.txt"), view.createFileObject(docs, "a.txt"));
        assertArrayEquals(new String[] {"a.txt"}, names(docs.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".txt");
            }
        })));
        // A FileFilter sees each file object, so here only the empty b.log passes; a null filter
        // keeps both files.
        assertArrayEquals(new String[] {"b.log"}, names(docs.listFiles(new FileFilter() {
            public boolean accept(File f) {
                return f.length() == 0;
            }
        })));
        assertEquals(2, docs.listFiles((FileFilter) null).length);
    }

    @Test
    public void parseAttributes() {
        AbstractFileSystem afs = view.afs;
        // Words are positional: exists, type, hidden, readable, writable, seconds, length. Missing
        // positions leave flags false and numbers 0.
        AbstractFileSystem.RemoteFileAttributes few = afs.parseAttributes("exists directory");
        assertTrue(few.exists);
        assertTrue(few.directory);
        assertFalse(few.file);
        assertFalse(few.readable);
        assertEquals(0, few.lastModified);
        AbstractFileSystem.RemoteFileAttributes odd =
            afs.parseAttributes("exists link hidden readonly writable 2 7");
        assertFalse(odd.file);
        assertFalse(odd.directory);
        assertTrue(odd.hidden);
        assertFalse(odd.readable);
        assertTrue(odd.writable);
        assertEquals(2000, odd.lastModified);
        assertEquals(7, odd.length);
        assertFalse(afs.parseAttributes("missing").exists);
        // A blank attribute string parses to null, and a view fed only blanks reports its files as
        // not existing.
        assertNull(afs.parseAttributes(" "));
        AbstractFileSystemView blank = new AbstractFileSystemView(new LocalFileSystem(disk) {
            public String getAttributes(String path) {
                return " ";
            }
        });
        File unknown = blank.createFileObject("/home/notes.txt");
        assertFalse(unknown.exists());
        assertFalse(unknown.isFile());
    }
}

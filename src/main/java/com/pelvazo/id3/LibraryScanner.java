/*
 * Scans every file system root recursively, builds a Track for each file with a supported audio
 * extension and adds it to the library store, reporting progress to an optional ScanListener.
 * execute guards itself with a static running flag, calls scanPath on each root, then reindexes
 * and saves the library, records a scan timestamp, and shows a summary comparing track counts
 * before and after. scanPath recurses into directories and, for files, uses a tag reader chosen by
 * extension in findReader, falling back to the file name for the title and artist.
 * SecurityExceptions set accessDenied instead of aborting the scan.
 */
package com.pelvazo.id3;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import app.framework.core.error.TaskException;
import mobile.framework.core.settings.Settings;
import app.framework.core.task.Task;
import app.framework.core.task.TaskMonitor;

import ui.toolkit.core.app.UiManager;

import com.pelvazo.app.AppContext;
import com.pelvazo.browse.ScanListener;
import com.pelvazo.cache.LibraryStore;
import com.pelvazo.cache.Track;

public final class LibraryScanner extends Task {
    
    private LibraryStore library;
    private ScanListener listener;
    /**
     * Set whenever a SecurityException is caught, whether for a whole root, for the scan as a
     * whole, or for a single path.
     */
    private boolean accessDenied;
    /**
     * Maps upper-case extensions such as "MP3" to reader classes; findReader creates a fresh
     * instance from it for each file.
     */
    private Hashtable extensionReaders;
    /**
     * Shared by all scanner instances; execute clears it on each of its exits so that a later scan
     * is not refused with error_scanner_running.
     */
    private static boolean running = false;

    public static boolean isRunning() {
        return running;
    }

    /**
     * The store is taken from AppContext at construction; the scan adds tracks to this object and
     * hands it back through setLibrary when it finishes.
     */
    public LibraryScanner(ScanListener listener, boolean rareMemory) {
        this.listener = listener;

        Vector tracks = new Vector();
        this.library = AppContext.getLibrary();

        extensionReaders = new Hashtable();

        // readers are optional, a missing class stops further registration
        try {
            // The WMA lookup runs only if the MP3 class was found. Files whose extension has no
            // registered reader still become tracks, just without tag data.
            extensionReaders.put("MP3", Class.forName("com.pelvazo.id3.Id3Parser"));
            extensionReaders.put("WMA", Class.forName("com.pelvazo.id3.WmaParser"));
        } catch (ClassNotFoundException e) {
            ;
        }
    }

    public final void execute(TaskMonitor context) throws TaskException {
        super.execute(context);
        // A second execute while the flag is set is refused with an error instead of starting a
        // parallel scan.
        if (running)
            throw new TaskException(UiManager.getText("error_scanner_running"));
        running = true;

        if (cancelled) {
            running = false;
            return;
        }

        // Track count before the scan, used only to choose the summary message at the end.
        int preCount = AppContext.getLibrary().getTracks().size();

        Hashtable queue = new Hashtable();

        try {
            Enumeration filesystems = FileSystemRegistry.listRoots();
            while (filesystems.hasMoreElements()) {
                try {
                    if (cancelled) {
                        running = false;
                        return;
                    }

                    final String drive = (String) filesystems.nextElement();
                    String scanPath = "file:///" + drive;
                    if (listener != null) {
                        listener.showDevice(UiManager.getText("DEVICE") + ": " + drive);
                    }

                    scanPath(scanPath);

                    if (cancelled) {
                        running = false;
                        return;
                    }
                } catch (SecurityException e) {
                    // A root that refuses access is skipped, and the loop continues with the next
                    // root.
                    accessDenied = true;
                }
            }

            if (cancelled) {
                running = false;
                return;
            }

            if (listener != null) {
                listener.showDevice("");
                listener.showStatus("finishing...");
                listener.showTrack(null, null);
            }
            // Reached only when the scan was not cancelled; a cancelled scan returns before the
            // library is reindexed, saved or handed over.
            this.library.reindex();
            this.library.saveCache();

            // record last scan data
            Settings settings = AppContext.getSettings();
            // Stored as the decimal string of milliseconds since the epoch.
            settings.put("lastscan.timestamp", "" + System.currentTimeMillis(), true);

            // small pause for effect
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                // ignore
            }

            if (cancelled) {
                running = false;
                return;
            }
        } catch (Throwable e) {
            // A SecurityException at this level only marks accessDenied, and the method goes on to
            // hand over the library and show the summary. Any other failure clears running and is
            // rethrown as a TaskException.
            if (e instanceof SecurityException) {
                accessDenied = true;
            } else {
                running = false;
                throw new TaskException(UiManager.getText("error_scanning_files"), e);
            }
        }

        // scanning done, hand over the library
        AppContext.setLibrary(this.library);

        running = false;

        // Summary choice: before 10 and after 14 shows "added 4 new tracks"; equal counts show
        // nothing; fewer shows "library updated"; an empty library that gained tracks gets an
        // alert with the total; both zero gets the no-music alert.
        if (preCount > 0 && AppContext.getLibrary().getTracks().size() > preCount) {
            UiManager.showMessage(
                    UiManager.getText("added") + " " + 
                    (AppContext.getLibrary().getTracks().size() - preCount) + " " + 
                    UiManager.getText("new_tracks_to_library") + " ");
        }
        else if (preCount > 0 && AppContext.getLibrary().getTracks().size() == preCount) {
            // nothing new, no message
        }
        else if (preCount > 0 && AppContext.getLibrary().getTracks().size() < preCount) {
            UiManager.showMessage(UiManager.getText("library_updated"));
        }
        else if (preCount == 0 && AppContext.getLibrary().getTracks().size() > 0) {
            UiManager.alert(UiManager.getText("Finished") + "! " +
                    UiManager.getText("Found") + " " + AppContext.getLibrary().getTracks().size() + " " + UiManager.getText("tracks") + ". ", 
                    66, "home", null);
        }
        else {
            String message = UiManager.getText("sorry_no_music_found");
            UiManager.alert(message, 66, "home", null);
        }
        
        AppContext.scheduleRefresh();
    }

    /**
     * Filters the path by extension, opens it, and then either recurses into a directory or reads
     * a file into a Track. Every early return and the catch close the connection it opened.
     */
    private void scanPath(final String path) {
        if (cancelled) {
            return;
        }

        final String skipping = UiManager.getText("library.skipping");
        final String FOLDER =  UiManager.getText("FOLDER");
        
        // check if this is a supported file format
        final String lowerPath = path.toLowerCase();
        // Directories are recognized only by a trailing slash. Any other path must end in one of
        // the listed extensions, compared in lower case, otherwise it is reported as skipped and
        // never opened.
        if (path.endsWith("/") ||
                lowerPath.endsWith(".aac") ||
                lowerPath.endsWith(".wav") ||
                lowerPath.endsWith(".wma") ||
                lowerPath.endsWith(".au") ||
                lowerPath.endsWith(".mp3") ||
                lowerPath.endsWith(".m4a")) {
            ;
        } else {
            if (listener != null) {
                String title = path;
                int sp = path.lastIndexOf('/');
                if (sp != -1)
                    title = title.substring(sp+1);
                listener.showStatus(skipping + " - " + title);
                listener.showTrack(null, null);
            }

            return;     // not a supported type
        }

        FileConnection fc = null;
        try {

            if (cancelled)
                return;

            fc = (FileConnection) Connector.open(path, Connector.READ);

            if (!fc.exists()) {
                fc.close();
                return;
            }

            final String name = fc.getName();
            // Hidden entries, files or folders whose name starts with a dot, are skipped along
            // with their contents.
            if (name.startsWith(".")) {
                // skip . files
                fc.close();
                return;
            }

            if (fc.isDirectory()) {
                String title = path.substring(0, path.length() - 1);
                int sp = title.lastIndexOf('/');
                title = path.substring(sp + 1, path.length() - 1);
                if (listener != null) {
                    listener.showStatus(FOLDER + ": " + title);
                    listener.showTrack(null, null);
                }

                Enumeration list = fc.list();
                while (list.hasMoreElements()) {

                    // recursive directory scan
                    String itemPath = (String) list.nextElement();
                    scanPath("file://" + fc.getPath() + fc.getName() + itemPath);
                }

                fc.close();
            } else {
                // An unreadable file produces no track and no status message.
                if (fc.canRead()) {
                    // try to read attributes


                    TagParser p = findReader(fc.getName());
                    Track track = null;
                    if (p == null) {
                        track = new Track();
                    } else {
                        // The reader gets the open stream, the file size and a fresh Track, and
                        // the Track it returns is completed below.
                        track = p.parse(fc.openInputStream(), fc.fileSize(), new Track());
                    }
                    
                    // fall back to the file name without extension for the title

                    if (track.title == null || track.title.trim().length() == 0) {
                        final String fileName = fc.getName();
                        // Strips the extension: "song.mp3" becomes "song", and a name with no dot
                        // is used whole.
                        final int dot = name.lastIndexOf('.');
                        track.title = (dot == -1) ? fileName : fileName.substring(0, dot);
                    }

                    if (track.artist == null || track.artist.trim().length() == 0) {
                        // Splits at the first hyphen with the title first: "Song-Band" gives the
                        // title "Song" and the artist "Band". Surrounding spaces are kept, so "A -
                        // B" gives "A " and " B". This also applies to tag-read titles when the
                        // tag had no artist.
                        int hyph = track.title.indexOf("-");
                        if (hyph != -1) {
                            // split the name at the hyphen
                            String fullTitle = track.title;
                            track.title = fullTitle.substring(0, hyph);
                            track.artist = fullTitle.substring(hyph + 1);
                        } else {
                            // untagged file, use the unknown artist
                            track.artist = LibraryStore.unknownArtist;
                        }
                    }

                    if (track.album == null || track.album.trim().length() == 0) {
                        track.album = LibraryStore.unknownAlbum;
                    }

                    // The path is stored without the URL scheme, while url keeps the full
                    // connection URL.
                    track.path = fc.getPath() + fc.getName();
                    track.url = fc.getURL();

                    try {
                        // Closed before the track is added, and a failing close does not stop the
                        // track from being added.
                        fc.close();
                    } catch (IOException e) {
                        // ignore
                    }

                    library.addTrack(track);
                    if (listener != null) {
                        listener.showTrack(track.title, track.artist);
                    }
                }
            }
        } catch (SecurityException e) {
            accessDenied = true;
        } catch (Throwable e) {
            // skip
            if (fc != null) {
                try { fc.close(); } catch (IOException ce) { }
            }
            return;
        }

        // A refresh is requested after each processed file or directory, and also after a
        // SecurityException. Early returns and other failures do not request one.
        AppContext.scheduleRefresh();
    }

    /**
     * Takes the text after the last dot, upper-cases it and looks up the reader class, so
     * "Track.Mp3" finds the "MP3" entry. It returns null when there is no dot, when the extension
     * is not registered, or when the class cannot be instantiated or cast to TagParser.
     */
    private TagParser findReader(final String name) {
        // lookup the extension
        int lastDot = name.lastIndexOf('.');
        if (lastDot == -1)
            return null;

        String ext = name.substring(lastDot + 1);
        Object readerClass = extensionReaders.get(ext.toUpperCase());
        try {
            if (readerClass == null)
                return null;

            return (TagParser) ((Class) readerClass).newInstance();
        } catch (Exception e) {
            return null;
        }
    }

}

/*
 * Watches one directory, and its subdirectories when the file mask calls for it, for newly created
 * entries, and passes each new file to a FileListener. The constructor registers the directory;
 * processEvents then loops until keepAlive is cleared, polling the WatchService every
 * BridgeGateController.watcherServiceRate milliseconds, and close() can end it from another thread
 * by clearing keepAlive and closing the service. Whenever a poll times out, an overflow occurs or
 * an event has no file name, checkExistingFiles asks the listener to sweep instead. Paths under a
 * .ssh directory are not registered and their events are skipped. A BridgeGateException leaves the
 * loop when a signaled key finds the key map empty.
 */
package com.norsalor.bridgegate.services.file;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.util.FileUtil;
import com.norsalor.util.SynchronizedList;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DirectoryWatcher implements AutoCloseable {
  
  /**
   * volatile so that a close() on another thread is seen by the loop at its next check.
   */
  private volatile boolean keepAlive = true;
 
  private final WatchService watcher;
  private final FileListener theListener;
  /**
   * Maps each registration key to the directory it watches, so that event names, which are
   * relative, can be resolved to full paths.
   */
  private final Map<WatchKey, Path> keys;
  private boolean recursive;
  /**
   * Off during the constructor's registration, so only directories registered later are printed to
   * standard output.
   */
  private boolean trace = false;
  
  private String dirStr;
  private String fileMask;

  List<Path> fileList = new SynchronizedList<Path>();

 
  /**
   * Unchecked: the event is treated as carrying a Path context without inspecting it.
   */
  @SuppressWarnings("unchecked")
  static <T> WatchEvent<T> cast(WatchEvent<?> event) {
    return (WatchEvent<T>)event;
  }
 
  public DirectoryWatcher(String _dirStr, String _fileMask, FileListener fileListener) throws IOException {
    dirStr = _dirStr;
    fileMask = _fileMask;
    theListener = fileListener;
    this.watcher = FileSystems.getDefault().newWatchService();
    this.recursive = false;
    this.keys = new HashMap<WatchKey, Path>();
    
    // A null, empty, missing or non-directory path leaves keys empty; the loop then only ever
    // times out and falls back to checkExistingFiles on each tick.
    if (dirStr != null && !dirStr.isEmpty()) {
      File dirFile = new File(FileUtil.makePathConsistant(dirStr));
  
      if (dirFile.exists() && dirFile.isDirectory()) {
        Path dir = dirFile.toPath();
  
        recursive = useRecursive(dir, fileMask);
        if (recursive) {
          registerAll(dir);
        } else {
          register(dir);
        }
        // enable trace after initial registration
        trace = true;
      }
    }
  }
  
  @SuppressWarnings("unchecked")
  void processEvents() {
    boolean pollAnyHow = false;
    Log.debug(this.getClass(), () -> "processEvents() svcKey=" + theListener.getSvcKeyInfo() + " starting");
    // handle any existing files
    theListener.handleEvent();
    while (keepAlive) {
      try {
        // Reset on each pass so the finally block sweeps only when this pass asked for it; the
        // closed-watcher break leaves it false.
        pollAnyHow = false;
        // wait for key to be signaled
        WatchKey key = null;
        try {
          // A null return means the timeout elapsed with no signaled key.
          key = watcher.poll(BridgeGateController.watcherServiceRate, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ie) {
          Log.debug(this.getClass(), () -> "processEvents() svcKey=" + theListener.getSvcKeyInfo() + "  Interrupted while waiting for a watch event.");
          // The loop keeps polling; only keepAlive or a closed service ends it.
          continue;
        } catch (ClosedWatchServiceException cwse) {
          Log.debug(this.getClass(), () -> "processEvents() svcKey= " + theListener.getSvcKeyInfo() + " Watcher has been closed.");
          keepAlive = false;
          break;
        }

        if (key != null) {
          if (keys.isEmpty()) {
            Log.info(this.getClass(), "DirectoryWatcher.processEvents()  svcKey=" + theListener.getSvcKeyInfo() + "  keys IS EMPTY");
            throw new BridgeGateException("DirectoryWatcher keys EMPTY");
          }
          Path dir = keys.get(key);
          if (dir == null) {
            Log.debug(this.getClass(), () -> "processEvents()  svcKey=" + theListener.getSvcKeyInfo() + "  WatchKey not recognized!!");
            continue;
          } else {
            // All events of a directory lying under .ssh are skipped as a whole.
            if (dir != null && FileUtil.hasDotSshParent(dir.toFile())) {
              Log.debug(this.getClass(), () -> "processEvents()  svcKey=" + theListener.getSvcKeyInfo() + "  WatchKey includes .ssh dir!!");
              continue;
            }
          }
    
          Log.debug(this.getClass(), () -> "DirectoryWatcher.processEvents() svcKey=" + theListener.getSvcKeyInfo() + "  dir=" + dir);
    
          for (WatchEvent<?> event : key.pollEvents()) {
            WatchEvent.Kind kind = event.kind();
            WatchEvent<Path> ev = cast(event);
            Path name = ev.context();
     
            if (name != null) {
              // Event names are relative to the watched directory, hence the resolve against the
              // mapped path.
              Path child = dir.resolve(name);
              if (child != null && FileUtil.hasDotSshParent(child.toFile())) {
                Log.debug(this.getClass(), () -> "processEvents()  svcKey=" + theListener.getSvcKeyInfo() + "  WatchKey includes .ssh dir!!  dir=" + dir);
                continue;
              }
              Log.debug(this.getClass(), () -> "DirectoryWatcher.processEvents()  svcKey=" + theListener.getSvcKeyInfo() + "  event.kind=" + event.kind().name() + " child=" + child);
              if (kind == StandardWatchEventKinds.OVERFLOW) {
                Log.debug(this.getClass(), "DirectoryWatcher.processEvents()   svcKey=" + theListener.getSvcKeyInfo() + " OVERFLOW");
                // if overflow occurs an event could be lost
                pollAnyHow = true;
              } else if (kind == StandardWatchEventKinds.ENTRY_CREATE || kind == StandardWatchEventKinds.ENTRY_MODIFY) {
                try {
                  // A new directory is registered only in recursive mode and is otherwise ignored;
                  // registration errors are logged so the rest of the batch still runs.
                  if (Files.isDirectory(child)) {
                    if (recursive) {
                      try {
                        registerAll(child);
                      } catch (Exception ex) {
                        Log.error(this.getClass(), "  svcKey=" + theListener.getSvcKeyInfo() + "  Registration 1 of new dir error: " + ex.getMessage());
                      }
                    }
                  } else {
                    // process CREATE or MODIFY event
                    theListener.handleEvent(ev, child);
                  }
                } catch (Exception ex) {
                  Log.error(this.getClass(), "  svcKey=" + theListener.getSvcKeyInfo() + "  Registration 2 of new dir error: " + ex.getMessage());
                }
              } else if (kind == StandardWatchEventKinds.ENTRY_DELETE) {
                // DELETE events are ignored
              }
            } else {
              // name was null
              try {
                // OVERFLOW events carry no context, so they normally arrive on this branch and
                // trigger a sweep.
                pollAnyHow = true;
                Log.debug(this.getClass(), () -> "DirectoryWatcher.processEvents()   svcKey=" + theListener.getSvcKeyInfo() + "  event.kind=" + kind + " event.kind().name()=" + kind.name() + " name=" + name);
              } catch (Exception ex) {}
              
            }
          }
    
          // Without reset the key is not signaled again; reset returns false once the directory
          // can no longer be watched, for example after it is deleted.
          boolean valid = key.reset();
          if (!valid) {
            keys.remove(key);
            if (keys.isEmpty()) {
              Log.info(this.getClass(), "DirectoryWatcher.processEvents()   svcKey=" + theListener.getSvcKeyInfo() + "  !valid and keys IS EMPTY");
              throw new BridgeGateException("DirectoryWatcher !valid and keys EMPTY");
            }
          }
        } else {
          pollAnyHow = true;
        }
      } catch (BridgeGateException be) {
        // Rethrown so that the general catch below does not log and swallow it; this ends
        // processEvents.
        throw be;
      } catch (Exception ex) {
        Log.error(this.getClass(), "processEvents() Exception: ", ex);
      } finally {
        // Runs after an exception as well, so a timeout or overflow earlier in the pass still
        // leads to a sweep.
        if (pollAnyHow) {
          if (watcher != null) {
            checkExistingFiles();
          } else {
            Log.info(this.getClass(), "DirectoryWatcher.processEvents() watcher IS NULL");
            throw new BridgeGateException("DirectoryWatcher WatchService IS NULL");
          }
        }
      }
    }
  }
  
  /**
   * Operating systems may not send a create event even though the file exists.
   * If the service isn't already running, this method checks for existing
   * files and handles them.
   */
  private void checkExistingFiles() {
    try {
      Log.debug(this.getClass(), () -> "...... DirectoryWatcher checkExistingFiles()   svcKey=" + theListener.getSvcKeyInfo());
      // A sweep happens only when the listener reports it is idle and that a file, or a non-empty
      // listing, is present; errors are logged and the loop goes on.
      if (!theListener.serviceAlreadyRunning()) {
        if (theListener.fileAlreadyExists() || theListener.dirListingHasFiles()) {
          theListener.handleEvent();
        }
      }
    } catch (Exception ex) {
      Log.error(this.getClass(), "checkExistingFiles() error: ", ex);
    }
  }
  
  /**
   * Will return whether the watcher is alive or not.
   * @return boolean of keepAlive
   */
  public boolean isKeepAlive() {
    return keepAlive;
  }
 
  /**
   * Register the given directory with the WatchService
   */
  private void register(Path dir) throws IOException {
    
    if (dir != null && FileUtil.hasDotSshParent(dir.toFile())) {
      Log.debug(this.getClass(), () -> "register() Path includes .ssh dir!!");
      return;
    }
    // Only ENTRY_CREATE is requested; OVERFLOW can still be delivered on the key.
    WatchKey key = dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE);
    if (trace) {
      // Registering the same directory again returns the same key, so a previous entry tells a
      // repeat registration or a path change apart from a new one.
      Path prev = keys.get(key);
      if (prev == null) {
        System.out.format("register: %s\n", dir);
      } else {
        if (!dir.equals(prev)) {
          System.out.format("update: %s -> %s\n", prev, dir);
        }
      }
    }
    keys.put(key, dir);
    Log.debug(this.getClass(), "DirectoryWatcher.register()   svcKey=" + theListener.getSvcKeyInfo() + "  key=" + key.toString() + " dir" + dir);
  }
 
  /**
   * Register the given directory, and all its sub-directories, with the WatchService.
   */
  private void registerAll(final Path start) throws IOException {
    Log.debug(this.getClass(), () -> "DirectoryWatcher.registerAll() start=" + start);
    // register directory and sub-directories
    Files.walkFileTree(start, new SimpleFileVisitor<Path>() {
      @Override
      public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        register(dir);
        return FileVisitResult.CONTINUE;
      }
    });
  }
  
  private boolean useRecursive(Path dir, String fileMask) throws IOException {
    // Defaults to recursive; a mask of exactly * or one that FileUtil.isSimpleFileMask accepts
    // switches to a single directory. A null mask throws inside the try, is logged, and leaves the
    // result true.
    boolean useRecursive = true;
    
    try {
      if (fileMask.equals("*")) {
        useRecursive = false;
      } else if (FileUtil.isSimpleFileMask(fileMask)) {
        useRecursive = false;
      }
    } catch (Exception ex) {
      Log.error(this.getClass(), "useRecursive() error:", ex);
    }
    
    Log.debug(this.getClass(), () -> "DirectoryWatcher.useRecursive()   svcKey=" + theListener.getSvcKeyInfo() + "  dir=" + dir + "fileMask-" + fileMask);
    return useRecursive;
  }

  /**
   * Close the Watcher.
   */
  @Override
  public void close() {

    // Cleared first so the loop stops even if closing the service fails; once the service is
    // closed, a pending poll throws ClosedWatchServiceException and the loop exits.
    keepAlive = false;
    Log.debug(this.getClass(), () -> "DirectoryWatcher.close()");
    if (watcher == null) {
      return;
    }
    try {
      watcher.close();
    } catch (Exception e) {
      Log.error(this.getClass(), "close() error: ", e);
    }
  }
  /**
   * @return the keys
   */
  public Map<WatchKey, Path> getKeys() {
    // Returns the live map that the loop adds to and removes from, not a copy.
    return keys;
  }
}

/*
 * Walk callback that stops at the first regular file whose name or path fits a mask, and keeps
 * just that file's name. In normal mode the mask is one glob matched against the file name. In RTP
 * mode it is a semicolon-separated list of masks, each prefixed with the search directory, turned
 * into a regex and matched against the whole lower-cased path. match writes the name once, and
 * FirstFileFinder reads it after the walk through found and getMatchedPath.
 */
package com.norsalor.util;

import com.norsalor.util.log.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.EnumSet;
import java.util.regex.Pattern;

public class FirstFileVisitor extends SimpleFileVisitor<Path> {
    /**
     * Normal-mode glob matcher built from the whole pattern; an invalid glob makes the constructor
     * throw a PatternSyntaxException.
     */
    private final PathMatcher matcher;
    /**
     * Null until the first match; holds only the file-name element, not the full path.
     */
    private Path matchedPath;

    private String pattern;

    private String directory;
    private boolean isRTP = false;

    FirstFileVisitor(final String _pattern) {
        this(_pattern, false, null);
    }

    FirstFileVisitor(final String _pattern, final boolean _isRTP, final String _directory) {
        this.matchedPath = null;
        this.isRTP = false;
        this.pattern = _pattern;
        this.isRTP = _isRTP;
        this.directory = _directory;
        this.matcher = FileSystems.getDefault().getPathMatcher("glob:" + this.pattern);
    }

    /**
     * Once a name is recorded, later calls return at once. Entries under a .ssh parent, paths
     * without a file name such as a root, and anything that is not a regular file are never
     * recorded. Errors are logged at debug level and count as no match.
     */
    void match(final Path file) {
        try {
            if (this.matchedPath != null) {
                return;
            }
            if (file == null) {
                return;
            }
            if (FileUtil.hasDotSshParent(file.toFile())) {
                return;
            }
            final Path name = file.getFileName();
            if (name == null) {
                return;
            }
            if (Files.isRegularFile(file)) {
                if (this.isRTP) {
                    if (this.inFileList(file)) {
                        this.matchedPath = name;
                    }
                } else if (this.matcher.matches(name)) {
                    this.matchedPath = name;
                }
            }
        } catch (Exception ex) {
            Log.debug(this.getClass(), "match()  error: ", ex);
        }
    }

    /**
     * Builds the full path string and a parent location, falling back to the absolute parent for a
     * bare name. The masks are checked only when both are non-null, and any exception gives false.
     */
    public boolean inFileList(final Path file) {
        boolean fileMatch = false;
        try {
            String filename = null;
            String fileLocation = null;
            if (file != null) {
                filename = file.toFile().getPath();
                if (file.getParent() != null) {
                    fileLocation = file.getParent().toFile().getPath();
                } else {
                    fileLocation = file.toFile().getAbsoluteFile().getParent();
                }
            }
            if (filename != null && fileLocation != null) {
                fileMatch = this.inFileList(filename, fileLocation);
            }
        } catch (Exception ex) {
            Log.debug(this.getClass(), "inFileList() 3 error: ", ex);
        }
        return fileMatch;
    }

    /**
     * Tries each mask in turn until one matches. Example with directory "/in" and pattern "*.txt;
     * *.csv": the masks become "/in" plus the separator plus "*.txt", then the same with "*.csv".
     * Each is passed through makePathConsistant and lower-cased before the regex is built. A mask
     * that throws is logged and counted as no match, and the remaining masks are still tried.
     */
    public boolean inFileList(final String fileName, final String fileLocation) {
        boolean fileMatch = false;
        try {
            final String[] fileMasks = this.pattern.split(";");
            for (final String fileMaskSep : fileMasks) {
                final String fileMask = fileMaskSep.trim();
                if (!fileMatch) {
                    try {
                        String fullFileMask = "";
                        if (this.directory != null && this.directory.length() > 0) {
                            fullFileMask = this.directory + File.separator;
                        }
                        fullFileMask = FileUtil.makePathConsistant(fullFileMask + fileMask).toLowerCase();
                        final String regExFileMask = FileUtil.getRegexFromGlobForFilename(fullFileMask);
                        final String finalRegx = regExFileMask;
                        fileMatch = matchPattern(finalRegx, fileName);
                    } catch (Exception e) {
                        Log.debug(this.getClass(), "inFileList() 1 error: ", e);
                        fileMatch = false;
                    }
                }
            }
        } catch (Exception ex) {
            Log.debug(this.getClass(), "inFileList() 2 error: ", ex);
        }
        return fileMatch;
    }

    /**
     * Compiles the regex on every call. It must match the whole normalized, lower-cased name, so a
     * mask that fits only part of the path does not count.
     */
    public static boolean matchPattern(final String finalRegx, final String fileName) {
        final Pattern fileMaskPattern = Pattern.compile(finalRegx);
        return fileMaskPattern.matcher(FileUtil.makePathConsistant(fileName).toLowerCase()).matches();
    }

    @Override
    public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) {
        // The walk continues after the visit that records a match and ends at the next visit, when
        // this check returns TERMINATE.
        if (found()) {
            return FileVisitResult.TERMINATE;
        }
        this.match(file);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) {
        // In RTP mode with "*" or a simple mask, subdirectories other than the start directory are
        // skipped, keeping the search to direct children. The comparison is made after normalizing
        // both paths and ignores case.
        if (this.isRTP && Files.isDirectory(dir)) {
            if ((this.pattern.equals("*") || FileUtil.isSimpleFileMask(this.pattern)) && !FileUtil.makePathConsistant(this.directory).equalsIgnoreCase(FileUtil.makePathConsistant(dir.toString()))) {
                return FileVisitResult.SKIP_SUBTREE;
            }
        }
        // Directories are not regular files, so this call never records one.
        this.match(dir);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(final Path file, final IOException exc) {
        // Unreadable entries are passed over instead of ending the walk with the IOException.
        return FileVisitResult.CONTINUE;
    }

    public Path getMatchedPath() {
        return this.matchedPath;
    }

    public boolean found() {
        if (matchedPath == null) {
            return false;
        }
        return true;
    }

    /**
     * Demo of a normal-mode, depth-1 walk over a fixed directory, printing the first *.txt name
     * found.
     */
    public static void main(final String[] args) throws IOException {
        final FirstFileVisitor finder = new FirstFileVisitor("*.txt");
        final EnumSet<FileVisitOption> options = EnumSet.of(FileVisitOption.FOLLOW_LINKS);
        Files.walkFileTree(Paths.get("/tmp/mydir", new String[0]), options, 1, finder);
        final Path matchedFile = finder.getMatchedPath();
        if (finder.found()) {
            System.out.println("File =" + matchedFile.getFileName());
        } else {
            System.out.println("File not found.");
        }
    }
}

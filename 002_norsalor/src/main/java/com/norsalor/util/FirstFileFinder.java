/*
 * Searches a directory as soon as it is constructed for the first regular file that matches a file
 * mask. The result is exposed through found and the name getters. The class sets up a
 * FirstFileVisitor, chooses how deep Files.walkFileTree may go, and runs the walk with symbolic
 * links followed; the visitor records the match, and this class only reads it back.
 */
package com.norsalor.util;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumSet;

public class FirstFileFinder {
    private FirstFileVisitor firstFileVisitor;

    /**
     * Normal, non-RTP search: one glob matched against file names of direct children only.
     */
    public FirstFileFinder(final String _directory, final String _pattern) throws IOException {
        this(_directory, _pattern, false);
    }

    public FirstFileFinder(final String _directory, final String _pattern, final boolean isRTP) throws IOException {
        this.firstFileVisitor = new FirstFileVisitor(_pattern, isRTP, _directory);
        final EnumSet<FileVisitOption> options = EnumSet.of(FileVisitOption.FOLLOW_LINKS);
        // The depth is 1 for a normal search, so only direct children are checked. In RTP mode a
        // complex mask walks the whole tree, while "*" or a simple mask uses depth 1 and checks
        // only the direct children of the start directory.
        int limit = 1;
        if (isRTP && !_pattern.equals("*") && !FileUtil.isSimpleFileMask(_pattern)) {
            limit = Integer.MAX_VALUE;
        } else if (isRTP) {
            limit = 1;
        }
        Files.walkFileTree(Paths.get(_directory, new String[0]), options, limit, this.firstFileVisitor);
    }

    public Path getMatchedPath() {
        return this.firstFileVisitor.getMatchedPath();
    }

    public boolean found() {
        return this.firstFileVisitor.found();
    }

    public String getFilename() {
        if (!this.firstFileVisitor.found()) {
            return null;
        }
        return this.firstFileVisitor.getMatchedPath().getFileName().toString();
    }

    public String getName() {
        if (!this.firstFileVisitor.found()) {
            return null;
        }
        // The visitor stores only the file-name element of the match, so element 0 is that same
        // name and this returns what getFilename returns.
        return this.firstFileVisitor.getMatchedPath().getName(0).toString();
    }

    /**
     * Demo that searches a fixed directory for a *.txt file and prints the outcome twice.
     */
    public static void main(final String[] args) throws IOException {
        final FirstFileFinder finder = new FirstFileFinder("/tmp/mydir", "*.txt");
        if (finder.found()) {
            System.out.println("Filename = <" + finder.getFilename() + ">");
        } else {
            System.out.println("No file found.");
        }
        if (finder.found()) {
            System.out.println("Name = <" + finder.getFilename() + ">");
        } else {
            System.out.println("No file found.");
        }
    }
}

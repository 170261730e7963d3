package com.norsalor.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.tika.Tika;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.oam.synchronizer.FileStats;
import com.norsalor.util.log.Log;

/**
 * File helpers. Paths given with a prefix id are taken relative to one of the server's
 * directories: {@link #PREFIX_ACCOUNTS} (the account root, where account/group/templates live),
 * {@link #PREFIX_ARCHIVE} (transaction data archive), {@link #PREFIX_TEMP} (transaction data temp)
 * or {@link #PREFIX_ROOT} (the server root: logs, utils, servicepack); any other id (-1) leaves
 * the path as it is.
 */
public final class FileUtil {

    /**
     * -1 or any other unknown id makes prefixFile leave the path as given, only with forward
     * slashes.
     */
    public static final int PREFIX_NONE = -1;
    public static final int PREFIX_ACCOUNTS = 1;
    public static final int PREFIX_ARCHIVE = 2;
    public static final int PREFIX_TEMP = 3;
    public static final int PREFIX_ROOT = 4;

    /** How often {@link #waitForFileToFinishWriting} looks at the file. */
    private static final long WRITE_POLL_MILLIS = 500;
    /** How long {@link #waitForFileToFinishWriting} waits at most when no limit is given. */
    private static final long DEFAULT_WRITE_WAIT_MILLIS = 60000;

    private static final Tika TIKA = new Tika();
    private static final Random RANDOM = new Random();

    private FileUtil() {
    }

    /** The path with backslashes turned into slashes; null stays null. */
    public static String makePathConsistant(String path) {
        // Only backslashes change; doubled separators and drive letters stay as they are.
        return path == null ? null : path.replace('\\', '/');
    }

    /** The text without leading and trailing white space, carriage returns and line feeds. */
    public static String trimCRLFWhiteSpace(String s) {
        // String.trim removes every character up to U+0020, which covers CR, LF, tab and space.
        return s == null ? null : s.trim();
    }

    /** The path without leading and trailing slashes or backslashes. */
    public static String stripSlashes(String path) {
        if (path == null) {
            return null;
        }
        // Removes any run at either end, even of mixed kinds: "//a\b/" gives "a\b". Inner
        // separators stay.
        return path.replaceAll("^[/\\\\]+", "").replaceAll("[/\\\\]+$", "");
    }

    /** An FTP path: slashes only, with no doubled slashes. */
    public static String fixFTPPath(String path) {
        // Backslashes become slashes first, then "a//b///c" becomes "a/b/c".
        return path == null ? null : makePathConsistant(path).replaceAll("/{2,}", "/");
    }

    /** True for a name ending in .html or .htm. */
    public static boolean isHTML(String name) {
        String n = name == null ? "" : name.toLowerCase();
        return n.endsWith(".html") || n.endsWith(".htm");
    }

    public static boolean isAbsolutePath(String path) {
        // Both kinds of leading separator, and a drive letter followed by a separator, count as
        // absolute on any platform. "C:foo" does not.
        return path != null && (new File(path).isAbsolute() || path.startsWith("/") || path.startsWith("\\")
                || path.matches("^[A-Za-z]:[/\\\\].*"));
    }

    /** True when the file name (after the last separator) has no extension. */
    public static boolean isFileExtMissing(String fileName) {
        String name = getFileNameFromPath(fileName);
        // A leading dot does not count: ".profile" has no extension, while "a." has one. A null
        // name counts as missing one.
        return name == null || name.lastIndexOf('.') <= 0;
    }

    /** True when the name holds no character that file systems refuse. */
    public static boolean validateFileName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return false;
        }
        for (char c : name.toCharArray()) {
            // Rejects control characters and the characters Windows refuses in names. Separators
            // are among them, so this takes a bare name, not a path.
            if (c < 0x20 || "<>:\"/\\|?*".indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    /** The last part of the path, after the last slash or backslash. */
    public static String getFileNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        String p = makePathConsistant(path);
        // With no separator the whole path is returned; a trailing separator gives "".
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /** The directory part of the path, before the last slash or backslash ("" when none). */
    public static String getPathFromFileName(String path) {
        if (path == null) {
            return null;
        }
        String p = makePathConsistant(path);
        int i = p.lastIndexOf('/');
        // A lone leading separator also gives "": "/a" maps to "", not "/".
        return i < 0 ? "" : p.substring(0, i);
    }

    /** The path relative to the root, when the target lies under it. */
    public static Option<String> getRelativeFromAbsolute(File target, String root) {
        // Normalizing first keeps "root/../x" from counting as under the root. Links are not
        // resolved. startsWith compares whole name parts, so /data2 is not under /data.
        Path t = target.getAbsoluteFile().toPath().normalize();
        Path r = new File(root).getAbsoluteFile().toPath().normalize();
        // The result uses the platform's separator.
        return t.startsWith(r) ? Some.of(r.relativize(t).toString()) : None.<String>of();
    }

    /**
     * The parts of an outbound data file name, transactionId.ACCOUNT.WORKFLOW.outboundId.
     * relationSequence.sequence.TRANSLATED.DAT: TRANS_ID, ACCOUNT, WORKFLOW, OUTBOUND_ID,
     * RELATION_SEQUENCE and SEQUENCE. A name with fewer than four parts is refused.
     */
    public static HashMap<String, String> parseFileName(String fileName) {
        // Only the file name is split, so dots in directory names do not count. Example:
        // "42.acct.wf1.7.1.3.TRANSLATED.DAT" gives TRANS_ID 42 through SEQUENCE 3. Parts after the
        // sixth are dropped.
        String[] parts = getFileNameFromPath(fileName).split("\\.");
        if (parts.length < 4) {
            throw new IllegalArgumentException("Not an outbound data file name: " + fileName);
        }
        String[] names = {"TRANS_ID", "ACCOUNT", "WORKFLOW", "OUTBOUND_ID", "RELATION_SEQUENCE", "SEQUENCE"};
        HashMap<String, String> map = new HashMap<String, String>();
        // With four or five parts, the later keys are absent from the map rather than empty.
        for (int i = 0; i < names.length && i < parts.length; i++) {
            map.put(names[i], parts[i]);
        }
        return map;
    }

    /** The directory that the prefix id names, or null for none. */
    private static String prefixDir(int prefix) {
        switch (prefix) {
            case PREFIX_ACCOUNTS:
                return BridgeGateController.getInstance().getAccountRootDir();
            case PREFIX_ARCHIVE:
                return BridgeGateController.getInstance().getDataArchiveRootDir();
            case PREFIX_TEMP:
                return BridgeGateController.getInstance().getDataTempRootDir();
            case PREFIX_ROOT:
                return BridgeGateController.getRootDir();
            default:
                return null;
        }
    }

    /** The file name in the directory that the prefix id names (see the class comment). */
    public static String prefixFile(String fileName, int prefix) {
        String dir = prefixDir(prefix);
        // A null name stays null. For an unknown id the name only has its separators turned into
        // slashes.
        if (dir == null || fileName == null) {
            return makePathConsistant(fileName);
        }
        String name = makePathConsistant(fileName);
        // A name starting with a slash is still put under the directory, not taken as absolute.
        return makePathConsistant(dir) + (name.startsWith("/") ? "" : "/") + name;
    }

    /** The path under the transaction data archive. */
    public static String makeFilePath(String relativePath) {
        return prefixFile(relativePath, PREFIX_ARCHIVE);
    }

    /** The archive folder name of the date: yyyyMMdd. */
    public static String getArchiveDateString(Date date) {
        // SimpleDateFormat is not thread-safe, so a new one is made on each call. A null date
        // means now.
        return new SimpleDateFormat("yyyyMMdd").format(date == null ? new Date() : date);
    }

    /** The temporary directory of the transaction's account and workflow group; it is created when missing. */
    public static String getComGroupIOTemp(Transaction transaction) {
        String dir = prefixFile(transaction.getAccountName() + "/" + transaction.getWorkflowGroupName(), PREFIX_TEMP);
        // The result of mkdirs is ignored, so the path is returned even when it could not be made.
        new File(dir).mkdirs();
        return dir;
    }

    /** A new unique name for a copy of the session's data in the workflow group's temporary directory. */
    public static String getProxyFileLocation(WFSession wfSession) {
        return getComGroupIOTemp(wfSession.getTransaction()) + "/" + getProxyFileName(wfSession);
    }

    /** A new unique file name for a copy of the session's data: BGProxy, workflow id, time, number. */
    public static String getProxyFileName(WFSession wfSession) {
        // In HHmmS, S is milliseconds: the name holds hours, minutes and milliseconds but no
        // seconds. The whole name is then lowercased.
        String name = "BGProxy" + wfSession.getWorkflow().getId() + "-" + new SimpleDateFormat("HHmmS").format(new Date())
                + "-" + RANDOM.nextInt(1000000);
        return name.toLowerCase();
    }

    /**
     * A new unique file name in the directory of that name under the transaction data temp
     * directory; the directory is created when missing.
     */
    public static String getTempFileName(String dirName, String prefix, String suffix) {
        File dir = new File(prefixFile(dirName, PREFIX_TEMP));
        dir.mkdirs();
        try {
            // createTempFile creates an empty file with a unique name. A prefix of fewer than
            // three characters throws IllegalArgumentException, which is not caught here.
            return makePathConsistant(File.createTempFile(prefix, suffix, dir).getPath());
        } catch (IOException e) {
            // After an I/O failure, a name built from nanoTime is returned and no file is created.
            return makePathConsistant(new File(dir, prefix + System.nanoTime() + suffix).getPath());
        }
    }

    /** The charset of the name, or UTF-8 when the name is null or unknown. */
    public static Charset getCharsetOrUTF8(String name) {
        try {
            // An illegal or unsupported name also throws from forName and falls back to UTF-8.
            return name == null ? StandardCharsets.UTF_8 : Charset.forName(name);
        } catch (Exception e) {
            return StandardCharsets.UTF_8;
        }
    }

    /** Creates the directories above the file when they are missing. */
    public static void checkDirectoryPath(String fileName) {
        // Made absolute first, so a bare file name still has a parent, the working directory.
        File parent = new File(fileName).getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    public static boolean createDirectory(String path, int prefix) {
        File dir = new File(prefixFile(path, prefix));
        // Also true when the directory already existed.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** True when the file exists and can be read; otherwise the reason is added to the text. */
    public static boolean existsAndReadable(File file, StringBuilder reason) {
        if (!file.exists()) {
            reason.append("File does not exist: ").append(file.getPath());
            return false;
        }
        if (!file.canRead()) {
            reason.append("File cannot be read: ").append(file.getPath());
            return false;
        }
        return true;
    }

    /** True when a directory named .ssh is above the file. */
    public static boolean hasDotSshParent(File file) {
        return hasDotSshParent(file, null);
    }

    /** True when a directory named .ssh is above the file, below the root (when given). */
    public static boolean hasDotSshParent(File file, String root) {
        // The root itself and anything above it are not checked. File.equals compares paths as
        // written, so a root given in another form never matches and the walk goes to the top.
        File stop = root == null ? null : new File(root).getAbsoluteFile();
        for (File p = file.getAbsoluteFile().getParentFile(); p != null && !p.equals(stop); p = p.getParentFile()) {
            if (".ssh".equals(p.getName())) {
                return true;
            }
        }
        return false;
    }

    /** True when the mask names files in one directory only (it holds no path separator). */
    public static boolean isSimpleFileMask(String mask) {
        return mask != null && mask.indexOf('/') < 0 && mask.indexOf('\\') < 0;
    }

    /** The glob (* any text, ? one character) as a regular expression. */
    public static String getRegexFromGlob(String glob) {
        return globToRegex(glob, ".*", ".");
    }

    /** The glob as a regular expression in which * and ? do not cross a directory separator. */
    public static String getRegexFromGlobForFilename(String glob) {
        return globToRegex(makePathConsistant(glob), "[^/]*", "[^/]");
    }

    private static String globToRegex(String glob, String star, String one) {
        StringBuilder sb = new StringBuilder();
        for (char c : glob.toCharArray()) {
            if (c == '*') {
                sb.append(star);
            } else if (c == '?') {
                sb.append(one);
            } else if ("\\.[]{}()+-^$|".indexOf(c) >= 0) {
                sb.append('\\').append(c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The files (not directories) in the directory whose names match the glob, by name; null when it is no directory. */
    public static File[] getFileListingFiltered(String dir, String mask) {
        // Matches the whole name, ignoring case. A null mask means every file.
        final Pattern p = Pattern.compile(getRegexFromGlob(mask == null ? "*" : mask), Pattern.CASE_INSENSITIVE);
        File[] files = new File(dir).listFiles(f -> f.isFile() && p.matcher(f.getName()).matches());
        if (files != null) {
            // Sorted by abstract path, which within one directory is by name.
            Arrays.sort(files);
        }
        return files;
    }

    /** The files in the directory. */
    public static ArrayList<File> getFileListing(File dir) {
        return getFileListing(dir, false);
    }

    /** The files in the directory, and in those below it when recursive. */
    public static ArrayList<File> getFileListing(File dir, boolean recursive) {
        ArrayList<File> out = new ArrayList<File>();
        File[] files = dir.listFiles();
        if (files != null) {
            // The walk is depth first, in name order. A directory that cannot be listed adds
            // nothing.
            Arrays.sort(files);
            for (File f : files) {
                if (f.isFile()) {
                    out.add(f);
                } else if (recursive && f.isDirectory()) {
                    out.addAll(getFileListing(f, true));
                }
            }
        }
        return out;
    }

    /**
     * The names in the directory: the directories for DIRECTORY, the files for ALL_FILE_TYPES, or
     * else the files ending in the given extension; null when it is no directory.
     */
    public static String[] getDirectoryListing(String dir, int prefix, String type) {
        File[] files = new File(prefixFile(dir, prefix)).listFiles();
        if (files == null) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (File f : files) {
            // Any other type is a name ending, matched ignoring case, such as ".xml".
            boolean take = "DIRECTORY".equals(type) ? f.isDirectory()
                    : f.isFile() && ("ALL_FILE_TYPES".equals(type) || f.getName().toLowerCase().endsWith(String.valueOf(type).toLowerCase()));
            if (take) {
                names.add(f.getName());
            }
        }
        String[] out = names.toArray(new String[0]);
        Arrays.sort(out);
        return out;
    }

    /**
     * The stats of the files ending in the extension in the directory under the account root;
     * the files that cannot be read are added to the error list.
     */
    public static List<FileStats> getFileStatsForDirectory(String dir, String extension, List<String> errorFileList) {
        List<FileStats> out = new ArrayList<FileStats>();
        String acctRoot = makePathConsistant(prefixDir(PREFIX_ACCOUNTS));
        File[] files = new File(prefixFile(dir, PREFIX_ACCOUNTS)).listFiles();
        // A missing directory gives an empty list, not null.
        if (files == null) {
            return out;
        }
        for (File f : files) {
            if (f.isFile() && f.getName().toLowerCase().endsWith(extension.toLowerCase())) {
                // Unreadable files go to the error list and are left out of the result. With no
                // error list they are kept.
                if (!f.canRead() && errorFileList != null) {
                    errorFileList.add(makePathConsistant(f.getPath()));
                    continue;
                }
                out.add(new FileStats(acctRoot, makePathConsistant(f.getPath()), f.getName(), f.lastModified(), errorFileList));
            }
        }
        return out;
    }

    /** The files in the folders last changed before the date. */
    public static File[] getFilesOlderThan(Date date, Set<String> folders) {
        List<File> out = new ArrayList<File>();
        for (String folder : folders) {
            // Only the top level of each folder is looked at. A file changed exactly at the date
            // is not included.
            File[] files = new File(folder).listFiles(f -> f.isFile() && f.lastModified() < date.getTime());
            if (files != null) {
                out.addAll(Arrays.asList(files));
            }
        }
        return out.toArray(new File[0]);
    }

    /** The files under the path, at any depth, last changed more than the days ago. */
    public static Collection<File> getFilesOlderThanRecursively(String path, int days) {
        // Counts back from now in 24-hour steps, unlike the calendar days of the purge. Passing 0
        // days gives every file changed before now.
        long limit = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
        List<File> out = new ArrayList<File>();
        for (File f : getFileListing(new File(path), true)) {
            if (f.lastModified() < limit) {
                out.add(f);
            }
        }
        return out;
    }

    /** The files in the directory that match the glob, oldest first. */
    public static File[] sortFileList(String dir, String mask) {
        File[] files = getFileListingFiltered(dir, mask);
        if (files == null) {
            return new File[0];
        }
        // The sort is stable, so files with the same time keep their name order.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        return files;
    }

    /** The files under the directory, at any depth, that match the glob, oldest first. */
    public static File[] sortFileListRecursively(String dir, String mask) {
        // Matches the name only, not the path. A null mask throws here, unlike in
        // getFileListingFiltered.
        Pattern p = Pattern.compile(getRegexFromGlob(mask), Pattern.CASE_INSENSITIVE);
        List<File> out = new ArrayList<File>();
        for (File f : getFileListing(new File(dir), true)) {
            if (p.matcher(f.getName()).matches()) {
                out.add(f);
            }
        }
        out.sort(Comparator.comparingLong(File::lastModified));
        return out.toArray(new File[0]);
    }

    public static Date getCreateTimeAsDate(File file) {
        try {
            // Where the file system keeps no creation time, another time may be reported. On an
            // I/O error the last change time is used instead.
            return new Date(Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis());
        } catch (IOException e) {
            return new Date(file.lastModified());
        }
    }

    /** The time the file was last changed as "MMM dd, yyyy hh:mma", or "unknown" when it is missing. */
    public static String getFileLastModDate(String fileName) {
        File f = new File(fileName);
        // hh is the 12-hour clock and a the AM/PM marker; the month name follows the default
        // locale.
        return f.exists() ? new SimpleDateFormat("MMM dd, yyyy hh:mma").format(new Date(f.lastModified())) : "unknown";
    }

    public static boolean setFileLastModified(String path, int prefix, long time) {
        return new File(prefixFile(path, prefix)).setLastModified(time);
    }

    /** Copies the file, replacing the target; false when it fails. */
    public static boolean copyFile(String source, String target) {
        try {
            checkDirectoryPath(target);
            // REPLACE_EXISTING overwrites the target; without it, an existing target would make
            // the copy fail.
            Files.copy(new File(source).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            Log.warn(FileUtil.class, "Could not copy " + source + " to " + target + ": " + e.getMessage());
            return false;
        }
    }

    /** Copies the directory with all it holds. */
    public static void copyDirectory(File source, File target) throws IOException {
        // Files already in the target are overwritten, and files found only in the target stay.
        target.mkdirs();
        File[] files = source.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            File t = new File(target, f.getName());
            if (f.isDirectory()) {
                copyDirectory(f, t);
            } else {
                Files.copy(f.toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public static boolean deleteFile(String fileName) {
        return new File(fileName).delete();
    }

    /** Deletes the directory with all it holds. */
    public static boolean deleteDirectory(File dir) {
        // Children go first, since File.delete removes only an empty directory; any failure below
        // makes the last delete return false. isDirectory follows links, so the contents of a
        // linked directory are deleted too.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDirectory(f);
                } else {
                    f.delete();
                }
            }
        }
        return dir.delete();
    }

    /** Writes the bytes to the file (under the prefix directory), creating its directories. */
    public static File writeFile(byte[] data, String fileName, int prefix) throws IOException {
        File f = new File(prefixFile(fileName, prefix));
        checkDirectoryPath(f.getPath());
        // Files.write creates the file or truncates an existing one.
        Files.write(f.toPath(), data);
        return f;
    }

    /** Writes the text in the encoding to the file (under the prefix directory). */
    public static File writeFile(String text, String fileName, int prefix, String encoding) throws IOException {
        return writeFile(text.getBytes(getCharsetOrUTF8(encoding)), fileName, prefix);
    }

    /**
     * The text of the file (under the prefix directory), at most maxChars characters of it (all
     * for 0 or less); with randomAccess the last maxChars characters. Null when it is missing.
     */
    public static String readLocalFile(String fileName, int prefix, long maxChars, boolean randomAccess, Charset charset)
            throws IOException {
        File f = new File(prefixFile(fileName, prefix));
        if (!f.isFile()) {
            return null;
        }
        if (maxChars <= 0) {
            return new String(Files.readAllBytes(f.toPath()), charset);
        }
        if (randomAccess) {
            // Reads only enough bytes from the end for maxChars at the widest encoding: 100
            // characters in UTF-8 is 300 bytes. A character cut at the start of that window is
            // usually dropped by the final trim.
            long maxBytes = maxChars * (long) Math.ceil(charset.newEncoder().maxBytesPerChar());
            try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
                long start = Math.max(0, raf.length() - maxBytes);
                // The window is bounded by maxBytes, so the cast to int holds for any file size.
                byte[] b = new byte[(int) (raf.length() - start)];
                raf.seek(start);
                raf.readFully(b);
                String s = new String(b, charset);
                return s.length() > maxChars ? s.substring(s.length() - (int) maxChars) : s;
            }
        }
        StringBuilder sb = new StringBuilder();
        try (java.io.Reader r = new java.io.InputStreamReader(new FileInputStream(f), charset)) {
            char[] buf = new char[8192];
            int n;
            // Never asks for more than the characters still wanted, so the result has at most
            // maxChars.
            while (sb.length() < maxChars && (n = r.read(buf, 0, (int) Math.min(buf.length, maxChars - sb.length()))) > 0) {
                sb.append(buf, 0, n);
            }
        }
        return sb.toString();
    }

    /** The bytes of the file; null when it is missing or cannot be read. */
    public static byte[] readLocalFileAsBinary(String fileName) {
        try {
            File f = new File(fileName);
            // A directory counts as missing.
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The history copy of a file: the same name under the revision history folder beside it. */
    private static File historyFile(String fileName, int prefix) {
        File f = new File(prefixFile(fileName, prefix));
        // Example: a/b.txt has its history copy at a/history/b.txt.
        return new File(new File(f.getAbsoluteFile().getParentFile(), "history"), f.getName());
    }

    /**
     * The text of the file's history copy, with its path, name and time, as the map entries
     * FILE, PATH, NAME and LAST_MODIFIED; null when there is none.
     */
    public static Map<String, String> readLocalFileFromHistory(String fileName, int prefix, long maxChars, Charset charset)
            throws IOException {
        File h = historyFile(fileName, prefix);
        if (!h.isFile()) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        // The path is already full, so no prefix is applied a second time.
        map.put("FILE", readLocalFile(h.getPath(), PREFIX_NONE, maxChars, false, charset));
        map.put("PATH", makePathConsistant(h.getPath()));
        map.put("NAME", h.getName());
        // Milliseconds since the epoch, as text.
        map.put("LAST_MODIFIED", Long.toString(h.lastModified()));
        return map;
    }

    /** The bytes of the file's history copy; null when there is none. */
    public static byte[] readLocalFileAsBinaryFromHistory(String fileName, int prefix) {
        return readLocalFileAsBinary(historyFile(fileName, prefix).getPath());
    }

    /** All the bytes of the stream. */
    public static byte[] readStreamAsBytes(InputStream in) throws IOException {
        return readStreamAsBytes(in, -1);
    }

    /** The bytes of the stream, at most max of them (all for a negative max). */
    public static byte[] readStreamAsBytes(InputStream in, long max) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        // Never asks for more than max - total bytes, so at most max are read, and a max of 0
        // reads nothing. Stops at the end of the stream.
        while ((max < 0 || total < max) && (n = in.read(buf, 0, (int) (max < 0 ? buf.length : Math.min(buf.length, max - total)))) > 0) {
            out.write(buf, 0, n);
            total += n;
        }
        return out.toByteArray();
    }

    public static byte[] getBytesFromFile(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /** The text of the file with every line ending written as the given one. */
    public static String getFileAsFormattedString(String fileName, String eol, String encoding) throws IOException {
        String text = new String(Files.readAllBytes(new File(fileName).toPath()), getCharsetOrUTF8(encoding));
        // CRLF is tried first so that it becomes one line ending, not two. quoteReplacement keeps
        // any $ or \ in eol literal.
        return text.replaceAll("\r\n|\r|\n", java.util.regex.Matcher.quoteReplacement(eol));
    }

    /** Waits until the file's size and time stop changing, at most a minute. */
    public static void waitForFileToFinishWriting(File file) {
        waitForFileToFinishWriting(file, DEFAULT_WRITE_WAIT_MILLIS);
    }

    /** Waits until the file's size and time stop changing, at most the milliseconds given. */
    public static void waitForFileToFinishWriting(File file, long maxWaitMillis) {
        long end = System.currentTimeMillis() + maxWaitMillis;
        long size = -1;
        long modified = -1;
        while (System.currentTimeMillis() < end) {
            // Done when two looks 500 ms apart see the same size and time. A missing file (0 and
            // 0) counts as done after one pause. On timeout it just returns, so the caller cannot
            // tell the difference, and a wait of 0 or less returns at once.
            if (file.length() == size && file.lastModified() == modified) {
                return;
            }
            size = file.length();
            modified = file.lastModified();
            GeneralUtil.sleep(WRITE_POLL_MILLIS);
        }
    }

    /** The media type of the file's content; null when it cannot be read. */
    public static String getFileTypeFromTika(File file) {
        try {
            return TIKA.detect(file);
        } catch (IOException e) {
            return null;
        }
    }

    /** The media type of the file's content, using the name given as a hint; null when it cannot be read. */
    public static String getFileType(File file, String name) {
        try (InputStream in = new FileInputStream(file)) {
            // A null or empty name falls back to the file's own name.
            return TIKA.detect(in, name != null && !name.isEmpty() ? name : file.getName());
        } catch (IOException e) {
            return null;
        }
    }
}

/*
 * Accepts files whose lower-cased names match any of a set of wildcard masks, optionally rejecting
 * files under a .ssh parent and files outside an age limit. The constructors turn each mask into a
 * prefix and suffix pair, and the time-based constructor fixes a cutoff once, at construction.
 * Each accept overload, including the Path and attributes overload, ends in the three-argument
 * accept, which applies the checks in turn.
 */
package com.norsalor.bridgegate;

import com.norsalor.util.FileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

public class FileFilter implements FilenameFilter {
	boolean checkDotSsh = false;
	/**
	 * -999 means no age limit; any cutoff that is computed is a current epoch time, far above it.
	 */
	long cutoffMillis=-999L;
	String suffixes[];
	String prefixes[];
	String mask;
	boolean useNewerThan = false;
	
	/**
	 * The prefix is the text before the first asterisk and the suffix the text after the last, so
	 * any middle part is ignored; "in*.x*ml" gives prefix "in" and suffix "ml". Without an
	 * asterisk, a name must start and end with the whole value.
	 */
	public FileFilter(String values[]) {
		suffixes =  new String[values.length];
		prefixes =  new String[values.length];
		for (int i = 0; i < values.length; i++)
		{
			String temp = values[i];
			int firstWildcard = temp.indexOf("*");
			int lastWildcard = temp.lastIndexOf("*");
			if (firstWildcard > -1) {
				prefixes[i] = values[i].substring(0,firstWildcard).toLowerCase();
				suffixes[i] = values[i].substring(lastWildcard+1,values[i].length()).toLowerCase();
			} else {
				prefixes[i] = values[i].toLowerCase();
				suffixes[i] = values[i].toLowerCase();
			}
		}
	}

	public FileFilter(String value) {
		this(new String[] {value} );
		mask = value;
	}

	
	public FileFilter(String value, boolean _checkDotSsh) {
		this(new String[] {value} );
		mask = value;
		checkDotSsh = _checkDotSsh;
	}
	
	public FileFilter(String value, boolean _checkDotSsh, long _hours) {
		this(value, _checkDotSsh, _hours, Boolean.FALSE, -999, Boolean.FALSE);
	}
	
	/**
	 * The cutoff is now minus the given minutes or hours, in the local zone's current offset. Zero
	 * uses now, and a negative amount leaves -999, so no age test is applied.
	 */
	public FileFilter(String value, boolean _checkDotSsh, long _hours, boolean useMinutes, long _minutes, boolean _useNewerThan) {
		this(new String[] {value} );
		mask = value;
		checkDotSsh = _checkDotSsh;
		useNewerThan = _useNewerThan;
		if (useMinutes) {
			if (_minutes > 0) {
				cutoffMillis = LocalDateTime.now().minusMinutes(_minutes).toInstant(ZoneId.systemDefault().getRules().getOffset(Instant.now())).toEpochMilli();
			} else {
				if (_minutes == 0) {
					cutoffMillis = LocalDateTime.now().toInstant(ZoneId.systemDefault().getRules().getOffset(Instant.now())).toEpochMilli();
				}
			}
		} else {
			if (_hours > 0) {
				cutoffMillis = LocalDateTime.now().minusHours(_hours).toInstant(ZoneId.systemDefault().getRules().getOffset(Instant.now())).toEpochMilli();
			} else {
				if (_hours == 0) {
					cutoffMillis = LocalDateTime.now().toInstant(ZoneId.systemDefault().getRules().getOffset(Instant.now())).toEpochMilli();
				}
			}
		}
	}
	
	public boolean accept(Path p, BasicFileAttributes attrs) {
		File f = p.toFile();
		return accept(f.getAbsoluteFile().getParentFile(), f.getName(), attrs);
	}
	
	public boolean accept(File dir, String name) {
		return accept(dir, name, null);
	}
	/**
	 * Directories are always rejected. A last-modified time of 0 from the file falls back to the
	 * given attributes. Newer-than keeps files strictly after the cutoff, and otherwise files
	 * strictly before it, so with 24 hours only files older than a day at construction pass.
	 */
	public boolean accept(File dir, String name, BasicFileAttributes attrs) {
		boolean accepted = true;
		File thisFile = new File(dir, name);
		if (thisFile.isDirectory()) {
			accepted = false;
		}
		if (accepted) {
			accepted = false;
			String fileName = name.toLowerCase();
			for (int i = 0; i < suffixes.length; i++)
			{
				if (fileName.startsWith(prefixes[i]) && fileName.endsWith(suffixes[i]))
				{
					accepted = true;
				}
			}
		}
		if (accepted && checkDotSsh) {
			accepted = accepted && !FileUtil.hasDotSshParent(dir, name);
		}
		
		if (accepted && cutoffMillis > -999) {
			long filedt = thisFile.lastModified();
			
			if (filedt == 0L && attrs != null) {
				filedt = attrs.lastModifiedTime().toMillis();
			}

			if (useNewerThan) {
				accepted = accepted && (filedt > cutoffMillis);
			} else {
				accepted = accepted && (filedt < cutoffMillis);
			}
		}
		return accepted;
	}
	public String getMask() {
		return mask;
	}
}

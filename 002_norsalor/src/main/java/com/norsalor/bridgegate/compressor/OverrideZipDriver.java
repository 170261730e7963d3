package com.norsalor.bridgegate.compressor;

import de.schlichtherle.truezip.fs.archive.zip.ZipDriver;
import de.schlichtherle.truezip.fs.archive.zip.ZipDriverEntry;
import de.schlichtherle.truezip.socket.IOPoolProvider;

import java.nio.charset.StandardCharsets;

/**
 * ZIP driver for entries added under a name of the caller's choosing (FILE_NAME_WITHIN_ZIP):
 * entry names are stored as UTF-8, as by the password-bound driver of {@link ZipCompressor}, and
 * entry data is always recompressed instead of being copied raw from another archive.
 */
public class OverrideZipDriver extends ZipDriver {

	public OverrideZipDriver(IOPoolProvider ioPoolProvider) {
		super(ioPoolProvider, StandardCharsets.UTF_8);
	}

	@Override
	protected boolean process(ZipDriverEntry input, ZipDriverEntry output) {
		// Returning false for every pair rules out raw copying, so each entry is decompressed and
		// recompressed even when methods match.
		return false;
	}
}

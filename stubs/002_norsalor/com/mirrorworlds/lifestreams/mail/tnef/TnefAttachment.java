// Stand-in for the third-party TNEF attachment class of this name, which no package registry serves.
// Wraps Apache POI's HMEF Attachment.
package com.mirrorworlds.lifestreams.mail.tnef;

import org.apache.poi.hmef.Attachment;

public class TnefAttachment {
	private final Attachment attachment;

	TnefAttachment(Attachment attachment) {
		this.attachment = attachment;
	}

	/** Prints the file name and size of the attachment to standard out. */
	public void printInfo() {
		String name = attachment.getLongFilename() != null ? attachment.getLongFilename() : attachment.getFilename();
		byte[] contents = attachment.getContents();
		System.out.println("TNEF attachment: " + name + ", " + (contents == null ? 0 : contents.length) + " bytes");
	}
}

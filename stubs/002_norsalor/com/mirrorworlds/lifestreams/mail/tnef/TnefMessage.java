// Stand-in for the third-party TNEF message class of this name, which no package registry serves.
// Wraps Apache POI's HMEFMessage.
package com.mirrorworlds.lifestreams.mail.tnef;

import org.apache.poi.hmef.Attachment;
import org.apache.poi.hmef.HMEFMessage;

import java.util.List;

public class TnefMessage {
	private final HMEFMessage message;
	private final List<Attachment> attachments;

	TnefMessage(HMEFMessage message) {
		this.message = message;
		this.attachments = message.getAttachments();
	}

	/** Number of attachments in the message. */
	public int getCount() {
		return attachments.size();
	}

	public TnefAttachment getAttachmentAt(int i) {
		return new TnefAttachment(attachments.get(i));
	}

	/** Prints the subject, the body size and the attachment count to standard out. */
	public void printInfo() {
		String body = message.getBody();
		System.out.println("TNEF message: subject=" + message.getSubject() + ", body length="
				+ (body == null ? 0 : body.length()) + ", attachments=" + getCount());
	}
}

/*
 * Tests the EMAIL adapter and the email client against GreenMail on loopback, with dynamic ports
 * so nothing fixed has to be free. Each test starts its own server and stops it in finally. One
 * test sends a file through a workflow over SMTP and reads it back over POP3 in a second workflow.
 * Others check that a writer's response belongs to its own send, that IMAP reads of recent mail
 * stay within each login's mailbox, and that a sent mail's Message-ID is reported back to the
 * workflow.
 */
package com.norsalor.bridgegate.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.common.collect.ImmutableMap;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.email.Email;
import com.norsalor.email.EmailClient;
import com.norsalor.email.EmailReader;
import com.norsalor.email.EmailWriter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.Flags;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The EMAIL adapter sending over SMTP and getting over POP3, both GreenMail on loopback. */
class EmailAdapterJobTest {

	@TempDir
	File root;

	@Test
	void emailIsSentOverSmtpAndReadBackOverPop3() throws Exception {
		// SMTP and POP3 each get a free port; the tests read the chosen ports back through getSmtp
		// and getPop3.
		GreenMail mail = new GreenMail(new ServerSetup[] {new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort(),
				new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3).dynamicPort()});
		mail.start();
		try {
			// Mail to bob@localhost lands in this user's box, which the POP3 login as bob reads.
			mail.setUser("bob@localhost", "bob", "secret");
			File src = AdapterWorkflows.source(root, "note.txt", "order 42 shipped");

			AdapterWorkflows.run(root, "emailsend", AdapterWorkflows.sendFiles(src, ImmutableMap.of("ADAPTER_TYPE", "EMAIL",
					"CONNECTIONSTRING", "127.0.0.1:" + mail.getSmtp().getPort(), "TO_EMAIL", "bob@localhost", "FROM_EMAIL", "bg@localhost",
					"SUBJECT", "order")));
			// The second workflow gets the mail over POP3 and forwards it to a file under root,
			// which forwarded reads back.
			AdapterWorkflows.run(root, "emailget", AdapterWorkflows.getData(ImmutableMap.of("ADAPTER_TYPE", "EMAIL", "MAIL_TYPE", "POP3",
					"CONNECTIONSTRING", "127.0.0.1:" + mail.getPop3().getPort(), "USERNAME", "bob", "PASSWORD", "secret")),
					AdapterWorkflows.forward(root));
			assertEquals("order 42 shipped", AdapterWorkflows.forwarded(root).trim());
			// read with no after-read action set: the message is deleted from the mailbox
			assertEquals(0, mail.getReceivedMessages().length);
		} finally {
			mail.stop();
		}
	}

	@Test
	void aSenderReadsTheOutcomeOfItsOwnSendWhileAnotherThreadSends() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		mail.start();
		try {
			// This writer belongs to the test thread; the other thread builds its own client and
			// writer.
			EmailWriter writer = new EmailClient().getWriter();
			// nothing listens on port 1, so this send fails
			writer.sendEmail(email("127.0.0.1:1"));
			// The second send reaches GreenMail; join waits for it before the checks.
			Thread other = new Thread(() -> new EmailClient().getWriter().sendEmail(email("127.0.0.1:" + mail.getSmtp().getPort())));
			other.start();
			other.join();
			assertEquals(1, mail.getReceivedMessages().length);
			// The first writer must still report its own failed send, not the success of the send
			// that ran on the other thread.
			assertFalse(writer.getResponse().isPositiveCompletion());
		} finally {
			mail.stop();
		}
	}

	@Test
	void twoClientsReadingRecentMailOverImapEachReadTheirOwnMailbox() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort());
		mail.start();
		try {
			// Alice gets orders 45 and 46 and Bob gets order 47.
			GreenMailUser alice = mail.setUser("alice@localhost", "alice", "secret");
			GreenMailUser bob = mail.setUser("bob@localhost", "bob", "secret");
			alice.deliver(GreenMailUtil.createTextEmail("alice@localhost", "bg@localhost", "order 45", "", mail.getImap().getServerSetup()));
			alice.deliver(GreenMailUtil.createTextEmail("alice@localhost", "bg@localhost", "order 46", "", mail.getImap().getServerSetup()));
			// a received date counts whole seconds
			Thread.sleep(1100);
			bob.deliver(GreenMailUtil.createTextEmail("bob@localhost", "bg@localhost", "order 47", "", mail.getImap().getServerSetup()));
			EmailClient forAlice = new EmailClient();
			// Each client logs in to its own mailbox over IMAP.
			forAlice.connect("IMAP", "127.0.0.1:" + mail.getImap().getPort(), "alice", "secret", false, false);
			EmailClient forBob = new EmailClient();
			forBob.connect("IMAP", "127.0.0.1:" + mail.getImap().getPort(), "bob", "secret", false, false);
			// GreenMail clears \Recent when the inbox is selected; a server shows it to the session that selected it
			for (GreenMailUser user : new GreenMailUser[] {alice, bob})
				for (StoredMessage message : mail.getManagers().getImapHostManager().getInbox(user).getMessages())
					message.setFlag(Flags.Flag.RECENT, true);
			// Alice's first recent message is the earlier of her two, order 45.
			assertEquals("order 45", forAlice.getNextMessage("RECENT").getMessage().getSubject());
			EmailReader read = forBob.getNextMessage("RECENT");
			assertNotNull(read);
			// Bob's read must return his own order 47 and nothing from Alice's mailbox.
			assertEquals("order 47", read.getMessage().getSubject());
			forAlice.close();
			forBob.close();
		} finally {
			mail.stop();
		}
	}

	/**
	 * Builds a plain message to bob@localhost; server is "host:port", so a dead port makes the
	 * send fail.
	 */
	private static Email email(String server) {
		Email email = new Email();
		email.setMailServer(server);
		email.setMailTo("bob@localhost");
		email.setMailFrom("bg@localhost");
		email.setSubject("order");
		email.setBody("order 44 shipped");
		return email;
	}

	@Test
	void emailSentWithoutAMessageIdOverrideCarriesAMessageId() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		mail.start();
		try {
			File src = AdapterWorkflows.source(root, "note.txt", "order 43 shipped");
			WFSession session = AdapterWorkflows.run(root, "emailsend", AdapterWorkflows.sendFiles(src, ImmutableMap.of("ADAPTER_TYPE", "EMAIL",
					"CONNECTIONSTRING", "127.0.0.1:" + mail.getSmtp().getPort(), "TO_EMAIL", "bob@localhost", "FROM_EMAIL", "bg@localhost",
					"SUBJECT", "order")));
			// Exactly one message must arrive, and it must carry a Message-ID header.
			assertEquals(1, mail.getReceivedMessages().length);
			assertNotNull(mail.getReceivedMessages()[0].getMessageID());
			// the send item reports the Message-ID the email went out with
			assertEquals(mail.getReceivedMessages()[0].getMessageID(), session.getWfItemVar("3", "MESSAGE_ID"));
		} finally {
			mail.stop();
		}
	}
}

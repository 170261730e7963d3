/*
 * Checks that a user who belongs to a group gets the group's accounts, FTP start directory and
 * sites. The test inserts a group user with ID 910, a member whose GROUP_ID is 910, an account
 * administered by the group, and a site linked to the group. It then clears the user cache, so the
 * member must be read fresh with everything coming through the group.
 */
package com.norsalor.bridgegate.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.accountMgt.User;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** A portal user in a group, as the server reads it for account rules, FTP setup and sites. */
class AdminPersisterTest {

	@Test
	void userComesWithAccountsFtpFoldersAndGroupSettings() throws Exception {
		TestServerInstall.start();
		try (Connection conn = TestServerInstall.connect(); Statement stmt = conn.createStatement()) {
			stmt.executeUpdate("INSERT INTO bg_portal_user (ID, USERNAME, FTP_START_DIRECTORY) VALUES (910, 'team', '/team')");
			stmt.executeUpdate("INSERT INTO bg_portal_user (ID, USERNAME, FTP_START_DIRECTORY, GROUP_ID, ftp_dirs) VALUES (911, 'ann', '/ann', 910, 'in, out')");
			stmt.executeUpdate("INSERT INTO bg_accounts (ACCOUNT_ID, ACCOUNT_NAME, ADMIN_USER_ID) VALUES (920, 'acme', 910)");
			stmt.executeUpdate("INSERT INTO bg_connect_sites_user (USER_ID, SITE_ID) VALUES (910, 1500)");
		}
		// Clears the cached users so that the rows just inserted are read from the database.
		AdminPersister.getInstance().resetUserCache();

		User ann = AdminPersister.getInstance().getUserWithoutPassword("ann");
		assertEquals(Arrays.asList("acme"), ann.getAccountNames());
		assertEquals(Arrays.asList("920"), ann.getAccountIDs());
		// The stored value 'in, out' must come back as two folders without the space. The start
		// directory is the group's /team, not the member's own /ann.
		assertEquals(Arrays.asList("in", "out"), ann.getFtpDirs());
		assertEquals("/team", ann.getFtpStartDirectoryWithGroupSetting());
		// Site 1500 is linked only to the group, so the member's site list must come through the
		// group.
		assertEquals(Arrays.asList("1500"), BridgegatePersister.getInstance().getUserSiteIDList("ann"));
	}
}

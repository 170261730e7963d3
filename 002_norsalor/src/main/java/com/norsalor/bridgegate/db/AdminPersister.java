/*
 * A lazily created singleton whose name- and id-keyed maps are filled as a side effect of each
 * read, so later lookups are answered from memory and query only on a miss. Each database read
 * starts in query, which borrows a DBPool connection, binds string arguments, hands the open
 * connection and rows to a callback and then closes them. Users are built in two passes over one
 * connection: rows first, then group start directory, administered accounts and rights. Writes use
 * their own connection and rethrow failures.
 */
package com.norsalor.bridgegate.db;

import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.oam.Template;
import com.norsalor.oam.TransBackupHistory;
import com.norsalor.util.ZipUtil;
import com.norsalor.util.log.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads and caches accounts (bg_accounts) and portal users (bg_portal_user with their
 * bg_user_permissions, their ftp_dirs sub-folders, their GROUP_ID group's FTP start directory and
 * the accounts they or their group administer), and keeps the template revision and backup history tables.
 * Lookups that fail are logged and answer null (or an empty list).
 */
public class AdminPersister extends DBUtils {
	private static final long serialVersionUID = 1L;
	/**
	 * Created on the first call to the synchronized getInstance and kept for the life of the JVM.
	 */
	private static AdminPersister instance;

	/**
	 * Filled as a side effect of every account read in queryAccounts; lookups check here first and
	 * query only on a miss.
	 */
	private final Map<String, Account> accountsByName = new ConcurrentHashMap<String, Account>();
	private final Map<String, Account> accountsById = new ConcurrentHashMap<String, Account>();
	/**
	 * Keyed by user name and consulted by every user lookup before it queries.
	 */
	private final Map<String, User> usersByName = new ConcurrentHashMap<String, User>();
	/**
	 * Rights per user id, so copy can hand out a fresh list built from this map.
	 */
	private final Map<String, List<String>> rightsByUserId = new ConcurrentHashMap<String, List<String>>();
	/**
	 * Read by getUserOrGroupUserWithoutPassword and by the second pass of queryUsers.
	 */
	private final Map<String, String> groupIdByUserId = new ConcurrentHashMap<String, String>();
	private final Map<String, User> cachedTokens = new ConcurrentHashMap<String, User>();

	private AdminPersister() {
	}

	public static synchronized AdminPersister getInstance() {
		if (instance == null) {
			instance = new AdminPersister();
		}
		return instance;
	}

	/** Drops the cached accounts and users, so they are read again. */
	public void resetUserCache() {
		// Group links are cleared with the users, so the next lookup rebuilds them from fresh
		// rows.
		accountsByName.clear();
		accountsById.clear();
		usersByName.clear();
		rightsByUserId.clear();
		groupIdByUserId.clear();
	}

	public void invalidateCachedToken(String token) {
		if (token != null) {
			cachedTokens.remove(token);
		}
	}

	// ---- accounts ----

	/** The numeric id of the account, or -1 when there is no such account. */
	public static int getAccountIdByName(String accountName) {
		Account a = getInstance().getAccountByName(accountName);
		try {
			// The id is trimmed then parsed: " 12 " gives 12, while a missing account, a null id
			// or text such as "A1" gives -1.
			return a == null || a.getAccountId() == null ? -1 : Integer.parseInt(a.getAccountId().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static String getAccountNameById(String accountId) {
		Account a = getInstance().getAccountById(accountId);
		return a == null ? null : a.getAccountName();
	}

	/** The account id as text, or null when there is no such account. */
	public String getAccountIdForAccountName(String accountName) {
		Account a = getAccountByName(accountName);
		return a == null ? null : a.getAccountId();
	}

	public String getAccountNameForAccountId(String accountId) {
		return getAccountNameById(accountId);
	}

	public Account getAccountByName(String accountName) {
		if (accountName == null) {
			return null;
		}
		// A miss queries bg_accounts, and queryAccounts caches what it finds; an unknown name
		// queries again on every call, since nothing is cached for it.
		Account a = accountsByName.get(accountName);
		if (a == null) {
			List<Account> found = queryAccounts("SELECT * FROM bg_accounts WHERE ACCOUNT_NAME=?", accountName);
			a = found.isEmpty() ? null : found.get(0);
		}
		return a;
	}

	public Account getAccountById(String accountId) {
		if (accountId == null) {
			return null;
		}
		Account a = accountsById.get(accountId);
		if (a == null) {
			List<Account> found = queryAccounts("SELECT * FROM bg_accounts WHERE ACCOUNT_ID=?", accountId);
			a = found.isEmpty() ? null : found.get(0);
		}
		return a;
	}

	/** The accounts with the given status (all when status is null), optionally only those the user administers. */
	public ArrayList<Account> getAccounts(String adminUserId, String status) {
		// 1=1 lets each optional filter be appended as " AND ..." whether or not an earlier one
		// was; args are added in the same order as their placeholders.
		StringBuilder sql = new StringBuilder("SELECT * FROM bg_accounts WHERE 1=1");
		List<String> args = new ArrayList<String>();
		if (adminUserId != null) {
			sql.append(" AND ADMIN_USER_ID=?");
			args.add(adminUserId);
		}
		if (status != null) {
			sql.append(" AND TRIM(ACCOUNT_STATUS)=?");
			args.add(status.trim());
		}
		sql.append(" ORDER BY ACCOUNT_NAME");
		return queryAccounts(sql.toString(), args.toArray(new String[0]));
	}

	/** The active accounts by name. */
	public Map<String, Account> getAllActiveAccounts() {
		// LinkedHashMap keeps the ACCOUNT_NAME order of the query; a repeated name keeps the last
		// row.
		Map<String, Account> map = new LinkedHashMap<String, Account>();
		for (Account a : getAccounts(null, "ACTIVE")) {
			map.put(a.getAccountName(), a);
		}
		return map;
	}

	private ArrayList<Account> queryAccounts(String sql, String... args) {
		ArrayList<Account> list = new ArrayList<Account>();
		try {
			// The admin user is read inside this callback while its connection is open, so an
			// admin not yet cached is fetched over a second DBPool connection.
			query(sql, (conn, rs) -> {
				while (rs.next()) {
					Account a = new Account(rs.getString("ACCOUNT_NAME"));
					a.setAccountId(rs.getString("ACCOUNT_ID"));
					String adminId = column(rs, "ADMIN_USER_ID");
					if (adminId != null) {
						a.setAccountAdminUser(getUserById(adminId));
					}
					// Rows are cached by name and by id; a failure part-way leaves the rows read
					// so far cached and returned.
					accountsByName.put(a.getAccountName(), a);
					accountsById.put(a.getAccountId(), a);
					list.add(a);
				}
			}, args);
		} catch (Exception e) {
			Log.error(getClass(), "Could not read accounts: " + e.getMessage(), e);
		}
		return list;
	}

	// ---- users ----

	public User getUserByUserName(String userName) {
		if (userName == null) {
			return null;
		}
		User u = usersByName.get(userName);
		if (u == null) {
			List<User> found = queryUsers("SELECT * FROM bg_portal_user WHERE USERNAME=?", userName);
			u = found.isEmpty() ? null : found.get(0);
		}
		return u;
	}

	/** True when the user exists with this password, stored as the schema migration stores it (AES_ENCRYPT). */
	public boolean isPasswordValid(String userName, String password) {
		// An empty user name or a null password fails without a query; an empty password is still
		// checked.
		if (userName == null || userName.isEmpty() || password == null) {
			return false;
		}
		// Any returned ID means name and password matched; if the column is missing, queryColumn
		// yields no rows and the check fails, while other database errors throw.
		return !queryColumn("SELECT ID FROM bg_portal_user WHERE USERNAME=? AND PASSWORD=AES_ENCRYPT(?,?)",
				userName, password, "AES_KEY_PLACEHOLDER").isEmpty();
	}

	/** The login's 2FA answer: NO_2FA, REQUIRE_2FA (required but not set up) or the user's secret. */
	public String getTwoFactorState(String userName) {
		// The CASE tries the secret first, so a user with a secret and REQUIRE_2FA=1 gets the
		// secret; an unknown user yields no row and so NO_2FA.
		List<String> secret = queryColumn("SELECT CASE WHEN SECRET_KEY IS NOT NULL AND SECRET_KEY<>'' THEN SECRET_KEY"
				+ " WHEN REQUIRE_2FA=1 THEN 'REQUIRE_2FA' ELSE 'NO_2FA' END FROM bg_portal_user WHERE USERNAME=?", userName);
		return secret.isEmpty() ? "NO_2FA" : secret.get(0);
	}

	/** The first column of the rows; an unknown column (schema not migrated) gives none, a database failure throws. */
	private List<String> queryColumn(String sql, String... args) {
		List<String> values = new ArrayList<String>();
		try {
			query(sql, (conn, rs) -> {
				while (rs.next()) {
					values.add(rs.getString(1));
				}
			}, args);
		} catch (java.sql.SQLSyntaxErrorException e) {
			// A syntax error, such as a column the schema lacks, only warns and returns no values;
			// unlike the other readers, queryColumn passes every other failure on.
			Log.warn(getClass(), "Could not read users: " + e.getMessage());
		} catch (Exception e) {
			throw new IllegalStateException("Could not read users: " + e.getMessage(), e);
		}
		return values;
	}

	/** The user, looked up by name alone (no password check); a copy the caller may change. */
	public User getUserWithoutPassword(String userName) {
		User u = getUserByUserName(userName);
		return u == null ? null : copy(u);
	}

	/** The group user of the user's group (GROUP_ID) when the user is in one, else the user itself. */
	public User getUserOrGroupUserWithoutPassword(String userName) {
		User u = getUserByUserName(userName);
		// groupIdByUserId is filled when getUserByUserName reads the row, so the group is known
		// even on the first call for this name.
		String groupId = u == null ? null : groupIdByUserId.get(u.getId());
		User group = groupId == null ? null : getUserById(groupId);
		return group != null ? copy(group) : getUserWithoutPassword(userName);
	}

	/** The user for FTP access: known and granted an FTP right, else null. */
	public User getFTPUser(String userName) {
		User u = getUserByUserName(userName);
		// Returns the cached instance itself, not a copy, unlike getUserWithoutPassword.
		return u != null && u.isFTPPermission() ? u : null;
	}

	/** All users, ordered by "userName" or by id. */
	public List<User> getUserList(String orderBy) {
		// Only the two fixed column names can reach the ORDER BY text; any other value, including
		// null, orders by ID.
		String order = "userName".equalsIgnoreCase(orderBy) ? "USERNAME" : "ID";
		return queryUsers("SELECT * FROM bg_portal_user ORDER BY " + order);
	}

	private User getUserById(String id) {
		// A linear scan of the cached users, since that cache is keyed by name, before falling
		// back to a query by ID.
		for (User u : usersByName.values()) {
			if (id.equals(u.getId())) {
				return u;
			}
		}
		List<User> found = queryUsers("SELECT * FROM bg_portal_user WHERE ID=?", id);
		return found.isEmpty() ? null : found.get(0);
	}

	public boolean doesUserSiteLinkExist(String userId, String siteId) {
		boolean[] found = { false };
		try {
			// The array lets the lambda record whether a row exists; a failure is logged and
			// answers false.
			query("SELECT USER_ID FROM bg_connect_sites_user WHERE USER_ID=? AND SITE_ID=?", (conn, rs) -> found[0] = rs.next(), userId, siteId);
		} catch (Exception e) {
			Log.error(getClass(), "Could not read site links: " + e.getMessage(), e);
		}
		return found[0];
	}

	private List<User> queryUsers(String sql, String... args) {
		List<User> list = new ArrayList<User>();
		try {
			query(sql, (conn, rs) -> {
				while (rs.next()) {
					User u = new User();
					u.setId(rs.getString("ID"));
					u.setUserName(rs.getString("USERNAME"));
					u.setPassword(column(rs, "PASSWORD"));
					u.setDefaultAccount(column(rs, "DEFAULT_ACCOUNT"));
					u.setFtpStartDirectory(column(rs, "FTP_START_DIRECTORY"));
					String dirs = column(rs, "ftp_dirs");
					// Comma-separated with the spaces around commas dropped: " in , out " gives
					// [in, out]; null or blank gives an empty list.
					u.setFtpDirs(dirs == null || dirs.trim().isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(dirs.trim().split("\\s*,\\s*"))));
					String groupId = column(rs, "GROUP_ID");
					// A GROUP_ID equal to the user's own ID is not recorded, so a group user is
					// not its own group.
					if (groupId != null && !groupId.equals(u.getId())) {
						groupIdByUserId.put(u.getId(), groupId);
					}
					list.add(u);
				}
				// The second pass starts only after all rows are read, so its extra statements on
				// conn run once this result set is consumed and every row's group ID is already
				// recorded.
				for (User u : list) {
					String groupId = groupIdByUserId.get(u.getId());
					// A group not yet cached is read through a nested queryUsers on another pool
					// connection.
					User group = groupId == null ? null : getUserById(groupId);
					if (group != null) {
						u.setGroupFtpStartDirectory(group.getFtpStartDirectoryWithGroupSetting());
					}
					// The same connection serves the account and rights reads, so each user costs
					// two more statements but no more connections.
					readAccounts(conn, u, groupId);
					List<String> rights = readRights(conn, u.getId());
					u.setRights(rights);
					rightsByUserId.put(u.getId(), rights);
					for (String r : rights) {
						// Any right whose type starts with FTP grants FTP access.
						if (r != null && r.startsWith("FTP")) {
							u.setFTPPermission(true);
						}
					}
					usersByName.put(u.getUserName(), u);
				}
			}, args);
		} catch (Exception e) {
			Log.error(getClass(), "Could not read users: " + e.getMessage(), e);
		}
		return list;
	}

	private List<String> readRights(Connection conn, String userId) throws SQLException {
		List<String> rights = new ArrayList<String>();
		try (PreparedStatement stmt = conn.prepareStatement("SELECT p.PERMISSION_TYPE FROM bg_user_permissions up"
				+ " JOIN bg_permissions p ON p.ID = up.PERMISSION_ID WHERE up.USER_ID=?")) {
			stmt.setString(1, userId);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					rights.add(rs.getString(1));
				}
			}
		}
		return rights;
	}

	/** The accounts the user (or the user's group) administers, by ADMIN_USER_ID. */
	private void readAccounts(Connection conn, User u, String groupId) throws SQLException {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		// The second parameter is the group ID, or the user's own ID when there is none: user 7 in
		// group 3 gets accounts with ADMIN_USER_ID 7 or 3.
		try (PreparedStatement stmt = conn.prepareStatement("SELECT ACCOUNT_ID, ACCOUNT_NAME FROM bg_accounts WHERE ADMIN_USER_ID IN (?,?) ORDER BY ACCOUNT_NAME")) {
			stmt.setString(1, u.getId());
			stmt.setString(2, groupId == null ? u.getId() : groupId);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
					names.add(rs.getString(2));
				}
			}
		}
		u.setAccountIDs(ids);
		u.setAccountNames(names);
	}

	private User copy(User u) {
		User c = new User();
		c.setId(u.getId());
		c.setUserName(u.getUserName());
		c.setPassword(u.getPassword());
		c.setDefaultAccount(u.getDefaultAccount());
		c.setFtpDirs(u.getFtpDirs());
		c.setFTPPermission(u.isFTPPermission());
		c.setIpAddressAction(u.getIpAddressAction());
		c.setAccountNames(u.getAccountNames());
		c.setAccountIDs(u.getAccountIDs());
		// The copy gets the effective start directory, with the group setting already applied, as
		// its own start directory.
		c.setFtpStartDirectory(u.getFtpStartDirectoryWithGroupSetting());
		List<String> rights = u.getId() == null ? null : rightsByUserId.get(u.getId());
		// Rights come from rightsByUserId as a new list, so changing the copy's rights leaves the
		// cache alone; a user with no entry gets an empty list.
		c.setRights(rights == null ? new ArrayList<String>() : new ArrayList<String>(rights));
		return c;
	}

	/** What a query does with its rows; the connection stays open for further reads. */
	private interface Rows {
		void read(Connection conn, ResultSet rs) throws Exception;
	}

	/** Runs the query with the args bound in order, hands its rows on and closes all. */
	private static void query(String sql, Rows rows, String... args) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = DBPool.getConnection();
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) {
				stmt.setString(i + 1, args[i]);
			}
			rs = stmt.executeQuery();
			// The callback runs inside the try, so closeDBObjects releases the result set,
			// statement and connection whether it returns or throws.
			rows.read(conn, rs);
		} finally {
			closeDBObjects(rs, stmt, conn);
		}
	}

	/** The column's value, or null when the table has no such column. */
	private static String column(ResultSet rs, String name) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		// Labels compare without case, so "ftp_dirs" finds FTP_DIRS; a SQL NULL in a present
		// column also gives null.
		for (int i = 1; i <= md.getColumnCount(); i++) {
			if (name.equalsIgnoreCase(md.getColumnLabel(i))) {
				return rs.getString(i);
			}
		}
		return null;
	}

	// ---- template revision history ----

	public void addRevisionHistory(Template template) {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = DBPool.getConnection();
			stmt = conn.prepareStatement("INSERT INTO bg_revision_history (path,revision_id,group_id,"
					+ "last_modified_user,comment,template_data,revision_date) VALUES (?,?,?,?,?,?,now())");
			// A missing or empty revision id is stored as "0", so the numeric CAST in the history
			// queries still has a value.
			String revisionId = template.getRevisionId() == null || template.getRevisionId().isEmpty() ? "0" : template.getRevisionId();
			// Backslashes become slashes here and in every lookup, so a Windows-style path finds
			// the same rows.
			stmt.setString(1, template.getPath().replace('\\', '/'));
			stmt.setString(2, revisionId);
			stmt.setLong(3, template.getGroupId());
			stmt.setString(4, template.getLastModifiedUser());
			stmt.setString(5, template.getComment());
			// Stored compressed; queryRevisions decompresses with ZipUtil.decompressSQLAsString
			// only when data is asked for.
			stmt.setBytes(6, ZipUtil.compressMySQL(template.getData()));
			stmt.executeUpdate();
		} catch (Exception e) {
			Log.error(getClass(), "Could not add revision history: " + e.getMessage(), e);
			// Unlike the reads, a failed write is both logged and rethrown, so callers learn the
			// revision was not saved.
			throw new IllegalStateException("Could not add revision history for " + template.getPath(), e);
		} finally {
			closeDBObjects(null, stmt, conn);
		}
	}

	/** All revisions of the path, newest first, without their data. */
	public ArrayList<Template> getRevisionHistory(String path) {
		// CAST AS UNSIGNED orders numerically, so revision 10 comes before 9; ordered as text, 9
		// would come first.
		return queryRevisions("SELECT * FROM bg_revision_history WHERE path=? ORDER BY CAST(revision_id AS UNSIGNED) DESC",
				false, path.replace('\\', '/'));
	}

	public Template getLatestRevisionHistory(String path) {
		ArrayList<Template> list = queryRevisions("SELECT * FROM bg_revision_history WHERE path=?"
				+ " ORDER BY CAST(revision_id AS UNSIGNED) DESC LIMIT 1", true, path.replace('\\', '/'));
		return list.isEmpty() ? null : list.get(0);
	}

	public Template getTemplateByRevisionId(String path, String revId) {
		ArrayList<Template> list = queryRevisions("SELECT * FROM bg_revision_history WHERE path=? AND revision_id=?"
				+ " LIMIT 1", true, path.replace('\\', '/'), revId);
		return list.isEmpty() ? null : list.get(0);
	}

	private ArrayList<Template> queryRevisions(String sql, boolean withData, String... args) {
		ArrayList<Template> list = new ArrayList<Template>();
		try {
			query(sql, (conn, rs) -> {
				while (rs.next()) {
					// Without data the blob is not decompressed and the template gets empty text.
					String data = withData ? ZipUtil.decompressSQLAsString(rs.getBytes("template_data")) : "";
					Timestamp date = rs.getTimestamp("revision_date");
					// the server's table keeps one revision id, which stands for the local one too
					list.add(new Template(rs.getString("path"), data, rs.getString("last_modified_user"),
							rs.getString("revision_id"), rs.getString("revision_id"), rs.getLong("group_id"), date,
							rs.getString("comment")));
				}
			}, args);
		} catch (Exception e) {
			Log.error(getClass(), "Could not read revision history: " + e.getMessage(), e);
		}
		return list;
	}

	// ---- backup history ----

	public void createBackupHistory(TransBackupHistory history) {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = DBPool.getConnection();
			stmt = conn.prepareStatement("INSERT INTO bg_backup_history (FILE_NAME,TRANS_START_ID,TRANS_END_ID,"
					+ "TRANSACTION_COUNT,TRANSACTION_DATE,TRANSACTION_DAY,PURGE_DATA,SHOW_DATA,STATUS) VALUES (?,?,?,?,?,?,?,?,?)");
			stmt.setString(1, history.getFileName());
			stmt.setString(2, history.getTransIdStart());
			stmt.setString(3, history.getTransIdEnd());
			stmt.setInt(4, history.getTotalTransactions());
			// A null transaction date is stored as SQL NULL, and the two flags are stored as 1 or
			// 0.
			stmt.setTimestamp(5, history.getTransactionDate() == null ? null : new Timestamp(history.getTransactionDate().getTime()));
			stmt.setInt(6, history.getTransactionDay());
			stmt.setInt(7, history.isDataPurged() ? 1 : 0);
			stmt.setInt(8, history.isShowData() ? 1 : 0);
			stmt.setString(9, history.getStatus());
			stmt.executeUpdate();
		} catch (Exception e) {
			Log.error(getClass(), "Could not add backup history: " + e.getMessage(), e);
			throw new IllegalStateException("Could not add backup history for " + history.getFileName(), e);
		} finally {
			closeDBObjects(null, stmt, conn);
		}
	}
}

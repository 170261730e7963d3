/*
 * Decodes one framed command per POST and writes its reply on the response stream. doPost first
 * reads the auth header and the code and checks the user. File codes, _Fbin uploads and _TQ_EXPORT
 * then go to their own handlers; every other code goes to login or answer, whose string lists
 * write sends as UTF lines. pairs, chunks and counted split long texts into pieces that fit
 * writeUTF, joinText joins pieces a client sent the same way, and GRP, REC and FLD nest lists
 * inside one string. Template locks live in the Preferences node that _TQ_MARK, _TQ_UNMARK and
 * workflowGroups share.
 */
package com.norsalor.bridgegate.web4.servlet;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.accountMgt.TradingPartnerInfo;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.cache.AccountCache;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.CustomCharPersister;
import com.norsalor.bridgegate.db.DataDepot;
import com.norsalor.bridgegate.db.DataDepotPersister;
import com.norsalor.oam.Template;
import com.norsalor.bridgegate.db.TrackingReport;
import com.norsalor.bridgegate.db.TrackingReportsPersister;
import com.norsalor.bridgegate.db.TradingPartnerPersister;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.scheduler.ScheduleCalendar;
import com.norsalor.bridgegate.services.jms.JMSManager;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.charset.CustomCharMapping;
import com.norsalor.charset.MappingDetail;
import com.norsalor.oam.TemplateArchiveManager;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The command servlet at {@code <server>/portal/gui} that the Workbench and the server processes call through
 * GUIServletConnection. A request is an auth header ("AUTH_DATA: un=..&pwd=..&cv=.."), a command code and UTF
 * parameters up to the end of the body; the answer is UTF lines ("_X1" success, "_X0" failure), or for file codes a
 * length and the bytes (-1 and a reason on failure). Long texts go out as pairs [chunk, "MORE", .., chunk, "_X1"],
 * depot and report lists as [count, chunk, "MORE"|"DONE", ..]. The anonymous codes of the server processes pass
 * without a user; every other request is checked against bg_portal_user from its header.
 */
public class GUIServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * For these codes doPost skips the user check, so answer receives a null user.
	 */
	static final List<String> ANONYMOUS = Arrays.asList("_PING", "_ACC", "_AS2_PDC", "_LRID");
	/**
	 * These codes carry their own credentials and are checked inside login, not against the header
	 * beforehand.
	 */
	static final List<String> LOGIN = Arrays.asList("_K40", "_K35", "_X40", "_SSO");
	/**
	 * writeUTF uses up to 3 bytes per char, so 20000 chars take at most 60000 bytes.
	 */
	private static final int CHUNK = 20000; // chars; a UTF string holds at most 65535 bytes
	/**
	 * Three nesting levels: GRP separates groups, REC separates records inside a group, FLD
	 * separates fields inside a record.
	 */
	private static final String GRP = "\u001D", REC = "\u001E", FLD = "\u001F";

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// This check comes before anything is read, because BGProxyHandler reads the same body
		// with its own framing.
		if ("true".equals(req.getParameter("proxy"))) {
			BGProxyHandler.handle(req, resp);
			return;
		}
		resp.setContentType("application/octet-stream");
		DataInputStream in = new DataInputStream(req.getInputStream());
		// The header and code are read outside the try, so a body too short for them throws out of
		// doPost without an _X0 reply.
		Map<String, String> auth = parseAuthHeader(in.readUTF());
		String code = in.readUTF();
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(resp.getOutputStream()))) {
			User user = null;
			if (!ANONYMOUS.contains(code) && !LOGIN.contains(code)) {
				// The user is fetched only after the password matches; a refused request gets
				// "_X0" alone and the rest of the body is not read.
				user = AdminPersister.getInstance().isPasswordValid(auth.get("un"), auth.get("pwd"))
						? AdminPersister.getInstance().getUserByUserName(auth.get("un")) : null;
				if (user == null) {
					Log.warn(getClass(), "Refused " + code + " from " + req.getRemoteAddr() + " for user " + auth.get("un"));
					write(out, "_X0");
					return;
				}
			}
			try {
				// These codes answer with a length and raw bytes instead of UTF lines.
				if (code.equals("_TQ_IMPORT") || code.startsWith("_KRB_")) {
					sendFile(out, code, readParams(in));
				} else if (code.equals("_Fbin")) {
					// The client path is prefixed with the root, and anything resolving outside
					// the root is refused; everything left in the body becomes the file, replacing
					// an existing one.
					File target = new File(FileUtil.prefixFile(in.readUTF(), FileUtil.PREFIX_ROOT));
					if (!inside(new File(String.valueOf(BridgeGateController.getRootDir())), target)) {
						throw new IOException("Path outside the root directory");
					}
					target.getParentFile().mkdirs();
					Files.copy(in, target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
					write(out, "_X1");
				} else if (code.equals("_TQ_EXPORT")) {
					String path = in.readUTF(), comment = in.readUTF(), groupId = in.readUTF();
					// The body holds path, comment and group id as UTF strings, then an 8-byte
					// length and exactly that many bytes.
					byte[] data = new byte[(int) in.readLong()];
					in.readFully(data);
					write(out, export(path, comment, groupId, data, user));
				} else {
					List<String> p = readParams(in);
					// Login codes get the parsed header for _X40's password; all other codes get
					// the user checked above.
					List<String> lines = LOGIN.contains(code) ? login(code, p, auth) : answer(code, p, user, req);
					write(out, lines.toArray(new String[0]));
				}
			} catch (Exception e) {
				Log.error(getClass(), "Command " + code + " failed: " + e.getMessage(), e);
				// The reply is "_X0" plus the exception message, or the text "null" when it has
				// none.
				write(out, "_X0", String.valueOf(e.getMessage()));
			}
		}
	}

	/** The seven login lines that LoginDialog reads (see its doLogin). */
	List<String> login(String code, List<String> p, Map<String, String> auth) {
		AdminPersister ap = AdminPersister.getInstance();
		String userName = p.get(0);
		// _X40 sends [user, build]; the other login codes send [user, password, build].
		String build = code.equals("_X40") ? p.get(1) : p.get(2);
		String failed = "_X0";
		try {
			// _SSO only requires that the user exists, with no password; _X40 takes its password
			// from the auth header.
			boolean ok = code.equals("_SSO") ? ap.getUserByUserName(userName) != null
					: ap.isPasswordValid(userName, code.equals("_X40") ? auth.get("pwd") : p.get(1));
			User user = ok ? ap.getUserByUserName(userName) : null;
			if (user != null) {
				boolean admin = user.hasRight("ADMIN_RIGHTS");
				List<String> accounts = new ArrayList<String>();
				// An admin passes null instead of its own id. Each account name is followed by an
				// FLD field naming its account admin, when it has one.
				for (Account a : ap.getAccounts(admin ? null : user.getId(), null)) {
					User accountAdmin = a.getAccountAdminUser();
					accounts.add(a.getAccountName() + (accountAdmin == null ? "" : FLD + "<AccountAdminUser=" + accountAdmin.getUserName() + ">"));
				}
				// If the user has no default account, the first listed entry becomes the default,
				// including any admin suffix.
				String defaultAccount = user.getDefaultAccount() != null ? user.getDefaultAccount() : accounts.isEmpty() ? "" : accounts.get(0);
				// A user with neither accounts nor a default gets "_X4" as the status line.
				if (accounts.isEmpty() && user.getDefaultAccount() == null) {
					return Arrays.asList("", "_X4");
				}
				// Thirteen fields in a fixed order. right() lets ADMIN_RIGHTS grant every field,
				// and fields 4 and 5 are always TRUE.
				String rights = String.join(FLD, right(user, "TP_ADMINISTRATOR_RIGHTS"), right(user, "ADMIN_RIGHTS"),
						right(user, "ADMIN_RIGHTS"), "TRUE", "TRUE", right(user, "VIEW_RIGHTS"), right(user, "ADMIN_RIGHTS"),
						right(user, "VIEW_RIGHTS"), right(user, "TP_ADMINISTRATOR_RIGHTS"), right(user, "TRACKING_REPORTS_RIGHTS"),
						user.hasRight("TRACKING_REPORTS_RIGHTS_VIEW_ONLY") ? "TRUE" : "FALSE", // a limit: not the admin's, as the others
						right(user, "ADMIN_RIGHTS"), right(user, "ACCELERATOR_RIGHTS"));
				// XMLEditor (the only sender of _X40) reads "\u001E<default>\u001F..", LoginDialog "~~<default>~..";
				// the accounts follow as records of their own (TransferSash, SessionBase split them at \u001E)
				String accountLine = (code.equals("_X40") ? REC + defaultAccount + FLD : "~~" + defaultAccount + "~") + REC;
				// Seven lines: accounts, status, client, rights, version, user name and two-factor
				// state. The status is _X2 when the server build is newer than the client's, else
				// _X1.
				return Arrays.asList(accountLine + String.join(REC, accounts), newerBuild(build) ? "_X2" : "_X1",
						BridgeGateController.client, rights, Version.getVersion(), user.getUserName(), ap.getTwoFactorState(userName));
			}
		} catch (IllegalStateException e) {
			// Only this exception becomes _X5; others propagate to doPost, which replies "_X0" and
			// the message.
			failed = "_X5"; // the database did not answer
		}
		// A wrong password or unknown user ends here with ["", "_X0"].
		return Arrays.asList("", failed);
	}

	private static String right(User user, String right) {
		// ADMIN_RIGHTS implies every other right.
		return user.hasRight("ADMIN_RIGHTS") || user.hasRight(right) ? "TRUE" : "FALSE";
	}

	private static boolean newerBuild(String clientBuild) {
		try {
			// For example, server build 1203 against client 1190 gives true; a non-numeric build
			// on either side gives false, which maps to _X1.
			return Long.parseLong(Version.getBuild()) > Long.parseLong(clientBuild);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The answer lines of one command (portal-servlets section 2). */
	List<String> answer(String code, List<String> p, User user, HttpServletRequest req) throws Exception {
		TradingPartnerPersister tpp = TradingPartnerPersister.getInstance();
		BridgegatePersister bgp = BridgegatePersister.getInstance();
		BridgeGateController bgc = BridgeGateController.getInstance();
		switch (code) {
		case "_BGXML":
			// The whole configuration file goes out as one line, not in chunks.
			return lines(new String(Files.readAllBytes(new File(BridgeGateController.getRootDir(), "conf/bridgegate.xml").toPath()), StandardCharsets.UTF_8));
		case "_PING":
		case "_PU2":
			return lines("_X1");
		case "_PU1":
			// Query-string style text; enc turns null properties into empty values.
			return lines("client=" + enc(BridgeGateController.client) + "&version=" + enc(Version.getVersionBuild()) + "&catalina.home="
					+ enc(System.getProperty("catalina.home")) + "&BRIDGEGATE_ROOT=" + enc(System.getProperty("BRIDGEGATE_ROOT")));
		case "_BG_REMOTE_VER":
			return lines(Version.getVersion());
		case "_BG_REMOTE_VER_BUILD":
			return lines(Version.getVersionBuild());
		case "_BG_UPDATE_ROOT":
			String root = BridgeGateController.getLatestServicePackLocation();
			// "_X0" means a service pack location is configured, "_X1" means none.
			return lines(root != null && !root.trim().isEmpty() ? "_X0" : "_X1");
		case "_ACC":
			List<String> accounts = new ArrayList<String>();
			for (Account a : AdminPersister.getInstance().getAccounts(null, null)) {
				// A flat list alternating account id and name, with no status line.
				accounts.add(a.getAccountId());
				accounts.add(a.getAccountName());
			}
			return accounts;
		case "_GET_ACCOUNT_ID":
			String id = tpp.getAccountIdForAccountName(p.get(0));
			// An unknown account name gives "_X0".
			return lines(id == null || id.isEmpty() ? "_X0" : id);
		case "_GET_TPIDS_FOR_ACCOUNT":
			Account account = new Account(p.get(0));
			account.setAccountId(p.get(1));
			List<TradingPartnerInfo> rows = new ArrayList<TradingPartnerInfo>();
			for (TradingPartnerInfo partner : tpp.getTradingPartnerInfo(account).getTradingPartnerInfoList()) {
				rows.addAll(partner.getTradingPartnerInfoList());
			}
			// Besides the partner rows, this adds the account-level rows whose account id equals
			// p1.
			for (TradingPartnerInfo accountRow : tpp.getAllAccountData()) {
				if (p.get(1).equals(accountRow.getAccountId())) {
					rows.add(accountRow);
				}
			}
			return pairs(tpInfos(rows));
		case "_GET_TPI_FOR_ACCOUNT_BY_LIST":
			TradingPartnerInfo tpi = null;
			try {
				// p1 is an FLD-separated list of values.
				tpi = tpp.getTPIByIdList(p.get(0), new ArrayList<String>(Arrays.asList(p.get(1).split(FLD))), new WFSession());
			} catch (BridgeGateException notFound) { // no partner has these values: the answer is empty, not _X0
			}
			return pairs(tpi == null ? "" : tpInfos(tpi.getTradingPartnerInfoList()));
		case "_GET_CACHE_FOR_ACCOUNT":
			return pairs(accountCache(bgp.getAccountCache(p.get(0))));
		case "_GAS":
			return lines(keyValues(tpp.getAccountKeysAndValuesForAccountName(p.get(0))));
		case "_GTPK":
			return lines(keyValues(tpp.getKeysForSpecificTradingPartner(p.get(0), p.get(1))));
		case "_U2":
			return pairs(String.join(FLD, tpp.getDistinctAccountKeysForAccountName(p.get(0))));
		case "_U1":
			return pairs(String.join(FLD, tpp.getDistinctTradingPartnerKeysForAccountName(p.get(0))));
		case "_E":
			return pairs(String.join(FLD, tpp.getTradingPartnerNamesForAccountName(p.get(0))));
		case "_GTPS":
			StringBuilder sb = new StringBuilder();
			for (Object o : tpp.getDistinctTradingPartnerKeysAndSeachableForAccountName(p.get(0))) {
				for (Map.Entry<String, List<String>> e : ((Map<String, List<String>>) o).entrySet()) {
					// Each entry adds its key and the first two values of its list as three flat
					// FLD fields.
					sb.append(sb.length() == 0 ? "" : FLD).append(e.getKey()).append(FLD).append(e.getValue().get(0)).append(FLD).append(e.getValue().get(1));
				}
			}
			return lines(sb.toString());
		case "_NTP":
			return status(tpp.createNewTradingPartner(p.get(0), p.get(1), p.get(3)));
		case "_RTP":
			// The cross reference is updated only when the rename succeeds, since && stops at the
			// first false.
			return status(tpp.renameTradingPartner(p.get(0), p.get(1), p.get(2))
					&& tpp.updateTPUserXref(p.get(0), p.get(1), tpp.getAccountIdForAccountName(p.get(2))));
		case "_DTP":
			// The single & runs both deletes even when the first fails; the reply is _X1 only if
			// both succeed.
			return status(tpp.deleteTradingPartner(p.get(0), p.get(1))
					& tpp.deleteTPUserXref(p.get(0), tpp.getAccountIdForAccountName(p.get(1))));
		case "_NK":
			return status(tpp.createNewKeyForAllTradingPartnersInAccount(p.get(0), p.get(1)));
		case "_RK":
			return status(tpp.renameKeyForAllTradingPartnersInAccount(p.get(0), p.get(1), p.get(2)));
		case "_DK":
			return status(tpp.deleteKeyForAllTradingPartnersInAccount(p.get(0), p.get(1)));
		case "_NAK":
			return status(tpp.createNewKeyForAccount(p.get(0), p.get(1)));
		case "_RAK":
			return status(tpp.renameKeyForAccount(p.get(0), p.get(1), p.get(2)));
		case "_DAK":
			return status(tpp.deleteKeyForAccount(p.get(0), p.get(1)));
		case "_UVFK":
			return status(tpp.updateValueForAccountKey(p.get(0), p.get(1), p.get(2)));
		case "_UVKTP":
			String reason = tpp.checkIfUniqueFieldForAccountAllowed(p.get(0), p.get(3), p.get(1), p.get(2));
			// A non-empty reason from the uniqueness check is sent after "_X0", and nothing is
			// updated.
			if (reason != null && !reason.isEmpty()) {
				return lines("_X0", reason);
			}
			return status(tpp.updateValueForSpecificTradingPartnerKey(p.get(0), p.get(1), p.get(2), p.get(3)));
		case "_UMVKTP":
			String accountId = tpp.getAccountIdForAccountName(p.get(2));
			String[] kv = p.get(4).split(FLD);
			boolean ok = true;
			for (int i = 0; i + 1 < kv.length; i += 2) {
				String value = kv[i + 1].equals(" ") ? "" : kv[i + 1];
				// A key whose update returns false is inserted instead, and ok ends false if any
				// key fails both.
				ok &= tpp.updateValueForSpecificTradingPartnerKey(kv[i], value, p.get(1), p.get(2))
						|| tpp.insertAccountKeyAndValueForTp(accountId, kv[i], value, "N", "N", p.get(1));
			}
			return status(ok);
		case "_USFA":
			return status(tpp.updateSearchableForTradingPartnerKeyInAccount(p.get(0), p.get(1), p.get(2)));
		case "_UUFA":
			return status(tpp.updateUniqueForTradingPartnerKeyInAccount(p.get(0), p.get(1), p.get(2)));
		case "_H":
			return pairs(bgp.getDataConnectionsForAccount(p.get(0), FLD, REC, GRP));
		case "_H2":
			// The chunked text is followed by four more parameters, of which only the first is
			// used. For example, [c1, "MORE", c2, a, b, c, d] gives n = 3, text c1+c2 and p.get(3)
			// = a.
			int n = p.size() - 4;
			HashMap<String, String> connections = new HashMap<String, String>();
			for (String group : joinText(p.subList(0, n)).split(GRP)) {
				int sep = group.indexOf(REC);
				// sep > 0 skips groups with an empty name or no REC.
				if (sep > 0) {
					connections.put(group.substring(0, sep), group.substring(sep + 1));
				}
			}
			return status(bgp.setDataConnectionsForAccount(connections, p.get(n), Version.getVersion(), user));
		case "_AS2_PDC":
			return pairs(bgp.getDataConnectionsForAllAccounts("AS2", FLD, REC, GRP));
		case "_LOAD_CUSTOM_CHAR_MAPPINGS":
			return lines(customCharMappings(CustomCharPersister.getInstance().loadMappings(p.get(0))));
		case "_SAVE_CUSTOM_CHAR_MAPPINGS":
			List<CustomCharMapping> mappings = parseCustomCharMappings(p.get(1));
			// The mappings are saved first, then the controller's in-memory mappings for the
			// account are replaced by them.
			CustomCharPersister.getInstance().saveMappings(p.get(0), mappings);
			bgc.clearCustomCharMappings(p.get(0));
			for (CustomCharMapping ccm : mappings) {
				bgc.setCustomCharMapping(p.get(0), ccm);
			}
			return lines("_X1");
		case "_PK_ALIAS":
			// The list always starts with an "_X0" line, followed by one line per alias.
			List<String> aliases = new ArrayList<String>(lines("_X0"));
			aliases.addAll(BridgeGateController.getX509Aliases());
			return aliases;
		case "_RMQ":
			List<String> queues = new ArrayList<String>();
			for (Map.Entry<String, String> d : JMSManager.getDestinations().entrySet()) {
				queues.add(d.getKey() + FLD + d.getValue());
			}
			return lines(String.join(GRP, queues));
		case "_WFG_LIST_ALL":
			return workflowGroups(p.get(0));
		case "_Q0":
			String[] names = FileUtil.getDirectoryListing(p.get(0), FileUtil.PREFIX_ACCOUNTS, p.get(1));
			return lines(names == null ? "" : String.join(REC, names));
		case "_TQ_MARK":
			// Keys are lowercased to match workflowGroups' lookups; _TQ_UNMARK stores the literal
			// "null", the same text workflowGroups reads as no lock.
			Preferences.of("/bridgegate/client/transfer/locks").put(p.get(0).toLowerCase(), p.get(1));
			return lines("_X1");
		case "_TQ_UNMARK":
			Preferences.of("/bridgegate/client/transfer/locks").put(p.get(0).toLowerCase(), "null");
			return lines("_X1");
		case "_TQ_DELETE":
			File file = new File(bgc.getAccountRootDir(), p.get(0));
			// The delete is attempted only for a file that resolves inside the account root.
			return status(inside(new File(String.valueOf(bgc.getAccountRootDir())), file) && file.delete());
		case "_RE_WFS":
			SystemManager.getSystem().refreshWorkflows();
			return lines("_X1");
		case "_RRH": // the revision dialog names the selected template without its ".xml", its group files with it
			return pairs(TemplateArchiveManager.getInstance().getRevisionHistoryForFile(xml(p.get(0))));
		case "_RSR":
			return pairs(TemplateArchiveManager.getInstance().retrieveFileByRevisionId(xml(p.get(0)), p.get(1)));
		case "_LRID":
			SystemManager.getSystem().loadRevisionIds();
			return lines("_X1");
		case "_LIST_SCHCAL":
			List<String> calendars = new ArrayList<String>();
			List<ScheduleCalendar> scheduleCalendars = SystemManager.getSchedulerEJB().getCalendars(p.get(0));
			// A null calendar list answers as empty text.
			for (ScheduleCalendar c : scheduleCalendars == null ? new ArrayList<ScheduleCalendar>() : scheduleCalendars) {
				// Name and description are URL-encoded so that separators inside them cannot break
				// the record.
				calendars.add(enc(c.getCalendarName()) + REC + enc(c.getDescription()));
			}
			return pairs(String.join(GRP, calendars));
		case "_GET_EX_CAL":
			List<String> dates = new ArrayList<String>();
			org.quartz.Calendar cal = SystemManager.getSchedulerEJB().getCalendar(p.get(0), p.get(1));
			// Only a HolidayCalendar's excluded dates are listed; any other calendar type gives
			// empty text.
			if (cal instanceof org.quartz.impl.calendar.HolidayCalendar) {
				for (Date d : ((org.quartz.impl.calendar.HolidayCalendar) cal).getExcludedDates()) {
					dates.add(new SimpleDateFormat("yyyy-MM-dd").format(d));
				}
			}
			return pairs(String.join(REC, dates));
		case "_RE_SCHEDS":
			SystemManager.getSchedulerEJB().refreshSchedules();
			return lines("_X1");
		case "_CHK_DISABLED_SCHEDS":
			SystemManager.getSystem().checkDisabledSchedules();
			return lines("_X1");
		case "_CHK_DISABLED_SVCS":
			SystemManager.getSystem().checkDisabledServices();
			return lines("_X1");
		case "_BG_REFRESH_RTQ":
			JMSManager.getInstance().refreshRealTimeQueuesAsync();
			return lines("_X1");
		case "_RDD":
			List<String> depots = new ArrayList<String>();
			for (DataDepot dd : DataDepotPersister.getInstance().getDataDepots(p.get(0))) {
				depots.add(dd.toString());
			}
			return counted(depots);
		case "_SDD":
			// The depot text may arrive in pieces, which joinText puts back together before
			// parsing.
			DataDepotPersister.getInstance().saveDataDepot(DataDepot.parse(joinText(p)));
			return lines("_X1");
		case "_DDD":
			DataDepotPersister.getInstance().deleteDataDepot(DataDepot.parse(joinText(p)));
			return lines("_X1");
		case "_RTR":
			List<String> reports = new ArrayList<String>();
			for (TrackingReport tr : TrackingReportsPersister.getInstance().getTrackingReports(p.get(0))) {
				reports.add(tr.toString());
			}
			return counted(reports);
		case "_STR":
			TrackingReportsPersister.getInstance().saveTrackingReport(TrackingReport.parse(joinText(p)));
			return lines("_X1");
		case "_DTR":
			TrackingReportsPersister.getInstance().deleteTrackingReport(TrackingReport.parse(joinText(p)));
			return lines("_X1");
		default:
			Log.warn(getClass(), "Unknown command code " + code + " from " + req.getRemoteAddr());
			// An unknown code is logged and answered with "_X0".
			return lines("_X0");
		}
	}

	/** _TQ_IMPORT: a template under the account root; _KRB_CONF/_KRB_LOGIN: the Kerberos files. */
	private void sendFile(DataOutputStream out, String code, List<String> p) throws IOException {
		// The Kerberos codes ignore p and use the controller's configured files; _TQ_IMPORT reads
		// p0 relative to the account root.
		String path = code.equals("_KRB_CONF") ? BridgeGateController.getKerberosConfFile()
				: code.equals("_KRB_LOGIN") ? BridgeGateController.getKerberosLoginFile()
				: new File(BridgeGateController.getInstance().getAccountRootDir(), p.get(0)).getPath();
		// String.valueOf keeps a null path from throwing here; the null case is tested on the next
		// line.
		File f = new File(String.valueOf(path));
		// && binds tighter than ||, so the inside-root test applies only to _TQ_IMPORT.
		if (path == null || !f.isFile() || code.equals("_TQ_IMPORT")
				&& !inside(new File(String.valueOf(BridgeGateController.getInstance().getAccountRootDir())), f)) {
			// On failure the length -1 is followed by a reason line instead of bytes.
			out.writeLong(-1);
			out.writeUTF("File not found: " + (code.equals("_TQ_IMPORT") ? p.get(0) : f.getName()));
			return;
		}
		byte[] data = Files.readAllBytes(f.toPath());
		out.writeLong(data.length);
		out.write(data);
	}

	/** _TQ_EXPORT: writes the template under the account root and archives it as the next revision. */
	private String export(String path, String comment, String groupId, byte[] data, User user) throws IOException {
		path = path.replace("//", "/"); // "<account>/" + a tree path that starts with "/"; the revision dialog asks without the "//"
		File target = new File(BridgeGateController.getInstance().getAccountRootDir(), path);
		// Nothing is written unless the canonical target lies under the account root.
		if (!inside(new File(String.valueOf(BridgeGateController.getInstance().getAccountRootDir())), target)) {
			throw new IOException("Path outside the account root directory");
		}
		target.getParentFile().mkdirs();
		Files.write(target.toPath(), data);
		Template latest = AdminPersister.getInstance().getLatestRevisionHistory(path);
		// The next revision is the latest plus one, for example "4" gives "5"; a path with no
		// history starts at "1".
		String revisionId = String.valueOf(latest == null ? 1 : Integer.parseInt(latest.getRevisionId()) + 1);
		// The archived copy is the uploaded bytes decoded as UTF-8.
		TemplateArchiveManager.getInstance().archiveTemplate(path, new String(data, StandardCharsets.UTF_8), user.getUserName(), revisionId, groupId, comment);
		return "_X1";
	}

	/** Groups of the account's folders: the group, then WF/, IBT/, OBT/ and SCH/ files; locks, revision ids, users, dates. */
	private List<String> workflowGroups(String accountName) {
		Preferences locks = Preferences.of("/bridgegate/client/transfer/locks");
		// sub and tag are parallel arrays; "" is the group folder itself, whose files are tagged
		// WF/.
		String[] sub = { "", "inbound_templates/", "outbound_templates/", "schedules/" };
		String[] tag = { "WF/", "IBT/", "OBT/", "SCH/" };
		// Five parallel lists: within one group, position i of names, locks, revisions, users and
		// dates describes the same item.
		List<String> groups = new ArrayList<String>(), groupLocks = new ArrayList<String>(), revisions = new ArrayList<String>(),
				users = new ArrayList<String>(), dates = new ArrayList<String>();
		String[] groupDirs = FileUtil.getDirectoryListing(accountName, FileUtil.PREFIX_ACCOUNTS, "DIRECTORY");
		for (String group : groupDirs == null ? new String[0] : groupDirs) {
			List<String> n = new ArrayList<String>(), l = new ArrayList<String>(), r = new ArrayList<String>(),
					u = new ArrayList<String>(), d = new ArrayList<String>();
			// Preference and lock keys are lowercased, matching what _TQ_MARK stores.
			String groupPath = (accountName + "/" + group).toLowerCase();
			Preferences groupPref = Preferences.of("/bridgegate/" + groupPath + ".xml");
			n.add(group);
			// The defaults are "null" for no lock, "0" for no revision and "N/A" for user and
			// date.
			l.add(locks.get(groupPath + ".xml", "null"));
			r.add(groupPref.get("REVISION_ID", "0"));
			u.add(groupPref.get("USERNAME", "N/A"));
			d.add(groupPref.get("DATE", "N/A"));
			for (int i = 0; i < sub.length; i++) {
				String[] files = FileUtil.getDirectoryListing(accountName + "/" + group + "/" + sub[i], FileUtil.PREFIX_ACCOUNTS, ".xml");
				for (String file : files == null ? new String[0] : files) {
					String path = (groupPath + "/" + sub[i] + file).toLowerCase();
					Preferences pref = Preferences.of("/bridgegate/" + path);
					n.add(tag[i] + file);
					l.add(locks.get(path, "null"));
					r.add(pref.get("REVISION_ID", "0"));
					u.add(pref.get("USERNAME", "N/A"));
					d.add(pref.get("DATE", "N/A"));
				}
			}
			groups.add(String.join(REC, n));
			groupLocks.add(String.join(REC, l));
			revisions.add(String.join(REC, r));
			users.add(String.join(REC, u));
			dates.add(String.join(REC, d));
		}
		List<String> out = new ArrayList<String>();
		// chunks yields at least one piece, so even with no groups there is a final "MORE" to
		// replace with "DONE"; the four parallel lines that follow are not chunked.
		for (String chunk : chunks(String.join(GRP, groups))) {
			out.add(chunk);
			out.add("MORE");
		}
		out.set(out.size() - 1, "DONE");
		out.addAll(Arrays.asList(String.join(GRP, groupLocks), String.join(GRP, revisions), String.join(GRP, users), String.join(GRP, dates)));
		return out;
	}

	private static String tpInfos(List<TradingPartnerInfo> list) {
		StringBuilder sb = new StringBuilder();
		for (TradingPartnerInfo t : list) {
			// Seven FLD fields per record, and every record, the last included, ends with REC.
			sb.append(String.join(FLD, t.getAccountFieldId(), t.getTradingPartnerId(), t.getAccountId(), t.getFieldKey(),
					t.getFieldValue(), t.getSearchable(), String.valueOf(t.getNumberOfTPThatMatchLookup()))).append(REC);
		}
		return sb.toString();
	}

	private static String accountCache(AccountCache cache) {
		List<String> groups = new ArrayList<String>();
		for (Object o : cache.getCache().entrySet()) {
			Map.Entry<String, Map<String, String>> e = (Map.Entry<String, Map<String, String>>) o;
			// A value map with a single null key stands for a plain string and is sent as STRING;
			// any other map is sent as MAP, with key FLD value records.
			if (e.getValue().size() == 1 && e.getValue().containsKey(null)) {
				groups.add("STRING" + FLD + e.getKey() + FLD + e.getValue().get(null));
			} else {
				List<String> kv = new ArrayList<String>();
				for (Map.Entry<String, String> f : e.getValue().entrySet()) {
					kv.add(f.getKey() + FLD + f.getValue());
				}
				groups.add("MAP" + FLD + e.getKey() + FLD + String.join(REC, kv));
			}
		}
		return String.join(GRP, groups);
	}

	/** key\u001Fvalue\u001F... from the persisters' lists of one-entry maps. */
	private static String keyValues(List<?> list) {
		StringBuilder sb = new StringBuilder();
		for (Object o : list) {
			// Every entry of every map is appended to one flat FLD list, key then value.
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() == 0 ? "" : FLD).append(e.getKey()).append(FLD).append(e.getValue());
			}
		}
		return sb.toString();
	}

	private static String customCharMappings(List<CustomCharMapping> mappings) {
		if (mappings.isEmpty()) {
			// No mappings answers "_X1" rather than empty text.
			return "_X1";
		}
		StringBuilder sb = new StringBuilder();
		for (CustomCharMapping ccm : mappings) {
			sb.append(ccm.getName()).append(FLD).append(ccm.getSrcCharset()).append(FLD).append(ccm.getDestCharset()).append(REC);
			for (MappingDetail detail : ccm.getDetails()) {
				if (detail != null) {
					// Byte sequences travel as hex text; null details are skipped.
					sb.append(GeneralUtil.getBytesInHex(detail.srcBytes)).append(FLD).append(GeneralUtil.getBytesInHex(detail.destBytes)).append(REC);
				}
			}
			sb.append(GRP);
		}
		return sb.toString();
	}

	private static List<CustomCharMapping> parseCustomCharMappings(String text) {
		List<CustomCharMapping> mappings = new ArrayList<CustomCharMapping>();
		// split drops trailing empty strings, so the GRP that customCharMappings puts after each
		// mapping adds no empty group.
		for (String group : text.split(GRP)) {
			String[] recs = group.split(REC);
			if (group.isEmpty() || recs.length == 0) {
				continue;
			}
			String[] head = recs[0].split(FLD, -1);
			CustomCharMapping ccm = new CustomCharMapping();
			ccm.setName(head[0]);
			ccm.setSrcCharset(head.length > 1 ? head[1] : null);
			ccm.setDestCharset(head.length > 2 ? head[2] : null);
			for (int i = 1; i < recs.length; i++) {
				String[] pair = recs[i].split(FLD, -1);
				// A detail without a destination field gets null destination bytes.
				ccm.addDetail(GeneralUtil.getBytesFromHex(pair[0]), pair.length > 1 ? GeneralUtil.getBytesFromHex(pair[1]) : null);
			}
			mappings.add(ccm);
		}
		return mappings;
	}

	/** The text a client sends as [chunk, "MORE", .., chunk] or [text, "DONE"]. */
	private static String joinText(List<String> p) {
		StringBuilder sb = new StringBuilder();
		// Pieces sit at even indexes; reading stops at the first odd entry that is not "MORE", or
		// at the end. For example [a, "MORE", b, "DONE", x] gives "ab".
		for (int i = 0; i < p.size(); i += 2) {
			sb.append(p.get(i));
			if (i + 1 >= p.size() || !"MORE".equals(p.get(i + 1))) {
				break;
			}
		}
		return sb.toString();
	}

	private static List<String> chunks(String text) {
		List<String> out = new ArrayList<String>();
		// The out.isEmpty() test makes empty text yield one empty chunk. For example, 45000 chars
		// give chunks of 20000, 20000 and 5000.
		for (int i = 0; i < text.length() || out.isEmpty(); i += CHUNK) {
			out.add(text.substring(i, Math.min(text.length(), i + CHUNK)));
		}
		return out;
	}

	/** Pair form: [chunk, "MORE", .., chunk, "_X1"]. */
	private static List<String> pairs(String text) {
		List<String> out = new ArrayList<String>();
		for (String chunk : chunks(text == null ? "" : text)) {
			out.add(chunk);
			out.add("MORE");
		}
		// Replaces the final "MORE"; a 45000-char text gives [c1, "MORE", c2, "MORE", c3, "_X1"].
		out.set(out.size() - 1, "_X1");
		return out;
	}

	/** Count form: [count, chunk, "MORE", .., chunk, "DONE", ..], or "_X0" when there is nothing. */
	private static List<String> counted(List<String> texts) {
		if (texts.isEmpty()) {
			return lines("_X0");
		}
		List<String> out = new ArrayList<String>(lines(String.valueOf(texts.size())));
		for (String text : texts) {
			List<String> p = pairs(text);
			// Each text ends with "DONE"; two short texts give ["2", t1, "DONE", t2, "DONE"].
			p.set(p.size() - 1, "DONE");
			out.addAll(p);
		}
		return out;
	}

	private static String xml(String path) {
		// Only the last path segment is checked for a dot, so "grp.v2/file" still gets ".xml".
		return path.substring(path.lastIndexOf('/') + 1).contains(".") ? path : path + ".xml";
	}

	private static boolean inside(File dir, File f) throws IOException {
		// Canonical paths resolve ".." and links. The added separator keeps a sibling such as
		// "/root2" from matching "/root", and the directory itself does not count as inside.
		return f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
	}

	private static List<String> status(boolean ok) {
		return lines(ok ? "_X1" : "_X0");
	}

	private static List<String> lines(String... lines) {
		return Arrays.asList(lines);
	}

	private static String enc(String s) throws IOException {
		// A null value is encoded as an empty string.
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	private static List<String> readParams(DataInputStream in) throws IOException {
		List<String> params = new ArrayList<String>();
		try {
			while (true) {
				// Parameters run to the end of the body, and EOFException is the normal way the
				// loop ends.
				params.add(in.readUTF());
			}
		} catch (EOFException end) {
			return params;
		}
	}

	private static void write(DataOutputStream out, String... lines) throws IOException {
		for (String line : lines) {
			// A null line is sent as an empty string so writeUTF never sees null.
			out.writeUTF(line == null ? "" : line);
		}
	}

	/** "AUTH_DATA: un=..&pwd=..&cv=.." as built by GUIServletConnection.buildAuthHeader. */
	static Map<String, String> parseAuthHeader(String header) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		// Only the text after the first ':' is parsed. Parts without '=' or with an empty key are
		// skipped, values are URL-decoded, and a repeated key keeps its last value.
		for (String kv : header.substring(header.indexOf(':') + 1).trim().split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				values.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
		}
		return values;
	}
}

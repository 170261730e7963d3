/*
 * Holds process-wide session state in static fields: a key-to-object map read and written through
 * getAttribute and setAttribute, the last login's user name, password, display name and group, and
 * a cached list of account names. Account lookups parse the delimited string stored under
 * ACCOUNTS_STRING_DELIMITED, and connection lookups filter the DataConnection list stored under
 * DATA_CONNECTIONS by type and direction. Callers must store those attributes before querying;
 * when they are absent, the queries return empty results or the localized empty-combo text instead
 * of failing. The instance method setSessionValues swaps the one map that every static accessor
 * reads.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Every member except the constructor and setSessionValues is static, so all instances and
 * subclasses share one session state.
 */
public abstract class SessionBase {

    private static String lastLoginUserName;
    private static String lastLoginPassword;
    private static String lastLoginDisplayName;
    private static String lastLoginUserGroup;

    /**
     * Keys into sessionValues; of these, only ACCOUNTS_STRING_DELIMITED and DATA_CONNECTIONS are
     * read in this class.
     */
    public final static String ACCOUNTS_STRING_DELIMITED = "ACCOUNTS_STRING_DELIMITED";
    public final static String DATA_CONNECTIONS = "DATA_CONNECTIONS";
    public final static String DATA_DEPOT = "DATA_DEPOT";
    public final static String LOGGED_IN_SERVER = "LOGGED_IN_SERVER";

    /**
     * Lowercased once at class load to the 18-character "<accountadminuser=", which isAccountAdmin
     * searches for and then skips to reach the user name.
     */
    private static final String accountAdminUserKey = "<AccountAdminUser=".toLowerCase();

    /**
     * getSessionValues hands out this live map, so entries put through it are seen by getAttribute
     * until setSessionValues replaces the map.
     */
    private static HashMap<String, Object> sessionValues = new HashMap<>();

    /**
     * Null means not yet built; getAccountsFromServer and getServerAccountCache fill it, and
     * clearServerAccountCache resets it to force a rebuild.
     */
    public static List<String> serverAccountCache = null;

    public SessionBase() {

    }

    public static HashMap<String, Object> getSessionValues() {
        return sessionValues;
    }

    public static String[] getAccountsFromServer() {
        Set<String> removeDuplicates = new HashSet<>();
        List<String> list = new ArrayList<>();

        // With no stored string, an empty array is returned and serverAccountCache is left as it
        // was.
        String accts = (String) getAttribute(ACCOUNTS_STRING_DELIMITED);
        if (accts == null) return new String[]{};

        // Entries are separated by U+001E; within an entry, everything from the first U+001F and
        // then from the first "~" is dropped below.
        String[] acctDirs = accts.split("\u001e");

        // When "~~" occurs, the whole string is split a second time on "~~" and both arrays are
        // joined, so the same account can appear twice; the set below merges those copies.
        if (accts.indexOf("~~") != -1) {
            String[] acctDirs2 = accts.split("~~");
            // combine the arrays into one
            acctDirs = Stream.of(acctDirs, acctDirs2).flatMap(Stream::of).toArray(String[]::new);
        }

        for (int i = 0; i < acctDirs.length; i++) {
            String acct = acctDirs[i];

            // Blank entries are skipped, and each kept name is lowercased and trimmed; for example
            // "Sales" followed by U+001F and more text, and "sales~x", both become "sales" and
            // count once.
            if (acct.trim().length() != 0) {
                if (acct.indexOf("\u001f") != -1) {
                    acct = acct.substring(0, acct.indexOf("\u001f"));
                    if (acct.contains("~")) {
                        acct = acct.substring(0, acct.indexOf("~"));
                    }
                    removeDuplicates.add(acct.toLowerCase().trim());
                } else {
                    if (acct.contains("~")) {
                        acct = acct.substring(0, acct.indexOf("~"));
                    }
                    removeDuplicates.add(acct.toLowerCase().trim());
                }

            }
        }

        // the whole first entry of "~~default~acct..." leaves an empty name
        removeDuplicates.remove("");
        // The exclusion runs after lowercasing, so "standard_template_library" is dropped whatever
        // case it was stored in.
        for (String thisAccount : removeDuplicates) {
            if (!thisAccount.equals("standard_template_library")) {
                list.add(thisAccount);
            }
        }

        // The names are already lowercase, so the case-insensitive sort gives plain alphabetical
        // order; this sorted list becomes the cache.
        Collections.sort(list, String.CASE_INSENSITIVE_ORDER);

        // cache the accounts
        serverAccountCache = list;

        return list.toArray(new String[]{});
    }

    /**
     * Both names are compared ignoring case, and either name being null or empty gives false; any
     * exception is printed and the flag as set so far is returned.
     */
    public static boolean isAccountAdmin(String userName, String accountName) {
        boolean isAccountAdmin = false;

        try {
            if (userName == null || userName.isEmpty() || accountName == null || accountName.isEmpty()) {
                return false;
            }

            String accts = (String) getAttribute(ACCOUNTS_STRING_DELIMITED);
            if (accts != null) {
                String[] acctDirs = accts.split("\u001e");
                for (int i = 0; i < acctDirs.length; i++) {
                    String acct = acctDirs[i];
                    if (acct.trim().length() != 0) {
                        // The marker is matched case-sensitively in its lowercase form, and only
                        // the U+001E split is used here, with no "~~" handling.
                        if (acct.indexOf(accountAdminUserKey) != -1) {
                            String cachedAccountName = "";
                            if (acct.indexOf("\u001f") != -1) {
                                acct = acct.substring(0, acct.indexOf("\u001f"));
                                cachedAccountName = acct.toLowerCase();
                            } else {
                                cachedAccountName = acct.toLowerCase();
                            }

                            if (accountName.toLowerCase().equalsIgnoreCase(cachedAccountName)) {
                                String fullString = acctDirs[i];
                                // Adding 18, the marker's length, skips past "<accountadminuser=";
                                // for example, with "acct1" followed by U+001F and
                                // "<accountadminuser=admin1>", the text taken is "admin1>", which
                                // becomes "admin1".
                                String acctAdminUser = fullString.substring(fullString.indexOf(accountAdminUserKey) + 18);
                                // Only one closing ">" at the very end is removed; any other
                                // trailing text stays in the compared name.
                                if (acctAdminUser.endsWith(">")) {
                                    acctAdminUser = acctAdminUser.substring(0, acctAdminUser.length() - 1);
                                }
                                if (userName.toLowerCase().equalsIgnoreCase(acctAdminUser.toLowerCase())) {
                                    isAccountAdmin = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isAccountAdmin;
    }

    public static Object getAttribute(String key) {
        return sessionValues.get(key);
    }

    public static String[] getMSMQDataConnections(String direction) {
        return getDataConnections("MSMQ", direction);
    }

    public static String[] getMQSeriesDataConnections(String direction) {
        return getDataConnections("MQ Series", direction);
    }

    /**
     * With direction "ALL", connections are matched on the given type. Otherwise connections of
     * the given type are returned, and a connection with a null or empty
     * direction matches any direction. The result is meant for a combo box: a localized "SELECT"
     * entry goes first, or the list is only the "EMPTY_COMBO" text when nothing matches.
     */
    public static String[] getDataConnections(String type, String direction) {
        Set<String> removeDuplicates = new HashSet<>();
        ArrayList<String> retVal = new ArrayList<>();
        // A value under DATA_CONNECTIONS that is not an ArrayList makes this cast throw
        // ClassCastException.
        ArrayList<DataConnection> connections = (ArrayList<DataConnection>) getAttribute(SessionBase.DATA_CONNECTIONS);

        if (connections == null) {
            connections = new ArrayList<>();
        }

        for (int i = 0; i < connections.size(); i++) {
            DataConnection dc = connections.get(i);
            if ("ALL".equals(direction)) {
                if (dc.getType().equals(type)) {
                    removeDuplicates.add(dc.getName());
                }
            } else {
                // If direction is null rather than "ALL", only connections with a null or empty
                // direction match, because equals(null) is false.
                if ((dc.getDirection() == null || dc.getDirection().length() == 0 || dc.getDirection().equals(direction))) {
                    if (dc.getType().equals(type)) {
                        removeDuplicates.add(dc.getName());
                    }
                }
            }
        }

        // The set merges equal names; for example, stored names "b", "A" and "b" give ["A", "b"]
        // after sorting, and then the localized SELECT text is put in front.
        retVal.addAll(removeDuplicates);

        Collections.sort(retVal, String.CASE_INSENSITIVE_ORDER);

        if (retVal.isEmpty()) {
            retVal.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        } else if (retVal.size() >= 1) {
            retVal.add(0, LocalizedText.getLocalizedString("SELECT"));
        }

        return retVal.toArray(new String[]{});
    }

    /**
     * Applies the same type and direction filter as getDataConnections but returns the
     * DataConnection objects in stored order, with no merging, sorting or placeholder entries; the
     * list is empty when nothing matches.
     */
    public static List<DataConnection> getDataConnectionList(String type, String direction) {
        List<DataConnection> removeDuplicates = new ArrayList<>();
        List<DataConnection> retVal = new ArrayList<>();
        ArrayList<DataConnection> connections = (ArrayList<DataConnection>) getAttribute(SessionBase.DATA_CONNECTIONS);

        if (connections == null) {
            connections = new ArrayList<>();
        }

        for (int i = 0; i < connections.size(); i++) {
            DataConnection dc = connections.get(i);
            if ("ALL".equals(direction)) {
                if (dc.getType().equals(type)) {
                    removeDuplicates.add(dc);
                }
            } else {
                if ((dc.getDirection() == null || dc.getDirection().length() == 0 || dc.getDirection().equals(direction))) {
                    if (dc.getType().equals(type)) {
                        removeDuplicates.add(dc);
                    }
                }
            }
        }

        retVal.addAll(removeDuplicates);

        return retVal;
    }

    public static String[] getDatabaseDataConnections(String direction) {
        return getDataConnections("DATABASE", direction);
    }

    public static String getLastLoginUserName() {
        return lastLoginUserName;
    }

    public static String getLastLoginPassword() {
        return lastLoginPassword;
    }

    public static String getLastLoginUserGroup() {
        return lastLoginUserGroup;
    }

    /**
     * Lazily fills the cache. getAccountsFromServer replaces serverAccountCache itself when
     * accounts exist, so the list here is built only after that call returns.
     */
    public static List<String> getServerAccountCache() {

        if (serverAccountCache == null) {
            // getAccountsFromServer already assigns its sorted list to serverAccountCache, but the
            // next line replaces it with a fresh list copied from the returned array.
            String[] accts = getAccountsFromServer();  // account cache resides in get server accounts call
            serverAccountCache = new ArrayList<>();
            if (accts != null) {
                for (String str : accts) {
                    serverAccountCache.add(str);
                }
            }
        }

        return serverAccountCache;
    }

    public static void clearServerAccountCache() {
        serverAccountCache = null;
    }

    /**
     * Prints each entry's key and the value's toString in the map's iteration order, followed by a
     * separator line.
     */
    public static void printSessionValues() {
        for (Map.Entry<String, Object> entry : sessionValues.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            System.out.println(key + ": " + value);
        }
        System.out.println("----------------------------------");
    }

    public static void setAttribute(String key, Object value) {
        sessionValues.put(key, value);
    }

    public static void setLastLoginDisplayName(String lastLoginDisplayName) {
        SessionBase.lastLoginDisplayName = lastLoginDisplayName;
    }

    public static void setLastLoginUserName(String lastLoginUserName) {
        SessionBase.lastLoginUserName = lastLoginUserName;
    }

    public static void setLastLoginPassword(String lastLoginPassword) {
        SessionBase.lastLoginPassword = lastLoginPassword;
    }

    /**
     * Although it is an instance method, it replaces the static map, so every SessionBase user
     * sees the new map at once.
     */
    public void setSessionValues(HashMap<String, Object> sessionValues) {
        SessionBase.sessionValues = sessionValues;
    }

    public static void setLastLoginUserGroup(String lastLoginUserGroup) {
        SessionBase.lastLoginUserGroup = lastLoginUserGroup;
    }

}

/*
 * Serializable model of a display panel: a header, an auto-refresh flag, an ordered list of HTML
 * fragments and a map of counts per account. buildStatsByAccount replaces the fragments with one
 * <li> row per matching account, sorted case-insensitively. mergeStatsByAccount appends a total
 * row for "ThreadStats" panels, and getStatsHtml joins the fragments into one string. Building
 * clears the list, so merging before building loses the total row.
 */
package com.norsalor.bridgegate.apm;

import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Displayable implements Serializable {
    
    private static final long serialVersionUID = 1L;
    private String header = "";
    /**
     * Ordered HTML fragments, one per displayed row; addStat keeps them free of exact duplicates.
     */
    private List<String> stats = new ArrayList<>(1);
    private boolean autoRefresh = false;
    /**
     * Last string built by getStatsHtml, returned unchanged if a later build throws.
     */
    private String  statsHtml = "";
    /**
     * Count per account name; the keys drive the rows that buildStatsByAccount writes and the sum
     * in mergeStatsByAccount.
     */
    private Map<String,Long> statsByAccount = new HashMap<>(1); 
    
    public Displayable() {
        this("",false);
    }
    public Displayable(String _header, boolean _autoRefresh) {
        this(_header, new ArrayList<>(1), _autoRefresh);
    }
    
    public Displayable(String _header, List<String> _stats, boolean _autoRefresh) {
        setHeader( _header);
        setStats(_stats);
        setAutoRefresh(_autoRefresh);
    }
    
    /**
     * Copies by reference: the new instance shares the stats list and the per-account map with d,
     * so clearStats or addStat on either object changes both.
     */
    public Displayable(Displayable d) {
        setHeader(d.getHeader());
        setStats(d.getStats());
        setAutoRefresh(d.isAutoRefresh());
        setStatsByAccount(d.getStatsByAccount());
    }
       
    public void clearStats() {
        this.stats.clear();
    }
    
    /**
     * Exact string equality on a linear scan, so two rows that differ only in whitespace are both
     * kept.
     */
    public void addStat(String _stat) {
        if (!this.stats.contains(_stat)) {
            this.stats.add(_stat);
        }
    }
    
    public boolean isAutoRefresh() {
        return autoRefresh;
    }
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public String getHeader() {
        return header;
    }
    public void setHeader(String _header) {
        this.header = _header;
    }
    
    public List<String> getStats() {
        return stats;
    }
    public void setStats(List<String> stats) {
        this.stats = stats;
    }

    /**
     * Joins non-null, non-empty fragments with no separator, so each fragment must carry its own
     * markup, and caches the result in statsHtml.
     */
    public String getStatsHtml() {
        try {
            StringBuilder returnSb = new StringBuilder();
            getStats().stream().forEach(stat -> {
                if (stat != null && !stat.isEmpty()) {
                    returnSb.append(stat);
                }
            });
            this.statsHtml = returnSb.toString();
        } catch (Exception ex) {
            Log.error(this.getClass(), "getStatsHtml() error: ", ex);
        }
        return statsHtml;
    }
    public Map<String,Long> getStatsByAccount() {
        return statsByAccount;
    }
    public void setStatsByAccount(Map<String,Long> statsByAccount) {
        this.statsByAccount = statsByAccount;
    }
    /**
     * Does nothing for a null or empty account. With no counts it lists zero rows, a single one
     * for a named account or one per account known to the Collector for "ALL". Otherwise it lists
     * stored counts. Example: account "acme" matches the key "ACME" case-insensitively, while
     * "ALL" must match exactly in upper case.
     */
    public void buildStatsByAccount(String account) {
        List<String> accntsProcessed = new ArrayList<>();
        if (account != null && !account.isEmpty()) {
            Map<String,Long> statsByAccount = getStatsByAccount();
            Map<String,Long> accountsMap;
            
            if (statsByAccount == null || statsByAccount.isEmpty()) {
                clearStats();
                // Without counts, a named account still gets one row showing 0 even if the
                // Collector does not know it.
                if (!"ALL".equals(account)) {
                    addStat("<li>"
                           +"  <div class=\"wrapperstat\">"
                           +"    <div class=\"leftcolumn\">" + account 
                           +    "    </div>"
                           +"    <div class=\"rightcolumnscroll\">" + 0
                           +    "    </div>"
                           +"</div></li>");
                } else {
                    // Initialize the account list to display
                    accountsMap = Collector.getInstance().initAllAccounts(new HashMap<>(1));
                    List<String> keysSorted = new ArrayList<>();
                    keysSorted.addAll(accountsMap.keySet());
                    // Case-insensitive sort, so "beta" comes before "Gamma" regardless of case.
                    keysSorted.sort(String::compareToIgnoreCase);
    
                    for (String accnt : keysSorted) {
                        if (!accntsProcessed.contains(accnt)) {
                            accntsProcessed.add(accnt);
                            addStat("<li>"
                                   +"  <div class=\"wrapperstat\">"
                                   +"    <div class=\"leftcolumn\">" + accnt 
                                   +    "    </div>"
                                   +"    <div class=\"rightcolumnscroll\">" + 0
                                   +    "    </div>"
                                   +"</div></li>");
                        }
                    }
                }
            } else {
                // This branch clears earlier stats before listing the current counts.
                clearStats();
                List<String> keysSorted = new ArrayList<>();
                keysSorted.addAll(statsByAccount.keySet());
                keysSorted.sort(String::compareToIgnoreCase);
    
                for (String accnt : keysSorted) {
                    if (!accntsProcessed.contains(accnt)) {
                        // A named account selects only its own row; "ALL" selects every stored
                        // account.
                        if (account.equalsIgnoreCase(accnt) || "ALL".equals(account)) {
                            accntsProcessed.add(accnt);
                            addStat("<li>"
                                   +"  <div class=\"wrapperstat\">"
                                   +"    <div class=\"leftcolumn\">" + accnt 
                                   +    "    </div>"
                                   +"    <div class=\"rightcolumnscroll\">" + statsByAccount.get(accnt)
                                   +    "    </div>"
                                   +"</div></li>");
                        }
                    }
                }
            }
        }
    }
    /**
     * Acts only for a panel whose header is "ThreadStats" ignoring case, and does not clear
     * existing rows. It sums the counts of the matching accounts, or of all of them for "ALL", and
     * appends one total row. Example: counts 1200 and 34 give 1234, shown as "1,234" by the %,d
     * grouping in a locale that groups with commas. With no counts the row shows 0, and addStat
     * skips a total row that is already present.
     */
    public void mergeStatsByAccount(String account) {
        List<String> accntsProcessed = new ArrayList<>();
        if (account != null && !account.isEmpty()) {
            if ("ThreadStats".equalsIgnoreCase(getHeader())) {
                long totalFileWatchers = 0l;
                Map<String,Long> statsByAccount = getStatsByAccount();
                if (statsByAccount != null && !statsByAccount.isEmpty()) {
                    List<String> keysSorted = new ArrayList<>();
                    keysSorted.addAll(statsByAccount.keySet());
                    keysSorted.sort(String::compareToIgnoreCase);
    
                    for (String accnt : keysSorted) {
                        if (!accntsProcessed.contains(accnt)) {
                            if (account.equalsIgnoreCase(accnt) || "ALL".equals(account)) {
                                accntsProcessed.add(accnt);
                                totalFileWatchers += statsByAccount.get(accnt);
                            }
                        }
                    }
                }
                addStat("<li>"
                       +"  <div class=\"wrapperstat\">"
                       +"    <div class=\"leftcolumn\">        Total File RTP Watchers:&#160;"
                       +    "    </div>"
                       +"    <div class=\"rightcolumn\">" + String.format("%,d", totalFileWatchers)
                       +    "    </div>"
                       +"</div></li>");
            }
        }
    }
}

/*
 * Reads and writes rows of the bg_trading_partners table, where each row holds one field key and
 * value for an account, tied either to a named trading partner or, when the partner column is null
 * or empty, to the account itself. Two static caches sit in front of the table.
 * tradingPartnerCache maps an upper-cased account-plus-lookup string to an aggregate
 * TradingPartnerInfo whose children are one partner's rows. accountKeyCache maps an account id to
 * that account's account-level rows, keyed by field key. Lookups try the cache first, then the
 * database, then fill the cache; most writes clear the partner cache (through the cluster bean
 * when clustered) and reset the AdminPersister user cache. The class also keeps the
 * bg_tp_user_xref links between portal users and partners, and checks whether a field value may be
 * marked unique.
 */
package com.norsalor.bridgegate.db;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.accountMgt.TradingPartnerInfo;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.data.Tuple3;
import com.norsalor.bridgegate.ejb.system.ISystem;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 *  Persists, retrieves, and manages trading partner account information.
 * 
 **/
public class TradingPartnerPersister extends DBUtils
{

	/**
     * serialVersionUID
     */

    private static final long serialVersionUID = 1L;

    /**
     * Lazily created by getInstance. It stays null when the constructor throws, so every later
     * getInstance call tries to build it again.
     */
    private static  TradingPartnerPersister theTradingPartnerPersister;
    
    /**
     * Keys are (accountId + lookup string) upper-cased; for example account "12" and lookup "abc"
     * give "12ABC". Each value is an aggregate whose child entries are the rows of one partner, so
     * several keys may point at the same aggregate. The map is static, so it is shared by
     * everything in the process; replaceTradingPartnerCache swaps its whole content and
     * clearTPICache empties it.
     */
    private static Map<String, TradingPartnerInfo> tradingPartnerCache = new ConcurrentHashMap<String, TradingPartnerInfo>();
    
	/**
	 * Account id to (field key to account-level row). The inner maps are created and registered
	 * only by getAccountKeyCacheForAccount or clearAccountKeyCacheForAccount. A present but empty
	 * inner map counts as loaded: getAccountInfo reloads from the database only when the outer get
	 * returns null.
	 */
	private static final Map<String, Map<String,TradingPartnerInfo>> accountKeyCache = new ConcurrentHashMap<String, Map<String,TradingPartnerInfo>>();
	
	/**
	 * Captured once per instance; only the constructor reads this field, while the other methods
	 * call BridgeGateController.getInstance() directly.
	 */
	BridgeGateController bg = BridgeGateController.getInstance();

    /**
     * Private, so getInstance is the only way to construct. In server mode the DB pool is created
     * here from the controller's pool attributes, before any query below can ask DBPool for a
     * connection; outside server mode no pool is created by this class.
     */
    private TradingPartnerPersister() throws Exception
    {
        if (BridgeGateController.getInstance().isServerMode() )
        {
            DBPool.createInstance(bg.getDBPoolAttributes());
        }

    }


    /**
     * Gets the TradingPartnerPersister singleton
     *
     * @return {@link TradingPartnerPersister} the instance, or null if it could not be created
     */
    public synchronized static TradingPartnerPersister getInstance()
    {
    	// Any exception from the constructor is logged and swallowed, so callers must handle a
    	// null return instead of catching an exception.
    	try
    	{
    		if (theTradingPartnerPersister == null)
    			theTradingPartnerPersister = new TradingPartnerPersister();
    	}
    	catch (Exception e) { Log.exception(TradingPartnerPersister.class, e); }

        return theTradingPartnerPersister;
    }
    
    
    /**
     * Returns the account-level rows of the account as the values view of its cached map. On a
     * cache miss in server mode, getTradingPartnerInfo reloads the whole account and refills
     * accountKeyCache, and getAccountKeyCacheForAccount then returns that map, or a new empty
     * registered map if the reload failed. Outside server mode a miss returns null. Because
     * Map.values is a live view, later cache refreshes show through the returned collection.
     */
    public Collection<TradingPartnerInfo> getAccountInfo(
            Account account)
	{
    	Collection<TradingPartnerInfo> tpiCollection = null;
    	Map<String, TradingPartnerInfo> accountInfo = null;
    	synchronized (accountKeyCache)
    	{		
    		// Locks the outer map, as getAccountKeyCacheForAccount and the clear methods do, so
    		// this read is ordered with their check-then-put steps.
    		accountInfo = accountKeyCache.get(account.getAccountId());
    	}
    	if (accountInfo == null && BridgeGateController.getInstance().isServerMode())
    	{    		
    		// The returned Account is not needed; only the side effect of refilling
    		// accountKeyCache is used.
    		getTradingPartnerInfo(account);
    		accountInfo = getAccountKeyCacheForAccount(account.getAccountId());
    	}				
    	// Still null only when the account was not cached and the process is not in server mode.
    	if (accountInfo != null)
		{
    		synchronized(accountInfo)
    		{
    			tpiCollection = accountInfo.values();
    		}
		}    	
    	return tpiCollection;
	}

    
    /**
     * Retrieves the Trading Partner Information based on a given tpID.
     * The tpID is matched against the searchable field values of the account's trading partners.
     *
     * @throws BridgeGateException if tpId could not be resolved
     * @return {@link TradingPartnerInfo} TradingPartnerInfo associated with the tpId
     */
						 
    public TradingPartnerInfo getTPIByTPID(String accountId, String tpId, WFSession wfSession) throws Exception
    {
        // Resolves a lookup value to a single partner. A null account gives an empty info. A cache
        // hit returns the cached aggregate. Test sessions return null. Otherwise the first query
        // counts the distinct partners having a searchable field equal to the trimmed tpId, the
        // second picks the first such partner name, and the third loads every row of that partner
        // as children. When nothing matches, a BridgeGateException is thrown after the resources
        // are closed. SQL errors are only logged and yield the empty or partly filled info.
        TradingPartnerInfo retTpi = new TradingPartnerInfo();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        BridgeGateException bgException = null;

        try
        {
            // Returns before any cache or database access, with an empty info rather than null.
            if (accountId == null)
                return retTpi;

            if (BridgeGateController.getInstance().isCacheTradingPartnerInfo())
            {   
             	// The cache key uses tpId as given, while the queries below bind tpId.trim(); for
             	// account "7" and tpId "acme " the key is "7ACME ", and the query value is "acme".
             	retTpi = tradingPartnerCache.get((accountId + tpId).toUpperCase());
            	if (retTpi != null)
            		return retTpi;
            	retTpi = new TradingPartnerInfo();
            }

            // Placed after the cache check, so test workflows and test DB access can still be
            // served from the cache but never query the database; they get null, not an empty
            // info.
            if (wfSession.isTestWorkflow() || wfSession.isTestDBAccess())
                return null;

            conn = DBPool.getConnection();
            // Counts distinct partners, not rows. If partners P1 and P2 both have a searchable
            // field with value "ACME", cnt is 2, and setNumberOfTPThatMatchLookup records it so
            // callers can tell that the lookup was ambiguous even though only one partner is
            // returned.
            String sql = "Select count(DISTINCT(TRADING_PARTNER)) as cnt  from bg_trading_partners where ACCOUNT_ID=? and FIELD_VALUE =? and searchable='Y'";
            Log.debug(getClass(),sql);
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, accountId);
            stmt.setString(2, tpId.trim());
            rs = stmt.executeQuery();
            
            if(rs.next()) {
            	int cnt = rs.getInt("cnt");
            	retTpi.setNumberOfTPThatMatchLookup(cnt);
            	// Only the result set is closed here; stmt is reassigned by the next
            	// prepareStatement.
            	closeDBObjects(rs, null, null);
            }
            
            // The query has no ORDER BY, so when cnt is above 1 the partner chosen below is
            // whichever row the database returns first.
            sql = "Select TRADING_PARTNER from bg_trading_partners where ACCOUNT_ID=? and FIELD_VALUE =? and searchable='Y'";
            Log.debug(getClass(),sql);
            stmt = conn.prepareStatement(sql);  // Find the correct trading partner name
            stmt.setString(1, accountId);
            stmt.setString(2, tpId.trim());
            rs = stmt.executeQuery();

            String innerSql = "";

            TradingPartnerInfo tradingPartner;

            if (rs.next())
            {
                // Only this first matching partner is used; any further matches are counted above
                // but not loaded.
                String key = rs.getString("TRADING_PARTNER"); //  trading partner name to use later

                // Closed before rs is reused for the detail query.
                closeDBObjects(rs,null,null);

                // Get all of the trading partner information in based on the human readable key within
                innerSql = "Select ID, ACCOUNT_ID,TRADING_PARTNER,FIELD_KEY,FIELD_VALUE, SEARCHABLE,bg_trading_partners.UNIQUE from bg_trading_partners where ACCOUNT_ID=? and TRADING_PARTNER =?";
                // Loads every row of the chosen partner, searchable or not, so the children
                // include all its fields and not only the field that matched.
                Log.debug(getClass(),innerSql);
                stmt = conn.prepareStatement(innerSql);
                stmt.setString(1, accountId);
                stmt.setString(2, key);
                rs = stmt.executeQuery();

                // Each row becomes a separate child info. The outer retTpi is only a container:
                // apart from the match count, its own fields are never set here.
                while (rs.next())
                {
                    tradingPartner = new TradingPartnerInfo();
                    tradingPartner.setAccountFieldId(rs.getString("ID"));
                    tradingPartner.setTradingPartnerId(rs.getString("TRADING_PARTNER"));
                    tradingPartner.setAccountId(rs.getString("ACCOUNT_ID"));
                    tradingPartner.setFieldKey(rs.getString("FIELD_KEY"));
                    tradingPartner.setFieldValue(rs.getString("FIELD_VALUE"));
                    tradingPartner.setSearchable(rs.getString("SEARCHABLE"));
                    tradingPartner.setUnique(rs.getString("UNIQUE"));
                    retTpi.addTradingPartnerInfo(tradingPartner);

                }

                // refreshTradingPartnerCache stores the result under accountId+tpId and, when the
                // partner name differs from tpId, also under accountId+name, so a later lookup by
                // the partner name hits the cache too.
                if (BridgeGateController.getInstance().isCacheTradingPartnerInfo())
                    refreshTradingPartnerCache(accountId, tpId, retTpi, key);

            }
            else
            {
                // Only recorded here; it is thrown after the finally block has closed rs, stmt and
                // conn.
                bgException = new BridgeGateException(LocalizedText.encodeKey("ERR_LOC_TRADE_PART_TP_ID_") + tpId);
            }

        }
        catch (Exception sqlEx) { Log.exception(getClass(), sqlEx); }
        finally { closeDBObjects(rs, stmt, conn); }

        // Only the not-found case reaches the caller as an exception; SQL exceptions were already
        // logged and swallowed in the catch.
        if (bgException != null) throw bgException;

        return retTpi;
    }
    

    /**
     * Narrows the partner set one id at a time. With ids ["A","B"], the first pass finds partners
     * having searchable value A, say P1 and P2; the second pass looks for value B restricted to
     * TRADING_PARTNER IN (P1, P2), say only P2. The rows of the last partner returned by the final
     * pass are loaded. If any id matches no partner, the loop stops and a BridgeGateException is
     * thrown. Results are cached under the account id plus the list's toString.
     */
    public TradingPartnerInfo getTPIByIdList(String accountId, ArrayList idList, WFSession wfSession) throws Exception
    {
        TradingPartnerInfo retTpi = new TradingPartnerInfo();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        BridgeGateException bgException = null;

        try
        {
            // Quoted, comma-joined names of the partners matched by the previous pass, used to
            // choose the IN filter and to count the final matches.
            String tpIds = "";
            String dltr = "";

            String lastId = null;
            // The partner names from the previous pass; they are bound as IN parameters in the
            // next pass.
            List<String> prevIds = new ArrayList<String>();

            if (BridgeGateController.getInstance().isCacheTradingPartnerInfo())
            {
            	// List.toString gives "[A, B]", so account "7" caches under "7[A, B]"; the order
            	// of ids and each id's exact text are part of the key.
            	retTpi = tradingPartnerCache.get((accountId + idList.toString()).toUpperCase());
            	// In a test workflow a cache miss is filled from the GUI servlet instead of the
            	// database; getTPIFromServlet also adds its result to the cache.
            	if (retTpi == null && wfSession.isTestWorkflow())
            	{ 
            		retTpi = getTPIFromServlet(accountId, idList);            		
            	}
            	if (retTpi != null)
            		return retTpi;
            	retTpi = new TradingPartnerInfo();
            }

            // Reached on a cache miss when the servlet gave nothing, or in test DB access mode;
            // the database is not queried and null is returned.
            if (wfSession.isTestWorkflow() || wfSession.isTestDBAccess())
                return null;

            conn = DBPool.getConnection();


            Iterator itr = idList.iterator();

            while (itr.hasNext())
            {
                String tpId = (String) itr.next();
                // A null id is bound as SQL NULL, and FIELD_VALUE = NULL is never true, so that
                // pass finds no partner and the loop stops.
                tpId = (tpId != null) ? tpId.trim() : null;

                String whereClause = "";
                String whereEnd = "";

                // restrict to the trading partners matched by the previous ids
                if (tpIds.length() > 0)
                {
                	// One placeholder per previous partner; two previous matches give " AND
                	// TRADING_PARTNER IN(?,?)". tpIds is non-empty exactly when prevIds is
                	// non-empty, since both are filled in the same loop.
                	whereClause = " AND TRADING_PARTNER IN(";
                	for (int i = 0; i < prevIds.size(); i++)
                		whereClause += (i == 0) ? "?" : ",?";
                	whereEnd = ")";
                }
                
                String lookupSql = "Select DISTINCT TRADING_PARTNER from bg_trading_partners where ACCOUNT_ID=? and FIELD_VALUE =? and searchable='Y'" +
                		whereClause + whereEnd;
                Log.debug(getClass(),lookupSql);
                
                stmt = conn.prepareStatement(lookupSql);  // Find the correct trading partner name
                stmt.setString(1, accountId);
                stmt.setString(2, tpId);
                // The IN parameters start at index 3, after the account id and the value.
                for (int i = 0; i < prevIds.size(); i++)
                    stmt.setString(3 + i, prevIds.get(i));

                rs = stmt.executeQuery();
                // These are reset before reading the new result, so after the pass they describe
                // only the current id's matches, which the next pass then narrows.
                lastId = null;
                prevIds.clear();
                tpIds = "";
                dltr = "";

                while (rs.next())
                {
                    lastId = rs.getString("TRADING_PARTNER"); //  trading partner name to use later
                    // With matches P1 and P2 this builds "'P1','P2'"; prevIds holds the same names
                    // without quotes for binding.
                    tpIds = tpIds + dltr + "\'" + lastId + "\'";
                    prevIds.add(lastId);
                    dltr = ",";
                }

                closeDBObjects(rs,null,null);

                // Leaving with lastId null selects the not-found branch below.
                if (lastId == null)  // no trading partner matches this id
                   break;
            }

            // lastId is the last row of the final pass; when several partners survive every id,
            // only that partner's rows are loaded, and the count below records how many survived.
            if (lastId != null)
            {

                // Get all of the trading partner information in based on the human readable key within
                String detailSql = "Select ID, ACCOUNT_ID,TRADING_PARTNER,FIELD_KEY,FIELD_VALUE, SEARCHABLE,bg_trading_partners.UNIQUE from bg_trading_partners where ACCOUNT_ID=? and TRADING_PARTNER =?";
                Log.debug(getClass(),detailSql);
                
                
                try {
                	// Splitting "'P1','P2'" on commas gives 2, which is stored as the number of
                	// partners that matched the whole list.
                	String[] s = tpIds.split(",");
				    if (s!= null && s.length > 0)
				    	retTpi.setNumberOfTPThatMatchLookup(s.length);
                }
                catch (Exception e) {}
                
                stmt = conn.prepareStatement(detailSql);
                stmt.setString(1, accountId);
                stmt.setString(2, lastId);
                rs = stmt.executeQuery();

                while (rs.next())
                {
                    TradingPartnerInfo tradingPartner = new TradingPartnerInfo();
                    tradingPartner.setAccountFieldId(rs.getString("ID"));
                    tradingPartner.setTradingPartnerId(rs.getString("TRADING_PARTNER"));
                    tradingPartner.setAccountId(rs.getString("ACCOUNT_ID"));
                    tradingPartner.setFieldKey(rs.getString("FIELD_KEY"));
                    tradingPartner.setFieldValue(rs.getString("FIELD_VALUE"));
                    tradingPartner.setSearchable(rs.getString("SEARCHABLE"));
                    tradingPartner.setUnique(rs.getString("UNIQUE"));
                    retTpi.addTradingPartnerInfo(tradingPartner);
                }


                // Cached under the list's string form, matching the key read at the top of the
                // method.
                if (BridgeGateController.getInstance().isCacheTradingPartnerInfo())
                  addToTradingPartnerCache(accountId, retTpi, idList.toString());

            }
            else
            {
                bgException = new BridgeGateException(LocalizedText.encodeKey("ERR_LOC_TRADE_PART_TP_ID_") + idList.toString());
                Log.debug(getClass(),"Unable to locate tp");
            }

        }
        catch (Exception sqlEx) { Log.exception(getClass(), sqlEx); }
        finally
        {
        	// Runs on every exit, including the early returns above. On those early returns the
        	// value already being returned stands, because the throw below is not reached. On
        	// normal completion, a result equal (by TradingPartnerInfo.equals) to a newly built
        	// empty info also becomes a not-found exception, for example when a swallowed SQL
        	// error left it unfilled.
        	if (retTpi == null || retTpi.equals(new TradingPartnerInfo()))
            {
        		bgException = new BridgeGateException(LocalizedText.encodeKey("ERR_LOC_TRADE_PART_TP_ID_") + idList.toString());
                Log.debug(getClass(),"Unable to locate tp");            	
            }
        	closeDBObjects(rs, stmt, conn);
        }

        // Thrown only after the resources have been closed in the finally block.
        if (bgException != null) throw bgException;

        return retTpi;
    }
    
	public static TradingPartnerInfo getTPIFromServlet(final String accountId, final List<String> idList)
	{
		TradingPartnerInfo retTpi = null;
		if (accountId != null && idList != null)
		{
			ArrayList<String> params = new ArrayList<String>();
			try 
			{
				StringBuffer idListSb = new StringBuffer();
				for (String id : idList)
				{
					idListSb.append(id).append("\u001f");
				}
				final String idListStr = idListSb.substring(0, idListSb.length() - 1);
				params.add(accountId);
				params.add(idListStr);
				final List<String> portalReturnValues = GUIServletConnection.
					sendRequest("_GET_TPI_FOR_ACCOUNT_BY_LIST", params);
    	
				String fileData = "";
				// Only indices 0, 2, 4 and so on are joined; the values at odd indices are not
				// used.
				for (int i = 0 ; i < portalReturnValues.size(); i+=2 ) 
					fileData += portalReturnValues.get(i); 
    	    	
				if (fileData.length() > 0)
				{
					StringTokenizer tokenizer = new StringTokenizer(fileData, "\u001e");
					while (tokenizer.hasMoreTokens())
					{
						String token  = tokenizer.nextToken();    						
						try
						{
							String[] values = token.split("\u001f");
							if (values != null && values.length > 0)
							{
								String id = values[0];
								// Missing trailing fields become empty strings, so a short record
								// still parses; a record with only an id yields empty partner and
								// value.
								String tp = values.length > 1 ? values[1] : "";
								String acctId = values.length > 2 ? values[2] : "";
								String key = values.length > 3 ? values[3] : "";
								String value = values.length > 4 ? values[4] : "";
								String search = values.length > 5 ? values[5] : "";
								String cnt = values.length > 6 ? values[6] : "";
								
								
								TradingPartnerInfo tradingPartner = new TradingPartnerInfo();
								tradingPartner.setAccountFieldId(id);
								tradingPartner.setTradingPartnerId(tp);
								tradingPartner.setAccountId(acctId );
								tradingPartner.setFieldKey(key);
								tradingPartner.setFieldValue(value );
								tradingPartner.setSearchable(search );
								// The literal text "null" in any of id, partner or value, in any
								// case, also rejects the row, in addition to a Java null.
								if (id != null && tp != null && value != null && !"null".equalsIgnoreCase(id) && !"null".equalsIgnoreCase(tp) && !"null".equalsIgnoreCase(value) )
								{   
									if (retTpi == null) 
									{
										// The first accepted row creates the aggregate and
										// supplies its key and value; later rows are only added as
										// children.
										retTpi = new TradingPartnerInfo();
										
										// here we just take the first value 
										retTpi.setFieldKey(key);
										retTpi.setFieldValue(value);
										
										try
										{
											int num = Integer.parseInt(cnt);
											// A count of 1 or less, or one that does not parse,
											// leaves the match count at the TradingPartnerInfo
											// default.
											if (num > 1)
												retTpi.setNumberOfTPThatMatchLookup(num);
										}
										catch (Exception e) {}
									}
									retTpi.addTradingPartnerInfo(tradingPartner);
								}
							}
						}
						catch(Exception ee)
						{
							// A malformed record is printed and skipped, so the remaining records
							// still parse.
							System.out.println("Unable to parse a single tpInfo. Values: " + token);
							ee.printStackTrace();
						}
					}
					if (retTpi != null)
						getInstance().addToTradingPartnerCache(accountId, retTpi, idList.toString());
				}					
			}
			catch(Exception e) { Log.debug(TradingPartnerPersister.class, "", e); }
		}    	
		return retTpi;
	}
    
    
	// Adds a small chunk of data to the cache instead of 
	// reloading the whole cache
	public void addTPIToCache(final TradingPartnerInfo tpInfo, String accountId)
	{
		// Merges one row into the aggregate stored under account id plus its partner id. When
		// there is none, the row itself becomes the aggregate. Otherwise it is added as a child,
		// and the same aggregate is also stored under its field value when that value is not the
		// text "null" and differs from the partner id. For account "3", partner "P1" and value
		// "X9", both "3P1" and "3X9" then point at one aggregate.
		TradingPartnerInfo masterInfo = tradingPartnerCache.get((accountId + tpInfo.getTradingPartnerId()).toUpperCase());
		if (masterInfo == null)
		{
			masterInfo = tpInfo;
			tradingPartnerCache.put((accountId + masterInfo.getTradingPartnerId()).toUpperCase(), masterInfo );			
		}
		else
		{
			masterInfo.addTradingPartnerInfo(tpInfo);
			// with getIndex lookup for example, the tp may not be same as the original key which is the field value
			String tpVal = tpInfo.getFieldValue();
			if (!tpVal.equals("null") && !tpVal.equals(masterInfo.getTradingPartnerId()))
			{
				tradingPartnerCache.put((accountId + tpVal).toUpperCase(), masterInfo);
			}
		}
	}
	

    /**
     * Clears the trading partner cache and resets the portal user cache.
     */
    public void clearTPICache()
    {
    	// Empties the partner cache for all accounts at once; accountKeyCache is not touched.
    	synchronized (this)
		{
    		tradingPartnerCache.clear();
		} 
    	// reset the portal user cache as well so that it is refreshed
    	AdminPersister.getInstance().resetUserCache();
    }

    /**
     * In a cluster the ISystem bean from SystemManager does the clearing; otherwise the local
     * cache is cleared. Errors are logged and not rethrown, so the write that triggered the
     * clearing is not reported as failed.
     */
    public void clearClusterTPICache()
    {
    	try
    	{
    		if (BridgeGateController.getInstance().isClustered())
    		{
    			ISystem sysBean = SystemManager.getSystem();
    			sysBean.clearTPICache();
    		}
    		else
    			this.clearTPICache();
    	}
    	catch (Exception e) { Log.error(getClass(), e.getMessage(), e); }
    } 

    /**
     * Drops every account's key map, so the next getAccountInfo for any account reloads from the
     * database in server mode.
     */
    public void clearAccountKeyCache()
	{ 
		synchronized (accountKeyCache)
		{
			accountKeyCache.clear();
		}
	} 
	 
	/**
	 * Stores an empty map instead of removing the entry. getAccountInfo then sees a non-null map,
	 * so it does not reload, and returns no keys until the map is filled again. A null id does
	 * nothing.
	 */
	public void clearAccountKeyCacheForAccount(String accountId) 
	{
		if (accountId != null)
		{
			synchronized (accountKeyCache)
			{
				accountKeyCache.put(accountId, new ConcurrentHashMap<String,TradingPartnerInfo>());
			}
		}
	}
	
	
	/**
	 * Adds every account-level row of the account to its cached map. Unlike
	 * refreshAccountKeyCache, existing cached entries are not cleared first, so cached keys that
	 * no longer have rows stay. Each row added also resets the portal user cache, through
	 * addToAccountKeyCache.
	 */
	public void getAccountKeys(Account account)
	{
		Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = DBPool.getConnection();
            stmt = conn.prepareStatement("Select ID, ACCOUNT_ID,TRADING_PARTNER,FIELD_KEY,FIELD_VALUE,SEARCHABLE,bg_trading_partners.UNIQUE from bg_trading_partners where " +
            		"ACCOUNT_ID=? and (trading_partner is null OR length(trading_partner) = 0)");  // account level keys only
            stmt.setString(1, account.getAccountId());
            rs = stmt.executeQuery();
            while(rs.next())
            {
                TradingPartnerInfo tradingPartner = new TradingPartnerInfo();
                tradingPartner.setAccountFieldId(rs.getString("ID"));
                tradingPartner.setTradingPartnerId(rs.getString("TRADING_PARTNER"));
                tradingPartner.setAccountId(rs.getString("ACCOUNT_ID"));
                tradingPartner.setFieldKey(rs.getString("FIELD_KEY"));
                tradingPartner.setFieldValue(rs.getString("FIELD_VALUE"));
                tradingPartner.setSearchable(rs.getString("SEARCHABLE"));
                tradingPartner.setUnique(rs.getString("UNIQUE"));
                addToAccountKeyCache(account.getAccountId(), tradingPartner);
             }
         }catch (Exception sqlEx) { Log.exception(getClass(), sqlEx); }
          finally { closeDBObjects(rs, stmt, conn); }
	}
	
	/**
	 * A row whose field key is already cached replaces the earlier entry, so each field key keeps
	 * one row per account.
	 */
	public void addToAccountKeyCache(final String accountId, final TradingPartnerInfo tradingPartner)
	{
		Map<String, TradingPartnerInfo> accountCache = getAccountKeyCacheForAccount(accountId);
		synchronized(accountCache)
		{
			accountCache.put(tradingPartner.getFieldKey(), tradingPartner);
		}
		// reset the portal user cache as well so that it is refreshed
    	AdminPersister.getInstance().resetUserCache();
	}
	
	
	
	/**
	 * Returns the registered map of the account, creating and registering an empty
	 * ConcurrentHashMap on first use, under the outer lock so two threads cannot register two
	 * maps. A null id returns a new HashMap that is not registered, so anything written to it is
	 * lost.
	 */
	private Map<String,TradingPartnerInfo> getAccountKeyCacheForAccount(String accountId)
	{
		Map<String, TradingPartnerInfo> accountCache = new HashMap<String, TradingPartnerInfo>();
		if (accountId != null)
		{
			synchronized (accountKeyCache)
	        {
				accountCache = accountKeyCache.get(accountId);
				if (accountCache == null)
				{
					accountCache = new ConcurrentHashMap<String, TradingPartnerInfo>();
					accountKeyCache.put(accountId, accountCache);
				}
	        }
		}
		return accountCache;
	}
	
	
	/**
	 * Get all trading partner information for the account from the database,
	 * ordered by trading partner and field key. Account level keys are cached.
	 */
	public Account getTradingPartnerInfo(Account account)
	{

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try{
            // Loads all rows of the account in one query, ordered by partner and field key. Rows
            // with a partner are grouped into one aggregate per partner; account-level rows go
            // into a temporary map keyed by field key. Both results replace the account's partner
            // list and cached keys together. If anything throws before that, the caches and the
            // account are left as they were; the account passed in is always returned.
            conn = DBPool.getConnection();
            
            ArrayList<TradingPartnerInfo> tmpTradingPartnerInfoList = new ArrayList<TradingPartnerInfo>();

            Map<String,TradingPartnerInfo> tmpAccountCache = new ConcurrentHashMap<String, TradingPartnerInfo>();

            
            String accountId = account.getAccountId();

            String	query = "Select ID, ACCOUNT_ID,TRADING_PARTNER,FIELD_KEY,FIELD_VALUE,SEARCHABLE,bg_trading_partners.UNIQUE from bg_trading_partners where " +
            			"ACCOUNT_ID=? ORDER BY TRADING_PARTNER, FIELD_KEY";

            Log.debug(getClass(), query);

            stmt = conn.prepareStatement(query);

            // The account id is bound as an int; a non-numeric id throws NumberFormatException,
            // which is logged, and nothing is refreshed.
            stmt.setInt(1, Integer.parseInt(accountId));

            rs = stmt.executeQuery();

            TradingPartnerInfo innerTPI = null;
            
            while(rs.next())
            {
                TradingPartnerInfo tradingPartner = new TradingPartnerInfo();
                tradingPartner.setAccountFieldId(rs.getString("ID"));
                tradingPartner.setTradingPartnerId(rs.getString("TRADING_PARTNER"));
                tradingPartner.setAccountId(rs.getString("ACCOUNT_ID"));
                tradingPartner.setFieldKey(rs.getString("FIELD_KEY"));
                tradingPartner.setFieldValue(rs.getString("FIELD_VALUE"));
                tradingPartner.setSearchable(rs.getString("SEARCHABLE"));
                tradingPartner.setUnique(rs.getString("UNIQUE"));
                
                if (tradingPartner.getTradingPartnerId() != null && tradingPartner.getTradingPartnerId().length() > 0)
                {
                	// Looks up by partner name in the aggregates built so far and creates one on
                	// first sight of a partner.
                	innerTPI = getTPIFromListById(tmpTradingPartnerInfoList, tradingPartner.getTradingPartnerId());
                	if (innerTPI == null)
                	{
                		innerTPI = new TradingPartnerInfo();
                		innerTPI.setTradingPartnerId(tradingPartner.getTradingPartnerId());
                		tmpTradingPartnerInfoList.add(innerTPI);
                	}
                	innerTPI.addTradingPartnerInfo(tradingPartner);
                }
                else 
                {
                	// If an account has two account-level rows with the same field key, the one
                	// read later replaces the earlier in this map.
                	tmpAccountCache.put(tradingPartner.getFieldKey(),tradingPartner);
                }
             }

            // Both refreshes run under this instance's monitor, so two concurrent reloads cannot
            // mix one reload's partner list with another's account keys.
            synchronized (this)
            {
            	refreshAccountTradingPartnerInfoList(account, tmpTradingPartnerInfoList);
            	refreshAccountKeyCache(accountId, tmpAccountCache);
            } 

         }catch (Exception sqlEx) { Log.exception(getClass(), sqlEx); }
          finally { closeDBObjects(rs, stmt, conn); }

          return account;
    }

    /**
     * Returns the first aggregate whose partner id equals tradingPartnerId, or null;
     * tradingPartnerId must not be null, since equals is called on it.
     */
    public TradingPartnerInfo getTPIFromListById(ArrayList tradingPartnerInfoList, String tradingPartnerId) 
    {
    	TradingPartnerInfo retTpi = null;
    	Iterator itr = tradingPartnerInfoList.iterator();
    	
    	while (itr.hasNext())
    	{
    		TradingPartnerInfo tpi = (TradingPartnerInfo) itr.next();
    		if (tradingPartnerId.equals(tpi.getTradingPartnerId()))
    		{
    			retTpi = tpi;
    			break;
    		}
    	}
    	
    	return retTpi;
    }

	/**
	 * Delete the field based on the ID of the attribute field.
	 *
	 * @param id {@link String} mandatory, the id of the attribute field
	 */
	public void deleteAccountField(String id) throws Exception
	{
		// The partner cache is cleared only when the delete ran without an exception; errors are
		// logged rather than thrown, even though the method declares Exception. The user cache is
		// reset in all cases.
		Connection conn = null;
        PreparedStatement stmt = null;

        try{
            conn = DBPool.getConnection();

            String sql = "delete from bg_trading_partners where ID =?";
            Log.debug(getClass(),sql);
            stmt = conn.prepareStatement(sql);
            stmt.setString(1,id);
            stmt.executeUpdate();
            clearClusterTPICache();

         }catch (Exception sqlEx) { Log.exception(getClass(), sqlEx); }
          finally { closeDBObjects(null, stmt, conn); }

		AdminPersister.getInstance().resetUserCache();
	}

	/**
	 * Check to see if a field key exists for an account and trading partner.
	 * If tradingPartner is null, any row of the account with the key counts.
	 */
	public boolean doesKeyExistForPartner(String accountId,String tradingPartner,String fieldKey) throws Exception
	{
		// With a partner name the key must exist for that partner; with null, any row of the
		// account with the key counts, account-level rows included. Any error leaves count at 0,
		// so the answer is false.
		Connection conn = null;
        PreparedStatement stmt = null;
		ResultSet rs = null;
		int count=0;
        try{
            conn = DBPool.getConnection();

            String sql = "select count(*) as COUNT from bg_trading_partners where ACCOUNT_ID =? AND TRADING_PARTNER =? AND FIELD_KEY =?";

			if(tradingPartner ==null)
			{
				sql = "select count(*) as COUNT from bg_trading_partners where ACCOUNT_ID =? AND FIELD_KEY =?";
			}
            Log.debug(getClass(),sql);
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1,Integer.parseInt(accountId));
			if(tradingPartner ==null)
			{
				stmt.setString(2,fieldKey);
			}
			else{
				stmt.setString(2,tradingPartner);
				stmt.setString(3,fieldKey);
			}
            rs = stmt.executeQuery();
			// A count(*) query without GROUP BY returns exactly one row, so next() is not checked.
			rs.next();
			count = rs.getInt("COUNT");

         }
		 catch (Exception sqlEx) { Log.exception(getClass(), sqlEx); }
          finally { closeDBObjects(rs, stmt, conn); }
		if(count>0)
			return true;
    	return false;
	}

	/**
	 * Check to see if a trading partner exists in the DB.
	 *
	 * @param tradingPartner {@link String} mandatory, the trading partner we're looking for
	 */
	public boolean doesTradingPartnerExist(String tradingPartner) throws Exception
	{
		// Matches the partner name across all accounts, not one account.
		Connection conn = null;
        PreparedStatement stmt = null;
		ResultSet rs = null;
		int count=0;
        try{
            conn = DBPool.getConnection();

            String sql = "select count(*) as COUNT from bg_trading_partners where TRADING_PARTNER = ?";
            Log.debug(getClass(),sql);
            stmt = conn.prepareStatement(sql);
            stmt.setString(1,tradingPartner);
            rs = stmt.executeQuery();
			rs.next();
			count = rs.getInt("COUNT");

         }catch (Exception sqlEx) { Log.exception(getClass(), sqlEx); }
          finally { closeDBObjects(rs, stmt, conn); }
		if(count>0)
			return true;
    	return false;
	}

	/**
	 * Insert the incoming field.
	 *
	 * @param tpi {@link TradingPartnerInfo} The value to add.
	 */
	public TradingPartnerInfo insertField(TradingPartnerInfo tpi)
	{
		// Inserts one row built from tpi and returns the same object; the database-generated ID is
		// not read back into it. Errors are logged and the caller still gets tpi.
		Connection conn = null;
        PreparedStatement stmt = null;

        String accountId = tpi.getAccountId();
        String tradingPartner = tpi.getTradingPartnerId();
        String fieldKey = tpi.getFieldKey();
        String fieldValue = tpi.getFieldValue();
        String searchable = tpi.getSearchable();
        String unique = tpi.getUnique();

        // A null partner is stored as an empty string, which the account-level queries treat as
        // "no partner" through their length checks.
        if (tradingPartner == null)
        	tradingPartner = "";

        try{
            conn = DBPool.getConnection();

			StringBuffer query = new StringBuffer("INSERT INTO bg_trading_partners (ACCOUNT_ID, TRADING_PARTNER, FIELD_KEY, FIELD_VALUE, SEARCHABLE, bg_trading_partners.unique) VALUES (");

			query.append("?, ?, ?, ?, ?, ?)");
			stmt = conn.prepareStatement(query.toString());
			stmt.setInt(1, Integer.parseInt(accountId));
			stmt.setString(2, tradingPartner);
			stmt.setString(3, fieldKey);
			stmt.setString(4, fieldValue);
			stmt.setString(5, searchable);
			stmt.setString(6, unique);

            stmt.executeUpdate();

            clearClusterTPICache();

         }catch (Exception sqlEx) { Log.exception(getClass(), sqlEx); }
          finally { closeDBObjects(null, stmt, conn); }

        return tpi;
	}

	/**
	 * Get an existing field by its ID.
	 *
	 * @param id {@link String} the id of the attribute field.
	 */
	public TradingPartnerInfo getTradingPartnerInfoById(String id)
	{
		// Never returns null: a missing ID or a query error yields an empty info.
		TradingPartnerInfo tpi = new TradingPartnerInfo();

		Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try{
		    conn = DBPool.getConnection();

			String query = "SELECT ID, TRADING_PARTNER, ACCOUNT_ID, FIELD_KEY, FIELD_VALUE,SEARCHABLE,bg_trading_partners.UNIQUE from bg_trading_partners WHERE ID = ?";
			Log.debug(getClass(), query);
			stmt = conn.prepareStatement(query);
			stmt.setString(1, id);
			rs = stmt.executeQuery();

			if (rs.next())
			{
				tpi.setAccountFieldId(rs.getString("ID"));
				tpi.setTradingPartnerId(rs.getString("TRADING_PARTNER"));
				tpi.setAccountId(rs.getString("ACCOUNT_ID"));
				tpi.setFieldKey(rs.getString("FIELD_KEY"));
				tpi.setFieldValue(rs.getString("FIELD_VALUE"));
				tpi.setSearchable(rs.getString("SEARCHABLE"));
				tpi.setUnique(rs.getString("UNIQUE"));
			}

       }catch (Exception sqlEx) { Log.exception(getClass(), sqlEx); }
       finally { closeDBObjects(rs, stmt, conn); }
       return tpi;
    }

	/**
	 * Get the distinct trading partner names for the given account ID.
	 *
	 * @param accountId Account Id.
	 */
	public ArrayList getTradingPartnerListForAccount(String accountId)
	{		
		// A blank account id returns null; a query error returns the names read before the
		// failure.
		if(StringUtils.isBlank(accountId))
			return null;
		
		ArrayList tradingPartnerList = new ArrayList();
		String tradingPartner = "";
		
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try{
		    conn = DBPool.getConnection();

			String query = "SELECT DISTINCT TRADING_PARTNER, ACCOUNT_ID from bg_trading_partners WHERE ACCOUNT_ID = ?" 
					+ " AND LENGTH(TRADING_PARTNER) > 0";
			Log.debug(getClass(), query);
			stmt = conn.prepareStatement(query);
			stmt.setString(1, accountId);
			rs = stmt.executeQuery();
			
			while(rs.next())
			{
				tradingPartner = rs.getString("TRADING_PARTNER");
				tradingPartnerList.add(tradingPartner);
			}
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx); 
			return tradingPartnerList;
		}
		finally {
			closeDBObjects(rs, stmt, conn); 
		}
		
		return tradingPartnerList;
	}
	
	
	
	/**
	 * Matches TRADING_PARTNER against vid across every account and returns one info per field row.
	 */
	public ArrayList getTradingPartnerListById(String vid)
	{
		ArrayList tradingPartnerList = new ArrayList();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try{
		    conn = DBPool.getConnection();

			String query = "SELECT ID, TRADING_PARTNER, ACCOUNT_ID, FIELD_KEY, FIELD_VALUE,SEARCHABLE,bg_trading_partners.UNIQUE from bg_trading_partners WHERE TRADING_PARTNER = ?";
			Log.debug(getClass(), query);
			stmt = conn.prepareStatement(query);
			stmt.setString(1, vid);

			rs = stmt.executeQuery();

			while(rs.next())
			{
                TradingPartnerInfo tpi = new TradingPartnerInfo();
                tpi.setAccountFieldId(rs.getString("ID"));
				tpi.setTradingPartnerId(rs.getString("TRADING_PARTNER"));
				tpi.setAccountId(rs.getString("ACCOUNT_ID"));
				tpi.setFieldKey(rs.getString("FIELD_KEY"));
				tpi.setFieldValue(rs.getString("FIELD_VALUE"));
				tpi.setSearchable(rs.getString("SEARCHABLE"));
				tpi.setUnique(rs.getString("UNIQUE"));

				tradingPartnerList.add(tpi);
			}
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return tradingPartnerList;
		}
		finally {
			closeDBObjects(rs, stmt, conn);
	    }

	    return tradingPartnerList;
	}
	public TradingPartnerInfo updateTradingPartnerInfo(final TradingPartnerInfo tpi, String id)
	{
 		// Rewrites the account, partner, key, value and searchable columns of row id; the UNIQUE
 		// column is left unchanged. A null partner is written as an empty string.
 		String accountId = tpi.getAccountId();
        String tradingPartner = tpi.getTradingPartnerId();
        if (tradingPartner == null)
        	tradingPartner = "";
        String fieldKey = tpi.getFieldKey();
        String fieldValue = tpi.getFieldValue();
        String searchable = tpi.getSearchable();

        Connection conn = null;
        PreparedStatement stmt = null;

        try
        {
            conn = DBPool.getConnection();

			StringBuffer query = new StringBuffer("UPDATE bg_trading_partners SET ");

            query.append(" ACCOUNT_ID = ?");
            query.append(", TRADING_PARTNER = ?");
            query.append(", FIELD_KEY = ?");
            query.append(", FIELD_VALUE = ?");
            query.append(", SEARCHABLE = ?");
            query.append(" WHERE ID = ?");

			stmt = conn.prepareStatement(query.toString());
			stmt.setInt(1, Integer.parseInt(accountId));
			stmt.setString(2, tradingPartner);
			stmt.setString(3, fieldKey);
			stmt.setString(4, fieldValue);
			stmt.setString(5, searchable);
			stmt.setString(6, id);
			stmt.executeUpdate();

            clearClusterTPICache();
         }
         catch (Exception sqlEx) { Log.exception(getClass(), sqlEx); }
         finally { closeDBObjects(null, stmt, conn); }

         AdminPersister.getInstance().resetUserCache();

         return tpi;
	}

	/**
	 * Set the trading partner keys for an given account name.
	 */
	public void setTradingPartnerKeysForAccountName(HashMap keys,String accountName)
	{
		// Replaces all partner rows of the account. Every row with a non-empty partner is deleted
		// first. Then, for each partner name in keys, each list entry, a map whose first key and
		// value are used, becomes one inserted row. The input has the same shape that
		// getTradingPartnerKeysForAccountName returns.
		Connection conn = null;
        PreparedStatement stmt = null;
		try
		{
			conn = DBPool.getConnection();
			String accountId = getAccountIdForAccountName(accountName);
			deleteAllTradingPartnerKeysForPartner(accountId);
			Iterator it = keys.keySet().iterator();
			while (it.hasNext())
       	   	{
				String tp = (String)it.next();
				ArrayList tradingPartnerList = (ArrayList)keys.get(tp);
				for (int i=0;i<tradingPartnerList.size();i++)
				{
		 	 		HashMap keyValue = (HashMap)tradingPartnerList.get(i);
			 		Iterator it2 = keyValue.keySet().iterator();
			 		String key = (String)it2.next();
			 		String value = (String)keyValue.get(key);
			 		// stmt is still null here; insertKeyForPartner opens its own connection for
			 		// each key. Because all partner rows were deleted just before, the searchable
			 		// and unique flags it copies can only come from rows inserted earlier in this
			 		// loop or from account-level rows stored with an empty partner.
			 		insertKeyForPartner(stmt,accountId,tp,key,value);
		 		}
       	 	}
		}catch (Exception sqlEx) { Log.exception(getClass(), sqlEx); }
         finally { closeDBObjects(null, stmt, conn);
         AdminPersister.getInstance().resetUserCache();
		}
	}

	/**
	 * Set the account keys for an given account name.
	 */
	public synchronized void setAccountKeysForAccountName(HashMap<String,TradingPartnerInfo> keys,String accountName)
	{
		// Runs under the instance monitor, so the delete and the insert of one call are not
		// interleaved with another call's. insertAccountKeys also replaces the account's cached
		// keys.
		String accountId = getAccountIdForAccountName(accountName);
		deleteAllAccountKeysForPartner(accountId);
		insertAccountKeys(keys,accountId);
		AdminPersister.getInstance().resetUserCache();
	}

	public String getAccountIdForAccountName(String accountName)
	{
		// Delegates to AdminPersister; callers below test the result for null or empty before
		// using it.
		return AdminPersister.getInstance().getAccountIdForAccountName(accountName);
	}

	public String getAccountNameForAccountId( String accountId)
	{
		return AdminPersister.getInstance().getAccountNameForAccountId(accountId);
	}


	/**
	 * Delete all of the trading partner keys for a given Account Id, i.e. all the
	 * trading partners of that account.
	 */
	private void deleteAllTradingPartnerKeysForPartner(String accountId)
	{
		// Deletes every row of the account that has a non-empty partner, for all partners, and
		// keeps the account-level rows.
		Connection conn = null;
        PreparedStatement stmt = null;

		try
        {
            conn = DBPool.getConnection();
			String sql = "DELETE from bg_trading_partners where account_id=? AND trading_partner is not null AND length(trading_partner) != 0";
			Log.debug(getClass(),sql);
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1,Integer.parseInt(accountId));
			stmt.execute();

			clearClusterTPICache();
        }
		catch (Exception sqlEx) { Log.exception(getClass(), sqlEx); }
        finally { closeDBObjects(null, stmt, conn);
        AdminPersister.getInstance().resetUserCache();
		}
	}

	/**
	 * Delete all of the account keys and values for a given Account Id.
	 */
	private synchronized void deleteAllAccountKeysForPartner(String accountId)
	{
		// Deletes the account-level rows only. Neither the partner cache nor accountKeyCache is
		// cleared here; in setAccountKeysForAccountName the following insertAccountKeys replaces
		// the cached keys.
		Connection conn = null;
        PreparedStatement stmt = null;

		try
        {
            conn = DBPool.getConnection();
			String sql = "DELETE from bg_trading_partners where account_id=? AND (trading_partner is null OR length(trading_partner) = 0)";
			Log.debug(getClass(),sql);
			stmt = conn.prepareStatement(sql);

			stmt.setInt(1,Integer.parseInt(accountId));
			stmt.executeUpdate();
       	}
        catch (Exception sqlEx) { Log.exception(getClass(), sqlEx); }
	    finally { closeDBObjects(null, stmt, conn);
	    AdminPersister.getInstance().resetUserCache();
	    }
	}

	/**
	 * Insert the passed in keys and values for the given Account Id.
	 * Iterate through the keys and insert into the table.
	 */
	private synchronized void insertAccountKeys(Map<String,TradingPartnerInfo> keys,String accountId)
	{

		// Rows are inserted with a null partner and searchable 'N'. Each row's FIELD_KEY is the
		// map key, while the cache entry is keyed by the value's own getFieldKey, so the two agree
		// only when callers keep them equal.
		String sql = "INSERT INTO bg_trading_partners (ACCOUNT_ID,TRADING_PARTNER,FIELD_KEY,FIELD_VALUE,SEARCHABLE) values (?, null, ?, ?, 'N')";
		Connection conn = null;
        PreparedStatement stmt = null;

        try
        {
            conn = DBPool.getConnection();
			stmt = conn.prepareStatement(sql);
			
			Map<String,TradingPartnerInfo> tmpAccountCache = new ConcurrentHashMap<String, TradingPartnerInfo>();
			
			for (Map.Entry<String,TradingPartnerInfo> entry : keys.entrySet())
	        {
				TradingPartnerInfo tpi = entry.getValue();
				stmt.setInt(1,Integer.parseInt(accountId));
	        	stmt.setString(2,entry.getKey());
	        	stmt.setString(3, tpi.getFieldValue());
	        	stmt.addBatch();
	        	tmpAccountCache.put(tpi.getFieldKey(), tpi);
	        }
			
			// All rows go to the database in one batch; the cache is refreshed only after the
			// batch returns without an exception.
			stmt.executeBatch();
			
			// If the batch throws, the cache keeps its old keys even though the delete in
			// setAccountKeysForAccountName already ran.
			refreshAccountKeyCache(accountId, tmpAccountCache);
       }
       catch (Exception sqlEx) { Log.exception(getClass(), sqlEx); }
       finally { closeDBObjects(null, stmt, conn);
       AdminPersister.getInstance().resetUserCache();
       }
	}

	/**
	 *  insert an account key and value for a given account id without specifying a trading partner
	 */
	public Boolean insertAccountKeyAndValueWithoutTp(String accountId, String key, String value, String searchableValue, String uniqueValue) {
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		
		try
		{
			// stmt is always null at this point, so a connection is always taken from the pool.
			if (stmt == null)
				conn = DBPool.getConnection();
			
			// TRADING_PARTNER is not listed, so the new row gets that column's database default.
			// The partner cache is not cleared here; the user cache is reset in finally.
			String sql = "INSERT INTO bg_trading_partners (ACCOUNT_ID,FIELD_KEY,FIELD_VALUE,SEARCHABLE,bg_trading_partners.UNIQUE) values (?, ?, ?, ?, ?)";

			stmt = conn.prepareStatement(sql);
			stmt.setInt(1,Integer.parseInt(accountId));
			stmt.setString(2,key);
			stmt.setString(3,value);
			stmt.setString(4,searchableValue);
			stmt.setString(5, uniqueValue);
			Log.debug(getClass(),sql);
			stmt.executeUpdate();
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			// false only when an exception was thrown; a successful insert returns true.
			return false;
		}
		finally {
			closeDBObjects(rs,stmt, conn);
			AdminPersister.getInstance().resetUserCache();
		}
		return true;
	}

	/**
	 *  insert an account key and value for a given tp
	 */
	public Boolean insertAccountKeyAndValueForTp(String accountId,String key,String value, String searchableValue, String uniqueValue, String tpName) {
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try
		{
			if (stmt == null)
				conn = DBPool.getConnection();

			// Stores the row for tpName with the given flags and then clears the partner cache;
			// false only on an exception.
			String sql = "INSERT INTO bg_trading_partners (ACCOUNT_ID,TRADING_PARTNER,FIELD_KEY,FIELD_VALUE,SEARCHABLE,bg_trading_partners.UNIQUE) VALUES (?, ?, ?, ?, ?, ?)";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1,Integer.parseInt(accountId));
			stmt.setString(2, tpName);
			stmt.setString(3, key);
			stmt.setString(4, value);
			stmt.setString(5, searchableValue);
			stmt.setString(6, uniqueValue);
			Log.debug(getClass(),sql);
			stmt.executeUpdate();
			clearClusterTPICache();
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return false;
		}
		finally {
			closeDBObjects(rs,stmt, conn);
			AdminPersister.getInstance().resetUserCache();
		}
		return true;
	}

	/**
	 * Insert a key for a list of partners.
	 */

	private void insertKeyForPartners(String accountId,List<String> tps, String key, String value)
	{
		// find out if there is existing searchable value for key
		Connection conn = null;
		// Adds the same key and value to every listed partner. The searchable and unique flags are
		// copied from an existing row of that key in the account, or default to "N". Because the
		// queries are DISTINCT without ORDER BY, when existing rows disagree the copied flag is
		// whichever value comes back first.
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try
		{
			String preSql = "SELECT DISTINCT searchable from bg_trading_partners WHERE field_key=? AND account_Id=?";
			conn = DBPool.getConnection();
			stmt = conn.prepareStatement(preSql);
			stmt.setString(1,key);
			stmt.setString(2,accountId);
			rs = stmt.executeQuery();
			String searchableValue = "N";
			if(rs.next())
			{
				searchableValue = rs.getString("searchable");
			}
			closeDBObjects(rs,null, null);

			preSql = "SELECT DISTINCT bg_trading_partners.unique from bg_trading_partners WHERE field_key=? AND account_Id=?";
			stmt = conn.prepareStatement(preSql);
			stmt.setString(1,key);
			stmt.setString(2,accountId);
			rs = stmt.executeQuery();
			String uniqueValue = "N";
			if(rs.next())
			{
				uniqueValue = rs.getString("unique");
			}

			// The insert has its own try, so a failing batch is only logged and the partner cache
			// below is still cleared.
			try
			{
				String sql = "INSERT INTO bg_trading_partners (ACCOUNT_ID,TRADING_PARTNER,FIELD_KEY,FIELD_VALUE,SEARCHABLE,bg_trading_partners.UNIQUE) values (?, ?, ?, ?, ?, ?)";
				Log.debug(getClass(),sql);

				stmt = conn.prepareStatement(sql);
				Iterator itr = tps.iterator();

				while(itr.hasNext())
				{
					String tp = (String)itr.next();
					stmt.setInt(1,Integer.parseInt(accountId));
					stmt.setString(2, tp);
					stmt.setString(3, key);
					stmt.setString(4, value);
					stmt.setString(5, searchableValue);
					stmt.setString(6, uniqueValue);
					// One batch entry per partner; an empty list gives an empty batch.
					stmt.addBatch();
				}
				stmt.executeBatch();
			}
			catch (Exception sqlEx) { Log.exception(getClass(), sqlEx); }

			clearClusterTPICache();
		}
        catch (Exception sqlEx) { Log.exception(getClass(), sqlEx); }
        finally { closeDBObjects(rs, stmt, conn);
        AdminPersister.getInstance().resetUserCache();
		}
	}

	/**
	 * Insert a key and a value for a given partner.
	 */
	private void insertKeyForPartner(PreparedStatement stmt,String accountId,String tp,String key,String value)
	{
		// Passes a null connection, so the full form opens its own connection and closes it.
		insertKeyForPartner(null, stmt, accountId, tp, key, value);
	}

	/**
	 * Inserts one row for partner tp, copying searchable and unique from other rows of the same
	 * key whose partner differs from tp, or "N" if there are none. A connection passed in is used
	 * but left open for the caller; the stmt parameter is always replaced.
	 */
	private void insertKeyForPartner(Connection connPassedIn, PreparedStatement stmt,String accountId,String tp,String key,String value)
	{
		Connection conn = connPassedIn;
		ResultSet rs = null;

		try
		{
			// The <> test excludes rows with a null partner, since comparing NULL gives no match.
			// For tp "" (account-level keys from createNewKeyForAccount), other empty-partner rows
			// are excluded and the flags come from partner rows with the same key.
			String preSql = "SELECT DISTINCT searchable from bg_trading_partners WHERE field_key=? AND account_Id=? AND trading_partner<>?";

			if (conn == null)
				conn = DBPool.getConnection();

			stmt = conn.prepareStatement(preSql);
			stmt.setString(1,key);
			stmt.setString(2,accountId);
			stmt.setString(3,tp);
			rs = stmt.executeQuery();
			String searchableValue = "N";
			if(rs.next())
			{
				searchableValue = rs.getString("searchable");
			}
			closeDBObjects(rs,null, null);

			preSql = "SELECT DISTINCT bg_trading_partners.unique from bg_trading_partners WHERE field_key=? AND account_Id=? AND trading_partner<>?";
			stmt = conn.prepareStatement(preSql);
			stmt.setString(1,key);
			stmt.setString(2,accountId);
			stmt.setString(3,tp);
			rs = stmt.executeQuery();
			String uniqueValue = "N";
			if(rs.next())
			{
				uniqueValue = rs.getString("unique");
			}
				
		
			String sql = "INSERT INTO bg_trading_partners (ACCOUNT_ID,TRADING_PARTNER,FIELD_KEY,FIELD_VALUE,SEARCHABLE,bg_trading_partners.UNIQUE) values (?, ?, ?, ?, ?, ?)";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1,Integer.parseInt(accountId));
			stmt.setString(2,tp);
			stmt.setString(3,key);
			stmt.setString(4,value);
			stmt.setString(5,searchableValue);
			stmt.setString(6,uniqueValue);
			Log.debug(getClass(),sql);
			stmt.executeUpdate();
			// Every single insert clears the partner cache, so a loop over many keys clears it
			// once per key.
			clearClusterTPICache();

		}
		catch (Exception sqlEx) { Log.exception(getClass(), sqlEx); }
		finally {
			// Only a connection opened here is closed; one passed in by the caller stays open.
			if (connPassedIn == null & conn != null)
				closeDBObjects(null, null, conn);
			closeDBObjects(rs,null,null);
			AdminPersister.getInstance().resetUserCache();
		}
	}

	/**
	 * Get all of the distinct trading partner keys with their searchable, unique and value
	 * attributes for a given account name and trading partner.
	 */
	public ArrayList getDistinctTradingPartnerKeysAndSeachableForAccountNameAndTp(String accountName,String tp)
	{
		// Returns one single-entry map per distinct (key, searchable, unique, value) of the
		// partner, ordered by key; the list holds [searchable, unique, value] in that order. A key
		// whose rows differ in any of these appears more than once. An unknown account yields an
		// empty list.
		ArrayList<HashMap<String, List<String>>> retVal = new ArrayList<HashMap<String, List<String>>>();
		Connection conn = null;
        PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
	        String accountId = getAccountIdForAccountName(accountName);
		
			if(accountId != null && accountId.length() > 0)
			{
				conn = DBPool.getConnection();
				String sql = "SELECT DISTINCT field_key,searchable,bg_trading_partners.unique, field_value FROM bg_trading_partners WHERE trading_partner =? AND account_id=? ORDER BY field_key";
				Log.debug(getClass(),sql);
				stmt = conn.prepareStatement(sql);
				stmt.setString(1,tp);
				stmt.setInt(2,Integer.parseInt(accountId));
				rs = stmt.executeQuery();

				while(rs.next())
				{
					String key = rs.getString(1);
					String searchable = rs.getString(2);
					String unique = rs.getString(3);
					String fieldValue = rs.getString(4);
					HashMap<String, List<String>> hm = new HashMap<String, List<String>>();					
					List<String> attributeList = new ArrayList<String>();
					attributeList.add(searchable);
					attributeList.add(unique);
					attributeList.add(fieldValue);
					hm.put(key, attributeList);
					
					retVal.add(hm);

				}
			}
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(rs, stmt, conn);
		}
		return retVal;
	}

	/**
	 * Get all of the distinct trading partner keys with their searchable and unique
	 * attributes for a given account name.
	 */
	public ArrayList getDistinctTradingPartnerKeysAndSeachableForAccountName(String accountName)
	{
		// Combines all partners of the account: one single-entry map per distinct (key,
		// searchable, unique), holding [searchable, unique]. If key "DUNS" is searchable Y for P1
		// and N for P2, "DUNS" appears twice in the result.
		ArrayList<HashMap<String, List<String>>> retVal = new ArrayList<HashMap<String, List<String>>>();
		Connection conn = null;
        PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
	        String accountId = getAccountIdForAccountName(accountName);
		
			if(accountId != null && accountId.length() > 0)
			{
				conn = DBPool.getConnection();
				String sql = "SELECT DISTINCT field_key,searchable,bg_trading_partners.unique FROM bg_trading_partners WHERE trading_partner IS NOT NULL AND trading_partner != '' AND account_id=? ORDER BY field_key";
				Log.debug(getClass(),sql);
				stmt = conn.prepareStatement(sql);
				stmt.setInt(1,Integer.parseInt(accountId));
				rs = stmt.executeQuery();

				while(rs.next())
				{
					String key = rs.getString(1);
					String searchable = rs.getString(2);
					String unique = rs.getString(3);
					HashMap<String, List<String>> hm = new HashMap<String, List<String>>();					
					List<String> attributeList = new ArrayList<String>();
					attributeList.add(searchable);
					attributeList.add(unique);
					hm.put(key, attributeList);
					
					retVal.add(hm);

				}
			}
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(rs, stmt, conn);
		}
		return retVal;
	}


	/**
	 * Gets key fields and values for a given account
	 */
		public ArrayList getAccountKeysAndValuesForAccountName(String accountName)
		{
			// Returns the account-level keys as single-entry maps ordered by key; a null or empty
			// value is returned as a single space " ".
			ArrayList retVal = new ArrayList();
			Connection conn = null;
	        PreparedStatement stmt = null;
			ResultSet rs = null;
			try
			{
	            String accountId = getAccountIdForAccountName(accountName);
		
				if(accountId != null && accountId.length() > 0)
				{
					conn = DBPool.getConnection();
					String sql = "SELECT field_key,field_value FROM bg_trading_partners WHERE (trading_partner IS NULL OR trading_partner = '') AND account_id=? ORDER BY field_key";
					Log.debug(getClass(),sql);
					stmt = conn.prepareStatement(sql);
					stmt.setInt(1,Integer.parseInt(accountId));
					rs = stmt.executeQuery();

					while(rs.next())
					{
						String key = rs.getString(1);
						String value = rs.getString(2);

						HashMap hm = new HashMap();
						if(value !=null && value.length() !=0)
							hm.put(key,value);
						else
							hm.put(key," ");
						retVal.add(hm);

					}
				}
			}
			catch (Exception sqlEx) {
				Log.exception(getClass(), sqlEx);
				return retVal;
			}
			finally {
				closeDBObjects(rs, stmt, conn);
		    }
			return retVal;
		}
	/**
	 * Gets the Account key fields for a given account id and a particular field key
	 * Returns a TradingPartnerInfo object for the field key.
	 */
    	public TradingPartnerInfo getAccountKeysAndFields(String accountId,String fieldKey)
    	{
    		// Reads every row with the field key in the account, partner rows and account-level
    		// rows alike, and returns only the last row read. The result is null when there are no
    		// rows, the account id is blank, or the first read fails.
    		Connection conn = null;
            PreparedStatement stmt = null;
    		ResultSet rs = null;
    		TradingPartnerInfo tradingPartner = null;
    		try
    		{
    	        if(accountId != null && accountId.length() > 0)
    			{
    				conn = DBPool.getConnection();
    				String sql = "Select ID, ACCOUNT_ID,TRADING_PARTNER,FIELD_KEY,FIELD_VALUE,SEARCHABLE,bg_trading_partners.Unique from bg_trading_partners where field_key=? AND account_id=?";
    				Log.debug(getClass(),sql);
    				stmt = conn.prepareStatement(sql);
    				stmt.setString(1,fieldKey);
    				stmt.setInt(2,Integer.parseInt(accountId));
    				rs = stmt.executeQuery();


    				while(rs.next())
    				{
    					tradingPartner = new TradingPartnerInfo();
    					tradingPartner.setAccountFieldId(rs.getString("ID"));
    					tradingPartner.setTradingPartnerId(rs.getString("TRADING_PARTNER"));
    					tradingPartner.setAccountId(rs.getString("ACCOUNT_ID"));
    					tradingPartner.setFieldKey(rs.getString("FIELD_KEY"));
    					tradingPartner.setFieldValue(rs.getString("FIELD_VALUE"));
    					tradingPartner.setSearchable(rs.getString("SEARCHABLE"));
    					tradingPartner.setUnique(rs.getString("UNIQUE"));
    				}
    			}
    		}
    		catch (Exception sqlEx) {
    			Log.exception(getClass(), sqlEx);
    			return tradingPartner;
    		}
    		finally {
    			closeDBObjects(rs, stmt, conn);
    	    }
    		return tradingPartner;
    	}
	/**
	 * Method that returns all account info
	 */

	public List<TradingPartnerInfo> getAllAccountData()
	{
		// Returns the account-level rows of all accounts. The account name is looked up through
		// AdminPersister once per row; on an error the rows read so far are returned.
		List<TradingPartnerInfo> retList = new ArrayList<TradingPartnerInfo>();

		Connection conn = null;
        PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			conn = DBPool.getConnection();

			stmt = conn.prepareStatement("Select ID, ACCOUNT_ID,TRADING_PARTNER,FIELD_KEY,FIELD_VALUE,SEARCHABLE,bg_trading_partners.UNIQUE " +
					"from bg_trading_partners where (trading_partner is null OR length(trading_partner) = 0)");
			rs = stmt.executeQuery();
			while(rs.next())
			{
				String accountId = rs.getString("ACCOUNT_ID");

				TradingPartnerInfo accountData = new TradingPartnerInfo();
				accountData.setAccountFieldId(rs.getString("ID"));
				accountData.setTradingPartnerId(rs.getString("TRADING_PARTNER"));
				accountData.setAccountId(accountId);
				accountData.setFieldKey(rs.getString("FIELD_KEY"));
				accountData.setFieldValue(rs.getString("FIELD_VALUE"));
				accountData.setSearchable(rs.getString("SEARCHABLE"));
				accountData.setUnique(rs.getString("UNIQUE"));
				accountData.setAccountName(getAccountNameForAccountId(accountId));

				retList.add(accountData);
			}
         }
         catch (Exception sqlEx) {
        	 Log.exception(getClass(), sqlEx);
        	 return retList;
         }
         finally {
        	 closeDBObjects(rs, stmt, conn);
         }
         return retList;
        }

	/**
	 * Updated the values for a given key, account and Trading Partner
	 */
	public boolean updateValuesForAccountAndFieldKeyAndTp(String key,String fieldValue, String unique, String searchable, String accountName, String tpName)
	{
			// Sets value, flags and timestamp of one partner's key. When the account name does not
			// resolve, no update runs, but the cache is still cleared and true is returned; false
			// only when an exception was thrown.
			boolean retVal = false;
			Connection conn = null;
	        PreparedStatement stmt = null;
			try
			{			
				String accountId = getAccountIdForAccountName(accountName);
				if(accountId != null && accountId.length() > 0)
				{
					conn = DBPool.getConnection();
					String sql = "UPDATE bg_trading_partners SET FIELD_VALUE=?, searchable=?, bg_trading_partners.unique=?, bg_timestamp=CURRENT_TIMESTAMP " +
							"WHERE field_key=? AND account_id=? AND trading_partner=?";

					Log.debug(getClass(),"Update sql: "+sql);
					stmt = conn.prepareStatement(sql);
					stmt.setString(1,fieldValue);
					stmt.setString(2, searchable);
					stmt.setString(3, unique);
					stmt.setString(4,key);
					stmt.setInt(5,Integer.parseInt(accountId));
					stmt.setString(6,tpName);
					stmt.execute();
			    }
				clearClusterTPICache();
				retVal = true;
			}
			catch (Exception sqlEx) {
				Log.exception(getClass(), sqlEx);
				return retVal;
			}
			finally {
				closeDBObjects(null,stmt, conn);
				AdminPersister.getInstance().resetUserCache();
	    }
			return retVal;
		}

	/**
	 * Updated the values for a given key and account
	 */
	public boolean updateValuesForAccountAndFieldKey(String key,String fieldValue, String unique, String searchable, String accountName)
	{
			boolean retVal = false;
			Connection conn = null;
	        PreparedStatement stmt = null;
			try
			{
		 		String accountId = getAccountIdForAccountName(accountName);
				if(accountId != null && accountId.length() > 0)
				{
					conn = DBPool.getConnection();
					// There is no partner filter, so both the account-level row and every
					// partner's row with that key get the same value and flags.
					String sql = "UPDATE bg_trading_partners SET FIELD_VALUE=?, searchable=?, bg_trading_partners.unique=?, bg_timestamp=CURRENT_TIMESTAMP WHERE field_key=? AND account_id=?";
					Log.debug(getClass(),"Update sql: "+sql);
					stmt = conn.prepareStatement(sql);
					stmt.setString(1, fieldValue);
					stmt.setString(2, searchable);
					stmt.setString(3, unique);
					stmt.setString(4,key);
					stmt.setInt(5,Integer.parseInt(accountId));
					stmt.execute();
				}
				clearClusterTPICache();
				retVal = true;
			}
			catch (Exception sqlEx) {
				Log.exception(getClass(), sqlEx);
				return retVal;
			}
			finally {
				closeDBObjects(null,stmt, conn);
				AdminPersister.getInstance().resetUserCache();
	    }
			return retVal;
		}
	
	
	
	/**
	 * Updated the searchable values for a given account
	 */
	public boolean updateSearchableFieldForAccount(String key,String searchable, String accountName)
	{
			boolean retVal = false;
			Connection conn = null;
	        PreparedStatement stmt = null;
			try
			{

				String accountId = getAccountIdForAccountName(accountName);
				if(accountId != null && accountId.length() > 0)
				{
					conn = DBPool.getConnection();
					// Only partner rows change; the account-level row of the same key keeps its
					// searchable flag.
					String sql = "UPDATE bg_trading_partners SET searchable=? WHERE trading_partner IS NOT NULL AND trading_partner != '' AND field_key=? AND account_id=?";
          			Log.debug(getClass(),sql);
					stmt = conn.prepareStatement(sql);
					stmt.setString(1,searchable);
					stmt.setString(2,key);
					stmt.setInt(3,Integer.parseInt(accountId));
					stmt.execute();
				}
				clearClusterTPICache();
				retVal = true;
			}
			catch (Exception sqlEx) {
				Log.exception(getClass(), sqlEx);
				return retVal;
			}
			finally {
				closeDBObjects(null,stmt, conn);
				AdminPersister.getInstance().resetUserCache();
	    }
			return retVal;
	}

	/**
	 * Updated the unique values for a given account
	 */
	public boolean updateUniqueFieldForAccount(String key, String unique, String accountName)
	{
		boolean retVal = false;
		Connection conn = null;
        PreparedStatement stmt = null;
		try
		{

	 		String accountId = getAccountIdForAccountName(accountName);
			if(accountId != null && accountId.length() > 0)
			{
				conn = DBPool.getConnection();
				// Only partner rows change. createNewKeyForAllTradingPartnersInAccount calls this
				// only after checkIfUniqueFieldForAccountAllowed returned null.
				String sql = "UPDATE bg_trading_partners SET bg_trading_partners.unique=? WHERE trading_partner IS NOT NULL AND trading_partner != '' AND field_key=? AND account_id=?";
      			Log.debug(getClass(),sql);
				stmt = conn.prepareStatement(sql);
				stmt.setString(1,unique);
				stmt.setString(2,key);
				stmt.setInt(3,Integer.parseInt(accountId));
				stmt.execute();
			}
			clearClusterTPICache();
			retVal = true;
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(null,stmt, conn);
			AdminPersister.getInstance().resetUserCache();
    }
		return retVal;
	}
	
	/**
     * Checks if the value for a given account is unique.
     * Returns a message describing the duplicates, or null if there are none.
     */
public String checkIfUniqueFieldForAccountAllowed(String key, String accountName, String keyValue, String tp) {

	// Returns null when the value is allowed, otherwise a localized message listing the
	// conflicting rows. With keyValue null the whole key is checked: any non-blank value held by
	// more than one partner row is reported. With keyValue set, only the value equal to it
	// ignoring case is checked, and only if the row holding it is flagged unique. A single holder
	// that is tp itself is not reported. When the controller's composite flag is set, the
	// composite check is used instead.
	String retVal = null;
		
	if (keyValue != null)
		keyValue = keyValue.trim();
	
	BridgeGateController.getInstance();
	// isUniqueComposite is read as a static field of BridgeGateController, so the getInstance call
	// above does not supply the value.
	boolean uniqueComposite = BridgeGateController.isUniqueComposite;
	if (uniqueComposite)
		return checkIfUniqueFieldForAccountAllowedUniqueComposite(key, accountName, keyValue, tp);
	
	Connection conn = null;
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try
	{		
		String accountId = getAccountIdForAccountName(accountName);
		if(accountId != null && accountId.length() > 0)
		{
			conn = DBPool.getConnection();				
			// Loads the key's rows for every partner of the account; account-level rows are
			// excluded.
			StringBuilder sqlSb = new StringBuilder("Select ID, ACCOUNT_ID,TRADING_PARTNER,FIELD_KEY,FIELD_VALUE,SEARCHABLE,bg_trading_partners.Unique from bg_trading_partners where");
			sqlSb.append(" trading_partner IS NOT NULL");
			sqlSb.append(" AND trading_partner != ''");
			sqlSb.append(" AND account_id=?");
			sqlSb.append(" AND field_key = ?");
			stmt = conn.prepareStatement(sqlSb.toString());
			stmt.setInt(1,Integer.parseInt(accountId));
			stmt.setString(2,key);
			Log.debug(getClass(), "" + ((stmt != null)?stmt.toString():""));
			rs = stmt.executeQuery();	
            StringBuffer messageSB = new StringBuffer();
            
            // map<>  String -> field value (tp), Map -> ("count", count) and ("tplist", list<tp-field name>)
            Map<String, Map<String, Object>> fieldValuesMap = new HashMap<String, Map<String, Object>>();
            // Set by each row whose value matches keyValue, so when several rows match, the last
            // one read decides.
            boolean keyForChangedValueRequiresUniqueness = false;
			while(rs.next())
			{
				try
				{
					String partner = rs.getString("trading_partner");  
					String fieldValue = rs.getString("field_value");
					if (fieldValue != null)
						fieldValue = fieldValue.trim();					
					String unique = rs.getString("unique");
					if (unique != null)
						unique = unique.trim().toLowerCase();
					
					if (fieldValue != null && !fieldValue.isEmpty() && keyValue != null && !keyValue.isEmpty() && fieldValue.equalsIgnoreCase(keyValue))
					{
						// Becomes true only when that row's unique flag is "y" after trimming, in
						// either case.
						keyForChangedValueRequiresUniqueness = unique != null && "y".equalsIgnoreCase(unique);
					}
					
					String fieldKey = rs.getString("FIELD_KEY");
					Map<String, Object> hm = null;
					if (fieldValuesMap.get(fieldValue) == null)
					{						
						hm = new HashMap<String, Object>();
						hm.put("count", 1);
						List<Tuple2> tpList = new ArrayList<Tuple2>(1);							
						tpList.add(new Tuple2(partner, fieldKey));
						hm.put("tplist", tpList);
					}
					else
					{							
						hm = fieldValuesMap.get(fieldValue);
						Integer count = (Integer)hm.get("count");
						List<Tuple2> tpList = (ArrayList<Tuple2>)hm.get("tplist");						
						hm.put("count", ++count);
						tpList.add(new Tuple2(partner, fieldKey));
						hm.put("tplist", tpList);							
					}					
					// A null field value is also a valid map key here, but the loop below skips
					// null and blank values.
					fieldValuesMap.put(fieldValue, hm);
				}
				catch (Exception ex)
				{
					// A failure on one row is only logged, and the remaining rows are still
					// grouped.
					Log.debug(getClass(), "" + ex.getMessage());
				}
			}
			
			// construct a message. saying x value already exists in y field for z tp
			
			for (String fieldValueStr : fieldValuesMap.keySet())
			{
				// With keyValue null every non-blank value is checked; with keyValue set only the
				// group equal to it, and only when its row is flagged unique.
				if (fieldValueStr != null && !fieldValueStr.trim().isEmpty() &&  
					(keyValue == null || (keyValue.equalsIgnoreCase(fieldValueStr) && keyForChangedValueRequiresUniqueness)))				
				{
					Map<String, Object> hm = fieldValuesMap.get(fieldValueStr);					
					Integer count = (Integer)hm.get("count");
					// For a whole-key check a value needs at least two holders; when keyValue is
					// given, one holder is enough to continue to the partner test below.
					if (count > 1 || (keyValue != null && count > 0))
					{
						List<Tuple2> tpList = (ArrayList<Tuple2>)hm.get("tplist");
						// A single holder is reported only when tp is given and differs from it.
						// Setting P1's value to "X" when only P1 holds "X" passes, but when only
						// P2 holds "X" the message names P2. With tp null a single holder is never
						// reported.
						if (tpList != null && (tpList.size() > 1 || (tpList.size() == 1 && tp != null && !tp.equals(tpList.get(0).getFirst()))))
						{
							String partnerStr = "";
							String fieldKeyStr = "";
							// Every holder of the value is listed, including tp itself when there
							// are two or more holders.
							for (Tuple2 t2 : tpList)
							{
								partnerStr = "" + t2.getFirst();
								fieldKeyStr = "" + t2.getSecond();
								
								// The header with the key (and, when keyValue is given, the tp and
								// the value) is written once, before the first conflict line.
								if (messageSB.length() == 0)
								{
									DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_SETTING_UNIQUE_VAL_TP_DUPE_VALUE_MSG1"));
									dt.setNextPlaceHolder(key);
									messageSB.append(dt.getText());
									if (keyValue != null) 
									{
										// ... setting field XX's value to XX has changed the value from XXX
										dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_SETTING_UNIQUE_VAL_TP_DUPE_VALUE_MSG3"));
										dt.setNextPlaceHolder(tp);
										dt.setNextPlaceHolder(fieldValueStr);
										messageSB.append(dt.getText());
									}
								}
								
								// XXX value already exists in XXX for XXXX
								DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_SETTING_UNIQUE_VAL_TP_DUPE_VALUE_MSG2"));
								dt.setNextPlaceHolder(partnerStr);
								dt.setNextPlaceHolder(fieldValueStr);
								dt.setNextPlaceHolder(fieldKeyStr);							
								messageSB.append(dt.getText());
							}								
						}						
					}								
				}
			}
			
			// An empty message means no conflict, and the method then returns null.
			if (messageSB.length() > 0) 
			{
				retVal = messageSB.toString(); 
			}
		}
	}
	catch (Exception sqlEx) {
		Log.exception(getClass(), sqlEx);
		return retVal;
	}
	finally {
		closeDBObjects(rs,stmt, conn);
	}
	return retVal;
	
}

/**
 * Checks if the value for a given account is unique using the composite principle.
 * Returns a message describing the duplicates, or null if there are none.
 */
public String checkIfUniqueFieldForAccountAllowedUniqueComposite(String key, String accountName, String keyValue, String tp) {

	// when tp == null, we know this is a new TP
	String retVal = null;
	Connection conn = null;
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try
	{		
		// Composite uniqueness: another partner is a duplicate when every unique-flagged field it
		// has equals, ignoring case, the selected partner's value for that field. The selected
		// partner is tp, or, when tp is null, the partner of the first row read. The value being
		// edited, keyValue, replaces the selected partner's stored value for key before the
		// comparison. Returns the conflicts as a localized message, or null.
		String tpinternal = tp;
		String accountId = getAccountIdForAccountName(accountName);
		if(accountId != null && accountId.length() > 0)
		{
			conn = DBPool.getConnection();	
			
			StringBuilder sqlSb = new StringBuilder("Select ID, ACCOUNT_ID,TRADING_PARTNER,FIELD_KEY,FIELD_VALUE,SEARCHABLE,bg_trading_partners.Unique from bg_trading_partners where");
			sqlSb.append(" trading_partner IS NOT NULL");
			sqlSb.append(" AND trading_partner != ''");
			sqlSb.append(" AND account_id=?");
			
			// Both null means the whole key is being checked, as
			// createNewKeyForAllTradingPartnersInAccount does before flagging a key unique, so the
			// rows of key are loaded even though they are not yet flagged unique.
			if (tp == null && keyValue == null)
			{
				// unique is written in backquotes because UNIQUE is an SQL reserved word.
				sqlSb.append(" AND ( `unique` = 'Y' OR field_key = ? ) ");
			}
			else 
			{
				// otherwise its editable field so we just do the regular one
				sqlSb.append(" AND `unique` = 'Y'");
			}
			
			stmt = conn.prepareStatement(sqlSb.toString());
			stmt.setInt(1,Integer.parseInt(accountId));
			
			// The second parameter exists only in the query form that includes field_key = ?.
			if (tp == null && keyValue == null)
			{				
				stmt.setString(2,key);
			}
			
			Log.debug(getClass(), "" + ((stmt != null)?stmt.toString():""));
			rs = stmt.executeQuery();	
            StringBuffer messageSB = new StringBuffer();			
            Map<String, List<TradingPartnerInfo>> tpiMap = new HashMap<String, List<TradingPartnerInfo>>();
            Map<String,String> selectedTpiValues = new HashMap<String,String>(1);
			while(rs.next())
			{				
					String partner = rs.getString("trading_partner");  
					String fieldValue = rs.getString("field_value");
					if (fieldValue != null)
						fieldValue = fieldValue.trim();					
					String unique = rs.getString("unique");
					if (unique != null)
						unique = unique.trim().toLowerCase();
					String searchable = rs.getString("searchable");
					if (searchable != null)
						searchable = searchable.trim().toLowerCase();
					String fieldKey = rs.getString("FIELD_KEY");
					
					TradingPartnerInfo dbTpi = new TradingPartnerInfo(accountId, fieldKey, fieldValue, partner, 
							(searchable != null && "y".equalsIgnoreCase(searchable)), 
							(unique != null && "y".equalsIgnoreCase(unique)));
					
					// With no tp, the first row's partner becomes the selected partner; the query
					// has no ORDER BY, so which partner that is depends on the database.
					if (tpinternal == null)					
						tpinternal = partner;
					
					if (tpinternal != null && tpinternal.equals(partner))
					{
						// Only the edited key of the selected partner takes the new value; its
						// other fields keep their stored values.
						if (key != null && key.equals(fieldKey))
		            	{
							if (keyValue != null) 
								dbTpi.setFieldValue(keyValue);	         	
		            	}
						// Holds the selected partner's field values by key; other partners' fields
						// are compared against it below.
						selectedTpiValues.put(dbTpi.getFieldKey(), dbTpi.getFieldValue());
					}
					
					List<TradingPartnerInfo> tpList = null;
					if (tpiMap.get(partner) == null)
					{
						tpList = new ArrayList<TradingPartnerInfo> ( 1 );
					}
					else
					{
						tpList = tpiMap.get(partner);
					}
					if (tpList != null)
						tpList.add(dbTpi);
					
					// Collects every loaded row per partner, the selected partner included.
					tpiMap.put(partner, tpList);						
				}			
			
				List<Tuple3> failedList = new ArrayList<Tuple3>(1);
				boolean allMatch = true;
				boolean allBlank = true;
				// Checks each other partner separately. For example, with unique fields A and B
				// and the selected partner at A=1, B=2, a partner with A=1, B=2 matches and one
				// with A=1, B=3 does not. A partner that lacks a field is not compared on it, so
				// one with only A=1 also matches. A field that the selected partner lacks compares
				// against null and so fails to match.
				for (String prtnrKey : tpiMap.keySet())
				{
					try
					{
						List<TradingPartnerInfo> tpList = tpiMap.get(prtnrKey);					
						
						for (TradingPartnerInfo aTpi : tpList)
						{
							if (aTpi != null && aTpi.getFieldValue() != null)
							{
								// The selected partner's own rows are skipped, so for it allBlank
								// stays true and allMatch is forced to false below.
								if (tpinternal == null || !tpinternal.equals(aTpi.getTradingPartnerId()))
								{
									if (!aTpi.getFieldValue().isEmpty())
									{
										allBlank = false;
									}	
									if (!aTpi.getFieldValue().equalsIgnoreCase(selectedTpiValues.get(aTpi.getFieldKey())))								
									{
										allMatch = false;
									}	
								}								
							}
						}
						
						// A partner whose fields are all empty is never reported as a duplicate,
						// even though empty values equal each other.
						if (allBlank) 
							allMatch = false;	// all empty values will result in no match
											
						if (allMatch && (tpinternal == null || !tpinternal.equals(prtnrKey)))
						{						
							for (TradingPartnerInfo aTpi : tpList)
							{															
								
								// contains relies on Tuple3.equals so that the same (partner, key,
								// value) is listed only once.
								if (!failedList.contains(new Tuple3<String, String, String>(aTpi.getTradingPartnerId(), aTpi.getFieldKey(), aTpi.getFieldValue())))
								{
									failedList.add(new Tuple3<String, String, String>(aTpi.getTradingPartnerId(), aTpi.getFieldKey(), aTpi.getFieldValue()));
								}
								
							}						
						}
					}
					catch (Exception ex)
					{
						Log.debug(getClass(), " checkIfUniqueFieldForAccountAllowedUniqueComposite() error finding matches: ", ex);
					}
					finally
					{
						// Reset in finally, so each partner starts from true even when its check
						// threw.
						allMatch = true;
						allBlank = true;
					}
				}
				
				// A message is built only when at least two tuples were collected.
				if (failedList != null && failedList.size() > 1)
				{
					// make sure our tpi field value for our tp is in the failed list 
					// as it would not always be
					
					try	
					{
						// Adds the selected partner's own fields to the list, so the message shows
						// both sides of each conflict.
						for (String tpFldKey : selectedTpiValues.keySet())
						{
							if (!failedList.contains(new Tuple3<String, String, String>(tpinternal, tpFldKey, selectedTpiValues.get(tpFldKey))))
								failedList.add(new Tuple3<String, String, String>(tpinternal, tpFldKey, selectedTpiValues.get(tpFldKey)));
						}
					}
					catch (Exception ex)
					{
						Log.debug(getClass(), " checkIfUniqueFieldForAccountAllowedUniqueComposite() error filling-in TP: ", ex);
					}
					
					String failedTpStr = "";
					String fieldKeyStr = "";
					String fieldValueStr = "";
					
					for (Tuple3 failedTp : failedList) 
					{
						// Every collected tuple is listed except the calling tp's row for key
						// itself, which is skipped by the test below.
						failedTpStr = ""+failedTp.getFirst();
						fieldKeyStr = ""+failedTp.getSecond();
						fieldValueStr = ""+failedTp.getThird();
						
						// skip the calling tp
						if (!(tp != null && failedTpStr != null && tp.equalsIgnoreCase(failedTpStr)
							&& key != null && fieldKeyStr != null && key.equalsIgnoreCase(fieldKeyStr) ))
						{
							if (messageSB.length() == 0)
							{
								DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_SETTING_UNIQUE_VAL_TP_DUPE_VALUE_MSG1"));
								dt.setNextPlaceHolder(key);
								messageSB.append(dt.getText());
								if (keyValue != null) 
								{
									// ... setting field XX's value to XX has changed the value from XXX
									dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_SETTING_UNIQUE_VAL_TP_DUPE_VALUE_MSG3"));
									dt.setNextPlaceHolder(tp);
									dt.setNextPlaceHolder(keyValue);
									messageSB.append(dt.getText());
								}
							}
							
							// XXX value already exists in XXX for XXXX
							DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_SETTING_UNIQUE_VAL_TP_DUPE_VALUE_MSG2"));
							dt.setNextPlaceHolder(failedTpStr);
							dt.setNextPlaceHolder(fieldValueStr);
							dt.setNextPlaceHolder(fieldKeyStr);							
							messageSB.append(dt.getText());
						}
						
					}
				}
							
				if (messageSB.length() > 0) 
				{
					retVal = messageSB.toString(); 
				}
		}
	}
	catch (Exception sqlEx) {
		Log.exception(getClass(), sqlEx);
		return retVal;
	}
	finally {
		closeDBObjects(rs,stmt, conn);
	}
	return retVal;
	
}
	

	/**
	 * Updated the values for a given account Id and key
	 */
	public synchronized boolean updateValueForAccount(String key, String value,String accountId)
	{
		// In server mode the account-level row is updated in the database. The cached key is
		// rewritten when the account is already cached or the process is not in server mode, where
		// the cache is the only copy. The other cluster members are then asked to clear this
		// account's keys. A blank account id skips all of it but still returns true.
		boolean retVal = false;
		Connection conn = null;
        PreparedStatement stmt = null;
		try
		{
			if(accountId != null && accountId.length() > 0)
			{		
				// Outside server mode there is no database write; only the cache is changed.
				if (BridgeGateController.getInstance().isServerMode())
				{
					conn = DBPool.getConnection();
					String sql = "UPDATE bg_trading_partners SET field_value=? WHERE (trading_partner IS NULL OR trading_partner = '') AND field_key=? AND account_id=?";
					Log.debug(getClass(),sql);
					stmt = conn.prepareStatement(sql);
					stmt.setString(1,value);
					stmt.setString(2,key);
					stmt.setInt(3,Integer.parseInt(accountId));
					stmt.execute();
				}
				// Only an account that is already cached gets the new entry in server mode, so a
				// later load of an uncached account still reads the new value from the database.
				if (accountKeyCache.get(accountId) != null || !BridgeGateController.getInstance().isServerMode())
					addToAccountKeyCache(accountId, new TradingPartnerInfo(accountId, key, value, null, false) );
				// Looks up the account name by id and, only when the cluster has more than one
				// member, forwards the clear to the system bean.
				clearAccntKeyCache(accountId, null);
			}
			retVal = true;
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(null,stmt, conn);
			AdminPersister.getInstance().resetUserCache();
	    }
		return retVal;
	}
	
	/**
	 * Updated the value of an account key for a given account name
	 */


	public boolean updateValueForAccountKey(String key, String value,String accountName)
	{
 		// An unknown account name gives a null id, which updateValueForAccount treats as a no-op
 		// that still returns true.
 		String accountId = getAccountIdForAccountName(accountName);
		return updateValueForAccount(key, value, accountId);
	}

	/**
	 * Updated the value of a trading partner key for a given account name
	 */


	public boolean updateValueForSpecificTradingPartnerKey(String key, String value,String tp,String accountName)
	{

 		String accountId = getAccountIdForAccountName(accountName);
		// Passes searchable as null, so only the value changes and the searchable flag stays.
		return updateValueForSpecificTradingPartnerKey(key, value, tp, accountId, null);
	}

	/**
	 * Updates one partner's key. With searchable null only the value changes; otherwise the
	 * trimmed searchable flag is set too. The value is trimmed in both forms. The account id is
	 * bound as a string in the first form and parsed as an int in the second.
	 */
	public boolean updateValueForSpecificTradingPartnerKey(String key, String value,String tp,String accountId, String searchable)
	{
			boolean retVal = false;
			Connection conn = null;
	        PreparedStatement stmt = null;
			try
			{
				conn = DBPool.getConnection();
				String sql = "";
				if (searchable == null)
					sql = "UPDATE bg_trading_partners SET field_value=? WHERE trading_partner=? AND field_key=? AND account_id=?";
				else
					sql = "UPDATE bg_trading_partners SET field_value=?, SEARCHABLE=? WHERE trading_partner=? AND field_key=? AND account_id=?";

				if(value !=null)
					value = value.trim();
          		Log.debug(getClass(),sql);
				stmt = conn.prepareStatement(sql);
				if (searchable == null)
				{
					stmt.setString(1,value);
					stmt.setString(2,tp);
					stmt.setString(3,key);
					stmt.setString(4,accountId);
				}
				else
				{
					stmt.setString(1,value);
					stmt.setString(2,searchable.trim());
					stmt.setString(3,tp);
					stmt.setString(4,key);
					stmt.setInt(5,Integer.parseInt(accountId));
				}
				stmt.execute();
				clearClusterTPICache();
				retVal = true;
			}
			catch (Exception sqlEx) {
				Log.exception(getClass(), sqlEx);
				return retVal;
			}
			finally {
				closeDBObjects(null,stmt, conn);
				AdminPersister.getInstance().resetUserCache();
	    }
			return retVal;
	}



		/**
		 * Get the most common existing searchable value for a trading partner key
		 */
	public String getExistingSearchableForTradingPartnerKey(String accountId, String key)
	{
		// Returns the searchable flag used by the most rows of the key in the account, counting
		// partner and account-level rows together; for example, Y on 5 rows and N on 2 gives "Y".
		// A tie is decided by the database's order. null when the key has no rows or the query
		// fails.
		String searchable = null;
		Connection conn = null;
        PreparedStatement stmt = null;
		try
		{
			conn = DBPool.getConnection();
			String sql = "";
			sql = "SELECT searchable, count(*) from bg_trading_partners WHERE account_id=? AND field_key=? group by searchable order by count(*) desc";
          	Log.debug(getClass(),sql);
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1,Integer.parseInt(accountId));
			stmt.setString(2,key);
			ResultSet rs = stmt.executeQuery();
			if (rs.next())
			{
				searchable = rs.getString("searchable");
			}
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return searchable;
		}
		finally {
			closeDBObjects(null,stmt, conn);
	    }
		return searchable;
	}



		/**
		 * Get the trading partner keys in an object mapped by trading partner name for an account.
		 */
	public HashMap getTradingPartnerKeysForAccountName(String accountName)
	{
		// Returns partner name to a list of single-entry maps (key to value), only for an account
		// with that name whose status is not DELETED. This is the shape that
		// setTradingPartnerKeysForAccountName takes as input.
		HashMap retVal = new HashMap();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			conn = DBPool.getConnection();

			String sql = "SELECT btp.trading_partner,btp.field_key,btp.field_value FROM bg_trading_partners btp, bg_accounts acct" +
						 " WHERE btp.trading_partner IS NOT NULL AND btp.trading_partner != ''" +
						 " AND btp.account_id = acct.account_id AND acct.account_name =? AND acct.account_status <> 'DELETED'" +
						 " ORDER BY btp.trading_partner";
						
			Log.debug(getClass(),sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1,accountName);
			rs = stmt.executeQuery();

			while(rs.next())
			{
				String partner = rs.getString("trading_partner");
				String key = rs.getString("field_key");
				String value = rs.getString("field_value");
				// Rows arrive ordered by partner, and the list for a partner is created the first
				// time that partner is seen.
				ArrayList partnerKeys = (ArrayList)retVal.get(partner);
				if(partnerKeys == null)
				{
					partnerKeys = new ArrayList();
					retVal.put(partner,partnerKeys);
				}

				HashMap hm = new HashMap();
				hm.put(key,value);
				partnerKeys.add(hm);

			}
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(rs,stmt, conn);
		}
		return retVal;
	}

	/**
	 * Get the trading partners list for an account.
	 */
	public ArrayList getTradingPartnerNamesForAccountName(String accountName)
	{
		// Distinct, ordered partner names of the non-deleted account with that name; account-level
		// rows are excluded.
		ArrayList retVal = new ArrayList();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			conn = DBPool.getConnection();

			String sql = "SELECT DISTINCT btp.trading_partner FROM bg_trading_partners btp, bg_accounts acct" +
			 			 " WHERE btp.trading_partner IS NOT NULL AND btp.trading_partner != ''" +
			 			 " AND btp.account_id = acct.account_id AND acct.account_name =? AND acct.account_status <> 'DELETED'" +
			 			 " ORDER BY btp.trading_partner";
						
			Log.debug(getClass(),sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1,accountName);
			rs = stmt.executeQuery();

			while(rs.next())
			{
				String partner = rs.getString(1);
				retVal.add(partner);

			}
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(rs,stmt, conn);
		}
		return retVal;
	}


	/**
	 * Create a trading partner for an account name
	 */
	public boolean createNewTradingPartner(String newPartner, String accountName)
	{
		// No user is linked, because userName is null.
		return createNewTradingPartner(newPartner, accountName, null);
	}


	/**
	 * Create a trading partner for an account name. If it already exists, only its
	 * missing keys are added.
	 */
	public boolean createNewTradingPartner(String newPartner, String accountName,String userName)
	{
		// Creates the partner, or fills in keys it lacks when it already exists. Every partner key
		// already used in the account is inserted with an empty value when this partner does not
		// have it. If any were inserted, the default-key values are then applied to it. A new
		// partner of an account that has no partner keys yet goes through
		// setDefaultTradingPartnerInfo instead. The partner's TP_NAME row is set to its name last.
		boolean retVal = false;
		// Stays true if the existence check throws, since that error is swallowed.
		boolean create = true; // set this to false when tp already exists
		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
			conn = DBPool.getConnection();
			
			// get existing tp names
			
			if (newPartner != null && accountName != null)
			{
				ArrayList existingTPList = getTradingPartnerNamesForAccountName(accountName);
				if (existingTPList != null)
				{
					for (int i=0;i<existingTPList.size();i++)
					{
						String tp = (String)existingTPList.get(i);
						// The comparison ignores case, so "Acme" counts as existing when "ACME"
						// exists, while the queries below use newPartner exactly as given.
						if (tp != null && tp.equalsIgnoreCase(newPartner))
							create = false;
					}
				}
			}
		}
		catch (Throwable e) {}
		
		try {
			ArrayList list = getDistinctTradingPartnerKeysForAccountName(accountName);
	    String accountId = getAccountIdForAccountName(accountName);
	    String userId = null;
	    if(userName != null && userName.length() > 0)
	    {
			  userId = getUserIdForUserName(userName);
	    }

	    // the keys the partner already has, so that only the missing ones are inserted
	    ArrayList existingKeysForNewPartner = new ArrayList();	    
	    
	    if (!create)
	    {
	    	try
	    	{
	    		// Each element is a single-entry map of key to value; only the keys are gathered,
	    		// so that no key the partner already has is inserted again.
	    		getKeysForSpecificTradingPartner(newPartner, accountName).forEach(mp -> {
	    		((Map) mp).forEach((key, value) -> {
	    		existingKeysForNewPartner.add(key);
	    		});
	    		});
	    	}
	    	catch (Exception ex) { ex.printStackTrace();}
	    }

			// if there are existing keys in the system for this account
	    	boolean insertCalled = false;
			for (int i=0;i<list.size();i++)
			{
				String key = (String)list.get(i);
				
				if (!existingKeysForNewPartner.contains(key))
				{
					// The open connection is passed in, so all inserts share it and it is closed
					// once in finally.
					insertKeyForPartner(conn, stmt,accountId,newPartner,key,"");
					insertCalled = true;
				}
			}
				
			if(insertCalled)
			{
				  // stmt is null here, so updateDefaultValues opens its own connection. Since it
				  // rewrites TP_NAME too, the TP_NAME update below has to stay after it.
				  updateDefaultValues(stmt,accountId,newPartner);
			}
					
			if (create)
			{	
				// no trading partner of the account has any keys yet, so this is
				// a first time partner insert and the default keys are added
				if(list.size() == 0)
				{
					// Called only when the account has no partner keys at all. When it returns
					// true, a TEMP_KEY row is added; getDistinctTradingPartnerKeysForAccountName
					// removes TEMP_KEY once the account has another key.
					boolean skipTemp = setDefaultTradingPartnerInfo(accountId,newPartner,userId);
					if(skipTemp)
						insertKeyForPartner(conn, stmt,accountId,newPartner,"TEMP_KEY","");
				}
				
				// link the new trading partner to the user
				if(userName !=null && userName.length() > 0 && StringUtils.isNotBlank(userId))
				{
					// insertTPUserXref first counts existing links, so a link already made by
					// setDefaultTradingPartnerInfo for this user is not inserted twice.
					insertTPUserXref(stmt,accountId,newPartner,userId);
				}				
			}
						
			// Changes nothing if the partner has no TP_NAME row.
			updateValueForSpecificTradingPartnerKey("TP_NAME", newPartner, newPartner, accountName);
			retVal = true;
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(null, stmt, conn);
			AdminPersister.getInstance().resetUserCache();
	    }
		return retVal;
	}

	/**
	 * Create a new key for all trading partners for an accountName.
	 */
	public boolean createNewKeyForAllTradingPartnersInAccount(String newKey,String accountName)
	{
		// Passes null flags, so searchable and unique are not changed.
		return createNewKeyForAllTradingPartnersInAccount(newKey, accountName, null, null);
	}

	/**
	 * Create a new key for all trading partners for an accountName.
	 */
		public boolean createNewKeyForAllTradingPartnersInAccount(String newKey,String accountName, String searchable, String unique)
		{
			// Inserts the key with an empty value for every partner of the account. A searchable
			// flag, when given, is set on all partner rows of the key. A unique flag is set only
			// if the whole-key check finds no conflicts; a new key whose values are all empty
			// finds none in the non-composite check, because blank values are skipped there.
			boolean retVal = false;
			Connection conn = null;
			PreparedStatement stmt = null;
			try
	  		{
				conn = DBPool.getConnection();

				ArrayList list = getTradingPartnerNamesForAccountName(accountName);
		   		String accountId = getAccountIdForAccountName(accountName);
		   		// The flags of the new rows are copied from any existing rows of the same key, or
		   		// default to "N".
		   		insertKeyForPartners(accountId,list,newKey,"");

		   		if (searchable != null)
		   			updateSearchableFieldForAccount(newKey, searchable, accountName);
		   		
		   		if (unique != null) 
		   		{
		   			String checkResult = checkIfUniqueFieldForAccountAllowed(newKey, accountName, null, null);
		   			if (checkResult == null)
		   				updateUniqueFieldForAccount(newKey, unique, accountName);
		   		}
		   		retVal = true;

			}
			catch (Exception sqlEx) {
				Log.exception(getClass(), sqlEx);
				return retVal;
			}
			finally {
				closeDBObjects(null, stmt, conn);
				AdminPersister.getInstance().resetUserCache();
		    }
			return retVal;
		}

	/**
	 * Create a new account level key.
	 */
	public boolean createNewKeyForAccount(String newKey,String accountName)
	{
		boolean retVal = false;
		Connection conn = null;
        PreparedStatement stmt = null;
		try
        {
   			String accountId = getAccountIdForAccountName(accountName);
 			// Stored with an empty partner, which makes it an account-level row; its searchable
 			// and unique flags are copied from partner rows of the same key, if any exist.
 			insertKeyForPartner(stmt,accountId,"",newKey,"");
   			retVal = true;
   			// Only the other cluster members are asked to clear; this process's accountKeyCache is
   			// left as it is.
   			clearAccntKeyCache(null,accountName);
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(null, stmt, conn);
			AdminPersister.getInstance().resetUserCache();
	    }
		return retVal;
	}



	public void addToTradingPartnerCache(final String accountId, final TradingPartnerInfo tmpTradingPartnerInfo, String key)
	{
		synchronized (tradingPartnerCache)
		{
			// The key is (accountId + key) upper-cased, for example "7[A, B]" for an id list,
			// which matches the form getTPIByIdList reads.
			tradingPartnerCache.put((accountId + key).toUpperCase(), tmpTradingPartnerInfo);
		}
	}


	public void refreshAccountKeyCache(final String accountId, final Map<String,TradingPartnerInfo> tmpAccountCache)
	{
		// The clear and putAll run under the account map's own lock, and getAccountInfoValueByKey
		// takes the same lock, so that reader never sees the map emptied but not yet refilled.
		Map<String,TradingPartnerInfo> accountCache = getAccountKeyCacheForAccount(accountId);
		synchronized (accountCache)
		{
			accountCache.clear();
			accountCache.putAll(tmpAccountCache);
		}
	}


	public void refreshTradingPartnerCache(final String accountId, final String tpId, final TradingPartnerInfo tmpTradingPartnerInfo, final String key)
	{
		synchronized (tradingPartnerCache)
		{
			// Stored under account plus lookup value, and also under account plus partner name
			// when the two differ; for account "7", value "X9" and partner "P1" the keys are "7X9"
			// and "7P1".
			tradingPartnerCache.put((accountId+tpId).toUpperCase(), tmpTradingPartnerInfo);
			if (key != null && !key.equals(tpId ))
				tradingPartnerCache.put((accountId+key).toUpperCase(), tmpTradingPartnerInfo );
		}
	}
	
	
	public void refreshAccountTradingPartnerInfoList(final Account account,
            final ArrayList<TradingPartnerInfo> tmpTradingPartnerInfoList)
	{
		// The partner list is kept by the Account object itself, not in this class's caches.
		account.refreshAccountTradingPartnerInfoList(tmpTradingPartnerInfoList);
	}


	public void replaceTradingPartnerCache(final Map<String,TradingPartnerInfo> newTradingPartnerCache)
	{
		synchronized (tradingPartnerCache)
		{
			tradingPartnerCache.clear();
			for (Map.Entry entry : newTradingPartnerCache.entrySet())
			{
				// Keys are upper-cased on the way in, so entries match the upper-cased keys used
				// by the lookups.
				tradingPartnerCache.put(((String)entry.getKey()).toUpperCase(), (TradingPartnerInfo)entry.getValue() ); 
			}
		}
	}

	/**
	 * Rename a key for a given account
	 */
	public boolean renameKeyForAccount(String newKey, String oldKey,String accountName)
	{
		// Renames the key on account-level rows only; partner rows keep the old key.
		boolean retVal = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
  	   		String accountId = getAccountIdForAccountName(accountName);
   			if(accountId != null && accountId.length() > 0)
			{
				conn = DBPool.getConnection();
				String sql = "UPDATE bg_trading_partners SET field_key=? WHERE (trading_partner IS NULL OR trading_partner = '') AND field_key=? AND account_id=?";
				Log.debug(getClass(),sql);
				stmt = conn.prepareStatement(sql);
				stmt.setString(1,newKey);
				stmt.setString(2,oldKey);
				stmt.setInt(3,Integer.parseInt(accountId));
				stmt.execute();
			}
			clearClusterTPICache();
			clearAccntKeyCache(null,accountName);
			retVal = true;
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(null,stmt, conn);
			AdminPersister.getInstance().resetUserCache();
	    }
		return retVal;
	}

	/**
	 * Rename a key for all trading partners in an account
	 */
	public boolean renameKeyForAllTradingPartnersInAccount(String newKey, String oldKey, String accountName)
	{
		boolean retVal = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			conn = DBPool.getConnection();
			String accountId = getAccountIdForAccountName(accountName);
			// Renames the key on partner rows only; the user cache is not reset here, unlike the
			// other writers. An unknown account gives a null id, which fails to parse, so the
			// method returns false.
			String sql = "UPDATE bg_trading_partners SET field_key=? WHERE trading_partner IS NOT NULL AND trading_partner != '' AND field_key=? AND account_id=?";
			Log.debug(getClass(), sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, newKey);
			stmt.setString(2, oldKey);
			stmt.setInt(3, Integer.parseInt(accountId));
			stmt.execute();
			clearClusterTPICache();
			retVal = true;
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(rs, stmt, conn);
		}
		return retVal;
	}

	
	/**
	 * Update searchable on a key for all rows in an account
	 */
	public boolean updateSearchableForTradingPartnerKeyInAccount(String key, String searchable, String accountName)
	{
		boolean retVal = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String accountId = getAccountIdForAccountName(accountName);
			if(accountId != null && accountId.length() > 0)
			{
				conn = DBPool.getConnection();
	
				// Updates every row of the key in the account, including the account-level row.
				String sql = "UPDATE bg_trading_partners SET SEARCHABLE=? WHERE field_key=? AND account_id=?";
				Log.debug(getClass(),sql);
				stmt = conn.prepareStatement(sql);
				stmt.setString(1,searchable);
				stmt.setString(2,key);
				stmt.setInt(3,Integer.parseInt(accountId));
				stmt.execute();
			}
			clearClusterTPICache();
			retVal = true;
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(rs,stmt, conn);
			AdminPersister.getInstance().resetUserCache();
	    }
		return retVal;
	}

	/**
	 * Update unique on a key for all trading partners in an account
	 */
	public boolean updateUniqueForTradingPartnerKeyInAccount(String key, String unique, String accountName)
	{
		boolean retVal = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String accountId = getAccountIdForAccountName(accountName);
			if(accountId != null && accountId.length() > 0)
			{
				conn = DBPool.getConnection();
	
				// Partner rows only; the account-level row of the key keeps its unique flag.
				String sql = "UPDATE bg_trading_partners SET bg_trading_partners.unique=? WHERE trading_partner IS NOT NULL AND trading_partner != '' AND field_key=? AND account_id=?";
				Log.debug(getClass(),sql);
				stmt = conn.prepareStatement(sql);
				stmt.setString(1,unique);
				stmt.setString(2,key);
				stmt.setInt(3,Integer.parseInt(accountId));
				stmt.execute();
			}
			clearClusterTPICache();
			retVal = true;
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(rs,stmt, conn);
			AdminPersister.getInstance().resetUserCache();
	    }
		return retVal;
	}
	
	
	
	

	/**
	 * Gets the key values back for a given trading partner name.
	 */
	public ArrayList getKeysForSpecificTradingPartner(String tp, String accountName)
	{
		// Returns single-entry maps of key to value for one partner, ordered by key; an empty or
		// null value is returned as a single space " ".
		ArrayList retVal = new ArrayList();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
	   		String accountId = getAccountIdForAccountName(accountName);
			if(accountId != null && accountId.length() > 0)
			{
				conn = DBPool.getConnection();

				String sql = "SELECT field_key,field_value FROM bg_trading_partners WHERE trading_partner=? AND account_id=? ORDER BY field_key";
				Log.debug(getClass(),sql);
				stmt = conn.prepareStatement(sql);
				stmt.setString(1,tp);
				stmt.setInt(2,Integer.parseInt(accountId));
				rs = stmt.executeQuery();

				while(rs.next())
				{
					String key = rs.getString(1);
					String value = rs.getString(2);
					HashMap hm = new HashMap();
					if(value !=null && value.length() >0)
						hm.put(key,value);
					else
						hm.put(key," ");
					retVal.add(hm);

				}
			}
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(rs,stmt, conn);
			AdminPersister.getInstance().resetUserCache();
		}
		return retVal;
	}

	/**
	 * Rename a trading partner for a given account.
	 */
	public boolean renameTradingPartner(String newPartner,String oldPartner, String accountName)
	{
		boolean retVal = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
	   		String accountId = getAccountIdForAccountName(accountName);
			if(accountId != null && accountId.length() > 0)
			{
				conn = DBPool.getConnection();
				// renames the tp in bg_trading_partners table
				String sql = "UPDATE bg_trading_partners SET TRADING_PARTNER=? WHERE TRADING_PARTNER=? AND account_id=?";
				Log.debug(getClass(),sql);
				stmt = conn.prepareStatement(sql);
				stmt.setString(1,newPartner);
				stmt.setString(2,oldPartner);
				stmt.setInt(3,Integer.parseInt(accountId));
				stmt.execute();
				updateTPUserXref(newPartner,oldPartner,accountId);
			}
			clearClusterTPICache();
			retVal = true;
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(null,stmt, conn);
			AdminPersister.getInstance().resetUserCache();
	    }
		return retVal;
	}

	/**
	 * Delete a particular key from an account
	 */
	public boolean deleteKeyForAccount(String key, String accountName)
	{
		boolean retVal = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
	   		String accountId = getAccountIdForAccountName(accountName);
			if(accountId != null && accountId.length() > 0)
			{
				conn = DBPool.getConnection();
				// Removes the account-level row of the key; partner rows with the same key remain.
				String sql = "DELETE FROM bg_trading_partners WHERE (trading_partner IS NULL OR trading_partner = '') AND field_key=? AND account_id=?";
				Log.debug(getClass(),sql);
				stmt = conn.prepareStatement(sql);
				stmt.setString(1,key);
				stmt.setInt(2,Integer.parseInt(accountId));
				stmt.execute();
			}
			clearClusterTPICache();
			clearAccntKeyCache(null,accountName);
			retVal = true;
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(null,stmt, conn);
			AdminPersister.getInstance().resetUserCache();
	    }
		return retVal;
	}

	/**
	 * Delete a particular key from all trading partners in an account
	 */
		public boolean deleteKeyForAllTradingPartnersInAccount(String key, String accountName)
		{
			boolean retVal = false;
			Connection conn = null;
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try
	  		{
	    		String accountId = getAccountIdForAccountName(accountName);
				if(accountId != null && accountId.length() > 0)
				{
					conn = DBPool.getConnection();

					// Removes the key from every partner; the account-level row of the same key
					// remains.
					String sql = "DELETE FROM bg_trading_partners WHERE trading_partner IS NOT NULL AND trading_partner != '' AND field_key=? AND account_id=?";
					Log.debug(getClass(),sql);
					stmt = conn.prepareStatement(sql);
					stmt.setString(1,key);
					stmt.setInt(2,Integer.parseInt(accountId));
					stmt.execute();
				}
				clearClusterTPICache();
				retVal = true;
			}
			catch (Exception sqlEx) {
				Log.exception(getClass(), sqlEx);
				return retVal;
			}
			finally {
				closeDBObjects(rs,stmt, conn);
				AdminPersister.getInstance().resetUserCache();
	    }
			return retVal;
		}

	/**
	 * Delete a trading partner for a given account
	 */
	public boolean deleteTradingPartner(String partner, String accountName)
	{
		boolean retVal = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
	   		String accountId = getAccountIdForAccountName(accountName);
			if(accountId != null && accountId.length() > 0)
			{
				conn = DBPool.getConnection();
				// Deletes all rows of the partner, then its user links; the link delete runs even
				// when the account name did not resolve.
				String sql = "DELETE FROM bg_trading_partners WHERE TRADING_PARTNER=? AND account_id=?";
				Log.debug(getClass(),sql);
				stmt = conn.prepareStatement(sql);
				stmt.setString(1,partner);
				stmt.setInt(2,Integer.parseInt(accountId));
				stmt.execute();
			}
			clearClusterTPICache();
			deleteTPUserXref(partner,accountId);
			retVal = true;
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(rs,stmt, conn);
			AdminPersister.getInstance().resetUserCache();
	    }
		return retVal;
	}

	/**
	 * Get all of the distinct trading partner keys for an account name.
	 * A leftover TEMP_KEY is removed once other keys exist.
	 */
	public ArrayList getDistinctTradingPartnerKeysForAccountName(String accountName)
	{
		ArrayList retVal = new ArrayList();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "";
		try
		{
			conn = DBPool.getConnection();

			String accountId = getAccountIdForAccountName(accountName);
			// A null account id throws here and is caught below, giving an empty list.
			if(accountId.length() == 0) return retVal;

			// This query needs to NOT get rows with null trading partner string (meta-rows)
			sql = "SELECT distinct field_key FROM bg_trading_partners WHERE trading_partner IS NOT NULL AND trading_partner != '' AND account_id=? ORDER BY field_key";
			Log.debug(getClass(),sql);
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1,Integer.parseInt(accountId));
			rs = stmt.executeQuery();

			while(rs.next())
			{
				String key = rs.getString(1);
				retVal.add(key);

			}
			closeDBObjects(rs, null, null);

			// TEMP_KEY is removed only when it is not the sole key; ["A", "TEMP_KEY"] becomes
			// ["A"] and its rows are deleted, while ["TEMP_KEY"] alone is kept.
			if(retVal !=null && retVal.size()>1 && retVal.contains("TEMP_KEY") )
			{
				retVal.remove("TEMP_KEY");
				// Deletes every TEMP_KEY row of the account, for all partners and the
				// account-level row alike.
				sql =  "DELETE FROM bg_trading_partners where field_key='TEMP_KEY' and account_id=?";
				PreparedStatement stmt1 = conn.prepareStatement(sql);
				stmt1.setInt(1, Integer.parseInt(accountId));
				stmt1.executeUpdate();
			 }

		}
		catch (Exception sqlEx)
		{
			Log.error(getClass(), "SQL causing Exception: " + sql);
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(rs, stmt, conn);
	    	}
		return retVal;
	}



	/**
	 * Get all of the distinct keys for an account name and trading partner.
	 */
	public List<String> getAllDistinctAccountKeysForAccountName(String accountName, String tpName)
	{
		// Returns the distinct keys of the rows of tpName in the account, ordered by key;
		// account-level rows are not included.
		List<String> retVal = new ArrayList<String>();
		Connection conn = null;
     PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			conn = DBPool.getConnection();

			String accountId = getAccountIdForAccountName(accountName);
			if(accountId.length() == 0) return retVal;

			String sql = "SELECT distinct field_key FROM bg_trading_partners WHERE account_id=? and trading_partner=? order by field_key";
			Log.debug(getClass(),sql);
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1,Integer.parseInt(accountId));
			stmt.setString(2,tpName);
			rs = stmt.executeQuery();

			while(rs.next())
			{
				String key = rs.getString(1);
				retVal.add(key);
			}
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(rs, stmt, conn);
    	}
		return retVal;
	}


	/**
	 * Get all of the distinct account level keys for an account name.
	 */
	public ArrayList getDistinctAccountKeysForAccountName(String accountName)
	{
		ArrayList retVal = new ArrayList();
		Connection conn = null;
        PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			conn = DBPool.getConnection();

			String accountId = getAccountIdForAccountName(accountName);
			if(accountId.length() == 0) return retVal;

		    // only rows with no trading partner (meta-rows)
			String sql = "SELECT distinct field_key FROM bg_trading_partners WHERE (trading_partner is null OR length(trading_partner) = 0) AND account_id=? ORDER BY field_key";
			Log.debug(getClass(),sql);
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1,Integer.parseInt(accountId));
			rs = stmt.executeQuery();

			while(rs.next())
			{
				String key = rs.getString(1);
				retVal.add(key);
			}
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(rs, stmt, conn);
    	}
		return retVal;
	}

	/**
	 * Delete all of the user cross references of a trading partner
	 */
	public boolean deleteTPUserXref(String partner, String accountId)
	{
		boolean retVal = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			conn = DBPool.getConnection();
			// Removes every user link of the partner in the account.
			String sql = "DELETE FROM bg_tp_user_xref WHERE TRADING_PARTNER=? AND account_id=?";
			Log.debug(getClass(),sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1,partner);
			stmt.setInt(2,Integer.parseInt(accountId));
			stmt.execute();
			retVal = true;
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(rs,stmt, conn);
			AdminPersister.getInstance().resetUserCache();
		}
		return retVal;
}


	private void insertTPUserXref(PreparedStatement stmt,String accountId,String tp,String userid)
	{
		// The stmt parameter is replaced at once, so callers' statements are never used. An
		// existing link for the same account, user and (when tp is not blank) partner means
		// nothing is inserted. A blank tp creates a link for the whole account without a partner.
		// userid must parse as an int; an empty id, as getUserIdForUserName returns for an unknown
		// user, fails, the error is logged, and nothing is inserted.
		Connection conn = null;
		ResultSet rs = null;
		stmt = null;
		try
		{
			int count = 0;
			StringBuilder preSql = new StringBuilder("SELECT COUNT(ACCOUNT_ID) AS BGCOUNT FROM bg_tp_user_xref WHERE ACCOUNT_ID = ?");
			if(StringUtils.isNotBlank(tp)) {
				preSql.append(" AND TRADING_PARTNER = ?");
			}
			preSql.append(" AND USER_ID = ?");
			Log.debug(getClass(), preSql);
			conn = DBPool.getConnection();
			stmt = conn.prepareStatement(preSql.toString());
			stmt.setInt(1,Integer.parseInt(accountId));

			if(StringUtils.isNotBlank(tp)) {
				stmt.setString(2,tp.trim());
				stmt.setInt(3,Integer.parseInt(userid));
			}else {
				stmt.setInt(2,Integer.parseInt(userid));
			}

			rs = stmt.executeQuery();
			// COUNT returns one row, so count is 0 only when no link exists.
			if (null != rs && rs.next()) {
				count = rs.getInt("BGCOUNT");
			}
			if (count < 1) {
				String sql = null;
				if(StringUtils.isNotBlank(tp)) {
					sql   = "INSERT INTO bg_tp_user_xref (ACCOUNT_ID,TRADING_PARTNER,USER_ID) values (?,?,?)";
				}else {
					sql   = "INSERT INTO bg_tp_user_xref (ACCOUNT_ID,USER_ID) values (?,?)";
				}
					Log.debug(getClass(),sql);
					stmt = conn.prepareStatement(sql);
					stmt.setInt(1,Integer.parseInt(accountId));
					if(StringUtils.isNotBlank(tp)) {
						stmt.setString(2,tp);
						stmt.setInt(3,Integer.parseInt(userid));
					}else {
						stmt.setInt(2,Integer.parseInt(userid));
					}
					stmt.executeUpdate();
			}
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return;
		}
		finally {
			closeDBObjects(rs,stmt, conn);
			AdminPersister.getInstance().resetUserCache();
		}
	}

	/**
	 * Rename the trading partner in the user cross references
	 */
	public boolean updateTPUserXref(String newPartner,String oldPartner, String accountId)
	{
	   boolean retVal = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		try
        {
			conn = DBPool.getConnection();
			// Renames the partner in the user links; renameTradingPartner calls it after renaming
			// the rows.
			String sql = "UPDATE bg_tp_user_xref SET TRADING_PARTNER=? WHERE TRADING_PARTNER=? AND account_id=?";
			Log.debug(getClass(),sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1,newPartner);
			stmt.setString(2,oldPartner);
			stmt.setInt(3,Integer.parseInt(accountId));
			stmt.execute();

			retVal = true;
        	}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return retVal;
            }
		finally {
			closeDBObjects(null,stmt, conn);
			AdminPersister.getInstance().resetUserCache();
            }
		return retVal;
	}


	/**
	 * Get the user Id for a given user name
	 */
	public String getUserIdForUserName(String userName)
	{
		// Returns "" when no user has the name and "0" when the query fails, so callers cannot
		// tell an unknown user from a failed query by a null check.
		Connection conn = null;
        PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			conn = DBPool.getConnection();
			String sql = "SELECT id from bg_portal_user where username=?";
			Log.debug(getClass(),sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1,userName);
			rs   = stmt.executeQuery();
			String userId = "";
			if(rs.next())
			{
				userId = rs.getString(1);
			}
			return userId;
        }
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return "0";
        }
        finally
		{
			closeDBObjects(rs,stmt, conn);
		}
}


	/**
	 * Gets all of the Trading Partner information for a particular user
	 */
public ArrayList getTradingPartnerListForUserName(String userName) {
		// An unknown user gives "", which matches no portal user ID.
		String userid = getUserIdForUserName(userName);
		return getTradingPartnerListForUserId(userid);

}

	/**
	 * Gets all of the Trading Partner information for a particular user
	 */
	public ArrayList getTradingPartnerListForUserId(String userid)
	{
		// Returns every field row of every partner linked to the user, across all accounts not
		// marked DELETED, each with its account name. Links without a partner match no row,
		// because the join compares TRADING_PARTNER for equality.
		ArrayList<TradingPartnerInfo> tradingPartnerList = new ArrayList<TradingPartnerInfo>();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
		{
		    conn = DBPool.getConnection();

		    StringBuilder sb = new StringBuilder();

		    sb.append("SELECT bg_trading_partners.ID, bg_accounts.ACCOUNT_NAME,bg_trading_partners.TRADING_PARTNER, bg_trading_partners.ACCOUNT_ID, bg_trading_partners.FIELD_KEY, bg_trading_partners.FIELD_VALUE,bg_trading_partners.SEARCHABLE ");
		    sb.append("from bg_trading_partners, bg_tp_user_xref, bg_portal_user,bg_accounts");
		    sb.append( " WHERE bg_portal_user.ID = ?");
		    sb.append(" AND bg_trading_partners.TRADING_PARTNER = bg_tp_user_xref.TRADING_PARTNER ");
		    sb.append(" AND bg_trading_partners.ACCOUNT_ID = bg_tp_user_xref.ACCOUNT_ID ");
		    sb.append(" AND bg_portal_user.ID = bg_tp_user_xref.USER_ID");
		    sb.append(" AND bg_accounts.ACCOUNT_ID = bg_trading_partners.account_id");
		    sb.append(" AND bg_accounts.account_status <> 'DELETED'");

		    String query = sb.toString();
		    Log.debug(getClass(), query);

		    stmt = conn.prepareStatement(query);
		    stmt.setString(1, userid);
		    rs = stmt.executeQuery();

		    while(rs.next())
			{
               TradingPartnerInfo tpi = new TradingPartnerInfo();
               tpi.setAccountFieldId(rs.getString("ID"));
	       	   tpi.setTradingPartnerId(rs.getString("TRADING_PARTNER"));
			   tpi.setAccountId(rs.getString("ACCOUNT_ID"));
			   tpi.setAccountName(rs.getString("ACCOUNT_NAME"));
			   tpi.setFieldKey(rs.getString("FIELD_KEY"));
			   tpi.setFieldValue(rs.getString("FIELD_VALUE"));
			   tpi.setSearchable(rs.getString("SEARCHABLE"));

			   tradingPartnerList.add(tpi);
		    }
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return tradingPartnerList;
	    }
		finally {
			closeDBObjects(rs,stmt, conn);
	    }
	    return tradingPartnerList;
	}

	/**
	 * Gets all of the Trading Partner information for a particular user for an account Id
	 */
	public ArrayList getTradingPartnerListForUserName(String accountid,String userName)
	{
		String userid = getUserIdForUserName(userName);

		return getTradingPartnerListForUserId(accountid, userid);
	}

	/**
	 * Gets all of the Trading Partner information for a particular user for an account Id
	 */
	public ArrayList getTradingPartnerListForUserId(String accountid, String userid)
	{
		// Same as the one-argument form, limited to one account; the account status is not checked
		// here.
		ArrayList<TradingPartnerInfo> tradingPartnerList = new ArrayList<TradingPartnerInfo>();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
		{
		    conn = DBPool.getConnection();

		    StringBuilder sb = new StringBuilder();

		    sb.append("SELECT bg_trading_partners.ID, bg_trading_partners.TRADING_PARTNER, bg_trading_partners.ACCOUNT_ID, bg_trading_partners.FIELD_KEY, bg_trading_partners.FIELD_VALUE,bg_trading_partners.SEARCHABLE ");
			sb.append("from bg_trading_partners, bg_tp_user_xref, bg_portal_user");
		    sb.append(" WHERE bg_portal_user.ID = ?");
		    sb.append(" AND bg_trading_partners.ACCOUNT_ID = ?");
		    sb.append(" AND bg_trading_partners.TRADING_PARTNER = bg_tp_user_xref.TRADING_PARTNER ");
		    sb.append(" AND bg_trading_partners.ACCOUNT_ID = bg_tp_user_xref.ACCOUNT_ID ");
		    sb.append(" AND bg_portal_user.ID = bg_tp_user_xref.USER_ID");

		    String query = sb.toString();

		    Log.debug(getClass(),query);
		    stmt = conn.prepareStatement(query);
		    stmt.setString(1, userid);
		    stmt.setString(2, accountid);
		    rs = stmt.executeQuery();

		    while(rs.next())
			{
               TradingPartnerInfo tpi = new TradingPartnerInfo();
               tpi.setAccountFieldId(rs.getString("ID"));
	       	   tpi.setTradingPartnerId(rs.getString("TRADING_PARTNER"));
			   tpi.setAccountId(rs.getString("ACCOUNT_ID"));
			   tpi.setFieldKey(rs.getString("FIELD_KEY"));
			   tpi.setFieldValue(rs.getString("FIELD_VALUE"));
			   tpi.setSearchable(rs.getString("SEARCHABLE"));

			   tradingPartnerList.add(tpi);
		    }
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return tradingPartnerList;
	    }
		finally {
			closeDBObjects(rs,stmt, conn);
	    }
	    return tradingPartnerList;
	}




public boolean setDefaultTradingPartnerInfoForNewAccount( Account account)
{
	// The account admin's user name is used as the partner name and the admin's id as the user to
	// link. When the admin or its name or id is missing, both stay "", so any rows written are
	// stored with an empty partner, which the queries above treat as account-level, and no user is
	// linked. A missing account id gives "", and the call returns false.
	String accountMgrId = "";
	String accountMgrName = "";
	String accountId = "";
	if (account != null && account.getAccountAdminUser() != null &&
			account.getAccountAdminUser().getUserName() != null
			&&
			account.getAccountAdminUser().getId() != null
			) {
			accountMgrId = account.getAccountAdminUser().getId();
			accountMgrName = account.getAccountAdminUser().getUserName();
	}
	if (account != null  && account.getAccountId() != null )
		accountId = account.getAccountId();
	return setDefaultTradingPartnerInfo(accountId, accountMgrName, accountMgrId) ;
}
	/**
	 * Set the default trading partner information to the account if none exists
	 */
	public boolean setDefaultTradingPartnerInfo(String accountId,String tradingPartner,String userId)
	{
		// Acts only when the partner has no rows yet; the user link is made in either case.
		// Returns true when no exception was thrown.
		boolean retVal = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			conn = DBPool.getConnection();

			// The connection is already taken at this point; the early return still goes through
			// finally, which closes it.
			if(accountId == null || accountId.length() == 0) return retVal;

			int count = 0;
			String preSql = "select count(*) as COUNT from bg_trading_partners where ACCOUNT_ID =? AND TRADING_PARTNER =?";
			Log.debug(getClass(),preSql);
			stmt = conn.prepareStatement(preSql);
			stmt.setInt(1,Integer.parseInt(accountId));
			stmt.setString(2,tradingPartner);
			rs = stmt.executeQuery();
			if(rs.next())
				count = rs.getInt("COUNT");

       		closeDBObjects(rs,null, null);

			if(count < 1)
			{
				// get some values for the default keys.. if they have been customized by the user, then we
				// should start with those instead of defaulting to hard-coded values

				preSql = "SELECT DISTINCT bg_trading_partners.unique from bg_trading_partners WHERE field_key=? AND account_Id=? AND trading_partner<>?";
				String preSql2 = "SELECT DISTINCT searchable from bg_trading_partners WHERE field_key=? AND account_Id=? AND trading_partner<>?";

				String query = "SELECT KEY_NAME, SEARCHABLE, DEFAULT_VALUE from bg_trading_partner_default_keys";
				Log.debug(getClass(),query);
				rs = stmt.executeQuery(query);

				// For each default key, the value and searchable flag come from the default-key
				// table, TP_NAME's value is the partner name, and the searchable and unique flags
				// are copied from other partners' rows of the key when any exist.
				while (rs.next())
				{
					String key = rs.getString(1);
					String srch = rs.getString(2);
					String value = rs.getString(3);
					if ("TP_NAME".equals(key)) value = tradingPartner;

					// get current searchable flag for key if one exists
		             try(PreparedStatement stmt2 = conn.prepareStatement(preSql2))
		 	           {
						stmt2.setString(1,key);
						stmt2.setString(2,accountId);
						stmt2.setString(3,tradingPartner);
		 			try (ResultSet rs2 = stmt2.executeQuery())
		 				{

			 				if (rs2.next())
			 				{
			 					// A flag already used by other partners for this key replaces the
			 					// default table's value; a default of N becomes Y when other
			 					// partners use Y.
			 					srch =  rs2.getString("searchable");
			 				}
		 				}
		 	           }
					     catch (Exception ex) { Log.debug(getClass(), " setDefaultTradingPartnerInfo() searchable error: ", ex); }

					// get current unique flag for key if one exists
					String uniqueValue = "N";
		             // The unique flag starts as "N" and takes the value of other partners' rows
		             // of the key when present.
		             try(PreparedStatement stmt2 = conn.prepareStatement(preSql))
		 	           {
						stmt2.setString(1,key);
						stmt2.setString(2,accountId);
						stmt2.setString(3,tradingPartner);
		 			try (ResultSet rs2 = stmt2.executeQuery())
		 				{

			 				if (rs2.next())
			 				{
			 					uniqueValue =  rs2.getString("unique");
			 				}
		 				}
		 	           }
					     catch (Exception ex) { Log.debug(getClass(), " setDefaultTradingPartnerInfo() unique error: ", ex); }


					TradingPartnerInfo tpi = new TradingPartnerInfo();//insert is being done for each row
					// Null or empty values are stored as empty strings.
					tpi.setFieldKey(((key != null && key.length() >0) ? key :""));
					tpi.setSearchable(((srch != null && srch.length() >0) ? srch :""));
					tpi.setFieldValue(((value != null && value.length() >0) ? value :""));
					tpi.setAccountId(accountId);
					tpi.setTradingPartnerId(tradingPartner);
					tpi.setUnique(uniqueValue);

					// insertField opens its own connection and clears the partner cache for each
					// row.
					insertField(tpi);
				}
			}

			// Runs whether or not rows were inserted, so an existing partner still gets the user
			// link.
			if(userId !=null && userId.length() > 0)
			{
				insertTPUserXref(stmt,accountId,tradingPartner,userId);
			}

			retVal = true;
		}
		catch (Exception sqlEx)
		{
			Log.exception(getClass(), sqlEx);
			return retVal;
		}
		finally {
			closeDBObjects(rs,stmt, conn);
			AdminPersister.getInstance().resetUserCache();
      		}

		return retVal;
	}

	/**
	 * Update a selected trading partner with default values
	 */
	private void updateDefaultValues(PreparedStatement stmt,String accountId,String tp)
	{
		// For each default key, sets this partner's row to the default value, trimmed, together
		// with the searchable flag most used by the key in the account, or the default table's
		// flag when the key has no rows. Existing values of these keys are overwritten. The stmt
		// parameter only decides whether a connection is opened: the only caller passes null, and
		// a non-null stmt leaves conn null, so the prepareStatement call throws.
		ResultSet rs = null;
        Connection conn = null;

		try{

			if (stmt == null)
				conn = DBPool.getConnection();

			String query = "SELECT KEY_NAME, SEARCHABLE, DEFAULT_VALUE from bg_trading_partner_default_keys";
			Log.debug(getClass(),query);
			stmt = conn.prepareStatement(query);
			rs = stmt.executeQuery();

			while (rs.next())
			{
				String key = rs.getString(1);
				String srch = rs.getString(2);
				String value = rs.getString(3);
				if(value !=null)
					value = value.trim();

				try
				{
					// A failure for one key is swallowed, and the remaining keys are still
					// updated.
					String searchable = getExistingSearchableForTradingPartnerKey(accountId, key);
					if (searchable != null)
						srch=searchable;
					updateValueForSpecificTradingPartnerKey(key, value, tp, accountId, srch);
				}
				catch (Throwable e) {}
			}
			rs.close();
		}
		catch (Exception sqlEx) {
			Log.exception(getClass(), sqlEx);
			return ;
		}
      	finally {
			closeDBObjects(rs,stmt, conn);
	    }
	}

	public String getAccountInfoValueByKey(Account account, String key)
	{
		// Reads the cache only and never the database: null when the account is not cached, the
		// key is missing, or its entry is null.
		String value = null;
		try
		{
			if (account != null && account.getAccountId() != null && key != null)
			{
				// The outer map is a ConcurrentHashMap, so this get takes no outer lock; the inner
				// map's lock pairs with refreshAccountKeyCache.
				Map<String,TradingPartnerInfo> accountCache = accountKeyCache.get(account.getAccountId()) ;		   
				if (accountCache != null)
				{		   
						synchronized(accountCache)
						{
							if (accountCache.containsKey(key) && accountCache.get(key) != null)
								value =  accountCache.get(key).getFieldValue();
						}		   
				}
			}
		}
		catch (Exception ex)
		{
			Log.debug(getClass(), " getAccountInfoValueByKey() Error getting Account Info Value By Key=" + key + " for account=" + account + " ", ex);
		}
		return value;		
	}

	// Tpi cache is a singleton so this should not cause a problem
	public static synchronized Map getStaticTradingPartnerCache()
	{
		// Returns the live static map, not a copy, so a caller's changes go straight into the
		// cache.
		return tradingPartnerCache;
	}


	/**
	 * Get the user id linked to a trading partner of an account.
	 */
	public int getTPUserIdForAccount(String partner,String accountId)
	{
			// Returns the first linked user id for the partner, or 0 when there is no link or the
			// query fails.
			int retVal = 0;
			Connection conn = null;
	        PreparedStatement stmt = null;
			ResultSet rs = null;
			try
			{
				conn = DBPool.getConnection();
				String sql = "SELECT USER_ID FROM bg_tp_user_xref WHERE TRADING_PARTNER=? AND account_id=?";
				Log.debug(getClass(),sql);
				stmt = conn.prepareStatement(sql);
				stmt.setString(1,partner);
				stmt.setInt(2,Integer.parseInt(accountId));
				rs = stmt.executeQuery();
				if(rs.next())
					retVal = rs.getInt("USER_ID");
			}
			catch (Exception sqlEx) {
				Log.exception(getClass(), sqlEx);
				return retVal;
			}
			finally {
				closeDBObjects(rs,stmt, conn);
				AdminPersister.getInstance().resetUserCache();
	    	}
			return retVal;
	}


	/**
	 * Clear the account key cache of an account on the other cluster members
	 */
	private void clearAccntKeyCache(String accountId, String accountName)
	{
		// When an id is given, its account name is looked up first. The clear is forwarded to the
		// system bean only when the cluster has more than one member; the local accountKeyCache is
		// never changed here, and all errors are only logged.
		try
		{
			if(accountId != null)
				accountName = AdminPersister.getInstance().getAccountNameForAccountId(accountId);
			try
			{
				if (accountName != null && SystemManager.getCluster() != null &&
						SystemManager.getCluster().members() != null  &&
						SystemManager.getCluster().members().size() > 1)
				{
					ISystem sysBean = SystemManager.getSystem();
					sysBean.clearAccntKeyCache(accountName);
				}
			}
			catch (Exception e) {
				Log.error(getClass(), e.getMessage(), e);
			}
		}
		catch (Exception e)
		{
			Log.exception(getClass(), e);
		}
	}


}

/*
 * Holds one account field, a key and value owned by a trading partner, with searchable and unique
 * flags kept as "Y" or "N" strings, and can also act as a holder for other TradingPartnerInfo
 * entries keyed by field key. The child map is created on first use by getTradingPartnerInfoMap;
 * getValueByKey, isTradingPartnerGivenValue and getTradingPartnerInfoList read it without creating
 * it. When this object has no partner id of its own, getTradingPartnerId takes it from one of the
 * children.
 */
package com.norsalor.bridgegate.accountMgt;

import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.StringFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/************************************************
 * Class which stores trading partner information.
 ***********************************************/

public class TradingPartnerInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String accountFieldId;
	private String	accountId;
	/**
	 * Kept as a string; isSearchable treats only an exact "Y" as true, and the default "N" applies
	 * when the no-argument constructor is used.
	 */
	private String  searchable = "N" ;
// This flag denotes the field as always being unique.
	private String unique = "N" ;
	private String  fieldKey;
	private String  fieldValue;
	private String	tradingPartnerId;
	private String 	accountName;
	/**
	 * Children keyed by their field key; null until first accessed through
	 * getTradingPartnerInfoMap.
	 */
	private Map<String,TradingPartnerInfo> tradingPartnerInfoMap;
	/**
	 * Starts at 1 and changes only through its setter; nothing else in this class reads it.
	 */
	private int numberOfTPThatMatchLookup	= 1 ;
	
	/** 
	 * Constructor for tradingPartnerInfo
	 * 
	 * @param accountId  -  id of account for which the tp info belongs.
	 * @param key  -  String denoting field keyName.
	 * @param value  -  String denoting field value. The field value for field keyName.
	 * @param tradingPartnerId  -  tp ID. The trading Partner which owns this field value.
	 * @param searchable  -  Flag telling us whether this field value is searchable.
	 * @param unique  -  Flag telling us whether this field is unique.
	 */
	public TradingPartnerInfo(String accountId, String key,String value, String tradingPartnerId, 
													boolean searchable, boolean unique) {
		setAccountId(accountId);
		setFieldKey(key);
		setFieldValue(value);
		setTradingPartnerId(tradingPartnerId);
		setSearchable( searchable == true ? "Y" : "N" );
		setUnique( unique == true ? "Y" : "N" );
	}
	
	/**
	 * Same as the six-argument constructor with unique fixed to "N".
	 */
	public TradingPartnerInfo(String accountId, String key,String value, String tradingPartnerId, 
													boolean searchable)	{
		setAccountId(accountId);
		setFieldKey(key);
		setFieldValue(value);
		setTradingPartnerId(tradingPartnerId);
		setSearchable( searchable == true ? "Y" : "N" );
		setUnique( "N" );
	}

	/**
	 * Leaves all string fields null except searchable and unique, which keep their "N" defaults.
	 */
	public TradingPartnerInfo()	{
	}
	
	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String string) {
		accountName = StringFactory.newString(string);
	}
	
	public String getAccountId()
	{
		return accountId;
	}
	
	public String getSearchable() {
		return searchable;
	}

	public void setSearchable(String string) {
		searchable = StringFactory.newString(string);
	}

	public boolean isSearchable() {
		return "Y".equals(searchable);
	}
	
	public int getNumberOfTPThatMatchLookup() {
		return numberOfTPThatMatchLookup;
	}

	
	public void setNumberOfTPThatMatchLookup( int inInt ) {
		numberOfTPThatMatchLookup = inInt ;
	}
	
	public String getUnique() {
		return unique;
	}

	public void setUnique(String string) {
		unique = StringFactory.newString(string);
	}
	
	public boolean isUnique() {
		return "Y".equals(unique);
	}	

	public String getFieldKey() {
		return fieldKey;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public String getTradingPartnerId() {
		// Falls back to the first child the map's iterator returns; with children from different
		// partners the one chosen is not fixed, since ConcurrentHashMap has no defined order. A
		// child that also lacks an id repeats this lookup on its own children.
		if( tradingPartnerId == null && tradingPartnerInfoMap != null && tradingPartnerInfoMap.size() > 0 ) {
			TradingPartnerInfo tpi = tradingPartnerInfoMap.values().iterator().next() ;
			if( tpi !=null )
				return tpi.getTradingPartnerId();
		}
		return tradingPartnerId;
	}

	public void setAccountId(String string) {
		accountId = StringFactory.newString(string);
	}

	public void setFieldKey(String string) {
		fieldKey = StringFactory.newString(string);
	}
	
	public void setFieldValue(String string) {
		fieldValue = StringFactory.newString(string);
	}

	public void setTradingPartnerId(String string) {
		tradingPartnerId = StringFactory.newString(string);
	}
	
	public String getAccountFieldId() {
		return accountFieldId;
	}

	public void setAccountFieldId(String string) {
		accountFieldId = StringFactory.newString(string);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder( LocalizedText.getLocalizedString("TRADING_PARTNER_INFO") ) ;
		return sb.append("(")
				.append( accountId )
				.append(", ")
				.append( fieldKey )
				.append(", ")
				.append( fieldValue )
				.append(")")
				.toString() ;
	}

	public void addTradingPartnerInfo( TradingPartnerInfo inTPI ) {
		// Entries are keyed by field key, so a second entry with the same key replaces the first;
		// a null key throws NullPointerException because ConcurrentHashMap rejects null keys.
		getTradingPartnerInfoMap().put(inTPI.getFieldKey(), inTPI);
	}

	public ArrayList<TradingPartnerInfo> getTradingPartnerInfoList( ) {
		// Returns a new list each time, so changes to it do not reach the map; with no map yet the
		// list is empty and no map is created.
		ArrayList<TradingPartnerInfo> newList = new ArrayList<TradingPartnerInfo>() ;
		if( tradingPartnerInfoMap != null )
			newList.addAll( getTradingPartnerInfoMap().values() ) ;
		return newList ;
	}
	
	public void setTradingPartnerInfoList( ArrayList<TradingPartnerInfo> anInfoList ) {
		// Replaces all children with the list's entries; when two share a field key the later one
		// in the list wins. The list must not be null.
		getTradingPartnerInfoMap().clear();
		Iterator<TradingPartnerInfo> iterator = anInfoList.iterator();

		while( iterator.hasNext() ) {
			TradingPartnerInfo tpi = iterator.next() ;
			getTradingPartnerInfoMap().put(tpi.getFieldKey(), tpi);
		}	
	}

	public String getValueByKey( String fieldKey )	{
		String retVal = null ;
		// The null check on fieldKey matters because ConcurrentHashMap.get throws on a null key; a
		// missing key or no map gives null.
		if(( fieldKey != null ) && (tradingPartnerInfoMap != null)) {
			TradingPartnerInfo tpi = getTradingPartnerInfoMap().get( fieldKey);
			if( tpi != null )
				retVal = tpi.getFieldValue();
		}
		return retVal;
	}
	
	public boolean isTradingPartnerGivenValue( String inString ) {
		boolean retBool = false ;
		if((tradingPartnerInfoMap == null ))
			return retBool ;

		Iterator<TradingPartnerInfo> it = getTradingPartnerInfoMap().values().iterator();
		while( it.hasNext() ) {
			TradingPartnerInfo tpi = it.next() ;
			// Children not marked searchable are skipped even if their value matches; the scan
			// stops at the first match.
			if( tpi.isSearchable() && tpi.getFieldValue().equals(inString) ) {
				retBool = true ;
				break ;
			}
		}
		return retBool ;
	}

	public Map<String,TradingPartnerInfo> getTradingPartnerInfoMap() {
		// Created lazily so instances that never hold children carry no map.
		if( tradingPartnerInfoMap == null )
			tradingPartnerInfoMap = new ConcurrentHashMap<String,TradingPartnerInfo>() ;
		return tradingPartnerInfoMap ;
	}
}

/*
 * Holds one firewall rule as a serializable value: the address or range it matches, its port,
 * protocol, tag, description, timestamp, id and who last changed it. Text fields start as empty
 * strings, while id and both modifier fields start as null.
 */
package com.norsalor.bridgegate.firewall;

import java.io.Serializable;
import java.sql.Timestamp;

public class FirewallRule implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String port = "";	
	private String ipaddress = "";
	private String protocol = "";	
	private String tag = "";	
	private String description = "";	
	private Timestamp bgTimestamp = null;
	private String id;
	private String lastModifiedBy;
	private String lastModifiedByStr;

	public FirewallRule() {
		
	}
	
	/**
	 * Arguments arrive as address, port, protocol, description, tag, timestamp, id and modifier.
	 * Because description comes before tag and both are strings, swapping them at a call site
	 * still compiles. lastModifiedByStr is left unset.
	 */
	public  FirewallRule(String _ipaddress, String _port, String _protocol, 
			String _description, String _tag, Timestamp _bgTimestamp, String _id, String _lastModifiedBy) {
		setIpaddress(_ipaddress);
		setProtocol(_protocol);
		setDescription(_description);
		setPort(_port);
		setTag(_tag);
		setBgTimestamp(_bgTimestamp);
		setId(_id);
		setLastModifiedBy(_lastModifiedBy);
	}
	
	public String getPort() {
		return port;
	}
	public String getIpaddress() {
		return ipaddress;
	}
	public String getProtocol() {
		return protocol;
	}
	public String getDescription() {
		return description;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setPort(String port) {
		this.port = port;
	}
	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Timestamp getBgTimestamp() {
		return bgTimestamp;
	}

	public void setBgTimestamp(Timestamp bgTimestamp) {
		this.bgTimestamp = bgTimestamp;
	}
	
	/**
	 * Leaves out tag, id and both modifier fields, and a null field prints as "null".
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		try{
			sb.append(" ipaddress=");
			sb.append(ipaddress);
			sb.append(" protocol=");
			sb.append(protocol);
			sb.append(" port=");
			sb.append(port);
			sb.append(" description=");
			sb.append(description);
			sb.append(" bgTimestamp=");
			sb.append(bgTimestamp);
		}catch(Exception e){
		}
		return sb.toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String _id) {
		this.id = _id;
	}

	/**
	 * Replaces a null modifier with an empty string and stores it, so this getter never returns
	 * null even after setLastModifiedBy(null).
	 */
	public String getLastModifiedBy() {
		if (lastModifiedBy == null){
			lastModifiedBy = "";
		}
		return lastModifiedBy;
	}

	public void setLastModifiedBy(String _lastModifiedBy) {
		this.lastModifiedBy = _lastModifiedBy;
	}

	/**
	 * Unlike getLastModifiedBy, this returns null when the value was never set.
	 */
	public String getLastModifiedByStr() {
		return lastModifiedByStr;
	}

	public void setLastModifiedByStr(String _lastModifiedByStr) {
		this.lastModifiedByStr = _lastModifiedByStr;
	}
}

/*
 * Serializable record of an API token with its name, token string, source IP, creator, creation
 * and last-use times, status and a history list. isNull treats an instance with a negative id and
 * a blank name and token as empty. isValid also requires an ACTIVE status, and toString prints a
 * comma-separated subset of the fields.
 */
package com.norsalor.bridgegate.auth;

import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.compress.utils.Lists;

public class APIToken implements Serializable {
	private static final long serialVersionUID = -5643448937817128434L;
	/**
	 * Negative default marks an unsaved instance: new APIToken() has id -999 with a null name and
	 * token, so isNull returns true and isValid false.
	 */
	private int id = -999;
	private String name;
	private String token;
	private String ip;
	private String created_by;
	private Timestamp date;
	private Timestamp lastUsed;
	private String status;
	/**
	 * Starts as an empty list; the constructors never fill it, so history is only added through
	 * setTokenHist or the returned list.
	 */
	private List<APITokenHistory> tokenHist = Lists.newArrayList();

	public APIToken() {
	}

	/**
	 * Leaves lastUsed unset and tokenHist empty.
	 */
	public APIToken(int _id, String _createdBy, String _ip, String _name, String _token, Timestamp _date,
			String _status) {
		setId(_id);
		setCreated_by(_createdBy);
		setIp(_ip);
		setName(_name);
		setToken(_token);
		setDate(_date);
		setStatus(_status);
	}

	public String getCreated_by() {
		return created_by;
	}

	public void setCreated_by(String created_by) {
		this.created_by = created_by;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Timestamp getDate() {
		return date;
	}

	public void setDate(Timestamp date) {
		this.date = date;
	}

	public Timestamp getLastUsed() {
		return lastUsed;
	}

	public void setLastUsed(Timestamp lastUsed) {
		this.lastUsed = lastUsed;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<APITokenHistory> getTokenHist() {
		return tokenHist;
	}

	public void setTokenHist(List<APITokenHistory> tokenHist) {
		this.tokenHist = tokenHist;
	}

	/**
	 * All three conditions must hold: an instance with id -999 but a non-empty name is not null.
	 * If a check throws, the error is logged at debug level and false is returned.
	 */
	public boolean isNull() {
		boolean isNull = false;
		try {
			// check null
			if (this.getId() < 0 && (this.getName() == null || this.getName().isEmpty())
					&& (this.getToken() == null || this.getToken().isEmpty())) {
				isNull = true;
			}
		} catch (Exception ex) {
			Log.debug(this.getClass(), () -> " isNull() error:" + ex.getMessage());
		}
		return isNull;
	}

	/**
	 * Status is compared ignoring case, so "active" counts, while a null status fails the check.
	 * Any exception is logged at debug level and yields false.
	 */
	public boolean isValid() {
		boolean isValid = false;
		try {
			if (!this.isNull()) {
				if ("ACTIVE".equalsIgnoreCase(this.getStatus())) {
					isValid = true;
				}
			}
		} catch (Exception ex) {
			Log.debug(this.getClass(), () -> " isValid() error:" + ex.getMessage());
		}
		return isValid;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("APIToken:");
		try {
			sb.append(String.valueOf(this.getId()));
			sb.append(",");
			sb.append(String.valueOf(this.getName()));
			sb.append(",");
			sb.append(String.valueOf(this.getToken()));
			sb.append(",");
			sb.append(String.valueOf(this.getIp()));
			sb.append(",");
			sb.append(String.valueOf(this.getCreated_by()));
			sb.append(",");
			sb.append(String.valueOf(this.getDate()));
		} catch (Exception ex) {
			Log.debug(this.getClass(), () -> " toString() error:" + ex.getMessage());
		}
		return sb.toString();
	}

}

/*
 * Holds one revision of a stored file: its path, content, last editing user, revision ids, group
 * id, comment and last-modified timestamp. Each constructor fills a different subset of these, and
 * only the one taking a timestamp and comment also derives the display string lastModifiedDate.
 * The other fields stay mutable through setters, and relatedGroup lets one revision carry a list
 * of other revisions.
 */
package com.norsalor.oam;

import com.norsalor.bridgegate.util.TextUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Template {
	String path;
	String data;
	String lastModifiedUser;
	String revisionId;
	String localRevisionId;
	String lastModifiedDate;
	/**
	 * Defaults to the empty string for the constructors that take no comment; the others may still
	 * store null, which getComment turns back into "".
	 */
	String comment="";
	long groupId;
	Timestamp lastModifiedTS;

	/**
	 * Starts as an empty list, but addRelatedGroup swaps in the caller's list object itself rather
	 * than copying into it, so later changes to that list show here.
	 */
	ArrayList<Template> relatedGroup= new ArrayList<Template>();
	
	public Template(String path, String data, String lastModifiedUser, String revisionId) {
		this.path=path;
		this.data=data;
		this.lastModifiedUser=lastModifiedUser;
		this.revisionId=revisionId;
	}

	public Template(String path, String data, String lastModifiedUser, String revisionId,String localRevisionId,long groupId, String comment) {
		this.path=path;
		this.data=data;
		this.lastModifiedUser=lastModifiedUser;
		this.revisionId=revisionId;
		this.localRevisionId=localRevisionId;
		this.groupId=groupId;
		this.comment=comment;
	}

	public Template(String path, String data, String lastModifiedUser, String revisionId,String localRevisionId,long groupId, Timestamp lastModifiedTS, String comment) {
		this.path=path;
		this.data=data;
		this.lastModifiedUser=lastModifiedUser;
		this.revisionId=revisionId;
		this.localRevisionId=localRevisionId;
		this.groupId=groupId;
		this.lastModifiedTS=lastModifiedTS;
		// With no timestamp, lastModifiedDate stays null. Otherwise the pattern gives an
		// abbreviated month, two-digit day, four-digit year and 12-hour time followed by the AM/PM
		// marker; if formatting throws, Timestamp.toString is stored instead.
		if ( lastModifiedTS != null ) {
			try {
				SimpleDateFormat updateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mma");
				this.lastModifiedDate=updateFormat.format(lastModifiedTS); 
			} catch (Exception e) {
				this.lastModifiedDate = lastModifiedTS.toString();
			}
		}
		this.comment=comment;
	}

	/**
	 * Leaves localRevisionId and lastModifiedDate null and comment at its "" default, even though
	 * a timestamp is given.
	 */
	public Template(String path, String data, String lastModifiedUser, String revisionId,long groupId, Timestamp lastModifiedTS) {
		this.path=path;
		this.data=data;
		this.groupId=groupId;
		this.lastModifiedUser=lastModifiedUser;
		this.revisionId=revisionId;
		this.lastModifiedTS=lastModifiedTS;
	}

	public void addRelatedGroup(ArrayList<Template> grp) {
		relatedGroup=grp;
	}
	
	public ArrayList<Template> getRelatedGroup() {
		return relatedGroup;
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getData() {
		return data;
	}
	
	/**
	 * Asks TextUtil to turn each CRLF pair into a literal backslash-n and then each double quote
	 * into backslash-quote, so the text can sit inside a double-quoted string; a lone LF is not
	 * rewritten.
	 */
	public String getDataForDiff() {
		String dataDiff=TextUtil.replaceString(data, "\r\n", "\\n");
		return TextUtil.replaceString(dataDiff, "\"", "\\\"");
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getLastModifiedUser() {
		return lastModifiedUser;
	}

	public Timestamp getlastModifiedTS() {
		return lastModifiedTS;
	}

	public void setLastModifiedUser(String lastModifiedUser) {
		this.lastModifiedUser = lastModifiedUser;
	}

	public String getRevisionId() {
		return revisionId;
	}

	public void setRevisionId(String revisionId) {
		this.revisionId = revisionId;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getLocalRevisionId() {
		return localRevisionId;
	}

	public void setLocalRevisionId(String localRevisionId) {
		this.localRevisionId = localRevisionId;
	}

	public String getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public String getComment() {
		return comment==null?"":comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}

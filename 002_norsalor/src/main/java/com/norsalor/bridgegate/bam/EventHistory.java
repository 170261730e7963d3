/*
 * Holds one event-history record for a monitoring rule: ids, event and resolution timestamps,
 * status and resolution fields, rule settings, and a list of transaction link ids. Most members
 * are plain getters and setters over these fields. The transaction ids are stored as a list, set
 * from and read back as a comma-joined string, and rendered as HTML anchors with escaped ids.
 * getRuleDescription appends those anchors after a "<br>", and getRuleDescriptionForTD cuts that
 * combined text to 200 characters without leaving a partial anchor. getWf_err_type_disp turns
 * tildes into spaces and writes the result back to the field.
 */
package com.norsalor.bridgegate.bam;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Optional;

public class EventHistory {
	private int id;
	private int rule_id;
	private int rule_group_id;
	private Timestamp origEventTime;
	private Timestamp eventTime;
	private String original_status;
	private String status;
	private String resolution_notes;
	private String resolved_by;
	private Timestamp resolved_timestamp;
	private int event_count;
	private String action;
	private String ruleDescription;
	private String ruleDetails;
	private String ruleIcon;
	private String ruleName;
	private String ruleSLAAlertInterval;
	private String ruleSLAWarnInterval;
	private String ruleType;
	private String wf_err_type;
	private String ruleMonitorAccount;
	private String ruleMonitorWfGroup;
	private String ruleMonitorWorkflow;
	private String ruleEmail;
	private String rulePdc;
	private String as2_id;
	private String subject;
	private String cronExpr;
	private boolean recurrence;
	/**
	 * Starts empty. setTransactionLinks replaces the whole list, and getTransactionLinkArray hands
	 * out this same list object, so a caller's changes to it show up in every rendering below.
	 */
	private ArrayList<String> transLinkIds = new ArrayList<String>(1);

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRule_id() {
		return rule_id;
	}

	public void setRule_id(int rule_id) {
		this.rule_id = rule_id;
	}

	public Timestamp getOrigEventTime() {
		return this.origEventTime;
	}

	public void setOrigEventTime(Timestamp _origEventTime) {
            this.origEventTime = _origEventTime;
	}

	public Timestamp getEventTime() {
		return eventTime;
	}

	public void setEventTime(Timestamp eventTime) {
		this.eventTime = eventTime;
	}
	
	public void setDetails(String dt) {
		this.ruleDetails = dt;
	}
	
	public String getDetails()
	{
		// Unlike the other string getters, this one never returns null; a null ruleDetails comes
		// back as an empty string.
		return Optional.ofNullable(this.ruleDetails).orElse("");
	}

	public String getOriginal_status() {
		return original_status;
	}

	public void setOriginal_status(String original_status) {
		this.original_status = original_status;
	}

	public String getStatus() {
		return status;
	}
	
	/**
	 * Joins the ids with commas and no trailing separator, e.g. ["A","B"] gives "A,B"; an empty
	 * list gives "".
	 */
	public String getTransactionLinks() {
	    StringBuilder sb = new StringBuilder();
	    Iterator<String> itr = transLinkIds.iterator();
	    while(itr.hasNext()) {
	        if(sb.length() > 0)
	            sb.append(",");
	        sb.append(itr.next());
	    }
	    return sb.toString();
	}

	/**
	 * String.split drops trailing empty pieces, so "A,,B," becomes ["A","","B"], while "" becomes
	 * one empty id. A null argument throws NullPointerException before the old list is replaced.
	 */
	public void setTransactionLinks(String s) {
	    String [] sp = s.split(",");
	    transLinkIds = new ArrayList<String>();
	    for(int i = 0; i < sp.length; i++) 
	        transLinkIds.add(sp[i]);
	}
	
	public ArrayList<String> getTransactionLinkArray() {
	    return transLinkIds;
	}
	
	/**
	 * Each id is escaped once and used both in the query string and as the link text. Every anchor
	 * ends with the five characters "</a> ", which getRuleDescriptionForTD searches for when
	 * cutting.
	 */
	public String getTransactionLinkHTML() {
	    StringBuilder transLink = new StringBuilder();
	    if(transLinkIds != null) {
	        Iterator<String> itr = transLinkIds.iterator();
	        while(itr.hasNext()) {
	            String id = itr.next();
	            String encodedId = escapeHtml(id);
	            transLink.append("<a href=\"/bridgegate/ops/txn/dtl/view?TRANS_ID=");
	            transLink.append(encodedId);
	            transLink.append("\">");
	            transLink.append(encodedId);
	            transLink.append("</a> ");
	        }
	    }
	    return transLink.toString();
	}

	private static String escapeHtml(String s) {
	    // String.valueOf turns a null id into the text "null" rather than failing. Only the five
	    // listed characters are replaced; all others are copied unchanged.
	    String in = String.valueOf(s);
	    StringBuilder out = new StringBuilder(in.length());
	    for (int i = 0; i < in.length(); i++) {
	        char c = in.charAt(i);
	        switch (c) {
	            case '<': out.append("&lt;"); break;
	            case '>': out.append("&gt;"); break;
	            case '&': out.append("&amp;"); break;
	            case '"': out.append("&quot;"); break;
	            case '\'': out.append("&#39;"); break;
	            default: out.append(c);
	        }
	    }
	    return out.toString();
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getResolution_notes() {
		return resolution_notes;
	}

	public void setResolution_notes(String resolution_notes) {
		this.resolution_notes = resolution_notes;
	}

	public String getResolved_by() {
		return resolved_by;
	}

	public void setResolved_by(String resolved_by) {
		this.resolved_by = resolved_by;
	}

	public Timestamp getResolved_timestamp() {
		return resolved_timestamp;
	}

	public void setResolved_timestamp(Timestamp resolved_timestamp) {
		this.resolved_timestamp = resolved_timestamp;
	}

	public int getRule_group_id() {
		return rule_group_id;
	}

	public void setRule_group_id(int rule_group_id) {
		this.rule_group_id = rule_group_id;
	}

	public int getEvent_count() {
		return event_count;
	}

	public void setEvent_count(int event_count) {
		this.event_count = event_count;
	}

	public String getAction() {
		return action;
	}

	public String getRuleDescription() {
	    // The break and anchors are added only when at least one id is present. With links and a
	    // null description, string concatenation yields "null<br>" followed by the anchors.
	    if(transLinkIds != null && transLinkIds.size() > 0)
	        return ruleDescription + "<br>" + this.getTransactionLinkHTML();
	    else
	        return ruleDescription;
	}
	
	public String getRuleDescriptionForTD() {
		String retVal = getRuleDescription();
		// truncate if too long
		int limit = 200;
		// The limit counts characters of the combined text, including any link markup appended by
		// getRuleDescription. A cut inside the description keeps its first 200 characters; a cut
		// inside the link markup keeps only whole anchors, so no tag is left open.
		if (retVal != null && retVal.length() > limit) {
			// String.valueOf makes a null description count as 4 characters, matching the "null"
			// text that concatenation put into retVal.
			int descLen = String.valueOf(ruleDescription).length();
			// The cut falls inside the description itself, e.g. a 250-character description gives
			// its first 200 characters and no links.
			if (limit <= descLen) {
				return retVal.substring(0, limit);
			}
			String cut = retVal.substring(0, limit);
			// Requiring end >= descLen ignores any "</a> " that occurs inside the description. For
			// a 20-character description, anchors start at index 24, and the text is kept through
			// the last complete anchor that ends within the first 200 characters.
			int end = cut.lastIndexOf("</a> ");
			if (end >= descLen) {
				return cut.substring(0, end + 5);
			}
			// No whole anchor fits within the limit, so only the description is returned, without
			// the "<br>".
			return retVal.substring(0, descLen);
		} else {
			return retVal;
		}
	}
	
	public String getRuleEmail() {
		return ruleEmail;
	}

	public String getRuleIcon() {
		return ruleIcon;
	}

	public String getRuleName() {
		return ruleName;
	}

	public String getRulePdc() {
		return rulePdc;
	}

	public String getRuleSLAAlertInterval() {
		return ruleSLAAlertInterval;
	}

	public String getRuleSLAWarnInterval() {
		return ruleSLAWarnInterval;
	}

	public String getRuleType() {
		return ruleType;
	}

	public String getRuleMonitorAccount() {
		return ruleMonitorAccount;
	}

	public String getRuleMonitorWfGroup() {
		return ruleMonitorWfGroup;
	}

	public String getRuleMonitorWorkflow() {
		return ruleMonitorWorkflow;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setRuleDescription(String ruleDescription) {
		this.ruleDescription = ruleDescription;
	}

	public void setRuleEmail(String ruleEmail) {
		this.ruleEmail = ruleEmail;
	}

	public void setRuleIcon(String ruleIcon) {
		this.ruleIcon = ruleIcon;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public void setRulePdc(String rulePdc) {
		this.rulePdc = rulePdc;
	}

	public void setRuleSLAAlertInterval(String ruleSLAAlertInterval) {
		this.ruleSLAAlertInterval = ruleSLAAlertInterval;
	}

	public void setRuleSLAWarnInterval(String ruleSLAWarnInterval) {
		this.ruleSLAWarnInterval = ruleSLAWarnInterval;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	public void setRuleMonitorAccount(String ruleMonitorAccount) {
		this.ruleMonitorAccount = ruleMonitorAccount;
	}

	public void setRuleMonitorWfGroup(String ruleMonitorWfGroup) {
		this.ruleMonitorWfGroup = ruleMonitorWfGroup;
	}

	public void setRuleMonitorWorkflow(String ruleMonitorWorkflow) {
		this.ruleMonitorWorkflow = ruleMonitorWorkflow;
	}

	public String getAs2_id() {
		return as2_id;
	}

	public void setAs2_id(String as2_id) {
		this.as2_id = as2_id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getCronExpr() {
		return cronExpr;
	}

	public void setCronExpr(String cronExpr) {
		this.cronExpr = cronExpr;
	}

	public boolean isRecurrence() {
		return recurrence;
	}

	public void setRecurrence(boolean recurrence) {
		this.recurrence = recurrence;
	}
        public String getWf_err_type() {
                return wf_err_type; 
        }
        /**
         * The tilde is not special in a regex, so replaceAll swaps each literal "~" for a space.
         * The result is stored back in wf_err_type, so getWf_err_type returns the spaced form
         * after this has run. A null or empty value, or an exception, yields an empty string.
         */
        public String getWf_err_type_disp() {
               StringBuilder sb = new StringBuilder();
               try {
                   if (wf_err_type!=null && !wf_err_type.isEmpty()) {
                        wf_err_type = wf_err_type.replaceAll("~"," ");
                        sb.append(wf_err_type); 
                   }
               } catch ( Exception ex) {
                 ex.printStackTrace();
               }
              return sb.toString();
        }
        public void setWf_err_type(String wf_err_type) {
              this.wf_err_type = wf_err_type;
        }
}

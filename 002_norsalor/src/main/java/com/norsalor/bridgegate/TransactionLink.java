package com.norsalor.bridgegate;

import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.Serializable;
import java.util.Objects;

/**
 * A TransactionLink is a link to help identify transactions related to
 * a single transaction.<br>
 * This class contains the linkage which connects two or more transactions.<br>
 * Its String type specifies the reason for linkage.<br><br>
 * 
 * One example of a transaction link is a resend. When a POJO resend is executed
 * a new transaction link of resend is set with the original transaction ID.<br>
 * A reprocess is another type of transaction link, an example is when a transaction 
 * triggers another workflow which reprocesses a new workflow, thus a link of 
 * reprocess is set to the transaction
 */
public class TransactionLink implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String rootTransactionId = "";
	protected String linkTransactionId = "";
	protected String linkWFId = "";
	protected String type = "";
	protected long linkTime = 0;
	protected boolean alreadyInDB = false;

	/**
	 * These type names are public static and not final, so they can be reassigned at runtime, and
	 * comparisons elsewhere use equals on their current values.
	 */
	public static String RESEND = "Resend";
	public static String REPROCESS = "Reprocess";
	public static String SYNCWORKFLOW = "SyncWorkflow";
	public static String SUBWORKFLOW = "SubWorkflow";
	public static String LINKED = "Linked";
	public static String SUBCOM = "SubCom";
	public static String PARENT = "Parent";

	
	public TransactionLink(String rootId, String linkId, String wfId,
			String typ, long lnkTm) {
		// New links default to not yet stored in the database.
		this(rootId, linkId, wfId, typ, lnkTm, false);
	}

	public TransactionLink(String rootId, String linkId, String wfId,
			String typ, long lnkTm, boolean isInDB) {
		this.rootTransactionId = rootId;
		this.linkTransactionId = linkId;
		this.linkWFId = wfId;
		this.type = typ;
		this.linkTime = lnkTm;
		this.alreadyInDB = isInDB;
	}

	public void setTransactionRootId(String id) {
		// An id of "0" is stored as empty, so a later compareTo on this link fails to parse it.
		if (id != null && id.equals("0"))
			this.rootTransactionId = "";
		else
			this.rootTransactionId = id;
	}

	public String getTransactionRootId() {
		return this.rootTransactionId;
	}

	public String getWorkflowLinkId() {
		return this.linkWFId;
	}

	public void setWorkflowLinkId(String id) {
		if (id != null && id.equals("0"))
			this.linkWFId = "";
		else
			this.linkWFId = id;
	}

	public void setTransactionLinkId(String id) {
		if (id != null && id.equals("0"))
			this.linkTransactionId = "";
		else
			this.linkTransactionId = id;
	}

	public String getTransactionLinkId() {
		return this.linkTransactionId;
	}

	public String getFormattedType() {
		// An unknown or null type falls through to the literal "Linked", which is not localized.
		if (TransactionLink.PARENT.equals(this.type))
			return LocalizedText.getLocalizedString("PARENT_TRANSACTION");
		else if (TransactionLink.REPROCESS.equals(this.type))
			return LocalizedText.getLocalizedString("REPROCESSED_TRANSACTION");
		else if (TransactionLink.SUBWORKFLOW.equals(this.type)
				|| TransactionLink.SUBCOM.equals(this.type))
			return LocalizedText.getLocalizedString("SUB_WORKFLOW_LINK");
		else if (TransactionLink.SYNCWORKFLOW.equals(this.type))
			return LocalizedText
					.getLocalizedString("SYNCHRONOUS_WORKFLOW_TRANSACTION");
		else if (TransactionLink.RESEND.equals(this.type))
			return LocalizedText.getLocalizedString("RESEMT_TRANSACTION");
		else
			return "Linked";
	}

	public void setType(String typ) {
		this.type = typ;
	}

	public String getType() {
		return this.type;
	}

	public void setLinkTime(long tm) {
		this.linkTime = tm;
	}

	public long getLinkTime() {
		return this.linkTime;
	}

	@Override
	public String toString() {
		return "TransLink:\nRoot Trans=" + this.rootTransactionId
				+ "\nLink Trans=" + this.linkTransactionId + "\nLink WF="
				+ this.linkWFId + "\nLink Time="
				+ Transaction.getDateTimeString(this.linkTime) + "\nType="
				+ this.type + "\n";
	}

	public boolean isAlreadyInDB() {
		return alreadyInDB;
	}

	public void setAlreadyInDB(boolean alreadyInDB) {
		this.alreadyInDB = alreadyInDB;
	}

	/**
	 * compares the numeric transaction link ids, except that a link of type
	 * Parent uses its root transaction id instead.
	 * NOTE: This may return 0 for objects for which equals returns false.
	 * 
	 * @param otherLink the link to compare with
	 * @return int .. -1 if less than, 0 if equal and 1 if greater than otherLink
	 */
	public int compareTo(TransactionLink otherLink) {
		// Link ids are parsed as longs, so an empty or non-numeric id, including one cleared by
		// the "0" setters, makes this throw NumberFormatException.
		// A Parent link orders by its root transaction id rather than its link id, matching the
		// sort in Transaction.getTransactionLinksSorted.
		Long cmpr1 = Long.valueOf(TransactionLink.PARENT.equals(this.getType())
				? this.getTransactionRootId() : this.getTransactionLinkId());
		Long cmpr2 = Long.valueOf(TransactionLink.PARENT.equals(otherLink.getType())
				? otherLink.getTransactionRootId() : otherLink.getTransactionLinkId());
		return cmpr1.compareTo(cmpr2);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TransactionLink other = (TransactionLink) obj;
		// Equality covers every identifying field except alreadyInDB, so a link loaded from the
		// database equals the same link built in memory.
		return (Objects.equals(this.rootTransactionId, other.rootTransactionId) &&
				Objects.equals(this.linkTransactionId, other.linkTransactionId) &&
				Objects.equals(this.linkWFId, other.linkWFId) &&
				Objects.equals(this.type, other.type) &&
				Objects.equals(this.linkTime, other.linkTime));
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, keeping the hashCode contract for use in
		// sets and maps.
		return Objects.hash(rootTransactionId,linkTransactionId,linkWFId,type,linkTime);
	}
	
}

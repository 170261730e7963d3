package com.norsalor.bridgegate.clustering.as2;

import com.norsalor.bridgegate.connection.as2.AS2Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An AS2 id this server uses, the account it is restricted to, where it is known from, and the
 * partner ids it exchanged messages with.
 */
public class AS2Identifier implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String account;
	private final String as2Id;
	private final AS2Constants.ID_TYPE type;
	private final List<String> as2PartnerIds = new ArrayList<String>();

	public AS2Identifier(String account, String as2Id, AS2Constants.ID_TYPE type) {
		this.account = account;
		this.as2Id = as2Id;
		this.type = type;
	}

	public String getAccount() { return account; }
	public String getAs2Id() { return as2Id; }
	public AS2Constants.ID_TYPE getType() { return type; }
	/**
	 * Returns the live list, so adds made through it bypass the null and duplicate checks.
	 */
	public List<String> getAs2PartnerIds() { return as2PartnerIds; }

	public void addAs2PartnerId(String partnerId) {
		// Skips null and ids already present, keeping first-seen order; the check is a linear scan
		// of the list.
		if (partnerId != null && !as2PartnerIds.contains(partnerId)) {
			as2PartnerIds.add(partnerId);
		}
	}

	public boolean isBGXMLType() { return type == AS2Constants.ID_TYPE.BGXML; }
	public boolean isUnknownType() { return type == AS2Constants.ID_TYPE.UNKNOWN; }
}

package com.norsalor.bridgegate.reports;

import com.norsalor.bridgegate.workflow.WFSession;

/**
 * The reconciliation report of one translated document (bg_report_reconciliation): the fields
 * of a template marked with a DOCUMENT_REPORT_TYPE hand their values to {@link #setValue}. A
 * document whose ACKNOWLEDGEMENT_TYPE is set is an acknowledgement of the document whose control
 * number is its ACKNOWLEDGEMENT_CTRL_NUM.
 */
public class DocumentReport {

	private final String account;
	private final Object transId;
	private String tpDataDirection;
	private String documentType;
	private String documentControlNumber;
	private String ackDocumentControlNumber;
	private String referenceNumber;
	private String tradingPartner;
	private boolean ack;

	public DocumentReport(WFSession wfSession) {
		// A session without an account or a transaction leaves that field null.
		this.account = wfSession.getAccount() != null ? wfSession.getAccount().getAccountName() : null;
		this.transId = wfSession.getTransaction() != null ? wfSession.getTransaction().getTransactionId() : null;
	}

	/**
	 * Records a value by report type: DOCUMENT_TYPE, ACKNOWLEDGEMENT_TYPE, DOCUMENT_CTRL_NUM,
	 * ACKNOWLEDGEMENT_CTRL_NUM, REFERENCE_NUM or TRADING_PARTNER. Other types are ignored.
	 */
	public void setValue(String reportType, String value) {
		// Types match case-sensitively and a null type is ignored. A later value of the same type
		// replaces the earlier one.
		if ("DOCUMENT_TYPE".equals(reportType)) {
			documentType = value;
		} else if ("ACKNOWLEDGEMENT_TYPE".equals(reportType)) {
			documentType = value;
			ack = true;
		} else if ("DOCUMENT_CTRL_NUM".equals(reportType)) {
			documentControlNumber = value;
		} else if ("ACKNOWLEDGEMENT_CTRL_NUM".equals(reportType)) {
			ackDocumentControlNumber = value;
		} else if ("REFERENCE_NUM".equals(reportType)) {
			referenceNumber = value;
		} else if ("TRADING_PARTNER".equals(reportType)) {
			tradingPartner = value;
		}
	}

	public boolean isAck() { return ack; }
	public String getAccount() { return account; }
	public Object getTransId() { return transId; }
	/**
	 * The data direction has no report type; it is set only through this setter.
	 */
	public String getTpDataDirection() { return tpDataDirection; }
	public void setTpDataDirection(String tpDataDirection) { this.tpDataDirection = tpDataDirection; }
	public String getDocumentType() { return documentType; }
	public String getDocumentControlNumber() { return documentControlNumber; }
	public String getAckDocumentControlNumber() { return ackDocumentControlNumber; }
	public String getReferenceNumber() { return referenceNumber; }
	public String getTradingPartner() { return tradingPartner; }
	public void setTradingPartner(String tradingPartner) { this.tradingPartner = tradingPartner; }
}

/*
 * A workflow step that reads each configured tracking report field from the current workflow
 * session and passes the collected values to TrackingReportsPersister. It then records success or
 * error both in its own status and as session status messages. On each run, execute builds an
 * OutboundLoopProcessor bound to the session and item id to fetch each field's data. Non-empty
 * values go through the processor's formatter and are stored on the original field and on a clone,
 * and only the clones go to the persister. Template attributes passed to setAttribs become the
 * contained Field, and getTemplateAttribs merges that field's attributes back with item-level
 * keys.
 */
package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.OutboundLoopProcessor;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.TrackingReportFieldList;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.db.TrackingReportsPersister;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.ImageUtil;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TrackingReportItem extends WorkflowItem {
	private static final long serialVersionUID = 1L;

	/**
	 * Rebuilt by setAttribs and replaced by setField. Its template attributes are merged into
	 * getTemplateAttribs.
	 */
	private Field field = new Field();
	private transient OutboundLoopProcessor oblp = null;

	protected String name;
	protected HashMap fieldMap;
	private String action = "";
	private String reportName = null;
	private String reportFieldName = null;
	private String statementType = null;
	/**
	 * Defaults to empty, so execute reports success without persisting anything. A null list set
	 * through the setter takes the same path.
	 */
	private TrackingReportFieldList trackingReportFieldList = new TrackingReportFieldList();
	/**
	 * Defaults to true, and the string setter keeps it true for null, empty or "null".
	 */
	protected boolean statementInsertUpdateOnError = true;
	protected boolean unique = false;

	public TrackingReportItem() {
		super();
		setAction(TRACKING_REPORT_ITEM);
		setType(TRACKING_REPORT_ITEM);
	}

	@Override
	public String getImagePath16() {
		return (ImageUtil.imgTrackingReport16);
	}

	@Override
	public String getImagePath24x16() {
		return (ImageUtil.imgTrackingReport24x16);
	}

	@Override
	public String getWithDescrImagePath16() {
		return (ImageUtil.imgTrackingReportWithDescr16);
	}

	@Override
	public String getImagePath32() {
		return (ImageUtil.imgTrackingReport32);
	}


	@Override
	@SuppressWarnings("unchecked")
	public WFSession execute(WFSession wfS) {
		// The session is stored before any status change so that messages land in it. The executed
		// flag is set up front, and complete is set at the end on every path, including a caught
		// failure.
		setWfSession(wfS);
		Tuple2 result = null;
		setExecuted(true);
		setStatus(STATUS_PROCESSING);

		try {
			// Create the Relation
			Relation relation = new Relation();
			HashMap<String, Variable> variableMap = new HashMap<String, Variable>(1);
			HashMap<String, Object> templateHeader = new HashMap<String, Object>(1);

			// A fresh relation, variable map and header are used on each run, and this processor
			// lives only in the local variable.
			OutboundLoopProcessor _oblp = new OutboundLoopProcessor(relation,
					variableMap, templateHeader);
			_oblp.setWfSession(wfS);
			_oblp.setWfItemId(getId());
			_oblp.init();
			// If the session has no account, this result is never replaced. It then yields
			// STATUS_ERROR, and splitting "init" on "~" gives "init", which is appended as
			// MSG_TRKRPT_SQL + ":init".
			result = new Tuple2<>(Boolean.FALSE, "init");

			if (trackingReportFieldList != null && !trackingReportFieldList.isEmpty()) {
				TrackingReportFieldList newTrackingReportFieldList = new TrackingReportFieldList();
				Iterator<?> itr;
				// Without an account, no field is evaluated and nothing is persisted.
				if (wfS.getAccount() != null) {

					Field f = null;

					// update the tracking report fields with the value
					itr = trackingReportFieldList.iterator();
					String value = null;
					Object dataObject = null;
					while (itr.hasNext()) {
						TrackingReportField trf = (TrackingReportField) itr
								.next();
						f = trf.getField();
						// Each field is read with a new, empty Relation.
						dataObject = _oblp.getDataObjectFromRelation(
								f.getRecordType(), f.getMapName(),
								new Relation(), f, false);

						// trap constant fields with nothing in the value,
						// which cause the value to be null if
						// _oblp.getDataObjectFromRelation is used.
						if ("CONSTANT".equals(f.getFieldType()) && dataObject == null) {
							dataObject = "";
						}

						// Clone the field
						TrackingReportField trfClone = trf.clone();

						if (dataObject != null) {
							value = dataObject.toString();
							// use formatter to get the value and apply field
							// formatting and substitution
							if (value != null && value.length() > 0) {
								// Turn off Field Length Exception checking for
								// Tracking Reports
								boolean reportTruncationError = f
										.reportTruncationError();
								f.setReportTruncationError(false);
								value = _oblp.getFormatter().getData(
										dataObject, f);
								f.setReportTruncationError(reportTruncationError);
							}

							// Store the value on the field and its clone
							if (value != null) {
								trf.getField().setValue(value);
								trfClone.getField().setValue(value);
							}
						}
						// A clone is added for every configured field, found or not, so the new
						// list is as long as the configured one.
						newTrackingReportFieldList.add(trfClone);
					}

					// Save the collected field values
					TrackingReportsPersister trp = TrackingReportsPersister
							.getInstance();
					String acctName = wfS.getAccount().getAccountName();
					if (newTrackingReportFieldList != null
							&& !newTrackingReportFieldList.isEmpty()) {
						// The persister returns a pair: the first element is read as the success
						// flag and the second as a "~"-separated message.
						result = trp.saveTrackingReportItem(acctName, this, wfS, getId(),
								newTrackingReportFieldList);
					}
				}
				
				// Set the status in the session.
				if (result != null) {
					// Going through String.valueOf means both Boolean.TRUE and the string "true"
					// count as success, and anything else is an error.
					if (Boolean.parseBoolean(String.valueOf(result.getFirst()))) {
						setStatus(STATUS_SUCCESS);
					} else {
						setStatus(STATUS_ERROR);
					}
					String errorMessage = null;
					if (result.getSecond() != null) {
						// For "TESTING~SELECT x", the testing key is added once and then
						// MSG_TRKRPT_TESTING_SQL + ":SELECT x" is added. For "bad column",
						// MSG_TRKRPT_SQL + ":bad column" is added, even when the first element
						// signalled success.
						String[] splits = String.valueOf(result.getSecond()).split("~");
						if (splits != null && splits.length > 0) {
							errorMessage = splits[0];							
							if ("TESTING".equalsIgnoreCase(errorMessage)) {
								// Only the testing marker is checked for duplicates, so repeated
								// runs do not stack it.
								if (!wfS.getStatusContainer(getId()).containsStatusMessage(LocalizedText.encodeKey("MSG_TRKRPT_TESTING"))) {
									wfS.appendStatusMessage(LocalizedText.encodeKey("MSG_TRKRPT_TESTING"), getId());
								}
								if (splits.length > 1) {
									errorMessage = splits[1];
									wfS.appendStatusMessage(LocalizedText.encodeKey("MSG_TRKRPT_TESTING_SQL") + ":" + errorMessage, getId());
								}
							} else {
								wfS.appendStatusMessage(LocalizedText.encodeKey("MSG_TRKRPT_SQL") + ":" + errorMessage, getId());
							}						
						}
					}
				} else {
					// A null returned by the persister counts as success.
					setStatus(STATUS_SUCCESS);
				}
			} else {
				setStatus(STATUS_SUCCESS);
			}
		} catch (Throwable e) {
			// Any Throwable, including Errors, ends up here. When a status container exists, the
			// session is flagged as a processing failure and both keys are recorded; otherwise
			// only a stack trace is printed.
			setStatus(STATUS_ERROR);
			Log.debug(wfS.getWorkflow().getWfKey(), this.getClass(), e.toString());
			if (statusContainer != null) {
				// Processing Error
				wfS.setProcessingFailure(true);
				statusContainer.addProcessingError(LocalizedText.encodeKey("ERR_TRKRPT_ERROR"));
				statusContainer.addStatusMessage(LocalizedText.encodeKey("ERR_TP_LOOKUP_ERROR"));
			} else {
				e.printStackTrace();
			}
		}
		
		setComplete(true);
		return (wfS);
	}

	/**
	 * super.setAttribs is called rather than this class's override, because the override would
	 * replace the field with a new one built from the map; here the given field itself is kept.
	 */
	public void setField(Field f) {
		super.setAttribs(f.getTemplateAttribs());
		field = f;
	}

	@Override
	public String toString() {
		return "TrackingReportItem";
	}
	
	@Override
	public String getNameAndType() {
		return LocalizedText.getLocalizedString("LBL_TRACKING_REPORT_ITEM") + ": " + getName();
	}

	@Override
	public ArrayList getSessionVarNames(String idIn) {
		return new ArrayList();
	}

	@Override
	public HashMap getTemplateAttribs() {
		// Because of insertion order, the field's attributes can overwrite NAME, CONCURRENT and
		// ID. VLOC, VLINK, ACTION, LOG_WFITEM_DETAILS and ENABLED are written afterwards, so those
		// item values win.
		HashMap attribMap = new HashMap();
		attribMap.put("NAME", getName());
		attribMap.put("CONCURRENT", isConcurrent() ? "TRUE" : "FALSE");
		attribMap.put("ID", getId());
		// Get the Attributes from the Contained Field
		attribMap.putAll(field.getTemplateAttribs());
		// Get the Appropriate Attributes from the Workflow Item
		attribMap.put("VLOC", getVisualLocation());
		attribMap.put("VLINK", getVisualLink());
		attribMap.put("ACTION", getAction());
		attribMap.put("LOG_WFITEM_DETAILS", isLogWfItemDetails() ? "TRUE" : "FALSE");
		attribMap.put("ENABLED", isEnabled() ? "TRUE" : "FALSE");
		return attribMap;
	}

	public void setFieldMap(HashMap fieldMap) {
		this.fieldMap = fieldMap;
	}

	public String getReportFieldName() {
		return reportFieldName;
	}

	public void setReportFieldName(String reportFieldName) {
		this.reportFieldName = reportFieldName;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getStatementType() {
		return statementType;
	}

	public void setStatementType(String statementType) {
		this.statementType = statementType;
	}

	public Field getField() {
		return field;
	}

	@Override
	public void setAttribs(HashMap attribMap) {
		super.setAttribs(attribMap);
		// The same map is stored by the parent and used to build a new Field, which discards any
		// earlier field.
		field = new Field(attribMap);
	}

	@Override
	public boolean performedAction() {
		boolean performed = false;
		// True only when the status is exactly STATUS_COMPLETE.
		if (STATUS_COMPLETE.equals(status)) {
			performed = true;
		}
		return performed;
	}

	public TrackingReportFieldList getTrackingReportFieldList() {
		return trackingReportFieldList;
	}

	public void setTrackingReportFieldList(TrackingReportFieldList trackingReportFieldList) {
		this.trackingReportFieldList = trackingReportFieldList;
	}

	public boolean isStatementInsertUpdateOnError() {
		return statementInsertUpdateOnError;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setOnStatementErrorInsertUpdate(boolean insertUpdate) {
		this.statementInsertUpdateOnError = insertUpdate;
	}

	/**
	 * Null, empty or "null" in any case leave the flag true. Otherwise only "TRUE", ignoring case,
	 * gives true, so "yes" gives false.
	 */
	public void setOnStatementErrorInsertUpdate(String insertUpdate) {
		if (insertUpdate == null || insertUpdate.isEmpty() || "null".equalsIgnoreCase(insertUpdate)) {
			setOnStatementErrorInsertUpdate(true);
		} else {
			this.statementInsertUpdateOnError = "TRUE".equalsIgnoreCase(insertUpdate);
		}
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public void setUnique(String unique) {
		// Unlike the insert-update setter, a null or empty value gives false here.
		this.unique = "TRUE".equalsIgnoreCase(unique);
	}
}

package com.norsalor.bridgegate.db;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.function.Function2;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * equals and hashCode use only the seven attributes id, name, type, size and the three flags.
 * sortOrder, show, the attached Field and the string map are carried along but play no part in
 * equality.
 */
public class TrackingReportField implements Serializable {

	private static final long serialVersionUID = 1L;
	private String fieldName;
	private String dataType;
	private String size;
	private String id;
	private boolean isInsert;
	private boolean isUpdate;
	private boolean isKey;
	/**
	 * The mapping definition that the autoMap methods edit in place. clone and the copy
	 * constructor give the copy its own Field through Field.clone, so edits to a copy do not reach
	 * the source.
	 */
	protected Field field;
	/**
	 * String snapshot of the seven attributes, written by fillFieldMap. The setters do not refresh
	 * it, so after a setter call it shows the old value until fillFieldMap runs again.
	 */
	protected HashMap<String, String> fieldMap;
	/**
	 * Rank used by CASE_INSENSITIVE_COMPARE; lower sorts first. Names missing from ediSortOrder
	 * keep 999, so they come after the 24 ranked names.
	 */
	private int sortOrder = 999;
	/**
	 * Display flag; clone and the copy constructor copy it, but equality and toString ignore it.
	 */
	private boolean show = true;
	/**
	 * One table shared by every instance, mapping known field names to ranks 1 to 24. setFieldName
	 * and the six-argument constructor read it, and getEdiSortOrder hands it out without copying.
	 */
	protected static final Map<String, Integer> ediSortOrder = new HashMap<>();
	static {
		ediSortOrder.put("TRANS_DATE", 1);
		ediSortOrder.put("TRANS_TYPE", 2);
		ediSortOrder.put("TRANS_COUNT", 3);
		ediSortOrder.put("DIRECTION", 4);
		ediSortOrder.put("BG_TRANS_ID", 5);
		ediSortOrder.put("ISA_SENDER_ID", 6);
		ediSortOrder.put("ISA_RECEIVER_ID", 7);
		ediSortOrder.put("ISA_CNTRL_NUM", 8);
		ediSortOrder.put("GS_SENDER_CODE", 9);
		ediSortOrder.put("GS_RECEIVER_CODE", 10);
		ediSortOrder.put("GS_CNTRL_NUM", 11);
		ediSortOrder.put("ACK_ACCPT_COUNT", 12);
		ediSortOrder.put("ACK_BG_ID", 13);
		ediSortOrder.put("ACK_COUNT", 14);
		ediSortOrder.put("ACK_DATE", 15);
		ediSortOrder.put("ACK_FILE_NAME", 16);
		ediSortOrder.put("ACK_ISA_CNTRL_NUM", 17);
		ediSortOrder.put("ACK_STATUS", 18);
		ediSortOrder.put("FILE_NAME", 19);
		ediSortOrder.put("VENDOR_NAME", 20);
		ediSortOrder.put("RESOLVED_BY", 21);
		ediSortOrder.put("RESOLVED_COMMENT", 22);
		ediSortOrder.put("RESOLVED_DATE", 23);
		ediSortOrder.put("BG_TIMESTAMP", 24);
	}

	/**
	 * Booleans are stored as "true"/"false" text. Existing keys are overwritten, so calling this
	 * again refreshes the snapshot rather than adding to it.
	 */
	public void fillFieldMap() {
		getFieldMap().put("ID", getId());
		getFieldMap().put("FIELD_NAME", getFieldName());
		getFieldMap().put("DATA_TYPE", getDataType());
		getFieldMap().put("SIZE", getSize());
		getFieldMap().put("INSERT", String.valueOf(isInsert()));
		getFieldMap().put("UPDATE", String.valueOf(isUpdate()));
		getFieldMap().put("KEY", String.valueOf(isKey()));
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Uses the raw field name as the lookup key in the default locale, so the display name changes
	 * with the JVM's default locale.
	 */
	public String getDisplayName() {
		return LocalizedText.getLocalizedString(fieldName, Locale.getDefault(), false);
	}

	/**
	 * Only a name found in ediSortOrder changes sortOrder; any other name leaves the previous rank
	 * in place. For example, setFieldName("TRANS_DATE") gives 1, and a later
	 * setFieldName("USER_COMMENT") keeps 1 instead of going back to 999.
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
		try {
			if (fieldName != null && ediSortOrder.containsKey(fieldName)) {
				this.setSortOrder(ediSortOrder.getOrDefault(fieldName, 999));
			}
		} catch (Exception ex) {
			Log.debug(getClass(), () -> "" + ex.getMessage(), ex);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public boolean isInsert() {
		return isInsert;
	}

	public void setInsert(boolean insert) {
		isInsert = insert;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean update) {
		isUpdate = update;
	}

	public boolean isKey() {
		return isKey;
	}

	public void setKey(boolean key) {
		isKey = key;
	}

	public TrackingReportField() {

	}

	/**
	 * Assigns the fields directly rather than through setFieldName, then fills the map and applies
	 * the rank itself. id is not set here, so the map's "ID" entry holds null until setId is
	 * called and fillFieldMap runs again.
	 */
	public TrackingReportField(String fieldName, String dataType, String size, boolean isInsert, boolean isUpdate,
			boolean isKey) {
		this.fieldName = fieldName;
		this.dataType = dataType;
		this.size = size;
		this.isInsert = isInsert;
		this.isUpdate = isUpdate;
		this.isKey = isKey;

		fillFieldMap();
		// Same rank lookup as setFieldName. For example, "GS_CNTRL_NUM" gets 11, and a name absent
		// from the table keeps the default 999.
		if (fieldName != null && ediSortOrder.containsKey(fieldName)) {
			this.setSortOrder(ediSortOrder.getOrDefault(fieldName, 999));
		}
	}

	/**
	 * Rebuilds the string map from the copied attributes instead of copying the source's map. Any
	 * extra keys that callers put into the source map are therefore not carried over.
	 */
	public TrackingReportField(TrackingReportField field) {
		this.id = field.getId();
		this.fieldName = field.getFieldName();
		this.dataType = field.getDataType();
		this.setSize(field.getSize());
		this.setInsert(field.isInsert());
		this.setUpdate(field.isUpdate());
		this.setKey(field.isKey());
		this.fillFieldMap();
		// The rank is copied explicitly because assigning fieldName directly above skips the
		// lookup in setFieldName.
		this.setSortOrder(field.getSortOrder());
		if (field.getField() != null) {
			this.setField((Field) field.getField().clone());
		}
		this.setShow(field.getShow());
	}

	/**
	 * Built through the no-arg constructor and then populated member by member. Unlike the copy
	 * constructor, it copies the existing map with HashMap.clone, which keeps extra keys but
	 * shares the value objects.
	 */
	@Override
	public TrackingReportField clone() {
		TrackingReportField retVal = new TrackingReportField();
		try {
			retVal.id = this.getId();
			retVal.fieldName = this.getFieldName();
			retVal.dataType = this.getDataType();
			retVal.setSize(this.getSize());
			retVal.setInsert(this.isInsert());
			retVal.setUpdate(this.isUpdate());
			retVal.setKey(this.isKey());
			retVal.setFieldMap((HashMap) this.getFieldMap().clone());
			retVal.setSortOrder(this.getSortOrder());
			if (this.getField() != null) {
				retVal.setField((Field) this.getField().clone());
			}
			retVal.setShow(this.getShow());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retVal;
	}

	/**
	 * True only when both objects have the same id and at least one of the other six persisted
	 * attributes differs. For example, id "7" with size "10" against id "7" with size "20" gives
	 * true, and different ids always give false. The same instance or an object of another type
	 * gives false.
	 */
	public boolean changed(Object o) {
		if (this == o)
			return false;
		if (!(o instanceof TrackingReportField))
			return false;
		TrackingReportField that = (TrackingReportField) o;
		return getId().equals(that.getId()) && (isInsert() != that.isInsert() || isUpdate() != that.isUpdate()
				|| isKey() != that.isKey() || !getFieldName().equals(that.getFieldName())
				|| !getDataType().equals(that.getDataType()) || !getSize().equals(that.getSize()));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TrackingReportField))
			return false;
		TrackingReportField that = (TrackingReportField) o;
		// Objects count as equal when the hash codes of their seven attributes match, which keeps
		// equals consistent with hashCode.
		return this.hashCode() == that.hashCode();
	}

	@Override
	public int hashCode() {
		return Objects.hash(getId(), getFieldName(), getDataType(), getSize(), isInsert(), isUpdate(), isKey());
	}

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}

	/**
	 * Created lazily, so a field built with the no-arg constructor gets an empty map on first
	 * access. The raw HashMap is returned, and callers write to it directly.
	 */
	public HashMap getFieldMap() {
		if (fieldMap == null) {
			fieldMap = Maps.newHashMap();
		}
		return fieldMap;
	}
	
	/**
	 * Looks up the template item that trf's Field points to, following the parent path with
	 * auto-correction. If the item has the same map name (ignoring case) but a different non-empty
	 * record type, trf adopts the template's record type, and its parent too when the template
	 * parent is non-empty and differs. Any exception, including a failed cast of the item to
	 * Field, is logged at debug and leaves trf as it is at that point. The same instance is
	 * returned.
	 */
	private TrackingReportField fixMappings(TrackingReportField trf, InboundTemplateMaintenance itMaint) {
		try {
			String recordType = trf.getField().getRecordType();
			if (itMaint != null) {
				Option<TemplateItem> item = getMappedItem(trf.getField(), itMaint, true);
				if (!item.isNone()) {
					TemplateItem ti = item.get();
					if (ti != null) {
						String itMaintRecordType = ((Field) ti).getRecordType();
						String mapName = ((Field) ti).getMapName();
						if (itMaintRecordType != null && !itMaintRecordType.isEmpty()) {
							// A matching map name is required before anything changes, so an item
							// found under a different map name never rewrites the record type.
							if (trf.getField().getMapName().equalsIgnoreCase(mapName) && !recordType.equalsIgnoreCase(itMaintRecordType)) {
								// The record type is written before the parent is compared. An
								// exception in the parent step therefore leaves the new record
								// type in place with the old parent.
								trf.getField().setRecordType(itMaintRecordType);
								String parent = trf.getField().getParent();
								String itMaintParent = ((Field) ti).getParent();
								if (itMaintParent != null && !itMaintParent.isEmpty() && !parent.equalsIgnoreCase(itMaintParent)) {
									trf.getField().setParent(itMaintParent);
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.debug(getClass(), () -> "" + ex.getMessage(), ex);
		}
		return trf;
	}

	public void setFieldMap(HashMap _fieldMap) {
		fieldMap = _fieldMap;
	}

	/**
	 * Edits the Field of the trf argument, not this object. Branches are checked in order:
	 * workflow first, then inbound "EDI_997" (case3), then inbound "EDI" with outbound "EDI_997"
	 * (case1), then outbound "EDI" (case2), otherwise the default table, all ignoring case. For
	 * example, in="edi", out="edi_997" picks case1, while in="EDI_997", out="EDI" picks case3,
	 * because that test comes earlier.
	 */
	public void autoMapTrackingReportField(TrackingReportField trf, String inTemplate, String outTemplate,
			boolean isWorkflow, InboundTemplateMaintenance itMaint) {
		try {
			if (trf != null) {
				if (isWorkflow) {
					autoMapTrackingReportField_wf(trf);
				} else if ("EDI_997".equalsIgnoreCase(inTemplate)) {
					autoMapTrackingReportField_case3(trf);
				} else if ("EDI".equalsIgnoreCase(inTemplate) && "EDI_997".equalsIgnoreCase(outTemplate)) {
					autoMapTrackingReportField_case1(trf);
				} else if (!"EDI_997".equalsIgnoreCase(inTemplate) && "EDI".equalsIgnoreCase(outTemplate)) {
					autoMapTrackingReportField_case2(trf);
				} else {
					autoMapTrackingReportField(trf);
				}

				// Every mapped Field is flagged for trimming, whichever table ran.
				if (trf != null && trf.getField() != null) {
					trf.getField().setTrimData(true);
				}

				try {
					if (itMaint != null) {
						String currentRecordType = trf.getField().getRecordType();
						if (currentRecordType != null && !currentRecordType.isEmpty()) {
							// Record types such as SYSTEM_DATA or SEQUENCE, set by the tables for
							// non-segment sources, skip template alignment. Segment record types
							// such as "ISA [100]-Interchange Control Header" go through
							// fixMappings.
							if (!excludedRecordTypes.contains(currentRecordType)) {
								trf = fixMappings(trf, itMaint);
							}
						}
					}
				} catch (Exception ex) {
					Log.debug(getClass(), () -> "" + ex.getMessage(), ex);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Mapping used for inbound "EDI" with outbound "EDI_997". Header fields are read from ISA/GS
	 * segments, ids and dates from SYSTEM_DATA, ack values from SESSION_DATA, SEQUENCE and
	 * FNCT_GRP_VAL_ERR, and DIRECTION is the constant "IN". The "ID" field and names not listed
	 * are left untouched, and BG_TIMESTAMP has an empty branch. A missing Field raises an
	 * exception that is only printed.
	 */
	private void autoMapTrackingReportField_case1(TrackingReportField trf) {
		try {
			if (!"ID".equalsIgnoreCase(trf.getFieldName())) {
				if ("BG_TRANS_ID".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("TRANSACTION_ID");
					trf.getField().setRecordType("SYSTEM_DATA");
				} else if ("TRANS_DATE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("DATE");
					trf.getField().setMapName("TODAY");
					trf.getField().setRecordType("SYSTEM_DATA");
					trf.getField().setInboundPattern("yyyy-MM-dd HH:mm:ss");
					trf.getField().setPattern("yyyy-MM-dd HH:mm:ss");
				} else if ("VENDOR_NAME".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ISA_SENDER_ID".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("ISA06");
					trf.getField().setRecordType("ISA [100]-Interchange Control Header");
				} else if ("ISA_RECEIVER_ID".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("ISA08");
					trf.getField().setRecordType("ISA [100]-Interchange Control Header");
				} else if ("ISA_CNTRL_NUM".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("ISA13");
					trf.getField().setRecordType("ISA [100]-Interchange Control Header");
				} else if ("GS_SENDER_CODE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					// The parent path starts with "NONE", which getParentRecord skips, so the
					// lookup starts at the template body and descends into the ISA record.
					trf.getField().setParent("NONE\u001eISA [100]-Interchange Control Header");
					trf.getField().setMapName("GS02");
					trf.getField().setRecordType("GS [200]-Functional Group Header");
				} else if ("GS_RECEIVER_CODE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setParent("NONE\u001eISA [100]-Interchange Control Header");
					trf.getField().setMapName("GS03");
					trf.getField().setRecordType("GS [200]-Functional Group Header");
				} else if ("GS_CNTRL_NUM".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setParent("NONE\u001eISA [100]-Interchange Control Header");
					trf.getField().setMapName("GS06");
					trf.getField().setRecordType("GS [200]-Functional Group Header");
				} else if ("TRANS_TYPE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("TRAN_SET_ID_CODE");
					trf.getField().setRecordType("SESSION_DATA");
				} else if ("TRANS_COUNT".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("GE01");
					trf.getField().setRecordType("GE [100]-Functional Group Trailer");
				} else if ("FILE_NAME".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("DIRECTION".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("CONSTANT");
					trf.getField().setValue("IN");
				} else if ("USER_COMMENT".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ACK_BG_ID".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("TRANSACTION_ID");
					trf.getField().setRecordType("SYSTEM_DATA");
				} else if ("ACK_ISA_CNTRL_NUM".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("ISA_CTRL_NUM");
					trf.getField().setRecordType("SEQUENCE");
				} else if ("ACK_STATUS".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("TRAN_SET_ACK_CODE");
					trf.getField().setRecordType("SESSION_DATA");
				} else if ("ACK_DATE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("DATE");
					trf.getField().setMapName("TODAY");
					trf.getField().setRecordType("SYSTEM_DATA");
					trf.getField().setInboundPattern("yyyy-MM-dd HH:mm:ss");
					trf.getField().setPattern("yyyy-MM-dd HH:mm:ss");
				} else if ("ACK_COUNT".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("NUM_OF_RECV_TRAN_SET");
					trf.getField().setRecordType("FNCT_GRP_VAL_ERR");
				} else if ("ACK_ACCPT_COUNT".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("NUM_OF_ACPT_TRAN_SET");
					trf.getField().setRecordType("FNCT_GRP_VAL_ERR");
				} else if ("ACK_FILE_NAME".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("BG_TIMESTAMP".equalsIgnoreCase(trf.getFieldName())) {
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Mapping used when the outbound template is "EDI" and the inbound template is not "EDI_997".
	 * Sender and receiver ids come from TRADING_PARTNER_KEYS, control numbers from SEQUENCE, and
	 * DIRECTION is the constant "OUT". The ACK_* fields only receive a field type, with no source.
	 */
	private void autoMapTrackingReportField_case2(TrackingReportField trf) {
		try {
			if (!"ID".equalsIgnoreCase(trf.getFieldName())) {
				if ("BG_TRANS_ID".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("TRANSACTION_ID");
					trf.getField().setRecordType("SYSTEM_DATA");
				} else if ("TRANS_DATE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("DATE");
					trf.getField().setMapName("TODAY");
					trf.getField().setRecordType("SYSTEM_DATA");
					trf.getField().setInboundPattern("yyyy-MM-dd HH:mm:ss");
					trf.getField().setPattern("yyyy-MM-dd HH:mm:ss");
				} else if ("VENDOR_NAME".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ISA_SENDER_ID".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("ISA_F06_SENDER_ID");
					trf.getField().setRecordType("TRADING_PARTNER_KEYS");
				} else if ("ISA_RECEIVER_ID".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("ISA_F08_RECEIVER_ID");
					trf.getField().setRecordType("TRADING_PARTNER_KEYS");
				} else if ("ISA_CNTRL_NUM".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("ISA_CTRL_NUM");
					trf.getField().setRecordType("SEQUENCE");
				} else if ("GS_SENDER_CODE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("GS_F02_APP_SENDER_CODE");
					trf.getField().setRecordType("TRADING_PARTNER_KEYS");
				} else if ("GS_RECEIVER_CODE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("GS_F03_APP_RECEIVER_CODE");
					trf.getField().setRecordType("TRADING_PARTNER_KEYS");
				} else if ("GS_CNTRL_NUM".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("GS_CTRL_NUM");
					trf.getField().setRecordType("SEQUENCE");
				} else if ("TRANS_TYPE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("TRAN_SET_ID_CODE");
					trf.getField().setRecordType("SESSION_DATA");
				} else if ("TRANS_COUNT".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					// Here the map name holds a segment heading and the record type is LOOP_COUNT,
					// unlike the GE01 element that case1 uses for the same field.
					trf.getField().setMapName("ST [0100]-Transaction Set Header");
					trf.getField().setRecordType("LOOP_COUNT");
				} else if ("FILE_NAME".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("DIRECTION".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("CONSTANT");
					trf.getField().setValue("OUT");
				} else if ("USER_COMMENT".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ACK_BG_ID".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ACK_ISA_CNTRL_NUM".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ACK_STATUS".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ACK_DATE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("DATE");
				} else if ("ACK_COUNT".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ACK_ACCPT_COUNT".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ACK_FILE_NAME".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("BG_TIMESTAMP".equalsIgnoreCase(trf.getFieldName())) {
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Mapping used whenever the inbound template is "EDI_997". Compared with case1, sender and
	 * receiver are swapped (ISA08/ISA06, GS03/GS02), GS_CNTRL_NUM comes from AK102, and the ack
	 * status and counts come from AK9 under an ST and AK1 parent path. DIRECTION is the constant
	 * "OUT".
	 */
	private void autoMapTrackingReportField_case3(TrackingReportField trf) {
		try {
			if (!"ID".equalsIgnoreCase(trf.getFieldName())) {
				if ("BG_TRANS_ID".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("TRANSACTION_ID");
					trf.getField().setRecordType("SYSTEM_DATA");
				} else if ("TRANS_DATE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("DATE");
					trf.getField().setMapName("TODAY");
					trf.getField().setRecordType("SYSTEM_DATA");
					trf.getField().setInboundPattern("yyyy-MM-dd HH:mm:ss");
					trf.getField().setPattern("yyyy-MM-dd HH:mm:ss");
				} else if ("VENDOR_NAME".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ISA_SENDER_ID".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("ISA08");
					trf.getField().setRecordType("ISA [100]-Interchange Control Header");
				} else if ("ISA_RECEIVER_ID".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("ISA06");
					trf.getField().setRecordType("ISA [100]-Interchange Control Header");
				} else if ("ISA_CNTRL_NUM".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("ISA13");
					trf.getField().setRecordType("ISA [100]-Interchange Control Header");
				} else if ("GS_SENDER_CODE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setParent("NONE\u001eISA [100]-Interchange Control Header");
					trf.getField().setMapName("GS03");
					trf.getField().setRecordType("GS [200]-Functional Group Header");
				} else if ("GS_RECEIVER_CODE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setParent("NONE\u001eISA [100]-Interchange Control Header");
					trf.getField().setMapName("GS02");
					trf.getField().setRecordType("GS [200]-Functional Group Header");
				} else if ("GS_CNTRL_NUM".equalsIgnoreCase(trf.getFieldName())) {
					// The parent path here leads to ST, not ISA, so this value is taken from the
					// AK1 response header and not from the GS segment.
					trf.getField().setFieldType("ALPHA");
					trf.getField().setParent("NONE\u001eST [0100]-Transaction Set Header");
					trf.getField().setMapName("AK102");
					trf.getField().setRecordType("AK1 [0200]-AK1-Functional Group Response Header");
				} else if ("TRANS_TYPE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField()
							.setParent("NONE\u001eST [0100]-Transaction Set Header\u001eAK1 [0200]-AK1-Functional Group Response Header");
					trf.getField().setMapName("AK201");
					trf.getField().setRecordType("AK2 [0300]-AK2-Transaction Set Response Header");
				} else if ("TRANS_COUNT".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("FILE_NAME".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("DIRECTION".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("CONSTANT");
					trf.getField().setValue("OUT");
				} else if ("USER_COMMENT".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ACK_BG_ID".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("TRANSACTION_ID");
					trf.getField().setRecordType("SYSTEM_DATA");
				} else if ("ACK_ISA_CNTRL_NUM".equalsIgnoreCase(trf.getFieldName())) {
					// Unlike case1, which draws this value from SEQUENCE, here it is read from
					// ISA13 of the incoming interchange, so fixMappings may realign it.
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("ISA13");
					trf.getField().setRecordType("ISA [100]-Interchange Control Header");
				} else if ("ACK_STATUS".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField()
							.setParent("NONE\u001eST [0100]-Transaction Set Header\u001eAK1 [0200]-AK1-Functional Group Response Header");
					trf.getField().setMapName("AK901");
					trf.getField().setRecordType("AK9 [0700]-AK1-Functional Group Response Trailer");
				} else if ("ACK_DATE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("DATE");
					trf.getField().setMapName("TODAY");
					trf.getField().setRecordType("SYSTEM_DATA");
					trf.getField().setInboundPattern("yyyy-MM-dd HH:mm:ss");
					trf.getField().setPattern("yyyy-MM-dd HH:mm:ss");
				} else if ("ACK_COUNT".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField()
							.setParent("NONE\u001eST [0100]-Transaction Set Header\u001eAK1 [0200]-AK1-Functional Group Response Header");
					trf.getField().setMapName("AK903");
					trf.getField().setRecordType("AK9 [0700]-AK1-Functional Group Response Trailer");
				} else if ("ACK_ACCPT_COUNT".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField()
							.setParent("NONE\u001eST [0100]-Transaction Set Header\u001eAK1 [0200]-AK1-Functional Group Response Header");
					trf.getField().setMapName("AK904");
					trf.getField().setRecordType("AK9 [0700]-AK1-Functional Group Response Trailer");
				} else if ("ACK_FILE_NAME".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("BG_TIMESTAMP".equalsIgnoreCase(trf.getFieldName())) {
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Fallback table. Only BG_TRANS_ID, ACK_BG_ID, TRANS_DATE and ACK_DATE receive a source; every
	 * other listed name gets only a field type. DIRECTION is ALPHA here, not a constant.
	 */
	private void autoMapTrackingReportField(TrackingReportField trf) {
		try {
			if (!"ID".equalsIgnoreCase(trf.getFieldName())) {
				if ("BG_TRANS_ID".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("TRANSACTION_ID");
					trf.getField().setRecordType("SYSTEM_DATA");
				} else if ("TRANS_DATE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("DATE");
					trf.getField().setMapName("TODAY");
					trf.getField().setRecordType("SYSTEM_DATA");
					trf.getField().setInboundPattern("yyyy-MM-dd HH:mm:ss");
					trf.getField().setPattern("yyyy-MM-dd HH:mm:ss");
				} else if ("VENDOR_NAME".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ISA_SENDER_ID".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ISA_RECEIVER_ID".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ISA_CNTRL_NUM".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("GS_SENDER_CODE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("GS_RECEIVER_CODE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("GS_CNTRL_NUM".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("TRANS_TYPE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("TRANS_COUNT".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("FILE_NAME".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("DIRECTION".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("USER_COMMENT".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ACK_BG_ID".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("TRANSACTION_ID");
					trf.getField().setRecordType("SYSTEM_DATA");
				} else if ("ACK_ISA_CNTRL_NUM".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ACK_STATUS".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ACK_DATE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("DATE");
					trf.getField().setMapName("TODAY");
					trf.getField().setRecordType("SYSTEM_DATA");
					trf.getField().setInboundPattern("yyyy-MM-dd HH:mm:ss");
					trf.getField().setPattern("yyyy-MM-dd HH:mm:ss");
				} else if ("ACK_COUNT".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ACK_ACCPT_COUNT".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ACK_FILE_NAME".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("BG_TIMESTAMP".equalsIgnoreCase(trf.getFieldName())) {
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Used when isWorkflow is true, whatever the template names are. The shown body matches the
	 * default table line for line.
	 */
	private void autoMapTrackingReportField_wf(TrackingReportField trf) {
		try {
			if (!"ID".equalsIgnoreCase(trf.getFieldName())) {
				if ("BG_TRANS_ID".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("TRANSACTION_ID");
					trf.getField().setRecordType("SYSTEM_DATA");
				} else if ("TRANS_DATE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("DATE");
					trf.getField().setMapName("TODAY");
					trf.getField().setRecordType("SYSTEM_DATA");
					trf.getField().setInboundPattern("yyyy-MM-dd HH:mm:ss");
					trf.getField().setPattern("yyyy-MM-dd HH:mm:ss");
				} else if ("VENDOR_NAME".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ISA_SENDER_ID".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ISA_RECEIVER_ID".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ISA_CNTRL_NUM".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("GS_SENDER_CODE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("GS_RECEIVER_CODE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("GS_CNTRL_NUM".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("TRANS_TYPE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("TRANS_COUNT".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("FILE_NAME".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("DIRECTION".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("USER_COMMENT".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ACK_BG_ID".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
					trf.getField().setMapName("TRANSACTION_ID");
					trf.getField().setRecordType("SYSTEM_DATA");
				} else if ("ACK_ISA_CNTRL_NUM".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ACK_STATUS".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ACK_DATE".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("DATE");
					trf.getField().setMapName("TODAY");
					trf.getField().setRecordType("SYSTEM_DATA");
					trf.getField().setInboundPattern("yyyy-MM-dd HH:mm:ss");
					trf.getField().setPattern("yyyy-MM-dd HH:mm:ss");
				} else if ("ACK_COUNT".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ACK_ACCPT_COUNT".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("ACK_FILE_NAME".equalsIgnoreCase(trf.getFieldName())) {
					trf.getField().setFieldType("ALPHA");
				} else if ("BG_TIMESTAMP".equalsIgnoreCase(trf.getFieldName())) {
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Returns "" both when no Field is attached and when the Field's value is null, so callers
	 * never receive null.
	 */
	public String getValue() {
		String retVal = "";
		try {
			if (this.getField() != null) {
				if (this.getField().getValue() != null)
					retVal = this.getField().getValue();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retVal;
	}

	/**
	 * BIGINT and INTEGER types, and names listed in BridgeGateController.sortNumerically, produce
	 * a Long; all other fields produce the raw value, which may be null. For example, "42" gives
	 * 42L, while null, "null" or "abc" give -999L, so blank or bad numbers sort before real
	 * non-negative values. Without a Field, the numeric branches give -999L and the text branch
	 * gives "".
	 */
	public Object getSortValue() {
		Object retVal = "";
		try {
			if ("BIGINT".equalsIgnoreCase(this.getDataType())
					|| "INTEGER".equalsIgnoreCase(this.getDataType())) {
				try {
					String value = this.getField().getValue();
					if (value != null && !"null".equalsIgnoreCase("" + value)) {
						retVal = Long.valueOf(value);
					} else {
						retVal = -999l;
					}
				} catch (Exception ex) {
					retVal = -999l;
				}
			} else if (BridgeGateController.sortNumerically.contains(this.getFieldName())) {
				try {
					String value = this.getField().getValue();
					if (value != null && !"null".equalsIgnoreCase("" + value)) {
						retVal = Long.valueOf(value);
					} else {
						retVal = -999l;
					}
				} catch (Exception ex) {
					retVal = -999l;
				}
			} else {
				retVal = this.getField().getValue();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Fold step for getParentRecord: moves the current Option<Record> one level down to the child
	 * whose record type equals name.
	 */
	private static final Function2<Option<Record>, String, Option<Record>> getChildRecord = new Function2<Option<Record>, String, Option<Record>>() {
		@Override
		public Option<Record> apply(Option<Record> records, String name) {
			return records.flatMap(getChildRecord(name));
		}
	};

	/**
	 * The match uses exact, case-sensitive equals on the record type, unlike the case-insensitive
	 * name checks elsewhere in this class.
	 */
	private static Function<Record, Option<Record>> getChildRecord(final String childName) {
		return new Function<Record, Option<Record>>() {
			@Override
			public Option<Record> apply(Record input) {
				return CollectionUtil.find(input.getChildRecords(), new Predicate<Record>() {
					@Override
					public boolean apply(Record input) {
						return childName.equals(input.getRecordType());
					}
				});
			}
		};
	}

	/**
	 * The loops over Option run their body for a present value and return from inside it. The path
	 * lookup therefore happens only when both record type and map name are set; otherwise the
	 * result is None.
	 */
	private static Option<TemplateItem> getMappedItem(Field f, InboundTemplateMaintenance inbound,
			boolean autoCorrect) {
		for (String recordType : Option.of(f.getRecordType())) {
			for (String mapName : Option.of(f.getMapName())) {
				String parentString = f.getParent();
				return getMappedItem(parentString, recordType, mapName, inbound, autoCorrect);
			}
		}
		return None.of();
	}

	/**
	 * Record types that autoMapTrackingReportField never sends to fixMappings.
	 */
	public static final ImmutableList<String> excludedRecordTypes = ImmutableList.<String>builder()
			.add("SESSION_DATA").add("SYSTEM_DATA").add("LOOP_COUNT").add("SEQUENCE").add("TRADING_PARTNER_KEYS")
			.build();
	/**
	 * Map names for which the path lookup returns the resolved record itself as the item instead
	 * of a named child.
	 */
	public static final ImmutableList<String> validSources = ImmutableList.<String>builder().add("INTERNAL_ALL")
			.add("INTERNAL_TOTAL_RECTYPE_COUNT").add("INTERNAL_CURRENT_RECTYPE_COUNT").build();

	private static Option<TemplateItem> getMappedItem(String parentString, String recordType, String mapName,
			InboundTemplateMaintenance inbound, boolean autoCorrect) {
		if (autoCorrect) {
			Option<TemplateItem> tempItem = None.of();
			if (tempItem.isNone()) {
				if (parentString != null && parentString.endsWith("\u001e")) {
					tempItem = getMappedItem(inbound, parentString.substring(0, parentString.lastIndexOf("\u001e")),
							recordType, mapName);
				}
			}
			if (tempItem.isNone()) {
				if (parentString != null && parentString.endsWith("\u001eNONE")) {
					tempItem = getMappedItem(inbound, reverseDelimitedString(parentString, "\u001e"), recordType,
							mapName);
				}
			}
			if (tempItem.isNone()) {
				tempItem = inbound.getBody().find(recordType, mapName);
			}
			return tempItem;
		} else {
			if (parentString == null) {
				return inbound.getBody().find(recordType, mapName);
			} else {
				return getMappedItem(inbound, parentString, recordType, mapName);
			}
		}
	}

	private static Option<TemplateItem> getMappedItem(InboundTemplateMaintenance inbound, String parentString,
			String recordType, String mapName) {
		for (Record grandparent : getParentRecord(parentString, inbound)) {
			// If the resolved path record has no record of the requested type, the path record
			// itself serves as the parent.
			Record parent = Option.of(grandparent.getRecordByType(recordType)).getOrElse(grandparent);
			if (validSources.contains(mapName)) {
				// For validSources names the record itself is returned, upcast to TemplateItem,
				// because no child carries those map names.
				return GeneralUtil.upCast(parent, TemplateItem.class);
			} else {
				return Option.of(parent.getChild(mapName));
			}
		}
		return None.of();
	}

	// Walks down from the template body along the delimited parent path; a leading "NONE" entry is skipped.
	private static Option<Record> getParentRecord(String parents, InboundTemplateMaintenance inbound) {
		// Guava's Splitter keeps empty pieces, so a doubled or trailing separator produces an
		// empty name, which no child record type equals. Callers pass only non-null paths.
		List<String> parentList = FluentIterable.from(Splitter.on("\u001e").split(parents)).toList();
		Record records = inbound.getBody();
		Option<Record> parent;
		if (parentList.isEmpty()) {
			parent = None.of();
		} else {
			List<String> properParents = (parentList.get(0).equals("NONE")) ? parentList.subList(1, parentList.size())
					: parentList;
			parent = CollectionUtil.foldLeft(Some.of(records), properParents, getChildRecord);
		}
		return parent;
	}

	/**
	 * Splits on delim, reverses the pieces in place and joins them with delim between pieces. Used
	 * by the autoCorrect lookup to turn a path ending in "NONE" into one that starts with it.
	 */
	private static String reverseDelimitedString(String _string, String delim) {
		StringBuilder sb = new StringBuilder();
		List<String> parts = new com.norsalor.util.Splitter(delim).apply(_string);
		// Collections.reverse works in place, so the list returned by the splitter must be
		// modifiable.
		Collections.reverse(parts);
		for (String item : parts) {
			if (sb.length() > 0) {
				sb.append(delim);
			}
			sb.append(item);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		// One "name=value" line per persisted attribute after a class-name header. sortOrder, show
		// and the attached Field are not printed.
		StringBuilder retval = new StringBuilder();
		try {
			retval.append(this.getClass().getName()).append(":").append(System.lineSeparator());
			retval.append("id=" + this.id).append(System.lineSeparator());
			retval.append("fieldName=" + this.fieldName).append(System.lineSeparator());
			retval.append("dataType=" + this.dataType).append(System.lineSeparator());
			retval.append("size=" + this.size).append(System.lineSeparator());
			retval.append("isInsert=" + this.isInsert).append(System.lineSeparator());
			retval.append("isUpdate=" + this.isUpdate).append(System.lineSeparator());
			retval.append("isKey=" + this.isKey).append(System.lineSeparator());
		} catch (Exception ex) {
		}
		return retval.toString();
	}

	/**
	 * Despite the name, the primary key is sortOrder, and field names ordered by the
	 * default-locale Collator only break ties. For example, TRANS_DATE (1) precedes FILE_NAME
	 * (19), and two unranked names (999 each) fall back to Collator order.
	 */
	public static class CASE_INSENSITIVE_COMPARE implements Comparator<TrackingReportField> {
		public int compare(TrackingReportField first, TrackingReportField second) {
			int retVal = 0;

			// Null entries sort after all non-null entries, and two nulls compare equal.
			if (first == null) {
				retVal = second == null ? 0 : 1;
			} else if (second == null) {
				retVal = -1;
			} else {
				retVal = Integer.compare(first.getSortOrder(), second.getSortOrder());
			}
			if (retVal == 0 && first != null && second != null) {
				retVal = Collator.getInstance().compare(first.getFieldName(), second.getFieldName());
			}
			return retVal;
		}
	}

	public int getSortOrder() {
		return this.sortOrder;
	}

	public void setSortOrder(int _sortOrder) {
		this.sortOrder = _sortOrder;
	}

	public boolean getShow() {
		return this.show;
	}

	public void setShow(boolean _show) {
		this.show = _show;
	}

	/**
	 * Returns the shared static map itself, not a copy. Changes made through it affect the ranks
	 * assigned by every later setFieldName call and six-argument constructor.
	 */
	public static Map<String, Integer> getEdiSortOrder(){
		return ediSortOrder;
	}
}

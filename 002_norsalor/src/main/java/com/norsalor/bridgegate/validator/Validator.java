package com.norsalor.bridgegate.validator;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.TranslatorInfo;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.edi.CodeListEntry;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIDocRepAccessor;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Common elements of the validator classes.
 * 
 */
abstract class Validator implements IValidator {

	private int errorMsgCnt = 0;
	private Relation errorRelation = null;
	private int recNum;
	protected InboundTemplate inboundTemplate = null;
	protected OutboundTemplate outboundTemplate = null;
	private WFSession session = null;
	private IDataType dataType;
	private TranslatorInfo translatorInfo = null;
	/**
	 * Starts as true, so getValidationErrorFound reports an error until a caller sets it
	 * explicitly.
	 */
	private boolean validationErrorFound = true;
	// add the wf_item_id to the class so it will be available for all the
	// functions in the stack
	private String wfItemId;
	/**
	 * Maps a rule name to the prefix its error messages start with. getKeyForErrValue reverses
	 * this by matching prefixes. The map is static and filled once when the class loads; it is
	 * read-only after that.
	 */
	protected static final HashMap<String, String> errValuesMap = new HashMap<String, String>();
	private Boolean codeListRepositoryException = Boolean.FALSE;
	static {
		// Build map of error values via simple naming protocol.
		errValuesMap.put("REQUIRED", LocalizedText.encodeKey("ERR_REQUIRED"));
		errValuesMap.put("MIN_LENGTH", LocalizedText.encodeKey("ERR_MIN_LEN"));
		errValuesMap.put("MAX_LENGTH", LocalizedText.encodeKey("ERR_MAX_LEN"));
		errValuesMap.put("RANGE_MIN", LocalizedText.encodeKey("RANGE_MIN_ERROR"));
		errValuesMap.put("RANGE_MAX", LocalizedText.encodeKey("RANGE_MAX_ERROR"));
		// These values are stored unencoded, unlike most entries. Reverse lookup matches them only
		// if the message starts with the literal text.
		errValuesMap.put("REGULAR_EXPRESSION", "REGEX_ERROR");
		errValuesMap.put("CONTAINS", "RANGE_CONTAINS_ERROR");
		errValuesMap.put("DATE_MAX", LocalizedText.encodeKey("DATE_MAX_ERROR"));
		errValuesMap.put("DATE_MIN", LocalizedText.encodeKey("DATE_MIN_ERROR"));
		// "INV_CODE_VAL" maps to the literal "CONTAINS". getKeyForErrValue reports the key
		// "CONTAINS" for it, so both entries resolve to the same rule name.
		errValuesMap.put("INV_CODE_VAL", "CONTAINS");
		errValuesMap.put("ERR_EDI_REPOSITORY_UNAVAILABLE", LocalizedText.encodeKey("ERR_EDI_REPOSITORY_UNAVAILABLE"));
	}

	@Override
	public void initValidator(String wfItemId, OutboundTemplate outboundTemplate, Map<String, Object> templateHeaderMap, WFSession workflowSession) {
		Log.warn(getClass(), "initValidator with outbound template should not be called for inbound validation");
	}

	@Override
	public void initValidator(String wfItemId, InboundTemplate inboundTemplate, TranslatorInfo translatorInfo, WFSession workflowSession) {
		Log.warn(getClass(), "initValidator with inbound template should not be called for outbound validation");
	}

	/**
	 * Returns "" when no stored prefix starts the message. A null errValue throws
	 * NullPointerException. HashMap iteration order is unspecified, so if two prefixes both match,
	 * which key wins is not fixed.
	 */
	public static String getKeyForErrValue(String errValue) {
		String retVal = "";
		
		// Reverse lookup based on the value.
		Iterator<String> it = errValuesMap.keySet().iterator();
		while (it.hasNext()) {
			String errKey = it.next();
			String localizedErrValue = errValuesMap.get(errKey);
			if (errValue.startsWith(localizedErrValue)) {
				if (errKey.equals("INV_CODE_VAL")) {
					errKey = "CONTAINS";
				}
						
				retVal = errKey;
				break;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Gets the relation that will hold the Errors Fields
	 * 
	 * @return relation
	 */
	public Relation getErrorRelation() {
		if (errorRelation == null) {
			errorRelation = new Relation();
		}
		return errorRelation;
	}

	/**
	 * Sets the relation that will hold the Errors Fields
	 * 
	 * @param errorRelation
	 *            the errorRelation to set
	 */
	public void setErrorRelation(Relation errorRelation) {
		this.errorRelation = errorRelation;
	}

	/**
	 * 
	 * Inbound Template getter.
	 * 
	 * @return The InboundTemplate
	 */
	public InboundTemplate getInboundTemplate() {
		return inboundTemplate;
	}

	/**
	 * InboundTemplate setter.
	 * 
	 * @param newInboundTemplate
	 *            The InboundTemplate that is assigned.
	 */
	public void setInboundTemplate(InboundTemplate newInboundTemplate) {
		inboundTemplate = newInboundTemplate;
	}

	/**
	 * OutboundTemplate getter.
	 * 
	 * @return OutboundTemplate object
	 */
	public OutboundTemplate getOutboundTemplate() {
		return outboundTemplate;
	}

	/**
	 * 
	 * OutboundTemplate setter.
	 * 
	 * @param newOutboundTemplate
	 *            The ouboundTemplate that gets assigned.
	 */
	public void setOutboundTemplate(OutboundTemplate newOutboundTemplate) {
		outboundTemplate = newOutboundTemplate;
	}

	/**
	 * Set Template Header. TODO: this should not be on the super class!
	 */
	public void setTemplateHeader(Map<String, Object> templateHeader) {
		getTranslatorInfo().setTemplateHeader(templateHeader);
	}

	/**
	 * Get the template header TODO: this should not be in the super class.
	 * 
	 * @return Map of template headers.
	 */
	public Map<?, ?> getTemplateHeader() {
		return getTranslatorInfo().getTemplateHeader();
	}

	/**
	 * @param session
	 *            The session to set.
	 */
	public void setWorkflowSession(WFSession session) {
		this.session = session;
	}

	/**
	 * @return Returns the session.
	 */
	public WFSession getWorkflowSession() {
		// Creates a new WFSession when none was set. Errors logged through it are then lost to
		// whatever session the caller expected.
		if (session == null) {
			session = new WFSession();
		}
		return session;
	}

	/**
	 * Validates whole relation.
	 * 
	 * @param relation
	 * @return boolean
	 */
	public boolean validate(Relation relation) {
		return validate(relation, false);
	}

	/**
	 * Validates Whole relation and returns a boolean value to indicate if the
	 * relation was valid or not.
	 * 
	 * @param relation
	 * @param clearMsgs
	 * @return boolean
	 */
	public boolean validate(Relation relation, boolean clearMsgs) {
		// Always reports the relation as valid; clearMsgs is not used.
		boolean retVal = Boolean.TRUE;

		return retVal;
	}

	/**
	 * Validate Field - Implement
	 * 
	 * @param f
	 * @param value
	 * @return String
	 */
	public abstract String validate(Field f, String value);

	/**
	 * Validates a record may be multiple types.
	 * 
	 * @param rec
	 * @param relation
	 * @param multiType
	 * @return String
	 */
	public String validateRecords(com.norsalor.bridgegate.Record rec, Relation relation, boolean multiType) {
		String retVal = "";

		return retVal;
	}

	/**
	 * Validates Whole relation
	 * 
	 * @param rec
	 * @param relation
	 * @param multiRecType
	 * @return String
	 */
	public String validate(com.norsalor.bridgegate.Record rec, Relation relation, boolean multiRecType) {
		String retVal = "";

		return retVal;
	}

	/**
	 * @return Returns the dataType.
	 */
	public IDataType getDataType() {
		return this.dataType;
	}

	/**
	 * @param dataType
	 * 
	 */
	public void setDataType(IDataType dataType) {
		this.dataType = dataType;
	}

	/**
	 * @return Returns the translatorInfo.
	 */
	public TranslatorInfo getTranslatorInfo() {
		return this.translatorInfo;
	}

	/**
	 * @param translatorInfo
	 * 
	 */
	public void setTranslatorInfo(TranslatorInfo translatorInfo) {
		this.translatorInfo = translatorInfo;
	}

	public boolean getValidationErrorFound() {
		return this.validationErrorFound;
	}

	public void setValidationErrorFound(boolean validationErrorFound) {
		this.validationErrorFound = validationErrorFound;
	}

	public int getErrorMsgCnt() {
		return errorMsgCnt;
	}

	public void setErrorMsgCnt(int errorMsgCnt) {
		this.errorMsgCnt = errorMsgCnt;
	}

	public int incrementErrorMsgCnt() {
		errorMsgCnt++;
		return getErrorMsgCnt();
	}

	/**
	 * @return Returns the wfItemId.
	 */
	public String getWfItemId() {
		return wfItemId;
	}

	/**
	 * @param newWfItemId
	 *            The wfItemId to set.
	 */
	public void setWfItemId(String newWfItemId) {
		wfItemId = newWfItemId;
	}

	public void setRecNum(int recNum) {
		this.recNum = recNum;
	}

	public int getRecNum() {
		return recNum;
	}

	/**
	 * Generic function that validates the required check for a field in both
	 * inbound and outbound mode. FieldGroup context is ignored.
	 * 
	 * @param field
	 * @param value
	 *            The value to be validated.
	 * @return true if the field required validation failed, false otherwise.
	 */
	public Boolean validateRequiredField(Field field, String value) {
		Boolean retVal = Boolean.FALSE;

		// A null value and an empty value both count as missing. A value of spaces only is not
		// missing here.
		if (field.isRequired() && ((value == null) || (value.length() == 0))) {

			IDataType dataType = getDataType();
			// skip the mandatory check for repeating fields that are EDI.
			if (dataType == null || !dataType.isEDI() || !field.isRepeatingField()) {
				retVal = Boolean.TRUE;
			}
		}
		return retVal;
	}

	/**
	 * Generic function that validates the maximum length validation rule for a
	 * field in both inbound and outbound mode. Validation occurs only if a
	 * MaximumLength attribute is specified. FieldGroup context is ignored.
	 * 
	 * @param field
	 * @param value
	 *            The value to be validated.
	 * @return true if the field max length validation failed, false otherwise.
	 */
	public Boolean validateFieldMaxLength(Field field, String value) {
		Boolean retVal = Boolean.FALSE;
		int valueLength = 0;

		if (value != null && value.length() > 0) {
			valueLength = value.length();
		}

		Integer maxLength = field.getMaximumLength();

		// A maximum of 0 or less disables the check.
		if (maxLength != null && maxLength.intValue() > 0) {
			if (valueLength > maxLength.intValue()) {
				retVal = Boolean.TRUE;
			}
		}
		return retVal;
	}

	/**
	 * Generic function that validates the minimum length validation rule for a
	 * field in both inbound and outbound mode. Validation occurs only if a
	 * MinimumLength attribute is specified. If the field is not required, then
	 * this rule will only ever be applied to the field's value if a non-empty
	 * value has been entered. FieldGroup context is ignored.
	 * 
	 * @param field
	 * @param value
	 *            The value to be validated.
	 * @return true if the field min length validation failed, false otherwise.
	 */
	public Boolean validateFieldMinLength(Field field, String value) {
		Boolean retVal = Boolean.FALSE;
		int valueLength = 0;

		if (value != null && value.length() > 0) {
			valueLength = value.length();
		}

		Integer minLength = field.getMinimumLength();

		if (minLength != null) {
			// An optional field left empty skips the minimum-length check. A required empty field
			// fails whenever minLength is above 0.
			if (field.isRequired() || valueLength > 0) {
				if (valueLength < minLength.intValue()) {
					retVal = Boolean.TRUE;
				}
			}
		}
		return retVal;
	}

	/**
	 * Generic function that validates the minimum range validation rule for a
	 * field in both inbound and outbound mode. Validation occurs only if a
	 * RangeMinimum attribute is specified; a missing value fails the check.
	 * Note that the value is converted to a double for the test. FieldGroup
	 * context is ignored.
	 * 
	 * @param field
	 * @param value
	 *            The value to be validated.
	 * @return true if the field min range validation failed, false otherwise.
	 */
	public Boolean validateFieldMinNumericRange(Field field, String value) {
		Boolean retVal = Boolean.FALSE;

		Double rangeMin = field.getRangeMinimum();

		if (rangeMin != null) {
			// A null value always fails when a minimum is set. Non-null values are converted
			// through GeneralUtil.getDouble before comparison.
			if (value == null || GeneralUtil.getDouble(value) < rangeMin.doubleValue()) {
				retVal = Boolean.TRUE;
			}
		}
		return retVal;
	}

	/**
	 * Generic function that validates the maximum range validation rule for a
	 * field in both inbound and outbound mode. Validation occurs only if a
	 * RangeMaximum attribute is specified; a missing value fails the check.
	 * Note that the value is converted to a double for the test. FieldGroup
	 * context is ignored.
	 * 
	 * @param field
	 * @param value
	 *            The value to be validated.
	 * @return true if the field max range validation failed, false otherwise.
	 */
	public Boolean validateFieldMaxNumericRange(Field field, String value) {
		Boolean retVal = Boolean.FALSE;

		Double rangeMax = field.getRangeMaximum();

		if (rangeMax != null) {
			if (value == null || GeneralUtil.getDouble(value) > rangeMax.doubleValue()) {
				retVal = Boolean.TRUE;
			}
		}
		return retVal;
	}

	/**
	 * Generic function that validates the regular expression range validation
	 * rule for a field in both inbound and outbound mode. If the Regular
	 * Expression cannot be applied, then an error is added to the status
	 * container of the workflow item. The RangeMaximum attribute is checked as
	 * well. FieldGroup context is ignored.
	 * 
	 * @param field
	 * @param value
	 *            The value to be validated.
	 * @param wfItemId
	 *            The workflow item that receives errors.
	 * @return true if the field regular expression range validation failed,
	 *         false otherwise.
	 */
	public Boolean validateFieldRegEx(Field field, String value, String wfItemId) {
		Boolean retVal = Boolean.FALSE;
		String regularExpression = null;

		try {
			regularExpression = field.getRangeExpression();
			Log.info(getClass(), "regularExpression=" + regularExpression + " / value=" + value);
			// Pattern.matches needs the whole value to match, not just a substring. A null
			// expression or value throws. That exception, like a bad pattern, is logged as a
			// skipped rule and does not count as a failure.
			boolean matches = Pattern.matches(regularExpression, value);
			if (!matches) {
				retVal = Boolean.TRUE;
			}
		} catch (PatternSyntaxException pse) {
			getWorkflowSession().getStatusContainer(wfItemId).addCompoundTransError(
					LocalizedText.encodeKey("ERR_SKIP_INVALID_RULE_REG_EXP_") + regularExpression, LocalizedText.encodeKey("_DATA_") + value);

		} catch (Exception e) {

			getWorkflowSession().getStatusContainer(wfItemId).addCompoundTransError(
					LocalizedText.encodeKey("ERR_SKIP_INVALID_RULE_REG_EXP_") + regularExpression, LocalizedText.encodeKey("_DATA_") + value);

		}

		// The regex result can be overridden to a failure by the maximum-range test. A null value
		// with a maximum set always fails.
		Double rangeMax = field.getRangeMaximum();

		if (rangeMax != null) {
			if (value == null || GeneralUtil.getDouble(value) > rangeMax.doubleValue()) {
				retVal = Boolean.TRUE;
			}
		}
		return retVal;
	}

	/**
	 * Generic function that validates the code list ranges validation rule for
	 * a field in both inbound and outbound mode. If a CodeListDataElementID
	 * attribute is specified, the code list is read from the repository,
	 * otherwise the range values of the template definition are used. Only
	 * non-empty values are checked. If a repository exception occurs,
	 * validation checks are suppressed. FieldGroup context is ignored.
	 * 
	 * @param field
	 * @param badVal
	 *            The value to be validated.
	 * @return true if the field code list validation failed, false otherwise.
	 */
	public Boolean validateFieldCodeLists(Field field, String badVal) {
		Boolean retVal = Boolean.FALSE;

		try {

			Collection<String> rangeValues = null;

			String codeListDataElementID = field.getCodeListDataElementID();
			if (codeListDataElementID != null && codeListDataElementID.length() > 0) {
				try {
					rangeValues = getFieldCodeListRanges(field);
				} catch (Exception ex) {
					// If the repository lookup throws, the list is empty and the flag is set. Both
					// conditions suppress the failure below.
					rangeValues = new ArrayList<String>(0);
					setCodeListRepositoryException(Boolean.TRUE);
				}
			} else {
				// use range values in the template definition
				rangeValues = field.getRangeValuesAsList();
			}

			// Empty values and empty code lists always pass. Membership is an exact,
			// case-sensitive string match.
			if (badVal != null && badVal.length() > 0 && rangeValues.size() > 0 && !codeListRepositoryException
					&& !rangeValues.contains(badVal)) {
				retVal = Boolean.TRUE;
			}
		} catch (Throwable th) {
			// Any error during the check, including a null range list from the template, counts as
			// a pass.
			retVal = Boolean.FALSE;
		}
		return retVal;

	}

	/**
	 * Obtains the code list values of the field's code list data element from
	 * the EDI repository, applies the field's code list deletions and
	 * additions and caches the result on the field. On a repository failure an
	 * empty collection is returned and the repository exception flag is set.
	 * 
	 * @param field
	 *            The field whose code list is read.
	 * @return A collection of Strings.
	 */
	public Collection<String> getFieldCodeListRanges(Field field) throws Exception {
		Collection<String> rangeValues = new TreeSet<String>();
		try {
			// Locking on the field lets only one validator build and store the field's cache at a
			// time. Fields shared across validators then see a single cached set.
			synchronized (field) {
				// An empty cache is treated as absent, so a code list that resolves to no entries
				// is fetched again on every call.
				if (field.getCodeListRangeCache() != null && (field.getCodeListRangeCache().size() != 0)) {
					rangeValues = field.getCodeListRangeCache();
				} else {
					// The flag is cleared only on a fresh fetch. A cache hit leaves whatever an
					// earlier failure set.
					setCodeListRepositoryException(Boolean.FALSE);
					String codeListDataElementID = field.getCodeListDataElementID();
					String releaseUIDStr = (String) getTemplateHeader().get("EDI_RELEASE_UID");
					String txnSetId = (String) getTemplateHeader().get("TXN_SET_TYPE");
					IDocRepFactory df = DocRepFactory.getEdiFactory();
					EDIDocRepAccessor dr = (EDIDocRepAccessor) df.getDocRepository(releaseUIDStr);
					@SuppressWarnings("rawtypes")
					List entries = dr.getCodeList(codeListDataElementID, releaseUIDStr, txnSetId, field);
					Iterator<CodeListEntry> it = entries.iterator();
					// A TreeSet gives sorted order with no duplicates. Additions that are already
					// present have no effect.
					rangeValues = new TreeSet<String>();

					while (it.hasNext()) {
						CodeListEntry entry = it.next();
						rangeValues.add(entry.getValue());
					}

					// Deletions run before additions, so a value listed in both ends up in the
					// set.
					List<String> deletions = field.getCodeListDeletions();
					for (int i = 0; i < deletions.size(); i++) {
						rangeValues.remove(deletions.get(i));
					}

					Map<String, String> adds = field.getCodeListAdditions();
					Iterator<String> ite = adds.keySet().iterator();
					while (ite.hasNext()) {
						rangeValues.add(ite.next());
					}
					field.setCodeListRangeCache(rangeValues);
				}
			}
		} catch (Exception ex) {
			// Any failure, including a missing header or repository, returns an empty set and sets
			// the flag. The declared exception is therefore never thrown from this method.
			rangeValues = new TreeSet<String>();
			setCodeListRepositoryException(Boolean.TRUE);
		}
		return rangeValues;
	}

	/**
	 * @return Returns the codeListRepositoryException.
	 */
	public Boolean getCodeListRepositoryException() {
		return codeListRepositoryException;
	}

	/**
	 * @param codeListRepositoryException
	 *            The codeListRepositoryException to set.
	 */
	public void setCodeListRepositoryException(Boolean codeListRepositoryException) {
		this.codeListRepositoryException = codeListRepositoryException;
	}


	/**
	 * Common close for all Validators.
	 */

	public void close() {
		Log.debug(getClass(), "Closing validator");
	}

	@Override
	public String validateLastRelation() {
		return "";
	}
	
	
}

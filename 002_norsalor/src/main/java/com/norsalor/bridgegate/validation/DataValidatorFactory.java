package com.norsalor.bridgegate.validation;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.TranslatorInfo;
import com.norsalor.bridgegate.validator.IValidator;
import com.norsalor.bridgegate.validator.JSONDataValidator;
import com.norsalor.bridgegate.workflow.WFSession;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * Creates the inbound data validator for a template, chosen by the FILETYPE (or the "EDI X12"
 * SUB_TYPE) of the translator info's template header: EDI, HL7 and JSON data get their own
 * validators, all other types the basic one. JSON data is checked against the schema at
 * FILE_PATH when VALIDATION_TYPE is SCHEMA.
 */
public class DataValidatorFactory {

	static final String VALIDATOR_PACKAGE = "com.norsalor.bridgegate.validator.";

	public IValidator instantiateValidator(String wfItemId, TranslatorInfo translatorInfo, WFSession wfSession) throws BridgeGateException {
		Map<String, Object> header = translatorInfo.getTemplateHeader();
		// A missing header counts as no file type and no sub-type, which gives the basic
		// validator.
		String fileType = header != null ? (String) header.get("FILETYPE") : null;
		String subType = header != null ? (String) header.get("SUB_TYPE") : null;
		// The header is non-null here, since the file type was read from it.
		if ("JSON".equals(fileType)) {
			// JSON is built directly with the validation type and schema path from the header, not
			// through reflection.
			JSONDataValidator validator = new JSONDataValidator((String) header.get("VALIDATION_TYPE"), (String) header.get("FILE_PATH"));
			validator.initValidator(wfItemId, translatorInfo, wfSession);
			return validator;
		}
		String name = validatorName(fileType, subType);
		try {
			// the validators are package private: they are only made through this factory
			Constructor<?> constructor = Class.forName(VALIDATOR_PACKAGE + name)
					.getDeclaredConstructor(String.class, InboundTemplate.class, TranslatorInfo.class, WFSession.class);
			constructor.setAccessible(true);
			// The null fills the InboundTemplate parameter; the arguments must follow the
			// parameter types looked up above, in the same order.
			return (IValidator) constructor.newInstance(wfItemId, null, translatorInfo, wfSession);
		} catch (ReflectiveOperationException e) {
			// An InvocationTargetException wraps the constructor's own exception, so that cause is
			// reported instead of the wrapper.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			throw new BridgeGateException("Can't create validator " + name + " for file type " + fileType + ": " + cause.getMessage(), cause);
		}
	}

	static String validatorName(String fileType, String subType) {
		// A sub-type of "EDI X12" counts only when the file type is not DELIMITED.
		if ("EDI".equals(fileType) || "EDI X12".equals(fileType) || ("EDI X12".equals(subType) && !"DELIMITED".equals(fileType))) {
			return "EDIDataValidator";
		}
		if ("HL7".equals(fileType)) {
			return "HL7DataValidator";
		}
		return "BasicDataValidator";
	}
}

package com.norsalor.bridgegate.validation;

import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.TranslatorInfo;
import com.norsalor.bridgegate.validator.EDIOutboundValidator;
import com.norsalor.bridgegate.validator.IValidator;
import com.norsalor.bridgegate.validator.JSONDataValidator;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;

import java.io.InputStream;
import java.util.Map;

/**
 * Creates the validator for an outbound template, chosen by the FILETYPE of its header: EDI
 * output gets the {@link EDIOutboundValidator}, every other type the
 * {@link BasicOutboundValidator}; for JSON it also checks the written output against the schema at
 * FILE_PATH when VALIDATION_TYPE is SCHEMA.
 */
public class OutboundValidatorFactory {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static IValidator instantiateValidator(String wfItemId, OutboundTemplate template, StatusContainer statusContainer,
			Map templateHeader, WFSession wfSession) {
		// A null header means no file type and falls through to the basic validator.
		Object fileType = templateHeader != null ? templateHeader.get("FILETYPE") : null;
		if ("EDI".equals(fileType) || "EDI X12".equals(fileType)) {
			EDIOutboundValidator validator = new EDIOutboundValidator();
			validator.initValidator(wfItemId, template, (Map<String, Object>) templateHeader, wfSession);
			return validator;
		}
		// This validator is returned as it is unless the file type is JSON.
		BasicOutboundValidator validator = new BasicOutboundValidator(statusContainer, wfSession);
		if ("JSON".equals(fileType)) {
			// The header is non-null here, since the file type was read from it.
			JSONDataValidator schemaValidator = new JSONDataValidator((String) templateHeader.get("VALIDATION_TYPE"), (String) templateHeader.get("FILE_PATH"));
			// The schema validator gets an empty translator info and the outbound header instead
			// of an inbound template.
			schemaValidator.setTranslatorInfo(new TranslatorInfo());
			schemaValidator.setTemplateHeader(templateHeader);
			schemaValidator.initValidator(wfItemId, wfSession);
			// The anonymous subclass passes schema checks of written output to the JSON validator;
			// all other checks stay those of the basic validator.
			validator = new BasicOutboundValidator(statusContainer, wfSession) {
				@Override
				public boolean validateWithSchema(InputStream is) {
					return schemaValidator.validateWithSchema(is);
				}
			};
		}
		// Called after the JSON replacement, so the returned validator is the one that gets
		// initialised.
		validator.initValidator(wfItemId, template, (Map<String, Object>) templateHeader, wfSession);
		return validator;
	}
}

package com.norsalor.bridgegate.validation;

import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.validator.EDIOutboundValidator;
import com.norsalor.bridgegate.validator.IValidator;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;

import java.util.Map;

/**
 * Creates the validator for an outbound template, chosen by the FILETYPE of its header: EDI
 * output gets the {@link EDIOutboundValidator}, every other type the
 * {@link BasicOutboundValidator}.
 */
public class OutboundValidatorFactory {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static IValidator instantiateValidator(String wfItemId, OutboundTemplate template, StatusContainer statusContainer,
			Map templateHeader, WFSession wfSession) {
		Object fileType = templateHeader != null ? templateHeader.get("FILETYPE") : null;
		if ("EDI".equals(fileType) || "EDI X12".equals(fileType)) {
			EDIOutboundValidator validator = new EDIOutboundValidator();
			validator.initValidator(wfItemId, template, (Map<String, Object>) templateHeader, wfSession);
			return validator;
		}
		BasicOutboundValidator validator = new BasicOutboundValidator(statusContainer, wfSession);
		validator.initValidator(wfItemId, template, (Map<String, Object>) templateHeader, wfSession);
		return validator;
	}
}

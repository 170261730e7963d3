/*
 * Builds an outbound template header that asks for JSON schema validation against a file.
 * OutboundValidatorFactory then makes the validator for output "1" of a fresh workflow session,
 * and validateWithSchema is checked against a schema that requires a "zip" key.
 */
package com.norsalor.bridgegate.validation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.bridgegate.validator.OutboundValidator;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OutboundValidatorFactoryTest {

	/** As Translator does for a JSON outbound template with VALIDATE_DATA: cast, then check each written output. */
	@Test
	void jsonOutputIsCheckedAgainstTheTemplateSchema(@TempDir Path dir) throws Exception {
		Path schema = dir.resolve("person.json");
		// The schema accepts only an object that holds a zip key.
		Files.write(schema, "{\"type\":\"object\",\"required\":[\"zip\"]}".getBytes(StandardCharsets.UTF_8));
		Map<String, Object> header = new HashMap<String, Object>();
		header.put("FILETYPE", "JSON");
		header.put("VALIDATE_DATA", "TRUE");
		header.put("VALIDATION_TYPE", "SCHEMA");
		header.put("FILE_PATH", schema.toString());
		WFSession session = new WFSession();
		// A Workflow is set on the session before the session supplies the status container and is
		// handed to the factory.
		session.setWorkflow(new Workflow());

		OutboundValidator validator = (OutboundValidator) OutboundValidatorFactory.instantiateValidator("1", null,
				session.getStatusContainer("1"), header, session);

		// The result is true for the object lacking zip and false for the one that has it. So true
		// reports a schema breach, not a pass.
		assertTrue(validator.validateWithSchema(json("{\"town\":\"Oslo\"}")));
		assertFalse(validator.validateWithSchema(json("{\"town\":\"Oslo\",\"zip\":\"0150\"}")));
	}

	private static ByteArrayInputStream json(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}
}

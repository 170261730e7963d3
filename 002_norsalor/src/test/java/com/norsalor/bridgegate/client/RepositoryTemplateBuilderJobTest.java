/*
 * Tests the template builders that write inbound and outbound XML templates under the controller's
 * account root. Before building, each test sets server mode C and points the account root at a
 * temporary accounts folder, so relative output paths resolve there. The tests then search the
 * written files for expected attribute text instead of parsing the XML.
 */
package com.norsalor.bridgegate.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.importUtils.dr.builder.TemplateGenerator;
import com.norsalor.bridgegate.importUtils.dr.json.builder.InboundJsonTemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.json.builder.OutboundJsonTemplateBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RepositoryTemplateBuilderJobTest {

	private static String read(Path p) throws Exception {
		return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
	}

	@Test
	void mainBuildsInboundAndOutboundTemplatesFromJsonAndXmlSamples(@TempDir Path tmp) throws Exception {
		// The samples resource must be a folder on the file system, since its URI is turned into a
		// Path.
		Path src = Paths.get(getClass().getResource("/samples").toURI());
		BridgeGateController.serverMode = "C";
		Path accounts = Files.createDirectories(tmp.resolve("accounts"));
		BridgeGateController.getInstance().setAccountRootDir(accounts.toString());

		// Both runs write under the account folder built. The assertions then expect order.xml and
		// po.xml in both the inbound_templates and outbound_templates folders.
		RepositoryTemplateBuilder.main(new String[] { src.toString(), "built", "JSON" });
		RepositoryTemplateBuilder.main(new String[] { src.toString(), "built", "XML" });

		String in = read(accounts.resolve("built/inbound_templates/order.xml"));
		// The order inbound template must name JSON as its file type, items as a record type, sku
		// as a map name, and contain an INTEGER field. Passing the file text as the message prints
		// it on failure.
		assertTrue(in.contains("FILETYPE=\"JSON\"") && in.contains("TYPE=\"items\"") && in.contains("MAPNAME=\"sku\"")
				&& in.contains("FIELDTYPE=\"INTEGER\""), in);
		String out = read(accounts.resolve("built/outbound_templates/order.xml"));
		assertTrue(out.contains("DESCRIPTION=\"items\"") && out.contains("DESCRIPTION=\"qty\""), out);
		assertTrue(read(accounts.resolve("built/inbound_templates/po.xml")).contains("sku"));
		assertTrue(new File(accounts.toFile(), "built/outbound_templates/po.xml").length() > 0);
	}

	@Test
	void outboundJsonTemplateMarksAnArrayOfValuesAsARepeatingField(@TempDir Path tmp) throws Exception {
		BridgeGateController.serverMode = "C";
		Path accounts = Files.createDirectories(tmp.resolve("accounts"));
		BridgeGateController.getInstance().setAccountRootDir(accounts.toString());
		byte[] json = "{\"order\":{\"id\":\"A1\",\"tags\":[\"new\",\"rush\"]}}".getBytes(StandardCharsets.UTF_8);

		// The builder reads the JSON from a stream, and the generator writes tags.xml under the
		// given relative folder of the account root.
		new TemplateGenerator(new OutboundJsonTemplateBuilder(new ByteArrayInputStream(json))).generateTemplate("b/g/outbound_templates", "tags.xml");

		String out = read(accounts.resolve("b/g/outbound_templates/tags.xml"));
		// Finds the tag whose DESCRIPTION is tags and requires REPEATING TRUE on that same tag,
		// because tags holds an array of plain strings.
		Matcher tags = Pattern.compile("<[^>]*DESCRIPTION=\"tags\"[^>]*>").matcher(out);
		assertTrue(tags.find() && tags.group().contains("REPEATING=\"TRUE\""), out);
	}

	@Test
	void inboundJsonSchemaTemplateKeepsEnumAndReferencedProperties(@TempDir Path tmp) throws Exception {
		BridgeGateController.serverMode = "C";
		Path accounts = Files.createDirectories(tmp.resolve("accounts"));
		BridgeGateController.getInstance().setAccountRootDir(accounts.toString());
		byte[] schema = ("{\"type\":\"object\",\"definitions\":{\"addr\":{\"type\":\"object\",\"properties\":{\"city\":{\"type\":\"string\"}}}},"
				+ "\"properties\":{\"status\":{\"type\":\"string\",\"enum\":[\"open\",\"closed\"]},\"ship\":{\"$ref\":\"#/definitions/addr\"}}}")
				.getBytes(StandardCharsets.UTF_8);

		// The schema has an enum property and a $ref to a definition. The template must keep
		// status, ship as a record type, and city taken from the referenced definition.
		new TemplateGenerator(new InboundJsonTemplateBuilder(new ByteArrayInputStream(schema), true)).generateTemplate("b/g/inbound_templates", "ship.xml");

		String in = read(accounts.resolve("b/g/inbound_templates/ship.xml"));
		assertTrue(in.contains("MAPNAME=\"status\"") && in.contains("TYPE=\"ship\"") && in.contains("MAPNAME=\"city\""), in);
	}
}

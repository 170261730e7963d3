package com.norsalor.bridgegate.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataBuffer;
import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.DataWriteManager;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.Translator;
import com.norsalor.bridgegate.cluster.ClusterType;
import com.norsalor.bridgegate.db.DataConnection;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The translation job as the workbench's template test runs it: a workflow of GetData (file),
 * Translate (inbound template) and SendData (outbound template), with the adapters from
 * bridgegate.xml and no database.
 */
class TranslateJobTest {

	@Test
	void delimitedDataIsReadWithTheInboundTemplateAndWrittenWithTheOutboundTemplate(@TempDir File dataDir) throws Exception {
		assertEquals("Oslo|Ann\nRome|Bob\n", translate("people_out.xml", dataDir));
	}

	@Test
	void aTemplateTestLeavesTheDataArchiveRootAsItWas(@TempDir File dataDir) throws Exception {
		clientInstance();
		String archiveRoot = BridgeGateController.getInstance().getDataArchiveRootDir();
		translate("people_out.xml", dataDir);
		assertEquals(archiveRoot, BridgeGateController.getInstance().getDataArchiveRootDir());
	}

	@Test
	void csvDataWithATwoCharacterDelimiterIsSplitAtTheWholeDelimiter(@TempDir File dataDir) throws Exception {
		assertEquals("Oslo|Ann\nRome|Bob\n", translate("people_pipes_in.xml", "Ann||Oslo\nBob||Rome\n", "people_out.xml", dataDir));
	}

	@Test
	void tabDelimitedRecordWithFewerColumnsLeavesTheMissingFieldsEmpty(@TempDir File dataDir) throws Exception {
		assertEquals("|Ann\n|Bob\n", translate("people_tab_in.xml", "Ann\tNorway\nBob\tItaly\n", "people_out.xml", dataDir));
	}

	@Test
	void aQuotedByteDelimitedFieldWithMultiByteCharactersEndsAtItsClosingQuote(@TempDir File dataDir) throws Exception {
		assertEquals("Oslo|\"\u00C5se\"\n", translate("people_quoted_in.xml", "\"\u00C5se\",Oslo\n", "people_out.xml", dataDir));
	}

	@Test
	void jsonOutputNamesMembersByDescriptionAndSeparatesThemWithSingleCommas(@TempDir File dataDir) throws Exception {
		assertEquals("{\"town\":\"Oslo\",\"who\":\"Ann\"},{\"town\":\"Rome\",\"who\":\"Bob\"}", translate("people_json.xml", dataDir));
	}

	@Test
	void xmlIsReadFromTheOverrideRootElementWithPrefixedNames(@TempDir File dataDir) throws Exception {
		String xml = "<env:Envelope xmlns:env=\"urn:e\" xmlns:p=\"urn:p\"><env:Body><p:people>"
				+ "<p:person><p:name>Ann</p:name><p:city>Oslo</p:city></p:person>"
				+ "<p:person><p:name>Bob</p:name><p:city>Rome</p:city></p:person></p:people></env:Body></env:Envelope>";
		assertEquals("Oslo|Ann\nRome|Bob\n", translate("people_xml_in.xml", xml, "people_out.xml", dataDir));
	}

	@Test
	void inboundTemplateWithFieldEditRulesIsSentAsValidJson() throws Exception {
		clientInstance();
		InboundTemplateMaintenance it = new InboundTemplateMaintenance();
		it.parseTemplate("acct/grp/inbound_templates/people_in.xml");
		HashMap<String, String> rule = new HashMap<>();
		rule.put("TYPE", "REQUIRED");
		Field name = (Field) it.getBody().getRecordByType("person").getFieldList().get(0);
		name.getEditRuleList().add(new EditRule(rule));
		new ObjectMapper().readTree(it.getTemplateJSON(false));
	}

	@Test
	void theInboundTakesItsPredefinedConnectionSettingsOnTheFirstInit() throws Exception {
		clientInstance();
		BridgeGateController.getInstance().setPredefinedSettings("acct", new DataConnection("orders", "IN", Map.of("FILE_LOCATION", "/in/orders")));
		HashMap<String, Object> attribs = new HashMap<>();
		attribs.put("PREDEFINED", "orders");
		attribs.put("ACCOUNT_NAME", "acct");
		InboundTemplate in = new InboundTemplate(attribs);
		in.initDataConnections(new WFSession());
		assertEquals("/in/orders", in.getAdapterAttributeMap().get("FILE_LOCATION"));
	}

	@Test
	void aStaticSynchronousInboundCompletesTheTranslate(@TempDir File dataDir) throws Exception {
		File accounts = clientInstance();
		BridgeGateWFAPI api = new BridgeGateWFAPI();
		api.testTemplates("acct", "grp", new File(accounts, "acct/grp/inbound_templates/people_in.xml"), "UTF-8", false,
				new File(accounts, "acct/grp/outbound_templates/people_out.xml"), "UTF-8", false, "Ann,Oslo\n", dataDir);
		WFSession session = api.getWfSession();
		session.getGetDataAttribMap("2").put("SYNCHRONOUS", "TRUE");
		session.getGetDataAttribMap("2").put("STATIC", "TRUE");
		assertTrue(new Translator().translate((Translate) session.getWorkflow().getWfItemById("3"), session));
	}

	@Test
	void aHeaderThatCannotBePutBeforeTheWrittenBodyFailsTheWrite(@TempDir File dataDir) throws Exception {
		File out = new File(dataDir, "people.DAT");
		Files.write(out.toPath(), "Oslo|Ann\n".getBytes(StandardCharsets.UTF_8));
		// a folder holds the name the body is moved aside to
		Files.createDirectories(dataDir.toPath().resolve("people.tmp/x"));
		WFSession session = new WFSession();
		session.setWorkflow(new Workflow());
		session.getWorkflow().setArchiveTransactionData(true);
		DataWriteManager writer = new DataWriteManager(session, "UTF-8", "4");
		writer.setOutFileName(out.getPath(), false);
		writer.setIsHeader(true);
		writer.appendData(new DataBuffer(new StringBuffer("CITY|NAME\n"), null));
		assertThrows(BridgeGateException.class, writer::writeHeaderData);
	}

	@Test
	void rightPaddingWithIdeographicSpacesInAnIbmKanjiCharsetClosesTheKanjiRunBeforeTheBlank() throws Exception {
		clientInstance();
		Field field = new Field(Map.of("FIELDTYPE", "ALPHA", "LENGTH", "8", "PADDIR", "RIGHT", "ENCODING", "IBM-KANJI_NO-MIX"));
		WFSession session = new WFSession();
		session.setWorkflow(new Workflow());
		assertEquals("\u6F22\u3000\u3000\u000F ", new DataFormatter(null, null, null, session).getData("\u6F22", field));
	}

	@Test
	void aRecordKeepsItsHashCodeWhenItsLineageIsFirstAskedFor() {
		Record person = new Record();
		person.setRecordType("person");
		int hash = person.hashCode();
		person.getFullLineage();
		assertEquals(hash, person.hashCode());
	}

	private String translate(String outTemplate, File dataDir) throws Exception {
		Path dir = Paths.get(getClass().getResource("/translate").toURI());
		return translate("people_in.xml", new String(Files.readAllBytes(dir.resolve("people.csv")), StandardCharsets.UTF_8), outTemplate, dataDir);
	}

	private String translate(String inTemplate, String data, String outTemplate, File dataDir) throws Exception {
		File accounts = clientInstance();

		return new BridgeGateWFAPI().testTemplates("acct", "grp",
				new File(accounts, "acct/grp/inbound_templates/" + inTemplate), "UTF-8", false,
				new File(accounts, "acct/grp/outbound_templates/" + outTemplate), "UTF-8", false, data, dataDir);
	}

	private File clientInstance() throws Exception {
		BridgeGateController.serverMode = "C";
		SystemManager.clusterType = ClusterType.STANDALONE;
		Path dir = Paths.get(getClass().getResource("/translate").toURI());
		try (InputStream bgXml = Files.newInputStream(dir.resolve("bridgegate.xml"))) {
			BridgeGateController.newClientInstance(bgXml);
		}
		File accounts = dir.resolve("accounts").toFile();
		BridgeGateController.getInstance().setAccountRootDir(accounts.getPath());
		return accounts;
	}
}

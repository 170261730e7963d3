/*
 * Loads an X12 4010 repository from the shipped 850 SEF file, then generates inbound and outbound
 * 850 templates into a temporary accounts folder. The tests then check the repository contents,
 * inbound validation, and EDI and HL7 translation through BridgeGateWFAPI.testTemplates. The
 * folder is a static TempDir set as the controller's account and archive root once, so templates
 * made in BeforeAll or by one test stay there for the others. Tests that need their own HL7
 * structures copy the shipped HL7 2.5 files, append rows and register the copy in DocRepFactory
 * under a new version key.
 */
package com.norsalor.bridgegate.importUtils.dr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.EDITemplateOptions;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.TemplateOptions;
import com.norsalor.bridgegate.cluster.ClusterType;
import com.norsalor.bridgegate.importUtils.dr.builder.TemplateGenerator;
import com.norsalor.bridgegate.importUtils.dr.builder.in.EDIInTemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.builder.out.EDIOutTemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.edi.CodeListEntry;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIMessageSegment;
import com.norsalor.bridgegate.importUtils.dr.edi.IEDIDocRepAccessor;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7TemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.sef.ParseAndLoadSEFIntoStandardRepository;
import com.norsalor.bridgegate.workflow.BridgeGateWFAPI;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The standards repositories under conf/data_formats (module folder): the EDI one that the SEF
 * loader creates from the shipped 850/4010 SEF file, the shipped HL7 2.5 one, and the jobs that
 * read them: validation of inbound EDI and templates built from the standard.
 */
class StandardsRepositoryJobTest {

	/**
	 * Static, so one folder serves every test and BeforeAll can use it.
	 */
	@TempDir
	static File accounts;

	@BeforeAll
	static void loadTheRepositoryFromTheSefFile() throws Exception {
		// Client mode and a standalone cluster are set before newClientInstance reads the
		// configuration.
		BridgeGateController.serverMode = "C";
		SystemManager.clusterType = ClusterType.STANDALONE;
		try (InputStream bgXml = StandardsRepositoryJobTest.class.getResourceAsStream("/translate/bridgegate.xml")) {
			BridgeGateController.newClientInstance(bgXml);
		}
		BridgeGateController.getInstance().setAccountRootDir(accounts.getPath());
		BridgeGateController.getInstance().setDataArchiveRootDir(accounts.getPath());
		// The SEF path is relative, so the tests must run from the module folder. 4010 is the key
		// that getDocRepository looks the repository up by.
		ParseAndLoadSEFIntoStandardRepository.main(new String[] {"conf/data_formats/X12/X12_4010_850.sef", "4010"});
		// The templates are written under acct/grp below the accounts root; translate names them
		// as template plus _in.xml or _out.xml, so po850 selects these two.
		new TemplateGenerator(new EDIInTemplateBuilder("4010", "850")).generateTemplate("acct/grp/inbound_templates", "po850_in.xml");
		new TemplateGenerator(new EDIOutTemplateBuilder("4010", "850")).generateTemplate("acct/grp/outbound_templates", "po850_out.xml");
	}

	@Test
	void sefLoaderFillsTheTablesTheRepositoryIsReadFrom() throws Exception {
		IEDIDocRepAccessor dr = (IEDIDocRepAccessor) DocRepFactory.getEdiFactory().getDocRepository("4010");
		List<EDIMessageSegment> segments = dr.getMessageSegments("850");
		// The 850 segments in load order: index 1 is BEG, required (M), and index 6 is N1, which
		// starts the N1 loop.
		assertEquals(List.of("ST", "BEG", "CUR", "REF", "PER", "DTM", "N1", "N3", "N4", "PO1", "PID", "CTT", "AMT", "SE"),
				segments.stream().map(EDIMessageSegment::getSegmentID).collect(Collectors.toList()));
		assertEquals("M", segments.get(1).getRequirement());
		assertEquals("N1", segments.get(6).getStartsLoopID());
		assertEquals("Purchase Order Number", dr.getSegmentElements("BEG").get(2).getName());
		// The code list of element 353 in 4010 holds exactly the values 00 and 01, in that order.
		assertEquals(List.of("00", "01"), dr.getCodeList("353", "4010", null, null).stream().map(CodeListEntry::getValue).collect(Collectors.toList()));
		assertEquals("P0304", dr.getSegmentRules("N1").get(0).getRuleText());
	}

	@Test
	void sefLoaderLoadsACodeDescriptionWithASemicolon() throws Exception {
		Path sef = new File(accounts, "X12_4011_850.sef").toPath();
		// The SEF text is read and written as ISO-8859-1, so every byte passes through unchanged;
		// the copy only adds a semicolon inside one code description.
		Files.writeString(sef, Files.readString(Paths.get("conf/data_formats/X12/X12_4010_850.sef"), StandardCharsets.ISO_8859_1)
				.replace("Cancellation", "Cancellation; the order is void"), StandardCharsets.ISO_8859_1);
		// Loading the copy under 4011 leaves the 4010 repository of the other tests as it was.
		ParseAndLoadSEFIntoStandardRepository.main(new String[] {sef.toString(), "4011"});
		IEDIDocRepAccessor dr = (IEDIDocRepAccessor) DocRepFactory.getEdiFactory().getDocRepository("4011");
		assertEquals(List.of("Original", "Cancellation; the order is void"),
				dr.getCodeList("353", "4011", null, null).stream().map(CodeListEntry::getDescription).collect(Collectors.toList()));
	}

	@Test
	void inboundEdiIsValidatedAgainstTheSegmentsOfTheStandard() throws Exception {
		// A complete 850 gives an empty error list, and a copy without BEG must report the missing
		// required segment by its id.
		assertEquals(List.of(), validationErrors("po850.edi"));
		List<String> errors = validationErrors("po850_no_beg.edi");
		assertTrue(errors.stream().anyMatch(e -> e.contains("Required Segment Missing") && e.contains("BEG")), errors.toString());
	}

	@Test
	void ediOutboundTemplateBuiltFromTheStandardWritesTheTransactionSet() throws Exception {
		String out = translate("po850.edi");
		// The pattern needs ISA and GS with version 004010, then the 14 segments ST to SE in
		// standard order with no element data, an SE count of 14, and one interchange closed by
		// IEA*1.
		assertTrue(out.matches("ISA\\*.*~GS\\*.*\\*X\\*004010~ST\\*850\\*\\d+~BEG~CUR~REF~PER~DTM~N1~N3~N4~PO1~PID~CTT~AMT~SE\\*14\\*\\d+~.*GE\\*\\d+\\*\\d+~IEA\\*1\\*\\d+~"), out);
	}

	@Test
	void ediOutboundElementErrorsAreReportedForATemplateWithoutARelease() throws Exception {
		Path out = new File(accounts, "acct/grp/outbound_templates").toPath();
		// Blanking both release attributes, with $1 keeping the attribute name, gives an outbound
		// template with no release.
		Files.writeString(out.resolve("norelease_out.xml"),
				Files.readString(out.resolve("po850_out.xml")).replaceAll("(EDI_RELEASE_UID|FILETYPE_VERSION)=\"4010\"", "$1=\"\""));
		EDITemplateOptions validated = new EDITemplateOptions();
		validated.setElementValidationEnabled(true);
		assertTrue(translate("po850.edi", "po850", "norelease", validated).contains("~SE*14*"));
		// Validation errors are read from status container 3 of the session of the last run, as in
		// validationErrors.
		List<String> errors = api.getWfSession().getStatusContainer("3").getValidationErrors();
		assertTrue(errors.stream().anyMatch(e -> e.contains("in segment BEG at position 2, element 1")), errors.toString());
	}

	@Test
	void hl7TemplatesBuiltFromTheStandardTranslateAnAdtMessage() throws Exception {
		// Version 25 selects the shipped hl7_v2_25 repository.
		HL7TemplateBuilder builder = new HL7TemplateBuilder("25", "ADT_A01");
		builder.createInbound("acct/grp/inbound_templates", "adt_in.xml");
		builder.createOutbound("acct/grp/outbound_templates", "adt_out.xml");
		String out = translate("adt_a01.hl7", "adt");
		// The output must start with MSH carrying the encoding characters ^~\& and then hold EVN,
		// PID and PV1 in that order.
		assertTrue(out.matches("MSH\\|.*\\^~\\\\&.*EVN\\|.*PID\\|.*PV1\\|.*"), out);
	}

	@Test
	void hl7TemplateOfAStructureWithANestedGroupGoesBackToTheMessageAfterBothGroupEnds() throws Exception {
		// The appended rows describe ADT_A02 as MSH, a required repeating group holding PID and an
		// optional group with a repeating PV1, and then EVN after all the groups close.
		hl7Repository("nest", "INSERT INTO HL7MSGSTRUCTIDSEGMENTS VALUES('ADT_A02',1,'MSH','R')\n"
				+ "INSERT INTO HL7MSGSTRUCTIDSEGMENTS VALUES('ADT_A02',2,'{','R')\n"
				+ "INSERT INTO HL7MSGSTRUCTIDSEGMENTS VALUES('ADT_A02',3,'PID','R')\n"
				+ "INSERT INTO HL7MSGSTRUCTIDSEGMENTS VALUES('ADT_A02',4,'[','O')\n"
				+ "INSERT INTO HL7MSGSTRUCTIDSEGMENTS VALUES('ADT_A02',5,'{','O')\n"
				+ "INSERT INTO HL7MSGSTRUCTIDSEGMENTS VALUES('ADT_A02',6,'PV1','O')\n"
				+ "INSERT INTO HL7MSGSTRUCTIDSEGMENTS VALUES('ADT_A02',7,'}','O')\n"
				+ "INSERT INTO HL7MSGSTRUCTIDSEGMENTS VALUES('ADT_A02',8,']','O')\n"
				+ "INSERT INTO HL7MSGSTRUCTIDSEGMENTS VALUES('ADT_A02',9,'}','R')\n"
				+ "INSERT INTO HL7MSGSTRUCTIDSEGMENTS VALUES('ADT_A02',10,'EVN','R')\n");
		new HL7TemplateBuilder("nest", "ADT_A02").createInbound("acct/grp/inbound_templates", "nest_in.xml");
		InboundTemplateMaintenance it = new InboundTemplateMaintenance();
		it.parseTemplate("acct/grp/inbound_templates/nest_in.xml");
		Record msh = (Record) it.getRecordList().get(0);
		// Below MSH come PID and EVN, with PV1 nested under PID: EVN is back at message level
		// after the closing markers at positions 7 to 9.
		assertEquals("[PID, EVN]", msh.getRecordList().toString());
		assertEquals("[PV1]", msh.getRecordList().get(0).getRecordList().toString());
	}

	@Test
	void hl7InboundFieldGroupIsRequiredAsItsFieldIsNotAsItsSegment() throws Exception {
		// ZPN has one data element row, item 108; the check is on the record rule of the first
		// field group under ZPN in the generated template.
		hl7Repository("req", "INSERT INTO HL7MSGSTRUCTIDSEGMENTS VALUES('ADT_A03',1,'MSH','R')\n"
				+ "INSERT INTO HL7MSGSTRUCTIDSEGMENTS VALUES('ADT_A03',2,'ZPN','R')\n"
				+ "INSERT INTO HL7SEGMENTDATAELEMENTS VALUES('ZPN',1,108,'N','')\n");
		new HL7TemplateBuilder("req", "ADT_A03").createInbound("acct/grp/inbound_templates", "req_in.xml");
		InboundTemplateMaintenance it = new InboundTemplateMaintenance();
		it.parseTemplate("acct/grp/inbound_templates/req_in.xml");
		Record zpn = ((Record) it.getRecordList().get(0)).getRecordList().get(0);
		assertTrue(((Record) zpn.getFieldList().get(0)).getRecordRule().getRequired());
	}

	/**
	 * Copies the shipped HL7 2.5 properties and script to hl7/hl7_v2_ plus version in the temp
	 * folder, appends the rows to the script and registers the copy as hl7_ plus version. Each row
	 * must end with a newline, because the text is joined straight onto the script.
	 */
	private static void hl7Repository(String version, String rows) throws Exception {
		Path shipped = Paths.get("conf/data_formats/HL7");
		File repo = new File(accounts, "hl7/hl7_v2_" + version);
		repo.getParentFile().mkdirs();
		Files.copy(shipped.resolve("hl7_v2_25.properties"), Paths.get(repo + ".properties"));
		Files.writeString(Paths.get(repo + ".script"), Files.readString(shipped.resolve("hl7_v2_25.script")) + rows);
		DocRepFactory.loadDrRepositories().put("hl7_" + version, repo.getPath());
	}

	/**
	 * Set by every translate call, so it holds the session of the latest run for reading errors.
	 */
	private BridgeGateWFAPI api;

	private String translate(String dataFile) throws Exception {
		return translate(dataFile, "po850");
	}

	private String translate(String dataFile, String template) throws Exception {
		return translate(dataFile, template, template, new TemplateOptions());
	}

	/**
	 * Copies the data file from the /repository test resources into accounts/data, replacing any
	 * earlier copy, and runs the two templates for account acct and group grp. The output file is
	 * named after the data file plus .out.
	 */
	private String translate(String dataFile, String inTemplate, String outTemplate, TemplateOptions outOptions) throws Exception {
		File data = new File(accounts, "data");
		data.mkdirs();
		Path res = Paths.get(getClass().getResource("/repository").toURI());
		Files.copy(res.resolve(dataFile), new File(data, dataFile).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		api = new BridgeGateWFAPI();
		return api.testTemplates("acct", "1", "grp", "acct/grp/inbound_templates/" + inTemplate + "_in.xml", "acct/grp/outbound_templates", outTemplate + "_out.xml",
				data.getPath(), dataFile, "UTF-8", "UTF-8", false, new EDITemplateOptions(), outOptions, dataFile + ".out");
	}

	/**
	 * Runs the po850 templates on the file and returns the validation errors of status container
	 * 3.
	 */
	private List<String> validationErrors(String dataFile) throws Exception {
		translate(dataFile);
		return api.getWfSession().getStatusContainer("3").getValidationErrors();
	}
}

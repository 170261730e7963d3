package com.norsalor.bridgegate.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.cluster.ClusterType;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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
	void jsonOutputNamesMembersByDescriptionAndSeparatesThemWithSingleCommas(@TempDir File dataDir) throws Exception {
		assertEquals("{\"town\":\"Oslo\",\"who\":\"Ann\"},{\"town\":\"Rome\",\"who\":\"Bob\"}", translate("people_json.xml", dataDir));
	}

	private String translate(String outTemplate, File dataDir) throws Exception {
		BridgeGateController.serverMode = "C";
		SystemManager.clusterType = ClusterType.STANDALONE;
		Path dir = Paths.get(getClass().getResource("/translate").toURI());
		try (InputStream bgXml = Files.newInputStream(dir.resolve("bridgegate.xml"))) {
			BridgeGateController.newClientInstance(bgXml);
		}
		File accounts = dir.resolve("accounts").toFile();
		BridgeGateController.getInstance().setAccountRootDir(accounts.getPath());
		String data = new String(Files.readAllBytes(dir.resolve("people.csv")), StandardCharsets.UTF_8);

		return new BridgeGateWFAPI().testTemplates("acct", "grp",
				new File(accounts, "acct/grp/inbound_templates/people_in.xml"), "UTF-8", false,
				new File(accounts, "acct/grp/outbound_templates/" + outTemplate), "UTF-8", false, data, dataDir);
	}
}

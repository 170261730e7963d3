/*
 * Tests Workbench screens, dialogs and helpers by calling them directly, without the step runner.
 * clientWithoutServer makes a client controller from an empty configuration once. display() asks
 * for the editor instance and then reads the Display kept in the session. Panel tests build an
 * adapter or screen on a throwaway Shell, fire SWT events at its widgets, dispose the Shell and
 * check the attribute map the panel wrote. Dialog tests schedule a timerExec before calling the
 * dialog's constructor; the timer finds the window, acts on it and disposes it, and the test reads
 * what it gathered after the constructor returns. The remaining tests call model, verifier and
 * lookup code on hand-built objects.
 */
package com.norsalor.bridgegate.gui.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.certificates.SSLCertificateAddDialog;
import com.norsalor.bridgegate.gui.comp.QuickFieldAddDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory;
import com.norsalor.bridgegate.gui.screen.adapter.BridgeGateJMSAdapter;
import com.norsalor.bridgegate.gui.screen.adapter.EmailAdapter;
import com.norsalor.bridgegate.gui.screen.adapter.KafkaAdapter;
import com.norsalor.bridgegate.gui.screen.adapter.SynchronousResponseAdapter;
import com.norsalor.bridgegate.gui.screen.adapter.TestConnectionDialog;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SessionMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.FieldLevelSubstitutionsScreen;
import com.norsalor.bridgegate.gui.screen.save.InboundTemplateVerifier;
import com.norsalor.bridgegate.gui.screen.save.WorkflowVerifier;
import com.norsalor.bridgegate.gui.screen.testing.TestingController;
import com.norsalor.bridgegate.gui.utils.WorkflowUtils;
import com.norsalor.bridgegate.gui.widgets.BridgeGateComposite;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewTemplateWizardHL7;
import com.norsalor.bridgegate.gui.screen.wizards.RenameWorkflowGroupWizard1a;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.CallWorkflow;
import com.norsalor.bridgegate.workflow.CommentItem;
import com.norsalor.bridgegate.workflow.ElseItemList;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.Workflow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Workbench screens whose settings and actions go through the server's code. Needs an X display (xvfb-run). */
class WorkbenchScreensJobTest {

	@BeforeAll
	static void clientWithoutServer() {
		// Sets the server mode before the client instance is made, for the screens' server-side
		// code. The configuration is only an empty BRIDGEGATE element.
		BridgeGateController.serverMode = "C";
		BridgeGateController.newClientInstance(new ByteArrayInputStream("<BRIDGEGATE/>".getBytes(StandardCharsets.UTF_8)));
	}

	private static Display display() {
		// Called for its effect and its result dropped. The DISPLAY attribute is read from the
		// session afterwards.
		XMLEditor.getInstance();
		return (Display) Session.getAttribute("DISPLAY");
	}

	@Test
	void emailInboundScreenStoresTheSettingsTheServerReads() {
		Shell shell = new Shell(display());
		HashMap attributes = new HashMap();
		// init writes its default settings into the attribute map while it builds the panel. The
		// shell is disposed before the checks, so they see only what init stored.
		new EmailAdapter().init(new Composite(shell, SWT.NONE), attributes, new HashMap(), 0x10);
		shell.dispose();

		assertEquals("BASIC_AUTH", attributes.get("AUTH_TYPE"));
		// The stored values are keys. They are mapped back through LocalizedText and compared with
		// the words shown, while AUTH_TYPE is compared as stored.
		assertEquals("ALL", LocalizedText.getLocalizedString((String) attributes.get("GET_EMAIL_TYPE")));
		assertEquals("DELETED", LocalizedText.getLocalizedString((String) attributes.get("AFTER_READ_ACTION")));
	}

	@Test
	void kafkaInboundScreenStoresTheChosenAuthenticationType() {
		Shell shell = new Shell(display());
		Composite panel = new Composite(shell, SWT.NONE);
		HashMap attributes = new HashMap();
		new KafkaAdapter().init(panel, attributes, new HashMap(), 0x10);
		Combo authType = null;
		for (Control c : panel.getChildren()) {
			// The authentication combo is told apart as the one offering SASL_PLAIN. If no combo
			// offers it, authType stays null and setText throws.
			if (c instanceof Combo && ((Combo) c).indexOf("SASL_PLAIN") != -1) {
				authType = (Combo) c;
			}
		}
		authType.setText("SSL");
		// setText fires no listener, so the Selection event is sent for the panel to store the new
		// type.
		authType.notifyListeners(SWT.Selection, new Event());
		shell.dispose();

		assertEquals("SSL", attributes.get("AUTH_TYPE"));
	}

	@Test
	void anAdapterTypeThatCannotBeLoadedShowsNoSettingsOfTheEarlierAdapter() {
		Shell shell = new Shell(display());
		ViewForm form = new ViewForm(shell, SWT.NONE);
		form.setLayoutData(new FormData());
		// The EMAIL panel is made first and set as the form's content, so the form holds an
		// earlier adapter's settings when the unknown type is asked for.
		form.setContent(AdapterFactory.createInboundAdapter("EMAIL", form, new HashMap(), new HashMap(), 0));
		Composite panel = AdapterFactory.createInboundAdapter("NoSuchAdapter", form, new HashMap(), new HashMap(), 0);
		int shown = panel.getChildren().length;
		shell.dispose();

		// Zero children means none of the EMAIL controls ended up in the panel returned for the
		// unknown type.
		assertEquals(0, shown);
	}

	@Test
	void rebuildingTheFieldLevelSubstitutionPanelLeavesOnlyTheNewPanel() {
		Shell shell = new Shell(display());
		TabFolder folder = new TabFolder(shell, SWT.TOP);
		TabItem tab = new TabItem(folder, SWT.NONE);
		FieldLevelSubstitutionsScreen screen = new FieldLevelSubstitutionsScreen(folder, tab);
		// Builds the properties composite once more on a screen that is already constructed.
		screen.createFieldLevelSubstitutionPropsComposite();
		int panels = 0;
		// The tab's control is cast to a ScrolledComposite with a Composite content. panels keeps
		// the child count of the last ViewForm found there.
		for (Control c : ((Composite) ((ScrolledComposite) tab.getControl()).getContent()).getChildren()) {
			if (c instanceof ViewForm) {
				panels = ((ViewForm) c).getChildren().length;
			}
		}
		shell.dispose();

		assertEquals(1, panels);
	}

	@Test
	void jmsQueueNameStaysWhenTheUnchangedTypeLosesFocus() {
		Shell shell = new Shell(display());
		Composite panel = new Composite(shell, SWT.NONE);
		HashMap attributes = new HashMap();
		// The map starts as an existing queue named orders, so the type combo still shows QUEUE
		// when it loses focus.
		attributes.put("DESTINATION_TYPE", "QUEUE");
		attributes.put("QUEUE_OR_TOPIC_NAME", "orders");
		new BridgeGateJMSAdapter().init(panel, attributes, new HashMap(), 0x20);
		for (Control c : panel.getChildren()) {
			// The destination type combo is the one offering the localized Topic entry. It gets
			// FocusOut without any change of type.
			if (c instanceof Combo && ((Combo) c).indexOf(LocalizedText.getLocalizedString("BTN_TOPIC")) != -1) {
				c.notifyListeners(SWT.FocusOut, new Event());
			}
		}
		shell.dispose();

		assertEquals("orders", attributes.get("QUEUE_OR_TOPIC_NAME"));
	}

	@Test
	void aPastedNameWithACharacterTheFieldRefusesIsNotTaken() {
		Shell shell = new Shell(display());
		// The text refuses the slash character. insert puts the whole string in at once, as a
		// paste does.
		Text name = new BridgeGateComposite(shell, SWT.NONE).createValidatingText("", Collections.singleton('/'));
		name.insert("a/b");
		String text = name.getText();
		shell.dispose();

		// An empty result means the paste was dropped whole, rather than taken with the slash left
		// out.
		assertEquals("", text);
	}

	@Test
	void ftpTestConnectionLogsInThroughTheServerAdapter(@TempDir File home) throws Exception {
		int port;
		// Binding port 0 gets a free port from the system. The socket is closed again so the FTP
		// server can listen on that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("ann");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		// One user, ann with password secret, whose home is the test's temporary folder.
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try {
			HashMap attributes = new HashMap();
			attributes.put("CONNECTIONSTRING", "localhost:" + port);
			attributes.put("USERNAME", "ann");
			attributes.put("PASSWORD", "secret");
			// testConnection gives the dialog's text trimmed. A login with the right password must
			// end in OK, and one with the wrong password must not.
			assertTrue(testConnection("FTP", attributes).endsWith("OK"));
			attributes.put("PASSWORD", "wrong");
			assertTrue(!testConnection("FTP", attributes).endsWith("OK"));
		} finally {
			server.stop();
		}
	}

	@Test
	void databaseTestConnectionConnectsThroughTheServerAdapter() {
		HashMap attributes = new HashMap();
		attributes.put("DATABASE_TYPE", "MYSQL");
		// Uses BRIDGEGATE_DB_URL when it is set, else a MySQL database bridgegate on the local
		// host. Either way the user bridgegate must exist.
		attributes.put("JDBCURL", System.getenv().getOrDefault("BRIDGEGATE_DB_URL", "jdbc:mysql://localhost:3306/bridgegate"));
		attributes.put("USERNAME", "bridgegate");
		attributes.put("PASSWORD", "bridgegate");
		String ok = LocalizedText.getLocalizedString("LBL_TEST_SUCCESSFUL");
		assertTrue(testConnection("DATABASE", attributes).endsWith(ok));
		attributes.put("PASSWORD", "wrong");
		// The failed case checks that the success text appears nowhere in the message, which is
		// stricter than checking its end.
		assertTrue(!testConnection("DATABASE", attributes).contains(ok));
	}

	@Test
	void savingKeepsAConditionOnTheSecondFieldOfAFieldGroupOnThatField() {
		FieldGroup name = new FieldGroup();
		// The group holds family then given. The condition compares given, the second field of the
		// group.
		for (String mapName : new String[] { "family", "given" }) {
			Field field = new Field();
			field.setMapName(mapName);
			name.getFieldList().add(field);
		}
		Record patient = new Record();
		patient.setName("PID");
		patient.setParent("NONE");
		patient.getFieldList().add(name);
		Record body = new Record();
		body.getRecordList().add(patient);
		Condition condition = new Condition();
		// The condition names record PID with parent NONE, the same values the record carries, so
		// verify can match them.
		condition.setRecordType("PID");
		condition.setParentString("NONE");
		condition.setLevel("FIELD");
		condition.setCompareField("given");
		condition.setCompareValue("Ann");
		ArrayList conditions = new ArrayList();
		conditions.add(condition);
		InboundTemplateMaintenance template = new InboundTemplateMaintenance();
		template.setFileName("acct/grp/inbound_templates/patients.xml");
		template.setTemplateHeader(new HashMap<String, Object>());
		template.setFileType("HL7");
		template.setTempBody(body);
		template.setConditions(conditions);

		// Called for its effect on the condition, which is read afterwards.
		InboundTemplateVerifier.verify(template);

		assertEquals(2, condition.getFieldNum()); // its place in the group, as the condition screen numbers it
	}

	@Test
	void theTranslateOfASendDataIsFoundInTheElseBranchOfAnItemList() {
		HashMap<String, String> attribs = new HashMap<String, String>();
		attribs.put("OUTBOUND_ID", "7");
		ConditionalTemplate template = new ConditionalTemplate();
		template.getOutboundConditions().add(new OutboundCondition(attribs));
		Translate translate = new Translate();
		translate.getCondTemplateList().add(template);
		ItemList branch = new ItemList();
		branch.setElseItemList(new ElseItemList());
		// The Translate sits only in the else list, so the lookup for outbound id 7 has to search
		// else branches to return it.
		branch.getElseItemList().add(translate);
		ArrayList items = new ArrayList();
		items.add(branch);

		assertEquals(translate, WorkflowVerifier.getTranslateThatContainsOutboundConditionThatReferencesThisOutboundId("7", items));
	}

	@Test
	void aLengthTypedAfterTheColumnsWereMovedIsWrittenToTheLengthColumnOnly() {
		Display display = display();
		List<String> cells = new ArrayList<String>();
		// Runs 100 ms after scheduling, once the dialog opened below is showing. It looks for a
		// Table among the direct children of every shell. It reorders that table's columns, types
		// 5 into each Text editor on it and sends FocusOut, reads the first row and disposes the
		// shell so the constructor returns.
		display.timerExec(100, () -> {
			for (Shell shell : display.getShells()) {
				for (Control c : shell.getChildren()) {
					if (c instanceof Table) {
						Table table = (Table) c;
						table.setColumnOrder(new int[] { 0, 1, 3, 2, 4 }); // Length (model 2) dragged behind Pattern
						for (Control editor : table.getChildren()) {
							if (editor instanceof Text) {
								((Text) editor).setText("5");
								editor.notifyListeners(SWT.FocusOut, new Event());
							}
						}
						// Column 0 is skipped. getText takes the column's creation index, not its
						// shown place, so cells.get(1) is model column 2 whatever order is shown.
						for (int i = 1; i < table.getColumnCount(); i++) {
							cells.add(table.getItem(0).getText(i));
						}
						shell.dispose();
					}
				}
			}
		});
		new QuickFieldAddDialog("inbound_templates", "FIXED_LENGTH");

		// Exactly one cell may hold 5, and it must be model column 2, the Length column.
		assertEquals(1, Collections.frequency(cells, "5"), cells.toString());
		assertEquals("5", cells.get(1));
	}

	@Test
	void theInboundTemplateLookedUpForTheCacheIsTheOneAskedForNotTheSelectedOne() {
		InboundTemplateMaintenance selected = new InboundTemplateMaintenance();
		selected.setFileName("acct/grp/inbound_templates/orders.xml");
		// A different template, orders, is made the selected one, so a lookup that fell back to
		// the selection would return orders.
		Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", selected);

		InboundTemplateMaintenance found = Session.getInboundTemplate("acct/grp/inbound_templates", "patients.xml", Session.ADD_TO_PERFORMANCE_CACHE);
		// Cleared so the selection does not leak into later tests.
		Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", null);

		assertEquals("acct/grp/inbound_templates/patients.xml", found.getFileName());
	}

	@Test
	void synchronousResponseSettingsInTheDataConnectionDialogOfferNoSessionVariableButtons() {
		Shell shell = new Shell(display());
		Composite panel = new Composite(shell, SWT.NONE);
		new SynchronousResponseAdapter().init(panel, new HashMap(), new HashMap(), 40); // as the dialog's destination tab
		int buttons = 0;
		for (Control c : panel.getChildren()) {
			// Ticks the override box and runs its listener. Every other button labelled ... is
			// counted. The children array was taken before the click, so only controls that
			// existed then are counted.
			if (c instanceof Button && LocalizedText.getLocalizedString("BTN_OVERRIDE_CONTENT_TYPE").equals(((Button) c).getText())) {
				((Button) c).setSelection(true);
				c.notifyListeners(SWT.Selection, new Event());
			} else if (c instanceof Button && "...".equals(((Button) c).getText())) {
				buttons++;
			}
		}
		shell.dispose();

		assertEquals(0, buttons);
	}

	/** Runs the dialog and returns the text it shows, closing it. */
	private static String testConnection(String type, HashMap attributes) {
		Display display = display();
		List<String> shown = new ArrayList<String>();
		// Runs 100 ms after scheduling and skips the main window. It gathers the text of each Text
		// placed directly in every other shell, then closes and disposes that shell so the
		// dialog's constructor returns.
		display.timerExec(100, () -> {
			for (Shell shell : display.getShells()) {
				if (shell == Session.getAttribute("SHELL")) {
					continue;
				}
				for (Control c : shell.getChildren()) {
					if (c instanceof Text) {
						shown.add(((Text) c).getText());
					}
				}
				shell.close();
				shell.dispose();
			}
		});
		new TestConnectionDialog(type, attributes);
		// Only the first gathered text is returned. get(0) throws if no dialog with a Text was
		// open when the timer ran.
		return shown.get(0).trim();
	}

	@Test
	void testingTreeShowsTheItemsOfTheWorkflowACallWorkflowCalls() {
		// The tree sits on a shell of its own, which is disposed at the end through
		// tree.getShell().
		Tree tree = new Tree(new Shell(display()), SWT.CHECK);
		CommentItem step = new CommentItem();
		step.setName("step");
		Workflow called = new Workflow();
		called.getItemList().add(step);
		CallWorkflow call = new CallWorkflow();
		call.setName("call");
		call.setCalledWf(called);
		List items = new ArrayList();
		items.add(call);

		// The new root item receives the call as its first child. The called workflow's step must
		// then show as a child of the call.
		TestingController.populateSendDataWorkflowTreeRecursive(new TreeItem(tree, SWT.NONE), items, new HashMap(), 10);

		TreeItem callNode = tree.getItem(0).getItem(0);
		assertEquals("call", callNode.getText(0));
		assertEquals("step", callNode.getItem(0).getText(0));
		tree.getShell().dispose();
	}

	@Test
	void aConditionMappedToSessionDataOfAWorkflowItemKeepsTheItemWhenReadBack() {
		Condition cond = new Condition();
		// Two mappings, to items 3 and 4, are made on one condition with the flag true and then
		// false.
		new SessionMappingData("3", "Translate data", "ORDER_NO").map(cond, new ConditionalFields(), true);
		new SessionMappingData("4", "Read data", "ORDER_NO").map(cond, new ConditionalFields(), false);

		// Each is read back with its own flag and must keep its own item id, so the second mapping
		// has not replaced the first.
		assertEquals("3", ((SessionMappingData) SystemMappingDataGenerator.generate(cond, true).get()).getItemId().orNull());
		assertEquals("4", ((SessionMappingData) SystemMappingDataGenerator.generate(cond, false).get()).getItemId().orNull());
	}

	@Test
	void aLoopWithNoParentMappedToAFieldWithNoParentRecordGetsTheField() {
		Field qty = new Field();
		qty.setMapName("qty");
		Record body = new Record();
		body.getFieldList().add(qty);
		InboundTemplateMaintenance inbound = new InboundTemplateMaintenance();
		// Built from the session's ACCOUNT_NAME and the same path that the outbound header lists
		// under DEPENDENCIES, with .xml added.
		inbound.setFileName(Session.getAttribute("ACCOUNT_NAME") + "/grp/inbound_templates/loops.xml");
		inbound.setTempBody(body);
		Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", inbound);
		OutboundTemplateMaintenance outbound = new OutboundTemplateMaintenance();
		HashMap<String, Object> header = new HashMap<String, Object>();
		header.put("DEPENDENCIES", "grp/inbound_templates/loops");
		outbound.setTemplateHeader(header);
		Loop loop = new Loop();
		// The loop is marked as mapped, with source type ORDER and source name qty. Neither it nor
		// the field qty has a parent record.
		loop.hasMapping = true;
		loop.setSourceType("ORDER");
		loop.setLoopSourceName("qty");

		Option<MappingData> found = MappingDataGenerator.getMappingData(loop, outbound);
		// The selected template is cleared before the assertion, so a failing check does not leave
		// it set for later tests.
		Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", null);

		assertEquals(qty, ((InboundMappingData) found.get()).getTarget());
	}

	@Test
	void aReadStepInTheElseBranchOfAnItemListIsFoundById() {
		GetData read = new GetData();
		read.setId("7");
		ElseItemList otherwise = new ElseItemList();
		// The read step with id 7 lies only in the else list, so the lookup must go into else
		// branches to find it.
		otherwise.getItemList().add(read);
		ItemList list = new ItemList();
		list.setElseItemList(otherwise);
		ArrayList items = new ArrayList();
		items.add(list);

		assertTrue(WorkflowUtils.doesWfItemExistById("7", GetData.class, items));
	}

	@Test
	void fhirTemplateWizardListsOnlyTemplateFilesAndWaitsForAChoice(@TempDir File fhir) throws Exception {
		File templates = new File(fhir, "patient/inbound_templates");
		templates.mkdirs();
		new File(templates, "patient.xml").createNewFile();
		// A README next to patient.xml must not be listed as a template.
		new File(templates, "README").createNewFile();
		HashMap props = new HashMap();
		props.put("SCREEN_TYPE", "INBOUND");
		props.put("TYPE", "FHIR");
		props.put("FHIR_VERSION_PATH", fhir.getPath());
		// Gives the wizard the rectangle it opens in. The other wizard tests set the same one.
		ClientController.setWizardLocation(new Rectangle(0, 0, 495, 495));
		Display display = display();
		List<String> shown = new ArrayList<String>();
		// From each window other than the main one, records the text of the tree's first
		// grandchild and the enabled state of Next. The expected result has patient listed and
		// Next disabled until a template is chosen.
		display.timerExec(100, () -> {
			for (Shell shell : display.getShells()) {
				if (shell == Session.getAttribute("SHELL")) {
					continue;
				}
				for (Control c : shell.getChildren()) {
					if (c instanceof Tree) {
						// getItem throws if the tree has no folder with an item when the timer
						// runs.
						shown.add(((Tree) c).getItem(0).getItem(0).getText());
					} else if (c instanceof Button && LocalizedText.getLocalizedString("BTN_NEXT").equals(((Button) c).getText())) {
						shown.add("Next " + c.isEnabled());
					}
				}
				shell.dispose();
			}
		});
		new CreateNewTemplateWizardHL7(null, props);
		assertEquals("[patient, Next false]", shown.toString());
	}

	@Test
	void sessionVariableWizardOfAnInboundScreenDoesNotGoOnToTheWorkflowSession() {
		Display display = display();
		Shell screen = new Shell(display);
		HashMap props = new HashMap();
		props.put("TXT_REMOTE", new Text(screen, SWT.BORDER));
		props.put("TYPE", "FIELD");
		props.put("SOURCE", "INBOUND");
		ClientController.setWizardLocation(new Rectangle(0, 0, 495, 495));
		// The outer timer presses Next in the first window that offers it and stops there. The
		// inner timer, scheduled first, fires 500 ms later and disposes every window except the
		// main one and screen, which ends the wizard.
		display.timerExec(100, () -> {
			display.timerExec(500, () -> {
				for (Shell shell : display.getShells()) {
					if (shell != Session.getAttribute("SHELL") && shell != screen) {
						shell.dispose();
					}
				}
			});
			for (Shell shell : display.getShells()) {
				for (Control c : shell.getChildren()) {
					if (c instanceof Button && LocalizedText.getLocalizedString("BTN_NEXT").equals(((Button) c).getText())) {
						c.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
			}
		});
		new WFSessionVarWizard2(props, false);
		screen.dispose();

		// After Next, the wizard opened for an inbound field must have left SESSION_VAR_SOURCE out
		// of props.
		assertEquals(null, props.get("SESSION_VAR_SOURCE"));
	}

	@Test
	void cancelOnTheDependentFilesStepOfAGroupRenameGoesOnToTheGroupRenameStep() {
		ClientController.setWizardLocation(new Rectangle(0, 0, 495, 495));
		Display display = display();
		List<String> shown = new ArrayList<String>();
		display.timerExec(100, () -> {
			// 500 ms after the outer timer, each remaining window other than the main one gives
			// the trimmed text of its first child, cast to a Label, and is then disposed.
			display.timerExec(500, () -> {
				for (Shell shell : display.getShells()) {
					if (shell != Session.getAttribute("SHELL")) {
						shown.add(((Label) shell.getChildren()[0]).getText().trim());
						shell.dispose();
					}
				}
			});
			for (Shell shell : display.getShells()) {
				for (Control c : shell.getChildren()) {
					// Cancel is pressed in the first window that offers it, then the outer timer
					// returns.
					if (c instanceof Button && LocalizedText.getLocalizedString("BTN_CANCEL").equals(((Button) c).getText())) {
						c.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
			}
		});
		new RenameWorkflowGroupWizard1a(null, new HashMap());

		// A single window must follow Cancel: the group rename step, known by its localized title
		// label.
		assertEquals("[" + LocalizedText.getLocalizedString("DIAG_RENAME_WORKFLOW_GROUP_TIT") + "]", shown.toString());
	}

	@Test
	void everyCertificateOfADerFileIsKeptInTheKeystore(@TempDir File dir) throws Exception {
		File source = new File(dir, "source.p12");
		ByteArrayOutputStream der = new ByteArrayOutputStream();
		for (String name : new String[] { "one", "two" }) {
			// keytool from the running JDK adds a key pair one and then a key pair two to
			// source.p12. The exit code 0 is asserted each time.
			assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-dname", "CN=" + name,
					"-alias", name, "-keystore", source.getPath(), "-storepass", "changeit").inheritIO().start().waitFor());
			// The encoded certificates are written one after the other, so partner.der holds two
			// DER certificates back to back.
			der.write(KeyStore.getInstance(source, "changeit".toCharArray()).getCertificate(name).getEncoded());
		}
		File certs = new File(dir, "partner.der");
		Files.write(certs.toPath(), der.toByteArray());
		File jks = new File(dir, "client.jks");
		// An empty JKS keystore is saved with password changeit. The session attributes then point
		// the dialog at it.
		KeyStore keystore = KeyStore.getInstance("jks");
		keystore.load(null, null);
		try (FileOutputStream out = new FileOutputStream(jks)) {
			keystore.store(out, "changeit".toCharArray());
		}
		Session.setAttribute("SSL_CERTIFICATE_KEYSTORE", jks.getPath());
		Session.setAttribute("SSL_CERTIFICATE_KEYSTORE_PWD", "changeit");
		Display display = display();
		display.timerExec(100, () -> {
			display.timerExec(500, () -> {
				for (Shell shell : display.getShells()) {
					if (shell != Session.getAttribute("SHELL")) {
						shell.dispose();
					}
				}
			});
			for (Shell shell : display.getShells()) {
				Control[] c = shell.getChildren();
				for (int i = 0; i < c.length; i++) {
					// Buttons and labels are matched by their localized text. For the two labels,
					// the next sibling is taken as their text box, so this relies on the dialog's
					// child order.
					String text = c[i] instanceof Button ? ((Button) c[i]).getText() : c[i] instanceof Label ? ((Label) c[i]).getText() : "";
					if (text.equals(LocalizedText.getLocalizedString("BTN_MY_CERTIFICATE_IS_A_JKS_KEYSTORE"))) {
						((Button) c[i]).setSelection(false);
					} else if (text.equals(LocalizedText.getLocalizedString("BTN_MY_CERTIFICATE_IS_DER_ENCODED_BINARY_X509"))) {
						((Button) c[i]).setSelection(true);
						// The DER choice is ticked and its listener run, after the JKS choice has
						// been cleared by setSelection alone.
						c[i].notifyListeners(SWT.Selection, new Event());
					} else if (text.equals(LocalizedText.getLocalizedString("LBL_FILE_LOC"))) {
						((Text) c[i + 1]).setText(certs.getPath());
					} else if (text.equals(LocalizedText.getLocalizedString("LBL_KEY_ALIAS_TO_USE"))) {
						((Text) c[i + 1]).setText("partner");
					} else if (text.equals(LocalizedText.getLocalizedString("BTN_FINISH"))) {
						// Finish is pressed last and the timer returns. The inner timer then
						// disposes any window still open.
						c[i].notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
			}
		});
		new SSLCertificateAddDialog();

		// Two entries mean both certificates in the file were imported, not only the first.
		assertEquals(2, KeyStore.getInstance(jks, "changeit".toCharArray()).size());
	}
}

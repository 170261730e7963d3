/*
 * Checks how DataCollector and its data handlers read incoming data. It covers EDI delimiters
 * found in the ISA header, records peeked without consuming them, and fixed-length reads across
 * short pipe reads with mark and reset. It also covers UTF-16 text with a byte order mark, a
 * DataStream rewritten to its file, and an Excel row turned into a CSV line.
 */
package com.norsalor.bridgegate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.bridgegate.cluster.ClusterType;
import com.norsalor.bridgegate.workflow.WFSession;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataCollectorTest {

	/**
	 * The element separator right after ISA is *, and the last character, ~, ends the segment.
	 */
	private static final String ISA = "ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       "
			+ "*200101*1253*U*00401*000000001*0*P*:~";

	private static DataCollector collector(String data) {
		return new DataCollector(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)), "UTF-8", null);
	}

	// the data handlers read their buffer settings from the controller
	private static void startController() {
		BridgeGateController.newClientInstance(new ByteArrayInputStream("<BRIDGEGATE/>".getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void ediDelimitersAreFoundInTheIsaSegment() {
		DataCollector dc = collector(ISA + "\nGS*PO~");
		Map<?, ?> delims = dc.getLineDelimiterFromHeaderAndBuffer();
		// The line delimiter is the ~ terminator plus the newline following it in the data, and *
		// becomes the record delimiter.
		assertEquals("~\n", delims.get("LINEDELIMITER"));
		assertEquals("*", delims.get("%RECORD_DELIMITER%"));
		assertTrue(dc.isLineDelimLocated());
	}

	@Test
	void recordsArePeekedWithoutUsingUpTheData() {
		DataCollector dc = collector("H1|x\nD1|y\n");
		// Records count from 1 and can be asked for in any order, so peeking does not use the data
		// up; a record past the end gives null.
		assertEquals("D1|y", dc.getHeaderAndBuffer("\n", 2));
		assertEquals("H1|x", dc.getHeaderAndBuffer("\n", 1));
		assertNull(dc.getHeaderAndBuffer("\n", 3));
		assertEquals("1|y", dc.getHeaderAndBuffer(3, 3));
	}

	@Test
	void fixedLengthRecordsEndAtTheLastByteAndAreReadAgainAfterAReset() throws Exception {
		// a pipe that hands over three bytes at a time
		ByteArrayInputStream pipe = new ByteArrayInputStream("AAABBBCCC".getBytes(StandardCharsets.UTF_8)) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				// Each read gives at most three bytes and available always reports 0, so the data
				// arrives in small pieces as from a pipe.
				return super.read(b, off, Math.min(len, 3));
			}

			@Override
			public synchronized int available() {
				return 0;
			}
		};
		startController();
		ByteDataHandler handler = new ByteDataHandler(new BufferedInputStream(pipe), "UTF-8", null);
		assertEquals("AAA", new String((byte[]) handler.getNext(3), StandardCharsets.UTF_8));
		// The mark is set after AAA, so reset goes back to BBB even after the end was reached and
		// null returned.
		handler.mark();
		assertEquals("BBB", new String((byte[]) handler.getNext(3), StandardCharsets.UTF_8));
		assertEquals("CCC", new String((byte[]) handler.getNext(3), StandardCharsets.UTF_8));
		assertNull(handler.getNext(3));
		handler.reset();
		assertEquals("BBB", new String((byte[]) handler.getNext(3), StandardCharsets.UTF_8));
		assertEquals("CCC", new String((byte[]) handler.getNext(3), StandardCharsets.UTF_8));
		assertNull(handler.getNext(3));
	}

	@Test
	void utf16LittleEndianTextWithItsByteOrderMarkIsReadAsWritten() throws Exception {
		// FF FE is the UTF-16 little-endian byte order mark; each letter follows with its low byte
		// first.
		byte[] data = { (byte) 0xFF, (byte) 0xFE, 'h', 0, 'i', 0 };
		startController();
		DataHandlerBase handler = new DataHandlerBase(new BufferedInputStream(new ByteArrayInputStream(data)), "UTF-16", null);
		// inReader is set up here; the mark is expected to be dropped and the rest decoded as hi.
		handler.initInReader();
		char[] text = new char[8];
		assertEquals("hi", new String(text, 0, handler.inReader.read(text)));
	}

	@Test
	void aStreamWrittenToItsFileIsReadBackAndWrittenAgain(@TempDir File dir) throws Exception {
		DataStream ds = new DataStream(new File(dir, "out.txt"));
		ds.write(new StringBuffer("H"), new StringBuffer("1"), new StringBuffer("T"), false, "UTF-8");
		// Header, body and trailer are written in that order, and the second write replaces the
		// file's content instead of appending.
		assertEquals("H1T", new String(ds.getAsByteArray(), StandardCharsets.UTF_8));
		ds.write(new StringBuffer("H"), new StringBuffer("2"), new StringBuffer("T"), false, "UTF-8");
		assertEquals("H2T", new String(ds.getAsByteArray(), StandardCharsets.UTF_8));
	}

	@Test
	void excelRowKeepsDecimalsAndQuotesTextWithQuotes() throws Exception {
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		try (HSSFWorkbook wb = new HSSFWorkbook()) {
			Row row = wb.createSheet("orders").createRow(0);
			row.createCell(0).setCellValue(12345678.9);
			row.createCell(1).setCellFormula("1/10");
			row.createCell(2).setCellValue("say \"hi\"");
			// Stores the formula results in the file, so the 1/10 cell holds 0.1.
			wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
			wb.write(xls);
		}
		// Client mode and a standalone cluster are set before the controller is built from the
		// translate resource.
		BridgeGateController.serverMode = "C";
		SystemManager.clusterType = ClusterType.STANDALONE;
		try (InputStream bgXml = getClass().getResourceAsStream("/translate/bridgegate.xml")) {
			BridgeGateController.newClientInstance(bgXml);
		}
		DataCollector dc = new DataCollector(new ByteArrayInputStream(xls.toByteArray()), "UTF-8", null);
		dc.initDataType("EXCEL", new HashMap<String, String>(), new WFSession());
		XLSDataHandler excel = (XLSDataHandler) dc.getDataHandler();
		excel.collect();
		// The large number keeps plain decimal form, not scientific notation, and the text cell is
		// quoted with its inner quotes doubled.
		assertEquals("12345678.9,0.1,\"say \"\"hi\"\"\"", excel.getNext());
	}
}

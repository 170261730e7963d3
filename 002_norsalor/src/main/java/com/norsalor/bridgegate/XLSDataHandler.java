/*
 * Reads an Excel workbook from the handler's input stream and hands it out one row at a time as a
 * comma-separated text line. collect() must run first. It loads the workbook through
 * initWorkbook(), which streams OOXML files unless setAttribs() asked for the legacy path, then
 * publishes the sheet names to the workflow session, picks the sheet and stores its row iterator.
 * getNext() then consumes that iterator, turns each cell into text, quotes strings as needed, and
 * returns null once the rows run out. Load and cell errors are reported as session messages rather
 * than thrown, and close() releases the workbook.
 */
package com.norsalor.bridgegate;

import com.github.pjfanning.xlsx.StreamingReader;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hssf.OldExcelFormatException;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;

public class XLSDataHandler extends DataHandlerBase implements IDataHandler {

	private static final long serialVersionUID = 1L;
	/**
	 * Set by initWorkbook(); stays null when the WorkbookFactory path fails to read the stream.
	 */
	protected Workbook wb;
	protected Sheet sheet;
	/**
	 * Row cursor shared by collect(), which sets it, and getNext(), which advances it; until
	 * collect() runs it is null, so getNext() returns null.
	 */
	protected Iterator<Row> rows;
	/**
	 * Taken from the SHEET_NAME attribute. In collect() a value containing % is expanded from
	 * session variables, and a null or blank value selects the first sheet.
	 */
	protected String sheetName = null;
	/**
	 * True forces WorkbookFactory even for OOXML files, which loads the whole file into memory.
	 */
	protected boolean useLegacyNonStreaming = false;

	public XLSDataHandler() {
		// NOP ... 
	}

	public XLSDataHandler(BufferedInputStream strm) {
		super(strm, null, null);
		delimiterfound = true;
	}

	@Override
	public void collect() {
		try {

			// Create Workbook instance holding reference to the spreadsheet
			initWorkbook();

			// If initWorkbook() left wb null, this throws a NullPointerException, and the generic
			// catch below reports it with only the not-an-Excel-sheet message.
			int cnt = wb.getNumberOfSheets();
			String msg = "";
			// Joins the names with ", ": sheets Data and Summary give "Data, Summary", and a
			// workbook with no sheets gives an empty string.
			for (int i = 0; i < cnt; i++) {
				if (i > 0) {
					msg += ", ";
				}
				msg += wb.getSheetName(i);
			}

			wfSession.addWfItemVar(wfItemId, "SHEET_NAMES", msg);
			wfSession.addWfItemVar(wfItemId, "NUMBER_OF_SHEET", ""+ cnt);
			wfSession.appendStatusMessage(LocalizedText.encodeKey("EXCEL_SHEETS") + msg, wfItemId);
			if (sheetName != null) {
				// Expansion runs before the blank check, so that check sees the expanded name.
				if (sheetName.contains("%")) {
					sheetName = wfSession.expandWithSessionVars("", sheetName);
					wfSession.appendStatusMessage("Dynamic sheetName set to " + sheetName, wfItemId);
				}
			}
			if (sheetName != null && !sheetName.trim().isEmpty()) {
				// getSheet returns null for an unknown name, which routes to the not-found branch
				// below.
				sheet = wb.getSheet(sheetName);
			} else if (wb.getSheetAt(0) != null) {
				wfSession.appendStatusMessage(LocalizedText.encodeKey("NO_SHEET_DEFAULT"), wfItemId);
				sheet = wb.getSheetAt(0);
				sheetName = wb.getSheetName(0);
				rows = sheet.rowIterator();
			}

			if (sheet == null) {
				msg = "";
				if (sheetName != null) {
					msg = sheetName;
				}
				wfSession.appendStatusMessage(LocalizedText.encodeKey("ERR_EXCEL_SHEET_NOT_FOUND_") + msg, wfItemId);
				wfSession.appendErrorMessage(LocalizedText.encodeKey("ERR_EXCEL_NOT_FOUND"), wfItemId);
				// An empty iterator, so getNext() returns null at once instead of failing on a
				// null cursor.
				rows = (new ArrayList<Row>(1)).iterator();
			} else {
				wfSession.addWfItemVar(wfItemId, "SHEET_SELECTED", sheetName);
				wfSession.appendStatusMessage(LocalizedText.encodeKey("EXCEL_SHEET_SEL_NAME") + sheetName, wfItemId);
				rows = sheet.rowIterator();
			}
		} catch (org.apache.poi.util.RecordFormatException | com.github.pjfanning.xlsx.exceptions.ReadException
				| EncryptedDocumentException ex) {
			wfSession.appendErrorMessage(LocalizedText.encodeKey("ERR_EXCEL_FILE_NOT_READABLE_FIXIT") + " " + ex.getMessage(), wfItemId);
			Log.exception(getClass(), ex);
		} catch (OldExcelFormatException oldexe) {
			wfSession.appendErrorMessage((oldexe.getMessage() == null || oldexe.getMessage().isEmpty()
					? LocalizedText.encodeKey("ERR_EXCEL_FILE_NOT_EXCEL_SHEET")
					: oldexe.getMessage() + ". Try re-saving file as newer version."), wfItemId);
			Log.exception(getClass(), oldexe);
		} catch (Exception e) {
			String msg = LocalizedText.encodeKey("ERR_EXCEL_FILE_NOT_EXCEL_SHEET")
					+ " and/or "
					+ ((e.getMessage() == null || e.getMessage().isEmpty())
							? ((e != null && e.getClass() != null) ? e.getClass().getSimpleName()
									+ " was thrown." : "An exception was thrown, review server log for possible details.")
							: e.getMessage());
			// Replaces the composed text with the generic key alone, so the message carries no
			// exception details.
			if (e instanceof NullPointerException) {
				msg = LocalizedText.encodeKey("ERR_EXCEL_FILE_NOT_EXCEL_SHEET");
			}
			wfSession.appendErrorMessage(msg, wfItemId);
			Log.exception(getClass(), e);
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/**
	 * Loads the workbook using either the WorkbookFactory
	 * (which will load the whole spreadsheet into memory) or using 
	 * the Streaming API (which only loads in X number of rows of the 
	 * spreadsheet at a time).
	 */
	public void initWorkbook() {
		Log.info(getClass(), " initWorkbook() started.");
		try {
			// FileMagic reads the leading bytes and resets the stream, so the stream must support
			// mark/reset, as a BufferedInputStream does. OOXML (.xlsx) is streamed; anything else,
			// such as binary .xls, goes to WorkbookFactory.
			if (!useLegacyNonStreaming && FileMagic.valueOf(inputStream).equals(FileMagic.OOXML)) {
				initWorkbookUsingStreamingReader();
			} else {
				initWorkbookUsingWorkbookFactory();
			}
		} catch (IOException ioe) {
			wfSession.appendErrorMessage(LocalizedText.encodeKey("ERR_EXCEL_FILE_NOT_READABLE_FIXIT"), wfItemId);
			Log.exception(getClass(), ioe);
		} finally {
			Log.info(getClass(), " initWorkbook() finished.");
		}

	}

	/**
	 * Initializes the wb variable using the StreamingReader.
	 */
	public void initWorkbookUsingStreamingReader() {
		Log.info(getClass(), " initWorkbookUsingStreamingReader() started.");
		try {
			// Keeps at most 100 rows in memory and reads the stream in 4096-byte chunks. Read
			// errors are not caught here and reach the catch blocks in collect().
			wb = StreamingReader.builder().rowCacheSize(100).bufferSize(4096).open(inputStream);
		} finally {
			Log.info(getClass(), " initWorkbook() finished.");
		}
	}

	/**
	 * Initializes the wb variable using the WorkbookFactory.
	 */
	public void initWorkbookUsingWorkbookFactory() {
		Log.info(getClass(), " initWorkbookUsingWorkbookFactory() started.");
		try {
			// Loads the whole workbook into memory. On failure wb stays null and the error is only
			// recorded in the session.
			wb = WorkbookFactory.create(inputStream);
		} catch (IOException ioe) {
			wfSession.appendErrorMessage(LocalizedText.encodeKey("ERR_EXCEL_FILE_NOT_FOUND"), wfItemId);
		} catch (EncryptedDocumentException e) {
			wfSession.appendErrorMessage(LocalizedText.encodeKey("ERR_EXCEL_FILE_NOT_READABLE_FIXIT"), wfItemId);
			Log.exception(getClass(), e);
		} finally {
			Log.info(getClass(), " initWorkbookUsingWorkbookFactory() finished.");
		}
	}

	@Override
	public void close() {
		try {
			if (wb != null) {
				wb.close();
			}
			Log.info(getClass(), " close() workbook closed.");
		} catch (Exception ex) {
			// Close failures are logged and swallowed, so callers never see them.
			Log.exception(getClass(), ex);
		}
	}

	@Override
	public Object getNext(String unusedVal) {
		return getNext();
	}

	/**
	 * Returns the next row as comma-joined fields, or null when no rows remain or rows was never
	 * set. Each column from 0 up to the row's last cell gives one field, so an absent cell leaves
	 * an empty field: A="x", B absent, C=5 gives "x,,5". A row with no cells has getLastCellNum -1
	 * and gives an empty string, not null.
	 */
	public String getNext() {

		StringBuffer rowSB = new StringBuffer();
		String retVal = null;

		if (rows != null && rows.hasNext()) {
			Row row = rows.next();
			int lastCell = row.getLastCellNum();

			String cellVal = "";
			for (short cellNum = 0; cellNum < lastCell; cellNum++) {
				Cell cell = null;
				cellVal = "";
				try {
					cell = row.getCell(cellNum);
					if (cell != null) {
						if (Log.isDebug(getClass())) {
							Log.debug(getWfKey(), getClass(), "Cell #" + cell.getColumnIndex());
						}

						// Cell types with no case here, such as ERROR, add nothing and leave the
						// field empty.
						switch (cell.getCellType()) {
							case STRING:
								cellVal = cell.getStringCellValue();
								rowSB.append(quote(cellVal));
								if (Log.isDebug(getClass())) {
									Log.debug(getWfKey(), this.getClass(), "value=" + cell.getStringCellValue());
								}
								break;
							case NUMERIC:
								// Date-formatted cells are NUMERIC in POI, so they come out as day
								// serial numbers. Whole values lose the ".0" from String.valueOf:
								// 42.0 becomes "42", while 3.5 stays "3.5".
								double d = cell.getNumericCellValue();
								String s = String.valueOf(d);
								BigDecimal dd = new BigDecimal(s);
								if (s.endsWith(".0")) {
									s = s.substring(0, (s.length() - 2));
									dd = new BigDecimal(s);
								}
								// Scientific notation such as "1.0E10" is rebuilt from its shortest
								// decimal form so the output is a plain digit string with no exponent.
								if (s.indexOf("E") > 0) {
									dd = new BigDecimal(s).stripTrailingZeros();
								}
								rowSB.append(dd.toPlainString());
								if (Log.isDebug(getClass())) {
									Log.debug(getWfKey(), this.getClass(), "value=" + s);
								}
								break;
							case BOOLEAN:
								rowSB.append(("" + cell.getBooleanCellValue()).toUpperCase());
								break;

							case BLANK:
								// A blank cell outside every merged region adds nothing, so its
								// field stays empty.
								CellRangeAddress range = getMergedRegion(sheet, cell);
								if (range != null) {
									// blank cell inside a merged region: use the region's top-left cell
									Cell mergeValue = sheet.getRow(range.getFirstRow()).getCell(range.getFirstColumn());
									Object fVal = null;
									// Only STRING, NUMERIC and BOOLEAN top-left values are copied;
									// any other type, such as a formula, leaves the field empty.
									switch (mergeValue.getCellType()) {
										case STRING:
											fVal = mergeValue.getStringCellValue();
											rowSB.append(quote((String) fVal));
											break;
										case NUMERIC:
											fVal = mergeValue.getNumericCellValue();
											// NaN writes nothing. Otherwise stripTrailingZeros
											// drops the ".0", so 42.0 gives "42" and 1.0E10 gives
											// "10000000000".
											if (((Double) fVal).isNaN()) {
												fVal = "";
											} else {
												rowSB.append(BigDecimal.valueOf(mergeValue.getNumericCellValue()).stripTrailingZeros().toPlainString());
											}
											break;
										case BOOLEAN:
											rowSB.append(("" + mergeValue.getBooleanCellValue()).toUpperCase());
											break;
									}
								}
								break;
							case FORMULA:
								Object fVal = null;
								// Reads the result cached in the file; the formula is not
								// evaluated here, and an ERROR result adds nothing.
								switch (cell.getCachedFormulaResultType()) {
									case STRING:
										fVal = cell.getStringCellValue();
										rowSB.append(quote((String) fVal));
										break;
									case NUMERIC:
										fVal = cell.getNumericCellValue();
										if (((Double) fVal).isNaN()) {
											fVal = "";
										} else {
											rowSB.append(BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString());
										}
										break;

									case BOOLEAN:
										rowSB.append(("" + cell.getBooleanCellValue()).toUpperCase());
										break;
									case BLANK:
										// Reuses the range variable declared in the BLANK case
										// above and follows the same top-left lookup.
										range = getMergedRegion(sheet, cell);
										if (range != null) {
											// blank result inside a merged region: use the region's top-left cell
											Cell mergeValue = sheet.getRow(range.getFirstRow()).getCell(range.getFirstColumn());
											fVal = null;
											switch (mergeValue.getCellType()) {
												case STRING:
													fVal = mergeValue.getStringCellValue();
													rowSB.append(quote((String) fVal));
													break;
												case NUMERIC:
													fVal = mergeValue.getNumericCellValue();
													if (((Double) fVal).isNaN()) {
														fVal = "";
													} else {
														rowSB.append(
																BigDecimal.valueOf(mergeValue.getNumericCellValue()).stripTrailingZeros().toPlainString());
													}
													break;
												case BOOLEAN:
													rowSB.append(("" + mergeValue.getBooleanCellValue()).toUpperCase());
													break;
											}
										}
										break;

								}
								break;
						}
					}
				} catch (Exception e) {
					// Reports 1-based positions, so column index 2 in row index 9 becomes cell 3,
					// row 10. The loop then moves on to the next cell.
					wfSession.appendTranslationErrorMessage(LocalizedText.encodeKey("ERR_EXCEL_CELL") + (cell.getColumnIndex() + 1) + " "
							+ LocalizedText.encodeKey("ERR_EXCEL_ROW") + (row.getRowNum() + 1)
							+ " - " + e.getMessage(), wfItemId);
				}
				// Appended even after a cell error, so later fields keep their column positions;
				// only the final trailing comma is removed below.
				rowSB.append(",");
			}
		} else {
			rowSB = null;
		}

		if (rowSB == null) {
			retVal = null;
		} else {
			// Removes only the single trailing comma, so an empty last field survives: "a" then a
			// blank cell builds "a,," and returns "a,".
			if (rowSB.length() > 0 && ",".equals(String.valueOf(rowSB.charAt((rowSB.length() - 1))))) {
				rowSB.deleteCharAt((rowSB.length() - 1));
			}
			retVal = rowSB.toString();
		}
		if (Log.isDebug(getClass())) {
			Log.debug(getWfKey(), getClass(), retVal);
		}
		return retVal;

	}

	/**
	 * Doubles every embedded quote, e.g. a"b becomes "a""b", and wraps the value in quotes only when
	 * it holds a comma or a quote.
	 */
	private String quote(String str) {
		StringBuilder sb = new StringBuilder();
		if (str != null && str.length() > 0) {
			for (int idx = 0; idx < str.length(); idx++) {
				if (str.charAt(idx) == '"') {
					sb.append("\"");
				}
				sb.append(str.charAt(idx));
			}
		}
		// Null or empty input returns an empty, unwrapped string.
		if (sb.indexOf(",") >= 0 || sb.indexOf("\"") >= 0) {
			sb.insert(0, "\"");
			sb.append("\"");
		}
		return sb.toString();
	}

	@Override
	public void setAttribs(Map<String, ?> dhAttribs) {
		// Must be set before collect() runs, because collect() reads sheetName.
		sheetName = (String) dhAttribs.get("SHEET_NAME");
		// A missing attribute becomes the string "null" here and so means false; only "true", in
		// any case, enables the legacy path.
		this.useLegacyNonStreaming = ("TRUE".equalsIgnoreCase(""+ dhAttribs.get("USE_LEGACY_NON_STREAMING")) ? true : false);
	}

	/**
	 * Always null; this handler exposes no named fields.
	 */
	public String getField(String elementName, String attribName) throws Exception {
		return null;
	}

	/**
	 * Returns the merged region of the sheet that contains the cell, or null if none does.
	 */
	 public static CellRangeAddress getMergedRegion(Sheet sheet, Cell cell) {
	    // Scans every merged region of the sheet on each lookup, so cost grows with the region
	    // count. Any exception is printed and treated as no region.
	    try {
	    for (Iterator iterator = sheet.getMergedRegions().iterator(); iterator
	      .hasNext();) {
	   CellRangeAddress range = (CellRangeAddress) iterator.next();
	   if (range != null)
	    {
	       if (range.isInRange(cell.getRowIndex(), cell.getColumnIndex()))
	    {
	     return range;
	     }
	    }
	   }
	   } catch (Exception ex) {
	   ex.printStackTrace();
	  }

	  return null;

	 }

}

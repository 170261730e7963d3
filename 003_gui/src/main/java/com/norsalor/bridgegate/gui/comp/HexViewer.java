/*
 * Displays strings as a read-only hex dump: each input string is encoded with a chosen charset and
 * printed as a header row, then rows of address, hex bytes per character and the characters
 * themselves. setText hands the work to a background thread, and that thread reaches the widget
 * only through _append, _getText and _setStyleRange, which run on the UI thread through syncExec.
 * The caller supplies a row width of 16, 8, 4 or 2 characters, which determineWidthForHexViewer
 * can pick from the longest encoded character. Each width's spacing constants keep the hex part at
 * 48 columns and the character part at 16.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.util.GeneralUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Hex Viewer GUI
 * 
 */

public class HexViewer extends Composite
{

	StyledText txtHex;

	/**
	 * Columns per character in the character part for each width: 16 x 1, 8 x 2, 4 x 4 and 2 x 8
	 * all give 16 columns.
	 */
	private static final int ASCII_SINGLE_BYTE_RELATIVE_SPACE = 1;
	private static final int ASCII_DOUBLE_BYTE_RELATIVE_SPACE = 2;
	private static final int ASCII_TRIPLE_BYTE_RELATIVE_SPACE = 4;
	private static final int ASCII_QUAD_BYTE_RELATIVE_SPACE = 8;
	/**
	 * Current spacings, set by _setText for the width of the string being dumped and read by its
	 * padRight calls.
	 */
	int my_ASCII_RelativeSpacingCount = 1;

	/**
	 * Columns per character in the hex part: one byte's two hex digits plus a space take 3, and 16
	 * x 3, 8 x 6, 4 x 12 and 2 x 24 all give 48 columns.
	 */
	private static final int HEX_SINGLE_BYTE_RELATIVE_SPACE = 3;
	private static final int HEX_DOUBLE_BYTE_RELATIVE_SPACE = 6;
	private static final int HEX_TRIPLE_BYTE_RELATIVE_SPACE = 12;
	private static final int HEX_QUAD_BYTE_RELATIVE_SPACE = 24;
	int my_HEX_RelativeSpacingCount = 3;

	/**
	 * Constructor
	 * 
	 * @param parent
	 */
	public HexViewer(Composite parent)
	{
		super(parent, SWT.NONE);
		this.setLayout(new FormLayout());
		txtHex = new StyledText(this, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI
				| SWT.BORDER);
		txtHex.setEditable(false);
		txtHex.setBackground(Session.getWhite());
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		txtHex.setLayoutData(data);

		Utils.changeStyles(parent);
	}

	public void setFont(final Font f)
	{
		// Guards against a call before the constructor has created txtHex.
		if (txtHex != null)
		{
			txtHex.setFont(f);
		}
	}

	public String getText()
	{
		// Reads the widget directly, so under SWT's threading rule this must be called on the UI
		// thread.
		if (txtHex != null)
		{
			return txtHex.getText();
		}
		return "";
	}

	void _append(final String s)
	{
		Display display = (Display) Session.getAttribute("DISPLAY");
		// syncExec blocks the calling thread until the UI thread has run the append; a disposed
		// widget makes it a no-op.
		display.syncExec(new Runnable()
		{
			public void run()
			{
				if (txtHex != null && !txtHex.isDisposed())
				{
					txtHex.append(s);
				}
			}
		});
	}

	/**
	 * Result slot for _getText: the Runnable writes it on the UI thread and the caller reads it
	 * after syncExec returns; if the widget is disposed it keeps its previous value.
	 */
	String _getText;

	String _getText()
	{
		Display display = (Display) Session.getAttribute("DISPLAY");
		display.syncExec(new Runnable()
		{
			public void run()
			{
				if (txtHex != null && !txtHex.isDisposed())
				{
					_getText = txtHex.getText();
				}
			}
		});
		return _getText;
	}

	void _setStyleRange(final StyleRange sr)
	{
		Display display = (Display) Session.getAttribute("DISPLAY");
		display.syncExec(new Runnable()
		{
			public void run()
			{
				if (txtHex != null && !txtHex.isDisposed())
				{
					txtHex.setStyleRange(sr);
				}
			}
		});
	}

	/**
	 * Synchronized, so dumps started by overlapping setText calls run one after another on this
	 * viewer; widths and addresses are indexed in step with dataSet and must be at least as long.
	 */
	private synchronized void _setText(String[] dataSet, String outEncoding, int[] widths, int[] addresses)
	{
		for (int x = 0; x < dataSet.length; x++)
		{

			String inStr = dataSet[x];
			int width = widths[x];
			int address = addresses[x];

			// One extra row covers a partial last row; when the length is an exact multiple, e.g.
			// 32 characters at width 16, rows is 3 and the third row is skipped by the lowByte
			// check.
			int rows = (inStr.length() / width) + 1;

			String startRowAddress = createAddress(address);

			// The header starts with as many spaces as the address text, e.g. 6 for "0x0000", plus
			// two, so its labels line up with the hex column of the data rows.
			_append(whitespace(startRowAddress) + "  ");
			// Any other width appends no header labels and keeps the spacings from the previous
			// string.
			if (width == 16)
			{
				_append(
						"+0 +1 +2 +3 +4 +5 +6 +7 +8 +9 +a +b +c +d +e +f   ");
				_append(
						"0123456789abcdef\r\n");
				this.my_HEX_RelativeSpacingCount = HEX_SINGLE_BYTE_RELATIVE_SPACE;
				this.my_ASCII_RelativeSpacingCount = ASCII_SINGLE_BYTE_RELATIVE_SPACE;
			} else if (width == 8)
			{
				_append(
						"+0    +1    +2    +3    +4    +5    +6    +7      ");
				_append(
						"0 1 2 3 4 5 6 7 \r\n");
				this.my_HEX_RelativeSpacingCount = HEX_DOUBLE_BYTE_RELATIVE_SPACE;
				this.my_ASCII_RelativeSpacingCount = ASCII_DOUBLE_BYTE_RELATIVE_SPACE;
			} else if (width == 4)
			{
				_append(
						"+0          +1          +2          +3            ");
				_append("0   1   2   3   \r\n");
				this.my_HEX_RelativeSpacingCount = HEX_TRIPLE_BYTE_RELATIVE_SPACE;
				this.my_ASCII_RelativeSpacingCount = ASCII_TRIPLE_BYTE_RELATIVE_SPACE;
			} else if (width == 2)
			{
				_append(
						"+0                      +1                        ");
				_append("0       1       \r\n");
				this.my_HEX_RelativeSpacingCount = HEX_QUAD_BYTE_RELATIVE_SPACE;
				this.my_ASCII_RelativeSpacingCount = ASCII_QUAD_BYTE_RELATIVE_SPACE;
			}

			StyleRange headerRowStyle = new StyleRange();
			headerRowStyle.start = 0;
			headerRowStyle.length = _getText().length();
			headerRowStyle.background = Session.getLightGray();
			this._setStyleRange(headerRowStyle);

			for (int i = 0; i < rows; i++)
			{
				// Stops the dump if the viewer is closed while the background thread is still
				// writing.
				if (txtHex == null || txtHex.isDisposed())
				{
					return;
				}
				// These are character indices, not byte offsets: width 8, row 2 covers characters
				// 16 to 23.
				int lowByte = i * width;
				int highByte = (i * width) + (width - 1);

				if (lowByte < inStr.length())
				{

					String currentRowAddress = createAddress(address);
					// Taking the length before the append lets the shading cover only this row's
					// address and its two spaces.
					int styleStart = _getText().length();

					_append(currentRowAddress + "  ");
					// The address advances by characters per row, so with multi-byte characters it
					// counts characters, not bytes.
					address = address + width;

					StyleRange addressStyle = new StyleRange();
					addressStyle.start = styleStart;
					addressStyle.length = (currentRowAddress + "  ").length();
					addressStyle.background = Session.getLightGray();
					this._setStyleRange(addressStyle);

					for (int j = lowByte; j <= highByte; j++)
					{
						if (j < inStr.length())
						{
							// For the second half of a surrogate pair this is "", whose encoding
							// is empty, so no branch appends anything for it.
							String s = charAtIndex(inStr, j);
							byte[] bytes = new byte[0];

							// If encoding fails, bytes stays empty and the character is left out
							// of the hex part.
							try
							{
								if (outEncoding == null)
								{
									bytes = s.getBytes();
								} else
								{
									bytes = s.getBytes(outEncoding);
								}
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							// Each byte's hex digits are joined after dropping an optional "0x"
							// prefix, then padded to the current spacing.
							if (bytes.length == 1)
							{
								s = GeneralUtil.getBytesInHex(bytes);
								String thisChar = "";
								if (s.startsWith("0x"))
								{
									thisChar = s.substring(2);
								} else
								{
									thisChar = s;
								}

								// padRight also truncates: a 2-byte character dumped at width 16
								// has its 4 digits cut to the 3-column spacing.
								_append(padRight(thisChar, this.my_HEX_RelativeSpacingCount));
							} else if (bytes.length == 2)
							{

								String s1 = GeneralUtil.getBytesInHex(new byte[] { bytes[0] });
								String s2 = GeneralUtil.getBytesInHex(new byte[] { bytes[1] });

								String thisChar = "";
								if (s1.startsWith("0x"))
								{
									thisChar = s1.substring(2);
								} else
								{
									thisChar = s1;
								}
								if (s2.startsWith("0x"))
								{
									thisChar = thisChar + s2.substring(2);
								} else
								{
									thisChar = thisChar + s2;
								}

								_append(padRight(thisChar, this.my_HEX_RelativeSpacingCount));
							} else if (bytes.length == 3)
							{

								String s1 = GeneralUtil.getBytesInHex(new byte[] { bytes[0] });
								String s2 = GeneralUtil.getBytesInHex(new byte[] { bytes[1] });
								String s3 = GeneralUtil.getBytesInHex(new byte[] { bytes[2] });
								String thisChar = "";
								if (s1.startsWith("0x0e"))
								{
									thisChar = s1.substring(4);
								} else if (s1.startsWith("0x28"))
								{
									thisChar = s1.substring(4);
								}

								else if (s1.startsWith("0x"))
								{
									thisChar = s1.substring(2);
								} else
								{
									thisChar = s1;
								}
								if (s2.startsWith("0x"))
								{
									thisChar = thisChar + s2.substring(2);
								} else
								{
									thisChar = thisChar + s2;
								}

								if (s3.startsWith("0x"))
								{
									thisChar = thisChar + s3.substring(2);
								} else
								{
									thisChar = thisChar + s3;
								}

								_append(padRight(thisChar, this.my_HEX_RelativeSpacingCount));
							} else if (bytes.length == 4)
							{

								String s1 = GeneralUtil.getBytesInHex(new byte[] { bytes[0] });
								String s2 = GeneralUtil.getBytesInHex(new byte[] { bytes[1] });
								String s3 = GeneralUtil.getBytesInHex(new byte[] { bytes[2] });
								String s4 = GeneralUtil.getBytesInHex(new byte[] { bytes[3] });
								String thisChar = "";

								if (s1.startsWith("0x0e"))
								{
									thisChar = s1.substring(4);
								} else if (s1.startsWith("0x28"))
								{
									thisChar = s1.substring(4);
								}

								else if (s1.startsWith("0x"))
								{
									thisChar = s1.substring(2);
								} else
								{
									thisChar = s1;
								}
								if (s2.startsWith("0x"))
								{
									thisChar = thisChar + s2.substring(2);
								} else
								{
									thisChar = thisChar + s2;
								}

								if (s3.startsWith("0x"))
								{
									thisChar = thisChar + s3.substring(2);
								} else
								{
									thisChar = thisChar + s3;
								}

								if (s4.startsWith("0x"))
								{
									thisChar = thisChar + s4.substring(2);
								} else
								{
									thisChar = thisChar + s4;
								}

								_append(padRight(thisChar, this.my_HEX_RelativeSpacingCount));
							}
						}
					}

					// fill in with whitespace to end
					int totalLength = this._getText().length();
					int lastCRLF = _getText().lastIndexOf(
							"\r\n");
					int lastRowLength = totalLength - lastCRLF;
					if (lastRowLength < 58)
					{
						_append(padRight("", 58 - lastRowLength));
					}
					_append("  ");

					for (int j = lowByte; j <= highByte; j++)
					{
						if (j < inStr.length())
						{
							// Each character takes the current character spacing; the empty second
							// half of a surrogate pair turns into spaces.
							String s = charAtIndex(inStr, j);
							try
							{
								byte[] bytes = new byte[0];
								if (outEncoding == null)
								{
									bytes = s.getBytes();
								} else
								{
									bytes = s.getBytes(outEncoding);
								}

								String displayable = replaceNonDisplayable(s, bytes);
								_append(padRight(displayable, this.my_ASCII_RelativeSpacingCount));

							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					_append("\r\n");
				}
			}
			// The separator line is appended only when more than one string is dumped, after each
			// one including the last.
			if (dataSet.length > 1)
			{
				_append("  -----------------------------------------------------------------------\r\n");
			}
		}
	}

	/**
	 * set text
	 * 
	 * @param dataSet
	 * @param outEncoding
	 * @param widths
	 * @param addresses
	 */
	public void setText(final String[] dataSet, final String outEncoding, final int[] widths, final int[] addresses)
	{
		// Builds the dump on a new thread so a large input does not block the UI; calls made while
		// one is still running wait for it to finish before writing.
		new Thread()
		{
			// The arrays are read as passed while the thread runs, so the caller should not change
			// them after this call.
			public void run()
			{
				_setText(dataSet, outEncoding, widths, addresses);
			}
		}.start();
	}

	/**
	 * Returns the whole character starting at index j, or "" for the second half of a surrogate
	 * pair that was already returned with its first half.
	 */
	private static String charAtIndex(String str, int j)
	{
		if (j > 0 && Character.isLowSurrogate(str.charAt(j)) && Character.isHighSurrogate(str.charAt(j - 1)))
		{
			return "";
		}
		// For a high surrogate followed by its low half, charCount is 2 and both chars are
		// returned together; any other char, including an unpaired surrogate, gives 1.
		return str.substring(j, j + Character.charCount(str.codePointAt(j)));
	}

	/**
	 * If any encoded byte equals one of the listed values, the whole character is shown as ".";
	 * otherwise it is returned unchanged.
	 */
	String replaceNonDisplayable(String s, byte[] bytes)
	{
		if (bytes != null)
		{
			for (int i = 0; i < bytes.length; i++)
			{
				if (bytes[i] == 0 ||
						bytes[i] == 21 ||
						bytes[i] == 5 ||
						bytes[i] == 9 || // tab
						bytes[i] == 13 || // return
						bytes[i] == 10)
				{ // newline
					return ".";
				}
			}
		}
		return s;
	}

	String createAddress(int address)
	{
		// Pads to at least four hex digits after "0x": 26 gives "1a" and "0x001a"; 65536 gives
		// "0x10000" with no padding, and a negative value gives eight digits.
		StringBuffer retVal = new StringBuffer();
		retVal.append("0x");
		String hexStr = Integer.toHexString(address);
		if (hexStr.length() == 1)
		{
			retVal.append("000");
		} else if (hexStr.length() == 2)
		{
			retVal.append("00");
		} else if (hexStr.length() == 3)
		{
			retVal.append("0");
		} else if (hexStr.length() == 4)
		{
			retVal.append("");
		}
		retVal.append(hexStr);
		return retVal.toString();
	}

	/**
	 * Returns one space per character of s, or "" for null.
	 */
	String whitespace(String s)
	{
		String retVal = "";
		if (s != null)
		{
			for (int i = 0; i < s.length(); i++)
			{
				retVal = retVal + " ";
			}
		}
		return retVal;
	}

	String whitespace(int width)
	{
		String retVal = "";
		for (int i = 0; i < width; i++)
		{
			retVal = retVal + " ";
		}
		return retVal;
	}

	/**
	 * Pads or cuts s to exactly totalWidth: ("41", 3) gives "41 ", ("c3a9", 3) gives "c3a", and
	 * null gives totalWidth spaces.
	 */
	String padRight(String s, int totalWidth)
	{
		String retVal = s;
		if (s != null)
		{
			totalWidth = totalWidth - s.length();
			if (totalWidth < 0)
			{
				// truncate to the requested width
				return s.substring(0, s.length() + totalWidth);
			}
			for (int i = 0; i < totalWidth; i++)
			{
				retVal = retVal + " ";
			}
		} else
		{
			return whitespace(totalWidth);
		}
		return retVal;
	}

	/**
	 * Returns the width for the longest encoded character: any 4-byte character gives 2, else any
	 * 3-byte gives 4, else any 2-byte gives 8, else 16, as does null. In UTF-8, "a" plus an
	 * accented letter encoded in 2 bytes gives 8. Characters that fail to encode or are the second
	 * half of a surrogate pair count as zero bytes.
	 */
	public static int determineWidthForHexViewer(String data, String encoding)
	{
		boolean doubleByteFound = false;
		boolean tripleByteFound = false;
		boolean quadByteFound = false;

		if (data == null)
		{
			return 16;
		}

		for (int i = 0; i < data.length(); i++)
		{
			String s = charAtIndex(data, i);
			byte[] bytes = new byte[0];
			try
			{
				if (encoding == null)
				{
					bytes = s.getBytes();
				} else
				{
					bytes = s.getBytes(encoding);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			if (bytes.length == 2)
			{
				doubleByteFound = true;
			}
			if (bytes.length == 3)
			{
				tripleByteFound = true;
			}
			if (bytes.length == 4)
			{
				quadByteFound = true;
			}
		}

		if (quadByteFound)
		{
			return 2;
		} else if (tripleByteFound)
		{
			return 4;
		} else if (doubleByteFound)
		{
			return 8;
		}
		return 16;
	}
}

package com.norsalor.as2.processor.receiver;

import java.io.File;
import java.util.Map;

/**
 * Polls the outbox that the AS2 adapter writes to. The adapter names each file
 * {@code <transaction>.AS2_FILE_FOR_PDC.<account>-<connection>}; the file is sent on the outbound
 * partnership of that account and connection, {@code <account>-<connection>-OUT}.
 */
public class BridgeGateSendDataPollingModule extends DirectoryPollingModule {
	public static final String FILE_MARK = ".AS2_FILE_FOR_PDC.";

	@Override
	protected Map<String, Object> getOptions(File file) {
		Map<String, Object> options = super.getOptions(file);
		// The first mark is used: "T1.AS2_FILE_FOR_PDC.acct-conn" gives partnership
		// "acct-conn-OUT". Without the mark no partnership option is set, and the lookup by a null
		// name fails.
		int i = file.getName().indexOf(FILE_MARK);
		if (i >= 0) {
			options.put("partnership", file.getName().substring(i + FILE_MARK.length()) + "-OUT");
		}
		return options;
	}
}

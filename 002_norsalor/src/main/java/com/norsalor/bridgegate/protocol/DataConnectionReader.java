package com.norsalor.bridgegate.protocol;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.log.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class DataConnectionReader {
	private static final Splitter ConnectionSplitter = Splitter.on("\u001e");

	/**
	 * Null input gives an empty Optional. A record without exactly four parts, or with a malformed
	 * percent escape, raises IllegalArgumentException; it is logged as invalid data and the result
	 * is empty.
	 */
	public Optional<DataConnection> parseDataConnection(String dataConnection) {
		return Optional.ofNullable(dataConnection)
			.map(ConnectionSplitter::splitToList)
			.flatMap(data -> {
				int size = data.size();
				try {
					Preconditions.checkArgument(size == 4, "Invalid data: did not contain four elements (" + size + ")");

					String name = URLDecoder.decode(data.get(0), "UTF-8");
					String direction = URLDecoder.decode(data.get(1), "UTF-8");
					Map<String, String> properties = parseProperties(URLDecoder.decode(data.get(2), "UTF-8"));
					String accountId = URLDecoder.decode(data.get(3), "UTF-8");
					// The account id goes into the map under ACCOUNT_ID and replaces any property
					// of that name.
					if (accountId != null) properties.put("ACCOUNT_ID", accountId);

					// Logging is guarded on its own so that an error while building the debug text
					// cannot throw away a connection that has already been parsed.
					try {
						if (Log.isDebug(getClass())) {
							Log.debug(getClass(), "parseDataConnection()data: [" + TextUtil.join(data, ", ") + "] ");
						}
					} catch (Exception ignored) { }

					return Optional.of(new DataConnection(name, direction, properties));
				} catch (UnsupportedEncodingException e) {
					Log.debug(getClass(), "Could not decode data: " + e.getMessage() +
						"[" + dataConnection + "] ");
				}
				catch (IllegalArgumentException iae) {
					String dataStr = TextUtil.join(data, ", ");
					Log.error(getClass(), "Invalid data: [" + dataStr + "] ");
				} catch (Exception e) {
					// Catches failures from parseProperties, such as an entry with no '=' or a
					// repeated key.
					Log.error(getClass(), "Exception parsing PDC data: " + e.getMessage() +
						"[" + dataConnection + "] ");
				}

				return Optional.empty();
			});
	}

	// Commas inside %...% sections are masked so they don't split the property list
	private String decomma(String in) {
		StringBuilder out = new StringBuilder(in.length());
		boolean replace = false;
		for (int i = 0; i < in.length(); i++) {
			char c = in.charAt(i);
			switch (c) {
				case '%':
					replace = !replace;
					out.append(c);
					break;
				case ',':
					out.append(replace ? '\u001A' : c);
					break;
				default:
					out.append(c);
			}
		}
		return out.toString();
	}

	public Map<String, String> parseProperties(String properties) {
		String commaSubstituted = DataConnection.substituteCommasInParameters(properties);
		String withoutBraces = CharMatcher.anyOf("{}").trimFrom(commaSubstituted);
		String escaped = decomma(withoutBraces);
		Stream<String> entryStream = StreamSupport.stream(
			Splitter.on(',').omitEmptyStrings().split(escaped).spliterator(), false
		);
		// Each entry is split only at its first '=', so a value may contain '='. Keys are trimmed
		// but values are not, and masked commas come back in the values.
		return entryStream
			.map(entry -> Splitter.on('=').limit(2).splitToList(entry))
			.collect(Collectors.toMap(
				entry -> entry.get(0).trim(),
				entry -> entry.get(1).replace('\u001A', ',')
			));
	}

	/**
	 * Null gives an empty stream. Empty segments are skipped, and parsing happens lazily as the
	 * stream is consumed.
	 */
	public Stream<DataConnection> parseDataConnections(String dataConnections) {
		if (dataConnections == null) return Stream.empty();

		return StreamSupport.stream(
			Splitter.on("\u001d").omitEmptyStrings()
				.split(dataConnections).spliterator(), 
			false
		)
			.map(this::parseDataConnection)
			.flatMap((Optional<DataConnection> optDC) -> optDC.map(Stream::of).orElse(Stream.empty()));
	}
}

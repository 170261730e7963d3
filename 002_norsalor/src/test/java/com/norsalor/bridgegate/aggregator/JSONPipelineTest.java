/*
 * Checks that a hand-built token stream for a loop with two instances becomes a JSON array of
 * objects. The tokens pass through EscapeData, QuoteDataConverter, EmptyRecordTransformer and
 * InjectSeparators, in that order, and JSONDataType renders each resulting token. The stream
 * covers an embedded quote, a numeric field, a text field, an empty nested loop, and a second
 * instance with fewer fields.
 */
package com.norsalor.bridgegate.aggregator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.aggregator.json.InjectSeparators;
import com.norsalor.bridgegate.aggregator.token.DataToken;
import com.norsalor.bridgegate.aggregator.token.EndInstanceToken;
import com.norsalor.bridgegate.aggregator.token.EndToken;
import com.norsalor.bridgegate.aggregator.token.StartInstanceToken;
import com.norsalor.bridgegate.aggregator.token.StartToken;
import com.norsalor.bridgegate.aggregator.token.ValueToken;
import com.norsalor.bridgegate.aggregator.transform.EmptyRecordTransformer;
import com.norsalor.bridgegate.aggregator.transform.EscapeData;
import com.norsalor.bridgegate.aggregator.transform.QuoteDataConverter;
import com.norsalor.bridgegate.datatypes.JSONDataType;
import com.norsalor.util.iterator.IteratorUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class JSONPipelineTest {

	/**
	 * Builds a field with only a name and a type. The expected output writes the INTEGER id bare
	 * and quotes the ALPHA name.
	 */
	private static Field field(String name, String type) {
		Field f = new Field();
		f.setName(name);
		f.setFieldType(type);
		return f;
	}

	@Test
	void loopInstancesBecomeAnArrayOfObjects() {
		Loop loop = new Loop();
		loop.setName("items");
		Loop empty = new Loop();
		empty.setName("none");
		Field id = field("id", "INTEGER");
		Field name = field("name", "ALPHA");
		// The nested loop none opens and closes with nothing inside; the expected output must show
		// no trace of it.
		List<DataToken> tokens = Arrays.asList(new StartToken(loop), new StartInstanceToken(loop),
				new StartToken(id), new ValueToken("1"), new EndToken(id),
				new StartToken(name), new ValueToken("a\"b"), new EndToken(name),
				new StartToken(empty), new EndToken(empty),
				new EndInstanceToken(loop), new StartInstanceToken(loop),
				new StartToken(id), new ValueToken("2"), new EndToken(id),
				new EndInstanceToken(loop), new EndToken(loop));
		JSONDataType type = new JSONDataType();
		StringBuilder out = new StringBuilder();
		// Each flatMap maps every token to zero or more tokens for the next stage. type.transform
		// turns each final token into text, and the pieces are appended in order.
		for (DataToken t : IteratorUtil.from(tokens).flatMap(new EscapeData()).flatMap(new QuoteDataConverter())
				.flatMap(new EmptyRecordTransformer()).flatMap(new InjectSeparators()).toIterable()) {
			out.append(type.transform(t));
		}
		// Traced result: id 1 is written bare, the name keeps an escaped quote, the empty loop is
		// gone, and the second object holds only id 2.
		assertEquals("\"items\":[{\"id\":1,\"name\":\"a\\\"b\"},{\"id\":2}]", out.toString());
	}
}

package com.norsalor.bridgegate.aggregator.transform;

import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.aggregator.token.DataToken;
import com.norsalor.bridgegate.aggregator.token.TemplateItemToken;

import java.util.Iterator;

/**
 * When the template body holds nothing but one loop, the body's own tokens are dropped, so the
 * instances of that loop are the top level of the output.
 */
public class FlattenTopLevelLoop extends DataTokenFilter {
	private Loop body;

	public void setBody(Loop body) {
		this.body = body;
	}

	@Override
	public Iterator<DataToken> apply(DataToken token) {
		// The body's start and end both match and drop as a pair; a body with several items, or a
		// single field, keeps its tokens.
		if (token instanceof TemplateItemToken && body != null && ((TemplateItemToken) token).getItem() == body
				&& body.getFieldList() != null && body.getFieldList().size() == 1 && body.getFieldList().get(0) instanceof Loop) {
			return emptyStream();
		}
		return super.apply(token);
	}
}

package com.norsalor.bridgegate;

import com.google.common.cache.CacheLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the children of a template record for a cache: its fields and field groups followed by
 * its child records.
 */
public class RecordChildCacheLoader extends CacheLoader<Record, List<TemplateItem>> {
	@Override
	public List<TemplateItem> load(Record record) {
		List<TemplateItem> children = new ArrayList<TemplateItem>();
		if (record.getFieldList() != null) {
			// Every field goes in, including repeats.
			children.addAll(record.getFieldList());
		}
		if (record.getRecordList() != null) {
			for (Record child : record.getRecordList()) {
				// A record that is already present, for example through the field list, is not
				// added twice; contains uses equals.
				if (!children.contains(child)) {
					children.add(child);
				}
			}
		}
		return children;
	}
}

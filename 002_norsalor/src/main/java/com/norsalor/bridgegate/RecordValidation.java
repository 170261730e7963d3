package com.norsalor.bridgegate;

import java.util.ArrayList;
import java.util.List;

/**
 * A template item holding fields and edit rules (a record or a loop); the record rule is the
 * rule that applies to the item as a whole.
 */
public interface RecordValidation {
	/**
	 * A raw list whose element types are not fixed here; callers cast the elements.
	 */
	List getFieldList();

	void addRule(EditRule rule);

	EditRule getRecordRule();

	ArrayList<EditRule> getEditRuleList();

	ArrayList<EditRule> getRecordRules();
}

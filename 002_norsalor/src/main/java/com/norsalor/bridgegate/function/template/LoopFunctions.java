package com.norsalor.bridgegate.function.template;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.function.Function;
import com.norsalor.bridgegate.function.Function0;
import com.norsalor.bridgegate.function.Function2;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.util.GeneralUtil;

/**
 * Predicates and factories for building loop and record trees from template items.
 */
public final class LoopFunctions {

	/**
	 * Find template item matching description
	 */
	public static final Function<TemplateItem, Boolean> hasDescription(
			String description) {
		return Functions.<Option<String>>matches(Some.of(description)).compose(getDescription);
	}

	/**
	 * Find Field matching map name
	 */
	public static final Function<Field, Boolean> hasMapName(String description) {
		return Functions.<Option<String>>matches(Some.of(description)).compose(getMapName);
	}

	/**
	 * Get Field Description
	 */
	public static Function<Field, Option<String>> getFieldDescription = new Function<Field, Option<String>>() {
		@Override
		public Option<String> apply(Field arg) {
			// A Field argument always passes the cast, so this yields the description from
			// getDescription.
			return GeneralUtil.safeCast(arg, Field.class).flatMap(getDescription);
		}
	};

	private static Function<Field, Option<String>> getMapName = new Function<Field, Option<String>>() {
		@Override
		public Option<String> apply(Field arg) {
			return Some.of(arg.getMapName());
		}
	};

	/**
	 * Get template item description. If field returns FieldDescr. If loop
	 * returns description. If record returns record type
	 */
	private static Function<TemplateItem, Option<String>> getDescription = new Function<TemplateItem, Option<String>>() {
		@Override
		public Option<String> apply(TemplateItem arg) {
			// The Field branch is checked first and returns the field's descr, not its map name.
			for (Field f : GeneralUtil.safeCast(arg, Field.class)) {
				return Some.of(f.getDescr());
			}
			for (Loop loop : GeneralUtil.safeCast(arg, Loop.class)) {
				return Some.of(loop.getDescription());
			}
			for (Record record : GeneralUtil.safeCast(arg, Record.class)) {
				return Some.of(record.getRecordType());
			}
			return None.of();
		}

	};

	/**
	 * Create new loop with the given parent loop, if any
	 */
	public static Function0<Loop> createNewLoop(Option<Loop> parent,
			String description) {
		// The parent is bound first and the description second, matching the argument order of
		// CreateNewLoop.
		return new CreateNewLoop().partiallyApply(parent).partiallyApply(
				description);
	}

	/**
	 * Create new record with the given parent record
	 */
	public static Function<String, Record> createNewRecord(
			Option<Record> parent) {
		// Returns a function that takes the record name and builds a child under the bound parent.
		return new CreateNewRecord().partiallyApply(parent);
	}

	/**
	 * Create new Record w/Given Parent
	 */
	private static class CreateNewRecord implements
			Function2<Option<Record>, String, Record> {
		@Override
		public Record apply(Option<Record> parent, String recordName) {
			Record _return = new Record();
			_return.setRecordType(recordName);
			// if parent is none, this is a top level record
			_return.setParent(parent.flatMap(getDescription).getOrElse("NONE"));
			// if parent exists set pointers
			for (Record realParent : parent) {
				// The child is added to the parent's list and linked back, so both directions stay
				// consistent.
				realParent.getRecordList().add(_return);
				_return.setParentRecord(realParent);
			}
			return _return;
		}
	}

	/**
	 * Create new Loop w/Given Parent
	 */
	private static class CreateNewLoop implements
			Function2<Option<Loop>, String, Loop> {
		@Override
		public Loop apply(Option<Loop> parent, String description) {
			Loop _return = new Loop();
			_return.setDescription(description);
			// if parent is none, this is a top level loop
			_return.setParentString(parent.flatMap(getDescription).getOrElse(
					"NONE"));
			// if parent exists set pointers
			for (Loop realParent : parent) {
				// Child loops are stored in the parent's field list, alongside the parent's
				// fields.
				realParent.getFieldList().add(_return);
				_return.setParentLoop(realParent);
			}
			// set null loop to true if no parent
			_return.setNullLoop(parent.isNone());
			return _return;
		}
	}
};

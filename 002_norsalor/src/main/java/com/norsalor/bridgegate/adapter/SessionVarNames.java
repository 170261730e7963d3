package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The localized and core names of the session variables an adapter lists by their core names, and
 * the defaults of DATA_FOUND and DATA_SIZE, which the message and command adapters set on a read.
 */
final class SessionVarNames {

	/**
	 * Core names, in the form passed to addWfItemVar.
	 */
	static final List<String> DATA_VARS = Arrays.asList("DATA_FOUND", "DATA_SIZE");

	private SessionVarNames() {
	}

	static ArrayList<String> localized(List<String> vars) {
		ArrayList<String> list = new ArrayList<String>();
		for (String var : vars) {
			list.add(LocalizedText.getLocalizedString(var));
		}
		return list;
	}

	/**
	 * Accepts either a core name or its localized form. Names not in vars come back unchanged.
	 */
	static String core(List<String> vars, String varName) {
		for (String var : vars) {
			if (var.equals(varName) || LocalizedText.getLocalizedString(var).equals(varName)) {
				return var;
			}
		}
		return varName;
	}

	/**
	 * Only names listed in vars are localized. Others come back as given.
	 */
	static String local(List<String> vars, String varName) {
		return vars.contains(varName) ? LocalizedText.getLocalizedString(varName) : varName;
	}

	/** DATA_FOUND FALSE and DATA_SIZE 0. */
	static HashMap<String, String> dataDefaults() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("DATA_FOUND", "FALSE");
		map.put("DATA_SIZE", "0");
		return map;
	}
}

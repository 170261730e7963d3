/*
 * Lists the registered HL7 versions and hands out one shared HL7DocRepAccessor per database URL.
 * getReleases scans the inherited docRepositories keys for the "hl7_" prefix and turns the rest of
 * each key into an HL7Versions. getDocRepository gets connection properties from the inherited
 * setupPool, then looks up or creates the accessor in a static map. The singleton and the pool are
 * both static, so every caller shares the same accessors.
 */
package com.norsalor.bridgegate.importUtils.dr.hl7;

import com.norsalor.bridgegate.importUtils.dr.AbstractRelease;
import com.norsalor.bridgegate.importUtils.dr.DocRepAccessor;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Factory of the HL7 document repositories: the repository files registered under keys
 * "hl7_&lt;version&gt;" (see {@link DocRepFactory#loadDrRepositories()}), one accessor per
 * database URL.
 */
public class HL7DocRepFactory extends DocRepFactory implements IDocRepFactory {

	protected static final String DB_FILE_PREFIX = "hl7";

	private static HL7DocRepFactory singleton;
	private static final Map<String, HL7DocRepAccessor> dataAccessorPool = new HashMap<String, HL7DocRepAccessor>();

	public static synchronized HL7DocRepFactory getInstance() {
		if (singleton == null) {
			singleton = new HL7DocRepFactory();
		}
		return singleton;
	}

	@Override
	public List<AbstractRelease> getReleases() {
		// A fresh list is built on each call. For example, the keys "hl7_2.5" and "x12_4010" yield
		// one release, HL7Versions("2.5").
		List<AbstractRelease> releases = new ArrayList<AbstractRelease>();
		for (String key : docRepositories.keySet()) {
			if (key.startsWith(DB_FILE_PREFIX + "_")) {
				releases.add(new HL7Versions(key.substring(DB_FILE_PREFIX.length() + 1)));
			}
		}
		return releases;
	}

	@Override
	public List<String> getStandards() {
		// Always returns a new, empty list.
		return new ArrayList<String>();
	}

	@Override
	public DocRepAccessor getDocRepository(String version) throws RepositoryException {
		try {
			Map<String, String> props = setupPool(version, DB_FILE_PREFIX);
			String connUrl = props.get("JDBCURL");
			// Locking the map makes the lookup and the insert one step, so two threads that ask
			// for the same URL get the same accessor.
			synchronized (dataAccessorPool) {
				HL7DocRepAccessor accessor = dataAccessorPool.get(connUrl);
				if (accessor == null) {
					Log.debug(getClass(), "Attempting to create pooled instance: " + connUrl);
					accessor = new HL7DocRepAccessor(new HashMap<String, String>(props));
					dataAccessorPool.put(connUrl, accessor);
				}
				return accessor;
			}
		} catch (Exception ex) {
			Log.error(getClass(), "Cannot open the HL7 repository " + version, ex);
			throw new RepositoryException(LocalizedText.encodeKey("ERR_ACCESS_HL7_SDR") + " " + ex.getMessage());
		}
	}
}

/*
 * Locates EDI document repositories whose keys start with "edi" and exposes them as releases and
 * as shared accessors. The version is read from the part of a key after its first underscore.
 * getReleases matches each version to a repository path. getDocRepository builds one
 * EDIDocRepAccessor per JDBC URL and keeps it in a static pool, so later calls with the same URL
 * reuse that accessor.
 */
package com.norsalor.bridgegate.importUtils.dr.edi;

import com.norsalor.bridgegate.importUtils.dr.AbstractRelease;
import com.norsalor.bridgegate.importUtils.dr.DocRepAccessor;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EDIDocRepFactory extends DocRepFactory implements IDocRepFactory {

	protected static final String DB_FILE_PREFIX = "edi";

	private static EDIDocRepFactory singleton;
	/**
	 * Static and shared by all factory instances, keyed by JDBC URL.
	 */
	private static Map<String, EDIDocRepAccessor> dataAccessorPool = new HashMap<String, EDIDocRepAccessor>();
	
	public synchronized static EDIDocRepFactory getInstance() {
		if (singleton != null)
			return singleton;
		return new EDIDocRepFactory();
	}

	@Override
	public List<AbstractRelease> getReleases() {
		List<String> versions = getVersionStrings();
		List<AbstractRelease> releases = new ArrayList<AbstractRelease>();

		if (versions != null) {
			for (String v : versions) {
				EDIRelease er = new EDIRelease();
				er.setReleaseUID(v);
				er.setReleaseVersion(v);

				String pd = null;
				for (String val : docRepositories.values()) {
					// The first repository value ending in the version, with or without ".sef",
					// supplies the path.
					if (val.endsWith(v) || val.endsWith(v + ".sef")) {
						er.setPath(val);
						// Takes the fifth separator-delimited segment. With "/", the path
						// "/a/b/c/d/e.sef" splits to ["", "a", "b", "c", "d", "e.sef"], giving
						// "d".
						pd = val.split(TextUtil.escapeRegex(File.separator))[4];
						break;
					}
				}
				// Stays null when no repository path matches the version.
				er.setReleaseParentDir(pd);
				releases.add(er);
			}
		}

		return releases;
	}

	public List<String> getVersionStrings() {
		List<String> versions = new ArrayList<String>();
		
		for (String key : docRepositories.keySet()) {
			if (key.startsWith(DB_FILE_PREFIX)) {
				// A key such as "edi_4010" yields "4010".
				versions.add(key.split("_")[1]);
				Log.debug(getClass(), "Found following EDI versions: " + key.split("_")[1]);
			}
		}
		
		return versions;
	}

	@Override
	public List<String> getStandards() {
		return new ArrayList<String>();
	}

	@SuppressWarnings("unchecked")
	@Override
	public DocRepAccessor getDocRepository(String version) throws RepositoryException {
		try {
			Map<String,String> props = this.setupPool(version,DB_FILE_PREFIX);
			String connUrl = props.get("JDBCURL");
			checkClassPool(connUrl, props);
			
			return dataAccessorPool.get(connUrl);
		} 
		catch (Exception ex) {
			ex.printStackTrace();
			// Every failure, including pool setup, is wrapped in a RepositoryException carrying
			// the ERR_ACCESS_EDI_SDR key.
			throw new RepositoryException(LocalizedText.encodeKey("ERR_ACCESS_EDI_SDR"), ex);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void checkClassPool(String connUrl, @SuppressWarnings("rawtypes") Map props) {
		if (dataAccessorPool.get(connUrl) == null) {
			Log.debug(getClass(),"Attempting to create pooled instance: " +connUrl);
			dataAccessorPool.put(connUrl, new EDIDocRepAccessor((HashMap<String, String>) props));
		}
	}

}

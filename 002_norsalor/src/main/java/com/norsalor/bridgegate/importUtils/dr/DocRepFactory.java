/*
 * Finds the conf/data_formats directory and scans it once for .data and .sef repository files. The
 * results go into a shared static map from a key built from each file name to that file's path.
 * setupPool looks up a prefix_version key in that map and creates a DBPool from fixed HSQLDB
 * properties plus a JDBC URL built on that path. The map must be loaded before setupPool runs, and
 * the constructor does this by calling loadDrRepositories.
 */
package com.norsalor.bridgegate.importUtils.dr;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DocRepFactory;
import com.norsalor.util.log.Log;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.tools.ant.DirectoryScanner;

public abstract class DocRepFactory {

	protected static final String DRIVER = "org.hsqldb.jdbcDriver";
	protected static final String MAXCONN = "300";
	protected static final String TEST_QUERY = "SELECT 1 FROM INFORMATION_SCHEMA.SYSTEM_USERS";
	protected static final String CHECKOUTTIME = "600";
	protected static final String IDLETIME = "120";
	protected static final String JDBC_PREFIX = "jdbc:hsqldb:";
	protected static final String USERNAME = "sa";
	protected static final String PASSWORD = null;
	protected static final String DATABASE_TYPE = "HSQLDB";
	protected static final String READ_ONLY_MODE = "TRUE";

	protected static final String[] incDrFiles = {
			"**" + File.separator + "*.data",
			"**" + File.separator + "*.sef" };

	static Map<String, Object> drFactories;
	/**
	 * Shared by every caller and refilled with the same values on each getGeneralProps call.
	 */
	private static Map<String, String> genPropsMap = new HashMap<String, String>();

	/**
	 * Stays null until the first loadDrRepositories call. Insertion order follows scan order, and
	 * a later file with the same key replaces an earlier one.
	 */
	protected static Map<String, String> docRepositories = null;

	public DocRepFactory() {
		loadDrRepositories();
	}

	// returns the first existing conf/data_formats directory, or null if none exists
	public static String getValidDocRepPath() {
		// The candidates are checked in this order: the controller root, then the working
		// directory, then the BRIDGEGATE_ROOT system property.
		String path1 = BridgeGateController.getRootDir() + File.separator
				+ "conf" + File.separator + "data_formats";
		String path2 = System.getProperty("user.dir") + File.separator
				+ "conf" + File.separator + "data_formats";
		String path3 = System.getProperty("BRIDGEGATE_ROOT") + File.separator
				+ "conf" + File.separator + "data_formats";
		File f = new File(path1);
		if (f.exists()) {
			Log.debug(DocRepFactory.class, "using path1 for dr access: "
					+ f.getPath());
			return path1;
		} else {
			f = new File(path2);
			if (f.exists()) {
				Log.debug(DocRepFactory.class, "using path2 for dr access: "
						+ f.getPath());
				return path2;
			} else {
				f = new File(path3);
				if (f.exists()) {
					Log.debug(DocRepFactory.class, "using path3 for dr access: "
							+ f.getPath());
					return path3;
				}
			}
		}
		return null;

	}

	/**
	 * Synchronized so only one thread builds the map. Later calls return the same map without
	 * rescanning, so files added afterwards are not picked up.
	 */
	public synchronized static Map<String, String> loadDrRepositories() {
		if (docRepositories == null) {
			docRepositories = new LinkedHashMap<String, String>();

				Log.debug(DocRepFactory.class, "scanning "
						+ getValidDocRepPath() + " file sys directory for document repositories");
				DirectoryScanner ds = new DirectoryScanner();
				ds.setIncludes(incDrFiles);
				ds.setBasedir(getValidDocRepPath());
				ds.setCaseSensitive(false);
				ds.scan();
				String[] files = ds.getIncludedFiles();
				for (int i = 0; i < files.length; i++) {
					// Only files inside a subdirectory of the base directory are kept, since a
					// top-level file's relative path has no separator.
					if (files[i].contains(File.separator)) {
						// Every ".data" in the path is removed, but .sef files keep their
						// extension.
						String dsn = ds.getBasedir()
								+ File.separator
								+ files[i].replace(".data", "");
						String fileName = files[i];
						fileName = fileName
								.substring(fileName.lastIndexOf(File.separator) + 1);

						// The name is split on any punctuation, and the key is the first and third
						// parts. For example, "edi-x-4010.data" gives the key "edi_4010". A name
						// with fewer than three parts throws an index error, which is caught and
						// logged, and that file is skipped.
						String[] keys =fileName.split("\\p{Punct}");
						try
						{
							String key = keys[0] + "_" + keys[2];
							docRepositories.put(key, dsn);
							Log.debug(DocRepFactory.class, "adding " + dsn
									+ " to the document repository map");
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
							Log.error(DocRepFactory.class,
									"One or more document repositories could not be loaded due to improper naming conventions");
						}
					}
				}
		}
		return docRepositories;
	}

	public static IDocRepFactory getEdiFactory() {
		return EDIDocRepFactory.getInstance();
	}

	public static IDocRepFactory getHl7Factory() {
		return HL7DocRepFactory.getInstance();
	}

	protected static Map<String, String> getGeneralProps() {
		genPropsMap.put("DRIVER", DRIVER);
		genPropsMap.put("DATABASE_TYPE", DATABASE_TYPE);
		genPropsMap.put("MAXCONN", MAXCONN);
		genPropsMap.put("IDLETIME", IDLETIME);
		genPropsMap.put("CHECKOUTTIME", CHECKOUTTIME);
		genPropsMap.put("USERNAME", USERNAME);
		genPropsMap.put("PASSWORD", PASSWORD);
		genPropsMap.put("READ_ONLY_MODE", READ_ONLY_MODE);
		return genPropsMap;
	}

	protected Map<String, String> setupPool(String version, String prefix) throws Exception {
		String drPath = docRepositories.get(prefix + "_" + version);
		String jdbcURL = JDBC_PREFIX + drPath;
		// A fresh map, so a caller changing the returned properties does not alter genPropsMap.
		HashMap<String, String> map = new HashMap<String, String>();
		map.putAll(getGeneralProps());
		map.put("JDBCURL", jdbcURL);
		DBPool.createInstance(map);
		return map;
	}

}

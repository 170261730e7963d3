/*
 * Keeps one static registry of prototype adapters keyed by type and hands out clones of them,
 * after resolving any predefined connection that an attribute map names. getAdapter with an
 * attribute map expands the predefined name, with session variables when it contains '%', and
 * looks up stored settings for the account and direction. It merges them into the caller's map,
 * then clones the adapter for the resulting type and gives it the session and merged map.
 * getMergedMap is a second merge in which stored settings win unless OVERRIDE is true. Localized
 * type lists are built lazily from the registry keys and cached, so the map must be set before the
 * first lookup.
 */
package com.norsalor.bridgegate.adapter;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.WFSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class AdapterFactory {

	/**
	 * Shared by every static method; holds prototype adapters keyed by type string and is
	 * replaced, not copied, by the constructor or setAdapterMap.
	 */
	private static HashMap adapterMap = null;
	/**
	 * This map and the next form a two-way lookup between type and localized label, filled
	 * together by getLocalizedDataTypes.
	 */
	private static HashMap localizedToAdapterType = null;
	private static HashMap adapterTypesToLocalized = null;
	/**
	 * Sorted localized labels; once non-null it is not rebuilt, even if the adapter map is
	 * replaced later.
	 */
	private static String[] localizedAdapterTypeList;

	/**
	 * Creating an instance replaces the static map for all callers.
	 */
	public AdapterFactory(HashMap map) {
		super();
		AdapterFactory.adapterMap = map;
	}

	public static ArrayList<IAdapter> getServiceAdapterList() {
		ArrayList<IAdapter> list = new ArrayList<IAdapter>();
		if (adapterMap != null && !adapterMap.isEmpty()) {
			for (Object o : adapterMap.values()) {
				IAdapter adapterItem = (IAdapter) o;
				if (adapterItem.isServiceSupported()) {
					list.add(adapterItem);
				}
			}
		}
		return list;
	}		
	
	public static boolean isInServiceAdapterList(IAdapter adapter) {
		if (adapterMap != null && adapter!= null) {
			for (Object o : adapterMap.values()) {
				IAdapter adapterItem = (IAdapter) o;
				// Compares the exact runtime class rather than the type key, so a subclass of a
				// registered adapter does not match.
				if (adapterItem.isServiceSupported() && adapter.getClass() == adapterItem.getClass()) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * @return the adapterMap
	 */
	private static HashMap getAdapterMap() {
		return adapterMap;
	}

	/**
	 * Sets all adapters in a new map. The adapter map is cleared before.
	 * 
	 * @param newAdapterMap
	 */
	public static void setAdapterMap(HashMap newAdapterMap) {
		adapterMap = null;
		adapterMap = newAdapterMap;
	}

	/**
	 * This method returns a STANDARD adapter, it does not take predefined values
	 * into account and returns an adapter of a given type.
	 * 
	 * @param adapterType
	 * @return the adapter or null if there is a error.
	 */
	public static IAdapter getAdapter(String adapterType) {
		IAdapter retAdapter = null;
		if (adapterType != null && getAdapterMap() != null) {
			IAdapter adapter = (IAdapter) getAdapterMap().get(adapterType);
			if (adapter != null) {
				// The copy is cleared before it is returned, so the caller gets a reset instance,
				// not the registry entry itself.
				retAdapter = (IAdapter) adapter.clone();
				retAdapter.clear();
			}
		}
		return retAdapter;
	}

	/** Evaluates a predefined String with variable replacement. 
	 */
	private static String evaluatePredefinedString(String predefined, WFSession wfSession, String wfItemId) {
		String predefinedRet = predefined;
		// A FileAdapter serves only as the tool for session-variable expansion; an empty WFSession
		// is supplied when none is given.
		IAdapter fileAdapter = new FileAdapter();
		
		if (wfSession == null) {
			fileAdapter.setSession(new WFSession());
		} else {
			fileAdapter.setSession(wfSession);
		}

		String predefinedRes = fileAdapter.expandWithSessionVars(wfItemId, predefined, "");
		// The original text is kept when expansion yields null or an empty string.
		if (!Strings.isNullOrEmpty(predefinedRes) && ! predefinedRes.equals(predefinedRet)) {
			predefinedRet = predefinedRes;
		}
		return predefinedRet;
	}

	private static Map<String, String> expandDynamicPDC(Map adapterAttMap, WFSession wfSession, String wfItemId, String accountName) {
		boolean isDynamic = false;
		HashMap<String, String> preDefMapAcc = Maps.newHashMap();
		preDefMapAcc.putAll(adapterAttMap);
		// PREDEFINED_CONNECTION takes precedence when both keys are present.
		String predefined = preDefMapAcc.get("PREDEFINED_CONNECTION");
		if (predefined == null) {
			predefined = preDefMapAcc.get("PREDEFINED");
		}

		if (!Strings.isNullOrEmpty(predefined)) {
			// Only a name containing '%' counts as dynamic; it is expanded here and later has all
			// stored settings copied over the attributes.
			if (!Strings.isNullOrEmpty(predefined) && predefined.contains("%")) {
				isDynamic = true;
				predefined = evaluatePredefinedString(predefined, wfSession, wfItemId);
			}

			String account = getAccountNameFromSessionIfEmpty(accountName, wfSession);
			// get the predefined connection
			String direction = Optional.ofNullable(preDefMapAcc.get("DIRECTION")).orElse("IN");
			HashMap<String, String> preDefMapFromDb = BridgeGateController.getInstance().getPredefinedSettings(account, predefined, direction );

			if (preDefMapFromDb != null) {
				if (isDynamic) {
					// Dynamic names take every stored key; static names, in the branch below, copy
					// only the adapter type and the two scripts, leaving other attributes as
					// given.
					preDefMapAcc.putAll(preDefMapFromDb);
				} else {
					// only overwrite adapter type and scripts in this case.
					if (preDefMapFromDb.containsKey("ADAPTER_TYPE")) {
						preDefMapAcc.put("ADAPTER_TYPE", preDefMapFromDb.get("ADAPTER_TYPE"));
					}
					if (preDefMapFromDb.containsKey("PRE_FTP_SCRIPT")) {
						preDefMapAcc.put("PRE_FTP_SCRIPT", preDefMapFromDb.get("PRE_FTP_SCRIPT"));
					}
					if (preDefMapFromDb.containsKey("POST_FTP_SCRIPT")) {
						preDefMapAcc.put("POST_FTP_SCRIPT", preDefMapFromDb.get("POST_FTP_SCRIPT"));
					}

				}
			}
		}
		return preDefMapAcc;
	}

	private static String getAccountNameFromSessionIfEmpty(String accountName, WFSession wfSession) {
		// The session's account is used only when the given name is null or empty and the session
		// holds a non-empty account name.
		if (Strings.isNullOrEmpty(accountName) && wfSession!= null && wfSession.getAccount() != null && !Strings.isNullOrEmpty(wfSession.getAccount().getAccountName())) {
			return wfSession.getAccount().getAccountName();
		} else {
			return accountName;
		}
	}

	public static IAdapter getAdapter(HashMap adapterAttMap, WFSession wfSession, String wfItemId, String accountName) {
		IAdapter adapter = null;
		// A null map becomes an empty one; without ADAPTER_TYPE the lookup below then returns
		// null.
		if (adapterAttMap == null) {
			adapterAttMap = Maps.newHashMap();
		}

		Map<String, String> preDefMapAcc = expandDynamicPDC(adapterAttMap, wfSession, wfItemId, accountName);
		// store adapter Type
		String adapterString = preDefMapAcc.get("ADAPTER_TYPE");
		// OVERRIDE counts as set only for the text "true" in any case.
		boolean override = (preDefMapAcc.get("OVERRIDE") != null && preDefMapAcc.get("OVERRIDE").equalsIgnoreCase("TRUE"));
		// put back to maps.
		adapterAttMap.putAll(preDefMapAcc);
		if (!Strings.isNullOrEmpty(adapterString)) {
			adapterAttMap.put("ADAPTER_TYPE", adapterString);
		}
		HashMap preDefMap = new HashMap();
		adapter = getAdapter(adapterString);
		if (adapter != null) {
			adapter.setSession(wfSession);
			if (override) {
				// FILE adapters are merged through getMergedMap, which reads the account's
				// predefined settings again; other types use mergePDCMap.
				if (adapter.getAdapterType().equals("FILE")) {
					adapterAttMap = getMergedMap(adapterAttMap);
				} else {
					adapterAttMap = mergePDCMap(preDefMap, adapterAttMap);
				}
			} else {
				adapterAttMap.putAll(preDefMap);
			}
			// The session is set before the map, and the adapter keeps the map built above.
			adapter.setAdapterAttributeMap(adapterAttMap);
		}

		return adapter;
	}

	private static HashMap mergePDCMap( HashMap preDefMap, HashMap adapterAttMap) {
		HashMap<String, Object> retMap = new HashMap<String, Object>();
		// Starts from the predefined values; attribute values are then laid over them.
		retMap.putAll(preDefMap != null ? preDefMap : new HashMap());
		if (adapterAttMap != null) {
			for (Object o : adapterAttMap.keySet()) {
				String key = (String) o;
				Object value = adapterAttMap.get(key);
				Object preDefValue = retMap.get(key);
				// what is in adapter overrides
				if (preDefValue == null && value != null) {
					retMap.put(key, value);
				} else if (preDefValue != null && value != null && !preDefValue.equals(value)) {
					retMap.put(key, value);
				}
			}
		}
		return retMap;
	}
	
	
	/**
	 * @param map
	 *            the adapters attribute map
	 * @return a merged map containing predefined account values if possible.
	 */
	public static HashMap<String, Object> getMergedMap(Map<String, Object> map) {
		HashMap adapterAttMap = new HashMap();
		if (map != null) {
			String dir = (String) map.get("DIRECTION");
			String predefined = (String) map.get("PREDEFINED");
			// parseBoolean gives false for null or any text other than "true" in any case.
			boolean override = Boolean.parseBoolean((String) map.get("OVERRIDE"));
			String account = (String) map.get("ACCOUNT");
			if (account != null) {
				// refresh data...
				List<String> localRefreshTypes = Lists.newArrayList("STUDENT", "PROFESSIONAL"); 
				// For these product types the account's connections are refreshed locally before
				// the stored settings are read.
				if (localRefreshTypes.contains(BridgeGateController.getInstance().getProductType())) {
					AdapterBase.refreshDataConnectionsLocal(account, predefined, dir);
				}
				if (predefined == null) {
					adapterAttMap.putAll(map);
				} else {
					// get the predefined connection
					HashMap preDefMap = BridgeGateController.getInstance().getPredefinedSettings(account, predefined, dir);
					HashMap retMap = new HashMap(map);
					if (preDefMap != null) {
						for (Object o : preDefMap.keySet()) {
							String key = (String) o;
							String preDefValue = (String) preDefMap.get(key);
							String mapValue = (String) map.get(key);
							// Keys only in the stored settings are always added. For a conflict,
							// e.g. map PORT=21 and stored PORT=22, OVERRIDE false gives 22 and
							// OVERRIDE true keeps 21.
							if (preDefValue != null) {
								if (mapValue == null) {
									retMap.put(key, preDefValue);
								} else if (!preDefValue.equals(mapValue)) {
									if (override == false) {
										retMap.put(key, preDefValue);
									}
								}
							}
						}
					}
					adapterAttMap.putAll(retMap);
				}
			} else {
				// Without ACCOUNT the map is copied unchanged.
				adapterAttMap.putAll(map);
			}
		}
		return adapterAttMap;
	}

	/**
	 * @return an alphabetically sorted list of all localized Adapter Types
	 *         (returned from the adapter map).
	 */
	public static String[] getLocalizedDataTypes() {
		if (adapterMap == null)
			adapterMap = getAdapterMap();
		
		if (localizedAdapterTypeList == null) {
			localizedToAdapterType = new HashMap();
			adapterTypesToLocalized = new HashMap();
			if (null != adapterMap) {
				for (Object o : adapterMap.keySet()) {
					String adapterType = (String) o;
					// Spaces become underscores to form the text key, e.g. "MY TYPE" looks up
					// "MY_TYPE".
					String key = adapterType.replace(' ', '_');
					// If two types share one label, the later one overwrites the earlier here, so
					// the sorted list holds that label once.
					localizedToAdapterType.put(
							LocalizedText.getLocalizedString(key, Locale.getDefault(), false),
							adapterType);
					adapterTypesToLocalized.put(
							adapterType,
							LocalizedText.getLocalizedString(key, Locale.getDefault(), false));
				}
			}
			ArrayList tempList = Collections.list(Collections
					.enumeration(localizedToAdapterType.keySet()));
			// Sorting ignores case, so "ftp" and "FTP" sort together.
			Collections.sort(tempList, String.CASE_INSENSITIVE_ORDER);
			localizedAdapterTypeList = (String[]) tempList.toArray(new String[0]);
		}
		return localizedAdapterTypeList;
	}

	public static String getLocalizedTypeFromDataType(String type) {
		// The caches are built on first use.
		if (adapterTypesToLocalized == null) {
			getLocalizedDataTypes();
		}
		String localized = (String) adapterTypesToLocalized.get(type);
		// An unknown type is returned as is; the FILE fallback below is reached only when the type
		// itself is null.
		if (localized == null) {
			localized = type;
		}
		if (localized == null) {	
			localized = (String) adapterTypesToLocalized.get("FILE");
		} 
		return localized;
	}
	
	public static String getDataTypeFromLocalizedType(String type) {
		String dataType; 
	  if (localizedToAdapterType == null) {
			getLocalizedDataTypes();
		}
		
  	// A label with no mapping is returned unchanged as the data type.
  	dataType = (String)localizedToAdapterType.get(type);
		if (dataType == null) {
			dataType = type;
		} 
		return dataType;
	}	
}

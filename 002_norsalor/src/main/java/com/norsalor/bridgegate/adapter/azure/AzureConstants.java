/*
 * Endpoint URL templates whose %s slot takes a storage account name.
 */
package com.norsalor.bridgegate.adapter.azure;

public class AzureConstants {
	public static String blobEndpointUrl = "https://%s.blob.core.windows.net";
	public static String dfsEndpointUrl = "https://%s.dfs.core.windows.net";
}

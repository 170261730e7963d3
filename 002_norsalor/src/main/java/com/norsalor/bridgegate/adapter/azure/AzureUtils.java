/*
 * Builds Azure Data Lake clients: first a service client for an account, then file-system and
 * directory clients from it, plus an append helper for writing text to a file. The service client
 * is signed either with a service-principal client secret or with the account's shared key; both
 * use the dfs endpoint template, and the shared-key variant also accepts an explicit endpoint URL.
 * File-system lookup creates a missing file system by default, while directory lookup creates only
 * when asked. The append method returns the new offset, which the caller passes into its next
 * call.
 */
package com.norsalor.bridgegate.adapter.azure;

import com.azure.identity.ClientSecretCredential;
import com.azure.identity.ClientSecretCredentialBuilder;
import com.azure.storage.common.StorageSharedKeyCredential;
import com.azure.storage.file.datalake.DataLakeDirectoryClient;
import com.azure.storage.file.datalake.DataLakeFileClient;
import com.azure.storage.file.datalake.DataLakeFileSystemClient;
import com.azure.storage.file.datalake.DataLakeServiceClient;
import com.azure.storage.file.datalake.DataLakeServiceClientBuilder;
import com.norsalor.bridgegate.BridgeGateException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class AzureUtils {

	
	public static DataLakeServiceClient getDataLakeServiceClient(String accountName,
			                                                     String clientId,
			                                                     String ClientSecret,
			                                                     String tenantID) {		
		String endpoint = String.format(Locale.ROOT, AzureConstants.dfsEndpointUrl, accountName);
		ClientSecretCredential clientSecretCredential = new ClientSecretCredentialBuilder().clientId(clientId).clientSecret(ClientSecret).tenantId(tenantID).build();
		DataLakeServiceClientBuilder builder = new DataLakeServiceClientBuilder();
        return builder.credential(clientSecretCredential).endpoint(endpoint).buildClient();			
	}

	/**
	 * Same endpoint as the service-principal variant, but signs requests with the account name and
	 * shared key. An endpoint URL from the adapter's settings (AZURE_ENDPOINT_URL) takes its place.
	 */
	public static DataLakeServiceClient getDataLakeServiceClient(String accountName, String accountKey, String endpointUrl) {		
		// A null or empty endpointUrl falls back to the template; any other value is used as given
		// and ignores the account name.
		String endpoint = endpointUrl != null && !endpointUrl.isEmpty() ? endpointUrl : String.format(Locale.ROOT, AzureConstants.dfsEndpointUrl, accountName);
		StorageSharedKeyCredential credential = new StorageSharedKeyCredential(accountName, accountKey);
		DataLakeServiceClientBuilder builder = new DataLakeServiceClientBuilder();
        return builder.credential(credential).endpoint(endpoint).buildClient();			
	}
	
	public static DataLakeFileSystemClient getDataLakeFileSystemClient(DataLakeServiceClient storageClient, String fileSystem) {
       // Defaults to creating the file system when it is missing.
       return getDataLakeFileSystemClient(storageClient, fileSystem, true);
	}
	
	public static DataLakeFileSystemClient getDataLakeFileSystemClient(DataLakeServiceClient storageClient, String fileSystem, boolean create) {
	       DataLakeFileSystemClient dataLakeFileSystemClient = storageClient.getFileSystemClient(fileSystem);

		    try {
			       boolean fileSystemExists = false;
			       String msg = "";
			       try {
				        // getProperties serves as an existence probe: any exception counts as not
				        // found, and its message is kept for the decision below.
				        dataLakeFileSystemClient.getProperties();
				        fileSystemExists = true;
			       } catch (Exception ex) {
				        fileSystemExists = false;
				        msg = ex.getMessage();
			       } finally { 
				       // Creation is skipped when the probe message mentions UnknownHostException,
				       // compared case-insensitively, so an unreachable host is reported rather
				       // than followed by a create attempt. That case, and a missing file system
				       // with create false, both end in a BridgeGateException carrying the probe
				       // message.
				       if (!fileSystemExists && create && (msg == null || !msg.toLowerCase().contains("UnknownHostException".toLowerCase())) ) {
				    	    // An exception from create is not caught here and reaches the caller
				    	    // unchanged.
				    	    dataLakeFileSystemClient.create();
				       } else if (!fileSystemExists) {
				    	   throw new BridgeGateException("FileSystem not found. Please confirm that Account Name, Account Key and FileSystem are correct.   Error: " + msg);
				       }
			       }
			       return dataLakeFileSystemClient;
			       
		    } catch (BridgeGateException be) {
		    	   throw be;
		    } 
	}

	public static DataLakeDirectoryClient getDataLakeDirectoryClient(DataLakeFileSystemClient dataLakeFileSystemClient, String directory) {
		// Defaults to no creation, so the returned client may point at a directory that does not
		// exist.
		return getDataLakeDirectoryClient(dataLakeFileSystemClient, directory, false);
	}
	
	public static DataLakeDirectoryClient getDataLakeDirectoryClient(DataLakeFileSystemClient dataLakeFileSystemClient, String directory, boolean create) {
		DataLakeDirectoryClient directoryClient = dataLakeFileSystemClient.getDirectoryClient(directory);
	    try {
		    // Any exception from the exists check or createDirectory is printed and swallowed, and
		    // the plain, possibly non-existent, directory client is returned.
		    if (!directoryClient.exists() && create) {
		    	   directoryClient = dataLakeFileSystemClient.createDirectory(directory);
		    }
	    } catch (Exception ex) { ex.printStackTrace(); }
	    return directoryClient;
	}

	
	public long append(DataLakeFileClient fileClient, String content, long offset) {
		// The length is the UTF-8 byte count, not the character count, so appending "é" advances
		// the offset by 2.
		byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        int length = bytes.length;
        final ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        fileClient.append(inputStream, offset, length);
        long updatedOffset = offset + length;
        // Flushing at offset plus length commits the appended bytes; for example, offset 0 with 5
        // bytes returns 5, which must be the offset of the next append.
        fileClient.flush(updatedOffset);
        return updatedOffset;
	}
	
	
}

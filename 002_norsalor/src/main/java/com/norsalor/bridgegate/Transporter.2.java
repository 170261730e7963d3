package com.norsalor.bridgegate;
import com.norsalor.bridgegate.adapter.DataStreamAdapter;
import com.norsalor.bridgegate.adapter.HttpAdapter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.compressor.CompressorFactory;
import com.norsalor.bridgegate.compressor.ICompressor;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.security.BGSecurityManager;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.FileUtil;
import com.norsalor.util.FormatDescription;
import com.norsalor.util.FormatIdentification;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class Transporter {
	private Transaction trans = new Transaction("");
	private ArrayList adapterNeedingToBeClosed = new ArrayList<>();
	private int inboundSequence = 0;
	private boolean inboundDirectMode = false;

	/**
	 * Obtains the inbound data stream for the workflow item, either from its
	 * adapter or from a synchronous SendData item, optionally decompresses and
	 * decrypts it, and stores the result in the session.
	 * @return false if no data was available
	 * @throws Exception
	 */
	private boolean initializeDataStream(GetData getData, TransactionComInfo transComInfo, WFSession wfSession) throws Exception {
		IAdapter iadapter = null;
		DataStream srcDataStream = null;
		boolean retVal = true;
		InboundTemplate inputTemplate = new InboundTemplate();
		inputTemplate.setAdapterAttributeMap(getData.getAdapterAttribMap());
		getData.setDataFound(true);
		StringBuffer logBuffer = new StringBuffer();
		StringBuffer errBuffer = new StringBuffer();

		try {
			adapterNeedingToBeClosed = new ArrayList();

			iadapter = inputTemplate.getAdapter(wfSession, getData.getId(), getData.getAccountName());

			// The adapter is registered in the session even when it is null, before the null
			// check.
			wfSession.getInboundAdapters().put(getData.getId(), iadapter);

			// A missing adapter is reported as an item error and as no data, but the method still
			// returns true rather than throwing.
			if (iadapter == null) {
				if (inputTemplate.getAdapterAttributeMap().get("PREDEFINED") != null) {
					getData.appendErrorMessage(LocalizedText.encodeKey("ERR_LOCATING_PREDEFINED_") + " " + inputTemplate.getAdapterAttributeMap().get("PREDEFINED"));
				} else {
					getData.appendErrorMessage(LocalizedText.encodeKey("ERR_LOCATING_ADAPTER_") + " " + inputTemplate.getAdapterAttributeMap().get("ADAPTER_TYPE"));
				}
				wfSession.addWfItemVar(getData.getId(), "HAS_MORE_DATA", "FALSE");
				getData.setDataFound(false);
				return retVal;
			}

			iadapter.setInboundFieldList(getData.getInboundFieldList());
			iadapter.setOutboundFieldList(getData.getOutboundFieldList());
			iadapter.setSession(wfSession);
			// The adapter keeps its own attribute map when it has one. Only an empty or absent map
			// is replaced by the item's map.
			if ((iadapter.getAdapterAttributeMap() == null) || (iadapter.getAdapterAttributeMap().size() == 0)) {
				iadapter.setAdapterAttributeMap(getData.getAdapterAttribMap());
			}

			String inboundId = getData.getId();
			iadapter.setWorkFlowItem(getData);

			trans = wfSession.getTransaction();

			// For FTP batch adapters the sequence continues from the session, so repeated reads in
			// one transaction give distinct INBOUND.DAT names.
			if(isFTPBatch(iadapter) && wfSession.getMiscHashMap().get("INBOUNDSEQUENCE") != null) {
				inboundSequence = Integer.parseInt((String)wfSession.getMiscHashMap().get("INBOUNDSEQUENCE"));
			}

			if (getData.getSyncSendDataId() == null) {
				long retryCnt = iadapter.getRetryCount();
				if (retryCnt == 0) {
					// A retry count of 0 still means one read attempt.
					retryCnt = 1; //if unassigned, ensure we read once...
				}

				Exception lastE = null;
				int i = 0;
				while (i < retryCnt) {
					try {
						Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " initializeDataStream() calling readFromAdapter (inbound)");
						// The current sequence is published before the read, so a
						// DataStreamAdapter can see it during readFromAdapter().
						if(iadapter instanceof DataStreamAdapter) {
							wfSession.getMiscHashMap().put("INBOUNDSEQUENCE", "" + inboundSequence);
						}
						srcDataStream = iadapter.readFromAdapter();
						Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " initializeDataStream() return from readFromAdapter (inbound)");
						if (srcDataStream != null) {
							getData.setRecordSize(srcDataStream.getDataStreamSize());
						}
						lastE = null;
						break;
					} catch (Exception e) {
						lastE = e;
						boolean checkRetry = iadapter.retryOnFailure();
						try {
							if ("HTTP".equals(iadapter.getAdapterType())) {
								StatusContainer sc = wfSession.getStatusContainer(iadapter.getWorkFlowItem().getId());
								// This unboxes the status code that the HTTP adapter stored in its
								// item variables. If it is missing, the resulting exception is
								// only logged, and the adapter's own retryOnFailure() decides.
								int respCode = (Integer)sc.getWfItemVariables().get("HTTP_STATUS_CODE");
								checkRetry=((HttpAdapter) iadapter).checkRetry(respCode);
								if (!checkRetry && 	iadapter.retryOnFailure()){
									iadapter.getWorkFlowItem().appendStatusMessage("\n "+LocalizedText.encodeKey("QOS_HTTP_CODES_SKIPPED_RETRY"));
								}
							}
						}catch (Exception ex) {
							Log.debug(getClass(),()->String.valueOf(ex.getMessage()),ex);
						}
						// A retry happens only when the adapter allows retries and, for HTTP, the
						// recorded status code also qualifies. The counter advances only on a
						// retry, so at most retryCnt attempts are made.
						if (checkRetry && iadapter.retryOnFailure()) {
							i++;
							iadapter.waitAfterFailure();
							continue;
						} else if (e.getMessage() == null && (!(e instanceof BridgeGateException))) {
							Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), e.getMessage(), e);
							String msg = LocalizedText.encodeKey("ERR_GETDATA_NOT_SET");
							e.printStackTrace();
							throw new BridgeGateException(wfSession.getTransaction(), LocalizedText.encodeKey("ERR_ACCESS_INPUT_DATA_") + msg);
						} else {
							throw e;
						}
					}
				}
				// This is reached only if every attempt failed through a retry, so the last
				// failure is the one rethrown.
				if (lastE != null) {
					throw lastE;
				}
			} else {
				// In synchronous mode the data comes from the linked SendData item instead of an
				// adapter. If that item is absent or of another type, the method returns false.
				IWorkflowItem tempItem = wfSession.getWfItemById(getData.getSyncSendDataId());
				if (tempItem != null && tempItem instanceof SendData) {
					SendData sd = (SendData) tempItem;
					srcDataStream = sd.getNextSynchronousData();
					if (srcDataStream != null) {
						getData.setRecordSize(srcDataStream.getDataStreamSize());
					}
				} else {
					return false;
				}
			}
			// HAS_MORE_DATA is set from the adapter even when this read returned nothing.
			wfSession.addWfItemVar(getData.getId(), "HAS_MORE_DATA", ("" + iadapter.hasMoreData()).toUpperCase());
			if (srcDataStream == null) {
				String msg = LocalizedText.encodeKey("MSG_NO_DATA_TO_GET");
				getData.appendStatusMessage(msg);
				return false;
			} else {
				String sourceFileExt = "";
				String sourceFileName = "";
				
				// File type detection is skipped for FTP batch adapters.
				if( !isFTPBatch(iadapter) ) {
					if (srcDataStream != null && srcDataStream.getFile() != null && srcDataStream.getFile().isFile()) {
						Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " initializeDataStream() Determining FormatIdentification");
						String fileType = "";
						FormatDescription fd = FormatIdentification.identify(srcDataStream.getFile());
						if (fd != null) {
							fileType = fd.getShortName();
						}
	
						sourceFileName = iadapter.getFileName();
						// The name used for the extension is taken from the first source that has
						// one: the adapter file name, then the local file name, then FILENAMEMASK,
						// then CONNECTIONSTRING.
						if (FileUtil.isFileExtMissing(sourceFileName)) {
							sourceFileName = srcDataStream.getFile().getName();
						}
	
						if (FileUtil.isFileExtMissing(sourceFileName)) {
							sourceFileName = (String) getData.getAdapterAttribMap().get("FILENAMEMASK");
						}
	
						if (FileUtil.isFileExtMissing(sourceFileName)) {
							sourceFileName = (String) getData.getAdapterAttribMap().get("CONNECTIONSTRING");
						}
	
						// Tika detection is used only when neither signature identification nor
						// any name gives a type.
						if (fileType.isEmpty() && FileUtil.isFileExtMissing(sourceFileName)) {
							fileType = FileUtil.getFileTypeFromTika(srcDataStream.getFile());
						}
	
						if ((sourceFileName == null) || (sourceFileName.length() == 0)) {
							if (fileType.length() > 0) {
								getData.appendStatusMessage(LocalizedText.encodeKey("FILE_MIME_TYPE") + " " + fileType.toUpperCase());
								wfSession.addWfItemVar(getData.getId(), "FILE_TYPE", fileType.toUpperCase());
							} else {
								getData.appendStatusMessage(LocalizedText.encodeKey("FILE_MIME_TYPE") + " ---");
								wfSession.addWfItemVar(getData.getId(), "FILE_TYPE", "---");
							}
						} else {
							// Determine file type based on file name and content
							if (sourceFileName.lastIndexOf(".") != -1) {
								// The extension is the text after the last dot, cut at the first
								// '%'. For example, "data.csv%20x" gives "csv".
								sourceFileExt = sourceFileName.substring(sourceFileName.lastIndexOf(".") + 1);
								if (sourceFileExt != null && sourceFileExt.indexOf("%") != -1) {
									sourceFileExt = sourceFileExt.substring(0, sourceFileExt.indexOf("%"));
								}
							}
	
							if (sourceFileExt.length() > 0) {
								if (fileType.length() > 0) {
									// A content-detected type is overridden by the extension only
									// for TGZ and JAR, since those archives are usually detected
									// as another container type.
									if (!(fileType.equalsIgnoreCase(sourceFileExt)) && (sourceFileExt.equalsIgnoreCase("TGZ") || sourceFileExt.equalsIgnoreCase("JAR"))) {
										fileType = sourceFileExt;
									}
								} else {
									fileType = sourceFileExt;
								}
							}
							getData.appendStatusMessage(LocalizedText.encodeKey("FILE_MIME_TYPE") + " " + fileType.toUpperCase());
							wfSession.addWfItemVar(getData.getId(), "FILE_TYPE", fileType.toUpperCase());
						}
					}
				}

				String directMode = (String) getData.getAdapterAttribMap().get("INBOUND_DIRECT_MODE");
				// Direct mode skips the move into the archive folder. It applies when
				// INBOUND_DIRECT_MODE is TRUE, when the item does not archive transaction data, or
				// for DATABASE adapters.
				if ((directMode != null && "TRUE".equalsIgnoreCase(directMode)) 
						|| (!getData.archiveTransactionData())) {
					//local DataStream
					inboundDirectMode = true;
				}

				if ("DATABASE".equals(getData.getAdapterAttribMap().get("ADAPTER_TYPE"))) {
					inboundDirectMode = true;
				}

				// inboundDirectMode is an instance field that is only ever set to true. Once set,
				// it stays set for later calls on this Transporter.
				if (!inboundDirectMode) {
					Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " initializeDataStream() Not inboundDirectMode, moving file to INBOUND.DAT");

					// Moves the inbound file into the transaction's archive folder
					// as an INBOUND.DAT file.
					String origLocation = srcDataStream.getFileLocation();
					String origFileName = srcDataStream.getFileName();

					String newLocation = FileUtil.makeFilePath(trans.getAccountName() + "/" + trans.getWorkflowGroupName())
									+ "/" + FileUtil.getArchiveDateString(wfSession.getArchiveDate());

					// The archive name is built from the transaction, account, workflow, item id
					// and sequence. For example, transaction 42, account "acct", workflow "wf1",
					// item "G1" and sequence 0 give "42.acct.wf1.G1.0.INBOUND.DAT".
					String newFileName = trans.getTransactionId()	+ "." + trans.getAccountName() + "."
									+ wfSession.getWorkflowName() + "." + inboundId + "." + inboundSequence + ".INBOUND.DAT";

					try {
						// When enabled, the session's original FILENAME is inserted before
						// ".INBOUND.DAT". Any failure here keeps the default name.
						if(BridgeGateController.getInstance().isFinalNameInTempFileName()) {
							String sessOrigFileName = (String)wfSession.getWfItemVar(getData.getId(), "FILENAME");
							if(sessOrigFileName != null && !sessOrigFileName.isEmpty()) {
								newFileName = trans.getTransactionId() + "." + trans.getAccountName() + "."
										+ wfSession.getWorkflowName() + "." + inboundId + "." + inboundSequence + "." + sessOrigFileName + ".INBOUND.DAT";
							}
						}
					} catch (Exception e) {
						Log.debug(getClass()," initializeDataStream() isFinalNameInTempFileName error:", e);
					}

					// If the move fails, the stream is restored to its original location and the
					// run falls back to direct mode. The source file is then used in place and
					// stays open.
					boolean moved = srcDataStream.moveFile(newLocation, newFileName);
					if (!moved) {
						Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " Failed srcDataStream.movedFile: " + newLocation + " / " + newFileName + "  \n\rForcing inboundDirectMode.");
						//Error moving file so going to pass file right through...
						getData.appendStatusMessage("Transporter " + LocalizedText.encodeKey("ERR_ACCESS_IN_DATA_FILE_") + srcDataStream.getFileLocation() + "\\" + srcDataStream.getFileName() + "<br>");
						inboundDirectMode = true;
						//just in case a problem...
						srcDataStream.setFileLocation(origLocation);
						srcDataStream.setFileName(origFileName);
					} else {
						Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " Success srcDataStream.movedFile: " + newLocation + " / " + newFileName);
					}
				}
				// The sequence increases once per successful read, whether or not the file was
				// moved. For FTP batches it is stored back in the session for the next call.
				inboundSequence++;
				if(isFTPBatch(iadapter)) {
					wfSession.getMiscHashMap().put("INBOUNDSEQUENCE", "" + inboundSequence);
				}
				
				String syncLinkName = null;
				syncLinkName = (String) inputTemplate.getAdapterAttributeMap().get("SYNCHRONOUS_LINK_NAME");
					 
				if (syncLinkName != null && syncLinkName.length() > 0) {
					Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " initializeDataStream() WILL NEVER EXECUTE BUT ALDER SAYS TO LEAVE ALONE.  AB 9/15/06");
					iadapter.setSyncLinkName(syncLinkName);
					wfSession.getSyncOutLinkMap().put((wfSession.getWorkflowName() + syncLinkName), iadapter);
				}

				String outFilePath = null;
				DataStream outDataStream = srcDataStream;
				if (outDataStream.getFile(true) != null) {
					getData.addFileName(outDataStream.getFileName());
					outFilePath = outDataStream.getFile(true).getPath();
				}
				
				String zipAttr = (String) inputTemplate.getAdapterAttributeMap().get("ZIP");
			
				//fall back to the adapter's own ZIP setting
				if(zipAttr == null){
					zipAttr = (String) iadapter.getAdapterAttributeMap().get("ZIP");
				}
				
				if (outFilePath != null && zipAttr != null && zipAttr.length() > 0) {
					Log.debug(wfSession.getWorkflow().getWfKey(), getClass(),
								"Trans: " + trans.getTransactionId() + " initializeDataStream() Performing Decompression Logic");
					File compressedFile = new File(outFilePath);
					ICompressor compressor = CompressorFactory.getCompressor(compressedFile);

					if (compressor == null) {
						getData.appendErrorMessage(LocalizedText.encodeKey("MSG_UNKNOWN_COMPRESSION_TYPE"));
						wfSession.addWfItemVar(getData.getId(), "IS_COMPRESSED", "FALSE");
					} else {						
						//supports a user specified decompression directory
						String unzipFolder = "";
						boolean useUserSpecUnzipFolder = false;
						
						//check the inbound template first, then the adapter attribute map
						String userSpecUnzipFolder=(String) inputTemplate.getAdapterAttributeMap().get("DECOMPRESSION_DIRECTORY");              
						if (userSpecUnzipFolder == null) {
							userSpecUnzipFolder = (String) iadapter.getAdapterAttributeMap().get("DECOMPRESSION_DIRECTORY");             
						}
						
						if (userSpecUnzipFolder != null && userSpecUnzipFolder.length() > 0) {
							 useUserSpecUnzipFolder = true;
							 unzipFolder = userSpecUnzipFolder;
					    } else {					    	
						    unzipFolder = outDataStream.getFileLocation();					    	
						}

						// Session variables are expanded in the unzip folder. Without a user
						// setting, the folder is the inbound stream's own location.
						unzipFolder=iadapter.expandWithSessionVars(getData.getId(), unzipFolder, "FILE_LOCATION");										
						// The password is passed to the extractor only when USE_ZIP_PASSWORD
						// parses as true. Otherwise it is null.
						boolean useZipPassword = Boolean.valueOf((String) iadapter.getAdapterAttributeMap().get("USE_ZIP_PASSWORD"));
						String zipPassword = (String) iadapter.getAdapterAttributeMap().get("ZIP_PASSWORD");
						String[] decompressedFiles = null;
							 
						decompressedFiles = compressor.extract(outFilePath, unzipFolder, wfSession, getData, iadapter,useZipPassword ? zipPassword : null);

						if (decompressedFiles != null && decompressedFiles.length != 0) {
							//store the compressed file properties
							String compressedFileName = sourceFileName;

							// A single leading backslash is stripped from the stored compressed
							// name.
							if (compressedFileName != null && compressedFileName.startsWith("\\")) {
								compressedFileName = compressedFileName.substring(1);
							}
														
							wfSession.addWfItemVar(getData.getId(), "COMPRESSED_FILE_NAME", compressedFileName);
							wfSession.addWfItemVar(getData.getId(), "COMPRESSED_FILE_LOCATION", iadapter.getAdapterAttributeMap().get("FILE_LOCATION"));
							wfSession.addWfItemVar(getData.getId(), "COMPRESSED_FILE_SIZE", ("" + srcDataStream.getFile().length()));
							//falls back to the local file date when FILE_DATE is not set
							wfSession.addWfItemVar(getData.getId(), "COMPRESSED_FILE_DATE", (wfSession.getWfItemVar(getData.getId(), "FILE_DATE")!=null ? wfSession.getWfItemVar(getData.getId(), "FILE_DATE") : new Date(srcDataStream.getFile().lastModified())));
							wfSession.addWfItemVar(getData.getId(), "IS_COMPRESSED", "TRUE");
							wfSession.addWfItemVar(getData.getId(), "NUM_OF_DECOMPRESSED_FILES", ("" + decompressedFiles.length));
								
							//STORE UNZIPPED FILE PROPERTIES
							wfSession.addWfItemVar(getData.getId(), "DECOMPRESSED_FILES_LOCATION", unzipFolder);
											
							if (useUserSpecUnzipFolder) {
                   			    DynamicText dt=new DynamicText(LocalizedText.getLocalizedString("MSG_DECOMPRESSED_FILES_USER"));
                   			    dt.setNextPlaceHolder(String.valueOf(decompressedFiles.length));
                			    dt.setNextPlaceHolder(unzipFolder);                			    
                			    getData.appendStatusMessage(dt.getText());																						
							} else {
                				DynamicText dt=new DynamicText(LocalizedText.getLocalizedString("MSG_DECOMPRESSED_FILES"));
                				dt.setNextPlaceHolder(String.valueOf(decompressedFiles.length));
                				getData.appendStatusMessage(dt.getText());								
							}			                		
                		 
		                	if(wfSession.isTracingEnabled){
		                		// With tracing on, at most 10 names are listed. For example, 25
		                		// extracted files show 10 lines followed by "...".
		                		int maxListCount = decompressedFiles.length > 10 ? 10 : decompressedFiles.length ;
								for(int x=0; x<maxListCount; x++){
									if(x == 0){
										getData.appendStatusMessage(LocalizedText.getLocalizedString("MSG_DECOMPRESSED_FILES_LIST"));
									}
									getData.appendStatusMessage("&nbsp;&nbsp;" + decompressedFiles[x]);
								}
								if(decompressedFiles.length > 10){
									getData.appendStatusMessage("...");
								}
			                }
									
							//with a user specified folder the extracted files are left as they are
							if (useUserSpecUnzipFolder) {
								wfSession.getInboundDataStreamMap().put(getData.getId(), outDataStream);
								return retVal;
							}

							if (decompressedFiles == null || decompressedFiles.length == 0) {
								// Only the last name in the extraction result becomes the data
								// stream, and any earlier entries stay in the unzip folder. The
								// path drops the last three characters of the inbound path and
								// appends "UNZ.DAT", so ".../42.acct.wf1.G1.0.INBOUND.DAT" becomes
								// ".../42.acct.wf1.G1.0.INBOUND.UNZ.DAT".
								throw new BridgeGateException(LocalizedText.getLocalizedString("MSG_NOT_COMPRESSED_OR_NO_ENTRIES_FOUND"));
							}
							
							if(decompressedFiles.length > 1){
								getData.appendStatusMessage(LocalizedText.getLocalizedString("MSG_DECOMPRESSED_FILES_LIST_MULTIPLE_FILES"));
							}
							
							//only the last extracted file is used as the data stream
							String zipEntryName = decompressedFiles[decompressedFiles.length - 1];	
						    File origExtractedFile = new File(unzipFolder + '/' + zipEntryName);						    	
														
							// Rename the extracted file next to the inbound file as UNZ.DAT
							File extractedFile = new File(outFilePath.substring(0, outFilePath.length() - 3) + "UNZ.DAT");
							boolean renamed = origExtractedFile.renameTo(extractedFile);

							// If the rename fails, the extracted file is used where it was
							// written, so later steps must not assume the UNZ.DAT name.
							outDataStream = new DataStream(renamed ? extractedFile : origExtractedFile);
							outFilePath = outDataStream.getFile().getPath();
							getData.addFileName(outDataStream.getFileName());	
							getData.getStatusContainer().getWfItemVariables().put("DATA_SIZE", ("" + outDataStream.getDataStreamSize()));
						} else {
							wfSession.addWfItemVar(getData.getId(), "IS_COMPRESSED", "FALSE");
						}
					}
				}

				String decrypt = (String) inputTemplate.getAdapterAttributeMap().get("ENCRYPTION_TYPE");
				String key = iadapter.expandWithSessionVars(getData.getId(), (String) inputTemplate.getAdapterAttributeMap().get("ENCRYPTION_PARAM1"), "ENCRYPTION_PARAM1");
				String UserID = iadapter.expandWithSessionVars(getData.getId(), (String) inputTemplate.getAdapterAttributeMap().get("ENCRYPTION_PARAM2"), "ENCRYPTION_PARAM2");
				// The plain-text output is queued for deletion only when DONT_RETAIN_PLAIN_TEXT
				// equals TRUE, ignoring case.
				boolean deletePlainTextFile = inputTemplate.getAdapterAttributeMap().containsKey("DONT_RETAIN_PLAIN_TEXT")
						&& inputTemplate.getAdapterAttributeMap().get("DONT_RETAIN_PLAIN_TEXT").toString().equalsIgnoreCase("TRUE");
				String additionalParams = (String) inputTemplate.getAdapterAttributeMap().get("ENCRYPTION_PARAM_PGP");

				// Decryption runs on the current output, so when both are configured it runs after
				// decompression.
				if (outFilePath != null && decrypt != null && decrypt.length() > 0 && !decrypt.equalsIgnoreCase("NONE")) {
					Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " initializeDataStream() Performing Decryption Logic");

					// The decryption copy gets its name the same way, for example "...INBOUND.DAT"
					// becomes "...INBOUND.DEC.DAT". The original file is left untouched and the
					// copy is what gets decrypted.
					String decryptoFilePath = outFilePath.substring(0, outFilePath.length() - 3) + "DEC.DAT";

					outDataStream.copyFile(decryptoFilePath, null);
					DataStream decryptOutDataStream = new DataStream(new File(decryptoFilePath));

					getData.appendStatusMessage(LocalizedText.encodeKey("FRG_DECRYPT_IN_DATA") + "<br>");
					BGSecurityManager securityMgr = new BGSecurityManager(decrypt, wfSession);

					outDataStream = securityMgr.decrypt(key, decryptOutDataStream, UserID, logBuffer, errBuffer);

					try{
						// Only for JCE is the intermediate DEC.DAT copy deleted here. For other
						// encryption types that file is left in place.
						if("JCE".equalsIgnoreCase(decrypt)) {
							decryptOutDataStream.delete();
							decryptOutDataStream.close();
						}
					}catch(Exception e){
						Log.debug(getClass(),"error cleaning up temp decryption DataStream file",e);
					}

					if (deletePlainTextFile) {
						wfSession.addFileListToDeleteEncryptionDecryption(outDataStream.getFileAbsolutePath());
					}

					getData.addFileName(outDataStream.getFileName());
					getData.getStatusContainer().getWfItemVariables().put("DATA_SIZE", ("" + outDataStream.getFile().length()));
				}

				if (!outDataStream.checkDataCollector()) {
					throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_ACCESS_INPUT_DATA_"));
				}
				
				// Close the stream unless the data is passed through directly
				if(!inboundDirectMode) {
					outDataStream.close();
				}
			
				// The record size is set only when the stream has a file, or for the SESION_DATA
				// adapter type.
				if (getData.getCurrentTransComInfo() != null) {
					if (outDataStream.getFile() != null) {
						getData.getCurrentTransComInfo().setRecordSize(outDataStream.getDataStreamSize());
					} else if((iadapter != null) && ("SESION_DATA".equals(iadapter.getAdapterType()))) {
						//a SESION_DATA adapter without a file still reports a record size
						getData.getCurrentTransComInfo().setRecordSize(outDataStream.getDataStreamSize());
					}
				}
				
				Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " initializeDataStream() Putting Inbound Data Stream in the WfSession");				
				wfSession.getInboundDataStreamMap().put(getData.getId(), outDataStream);
			}
		} catch (BridgeGateException e) {
			getData.setDataFound(false);
			wfSession.addWfItemVar(getData.getId(), "HAS_MORE_DATA", "FALSE");
			throw e;
		} catch (Throwable e) {
			getData.setDataFound(false);
			wfSession.addWfItemVar(getData.getId(), "HAS_MORE_DATA", "FALSE");
			String errMsg = LocalizedText.encodeKey("ERR_ACCESS_INPUT_DATA_");
			String exMsg = e.getMessage();
			// A stopped thread, directly or as the cause, is reported as such. A missing message,
			// or the text "null", gets the localized "not set" error.
			if (e instanceof ThreadDeath || (e != null && e.getCause() != null && e.getCause() instanceof ThreadDeath)) {
				errMsg += " Thread stopped.";				
			} else if ((exMsg == null) || ("null".equals(exMsg))) {
				errMsg += LocalizedText.encodeKey("ERR_GETDATA_NOT_SET");
			} else {					
				errMsg += GeneralUtil.removeMySQLTrace(exMsg);
			}
			
			Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " Exception receiving data from adapter " + errMsg);
			wfSession.addWfItemVar(getData.getId(), "HAS_MORE_DATA", "FALSE");
			throw new BridgeGateException(wfSession.getTransaction(), errMsg, e, "IN DATA");
		} finally {
			// Messages collected by decryption are copied to the item on every exit path,
			// including failures.
			if (errBuffer.length() > 0) {
				getData.appendErrorMessage(errBuffer.toString());
			}
			if (logBuffer.length() > 0) {
				getData.appendStatusMessage(logBuffer.toString());
			}
		}
		return retVal;
	}

}

package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.FileFilter;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.tools.ant.DirectoryScanner;

/**
 * Reads and writes files below the FTP user root directory of each account.
 */
public class BridgeGateFTPAdapter extends AdapterBase implements IAdapter {

    private static final long serialVersionUID = 5242215881240369936L;// This UID
                                                                      // represents
                                                                      // the
                                                                      // 'version'
                                                                      // of
                                                                      // this
                                                                      // class
                                                                      // when
                                                                      // serialized.

    /**
     * Returns the type of account this adapter manages.
     * 
     * @return "BridgeGateFTP"
     */
    @Override
    public String getAdapterType() {
        return "BridgeGateFTP";
    }

    /**
     * Returns indicator of preferred service support.
     * 
     * @return always true
     */
    @Override
    public boolean isServiceSupported() {
        return true;
    }

    /**
     * Closes the adapter's DataCollector.
     * 
     * @param status
     *            do not use this value, it is here to provide compatibility
     *            with other protocol adapters.
     */
    @Override
    public void closeDataCollector(boolean status) {
        if (dataCollector != null) {
            dataCollector.close();
        }
    }

    /**
     * Returns the adapter session vars collected when receiving data from this
     * adapter.
     * 
     * @return session variable names collected by this adapter.
     */
    @Override
    public ArrayList<String> getInboundLocalizedSessionVars() {
        ArrayList<String> list = new ArrayList<String>(10);
        list.add(LocalizedText.getLocalizedString("FILENAME"));
        list.add(LocalizedText.getLocalizedString("FILE_LOCATION"));
        list.add(LocalizedText.getLocalizedString("FILE_DATE"));
        list.add(LocalizedText.getLocalizedString("CREATED_DATE"));
        list.add(LocalizedText.getLocalizedString("TRADING_PARTNER_NAME"));
        list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
        list.add(LocalizedText.getLocalizedString("REMAINING_FILES"));
        list.add(LocalizedText.getLocalizedString("FILE_TYPE"));
        list.add(LocalizedText.getLocalizedString("SSH"));
        list.add(LocalizedText.getLocalizedString("USERNAME"));
        // zip/unzip specific variables, only when a compression type is set
        String isCompression = (String) attributeMap.get("ZIP");
        if (isCompression != null && isCompression.length() > 0) {
            list.add(LocalizedText.getLocalizedString("IS_COMPRESSED"));
            list.add(LocalizedText.getLocalizedString("COMPRESSED_FILE_NAME"));
            list.add(LocalizedText.getLocalizedString("COMPRESSED_FILE_LOCATION"));
            list.add(LocalizedText.getLocalizedString("COMPRESSED_FILE_SIZE"));
            list.add(LocalizedText.getLocalizedString("COMPRESSED_FILE_DATE"));
            list.add(LocalizedText.getLocalizedString("NUM_OF_DECOMPRESSED_FILES"));
            list.add(LocalizedText.getLocalizedString("DECOMPRESSED_FILES_LOCATION"));

            list.add(LocalizedText.getLocalizedString("DECOMPRESSED_FILE_DATE"));
            list.add(LocalizedText.getLocalizedString("DECOMPRESSED_FILE_NAME"));
            list.add(LocalizedText.getLocalizedString("DECOMPRESSED_FILE_SIZE"));

        }

        return list;
    }

    /**
     * Returns the adapter session vars collected when writing data to this
     * adapter.
     * 
     * @return session variable names collected by this adapter.
     */
    @Override
    public ArrayList<String> getOutboundLocalizedSessionVars() {
        ArrayList<String> list = new ArrayList<String>(3);
        list.add(LocalizedText.getLocalizedString("FILENAME"));
        list.add(LocalizedText.getLocalizedString("FILE_LOCATION"));
        list.add(LocalizedText.getLocalizedString("FILE_DATE"));
        list.add(LocalizedText.getLocalizedString("TRADING_PARTNER_NAME"));
        list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
        list.add(LocalizedText.getLocalizedString("FILE_TYPE"));

        // zip/unzip specific variables, only when a compression type is set

        String isCompression = (String) attributeMap.get("ZIP");
        if (isCompression != null && isCompression.length() > 0) {
            list.add("IS_COMPRESSED");
            list.add("COMPRESSED_FILE_NAME");
            list.add("COMPRESSED_FILE_LOCATION");
            list.add("COMPRESSED_FILE_SIZE");
            list.add("COMPRESSED_FILE_DATE");
            list.add("NUM_OF_COMPRESSED_FILES");

        }
        return list;
    }

    /**
     * Returns the default adapter session var values.
     * 
     * @return HashMap Map containing the default values for session variables.
     */
    @Override
    public HashMap getDefaultSessionVarValues() {
        HashMap map = new HashMap();
        map.put("FILENAME", "");
        map.put("FILE_LOCATION", "");
        map.put("FILE_DATE", "");
        map.put("DATA_SIZE", "0");
        map.put("REMAINING_FILES", "0");
        map.put("FILE_TYPE", "");

        // zip/unzip specific variables, only when a compression type is set

        String isCompression = (String) attributeMap.get("ZIP");
        if (isCompression != null && isCompression.length() > 0) {
            map.put("IS_COMPRESSED", "false");
            map.put("COMPRESSED_FILE_NAME", "");
            map.put("COMPRESSED_FILE_LOCATION", "");
            map.put("COMPRESSED_FILE_SIZE", "0");
            map.put("COMPRESSED_FILE_DATE", "");
            map.put("NUM_OF_DECOMPRESSED_FILES", "0");
            map.put("DECOMPRESSED_FILES_LOCATION", "");

            map.put("NUM_OF_COMPRESSED_FILES", "0");

            map.put("DECOMPRESSED_FILE_DATE", "");
            map.put("DECOMPRESSED_FILE_NAME", "");
            map.put("DECOMPRESSED_FILE_SIZE", "");
        }
        return map;
    }

    /**
     * Converts the localized inbound session var to the corresponding core var
     * name. If no mapping exists, the name is returned unchanged.
     * 
     * @param varName
     *            The localized session variable name.
     * @return core session variable name.
     */
    @Override
    public String getInboundCoreSessionVar(String varName) {
        // Any name not recognised is returned unchanged, so unknown or already core names pass
        // through.
        String coreVal = varName;
        if (varName.equals(LocalizedText.getLocalizedString("FILENAME"))) {
            coreVal = "FILENAME";
        } else if (varName.equals(LocalizedText.getLocalizedString("REMAINING_FILES"))) {
            coreVal = "REMAINING_FILES";
        } else if (varName.equals(LocalizedText.getLocalizedString("FILE_LOCATION"))) {
            coreVal = "FILE_LOCATION";
        } else if (varName.equals(LocalizedText.getLocalizedString("FILE_DATE"))) {
            coreVal = "FILE_DATE";
        } else if (varName.equals(LocalizedText.getLocalizedString("CREATED_DATE"))) {
            coreVal = "CREATED_DATE";
        } else if (varName.equals(LocalizedText.getLocalizedString("TRADING_PARTNER_NAME"))) {
            coreVal = "TRADING_PARTNER_NAME";
        } else if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE"))) {
            coreVal = "DATA_SIZE";
        } else if (varName.equals(LocalizedText.getLocalizedString("FILE_TYPE"))) {
            coreVal = "FILE_TYPE";
        }

        else if (varName.equals(LocalizedText.getLocalizedString("IS_COMPRESSED"))) {
            coreVal = "IS_COMPRESSED";
        } else if (varName.equals(LocalizedText.getLocalizedString("COMPRESSED_FILE_NAME"))) {
            coreVal = "COMPRESSED_FILE_NAME";
        } else if (varName.equals(LocalizedText.getLocalizedString("COMPRESSED_FILE_LOCATION"))) {
            coreVal = "COMPRESSED_FILE_LOCATION";
        } else if (varName.equals(LocalizedText.getLocalizedString("COMPRESSED_FILE_SIZE"))) {
            coreVal = "COMPRESSED_FILE_SIZE";
        } else if (varName.equals(LocalizedText.getLocalizedString("COMPRESSED_FILE_DATE"))) {
            coreVal = "COMPRESSED_FILE_DATE";
        }

        else if (varName.equals(LocalizedText.getLocalizedString("NUM_OF_DECOMPRESSED_FILES"))) {
            coreVal = "NUM_OF_DECOMPRESSED_FILES";
        } else if (varName.equals(LocalizedText.getLocalizedString("DECOMPRESSED_FILES_LOCATION"))) {
            coreVal = "DECOMPRESSED_FILES_LOCATION";
        } else if (varName.equals(LocalizedText.getLocalizedString("USERNAME"))) {
            coreVal = "USERNAME";
        }

        else if (varName.equals(LocalizedText.getLocalizedString("DECOMPRESSED_FILE_DATE"))) {
            coreVal = "DECOMPRESSED_FILE_DATE";
        } else if (varName.equals(LocalizedText.getLocalizedString("DECOMPRESSED_FILE_NAME"))) {
            coreVal = "DECOMPRESSED_FILE_NAME";
        } else if (varName.equals(LocalizedText.getLocalizedString("DECOMPRESSED_FILE_SIZE"))) {
            coreVal = "DECOMPRESSED_FILE_SIZE";
        }
        return coreVal;
    }

    /**
     * Converts the localized outbound session var to the corresponding core var
     * name. If no mapping exists, the name is returned unchanged.
     * 
     * @param varName
     *            The localized session variable name.
     * @return core session variable name.
     */
    @Override
    public String getOutboundCoreSessionVar(String varName) {
        String coreVal = varName;
        if (varName.equals(LocalizedText.getLocalizedString("FILENAME"))) {
            coreVal = "FILENAME";
        } else if (varName.equals(LocalizedText.getLocalizedString("FILE_LOCATION"))) {
            coreVal = "FILE_LOCATION";
        } else if (varName.equals(LocalizedText.getLocalizedString("FILE_DATE"))) {
            coreVal = "FILE_DATE";
        } else if (varName.equals(LocalizedText.getLocalizedString("TRADING_PARTNER_NAME"))) {
            coreVal = "TRADING_PARTNER_NAME";
        } else if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE"))) {
            coreVal = "DATA_SIZE";
        } else if (varName.equals(LocalizedText.getLocalizedString("FILE_TYPE"))) {
            coreVal = "FILE_TYPE";
        }

        else if (varName.equals(LocalizedText.getLocalizedString("IS_COMPRESSED"))) {
            coreVal = "IS_COMPRESSED";
        } else if (varName.equals(LocalizedText.getLocalizedString("COMPRESSED_FILE_NAME"))) {
            coreVal = "COMPRESSED_FILE_NAME";
        } else if (varName.equals(LocalizedText.getLocalizedString("COMPRESSED_FILE_LOCATION"))) {
            coreVal = "COMPRESSED_FILE_LOCATION";
        } else if (varName.equals(LocalizedText.getLocalizedString("COMPRESSED_FILE_SIZE"))) {
            coreVal = "COMPRESSED_FILE_SIZE";
        } else if (varName.equals(LocalizedText.getLocalizedString("COMPRESSED_FILE_DATE"))) {
            coreVal = "COMPRESSED_FILE_DATE";
        }

        else if (varName.equals(LocalizedText.getLocalizedString("NUM_OF_COMPRESSED_FILES"))) {
            coreVal = "NUM_OF_COMPRESSED_FILES";
        }

        return coreVal;
    }

    /**
     * Converts the core inbound session var to the corresponding localized var
     * name. If no mapping exists, the name is returned unchanged.
     * 
     * @param varName
     *            The core session variable name.
     * @return localized session variable name.
     */
    @Override
    public String getInboundLocalizedSessionVar(String varName) {
        String locVal = varName;
        if (varName.equals("FILENAME")) {
            locVal = LocalizedText.getLocalizedString("FILENAME");
        } else if (varName.equals("FILE_LOCATION")) {
            locVal = LocalizedText.getLocalizedString("FILE_LOCATION");
        } else if (varName.equals("DATA_SIZE")) {
            locVal = LocalizedText.getLocalizedString("DATA_SIZE");
        } else if (varName.equals("FILE_DATE")) {
            locVal = LocalizedText.getLocalizedString("FILE_DATE");
        } else if (varName.equals("CREATED_DATE")) {
            locVal = LocalizedText.getLocalizedString("CREATED_DATE");
        } else if (varName.equals("REMAINING_FILES")) {
            locVal = LocalizedText.getLocalizedString("REMAINING_FILES");
        } else if (varName.equals("TRADING_PARTNER_NAME")) {
            locVal = LocalizedText.getLocalizedString("TRADING_PARTNER_NAME");
        }

        else if (varName.equals("USERNAME")) {
            locVal = LocalizedText.getLocalizedString("USERNAME");
        }

        else if (varName.equals("FILE_TYPE")) {
            locVal = LocalizedText.getLocalizedString("FILE_TYPE");
        }

        else if (varName.equals("IS_COMPRESSED")) {
            locVal = LocalizedText.getLocalizedString("IS_COMPRESSED");
        } else if (varName.equals("COMPRESSED_FILE_NAME")) {
            locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_NAME");
        } else if (varName.equals("COMPRESSED_FILE_LOCATION")) {
            locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_LOCATION");
        } else if (varName.equals("COMPRESSED_FILE_SIZE")) {
            locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_SIZE");
        } else if (varName.equals("COMPRESSED_FILE_DATE")) {
            locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_DATE");
        }

        else if (varName.equals("NUM_OF_DECOMPRESSED_FILES")) {
            locVal = LocalizedText.getLocalizedString("NUM_OF_DECOMPRESSED_FILES");
        } else if (varName.equals("DECOMPRESSED_FILES_LOCATION")) {
            locVal = LocalizedText.getLocalizedString("DECOMPRESSED_FILES_LOCATION");
        }

        else if (varName.equals("DECOMPRESSED_FILE_DATE")) {
            locVal = LocalizedText.getLocalizedString("DECOMPRESSED_FILE_DATE");
        } else if (varName.equals("DECOMPRESSED_FILE_NAME")) {
            locVal = LocalizedText.getLocalizedString("DECOMPRESSED_FILE_NAME");
        } else if (varName.equals("DECOMPRESSED_FILE_SIZE")) {
            locVal = LocalizedText.getLocalizedString("DECOMPRESSED_FILE_SIZE");
        }

        return locVal;
    }

    /**
     * Converts the core outbound session var to the corresponding localized var
     * name. If no mapping exists, the name is returned unchanged.
     * 
     * @param varName
     *            The core session variable name.
     * @return localized session variable name.
     */
    @Override
    public String getOutboundLocalizedSessionVar(String varName) {
        String locVal = varName;
        if (varName.equals("FILENAME")) {
            locVal = LocalizedText.getLocalizedString("FILENAME");
        } else if (varName.equals("FILE_LOCATION")) {
            locVal = LocalizedText.getLocalizedString("FILE_LOCATION");
        } else if (varName.equals("DATA_SIZE")) {
            locVal = LocalizedText.getLocalizedString("DATA_SIZE");
        } else if (varName.equals("FILE_DATE")) {
            locVal = LocalizedText.getLocalizedString("FILE_DATE");
        } else if (varName.equals("FILE_TYPE")) {
            locVal = LocalizedText.getLocalizedString("FILE_TYPE");
        }

        else if (varName.equals("IS_COMPRESSED")) {
            locVal = LocalizedText.getLocalizedString("IS_COMPRESSED");
        } else if (varName.equals("COMPRESSED_FILE_NAME")) {
            locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_NAME");
        } else if (varName.equals("COMPRESSED_FILE_LOCATION")) {
            locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_LOCATION");
        } else if (varName.equals("COMPRESSED_FILE_SIZE")) {
            locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_SIZE");
        } else if (varName.equals("COMPRESSED_FILE_DATE")) {
            locVal = LocalizedText.getLocalizedString("COMPRESSED_FILE_DATE");
        }

        else if (varName.equals("NUM_OF_COMPRESSED_FILES")) {
            locVal = LocalizedText.getLocalizedString("NUM_OF_COMPRESSED_FILES");
        }

        else if (varName.equals("TRADING_PARTNER_NAME")) {
            locVal = LocalizedText.getLocalizedString("TRADING_PARTNER_NAME");
        }
        return locVal;
    }

    /**
     * Determines if the passed file matches the attributeMap. Used in
     * session create to check name, when filename override in effect.
     * 
     * @param accountName
     *            the account the file belongs to.
     * @param fileName
     *            the name of the file, relative to the FTP user root.
     * @return boolean True if the file name matches the attribute map.
     */
    @Override
    public boolean inFileList(String accountName, String fileName) throws Exception {
        boolean fileMatch = false;
        String id = wfItem.getId();
        this.initPredefinedSettings((String) attributeMap.get("PREDEFINED"), "IN");
        String fileMaskOriginal = expandWithSessionVars(id, (String) attributeMap.get("FILENAMEMASK"), "FILENAME");
        String tradingPartner = expandWithSessionVars(id, (String) attributeMap.get("TRADING_PARTNER_NAME"), "");
        String accountFilter = expandWithSessionVars(id, (String) attributeMap.get("ACCOUNT"), "");
       
        String user = (String) wfSession.getSessionOnlyMap().get("USERNAME");
        // Support semicolon separated filemask
        String[] fileMasks = fileMaskOriginal.split(";");
        // Masks are separated by semicolons and tried in turn. The loop stops testing once one
        // mask has matched, because later masks are skipped while fileMatch is true. An account or
        // partner mismatch returns false at once, whatever the mask.
        for (String fileMaskSep : fileMasks) {
            // trim whitespaces before and after the fileMask
            String fileMask = fileMaskSep.trim();
            if (!fileMatch) {
                try {
                    // test account name from the filter
                    if ((accountFilter.length() == 0) || "ALL".equalsIgnoreCase(accountFilter)) {
                        fileMatch = true;
                    } else if (accountFilter.equalsIgnoreCase(accountName)) {
                        fileMatch = true;
                    } else {
                        // The indexOf test is "> 0", so a list such as "a|b" is split and compared
                        // entry by entry, ignoring case. A value starting with "|" is never split.
                        if(accountFilter.indexOf("|") > 0) {
                            String split[] = accountFilter.split("[|]");
                            for(int i=0; i<split.length; i++) {
                                if(accountName.equalsIgnoreCase(split[i])) {
                                    fileMatch = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!fileMatch)
                        return false;

                    // test trading partner from the filter
                    String fileLocation = "";
                    // The account folder is optional at the start of the name, with or without a
                    // leading slash. For account "Acme", both "acme/in/a.txt" and "/acme/in/a.txt"
                    // match the prefix "^\/?(acme\/)?".
                    String accountRegx = "^\\/?(" + accountName.toLowerCase() + "\\/)?";
                    if ((tradingPartner != null) && (tradingPartner.length() > 0) && !"ALL".equalsIgnoreCase(tradingPartner)) {
                        // A "|" separated trading partner value is used directly as a regex
                        // alternation against the connected user. For example, "tp1|tp2" becomes
                        // "(tp1|tp2)", which must match the whole lower-cased USERNAME. If
                        // USERNAME is null or empty, fileMatch stays true and no partner check is
                        // made.
                        if (tradingPartner.indexOf("|") > 0) {
                            if ((user != null) && (user.length() > 0)) {
                                accountRegx = "(" + tradingPartner.toLowerCase() + ")";
                                Pattern tpPatern = Pattern.compile(accountRegx);
                                fileMatch = tpPatern.matcher(user.toLowerCase()).matches();
                                if (!fileMatch) {
                                    fileMatch = false;
                                } else {
                                    // After a successful partner match, the regex allows an
                                    // optional account folder and then an optional user folder.
                                    // "acme/tp1/x.txt" and "x.txt" both pass the prefix.
                                    accountRegx = "^\\/?(" + accountName.toLowerCase() + "\\/)?(" + user.toLowerCase() + "\\/)?";
                                }
                            }
                        } else if (!tradingPartner.equalsIgnoreCase(user)) {
                            fileMatch = false;
                        } else {
                            accountRegx = accountRegx + "(" + tradingPartner.toLowerCase() + "\\/)?";
                        }
                    }
                    if (fileMatch) {
                        fileLocation = fileLocation + expandWithSessionVars(id, (String) attributeMap.get("FILE_LOCATION"), "FILE_LOCATION");
                        String fullFileMask = "";
                        if ((fileLocation != null) & (fileLocation.length() > 0)) {
                            fullFileMask = fileLocation + File.separator;
                        }
                        // The mask and the file name (in matchPattern) go through the same path
                        // normalising, lower-casing and trimming, so the comparison ignores case
                        // and separator style.
                        fullFileMask = FileUtil.makePathConsistant(fullFileMask + fileMask).toLowerCase();
                        fullFileMask = FileUtil.trimCRLFWhiteSpace(fullFileMask);
    
                        String regExFileMask = FileUtil.getRegexFromGlobForFilename(fullFileMask);
    
                        // now we have to build this to match
                        // the recursive file format
                        String finalRegx = accountRegx + "(" + regExFileMask + ")";
                        fileMatch = matchPattern(finalRegx, fileName);
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    Log.debug(getWfKey(), getClass(), e);
                    fileMatch = false;
                }
            }
        }
        return fileMatch;
    }

    /**
     * Returns true if the pattern matches the file name
     * 
     * @param finalRegx -
     *            the String containing the regular expression
     * @param fileName -
     *            the String being compared.
     * @return boolean true if they match.
     */
    public static boolean matchPattern(String finalRegx, String fileName) {
        // The pattern is compiled on every call. finalRegx is taken as a regular expression, so
        // callers must escape any literal text they put into it.
        Pattern fileMaskPattern = Pattern.compile(finalRegx);
        String _fileName = FileUtil.makePathConsistant(fileName).toLowerCase();
        _fileName = FileUtil.trimCRLFWhiteSpace(_fileName);
        return (fileMaskPattern.matcher(_fileName)).matches();
    }

    /**
     * Writes the data to the account's FTP directory.
     * 
     * @param dc
     *            The data to write to the adapter.
     * @return boolean True if the data was written, false if an error occurred.
     * @exception Exception
     *                - if no file name or account is known.
     */
    @Override
    public boolean writeDataToAdapter(DataStream dc) throws Exception {
        BridgeGateController bc = BridgeGateController.getInstance();
        String id = (String) attributeMap.get("ID");
        if (id == null) {
            id = wfItem.getId();
        }
        String destFileName = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("FILENAME"), "FILENAME");
        String account = (String) getAdapterAttributeMap().get("ACCOUNT");
        String tradingPartner = expandWithSessionVars(id, (String) attributeMap.get("TRADING_PARTNER_NAME"), "");
        if ((destFileName == null) || (destFileName.length() == 0)) {
            setHasMoreData(false);
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_FTP_SND_NO_FILE_NM"));
        }
        destFileName = FileUtil.trimCRLFWhiteSpace(destFileName);
        if ((account != null) && (account.length() != 0)) {
            account = expandWithSessionVars(id, account, "ACCOUNT");
        } else if (wfSession.getAccount() != null) {
            account = wfSession.getAccount().getAccountName();
        }
        if ((account == null) || (account.length() == 0)) {
            setHasMoreData(false);
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_FTP_CON_ACC_NM_UNKN"));
        }
        String fileLocation = bc.ftpUserRoot + File.separator + account + File.separator;
        if ((tradingPartner != null) && (tradingPartner.length() > 0)) {
            fileLocation = fileLocation + tradingPartner + File.separator;
        }

        fileLocation = FileUtil.fixFTPPath(fileLocation + expandWithSessionVars(id, (String) attributeMap.get("FILE_LOCATION"), "FILE_LOCATION"));
        fileLocation = FileUtil.trimCRLFWhiteSpace(fileLocation);
        try {
            if (wfSession != null) {
                this.getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_WRITE_") + " " + fileLocation + File.separator + destFileName);
                // Session variables are set before the copy. They therefore hold the intended name
                // and location even when the write later fails and false is returned.
                wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", ("" + dc.getDataStreamSize()));
                wfSession.addWfItemVar(wfItem.getId(), "FILENAME", destFileName);
                wfSession.addWfItemVar(wfItem.getId(), "FILE_LOCATION", fileLocation);
                if (dc.getFile() != null) {
                    wfSession.addWfItemVar(wfItem.getId(), "FILE_DATE", new Date(dc.getFile().lastModified()));
                }
                wfSession.addWfItemVar(wfItem.getId(), "TRADING_PARTNER_NAME", tradingPartner);
            }
            if ((wfItem != null) && (destFileName != null)) {
                String finalFileName = FileUtil.makePathConsistant(fileLocation + File.separator + destFileName);
                finalFileName = FileUtil.trimCRLFWhiteSpace(finalFileName);
                wfItem.addFinalFileName(finalFileName);
            }
            File accountDir = new File(bc.ftpUserRoot + File.separator + account);
            // Two checks must both pass before anything is created or copied. The account
            // directory must lie under the FTP root, and the destination file must lie under the
            // account directory. An account, trading partner, location or file name built from
            // session variables could otherwise climb out with "..".
            if (!isInsideDirectory(new File(bc.ftpUserRoot + File.separator), accountDir)
                    || !isInsideDirectory(accountDir, new File(fileLocation + File.separator + destFileName))) {
                throw new BridgeGateException(LocalizedText.encodeKey("ERR_INVALID_BGFTP_DIR") + " " + fileLocation + File.separator + destFileName);
            }
            // The directory is created only after the containment check above, so no folders
            // appear outside the account tree. A failed mkdirs only logs an error; the copy below
            // then fails and is reported through the catch block.
            File destDir = new File(fileLocation);
            if (!destDir.exists()) {
                boolean made = destDir.mkdirs();
                if (!made) {
                    this.getWorkFlowItem().appendErrorMessage(LocalizedText.encodeKey("ERR_CREATE_DIR_") + fileLocation);
                }
            }
            BridgeGateController.getInstance();
            dc.copyFile(fileLocation + File.separator + destFileName, null);
            this.getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("BG_FTP_SUCCESS"));
            return true;
        } catch (Exception e) {
            this.getWorkFlowItem().appendErrorMessage(LocalizedText.encodeKey("ERR_BG_FTP_FILE") + " " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns a list of FileProperties objects representing each file. Inbound
     * adapters only.
     * 
     * @return List List of FileProperties objects.
     * @exception Exception
     *                - if an exception has occurred.
     */
    @Override
    public ArrayList getFileList() throws Exception {
        ArrayList fileList = new ArrayList();
        Map connAttribMap = attributeMap;
        String id = (String) attributeMap.get("ID");
        String rootDirectory = BridgeGateController.getInstance().ftpUserRoot;
        // Attribute map values are copied over the predefined settings, so explicit adapter
        // attributes take precedence.
        predefined = (String) attributeMap.get("PREDEFINED");
        if (predefined != null) {
            this.initPredefinedSettings(predefined, "IN");
            if (this.preDefMap != null) {
                connAttribMap = preDefMap;
                connAttribMap.putAll(attributeMap);
            }
        }
        String tradingPartner = expandWithSessionVars(id, (String) attributeMap.get("TRADING_PARTNER_NAME"), "");
        String account = (String) getAdapterAttributeMap().get("ACCOUNT");
        if ((account == null) || (account.length() == 0)) {
            if (wfSession.getAccount() != null) {
                account = wfSession.getAccount().getAccountName();
            }
        }
        if ((account == null) || (account.length() == 0)) {
            setHasMoreData(false);
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_FTP_CON_ACC_NM_UNKN"));
        }
        wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "0");
        String fileLocation = null;
        String fileMask = null;
        fileMask = expandWithSessionVars(id, (String) attributeMap.get("FILENAMEMASK"), "FILENAME");
        fileLocation = rootDirectory + File.separator + account + File.separator;
        if ((tradingPartner != null) && (tradingPartner.length() > 0)) {
            if ("ALL".equalsIgnoreCase(tradingPartner)) {
                fileMask = "**/" + fileMask;
            } else {
                fileLocation = fileLocation + tradingPartner + File.separator;
            }
        }
        fileLocation = fileLocation + expandWithSessionVars(id, (String) attributeMap.get("FILE_LOCATION"), "FILE_LOCATION");
        if ((fileLocation == null) || (fileLocation.length() == 0)) {
            setHasMoreData(false);
            this.getWorkFlowItem().appendErrorMessage(LocalizedText.encodeKey("NO_LOCATION_SET"));
            return null;
        }
        fileLocation = FileUtil.makePathConsistant(fileLocation);
        fileLocation = FileUtil.trimCRLFWhiteSpace(fileLocation);
        if (fileMask != null) {
            fileMask = FileUtil.makePathConsistant(fileMask);
            fileMask = FileUtil.trimCRLFWhiteSpace(fileMask);
        }
        List<Object> filesAndLocation = this.getScannedFileList(fileLocation, fileMask, account, tradingPartner);
        String[] files = (String[]) filesAndLocation.get(0);
        fileLocation = (String) filesAndLocation.get(1);
        // A null file array and an empty one both log "0" found and both clear the more-data flag
        // below.
        String ff = (files == null) ? "0" : ("" + files.length);
        Log.debug(getWfKey(), getClass(), LocalizedText.getLocalizedString("FRG_LOOKING_") + fileLocation + File.separator + fileMask + LocalizedText.getLocalizedString("_FOUND_") + ff);
        FileProperties fileProps = null;
        if (files == null || files.length == 0) {
            setHasMoreData(false);
        } else {
            try {
                for (int i = 0; i < files.length; i++) {
                    File file = new File(fileLocation + File.separator + files[i]);
                    fileProps = new FileProperties(file.getName(), file.getParent(), new Date(file.lastModified()), file.length());
                    fileList.add(fileProps);
                }
                this.setFileListing(fileList);
            } catch (Exception fe) {
                Log.exception(getWfKey(), this.getClass(), fe);
            }
        }
        // The outstanding count equals the number of FileProperties built. If building them throws
        // partway, the count covers only the files added before the failure.
        this.setNumOfOutstandingFiles(fileList.size());
        return fileList;
    }

    /**
     * Picks up the next matching file from the account's FTP directory and
     * moves it to a temporary location, or copies it there when the file is
     * to be left in place. Inbound adapters only.
     * 
     * @return DataStream The data of the picked up file, or null if there was
     *         no file or an error.
     * @exception Exception
     *                - if an exception has occurred.
     */

    @Override
    @SuppressWarnings("unchecked")
    public DataStream readDataFromAdapter() throws Exception {
        try {
            if (wfItem != null) {
                String sourceIP = (String) wfSession.getSessionOnlyMap().get("SOURCEIP");
                String sourceUser = (String) wfSession.getSessionOnlyMap().get("SOURCEUSER");
                wfItem.setIdentifier((sourceUser != null ? sourceUser : "") + "," + (sourceIP != null ? sourceIP : ""));
            }
        } catch (Exception ex) {
            Log.debug(this.getClass(), "readDataFromAdapter() calling wfItem.setIdentifier() error: ", ex);
        }

        BridgeGateController bc = BridgeGateController.getInstance();
        String rootDirectory = bc.ftpUserRoot;
        
        /**
         * Add flags for special features
         */
        String sshBooleanStr = (String) this.getAdapterAttributeMap().get("SSH");
        boolean sshBoolean = false;
        if (sshBooleanStr != null && sshBooleanStr.equals("TRUE")) {
            sshBoolean = true;
            wfSession.addWfItemVar(wfItem.getId(), "SSH", ("" + sshBoolean).toUpperCase());
        } else {
            wfSession.addWfItemVar(wfItem.getId(), "SSH", "FALSE");
        }
        /**
         * Initialize the default session variable values.
         */
        wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "0");
        String account = (String) this.getAdapterAttributeMap().get("ACCOUNT");
        String id = wfItem.getId();
        String tradingPartner = expandWithSessionVars(id, (String) attributeMap.get("TRADING_PARTNER_NAME"), "");

        String fileLocation = null;
        String fileMask = null;

        if ((account == null) || (account.length() == 0)) {
            if (wfSession.getAccount() != null) {
                account = wfSession.getAccount().getAccountName();
            }
        } else {
            account = expandWithSessionVars(id, account, "ACCOUNT");
        }

        if ((account == null) || (account.length() == 0)) {
            setHasMoreData(false);
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_FTP_CON_ACC_NM_UNKN"));
        }

        fileMask = expandWithSessionVars(id, (String) attributeMap.get("FILENAMEMASK"), "FILENAME");

        // to get listing
        fileLocation = rootDirectory + File.separator + account + File.separator;
        if ((tradingPartner != null) && (tradingPartner.length() > 0)) {
            if ("ALL".equalsIgnoreCase(tradingPartner)) {
                fileMask = "**/" + fileMask;
            } else {
                fileLocation = fileLocation + tradingPartner + File.separator;
            }
        }
        fileLocation = fileLocation + expandWithSessionVars(id, (String) attributeMap.get("FILE_LOCATION"), "FILE_LOCATION");

        if ((fileLocation == null) || (fileLocation.length() == 0)) {
            setHasMoreData(false);
            this.getWorkFlowItem().appendErrorMessage(LocalizedText.encodeKey("NO_LOCATION_SET"));
            return null;
        }

        fileLocation = FileUtil.makePathConsistant(fileLocation);
        fileLocation = FileUtil.trimCRLFWhiteSpace(fileLocation);
        if (fileMask != null) {
            fileMask = FileUtil.makePathConsistant(fileMask);
            fileMask = FileUtil.trimCRLFWhiteSpace(fileMask);
        }
        this.getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("_FILE_MSK_") + fileMask);
        this.getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("TRADING_PARTNER_NAME") + ": " + tradingPartner);

        Object deleteAttrib = attributeMap.get("DELETE");
        // Only an explicit "false" in DELETE leaves the source in place. The inbound "do not
        // delete" checkbox stores FALSE; a missing or any other value moves the file away.
        boolean leaveFile = "false".equalsIgnoreCase((String) deleteAttrib);
        Set processedFiles = wfSession.getProcessedFiles(wfItemId);
        int remain = 0;
        File file = null;
        // if files arrive more rapidly than they are able to be processed
        // then the near end of the list scan may be almost empty
        // check to see if anything is left to see if we need to continue
        // we can't just bomb out if empty, since they may be picking up one file
        // at a time.
        // this will tell us whether workflows after remain true have content
        // to process.
        String HasData = "FALSE";
        // A file name override skips the scan and processes exactly that file. In a non-real-time
        // workflow, the first entry of the session listing is dropped so the listing shrinks as
        // files are consumed, and its remaining size is reported as the remaining count.
        if (this.getFileNameOverride() != null) {
            fileName = FileUtil.makePathConsistant(getFileNameOverride().getFilePath() + File.separator + getFileNameOverride().getFileName());
            fileName = FileUtil.trimCRLFWhiteSpace(fileName);
            file = new File(fileName);
            if (file.exists()) {
                HasData = "TRUE";
                try {
                    if (!wfSession.isRealTimeWorkflow) {
                        if (wfSession.getFileListing().size() > 1) {
                            wfSession.setFileListing(new ArrayList(wfSession.getFileListing().subList(1, wfSession.getFileListing().size())));
                        } else {
                            wfSession.setFileListing(new ArrayList()); // the last element of the listing is being processed
                        }
                    }
                } catch (Exception e) {
                    // ignore this exception, if _wfSession is null
                }
            } else {
                // The overridden file has vanished, so more data is cleared and an error is
                // logged. Processing still continues with this file object below.
                setHasMoreData(false);
                this.getWorkFlowItem().appendErrorMessage(LocalizedText.encodeKey("ERR_INVALID_BGFTP_DIR"));
            }
            try {
                if (wfSession != null && !wfSession.isRealTimeWorkflow && wfSession.getFileListing() != null && wfSession.getFileListing().size() > 0) {
                    remain = wfSession.getFileListing().size(); // HOW MANY FILES REMAIN
                }
            } catch (Exception e) {
                // ignore this exception if _wfSession null
            }
        } else {
            List<Object> filesAndLocation = this.getScannedFileList(fileLocation, fileMask, account, tradingPartner);
            String[] files = (String[]) filesAndLocation.get(0);
            fileLocation = (String) filesAndLocation.get(1);
            // When files are left in place, names already in the processed set are filtered out so
            // the same file is not picked up on every poll. The array is rebuilt only if something
            // was removed.
            if (leaveFile) {
                if (files != null) {
                    List fileList = new LinkedList();
                    for (int i = 0; i < files.length; i++) {
                        if (!processedFiles.contains(new File(fileLocation + File.separator + FileUtil.trimCRLFWhiteSpace(files[i])).getAbsolutePath())) {
                            fileList.add(files[i]);
                        }
                    }
                    if (fileList.size() < files.length) {
                        Object[] filesObj = fileList.toArray();
                        files = new String[filesObj.length];
                        System.arraycopy(filesObj, 0, files, 0, files.length);
                    }
                }
            }
            String ff = (files == null) ? "0" : ("" + files.length);
            Log.debug(getWfKey(), getClass(), LocalizedText.getLocalizedString("FRG_LOOKING_") + fileLocation + File.separator + fileMask + LocalizedText.getLocalizedString("_FOUND_") + ff);

            FileProperties fileProps = null;
            // A null array from the scanner is treated as a bad directory. An empty array just
            // means nothing to do.
            if (files == null) {
                setHasMoreData(false);
                this.getWorkFlowItem().appendErrorMessage(LocalizedText.encodeKey("ERR_INVALID_BGFTP_DIR"));
                return null;
            } else if (files.length == 0) {
                setHasMoreData(false);
                return null;
            } else {
                try {
                    ArrayList fList = new ArrayList();
                    // The listing starts at index 1 because files[0] is the file being picked up
                    // now. The stored listing holds only what remains after it. In a real-time
                    // workflow the relative name is used as it stands, not joined to the location.
                    for (int i = 1; i < files.length; i++) {
                        File file1 = new File(files[i]);
                        if (!wfSession.isRealTimeWorkflow) {
                            file1 = new File(fileLocation + File.separator + files[i]);
                        }
                        fileProps = new FileProperties(file1.getName(), file1.getParent(), new Date(file1.lastModified()), file1.length());
                        fList.add(fileProps);
                    }
                    this.setFileListing(fList);
                } catch (Exception fe) {
                    Log.exception(getWfKey(), this.getClass(), fe);
                }
            }
            // Always the first scanned file. With 5 files found, this one is processed, 4 are
            // reported as remaining, and more data is set to true. With exactly 1 file, the flag
            // is left as set elsewhere.
            int fileIndex = 0;
            fileName = files[fileIndex];
            if (files.length > 1) {
                this.setNumOfOutstandingFiles(files.length - 1);
                remain = (files.length - 1);
                setHasMoreData(true);
            }
            fileName = FileUtil.trimCRLFWhiteSpace(fileName);
            file = new File(fileLocation + File.separator + fileName);
            // we keep track of the files picked up; a file already in the set, or one that
            // another process has moved away in the meantime, is ignored
            if (!processedFiles.add(((file != null) ? file.getAbsolutePath() : (fileLocation + File.separator + fileName))) || !file.exists()) {
                setHasMoreData(false); // we've already picked this up once.
                return null;
            } else if ((files != null) && (files.length > 0)) {
                // we must have found a file
                HasData = "TRUE";
            }
        }
        // The override is cleared so the next call scans again unless a new override is set.
        this.setFileNameOverride(null);
        this.getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_GET_") + fileName + " " + LocalizedText.encodeKey("FRG_REMAIN_FILES_") + remain);
        if ((wfSession != null) && (wfItem != null)) {
            // for USERNAME
            wfSession.addWfItemVar(wfItem.getId(), "USERNAME", wfSession.getSessionOnlyMap().get("USERNAME"));
            this.getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("USER") + ": " + wfSession.getWfItemVar(wfItem.getId(), "USERNAME"));
            
            wfSession.addWfItemVar(wfItem.getId(), "FILENAME", file.getName());
            wfSession.addWfItemVar(wfItem.getId(), "FILE_LOCATION", file.getParent());
            wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", ("" + file.length()));
            wfSession.addWfItemVar(wfItem.getId(), "FILE_DATE", new Date(file.lastModified()));
            wfSession.addWfItemVar(wfItem.getId(), "CREATED_DATE", FileUtil.getCreateTimeAsDate(file));
            wfSession.addWfItemVar(wfItem.getId(), "TRADING_PARTNER_NAME", tradingPartner);
            wfSession.addWfItemVar(wfItem.getId(), "REMAINING_FILES", ("" + remain));
            wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", HasData);
        }
        if ((wfItem != null) && (file != null)) {
            String finalFileName = FileUtil.makePathConsistant(file.getAbsolutePath());
            finalFileName = FileUtil.trimCRLFWhiteSpace(finalFileName);
            wfItem.addFinalFileName(finalFileName);
        }

        // dataLocation keeps the original short name before the stream is redirected to the proxy
        // copy or moved location.
        dataLocation = file.getName();
        DataStream dc = new DataStream(file);

        // Leaving the file means copying it to a proxy path and pointing the stream at the copy.
        // Later steps then work on the copy and the original stays in the FTP directory.
        if (leaveFile) {
            // keep the original, work on a proxy copy
            String fn = FileUtil.getProxyFileLocation(wfSession);
            dc.copyFile(fn, null);
            dc.setFile(new File(fn));
            dc.close();
        } else {
            // move the file to the proxy location
            String transId = wfSession.getTransaction().getTransactionId();
            String newLocation = FileUtil.getComGroupIOTemp(wfSession.getTransaction());
            String newFileName = FileUtil.getProxyFileName(wfSession);
            Log.debug(getWfKey(), getClass(), "Trans: " + transId + " readDataFromAdapter() calling dc.movedFile: " + newLocation + " / " + newFileName);
            // Moving takes the file out of the FTP directory so it is not found by the next scan.
            // A failed move is raised as an error, because the file would otherwise be picked up
            // again.
            boolean moved = dc.moveFile(newLocation, newFileName);
            if (!moved) {
                Log.debug(getWfKey(), getClass(), "Trans: " + transId + " Failed srcDataStream.movedFile: " + newLocation + " / " + newFileName);
                BridgeGateException be = new BridgeGateException("BridgeGateFTPAdapter " + LocalizedText.encodeKey("ERR_ACCESS_IN_DATA_FILE_") + dc.getFileLocation() + File.separator + dc.getFileName());
                wfSession.appendErrorMessage(be.getMessage() + "<br>", wfItem.getId());
                throw be;
            } else {
                Log.debug(getWfKey(), getClass(), "Trans: " + transId + " Success srcDataStream.movedFile: " + newLocation + " / " + newFileName);
            }
            dc.close();
        }

        return dc;
    }

    /**
     * Parses a text directory listing, one entry per line, and returns the file names accepted by
     * the mask. Both UNIX "ls -l" style and Windows "dir" style lines are handled.
     */
    public ArrayList list(String listing, String fileMask) throws Exception {
        FileFilter filter = new FileFilter(fileMask, true);
        boolean isUnixStyle = false;
        ArrayList retVal = new ArrayList();
        // UNIX list output has \n, windows \r\n, StringTokenizer can handle both on the token separator
        String delimiter = "\r\n";
        // StringTokenizer treats each character of the delimiter as a separator, so "\n" and
        // "\r\n" line ends both work and empty lines are skipped.
        StringTokenizer tokenizer = new StringTokenizer(listing, delimiter);
        while (tokenizer.hasMoreTokens()) {
            String file = tokenizer.nextToken();
            String fileName = "";
            // skip lines too short to hold a file entry
            if (file == null || file.length() < 10) {
                continue;
            }
            // if directory or link, skip to next item
            if (file.charAt(0) == 'd' || file.charAt(0) == 'l') {
                isUnixStyle = true;
                continue; // we're only looking for files
            }
            if (file.trim().endsWith(".")) {
                continue; // we don't care about . and ..
            }
            if (file.indexOf("<DIR>") > 1) {
                // this is a windows directory
                isUnixStyle = false;
                continue; // we're only looking for files
            }
            if (file.charAt(0) == '-') {
                isUnixStyle = true;
            }
            if (isUnixStyle) {
                // the file name follows the time column (hh:mm)
                int idx = file.lastIndexOf(':');
                if (idx == -1)
                    continue;
                fileName = file.substring(idx + 3);
                // Get the file name after the last slash character
                idx = fileName.lastIndexOf('/');
                if (idx != -1) {
                    fileName = fileName.substring(idx + 1);
                }
            } else {
                // skip the first three space separated columns
                fileName = file.substring(file.indexOf(" ") + 1);
                fileName = fileName.trim();
                fileName = fileName.substring(fileName.indexOf(" ") + 1);
                fileName = fileName.trim();
                fileName = fileName.substring(fileName.indexOf(" ") + 1);
                fileName = fileName.trim();
            }
            if (fileName.length() > 0) {
                // The mask is applied to the bare name only, not the path.
                if (!filter.accept(new File(""), fileName.trim())) {
                    continue;
                }
                retVal.add(fileName.trim());
            }
        }
        return retVal;
    }

    /**
     * Returns the collection of keys of specific adapter attributes. It does
     * not need to include the "super" adapter keys.
     * 
     * @return ArrayList of attribute keys.
     */
    @Override
    public ArrayList<String> getInboundSpecificKeys() {
        ArrayList<String> retVal = new ArrayList<String>();
        retVal.add("FILE_LOCATION");
        retVal.add("TRADING_PARTNER_NAME");
        retVal.add("FILENAMEMASK");
        retVal.add("SSH");
        retVal.add("USERNAME");
        retVal.add("ZIP");
        return retVal;
    }

    /**
     * Returns the collection of keys of specific adapter attributes. It does
     * not need to include the "super" adapter keys.
     * 
     * @return ArrayList of attribute keys.
     */
    @Override
    public ArrayList<String> getOutboundSpecificKeys() {
        ArrayList<String> retVal = new ArrayList<String>();
        retVal.add("FILE_LOCATION");
        retVal.add("TRADING_PARTNER_NAME");
        retVal.add("FILENAME");
        retVal.add("ZIP");
        retVal.add("FILE_NAME_WITHIN_ZIP");
        return retVal;
    }

    // gets a list of all files that meet the filemask, together with the
    // scanned location
    public List<Object> getScannedFileList(String fileLocation, String fileMask, String account, String tradingPartner) throws Exception {
        List<Object> filesAndLocation = new ArrayList<Object>(2);
        // new recursive directory scanner
        DirectoryScanner recScan = new DirectoryScanner();

        fileLocation = this.setDirectoryScannerIncludeFiles(recScan, account, tradingPartner, fileLocation, fileMask);
        String rootDirectory = BridgeGateController.getInstance().ftpUserRoot;
        File accountDir = new File(rootDirectory + File.separator + account);
        // The same containment rule as on the write path: the scan location, possibly widened by
        // the trading partner and FILE_LOCATION, must stay under the account directory, which
        // itself must stay under the FTP root.
        if (!isInsideDirectory(new File(rootDirectory + File.separator), accountDir)
                || !isInsideDirectory(accountDir, new File(fileLocation))) {
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_INVALID_BGFTP_DIR") + " " + fileLocation);
        }
        File dir = new File(fileLocation);
        // A location that is missing or unreadable is an error, not an empty result. Test
        // workflows get their own message key so the cause shows in the test output.
        if (dir.isDirectory() && dir.canRead()) {
            recScan.scan();
            // Slot 0 holds the scanner's file names, relative to the scanned base directory. Slot
            // 1 holds the location as returned by setDirectoryScannerIncludeFiles. Callers must
            // join the two, and must read both slots in this order.
            filesAndLocation.add(recScan.getIncludedFiles());
            filesAndLocation.add(fileLocation);
            return filesAndLocation;
        } else if (this.wfSession.isTestWorkflow()) {
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_INVALID_BGFTP_DIR_TEST") + " " + fileLocation);
        } else {
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_INVALID_BGFTP_DIR") + " " + fileLocation);
        }
    }

    // true if target is the base directory itself or lies below it
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The prefix ends in a separator so a sibling that only shares leading characters does not
        // count as inside. For example, with base "/ftp/ab", the target "/ftp/abc/x" fails because
        // it does not start with "/ftp/ab/".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The equals test accepts the base directory itself. The scanner relies on this when
        // FILE_LOCATION is empty and the scan starts at the account directory.
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    @Override
    public boolean commit() {
        // there is nothing to commit for BridgeGateFTPAdapter!
        return false;
    }

    @Override
    public boolean rollback() {
        // there is nothing to do for BridgeGateFTPAdapter
        return false;
    }

    @Override
    public boolean finalizeAction() {
        // there are no post action tasks for BridgeGateFTPAdapter
        return false;
    }

    /**
     * Returns a list of inbound FTP Adapter Argument Names, used to build the
     * GUI configuration.
     * 
     * @return List of AdapterArg
     */
    @Override
    public List<AdapterArg> getInboundArgumentNames() {
        List<AdapterArg> inboundArgumentNames = new ArrayList<AdapterArg>();
        inboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_ACCOUNT"), "ACCOUNT", new String[] { "ACCOUNT" }, new String[] { "" }, "", " onchange='this.nextElementSibling.value=this.value;javascript:getAccTPs(this.options[this.selectedIndex].value);' "));
        inboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_TRADE_PARTNER_NM"), "TRADING_PARTNER_NAME", new String[] { "TRADING_PARTNER_NAME" }, new String[] { "" }, "", " onchange='this.nextElementSibling.value=this.value;' "));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_FILE_DIR"), "FILE_LOCATION", new String[] { "FILE_LOCATION" }, new String[] { "" }, "", ""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_FILE_NAME_MASK"), "FILENAMEMASK", new String[] { "FILENAMEMASK" }, new String[] { "" }, "", ""));
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("SSH"), "SSH", new String[] { "SSH" }, new String[] { "TRUE" }, "", ""));
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_DO_NOT_DELETE"), "DELETE", new String[] { "DELETE" }, new String[] { "FALSE" }, "", ""));

        // first checkbox is for 'Use Zip/Decompress', the second for decompressing
        // to a different directory given below
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_USE_ZIP_DECOMPRESS"), "ZIP_CB",
                new String[] { "ZIP" },
                new String[] { LocalizedText.getLocalizedString("ZIP"), LocalizedText.getLocalizedString("RAR") }, "", " onclick='enableDisableCompressionType();' "));
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("LBL_SPECIFY_DECOMPRESSION_DIRECTORY"), "DECOMPRESSION_DIRECTORY_CB", new String[] { "DECOMPRESSION_DIRECTORY" }, new String[] { "NOTNULL" }, "", ""));

        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_DECOMPRESS_DIRECTORY"), "DECOMPRESSION_DIRECTORY", new String[] { "DECOMPRESSION_DIRECTORY" }, new String[] { "" }, "", ""));

        return inboundArgumentNames;
    }

    /**
     * Returns a list of outbound FTP Adapter Argument Names, used to build the
     * GUI configuration.
     * 
     * @return List of AdapterArg
     */
    @Override
    public List<AdapterArg> getOutboundArgumentNames() {
        List<AdapterArg> outboundArgumentNames = new ArrayList<AdapterArg>();
        outboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_ACCOUNT"), "ACCOUNT", new String[] { "ACCOUNT" }, new String[] { "" }, "", " onchange='javascript:getAccTPs(this.options[this.selectedIndex].value);' "));
        outboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_TRADE_PARTNER_NM"), "TRADING_PARTNER_NAME", new String[] { "TRADING_PARTNER_NAME" }, new String[] { "" }, "", ""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_FILE_DIR"), "FILE_LOCATION", new String[] { "FILE_LOCATION" }, new String[] { "" }, "", ""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_FILE_NAME"), "FILENAME", new String[] { "FILENAME" }, new String[] { "" }, "", ""));
        // 'Use Zip/Compress' checkbox, compression type and the file name within the archive
        outboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_USE_ZIP_COMPRESS"), "ZIP_CB", new String[] { "ZIP" },
                new String[] { LocalizedText.getLocalizedString("ZIP"), LocalizedText.getLocalizedString("RAR") }, "", " onclick='enableDisableCompressionType();' "));
        outboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_COMPRESSION_TYPE"), "ZIP", new String[] { LocalizedText.getLocalizedString("ZIP"), LocalizedText.getLocalizedString("RAR") }, new String[] { "ZIP" }, new String[] { "" }, "", ""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_ZIP_FILE_NAME"), "FILE_NAME_WITHIN_ZIP", new String[] { "FILE_NAME_WITHIN_ZIP" }, new String[] { "" }, "", ""));
        return outboundArgumentNames;
    }

    /**
     * Checks form values and update the property map
     * 
     * @param props
     *            Property map of, page values, tool register properties and
     *            argument default values.
     * @param direction
     *            "IN" for the inbound page, otherwise outbound.
     * @param formKey
     *            String value of the form key.
     * @param formValue
     *            String value present for formKey in the form.
     * @param request
     *            the form request.
     * @return Property Map
     */
    @Override
    public Map<String, String> setPDCProperty(Map<String, String> props, String direction, String formKey, String formValue, HttpServletRequest request) {
        // If direction is IN request is from inbound GUI page.
        if (direction != null && "IN".equals(direction)) {
            // formValue is null when the checkbox is not checked
            if ("ZIP_CB".equals(formKey)) {

                // A checked compression box stores the type chosen in arg_ZIP, or "ZIP" if none
                // was sent. An empty ZIP value turns off all compression session variables in the
                // listing and default methods above. Unchecking also drops the decompression
                // directory.
                if (formValue != null)
                    props.put("ZIP", (request.getParameter("arg_ZIP") != null) ? request.getParameter("arg_ZIP") : "ZIP");
                else {
                    props.put("ZIP", "");
                    props.remove("DECOMPRESSION_DIRECTORY");
                }

            }

            else if ("SSH".equals(formKey)) {
                if (formValue != null)
                    props.put("SSH", "TRUE");
                else
                    props.put("SSH", "FALSE");
            }

            else if ("DELETE".equals(formKey)) {
                // a checked 'do not delete' box means DELETE is FALSE
                if (formValue != null)
                    props.put("DELETE", "FALSE");
                else
                    props.put("DELETE", "TRUE");
            }

            else if ("DECOMPRESSION_DIRECTORY_CB".equals(formKey)) {
                // second checkbox for decompressing to a different location;
                // when unchecked the directory is dropped
                if (formValue == null)
                    props.remove("DECOMPRESSION_DIRECTORY");
            }

        } else {
            // For outbound adapters
            if ("ZIP_CB".equals(formKey)) {

                // On outbound, unchecking compression also drops the name used inside the archive.
                if (formValue != null)
                    props.put("ZIP", (request.getParameter("arg_ZIP") != null) ? request.getParameter("arg_ZIP") : "ZIP");
                else {
                    props.put("ZIP", "");
                    props.remove("FILE_NAME_WITHIN_ZIP");
                }

            }

        }

        return props;
    }

}

/*
 * Holds one file's lowercased path and name, its last-modified time and an optional account root,
 * and copies that file from a cluster member into local storage. The write methods fetch the bytes
 * through each file EJB that SystemManager returns for the member. They write them under the path
 * relative to the account root when getRelativePath can derive one, and under the full path
 * otherwise, then apply the stored modification time to the copy. Any failure appends the path to
 * errorFileList, which the copy constructor and callers may share across instances, so one list
 * can gather every failed transfer.
 */
package com.norsalor.oam.synchronizer;

import com.hazelcast.cluster.Member;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.ejb.file.IFile;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Used to compare local files with remote files before a transfer can be made
 * 
 */
public class FileStats implements IFileStats,Serializable{
        private static final long serialVersionUID = 1L;
        /**
         * May be null, in which case failures are only logged; otherwise each failed write adds
         * this path to it.
         */
        List<String> errorFileList = null;
        String path;
        String name;
        long lastModified;
        /**
         * Kept in its given case, unlike path, because getRelativePath compares the two
         * case-insensitively. Null for instances built by the ArrayList constructors, and then no
         * relative path is ever derived.
         */
        String acctRoot;
        
       /**
        * Placeholder with empty path and name and time zero, holding only the error list.
        */
       public FileStats(ArrayList fileList){
            this.path = "";
            this.name = "";
            this.lastModified = 0;
            errorFileList = fileList;
        }
        
        /**
         * Copies the values but keeps the same error list reference, so failures recorded through
         * the copy land in the original's list.
         */
        public FileStats(FileStats fs){
            this.acctRoot = fs.acctRoot;
            this.path = fs.getPath().toLowerCase();
            this.name = fs.getName().toLowerCase();
            this.lastModified = fs.getLastModified();
            errorFileList = fs.getErrorFileList();
        }
        
        public FileStats(String _acctRoot, String filePath, String fileName, long fileDate,List<String> fileList){ 
            this.acctRoot = _acctRoot;
            this.path = filePath.toLowerCase();
            this.name = fileName.toLowerCase();
            this.lastModified = fileDate;
            errorFileList = fileList;
        }
        
        public FileStats(String filePath, String fileName, long fileDate, ArrayList fileList){ 
        	this(null, filePath, fileName, fileDate, fileList);
        }
        
        /**
         * Setters lowercase just as the constructors do, so path and name stay stored in lower
         * case.
         */
        public void setPath(String p){this.path = p.toLowerCase();}
        public void setName(String n){this.name = n.toLowerCase();}
        public void setLastModified(long l){this.lastModified = l;}
        public String getPath(){ return path;}
        public String getName(){ return name;}
        public long getLastModified(){ return lastModified;}
        
        public List<String> getErrorFileList(){
            return errorFileList;
        }
        
        public void writeTemplateToFile(Member remoteMember){
            String relativePath;
            try{
                // One fetch-and-write per EJB returned for the member; every pass writes the same
                // local file, so a later EJB's bytes replace an earlier one's.
                for(IFile ejb : SystemManager.getFileEJB(remoteMember)) {
                	byte []template = ejb.getFileAsBinary(path, -1);

                	// With acctRoot "/data/Accts/" and path "/data/accts/t.xml" the relative path
                	// is "t.xml"; when the path is outside the root, the full path is used
                	// instead.
                	if((relativePath = this.getRelativePath()) != null){
                		FileUtil.writeFile(template, relativePath, 1);
                		// Done after the write, so the copy ends with the stored lastModified
                		// rather than the time of writing.
                		FileUtil.setFileLastModified(relativePath, 1, lastModified);
                	}else{
                		FileUtil.writeFile(template, path, -1);
                        FileUtil.setFileLastModified(path, -1, lastModified);
                	}
                }
            }catch(Exception ex){
                if (errorFileList != null){
                    errorFileList.add(path);
                }
                Log.exception(this.getClass(), ex);
            }catch(Error er){
            	if (errorFileList != null){
                    errorFileList.add(path);
                }
                Log.error(this.getClass(), er.getMessage());
            }
        }
        
        
        
        /**
         * Same steps as writeTemplateToFile; only the Error branch differs, logging the whole
         * Error rather than its message.
         */
        public void writePluginToFile(Member member){            
            try{
                for(IFile ejb : SystemManager.getFileEJB(member)) {
                	byte []plugin = ejb.getFileAsBinary(path, -1);

                	String relPath;
                	if((relPath = this.getRelativePath()) != null) {
                		FileUtil.writeFile(plugin, relPath, 1);
                		FileUtil.setFileLastModified(relPath, 1, lastModified);
                	}else{
                		FileUtil.writeFile(plugin, path, -1);
                        FileUtil.setFileLastModified(path, -1, lastModified);
                	}
                }
            }catch(Exception ex){
                if (errorFileList != null){
                    errorFileList.add(path);
                }
                Log.exception(this.getClass(), ex);
            }catch(Error er){	
                if (errorFileList != null){
                    errorFileList.add(path);
                }
                Log.error(this.getClass(), er);
            }
            
        }
        
        /**
         * Deletes by full path; a failure is logged at debug level only and is not added to
         * errorFileList.
         */
        public void delete(){
        	try{
        		FileUtil.deleteFile(path);
        	}catch(Exception e){
        		Log.debug(this.getClass(), e.getMessage());
        	}
        }
        
        public String getRelativePath(){
        	String relPath = null;
        	
        	if(path != null && acctRoot != null && path.toLowerCase().startsWith(acctRoot.toLowerCase())) {
        		// A root ending in a separator is cut as is; otherwise one more character is
        		// skipped for the separator after it, so "/data/accts" and "/data/accts/" both
        		// give "t.xml".
        		if(acctRoot.endsWith("/") || acctRoot.endsWith("\\"))
        			relPath = path.substring(acctRoot.length());
        		else
        			relPath = path.substring(acctRoot.length()+1);
        	}
        	// Null when path or acctRoot is null or the path lies outside the root.
        	return relPath;
        }
        
        /**
         * Returns 1 when the other file is newer, -1 when it is older or equally old, and 0 for
         * any object that is not a FileStats, so an ascending sort puts newer files first.
         */
        public int compareTo(Object fs) {
        	int result = 0;
        	if(fs instanceof FileStats) {
        		FileStats fileStats = (FileStats)fs;
        		if(fileStats.getLastModified()>this.lastModified)
        			result = 1;
        		else
        			result = -1;
        	}
        	return result;
        }
        
        public String toString() {
        	// Name followed by a localized label and the last-modified time rendered as a Date.
        	return this.name+" ["+LocalizedText.getLocalizedString("FRG_LAST_MOD_")+new Date(this.lastModified)+"]";
        }
    }

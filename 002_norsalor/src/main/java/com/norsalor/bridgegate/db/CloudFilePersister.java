/*
 * Lists a user's files and folders under the server-wide FTP root and builds the relative paths
 * that listing, sizing and folder creation use. getFileListing joins the FTP root, an
 * account/start-directory prefix and a requested subdirectory. It scans that folder with Ant's
 * DirectoryScanner and turns each match into a CloudFileHistory record. The path helpers turn
 * backslashes into slashes and split or trim segments. isWithin normalizes paths and keeps every
 * resolved path under a base directory, so a path that climbs out of it with ".." yields an empty
 * list, 0 or an exception.
 */
package com.norsalor.bridgegate.db;

import com.google.common.base.Strings;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.cloud.CloudFileHistory;
import com.norsalor.util.log.Log;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.tools.ant.DirectoryScanner;

public class CloudFilePersister {
	
	public static List<CloudFileHistory> getFileListing(String defaultAccount, String startDirectory, String directory, ArrayList accounts, String searchParam) {
		
		// The scan starts at the FTP root itself when the start directory is empty or a lone
		// separator.
		boolean startAtRoot = Strings.isNullOrEmpty(startDirectory) || startDirectory.equals("/") || startDirectory.equals("\\") ;
		
		StringBuilder persistentBuilder = new StringBuilder();
		// The account prefix is added only when there is both an account and a start directory.
		// For example, account "acme" with start "in" or "/in" gives "acme/in".
		if(!Strings.isNullOrEmpty(defaultAccount) && !startAtRoot) {
			persistentBuilder.append(defaultAccount);
			if(!startDirectory.startsWith("/") && !startDirectory.startsWith("\\")) {
				persistentBuilder.append("/");
			}
			persistentBuilder.append(startDirectory);
		}
		String userBaseDirectory = persistentBuilder.toString();

		// For example, "acme/in" plus "x" gives "acme/in/x". With no prefix the result is just
		// "x".
		if(!Strings.isNullOrEmpty(directory)) {
			if(!Strings.isNullOrEmpty(persistentBuilder.toString())) {
				persistentBuilder.append("/");
			}
			persistentBuilder.append(directory);
		}

		StringBuilder directoryBuilder = new StringBuilder();
		
		directoryBuilder.append(BridgeGateController.getInstance().ftpUserRoot);
		if(!persistentBuilder.toString().startsWith("/")) {
			directoryBuilder.append("/");			
		}
		directoryBuilder.append(persistentBuilder);
		String completeDirectoryPath = directoryBuilder.toString();
		
		List<CloudFileHistory> list = new ArrayList<CloudFileHistory>();

		try {
			// After normalization, a directory such as "../../other" resolves outside
			// root/userBaseDirectory, so an empty list comes back.
			if(!isWithin(Paths.get(BridgeGateController.getInstance().ftpUserRoot, userBaseDirectory), Paths.get(completeDirectoryPath))) {
				return list;
			}
			String[] includes = {"*"};
			
	    	if(!Strings.isNullOrEmpty(searchParam)) {
	    		includes =  new String[]{"**/*" + searchParam.trim() + "*"};
			}
	    	 
		    DirectoryScanner recScan = new DirectoryScanner();
		     
		    recScan.setIncludes(includes);
		     
		    recScan.setBasedir(completeDirectoryPath);
		     
		    recScan.setCaseSensitive(false);
		     
		    // Anything inside a .ssh folder at any depth is left out of both browsing and search.
		    String[] excludes = {"**/.ssh/**"};
		    recScan.setExcludes(excludes);
		     
		    recScan.scan();

		    // Folders are listed only when browsing. A search returns files alone.
		    if(Strings.isNullOrEmpty(searchParam)) {
			    String[] dirs = recScan.getIncludedDirectories();


					for (int i = 0; i < dirs.length; i++) {
						boolean isAccessible = false;
						// At the root with no subdirectory, the caller sees only the top-level
						// folders named in accounts.
						if (startAtRoot && Strings.isNullOrEmpty(directory)) {
							if (accounts.contains(getTopDirectory(dirs[i]))) {
								isAccessible = true;
							}
						} else {
							isAccessible = true;
						}
						if(isAccessible) {
							CloudFileHistory cfh = new CloudFileHistory();
							// directory stays relative to the requested subdirectory, while
							// fullFileDirectory is relative to the FTP root.
							if (!Strings.isNullOrEmpty(directory)) {
								cfh.setDirectory(directory + "/" + dirs[i]);
							} else {
								cfh.setDirectory(dirs[i]);
							}
							if (!Strings.isNullOrEmpty(persistentBuilder.toString())) {
								cfh.setFullFileDirectory(persistentBuilder.toString() + "/" + dirs[i]);
							} else {
								cfh.setFullFileDirectory(dirs[i]);
							}
							cfh.setIsDirectory(true);
							list.add(cfh);
						}
					}
		    }
			String[] files = recScan.getIncludedFiles();
		    
			for (int i=0; i < files.length; i++) {
				// A search at the root with no subdirectory lists, as browsing does, top-level files
				// and files under the caller's accounts only.
				if (!Strings.isNullOrEmpty(searchParam) && startAtRoot && Strings.isNullOrEmpty(directory)
						&& !getTopDirectory(files[i]).equals(files[i]) && !accounts.contains(getTopDirectory(files[i]))) {
					continue;
				}
				CloudFileHistory newCFH = new CloudFileHistory();
				// For example, directory "x" and file "a\b.txt" give directory "x/a" and filename
				// "b.txt".
				newCFH.setDirectory(getDirectoryNameFromPath(directory, files[i]));
				newCFH.setFullFileDirectory(getDirectoryNameFromPath(persistentBuilder.toString(), files[i]));
				newCFH.setFilename(getFileNameFromPath(files[i]));
				File f = new File(completeDirectoryPath + "/" + files[i].replaceAll("\\\\", "/"));
				// Size and time are filled only for a file that still exists at read time. Its
				// last-modified time is stored as the create time.
				if(f.exists()) {
					newCFH.setSize(f.length());
					newCFH.setCreateTime(new Date(f.lastModified()));
				}
				list.add(newCFH);
	        }
		

		} catch (Exception e) {
			// On any failure the exception is logged and the records gathered so far are returned.
			Log.exception(CloudFilePersister.class, e);
		}
		return list;
	}
	
	/**
	 * Returns the folder part of filename, prefixed by directory when one is given. ("x",
	 * "a\b.txt") gives "x/a", ("x", "b.txt") gives "x", and (null, "b.txt") gives "". One trailing
	 * slash is trimmed.
	 */
	public static String getDirectoryNameFromPath(String directory, String filename) {
		StringBuilder localBuilder = new StringBuilder();
		
		String returnString;
		String path = filename.replaceAll("\\\\", "/");
		if(path.contains("/")) {
			 path = path.substring(0, path.lastIndexOf("/"));
				if (Strings.isNullOrEmpty(directory)) {
					returnString = localBuilder.append(path).toString();
				} else {
					returnString = localBuilder.append(directory).append("/").append(path).toString();
				}
		} else {
			if (Strings.isNullOrEmpty(directory)) {
				returnString = localBuilder.toString();
			} else {
				returnString = localBuilder.append(directory).toString();
			}
		}
		if(returnString.endsWith("/")) {
			return returnString.substring(0, returnString.length()-1);
		} else {
			return returnString;
		}
	}

	public static String getFileNameFromPath(String filename) {
		String path = filename.replaceAll("\\\\", "/");
		if(path.contains("/")) {
			return path.substring(path.lastIndexOf("/")+1);
		} else {
			return path;
		}
	}
	
	public static String getTopDirectory(String dir) {
		String topDirectory = dir.replaceAll("\\\\", "/");
		if(topDirectory.contains("/")) {
			return topDirectory.substring(0, topDirectory.indexOf("/"));
		}
		return topDirectory;
	}

	/**
	 * Returns "" when no FTP user has this name. Otherwise it returns the user's root with slashes
	 * only and one trailing slash dropped, so a root of "/" becomes "".
	 */
	public static String getUserRoot(String userName) {
		String path = "";
		User user = AdminPersister.getInstance().getFTPUser(userName);
		if(user != null) {
			String localRoot = getUserRoot(user);
			path = localRoot;
			path = path.replaceAll("\\\\", "/");
			path =  path.endsWith("/")?path.substring(0, path.length()-1):path;
		}
		return path;
	}
	
	/**
	 * Returns 0 for a path outside the FTP root, for a missing file and for any exception, so 0
	 * does not tell these apart from an empty file.
	 */
	public static long getFileSize(String filePath, String fileName) {
		try {
			File f = new File(BridgeGateController.getInstance().ftpUserRoot + "/" + filePath + "/" + fileName);
			if(!isWithin(Paths.get(BridgeGateController.getInstance().ftpUserRoot), f.toPath())) return 0;
			if(!f.exists()) return 0;
			return f.length();
		}catch (Exception ex) {
			return 0;
		}
	}

	public static Path createFolder(String name,String path,User sessionUser) throws Exception {
		String userRoot=CloudFilePersister.getUserRootIncludingCurrentDirectory(CloudFilePersister.getUserRoot(sessionUser),path);
		
		// The target is the FTP root, then the user's root joined with the current path, then the
		// new name. Files.createDirectory fails if the folder already exists or its parent is
		// missing.
		Path target = Paths.get(BridgeGateController.getInstance().ftpUserRoot, userRoot, name);
		if(!isWithin(getLocalUserRoot(sessionUser), target)) {
			throw new IllegalArgumentException("Invalid folder path: " + name);
		}
		return Files.createDirectory(target);
	}

	/**
	 * Path.startsWith compares whole name segments, so "/root/ab" is not within "/root/a".
	 * Normalizing removes "." and ".." without touching the disk.
	 */
	private static boolean isWithin(Path base, Path target) {
		Path normalizedBase = base.toAbsolutePath().normalize();
		return target.toAbsolutePath().normalize().startsWith(normalizedBase);
	}
	
	/**
	 * Gives "/" when the start directory is empty, else "account/start" with one leading slash
	 * removed. For example, account "acme" with start "/in" gives "acme/in".
	 */
	public static String getUserRoot(User user) {
		return isEmptyPath(user.getFtpStartDirectoryWithGroupSetting()) ? "/" : (user.getDefaultAccount()
				+"/"+(user.getFtpStartDirectoryWithGroupSetting().startsWith("/")?user.getFtpStartDirectoryWithGroupSetting().substring(1):user.getFtpStartDirectoryWithGroupSetting()));
	}

	public static Path getLocalUserRoot(User user) {
		String root = getUserRoot(user);
		return Paths.get(BridgeGateController.getInstance().ftpUserRoot, root);
	}

	public static boolean isEmptyPath(String ftpStartDirectory) {
		return ftpStartDirectory == null || ftpStartDirectory.isEmpty() || ftpStartDirectory.equals("/")|| ftpStartDirectory.equals("\\");
	}

	public static Path getLocalPath(User user, String directory) {
		return new File(getLocalUserRoot(user).toFile(), directory).toPath();
	}

	/**
	 * 
	 * @param userRoot Returned from getUserRoot
	 */
	public static String getUserRootIncludingCurrentDirectory(String userRoot, String directory) {
		// For example, "acme/in" with "/sub/" gives "acme/in/sub/", and the next two lines trim it
		// to "acme/in/sub". A null directory gives "acme/in".
		String path = userRoot+"/"+ (directory != null?(directory.startsWith("/") ? directory.substring(1):directory):"");
		path = path.startsWith("/") ? path.substring(1) : path;
		path = path.endsWith("/") ? path.substring(0, path.length()-1) : path;
		return path;
	}

	/**
	 * Returns the first segment after an optional leading separator, so "\acme\in" gives "acme".
	 * Null or empty input, or a path with no first segment, gives null.
	 */
	public static String getAccountNameFromPath(String directory) {
		String accountName = null;
		if(!Strings.isNullOrEmpty(directory)) {
			String tmpDir = directory.replaceAll("\\\\", "/");
			if(tmpDir.startsWith("/")) {
				tmpDir = tmpDir.substring(1);
			}
			if(!Strings.isNullOrEmpty(tmpDir)) {
				String[] path = tmpDir.split("/");
				if(path != null && path.length > 0 && !Strings.isNullOrEmpty(path[0])) {
					accountName = path[0];
				}
			}
		}
		return accountName;
	}


}

/*
 * Runs one host command without waiting for it to finish. On Windows it adds a shell prefix, it
 * logs the final command line, and it appends the child's standard output to a log file under the
 * root prefix. Commands that mention FTP or AS2 first get a pkill log file created. When the
 * command mentions stopBG or restartBG, the JVM exits right after launching it.
 */
package com.norsalor.util;

import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;

public class ProcessUtil {

	public static void runSystemCommand(String command) {

		// A null or empty command is only logged and is never run.
		if (command == null || command.length() <= 0 ) {

			Log.println(ProcessUtil.class, LocalizedText.getLocalizedString("FRG_RUN_LOCAL_COMMAND_") + command);
			return;
		}

		try {

			String osArch = System.getProperty("os.arch");
			String osName = System.getProperty("os.name");

			String cmd = "";

			// If either system property is missing, nothing is launched, and nothing is logged
			// about that.
			if (osArch != null && osName != null) {

				// Shell wrapping is chosen on x86 and on any Windows; other hosts run the command
				// as given.
				if (osArch.equals( "x86" ) || osName.indexOf( "Windows" ) > -1) {

					// for windows 95
					//
					if (osName.equals( "Windows 95" )) {

						// Windows 95 is checked before the general Windows match, because its name
						// also contains Windows.
						cmd = "command.com /C " + command;
					} else if (osName.indexOf( "Windows" ) > -1) {

						cmd = "cmd.exe /C " + command;
					} else {

						cmd = "" + command;
					}
				} else {

					cmd = "" + command;
				}
				
				// These substring matches are case-sensitive, so ftp in lower case does not
				// trigger the pkill log setup.
				if (command != null && (command.contains("FTP") || command.contains("AS2")) ) {
				    try {
				        Path pkillPath = Paths.get(FileUtil.prefixFile("logs/pkill.log", FileUtil.PREFIX_ROOT));
				        File logFile = pkillPath.toFile();
				        File dir = logFile.getParentFile();
				        if (dir != null && !dir.exists()) {
				        	dir.mkdirs();
				        }
				        if(!logFile.exists()){
				            logFile.createNewFile();
				        }
				        try {
				            // Setting POSIX permissions throws on file systems without POSIX
				            // support, such as on Windows; the failure is printed and the command
				            // still runs.
				            Files.setPosixFilePermissions(pkillPath, PosixFilePermissions.fromString("rwxrwxrwx"));
				        } catch (Exception e) {
				            e.printStackTrace();
				        }
				    } catch (Exception e) {
				        e.printStackTrace();
				    }
				}

				Log.println(ProcessUtil.class, LocalizedText.getLocalizedString("FRG_RUN_LOCAL_COMMAND_") + cmd);
				
				Runtime rt = null;

				String path = FileUtil.prefixFile("/logs/runcommand.log", FileUtil.PREFIX_ROOT);
				File logFile = new File(path);
				File dir = logFile.getParentFile();

				rt = Runtime.getRuntime();

				// The command is split on whitespace with no quote handling, so cmd.exe /C echo a
				// b becomes five arguments; the child starts without being waited for, and its
				// stderr is not redirected.
				try {
					if (dir != null && !dir.exists()) {
						dir.mkdirs();
					}
					
					if (!logFile.exists())
						logFile.createNewFile();
					
						try {
					        Files.setPosixFilePermissions(Paths.get(path), PosixFilePermissions.fromString("rwxrwxrwx"));
					    } catch (Exception e) {
					        e.printStackTrace();
					    }
					
					// The command's output is appended to the log file here, since no shell would
					// parse a ">>" redirect unless cmd starts with cmd.exe or command.com.
					new ProcessBuilder(cmd.trim().split("[ \t\n\r\f]+")).redirectOutput(ProcessBuilder.Redirect.appendTo(logFile)).start();
					
				} catch (Exception ex) {					
					// If preparing the log or starting the process fails, this falls back to
					// Runtime.exec with the unsplit string, and that run writes nothing to the log
					// file.
					rt.exec(cmd);
				}
				if (command != null && (command.contains("stopBG") || command.contains("restartBG"))) {
					// Exits the JVM with status 0 right after starting the child and without
					// waiting for it, so a stop or restart command keeps running after this
					// process ends.
					rt.exit(0);
				}
			}

		} catch (Exception e) {

			// Exceptions from the fallback exec end up here and are logged rather than thrown to
			// the caller.
			Log.exception( ProcessUtil.class, e );
		}
	}

}

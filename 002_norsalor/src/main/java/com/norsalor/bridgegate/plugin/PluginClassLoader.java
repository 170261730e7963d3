/*
 * A ClassLoader with two uses: findClass defines classes straight from .class files on disk, and
 * getClassFilesInZip discovers plugin implementations in jars under the installation's lib
 * directory. findClass treats a name ending in .class as a file path read through loadClassData,
 * and hands any other name to the loader that loaded this class. Discovery lists each jar's
 * entries, instantiates those that implement Iplugin, and returns their names with localized
 * descriptions. When loading an entry fails, it appends the jar to the class path and tries once
 * more. main prints the discovery result.
 */
package com.norsalor.bridgegate.plugin;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.ClassPathAppender;
import com.norsalor.util.FileUtil;
import com.norsalor.util.ZipUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.DirectoryScanner;

public class PluginClassLoader extends ClassLoader {
    
    private static class ClassData {
        public final String name;
        public final byte[] data;
        
        public ClassData(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
        
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        System.out.println(LocalizedText.getLocalizedString("FRG_FND_CLASS_") + name);
        // The extension test ignores case, so a path ending in ".CLASS" also takes the file route.
        if (!name.toLowerCase().endsWith(".class")) {
            Log.debug(getClass(), LocalizedText.getLocalizedString("FRG_LOADING_ACTUAL_CLASS"));
            return getClass().getClassLoader().loadClass(name);
        }
        
        Log.debug(getClass(), LocalizedText.getLocalizedString("FRG_USING_PLUGIN_CLASS_LOADER_LOGIC"));
        ClassData data = loadClassData(name);
        if (data == null) {
            throw new ClassNotFoundException(name + LocalizedText.encodeKey("ERR_NOT_FOUND"));
        }
        try {
            // The name given to defineClass is the file's base name: "/plugins/MyPlugin.class"
            // gives "MyPlugin". An Exception thrown here is reported as ClassNotFoundException.
            return defineClass(data.name, data.data, 0, data.data.length);
        } catch (Exception e) {
        }
        throw new ClassNotFoundException(data.name + LocalizedText.encodeKey("ERR_NOT_FOUND"));
    }
    
    public List<FileProperties> getClassFilesInZip() throws IOException {
        
        List<FileProperties> list = new ArrayList<FileProperties>();
        
        DirectoryScanner recScan = new DirectoryScanner();
        String[] fileMaskList = { "bg_plugins*.jar", "" };
  
        recScan.setIncludes(fileMaskList);
        String libDir = FileUtil.makePathConsistant(BridgeGateController.getInstance()
                                        .getBridgeGateRootDir() + "/" + "lib");
        recScan.setBasedir(libDir);
        // Matching ignores case, so "BG_Plugins-core.jar" in the lib directory is included along
        // with "bg_plugins.jar".
        recScan.setCaseSensitive(false);
        recScan.scan();
        
        String[] files = recScan.getIncludedFiles();
        for (int i = 0; i < files.length; i++) {
            String zipPath = FileUtil.makePathConsistant(libDir + "/" + files[i]);
            try{
                // Each entry name returned by ZipUtil is used directly as the class name to load.
                for (String className : ZipUtil.getFilesInZip(zipPath)) {
                    FileProperties fp = new FileProperties();
                    try {
                        fp.setFileName(className);
                        Iplugin instance = null;
                        try {
                            Class<? extends Object> potentialPlugin = getClass().getClassLoader().loadClass(className);
                            // Only Iplugin types are instantiated. Other classes leave instance
                            // null and are not added to the result.
                            if (Iplugin.class.isAssignableFrom(potentialPlugin)) {
                                instance = (Iplugin) potentialPlugin.newInstance();
                            }
                        } catch (InstantiationException ie) {
                            /* Abstract or non-instantiable classes end up here */
                            continue;
                        }
                        catch (Throwable cnfe) {
                            /* Add the plugin jar to the class path and retry */
                            ClassPathAppender.addFile(FileUtil.makePathConsistant(libDir + "/" + files[i]));
                            try {
                                // The retry skips the Iplugin check, so a non-plugin class fails
                                // the cast here and is skipped by the continue below.
                                instance = (Iplugin) getClass().getClassLoader().loadClass(className).newInstance();                                
                            } catch (Throwable cnfe1) {
                                cnfe1.printStackTrace();
                                continue;                                
                            }                            
                        }
                        
                        if (instance != null) {
                            // Only a class that produced an instance is listed, with its
                            // description passed through expandCoreSubString.
                            fp.setDescription(LocalizedText.expandCoreSubString(instance.getPluginDescription()));
                            list.add(fp);
                        }
                    } catch (Exception ee) {
                        // A failure on one entry is printed and the loop moves on to the next
                        // entry.
                        ee.printStackTrace();
                    }
                }
            }catch(Exception ex) {
                // A failure reading one jar is printed and scanning continues with the next jar.
                ex.printStackTrace();
            }
                
        }//End for files
        return list;
    }

    /**
     * Returns null when the file is missing or any step fails. The class name is cut at the last
     * dot, which findClass's ".class" check guarantees exists. The buffer is sized from the file
     * length cast to int and filled by a single read call.
     */
    private ClassData loadClassData(String fileName) {
        try {
            
            Log.debug(getClass(), LocalizedText.getLocalizedString("FRG_LOADCLASSDATA_") + fileName);
            File file = new File(fileName);
            if (!file.exists()) {
                Log.debug(getClass(), fileName + LocalizedText.getLocalizedString("ERR_DOESNT_EXIST"));
                return null;
            }
            String className = file.getName().substring(0, file.getName().lastIndexOf("."));
            long fileLength = file.length();

            byte[] data = new byte[(int) fileLength];

            try (FileInputStream fis = new FileInputStream(fileName); BufferedInputStream bis = new BufferedInputStream(fis)) {
                bis.read(data, 0, (int) fileLength);
            }
            return new ClassData(className, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    
  public static void main(String[] args)
  {
      PluginClassLoader zu = new PluginClassLoader();
      try {
         System.out.println(zu.getClassFilesInZip());
      } catch (Exception e) {
          e.printStackTrace();
      }
  }
}

/*
 * Loads adapter classes in two ways: plain class names go to the loader that loaded this class,
 * while names ending in ".class" are treated as file paths whose bytes are read and defined here.
 * The name given to defineClass comes from a field that loadClassData sets, so each file must be
 * read before it is defined, and the instance carries that state between the two steps.
 * getClassFilesInZip scans the lib folder under the root directory for adapter jars. It loads each
 * entry name through the parent loader and, when that fails, appends the jar to the classpath and
 * tries once more.
 */
package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.ClassPathAppender;
import com.norsalor.util.ZipUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.tools.ant.DirectoryScanner;

public class AdapterClassLoader extends ClassLoader {
    /**
     * Set by loadClassData to the file name without its last extension, e.g. "/x/MyAdapter.class"
     * gives "MyAdapter". It holds only the latest file read and is the name findClass defines.
     */
    private String className = "";

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        // The suffix check ignores case, so "Foo.CLASS" is also read as a file path.
        if (!name.toLowerCase().endsWith(".class")) {
            Log.debug(this.getClass(), "Loading Class " + name);
            // plain class names are delegated to the loader of this class
            return this.getClass().getClassLoader().loadClass(name);

        } else {
            // a path to a .class file is read and defined directly
            Log.debug(this.getClass(), "Loading Class " + name);
            byte[] b = loadClassData(name);
            try {
                // The name defined is the file's base name taken from the field, not the path
                // passed in. An Exception while defining is rethrown as ClassNotFoundException
                // carrying a localized key.
                return defineClass(className, b, 0, b.length);
            } catch (Exception e) {
                throw new ClassNotFoundException(className + LocalizedText.encodeKey("ERR_NOT_FOUND"));
            }
        }
    }

    public ArrayList getClassFilesInZip() throws IOException {

        ArrayList list = new ArrayList();
        DirectoryScanner recScan = new DirectoryScanner();
        // Matches jar names that start with bg_adapters; the scan below ignores case.
        String[] fileMaskList = { "bg_adapters" + "*.jar", "" };
        recScan.setIncludes(fileMaskList);
        recScan.setBasedir(BridgeGateController.getInstance().getBridgeGateRootDir() + "/lib");
        recScan.setCaseSensitive(false);
        recScan.scan();

        String[] files = recScan.getIncludedFiles();

        for (int i = 0; i < files.length; i++) {
            // Each entry name returned for the jar is used directly as a class name to load.
            Iterator itr = ZipUtil.getFilesInZip(BridgeGateController.getInstance().getBridgeGateRootDir() + "/lib/" + files[i])
                    .iterator();
            while (itr.hasNext()) {
                FileProperties fp = new FileProperties();
                try {
                    String className = (String) itr.next();
                    fp.setFileName(className);
                    AdapterBase instance = null;
                    try {
                        // The first attempt uses the parent loader unchanged. An
                        // InstantiationException ends the attempt without a retry, while any other
                        // Throwable, such as a missing class, leads to the classpath retry.
                        instance = (AdapterBase) getClass().getClassLoader().loadClass(className).newInstance();
                    } catch (InstantiationException ie) {
                    } catch (Throwable cnfe) {
                        // test if we can add the file manually to the classpath by
                        // using a classloader
                        ClassPathAppender.addFile(
                                BridgeGateController.getInstance().getBridgeGateRootDir() + "/lib/" + files[i]);
                        // try to instantiate again
                        try {
                            // Runs after the jar has been appended to the classpath; a second
                            // failure is only printed.
                            instance = (AdapterBase) getClass().getClassLoader().loadClass(className).newInstance();
                        } catch (Throwable cnfe1) {
                            cnfe1.printStackTrace();
                        }
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }

        return list;
    }

    private byte[] loadClassData(String name) {
        try {
            Log.debug(this.getClass(), LocalizedText.getLocalizedString("FRG_LOADCLASSDATA_") + name);
            File file = new File(name);
            if (!file.exists()) {
                Log.debug(this.getClass(), name + LocalizedText.getLocalizedString("ERR_DOESNT_EXIST"));
                return null;
            }
            // Takes the text before the last dot of the file name, so "Foo.class" yields "Foo".
            className = file.getName().substring(0, file.getName().lastIndexOf("."));
            long len = file.length();
            // The whole file is read into one array, sized by casting its length to int.
            byte raw[] = new byte[(int) len];
            try (FileInputStream fis = new FileInputStream(name);
                    BufferedInputStream bis = new BufferedInputStream(fis);) {
                bis.read(raw, 0, (int) len);
            }
            return raw;
        } catch (Exception e) {
            // Any failure, like a missing file above, prints or logs and returns null instead of
            // throwing.
            e.printStackTrace();
            return null;
        }
    }

    /*** FOR TEST PURPOSES *** */
    public static void main(String[] args) {
        AdapterClassLoader loader = new AdapterClassLoader();
        try {
            System.out.println(loader.getClassFilesInZip());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.norsalor.bridgegate.util;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import com.norsalor.util.log.Log;

/**
 * Adds a jar or directory to the class path of the loader that loaded the server classes (or of a
 * given loader), so classes in it can be loaded by name afterwards. This needs that loader to be a URLClassLoader
 * whose addURL may be called (as in the server's launcher); otherwise the file is not added and
 * a warning is logged.
 */
public final class ClassPathAppender {

    private ClassPathAppender() {
    }

    public static void addFile(String path) {
        addFile(path, ClassPathAppender.class.getClassLoader());
    }

    /** Adds the jar or directory to the class path of the given loader. */
    public static void addFile(String path, ClassLoader loader) {
        File file = new File(path);
        if (!file.exists()) {
            Log.warn(ClassPathAppender.class, "Cannot add to the class path, no such file: " + path);
            return;
        }
        if (!(loader instanceof URLClassLoader)) {
            Log.warn(ClassPathAppender.class, "Cannot add " + path + " to the class path of " + loader);
            return;
        }
        try {
            URL url = file.toURI().toURL();
            for (URL u : ((URLClassLoader) loader).getURLs()) {
                if (u.equals(url)) {
                    return;
                }
            }
            Method addURL = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
            addURL.setAccessible(true);
            addURL.invoke(loader, url);
        } catch (Exception | LinkageError e) {
            Log.warn(ClassPathAppender.class, "Cannot add " + path + " to the class path: " + e);
        }
    }
}

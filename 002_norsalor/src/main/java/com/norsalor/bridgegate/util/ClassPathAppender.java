package com.norsalor.bridgegate.util;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;

import net.bytebuddy.agent.ByteBuddyAgent;

import com.norsalor.util.log.Log;

/**
 * Adds a jar or directory to the class path of the loader that loaded the server classes (or of a
 * given loader), so classes in it can be loaded by name afterwards. A URLClassLoader (as Tomcat's)
 * gets it through addURL; the application class loader of Java 9 and later gets a jar through the
 * instrumentation of a self-attached agent. Otherwise the file is not added and a warning is logged.
 */
public final class ClassPathAppender {

    private static final Set<String> appended = ConcurrentHashMap.newKeySet();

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
        if (loader == ClassLoader.getSystemClassLoader() && !(loader instanceof URLClassLoader) && file.isFile()) {
            try {
                if (!appended.contains(file.getCanonicalPath())) {
                    ByteBuddyAgent.install().appendToSystemClassLoaderSearch(new JarFile(file));
                    appended.add(file.getCanonicalPath());
                }
            } catch (Exception | LinkageError e) {
                Log.warn(ClassPathAppender.class, "Cannot add " + path + " to the class path: " + e);
            }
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

/*
 * Gives SSL adapter screens a cached list of private-key aliases fetched from the server. Aliases
 * are cached per logged-in user name, and getPrivateKeyAliases wraps the lookup in a Callable so
 * that the caller decides when it runs.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Ordering;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public abstract class SSLAdapterBase  extends AdapterBase {

    /**
     * Keyed by login user name. An entry expires 5 minutes after it was last read, and the next
     * read then asks the server again.
     */
    protected LoadingCache<String, List<String>> privateKeyAliasCache = CacheBuilder.newBuilder().expireAfterAccess(5,
            TimeUnit.MINUTES).build(new CacheLoader<String, List<String>>() {

        public List<String> load(String loggedInUserName) throws Exception {
            List<String> privateKeyAliasList = new ArrayList<String>();
            if (loggedInUserName != null) {
                GUIServletConnection connection = new GUIServletConnection();
                try {
                    // Sends "_PK_ALIAS" with an empty argument list.
                    ArrayList results = connection.sendRequest("_PK_ALIAS", new ArrayList());
                    // The reply is used only if it has more than one entry and the first is the
                    // marker "_X0". The marker is dropped and the rest sorted, so [_X0, b, a]
                    // becomes [a, b].
                    if (results.size() > 1 && "_X0".equals(results.get(0)))
                        privateKeyAliasList = Ordering.natural().sortedCopy(results.subList(1, results.size()));
                } catch (Exception e) {
                    // After a failure the stack trace is printed and the empty list is returned.
                    // The cache keeps that empty list for this user until the entry expires.
                    e.printStackTrace();
                }
            }
            return privateKeyAliasList;
        }
    });

    /**
     * Nothing runs until call(). In offline mode call() returns a new empty list without touching
     * the cache or the server. Otherwise it reads the cache for the last login user name, which
     * loads from the server on a miss.
     */
    protected Callable<List<String>> getPrivateKeyAliases() {
        return new Callable<List<String>>() {
            public List<String> call() throws Exception {
                if (ClientController.isOffLineMode()) {
                    return new ArrayList<String>();
                } else {
                    return privateKeyAliasCache.get(Session.getLastLoginUserName());
                }
            }
        };
    }

}

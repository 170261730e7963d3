/*
 * Looks up EDI data (messages, code lists, special record-mapping conditions and segment names)
 * through the repository accessor that the EDI factory returns for a release. Three of the lookups
 * are keyed by release, and all three follow one pattern. Each asks for that release's own
 * repository. If that throws a RepositoryException, it retries once with release "5010", but only
 * when the two version checks class the release as 5010 or newer. Segment names always come from
 * the "5010" repository and are cached in a static field behind a synchronized getter.
 */
package com.norsalor.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.importUtils.dr.edi.CodeListEntry;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIDocRepAccessor;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EDIUtils {
    /**
     * Cache filled by getSegmentNames; it stays null until a repository has returned names, and it
     * is read and written only inside that synchronized method.
     */
    private static HashMap<String, String> segmentNames = null;

    /**
     * Returns true only for a non-null version. Any version beginning "5010" also begins "50", so
     * the result equals isNewerThan5010related for every input. Example: "5010A" passes the first
     * test, "6020" the second, and "4010" neither.
     */
    public static boolean isSupport5010AndNewer(final String version) {
        boolean retVal = false;
        if (version != null) {
            if (version.startsWith("5010")) {
                retVal = true;
            } else if (isNewerThan5010related(version)) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * A non-null version counts as newer unless it begins with "40", "30", "20" or "10". So
     * "50..." and other prefixes such as "60" or "70" return true, while null returns false.
     */
    public static boolean isNewerThan5010related(final String version) {
        if (version != null) {
            if (version.startsWith("50")) {
                return true;
            }
            return !version.startsWith("40") && !version.startsWith("30") && !version.startsWith("20") && !version.startsWith("10");
        }
        return false;
    }

    public static List<EDIMessage> getEDIMessages(String releaseUID) throws RepositoryException {
        // Stays empty if the factory returns no repository for the release.
        List<EDIMessage> messages = Lists.newArrayList();
        try {
            IDocRepFactory df = DocRepFactory.getEdiFactory();
            EDIDocRepAccessor dr = null;
            try {
                dr = (EDIDocRepAccessor) df.getDocRepository(releaseUID);
                if (dr != null) {
                    messages = dr.getMessages(releaseUID);
                }
            } catch (RepositoryException ex) {
                // For a release older than 5010, such as "4010", the first failure is dropped and
                // the empty list is returned. For a newer one, such as "6020", the lookup is
                // repeated against "5010", and that id is also what is passed to getMessages.
                if (EDIUtils.isSupport5010AndNewer(releaseUID)) {
                    releaseUID = "5010";
                    dr = (EDIDocRepAccessor) df.getDocRepository(releaseUID);
                    if (dr != null) {
                        messages = dr.getMessages(releaseUID);
                    }
                }
            }
        } catch (RepositoryException ex) {
            ex.printStackTrace();
            throw ex;
        }
        return messages;
    }

    public static synchronized HashMap<String, String> getSegmentNames() throws RepositoryException {
        if (EDIUtils.segmentNames == null) {
            // The field is set only once a repository supplies the names, so if the lookup throws
            // or returns no repository, the next call tries again.
            try {
                IDocRepFactory df = DocRepFactory.getEdiFactory();
                final EDIDocRepAccessor dr = (EDIDocRepAccessor) df.getDocRepository("5010");
                if (dr != null) {
                    EDIUtils.segmentNames = dr.getSegmentNames();
                }
            } catch (RepositoryException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
        // Callers get the cached map itself, so changes they make are seen by later callers. When
        // no repository was found, each call returns a new empty map and nothing is cached.
        return EDIUtils.segmentNames != null ? EDIUtils.segmentNames : new HashMap<String, String>();
    }

    public static List<CodeListEntry> getCodeList(final String dataElementID, String releaseUID, final String txnSetId, final Field field) throws RepositoryException {
        List<CodeListEntry> codeListEntries = Lists.newArrayList();
        try {
            IDocRepFactory df = DocRepFactory.getEdiFactory();
            EDIDocRepAccessor dr = null;
            try {
                dr = (EDIDocRepAccessor) df.getDocRepository(releaseUID);
                if (dr != null) {
                    codeListEntries = dr.getCodeList(dataElementID, releaseUID, txnSetId, field);
                }
            } catch (RepositoryException ex) {
                // Same fallback as getEDIMessages: older releases return the empty list, while
                // newer ones query "5010" and pass "5010" on as the release id.
                if (EDIUtils.isSupport5010AndNewer(releaseUID)) {
                    releaseUID = "5010";
                    dr = (EDIDocRepAccessor) df.getDocRepository(releaseUID);
                    if (dr != null) {
                        codeListEntries = dr.getCodeList(dataElementID, releaseUID, txnSetId, field);
                    }
                }
            }
        } catch (RepositoryException ex) {
            ex.printStackTrace();
            throw ex;
        }
        return codeListEntries;
    }

    public static Map<String, Map<String, String>> getSpecialRecMapConds(String releaseUID, final String txnSetId, final String loopId, final String segId, final String segNm, final String posNo) throws RepositoryException {
        Map<String, Map<String, String>> specialRecMapConds = Maps.newHashMap();
        try {
            IDocRepFactory df = DocRepFactory.getEdiFactory();
            EDIDocRepAccessor dr = null;
            try {
                dr = (EDIDocRepAccessor) df.getDocRepository(releaseUID);
                if (dr != null) {
                    specialRecMapConds = dr.getSpecialRecMapConds(releaseUID, txnSetId, loopId, segId, segNm, posNo);
                }
            } catch (RepositoryException ex) {
                // Same fallback rule as the other lookups, so an older release yields an empty map
                // instead of an exception.
                if (EDIUtils.isSupport5010AndNewer(releaseUID)) {
                    releaseUID = "5010";
                    dr = (EDIDocRepAccessor) df.getDocRepository(releaseUID);
                    if (dr != null) {
                        specialRecMapConds = dr.getSpecialRecMapConds(releaseUID, txnSetId, loopId, segId, segNm, posNo);
                    }
                }
            }
        } catch (RepositoryException ex) {
            ex.printStackTrace();
            throw ex;
        }
        return specialRecMapConds;
    }
}

/*
 * Substitution is a Condition that also carries a replacement value, a sequence order and a
 * whole-field flag, all read from a string attribute map. The constructor keeps the map and, when
 * it is non-null, runs setAttribs, which reads its own keys and then passes the map to Condition's
 * setAttribs. toString builds a one-line display with localized labels, and equality and hashing
 * depend only on the stored attribute map.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public class Substitution extends Condition {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as given; the setters below do not write into it, so values changed through them do not
     * change equals or hashCode.
     */
    private HashMap<String, String> attributeMap = null;
    private String replacementValue = null;
    private int seqOrder;
    /**
     * Stays true when the map has no REPLACE_ENTIRE_FLD key.
     */
    private boolean replaceEntireField = true;

    public Substitution(HashMap<String, String> attribMap) {
        super();
        attributeMap = attribMap;
        if (attributeMap != null) {
            setAttribs(attributeMap);
        }
    }

    @Override
    public String toString() {
        String rectype = this.getRecordType() != null ? this.getRecordType() : "";
        String mapName = this.getMapName() != null ? this.getMapName() : "";
        String compVal = this.getCompareValue() != null ? this.getCompareValue() : "";
        String replVal = this.getReplacementValue() != null ? this.getReplacementValue() : "";
        String seqOrder = String.valueOf(this.getSeqOrder());
        String replEntireFld = String.valueOf(this.isReplaceEntireField()).toUpperCase();

        // If localization throws, the raw record type and map name are shown instead.
        try {
            rectype = LocalizedText.getLocalizedString(rectype, Locale.getDefault(), false);
            mapName = LocalizedText.getLocalizedString(mapName, Locale.getDefault(), false);
        } catch (Exception ex) {

        }

        return "[" + rectype + "]" + "/" + "[" + mapName + "]" + "   " + "[" + "SequenceOrder=" + seqOrder + "]" + "   " + "[" + "Replace Entire Field=" + replEntireFld + "]" + "   " + "[" + LocalizedText.getLocalizedString("FRG_VALUE_") + compVal + "/" + LocalizedText.getLocalizedString("FRG_REPLACE_WITH_") + replVal + "]";
    }

    @Override
    public void setAttribs(HashMap<String, String> attribMap) {

        // A failure such as an undecodable PARENT value skips the remaining keys here, but
        // super.setAttribs still runs; REPLACE_ENTIRE_FLD is true only for "true" in any case, and
        // SEQ_ORDER is applied only when TextUtil judges it integral, otherwise seqOrder keeps its
        // previous value, 0 by default.
        try {
            replacementValue = attribMap.get("REPLACEMENT");
            if (attribMap.get("PARENT") != null) {
                setParentString(URLDecoder.decode(attribMap.get("PARENT"), "UTF-8"));
            }
            if (attribMap.get("REPLACE_ENTIRE_FLD") != null) {
                setReplaceEntireField(Boolean.parseBoolean(attribMap.get("REPLACE_ENTIRE_FLD")));
            }
            if (attribMap.get("SEQ_ORDER") != null && TextUtil.isIntegralNumeric(attribMap.get("SEQ_ORDER"))) {
                setSeqOrder(Integer.parseInt(attribMap.get("SEQ_ORDER")));
            }
        } catch (Exception ex) {

        }
        super.setAttribs(attribMap);
    }

    public void setAttributeMap(HashMap<String, String> attribMap) {
        attributeMap = attribMap;
    }

    /**
     * Lazily stores an empty map, so callers can add to the result and the object keeps those
     * entries.
     */
    @Override
    public HashMap<String, String> getAttributeMap() {
        if (attributeMap == null) {
            attributeMap = new HashMap<>();
        }
        return attributeMap;
    }

    public String getReplacementValue() {
        return replacementValue;
    }

    public void setReplacementValue(String replacementValue) {
        this.replacementValue = replacementValue;
    }

    public int getSeqOrder() {
        return seqOrder;
    }

    public void setSeqOrder(int seqOrder) {
        this.seqOrder = seqOrder;
    }

    public boolean isReplaceEntireField() {
        return replaceEntireField;
    }

    public void setReplaceEntireField(boolean replaceEntireField) {
        this.replaceEntireField = replaceEntireField;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Substitution that = (Substitution) o;
        // Two substitutions built from equal maps compare equal even if their replacement values
        // were later changed through the setters.
        return Objects.equals(attributeMap, that.attributeMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(attributeMap);
    }
}

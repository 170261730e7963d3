package com.norsalor.charset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named custom character mapping between a source and a target charset: each detail says which
 * bytes in the source charset become which bytes in the target one.
 */
public class CustomCharMapping implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String srcCharset;
    private String destCharset;
    /**
     * Order is kept. In a coder, a later detail for the same source replaces an earlier one.
     */
    private final List<MappingDetail> details = new ArrayList<MappingDetail>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSrcCharset() {
        return srcCharset;
    }

    public void setSrcCharset(String srcCharset) {
        this.srcCharset = srcCharset;
    }

    public String getDestCharset() {
        return destCharset;
    }

    public void setDestCharset(String destCharset) {
        this.destCharset = destCharset;
    }

    public MappingDetail[] getDetails() {
        // Returns a new array, so changing it leaves the mapping as it is. The details in it are
        // the same objects.
        return details.toArray(new MappingDetail[0]);
    }

    public void addDetail(byte[] srcBytes, byte[] destBytes) {
        details.add(new MappingDetail(srcBytes, destBytes));
    }

    /** Adds the details of the other mapping (none for null). */
    public void addDetails(CustomCharMapping other) {
        if (other != null) {
            // The other mapping's details are shared, not copied, and go after this mapping's own.
            // Duplicates are kept.
            details.addAll(other.details);
        }
    }

    public void clearMappings() {
        details.clear();
    }
}

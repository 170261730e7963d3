/*
 * Wraps one group of III segments, starting with an empty list that callers fill through getIIIs.
 */
package com.norsalor.edi.e271v5010.seg;

import com.norsalor.edi.EDISegment;

import java.util.ArrayList;
import java.util.List;

public class EligibilityAdditionalInformation {
    private List<EDISegment> IIIs = new ArrayList<EDISegment>();

    public List<EDISegment> getIIIs() {
        return IIIs;
    }

    public void setIIIs(List<EDISegment> IIIs) {
        this.IIIs = IIIs;
    }
}

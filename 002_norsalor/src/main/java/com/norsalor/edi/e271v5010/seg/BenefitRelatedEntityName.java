/*
 * Groups the segments that name one entity tied to an Eligibility: one NM1, N3, N4 and PRV each,
 * plus any number of PER segments in a list. All fields start non-null and getters return the
 * stored objects, so callers fill PERs by adding to the list they get back.
 */
package com.norsalor.edi.e271v5010.seg;

import com.norsalor.edi.EDISegment;

import java.util.ArrayList;
import java.util.List;

public class BenefitRelatedEntityName {
    private EDISegment NM1 = new EDISegment();
    private EDISegment N3 = new EDISegment();
    private EDISegment N4 = new EDISegment();
    private List<EDISegment> PERs = new ArrayList<>();
    private EDISegment PRV = new EDISegment();

    public EDISegment getNM1() {
        return NM1;
    }

    public void setNM1(EDISegment NM1) {
        this.NM1 = NM1;
    }

    public EDISegment getN3() {
        return N3;
    }

    public void setN3(EDISegment n3) {
        N3 = n3;
    }

    public EDISegment getN4() {
        return N4;
    }

    public void setN4(EDISegment n4) {
        N4 = n4;
    }

    public List<EDISegment> getPERs() {
        return PERs;
    }

    public void setPERs(List<EDISegment> PERs) {
        this.PERs = PERs;
    }

    public EDISegment getPRV() {
        return PRV;
    }

    public void setPRV(EDISegment PRV) {
        this.PRV = PRV;
    }
}

/*
 * Holds the segments for one receiver level of the tree: single HL, NM1, N3, N4 and PRV segments,
 * lists of REF and AAA segments, and the Subscriber objects nested under it. Receivers themselves
 * sit inside an InformationSource's informationReceivers list. Fields start non-null and getters
 * return the live objects, so subscribers are attached by adding to getSubscribers().
 */
package com.norsalor.edi.e271v5010.seg;

import com.norsalor.edi.EDISegment;

import java.util.ArrayList;
import java.util.List;

public class InformationReceiver {
    private EDISegment HL = new EDISegment();
    private EDISegment NM1 = new EDISegment();
    private List<EDISegment> REFs = new ArrayList<EDISegment>();
    private List<EDISegment> AAAs = new ArrayList<EDISegment>();
    private EDISegment N3 = new EDISegment();
    private EDISegment N4 = new EDISegment();
    private EDISegment PRV = new EDISegment();
    /**
     * Subscriber extends Beneficiary, so each entry carries its own eligibilities and its own
     * dependents list, giving two person levels below a receiver.
     */
    private List<Subscriber> subscribers = new ArrayList<Subscriber>();

    public EDISegment getHL() {
        return HL;
    }

    public void setHL(EDISegment HL) {
        this.HL = HL;
    }

    public EDISegment getNM1() {
        return NM1;
    }

    public void setNM1(EDISegment NM1) {
        this.NM1 = NM1;
    }

    public List<EDISegment> getREFs() {
        return REFs;
    }

    public void setREFs(List<EDISegment> REFs) {
        this.REFs = REFs;
    }

    public List<EDISegment> getAAAs() {
        return AAAs;
    }

    public void setAAAs(List<EDISegment> AAAs) {
        this.AAAs = AAAs;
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

    public EDISegment getPRV() {
        return PRV;
    }

    public void setPRV(EDISegment PRV) {
        this.PRV = PRV;
    }

    public List<Subscriber> getSubscribers() {
        return subscribers;
    }

    public void setSubscribers(List<Subscriber> subscribers) {
        this.subscribers = subscribers;
    }
}

/*
 * Holds the segments for one source level: an HL, an NM1, PER contacts and the InformationReceiver
 * objects nested beneath it. Each source is itself held in a Transaction's informationSources
 * list. Fields start non-null and getters return live lists, so a parser attaches children by
 * appending to them.
 */
package com.norsalor.edi.e271v5010.seg;

import com.norsalor.edi.EDISegment;

import java.util.ArrayList;
import java.util.List;

public class InformationSource {
    private EDISegment HL = new EDISegment();
    /**
     * AAA segments are kept in two lists, Loop2000A_AAAs and Loop2100A_AAAs; which one a segment
     * lands in depends only on the list the caller appends to.
     */
    private List<EDISegment> Loop2000A_AAAs = new ArrayList<EDISegment>();
    private EDISegment NM1 = new EDISegment();
    private List<EDISegment> PERs = new ArrayList<EDISegment>();
    private List<EDISegment> Loop2100A_AAAs = new ArrayList<EDISegment>();
    private List<InformationReceiver> informationReceivers = new ArrayList<InformationReceiver>();

    public EDISegment getHL() {
        return HL;
    }

    public void setHL(EDISegment HL) {
        this.HL = HL;
    }

    public List<EDISegment> getLoop2000A_AAAs() {
        return Loop2000A_AAAs;
    }

    public void setLoop2000A_AAAs(List<EDISegment> loop2000A_AAAs) {
        Loop2000A_AAAs = loop2000A_AAAs;
    }

    public EDISegment getNM1() {
        return NM1;
    }

    public void setNM1(EDISegment NM1) {
        this.NM1 = NM1;
    }

    public List<EDISegment> getPERs() {
        return PERs;
    }

    public void setPERs(List<EDISegment> PERs) {
        this.PERs = PERs;
    }

    public List<EDISegment> getLoop2100A_AAAs() {
        return Loop2100A_AAAs;
    }

    public void setLoop2100A_AAAs(List<EDISegment> loop2100A_AAAs) {
        Loop2100A_AAAs = loop2100A_AAAs;
    }

    public List<InformationReceiver> getInformationReceivers() {
        return informationReceivers;
    }

    public void setInformationReceivers(List<InformationReceiver> informationReceivers) {
        this.informationReceivers = informationReceivers;
    }
}

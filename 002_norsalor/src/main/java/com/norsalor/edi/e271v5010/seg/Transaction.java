/*
 * Holds one transaction set: the ST and BHT segments, the InformationSource objects under it, and
 * SE, and sits within the EDI271X279Segment transactions list. Every field starts non-null, and
 * sources are added by appending to the list getInformationSources returns; setInformationSources
 * replaces that list with the caller's reference.
 */
package com.norsalor.edi.e271v5010.seg;

import com.norsalor.edi.EDISegment;

import java.util.ArrayList;
import java.util.List;

public class Transaction {
    private EDISegment ST = new EDISegment();
    private EDISegment BHT = new EDISegment();
    private List<InformationSource> informationSources = new ArrayList<InformationSource>();

    private EDISegment SE = new EDISegment();

    public EDISegment getST() {
        return ST;
    }

    public void setST(EDISegment ST) {
        this.ST = ST;
    }

    public EDISegment getBHT() {
        return BHT;
    }

    public void setBHT(EDISegment BHT) {
        this.BHT = BHT;
    }

    public List<InformationSource> getInformationSources() {
        return informationSources;
    }

    public void setInformationSources(List<InformationSource> informationSources) {
        this.informationSources = informationSources;
    }

    public EDISegment getSE() {
        return SE;
    }

    public void setSE(EDISegment SE) {
        this.SE = SE;
    }
}

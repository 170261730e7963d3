/*
 * Holds one EB segment and everything grouped with it: repeatable HSD, REF, DTP, AAA and MSG
 * segments in lists, lists of EligibilityAdditionalInformation and BenefitRelatedEntityName
 * groups, and single LS and LE segments. Instances live in a Beneficiary's eligibilities list,
 * where sortEligibility can reorder them. Every field starts non-null and getters return the live
 * lists, so a parser appends children instead of calling setters. A setter swaps in the caller's
 * list, and later appends through the getter go into that list.
 */
package com.norsalor.edi.e271v5010.seg;

import com.norsalor.edi.EDISegment;

import java.util.ArrayList;
import java.util.List;

public class Eligibility {
    private EDISegment EB = new EDISegment();
    private List<EDISegment> HSDs = new ArrayList<>();
    private List<EDISegment> REFs = new ArrayList<EDISegment>();
    private List<EDISegment> DTPs = new ArrayList<EDISegment>();
    private List<EDISegment> AAAs = new ArrayList<EDISegment>();
    private List<EDISegment> MSGs = new ArrayList<>();
    /**
     * Each entry wraps its own list of III segments, so the additional information forms separate
     * groups rather than one flat list of segments.
     */
    private List<EligibilityAdditionalInformation> eligibilityAdditionalInformations = new ArrayList<EligibilityAdditionalInformation>();
    private EDISegment LS = new EDISegment();
    /**
     * Each entry is a full name group with its own NM1, address segments, PER list and PRV, kept
     * apart from the segment lists above.
     */
    private List<BenefitRelatedEntityName> benefitRelatedEntityNames = new ArrayList<BenefitRelatedEntityName>();
    private EDISegment LE = new EDISegment();

    public EDISegment getEB() {
        return EB;
    }

    public void setEB(EDISegment EB) {
        this.EB = EB;
    }

    public List<EDISegment> getHSDs() {
        return HSDs;
    }

    public void setHSDs(List<EDISegment> HSDs) {
        this.HSDs = HSDs;
    }

    public List<EDISegment> getREFs() {
        return REFs;
    }

    public void setREFs(List<EDISegment> REFs) {
        this.REFs = REFs;
    }

    public List<EDISegment> getDTPs() {
        return DTPs;
    }

    public void setDTPs(List<EDISegment> DTPs) {
        this.DTPs = DTPs;
    }

    public List<EDISegment> getAAAs() {
        return AAAs;
    }

    public void setAAAs(List<EDISegment> AAAs) {
        this.AAAs = AAAs;
    }

    public List<EDISegment> getMSGs() {
        return MSGs;
    }

    public void setMSGs(List<EDISegment> MSGs) {
        this.MSGs = MSGs;
    }

    public List<EligibilityAdditionalInformation> getEligibilityAdditionalInformations() {
        return eligibilityAdditionalInformations;
    }

    public void setEligibilityAdditionalInformations(List<EligibilityAdditionalInformation> eligibilityAdditionalInformations) {
        this.eligibilityAdditionalInformations = eligibilityAdditionalInformations;
    }

    public EDISegment getLS() {
        return LS;
    }

    public void setLS(EDISegment LS) {
        this.LS = LS;
    }

    public List<BenefitRelatedEntityName> getBenefitRelatedEntityNames() {
        return benefitRelatedEntityNames;
    }

    public void setBenefitRelatedEntityNames(List<BenefitRelatedEntityName> benefitRelatedEntityNames) {
        this.benefitRelatedEntityNames = benefitRelatedEntityNames;
    }

    public EDISegment getLE() {
        return LE;
    }

    public void setLE(EDISegment LE) {
        this.LE = LE;
    }
}

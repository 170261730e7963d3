/*
 * Holds the segments parsed for one person: single segments such as HL, NM1, DMG and INS in their
 * own fields, repeatable ones in lists, and the person's Eligibility entries in an ordered list.
 * Every field starts non-null, as a fresh EDISegment or an empty ArrayList. Getters return those
 * live objects rather than copies, so a parser can fill an instance by appending to the returned
 * lists, while setters just replace the stored reference.
 */
package com.norsalor.edi.e271v5010.seg;

import com.norsalor.edi.EDISegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Needed because sortEligibility passes a raw Comparator to Collections.sort over a typed list.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class Beneficiary {
    private EDISegment HL = new EDISegment();
    private List<EDISegment> TRNs = new ArrayList<>();
    private EDISegment NM1 = new EDISegment();
    private List<EDISegment> REFs = new ArrayList<>();
    private EDISegment N3 = new EDISegment();
    private EDISegment N4 = new EDISegment();
    private List<EDISegment> AAAs = new ArrayList<>();
    private EDISegment PRV = new EDISegment();
    private EDISegment DMG = new EDISegment();
    private EDISegment INS = new EDISegment();
    private EDISegment HI = new EDISegment();
    private List<EDISegment> DTPs = new ArrayList<>();
    private EDISegment MPI = new EDISegment();
    private List<Eligibility> eligibilities = new ArrayList<>();

    public EDISegment getHL() {
        return HL;
    }

    public void setHL(EDISegment HL) {
        this.HL = HL;
    }

    public List<EDISegment> getTRNs() {
        return TRNs;
    }

    public void setTRNs(List<EDISegment> TRNs) {
        this.TRNs = TRNs;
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

    public List<EDISegment> getAAAs() {
        return AAAs;
    }

    public void setAAAs(List<EDISegment> AAAs) {
        this.AAAs = AAAs;
    }

    public EDISegment getPRV() {
        return PRV;
    }

    public void setPRV(EDISegment PRV) {
        this.PRV = PRV;
    }

    public EDISegment getDMG() {
        return DMG;
    }

    public void setDMG(EDISegment DMG) {
        this.DMG = DMG;
    }

    public EDISegment getINS() {
        return INS;
    }

    public void setINS(EDISegment INS) {
        this.INS = INS;
    }

    public List<EDISegment> getDTPs() {
        return DTPs;
    }

    public void setDTPs(List<EDISegment> DTPs) {
        this.DTPs = DTPs;
    }

    public EDISegment getMPI() {
        return MPI;
    }

    public void setMPI(EDISegment MPI) {
        this.MPI = MPI;
    }

    public List<Eligibility> getEligibilities() {
        return eligibilities;
    }

    public void setEligibilities(List<Eligibility> eligibilities) {
        this.eligibilities = eligibilities;
    }

    public EDISegment getHI() {
        return HI;
    }

    public void setHI(EDISegment HI) {
        this.HI = HI;
    }

    // Sorts the eligibilities list currently held in place, so a list obtained earlier from
    // getEligibilities sees the new order. The sort is stable: if the comparator puts c before a
    // before b, then [a, b, c] becomes [c, a, b], and equal entries keep their order. Because the
    // parameter is raw, a comparator for another type compiles but fails with ClassCastException
    // once two entries are compared.
    public void sortEligibility(Comparator comparator){
        Collections.sort(eligibilities, comparator);
    }
}

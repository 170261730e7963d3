/*
 * Root of the parsed tree and a subtype of EDIParserSegment: ISA and GS segments open it, GE and
 * IEA close it, and the transactions list between them holds Transaction objects in order. Each
 * Transaction leads down through information sources, receivers and subscribers to eligibility
 * entries. Fields start non-null and getters return the live list, so transactions are added by
 * appending to getTransactions().
 */
package com.norsalor.edi.e271v5010.seg;

import com.norsalor.edi.EDIParserSegment;
import com.norsalor.edi.EDISegment;

import java.util.ArrayList;
import java.util.List;

public class EDI271X279Segment extends EDIParserSegment {
    private EDISegment ISA = new EDISegment();
    private EDISegment GS = new EDISegment();
    private List<Transaction> transactions = new ArrayList<Transaction>();
    private EDISegment GE = new EDISegment();
    private EDISegment IEA = new EDISegment();

    public EDISegment getISA() {
        return ISA;
    }

    public void setISA(EDISegment ISA) {
        this.ISA = ISA;
    }

    public EDISegment getGS() {
        return GS;
    }

    public void setGS(EDISegment GS) {
        this.GS = GS;
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<Transaction> transactions) {
        this.transactions = transactions;
    }

    public EDISegment getGE() {
        return GE;
    }

    public void setGE(EDISegment GE) {
        this.GE = GE;
    }

    public EDISegment getIEA() {
        return IEA;
    }

    public void setIEA(EDISegment IEA) {
        this.IEA = IEA;
    }
}

/*
 * Extends Beneficiary with a dependents list that has no setter, so dependents are added through
 * getDependents.
 */
package com.norsalor.edi.e271v5010.seg;

import java.util.ArrayList;
import java.util.List;

public class Subscriber extends Beneficiary {
    private List<Beneficiary> dependents = new ArrayList<>();

    public List<Beneficiary> getDependents() {
        return dependents;
    }
}

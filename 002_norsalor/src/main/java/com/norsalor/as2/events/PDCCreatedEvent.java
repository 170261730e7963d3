/*
 * Carries one string, predefined, as a serializable cluster event. Equality and hash code depend
 * only on that string, so two events built from equal strings, including two nulls, compare equal.
 */
package com.norsalor.as2.events;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class PDCCreatedEvent extends AS2ClusterEvent implements Serializable {

    private static final long serialVersionUID = 1L;
    public final String predefined;

    public PDCCreatedEvent(String predefined) {
        this.predefined = predefined;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("predefined", predefined)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so an instance of a subclass never equals this one.
        if (o == null || getClass() != o.getClass()) return false;
        PDCCreatedEvent that = (PDCCreatedEvent) o;
        return Objects.equals(predefined, that.predefined);
    }

    @Override
    public int hashCode() {

        return Objects.hash(predefined);
    }
}

/*
 * Records one error message with a text timestamp and an occurrence counter that starts at 1.
 * Equality, hashing and ordering look only at the detail text, so the timestamp and counter never
 * affect which errors match, and getDisplayString joins all three for display.
 */
package com.norsalor.bridgegate.clustering.as2;

import com.google.common.base.Objects;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.concurrent.atomic.AtomicLong;

public class AS2Error implements Serializable, Comparable<AS2Error> {
    private static final long serialVersionUID = 1L;
    private String detail;
    private String dateTime;
    /**
     * Starts at 1, so a newly built error already counts its own first occurrence;
     * getDisplayString reports this value.
     */
    private AtomicLong counter = new AtomicLong(1);

    public AS2Error() {
        this(null);
    }

    public AS2Error(String _detail) {
        this(_detail, null);
    }

    public AS2Error(String _detail, String _dateTime) {
        this.detail = _detail;

        try {
            if (_dateTime == null) {
                // With no timestamp given, the current local time is stored as the ISO-8601 text
                // from LocalDateTime.toString().
                _dateTime = "" + LocalDateTime.now();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        this.dateTime = _dateTime;
    }

    @Override
    public int compareTo(
            AS2Error	obj) {
        // Gives 0 when both details are equal and -1 otherwise, never a positive value; a null
        // detail on this side throws NullPointerException.
        int results = -1;

        if (this.getDetail().compareTo(obj.getDetail()) == 0) {
            results = 0;
        }

        return results;
    }
    
    @Override
    public boolean equals(
            Object		object) {
        boolean results = false;

        // Test to see if the objects are equal
        if (object instanceof AS2Error) {
            if (this.getDetail().equals(((AS2Error)object).getDetail())) {
                results = true;
            }
        }

        return results;
    }

    @Override
    public int hashCode(){
        return Objects.hashCode(this.getDetail());
    }

    public AtomicLong getCounter() {
        return this.counter;
    }

    public void setCounter(AtomicLong counter) {
        this.counter = counter;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDisplayString() {
        return this.detail + "   Occurred " + this.getCounter().get() + " times, last at:" + dateTime;
    }
}

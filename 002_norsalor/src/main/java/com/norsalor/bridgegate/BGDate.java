package com.norsalor.bridgegate;

import java.util.Date;
import java.util.TimeZone;

/**
 * Date subclass carrying timezone and pattern text alongside the instant; the constructors copy
 * only the millisecond value, so these fields start null.
 */
public class BGDate extends Date {
	public BGDate(long dt) {
		super(dt);
	}
	public BGDate(Date dt) {
		super(dt.getTime());
	}
	
	private String timeZone = null;
	
	private String outTimeZone = null;
	
	private String inPattern = null;
	
	private String origOutTZ = null;
	
	public String getTimeZone() {
		return timeZone;
	}
	
	public String getOutTimeZone() {
		if (outTimeZone == null) {
			return TimeZone.getDefault().getID();
		}else{
			return outTimeZone;
		}
	}
	
	public void setOutTimeZone(String tz) {
		outTimeZone = tz;
	}
	
	// sets the z informat to a Java standard format
	public void setTimeZone(String tz) {
		// Turns an offset like "2024-01-01T10:00+05:30" into "+0530" form by dropping the colon
		// after the last sign. If there is no '+', the last '-' is used, which may be a date
		// separator when no offset exists.
		int tzchar = tz.lastIndexOf("+");
		if (tzchar == -1){
			tzchar = tz.lastIndexOf("-");
		}
		int tzcol = tz.indexOf(':', tzchar);
		// Only rewrites when the sign is past index 0 and a colon follows it; a string with no
		// colon after the sign is stored unchanged.
		if (tzchar > 0 && tzcol > 0) {
			tz = tz.substring(0,tzcol) + tz.substring(tzcol +1);
		}
		timeZone = tz;
	}

	// Input pattern associated with this output date
	public String getInPattern() {
		return inPattern;
	}

	public void setInPattern(String inPattern) {
		this.inPattern = inPattern;
	}
	
	// Output timezone right after the input is read in
	public String getOrigOutTZ() {
		return origOutTZ;
	}
	public void setOrigOutTZ(String origOutTZ) {
		this.origOutTZ = origOutTZ;
	}
	
}

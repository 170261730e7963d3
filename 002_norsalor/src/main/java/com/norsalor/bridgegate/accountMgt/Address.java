/*
 * Holds a person's name, postal address, phone numbers and email as plain string fields, and
 * checks them in isValid, which records one error code per field key in a map that getErrors
 * exposes. Equality and hashing follow the id when one is set and object identity when it is null,
 * so the two agree in both states. copyInto moves the name, address, phone and email fields onto
 * another Address, and toString lists the fields after a localized label.
 */
package com.norsalor.bridgegate.accountMgt;

import com.norsalor.bridgegate.TextFormatter;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.Serializable;
import java.util.HashMap;

/*********************************************************************
 * This class represents an address.
**********************************************************************/
public class Address implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String firstName;
	private String middleName;
	private String lastName;
	private String addressLine1;
	private String addressLine2;
	private String addressLine3;
	private String city;
	private String stateProvince;
	private String zipPostalCode;
	private String country;
	private String dayPhone;
	private String dayPhoneExt;
	private String eveningPhone;
	private String eveningPhoneExt;
	private String faxPhone;
	private String email;
	
	/**
	 * Maps a field key to the error code for that field; a later failed check on the same key
	 * replaces the earlier code. Nothing in this class removes entries, so codes from an earlier
	 * isValid call stay here.
	 */
	private	HashMap<String, String>		errors		= new HashMap<String, String>();

	/**
	 * Leaves every field, including the id, null, so isValid on such an instance returns false
	 * with errors for the required fields.
	 */
	public Address() {
		this( null, null, null, null, null, null,
			  null, null, null, null, null, null,
			  null, null, null, null ) ;
	}

	/**
	 * Only the first and last names are set; the last name goes in the third position, so the
	 * middle name stays null.
	 */
	public Address( String inFirstName, String inLastName )	{
		this( inFirstName, null, inLastName, null, null, null,
			  null, null, null, null, null, null,
			  null, null, null, null ) ;
	}

	/**
	 * The id is never taken from the arguments and always starts null, so a new Address compares
	 * by identity until setId is called.
	 */
	public Address( String firstName, String middleName, String lastName,
				 String addressLine1, String addressLine2, String addressLine3,
				 String city, String stateProvince, String zipPostalCode, String country,
				 String dayPhone, String dayPhoneExt,
				 String eveningPhone, String eveningPhoneExt,
				 String faxPhone, String email ) {
				
		setFirstName(firstName);
		setMiddleName(middleName);
		setLastName(lastName);
		setAddressLine1(addressLine1);
		setCity(city);
		setStateProvince(stateProvince);
		setZipPostalCode(zipPostalCode);
		setCountry(country);
		setDayPhone(dayPhone);
		setDayPhoneExt(dayPhoneExt);
		setId(null);
		setAddressLine2(addressLine2);
		setAddressLine3(addressLine3);
		setEveningPhone(eveningPhone);
		setEveningPhoneExt(eveningPhoneExt);
		setFaxPhone(faxPhone);
		setEmail(email);
	}
	
	public String getId() {
		return this.id;
	}
		
	public void setId(String newId) {
		this.id = newId;
	}	
	
	
	/**
	 * Only null or zero length counts as blank; a string of spaces such as " " is not blank and
	 * passes every required-field check in isValid.
	 */
	private boolean blank(String s) {
        if ((s == null) || (s.length() < 1)) {
            return true;
        }
            return false ;
    }
    
	/**
	 * Scans every character without stopping early and uses Character.isLetter, so any Unicode
	 * letter counts: "555-1234" has none, while "555-1234 x12" does because of the x. The caller
	 * must pass a non-null string; isValid only calls it after blank returns false.
	 */
	private boolean containsLetter(String s) {
        boolean containsLetter = false;
        char[] chars = s.toCharArray();
        for (int i=0; i<chars.length; i++) {
            char ch = chars[i];
            if (Character.isLetter(ch)) {
                containsLetter = true;
            }
        }
        return containsLetter;
    }
	
	/**
	 * Copies the name, address, phone and email fields but not the id or the error map, so the
	 * target keeps its own id and therefore its own equality. A null target is ignored.
	 */
	public void copyInto( Address copy ) {
		if( copy == null )
			return;
		copy.setAddressLine1(addressLine1);
		copy.setAddressLine2(addressLine2);
		copy.setAddressLine3(addressLine3);
		copy.setCity(city);
		copy.setCountry(country);
		copy.setDayPhone(dayPhone);
		copy.setDayPhoneExt(dayPhoneExt);
		copy.setEmail(email);
		copy.setEveningPhone(eveningPhone);
		copy.setEveningPhoneExt(eveningPhoneExt);
		copy.setFaxPhone(faxPhone);
		copy.setFirstName(firstName);
		copy.setLastName(lastName);
		copy.setMiddleName(middleName);
		copy.setStateProvince(stateProvince);	
		copy.setZipPostalCode(zipPostalCode);
	}
	
	/**
	 * Since the hash switches from identity to the id's hash when setId is called, an Address
	 * should not have its id changed while it is a key in a HashMap or a member of a HashSet.
	 */
	@Override
	public int hashCode() {
		// Without an id, equality is identity, so the hash must be too
		String thisId = getId();
		return thisId == null ? System.identityHashCode(this) : thisId.hashCode();
	}
	@Override
	public boolean equals( Object o ) {
		if( o == null || !(o instanceof Address) )
			return false;
		
		String thisId = this.getId();
		
		// With no id only the same instance is equal; another Address that also has a null id is
		// not.
		if( thisId == null )
			return this == o;
			
		// An Address with an id never equals one whose id is null, since String.equals(null)
		// returns false.
		return thisId.equals(((Address)o).getId());
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public String getAddressLine3() {
		return addressLine3;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getDayPhone() {
		return dayPhone;
	}

	public String getDayPhoneExt() {
		return dayPhoneExt;
	}

	public String getEmail() {
		return email;
	}
	
	public String getEveningPhone() {
		return eveningPhone;
	}

	public String getEveningPhoneExt() {
		return eveningPhoneExt;
	}

	public String getFaxPhone() {
		return faxPhone;
	}

	public String getFirstName() {
		return firstName;
	}
	
	public String getLastName() {
		return lastName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getStateProvince() {
		return stateProvince;
	}
	
	public String getZipPostalCode() {
		return zipPostalCode;
	}
	
	/**
	 * Only the exact, case-sensitive code "US" counts as domestic; "us", "USA" or "CA" all return
	 * true.
	 */
	public boolean isForeign() {
		if (country.equals("US")) {
			return false;
		} else {
			return true ;
		}
	}
	
	private void setError(String key, String errorCode) {
		errors.put(key, errorCode);
	}
	
	/*****************************************************************************
	* Method to get errors for this Address.
	******************************************************************************/
	public HashMap<?, ?> getErrors() {
		// Returns the live map, so callers see entries added by later isValid calls and can change
		// it.
		return errors;
	}
	
	/**
	*  Determine whether an Address is valid.
	*/
	public boolean isValid() {
		// Every check runs even after one fails, so all failures are recorded in one pass; retVal
		// only ever goes from true to false.
		boolean retVal = true ;
		// Format checks come first and run only for non-blank values, while the null checks below
		// cover the blank case, so each field gets at most one of its two codes. For example a
		// blank day phone skips the letter check and gets ERR_NULL_DAY_PHONE.
		if ( ! blank( getEmail() ) ) {
			if (!TextFormatter.isValidEmail(getEmail())) {
				setError(LocalizedText.encodeKey("EMAIL_ADDR"), LocalizedText.encodeKey("ERR_EMAIL_INVALID_ADDR"));
				retVal = false ;
			}
		}
		if ( ! blank( getFaxPhone() ) ) {
			if (containsLetter(getFaxPhone())) {
				setError(LocalizedText.encodeKey("FAX_PHONE"), LocalizedText.encodeKey("ERR_FAX_FORMAT"));
				retVal = false ;
			}
		}
		if ( ! blank( getEveningPhone() ) ) {
			if (containsLetter(getEveningPhone())) {
				setError(LocalizedText.encodeKey("EVENING_PHONE"), LocalizedText.encodeKey("ERR_EVENING_PHONE_FORMAT"));
				retVal = false ;
			}
		}
		if ( ! blank( getDayPhone() ) ) {
			if (containsLetter(getDayPhone())) {
				setError(LocalizedText.encodeKey("DAY_PHONE"), LocalizedText.encodeKey("ERR_DAY_PHONE_FORMAT"));
				retVal = false ;
			}
		}
		if (blank(getDayPhone())) {
			setError(LocalizedText.encodeKey("DAY_PHONE"), LocalizedText.encodeKey("ERR_NULL_DAY_PHONE"));
			retVal = false ;
		}	
		if (blank(getEmail())) {
			setError(LocalizedText.encodeKey("EMAIL_ADDR"), LocalizedText.encodeKey("ERR_NULL_EMAIL_ADDR"));
			retVal = false ;
		}
		if (blank(getZipPostalCode())) {
			setError(LocalizedText.encodeKey("ZIP_POST_CODE"), LocalizedText.encodeKey("ERR_NULL_ZIP"));
			retVal = false ;
		}
		if (blank(getCountry())) {
			setError(LocalizedText.encodeKey("COUNTRY"), LocalizedText.encodeKey("ERR_NULL_COUNTRY"));
			retVal = false ;
		}	
		// A blank state or province is required here only when the country is exactly US or CA; a
		// null country fails both equals calls, so it does not trigger this check.
		if ( (blank(getStateProvince())) && (("US".equals(getCountry())) || ("CA".equals(getCountry())))) {
			setError(LocalizedText.encodeKey("STATE_PROV"), LocalizedText.encodeKey("ERR_NULL_STATE"));
			retVal = false ;
		}
		if (blank(getCity())) {
			setError(LocalizedText.encodeKey("ACCOUNT_CITY"), LocalizedText.encodeKey("ERR_NULL_CITY"));
			retVal = false ;
		}		
		// This check applies for any country, so a blank state with country US records both this
		// entry and the STATE_PROV one above.
		if (blank(getStateProvince())) {
			setError(LocalizedText.encodeKey("ACCOUNT_CITY"), LocalizedText.encodeKey("ERR_NULL_STATE_PROV"));
			retVal = false ;
		}
		if (blank(getAddressLine1())) {
			setError(LocalizedText.encodeKey("ADDR_LINE1"), LocalizedText.encodeKey("ERR_NULL_STREET_ADRR"));
			retVal = false ;
		}	
		if (blank(getLastName())) {
			setError(LocalizedText.encodeKey("LAST_NAME"), LocalizedText.encodeKey("ERR_NULL_LAST_NM"));
			retVal = false ;
		}	
		if (blank(getFirstName())) {
			setError(LocalizedText.encodeKey("FIRST_NAME"), LocalizedText.encodeKey("ERR_NULL_FIRST_NM"));
			retVal = false ;
		}		
		return retVal ;
	}
	
	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public void setAddressLine3(String addressLine3) {
		this.addressLine3 = addressLine3;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setDayPhone(String dayPhone) {
		this.dayPhone = dayPhone;
	}

	public void setDayPhoneExt(String dayPhoneExt) {
		this.dayPhoneExt = dayPhoneExt;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEveningPhone(String eveningPhone) {
		this.eveningPhone = eveningPhone;
	}

	public void setEveningPhoneExt(String eveningPhoneExt) {
		this.eveningPhoneExt = eveningPhoneExt;
	}

	public void setFaxPhone(String faxPhone) {
		this.faxPhone = faxPhone;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public void setStateProvince(String stateProvince) {
		this.stateProvince = stateProvince;
	}

	public void setZipPostalCode(String zipPostalCode) {
		this.zipPostalCode = zipPostalCode;
	}

	@Override
	public String toString() {
		// Fields are concatenated in the order shown; a null field appears as the text null.
		return LocalizedText.getLocalizedString("ADDRESS") +
				"(" +id +", " +addressLine1 +", " +addressLine2 +	", " +addressLine3 +", " +city +", " +country +", " +
				dayPhone +", " +dayPhoneExt +", " +eveningPhone +", " +eveningPhoneExt +", " +faxPhone +	", " +firstName +
				", " +lastName +", " +stateProvince +	", " +zipPostalCode +", " +email +
				", )";
	}
}

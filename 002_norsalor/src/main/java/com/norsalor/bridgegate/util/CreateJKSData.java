package com.norsalor.bridgegate.util;

import java.io.Serializable;

/** What a new Java keystore with a self-signed key is made of: where it goes, its password and alias, and the owner's name parts. */
public class CreateJKSData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fileLocation;
    private final String password;
    private final String keyAlias;
    private final String common;
    private final String unit;
    private final String company;
    private final String city;
    private final String state;
    private final String country;

    public CreateJKSData(String fileLocation, String password, String keyAlias, String common, String unit,
            String company, String city, String state, String country) {
        this.fileLocation = fileLocation;
        this.password = password;
        this.keyAlias = keyAlias;
        this.common = common;
        this.unit = unit;
        this.company = company;
        this.city = city;
        this.state = state;
        this.country = country;
    }

    public String getFileLocation() {
        return fileLocation;
    }

    public String getPassword() {
        return password;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    /** The common name (CN). */
    public String getCommon() {
        return common;
    }

    /** The organisational unit (OU). */
    public String getUnit() {
        return unit;
    }

    /** The organisation (O). */
    public String getCompany() {
        return company;
    }

    /** The locality (L). */
    public String getCity() {
        return city;
    }

    /** The state or province (ST). */
    public String getState() {
        return state;
    }

    /** The country code (C). */
    public String getCountry() {
        return country;
    }
}

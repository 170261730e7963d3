/*
 * Describes one configured authentication service by id, name, type code and a string parameter
 * table, plus a users count and a confirm flag, and checks that the table fits the type. The
 * four-argument constructor runs validateParameters, the static check used for every type:
 * BRIDGEGATE must have no entries, LDAP and SAML must hold their named keys, DATABASE and FILE
 * accept any table, and other types fail. Non-SAML tables lose any leftover SAML keys before being
 * stored. toString prints every parameter but masks the two password values.
 */
package com.norsalor.bridgegate.services.auth;

import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.util.Hashtable;

public final class AuthService implements Serializable {
  
  /**
   * Type codes are compared with equals against pType in validateParameters and the four-argument
   * constructor, so the match is exact and case-sensitive.
   */
  public static final String TYPE_BG = "BRIDGEGATE";
  public static final String TYPE_LDAP = "LDAP";
  public static final String TYPE_DB = "DATABASE";
  public static final String TYPE_FILE = "FILE";
  public static final String TYPE_SAML = "SAML";
  
  
  /** BridgeGate authentication 0 parameters */
  public static final int COUNT_BG_PARAM = 0;
  
  /** LDAP authentication 7 parameters */
  public static final int COUNT_LDAP_PARAM = 7;
  /**
   * Keys of the LDAP parameter table; validateParameters requires all seven, and toString masks
   * the value stored under LDAP_PASS.
   */
  public static final String PARAM_LDAP_HOST = "LDAP_HOST";
  public static final String PARAM_LDAP_USER = "LDAP_USER";
  public static final String PARAM_LDAP_PASS = "LDAP_PASS";
  public static final String PARAM_LDAP_BASE_DN = "LDAP_BASE_DN";
  public static final String PARAM_LDAP_UID_ATTRIBUTE = "LDAP_UID_ATTRIBUTE";
  public static final String PARAM_LDAP_USER_PREFIX = "LDAP_USER_PREFIX";
  public static final String PARAM_LDAP_USER_POSTFIX = "LDAP_USER_POSTFIX";
  
  /** DB authentication 3 parameters */
  public static final int COUNT_DB_PARAM = 3;
  /**
   * Keys of the DB parameter table; none is required by validation, but toString masks the value
   * stored under DB_PASS.
   */
  public static final String PARAM_DB_HOST = "DB_HOST";
  public static final String PARAM_DB_USER = "DB_USER";
  public static final String PARAM_DB_PASS = "DB_PASS";

  /** SAML authentication 5 required parameters */
  public static final int COUNT_SAML_PARAM = 5;
  /**
   * Keys of the SAML parameter table, all five required for TYPE_SAML; the constructor strips them
   * from tables passed with any other type.
   */
  public static final String PARAM_SAML_URL = "SAML_URL";
  public static final String PARAM_SAML_ISSUER_ID = "ISSUER_ID";
  public static final String PARAM_SAML_CERT = "CERT";
  public static final String PARAM_SAML_GROUP = "GROUP";
  public static final String PARAM_SAML_DESTINATION = "DESTINATION";

  private static final long serialVersionUID = -8202629330519279724L;
  /**
   * State is read and written only through the accessors; parameters holds the very table handed
   * to setParameters or the constructor, since assignment stores the reference.
   */
  private int id;
  private String name;
  private String type;
  private Hashtable<String,String> parameters; 
  private int usersCount;
  private boolean confirm;
  
  public AuthService() {
    
  }
  
  /**
   * Rejects a null name or type but not an unknown type string; parameters stays null, which
   * toString reports as no parameters found.
   */
  public AuthService(int pId, String pName, String pType) throws AuthServiceException {
    if (pName == null || pType == null) {
      throw new AuthServiceException("AuthService instantiation arguments are null!");      
    }
    this.id = pId;
    this.name = pName;
    this.type = pType; 
  }
  
  /**
   * Builds the service and attaches pParams, throwing AuthServiceException when the table does not
   * pass validateParameters for pType.
   */
  public AuthService(int pId, String pName, String pType, Hashtable<String,String> pParams) throws AuthServiceException {
    this(pId, pName, pType);
    if (TYPE_SAML.equals(pType)) {
      // SAML tables are checked before setParameters runs, so a null table or one missing any SAML
      // key is rejected at this point.
      if (!validateParameters(pParams, pType)) {
        throw new AuthServiceException("AuthService parameters are invalid for the service type!");
      }
      Hashtable<String,String> params = new Hashtable<String, String>();
      params.put(PARAM_SAML_URL, pParams.get(PARAM_SAML_URL));
      params.put(PARAM_SAML_ISSUER_ID, pParams.get(PARAM_SAML_ISSUER_ID));
      params.put(PARAM_SAML_CERT, pParams.get(PARAM_SAML_CERT));
      params.put(PARAM_SAML_GROUP, pParams.get(PARAM_SAML_GROUP));
      params.put(PARAM_SAML_DESTINATION, pParams.get(PARAM_SAML_DESTINATION));
      setParameters(pParams);
    } else {
      // pParams must be non-null on this branch, because containsKey is called on it before any
      // validation. The presence of SAML_URL alone is taken as the sign that SAML keys are
      // present, and remove edits the caller's own table.
      if(pParams.containsKey(PARAM_SAML_URL)) {  // if previous type was saml auth remove the params related to saml auth
        pParams.remove(PARAM_SAML_URL);
        pParams.remove(PARAM_SAML_ISSUER_ID);
        pParams.remove(PARAM_SAML_CERT);
        pParams.remove(PARAM_SAML_GROUP);
        pParams.remove(PARAM_SAML_DESTINATION);
      }
      setParameters(pParams);
    }
    // Runs for every type, so a SAML table is checked twice; when it fails for another type, the
    // caller's table has already lost its SAML keys.
    if (!validateParameters(pParams, pType)) {
      throw new AuthServiceException("AuthService parameters are invalid for the service type!");
    }
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Hashtable<String, String> getParameters() {
    return parameters;
  }

  public void setParameters(Hashtable<String, String> parameters) {
    this.parameters = parameters;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public int getUsersCount() {
    return usersCount;
  }

  public void setUsersCount(int usersCount) {
    this.usersCount = usersCount;
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Parameters appear in Hashtable key iteration order, which is not the order they were put in.
    sb.append("[id=" + getId() + ", name=" + getName() + ", type=" + getType() + "] [ ");
    
    if (parameters == null || parameters.size() == 0) {
      sb.append(" - no parameters found - ");
    } else {
      for (String key : parameters.keySet()) {
        // Only the LDAP_PASS and DB_PASS values are replaced with asterisks; every other value is
        // printed as stored.
        if (PARAM_LDAP_PASS.equals(key) || PARAM_DB_PASS.equals(key)) {
          sb.append(" [" + key + "=**********]");
          continue;
        }
        sb.append(" [" + key + "=" + parameters.get(key) + "]");
      }
    }
    
    sb.append(" ]");
    return sb.toString();
  }
  
  /**
   * Validate input parameters for authentication service.
   * 
   * @param pParams parameters used for different type of authentication methods.
   * @param pType the type of authentication
   * @return boolean result indicating whether parameters are valid for the service type.
   */
  public static boolean validateParameters(Hashtable<String, String> pParams, String pType) {
    // A null table or type returns false instead of throwing, so callers only test the boolean;
    // each failure is logged through Log.error.
    if (pParams == null || pType == null) {
      Log.error(AuthService.class, "Method arguments are null!");
      return false;
    }
    if (TYPE_BG.equals(pType)) {
      // Example: a table with one entry has size 1, which differs from COUNT_BG_PARAM 0, so false
      // is returned.
      if (pParams.size() != COUNT_BG_PARAM) {
        Log.error(AuthService.class, "Incorrect number of BRIDGEGATE parameters! Expected " + COUNT_BG_PARAM + ", Got: " + pParams.size());
        return false;
      }
    } else if (TYPE_LDAP.equals(pType)) {
      // Extra keys are tolerated. Example: the seven LDAP keys plus one more give size 8, which
      // passes this count and every key check below.
      if (pParams.size() < COUNT_LDAP_PARAM) {
        Log.error(AuthService.class, "Incorrect number of LDAP parameters! Expected " + COUNT_LDAP_PARAM + ", Got: " + pParams.size());
        return false;
      }
      
      // Keys are checked in a fixed order and only the first missing one is logged; only presence
      // is tested, values are not inspected.
      if (!pParams.containsKey(PARAM_LDAP_BASE_DN)) {
        Log.error(AuthService.class, "Missing required LDAP parameter: " + PARAM_LDAP_BASE_DN);
        return false;
      }
      if (!pParams.containsKey(PARAM_LDAP_HOST)) {
        Log.error(AuthService.class, "Missing required LDAP parameter: " + PARAM_LDAP_HOST);
        return false;
      }
      if (!pParams.containsKey(PARAM_LDAP_PASS)) {
        Log.error(AuthService.class, "Missing required LDAP parameter: " + PARAM_LDAP_PASS);
        return false;
      }
      if (!pParams.containsKey(PARAM_LDAP_UID_ATTRIBUTE)) {
        Log.error(AuthService.class, "Missing required LDAP parameter: " + PARAM_LDAP_UID_ATTRIBUTE);
        return false;
      }
      if (!pParams.containsKey(PARAM_LDAP_USER)) {
        Log.error(AuthService.class, "Missing required LDAP parameter: " + PARAM_LDAP_USER);
        return false;
      }
      if (!pParams.containsKey(PARAM_LDAP_USER_POSTFIX)) {
        Log.error(AuthService.class, "Missing required LDAP parameter: " + PARAM_LDAP_USER_POSTFIX);
        return false;
      }
      if (!pParams.containsKey(PARAM_LDAP_USER_PREFIX)) {
        Log.error(AuthService.class, "Missing required LDAP parameter: " + PARAM_LDAP_USER_PREFIX);
        return false;
      }
    } else if (TYPE_SAML.equals(pType)) {
      // Same pattern as LDAP: at least five entries, then each of the five keys in turn, with
      // extra keys allowed.
      if (pParams.size() < COUNT_SAML_PARAM) {
        Log.error(AuthService.class, "Incorrect number of SAML parameters! Expected " + COUNT_SAML_PARAM + ", Got: " + pParams.size());
        return false;
      }
      if (!pParams.containsKey(PARAM_SAML_URL)) {
        Log.error(AuthService.class, "Missing required SAML url: " + PARAM_SAML_URL);
        return false;
      }
      if (!pParams.containsKey(PARAM_SAML_ISSUER_ID)) {
        Log.error(AuthService.class, "Missing required SAML Issue ID: " + PARAM_SAML_ISSUER_ID);
        return false;
      }
      if (!pParams.containsKey(PARAM_SAML_CERT)) {
        Log.error(AuthService.class, "Missing required SAML Certificate: " + PARAM_SAML_CERT);
        return false;
      }
      if (!pParams.containsKey(PARAM_SAML_GROUP)) {
        Log.error(AuthService.class, "Missing required SAML Group: " + PARAM_SAML_GROUP);
        return false;
      }
      if (!pParams.containsKey(PARAM_SAML_DESTINATION)) {
        Log.error(AuthService.class, "Missing required SAML Destination: " + PARAM_SAML_DESTINATION);
        return false;
      }
    } else if (TYPE_DB.equals(pType)) {
      // no parameter checks for DB
    } else if (TYPE_FILE.equals(pType)) {
      // no parameter checks for FILE
    } else {      
      // Any string other than the five type constants fails, including a different letter case
      // such as ldap.
      Log.error(AuthService.class, "Invalid auth service type");
      return false;
    }
    
    return true;
  }
  
  /**
   * @return the confirm
   */
  public boolean isConfirm() {
    return confirm;
  }

  /**
   * @param confirm the confirm to set
   */
  public void setConfirm(boolean confirm) {
    this.confirm = confirm;
  }

}

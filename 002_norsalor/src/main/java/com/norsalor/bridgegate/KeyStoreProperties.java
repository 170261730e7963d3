/*
 * Holds the descriptive details of one key store entry: its alias, type and key algorithm, whether
 * a private key or trusted certificates are present, and the certificate's subject, issuer and
 * signing algorithm. It also holds a validity window from fromDate to toDate. Values arrive
 * through the eight-argument constructor or the setters, but the two dates arrive only through
 * setters. equals, hashCode and toString use the eight constructor fields and leave out both
 * dates, so two entries that differ only in validity compare equal. The validity window feeds
 * getFromToString for display and expiredOrExpiring for judging how close toDate is to the current
 * time.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.util.DateUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class KeyStoreProperties implements Serializable {
   /**
    * Fixed so that serialized instances stay readable across builds as long as the field set does
    * not change.
    */
   private static final long serialVersionUID = 1320554950039794524L;

   private String keyAlias; // name
   private String type;
   private String publicAlgorithm; // Public key algorithm
   private boolean privateKey; // Private key exists
   private boolean trustedCertificates; // Trusted certificates exist
   private String subjectDN; // Subject distinguished name in certificate
   private String issuerDN; // Issuer distinguished name in certificate
   private String certificateSignatureAlgorithm; // Algorithm used to sign certificate
   /**
    * Neither date is set by either constructor, so both stay null until setFromDate or setToDate
    * is called.
    */
   private Date fromDate;
   private Date toDate;

   public KeyStoreProperties(String keyAlias,
         String type,
         String publicAlgorithm,
         boolean privateKey,
         boolean trustedCertificates,
         String subjectDN,
         String issuerDN,
         String certificateSignatureAlgorithm) {
      this.keyAlias = keyAlias;
      this.type = type;
      this.publicAlgorithm = publicAlgorithm;
      this.privateKey = privateKey;
      this.trustedCertificates = trustedCertificates;
      this.subjectDN = subjectDN;
      this.issuerDN = issuerDN;
      this.certificateSignatureAlgorithm = certificateSignatureAlgorithm;
   }

   /**
    * Leaves every field at its default: null strings and dates, and false for both flags.
    */
   public KeyStoreProperties() {
   }

   public String getKeyAlias() {
      return keyAlias;
   }
   public String getType() {
      return type;
   }
   public String getPublicAlgorithm() {
      return publicAlgorithm;
   }
   public boolean isPrivateKey() {
      return privateKey;
   }
   public boolean isTrustedCertificates() {
      return trustedCertificates;
   }
   public String getSubjectDN() {
      return subjectDN;
   }
   public String getIssuerDN() {
      return issuerDN;
   }

   public String getCertificateSignatureAlgorithm() {
      return certificateSignatureAlgorithm;
   }

   public void setKeyAlias(String keyAlias) {
      this.keyAlias = keyAlias;
   }

   public void setType(String type) {
      this.type = type;
   }

   public void setPublicAlgorithm(String publicAlgorithm) {
      this.publicAlgorithm = publicAlgorithm;
   }

   public void setPrivateKey(boolean privateKey) {
      this.privateKey = privateKey;
   }

   public void setTrustedCertificates(boolean trustedCertificates) {
      this.trustedCertificates = trustedCertificates;
   }

   public void setSubjectDN(String subjectDN) {
      this.subjectDN = subjectDN;
   }

   public void setIssuerDN(String issuerDN) {
      this.issuerDN = issuerDN;
   }

   public void setCertificateSignatureAlgorithm(String certificateSignatureAlgorithm) {
      this.certificateSignatureAlgorithm = certificateSignatureAlgorithm;
   }

   @Override
   public int hashCode() {
      // Folds the eight fields in a fixed order with multiplier 31, and a null string contributes
      // 0. The values 1231 and 1237 are what Boolean.hashCode gives for true and false. Any field
      // added to equals must also be added here, so that equal objects keep equal hashes.
      final int prime = 31;
      int result = 1;
      result = prime * result + ((certificateSignatureAlgorithm == null) ? 0 : certificateSignatureAlgorithm.hashCode());
      result = prime * result + ((issuerDN == null) ? 0 : issuerDN.hashCode());
      result = prime * result + ((keyAlias == null) ? 0 : keyAlias.hashCode());
      result = prime * result + (privateKey ? 1231 : 1237);
      result = prime * result + ((publicAlgorithm == null) ? 0 : publicAlgorithm.hashCode());
      result = prime * result + ((subjectDN == null) ? 0 : subjectDN.hashCode());
      result = prime * result + (trustedCertificates ? 1231 : 1237);
      result = prime * result + ((type == null) ? 0 : type.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      // Comparing classes rather than using instanceof means a subclass instance never equals a
      // base instance, even when every field matches.
      if (getClass() != obj.getClass())
         return false;
      KeyStoreProperties other = (KeyStoreProperties) obj;
      // Each string field is compared null-safely: two nulls count as equal, and one null against
      // a value fails.
      if (certificateSignatureAlgorithm == null) {
         if (other.certificateSignatureAlgorithm != null)
            return false;
      } else if (!certificateSignatureAlgorithm.equals(other.certificateSignatureAlgorithm))
         return false;
      if (issuerDN == null) {
         if (other.issuerDN != null)
            return false;
      } else if (!issuerDN.equals(other.issuerDN))
         return false;
      if (keyAlias == null) {
         if (other.keyAlias != null)
            return false;
      } else if (!keyAlias.equals(other.keyAlias))
         return false;
      if (privateKey != other.privateKey)
         return false;
      if (publicAlgorithm == null) {
         if (other.publicAlgorithm != null)
            return false;
      } else if (!publicAlgorithm.equals(other.publicAlgorithm))
         return false;
      if (subjectDN == null) {
         if (other.subjectDN != null)
            return false;
      } else if (!subjectDN.equals(other.subjectDN))
         return false;
      if (trustedCertificates != other.trustedCertificates)
         return false;
      if (type == null) {
         if (other.type != null)
            return false;
      } else if (!type.equals(other.type))
         return false;
      return true;
   }

   @Override
   public String toString() {
      return "KeyStoreProperties [keyAlias=" + keyAlias + ", type=" + type + ", publicAlgorithm=" + publicAlgorithm
            + ", privateKey=" + privateKey + ", trustedCertificates=" + trustedCertificates + ", subjectDN=" + subjectDN
            + ", issuerDN=" + issuerDN + ", certificateSignatureAlgorithm=" + certificateSignatureAlgorithm + "]";
   }

   public Date getFromDate() {
      return fromDate;
   }

   public void setFromDate(Date fromDate) {
      this.fromDate = fromDate;
   }

   public Date getToDate() {
      return toDate;
   }

   public void setToDate(Date toDate) {
      this.toDate = toDate;
   }

   /**
    * Produces "from X to Y", with both dates rendered in month-day-year form by DateUtil.
    */
   public String getFromToString() {
      StringBuilder bldr = new StringBuilder();
      
      bldr.append("from ");
      bldr.append(DateUtil.formatDateMMddyyyy(getFromDate()));
      bldr.append(" to ");
      bldr.append(DateUtil.formatDateMMddyyyy(getToDate()));
      
      return bldr.toString();
   }
   
   public String expiredOrExpiring() {
      // Uses a 61-day window, so an entry counts as "expiring" when 1 to 60 whole days remain.
      return expiredOrExpiring(61);
   }
   
   /**
    * Returns "expired", "expiring" or null. A null toDate skips both branches and yields null. A
    * toDate already in the past is caught by before() first, so negative differences never reach
    * the second test. toDays truncates: 30 days and 20 hours left gives daysDiff 30, which is
    * "expiring" with days set to 61. Seventy days left gives null, and less than one whole day
    * left gives daysDiff 0 and also null.
    */
   public String expiredOrExpiring(int days) {
      String expStatus = null;
      Date today = new Date();
      Date exp = getToDate();
      
      // Calculate the time difference in milliseconds
      long timeDiff = (exp == null) ? 0 : exp.getTime() - today.getTime();
      
      // Convert milliseconds to days
      long daysDiff = TimeUnit.MILLISECONDS.toDays(timeDiff);
              
      if(null != exp && exp.before(today)) {
         expStatus = "expired";
      }
      else if(null != exp && daysDiff > 0 && daysDiff < days) {
         expStatus = "expiring";
      }
      
      return expStatus;
   }
}

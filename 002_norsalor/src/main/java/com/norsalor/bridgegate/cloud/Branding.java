/*
 * Holds the portal look and share-mail settings as a plain serializable bean. Each field is set
 * and read only through its own getter and setter, with no checks, defaults or links between
 * fields. Every string starts as null and usePortalUserEmail starts as false until a caller sets
 * it.
 */
package com.norsalor.bridgegate.cloud;

import java.io.Serializable;

/**
 * The look of the cloud portal and its share mails: header colours, logo, site URL and mail settings.
 */
public class Branding implements Serializable {
	/**
	 * Fixed at 1 so serialized copies load across builds whose fields stay compatible; changing it
	 * makes older serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String URL;
	private String imageURL;
	private String defaultMessage;
	private String shareFromEmail;
	/**
	 * Only a flag: the bean itself never chooses between this and shareFromEmail.
	 */
	private boolean usePortalUserEmail;
	/**
	 * The four header colours are kept as free text; no colour format is checked here.
	 */
	private String headerLeftFontColor;
	private String headerLeftBGColor;
	private String headerTopFontColor;
	private String headerTopBGColor;

	public String getURL() { return URL; }
	public void setURL(String URL) { this.URL = URL; }
	public String getImageURL() { return imageURL; }
	public void setImageURL(String imageURL) { this.imageURL = imageURL; }
	public String getDefaultMessage() { return defaultMessage; }
	public void setDefaultMessage(String defaultMessage) { this.defaultMessage = defaultMessage; }
	public String getShareFromEmail() { return shareFromEmail; }
	public void setShareFromEmail(String shareFromEmail) { this.shareFromEmail = shareFromEmail; }
	public boolean isUsePortalUserEmail() { return usePortalUserEmail; }
	public void setUsePortalUserEmail(boolean usePortalUserEmail) { this.usePortalUserEmail = usePortalUserEmail; }
	public String getHeaderLeftFontColor() { return headerLeftFontColor; }
	public void setHeaderLeftFontColor(String headerLeftFontColor) { this.headerLeftFontColor = headerLeftFontColor; }
	public String getHeaderLeftBGColor() { return headerLeftBGColor; }
	public void setHeaderLeftBGColor(String headerLeftBGColor) { this.headerLeftBGColor = headerLeftBGColor; }
	public String getHeaderTopFontColor() { return headerTopFontColor; }
	public void setHeaderTopFontColor(String headerTopFontColor) { this.headerTopFontColor = headerTopFontColor; }
	public String getHeaderTopBGColor() { return headerTopBGColor; }
	public void setHeaderTopBGColor(String headerTopBGColor) { this.headerTopBGColor = headerTopBGColor; }
}

/*
 * Serializable holder for a template's parts: file header and footer maps, a template header, an
 * item map keyed by item id, a data type, location, name and last-modified stamp. The header,
 * footer, template-header and item maps are created on first get, so those getters never return
 * null, while adapterAttributeMap has no default. setName also writes the name into
 * adapterAttributeMap under "NAME", so that map must be set before setName is called, or setName
 * throws NullPointerException.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.datatypes.IDataType;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Template implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Each footer key maps to its own string-to-string attribute map.
     */
    protected Map<String, Map<String, String>> fileFooterMap = null;
    protected Map<String, String> fileHeaderMap = null;
    protected Map<String, Object> templateHeader = null;
    protected File templateFile;
    private IDataType dataType = null;
    private Map<String, TemplateItem> templateItemMap;
    private String templateLocation;
    private long lastModified;
    protected String name = "";
    protected HashMap<String, String> adapterAttributeMap = null;

    public Template() {
    }

    public HashMap<String, String> getAdapterAttributeMap() {
        return adapterAttributeMap;
    }

    public void setAdapterAttributeMap(HashMap<String, String> hm) {
        adapterAttributeMap = hm;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getName() {
        return name;
    }

    public void setName(String n) {
        this.name = n;
        adapterAttributeMap.put("NAME", name);
    }

    public Map<String, String> getFileHeaderMap() {
        if (fileHeaderMap == null) {
            fileHeaderMap = new HashMap<>();
        }
        return fileHeaderMap;
    }

    public void setFileHeaderMap(Map<String, String> fileHeaderMap) {
        this.fileHeaderMap = fileHeaderMap;
    }

    public Map<String, Map<String, String>> getFileFooterMap() {
        if (fileFooterMap == null) {
            fileFooterMap = new HashMap<>();
        }
        return fileFooterMap;
    }

    /**
     * Accepts only a HashMap, while the field and getter use the Map type.
     */
    public void setFileFooterMap(HashMap<String, Map<String, String>> fileFooterMap) {
        this.fileFooterMap = fileFooterMap;
    }

    public Map<String, Object> getTemplateHeader() {
        if (templateHeader == null) {
            templateHeader = new HashMap<>();
        }
        return templateHeader;
    }

    public void setTemplateHeader(Map<String, Object> templateHeader) {
        this.templateHeader = templateHeader;
    }

    public IDataType getDataType() {
        return dataType;
    }

    public void setDataType(IDataType dataType) {
        this.dataType = dataType;
    }

    public String getTemplateLocation() {
        return templateLocation;
    }

    public void setTemplateLocation(String templateLocation) {
        this.templateLocation = templateLocation;
    }

    /**
     * Uses the getter, so the item map is created on first add; an item added under an existing id
     * replaces the earlier one.
     */
    public void addItemToMap(String theItemId, TemplateItem theItem) {
        getTemplateItemMap().put(theItemId, theItem);
    }

    public Map<String, TemplateItem> getTemplateItemMap() {
        if (templateItemMap == null) {
            // The synchronized wrapper makes single get and put calls thread-safe; iterating over
            // it still requires synchronizing on the map itself.
            templateItemMap = Collections.synchronizedMap(new HashMap<String, TemplateItem>());
        }
        return templateItemMap;
    }

    /**
     * The given map is stored as is, without the synchronized wrapper the getter uses when it
     * creates the map.
     */
    public void setTemplateItemMap(HashMap<String, TemplateItem> templateObjectMap) {
        this.templateItemMap = templateObjectMap;
    }
}

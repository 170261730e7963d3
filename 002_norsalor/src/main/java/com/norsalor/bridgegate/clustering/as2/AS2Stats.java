package com.norsalor.bridgegate.clustering.as2;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.connection.as2.AS2Constants;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * This class is used for holding server statistics and message details for a single EXG server controlled from the current BridgeGate Server configuration.
 *
 */
public class AS2Stats implements Serializable, Comparable<AS2Stats>
{
    /**
     * The serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The ipAddress that this instance represents.
     */
    private String ipAddress;
    /**
     * The port for the server as read from the configuration file.
     */
    private String port;
    /**
     * The local host of the EXG server.
     */
    private String localhost;
    /**
     * The name of the server.
     */
    private String name;
    /**
     * The time in milliseconds that this EXG server last started (0 if hasn't started).
     */
    private long serverStartTime = 0;
    /**
     * The version of the EXG server.
     */
    private String version;
    /**
     * The build number of the EXG server.
     */
    private String bgBuild;
    /**
     * The version of the EXG server.
     */
    private String bgVersion;
    /**
     * A list that holds alternative IP addresses for this server based on the IP addresses resolved for its hostname.
     */
    private List<String> alternateIPAddresses;
    /**
     * The ipAddressKey is how this server will be keyed in the Cache Manager for this cache member as a combination of the ipAddress:port.
     */
    private String ipAddressKey;
    /**
     * The unique EXG server UID to which all messages are linked.
     */
    private String uniqueUID = null;
    /**
     * Tells whether the cluster member is considered to be active or not. Set to true when results are returned else set to false if exceptions, issues or it is taking too long from the cluster member.
     */
    private boolean isActive = false;
    /**
     * The currently selected as2 id restriction for the current logged on user (or ALL, if restrict id is not set for the logged on user).
     */
    private String selectedAS2ID = "ALL";
    /**
     * The currently selected account restriction for the current logged on user (or ALL, if restrict account is not set for the logged on user).
     */
    private String selectedAccountName = "ALL";

    /**
     * The list of messages processed by this EXG server instance.
     */
    private Map<String, AS2MessageStats> messages = new ConcurrentHashMap();

    /**
     * Total messages received by this EXG server instance (int as string). (msg total)
     */
    private String totalMsgsRcvd;
    /**
     * Total successful messages received by this EXG server instance (int as string). (msg total)
     */
    private String totalMsgsRcvdSuccess;
    /**
     * Total failed messages received by this EXG server instance (int as string). (msg total)
     */
    private String totalMsgsRcvdFail;
    /**
     * Total bytes received by this EXG server instance (long as string). (bytes total)
     */
    private String totalServerBytesRcvd;
    /**
     * Total messages sent by this EXG server instance (int as string). (msg total)
     */
    private String totalMsgsSent;
    /**
     * Total successful messages sent by this EXG server instance (int as string). (msg total)
     */
    private String totalMsgsSentSuccess;
    /**
     * Total failed messages sent by this EXG server instance (int as string). (msg total)
     */
    private String totalMsgsSentFail;
    /**
     * Total bytes sent by this EXG server instance (long as string). (bytes total)
     */
    private String totalServerBytesSent;
    /**
     * The List of message totals broken down by sender and receiver.
     */
    private List<SenderReceiver> totalsBySenderReceiver = new ArrayList(1);
    /**
     * The list of as2Ids that have sent a message to this EXG server.
     */
    private List<String> as2IdIn = Lists.newArrayList();
    /**
     * The list of as2Ids that this EXG server has sent a message to.
     */
    private List<String> as2IdOut = Lists.newArrayList();
    /**
     * This List holds the list of as2Ids that has sent messages into or has received messages from this EXG server mapped to the associate account details (if known).
     */
    private List<AS2Identifier> as2Identifiers = Lists.newArrayList();
    /**
     * The as2IdMap is a map of all the AS2 IDs that have sent messages out from or received messages in to this EXG server instance. (all non-unique ones)
     */
    private Map<String, String> as2IdMap = Maps.newHashMap();
    /**
     * The list of error details for all the messages processed by this server that have errored.
     */
    private List<AS2Error> errors = Lists.newArrayList();
    /**
     * The localized label to be used in the accordian when displaying search results headers.
     */
    private String msgListLabel = "";
    /**
     * The current memory available to the JVM for all Runtime processing etc in this server.
     */
    private long totalMemory = Runtime.getRuntime().totalMemory();
    /**
     * The current memory free to the JVM for all Runtime processing etc in this server.
     */
    private long freeMemory = Runtime.getRuntime().freeMemory();
    /**
     * The maximum memory that can be used by the JVM for Runtime processing etc in this server.
     */
    private long maxMemoryUseAllowed = Runtime.getRuntime().maxMemory();
    /**
     * The running length of time time in milliseconds that this EXG server has been running (0 if hasn't started this run of the software).
     */
    private long serverUpTime = 0;
	/**
	 * The inboxTotal that this instance represents.
	 */
	private String inboxTotal = "0";

	/**
	 * The outboxTotal that this instance represents.
	 */
	private String outboxTotal = "0";
	
    /**
     * The details of the inboxTotalDtls for this server.
     */
    private String inboxTotalDtls = "";

    /**
     * The details of the outboxTotalDtls for this server.
     */
    private String outboxTotalDtls = "";

	/**
     * Constructs an AS2Stats.
     */
    public AS2Stats()
    {
        // An empty address is used so that getIpAddress never returns null for a default-built
        // instance, which equals, hashCode and compareTo all rely on.
        this("");
    }

    /**
     * Constructs an AS2Stats with the specified ipAddress of the server.
     * 
     * @param _ipAddress
     *            the ipAddress of the server.
     */
    public AS2Stats(String _ipAddress)
    {
        this(_ipAddress, "");
    }

    /**
     * Constructs an AS2Stats with the specified ipAddress and port of the server.
     * 
     * @param _ipAddress
     *            the ipAddress of the server.
     * @param _port
     *            the port of the server.
     */
    public AS2Stats(String _ipAddress, String _port)
    {
        // The build and version start as this process's own values; update() replaces them with
        // those reported by the member the stats came from.
        this.ipAddress = _ipAddress;
        this.port = _port;
        this.bgVersion = Version.getVersion();
        this.bgBuild = Version.getBuild();
    }

    /**
     * Compares this object with the specified object for order. Comparison is base on the ipAddress's of the objects.
     * 
     * @return the result of comparing the ipAddress's (0 if they are equal).
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(AS2Stats obj)
    {
        return this.getIpAddress().compareTo(obj.getIpAddress());
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * 
     * @return true if this object is the same as the obj argument; false otherwise.
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object object)
    {
        boolean results = false;

        if (object != null)
        {
            if (object instanceof AS2Stats)
            {
                // Equality depends only on the IP address, and so does hashCode, so port, key and
                // all statistics are ignored. Changing the address through setIpAddress or
                // update() while the object sits in a hash-based collection leaves it under its
                // old hash bucket.
                if (this.getIpAddress().equals(((AS2Stats) object).getIpAddress()))
                {
                    results = true;
                }
            }
        }

        return results;
    }

    /**
     * Returns a hash code value for the object.
     * 
     * @return the hash code based on the ipAddress.
     * 
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        return Objects.hashCode(getIpAddress());
    }

    /**
     * Adds the ip (if not already added) to the alternateIPAddresses's cache.
     * 
     * @param ip
     *            the ip to add.
     * 
     */
    public void addAlternateIPAddress(String ip)
    {
        // Duplicates are checked with exact, case-sensitive string equality.
        if (!getAlternateIPAddresses().contains(ip))
        {
            getAlternateIPAddresses().add(ip);
        }
    }

    /**
     * Gets the alternateIPAddresses.
     * 
     * @return the alternateIPAddresses.
     */
    public List<String> getAlternateIPAddresses()
    {
        // The list is created on first use, so callers can always add to the returned list; the
        // displayable form below still checks for null because it reads the field directly.
        if (alternateIPAddresses == null)
        {
            alternateIPAddresses = new ArrayList(1);
        }
        return alternateIPAddresses;
    }

    /**
     * Gets the displayable set of alternateIPAddresses not including this.ipAddress as a [singular or comma separated] String.
     * 
     * @return the displayable set of alternateIPAddresses ([singular or comma separated] String).
     */
    public String getDisplayableAlternateIPAddresses()
    {
        StringBuilder sb = new StringBuilder();

        if (alternateIPAddresses != null && !alternateIPAddresses.isEmpty())
        {
            sb.append(LocalizedText.getLocalizedString("AS2_IP_ADDRESSES", LocaleContextHolder.getLocale()));
            sb.append(": [ ");

            for (String ip : alternateIPAddresses)
            {
                // hide the actual IP address for this session user as that is redundant, otherwise do not filter any duplicate IP addresses in the alternate list...
                if (this.getIpAddress() != null && !this.getIpAddress().equalsIgnoreCase(ip))
                {
                    if (sb.length() > 16)
                    {
                        sb.append(", ");
                    }
                    sb.append(ip);
                }
            }
            sb.append(" ]");
        }

        return sb.toString();
    }

    /**
     * Sets the alternateIPAddresses.
     * 
     * @param _alternateIPAddresses
     *            the alternateIPAddresses to set.
     */
    public void setAlternateIPAddresses(List<String> _alternateIPAddresses)
    {
        this.alternateIPAddresses = _alternateIPAddresses;
    }

    /**
     * Gets the known ( associated for a controlled EXG or a sending external host etc) A2Identifiers. *All* A2Identifiers shown here. (inbound and outbound)
     * 
     * @return A2Identifiers
     */
    public List<AS2Identifier> getA2Identifiers()
    {
        return as2Identifiers;
    }

    /**
     * Gets the known ( associated for a controlled EXG or a sending external host etc) A2Identifiers.
     * 
     * @return A2Identifiers
     */
    public List<AS2Identifier> getBgxmlA2Identifiers()
    {
        return getA2Identifiers().stream().filter(AS2Identifier::isBGXMLType).collect(Collectors.toList());
    }

    /**
     * Gets the unknown A2Identifiers and those tested for connection issues only etc.
     * 
     * @return A2Identifiers
     */
    public List<AS2Identifier> getUnknownA2Identifiers()
    {
        return getA2Identifiers().stream().filter(AS2Identifier::isUnknownType).collect(Collectors.toList());
    }

    /**
     * Gets the A2Identifiers as a list of string only.
     * 
     * @return A2Identifiers
     */
    public List<String> getDisplayableA2Identifiers()
    {
        List<String> retVal = Lists.newArrayList();

        try
        {
            // The BGXML identifiers and their partner IDs come first, in list order, with repeats
            // dropped. The UNKNOWN name is added once at the end, and only when at least one
            // unknown identifier exists.
            List<AS2Identifier> allBGXmlIds = getBgxmlA2Identifiers();
            for (AS2Identifier anIdentifier : allBGXmlIds)
            {
                if (!retVal.contains(anIdentifier.getAs2Id()))
                {
                    retVal.add(anIdentifier.getAs2Id());
                }
                for (String partnerId : anIdentifier.getAs2PartnerIds())
                {
                    if (!retVal.contains(partnerId))
                    {
                        retVal.add(partnerId);
                    }
                }
            }
            if (getUnknownA2Identifiers() != null && !getUnknownA2Identifiers().isEmpty())
            {
                // add unknown type last to differentiate in the display options for command message etc (showing potential client to server only)
                // we only do this when there are unknown identifiers to show to differentiate precisely.
                // otherwise we do not show it at all.
                retVal.add(AS2Constants.ID_TYPE.UNKNOWN.name());
            }
        }
        catch (Exception ex)
        {
            // On failure, whatever was collected so far is returned rather than an empty list.
            ex.printStackTrace();
        }
        return retVal;
    }

    /**
     * Sets the list of A2Identifier's.
     * 
     * @param _as2Identifiers
     *            the A2Identifier's to set.
     */
    public void setAs2Identifiers(List<AS2Identifier> _as2Identifiers)
    {
        this.as2Identifiers = _as2Identifiers;
    }

    /**
     * Adds the specified AS2Identifier to the set of known A2Identifiers.
     * 
     * @param _as2Identifier
     *            the AS2Identifier to add to the list.
     */
    public void addA2Identifier(AS2Identifier _as2Identifier)
    {
        // When a matching identifier is already present, it is not replaced. Instead, the new
        // partner IDs are merged into every entry whose ID matches ignoring case, and each partner
        // ID is added only if that entry does not already hold it.
        if (!getA2Identifiers().contains(_as2Identifier))
        {
            getA2Identifiers().add(_as2Identifier);
        }
        else
        {
            // if we get here, the identifiers equalsIgnoreCase...
            // we then need to merge the partner id's.
            // so here we need to get the target identifier from the list to update.
            for (AS2Identifier as2id : getA2Identifiers())
            {
                if (as2id.getAs2Id().equalsIgnoreCase(_as2Identifier.getAs2Id()))
                {
                    for (String partnerId : _as2Identifier.getAs2PartnerIds())
                    {
                        if (!as2id.getAs2PartnerIds().contains(partnerId))
                        {
                            as2id.getAs2PartnerIds().add(partnerId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Initializes the known A2Identifiers from the configuration data (EXG account data currently).
     */
    public void initA2Identifiers()
    {
        try
        {
            // Each entry in the map becomes a BGXML identifier, with the key as the AS2 ID and the
            // value as the account. Calling this again only merges into the existing identifiers
            // and never removes any.
            Map<String, String> mp = BridgeGateController.getInstance().getAS2BridgeGateAS2IdAccountRestrictionMap();
            if (mp != null)
            {
                for (String anAS2Id : mp.keySet())
                {
                    AS2Identifier as2id = new AS2Identifier(mp.get(anAS2Id), anAS2Id, AS2Constants.ID_TYPE.BGXML);
                    addA2Identifier(as2id);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Updates the known A2Identifiers from the newly received event for the stats.
     */
    public void updateA2Identifier(String _as2Id, String partnerID)
    {
        try
        {
            AS2Identifier origId = null;
            
            // The lookup ignores case, so "ABC" and "abc" update the same identifier's partner
            // list.
            if (getA2Identifiers().stream().filter(identifier -> identifier.getAs2Id().equalsIgnoreCase(_as2Id)).findFirst().isPresent())
            {
                origId = getA2Identifiers().stream().filter(identifier -> identifier.getAs2Id().equalsIgnoreCase(_as2Id)).findFirst().get();
            }
            if (origId != null)
            {
                origId.addAs2PartnerId(partnerID);
            }
            else if (BridgeGateController.getInstance().getAS2BridgeGateAS2IdAccountRestrictionMap().containsKey(_as2Id))
            {
                AS2Identifier newId = new AS2Identifier(BridgeGateController.getInstance().getAS2BridgeGateAS2IdAccountRestrictionMap().get(_as2Id), _as2Id, AS2Constants.ID_TYPE.BGXML);
                newId.addAs2PartnerId(partnerID);
                addA2Identifier(newId);
            }
            else
            {
                // this is an unknown identifier and so UNKNOWN type
                AS2Identifier newId = new AS2Identifier(BridgeGateController.getInstance().getAS2BridgeGateAS2IdAccountRestrictionMap().get(_as2Id), _as2Id, AS2Constants.ID_TYPE.UNKNOWN);
                newId.addAs2PartnerId(partnerID);
                addA2Identifier(newId);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Gets the bgBuild.
     * 
     * @return the bgBuild.
     */
    public String getBgBuild()
    {
        return bgBuild;
    }

    /**
     * Sets the bgBuild.
     * 
     * @param bgBuild
     *            the bgBuild to set.
     */
    public void setBgBuild(String bgBuild)
    {
        this.bgBuild = bgBuild;
    }

    /**
     * Gets the bgVersion.
     * 
     * @return the bgVersion.
     */
    public String getBgVersion()
    {
        return bgVersion;
    }

    /**
     * Sets the bgVersion.
     * 
     * @param bgVersion
     *            the bgVersion to set.
     */
    public void setBgVersion(String bgVersion)
    {
        this.bgVersion = bgVersion;
    }

    /**
     * Gets the ipAddress.
     * 
     * @return the ipAddress.
     */
    public String getIpAddress()
    {
        return ipAddress;
    }

    /**
     * Sets the ipAddress.
     * 
     * @param string
     *            the ipAddress to set.
     */
    public void setIpAddress(String string)
    {
        ipAddress = string;
    }

    /**
     * Gets the port.
     * 
     * @return the port.
     */
    public String getPort()
    {
        return port;
    }

    /**
     * Sets the port.
     * 
     * @param string
     *            the port to set.
     */
    public void setPort(String string)
    {
        port = string;
    }

    /**
     * Gets the ipAddressKey.
     * 
     * @return the ipAddressKey (ipAddress:port).
     */
    public String getIpAddressKey()
    {
        return ipAddressKey;
    }

    /**
     * Sets the ipAddressKey.
     * 
     * @param _ipAddressKey
     *            the ipAddressKey to set.
     */
    public void setIpAddressKey(String _ipAddressKey)
    {
        this.ipAddressKey = _ipAddressKey;
    }

    /**
     * Gets the localhost.
     * 
     * @return the localhost.
     */
    public String getLocalhost()
    {
        return localhost;
    }

    /**
     * Sets the localhost.
     * 
     * @param localhost
     *            the localhost to set.
     */
    public void setLocalhost(String localhost)
    {
        this.localhost = localhost;
    }

    /**
     * Gets the serverStartTime.
     * 
     * @return the serverStartTime.
     */
    public long getServerStartTime()
    {
        return serverStartTime;
    }

    /**
     * Sets the serverStartTime.
     * 
     * @param _serverStartTime
     *            the serverStartTime to set.
     */
    public void setServerStartTime(long _serverStartTime)
    {
        this.serverStartTime = _serverStartTime;
    }

    /**
     * Gets the totalServerBytesRcvd.
     * 
     * @return the totalServerBytesRcvd.
     */
    public String getTotalServerBytesRcvd()
    {
        return totalServerBytesRcvd;
    }

    /**
     * Sets the totalServerBytesRcvd.
     * 
     * @param totalServerBytesRcvd
     *            the totalServerBytesRcvd to set.
     */
    public void setTotalServerBytesRcvd(String totalServerBytesRcvd)
    {
        this.totalServerBytesRcvd = totalServerBytesRcvd;
    }

    /**
     * Gets the totalServerBytesSent.
     * 
     * @return the totalServerBytesSent.
     */
    public String getTotalServerBytesSent()
    {
        return totalServerBytesSent;
    }

    /**
     * Sets the totalServerBytesSent.
     * 
     * @param totalServerBytesSent
     *            the totalServerBytesSent to set.
     */
    public void setTotalServerBytesSent(String totalServerBytesSent)
    {
        this.totalServerBytesSent = totalServerBytesSent;
    }

    /**
     * Gets the version.
     * 
     * @return the version.
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * Sets the version.
     * 
     * @param version
     *            the version to set.
     */
    public void setVersion(String version)
    {
        this.version = version;
    }

    /**
     * Creates a copy of this object and returns it.
     * 
     * @return a copy of this object.
     */
    public AS2Stats copy()
    {
        // The copy is built with a fresh message map, so its messages are a separate map filled
        // from this one. The lists, however, are the same list objects as the source's, because
        // the setters store the references they are given.
        AS2Stats copy = new AS2Stats(ipAddress, port);
        copy.update(this);
        copy.setActive(this.isActive());

        return copy;
    }

    /**
     * Updates this object with data from an existing object.
     * 
     * @param origStats
     *            the existing stats object from which to update this object.
     */
    public void update(AS2Stats origStats)
    {
        try
        {
            // Most fields are taken as they are, including nulls. Name, ipAddressKey, uniqueUID,
            // the selection fields, the inbox/outbox fields and isActive are not all carried over:
            // uniqueUID, selection, inbox/outbox and isActive keep this object's values.
            setName(origStats.getName());
            setLocalhost(origStats.getLocalhost());
            setIpAddress(origStats.getIpAddress());
            setServerStartTime(origStats.getServerStartTime());
            setVersion(origStats.getVersion());
            setIpAddressKey(origStats.getIpAddressKey());
            // The lists are not copied, so this object and origStats share the same list instances
            // from here on.
            setAlternateIPAddresses(origStats.getAlternateIPAddresses());
            setTotalServerBytesSent(origStats.getTotalServerBytesSent());
            setTotalServerBytesRcvd(origStats.getTotalServerBytesRcvd());
            setBgBuild(origStats.getBgBuild());
            setBgVersion(origStats.getBgVersion());
            setIpAddressKey(origStats.getIpAddressKey());

            setTotalMsgsRcvd(origStats.getTotalMsgsRcvd());
            setTotalMsgsRcvdSuccess(origStats.getTotalMsgsRcvdSuccess());
            setTotalMsgsRcvdFail(origStats.getTotalMsgsRcvdFail());

            setTotalMsgsSent(origStats.getTotalMsgsSent());
            setTotalMsgsSentSuccess(origStats.getTotalMsgsSentSuccess());
            setTotalMsgsSentFail(origStats.getTotalMsgsSentFail());

            setAs2IdIn(origStats.getAs2IdIn());
            setAs2IdOut(origStats.getAs2IdOut());
			setErrors(origStats.getErrors());

            // An empty source leaves this object's existing messages in place instead of clearing
            // them. Likewise, the identifiers are replaced only when the source has some.
            if (origStats.messages.size() > 0)
            {
                setAS2MessageStats(origStats.getAS2MessageStats());
            }
            if(origStats.getA2Identifiers().size() > 0)
            {
                setAs2Identifiers(origStats.getA2Identifiers());
            }
            setTotalsBySenderReceiver(origStats.getTotalsBySenderReceiver());

            setFreeMemory(origStats.getFreeMemory());
            setTotalMemory(origStats.getTotalMemory());
            setMaxMemoryUseAllowed(origStats.maxMemoryUseAllowed);
            // The uptime is recomputed from the copied start time at the moment of the update, not
            // taken from the source.
            updateServerUpTime();
        }
        catch (Exception ex)
        {
            // Any failure stops the copy partway through, so the fields set before it keep their
            // new values and the rest keep the old ones.
            Log.debug(AS2Stats.class, " toString() exception " + ex);
        }
    }

    /**
     * Gets the isActive.
     * 
     * @return the isActive.
     */
    public boolean isActive()
    {
        return isActive;
    }

    /**
     * Sets the isActive.
     * 
     * @param active
     *            the isActive to set.
     */
    public void setActive(boolean active)
    {
        this.isActive = active;
    }

    /**
     * Adds the AS2MessageStats for the specified messageID.
     * 
     * @param messageID
     *            the messageID which identifies the AS2MessageStats.
     * @param as2MessageStats
     *            the AS2MessageStats for the specified messageID.
     */
    public void addMessage(String messageID, AS2MessageStats as2MessageStats)
    {
        // Both branches store the new value, so a message ID always maps to the most recently
        // added stats.
        synchronized (messages)
        {
            AS2MessageStats existing = getAS2MessageStats(messageID);
            if (existing != null)
            {
                // either way the new copy is set in place
                messages.put(messageID, as2MessageStats);
            }
            else
            {
                messages.put(messageID, as2MessageStats);
            }
        }
    }

    /**
     * Removes an AS2MessageStats for the specified messageID.
     * 
     * @param messageID
     *            the messageID which identifies the AS2MessageStats.
     */
    public void removeMessage(String messageID)
    {
        synchronized (messages)
        {
            messages.remove(messageID);
        }
    }

    /**
     * Clears all the AS2MessageStats that have been stored for this AS2Stats.
     */
    public void clearAS2MessageStats()
    {
        synchronized (messages)
        {
            if (messages != null)
            {
                messages.clear();
            }
            else
            {
                messages = new ConcurrentHashMap();
            }
        }
    }

    /**
     * Gets the AS2MessageStats for the specified messageID.
     * 
     * @param messageID
     *            the messageID which identifies the AS2MessageStats.
     * 
     * @return the AS2MessageStats for the specified messageID. May return null if none found.
     */
    public AS2MessageStats getAS2MessageStats(String messageID)
    {
        AS2MessageStats as2MessageStats = null;

        synchronized (messages)
        {
            as2MessageStats = messages.get(messageID);
        }

        return as2MessageStats;
    }

    /**
     * Gets the available AS2MessageStats.
     * 
     * @return the available AS2MessageStats.
     */
    public ImmutableMap<String, AS2MessageStats> getAS2MessageStats()
    {
        // This returns a point-in-time snapshot that callers cannot modify; later adds and removes
        // are not reflected in it.
        ImmutableMap.Builder<String, AS2MessageStats> as2MessageStatsBuilder = new ImmutableMap.Builder();

        synchronized (messages)
        {
            as2MessageStatsBuilder.putAll(messages);
        }

        return as2MessageStatsBuilder.build();
    }

    /**
     * Sets the specified map of AS2MessageStats to the messages for this object.
     * 
     * @param _as2MessageStats
     *            the map of AS2MessageStats to set to the messages for this object.
     */
    public void setAS2MessageStats(Map<String, AS2MessageStats> _as2MessageStats)
    {
        // The clear and the refill run under one lock, so other synchronized readers never see a
        // half-replaced map. A null argument leaves the map empty.
        synchronized (messages)
        {
            messages.clear();
            if (_as2MessageStats != null)
            {
                messages.putAll(_as2MessageStats);
            }
        }
    }

    /**
     * Gets the totalMsgsRcvd.
     * 
     * @return the totalMsgsRcvd.
     */
    public String getTotalMsgsRcvd()
    {
        return totalMsgsRcvd;
    }

    /**
     * Sets the totalMsgsRcvd.
     * 
     * @param totalMsgsRcvd
     *            the totalMsgsRcvd to set.
     */
    public void setTotalMsgsRcvd(String totalMsgsRcvd)
    {
        this.totalMsgsRcvd = totalMsgsRcvd;
    }

    /**
     * Gets the totalMsgsRcvdSuccess.
     * 
     * @return the totalMsgsRcvdSuccess.
     */
    public String getTotalMsgsRcvdSuccess()
    {
        return totalMsgsRcvdSuccess;
    }

    /**
     * Sets the totalMsgsRcvdSuccess.
     * 
     * @param totalMsgsRcvdSuccess
     *            the totalMsgsRcvdSuccess to set.
     */
    public void setTotalMsgsRcvdSuccess(String totalMsgsRcvdSuccess)
    {
        this.totalMsgsRcvdSuccess = totalMsgsRcvdSuccess;
    }

    /**
     * Gets the totalMsgsRcvdFail.
     * 
     * @return the totalMsgsRcvdFail.
     */
    public String getTotalMsgsRcvdFail()
    {
        return totalMsgsRcvdFail;
    }

    /**
     * Sets the totalMsgsRcvdFail.
     * 
     * @param totalMsgsRcvdFail
     *            the totalMsgsRcvdFail to set.
     */
    public void setTotalMsgsRcvdFail(String totalMsgsRcvdFail)
    {
        this.totalMsgsRcvdFail = totalMsgsRcvdFail;
    }

    /**
     * Gets the totalMsgsSent.
     * 
     * @return the totalMsgsSent.
     */
    public String getTotalMsgsSent()
    {
        return totalMsgsSent;
    }

    /**
     * Sets the totalMsgsSent.
     * 
     * @param totalMsgsSent
     *            the totalMsgsSent to set.
     */
    public void setTotalMsgsSent(String totalMsgsSent)
    {
        this.totalMsgsSent = totalMsgsSent;
    }

    /**
     * Gets the totalMsgsSentSuccess.
     * 
     * @return the totalMsgsSentSuccess.
     */
    public String getTotalMsgsSentSuccess()
    {
        return totalMsgsSentSuccess;
    }

    /**
     * Sets the totalMsgsSentSuccess.
     * 
     * @param totalMsgsSentSuccess
     *            the totalMsgsSentSuccess to set.
     */
    public void setTotalMsgsSentSuccess(String totalMsgsSentSuccess)
    {
        this.totalMsgsSentSuccess = totalMsgsSentSuccess;
    }

    /**
     * Gets the totalMsgsSentFail.
     * 
     * @return the totalMsgsSentFail.
     */
    public String getTotalMsgsSentFail()
    {
        return totalMsgsSentFail;
    }

    /**
     * Sets the totalMsgsSentFail.
     * 
     * @param totalMsgsSentFail
     *            the totalMsgsSentFail to set.
     */
    public void setTotalMsgsSentFail(String totalMsgsSentFail)
    {
        this.totalMsgsSentFail = totalMsgsSentFail;
    }

    /**
     * Gets the as2IdIn.
     * 
     * @return the as2IdIn.
     */
    public List<String> getAs2IdIn()
    {
        return as2IdIn;
    }

    /**
     * Sets the as2IdIn.
     * 
     * @param as2IdIn
     *            the as2IdIn to set.
     */
    public void setAs2IdIn(List<String> as2IdIn)
    {
        this.as2IdIn = as2IdIn;
    }

    /**
     * Gets the as2IdOut.
     * 
     * @return the as2IdOut.
     */
    public List<String> getAs2IdOut()
    {
        return as2IdOut;
    }

    /**
     * Sets the as2IdOut.
     * 
     * @param as2IdOut
     *            the as2IdOut to set.
     */
    public void setAs2IdOut(List<String> as2IdOut)
    {
        this.as2IdOut = as2IdOut;
    }

    /**
     * Gets all details of this object as a String for output in debugging etc purposes.
     * 
     * @return all details of this object as a String.
     */
    public String toString()
    {
        String retVal = "";

        try
        {
            retVal += " ipAddress=" + ipAddress;
            retVal += " isActiveisActive=" + isActive;
            retVal += " port=" + port;
            retVal += " localhost=" + localhost;
            retVal += " serverStartTime=" + serverStartTime;
            retVal += " version=" + version;
            retVal += " bgBuild=" + bgBuild;
            retVal += " bgVersion=" + bgVersion;
            retVal += " ipAddressKey=" + ipAddressKey;
            retVal += " alternateIPAddresses=" + alternateIPAddresses;
            retVal += " totalServerBytesRcvd=" + totalServerBytesRcvd;
            retVal += " totalServerBytesSent=" + totalServerBytesSent;
            retVal += " totalMsgsRcvd=" + totalMsgsRcvd;
            retVal += " totalMsgsRcvdSuccess=" + totalMsgsRcvdSuccess;
            retVal += " totalMsgsRcvdFail=" + totalMsgsRcvdFail;
            retVal += " totalMsgsSent=" + totalMsgsSent;
            retVal += " totalMsgsSentSuccess=" + totalMsgsSentSuccess;
            retVal += " totalMsgsSentFail=" + totalMsgsSentFail;
            retVal += " as2IdIn=" + as2IdIn;
            retVal += " as2IdOut=" + as2IdOut;
            retVal += " freeMemory=" + getFreeMemory();
            retVal += " usedMemory=" + getMemoryUsed();
            retVal += " totalMemory=" + getTotalMemory();
            retVal += " maxMemoryAllowed=" + getMaxMemoryUseAllowed();
            retVal += "\r\n";

            // The messages appended below are read from the live map, not from this snapshot, so
            // entries added during the loop may or may not appear.
            getAS2MessageStats();
            for (String s : messages.keySet())
            {
                retVal += " " + s + "=" + messages.get(s);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return retVal;
    }

    /**
     * Gets the non-transient UID to link back to the cluster member for results etc.
     * 
     * @return the uniqueUID.
     */
    public String getUniqueUID()
    {
        return uniqueUID;
    }

    /**
     * Sets the non-transient UID to link back to the cluster member for results etc.
     * 
     * @param _uniqueUID
     *            the uniqueUID to set.
     */
    public void setUniqueUID(String _uniqueUID)
    {
        uniqueUID = _uniqueUID;
    }

    /**
     * Gets the totalsBySenderReceiver.
     * 
     * @return the totalsBySenderReceiver.
     */
    public List<SenderReceiver> getTotalsBySenderReceiver()
    {
        return totalsBySenderReceiver;
    }

    /**
     * Sets the totalsBySenderReceiver.
     * 
     * @param _totalsBySenderReceiver
     *            the totalsBySenderReceiver to set.
     */
    public void setTotalsBySenderReceiver(List<SenderReceiver> _totalsBySenderReceiver)
    {
        this.totalsBySenderReceiver = _totalsBySenderReceiver;
    }

    /**
     * Gets the list of all known ( - associated for a controlled EXG or a sending external host etc) A2Identifiers . (inbound and outbound)
     * 
     * @return the list of all known A2Identifiers . (inbound and outbound)
     */
    public Map<String, String> getAs2IdMap()
    {
        return buildAs2IdMap();
    }

    /**
     * Gets the list of all known ( - associated for a controlled EXG or a sending external host etc) A2Identifiers . (inbound and outbound) filtered by the account restriction if set
     * 
     * @return the list of all known A2Identifiers . (inbound and outbound) filtered by the account restriction if set
     */
    public Map<String, String> getAs2IdMap(String selectedAccountName)
    {
        Map<String, String> retVal = getAs2IdMap();
        // Null or "ALL" (in any case) returns every known ID; any other value is restricted to the
        // IDs linked to that account.
        if (selectedAccountName != null && !"ALL".equalsIgnoreCase(selectedAccountName))
        {
            retVal = filterAs2IdMap(selectedAccountName);
        }

        return retVal;
    }

    /**
     * Builds the list of all known ( - associated for a controlled EXG or a sending external host etc) A2Identifiers . (inbound and outbound)
     *
     * @return the list of all known A2Identifiers . (inbound and outbound)
     */
    public Map<String, String> buildAs2IdMap()
    {
        Map<String, String> m = Maps.newHashMap();

        try
        {
            for (AS2Identifier as2ident : getA2Identifiers())
            {
                // Each ID maps to itself, and an ID seen as both an identifier and a partner
                // appears only once. Because HashMap keys are case-sensitive, "ABC" and "abc" stay
                // separate entries.
                if (!m.containsKey(as2ident.getAs2Id()))
                {
                    m.put(as2ident.getAs2Id(), as2ident.getAs2Id());
                }
                for (String as2pid : as2ident.getAs2PartnerIds())
                {
                    if (!m.containsKey(as2pid))
                    {
                        m.put(as2pid, as2pid);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return m;
    }

    /**
     * Builds the list of all known ( - associated for a controlled EXG or a sending external host etc) A2Identifiers . (inbound and outbound) filtered by the
     * specified account restriction
     *
     * @return the list of all known A2Identifiers . (inbound and outbound)
     */
    public Map<String, String> filterAs2IdMap(String selectedAccountName)
    {
        Map<String, String> retVal = Maps.newHashMap();

        try
        {
            List<String> as2IDs = Lists.newArrayList();
            BridgeGateController.getInstance().getAS2SenderIds(selectedAccountName).forEach(id -> {
                for (AS2Identifier as2ident : getA2Identifiers())
                {
                    // The sender ID is matched against identifiers ignoring case, and null IDs are
                    // skipped.
                    if (id != null && id.equalsIgnoreCase(as2ident.getAs2Id()) && !as2IDs.contains(id))
                    {
                        as2IDs.add(id);
                    }
                    if (id != null && id.equalsIgnoreCase(as2ident.getAs2Id()))
                    {
                        for (String as2pid : as2ident.getAs2PartnerIds())
                        {
                            if (as2pid != null && !as2IDs.contains(as2pid))
                            {
                                as2IDs.add(as2pid);
                            }
                        }
                    }
                }
            });

            for (String as2id : as2IDs)
            {
                if (!retVal.containsKey(as2id))
                {
                    // As with buildAs2IdMap, each key maps to itself.
                    retVal.put(as2id, as2id);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return retVal;
    }

    /**
     * Gets the msgListLabel.
     * 
     * @return the msgListLabel.
     */
    public String getMsgListLabel()
    {
        return msgListLabel;
    }

    /**
     * Sets the msgListLabel.
     * 
     * @param msgListLabel
     *            the msgListLabel to set.
     */
    public void setMsgListLabel(String msgListLabel)
    {
        this.msgListLabel = msgListLabel;
    }

    /**
     * Gets the selectedAccountName.
     * 
     * @return the selectedAccountName.
     */
    public String getSelectedAccountName()
    {
        return selectedAccountName;
    }

    /**
     * Sets the selectedAccountName.
     * 
     * @param selectedAccountName
     *            the selectedAccountName to set.
     */
    public void setSelectedAccountName(String selectedAccountName)
    {
        this.selectedAccountName = selectedAccountName;
    }

    /**
     * Gets the selectedAS2ID.
     * 
     * @return the selectedAS2ID.
     */
    public String getSelectedAS2ID()
    {
        return selectedAS2ID;
    }

    /**
     * Sets the selectedAS2ID.
     * 
     * @param selectedAS2ID
     *            the selectedAS2ID to set.
     */
    public void setSelectedAS2ID(String selectedAS2ID)
    {
        this.selectedAS2ID = selectedAS2ID;
    }

    /**
     * Gets the list of all the errors available for the server's processed messages.
     * 
     * @return the list of all the errors available for the server's processed messages.
     */
    public List<AS2Error> getErrors()
    {
        return errors;
    }

    /**
     * Gets the list of all the errors available for the server's processed messages as URL encoded comma separated String.
     * 
     * @return the list of all the errors available for the server's processed messages as URL encoded comma separated String..
     */
    public String getErrorsDsply()
    {
        String errorsStr = "";
        try
        {
            // build jsonData keys, values for display
            Map<String, String> errorProps = Maps.newHashMap();
            int counter = 0;
            for (AS2Error error : getErrors())
            {
                // load data using sorted keys numerically
                // these are all non-translated entries for display
                counter++;

                // The keys are 1..n in list order, which the numeric sort keeps. For example,
                // three errors give keys "1", "2" and "3", shown in that order rather than as
                // strings where "10" would sort before "2".
                errorProps.put(String.valueOf(counter), error.getDisplayString());
            }

            errorsStr = TextUtil.formatHashMapToStringSortedNumerically(errorProps);

            // url encode the errors for display
            errorsStr = errorsStr.replaceAll("%", "%25");
            errorsStr = URLEncoder.encode(errorsStr, "UTF-8");
        }
        catch (Exception ex)
        {
            // Any failure yields an empty string, so the display shows no errors rather than a
            // partial list.
            errorsStr = "";
            Log.debug(getClass(), " getDetails() error building details properties", ex);
        }

        return errorsStr;
    }

    /**
     * Sets the list of all the errors available for the server's processed messages.
     * 
     * @param _errors
     *            the list of all the errors available for the server's processed messages.
     */
    public void setErrors(List<AS2Error> _errors)
    {
        this.errors = _errors;
    }

    /**
     * Gets the list of errors available for the server's processed messages that are certificate related.
     * 
     * @return the list of all the errors available for the server's processed messages who are certificate related.
     */
    public List<AS2Error> getMissingCerts()
    {
        // Only errors whose display text contains that exact, case-sensitive phrase count as
        // certificate errors.
        return errors.stream().filter(as2Err -> as2Err.getDisplayString().contains("certificate for PDC:")).collect(Collectors.toList());
    }

    /**
     * Gets the list of all the certificate related errors available for the server's processed messages as URL encoded comma separated String.
     * 
     * @return the list of all the certificate related errors available for the server's processed messages as URL encoded comma separated String.
     */
    public String getMissingCertsDsply()
    {
        String errorsStr = "";
        try
        {
            // build jsonData keys, values for display
            Map<String, String> errorProps = Maps.newHashMap();
            int counter = 0;
            for (AS2Error error : getMissingCerts())
            {
                // load data using sorted keys numerically
                // these are all non-translated entries for display
                counter++;

                errorProps.put(String.valueOf(counter), error.getDisplayString());
            }

            errorsStr = TextUtil.formatHashMapToStringSortedNumerically(errorProps);

            // url encode the errors for display
            errorsStr = errorsStr.replaceAll("%", "%25");
            errorsStr = URLEncoder.encode(errorsStr, "UTF-8");
        }
        catch (Exception ex)
        {
            errorsStr = "";
            Log.debug(getClass(), " getMissingCertsDsply() error building missing cert display", ex);
        }

        return errorsStr;
    }

    /**
     * Gets the totalMemory that is available to the JVM for Runtime processing etc in this server.
     * 
     * @return the totalMemory available to the JVM for Runtime processing etc in this server.
     */
    public long getTotalMemory()
    {
        return totalMemory;
    }

    /**
     * Gets the freeMemory that the JVM has for Runtime processing etc in this server.
     * 
     * @return the freeMemory that the JVM has for Runtime processing etc in this server.
     */
    public long getFreeMemory()
    {
        return freeMemory;
    }

    /**
     * Calculated from: return (totalMemory - freeMemory).
     * 
     * @return (totalMemory - freeMemory).
     */
    public long getMemoryUsed()
    {
        // Both values are snapshots taken at construction or copied in by update(), not live
        // readings. For example, a total of 512 MB with 200 MB free gives 312 MB used.
        return (totalMemory - freeMemory);
    }

    /**
     * Gets the maxMemoryUseAllowed that is available to the JVM for Runtime processing etc in this server.
     * 
     * @return the maxMemoryUseAllowed available to the JVM for Runtime processing etc in this server.
     */
    public long getMaxMemoryUseAllowed()
    {
        return maxMemoryUseAllowed;
    }

    /**
     * Sets the totalMemory.
     * 
     * @param totMem
     *            the totalMemory to set.
     */
    public void setTotalMemory(long totMem)
    {
        this.totalMemory = totMem;
    }

    /**
     * Sets the freeMemory.
     * 
     * @param freemem
     *            the freeMemory to set.
     */
    public void setFreeMemory(long freemem)
    {
        this.freeMemory = freemem;
    }

    /**
     * Sets the maxMemoryUseAllowed.
     * 
     * @param _maxMemoryUseAllowed
     *            the maxMemoryUseAllowed to set.
     */
    public void setMaxMemoryUseAllowed(long _maxMemoryUseAllowed)
    {
        this.maxMemoryUseAllowed = _maxMemoryUseAllowed;
    }

    /**
     * Gets the serverUpTime.
     * 
     * @return the serverUpTime.
     */
    public long getServerUpTime()
    {
        return serverUpTime;
    }

    /**
     * Calculates and sets the serverUpTime in milliseconds.
     */
    public void updateServerUpTime()
    {
        // A start time of 0 ("not started") makes the uptime equal to the current epoch time in
        // milliseconds, not 0.
        serverUpTime = System.currentTimeMillis() - this.serverStartTime;
    }

    /**
     * Gets the name.
     * 
     * @return the name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name.
     * 
     * @param _name
     *            the name to set.
     */
    public void setName(String _name)
    {
        this.name = _name;
    }	
	/**
	 * Gets the inboxTotal.
	 * 
	 * @return the inboxTotal.
	 */
	public String getInboxTotal()
	{
		return inboxTotal;
	}

	/**
	 * Sets the inboxTotal.
	 * 
	 */
	public void setInboxTotal(String inboxTotal)
	{
		this.inboxTotal = inboxTotal;
	}

	/**
	 * Gets the outboxTotal.
	 * 
	 * @return the outboxTotal.
	 */
	public String getOutboxTotal()
	{
		return outboxTotal;
	}

	/**
	 * Sets the outboxTotal.
	 * 
	 */
	public void setOutboxTotal(String outboxTotal)
	{
		this.outboxTotal = outboxTotal;
	}


    /**
     * Gets the inboxTotalDtls.
     * 
     * @return the inboxTotalDtls.
     */
    public String getInboxTotalDtls()
    {
        // An empty or null value is replaced by the default text and stored, so later reads return
        // that text too.
        if(inboxTotalDtls == null || inboxTotalDtls.isEmpty()) inboxTotalDtls ="Inbox Total Size: 0<br>";
        return inboxTotalDtls;
    }

    /**
     * Sets the inboxTotalDtls.
     * 
     * @param inboxTotalDtls the inboxTotalDtls to set.
     */
    public void setInboxTotalDtls(String inboxTotalDtls)
    {
        this.inboxTotalDtls = inboxTotalDtls;
    }

    /**
     * Gets the outboxTotalDtls.
     * 
     * @return the outboxTotalDtls.
     */
    public String getOutboxTotalDtls()
    {
        // The same defaulting applies as for the inbox details.
        if(outboxTotalDtls == null || outboxTotalDtls.isEmpty()) outboxTotalDtls = "Outbox Total Size: 0<br>";
        return outboxTotalDtls;
    }

    /**
     * Sets the outboxTotalDtls.
     * 
     * @param outboxTotalDtls the outboxTotalDtls to set.
     */
    public void setOutboxTotalDtls(String outboxTotalDtls)
    {
        this.outboxTotalDtls = outboxTotalDtls;
    }
	
	

}

/*
 * Builds AS2 messages and their identifiers. generateMessageID joins a timestamp in the
 * partnership's chosen format, a zero-padded sequence number from the server, the last octet of
 * the local IP address, and the sender and receiver AS2 IDs, all inside angle brackets.
 * isRequestingMDN reads headers, and cloneForEvent copies fields into a new message for event use.
 */
package com.norsalor.as2.message;

import com.norsalor.as2.app.AS2Server;
import com.norsalor.as2.util.DateUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

public class AS2Message extends BaseMessage {
    private static final long serialVersionUID = 1L;
    public static final String PROTOCOL_AS2 = "as2"; //$NON-NLS-1$

    @Override
    public String getProtocol() {
        return PROTOCOL_AS2;
    }

    @Override
    public String generateMessageID() {
        StringBuilder buf = new StringBuilder();

        // Falls back to the built-in pattern when the partnership lacks mid_date_format.
        String dateFormat = getPartnership().getAttribute("mid_date_format"); //$NON-NLS-1$
        if (dateFormat == null) {
            dateFormat = "ddMMyyyyHHmmssSZ"; //$NON-NLS-1$
        }

        // first, append bridgegate prefix
        buf.append("<BRIDGEGATEAS2-").append(DateUtil.formatDate(dateFormat, true)); //$NON-NLS-1$

        // then, append msg sequence
        DecimalFormat randomFormatter = new DecimalFormat("0000"); //$NON-NLS-1$
        // Pads to at least four digits, so 7 becomes 0007 while 12345 stays 12345.
        buf.append("-").append(randomFormatter.format(AS2Server.getNextMessageIDSeq())); //$NON-NLS-1$

        try {
            // then, append last section of the local host IP
            DecimalFormat ipFormatter = new DecimalFormat("000"); //$NON-NLS-1$
            String ipAdd = getIPAddress();
            buf.append(ipFormatter.format(Integer.parseInt(ipAdd.trim().substring(ipAdd.lastIndexOf('.') + 1))));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String senderID = getPartnership().getSenderID("as2_id"); //$NON-NLS-1$
        String receiverID = getPartnership().getReceiverID("as2_id"); //$NON-NLS-1$
        buf.append("@").append(senderID); //$NON-NLS-1$
        buf.append("_").append(receiverID); //$NON-NLS-1$

        buf.append(">"); //$NON-NLS-1$

        return buf.toString();
    }

    // An MDN is considered requested when a Disposition-Notification-To or Receipt-Delivery-Option header is present
    @Override
    public boolean isRequestingMDN() {
        // Any value of either header, even empty, means an MDN is requested.
        boolean requested = getHeader("Disposition-Notification-To") != null //$NON-NLS-1$
                || getHeader("Receipt-Delivery-Option") != null; //$NON-NLS-1$

        return requested;
    }

    /**
     * Any exception stops the copying and returns a partly filled message. The MDN is cloned
     * through its own cloneForEvent, while the message ID is carried over rather than regenerated.
     */
    public AS2Message cloneForEvent() {
        AS2Message retVal = new AS2Message();

        try {
            retVal.setAttributes(getAttributes());
            retVal.setContentType(getContentType());
            retVal.setHeaders(getHeaders());

            if (getMDN() != null) {
                retVal.setMDN(((AS2MessageMDN) getMDN()).cloneForEvent());
            }
            retVal.setPartnership(getPartnership());
            retVal.setSubject(getSubject());
            retVal.setMessageID(getMessageID());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retVal;
    }

    /**
     * If the lookup fails it returns loopback, so the IP section of the ID becomes 001.
     */
    private String getIPAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return "127.0.0.1";
        }
    }
}

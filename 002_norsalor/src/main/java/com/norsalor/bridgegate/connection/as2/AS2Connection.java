/*
 * Sends commands and queries over plain HTTP to a separately running AS2 server, reached at the IP
 * and unsecured port held on the BridgeGateController singleton or at a host and port the caller
 * passes. Each request method builds a URL from host, port and an endpoint name, and posts a small
 * body. That body is either a writeUTF-framed JSON string or, for commands without a payload, the
 * three chars CR, LF and TAB. It reads the whole reply into one string with line breaks dropped,
 * and judges success by whether that string contains "200 OK". The three event lookups instead
 * hand the reply to createEventFromString, which splits tilde-delimited fields and may restore a
 * serialized event through the class filter filterEventClasses. The four /check calls turn I/O
 * failures into a BridgeGateException carrying the message "IOException need sleep", while the
 * other calls swallow errors and return false or an empty string.
 */
package com.norsalor.bridgegate.connection.as2;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.events.AS2ServerEvent;
import com.norsalor.util.log.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Holds only static members, so callers use it without creating an instance; it keeps no
 * connection between calls and opens a fresh URLConnection for every request.
 */
public class AS2Connection {

    private static int bgProxyRejectReportedCount = 0;

    /**
     * Produces "AUTH_DATA: cv=" followed by the version URL-encoded as UTF-8, so a version "1.2
     * beta" yields "AUTH_DATA: cv=1.2+beta" because URLEncoder turns a space into a plus sign.
     */
    public static String buildAuthHeader() {
        try {
            StringBuilder hdr = new StringBuilder("AUTH_DATA: ");
            hdr.append("cv=" + URLEncoder.encode(Version.getVersion(), "UTF-8"));
            return hdr.toString();
        } catch (UnsupportedEncodingException ex) {
            // Every JVM must support UTF-8, so this branch is not expected to run; wrapping in
            // Error spares callers from declaring the checked exception.
            throw new Error( ex );
        }
    }

    public static String buildRequestHeaderStr(String adapter, String action, String filename) {
        String requestStr = "";
        try {
            if( adapter != null && !adapter.isEmpty() && action != null && !action.isEmpty() ) {
                StringBuilder sb = new StringBuilder();
                sb.append(adapter);
                sb.append("\u001f");
                sb.append(action);
                sb.append("\u001f");
                // A null filename is replaced by the AS2Constants.nul value so the header always
                // has three parts before trimming.
                sb.append(filename != null ? filename : AS2Constants.nul);
                requestStr = sb.toString().trim();
            }
        } catch ( Exception ex ) {
            // Any failure is logged and the method still returns the empty string set above.
            Log.error( AS2Connection.class, "", ex );
        }
        return requestStr;
    }

	public static List<String> convertToList( StringBuilder sb ) {

		List<String> as2FilesToExecute = Lists.newArrayList();
		try {
			if(sb != null && sb.length() > 0) {
			    // Empty segments and segments beginning with "NO FILES FOUND" are skipped, so that
			    // marker never appears as a file name.
			    for( String aPath : Arrays.asList(sb.toString().split("\u001c")) ) {
			        if( aPath != null  && !aPath.isEmpty() && ! aPath.startsWith("NO FILES FOUND")) {
                        Path p = Paths.get(aPath);
                        // normalize resolves "." and ".." before the last element is taken, so
                        // "/in/a/../b.edi" and "/in/c.edi" give "b.edi" and "c.edi".
                        as2FilesToExecute.add(p.normalize().toFile().getName());
                    }
                }
			}
		} catch( Exception ex ) {
		    // An invalid path throws out of the loop, and the names already added before that
		    // segment are still returned.
		    Log.debug(AS2Connection.class, () -> "convertToList() ", ex );
        }

        return as2FilesToExecute;
	}

	/**
	 * Asks the /check endpoint whether an event of the given type was recorded for a file. It
	 * returns true only when the reply contains "200 OK".
	 */
	public static boolean checkProcessedEvents(String myFileName, String eventType) {

		boolean eventProcessed = false;
		try{

			// Host and port are read from the controller singleton on every call, so changes to
			// those fields take effect on the next request.
			String serverUrl = "http://"+BridgeGateController.getInstance().AS2ServerIP+":"+BridgeGateController.getInstance().AS2UnsecuredPort;
			// The slash test only matters when the port value itself ends with "/"; otherwise
			// "/check" is appended with its own slash.
			serverUrl += serverUrl.endsWith("/") ? "check" : "/check";
			Log.debug(AS2Connection.class, "Connecting to: "+serverUrl);
			URL url = new URL(serverUrl);
			URLConnection con = url.openConnection();
			// With output enabled, HttpURLConnection sends the request as a POST once the body is
			// written.
			con.setUseCaches(false);
			con.setDoOutput(true);
			con.setDoInput(true);

			// create the message
            try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                 DataOutputStream out = new DataOutputStream(byteOut)) {
                // Jackson serializes the string as a JSON literal with quotes, and writeUTF adds a
                // two-byte length prefix. For "x.edi" and "T", "~x.edi~T" becomes 10 JSON chars
                // and a 12-byte body. A body over 65535 encoded bytes makes writeUTF throw an
                // IOException.
                out.writeUTF(new ObjectMapper().writeValueAsString("~" + myFileName + "~" + eventType));
                out.flush();
                byte[] buf = byteOut.toByteArray();

                con.setRequestProperty("Content-type", "application/octet-stream");
                // The length header is taken from the fully built buffer, which is why the message
                // is assembled in memory before the connection stream is opened.
                con.setRequestProperty("Content-length", "" + buf.length);

                // The body must be written and closed before getInputStream is called, because
                // that call sends the request and reads the response.
                try (DataOutputStream dataOut = new DataOutputStream(con.getOutputStream())) {
                    dataOut.write(buf);
                    dataOut.flush();
                }

                // this is the reply
                StringBuilder sb = new StringBuilder();
                // The reader uses the platform default charset, and readLine strips line
                // terminators, so a multi-line reply is concatenated with no separators.
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                    try {
                        String str;
                        while ((str = rd.readLine()) != null) {
                            sb.append(str);
                        }
                    } catch (IOException ioe) {
                        // A read failure is turned into the marker exception so the outer handler
                        // rethrows it to the caller.
                        throw new BridgeGateException("IOException need sleep");
                    } catch (Exception ex) {
                        // Other read errors are only printed, and the check below runs on whatever
                        // text was read before the error.
                        ex.printStackTrace();
                    }
                }

                // The status is matched as a substring anywhere in the reply body, not taken from
                // the HTTP status code.
                if (sb.indexOf("200 OK") > -1) {
                    eventProcessed = true;
                }
            }
		}catch(BridgeGateException be)
		{
			// Only the marker exception is rethrown. BridgeGateException must be unchecked, since
			// no throws clause is declared, and any other BridgeGateException is dropped and false
			// is returned.
			if(be!=null&&"IOException need sleep".equalsIgnoreCase(be.getMessage())) {
				throw new BridgeGateException(be.getMessage());
			}
		}
        catch(IOException ioe)
        {
            // An IOException from connecting, writing or getInputStream becomes the marker
            // exception. That includes an HTTP error status, for which HttpURLConnection throws on
            // getInputStream.
            throw new BridgeGateException("IOException need sleep");
        }
		catch(Exception e) {
			// Anything else, such as a runtime error from the controller lookup, is printed and
			// the method returns false.
			e.printStackTrace();
		}

		return eventProcessed;
	}
	/**
	 * Pings the server configured on the controller singleton.
	 */
	public static boolean ping() {
		return ping( BridgeGateController.getInstance().AS2ServerIP, BridgeGateController.getInstance().AS2UnsecuredPort );
	}
	/**
	 * Posts a throwaway body to /ping and returns true when the reply contains "200 OK". Every
	 * failure, including an unreachable server, only yields false.
	 */
	public static boolean ping(String as2ServerIP, String as2ServerPort) {

		boolean success = false;
		try{
			String serverUrl = "http://"+as2ServerIP+":"+as2ServerPort;
			serverUrl += serverUrl.endsWith("/") ? "ping" : "/ping";
			Log.debug(AS2Connection.class, "Connecting to: "+serverUrl);
			URL url = new URL(serverUrl);
			URLConnection con = url.openConnection();
			con.setUseCaches(false);
			con.setDoOutput(true);
			con.setDoInput(true);

			// create the message
            try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                 DataOutputStream out = new DataOutputStream(byteOut)) {
                // writeChars writes each char as two bytes, so CR, LF and TAB give a 6-byte body
                // that exists only so the POST carries content.
                out.writeChars("\r\n\t");
                out.flush();
                byte[] buf = byteOut.toByteArray();

                con.setRequestProperty("Content-type", "application/octet-stream");
                con.setRequestProperty("Content-length", "" + buf.length);

                try (DataOutputStream dataOut = new DataOutputStream(con.getOutputStream())) {
                    dataOut.write(buf);
                    dataOut.flush();
                }

                // this is the reply
                StringBuilder sb = new StringBuilder();
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                    try {
                        String str;
                        while ((str = rd.readLine()) != null) {
                            sb.append(str);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (sb.indexOf("200 OK") > -1) {
                    success = true;
                }
            }
		}catch(Exception e) {
			// The message is built lazily and logged at debug level only, because a stopped AS2
			// server is an expected state for this call.
			Log.debug(AS2Connection.class,() -> ( " Ignore if AS2 Server is intentionally not running. "+e.getMessage() ) );
		}

		return success;
	}

	/**
	 * Posts the given event to /pdc as JSON and returns true when the reply contains "200 OK".
	 * Every failure is printed and gives false, so the caller cannot tell a refused request from
	 * an unreachable server.
	 */
	public static boolean requestPDCCreation(AS2ServerEvent event) {
	    boolean pdcCreated = false;
		try{

			String serverUrl = "http://"+BridgeGateController.getInstance().AS2ServerIP+":"+BridgeGateController.getInstance().AS2UnsecuredPort;
			serverUrl += serverUrl.endsWith("/") ? "pdc" : "/pdc";
			Log.debug(AS2Connection.class, "Connecting to: "+serverUrl);
			URL url = new URL(serverUrl);
			URLConnection con = url.openConnection();
			con.setUseCaches(false);
			con.setDoOutput(true);
			con.setDoInput(true);

			// create the message
            try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                 DataOutputStream out = new DataOutputStream(byteOut)) {
                // Jackson serializes the event's bean properties. If that JSON exceeds 65535 bytes
                // in modified UTF-8, writeUTF throws and the result is false.
                out.writeUTF(new ObjectMapper().writeValueAsString(event));
                out.flush();
                byte[] buf = byteOut.toByteArray();

                con.setRequestProperty("Content-type", "application/octet-stream");
                con.setRequestProperty("Content-length", "" + buf.length);

                try (DataOutputStream dataOut = new DataOutputStream(con.getOutputStream())) {
                    dataOut.write(buf);
                    dataOut.flush();
                }

                // this is the reply
                StringBuilder sb = new StringBuilder();
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                    try {
                        String str;
                        while ((str = rd.readLine()) != null) {
                            sb.append(str);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (sb.indexOf("200 OK") > -1) {
                    pdcCreated = true;
                }
            }
		}catch(Exception e) {
			e.printStackTrace();
		}

		return pdcCreated;
	}

	/**
	 * Queries /check for a file with the fixed type MSG_RCVD and builds an event from the reply.
	 * It returns null when the reply is empty or lacks the "~~~" section that
	 * createEventFromString needs.
	 */
	public static AS2ServerEvent getMessageReceivedEvent(String myFileName) {

		AS2ServerEvent as2event = null;
		// The start time feeds the timing log in the finally block below.
		long tm = System.currentTimeMillis();
		try{

			String serverUrl = "http://"+BridgeGateController.getInstance().AS2ServerIP+":"+BridgeGateController.getInstance().AS2UnsecuredPort;
			serverUrl += serverUrl.endsWith("/") ? "check" : "/check";
			Log.debug(AS2Connection.class, "Connecting to: "+serverUrl);
			URL url = new URL(serverUrl);
			URLConnection con = url.openConnection();
			con.setUseCaches(false);
			con.setDoOutput(true);
			con.setDoInput(true);

			// create the message
            try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                 DataOutputStream out = new DataOutputStream(byteOut)) {
                // Same framing as checkProcessedEvents: "~" + file name + "~MSG_RCVD" as a JSON
                // string with a two-byte length prefix.
                out.writeUTF(new ObjectMapper().writeValueAsString("~" + myFileName + "~MSG_RCVD"));
                out.flush();
                byte[] buf = byteOut.toByteArray();

                con.setRequestProperty("Content-type", "application/octet-stream");
                con.setRequestProperty("Content-length", "" + buf.length);

                try (DataOutputStream dataOut = new DataOutputStream(con.getOutputStream())) {
                    dataOut.write(buf);
                    dataOut.flush();
                }

                // this is the reply
                StringBuilder sb = new StringBuilder();
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                    try {
                        String str;
                        while ((str = rd.readLine()) != null) {
                            sb.append(str);
                        }
                    } catch (IOException ioe) {
                        throw new BridgeGateException("IOException need sleep");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Any non-empty reply is parsed, even one without "200 OK"; whether an event
                // results depends only on the reply's "~~~" layout.
                if (sb.length() > 0) {
                    as2event = createEventFromString(sb);
                }
            }
		}catch(BridgeGateException be)
		{
			// Only the marker message is passed on to the caller; any other BridgeGateException
			// ends with a null result.
			if(be!=null && "IOException need sleep".equalsIgnoreCase(be.getMessage())) {
				throw new BridgeGateException(be.getMessage());
			}
		}catch(IOException ioe)
        {
            throw new BridgeGateException("IOException need sleep");
        }
		catch(Exception e) {
			e.printStackTrace();

		} finally {
			// The finally block logs the elapsed time even when the marker exception is being
			// rethrown.
			Log.debug(AS2Connection.class,"API Timing: getMessageReceivedEvent: "+(System.currentTimeMillis()-tm) );
		}

		return as2event;
	}

	/**
	 * Identical to getMessageReceivedEvent except that it queries the type MDN_RCVD_EVENT.
	 */
	public static AS2ServerEvent getMDNReceivedEvent(String myFileName) {

		AS2ServerEvent as2event = null;
		long tm = System.currentTimeMillis();
		try{

			String serverUrl = "http://"+BridgeGateController.getInstance().AS2ServerIP+":"+BridgeGateController.getInstance().AS2UnsecuredPort;
			serverUrl += serverUrl.endsWith("/") ? "check" : "/check";
			Log.debug(AS2Connection.class, "Connecting to: "+serverUrl);
			URL url = new URL(serverUrl);
			URLConnection con = url.openConnection();
			con.setUseCaches(false);
			con.setDoOutput(true);
			con.setDoInput(true);

			// create the message
            try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                 DataOutputStream out = new DataOutputStream(byteOut)) {
                out.writeUTF(new ObjectMapper().writeValueAsString("~" + myFileName + "~MDN_RCVD_EVENT"));
                out.flush();
                byte[] buf = byteOut.toByteArray();

                con.setRequestProperty("Content-type", "application/octet-stream");
                con.setRequestProperty("Content-length", "" + buf.length);

                try (DataOutputStream dataOut = new DataOutputStream(con.getOutputStream())) {
                    dataOut.write(buf);
                    dataOut.flush();
                }

                // this is the reply
                StringBuilder sb = new StringBuilder();
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                    try {
                        String str;
                        while ((str = rd.readLine()) != null) {
                            sb.append(str);
                        }
                    } catch (IOException ioe) {
                        throw new BridgeGateException("IOException need sleep");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (sb.length() > 0) {
                    as2event = createEventFromString(sb);
                }
            }
		}catch(BridgeGateException be)
		{
			if(be!=null&&"IOException need sleep".equalsIgnoreCase(be.getMessage())) {
				throw new BridgeGateException(be.getMessage());
			}
		}catch(IOException ioe)
        {
            throw new BridgeGateException("IOException need sleep");
        }
		catch(Exception e) {
			e.printStackTrace();
		}
		// Unlike the finally block in getMessageReceivedEvent, this timing line runs only when no
		// exception leaves the method.
		Log.debug(AS2Connection.class,"API Timing: getMDNReceivedEvent: "+(System.currentTimeMillis()-tm) );

		return as2event;
	}

	/**
	 * Queries /check with the type MDN_SENT_EVENT and parses any non-empty reply. Timing is logged
	 * only on a normal return, as in getMDNReceivedEvent.
	 */
	public static AS2ServerEvent getMDNSentEvent(String myFileName) {
		long tm = System.currentTimeMillis();
		AS2ServerEvent as2event = null;
		try{
			String serverUrl = "http://"+BridgeGateController.getInstance().AS2ServerIP+":"+BridgeGateController.getInstance().AS2UnsecuredPort;
			serverUrl += serverUrl.endsWith("/") ? "check" : "/check";
			Log.debug(AS2Connection.class, "Connecting to: "+serverUrl);
			URL url = new URL(serverUrl);
			URLConnection con = url.openConnection();
			con.setUseCaches(false);
			con.setDoOutput(true);
			con.setDoInput(true);

			// create the message
            try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                 DataOutputStream out = new DataOutputStream(byteOut)) {
                out.writeUTF(new ObjectMapper().writeValueAsString("~" + myFileName + "~MDN_SENT_EVENT"));
                out.flush();
                byte[] buf = byteOut.toByteArray();

                con.setRequestProperty("Content-type", "application/octet-stream");
                con.setRequestProperty("Content-length", "" + buf.length);

                try (DataOutputStream dataOut = new DataOutputStream(con.getOutputStream())) {
                    dataOut.write(buf);
                    dataOut.flush();
                }

                // this is the reply
                StringBuilder sb = new StringBuilder();
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                    try {
                        String str;
                        while ((str = rd.readLine()) != null) {
                            sb.append(str);
                        }
                    } catch (IOException ioe) {
                        throw new BridgeGateException("IOException need sleep");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (sb.length() > 0) {
                    as2event = createEventFromString(sb);
                }
            }
		}catch(BridgeGateException be)
		{
			if(be!=null&&"IOException need sleep".equalsIgnoreCase(be.getMessage())) {
				throw new BridgeGateException(be.getMessage());
			}
		}catch(IOException ioe)
        {
            throw new BridgeGateException("IOException need sleep");
        }
		catch(Exception e) {
			e.printStackTrace();
		}
		Log.debug(AS2Connection.class,"API Timing: getMDNSentEvent: "+(System.currentTimeMillis()-tm) );

		return as2event;
	}

	/** The classes of the AS2ServerEvent that the AS2 server's AS2ReceiverModule writes in its answer. */
	private static final List<String> EVENT_CLASSES = Arrays.asList("com.norsalor.bridgegate.events.AS2ServerEvent",
			"com.norsalor.bridgegate.events.BridgeGateEvent", "com.norsalor.as2.message.AS2Message", "com.norsalor.as2.message.BaseMessage",
			"com.norsalor.as2.message.AS2MessageMDN", "com.norsalor.as2.partner.Partnership", "java.util.HashMap", "java.util.Map$Entry", "java.util.Date");

	/**
	 * Limits what the ObjectInputStream in createEventFromString may create. It rejects graphs
	 * deeper than 20, with more than 10000 references or with an array longer than 10000. An array
	 * is judged by its element type, so long[][] reduces to long and is allowed, while String[]
	 * reduces to String, which is not in EVENT_CLASSES, and is rejected.
	 */
	private static ObjectInputFilter.Status filterEventClasses(ObjectInputFilter.FilterInfo info) {
		if (info.depth() > 20 || info.references() > 10000 || info.arrayLength() > 10000) {
			return ObjectInputFilter.Status.REJECTED;
		}
		Class<?> c = info.serialClass();
		if (c == null) {
			// Callbacks without a class report only depth, reference and array counts, which were
			// already checked above, so no class decision is made for them.
			return ObjectInputFilter.Status.UNDECIDED;
		}
		while (c.isArray()) {
			c = c.getComponentType();
		}
		if (c.isPrimitive()) {
			return ObjectInputFilter.Status.ALLOWED;
		}
		String name = c.getName();
		if (EVENT_CLASSES.contains(name)) {
			return ObjectInputFilter.Status.ALLOWED;
		}
		// Any non-primitive class missing from EVENT_CLASSES stops deserialization of the whole
		// stream.
		return ObjectInputFilter.Status.REJECTED;
	}

	private static AS2ServerEvent createEventFromString(StringBuilder resultSB) {

		AS2ServerEvent as2Event = null;
		try {

			String resultString = resultSB.toString();
			// Only the part between the first and second "~~~" is used; any text after a second
			// "~~~" is ignored.
			String[] splits = resultString.split("~~~");
			if(splits!=null && splits.length >1)
			{
				splits = splits[1].split("~");

				// split drops trailing empty strings, so a section made only of tildes gives zero
				// fields and the result stays null.
				if(splits.length>0)
				{

					as2Event = new AS2ServerEvent();
					as2Event.setData("AS2_CONTENT_DISPOSITION", splits[0]);
					if(splits.length>1){
						as2Event.setData("AS2_URL",splits[1]);
					}

					if(splits.length>2){
						as2Event.setData("x509_alias_https",splits[2]);
					}

					if(splits.length>3){
						as2Event.setData("source_ip",splits[3]);
					}

					if(splits.length>4){
						String split = splits[4];
						if (split != null && !split.isEmpty()) {
							// Invalid Base64 throws outside the inner try and is caught by the
							// outer handler. By then as2Event already holds the string fields, so
							// the event is returned without MDN data.
							byte[] mdnEventBytes = Base64.getDecoder().decode(split);
                            try (ByteArrayInputStream byteIn = new ByteArrayInputStream(mdnEventBytes);
                                 ObjectInputStream in = new ObjectInputStream(byteIn)) {
                                // The filter has to be installed before the first readObject,
                                // because ObjectInputStream refuses a new filter once reading has
                                // begun.
                                in.setObjectInputFilter(AS2Connection::filterEventClasses);
                                Object newObject = in.readObject();
                                if (newObject!=null && newObject instanceof AS2ServerEvent) {
                                    AS2ServerEvent mdnEvent = (AS2ServerEvent) newObject;
                                    if (mdnEvent != null) {
                                        // The MDN and any map keys the outer event lacks are
                                        // copied over. Fields from the tilde list win, because a
                                        // key is only copied when getData returns null for it.
                                        as2Event.setMdn(mdnEvent.getMdn());
                                        for (String s : mdnEvent.dataMap.keySet()) {
                                            if (as2Event.getData(s) == null) {
                                                as2Event.setData(s, mdnEvent.getData(s));
                                            }
                                        }
                                        // The whole restored event is also kept under MDN_EVENT,
                                        // so callers can reach values that were not merged.
                                        as2Event.setData("MDN_EVENT", mdnEvent);
                                    }
                                }
                            } catch (Exception ex) {
                                // A rejected class or a corrupt stream is printed, and the event
                                // keeps only its string fields.
                                ex.printStackTrace();
                            }
                        }
					}
				}
			}

        } catch (Exception e) {
			e.printStackTrace();
		}

		return as2Event;

	}

	/**
	 * Posts the error texts to /addToAS2Stats joined with "~", so ["a", "b"] is sent as the JSON
	 * string "\"a~b\"". An error that contains "~" cannot be told apart from two errors. A null
	 * list throws inside the try and gives false.
	 */
	public static boolean addToAS2Stats(List<String> errors) {

		boolean success = false;
		try{
			String serverUrl = "http://"+BridgeGateController.getInstance().AS2ServerIP+":"+BridgeGateController.getInstance().AS2UnsecuredPort;
			serverUrl += serverUrl.endsWith("/") ? "addToAS2Stats" : "/addToAS2Stats";
			Log.debug(AS2Connection.class, "Connecting to: "+serverUrl);
			URL url = new URL(serverUrl);
			URLConnection con = url.openConnection();
			con.setUseCaches(false);
			con.setDoOutput(true);
			con.setDoInput(true);

			// create the message
            try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                 DataOutputStream out = new DataOutputStream(byteOut)) {
                StringBuilder errorStrings = new StringBuilder();
                for (String error : errors) {
                    if (errorStrings.length() > 0) {
                        errorStrings.append("~");
                    }
                    errorStrings.append(error);
                }
                // An empty list sends the JSON literal for an empty string, not an empty body.
                out.writeUTF(new ObjectMapper().writeValueAsString(errorStrings.toString()));
                out.flush();
                byte[] buf = byteOut.toByteArray();

                con.setRequestProperty("Content-type", "application/octet-stream");
                con.setRequestProperty("Content-length", "" + buf.length);

                try (DataOutputStream dataOut = new DataOutputStream(con.getOutputStream())) {
                    dataOut.write(buf);
                    dataOut.flush();
                }

                // this is the reply
                StringBuilder sb = new StringBuilder();
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                    try {
                        String str;
                        while ((str = rd.readLine()) != null) {
                            sb.append(str);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (sb.indexOf("200 OK") > -1) {
                    success = true;
                }
            }
		}catch(Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Posts the 6-byte dummy body to /clearstats on the given host and port and returns true only
	 * on a reply containing "200 OK". Failures are logged at debug level only.
	 */
	public static boolean clearStats( String as2ServerIP, String as2ServerPort ) {

		boolean success = false;
		try{
			String serverUrl = "http://"+as2ServerIP+":"+as2ServerPort;
			serverUrl += serverUrl.endsWith("/") ? "clearstats" : "/clearstats";
			Log.debug(AS2Connection.class, "Connecting to: "+serverUrl);
			URL url = new URL(serverUrl);
			URLConnection con = url.openConnection();
			con.setUseCaches(false);
			con.setDoOutput(true);
			con.setDoInput(true);

			// create the message
            try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                 DataOutputStream out = new DataOutputStream(byteOut)) {
                out.writeChars("\r\n\t");
                out.flush();
                byte[] buf = byteOut.toByteArray();

                con.setRequestProperty("Content-type", "application/octet-stream");
                con.setRequestProperty("Content-length", "" + buf.length);

                try (DataOutputStream dataOut = new DataOutputStream(con.getOutputStream())) {
                    dataOut.write(buf);
                    dataOut.flush();
                }

                // this is the reply
                StringBuilder sb = new StringBuilder();
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                    try {
                        String str;
                        while ((str = rd.readLine()) != null) {
                            sb.append(str);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (sb.indexOf("200 OK") > -1) {
                    success = true;
                }
            }
		}catch(Exception e) {
			Log.debug(AS2Connection.class,() -> ( " Ignore if AS2 Server is intentionally not running. "+e.getMessage() ) );
		}

		return success;
	}

	/**
	 * Reports the status of the server configured on the controller singleton.
	 */
	public static String status() {
		return status( BridgeGateController.getInstance().AS2ServerIP, BridgeGateController.getInstance().AS2UnsecuredPort );
	}
	/**
	 * Returns the whole concatenated reply when it contains "200 OK", and "" for any other reply
	 * or failure, so an empty result covers both a refusal and an unreachable server.
	 */
	public static String status( String as2ServerIP, String as2ServerPort ) {

		String retVal = "";
		try{
			String serverUrl = "http://"+as2ServerIP+":"+as2ServerPort;
			serverUrl += serverUrl.endsWith("/") ? "status" : "/status";
			Log.debug(AS2Connection.class, "Connecting to: "+serverUrl);
			URL url = new URL(serverUrl);
			URLConnection con = url.openConnection();
			con.setUseCaches(false);
			con.setDoOutput(true);
			con.setDoInput(true);

			// create the message
            try(ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(byteOut) ) {
                out.writeChars("\r\n\t");
                out.flush();
                byte[] buf = byteOut.toByteArray();

                con.setRequestProperty("Content-type", "application/octet-stream");
                con.setRequestProperty("Content-length", "" + buf.length);

                try (DataOutputStream dataOut = new DataOutputStream(con.getOutputStream())) {
                    dataOut.write(buf);
                    dataOut.flush();
                }

                // this is the reply
                StringBuilder sb = new StringBuilder();
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                    try {
                        String str;
                        while ((str = rd.readLine()) != null) {
                            sb.append(str);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (sb.indexOf("200 OK") > -1) {
                    retVal = sb.toString();
                }
            }
		}catch(Exception e) {
			Log.debug(AS2Connection.class,() -> ( " Ignore if AS2 Server is intentionally not running. "+e.getMessage() ) );
		}

		return retVal;
	}

	/**
	 * Asks the configured server's /refreshbgc endpoint to refresh its controller state.
	 */
	public static String refreshBridgeGateController() {
		return refreshBridgeGateController(BridgeGateController.getInstance().AS2ServerIP, BridgeGateController.getInstance().AS2UnsecuredPort);
	}
	/**
	 * Uses the same dummy body as status, and likewise returns the full reply text only when it
	 * contains "200 OK", otherwise "".
	 */
	public static String refreshBridgeGateController(String as2ServerIP, String as2ServerPort) {

		String retVal = "";
		try{
			String serverUrl = "http://" + as2ServerIP + ":" + as2ServerPort;
			serverUrl += serverUrl.endsWith("/") ? "refreshbgc" : "/refreshbgc";
			Log.debug(AS2Connection.class, "Connecting to: " + serverUrl);
			URL url = new URL(serverUrl);
			URLConnection con = url.openConnection();
			con.setUseCaches(false);
			con.setDoOutput(true);
			con.setDoInput(true);

			// create the message
            try( ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(byteOut) ) {
				out.writeChars("\r\n\t");
				out.flush();
				byte[] buf = byteOut.toByteArray();

				con.setRequestProperty("Content-type", "application/octet-stream");
				con.setRequestProperty("Content-length", "" + buf.length);

                try (DataOutputStream dataOut = new DataOutputStream(con.getOutputStream())) {
                    dataOut.write(buf);
                    dataOut.flush();
                }

                // this is the reply
                StringBuilder sb = new StringBuilder();
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                    try {
                        String str;
                        while ((str = rd.readLine()) != null) {
                            sb.append(str);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
				if (sb.indexOf("200 OK") > -1) {
					retVal = sb.toString();
				}
			}
		}catch(Exception e) {
			Log.debug(AS2Connection.class,() -> ( " Ignore if AS2 Server is intentionally not running. "+e.getMessage() ) );
		}

		return retVal;
	}

	/**
	 * Triggers /reloadFWR on the server configured on the controller singleton.
	 */
	public static String reloadAS2FirewallRules() {
		return reloadAS2FirewallRules(BridgeGateController.getInstance().AS2ServerIP, BridgeGateController.getInstance().AS2UnsecuredPort);
	}
	/**
	 * Posts the 6-byte dummy body to /reloadFWR on the given host and port and returns the reply
	 * text when it contains "200 OK". Any failure gives "" and only a debug log entry.
	 */
	public static String reloadAS2FirewallRules(String as2ServerIP, String as2ServerPort) {

		String retVal = "";
		try{
			String serverUrl = "http://" + as2ServerIP + ":" + as2ServerPort;
			serverUrl += serverUrl.endsWith("/") ? "reloadFWR" : "/reloadFWR";
			Log.debug(AS2Connection.class, "Connecting to: " + serverUrl);
			URL url = new URL(serverUrl);
			URLConnection con = url.openConnection();
			con.setUseCaches(false);
			con.setDoOutput(true);
			con.setDoInput(true);

			// create the message
            try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                 DataOutputStream out = new DataOutputStream(byteOut)) {
                out.writeChars("\r\n\t");
                out.flush();
                byte[] buf = byteOut.toByteArray();

                con.setRequestProperty("Content-type", "application/octet-stream");
                con.setRequestProperty("Content-length", "" + buf.length);

                try (DataOutputStream dataOut = new DataOutputStream(con.getOutputStream())) {
                    dataOut.write(buf);
                    dataOut.flush();
                }

                // this is the reply
                StringBuilder sb = new StringBuilder();
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                    try {
                        String str;
                        while ((str = rd.readLine()) != null) {
                            sb.append(str);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (sb.indexOf("200 OK") > -1) {
                    retVal = sb.toString();
                }
            }
		}catch(Exception e) {
			Log.debug(AS2Connection.class,() -> ( " Ignore if AS2 Server is intentionally not running. "+e.getMessage() ) );
		}

		return retVal;
	}

}

/*
 * Keeps one process-wide, name-keyed map of AS2 partnerships built from data connection
 * definitions (PDCs) fetched from the portal, plus partnerships created on the fly from AS2 server
 * events. init subscribes to two event topics, loads once, then reloads on a single-thread
 * fixed-rate schedule; a file monitor event with ID 1 also triggers a reload. Each load fetches
 * paired data and status chunks and parses them into data connections. It turns each AS2
 * connection into a Partnership whose sender and receiver roles depend on direction, drops names
 * the portal stopped returning, merges the rest into the map and passes the list to
 * setPartnerships. The static map and previous-key set are shared by every instance and by the
 * scheduler thread.
 */
package com.norsalor.as2.partner;

import com.google.common.collect.Maps;
import com.norsalor.as2.BridgeGateAS2Exception;
import com.norsalor.as2.Session;
import com.norsalor.as2.WrappedException;
import com.norsalor.as2.events.PDCCreatedEvent;
import com.norsalor.as2.inet.PortalConnection;
import com.norsalor.as2.logging.Level;
import com.norsalor.as2.logging.LogManager;
import com.norsalor.as2.util.FileMonitor;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.events.AS2ServerEvent;
import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.bridgegate.events.consumer.BridgeGateRemoteEventConsumer;
import com.norsalor.bridgegate.events.publisher.BridgeGateRemoteEventPublisher;
import com.norsalor.bridgegate.protocol.DataConnectionReader;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * An implementation of BasePartnershipFactory that loads
 * partnership definitions (PDCs) from the portal.
 *
 */
public class DBPartnershipFactory extends BasePartnershipFactory
        implements RefreshablePartnershipFactory, BridgeGateRemoteEventConsumer {

    public static final String PARAM_FILENAME = "filename";
    public static final String PARAM_INTERVAL = "interval";
    /**
     * Default reload period in seconds; init overwrites it from the controller's configured
     * interval before scheduling, and the retry log message reads it at run time.
     */
    private static long TIME_INTERVAL = 120L; // seconds

	/**
	 * Controller captured when the instance is constructed; used for the fallback certificate
	 * aliases and the admin email on the local side of a partnership.
	 */
	BridgeGateController bc = BridgeGateController.getInstance();

    /**
     * Partnership map containing all of the partnerships
     * that this class has loaded.  The map is a thread-safe
     * ConcurrentHashMap.
     */
    private static Map<String, Partnership> partnershipMap = Maps.newConcurrentMap();

    /**
     * Contains the partnerships that have been previously loaded.  This
     * is used when reloading the partnerships to determine what
     * partnerships have been deleted.
     */
    private static HashSet<String> previousKeys = new HashSet<>();

    /**
     * The handle method is called by the file monitor.  An eventID
     * of 1 causes the partnerships to be reloaded through refresh().
     *
     * @param monitor  The monitor that detected the change
     * @param file     The file that has been changed
     * @param eventID  The ID of the event that occurred
     */
    public void handle(FileMonitor monitor,
                       File file,
                       int eventID) {

        // Only event ID 1 triggers a reload; every other ID is ignored. A failed reload is not
        // rethrown to the monitor; terminate() is called on the exception instead.
        switch (eventID) {
            case 1:
                try {
                    refresh();
                    LogManager.getLogManager().log(Level.FINE, "- Partnerships Reloaded -");
                } catch (BridgeGateAS2Exception e) {
                    // remove from monitoring list
                    e.terminate();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The first refresh runs synchronously, so a failing portal load makes init throw before any
     * schedule exists. The interval is parsed from the controller only after that first load, so
     * the value must be a numeric string. The scheduled task uses that interval both as initial
     * delay and as period, e.g. "300" gives a reload 300 seconds after init and every 300 seconds
     * after that.
     */
    @Override
    public void init(Session session,
                     Map<String,String> parameters)
            throws BridgeGateAS2Exception
    {
        super.init(session, parameters);

		// Registers this factory as consumer on both AS2 server topics so consumeEvent receives
		// CREATE_DYNAMIC_PDC requests.
		BridgeGateRemoteEventPublisher.getInstance().addEventConsumer(this,"topic/bridgegate/as2server/sendevents");
		BridgeGateRemoteEventPublisher.getInstance().addEventConsumer(this,"topic/bridgegate/as2server/getevents");

        //load PDCs every X seconds!
        ScheduledExecutorService s = Executors.newScheduledThreadPool(1);


        refresh();
        TIME_INTERVAL = Long.parseLong(BridgeGateController.getInstance().AS2PDCRefreshTimeIntervalInSeconds);


        s.scheduleAtFixedRate( () -> {

                try {
                    // A failed scheduled reload is only logged at FINE; the partnerships from the
                    // last good load stay in the map and the next tick retries.
                    refresh();
                } catch (BridgeGateAS2Exception e) {
                    LogManager.getLogManager().log(Level.FINE, "Could not refresh PDC, will try again in " + TIME_INTERVAL + " Seconds.");
                }
            }
            , TIME_INTERVAL, TIME_INTERVAL, TimeUnit.SECONDS);

        // Stops the scheduler when the JVM shuts down.
        Runtime.getRuntime().addShutdownHook(new Thread(s::shutdown));
    }

    /**
     * Loads the partnerships using the load() method.
     *
     * @throws BridgeGateAS2Exception thrown if there is any way the
     *                             partnerships could not be loaded
     */
    @Override
    public void refresh()
            throws BridgeGateAS2Exception
    {
        try {
            // Any exception from load, checked or unchecked, reaches the caller wrapped in a
            // WrappedException.
            load();
        }
        catch(Exception e) {
            throw new WrappedException (e);
        }
    }

    /**
     * Returns the current list of partnerships
     *
     * @return  A list of partnerships
     */
    @Override
    public List<Partnership> getPartnerships() {
        // Returns a fresh list built from the shared map, so it includes dynamically created
        // partnerships that load has not yet passed to setPartnerships.
        return getPartnershipList();
    }

    /**
     * Loads the partnerships returned by the portal, removes the
     * ones that are no longer returned and logs the resulting list.
     *
     * @throws BridgeGateAS2Exception thrown if there is any way the
     *                             partnerships could not be loaded
     */
    protected void load()
            throws BridgeGateAS2Exception
    {


          // An empty Optional (no portal data or a status of "_X0") makes get() below throw; the
          // catch prints it, so no partnerships are removed and previousKeys keeps its old value.
          Optional<Map<String,Partnership>> partnerships = loadPartnerships();

           try{
			  HashSet<String> newestKeys = new HashSet<>(partnerships.get().keySet());
			  
			  // Set arithmetic that yields the keys seen last time but not now: (newest ∪
			  // previous) − newest = previous − newest. For example previous {A,B} and newest
			  // {B,C} gives {A}. Keys only ever put by loadDynamicPartnership never enter
			  // previousKeys, so this step does not remove them.
			  HashSet<String> keysToDelete = new HashSet<>(newestKeys);
			  
			  keysToDelete.addAll(previousKeys);
			  keysToDelete.removeAll(newestKeys);

               // previousKeys is replaced before the removals run; a failed removal is not retried
               // on the next load.
               previousKeys = newestKeys;

			  keysToDelete.forEach((k) -> {
				try{
					// get may return null if the key is already gone; removePartnership ignores
					// null.
					removePartnership(partnershipMap.get(k));
					LogManager.getLogManager().log(Level.FINEST, " load() removed Partnership="+k);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			  });
		  }catch(Exception ex){
			  ex.printStackTrace();
		  }
		  
		  // putAll overwrites entries that share a name, so a reloaded PDC replaces the earlier
		  // Partnership object; the base class then gets a full snapshot that includes dynamic
		  // entries.
		  partnerships.map((p) -> {
			  partnershipMap.putAll(p);
			  setPartnerships(getPartnershipList());
			  return true;
		  });
		
		
			// Dumps every partnership, with its attributes and ID maps, at FINEST after each load.
			LogManager.getLogManager().log(Level.FINEST, "-------- Start Partnerships ------------");
		for (Partnership p: getPartnershipList()) {
			LogManager.getLogManager().log(Level.FINEST, p.getName());
			LogManager.getLogManager().log(Level.FINEST, "   Attributes:");
			LogManager.getLogManager().log(Level.FINEST, "      " + p.getAttributes());
			LogManager.getLogManager().log(Level.FINEST, "   senderIDs:");
			LogManager.getLogManager().log(Level.FINEST, "      " + p.getSenderIDs());
			LogManager.getLogManager().log(Level.FINEST, "   receiverIDs:");
			LogManager.getLogManager().log(Level.FINEST, "      " + p.getReceiverIDs());
			LogManager.getLogManager().log(Level.FINEST, "");
		}
		LogManager.getLogManager().log(Level.FINEST, "-------- End Partnerships ------------");
    }

	/**
	 * Acts only on AS2ServerEvent instances whose type has the CREATE_DYNAMIC_PDC bit set; the
	 * test is a bitmask, so events with other bits set as well still qualify.
	 */
	@Override
	public void consumeEvent(BridgeGateEvent be) {
		if(be instanceof AS2ServerEvent) {
			AS2ServerEvent e = (AS2ServerEvent)be;
			if( (e.getType() & AS2ServerEvent.CREATE_DYNAMIC_PDC) != 0) { 
				loadDynamicPartnership(e);
	}
		}
	}
	
	/**
	 * Builds a data connection from the event's detail (connection name) and data values, then
	 * converts it with the same loadPartnership logic the portal load uses. Every data value is
	 * cast to String, so a value of another type throws ClassCastException.
	 */
	private void loadDynamicPartnership(AS2ServerEvent e) {

		String predefined = e.getDetail();

		String AS2_ID = (String) e.getData("AS2_ID");
		String X509_ALIAS_SIGNING = (String) e.getData("X509_ALIAS_SIGNING");
		String X509_ALIAS_ENCRYPTION = (String) e.getData("X509_ALIAS_ENCRYPTION");
		String X509_ALIAS_HTTPS = (String) e.getData("X509_ALIAS_HTTPS");
		String EMAIL = (String) e.getData("EMAIL");
		String AS2_URL = (String) e.getData("AS2_URL");

		String AS2_TRANSPORT = (String) e.getData("AS2_TRANSPORT");
		String AS2_SECURITY = (String) e.getData("AS2_SECURITY");
		String AS2_ENC_ALG = (String) e.getData("AS2_ENC_ALG");
		String AS2_SIG_ALG = (String) e.getData("AS2_SIG_ALG");
		String AS2_COMPRESSION = (String) e.getData("AS2_COMPRESSION");
		String MDN_TRANSPORT = (String) e.getData("MDN_TRANSPORT");
		String AS2_MDN_URL = (String) e.getData("AS2_MDN_URL");
		String AS2_MDN_SECURITY = (String) e.getData("AS2_MDN_SECURITY");

		String direction = (String)e.getData("DIRECTION");
		
		String AS2_FILE_NAME = (String) e.getData("AS2_FILE_NAME");

		String ACCOUNT_ID = (String) e.getData("ACCOUNT_ID");

		String SENDER_AS2_ID = (String) e.getData("SENDER_AS2_ID");

		// do not allow duplicates
		try {
			// Duplicate test follows the ACCOUNT_ID-name-direction pattern that loadPartnership
			// uses for names. If the lookup throws, the trace is printed and creation goes ahead.
			if(getPartnership(ACCOUNT_ID+"-"+predefined+"-"+direction) != null) {
				return;	
			}
		} catch (BridgeGateAS2Exception e1) {
			e1.printStackTrace();
		} 

		DataConnection dc = new DataConnection(predefined);
		dc.setDirection(direction);
		
		// Keys are the PDC property names loadPartnership reads. NAME, TRADING_PARTNER_NAME and
		// AS2_ASN_IDENTIFIER all take the partner's AS2 ID. Values taken straight from the event
		// may be null, which HashMap allows.
		HashMap<String,String> props = new HashMap<>();
		props.put("AS2_URL", AS2_URL);
		props.put("AS2_ASN_IDENTIFIER", AS2_ID);
		props.put("TRADING_PARTNER_NAME", AS2_ID);
		props.put("NAME", AS2_ID);
		props.put("AS2_ID", AS2_ID);

		props.put("SENDER_AS2_ID", SENDER_AS2_ID);

		props.put("AS2_EDI_QUALIFIER", "ZZ");
		props.put("EMAIL", EMAIL);
		props.put("X509_ALIAS_ENCRYPTION", X509_ALIAS_ENCRYPTION);
		props.put("X509_ALIAS_SIGNING", X509_ALIAS_SIGNING);
		props.put("X509_ALIAS_HTTPS", X509_ALIAS_HTTPS);
		props.put("AS2_SECURITY", AS2_SECURITY);
		props.put("AS2_ENC_ALG", AS2_ENC_ALG);
		props.put("AS2_SIG_ALG", AS2_SIG_ALG);
		// ADAPTER_TYPE must be exactly "AS2" or loadPartnership returns empty and nothing is
		// stored.
		props.put("ADAPTER_TYPE", "AS2");
		props.put("AS2_MDN_TRANSPORT", MDN_TRANSPORT);
		props.put("AS2_EDI_IDENTIFIER", "exampleco");
		props.put("AS2_MDN_SECURITY", AS2_MDN_SECURITY);

		props.put("AS2_TRANSPORT", AS2_TRANSPORT);
		props.put("AS2_MDN_URL", AS2_MDN_URL);

		props.put("AS2_COMPRESSION", AS2_COMPRESSION);

		// File name and account ID are only stored when non-null, non-empty and not the literal
		// text "null". Without ACCOUNT_ID the partnership name starts with "-".
		if(AS2_FILE_NAME != null && !AS2_FILE_NAME.isEmpty() && !AS2_FILE_NAME.equals("null") ) {
			props.put("AS2_FILE_NAME", AS2_FILE_NAME);
		}
		if(ACCOUNT_ID != null && !ACCOUNT_ID.isEmpty() && !ACCOUNT_ID.equals("null") ) {
			props.put("ACCOUNT_ID", ACCOUNT_ID);
		}
			
		dc.setProps(props);
			
		LogManager.getLogManager().log(Level.FINEST, "Creating Dynamic PDC.  Here are props:");
		LogManager.getLogManager().log(Level.FINEST, "---------------------------------------");
		LogManager.getLogManager().log(Level.FINEST, props.toString());
		LogManager.getLogManager().log(Level.FINEST, "---------------------------------------");

		// Puts the result straight into the shared map without calling setPartnerships; the base
		// class list picks it up on the next load.
		loadPartnership(dc).map((p) -> partnershipMap.put(p.getName(), p) );

		// Announces the new PDC to the cluster by connection name after the local map has been
		// updated.
		SystemManager.getCluster().sendEvent(new PDCCreatedEvent(predefined));

		
	}
	
    private List<Partnership> getPartnershipList() {
        // Snapshot copy of the map values; order follows the concurrent map's iteration order,
        // which is unspecified.
        return partnershipMap.values().stream().collect(Collectors.toList());
    }

    /**
     * Requests the AS2 PDCs from the portal and builds a partnership
     * for each AS2 data connection, keyed by partnership name.
     */
    private Optional<Map<String,Partnership>> loadPartnerships()
            throws BridgeGateAS2Exception {

        try{

            ArrayList<?> params = new ArrayList<>();
            // Requests the AS2 PDC set from the portal with no parameters.
            ArrayList<?> portalReturnValues = PortalConnection.sendRequest("_AS2_PDC", params);

            if(portalReturnValues == null || portalReturnValues.size() == 0 ) {
                LogManager.getLogManager().log(Level.WARNING, "No AS2 PDC information returned.");
                return Optional.empty();
            }
            LogManager.getLogManager().log(Level.FINEST, "portalReturnValues size: " + portalReturnValues.size());
            String data = "";
            String status = "";
            final int step = 2;
            // Results come in pairs: even index is a data chunk, odd index its status. Chunks are
            // concatenated and status keeps the last pair's value; size 4 gives data = v0 + v2 and
            // status = v3. With an odd size the final i+1 read throws and is printed, after that
            // chunk has already been appended.
            for(int i = 0; i < (portalReturnValues.size()); i+=step) {
                try {
                    data = data + (String)portalReturnValues.get(i);
                    status = (String)portalReturnValues.get(i+1);
                }catch(Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Any status other than "_X0" lets the data be parsed; "_X0" falls through to the
            // empty result at the end.
            if(!"_X0".equals(status)) {

                // Non-AS2 connections come back as empty Optionals and are flattened away. Only
                // the first partnership per name is kept, so toMap below never sees a duplicate
                // key.
                Stream<Partnership> p = getDataConnections(data)
                        .map(dc -> loadPartnership(dc))
                        .flatMap(o -> o.map(Stream::of).orElseGet(Stream::empty))
                        .filter( distinctByKey( Partnership::getName)  );

                return Optional.ofNullable(p.collect(Collectors.toMap(Partnership::getName, Function.identity())));
            }

        }catch(Exception e) {

            // Any failure, parsing included, is logged at ERROR and rethrown with the message and
            // cause.
            LogManager.getLogManager().log(Level.ERROR, "Unable to load AS2 PDCs: " + e.getMessage() );
            throw new BridgeGateAS2Exception( "Unable to load AS2 PDCs: " + e.getMessage(), e);

        }

        return Optional.empty();

    }


    /**
     * Returns a stateful filter that passes an element only the first time its key is seen. Each
     * call creates its own map, so use one predicate per stream. ConcurrentHashMap rejects null
     * keys, so keyExtractor must not return null.
     */
    public static <T> Predicate<T> distinctByKey(Function<? super T, Object> keyExtractor) {

        Map<Object,Boolean> map = new ConcurrentHashMap<>();
        return t -> map.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;

    }

    public Optional<Partnership> loadPartnership(DataConnection dc) {

        // Returns empty for any connection whose ADAPTER_TYPE is not exactly "AS2".
        if(!"AS2".equals(dc.getProps().get("ADAPTER_TYPE"))) return Optional.empty();


        // Name is ACCOUNT_ID (or empty) + "-" + trimmed connection name + "-" + direction;
        // ACCOUNT_ID "42", name " acme " and direction "OUT" give "42-acme-OUT".
        String name = dc.getProps().getOrDefault("ACCOUNT_ID", "") + "-" + dc.getName().trim() + "-"
                + dc.getDirection();


        Partnership newPartnership = new Partnership();
        newPartnership.setName(name);

        // Direction is compared case-sensitively; a connection that is neither "OUT" nor "IN" gets
        // a Partnership that holds only its name.
        if("OUT".equals(dc.getDirection())) {

            // For outbound the partner (AS2_ID) receives and the local server sends. If
            // SENDER_AS2_ID is blank the first configured sender ID is used; an empty list makes
            // get(0) throw.
            String receiverName = dc.getProps().get("AS2_ID");
            String senderName   = dc.getProps().get("SENDER_AS2_ID");
            if(senderName == null || senderName.isEmpty())
                senderName = BridgeGateController.getInstance().getAS2SenderIds().get(0);

            Map<String,String> receiverIDs = createTradingPartnerMapFromPDC(dc.getProps());
            // Passing the PDC props lets aliases set on the PDC override the controller's aliases
            // for the local sender.
            Map<String,String> senderIDs = createTradingPartnerMapForBridgeGate(senderName, dc.getProps());


            newPartnership.setReceiverIDs(receiverIDs);
            newPartnership.setSenderIDs(senderIDs);
            newPartnership.setAttribute("x509_alias_https", dc.getProps().get("X509_ALIAS_HTTPS"));


            newPartnership.setAttribute("protocol", "as2");
            newPartnership.setAttribute("subject", "From " + senderName + " to " + receiverName);

            if(dc.getProps().get("AS2_URL") != null)
                newPartnership.setAttribute("as2_url", dc.getProps().get("AS2_URL"));

            // Synchronous and Asynchronous (any case) both send the MDN back to AS2_URL; only
            // Asynchronous also sets the receipt option to AS2_MDN_URL. Any other value sets
            // neither attribute.
            if(dc.getProps().get("AS2_MDN_TRANSPORT") != null
                    && dc.getProps().get("AS2_MDN_TRANSPORT").equalsIgnoreCase("Synchronous")) {
                newPartnership.setAttribute("as2_mdn_to", dc.getProps().get("AS2_URL"));
            }else if(dc.getProps().get("AS2_MDN_TRANSPORT") != null
                    && dc.getProps().get("AS2_MDN_TRANSPORT").equalsIgnoreCase("Asynchronous")) {

                newPartnership.setAttribute("as2_mdn_to", dc.getProps().get("AS2_URL"));
                newPartnership.setAttribute("as2_receipt_option", dc.getProps().get("AS2_MDN_URL"));
            }

            // "Signed" prefix is case-sensitive here. The chain then picks the digest by
            // substring, e.g. "Signed with SHA256" gives "sha256", while exactly "Signed" or an
            // unknown suffix gives "sha1".
            if(dc.getProps().get("AS2_MDN_SECURITY") != null
                    && dc.getProps().get("AS2_MDN_SECURITY").startsWith("Signed")) {
                // handling "signed" and "signed with..."
                String sigAlg = "sha1";
                String mdnSigningAlgorithm = dc.getProps().get("AS2_MDN_SECURITY");
                if(mdnSigningAlgorithm != null
                        && mdnSigningAlgorithm.equalsIgnoreCase("Signed")) {
                    sigAlg = "sha1";
                } else if(mdnSigningAlgorithm != null
                        && mdnSigningAlgorithm.contains("SHA224")) {
                    sigAlg = "sha224";
                }else if(mdnSigningAlgorithm != null
                        && mdnSigningAlgorithm.contains("SHA256")) {
                    sigAlg = "sha256";
                }else if(mdnSigningAlgorithm != null
                        && mdnSigningAlgorithm.contains("SHA384")) {
                    sigAlg = "sha384";
                }else if(mdnSigningAlgorithm != null
                        && mdnSigningAlgorithm.contains("SHA512")) {
                    sigAlg = "sha512";
                }else if(mdnSigningAlgorithm != null
                        && mdnSigningAlgorithm.contains("MD5")) {
                    sigAlg = "md5";
                }else sigAlg = "sha1";

                newPartnership.setAttribute("as2_mdn_options", "signed-receipt-protocol=optional, pkcs7-signature; "
                        + "signed-receipt-micalg=optional, "+sigAlg);
            }

            // A signing algorithm is taken only when it contains "SHA", lowercased ("SHA256"
            // becomes "sha256"); anything else gives sha1.
            if(dc.getProps().get("AS2_SECURITY") != null
                    && dc.getProps().get("AS2_SECURITY").contains("Signed")) {
                String sigAlg = "sha1";
                String signingAlgortithm = dc.getProps().get("AS2_SIG_ALG");
                if(signingAlgortithm != null && signingAlgortithm.contains("SHA")) {
                    sigAlg = signingAlgortithm.toLowerCase();
                }

                newPartnership.setAttribute("sign", sigAlg);
            }

            // An encryption algorithm containing "AES" or "DES" is passed on unchanged (not
            // lowercased, e.g. "AES128"); anything else, null included, becomes "3des".
            if(dc.getProps().get("AS2_SECURITY") != null
                    && dc.getProps().get("AS2_SECURITY").contains("Encrypted")) {
                String encryptAlgortithm = dc.getProps().get("AS2_ENC_ALG");
                if(encryptAlgortithm != null &&
                        (encryptAlgortithm.contains("AES") || encryptAlgortithm.contains("DES")) ) {
                    newPartnership.setAttribute("encrypt", encryptAlgortithm);
                }else {
                    newPartnership.setAttribute("encrypt", "3des");
                }
            }

            if(dc.getProps().get("AS2_COMPRESSION") != null
                    && dc.getProps().get("AS2_COMPRESSION").equalsIgnoreCase("TRUE") ) {
                newPartnership.setAttribute("compress", "true");
            }

            // The file name attribute is only set for outbound partnerships.
            if(dc.getProps().get("AS2_FILE_NAME") != null) {
                newPartnership.setAttribute("as2_file_name", dc.getProps().get("AS2_FILE_NAME"));
            }


        }else if("IN".equals(dc.getDirection())) {

            // Inbound reverses the roles: the partner sends and the local ID (SENDER_AS2_ID or the
            // first configured ID) receives.
            String senderName = dc.getProps().get("AS2_ID");
            String receiverName = dc.getProps().get("SENDER_AS2_ID");
            if(receiverName == null || receiverName.isEmpty())
                receiverName = BridgeGateController.getInstance().getAS2SenderIds().get(0);

            Map<String,String> senderIDs = createTradingPartnerMapFromPDC(dc.getProps());
            // An empty map means the local receiver's aliases come only from the controller's AS2
            // ID alias map, and pdcName stays null in the helper.
            Map<String,String> receiverIDs = createTradingPartnerMapForBridgeGate(receiverName, Collections.emptyMap());

            newPartnership.setReceiverIDs(receiverIDs);
            newPartnership.setSenderIDs(senderIDs);
            newPartnership.setAttribute("protocol", "as2");
            newPartnership.setAttribute("subject", "From " + senderName + " to " + receiverName);

            if(dc.getProps().get("AS2_URL") != null)
                newPartnership.setAttribute("as2_url", dc.getProps().get("AS2_URL"));

            // Inbound sends the MDN to AS2_MDN_URL in both modes, unlike outbound, which uses
            // AS2_URL.
            if(dc.getProps().get("AS2_MDN_TRANSPORT") != null
                    && dc.getProps().get("AS2_MDN_TRANSPORT").equalsIgnoreCase("Synchronous")) {
                newPartnership.setAttribute("as2_mdn_to", dc.getProps().get("AS2_MDN_URL"));
            }else if(dc.getProps().get("AS2_MDN_TRANSPORT") != null
                    && dc.getProps().get("AS2_MDN_TRANSPORT").equalsIgnoreCase("Asynchronous")) {

                newPartnership.setAttribute("as2_mdn_to", dc.getProps().get("AS2_MDN_URL"));
                newPartnership.setAttribute("as2_receipt_option", dc.getProps().get("AS2_MDN_URL"));
            }

            // Inbound requires the whole value to equal "Signed" (any case), so the chain below
            // always ends with sha1; a value such as "Signed with SHA256" adds no MDN options
            // here.
            if(dc.getProps().get("AS2_MDN_SECURITY") != null
                    && dc.getProps().get("AS2_MDN_SECURITY").equalsIgnoreCase("Signed")) {
                String sigAlg = "sha1";
                String mdnSigningAlgorithm = dc.getProps().get("AS2_MDN_SECURITY");
                if(mdnSigningAlgorithm != null
                        && mdnSigningAlgorithm.equalsIgnoreCase("Signed")) {
                    sigAlg = "sha1";
                } else if(mdnSigningAlgorithm != null
                        && mdnSigningAlgorithm.contains("SHA224")) {
                    sigAlg = "sha224";
                }else if(mdnSigningAlgorithm != null
                        && mdnSigningAlgorithm.contains("SHA256")) {
                    sigAlg = "sha256";
                }else if(mdnSigningAlgorithm != null
                        && mdnSigningAlgorithm.contains("SHA384")) {
                    sigAlg = "sha384";
                }else if(mdnSigningAlgorithm != null
                        && mdnSigningAlgorithm.contains("SHA512")) {
                    sigAlg = "sha512";
                }else if(mdnSigningAlgorithm != null
                        && mdnSigningAlgorithm.contains("MD5")) {
                    sigAlg = "md5";
                }else sigAlg = "sha1";

                newPartnership.setAttribute("as2_mdn_options", "signed-receipt-protocol=optional, pkcs7-signature; "
                        + "signed-receipt-micalg=optional, "+sigAlg);
            }

            if(dc.getProps().get("AS2_SECURITY") != null
                    && dc.getProps().get("AS2_SECURITY").contains("Signed")) {
                String sigAlg = "sha1";
                String signingAlgortithm = dc.getProps().get("AS2_SIG_ALG");
                if(signingAlgortithm != null && signingAlgortithm.contains("SHA")) {
                    sigAlg = signingAlgortithm.toLowerCase();
                }

                newPartnership.setAttribute("sign", sigAlg);
            }

            // Same encryption rule as outbound: AES or DES names are kept verbatim, anything else
            // becomes "3des".
            if(dc.getProps().get("AS2_SECURITY") != null
                    && dc.getProps().get("AS2_SECURITY").contains("Encrypted")) {
                if(dc.getProps().get("AS2_ENC_ALG") != null &&
                        (dc.getProps().get("AS2_ENC_ALG").contains("AES")
                                || dc.getProps().get("AS2_ENC_ALG").contains("DES")) ) {
                    newPartnership.setAttribute("encrypt", dc.getProps().get("AS2_ENC_ALG"));
                }else {
                    newPartnership.setAttribute("encrypt", "3des");
                }
            }

        }

        return Optional.of(newPartnership);

    }

    /**
     * Delegates parsing of the concatenated portal text to DataConnectionReader and returns its
     * stream.
     */
    private static Stream<DataConnection> getDataConnections(String dataConnections){

        DataConnectionReader dataConnectionReader = new DataConnectionReader();

        return dataConnectionReader.parseDataConnections( dataConnections );

    }

    @Deprecated
    private static ArrayList<DataConnection> refreshDataConnections(String dataConnections)
    throws Exception {

        // Eager variant of getDataConnections that collects the stream into an ArrayList.
        return getDataConnections(dataConnections).collect(Collectors.toCollection(ArrayList::new));

    }

    /**
     * Copies the partner's PDC properties into the lowercase keys a Partnership ID map uses;
     * ACCOUNT_ID keeps its uppercase key. Absent properties become null values.
     */
    private Map<String,String> createTradingPartnerMapFromPDC(HashMap<String,String> hm)  {

        Map<String,String> map = new HashMap<>();
        map.put("as2_id", hm.get("AS2_ID"));
        map.put("name", hm.get("NAME"));
        map.put("x509_alias_signing", hm.get("X509_ALIAS_SIGNING"));
        map.put("x509_alias_encryption", hm.get("X509_ALIAS_ENCRYPTION"));
        map.put("x509_alias_https", hm.get("X509_ALIAS_HTTPS"));
        map.put("email", hm.get("EMAIL"));
        map.put("ACCOUNT_ID", hm.get("ACCOUNT_ID"));

        return map;

    }

    /**
     * Builds the local server's ID map: as2_id and name are the given ID. Each certificate alias
     * comes from the PDC when non-empty, else from the controller's map for that ID, so all three
     * fallbacks get the same alias.
     */
    private Map<String,String> createTradingPartnerMapForBridgeGate(String as2Id, Map<String,String> pdcMap) {

        Map<String,String> map = new HashMap<>();
        map.put("as2_id", as2Id);
        map.put("name", as2Id);

        String pdcName = (pdcMap.get("NAME") != null && ! pdcMap.get("NAME").isEmpty()) ? pdcMap.get("NAME") : null;
        String x509_alias_https =  (pdcMap.get("X509_ALIAS_HTTPS") != null && ! pdcMap.get("X509_ALIAS_HTTPS").isEmpty())
                ? pdcMap.get("X509_ALIAS_HTTPS") : bc.getAS2BridgeGateAS2IdMap().get(as2Id);
        String x509_alias_signing =  (pdcMap.get("X509_ALIAS_SIGNING") != null && ! pdcMap.get("X509_ALIAS_SIGNING").isEmpty())
                ? pdcMap.get("X509_ALIAS_SIGNING") : bc.getAS2BridgeGateAS2IdMap().get(as2Id);
        String x509_alias_encryption =  (pdcMap.get("X509_ALIAS_ENCRYPTION") != null && ! pdcMap.get("X509_ALIAS_ENCRYPTION").isEmpty())
                ? pdcMap.get("X509_ALIAS_ENCRYPTION") : bc.getAS2BridgeGateAS2IdMap().get(as2Id);

        map.put("x509_alias_https", x509_alias_https );
        map.put("x509_alias_signing", x509_alias_signing);
        map.put("x509_alias_encryption", x509_alias_encryption );

        // Without a PDC name and without a signing or encryption alias, the map is returned early
        // after logging, so email is not set and the keystore is not checked.
        if(pdcName == null && (x509_alias_signing == null|| x509_alias_encryption == null)) {
            handleCreateTPMapError(Level.ERROR, "Unable to build partnership for AS2 Server ID " + as2Id
                    + ". This AS2 Server will not handle messages for that. Please add to valid Server AS2 IDs or check that the Sender/Receiver ID are not reversed." );
            return map;
        }else if(pdcName == null) {
            pdcName = "";
        }

        // The local side's email is the system administrator address from the controller.
        map.put("email", bc.getSysAdminEmail());

        KeyStore ks;

        try{
            ks = KeyStore.getInstance("jks");
            // Opens the configured JKS keystore with the configured password just to check that
            // the chosen aliases exist; the stream closes through try-with-resources.
            try (FileInputStream in = new FileInputStream(BridgeGateController.getInstance().X509PathToKeyStore)){

                ks.load( in, BridgeGateController.getInstance().X509KeyStorePass.toCharArray() );

                Enumeration<String> aliases = ks.aliases();

                boolean x509_alias_https_found = false;
                boolean x509_alias_signing_found = false;
                boolean x509_alias_encryption_found = false;

                while (aliases.hasMoreElements()) {

                    String keyAlias = aliases.nextElement();
                    // Aliases match case-insensitively; a null alias never matches, so it is
                    // always reported missing below.
                    if(keyAlias.equalsIgnoreCase(x509_alias_https)) {
                        x509_alias_https_found = true;
                    }
                    if(keyAlias.equalsIgnoreCase(x509_alias_signing)) {
                        x509_alias_signing_found = true;
                    }
                    if(keyAlias.equalsIgnoreCase(x509_alias_encryption)) {
                        x509_alias_encryption_found = true;
                    }

                }

                // A missing alias is only logged; the map is still returned with that alias in it.
                if(!x509_alias_https_found) {
                    handleCreateTPMapError(Level.ERROR, "Unable to locate x509_alias_https certificate for PDC: "
                            + pdcName + " alias: " + x509_alias_https + " for AS2 ID: " + as2Id
                            + ". This AS2 Server will not handle messages for that AS2 ID" );
                }
                if(!x509_alias_signing_found) {
                    handleCreateTPMapError(Level.ERROR, "Unable to locate x509_alias_signing certificate for PDC: "
                            + pdcName + " alias: " + x509_alias_signing + " for AS2 ID: " + as2Id
                            + ". This AS2 Server will not handle messages for that AS2 ID" );
                }
                if(!x509_alias_encryption_found) {
                    handleCreateTPMapError(Level.ERROR, "Unable to locate x509_alias_encryption certificate for PDC: "
                            + pdcName + " alias: " + x509_alias_encryption + " for AS2 ID: " + as2Id
                            + ". This AS2 Server will not handle messages for that AS2 ID" );
                }

            }

        }catch(Exception keyExp) {
            // A keystore that cannot be opened or loaded yields one logged message, and the map is
            // returned without alias checks.
            handleCreateTPMapError(Level.ERROR, "Exception accessing Keystore.  Verify the password is correct. " );
        }

        return map;

    }

    /**
     * Logs the message at the given level. The BridgeGateAS2Exception is constructed but not
     * thrown, so callers carry on after the log.
     */
    private static void handleCreateTPMapError(Level lvl, String errorMsg) {

        try {

            LogManager.getLogManager().log(lvl, errorMsg);
            new BridgeGateAS2Exception (errorMsg,  false);

        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Static removal from the shared map by name; a null partnership or a null name is ignored,
     * and any exception is only printed.
     */
    public static void removePartnership(Partnership partnership) {

        try{
            if(partnership != null && partnership.getName() != null)
                partnershipMap.remove(partnership.getName());
        }catch(Exception ex) {
            ex.printStackTrace();
        }

    }
}

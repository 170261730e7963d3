/*
 * Supplies a Hazelcast member object without a running cluster. Each constructor narrows down to
 * one map of endpoint qualifiers to addresses. That map goes to AbstractMember with a fresh random
 * UUID and empty attributes, and the member always reports itself as local.
 */
package com.norsalor.bridgegate.cluster.standalone;

import com.hazelcast.cluster.Address;
import com.hazelcast.cluster.impl.AbstractMember;
import com.hazelcast.instance.EndpointQualifier;
import com.hazelcast.logging.ILogger;
import com.hazelcast.version.MemberVersion;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

class MockMember extends AbstractMember {
    private final ILogger logger = Logger.getLogger(getClass());
    
    /**
     * Resolves the local host and uses port -1; fails with UnknownHostException if the host cannot
     * be resolved.
     */
    public MockMember() throws UnknownHostException {
        this(InetAddress.getLocalHost(), -1);
    }
    
    public MockMember(InetAddress address, int port) {
        this(new Address(address, port));
    }
    
    public MockMember(Address address) {
        this(EndpointQualifier.MEMBER, address);
    }
    
    public MockMember(EndpointQualifier eq, Address address) {
        this(Collections.singletonMap(eq, address));
    }
    
    public MockMember(Map<EndpointQualifier, Address> addresses) {
        super(addresses, MemberVersion.of("5.3.6"), UUID.randomUUID(), Collections.EMPTY_MAP, false);
    }
    
    protected ILogger getLogger() {
        return logger;
    }
    
    
    @Override
    public boolean localMember() {
        return true;
    }
}

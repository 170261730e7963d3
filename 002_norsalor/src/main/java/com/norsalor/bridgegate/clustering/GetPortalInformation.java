/*
 * Builds a serializable task that, when run, gathers the local controller's version, server URL,
 * port and a fixed admin user name into a PortalInfo. The password comes from the stored admin
 * record unless this node runs as a proxy, where it stays empty.
 */
package com.norsalor.bridgegate.clustering;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.db.AdminPersister;

import java.io.Serializable;
import java.util.concurrent.Callable;

class GetPortalInformation implements Callable<PortalInfo>, Serializable {

    private static final long serialVersionUID = 1L;
    
    @Override
    public PortalInfo call() throws Exception {
        PortalInfo portalInfo = new PortalInfo();
        
        BridgeGateController bc = BridgeGateController.getInstance();
        portalInfo.setVersion(bc.getVersion());
        portalInfo.setProtocol(bc.serverUrl);
        portalInfo.setPort(bc.getPort());
        // The user name is fixed, so the password lookup below always targets the same record.
        portalInfo.setUserName("admin");
        // force password to empty for proxy server
        if (!BridgeGateController.isBGProxy) {
            // Get password
            AdminPersister ap = AdminPersister.getInstance();
            User user = ap.getUserWithoutPassword("admin");
            // A missing admin record gives an empty password rather than null, matching the proxy
            // branch.
            if (user != null) {
                portalInfo.setPassword(user.getPassword());
            } else {
                portalInfo.setPassword("");
            }
        } else {
            portalInfo.setPassword("");
        }
        return portalInfo;
    }

}

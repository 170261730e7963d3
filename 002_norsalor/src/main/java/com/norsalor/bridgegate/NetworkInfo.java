package com.norsalor.bridgegate;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Addresses and hardware (MAC) addresses of this machine's network interfaces. A MAC address is
 * written as upper-case hex pairs joined by "-".
 */
public final class NetworkInfo {
	private NetworkInfo() {
	}

	/** Every address of every interface; empty when the interfaces can't be read. */
	public static List<InetAddress> localAddresses() {
		List<InetAddress> list = new ArrayList<InetAddress>();
		try {
			for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				list.addAll(Collections.list(iface.getInetAddresses()));
			}
		} catch (SocketException e) {
			// no interfaces to report
		}
		return list;
	}

	/** The MAC of the interface holding the address, or null when it has none or can't be read. */
	public static String getMacAddress(InetAddress address) {
		try {
			NetworkInterface iface = NetworkInterface.getByInetAddress(address);
			// An interface without a hardware address, such as loopback, gives null through
			// format.
			return iface == null ? null : format(iface.getHardwareAddress());
		} catch (SocketException e) {
			return null;
		}
	}

	/** The MACs of all interfaces that have one. */
	public static List<String> getMacAddresses() {
		List<String> macs = new ArrayList<String>();
		try {
			for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				String mac = format(iface.getHardwareAddress());
				// A MAC shared by several interfaces is listed once, in the order the interfaces
				// are enumerated.
				if (mac != null && !macs.contains(mac)) {
					macs.add(mac);
				}
			}
		} catch (SocketException e) {
			// none readable
		}
		return macs;
	}

	/** The first MAC of this machine, or "" when none can be read. */
	public static String getMacAddress() {
		List<String> macs = getMacAddresses();
		// Which MAC comes first depends on the order in which the interfaces are enumerated.
		return macs.isEmpty() ? "" : macs.get(0);
	}

	static String format(byte[] mac) {
		if (mac == null || mac.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : mac) {
			if (sb.length() > 0) {
				sb.append('-');
			}
			// A negative byte prints as its unsigned value; for example, {0x00, 0x1A, (byte) 0xFF}
			// gives "00-1A-FF".
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}

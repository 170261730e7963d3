/*
 * Starts an HTTP server on the loopback address that sends every request path to a single handler.
 * It uses the first port that a trial socket can bind, from the requested port up to 50 above it.
 * The constructor records the port in the static httpPort, which all instances share, and start
 * must be called afterwards to begin serving.
 */
package com.norsalor.bridgegate.gui.httpserver;

import com.norsalor.bridgegate.gui.utils.swtOSCalls;
import com.norsalor.util.log.Log;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class GUIHttpServer {
	
	private HttpServer httpServer;
	public static int httpPort;
	
	public GUIHttpServer(int port, String context, HttpHandler handler) {
		try {
			httpPort = port;
			httpServer = HttpServer.create(getInetSocketAddress(port), 0);
			httpServer.createContext("/", handler);
			httpServer.setExecutor(null); // creates a default executor
			
			Log.info(this.getClass(),"Init of GUIHttpServer with port "+port);
			
			swtOSCalls.makeOSCalls();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// This runs even if creation failed, and then httpPort keeps the requested value;
			// otherwise it becomes the port actually bound.
			if(httpServer!=null && httpServer.getAddress()!=null) {
				httpPort = httpServer.getAddress().getPort(); 
				System.out.println("Created GUIHttpServer using port:"+httpPort);
			}
		}
	}
	
	public void start() {
		httpServer.start();
	}
	
	public int getHttpPort() {
		return httpPort;
	}
	
	public InetSocketAddress getInetSocketAddress(int desiredPort) {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		String host = loopback.getHostAddress();
		// With 8080 requested, ports 8080 to 8130 are tried in order; if none binds, orElseThrow
		// raises ArithmeticException.
		List<Integer> portRange = closedRange(desiredPort, desiredPort + 50);
		
		Optional<Integer> portMaybe =
				portRange.stream()
				.filter(portNr -> canBind(host, portNr))
				.findFirst();
		return new InetSocketAddress(loopback,
				portMaybe.orElseThrow(ArithmeticException::new));
	}

	public static boolean canBind(String host, int portNr) {
		boolean canBind = false;
		try {
			InetAddress address = InetAddress.getByName(host);
			ServerSocket ignored;
			try {
				// Opening and closing a socket is the bind test; any IOException, such as the port
				// already being in use, gives false.
				ignored = new ServerSocket(portNr, 0, address);
				canBind = true;
				ignored.close();
			} catch (IOException e) {
				canBind = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return canBind;
	}

	private static List<Integer> closedRange(int startInclusive, int endInclusive){
		return IntStream.rangeClosed(startInclusive, endInclusive)
				.boxed()
				.collect(Collectors.toList());
	}
}

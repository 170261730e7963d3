/*
 * Command-line client that connects to a host and port, writes a whole file to the socket and, in
 * sync mode, reads back everything until the server ends the stream. main takes five positional
 * arguments and calls execute once, or repeatedly with a ten-second pause when keep-alive is set.
 * execute keeps the static socket between calls while it stays open, so repeated runs share one
 * connection. Any error closes and clears it, so the next call reconnects. getBytesFromFile loads
 * the file into one array before it is sent.
 */
package com.norsalor.bridgegate.services.socket;

import com.norsalor.util.log.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketTestDriver {

   static Socket socket = null;

   public static void main(String[] args) {
      String ipAddress = "localhost";
      int port = 20050;
      boolean isSync = true;
      boolean keepSocketAlive = true;
      String file = "C:\\temp\\out\\bgsocket\\adt.txt";

      // A missing or malformed argument (too few arguments, a non-numeric port) lands in the
      // catch, which prints usage and exits with status 1, so a test never runs on the defaults
      // above.
      try {
         ipAddress = args[0];
         port = Integer.parseInt(args[1]);
         isSync = "TRUE".equalsIgnoreCase(args[2]);
         keepSocketAlive = "TRUE".equalsIgnoreCase(args[3]);
         file = args[4];
      } catch (Throwable e) {
         System.out.println("Usage: ");
         System.out.println("\\bridgegate\\bin\\socket.bat 1 2 3 4");
         System.out.println("------------------------------------");
         System.out.println("1: iaddress.  enter it");
         System.out.println("2: port.  Enter a valid port number");
         System.out.println("3: isSync.  Enter true or false for synchronous response expected.  REQUIRES EOD Terminator at end of file or this test will hang.");
         System.out.println("4: keepSocketAlive. determines if we should close socket when done with test.");
         System.out.println("5: file. Enter path to file to send thru the socket for testing.");
         System.exit(1);
      }

      boolean result;
      // Without keep-alive the loop runs once and breaks; with it, it repeats until the process is
      // stopped, and each result is logged only after the sleep.
      while (true) {
         // execute the test case
         Log.debug(SocketTestDriver.class, "[" + ipAddress + ":" + port + "] Testing...");
         result = SocketTestDriver.execute(ipAddress, port, isSync, keepSocketAlive, file);
         if (keepSocketAlive) {
            try {
               Log.debug(SocketTestDriver.class, "- Keep alive is set, sleeping for 10 seconds");
               Thread.sleep(10000);
               Log.debug(SocketTestDriver.class, "- Keep alive is set, executing again");
            } catch (InterruptedException e) {
               // Be quiet
            }
         }

         Log.debug(SocketTestDriver.class, "[" + ipAddress + ":" + port + "] Test Result: " + result);
         if (!keepSocketAlive) {
            // if we are not keeping the socket connection alive, we are done testing
            break;
         }
      }
   }

   private static boolean execute(String ipAddress, int port, boolean isSync, boolean keepSocketAlive, String file) {
      try {
         // A new connection is made only when none is held or the last one was closed; connect and
         // every later read time out after 30000 ms.
         if ((socket == null) || socket.isClosed()) {
            Log.debug(SocketTestDriver.class, "- Establishing new socket connection");
            //connect
            SocketAddress sockaddr = new InetSocketAddress(ipAddress, port);
            socket = new Socket();
            socket.connect(sockaddr, 30000);
            socket.setSoTimeout(30000);
         }

         byte[] data = getBytesFromFile(new File(file));

         Log.debug(SocketTestDriver.class, "- Sending data");
         //send data
         DataInputStream iStream = new DataInputStream(socket.getInputStream());
         socket.getOutputStream().write(data);
         socket.getOutputStream().flush();
         Log.debug(SocketTestDriver.class, "- Data sent");

         if (isSync) {
            //get response
            Log.debug(SocketTestDriver.class, "- Awaiting Sync Response");
            byte inBytes[] = new byte[1024 * 1024];
            int bytesRead = 0;
            StringBuilder sb = new StringBuilder();
            // read returns -1 only when the server closes its side. A server that answers but
            // keeps the connection open makes read throw a timeout after 30 seconds, which goes to
            // the catch below and returns false. Each chunk is decoded with the platform default
            // charset.
            while ((bytesRead = iStream.read(inBytes)) > 0) {
               byte[] retVal = new byte[bytesRead];
               System.arraycopy(inBytes, 0, retVal, 0, bytesRead);
               sb.append(new String(retVal));
            }
            Log.debug(SocketTestDriver.class, "- Sync Response: " + sb.toString());

            if (!keepSocketAlive) {
               // if we are not keeping the socket connection alive, close it.
               Log.debug(SocketTestDriver.class, "- No Keep Alive, closing connection");
               socket.close();
               socket = null;
            }
         } else {
            //don't wait for response, just close the socket
            Log.debug(SocketTestDriver.class, "- No Sync Response, closing connection");
            socket.close();
            socket = null;
         }

      } catch (Throwable e) {
         // Any failure closes and nulls the shared socket, so the next execute call opens a fresh
         // connection rather than reusing a broken one.
         e.printStackTrace();
         if (socket != null) {
            try {
               socket.close();
            } catch (Exception closeError) {
               // Be quiet
            }
            socket = null;
         }
         return false;
      }

      return true;
   }

   public static byte[] getBytesFromFile(File file) throws Exception {
      Log.debug(SocketTestDriver.class, "- Retrieving bytes from File: " + file.getAbsolutePath());
      // The array is sized from file.length(), and a file over Integer.MAX_VALUE bytes is rejected
      // before anything is allocated.
      try (FileInputStream is = new FileInputStream(file)) {
         // Get the size of the file
         long length = file.length();

         // You cannot create an array using a long type.
         // It needs to be an int type.
         // Before converting to an int type, check
         // to ensure that file is not larger than Integer.MAX_VALUE.
         if (length > Integer.MAX_VALUE) {
            throw new Exception("- File is too large: " + file.getName());
         }

         // Create the byte array to hold the data
         byte[] bytes = new byte[(int) length];

         // Read in the bytes
         int offset = 0;
         int numRead = 0;
         // read may return fewer bytes than asked, so offset grows by each count until the array
         // is full or read returns -1. For example, a 10-byte file read as 6 then 4 moves offset 0
         // to 6 to 10 and the loop ends. The check below turns an early end of file into an
         // exception.
         while (offset < bytes.length
                 && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
         }

         // Ensure all the bytes have been read in
         if (offset < bytes.length) {
            throw new Exception("- Could not completely read file " + file.getName());
         }

         return bytes;
      }
   }
}

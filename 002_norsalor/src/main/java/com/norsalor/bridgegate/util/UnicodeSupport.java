/*
 * Reads and writes text files in a named character encoding, falling back to the controller's
 * default encoding whenever the name is null or empty. readFromFile and getDataFromFileAsString
 * open files through createBufferedReader and copy them in 1024-char chunks. Every outToFile
 * overload funnels into the four-argument version, which can route the write through a
 * Transaction's output stream. Other helpers re-encode byte arrays and strings between charsets,
 * and build readers and writers around an explicit CharsetEncoder or CharsetDecoder.
 */
package com.norsalor.bridgegate.util;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.atomic.InconsistentStateException;
import com.norsalor.bridgegate.atomic.Transaction;
import com.norsalor.bridgegate.atomic.TransactionException;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * This class provides the main support for reading/writing files in a given encoding
 */
public class UnicodeSupport {
    
   
    
    public static StringBuffer readFromFile(File file,String encoding) throws IOException,com.norsalor.bridgegate.BridgeGateException{
    	
    	if(encoding==null || encoding.length()==0) {
    		encoding = BridgeGateController.getDefaultEncoding(); 
    	}
        
       // Opened before the try, so if opening fails the IOException propagates and there is no
       // reader to close.
       BufferedReader in = createBufferedReader(file, encoding);
        
  
        
        StringBuffer contents = new StringBuffer();
        
       try {
            char inChar[] = new char[1024];
            int size = 0;
            // read returns -1 at end of stream; only the size chars actually read are appended,
            // since the buffer still holds data from earlier reads.
            while ( (size = in.read(inChar)) > -1 ) {
              contents.append(inChar, 0, size);
            }
        } catch (CharacterCodingException cce) {
           // A CharacterCodingException raised while reading is rethrown as a BridgeGateException
           // whose message is the localized key followed by the file's absolute path.
           throw new com.norsalor.bridgegate.BridgeGateException(LocalizedText.encodeKey("ERR_UNABLE_TO_AUTODETECT") + file.getAbsolutePath());
        } finally {
            in.close();
        }
            
        return contents;
    }


    public static StringBuffer readFromFile(String fileName,String encoding) throws IOException,com.norsalor.bridgegate.BridgeGateException{
    	if(encoding==null || encoding.length()==0) {
    		encoding = BridgeGateController.getDefaultEncoding();    		
    	}
        
        // The encoding is defaulted here and again inside the File overload, so both paths end up
        // with the same charset.
        return readFromFile(new File(fileName), encoding);
    }
    
    public static void outToFile(File file,StringBuffer sb, String encoding) throws IOException {
        
    	if(encoding==null || encoding.length()==0) {
    		encoding = BridgeGateController.getDefaultEncoding();
        }
        
        outToFile(file, sb.toString(), encoding);
    	
    }
    
    public static void outToFile(File file,StringBuilder sb, String encoding) throws IOException {
        
    	if(encoding==null || encoding.length()==0) {
    		encoding = BridgeGateController.getDefaultEncoding();
        }
        
        outToFile(file, sb.toString(), encoding);
    	
    }    
    
    
    public static void outToFile(String filename,StringBuffer sb, String encoding) throws IOException {
    	
    	if(encoding==null || encoding.length()==0) {
    		encoding = BridgeGateController.getDefaultEncoding();
        }
        
        outToFile( new File(filename), sb.toString(), encoding);
    	
    }
    
    public static void outToFile(String filename,StringBuilder sb, String encoding) throws IOException {
        
    	if(encoding==null || encoding.length()==0) {
    		encoding = BridgeGateController.getDefaultEncoding();
        }
        
        outToFile( new File(filename), sb, encoding);
    	
    }
     
    /**
     * Passes a null transaction so the plain FileOutputStream path is used. The transaction
     * exceptions declared by the four-argument overload are wrapped in an unchecked Error, leaving
     * callers to handle only IOException.
     */
    public static void outToFile(File file,String s,String encoding) throws IOException {        
        try {
            outToFile(file, s, encoding, null);
        } catch (com.norsalor.bridgegate.atomic.InconsistentStateException ex) {
            throw new Error(ex);
        } catch (com.norsalor.bridgegate.atomic.TransactionException ex) {
            throw new Error( ex);
        }
    }
    
    public static void outToFile(File file,String s, String encoding,Transaction trx) throws IOException, com.norsalor.bridgegate.atomic.InconsistentStateException, com.norsalor.bridgegate.atomic.TransactionException {
       
    
        if(encoding==null || encoding.length()==0) {
            encoding = BridgeGateController.getDefaultEncoding();
        }
        
        // Missing parent directories are created first; the result of mkdirs is not checked, so a
        // failure to create them shows up as an IOException when the file is opened.
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }

        OutputStream fileOut = null;
        // Without a transaction the file is truncated and written directly; with one, the stream
        // comes from trx.openOutputStream.
        if(trx==null) {
          fileOut = new FileOutputStream(file);
        } else {
          fileOut = trx.openOutputStream(file);
        }
                          
        // try-with-resources closes the writer, which flushes its buffer and closes fileOut.
        try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fileOut, encoding) )  ) {
                out.write(s);
        }
    }


    public static byte[] convert(byte[] data, String encoding, String targetEncoding) {
        // Starts empty, so an unsupported source or target encoding yields a zero-length array
        // after the stack trace is printed, rather than an exception. Example: the single
        // ISO-8859-1 byte for é converts to the two UTF-8 bytes C3 A9.
        byte[] result = new byte[0];
        try {
            String str = new String(data, encoding);
            result = str.getBytes(targetEncoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace(); }

        return result;
     }
    /**
     * Creates or truncates the file. Unlike outToFile it neither creates parent directories nor
     * closes anything, so the caller owns the returned writer.
     */
    public static BufferedWriter createBufferWriter(File file, String encoding) throws IOException {
        
        if(encoding==null || encoding.length()==0) {
            encoding = BridgeGateController.getDefaultEncoding();
        }
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), encoding));
        
    
    }
    public static BufferedReader createBufferedReader(File file,String encoding) throws IOException {
        if(encoding==null || encoding.length()==0) {
            encoding = BridgeGateController.getDefaultEncoding();
        }
        
        // "ENCODING_BYTES" means no charset name is passed, so the reader uses the platform
        // default charset.
        if ("ENCODING_BYTES".equals(encoding)){
        	return new BufferedReader(new InputStreamReader(new FileInputStream(file))); 
        }else{
        	return new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
        }
    
    }
    
    /**
     * A null encoder is replaced with a new encoder for the default encoding. A fresh encoder
     * reports unmappable characters, so writing one throws instead of substituting; a fresh
     * decoder below likewise throws on malformed input.
     */
    public static BufferedWriter createNioBufferWriter(File file, CharsetEncoder encoder) throws IOException {
        if(encoder==null) {
            encoder = Charset.forName(BridgeGateController.getDefaultEncoding()).newEncoder();
        }
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),encoder)); 
    }
    
    public static BufferedReader createNioBufferedReader(File file,CharsetDecoder decoder) throws IOException {
        if(decoder==null) {
            decoder = decoder = Charset.forName(BridgeGateController.getDefaultEncoding()).newDecoder();
        }
        return new BufferedReader(new InputStreamReader(new FileInputStream(file), decoder));
    }

	/**
	 * Reinterprets each char as an ISO-8859-1 byte and decodes those bytes as UTF-8, undoing text
	 * whose UTF-8 bytes were read as Latin-1: "Ã©" becomes "é". Null or empty input, or an
	 * unsupported charset, returns the input unchanged.
	 */
	public static String iso88591ToUTF8(String isoString) {
		String utf8String = isoString;
			if (null != isoString && !isoString.equals("")){
				try {
					byte[] stringBytesIso = isoString.getBytes("ISO-8859-1");
					utf8String = new String(stringBytesIso,"UTF-8");
				} catch (UnsupportedEncodingException ex) {
					ex.printStackTrace();
				}
			}

		return utf8String;
	}
	
	/**
	 * Returns null instead of throwing when the file cannot be opened or read, after printing the
	 * stack trace, so callers must check for null despite the throws clause. An empty encoding is
	 * defaulted inside createBufferedReader.
	 */
	public static String getDataFromFileAsString(String path,String encoding) throws IOException { 
	    File aFile = new File(path);
	    try {
			BufferedReader in = createBufferedReader(aFile,encoding);
			StringBuffer resultsBF = new StringBuffer();
			char inChar[] = new char[1024];
	        int size = 0;
	        while ( (size = in.read(inChar)) > -1 ) {
	        	resultsBF.append(inChar, 0, size);
	        }
	        in.close();
	        return resultsBF.toString(); 
		}catch(IOException e){
			e.printStackTrace();
			return null;
		}
	}
}

/*
 * Chooses an ICompressor for a compression type name, or for a file whose type
 * FormatIdentification reports. The File overload passes the reported short name into the String
 * overload. Six archive names map to ZipCompressor.
 */
package com.norsalor.bridgegate.compressor;

import com.norsalor.util.FormatDescription;
import com.norsalor.util.FormatIdentification;

import java.io.File;

public class CompressorFactory 
{

    public static ICompressor getCompressor(String compressorType)
    {
        ICompressor retCompressor = null;

        // A null type yields a ZipCompressor. This includes a file that FormatIdentification could
        // not describe.
        if (compressorType == null) {
            retCompressor = new ZipCompressor();
        } else if (compressorType.equalsIgnoreCase("ZIP") ||
                   compressorType.equalsIgnoreCase("GZ")  ||
                   compressorType.equalsIgnoreCase("TGZ") ||
                   compressorType.equalsIgnoreCase("TAR") ||
                   compressorType.equalsIgnoreCase("JAR") ||
                   compressorType.equalsIgnoreCase("BZIP2")) {
            retCompressor = new ZipCompressor();
        } else if (compressorType.equals("RAR")) {
            // Only the exact uppercase "RAR" matches here. Any other name, such as "rar" or "7Z",
            // falls through and the method returns null.
            retCompressor = new RARCompressor();
        }

        return retCompressor;
    }

    public static ICompressor getCompressor(File compressedFile)
    {
         String compType = null;
         FormatDescription desc = FormatIdentification.identify(compressedFile);
         if (desc != null)
         {
            compType = desc.getShortName();
         }
         return getCompressor(compType);
    }
    
}

/*
 * Builds a CSV dictionary from data element number to element name, reading one text file per
 * element from a fixed directory. Files DE1.txt through DE1727.txt are keyed by their loop index,
 * while DE_I01.txt through DE_I64.txt carry their own key on the third line; both kinds take the
 * name from the fourth line. The map keeps insertion order, so elementnames.csv lists the numbered
 * files first.
 */
package com.norsalor.bridgegate.importUtils.dr.sef;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExtractElementDefinitionsFromPDF 
{
  
  /**
   * Pads to two digits, so 7 gives "07" and the file name DE_I07.txt.
   */
  static DecimalFormat format = new DecimalFormat("00");
  
  public static void main(String[] args) throws Exception
  {
    createElementNameDictionary();
  }
  
  private static void createElementNameDictionary()
  {
    LinkedHashMap<String, String> elementNames = new LinkedHashMap<String, String>();
    for( int i = 1; i <= 1727; i++ )
    {
      try
      {
        // A missing or unreadable file is skipped silently, which leaves a gap in the numbering.
        File file = new File("C:\\EDI\\EDI CD\\De\\TEXT\\DE" + i + ".txt");
        BufferedReader in = new BufferedReader(new FileReader(file));
        String str = in.readLine();
        str = in.readLine();
        str = in.readLine();
        str = in.readLine(); // element name
        in.close();
        // A file shorter than four lines stores null here, and the writer prints that as the text
        // "null".
        elementNames.put("" + i, str);
      }
      catch (Exception e) {}
    }
    
    for( int i = 1; i <= 64; i++ )
    {
      try
      {
        File file = new File("C:\\EDI\\EDI CD\\De\\TEXT\\DE_I" + format.format(i) + ".txt");
        BufferedReader in = new BufferedReader(new FileReader(file));
        String str = in.readLine();
        str = in.readLine();
        String key = in.readLine(); // element number
        str = in.readLine();        // element name
        in.close();
        // A key the first loop already added is overwritten in place and keeps its earlier
        // position in the output.
        elementNames.put(key, str);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    try
    {
      BufferedWriter out = new BufferedWriter(new FileWriter("elementnames.csv"));
      for( Map.Entry<String, String> entry : elementNames.entrySet() )
      {
        out.write(entry.getKey() + "," + entry.getValue() + "\r\n");
        out.flush();
      }
      out.close();
    } 
    catch( Exception e )
    {
      e.printStackTrace();
    }
    System.out.println("done");
  }
}

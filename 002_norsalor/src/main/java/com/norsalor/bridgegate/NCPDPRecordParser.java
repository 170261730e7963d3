package com.norsalor.bridgegate;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

//**********************************************************************************************************
/**
 * The NCPDPRecordParser is used by the template transformation library to iterate through incoming data
 * that supports delimited fields such as a comma separated record the element must be separated by a start and end
 * tag or a delimiter.
 */
//**********************************************************************************************************
public class NCPDPRecordParser
{
//**********************************************************************************************************
//*                                    M e m b e r   V a r i a b l e s                                     
//**********************************************************************************************************
   private String data;
   /**
    * When null or empty, parseRecord keeps the whole data string as a single token.
    */
   private String delimiter;
   /**
    * Stays null until parseRecord runs. The other methods check it to tell "never parsed" apart
    * from "no tokens left".
    */
   private Queue<String> tokens = null;
   private Record parentRecord = null;
   /**
    * Holds the last token returned, so getCurrentValue can read it again without consuming another
    * token.
    */
   private String currentToken = null;
    
//**********************************************************************************************************
//                                   G e t t e r / S e t t e r   M e t h o d s                                 
//**********************************************************************************************************
   //---------------------------------------------------------------------------------------------------
   /**
    * The getData method retrieves the data stored on this object to be parsed by the template transformation
    * library.
    * @return String of delimited field data.
    */
   //---------------------------------------------------------------------------------------------------
   public String getData()
   {
      return data;
   }
    
   //---------------------------------------------------------------------------------------------------
   /**
    * The setData method sets the data to be parsed by the template transformation library.
    * @param data String of data used during transformations.
    */
   //---------------------------------------------------------------------------------------------------
   public void setData(String data)
   {
      this.data = data;
   }
    
   //---------------------------------------------------------------------------------------------------
   /**
    * The getDelimiter method retrieves the delimiter value that separates the data elements.
    * @return String delimiter value.
    */
   //---------------------------------------------------------------------------------------------------
   public String getDelimiter()
   {
      return delimiter;
   }
    
   //---------------------------------------------------------------------------------------------------
   /**
    * The setDelimiter method sets the delimiter value that separates the data elements.
    * @param delimiter String delimiter value.
    */
   //---------------------------------------------------------------------------------------------------
   public void setDelimiter(String delimiter)
   {
      this.delimiter = delimiter;
   }

//*********************************************************************************************************
//                                   M a n i p u l a t o r   M e t h o d s                                
//*********************************************************************************************************
    
   //---------------------------------------------------------------------------------------------------
   /**
    * The parseRecord method takes the data element and parses it into separate element by the given
    * delimiter.
    */
   //---------------------------------------------------------------------------------------------------
   public void parseRecord()
   {
      // Each call rebuilds the token queue from the start, discarding any tokens not yet read.
      if (data == null)
         throw new IllegalStateException("No record specified to parse");            

      int begin = 0;

      tokens = new LinkedList<String>();            
      // If the delimiter never occurs, the whole data string becomes one token.
      if (delimiter != null && !delimiter.isEmpty() && data.indexOf(delimiter) != -1)
      {
         // A delimiter at the very end yields no trailing empty token. With data "a,,b," and
         // delimiter "," the tokens are "a", "", "b". Adjacent delimiters still produce empty
         // tokens between them.
         while(begin < data.length())
         {
            int end = data.indexOf(delimiter, begin);
            if (end == -1)
               end = data.length();

            tokens.offer(data.substring(begin, end));
            begin = end + delimiter.length();
         }
      }
      else
         tokens.offer(data);
   }

   //---------------------------------------------------------------------------------------------------
   /**
    * The getNextElement method returns the next token found in the delimited data properties.
    * @return String value of the next data element.
    * @throws NoSuchElementException if no tokens remain.
    */
   //---------------------------------------------------------------------------------------------------
   public String getNextElement() throws NoSuchElementException
   {
      // Before parseRecord has run, this returns the previous current token, which is null,
      // instead of throwing. Once the queue is empty, remove throws NoSuchElementException.
      if (tokens != null)
         currentToken = tokens.remove();

      return currentToken;
   }

   //---------------------------------------------------------------------------------------------------
   /**
    * The hasMoreElements method reports if the tokens stored under this record has additional data to 
    * parsed.
    * @return boolean value indicating if the data found under this record has additional tokens to be
    * parsed.
    */        
   //---------------------------------------------------------------------------------------------------
   public boolean hasMoreElements()
   {
      boolean hasMore = false;
      if (tokens != null)
         hasMore = tokens.size() > 0;

      return hasMore;
   }
    
   //---------------------------------------------------------------------------------------------------
   /**
    * The setParentRecord utility method sets the parent record this delimited record parser is associated
    * with.
    * @param parentRecord which this delimited record parser is associated with.
    */
   //---------------------------------------------------------------------------------------------------
   public void setParentRecord(Record parentRecord)
   {
      this.parentRecord = parentRecord;
   }
    
   //---------------------------------------------------------------------------------------------------
   /**
    * The getParentRecord method retrieves the parent record this delimited record parser is associated
    * with.
    * @return the parent record this delimited record parser is associated with.
    */
   //---------------------------------------------------------------------------------------------------
   public Record getParentRecord()
   {
      return parentRecord;
   }

   //---------------------------------------------------------------------------------------------------
   /**
    * The getNextField method returns the next field found in the delimited data records based on the 
    * stored fields on the parent record associated with this delimited record parser.
    * @return Field object found in the current record and context.
    * @throws BridgeGateException if no field of the parent record matches the next element.
    * @throws NoSuchElementException if no tokens are present in the data stream.
    */
   //---------------------------------------------------------------------------------------------------
   public Field getNextField() throws BridgeGateException, NoSuchElementException
   {
      if (parentRecord == null)
         throw new IllegalStateException("No parent record set");
      
      if (tokens == null)
         throw new IllegalStateException("Record data has not yet been parsed");
        
      Field f = null;           
      // The token is taken from the queue before the lookup, so an unknown field still consumes
      // it, and getCurrentValue then returns that token.
      String nextElement = getNextElement();
      
      f = parentRecord.getFieldByFieldId(nextElement);
      if (f == null)
         throw new BridgeGateException("Unknown field mapping: " + nextElement);

      return f;           
   }

   //-----------------------------------------------------------------------------------------------------
   /**
    * The getCurrentValue method returns the value of current token that the template transformation engine
    * is currently working with.  This is useful in dynamic situations when this value must be directly 
    * accessed during transformation processing.
    * @return String value of the current token.
    */
   //-----------------------------------------------------------------------------------------------------
   public String getCurrentValue()
   {
      return currentToken;
   }
}

/*
 * Turns a parsed DTD into an inbound template, made of a header map naming the root element and
 * the XML file type, plus a tree of Record objects holding Field entries. The constructor parses
 * the file through parseDtd. createTemplate then looks up the chosen root and recurses through
 * buildRecordContent and expandContainer, which call each other for nested groups and child
 * elements. Repeating children and elements with structure become child records, PCDATA-only
 * elements without attributes usually become fields on the parent, and attributes become attribute
 * fields. ancestorNames and previousParentname record the current path, so buildRecordByName can
 * set haltDueToParentChild and stop recursion on self-nesting elements.
 */
package com.norsalor.bridgegate.importUtils.xml;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;
import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDAttribute;
import com.wutka.dtd.DTDCardinal;
import com.wutka.dtd.DTDContainer;
import com.wutka.dtd.DTDElement;
import com.wutka.dtd.DTDItem;
import com.wutka.dtd.DTDName;
import com.wutka.dtd.DTDPCData;
import com.wutka.dtd.DTDParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/**
 * Build inbound template from external DTD.
 *
 */

public class DTDToInboundTemplate 
{
	protected DTD dtd = null;			// the dtd
	protected String dtdFile = null;					// the dtd file
	/**
	 * Holds the parent name passed to the latest buildRecordByName call, used to spot an element
	 * nested directly in itself twice in a row.
	 */
	protected String previousParentname= null;
	private final ArrayList<String> ancestorNames = new ArrayList<String>();	// names of the records being built, outermost first
	/**
	 * Once set, each build loop breaks right after creating the colliding record, which is then
	 * neither expanded nor added.
	 */
	protected boolean haltDueToParentChild = false;	// halt parsing due to what appears to be parent child collision

	/**
	 * Never assigned in this class. getPossibleRootNames returns an empty list, and doesRootExist
	 * returns false unless something sets this first.
	 */
	protected Collection<DTDElement> rootElements = null;
	/**
	 * Created on the first createTemplate call and reused afterwards; each call replaces its
	 * header and record list.
	 */
	protected InboundTemplateMaintenance itm = null;	// inbound template record as a result of this process
	/**
	 * Set only from the root element the parser reports, and stays null otherwise.
	 */
	protected String rootGuess = null;
	
	public DTDToInboundTemplate () 
	{
		super();
	}

	/**
	 * Constructor; parses the given DTD file.
	 * 
	 * @param dtdFile path of the DTD file
	 */
	public DTDToInboundTemplate(String dtdFile) 
	throws IOException
	{
		super();

		// A missing file raises BridgeGateException, and any parse failure is rethrown as one
		// carrying the localized message and the parser's message.
		File theFile = new File(dtdFile);
		if (theFile.exists())
		{
			this.dtdFile = dtdFile;
			try
			{
				parseDtd();
			}
			catch( Exception e )
			{
				throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_PARSING_DTD") + "\r\n" + e.getMessage() + "\r\n");
			}
		}
		else
			throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_DTD_DOESNT_EXIST"));
	}
	
	protected void parseDtd() 
	throws IOException
	{
		DTDParser parser = new DTDParser( new File(dtdFile), false );
		try
		{
			// If parsing with true throws, it is repeated with false, and an exception from that
			// second attempt reaches the caller.
			dtd = parser.parse(true);
		}
		catch( Exception e )
		{
			dtd = parser.parse(false);
		}

		if( dtd != null 
		&& dtd.rootElement != null 
		&& dtd.rootElement.getName() != null )
		{
			rootGuess = dtd.rootElement.getName();
		}
	}

	public Collection getPossibleRoots () 
	{
		// Returns every item of the DTD whose type is DTDContainer.
		return dtd.getItemsByType(DTDContainer.class);
	}

	public Collection getPossibleRootNames () 
	{
		ArrayList possibleRoots = new ArrayList();
		try 
		{
			if( rootElements != null )
			{
				for( DTDElement  element : rootElements )
					possibleRoots.add(element.getName());
				// Names are sorted case-insensitively, so "b" comes before "C".
				Collections.sort(possibleRoots, String.CASE_INSENSITIVE_ORDER);
			}
		} 
		catch( Exception e) 
		{
			e.printStackTrace();
		}

		return possibleRoots;
	}	  

	public String getRootGuess() { return rootGuess; }
	
	public boolean doesRootExist (String root) 
	{
		// rootElements holds DTDElement objects, so the argument is compared with their names.
		if( rootElements != null )
		{
			for( DTDElement element : rootElements )
				if( element.getName().equals( root ) )
					return true;
		}
		return false;
	}

	/**
	 * Creates an inbound template for the selected root element of the DTD.
	 * @param root
	 * 
	 * @throws BridgeGateException
	 */
	public InboundTemplateMaintenance createTemplate(String root) 
	throws BridgeGateException 
	{
		try 
		{
			// The root is looked up by exact element name. With no parsed DTD, the
			// NullPointerException is caught below and wrapped with an empty message.
			DTDElement rootElement = (DTDElement) dtd.elements.get(root);
			
			if( rootElement == null )
			{
				throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_ELEM_NOT_FOUND_RETYPE_")
																			+ LocalizedText.getLocalizedString("ROOT_")
																			+ root + " \r\n");
			}
			if (itm == null) 
			{
				itm = new InboundTemplateMaintenance();
			}
			
			HashMap templateHeader = buildTemplateHeader(root);
			ArrayList recordList = buildTemplateRecords(rootElement);
			
			itm.setTemplateHeader(templateHeader);
			itm.setRecordList(recordList);
			
		} 
		catch (BridgeGateException bge) 
		{
			// Rethrown as is, so the localized not-found message reaches the caller unwrapped.
			throw bge;
		}
		catch (Throwable th) 
		{
			th.printStackTrace();
			throw new BridgeGateException("", th);
		}
		
		return itm;
	}

	protected HashMap buildTemplateHeader (String rootName) 
	{
		HashMap thMap = new HashMap();
		thMap.put ("ROOT_ELEMENT", rootName);
		
		String type = "XML";
		thMap.put("FILETYPE", type );
		
		return thMap;
	}
	
	protected ArrayList buildTemplateRecords (DTDElement rootElement) 
	{
		ArrayList recordList = new ArrayList();
		// Cleared so that names left from an earlier build cannot cause false collisions.
		ancestorNames.clear();
		Record rootRecord = new Record();
		rootRecord.setName(rootElement.name);
		rootRecord.setRecordType(rootElement.name);
		// The root's parent is the marker NONE, while every other record names its parent element.
		rootRecord.setParent("NONE");
		rootRecord.isXML = true;
		
		buildRecordContent(rootElement, rootRecord);
		
		recordList.add(rootRecord);
		
		return recordList;
	}
	
	/**
	 * Pushes this record's name on ancestorNames, turns the element's content items into child
	 * records and fields, appends the element's own attribute fields last, then pops the name. A
	 * break only leaves the item loop, so the pop still matches the push.
	 */
	protected void buildRecordContent (DTDElement parentElement, Record parentRecord) 
	{
		final String parentName = parentRecord.getName();

		Record childRecord = new Record(); 
		
		DTDItem contentItem = parentElement.content;
		ancestorNames.add( parentName );
		
		if( contentItem instanceof DTDContainer )
		{
			final DTDItem[] items = ((DTDContainer) contentItem).getItems();
			
			for( int i = 0; i < items.length; i++ )
			{
				final DTDCardinal cardinality = items[i].cardinal;
				
				// A repeating child element always becomes its own record, even when its content
				// is only PCDATA, so (x*) where x holds only text yields a record x rather than a
				// field.
				if( cardinality == DTDCardinal.ONEMANY || cardinality == DTDCardinal.ZEROMANY )
				{
					if( items[i] instanceof DTDContainer )
					{
						expandContainer( (DTDContainer)items[i], parentRecord );
					}
					else if( items[i] instanceof DTDName )
					{
						DTDName name = (DTDName) items[i];
						DTDElement childElement = (DTDElement)dtd.elements.get(name.value);

						childRecord = buildRecordByName( childElement.name, parentName );
						// On a collision the new record is dropped and the remaining items of this
						// element are skipped.
						if( haltDueToParentChild ) break;
						buildRecordContent( childElement, childRecord );
						parentRecord.getRecordList().add( childRecord );
					}
				}
				else // CARDINAL
				{
					if( items[i] instanceof DTDContainer )
					{
						expandContainer( (DTDContainer)items[i], parentRecord );
					}
					else if( items[i] instanceof DTDName )
					{
						DTDName name = (DTDName) items[i];
						DTDElement childElement = (DTDElement)dtd.elements.get(name.value);
						
						DTDItem content = childElement.content;
						if( content instanceof DTDContainer )
						{
							// Check if content item is just a pcdata
							DTDItem items2[] = ((DTDContainer)content).getItems();
							// For <!ELEMENT x (#PCDATA)> with no attributes, x becomes an ALPHA
							// field on the parent; with attributes it becomes a record whose
							// fields are only those attributes.
							if( items2.length <= 1 && items2[0] instanceof DTDPCData )
							{
								if( containsAttributes( childElement ) )
								{
									childRecord = buildRecordByName( childElement.name, parentName );
									if( haltDueToParentChild ) break;
									buildAttributes( childElement, childRecord );
									parentRecord.getRecordList().add( childRecord );
								}
								else // we don't seem to have attr's on this element so make it a field on parent
								{
									Field field = buildFieldFromElement( childElement );
									parentRecord.getFieldList().add( field );
								}
							}
							else // not <!ELEMENT NAME (#PCDATA) >
							{
								childRecord = buildRecordByName( childElement.name, parentName );
								if( haltDueToParentChild ) break;
								buildRecordContent( childElement, childRecord );
								parentRecord.getRecordList().add( childRecord );
							}
						}
						else // content is not a container; only attributes make it a record
						{
							if( containsAttributes( childElement ) )
							{
								childRecord = buildRecordByName( childElement.name, parentName );
								if( haltDueToParentChild ) break;
								buildAttributes( childElement, childRecord );
								parentRecord.getRecordList().add( childRecord );
							}
						}
					}
					else if( items[i]  instanceof DTDPCData )
					{
						// ignore pcdata at this level
					}
					else
					{
						Log.debug(this.getClass(),
								  items[i].toString() 
								+ LocalizedText.getLocalizedString("ERR_NOT_ACC_FOR")
								+ LocalizedText.getLocalizedString("FRG_DTDTOINTEM_BUILDRECCON"));
					}
				}
			}
		}
		buildAttributes( parentElement, parentRecord );
		ancestorNames.remove( ancestorNames.size() - 1 );
	}
	
	/**
	 * Flattens a nested group such as (a, b) or (c | d)+ into parentRecord, because a group gets
	 * no record of its own and no entry in ancestorNames. Each item is judged by its own
	 * cardinality, not the group's. Unlike buildRecordContent, a PCDATA-only element without
	 * attributes becomes a record here rather than a field.
	 */
	protected void expandContainer (DTDContainer container, Record parentRecord) 
	{
		final String parentName = parentRecord.getName();
		Record childRecord = new Record(); 
		final DTDItem[] items = container.getItems();
		
		for( int i = 0; i < items.length; i++ )
		{
			final DTDCardinal cardinality = items[i].cardinal;
			
			if( cardinality != DTDCardinal.ONEMANY && cardinality != DTDCardinal.ZEROMANY )
			{
				if( items[i] instanceof DTDContainer )
				{
					expandContainer( (DTDContainer)items[i], parentRecord );
				}
				else if( items[i] instanceof DTDName )
				{
					DTDName name = (DTDName) items[i];
					DTDElement childElement = (DTDElement)dtd.elements.get(name.value);
				
					DTDItem content = childElement.content;
					if( content instanceof DTDContainer )
					{
						// Check if content item is just a pcdata
						DTDItem items2[] = ((DTDContainer)content).getItems();
						if( items2.length <= 1 && items2[0] instanceof DTDPCData )
						{
							if( containsAttributes( childElement ) )
							{
								childRecord = buildRecordByName( childElement.name, parentName );
								if( haltDueToParentChild ) break;
								buildAttributes( childElement, childRecord );
								parentRecord.getRecordList().add(childRecord);
							}
							else
							{
								// The record stays empty, because its single PCDATA item is
								// ignored and the element has no attributes.
								childRecord = buildRecordByName( childElement.name, parentName );
								if( haltDueToParentChild ) break;
								buildRecordContent( childElement, childRecord );
								parentRecord.getRecordList().add(childRecord);
							}
						}
						else // not <!ELEMENT NAME(#PCDATA> or similar
						{
							childRecord = buildRecordByName( childElement.name, parentName );
							if( haltDueToParentChild ) break;
							buildRecordContent( childElement, childRecord );
							parentRecord.getRecordList().add(childRecord);
						}
					}
					else if( containsAttributes( childElement ) )
					{
						childRecord = buildRecordByName( childElement.name, parentName );
						if( haltDueToParentChild ) break;
						buildAttributes( childElement, childRecord );
						parentRecord.getRecordList().add(childRecord);
					}
				}
			}
			else
			{
				if( items[i] instanceof DTDContainer )
				{
					expandContainer( (DTDContainer)items[i], parentRecord );
				}
				else if( items[i] instanceof DTDName )
				{
					DTDName name = (DTDName) items[i];
					DTDElement childElement = (DTDElement)dtd.elements.get(name.value);
					childRecord = buildRecordByName( childElement.name, parentName );
					if( haltDueToParentChild ) break;
					buildRecordContent( childElement, childRecord );
				}
				parentRecord.getRecordList().add(childRecord);
			}
		}
	}
	
	/**
	 * Adds one attribute field per attribute, in the iteration order of the element's attribute
	 * map.
	 */
	protected void buildAttributes(DTDElement element, final Record record) 
	{
		final Object[] attr = element.attributes.values().toArray();
		for( int i = 0; i < attr.length; i++ )
		{
			Field field = buildFieldFromAttribute((DTDAttribute)attr[i]);
			record.getFieldList().add(field);
		}
	}
	
	/**
	 * Every element field is ALPHA and uses the element name for its description, map name and
	 * element name.
	 */
	protected Field buildFieldFromElement (final DTDElement currElem) 
	{
		HashMap fieldMap = new HashMap();
		fieldMap.put("FIELDTYPE", "ALPHA");
		fieldMap.put("DESCRIPTION", currElem.name );
		fieldMap.put("MAPNAME", currElem.name );
		fieldMap.put("ELEMENT_NAME", currElem.name);
		Field field = new Field(fieldMap);
		field.setXML(true);
		return field;
	}
	  

	protected Field buildFieldFromAttribute (final DTDAttribute currAttr) 
	{
		HashMap fieldMap = new HashMap();
		fieldMap.put("FIELDTYPE", "ALPHA");
		fieldMap.put("DESCRIPTION", currAttr.name );
		fieldMap.put("MAPNAME", currAttr.name );
		fieldMap.put("ATTRIBUTE_NAME", currAttr.name);
		// Attribute fields are marked both in the map and by setIsAttribute, and use
		// ATTRIBUTE_NAME where element fields use ELEMENT_NAME.
		fieldMap.put("XML_ATTRIBUTE", "TRUE" );
		Field field = new Field(fieldMap);
		field.setXML(true);
		field.setIsAttribute(true);
		return field;
	}
	
	protected boolean containsAttributes(final DTDElement element) 
	{
		Object[] attr = element.attributes.values().toArray();
		if( attr.length > 0 )
			return true;
		return false;
	}

	/**
	 * Always returns a new record, even when it sets the halt flag; callers check the flag and
	 * discard the record. For <!ELEMENT b (b*)>, the first nested b under b sets
	 * previousParentname to b, and the next b under that b halts. With ancestors a and b, building
	 * a under b halts because a is already on the path.
	 */
	protected Record buildRecordByName (String name, String parentName) 
	{
		// A collision is flagged when the same element has nested in itself twice in a row, or when
		// it appears again further up the chain of records being built.
		if( name.equals( parentName ) && previousParentname != null 
		&&  name.equals(previousParentname)
		||  ( !name.equals( parentName ) && ancestorNames.contains( name ) ))
		{
			// halt parsing due to what appears to be parent child collision
			haltDueToParentChild = true;
		}
		Record record = new Record();
		record.setName(name);	
		record.setRecordType(name);
		record.setParent(parentName);
		record.isXML = true;
		// Recorded after the check so that the next call compares against this call's parent.
		previousParentname = parentName;
		return record;
	}
}

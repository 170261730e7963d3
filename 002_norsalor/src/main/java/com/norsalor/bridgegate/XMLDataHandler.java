package com.norsalor.bridgegate;

import com.norsalor.bridgegate.parser.RecordMatcher;
import com.norsalor.charset.CustomCharMapping;
import com.norsalor.util.log.Log;

import com.google.common.collect.ImmutableList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads XML data: the document is matched against the template, each element matching a
 * template record becomes a relation of that record, and child elements and attributes matching
 * fields become its values; each value of a repeating field becomes a child relation typed by its
 * map name. Names match with or without their namespace prefix. The root element is the one named
 * OVERRIDE_ROOT_ELEMENT (else ROOT_ELEMENT) in the template header, found anywhere in the document,
 * else the document's own. Each record directly under the root element is translated as one
 * relation; with a record type, records are matched from that record of the template body.
 */
public class XMLDataHandler extends DataHandlerBase {
	private static final long serialVersionUID = 1L;
	/**
	 * Not serialized; document() parses again when it is next needed.
	 */
	private transient Document document;

	public XMLDataHandler() {
		super();
	}

	public XMLDataHandler(InputStream stream, String charsetName, CustomCharMapping customCharMapping) {
		super(stream, charsetName, customCharMapping);
	}

	/**
	 * Parsed once and kept until reset. Without namespace awareness node names keep their prefix,
	 * which is why names match with and without it.
	 */
	private Document document() throws Exception {
		if (document == null) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(false);
			// A document with a DOCTYPE declaration fails to parse.
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// inReader must be set up before the parse reads from it.
			initInReader();
			document = f.newDocumentBuilder().parse(new org.xml.sax.InputSource(inReader));
		}
		return document;
	}

	/**
	 * The first element named elementName: its text, or with a map name the attribute or child
	 * element of that name. Null when not found.
	 */
	public String getField(String elementName, String mapName) throws Exception {
		NodeList nodes = document().getElementsByTagName(elementName);
		if (nodes.getLength() == 0) {
			return null;
		}
		Element e = (Element) nodes.item(0);
		if (mapName == null) {
			return e.getTextContent();
		}
		// An attribute wins over a child element of the same name.
		if (e.hasAttribute(mapName)) {
			return e.getAttribute(mapName);
		}
		// Only direct children are searched, not deeper elements.
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element && mapName.equals(c.getNodeName())) {
				return c.getTextContent();
			}
		}
		return null;
	}

	/** Forgets the document read so far. */
	@Override
	public void reset() {
		document = null;
	}

	@Override
	public Relation processData(DataCollector dataCollector, Relation relation, String recordType, Map<String, ?> templateHeader,
			InboundTemplate inTemplate, Translator translator) throws BridgeGateException {
		this.wfSession = translator.getWfSession();
		TranslatorInfo translatorInfo = translator.getTranslatorInfo();
		translatorInfo.setTemplateHeader(templateHeader);
		parser.setWfItemId(wfItemId);
		parser.setTranslator(translator);
		parser.setTranslatorInfo(translatorInfo);
		parser.setInTemplate(inTemplate);
		try {
			String rootName = (String) templateHeader.get("OVERRIDE_ROOT_ELEMENT");
			// A blank override, after trimming, counts as unset.
			if (rootName == null || rootName.trim().isEmpty()) {
				rootName = (String) templateHeader.get("ROOT_ELEMENT");
			}
			// The search is depth-first, so the first element in document order wins; a name found
			// nowhere falls back to the document element.
			Element root = rootName == null || rootName.trim().isEmpty() ? null : find(document().getDocumentElement(), rootName.trim());
			root = root != null ? root : document().getDocumentElement();
			Record body = recordType != null ? translatorInfo.getBody().getRecordByType(recordType) : translatorInfo.getBodyRecord();
			List<Element> tops = new ArrayList<Element>();
			for (Node c = root.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (c instanceof Element) {
					tops.add((Element) c);
				}
			}
			// When the root itself matches the body record, the whole root is one relation.
			// Otherwise each top element matching a record under the body becomes its own
			// relation, and unmatched ones are skipped.
			if (body != null && matcher(root.getNodeName()).apply(body)) {
				Relation rootRel = newRelation(body);
				readAttributes(root, body, rootRel);
				for (Element e : tops) {
					readElement(e, body, rootRel);
				}
				send(rootRel, translatorInfo);
			} else {
				for (Element e : tops) {
					Record rec = body == null ? null : child(body, e.getNodeName(), Record.class);
					if (rec != null) {
						Relation rel = newRelation(rec);
						readElement(e, rec, rel, true);
						send(rel, translatorInfo);
					}
				}
			}
		} catch (BridgeGateException e) {
			// Rethrown as is, so processUnknownException handles only other exceptions.
			throw e;
		} catch (Exception e) {
			processUnknownException(e);
			return null;
		}
		// The last relation is held back for the Translator to send; when none was produced, the
		// one passed in is returned.
		return lastRelation != null ? lastRelation : relation;
	}

	/** Sends the relation before this one; the last one is returned, and the Translator sends it. */
	private void send(Relation rel, TranslatorInfo translatorInfo) {
		// Each relation is sent only when the next one arrives, so output runs one behind; the
		// count includes the held relation.
		if (lastRelation != null) {
			createOutRecord(lastRelation, translatorInfo);
		}
		lastRelation = rel;
		translatorInfo.setRecordCount(translatorInfo.getRecordCount() + 1);
	}

	private static Relation newRelation(Record rec) {
		Relation r = new Relation();
		r.setType(rec.getRecordType());
		r.setParsedRelationRecord(rec);
		return r;
	}

	/** Adds the element under the relation: as a child relation when it is a record, else as a value. */
	private void readElement(Element e, Record rec, Relation rel) {
		// The record match is tried first, so a name matching both a record and a field becomes a
		// child relation.
		Record childRec = child(rec, e.getNodeName(), Record.class);
		if (childRec != null) {
			Relation child = newRelation(childRec);
			child.setParentRelation(rel);
			child.setParentType(rel.getType());
			rel.addRelation(child);
			readElement(e, childRec, child, true);
			return;
		}
		Field f = child(rec, e.getNodeName(), Field.class);
		if (f != null) {
			put(rel, f, e.getTextContent());
		}
	}

	/** Stores the value; a repeating field keeps each value as a child relation typed by the map name. */
	private static void put(Relation rel, Field f, String value) {
		if (!f.isRepeatingField()) {
			// A later value for the same map name replaces the earlier one.
			rel.getRelationMap().put(f.getMapName(), value);
			return;
		}
		Relation r = new Relation();
		r.setType(f.getMapName());
		r.getRelationMap().put(f.getMapName(), value);
		r.setParentRelation(rel);
		r.setParentType(rel.getType());
		rel.addRelation(r);
	}

	/** The element, or the first below it, with the name (with or without prefix). */
	private static Element find(Element e, String name) {
		if (name.equals(e.getNodeName()) || name.equals(local(e.getNodeName()))) {
			return e;
		}
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			Element found = c instanceof Element ? find((Element) c, name) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String local(String name) {
		// "ns:Order" gives "Order"; with no colon, indexOf is -1 and the whole name is kept.
		return name.substring(name.indexOf(':') + 1);
	}

	/** Matches template items named as the name is, or as it is without its prefix. */
	private static RecordMatcher matcher(String name) {
		return new RecordMatcher(ImmutableList.of(name, local(name)));
	}

	private void readElement(Element e, Record rec, Relation rel, boolean asRecord) {
		readAttributes(e, rec, rel);
		boolean hasChildElements = false;
		// Child elements are matched against this element's record, not against the parent's.
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) {
				hasChildElements = true;
				readElement((Element) c, rec, rel);
			}
		}
		// The element's own text is read only when it has no child elements.
		if (!hasChildElements) {
			Field own = child(rec, e.getNodeName(), Field.class);
			if (own != null) {
				put(rel, own, e.getTextContent());
			}
		}
	}

	private void readAttributes(Element e, Record rec, Relation rel) {
		NamedNodeMap attrs = e.getAttributes();
		// Namespace declarations count as ordinary attributes here and become values only when a
		// field matches their name.
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			Field f = child(rec, a.getName(), Field.class);
			if (f != null) {
				put(rel, f, a.getValue());
			}
		}
	}

	/** The first item of the type among the record's children whose name matches. */
	private static <T extends TemplateItem> T child(Record rec, String name, Class<T> type) {
		RecordMatcher m = matcher(name);
		for (TemplateItem i : children(rec)) {
			// The first match in child order wins.
			if (type.isInstance(i) && m.apply(i)) {
				return type.cast(i);
			}
		}
		return null;
	}

	private static List<TemplateItem> children(Record rec) {
		try {
			// Children are loaded again on every lookup; on failure the record acts as if it has
			// no children, so nothing under it matches.
			return new RecordChildCacheLoader().load(rec);
		} catch (Exception e) {
			Log.debug(XMLDataHandler.class, "No children for " + rec.getRecordType());
			return new ArrayList<TemplateItem>();
		}
	}
}

/*
 * Reads an XML schema file once, then lists its global element names, guesses a root element, and
 * builds an inbound template for a chosen root. The constructor first walks every global element's
 * type and stores in a shared set the names that some content model points to by element ref;
 * getRootGuess prefers a global element missing from that set. createTemplate walks the root's
 * complex type recursively. Attributes and simple-typed children become fields, and complex-typed
 * children become nested records. The root record then goes to XMLToInboundTemplate, which returns
 * the template kept in itm.
 */
package com.norsalor.bridgegate.importUtils.xml;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Record;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaAll;
import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaAttributeOrGroupRef;
import org.apache.ws.commons.schema.XmlSchemaChoice;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaComplexContentExtension;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaContentModel;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaObject;
import org.apache.ws.commons.schema.XmlSchemaParticle;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSimpleContentExtension;
import org.apache.ws.commons.schema.XmlSchemaType;

/**
 * Builds an inbound template from an XML schema: the chosen global element becomes the root
 * record; child elements of complex type become records, those of simple type fields, and
 * attributes attribute fields. The root guess is a global element no other element refers to.
 */
public class XSDToInboundTemplate {
	/**
	 * Holds every schema read through it, so base type names in extensions can be looked up with
	 * getTypeByQName while building.
	 */
	protected final XmlSchemaCollection collection = new XmlSchemaCollection();
	protected final XmlSchema schema;
	/**
	 * Null until the first createTemplate call; each call passes the previous value to
	 * XMLToInboundTemplate.xmlTemplate and keeps the template it returns.
	 */
	protected InboundTemplateMaintenance itm = null;
	/**
	 * Filled only by the constructor: the target names of element refs found inside the global
	 * elements' types.
	 */
	private final Set<QName> referenced = new HashSet<QName>();

	public XSDToInboundTemplate(String xsdFile) throws IOException {
		File f = new File(xsdFile);
		// The schema file's folder becomes the base URI, so relative schema locations can resolve
		// against it.
		collection.setBaseUri(f.getAbsoluteFile().getParent());
		try (InputStream in = new FileInputStream(f)) {
			// A RuntimeException from the schema reader is wrapped in BridgeGateException; failing
			// to open the file still throws IOException.
			schema = collection.read(new StreamSource(in, f.toURI().toString()));
		} catch (RuntimeException e) {
			throw new BridgeGateException("Cannot read the XML schema: " + e.getMessage(), e);
		}
		for (XmlSchemaElement e : schema.getElements().values()) {
			// Each global element gets its own seen set, so a type shared by two globals is walked
			// for both, while a cycle inside one walk stops at a type already seen.
			collectRefs(e.getSchemaType(), new HashSet<XmlSchemaType>());
		}
	}

	/** The names of the global elements. */
	public Collection getPossibleRootNames() {
		List<String> names = new ArrayList<String>();
		for (QName q : schema.getElements().keySet()) {
			names.add(q.getLocalPart());
		}
		return names;
	}

	/** The first global element not used inside another, else the first global element. */
	public String getRootGuess() {
		// Example: with globals order and item, where order's sequence has ref="item", item is in
		// referenced, so order is returned.
		for (QName q : schema.getElements().keySet()) {
			if (!referenced.contains(q)) {
				return q.getLocalPart();
			}
		}
		// Reached when every global element is referenced, e.g. two that refer to each other; null
		// when the schema has no global elements.
		return schema.getElements().isEmpty() ? null : schema.getElements().keySet().iterator().next().getLocalPart();
	}

	public InboundTemplateMaintenance createTemplate(String root) throws BridgeGateException {
		XmlSchemaElement rootElement = schema.getElementByName(root);
		// An unknown name fails before itm is touched.
		if (rootElement == null) {
			throw new BridgeGateException("Element not found: " + root);
		}
		// The root's parent name is "NONE"; child records take their parent record's name instead.
		Record rootRecord = XMLToInboundTemplate.newRecord(root, "NONE");
		buildType(rootElement.getSchemaType(), rootRecord, new HashSet<XmlSchemaType>());
		itm = XMLToInboundTemplate.xmlTemplate(itm, root, rootRecord);
		return itm;
	}

	/** Adds the attributes and child elements of the type to the record; recursion stops at a type already open. */
	private void buildType(XmlSchemaType type, Record record, Set<XmlSchemaType> open) {
		// Simple types and unresolved (null) types add nothing. A type already on the current path
		// also stops here, so a node type containing a node element yields a root plus one empty
		// inner node record instead of endless recursion.
		if (!(type instanceof XmlSchemaComplexType) || !open.add(type)) {
			return;
		}
		XmlSchemaComplexType ct = (XmlSchemaComplexType) type;
		addAttributes(ct.getAttributes(), record);
		XmlSchemaContentModel model = ct.getContentModel();
		if (model != null && model.getContent() instanceof XmlSchemaComplexContentExtension) {
			XmlSchemaComplexContentExtension ext = (XmlSchemaComplexContentExtension) model.getContent();
			// The base type is built first, so inherited attributes and elements come before the
			// extension's own; a base not found in the collection is null and adds nothing.
			buildType(collection.getTypeByQName(ext.getBaseTypeName()), record, open);
			addAttributes(ext.getAttributes(), record);
			buildParticle(ext.getParticle(), record, open);
		} else if (model != null && model.getContent() instanceof XmlSchemaSimpleContentExtension) {
			addAttributes(((XmlSchemaSimpleContentExtension) model.getContent()).getAttributes(), record);
		}
		// A null particle gives an empty members list, so this adds nothing for types without one.
		buildParticle(ct.getParticle(), record, open);
		// Removing the type keeps open a path set rather than a visited set: a type used by two
		// sibling elements is expanded under each.
		open.remove(type);
	}

	private void buildParticle(XmlSchemaParticle particle, Record record, Set<XmlSchemaType> open) {
		for (Object item : members(particle)) {
			if (item instanceof XmlSchemaElement) {
				XmlSchemaElement el = (XmlSchemaElement) item;
				// A resolved ref is replaced by its global element, whose name and type are used;
				// an unresolved ref keeps the reference element itself.
				if (el.isRef() && el.getRef().getTarget() != null) {
					el = el.getRef().getTarget();
				}
				String name = el.getName();
				// The first item of a name wins: a name already used in this record by an
				// attribute, an earlier element or another choice branch is skipped, as is a
				// nameless element.
				if (name == null || XMLToInboundTemplate.findItem(record, name) != null) {
					continue;
				}
				// Any other type, including a null one, becomes a plain element field.
				if (el.getSchemaType() instanceof XmlSchemaComplexType) {
					Record child = XMLToInboundTemplate.newRecord(name, record.getName());
					record.getRecordList().add(child);
					buildType(el.getSchemaType(), child, open);
				} else {
					record.getFieldList().add(XMLToInboundTemplate.elementField(name));
				}
			} else if (item instanceof XmlSchemaParticle) {
				// Nested sequence, choice and all groups are flattened into the same record; group
				// refs and wildcards give no members.
				buildParticle((XmlSchemaParticle) item, record, open);
			}
		}
	}

	/**
	 * All branches of a choice are returned, so every alternative ends up in the template.
	 */
	private static List<?> members(XmlSchemaParticle particle) {
		if (particle instanceof XmlSchemaSequence) {
			return ((XmlSchemaSequence) particle).getItems();
		} else if (particle instanceof XmlSchemaChoice) {
			return ((XmlSchemaChoice) particle).getItems();
		} else if (particle instanceof XmlSchemaAll) {
			return ((XmlSchemaAll) particle).getItems();
		}
		// An empty list lets callers loop without a null check.
		return new ArrayList<XmlSchemaObject>();
	}

	private static void addAttributes(List<XmlSchemaAttributeOrGroupRef> attrs, Record record) {
		for (XmlSchemaAttributeOrGroupRef a : attrs) {
			// Attribute group refs are skipped; only attributes declared directly are added.
			if (a instanceof XmlSchemaAttribute) {
				String name = ((XmlSchemaAttribute) a).getName();
				if (name != null && XMLToInboundTemplate.findItem(record, name) == null) {
					record.getFieldList().add(XMLToInboundTemplate.attributeField(name));
				}
			}
		}
	}

	private void collectRefs(XmlSchemaType type, Set<XmlSchemaType> seen) {
		// Unlike buildType, seen is never cleared, so each type is walked at most once per global
		// element, and only its own particle is followed.
		if (!(type instanceof XmlSchemaComplexType) || !seen.add(type)) {
			return;
		}
		collectParticleRefs(((XmlSchemaComplexType) type).getParticle(), seen);
	}

	private void collectParticleRefs(XmlSchemaParticle particle, Set<XmlSchemaType> seen) {
		for (Object item : members(particle)) {
			if (item instanceof XmlSchemaElement) {
				XmlSchemaElement el = (XmlSchemaElement) item;
				if (el.isRef()) {
					referenced.add(el.getRef().getTargetQName());
				}
				collectRefs(el.getSchemaType(), seen);
			} else if (item instanceof XmlSchemaParticle) {
				collectParticleRefs((XmlSchemaParticle) item, seen);
			}
		}
	}
}

package org.calleren.cql.shared.serializing

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Node
import org.xml.sax.InputSource

/**
 * A plain XML tree as the model-info readers and writers use it. Tag and attribute names are kept
 * as written, prefixes included, and xmlns declarations stay among the attributes; the readers
 * resolve them. Not sealed: readers match only the node kinds they need.
 */
abstract class XmlNode {
    class Element(val tagName: String, val attributes: Map<String, String>, val children: List<XmlNode>) : XmlNode()

    class Text(val text: String) : XmlNode()

    class CData(val text: String) : XmlNode()

    class Comment(val text: String) : XmlNode()

    companion object {
        /**
         * Reads an XML document into its root element. Namespace declarations are not resolved
         * here; they reach the readers as xmlns attributes.
         */
        fun parse(xml: String): Element {
            // A default DocumentBuilderFactory is not namespace-aware, so node names keep their
            // prefixes and xmlns declarations stay attributes.
            val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(xml)))
            // documentElement is always an element, so the cast holds.
            return toXmlNode(document.documentElement) as Element
        }

        /**
         * Other node kinds, such as processing instructions, give null and are dropped by
         * mapNotNull.
         */
        private fun toXmlNode(node: Node): XmlNode? = when (node.nodeType) {
            Node.ELEMENT_NODE -> Element(
                node.nodeName,
                (0 until node.attributes.length).map { node.attributes.item(it) }.associate { it.nodeName to it.nodeValue },
                (0 until node.childNodes.length).mapNotNull { toXmlNode(node.childNodes.item(it)) },
            )
            // Whitespace between elements also comes through as Text nodes.
            Node.TEXT_NODE -> Text(node.nodeValue)
            Node.CDATA_SECTION_NODE -> CData(node.nodeValue)
            Node.COMMENT_NODE -> Comment(node.nodeValue)
            else -> null
        }
    }
}

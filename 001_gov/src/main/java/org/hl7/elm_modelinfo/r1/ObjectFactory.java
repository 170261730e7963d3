package org.hl7.elm_modelinfo.r1;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the org.hl7.elm_modelinfo.r1 package.
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Global element name in the model info namespace. ModelInfo carries no root element
     * annotation of its own, so this name is what lets it appear as a document root.
     */
    private final static QName _ModelInfo_QNAME = new QName("urn:hl7-org:elm-modelinfo:r1", "modelInfo");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: org.hl7.elm_modelinfo.r1
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ModelInfo }
     * 
     */
    public ModelInfo createModelInfo() {
        // Plain constructor. Every list on the new object is null until its getter is first
        // called, and the required name and url are unset.
        return new ModelInfo();
    }

    /**
     * Create an instance of {@link ClassInfoElement }
     * 
     */
    public ClassInfoElement createClassInfoElement() {
        // Each factory method below only calls the public no-argument constructor and adds no
        // defaults.
        return new ClassInfoElement();
    }

    /**
     * Create an instance of {@link ClassInfo }
     * 
     */
    public ClassInfo createClassInfo() {
        return new ClassInfo();
    }

    /**
     * Create an instance of {@link SimpleTypeInfo }
     * 
     */
    public SimpleTypeInfo createSimpleTypeInfo() {
        return new SimpleTypeInfo();
    }

    /**
     * Create an instance of {@link IntervalTypeInfo }
     * 
     */
    public IntervalTypeInfo createIntervalTypeInfo() {
        return new IntervalTypeInfo();
    }

    /**
     * Create an instance of {@link ListTypeInfo }
     * 
     */
    public ListTypeInfo createListTypeInfo() {
        return new ListTypeInfo();
    }

    /**
     * Create an instance of {@link TupleTypeInfoElement }
     * 
     */
    public TupleTypeInfoElement createTupleTypeInfoElement() {
        return new TupleTypeInfoElement();
    }

    /**
     * Create an instance of {@link TupleTypeInfo }
     * 
     */
    public TupleTypeInfo createTupleTypeInfo() {
        return new TupleTypeInfo();
    }

    /**
     * Create an instance of {@link ProfileInfo }
     * 
     */
    public ProfileInfo createProfileInfo() {
        return new ProfileInfo();
    }

    /**
     * Create an instance of {@link ConversionInfo }
     * 
     */
    public ConversionInfo createConversionInfo() {
        return new ConversionInfo();
    }

    /**
     * Create an instance of {@link ChoiceTypeInfo }
     * 
     */
    public ChoiceTypeInfo createChoiceTypeInfo() {
        return new ChoiceTypeInfo();
    }

    /**
     * Create an instance of {@link ModelSpecifier }
     * 
     */
    public ModelSpecifier createModelSpecifier() {
        return new ModelSpecifier();
    }

    /**
     * Create an instance of {@link NamedTypeSpecifier }
     * 
     */
    public NamedTypeSpecifier createNamedTypeSpecifier() {
        return new NamedTypeSpecifier();
    }

    /**
     * Create an instance of {@link ListTypeSpecifier }
     * 
     */
    public ListTypeSpecifier createListTypeSpecifier() {
        return new ListTypeSpecifier();
    }

    /**
     * Create an instance of {@link IntervalTypeSpecifier }
     * 
     */
    public IntervalTypeSpecifier createIntervalTypeSpecifier() {
        return new IntervalTypeSpecifier();
    }

    /**
     * Create an instance of {@link ChoiceTypeSpecifier }
     * 
     */
    public ChoiceTypeSpecifier createChoiceTypeSpecifier() {
        return new ChoiceTypeSpecifier();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ModelInfo }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:hl7-org:elm-modelinfo:r1", name = "modelInfo")
    public JAXBElement<ModelInfo> createModelInfo(ModelInfo value) {
        // Wraps the value as the global modelInfo element, and the null scope marks the
        // declaration as global. A bare ModelInfo has no root element annotation, so it needs this
        // wrapper to be marshalled as a whole document.
        return new JAXBElement<ModelInfo>(_ModelInfo_QNAME, ModelInfo.class, null, value);
    }

}

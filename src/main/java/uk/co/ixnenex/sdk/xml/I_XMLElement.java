package uk.co.ixnenex.sdk.xml;

import java.io.IOException;
import java.text.ParseException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Implemented by objects that write themselves into an XmlSerializer and read themselves back
 * from SAX events. endElement with a value receives the text collected between the tags.
 */
public interface I_XMLElement {

    public void Serialize(XmlSerializer objXmlSerializer)
            throws IllegalArgumentException, IllegalStateException,
            IOException;

    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException, ParseException;

    public void characters(char[] ch, int start, int length) throws SAXException;

    public void endElement(String uri, String localName, String qName)
            throws SAXException, ParseException;

    public void endElement(String uri, String localName, String qName, String value)
            throws SAXException, ParseException;


}

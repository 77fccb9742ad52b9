package uk.co.ixnenex.sdk.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Implemented by objects that write themselves into an XmlSerializer.
 */
public interface I_XMLElement {

    public void Serialize(XmlSerializer objXmlSerializer)
            throws IllegalArgumentException, IllegalStateException,
            IOException;


}

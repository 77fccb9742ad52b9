/*
 * Stand-in for the Android platform's SAX parser factory, for runs on the JVM (Robolectric).
 * Android's parser reports each element's local name; the JDK's default factory does not unless
 * it is namespace aware, and the app's SOAP handlers match on local names. The tests and the
 * start host select it with -Djavax.xml.parsers.SAXParserFactory=stubs.cNamespaceAwareSAXParserFactory.
 */
package stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class cNamespaceAwareSAXParserFactory extends SAXParserFactory
{
    private final SAXParserFactory moFactory = SAXParserFactory.newDefaultInstance();

    public cNamespaceAwareSAXParserFactory()
    {
        moFactory.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException
    {
        // Unlike the JDK factory, setNamespaceAware and setValidating calls here never reach the
        // parser.
        return moFactory.newSAXParser();
    }

    @Override
    public void setFeature(String strName, boolean blnValue) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException
    {
        moFactory.setFeature(strName, blnValue);
    }

    @Override
    public boolean getFeature(String strName) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException
    {
        return moFactory.getFeature(strName);
    }
}

package uk.co.ixnenex.sdk.xml;

import android.content.Context;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * DOM helpers for the SOAP templates kept as raw resources: load a template into a Document,
 * and write a Document back out as the request body.
 */
public class cXMLHelper {

	/**
	 * Parses the raw XML resource. The parser is not namespace aware, so elements are found by
	 * their written (prefixed) names.
	 */
	public static Document readDOMFromXMLResource(Context oContext, int intRawResourceId) throws IOException, SAXException, ParserConfigurationException {
		// The stream is closed in the finally block even when parse throws, so a malformed
		// template does not leave the resource stream open.
		InputStream oInputStream = oContext.getResources().openRawResource(intRawResourceId);
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(oInputStream);
		} finally {
			oInputStream.close();
		}
	}

	/**
	 * Serialises the whole Document with a transformer that has no stylesheet, so the tree is
	 * written as it stands under the default output properties.
	 */
	public static String writeDOMToXMLString(Document oDocument) throws TransformerException {
		Transformer oTransformer = TransformerFactory.newInstance().newTransformer();
		StringWriter oWriter = new StringWriter();
		oTransformer.transform(new DOMSource(oDocument), new StreamResult(oWriter));
		return oWriter.toString();
	}
}

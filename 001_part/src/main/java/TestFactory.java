/*
 * Builds SAX parsers on the JDK's internal Xerces factory and puts an XMLFilterImpl from
 * FMXMLFilterImpl.GetInstance() between each new parser's XMLReader and its consumers. The filter
 * becomes the reader's parent-linked wrapper and is registered as error handler, entity resolver,
 * content handler and lexical handler on both the reader and itself. Parse events therefore pass
 * through the filter. Configuration exceptions are not thrown but reported as text through
 * FMXSLTJavaLayer.Message.
 */
import com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

public class TestFactory extends SAXParserFactoryImpl {
	
	/**
	 * Set on each newSAXParser call, so they always refer to the parser built most recently.
	 */
	private XMLReader m_xmlReader; 
	private XMLFilterImpl m_xmlFilter;
	
	private final String LEXICAL_HANDLER_PROPERTY = "http://xml.org/sax/properties/lexical-handler";	
	
	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException {
		
		SAXParser saxParserImpl = null;
		try {
			saxParserImpl = super.newSAXParser();	
			this.m_xmlReader = saxParserImpl.getXMLReader();
			m_xmlFilter = FMXMLFilterImpl.GetInstance();
			// Making the reader the filter's parent lets the filter pull events from it.
			m_xmlFilter.setParent(m_xmlReader);
		} catch (ParserConfigurationException e) {
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
		} catch (SAXException e) {
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
		}
		
		// The filter gets every handler role on both objects, so no event bypasses it whether it
		// comes from the reader or goes through the filter.
		m_xmlReader.setErrorHandler(m_xmlFilter);
		m_xmlFilter.setErrorHandler(m_xmlFilter);
		m_xmlReader.setEntityResolver(m_xmlFilter);
		m_xmlFilter.setEntityResolver(m_xmlFilter);
		m_xmlReader.setContentHandler(m_xmlFilter);
		m_xmlFilter.setContentHandler(m_xmlFilter);
		
		try {
			// Turns on namespace processing, so element events carry namespace URIs.
			m_xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
			// The lexical-handler property has no setter on XMLReader, so it is set by its
			// standard property name; this routes DTD, entity and comment events to the filter.
			m_xmlReader.setProperty(LEXICAL_HANDLER_PROPERTY, m_xmlFilter);
			m_xmlFilter.setProperty(LEXICAL_HANDLER_PROPERTY, m_xmlFilter);
		} catch (SAXNotRecognizedException e) {
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
		} catch (SAXNotSupportedException e) {
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
		}
		
		return saxParserImpl;
		
	}
}

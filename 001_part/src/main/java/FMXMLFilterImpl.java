/*
 * Sits as one shared SAX filter between the parser and the downstream consumer. It tells
 * FMXSLTJavaLayer when a document starts and ends, then forwards those events. Entity resolution,
 * DTD and entity boundaries, and parse errors go to that layer instead of being forwarded.
 * Comments and CDATA boundaries are dropped. The locator from setDocumentLocator lets
 * startDocument report which file is being parsed. The same instance serves input parsing,
 * stylesheet lookup and URI resolution, so the locator always belongs to the document being parsed
 * at that moment.
 */
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.EntityResolver2;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.XMLFilterImpl;

public class FMXMLFilterImpl extends XMLFilterImpl implements EntityResolver2, LexicalHandler  {
	public static FMXMLFilterImpl m_fmXMLFilterImpl = null;
	/**
	 * Null before the first document, and after each endDocument, until the parser supplies a new
	 * locator.
	 */
	private Locator m_locator = null;

	public static FMXMLFilterImpl GetInstance() {
		if (m_fmXMLFilterImpl == null) {
			m_fmXMLFilterImpl = new FMXMLFilterImpl();
		}
		return m_fmXMLFilterImpl;
	}

	private FMXMLFilterImpl() {
	}

	@Override
	public void startDocument () {
		String filePath = null;
		// falls back to the public id when the system id is empty
		if(m_locator != null && (filePath = m_locator.getSystemId()) != null && filePath.isEmpty()){
			filePath = m_locator.getPublicId();
		}
		FMXSLTJavaLayer.GetInstance().StartDocument(filePath);
		try {
			super.startDocument();
		} catch (SAXException e) {
			// A SAXException from the downstream handler is reported and swallowed, so parsing
			// continues.
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
		}
	}

	@Override
	public void endDocument () {
		// Cleared so that a following document whose parser gives no locator does not report this
		// document's file.
		m_locator = null;
		FMXSLTJavaLayer.GetInstance().EndDocument();
		try {
			super.endDocument();
		} catch (SAXException e) {
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
		}
	}
	
	@Override
	public void setDocumentLocator(Locator locator){
		m_locator = locator;
		// Forwarding keeps the downstream consumer supplied with positions as well.
		super.setDocumentLocator(locator);
	}

	/**
	 * This overrides XMLFilterImpl's forwarding, so lookups go to the layer; a null answer lets
	 * the parser resolve the entity itself.
	 */
	public InputSource resolveEntity(String publicId, String systemId) {
		String resolvedEntity = FMXSLTJavaLayer.GetInstance().ResolveEntity(publicId, systemId);
		if (resolvedEntity != null && !resolvedEntity.isEmpty()) {
			try {
				return new InputSource(new File(resolvedEntity).toURI().toURL().toExternalForm());
			} catch (MalformedURLException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) {
		String resolvedEntity = FMXSLTJavaLayer.GetInstance().ResolveEntity(name, publicId, baseURI, systemId);
		if (resolvedEntity != null && !resolvedEntity.isEmpty()) {
			try {
				return new InputSource(new File(resolvedEntity).toURI().toURL().toExternalForm());
			} catch (MalformedURLException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public void startEntity(String name) {
		FMXSLTJavaLayer.GetInstance().StartEntity(name);
	}

	@Override
	public void endEntity(String name) {
		FMXSLTJavaLayer.GetInstance().EndEntity(name);
	}

	@Override
	public void startDTD(String name, String publicId, String systemId) {
		FMXSLTJavaLayer.GetInstance().StartDTD(name, publicId, systemId);

	}

	@Override
	public void endDTD() {
		FMXSLTJavaLayer.GetInstance().EndDTD();

	}

	/**
	 * super is not called, so a downstream error handler is never notified and nothing is thrown.
	 */
	@Override
	public void fatalError(SAXParseException e) throws SAXParseException {
		FMXSLTJavaLayer.GetInstance().FatalError(e.getMessage(), e.getPublicId(), e.getSystemId(), e.getLineNumber(), e.getColumnNumber());
	}

	@Override
	public void warning(SAXParseException e) throws SAXParseException {
		FMXSLTJavaLayer.GetInstance().Warning(e.getMessage(), e.getPublicId(), e.getSystemId(), e.getLineNumber(), e.getColumnNumber());
	}

	@Override
	public void error(SAXParseException e) throws SAXParseException {
		FMXSLTJavaLayer.GetInstance().Error(e.getMessage(), e.getPublicId(), e.getSystemId(), e.getLineNumber(), e.getColumnNumber());
	}

	/**
	 * Comments stop here and are not passed downstream.
	 */
	@Override
	public void comment(char[] ch, int start, int length) throws SAXException {

	}

	@Override
	public void endCDATA() throws SAXException {

	}

	@Override
	public void startCDATA() throws SAXException {

	}

	@Override
	public InputSource getExternalSubset(String name, String baseURI) throws SAXException, IOException {
		// Null means no external subset is supplied for documents without a DOCTYPE.
		return null;
	}
}

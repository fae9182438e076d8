/*
 * Passes SAX entity resolution, DTD and entity boundaries, and parse diagnostics on to the
 * FMXSLTJavaLayer singleton. Both resolveEntity forms turn a non-empty returned path into an
 * InputSource with that file's URL. A null or empty path, or one that cannot become a URL, returns
 * null, and the parser then resolves the entity itself. The error callbacks report but never
 * throw, so whether parsing goes on is left to the parser.
 */
import java.io.File;
import java.net.MalformedURLException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

public class FMSAXEventHandler extends DefaultHandler2  {
	
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		String resolvedEntity = FMXSLTJavaLayer.GetInstance().ResolveEntity(publicId, systemId);
		if (resolvedEntity != null && !resolvedEntity.isEmpty()) {
			try {
				return new InputSource(new File(resolvedEntity).toURI().toURL().toExternalForm());
			} catch (MalformedURLException e) {
				return null;
			}
		} 
		else {
			return null;
		}
	}

	/**
	 * The EntityResolver2 form also passes the entity name and base URI, unchanged, to the layer's
	 * four-argument ResolveEntity.
	 */
	@Override
	public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) {
		String resolvedEntity = FMXSLTJavaLayer.GetInstance().ResolveEntity(name, publicId, baseURI, systemId);
		if (resolvedEntity != null && !resolvedEntity.isEmpty()) {
			try {
				return new InputSource(new File(resolvedEntity).toURI().toURL().toExternalForm());
			} catch (MalformedURLException e) {
				return null;
			}
		} 
		else {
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
	 * Not rethrowing means a reported error does not by itself abort the parse.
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

	
}

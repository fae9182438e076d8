/*
 * Runs XSLT transformations from files through one shared instance. The constructor builds a SAX
 * parser wrapped by the shared FMXMLFilterImpl and puts a Saxon TransformerFactory into a cache
 * keyed by class name. SetTransformer then picks the factory that transform will use, and it must
 * succeed before transform is called. transform finds the stylesheet, either from the given path
 * or from the input's xml-stylesheet instruction. It parses the input through the filter and
 * writes UTF-8 output. Every failure is reported through FMXSLTJavaLayer.Message and returned as
 * false.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

public class FMJAXPInvoker   {
	/**
	 * Holds the instance that GetInstance creates lazily; being public and static, any code can
	 * read or replace it.
	 */
	static public FMJAXPInvoker m_fmJAXPInvoker = null;

	private final String TRANSFORMER_FACTORY_CLASS_PROPERTY = "javax.xml.transform.TransformerFactory";
	private final String LEXICAL_HANDLER_PROPERTY = "http://xml.org/sax/properties/lexical-handler";

	private XMLReader m_xmlReader;
	private TransformerFactory m_tFactory;
	private FMURIResolver m_URIResolver;
	private XMLFilterImpl m_xmlFilter;
	/**
	 * Caches one configured TransformerFactory per implementation class name, so each is created
	 * once; SetTransformer and getAssociatedStyleSheet both read it.
	 */
	private Map<String, TransformerFactory> factory_map = null;

	/**
	 * The first call runs the constructor, which builds the parser chain and the Saxon factory;
	 * later calls return that same object while the field is unchanged.
	 */
	public static FMJAXPInvoker GetInstance() {
		if (m_fmJAXPInvoker == null) {
			m_fmJAXPInvoker = new FMJAXPInvoker();
		}
		return m_fmJAXPInvoker;
	}

	private FMJAXPInvoker() {
		initSAXParser();
		m_URIResolver = new FMURIResolver();
		// Saxon is registered as the default factory
		factory_map = new HashMap<String, TransformerFactory>();
		// This only fills the cache; m_tFactory stays null until SetTransformer is called, so
		// transform fails before then.
		createTransformerFactory("net.sf.saxon.TransformerFactoryImpl");
	}

	private TransformerFactory createTransformerFactory(String tFactoryClass) {
		// On a cache hit the stored factory is returned without touching the system property.
		TransformerFactory tFactory = factory_map.get(tFactoryClass);
		if(tFactory==null)
		{
			FMTransformerEventHandler tEventHandler = new FMTransformerEventHandler();

			try {
				// newInstance reads this system property, so it is set to the requested class
				// first; it stays set afterwards and affects any later newInstance call in the
				// JVM.
				System.setProperty(TRANSFORMER_FACTORY_CLASS_PROPERTY, tFactoryClass);
				tFactory = TransformerFactory.newInstance();
				tFactory.setErrorListener(tEventHandler);
				tFactory.setURIResolver(m_URIResolver);

				factory_map.put(tFactoryClass, tFactory);
			} catch (Throwable e) {
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
				return null;
			}
		}
		return tFactory;
	}

	private void initSAXParser() {
		try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();

			m_xmlReader = saxParser.getXMLReader();

			// The filter's parent is the real parser, so events flow from the parser through the
			// filter to whatever handler a consumer sets on it.
			m_xmlFilter = FMXMLFilterImpl.GetInstance();

			m_xmlFilter.setParent(m_xmlReader);

		} catch (ParserConfigurationException e) {
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
		} catch (SAXException e) {
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
		}

		// Makes the filter the error, entity and content handler of both the parser and itself, so
		// parse errors and entity lookups reach FMXSLTJavaLayer through its overrides.
		m_xmlReader.setErrorHandler(m_xmlFilter);
		m_xmlFilter.setErrorHandler(m_xmlFilter);
		m_xmlReader.setEntityResolver(m_xmlFilter);
		m_xmlFilter.setEntityResolver(m_xmlFilter);
		m_xmlReader.setContentHandler(m_xmlFilter);
		m_xmlFilter.setContentHandler(m_xmlFilter);

		try {
			m_xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
			// Makes the filter receive DTD and entity boundary events, plus comment and CDATA
			// events.
			m_xmlReader.setProperty(LEXICAL_HANDLER_PROPERTY, m_xmlFilter);
			m_xmlFilter.setProperty(LEXICAL_HANDLER_PROPERTY, m_xmlFilter);
		} catch (SAXNotRecognizedException e) {
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
		} catch (SAXNotSupportedException e) {
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
		}
	}

	public XMLReader GetXMLFilter() {
		return m_xmlFilter;
	}

	/**
	 * An empty name returns false and keeps the current factory. Any other name replaces it, even
	 * on failure: SetTransformer("x.Missing") leaves m_tFactory null, so transform fails until a
	 * valid name is set.
	 */
	public boolean SetTransformer(String tFactoryClass) {
		if( tFactoryClass.isEmpty() )
		{
			return false;
		}
		else
		{
			m_tFactory = createTransformerFactory(tFactoryClass);
			return m_tFactory != null;
		}
	}

	/**
	 * Returns only factories already created; an unknown name gives null and creates nothing.
	 */
	public TransformerFactory GetTransformer(String tFactoryClass) {
		return factory_map.get(tFactoryClass);
	}

	/**
	 * Returns false at once if the input or output path is null. A null or empty stylesheet path
	 * means the stylesheet is looked up from the input document.
	 */
	public boolean transform(String inputFilePath, String xslFilePath, String outputFilePath, String[] stylesheetParams) {
		boolean retVal = false;

		if (inputFilePath != null && outputFilePath != null) {
			OutputStreamWriter outputStreamWriter = null;

			try {
				File inputSourceFile = new File(inputFilePath);
				// The stylesheet is resolved before the output stream is opened, so when none is
				// found no output file is created.
				Source xslSource = getStylesheetSource(inputFilePath, xslFilePath);
				if (xslSource != null) {
					outputStreamWriter = new OutputStreamWriter(new FileOutputStream(outputFilePath), "UTF-8");

					// The input is a SAXSource read through the shared filter, with the file's URL
					// as system id, so relative references resolve against the input's directory.
					retVal = transform(new SAXSource(GetXMLFilter(), new InputSource(inputSourceFile.toURI().toURL().toExternalForm())), xslSource, new StreamResult(outputStreamWriter),
							stylesheetParams);
				}
			} catch (MalformedURLException e) {
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
				retVal = false;
			} catch (UnsupportedEncodingException e) {
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
				retVal = false;
			} catch (FileNotFoundException e) {
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
				retVal = false;
			} catch (NoClassDefFoundError e) {
				FMXSLTJavaLayer.GetInstance().Message( e.getMessage());
				retVal = false;
			} catch (Exception e) {
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
				retVal = false;
			} catch (Throwable e) {
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
				retVal = false;
			}

			// Closing comes after all catch blocks, so it runs on success and on failure; a close
			// failure also counts as failure, which then deletes the file.
			try {
				if (outputStreamWriter != null) {
					outputStreamWriter.close();
				}
			} catch (IOException e) {
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
				retVal = false;
			}
			// a failed transformation leaves no partial output behind
			if (!retVal && outputStreamWriter != null) {
				new File(outputFilePath).delete();
			}
		}
		return retVal;
	}

	/**
	 * Steps run in this order: check the factory, refresh the lexical handler, compile, attach a
	 * listener, set the encoding and parameters, then transform. Any failed step reports and
	 * returns false. A new Transformer per call keeps parameters from carrying over between calls.
	 */
	private boolean transform(Source inputSource, Source xslSource, Result outputResult, String[] stylesheetParams) {
		if (m_tFactory == null) {
			FMXSLTJavaLayer.GetInstance().Message("Failed to initialize: " + TRANSFORMER_FACTORY_CLASS_PROPERTY);
			return false;
		}

		initLexicalHandler();

		Transformer transformer = null;
		try {
			transformer = m_tFactory.newTransformer(xslSource);
		} catch (TransformerConfigurationException e) {
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			return false;
		}

		FMTransformerEventHandler tEventHandler = new FMTransformerEventHandler();
		// Runtime warnings and errors are reported by this listener; fatal errors are rethrown and
		// land in the TransformerException catch below.
		transformer.setErrorListener(tEventHandler);
		// the output writer is UTF-8, so the declaration must name UTF-8 too
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

		setStylesheetParams(transformer, stylesheetParams);

		try {
			transformer.transform(inputSource, outputResult);
		} catch (TransformerException e) {
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			return false;
		}

		return true;
	}

	// stylesheetParams holds name/value pairs one after another
	private void setStylesheetParams(Transformer transformer, String[] stylesheetParams) {
		// Example: {"title","Report","","x"} sets title to Report and skips the second pair
		// because its name is empty; a null array sets nothing.
		if (stylesheetParams != null) {
			for (int i = 0; i < stylesheetParams.length; i += 2) {
				if (!stylesheetParams[i].isEmpty() && !stylesheetParams[i + 1].isEmpty()) {
					transformer.setParameter(stylesheetParams[i], stylesheetParams[i + 1]);
				}
			}
		}
	}

	/**
	 * A null return means no stylesheet was found; the public transform then skips the run and
	 * returns false.
	 */
	private Source getStylesheetSource(String inputFilePath, String xslFilePath) {
		Source xslSource = null;
		if (xslFilePath != null && !xslFilePath.isEmpty()) {
			try {
				xslSource = new StreamSource(new File(xslFilePath).toURI().toURL().toExternalForm());
			} catch (MalformedURLException e) {
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			}
		} else {
			xslSource = getAssociatedStyleSheet(inputFilePath);
		}

		return xslSource;
	}

	private Source getAssociatedStyleSheet(String inputFile) {
		Source xslSource = null;
		// The lookup is hard-coded to the cached Saxon factory, not the one chosen by
		// SetTransformer; if that entry is missing or not a SAXTransformerFactory, null is
		// returned.
		TransformerFactory sax_tFactory = GetTransformer("net.sf.saxon.TransformerFactoryImpl");
		if (sax_tFactory instanceof SAXTransformerFactory) {
			try {
				// The three nulls put no media, title or charset constraint on which
				// xml-stylesheet instruction is chosen.
				xslSource = ((SAXTransformerFactory) sax_tFactory).getAssociatedStylesheet(new SAXSource(GetXMLFilter(), new InputSource(new File(inputFile).toURI().toURL()
						.toExternalForm())), null, null, null);
			} catch (MalformedURLException e) {
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			} catch (TransformerConfigurationException e) {
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			}
		}
		return xslSource;
	}

	/**
	 * Repeats the lexical-handler registration from initSAXParser before each run; a failure here
	 * is only reported and the transformation still goes ahead.
	 */
	private void initLexicalHandler() {
		try {
			m_xmlReader.setProperty(LEXICAL_HANDLER_PROPERTY, m_xmlFilter);
			m_xmlFilter.setProperty(LEXICAL_HANDLER_PROPERTY, m_xmlFilter);
		} catch (SAXNotRecognizedException e) {
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());

		} catch (SAXNotSupportedException e) {
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
		}
	}

	/**
	 * Runs the same transformation twice, first with the Saxon factory and then with the Xalan
	 * factory, to two output files; each SetTransformer call switches the factory for the call
	 * after it.
	 */
	public static void main(String[] argv) {
		FMJAXPInvoker.GetInstance().SetTransformer("net.sf.saxon.TransformerFactoryImpl");
		FMJAXPInvoker.GetInstance().transform(
				"C:\\Users\\sampleuser\\Desktop\\BUGXSLT\\tfiles\\tfiles\\Temperatures.xml",
				"C:\\Users\\sampleuser\\Desktop\\BUGXSLT\\tfiles\\tfiles\\Temperatures.xsl",
				"C:\\Users\\sampleuser\\Desktop\\BUGXSLT\\tfiles\\tfiles\\Temperatures-21.html", null);


		FMJAXPInvoker.GetInstance().SetTransformer("org.apache.xalan.processor.TransformerFactoryImpl");
		FMJAXPInvoker.GetInstance().transform(
				"C:\\Users\\sampleuser\\Desktop\\BUGXSLT\\tfiles\\tfiles\\Temperatures.xml",
				"C:\\Users\\sampleuser\\Desktop\\BUGXSLT\\tfiles\\tfiles\\Temperatures.xsl",
				"C:\\Users\\sampleuser\\Desktop\\BUGXSLT\\tfiles\\tfiles\\Temperatures-22.html", null);


	}

}

/*
 * Runs XSLT transformations from an input XML file to a UTF-8 output file through one shared
 * instance. Construction builds a SAX reader wrapped by the FMXMLFilterImpl filter, and that
 * filter parses input documents, associated stylesheets and documents returned by FMURIResolver.
 * SetTransformer must be called before transform: it picks a TransformerFactory by class name and
 * caches one factory per name. transform takes the stylesheet from the given path, or else from
 * the input's xml-stylesheet instruction through a Saxon factory, applies name/value parameters
 * and deletes the output when the run fails. Errors go to FMXSLTJavaLayer's Message and become a
 * false result instead of being thrown.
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

/**
 * JAXP Invoker to Transform inputfile with stylesheet using Saxon or XSLT strategy.
 *
 */
public class FMJAXPInvoker
{
	public static FMJAXPInvoker m_fmJAXPInvoker = null;// Created lazily on the first GetInstance() call

	/**
	 * JAXP reads this system property in TransformerFactory.newInstance() to choose which
	 * implementation class to load.
	 */
	private final String TRANSFORMER_FACTORY_CLASS_PROPERTY = "javax.xml.transform.TransformerFactory";
	private final String LEXICAL_HANDLER_PROPERTY = "http://xml.org/sax/properties/lexical-handler";

	private XMLReader m_xmlReader;
	private TransformerFactory m_tFactory;
	private FMURIResolver m_URIResolver;
	private XMLFilterImpl m_xmlFilter;
	/**
	 * Factories keyed by implementation class name, so each class is loaded and configured once;
	 * the Saxon factory used for associated stylesheets is cached here as well.
	 */
	private Map<String, TransformerFactory> factory_map = null;

	/**
	 * The first call runs the constructor, which builds the reader, filter and resolver that every
	 * later transform reuses.
	 */
	public static FMJAXPInvoker GetInstance()
	{
		if (m_fmJAXPInvoker == null)
		{
			m_fmJAXPInvoker = new FMJAXPInvoker();
		}

		return m_fmJAXPInvoker;
	}

	private FMJAXPInvoker()
	{
		initSAXParser();
		m_URIResolver = new FMURIResolver();
		factory_map = new HashMap<String, TransformerFactory>();
	}

	/**
	 * Returns the cached factory for the class name or builds a new one with an error listener and
	 * the shared URI resolver. Any failure is reported and gives null without caching, so a later
	 * call tries again.
	 */
	private TransformerFactory createTransformerFactory(String tFactoryClass)
	{
		TransformerFactory tFactory = factory_map.get(tFactoryClass);
		if (tFactory == null)
		{
			FMTransformerEventHandler tEventHandler = new FMTransformerEventHandler();
			try
			{
				// The property stays set to this class after the call and applies to the whole
				// process.
				System.setProperty(TRANSFORMER_FACTORY_CLASS_PROPERTY, tFactoryClass);
				tFactory = TransformerFactory.newInstance();
				tFactory.setErrorListener(tEventHandler);
				tFactory.setURIResolver(m_URIResolver);

				factory_map.put(tFactoryClass, tFactory);
			} catch (Throwable e)
			{
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
				return null;
			}
		}

		return tFactory;
	}

	private void initSAXParser()
	{
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();

			// The filter is layered over the raw reader, so a parse started on the filter pulls
			// its events from this reader.
			m_xmlReader = spf.newSAXParser().getXMLReader();
			m_xmlFilter = FMXMLFilterImpl.GetInstance();
			m_xmlFilter.setParent(m_xmlReader);

		} catch (ParserConfigurationException e)
		{
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
		} catch (SAXException e)
		{
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
		}

		// Reader and filter both send errors, entity lookups and content to the filter, so those
		// events reach it whichever of the two is driven.
		m_xmlReader.setErrorHandler(m_xmlFilter);
		m_xmlFilter.setErrorHandler(m_xmlFilter);

		m_xmlReader.setEntityResolver(m_xmlFilter);
		m_xmlFilter.setEntityResolver(m_xmlFilter);

		m_xmlReader.setContentHandler(m_xmlFilter);
		m_xmlFilter.setContentHandler(m_xmlFilter);

		try
		{
			// XSLT needs namespace-aware SAX events.
			m_xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
			// The lexical handler lets the filter receive comments, CDATA boundaries and DTD
			// events, which a ContentHandler does not get.
			m_xmlReader.setProperty(LEXICAL_HANDLER_PROPERTY, m_xmlFilter);
			m_xmlFilter.setProperty(LEXICAL_HANDLER_PROPERTY, m_xmlFilter);
		} catch (SAXNotRecognizedException e)
		{
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
		} catch (SAXNotSupportedException e)
		{
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
		}
	}

	public XMLReader GetXMLFilter()
	{
		return m_xmlFilter;
	}

	public boolean SetTransformer(String tFactoryClass)
	{
		// An empty name leaves the current factory in place and answers false.
		if (tFactoryClass.isEmpty())
		{
			return false;
		}

		// This stores null when the factory fails to load, and answers false. The private
		// transform then reports that case and returns false.
		m_tFactory = createTransformerFactory(tFactoryClass);
		return m_tFactory != null;
	}

	/**
	 * Answers true only when a stylesheet was found and the transformation finished; a null input
	 * or output path gives false without touching any file.
	 */
	public boolean transform(String inputFilePath, String xslFilePath, String outputFilePath, String[] stylesheetParams)
	{
		boolean retVal = false;

		if (inputFilePath != null && outputFilePath != null)
		{
			OutputStreamWriter outputStreamWriter = null;
			try
			{
				File inputSourceFile = new File(inputFilePath);

				// Null when no stylesheet path is given and the input names no stylesheet; retVal
				// then stays false and no output file is created.
				Source xslSource = getStylesheetSource(inputFilePath, xslFilePath);
				if (xslSource != null)
				{
					// The output file is opened only after the stylesheet is found, so a missing
					// stylesheet never creates or truncates it.
					outputStreamWriter = new OutputStreamWriter(new FileOutputStream(outputFilePath), "UTF-8");

					// The input is passed as a file URL, so relative references in the document
					// resolve against its own location.
					retVal = this.transform(new SAXSource(GetXMLFilter(), new InputSource(inputSourceFile.toURI().toURL().toExternalForm())), xslSource, new StreamResult(outputStreamWriter), stylesheetParams);
				}

			} catch (MalformedURLException e)
			{
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
				retVal = false;
			} catch (UnsupportedEncodingException e)
			{
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
				retVal = false;
			} catch (FileNotFoundException e)
			{
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
				retVal = false;
			} catch (NoClassDefFoundError e)
			{
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
				retVal = false;
			} catch (Exception e)
			{
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
				retVal = false;
			} catch (Throwable e)
			{
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
				retVal = false;
			}

			// Close runs whatever the outcome, and a close failure counts as a failed run, so the
			// output is then deleted.
			try
			{
				if (outputStreamWriter != null)
					outputStreamWriter.close();
			} catch (IOException e)
			{
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
				retVal = false;
			}

			// A non-null writer means the output file was opened, so only a file this call created
			// or truncated is deleted.
			if (!retVal && outputStreamWriter != null)
			{
				// Remove the partial output of a failed transformation
				new File(outputFilePath).delete();
			}
		}

		return retVal;
	}

	private boolean transform(Source inputSource, Source xslSource, Result outputResult, String[] stylesheetParams)
	{
		// Reached when SetTransformer was never called or its factory could not be loaded.
		if (m_tFactory == null)
		{
			FMXSLTJavaLayer.GetInstance().Message("Failed to initialize: " + TRANSFORMER_FACTORY_CLASS_PROPERTY);
			return false;
		}


		Transformer transformer;
		try
		{
			transformer = m_tFactory.newTransformer(xslSource);
		} catch (TransformerConfigurationException e)
		{
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			return false;
		}

		// Errors raised while this transformer runs go to their own listener, separate from the
		// factory's.
		FMTransformerEventHandler tEventHandler = new FMTransformerEventHandler();
		transformer.setErrorListener(tEventHandler);
		// The output writer is UTF-8, so the declaration must name UTF-8 too.
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		setStylesheetParams(transformer, stylesheetParams);

		try
		{
			transformer.transform(inputSource, outputResult);
			return true;
		} catch (TransformerException e)
		{
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			return false;
		}
	}

	// Parameters come as name/value pairs; pairs with an empty name or value are skipped
	private void setStylesheetParams(Transformer transformer, String[] stylesheetParams)
	{
		if (stylesheetParams != null)
		{
			int index = 0;
			while (index < stylesheetParams.length)
			{
				// Each pair is read as name at index and value at index + 1; for {"title",
				// "Report", "", "x"} only title is set and the second pair is skipped.
				if (!stylesheetParams[index].isEmpty() && !stylesheetParams[index + 1].isEmpty())
				{
					transformer.setParameter(stylesheetParams[index], stylesheetParams[index + 1]);
				}

				index += 2;
			}
		}
	}

	/**
	 * An explicit stylesheet path wins, and an empty path counts as absent.
	 */
	private Source getStylesheetSource(String inputFilePath, String xslFilePath)
	{
		Source xslSource = null;

		if (xslFilePath != null && !xslFilePath.isEmpty())
		{
			try
			{
				xslSource = new StreamSource(new File(xslFilePath).toURI().toURL().toExternalForm());
			} catch (MalformedURLException e)
			{
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			}
		} else
		{
			// Get Associated stylesheet using Saxon implementation
			xslSource = getAssociatedStyleSheet(inputFilePath);
		}

		return xslSource;
	}

	/**
	 * Always uses the Saxon factory, whatever SetTransformer chose; if Saxon cannot be loaded the
	 * factory is null, the instanceof test fails and null is returned.
	 */
	private Source getAssociatedStyleSheet(String inputFile)
	{
		Source xslSource = null;
		TransformerFactory sax_tFactory = createTransformerFactory("net.sf.saxon.TransformerFactoryImpl");
		if (sax_tFactory instanceof SAXTransformerFactory)
		{
			try
			{
				// Null media, title and charset ask for the input's default xml-stylesheet
				// instruction.
				xslSource = ((SAXTransformerFactory) sax_tFactory).getAssociatedStylesheet(new SAXSource(GetXMLFilter(), new InputSource(new File(inputFile).toURI().toURL().toExternalForm())), null, null, null);
			} catch (MalformedURLException e)
			{
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			} catch (TransformerConfigurationException e)
			{
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			}
		}
		return xslSource;
	}
// Function for testing the transformation
	public static void main(String[] argv)
	{
		// The factory is selected first; without it the private transform reports the missing
		// factory and returns false.
		FMJAXPInvoker.GetInstance().SetTransformer("org.apache.xalan.processor.TransformerFactoryImpl");
		FMJAXPInvoker.GetInstance().transform("C:\\Users\\sampleuser\\Desktop\\stylesheetPI\\organizing.xml", null
				, "C:/Users/sampleuser/Desktop/stylesheetPI/a2355555-out.xml", null);
	}

}

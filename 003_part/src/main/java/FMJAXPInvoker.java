import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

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

public class FMJAXPInvoker 
{
    public static FMJAXPInvoker m_fmJAXPInvoker = null; 
    private final String TRANSFORMER_FACTORY_CLASS_PROPERTY = "javax.xml.transform.TransformerFactory";
	private final String LEXICAL_HANDLER_PROPERTY = "http://xml.org/sax/properties/lexical-handler";
    
    private String m_tFactoryImplClass = "";
	private XMLReader m_xmlReader;

	private TransformerFactory m_tFactory;
	private FMURIResolver m_URIResolver;

	private XMLFilterImpl m_xmlFilter;
    
    /**
	 * Creates the single instance of FMJAXPInvoker on the first call and returns the
	 * same for the subsequent calls.
	 * @return FMJAXPInvoker instance only.
	 */
	public static FMJAXPInvoker GetInstance() 
    {
    	// The parser chain and URI resolver are built once, on the first call.
    	if(m_fmJAXPInvoker == null)
    		m_fmJAXPInvoker = new FMJAXPInvoker();
    	
		return m_fmJAXPInvoker;
	}
    
    private FMJAXPInvoker() 
    {
    	initSAXParser();
    	m_URIResolver = new FMURIResolver();
	}

    /**
	 * Initializes TransformerFactory with the given factory class. If factory
	 * class is same as the existing one, then return true as it is already
	 * initialized. If the factory class is different from the existing Transformer
	 * factory class, then set the new factory class and store the factory class
	 * for next transform call.
	 * @param String that contains factory class implementation that should be used for transforms.
	 * @return boolean should return <b>true</b> for successful set.
	 */
	private boolean initTransformerFactory(String tFactoryClass) 
	{
		if(m_tFactoryImplClass == tFactoryClass)
			return true;

		FMTransformerEventHandler tEventHandler = new FMTransformerEventHandler();

		try
		{
			// TransformerFactory.newInstance reads this JVM-wide system property first, so the
			// named class is loaded; the setting stays for all later factory lookups in the
			// process.
			System.setProperty(TRANSFORMER_FACTORY_CLASS_PROPERTY, tFactoryClass);
			m_tFactory = TransformerFactory.newInstance();
			m_tFactory.setErrorListener(tEventHandler);
			m_tFactory.setURIResolver(m_URIResolver);
		}
		catch(Throwable e)
		{
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			return false;
		}

		// Reached only on success, so after a failed attempt the same class name is tried again on
		// the next call.
		m_tFactoryImplClass = tFactoryClass;
		
		return true;
    }
    
    /**
	 * Instantiate the SAX parser with the service of JAXP.
	 */
	private void initSAXParser()
	{
		try
		{
            m_xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            // External entities and external DTDs are switched off so parsing the input never
            // loads other files; a parser that rejects a feature only reports a message and setup
            // continues.
            disableReaderFeature(m_xmlReader, "http://xml.org/sax/features/external-general-entities");
            disableReaderFeature(m_xmlReader, "http://xml.org/sax/features/external-parameter-entities");
            disableReaderFeature(m_xmlReader, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
            
            m_xmlFilter = FMXMLFilterImpl.GetInstance();
			m_xmlFilter.setParent(m_xmlReader);
        }
        catch (ParserConfigurationException e)
        {
        	FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
		}
        catch (SAXException e) 
        {
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
		}

		// The reader hands errors, entity lookups and content to the filter, so every event passes
		// through FMXMLFilterImpl.
		m_xmlReader.setErrorHandler(m_xmlFilter);
		m_xmlFilter.setErrorHandler(m_xmlFilter);

		m_xmlReader.setEntityResolver(m_xmlFilter);
		m_xmlFilter.setEntityResolver(m_xmlFilter);

		m_xmlReader.setContentHandler(m_xmlFilter);
		m_xmlFilter.setContentHandler(m_xmlFilter);
		
		try
		{
			// the SAX parser is made namespace aware
			m_xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);

			// the filter is registered as lexical handler on both the reader and the filter itself
			m_xmlReader.setProperty(LEXICAL_HANDLER_PROPERTY, m_xmlFilter);
			// Comments and CDATA boundaries are reported only through the lexical handler, not the
			// content handler, so it must be set for the filter to see them.
			m_xmlFilter.setProperty(LEXICAL_HANDLER_PROPERTY, m_xmlFilter);
		}
		catch(SAXNotRecognizedException e)
		{
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
		}
		catch(SAXNotSupportedException e)
		{
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
		}
    }
    
    private void disableReaderFeature(XMLReader reader, String feature)
    {
		try
		{
			reader.setFeature(feature, false);
		}
		catch(SAXException e)
		{
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
		}
    }

    /**
	 * This returns the instance of XML filter.
	 * @return XMLReader instance of XML Filter.
	 */
	public XMLReader GetXMLFilter()
    {
        return m_xmlFilter;
    }
	
	/**
	 * Sets the {@link javax.xml.transform.TransformerFactory} with the given class
	 * if given value is not empty
	 * @param String factory class name.
	 * @return boolean indicates success or failure of the operation.
	 */
	public boolean SetTransformer(String tFactoryClass)
	{
		// tFactoryClass must not be null; an empty name is rejected before the system property is
		// touched.
		if(tFactoryClass.isEmpty())
			return false;

		return initTransformerFactory(tFactoryClass);
	}
    
    /**
	 * Uses JAXP to perform the transformation.
	 * @param String path of input source that contains XML representation.
	 * @param String path of the XSLT stylesheet to be used.
	 * @param String path of the output file.
	 * @param String [] parameters to be passed to the stylesheet
	 * @return boolean indicates success or failure of the operation.
	 */
	public boolean transform(String inputFilePath, String xslFilePath, String outputFilePath, String[] stylesheetParams)
	{
		boolean retVal = false;
		OutputStreamWriter outputStreamWriter = null;

		if((inputFilePath == null) || (outputFilePath == null))
			return retVal;

		try
		{	
            File inputSourceFile = new File(inputFilePath);
            
            // The stylesheet is resolved before the output file is opened, so a missing stylesheet
            // leaves no new output file behind.
            Source xslSource = getStylesheetSource(inputFilePath, xslFilePath);
            if(xslSource != null)
            {
				// The output file is created or truncated here and always written as UTF-8.
				outputStreamWriter = new OutputStreamWriter(new FileOutputStream(outputFilePath), "UTF-8");
				// The input is given as a file URL so relative references resolve against the
				// input's folder, and it is read through the filter rather than the raw reader.
				retVal = transform(
						new SAXSource(GetXMLFilter(), new InputSource(inputSourceFile.toURI().toURL().toExternalForm())),
						xslSource,
						new StreamResult(outputStreamWriter),
						stylesheetParams);
			}
		}
		catch(MalformedURLException e)
		{
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			retVal = false;
		}
		catch(UnsupportedEncodingException e)
		{
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			retVal = false;
		}
		catch(FileNotFoundException e)
		{
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			retVal = false;
		}
		catch(NoClassDefFoundError e)
        {
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
            retVal = false;
        }
		catch(Exception e)
		{
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			retVal = false;
		}
		catch(Throwable e)
        {
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
            retVal = false;
        }
		
		// Closing happens after every catch so the writer is released on both paths; a failed
		// close counts as a failed transform.
		try
		{
			if(outputStreamWriter != null)
				outputStreamWriter.close();
		}
		catch(IOException e)
		{
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			retVal = false;
		}

		// Only an output file opened here is removed, so an existing file at outputFilePath stays
		// when no stylesheet was found.
		if(!retVal && outputStreamWriter != null)
		{
			new File(outputFilePath).delete();
		}

		return retVal;
	}
    
    /**
	 * Transform the input source.
	 * @param Source input source with stylesheet-specific information.
	 * @param Source xsl stylesheet source.
	 * @param Result result source for storing transformation result.
	 * @return boolean indicates success or failure of the operation.
	 */
	private boolean transform(Source inputSource, Source xslSource, Result outputResult, String[] stylesheetParams)
	{
		// SetTransformer must have succeeded before any transform.
		if(m_tFactory == null)
		{
			FMXSLTJavaLayer.GetInstance().Message("Failed to initialize: " + TRANSFORMER_FACTORY_CLASS_PROPERTY);
			return false;
		}

		Transformer transformer = null;
		try
		{
			transformer = m_tFactory.newTransformer(xslSource);
		}
		catch(TransformerConfigurationException e)
		{
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			return false;
		}

		// the transformer gets its own error listener
		FMTransformerEventHandler tEventHandler = new FMTransformerEventHandler();
		transformer.setErrorListener(tEventHandler);
		// the output writer is UTF-8, so the declaration must name UTF-8 too
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

		setStylesheetParams(transformer, stylesheetParams);

		try
		{
			transformer.transform(inputSource, outputResult);
		}
		catch(TransformerException e)
		{
			FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Sets the given parameters to the stylesheet(as string objects)
	 * @param Transformer instance used for transforming
	 * @param String [] array of stylesheet parameters, to be alternate sequence
	 * of name/value pairs (for example, <br>
	 * {"param1", "value1", "param2", "value2"}).
	 */
	private void setStylesheetParams(Transformer transformer, String[] stylesheetParams) 
	{
		if (stylesheetParams != null) 
		{
			// Entries are read as name/value pairs; a pair with an empty name or value is skipped,
			// e.g. {"a","1","b",""} sets only a=1.
			for (int i = 0; i < stylesheetParams.length; i += 2) 
			{
				if(!stylesheetParams[i].isEmpty() && !stylesheetParams[i + 1].isEmpty())
				    transformer.setParameter(stylesheetParams[i], stylesheetParams[i + 1]);
			}
		}
	}

	private Source getStylesheetSource(String inputFilePath, String xslFilePath) 
	{
		Source xslSource = null;

		if((xslFilePath != null) && !xslFilePath.isEmpty())
		{
			try
			{
				// A file URL lets the stylesheet's relative imports and includes resolve against
				// its own folder.
				xslSource = new StreamSource(new File(xslFilePath).toURI().toURL().toExternalForm());
			}
			catch(MalformedURLException e)
			{
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			}
		}
		else
		{
			// With no stylesheet path, the xml-stylesheet instruction in the input is used, with
			// no media, title or charset filter.
			xslSource = getAssociatedStyleSheet(inputFilePath);
		}

		return xslSource;
    }
    
    /**
	 * Returns the associated {@link Source} obtained from the input file path
	 * @param String path of input file contains the stylesheet-specific information
	 * @return Source stylesheet source
	 */
	private Source getAssociatedStyleSheet(String inputFile) 
	{
		Source xslSource = null;
		// Only a SAXTransformerFactory offers this lookup; otherwise null is returned and the
		// transform is not run.
		if(m_tFactory instanceof SAXTransformerFactory)
		{
    		try
			{
				// The input is handed over through the filter, whose reader loads no external entities or
				// DTD; Xalan ignores the reader and parses the input with a parser of its own.
				xslSource = ((SAXTransformerFactory) m_tFactory).getAssociatedStylesheet(new SAXSource(GetXMLFilter(), new InputSource(new File(inputFile).toURI().toURL().toExternalForm())), null, null, null);
			}
			catch(MalformedURLException e)
			{
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			}
			catch(TransformerConfigurationException e)
			{
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			}
		}

		return xslSource;
    }

	public static void main(String[] argv)
	{
		// The Xalan factory is selected first because transform fails while no factory is set.
		FMJAXPInvoker.GetInstance().SetTransformer("org.apache.xalan.processor.TransformerFactoryImpl");
		FMJAXPInvoker.GetInstance().transform("C:\\Users\\devuser\\Desktop\\BugFiles\\externalEntity\\externalEntity\\input.xml", "C:\\Users\\devuser\\Desktop\\BugFiles\\externalEntity\\externalEntity\\Copy.xsl", "C:/Users/devuser/Desktop/BugFiles/document/Data-out12.xml", null);
	}
}

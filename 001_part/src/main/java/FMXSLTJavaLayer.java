/**
 * A process-wide singleton that holds one optional IFMXSLTJavaHandler and passes SAX-style
 * callbacks to it: entity and DTD events, document start and end, errors and messages. Each
 * forwarding method does nothing when no handler is set, and the ResolveEntity overloads then
 * return null. Set the handler before a transformation starts, or the callbacks raised during it
 * are dropped. Transformation and transformer selection are delegated to the FMJAXPInvoker
 * singleton. SetClassPath adds extra entries to the java.class.path system property.
 */
public class FMXSLTJavaLayer {
	
	/**
	 * The receiver for every forwarded callback; it stays null until SetFMXSLTJavaHandler is
	 * called, and it can be reset to null to silence the callbacks.
	 */
	private IFMXSLTJavaHandler m_fmXSLTJavaHandler;
	
	/**
	 * Created lazily by GetInstance; the private constructor makes this the only instance.
	 */
	private static FMXSLTJavaLayer m_fmXSLTJavaLayer = null;
	
	private FMXSLTJavaLayer() {
		
	}
	
	/**
	 * Creates the instance on the first call; later calls return that same object, so a handler
	 * set through any caller is seen by all.
	 */
	public static FMXSLTJavaLayer GetInstance() {
		if (m_fmXSLTJavaLayer == null) {
			m_fmXSLTJavaLayer = new FMXSLTJavaLayer();
		}
		return FMXSLTJavaLayer.m_fmXSLTJavaLayer;
	}
	
	public IFMXSLTJavaHandler GetFMXSLTJavaHandler() {
		return m_fmXSLTJavaHandler;
	}

	public void SetFMXSLTJavaHandler(IFMXSLTJavaHandler fmXSLTJavaHandler) {
		this.m_fmXSLTJavaHandler = fmXSLTJavaHandler;
	}
	
	
	/**
	 * Returns the handler's resolved value, or null when no handler is registered.
	 */
	public String ResolveEntity(String publicId, String systemId) {
		if(m_fmXSLTJavaHandler != null) {
			return m_fmXSLTJavaHandler.ResolveEntity(publicId, systemId);
		}
		return null;
	}

	public String ResolveEntity(String name, String publicId, 
								String baseURI, String systemId) {
		if(m_fmXSLTJavaHandler != null) {
			return m_fmXSLTJavaHandler.ResolveEntity(name, publicId, baseURI, systemId);
		}
		return null;
	}
	
	public void StartEntity(String name){
		if(m_fmXSLTJavaHandler != null) {
			m_fmXSLTJavaHandler.StartEntity(name);
		}
	}
	
	public void EndEntity(String name){
		if(m_fmXSLTJavaHandler != null) {
			m_fmXSLTJavaHandler.EndEntity(name);
		}
	}
	
	public void StartDTD(String name, String publicId, String systemId) {
		if(m_fmXSLTJavaHandler != null) {
			m_fmXSLTJavaHandler.StartDTD(name, publicId, systemId);
		}
	}
	
	public void EndDTD() {
		if(m_fmXSLTJavaHandler != null) {
			m_fmXSLTJavaHandler.EndDTD();
		}
	}
	

	public void StartDocument(String filePath) {
		if(m_fmXSLTJavaHandler != null) {
			m_fmXSLTJavaHandler.StartDocument(filePath);
		}
	}
	
	public void EndDocument() {
		if(m_fmXSLTJavaHandler != null) {
			m_fmXSLTJavaHandler.EndDocument();
		}
	}
	
	
	
	public void FatalError(String message, String publicId, String systemId, 
							int lineNumber, int columnNumber) {
		if(m_fmXSLTJavaHandler != null) {
			 m_fmXSLTJavaHandler.FatalError(message, publicId, systemId, lineNumber, columnNumber);
		}
	}
	
	public void Warning(String message, String publicId, String systemId,
						int lineNumber, int columnNumber) {
		if(m_fmXSLTJavaHandler != null) {
			 m_fmXSLTJavaHandler.Warning(message, publicId, systemId, lineNumber, columnNumber);
		}
	}
	
	public void Error(String message, String publicId, String systemId, 
					  int lineNumber, int columnNumber) {
		if(m_fmXSLTJavaHandler != null) {
			 m_fmXSLTJavaHandler.Error(message, publicId, systemId, lineNumber, columnNumber);
		}
	}
	
	public void Message(String message) {
		if(m_fmXSLTJavaHandler != null) {
			 m_fmXSLTJavaHandler.Message(message);
		}
	}
	
	/**
	 * Returns whatever FMJAXPInvoker reports; this layer adds no checks of its own.
	 */
	public boolean TransformXMLFile(String inputFilePath, 
			  String xslFilePath, String outputFilePath, 
			  String[] stylesheetParams) {
		return FMJAXPInvoker.GetInstance().transform(inputFilePath, xslFilePath,
													 outputFilePath, stylesheetParams);
	}
	
	/**
	 * tClass names the transformer implementation; the boolean result comes straight from
	 * FMJAXPInvoker.
	 */
	public boolean SetTransformer(String tClass) {
		return FMJAXPInvoker.GetInstance().SetTransformer(tClass);
	}
	
	/**
	 * An empty string leaves java.class.path untouched.
	 */
	public void SetClassPath(String classPath) {
		String systemClassPath = "";
		if(!classPath.isEmpty()) {
			String separator = System.getProperty("path.separator");
			// Lets callers always use ';' between entries; on a platform whose separator is ':',
			// "a.jar;b.jar" becomes "a.jar:b.jar".
			classPath = classPath.replaceAll(";", separator);
			// The caller's entries come first, followed by the current class path, so
			// "a.jar:b.jar:<old path>".
			classPath = classPath.concat(separator + System.getProperty("java.class.path"));
			systemClassPath = System.getenv("CLASSPATH");
			// When the CLASSPATH environment variable is unset, getenv returns null and nothing
			// more is appended.
			if(systemClassPath != null) {
				classPath = classPath.concat(separator + systemClassPath);
			}
			System.setProperty("java.class.path", classPath);
		}

	}
	
}

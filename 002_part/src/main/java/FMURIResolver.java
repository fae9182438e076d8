/*
 * Resolves href references from stylesheets by asking FMXSLTJavaLayer.ResolveEntity for a file
 * path and parsing that file through the shared SAX filter; returning null leaves resolution to
 * the XSLT processor.
 */
import java.io.File;
import java.net.MalformedURLException;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;

public class FMURIResolver implements URIResolver {

	@Override
	public Source resolve(String href, String base) throws TransformerException {
		String filePath = FMXSLTJavaLayer.GetInstance().ResolveEntity(null, null, base, href);

		if (filePath != null && !filePath.isEmpty()) {
			try {
				return new SAXSource(FMJAXPInvoker.GetInstance().GetXMLFilter(),
						new InputSource(new File(filePath).toURI().toURL().toExternalForm()));
			} catch (MalformedURLException e) {
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
			}
		}

		return null;
	}
}

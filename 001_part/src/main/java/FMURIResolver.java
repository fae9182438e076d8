import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;

public class FMURIResolver implements URIResolver {

	@Override
	public Source resolve(String href, String base) throws TransformerException {
		String filePath = FMXSLTJavaLayer.GetInstance().ResolveEntity(null, null, base, href);
		// the path is always rebuilt from the directory of the base URI; without one the processor resolves href its own way
		if (base == null) {
			return null;
		}
		filePath = new File(URI.create(base)).getParent();
		filePath = filePath.concat("/" + href);

		if (filePath != null && !filePath.isEmpty()) {
			try {
				return new SAXSource(FMJAXPInvoker.GetInstance().GetXMLFilter(), new InputSource(new File(filePath).toURI().toURL().toExternalForm()));
			} catch (MalformedURLException e) {
				FMXSLTJavaLayer.GetInstance().Message(e.getMessage());
				return null;
			}
		}
		return null;
	}

}

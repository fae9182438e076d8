import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper that does the host's part: a handler, registered with FMXSLTJavaLayer, that records
 * each callback as "Name [arguments]" and answers both ResolveEntity forms by system id from
 * answers. Its files live in one folder.
 */
class Host {
	static final String SAXON = "net.sf.saxon.TransformerFactoryImpl";
	static final String XALAN = "org.apache.xalan.processor.TransformerFactoryImpl";
	static final String JDK = "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl";

	// prints the title and note parameters, the processor's vendor and the text of each city
	static final String STYLE = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
			+ "<xsl:output method='text'/><xsl:param name='title' select=\"'Cities'\"/><xsl:param name='note' select=\"'none'\"/>"
			+ "<xsl:template match='/'><xsl:value-of select=\"concat($title, '|', $note, '|', system-property('xsl:vendor'))\"/>"
			+ "<xsl:for-each select='//city'>|<xsl:value-of select='.'/></xsl:for-each></xsl:template></xsl:stylesheet>";
	static final String INPUT = "<?xml-stylesheet type='text/xsl' href='style.xsl'?><cities><city>Malmö</city></cities>";
	// an external DTD and two external entities: virtual.txt is there only when the handler answers it
	static final String ENTITY_INPUT = "<!DOCTYPE cities SYSTEM 'missing.dtd' [<!ENTITY virtual SYSTEM 'virtual.txt'><!ENTITY plain SYSTEM 'plain.txt'>]>"
			+ "<cities><city>&virtual;</city><city>&plain;</city></cities>";
	static final String INCLUDED = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:template name='inc'>included</xsl:template></xsl:stylesheet>";

	final List<String> calls = new ArrayList<String>();
	final Map<String, String> answers = new HashMap<String, String>();
	final File dir;

	private Host(File dir) {
		this.dir = dir;
	}

	static Host register(File dir) {
		final Host host = new Host(dir);
		FMXSLTJavaLayer.GetInstance().SetFMXSLTJavaHandler((IFMXSLTJavaHandler) Proxy.newProxyInstance(Host.class.getClassLoader(),
				new Class<?>[] { IFMXSLTJavaHandler.class }, (proxy, method, args) -> {
					host.calls.add(method.getName() + " " + Arrays.toString(args));
					return method.getName().equals("ResolveEntity") ? host.answers.get(args[args.length - 1]) : null;
				}));
		return host;
	}

	// includes href and reads other.xml with document()
	static String includingStyle(String href) {
		return "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:include href='" + href + "'/>"
				+ "<xsl:output method='text'/><xsl:template match='/'><xsl:call-template name='inc'/>|<xsl:value-of select=\"document('other.xml')\"/></xsl:template></xsl:stylesheet>";
	}

	boolean called(String call) {
		for (String each : calls) {
			if (each.startsWith(call)) {
				return true;
			}
		}
		return false;
	}

	String path(String name) {
		return new File(dir, name).getPath();
	}

	String uri(String name) throws IOException {
		return new File(dir, name).toURI().toURL().toString();
	}

	String write(String name, String text) throws IOException {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	// transforms in.xml with the stylesheet named (none: "") into out.txt and answers what was written
	String transform(String factory, String xslName, String... stylesheetParams) throws IOException {
		assertTrue(FMXSLTJavaLayer.GetInstance().SetTransformer(factory));
		assertTrue(calls.toString(), FMXSLTJavaLayer.GetInstance().TransformXMLFile(path("in.xml"), xslName.isEmpty() ? "" : path(xslName), path("out.txt"), stylesheetParams));
		return read("out.txt");
	}
}

/*
 * Drives the transform jobs end to end in a temporary folder: choosing the processor, stylesheet
 * parameters, UTF-8 output, the xml-stylesheet fallback, parse events and failure reporting. setUp
 * writes a fresh in.xml and style.xsl for each test. Host.transform asserts that SetTransformer
 * and TransformXMLFile both return true.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The transform jobs through FMXSLTJavaLayer, as the host calls them. 002_part and 003_part run
 * this class again over their own FMJAXPInvoker.
 */
public class TransformJobsTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private final FMXSLTJavaLayer layer = FMXSLTJavaLayer.GetInstance();
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = Host.register(dir.getRoot());
		host.write("in.xml", Host.INPUT);
		host.write("style.xsl", Host.STYLE);
	}

	@Test
	public void setTransformerPicksTheProcessorByFactoryClassName() throws Exception {
		// Each processor reports a different xsl:vendor, which shows which factory actually ran.
		assertTrue(host.transform(Host.SAXON, "style.xsl").contains("|Saxonica|"));
		assertTrue(host.transform(Host.XALAN, "style.xsl").contains("|Apache Software Foundation|"));
		assertTrue(host.transform(Host.JDK, "style.xsl").contains("(Xalan XSLTC)"));
		assertFalse(layer.SetTransformer(""));
		assertFalse(layer.SetTransformer("no.such.Factory"));
	}

	@Test
	public void transformWritesUtf8AndSkipsPairsWithAnEmptyPart() throws Exception {
		// Parameters come as name/value pairs. title=Towns replaces the default, but the note pair
		// has an empty value and is skipped, so note keeps its default 'none'.
		String text = host.transform(Host.SAXON, "style.xsl", "title", "Towns", "note", "");
		assertTrue(text, text.startsWith("Towns|none|") && text.endsWith("|Malmö"));
		// the declaration names the encoding that the bytes are in, whatever the stylesheet asks for
		host.write("latin1.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:output encoding='ISO-8859-1'/>"
				+ "<xsl:template match='/'><t><xsl:value-of select='//city'/></t></xsl:template></xsl:stylesheet>");
		text = host.transform(Host.SAXON, "latin1.xsl");
		assertTrue(text, text.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>") && text.endsWith("<t>Malmö</t>"));
	}

	@Test
	public void noStylesheetUsesTheInputsXmlStylesheetInstruction() throws Exception {
		// An empty stylesheet path makes the layer follow in.xml's xml-stylesheet instruction to
		// style.xsl, with both parameters at their defaults.
		assertTrue(host.transform(Host.XALAN, "").startsWith("Cities|none|Apache"));
	}

	@Test
	public void parseEventsReportTheInputDocument() throws Exception {
		host.transform(Host.SAXON, "style.xsl");
		int start = host.calls.indexOf("StartDocument [" + host.uri("in.xml") + "]");
		// EndDocument has no arguments, so Host records it as "EndDocument null"; it must come
		// after StartDocument, which carries the input's URI.
		assertTrue(host.calls.toString(), start >= 0 && host.calls.indexOf("EndDocument null") > start);
	}

	@Test
	public void failuresAnswerFalseLeaveNoOutputAndReachTheHandler() throws Exception {
		layer.SetTransformer(Host.SAXON);
		String malformed = host.write("bad.xml", "<cities>\n<city></cty></cities>");
		// The mismatched end tag sits on the second line of bad.xml, so the expected line number
		// is 2; the column is not checked.
		assertFalse(layer.TransformXMLFile(malformed, host.path("style.xsl"), host.path("out.txt"), null));
		assertTrue(host.calls.toString(), host.called("FatalError [The element type \"city\" must be terminated by the matching end-tag \"</city>\"., null, "
				+ host.uri("bad.xml") + ", 2, "));

		// none.xsl does not exist, and that I/O failure reaches the handler as a Message rather
		// than a FatalError.
		assertFalse(layer.TransformXMLFile(host.path("in.xml"), host.path("none.xsl"), host.path("out.txt"), null));
		assertTrue(host.calls.toString(), host.called("Message [I/O error reported by XML parser processing " + host.uri("none.xsl")));

		// The unclosed '(' in select is an XPath syntax error, reported as a FatalError on the
		// stylesheet's second line.
		host.write("style.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>\n<xsl:template match='/'><xsl:value-of select='('/></xsl:template></xsl:stylesheet>");
		assertFalse(layer.TransformXMLFile(host.path("in.xml"), host.path("style.xsl"), host.path("out.txt"), null));
		assertTrue(host.calls.toString(), host.called("FatalError [Expected an expression, but reached the end of the input, null, " + host.uri("style.xsl") + ", 2, "));
		// None of the three failed transforms leaves out.txt behind.
		assertFalse(new File(host.path("out.txt")).exists());
	}
}

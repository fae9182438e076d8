/*
 * Runs the JDK processor with TestFactory named as the SAXParserFactory, so the stylesheet is read
 * by the processor's own parser. It checks that the DTD and entity events from that parse reach
 * the handler, and that virtual.txt is read from the handler's answer.
 */
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// in a JVM of its own (see the pom's reuseForks), with TestFactory registered before any parser is made
public class TestFactoryTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@BeforeClass
	public static void registerTestFactory() {
		// The property is set before any test runs, so it is in place when the first parser
		// factory is looked up.
		System.setProperty("javax.xml.parsers.SAXParserFactory", "TestFactory");
	}

	@Test
	public void theProcessorsOwnParserReportsThroughTheFilter() throws Exception {
		Host host = Host.register(dir.getRoot());
		host.answers.put("virtual.txt", host.write("answered.txt", "answered"));
		host.write("style.xsl", "<!DOCTYPE xsl:stylesheet [<!ENTITY word 'word'><!ENTITY virtual SYSTEM 'virtual.txt'>]>"
				+ "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:output method='text'/>"
				+ "<xsl:template match='/'>&word;|&virtual;</xsl:template></xsl:stylesheet>");
		host.write("in.xml", "<r/>");
		// word is an internal entity and virtual an external one, so the output word|answered
		// shows that both were expanded.
		assertTrue(host.transform(Host.JDK, "style.xsl").endsWith("word|answered"));
		assertTrue(host.calls.toString(), host.called("StartDTD [xsl:stylesheet") && host.called("EndDTD") && host.called("StartEntity [word]")
				&& host.called("EndEntity [word]") && host.called("ResolveEntity [null, null, " + host.uri("style.xsl") + ", virtual.txt]"));
	}
}

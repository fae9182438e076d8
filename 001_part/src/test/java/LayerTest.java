/*
 * Exercises FMXSLTJavaLayer without a transform. It checks how lookups and callbacks are forwarded
 * to the registered handler and what happens when there is none, the class path that SetClassPath
 * builds, and the callbacks FMSAXEventHandler raises when a plain JAXP SAX parser uses it as both
 * content and lexical handler.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXParseException;

// the jobs that no FMJAXPInvoker takes part in: 001_part alone runs them
public class LayerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private final FMXSLTJavaLayer layer = FMXSLTJavaLayer.GetInstance();

	@Test
	public void withoutAHandlerCallbacksAreNoOpsAndLookupsAnswerNull() {
		Host host = Host.register(dir.getRoot());
		IFMXSLTJavaHandler handler = layer.GetFMXSLTJavaHandler();
		host.answers.put("b", "answered");
		// Host answers by the last argument, the system id, so "b" returns the value stored for
		// it.
		assertEquals("answered", layer.ResolveEntity("a", "b"));
		// With the handler cleared, both ResolveEntity forms answer null and FatalError returns
		// without throwing; the final assertion shows that none of these calls reached host.calls.
		layer.SetFMXSLTJavaHandler(null);
		assertNull(layer.ResolveEntity("a", "b"));
		assertNull(layer.ResolveEntity("n", "a", "base", "b"));
		layer.FatalError("m", null, "b", 1, 1);
		// Putting the saved handler back and reading it again checks that the getter returns the
		// very object that was set.
		layer.SetFMXSLTJavaHandler(handler);
		assertSame(handler, layer.GetFMXSLTJavaHandler());
		assertEquals("[ResolveEntity [a, b]]", host.calls.toString());
	}

	// the pom sets CLASSPATH for this test's JVM
	@Test
	public void setClassPathJoinsTheListTheClassPathAndClasspathWithTheSeparator() {
		String classPath = System.getProperty("java.class.path");
		layer.SetClassPath("");
		assertEquals(classPath, System.getProperty("java.class.path"));
		layer.SetClassPath("a.jar;b.jar");
		// The expected order is the ';'-separated entries, then the previous java.class.path, then
		// the CLASSPATH variable, all joined with the platform separator; on Unix that gives
		// a.jar:b.jar:<old>:<env>.
		assertEquals(String.join(File.pathSeparator, "a.jar", "b.jar", classPath, System.getenv("CLASSPATH")), System.getProperty("java.class.path"));
	}

	@Test
	public void saxEventHandlerReportsLookupsBoundariesAndErrors() throws Exception {
		Host host = Host.register(dir.getRoot());
		String answered = host.write("answered.txt", "answered");
		host.answers.put("virtual.txt", answered);
		host.answers.put(host.uri("virtual.txt"), answered);
		File input = new File(host.write("in.xml", "<!DOCTYPE r [<!ELEMENT r (#PCDATA)><!ENTITY virtual SYSTEM 'virtual.txt'>]><r><x/>&virtual;</r>"));
		FMSAXEventHandler handler = new FMSAXEventHandler();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Validation makes the undeclared element x produce a recoverable Error callback, since
		// the DTD declares only r.
		factory.setValidating(true);
		SAXParser parser = factory.newSAXParser();
		// The lexical-handler property is what routes DTD and entity boundaries to StartDTD/EndDTD
		// and StartEntity/EndEntity.
		parser.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
		parser.parse(input, handler);
		assertTrue(host.calls.toString(), host.called("StartDTD [r, null, null]") && host.called("EndDTD") && host.called("StartEntity [virtual]")
				&& host.called("EndEntity [virtual]") && host.called("ResolveEntity [null, null, " + host.uri("in.xml") + ", virtual.txt]")
				&& host.called("Error [Element type \"x\" must be declared."));

		// With EntityResolver2 off, the parser calls the two-argument resolveEntity with the
		// system id already resolved against the input. That is why an answer was also stored
		// under uri("virtual.txt").
		factory.setFeature("http://xml.org/sax/features/use-entity-resolver2", false);
		factory.setValidating(false);
		factory.newSAXParser().parse(input, handler);
		assertTrue(host.calls.toString(), host.called("ResolveEntity [null, " + host.uri("virtual.txt") + "]"));

		try {
			// An unclosed root is a fatal error: the handler sees FatalError and the parse still
			// throws.
			factory.newSAXParser().parse(new File(host.write("bad.xml", "<r>")), handler);
			fail();
		} catch (SAXParseException e) {
			assertTrue(host.calls.toString(), host.called("FatalError [XML document structures must start and end within the same entity., null, "));
		}
	}
}

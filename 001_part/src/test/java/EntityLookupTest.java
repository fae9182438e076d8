/*
 * Transforms an input with two external entities that resolve differently. The handler answers
 * virtual.txt with the path of answered.txt, and it answers null for plain.txt, which leaves that
 * lookup to the parser.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// builds 001 and 002; 003 switches external entities off
public class EntityLookupTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void theHandlersAnswerIsReadInPlaceAndNullLeavesTheLookupToTheParser() throws Exception {
		Host host = Host.register(dir.getRoot());
		host.answers.put("virtual.txt", host.write("answered.txt", "answered"));
		host.write("plain.txt", "plain");
		// An empty file lets the parser read the external DTD that the input names without
		// failing.
		host.write("missing.dtd", "");
		host.write("in.xml", Host.ENTITY_INPUT);
		host.write("style.xsl", Host.STYLE);
		assertTrue(host.transform(Host.SAXON, "style.xsl").endsWith("|answered|plain"));
		assertTrue(host.calls.toString(), host.called("ResolveEntity [null, null, " + host.uri("in.xml") + ", virtual.txt]"));
	}
}

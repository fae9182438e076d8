import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// 003_part's FMJAXPInvoker reads neither external entities nor the external DTD (missing.dtd is not there)
public class ExternalEntitiesOffTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void externalEntitiesAndTheExternalDtdAreNotRead() throws Exception {
		Host host = Host.register(dir.getRoot());
		host.answers.put("virtual.txt", host.write("answered.txt", "answered"));
		host.write("plain.txt", "plain");
		host.write("in.xml", Host.ENTITY_INPUT);
		host.write("style.xsl", Host.STYLE);
		assertTrue(host.transform(Host.SAXON, "style.xsl").endsWith("Saxonica||"));
		assertFalse(host.calls.toString(), host.called("ResolveEntity"));
		// the same holds while the input's xml-stylesheet instruction is looked up
		host.write("in.xml", "<?xml-stylesheet type='text/xsl' href='style.xsl'?>" + Host.ENTITY_INPUT);
		assertTrue(host.transform(Host.SAXON, "").endsWith("Saxonica||"));
	}
}

/*
 * Checks that 001_part's FMURIResolver resolves xsl:include and document() hrefs against the
 * directory of the base URI. The handler must see the include as a four-argument ResolveEntity
 * with the stylesheet's URI as base.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// 001_part's FMURIResolver, in builds 001 and 003
public class URIResolverTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void includesAndDocumentCallsResolveFromTheDirectoryOfTheBaseUri() throws Exception {
		Host host = Host.register(dir.getRoot());
		host.write("sub/inc.xsl", Host.INCLUDED);
		host.write("other.xml", "<o>other</o>");
		host.write("style.xsl", Host.includingStyle("sub/inc.xsl"));
		host.write("in.xml", "<r/>");
		// Host answers null for sub/inc.xsl, so inc.xsl is found in sub/ next to style.xsl.
		assertEquals("included|other", host.transform(Host.SAXON, "style.xsl"));
		assertTrue(host.calls.toString(), host.calls.contains("ResolveEntity [null, null, " + host.uri("style.xsl") + ", sub/inc.xsl]"));
		// with no base URI the processor is left to resolve href
		assertNull(new FMURIResolver().resolve("sub/inc.xsl", null));
	}
}

/*
 * 002_part's FMURIResolver includes virtual.xsl from the path the handler answers. The handler
 * leaves other.xml unanswered, so the processor finds it next to style.xsl.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// 002_part's FMURIResolver
public class ResolverFromHandlerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void theHandlersPathIsReadAndNullLeavesTheLookupToTheProcessor() throws Exception {
		Host host = Host.register(dir.getRoot());
		host.answers.put("virtual.xsl", host.write("sub/inc.xsl", Host.INCLUDED));
		host.write("other.xml", "<o>other</o>");
		host.write("style.xsl", Host.includingStyle("virtual.xsl"));
		host.write("in.xml", "<r/>");
		assertEquals("included|other", host.transform(Host.SAXON, "style.xsl"));
	}
}

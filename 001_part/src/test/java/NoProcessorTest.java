/*
 * Calls TransformXMLFile where no processor was chosen and expects false, no out.txt, and a
 * Message naming TransformerFactory as what failed to initialize.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// in a JVM of its own (see the pom's reuseForks), where SetTransformer was never called
public class NoProcessorTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void transformWithoutAProcessorAnswersFalse() throws Exception {
		Host host = Host.register(dir.getRoot());
		assertFalse(FMXSLTJavaLayer.GetInstance().TransformXMLFile(host.write("in.xml", Host.INPUT), host.write("style.xsl", Host.STYLE), host.path("out.txt"), null));
		// Checking that out.txt is absent shows the failure comes before the output file is
		// created.
		assertFalse(new File(host.path("out.txt")).exists());
		assertTrue(host.calls.toString(), host.calls.contains("Message [Failed to initialize: javax.xml.transform.TransformerFactory]"));
	}
}

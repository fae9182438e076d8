import java.util.Arrays;

/**
 * Example host: a stand-in for the native host application that loads this layer into its JVM.
 * It does the host's part only: it prints each callback of IFMXSLTJavaHandler on one line (both
 * ResolveEntity forms answer null), registers itself with FMXSLTJavaLayer and runs the transform
 * named on its command line:
 * FMXSLTExampleHost factoryClass input stylesheet|"" output [name value]...
 */
public class FMXSLTExampleHost implements IFMXSLTJavaHandler {

	public static void main(String[] argv) {
		if (argv.length < 4) {
			System.err.println("usage: FMXSLTExampleHost factoryClass input stylesheet|\"\" output [name value]...");
			System.exit(2);
		}
		FMXSLTJavaLayer layer = FMXSLTJavaLayer.GetInstance();
		layer.SetFMXSLTJavaHandler(new FMXSLTExampleHost());
		System.out.println("SetTransformer: " + layer.SetTransformer(argv[0]));
		String[] stylesheetParams = Arrays.copyOfRange(argv, 4, argv.length);
		System.out.println("TransformXMLFile: " + layer.TransformXMLFile(argv[1], argv[2], argv[3], stylesheetParams));
	}

	private static void print(String callback, Object... args) {
		System.out.println(callback + " " + Arrays.toString(args));
	}

	public String ResolveEntity(String name, String publicId, String baseURI, String systemId) {
		print("ResolveEntity", name, publicId, baseURI, systemId);
		return null;
	}

	public String ResolveEntity(String publicId, String systemId) {
		print("ResolveEntity", publicId, systemId);
		return null;
	}

	public void StartEntity(String name) {
		print("StartEntity", name);
	}

	public void EndEntity(String name) {
		print("EndEntity", name);
	}

	public void StartDTD(String name, String publicId, String systemId) {
		print("StartDTD", name, publicId, systemId);
	}

	public void EndDTD() {
		print("EndDTD");
	}

	public void StartDocument(String filePath) {
		print("StartDocument", filePath);
	}

	public void EndDocument() {
		print("EndDocument");
	}

	public void FatalError(String message, String publicId, String systemId, int lineNumber, int columnNumber) {
		print("FatalError", message, publicId, systemId, lineNumber, columnNumber);
	}

	public void Warning(String message, String publicId, String systemId, int lineNumber, int columnNumber) {
		print("Warning", message, publicId, systemId, lineNumber, columnNumber);
	}

	public void Error(String message, String publicId, String systemId, int lineNumber, int columnNumber) {
		print("Error", message, publicId, systemId, lineNumber, columnNumber);
	}

	public void Message(String message) {
		print("Message", message);
	}
}

/**
 * Document start and end callbacks; StartDocument receives the path of the file being processed.
 */
public interface IFMContentHandler {
	 
	 public void StartDocument(String filePath);
	 
	 public void EndDocument();
}

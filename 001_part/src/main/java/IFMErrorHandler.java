/**
 * Error callbacks that carry the message, the public and system ids and the line and column, plus
 * a plain Message for text without a location.
 */
public interface IFMErrorHandler {

	 public void FatalError(String message, String publicId, 
				  String systemId, int lineNumber, int columnNumber);
	 
	 public void Warning(String message, String publicId,
			     String systemId, int lineNumber,
			     int columnNumber);
	 
	 public void Error(String message, String publicId,
			   String systemId, int lineNumber, int columnNumber);
	 
	 public void Message(String message); 

}

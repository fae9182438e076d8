/*
 * Reports XSLT compile and run problems to FMXSLTJavaLayer. When the exception carries a locator,
 * the message goes to FatalError, Warning or Error together with its public id, system id, line
 * and column; otherwise only Message is called with the text. Fatal errors are rethrown, so the
 * processor stops. Warnings and errors only report, which lets the processor continue.
 */
import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

public class FMTransformerEventHandler implements ErrorListener {

	public FMTransformerEventHandler() {

	}

	public void fatalError(TransformerException e) throws TransformerException {
		String message = getExceptionMessage(e);
		if (e.getLocator() != null) {
			FMXSLTJavaLayer.GetInstance().FatalError(message, e.getLocator().getPublicId(), e.getLocator().getSystemId(), e.getLocator().getLineNumber(),
					e.getLocator().getColumnNumber());
		} else {
			FMXSLTJavaLayer.GetInstance().Message(message);
		}
		// Rethrowing makes the Transformer call fail, so FMJAXPInvoker's transform catches it and
		// returns false.
		throw e;

	}

	public void warning(TransformerException e) throws TransformerException {
		String message = getExceptionMessage(e);
		if (e.getLocator() != null) {
			FMXSLTJavaLayer.GetInstance().Warning(message, e.getLocator().getPublicId(), e.getLocator().getSystemId(), e.getLocator().getLineNumber(),
					e.getLocator().getColumnNumber());
		} else {
			FMXSLTJavaLayer.GetInstance().Message(message);
		}
	}

	public void error(TransformerException e) throws TransformerException {
		String message = getExceptionMessage(e);
		if (e.getLocator() != null) {
			FMXSLTJavaLayer.GetInstance().Error(message, e.getLocator().getPublicId(), e.getLocator().getSystemId(), e.getLocator().getLineNumber(),
					e.getLocator().getColumnNumber());
		} else {
			FMXSLTJavaLayer.GetInstance().Message(message);
		}
	}

	// picks the longest of the exception's own, wrapped and cause messages
	private String getExceptionMessage(TransformerException e) {
		String exceptionMessage = "";
		String causeMessage = "";
		String message = "";
		String detailedMessage = "";
		message = e.getMessage();
		// A missing wrapped exception or cause, or a null message, counts as an empty string of
		// length 0.
		if (e.getException() != null && e.getException().getMessage() != null)
			exceptionMessage = e.getException().getMessage();
		if (e.getCause() != null && e.getCause().getMessage() != null)
			causeMessage = e.getCause().getMessage();

		if (message.length() >= exceptionMessage.length() && message.length() >= causeMessage.length())
			detailedMessage = message;
		else if (exceptionMessage.length() >= message.length() && exceptionMessage.length() >= causeMessage.length())
			detailedMessage = exceptionMessage;
		else
			detailedMessage = causeMessage;

		return detailedMessage;

	}
}

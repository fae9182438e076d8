/**
 * Combines the error, entity and content callbacks into the single handler type that
 * FMXSLTJavaLayer forwards to.
 */
public interface IFMXSLTJavaHandler extends IFMErrorHandler, IFMEntityResolver, IFMContentHandler {
}

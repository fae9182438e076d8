/**
 * Entity and DTD callbacks: two ResolveEntity forms that return a resolved string, plus paired
 * start and end notifications for each entity and the DTD.
 */
public interface IFMEntityResolver {
	 public String ResolveEntity(String name,
								 String publicId, 
								 String baseURI, 
								 String systemId);
	 
	 public String ResolveEntity(String publicId,
								 String systemId);
	 
	 public void StartEntity(String name);
	 
	 public void EndEntity(String name);
	 
	 public void StartDTD(String name, String publicId,
						  String systemId);
	 
	 public void EndDTD();
}

/*
 * Maps request paths to file and folder resources of one UNICORE storage. The request context
 * prefix is stripped from each path. A storage client is created lazily on the first request from
 * security properties built from the location and credentials. Each path's metadata decides
 * whether a folder or file resource is returned.
 */
package brinodex.adapter.connectors.unicore;

import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.ResourceFactory;

import de.fzj.unicore.uas.client.StorageClient;

import eu.unicore.security.util.client.IClientProperties;

import java.io.FileNotFoundException;

import org.apache.log4j.Logger;
import org.unigrids.services.atomic.types.GridFileType;
import org.w3.x2005.x08.addressing.EndpointReferenceType;

public class UNICOREResourceFactory implements ResourceFactory {
	
	private static final Logger logger = Logger.getLogger(UNICOREResourceFactory.class);

	final UNICORELocation location;
	final EndpointReferenceType epr;
	final UNICORECredentials credentials;

    private StorageClient sms;
    private final String context;

	public UNICOREResourceFactory(UNICORELocation location, UNICORECredentials credentials,String context) {
		this.location = location;
		// Uses the location's endpoint reference when there is one, otherwise builds one from its
		// URL.
		EndpointReferenceType epr= location.getEndpointReferenceType();
		if(epr==null){
			epr = EndpointReferenceType.Factory.newInstance();
			epr.addNewAddress().setStringValue(location.getEndpointURL());
		}
		this.epr = epr;
		this.credentials = credentials;
        // With context "/dav", paths are stripped of "/dav/": "/dav/data/x" becomes "data/x", and
        // "/dav/" becomes "/".
        this.context = context + "/";
	}

	@Override
	public Resource getResource(String host, String path) {
		String targetPath = null;
		try {
			targetPath = stripContext (path);
			logger.info("Requested: " + targetPath);
			initSMS();
			GridFileType gf = sms.listProperties(targetPath);
			if (gf.isSetIsDirectory() && gf.getIsDirectory()) {
				return new UNICOREFolderResource(context + location.getName() , sms, gf);
			} else {
				return new UNICOREFileResource(sms, gf);
			}
		} catch (FileNotFoundException fne){
			logger.debug("Not found on resource: " + targetPath);
		} catch (Exception ex) {
			logger.error("", ex);
		}
		return null;
	}
	
	/**
	 * Synchronized lazy creation; one client is shared by every resource this factory returns.
	 */
	protected synchronized void initSMS() throws Exception {
		if (sms == null) {
			IClientProperties sp = UNICOREUtils.getSecurityProperties(location, credentials);
			sms = new StorageClient(epr, sp);
		}
	}
	
    @Override
    public String getSupportedLevels() {
        // Advertises WebDAV compliance classes 1 and 2.
        return "1,2";
    }
    
    private String stripContext(String url){
    	String contextPath = this.context;
        if(contextPath!=null && contextPath.length()>0) {
             // The context is used as a regular expression, so regex characters in it keep their
             // special meaning.
             url = url.replaceFirst("^"+contextPath, "");
             logger.debug("stripped context: "+url);
        }
        if(url.length()==0){
        	url ="/";
        }
        return url;
    } 
}

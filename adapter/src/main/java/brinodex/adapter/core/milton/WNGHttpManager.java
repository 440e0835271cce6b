/*
 * Extends milton's HttpManager so requests pass through WNGFilter, and extra custom POST handlers,
 * given to the constructor or added later, are reported alongside those the superclass returns.
 */
package brinodex.adapter.core.milton;

import com.bradmcevoy.http.Filter;
import com.bradmcevoy.http.HttpManager;
import com.bradmcevoy.http.ProtocolHandlers;
import com.bradmcevoy.http.ResourceFactory;
import com.bradmcevoy.http.http11.CustomPostHandler;
import com.bradmcevoy.http.webdav.WebDavResponseHandler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WNGHttpManager extends HttpManager {
	/** 
	 * @param resourceFactory
	 * @param webDavResponseHandler
	 * @param handlers ProtocolHandlers
	 */
	public WNGHttpManager(ResourceFactory resourceFactory,
			WebDavResponseHandler webDavResponseHandler,
			ProtocolHandlers handlers) {
		super(resourceFactory, webDavResponseHandler, handlers);
	}

	/**
	 * A set, so adding the same handler twice keeps one copy; its iteration order, and so the
	 * order of the extra handlers, is not fixed.
	 */
	private final Set<CustomPostHandler> myPostHandler = new HashSet<CustomPostHandler>();
	
	/**
	 * @param resourceFactory
	 * @param webDavResponseHandler
	 * @param handlers ProtocolHandlers
	 * @param handler optional custom POST handler, may be null
	 */
	public WNGHttpManager(ResourceFactory resourceFactory,
			WebDavResponseHandler webDavResponseHandler,
			ProtocolHandlers handlers, CustomPostHandler handler) {
		super(resourceFactory, webDavResponseHandler, handlers);
		// A null handler, which Config passes when no POST handler bean was found, is not stored.
		if(handler != null){
			myPostHandler.add(handler);
		}
	}

	/**
	 * Uses WNGFilter in place of milton's standard filter
	 */
	@SuppressWarnings("deprecation")
	protected Filter createStandardFilter() {
		return new WNGFilter();
	}
	
	public void addCustomPostHandler(CustomPostHandler handler) {
		myPostHandler.add(handler);
	}
	
	@Override
	public List<CustomPostHandler> getCustomPostHandlers() {
		// The extra handlers are appended after the superclass's handlers, into the list object it
		// returns.
		List<CustomPostHandler> list = super.getCustomPostHandlers();
		list.addAll(myPostHandler);
		return list;
	}
}

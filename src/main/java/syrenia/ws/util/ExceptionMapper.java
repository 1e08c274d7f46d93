/*
 * Turns any WebApplicationException into a response that keeps the exception's own status and
 * headers but swaps the body for a YahooError holding a fixed error URI and the root cause
 * message.
 */
package syrenia.ws.util;

import java.net.URI;
import java.net.URISyntaxException;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import syrenia.ws.util.representations.YahooError;

/**
 * Maps WebApplicationException to a YahooError entity carrying the error details.
 */
@Provider
public class ExceptionMapper implements javax.ws.rs.ext.ExceptionMapper<WebApplicationException> {

	private static final Log LOG = LogFactory.getLog(ExceptionMapper.class);
	
	public Response toResponse(WebApplicationException e) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Building error response", e);
		}
		YahooError error = new YahooError();
		try {
			error.setUri(new URI("http://errors.example"));
		} catch (URISyntaxException e1) {
			// The URI literal is constant, so this wrap only matters if that literal fails to
			// parse.
			throw new RuntimeException(e1);
		}
		// Uses the deepest cause in the chain, so a wrapped failure reports its underlying message
		// rather than the wrapper's.
		error.setDescription(ExceptionUtils.getRootCauseMessage(e));
		// fromResponse copies the original status and headers, so a 404 stays a 404 and only the
		// entity changes.
		return Response.fromResponse(e.getResponse()).entity(error).build();
	}
	
}

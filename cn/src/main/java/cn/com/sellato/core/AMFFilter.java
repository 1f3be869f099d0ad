/*
 * Servlet filter that passes each request and its response to AMFContext.setCurrentContext before
 * continuing down the filter chain; init and destroy only write log lines.
 */
package cn.com.sellato.core;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class AMFFilter implements Filter {

	private static final Logger logger = Logger.getLogger(AMFFilter.class);
	
	@Override
	public void destroy() {

		logger.info("Destory AMFSessionFilter filter");
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// Set before chain.doFilter so it is already in place while later filters and servlets
		// run; the casts assume an HTTP container and throw ClassCastException otherwise.
		AMFContext.setCurrentContext((HttpServletRequest) request,(HttpServletResponse) response);
		
		chain.doFilter(request, response);
	}

	@Override
	public void init(FilterConfig config) throws ServletException {

		logger.debug("Init AMFSessionFilter filter");
	}

}

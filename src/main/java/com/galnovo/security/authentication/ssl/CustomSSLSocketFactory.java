/*
 * This SSL socket factory delegates to a factory from an SSLContext initialised with
 * CustomTrustManager, and restricts sockets created from a host, address or existing socket to
 * TLSv1.2 and TLSv1.3. Each construction rebuilds the shared static delegate, and every method
 * forwards to it. Three createSocket overloads log the protocols the delegate enabled and then
 * replace them. The two overloads that take a local address return the delegate's socket
 * unchanged. The static getDefault returns a fresh instance.
 */
package com.galnovo.security.authentication.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.log4j.Logger;

public class CustomSSLSocketFactory extends SSLSocketFactory {
	Logger logger = Logger.getLogger(CustomSSLSocketFactory.class.getName());
	   /**
	    * This delegate is shared by all instances, and each constructor call replaces it. If
	    * context setup fails, the failure is only logged, and a delegate never built stays null,
	    * so every method then throws NullPointerException.
	    */
	   private static  SSLSocketFactory sslSocketFactory;
	   public CustomSSLSocketFactory()  {
		   logger.debug(getClass().getName()+" \n CustomSSLSocketFactory constructor");
		   SSLContext ctx = null;

	        try {
	            if (ctx == null) {
	                // Protocol versions are set again per socket below, so the context's default
	                // versions survive only on the two local-address overloads.
	                ctx = SSLContext.getInstance("SSL");
	                // Null key managers make the installed provider's default key manager apply;
	                // certificate trust decisions go to CustomTrustManager.
	                ctx.init(null, 
	                   new TrustManager[] {new CustomTrustManager()}, 
	                   new SecureRandom());
	                sslSocketFactory =  ctx.getSocketFactory();
	            }
	        } catch (NoSuchAlgorithmException e) {
	        	logger.debug(getClass().getName()+" \n Exception NoSuchAlgorithmException \n "+e);

	        } catch (KeyManagementException e) {
	        	logger.debug(getClass().getName()+" \n Exception KeyManagementException");
	        }  
	   }
	   @Override
	   public Socket createSocket(Socket s, String host, int port, 
	          boolean autoClose) throws IOException {
		      logger.debug(getClass().getName()+" \n Creating socket (Socket s, String host, int port, boolean autoClose) with host - "+host
		    		  +"\n Port - " + port);
		      // This layers SSL over the already connected socket s; autoClose decides whether
		      // closing the SSL socket also closes s.
		      SSLSocket s1 = (SSLSocket) sslSocketFactory.createSocket(s, host, port, autoClose);
		      String[] enabledProtocols = s1.getEnabledProtocols();
		      // The protocols the delegate enabled are only logged here and are overwritten just
		      // below.
		      for(int i=0; i<enabledProtocols.length; i++)
		      {
		    	  String mode = enabledProtocols[i];
		    	  logger.debug(getClass().getName()+" \n Currently Enabled protocol - "+mode);
		      }
		      logger.debug(getClass().getName()+" \n Setting enabled protocols to - "+"TLSv1.2, TLSv1.3");
		      String[] newProtocols = {"TLSv1.2", "TLSv1.3"};
		      // Replacing the list limits the handshake to these versions. It throws
		      // IllegalArgumentException if the runtime does not support one of them, for example
		      // a JVM without TLSv1.3.
		      s1.setEnabledProtocols(newProtocols);
		      return s1;
		      
	   }
	   
	   @Override
	   public String[] getDefaultCipherSuites() {
	      return sslSocketFactory.getDefaultCipherSuites();
	   }
	   @Override
	   public String[] getSupportedCipherSuites()  {
	      return sslSocketFactory.getSupportedCipherSuites();
	   }
	   
	   
	   @Override
	   public Socket createSocket(String host, int port)
	           throws IOException, UnknownHostException {
	   		 logger.debug(getClass().getName()+" \n Creating socket with host - "+host
	   		    		  +"\n Port - " + port);
	   		// The socket is already connected here, but the handshake has not started, so the
	   		// protocol change still applies to it.
	   		SSLSocket s1 = (SSLSocket) sslSocketFactory.createSocket(host, port);
	          String[] enabledProtocols = s1.getEnabledProtocols();
	          for(int i=0; i<enabledProtocols.length; i++)
	     	    {
	     	    	  String mode = enabledProtocols[i];
	     	    	  logger.debug(getClass().getName()+" \n Currently Enabled protocol - "+mode);
	     	    }
	 		      logger.debug(getClass().getName()+" \n Setting enabled protocols to - "+"TLSv1.2, TLSv1.3");
	 		      String[] newProtocols = {"TLSv1.2", "TLSv1.3"};
	 		      s1.setEnabledProtocols(newProtocols);
	     	      return s1;
	  }
	   
	   @Override
	   public Socket createSocket(InetAddress host, int port)
	            throws IOException {
	    	 logger.debug(getClass().getName()+" \n Creating socket (InetAddress host, int port) with host - "+host
	    		    		  +"\n Port - " + port);
	    	 // This follows the same steps as the host-name overload, only with a resolved
	    	 // address.
	    	 SSLSocket s1 = (SSLSocket) sslSocketFactory.createSocket(host, port);
	          String[] enabledProtocols = s1.getEnabledProtocols();
	          for(int i=0; i<enabledProtocols.length; i++)
	     	    {
	     	    	  String mode = enabledProtocols[i];
	     	    	  logger.debug(getClass().getName()+" \n Currently Enabled protocol - "+mode);
	     	    }
	 		      logger.debug(getClass().getName()+" \n Setting enabled protocols to - "+"TLSv1.2, TLSv1.3");
	 		      String[] newProtocols = {"TLSv1.2", "TLSv1.3"};
	 		      s1.setEnabledProtocols(newProtocols);
	     	      return s1;
	   }
	   
	   @Override
	   public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
	           throws IOException, UnknownHostException {
		      // This socket keeps the delegate's enabled protocols, because the TLSv1.2/TLSv1.3
		      // restriction is not applied here or in the next overload.
		      return sslSocketFactory.createSocket(host, port, localHost, localPort);
	   }
	   
	   
	   @Override
	   public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
	      return sslSocketFactory.createSocket(address, port, localAddress, localPort);
	   }
	  
	 

	   /**
	    * Every call returns a new instance and so also rebuilds the shared delegate.
	    */
	   public static SocketFactory getDefault() {
	      return new CustomSSLSocketFactory();
	   } 

}

/*
 * Runs one signed POST to Twitter in one of three modes chosen by the constructor: following the
 * configured screen name, posting a status, or exchanging a username and password for OAuth
 * tokens. execute picks the endpoint from settings, builds an OAuth 1.0 HMAC-SHA1 signature over
 * the request parameters, sends it in the Authorization header and checks the reply. In the
 * credential mode, saveTokens parses the reply and stores the token and secret, which the other
 * two modes read back from settings to sign their requests.
 */
package com.pelvazo.id3;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.HttpConnection;

import com.crypto.hmac.HmacSigner;
import com.pelvazo.app.AppContext;

import app.framework.core.task.Task;
import app.framework.core.task.TaskMonitor;
import lib.mobile.core.common.TextUtil;
import app.framework.core.error.TaskException;
import lib.mobile.core.net.HttpRequest;

public final class TwitterTask extends Task {

	private String username;
	private String password;
	private String status;
	/**
	 * Follow mode takes precedence over status. A task built with neither a status nor follow set
	 * runs the credential exchange.
	 */
	private boolean follow;
	
	public TwitterTask(String username, String password){
		this.username = username;
		this.password = password;
	}
	
	public TwitterTask(String status){
		this.status = status;
	}

	public TwitterTask(boolean follow){
		this.follow = follow;
	}
	
	// -----------------------------------------------------------------------
	// Overridden methods
	public void execute(TaskMonitor callback) throws TaskException {
		super.execute(callback);
		// Returns before any request is built if the task is already marked cancelled.
		if(cancelled) return;
		
	    String url = null;
	    if( follow )
	    	url = AppContext.getSettings().get("service.url.twitter_follow");
	    else if(status!=null)
	    	url = AppContext.getSettings().get("service.url.twitter_post");
	    else
	    	url = AppContext.getSettings().get("service.url.twitter_oauth");
	    
	    Hashtable args = null;
        byte[] data = null;
		
	    HttpRequest request = AppContext.newHttpRequest();

	    args = new Hashtable();
	    
		Random r = new Random();
	    // The nonce and the timestamp, in whole seconds, appear both in the signed string and in
	    // the header, so each is computed once and reused in both places.
	    long nonce = Math.abs(r.nextLong());
	    long pseudo_timestamp = System.currentTimeMillis()/1000;
	    String auth = "OAuth";
	    if( follow ) {
	    	String name = AppContext.getSettings().get("twitter.screen_name");

	    	args.put("screen_name", name);

	    	// Signature base string
	    	String msg = "POST&"+HttpRequest.urlEncode(url)+"&";
	    	// Parameters are listed in alphabetical order by name, with = and & already
	    	// percent-encoded as %3D and %26, as the OAuth base string requires. Any added
	    	// parameter has to go in its sorted position.
	    	msg += "oauth_consumer_key%3D"+AppContext.getSettings().get("twitter.consumer_key");
	    	msg += "%26oauth_nonce%3D"+nonce;
	    	msg += "%26oauth_signature_method%3DHMAC-SHA1";
	    	msg += "%26oauth_timestamp%3D"+pseudo_timestamp;
	    	// Values are encoded twice: once as the parameter value, and again because the whole
	    	// parameter list is itself encoded inside the base string.
	    	msg += "%26oauth_token%3D"+HttpRequest.urlEncode(HttpRequest.urlEncode(AppContext.getSettings().get("twitter.oauth_token")));
	    	msg += "%26oauth_version%3D1.0";
	    	msg += "%26screen_name%3D"+HttpRequest.urlEncode(HttpRequest.urlEncode(name));
	    	
	    	// Signing key: consumer secret & token secret
	    	String key = AppContext.getSettings().get("twitter.consumer_secret") +
	    		"&" +
	    		AppContext.getSettings().get("twitter.oauth_token_secret");

	    	// Signs the base string with that key; the resulting signature is encoded once more
	    	// when it is placed in the header.
	    	String sig = HmacSigner.sign(key.getBytes(), msg.getBytes());

	    	// Authorization header
	    	auth += " oauth_consumer_key=\"" + AppContext.getSettings().get("twitter.consumer_key") + "\"";
	    	auth += ", oauth_nonce=\"" + nonce + "\"";
	    	auth += ", oauth_signature=\"" + HttpRequest.urlEncode(sig) + "\"";
	    	auth += ", oauth_signature_method=\"HMAC-SHA1\"";
	    	auth += ", oauth_timestamp=\"" + pseudo_timestamp + "\"";
	    	auth += ", oauth_token=\"" + HttpRequest.urlEncode(AppContext.getSettings().get("twitter.oauth_token")) + "\"";
	    	auth += ", oauth_version=\"1.0\"";

			
	    }else if(status == null){

			// These three x_auth values are sent as the form body and also appear, with the same
			// values, in the signed string below.
			args.put("x_auth_username",username);
			args.put("x_auth_password",password);
			args.put("x_auth_mode","client_auth");

			// Signature base string
			String msg = "POST&"+HttpRequest.urlEncode(url)+"&";
			msg += "oauth_consumer_key%3D"+AppContext.getSettings().get("twitter.consumer_key");
			msg += "%26oauth_nonce%3D"+nonce;
			msg += "%26oauth_signature_method%3DHMAC-SHA1";
			msg += "%26oauth_timestamp%3D"+pseudo_timestamp;
			msg += "%26oauth_version%3D1.0";
			msg += "%26x_auth_mode%3Dclient_auth";
			msg += "%26x_auth_password%3D"+HttpRequest.urlEncode(HttpRequest.urlEncode(password));
			msg += "%26x_auth_username%3D"+HttpRequest.urlEncode(HttpRequest.urlEncode(username));

			// Signing key: consumer secret only, no token yet
			String key = AppContext.getSettings().get("twitter.consumer_secret") +
				"&";

			// With no token yet, the key ends in a bare & and the header carries no oauth_token.
			String sig = HmacSigner.sign(key.getBytes(), msg.getBytes());
		
		    // Authorization header
		    auth += " oauth_consumer_key=\"" + AppContext.getSettings().get("twitter.consumer_key") + "\"";
		    auth += ", oauth_nonce=\"" + nonce + "\"";
		    auth += ", oauth_signature=\"" + HttpRequest.urlEncode(sig) + "\"";
		    auth += ", oauth_signature_method=\"HMAC-SHA1\"";
		    auth += ", oauth_timestamp=\"" + pseudo_timestamp + "\"";
		    auth += ", oauth_version=\"1.0\"";
	    }else{
	    	// The status text goes in the body and, double-encoded, in the signature, so both
	    	// places must use the same string.
	    	args.put("status",status);

	    	// Signature base string
	    	String msg = "POST&"+HttpRequest.urlEncode(url)+"&";
	    	msg += "oauth_consumer_key%3D"+AppContext.getSettings().get("twitter.consumer_key");
	    	msg += "%26oauth_nonce%3D"+nonce;
	    	msg += "%26oauth_signature_method%3DHMAC-SHA1";
	    	msg += "%26oauth_timestamp%3D"+pseudo_timestamp;
	    	msg += "%26oauth_token%3D"+HttpRequest.urlEncode(HttpRequest.urlEncode(AppContext.getSettings().get("twitter.oauth_token")));
	    	msg += "%26oauth_version%3D1.0";
	    	msg += "%26status%3D"+HttpRequest.urlEncode(HttpRequest.urlEncode(status));

	    	// Signing key: consumer secret & token secret
	    	String key = AppContext.getSettings().get("twitter.consumer_secret") +
	    		"&" +
	    		AppContext.getSettings().get("twitter.oauth_token_secret");

	    	String sig = HmacSigner.sign(key.getBytes(), msg.getBytes());

	    	// Authorization header
	    	auth += " oauth_consumer_key=\"" + AppContext.getSettings().get("twitter.consumer_key") + "\"";
	    	auth += ", oauth_nonce=\"" + nonce + "\"";
	    	auth += ", oauth_signature=\"" + HttpRequest.urlEncode(sig) + "\"";
	    	auth += ", oauth_signature_method=\"HMAC-SHA1\"";
	    	auth += ", oauth_timestamp=\"" + pseudo_timestamp + "\"";
	    	auth += ", oauth_token=\"" + HttpRequest.urlEncode(AppContext.getSettings().get("twitter.oauth_token")) + "\"";
	    	auth += ", oauth_version=\"1.0\"";
	    }

		request.setHeader("Authorization", auth);

		// Submit to the back end.
		data = request.post( url, args );
		// A null or empty reply counts as a failed connection, whatever the status code.
		if ( data != null && data.length != 0 ) {
			String body = new String(data).trim();

			// Follow replies are neither checked for their status code nor parsed.
			if( follow )
				return;

			// Try and identify any error.
			if ( request.getResponseCode() != HttpConnection.HTTP_OK ) {
				throw new TaskException( "Bad response from Twitter["+request.getResponseCode()+"] " + body );
			}

			// Only the credential exchange returns tokens; a posted status needs nothing stored.
			if(status == null)
				saveTokens(body);

			if(cancelled)
				return;
            
		}else{
			throw new TaskException( "Failed to connect to Twitter" );
		}
	}

	/**
	 * Parses a form-encoded reply such as oauth_token=a&oauth_token_secret=b, ignoring pairs with
	 * an empty name or value. The four settings are written only when both the token and the
	 * secret were found; otherwise the raw body is reported in the exception.
	 */
	private void saveTokens(String body) throws TaskException{
		String token=null,secret=null;
		String[] args = TextUtil.split(body,'&');
		for( int x=0;x<args.length;x++ ) {
			String[] kv = TextUtil.split(args[x],'=');
			if( kv.length>=2 &&
			    kv[0].length()>0 &&
				kv[1].length()>0 ){
				if("oauth_token".equals(kv[0])){
					token = kv[1];
				}else if("oauth_token_secret".equals(kv[0])){
					secret = kv[1];
				}
			}
		}
		
		if(token!=null&&secret!=null){
			AppContext.getSettings().put("twitter.oauth_token", token, true );
			AppContext.getSettings().put("twitter.oauth_token_secret", secret, true );
			AppContext.getSettings().put("twitter.configured", "true", true );
			AppContext.getSettings().put("twitter.enabled", "true", true );//Turn on twitter
		}else{
			throw new TaskException( "Invalid Twitter tokens "+body);
		}
	}
}

/*
 * Sends one form-encoded POST to the service endpoint selected by WebAction, working off the UI
 * thread. request() reads the body, takes the text of the XML root element and decrypts it with
 * AesCrypto. It sets failed on HTTP, parse or transport errors, or when the decrypted text starts
 * with "!". On success it clears the session's dirty flag; onPostExecute then passes the action,
 * the string and failed to UserSession.onServerResponse on the UI thread.
 */
package com.vellelor.app.main;

import android.os.AsyncTask;

import com.vellelor.util.AesCrypto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class WebServiceTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Task initializer.
	 */
	
	public WebServiceTask(WebAction action, List<NameValuePair> parameters, UserSession resultHandler) {
		this.action = action;
		this.parameters = parameters;
		this.resultHandler = resultHandler;
	}
	
	/**
	 * A system property can override the built-in service address.
	 */
	private String serviceUrl = System.getProperty("vellelor.service.url", "http://203.0.113.10//AppService/Service.asmx"); // .NET	
	private AesCrypto crypto = new AesCrypto("CRYPTO_KEY");
	private WebAction action;
	private List<NameValuePair> parameters;
	private UserSession resultHandler;
	/**
	 * Set in the background phase and read in onPostExecute, which carries the outcome between the
	 * two threads.
	 */
	private Boolean failed = false;
	
	private String request(){
		String returnValue = "";
		failed = false;
		String callName = "";		// Actual server call
		
		// Figure out what type of server response to expect 
		switch (action) {
			// The call name becomes a path segment; for example, WebSettings posts to the base URL
			// plus "/UpdateSettings".
			case WebLogin:
				callName = "Login";
				break;
			case WebLocate:
				callName = "Locate";
				break;
			case WebUpdate:
				callName = "Update";
				break;
			case WebSettings:
				callName = "UpdateSettings";
				break;
			case WebReset:
				callName = "ResetUser";
				break;
			case WebAll:
				callName = "RetrieveAllUserData";
				break;
		}
		
		InputStream is = null;
		
		try{
			// Get Web service response
			HttpParams httpParameters = new BasicHttpParams();
			// The connection waits 20 seconds to connect and 60 seconds for data before failing
			// with an IOException.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(serviceUrl + "/" + callName);
			try {
				httppost.setEntity(new UrlEncodedFormEntity(parameters));
				HttpResponse response = httpclient.execute(httppost);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				// Only HTTP 200 is read. Any other status yields a message with the code and
				// reason phrase.
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						is = entity.getContent();
					}
					// The body is rebuilt line by line, with each line ending in "\n", before XML
					// parsing.
					BufferedReader br = new BufferedReader(new InputStreamReader(is), 8000);
				    StringBuffer result = new StringBuffer("");
				    String line;				
				    line = br.readLine();
				    while (line != null) {
				    	result.append(line + "\n");
				    	line = br.readLine();
				    }
				    is.close();
					returnValue = result.toString();
					// Remove XML wrapper from response
					if (returnValue.length() > 0){
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						factory.setExpandEntityReferences(false);
						DocumentBuilder builder;
						try {
							builder = factory.newDocumentBuilder();
							InputSource inputSource = new InputSource();
							inputSource.setCharacterStream(new StringReader(returnValue));								
							// The payload is the root element's text; for example,
							// <string>abc</string> gives "abc".
							returnValue = builder.parse(inputSource).getDocumentElement().getTextContent().trim();
						} catch (ParserConfigurationException e) {
							failed = true;
							returnValue = "Parser Error: " + e.toString();
						} catch (SAXException e) {
							failed = true;
							returnValue = "SAX Error: " + e.toString();
						} catch (IOException e) {
							failed = true;
							returnValue = "IO Error: " + e.toString();
						}
						// Decrypt service response
						if (!failed && returnValue.length() > 0){
							returnValue = crypto.decrypt(returnValue);
							if (returnValue.length() > 0){
								// A leading "!" in the decrypted text marks an error reported by
								// the server. The text is still returned so the handler can show
								// it.
								failed = returnValue.substring(0, 1).equals("!");
							}
						}
					}
				} 
				else {
					failed = true;
					returnValue = "Post failed, HTTP response code " + statusCode + " - " + statusLine.getReasonPhrase();
				}
			} catch (ClientProtocolException e) {
				failed = true;
				returnValue = "INet Error: " + e.toString();				
			} catch (IOException e) {
				failed = true;
				returnValue = "IO Error: " + e.toString();				
			}
			finally {
			    try {if (is != null) is.close();} catch (IOException e) {}
			}		
			// Any failure jumps to the catch below, which prints the message as a stack trace.
			// returnValue still holds that message for the caller.
			if (failed) { throw new InterruptedException(returnValue);}
		} catch (InterruptedException e) {
			// Report the failed call
			new IOException(returnValue).printStackTrace();
		}
		
		// If no errors, clear the dirty flag
		if (!failed) {resultHandler.clearDirty();}
		// Returns either the decrypted payload or an error message; failed tells the two apart.
		return returnValue;
	}
	
	/**
	 * Run background task.
	 *  @param params	Array of parameter objects sent to the task.
	 */
	
	@Override
	protected final Object doInBackground(final Object... params){
		// The params are ignored, because all inputs come from the constructor.
		return request();
	}

	/**
	 * Post background task.
	 *  @param result	Result object of the background task.
	 */

	@Override
	protected final void onPostExecute(final Object result){
		String stringResult = (String) result;
		// The string is always passed to the handler, even on failure, together with the failed
		// flag.
		resultHandler.onServerResponse(action, stringResult, failed);
	}}

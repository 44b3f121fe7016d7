/*
 * Sends one error report in the background as a UTF-8 form POST with date, build_no, error and
 * hash fields, then discards the response body and returns null.
 */
package kr.co.lorsatra.powerpen.ui;

import android.os.AsyncTask;
import android.os.StrictMode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

//리포트 전송
class ErrorReportAsyncTask extends AsyncTask<String, Integer, Long> 
{
	protected Long doInBackground(String... arr_params)
	{
		// Arguments are positional: URL, date, build number, error text and hash. Passing fewer
		// than five throws ArrayIndexOutOfBoundsException.
		String url = arr_params[0];
		String date = arr_params[1];
		String build_no = arr_params[2];
		String error = arr_params[3];
		String hash = arr_params[4];
		HttpClient client = null;
		
	    try
	    {
	    	// setThreadPolicy changes the policy of the current thread only, which here is the
	    	// task's worker thread.
	    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        	StrictMode.setThreadPolicy(policy);
        
        	client = new DefaultHttpClient();
	        HttpPost post = new HttpPost(url);

	        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        	params.add(new BasicNameValuePair("date", date));
            params.add(new BasicNameValuePair("build_no", build_no));
            params.add(new BasicNameValuePair("error", error.replaceAll("\n", "\r\n")));
            params.add(new BasicNameValuePair("hash", hash));
            
            UrlEncodedFormEntity ent = null;
            try 
            {
				ent = new UrlEncodedFormEntity(params,"UTF-8");
			}
            catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
            post.setEntity(ent);
        
	        // 실제 오류 전송        
	        HttpResponse responsePOST = client.execute(post);  
	        HttpEntity resEntity = responsePOST.getEntity();
	        // Consuming the entity releases the connection before the connection manager is shut
	        // down.
	        if(resEntity != null)
	        	resEntity.consumeContent();
	    } 
	    catch (MalformedURLException e) {}
	    catch (IOException e) {}
	    finally {
	    	// Runs both on success and after any caught failure. Network errors are swallowed
	    	// without a trace, so the caller gets null either way.
	    	if(client != null)
	    		client.getConnectionManager().shutdown();
	    }
    	
    	return null;
	}
}

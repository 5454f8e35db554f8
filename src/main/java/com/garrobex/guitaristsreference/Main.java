/*
 * Shows a web page in a full-screen WebView, choosing behaviour from string resources that are
 * read as text and parsed as integers. setupViews sets the orientation, then loads either a remote
 * URL with MyWebViewClient or a bundled asset page with MyWebChromeClient. In the asset mode, a
 * page's JavaScript alerts are intercepted: a message ending in ".mp3" plays the raw resource of
 * that name, and any other message is shown in a dialog. A configuration change runs setupViews
 * again.
 */
package com.garrobex.guitaristsreference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;


public class Main extends Activity {
	private WebView browser;
    private TextView readvalue;
    private int view_mode;
    private int load_local_html;
    private String webSiteURL;
    private ProgressBar mProgress;
    WebSettings  web;
    /**
     * Holds the activity as a Context so the inner clients can build dialogs and MediaPlayers with
     * it.
     */
    final Context myApp = this;
 
    public void onCreate(Bundle savedInstanceState) 
    {
       super.onCreate(savedInstanceState);
       setupViews();
    }
    private void setupViews()
    {      
      // requestWindowFeature must be called before setContentView, so both window calls come
      // first.
      setFullscreen();
      setNoTitle();
      setContentView(R.layout.main);
      readvalue = new TextView(this);
      readvalue.setText(R.string.view_mode);
      // parseInt throws NumberFormatException unless the resource text is an integer; "1" locks
      // portrait, "2" locks landscape, and any other number leaves the orientation as it is.
      view_mode = Integer.parseInt(readvalue.getText().toString());
      mProgress = findViewById(R.id.progress_bar);
      if (view_mode == 1){
   	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       }
      else if (view_mode == 2){
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
       }
      readvalue.setText(R.string.load_local_html);
      load_local_html = Integer.parseInt(readvalue.getText().toString());
      // Only 0 and 1 are handled, so any other value of load_local_html loads no page.
      if (load_local_html == 0){
    	  readvalue.setText(R.string.webpage_url);
    	  webSiteURL = readvalue.getText().toString();
    	  browser = findViewById(R.id.wv1);
     	  if (browser!= null){
    	    // This local shadows the web field, so the field is set only in the asset branch
    	    // below.
    	    WebSettings web = browser.getSettings();
    	    web.setJavaScriptEnabled(true);
    	    browser.setWebViewClient(new MyWebViewClient());
    	   // Turn off js popups 
    	    web.setJavaScriptEnabled(true);
            web.setJavaScriptCanOpenWindowsAutomatically(false);
            web.setPluginsEnabled(false);
            web.setSupportMultipleWindows(false);
            web.setSupportZoom(false);
    	    browser.setVisibility(1);
    	    browser.loadUrl(webSiteURL);
    	  }
      }
      if (load_local_html == 1){
        readvalue.setText(R.string.local_index_filename);
        webSiteURL = "file:///android_asset/" + readvalue.getText().toString();
        System.out.println(" Value of WebSite URL is " + webSiteURL);
        browser = findViewById(R.id.wv1);
     	web = browser.getSettings();
        web.setJavaScriptEnabled(true);
        browser.setWebChromeClient(new MyWebChromeClient()); 
        browser.loadUrl(webSiteURL);
      }
    }
    	  
/**
 * This id the MyWebChromeClient Class
 *
 */
 final class MyWebChromeClient extends WebChromeClient {
    	 	 
        @Override   
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)   
        {   
        	// Check to see if the string is an MP3 file and if not show the onJsAlert until they click OK button
        	// With no dot, lastIndexOf gives -1 and the whole message is taken; "song.mp3" gives
        	// "mp3".
        	String fileExtn = message.substring(message.lastIndexOf(".") + 1, message.length());
            if(fileExtn.equalsIgnoreCase("mp3")) {
              try
              {
            	// For "song.mp3" this gives "song", which is looked up as "<package>:raw/song";
            	// getIdentifier returns 0 when no such resource exists, MediaPlayer.create then
            	// returns null, and start throws into the outer catch.
            	String FileName = message.substring( 0, message.lastIndexOf("."));
                int resID = getResources().getIdentifier((Main.this.getPackageName()) +":raw/"+FileName, null, null);
                final MediaPlayer mp = MediaPlayer.create(myApp, resID);
                // On successful playback the alert is not confirmed here; it is confirmed only
                // through the completion listener's dialog.
                mp.start();  
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                   @Override
            	   public void onCompletion(MediaPlayer player)
            	   {      	    	    
                       mp.stop();   
                       mp.release();
                       try {
                           // notifyAll is called without holding mp's monitor, so it throws
                           // IllegalMonitorStateException; the catch then shows the "Over" dialog,
                           // whose OK button confirms the alert.
                           mp.notifyAll();
                       }catch(Exception ex){
                            new AlertDialog.Builder(myApp)   
                            .setMessage("Over")   
                            .setPositiveButton(android.R.string.ok,   
                                   new AlertDialog.OnClickListener()   
                                   {  
                                      public void onClick(DialogInterface dialog, int which)   
                                      {   
                                         result.confirm();   
                                      }  
                                   })  
                                   .setCancelable(false)  
                                   .create()  
                                   .show();  
                        } 
            	     }
          	  });
          	} catch (Exception ex)
        	{
            	// Lookup or playback failures end up here: printed, and the alert confirmed so the
            	// page's script goes on.
            	System.out.println("EXCEPTION CAUGHT " + ex);    
            	result.confirm();
        	  
        	  }  
           }
           else  {    
            	 // The dialog cannot be cancelled, so the only way to close it is OK, which
            	 // confirms the alert and lets the page's script continue.
            	 new AlertDialog.Builder(myApp)   
                .setMessage(message)   
                .setPositiveButton(android.R.string.ok,   
                       new AlertDialog.OnClickListener()   
                       {  
                          public void onClick(DialogInterface dialog, int which)   
                          {   
                             result.confirm();   
                          }  
                       })  
                       .setCancelable(false)  
                       .create()  
                       .show();  
            }
              // Returning true means the app, not the WebView, answers the alert, so result must
              // be confirmed in a dialog callback or, after a failure, in the catch above.
              return true;
            } 
    	  }  
      
/**
 * This is the MyWebViewClient Class
 * 
 *
 */
       final class MyWebViewClient extends WebViewClient {

    	           
           @Override
           public boolean shouldOverrideUrlLoading(WebView view, String url) {
              // Every link is loaded back into the same WebView, and returning true stops the
              // system from handling the URL itself.
              view.loadUrl(url);
              return true;
           }
           
        public void onPageFinished(WebView view,  String url) {
        	// postInvalidate only asks for the progress bar to be redrawn; it does not change the
        	// bar's progress or visibility.
        	mProgress.postInvalidate();
         }

   }
    
@Override
       public void onConfigurationChanged(Configuration newConfig) {
           super.onConfigurationChanged(newConfig);
           try {
               // Any exception thrown while rebuilding the views is printed instead of being
               // passed on, so the activity keeps running with whatever setup had already
               // completed.
               setupViews();
           } catch (Exception ex) {  
        	  System.out.println(" Exception Caught " + ex.getMessage());
           }
       }
     
/*
 * Removes the title bar Hides the status bar.
 */

    public void setFullscreen() {
    	 requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN hides the status bar, and the feature request above removes the title
        // bar, so setNoTitle's request repeats this one.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
    /*
     * Removes the title bar
     */
    public void setNoTitle() {  	  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }       
}

/*
 * Shows an agreement text loaded from assets and waits for the user to accept or leave. Accepting
 * stores the agreement flag and the current time through setup, then opens the "magnifying.logo"
 * activity for a result. When any result comes back for that request, this screen returns result
 * code 4 to its caller and closes. Links in the HTML text are swapped for spans that open the Web
 * activity with the link added to the end of the app_url string. The back key is swallowed, so the
 * screen is left only through its buttons.
 */
package com.example.magnifying;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class Agree extends Activity {
	/**
	 * Stands in for a plain URLSpan, so a tap opens the link in the Web activity of this app.
	 */
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		public void onClick(View widget) { //点击内容事件
			// The stored href is treated as a suffix of the app_url resource, so an href of
			// "a.html" becomes app_url followed by "a.html".
			String url=getString(R.string.app_url)+mUrl;
		     Intent intent = new Intent(); 
		     intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	 intent.putExtra("url", url); 
        	 intent.putExtra("headtitle", "");
        	 intent.setClass(Agree.this,Web.class);
        	 Agree.this.startActivity(intent); 
		}
	}

	/**
	 * Request code for the logo screen; _agreeback is the result code handed back to this screen's
	 * own caller.
	 */
	final int logo_result=1;
	final int _agreeback=4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agree);

		Button btnagree=(Button)findViewById(R.id.button1);
		btnagree.setOnClickListener(new  Button.OnClickListener() {               			
            @Override
			public void onClick(View view)
    		{   
    			
    			// The agreement flag is saved before the logo screen opens, so it is stored even
    			// if that screen never returns.
    			setup.savesetupinfo("1", setup.agree);
    			setup.savesetupinfo(String.valueOf(System.currentTimeMillis()), setup.lastruntime);
    			
    			//显示软件LOGO
  		    	Intent intent = new Intent("magnifying.logo");
  		    	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    			Agree.this.startActivityForResult(intent,logo_result);
    		}   
          }); 
		Button btnout=(Button)findViewById(R.id.button2);
		btnout.setOnClickListener(new  Button.OnClickListener() {               			
            @Override
			public void onClick(View view)
    		{  
            	Agree.this.exitme();
    		}   
          }); 	
		String agree=readAssetsTxt(Agree.this,"Agree.txt");

		TextView textview1=(TextView)this.findViewById(R.id.textView1);
		
		textview1.setText(Html.fromHtml(agree));
	    // LinkMovementMethod is what makes spans in the text respond to taps.
	    textview1.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
	 
	    CharSequence text = textview1.getText();
		
	    // Only Spannable text has spans to swap; otherwise the links stay as ordinary URLSpans.
	    if (text instanceof Spannable) {
	        int end = text.length();
	        Spannable sp = (Spannable) textview1.getText();
	        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
	        SpannableStringBuilder style = new SpannableStringBuilder(text);
	        // The copy keeps the characters but drops every span, styling included, so only the
	        // rebuilt link spans remain.
	        style.clearSpans(); // should clear old spans
	        for (URLSpan url : urls) {
	            MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
	            // Start and end come from the original text sp because style no longer carries any
	            // spans; each new span covers exactly the range of the URLSpan it replaces.
	            style.setSpan(myURLSpan, sp.getSpanStart(url),
	                    sp.getSpanEnd(url),
	                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        }
	        textview1.setText(style);
	       
	    }        
	}

	//读取Assets 文本
	public static String readAssetsTxt(Context context, String fileName) {
		try {
			// Return an AssetManager instance for your application's package
			InputStream is = context.getAssets().open(fileName);
			// The buffer is sized from available() and filled by a single read call.
			int size = is.available();
			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// Convert the buffer into a string.
			String text = new String(buffer, "UTF-8");
			return text;

		} catch (IOException e) {
			// On a read error an empty string is returned, so the text view just shows nothing.
			return "";
		}

	}
	public boolean onKeyDown(int iKeyCode,KeyEvent event)
	{
		switch(iKeyCode) {
		   // Back is consumed with no action, so the user has to choose agree or exit.
		   case KeyEvent.KEYCODE_BACK:
			   return true; 
		   default:
			   return super.onKeyDown(iKeyCode, event);    
		}
	}

	
	private void exitme()
	{
		finish();
		// Called right after finish so the transition arguments apply to this screen closing.
		overridePendingTransition(-1,-1);
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent arg)
	{
		super.onActivityResult(requestCode, resultCode, arg);
		// Any result for the logo request, whatever its code, ends this screen with result 4.
		if (requestCode==logo_result)
		{
			setResult(_agreeback,new Intent());
	        exitme();
			
		}
		
			
	}	
}

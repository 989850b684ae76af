/*
 * Shows one help page from the app's assets in a WebView and keeps the window title in step with
 * the page on screen. The index extra picks the page file help<index>.html and the title extra is
 * appended to the help title. An inner WebViewClient checks each loaded resource and, when its URL
 * names a help page, resets the title to the matching help_menu_items entry, so following links
 * between help pages updates the title too.
 */
package net.ixtalio.chilicasinoblackjack;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpViewActivity extends Activity {

	public final static String INFO_TITLE = "infotitle";
	public final static String INFO_INDEX = "infoindex";

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		String lInfoTitle = "";
		int lIndicatedIndex = 0;
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			lInfoTitle = extras.getString(INFO_TITLE);
			lIndicatedIndex = extras.getInt(INFO_INDEX,0);
		} 
		
		setContentView(R.layout.help_webview);
		setTitle(getResources().getString(R.string.help_title) + " - " + lInfoTitle);
		WebView lWebView = (WebView) findViewById(R.id.info_text);
		lWebView.loadUrl("file:///android_asset/help"+lIndicatedIndex+".html");
		
		lWebView.setWebViewClient(new InsideWebViewClient(this));
	}

	private class InsideWebViewClient extends WebViewClient
	{
		private Activity mParent;
		
		public InsideWebViewClient(Activity parent)
		{
			mParent = parent;
		}
		
		//This event callback is going to update the title of the activity to
		//that of the current page that we are viewing in the web page view.
		@Override
		public void onLoadResource(WebView view, String url) 
		{
			Log.d(getClass().getName(),"onLoadresource:" + url);
			if(url.contains(".html"))
			{
				// getResources here is the enclosing activity's, since this inner class is not
				// static.
				String[] helpTitles = getResources().getStringArray(R.array.help_menu_items);

				// Stays -1 when no index within the title array matches, which leaves the title
				// unchanged; a URL ending in help3.html sets index 3 when the array has at least
				// four titles.
				int helpIndex = -1;
				
				for(int i = 0; i< helpTitles.length; i++)
				{
					if(url.contains("help"+i+".html"))
					{
						helpIndex = i;
						break;
					}
				}
				
				if(helpIndex >= 0)
				{
					mParent.setTitle(getResources().getString(R.string.help_title) + " - " + helpTitles[helpIndex]);
				}
			}
		}
	}
	
}

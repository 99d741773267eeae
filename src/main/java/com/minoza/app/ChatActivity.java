/*
 * Builds a live-chat page from an HTML template asset and shows it in a JavaScript-enabled
 * WebView. The template, English or Spanish by device language, gets the stored user's name and
 * email substituted, is written to a private file, and that file is then loaded by URL.
 */
package com.minoza.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minoza.app.model.ModelUserInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ChatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        String baseFolderPath;
		WebView webview = new WebView(this);
        setContentView(webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient());
        String fileName = "";
        String fileNameParams;
        String currentLocale = Locale.getDefault().getLanguage();

        // Every language other than English falls back to Spanish.
        currentLocale = currentLocale.equals("en")?"en":"es";

    	if (currentLocale.equals("en"))
    		fileName = "live_chat_en.html";
    	else
    		fileName = "live_chat_es.html";

    	if (currentLocale.equals("en"))
        	fileNameParams = "live_chat_en_params.html";
    	else
    		fileNameParams = "live_chat_es_params.html";    		
    	
		AppPreferences prefs = new AppPreferences(this);
		ModelUserInfo user = prefs.getUserInfo();
		String name, email, contactString;
		if(user == null) {
			name = email = "";
		} else {
			name = user.getFirstName();
			email = user.getEmail();
		}

		// The contact parameters carry name and email, both empty when no user info is stored.
		contactString = String.format("&params=[{\"v\":\"%s\",\"t\":\"NAME\",\"n\":\"name\"},{\"v\":\"%s\",\"t\":\"EMAIL\",\"n\":\"email\"}]", name, email);

		try {
			InputStream is = getAssets().open(fileNameParams);
			
			// The asset is read in one call into a buffer sized by available().
			int size = is.available();

			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			// Convert the buffer into a string.
			String htmlStr = new String(buffer);
			// The template must contain the literal "<<params>>" marker for the contact data to be
			// inserted.
			htmlStr = htmlStr.replace("<<params>>", contactString);
			
			webview.loadData(htmlStr, "text/html", null);
			FileOutputStream fileOutputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
			fileOutputStream.write(htmlStr.getBytes());
			fileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		baseFolderPath = getFilesDir().getAbsolutePath();
		String fullname = baseFolderPath + '/' + fileName;
		// The file path matches the one written by openFileOutput, so this URL load is the last
		// page the WebView is asked to show.
		webview.loadUrl("file://" + fullname);
	}	
}

/*
 * Shows the About screen: the app version, the distribution string and the device model. It also
 * offers a link to the terms page and a feedback button that builds a prefilled email. The private
 * getVersion helper builds the version text shown on screen and also the version text placed in
 * the feedback email body. The action bar's home button navigates up to the parent activity.
 */
package com.milelix.onetoolbox;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.milelix.shared.BaseActivity;

public class AboutActivity extends BaseActivity {
	public static final String TAG = "AboutActivity";

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		
		getActionBar().setTitle("About");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// setHomeAsUpIndicator only exists from API 18 (JELLY_BEAN_MR2), so older devices keep the
		// default up arrow; the @TargetApi annotation on onCreate silences the lint warning for
		// this guarded call.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
		    getActionBar().setHomeAsUpIndicator(R.drawable.ic_ab_back_holo_light_am);			    
		}
		
		findViewById(R.id.terms).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// ACTION_VIEW with an http URI lets whatever browser the user has open the terms
				// page.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/apps/toolbox/terms")));
			}
			
		});		
	
		StringBuilder versionName = new StringBuilder(getVersion());
		
		((TextView)findViewById(R.id.version)).setText(versionName);
        ((TextView)findViewById(R.id.distribution)).setText(getString(R.string.distribution));
        ((TextView)findViewById(R.id.device)).setText(android.os.Build.MODEL);

		// Feedback button
		findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    String[] recipient = {"feedback@vendor.example"};
                    
                    // The version is read again on each click rather than captured from onCreate,
                    // so the email always carries the current value.
                    StringBuilder versionName = new StringBuilder(getVersion());

                    StringBuilder subjectLine = new StringBuilder();
                    subjectLine.append("We thank you for your feedback, please share your comments below.\n\n");
                    subjectLine.append("Version: "); subjectLine.append(versionName); subjectLine.append("\n");
                    subjectLine.append("Platform: Android"); subjectLine.append("\n");
                    subjectLine.append("Device: "); subjectLine.append(android.os.Build.DEVICE); subjectLine.append("\n");
                    subjectLine.append("OS: v"); subjectLine.append(android.os.Build.VERSION.RELEASE); subjectLine.append("\n");
                    subjectLine.append("Comments\n");

                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Feedback");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipient);
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, subjectLine.toString());
                    // The message/rfc822 type narrows the chooser to apps that handle email.
                    emailIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(emailIntent, "Send Feedback"));
                }
                catch(Exception e){
                    // Failures, for example no app able to take the intent, are only logged and
                    // the user sees nothing.
                    Log.e(TAG, "Unable to send report: " + e.getMessage());
                }
			}	
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				// Returns to the parent activity declared in the manifest, reusing it if it is
				// already in the task.
				NavUtils.navigateUpFromSameTask(this);
				retValue = true;
				break;
						
			default:
				retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}
	
	/**
	 * Returns "Version " plus versionName plus "." plus the git revision resource; for versionName
	 * "1.2" and revision "abc" that is "Version 1.2.abc". If the package lookup fails, the
	 * placeholder "Version X" is kept.
	 */
	private String getVersion() {
		String retValue = "Version X";
		try {			
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			retValue = "Version " + pinfo.versionName;
			String gitVersion = getResources().getString(R.string.git_revision_code);
			retValue = retValue + "." + gitVersion;			
		} 
		catch (PackageManager.NameNotFoundException e) { }
		
		return retValue;
		
	}
}

/*
 * Shows the project screen with a navigation drawer, and makes Back close the drawer first when it
 * is open.
 */
package com.torrezo.universal_consultant;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class project_activity extends AppCompatActivity {
	private DrawerLayout drawer;
	office ofice;
	lang lng = new lang();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_activity);
		// onBackPressed relies on this field.
		drawer = findViewById(R.id.drawer_layout);
	}
	
	@Override
	public void onBackPressed() {
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}
}

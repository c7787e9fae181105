/*
 * An Activity that passes its creation and destruction to an App2Activity; the close report is
 * queued before super.onDestroy runs.
 */
package com.baidu.mobads.remote;

import android.app.Activity;
import android.os.Bundle;

// the landing page's Activity: started with the extra "paramsJson"
public class ProxyActivity extends Activity {
	App2Activity app2Activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app2Activity = new App2Activity(this);
		app2Activity.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		app2Activity.onDestroy();
		super.onDestroy();
	}
}

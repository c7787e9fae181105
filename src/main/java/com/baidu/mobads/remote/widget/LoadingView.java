package com.baidu.mobads.remote.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;

// shown over a page while it loads: the progress, gone once the page is loaded
public class LoadingView extends TextView implements Handler.Callback {
	public final Handler handler = new Handler(Looper.getMainLooper(), this);

	public LoadingView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
		setTextColor(Color.DKGRAY);
		setVisibility(GONE);
	}

	@Override
	public boolean handleMessage(Message msg) {
		setText(msg.arg1 + "%");
		if (msg.arg1 >= 100) {
			setVisibility(GONE);
		}
		return true;
	}
}

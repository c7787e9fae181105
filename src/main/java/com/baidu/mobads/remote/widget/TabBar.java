/*
 * A horizontal bar with one entry per tab, where each entry holds a title and a close label, and
 * the bar tracks which id is current. Taps go to the handler given at construction, and closing an
 * entry also chooses the tab to show next.
 */
package com.baidu.mobads.remote.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

// one entry per tab: a tap shows it (what 0, arg1 id), "X" closes it
// (what 1, arg1 id, arg2 the tab to show or 0 when none is left)
public class TabBar extends LinearLayout implements View.OnClickListener {
	final Handler handler;
	/**
	 * Id of the highlighted entry, or 0 when none is selected.
	 */
	int current;

	public TabBar(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	public int size() {
		return getChildCount();
	}

	/**
	 * id must match the id the caller uses for the tab, because messages carry it back; the new
	 * entry becomes current.
	 */
	public void addTab(int id, String url) {
		LinearLayout entry = new LinearLayout(getContext());
		entry.setId(id);
		TextView title = new TextView(getContext());
		title.setSingleLine();
		title.setText(url);
		title.setTextColor(Color.BLACK);
		title.setOnClickListener(this);
		TextView close = new TextView(getContext());
		close.setText(" X ");
		close.setTextColor(Color.RED);
		close.setOnClickListener(this);
		entry.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		entry.addView(close);
		addView(entry, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		select(id);
	}

	public void setTitle(int id, String title) {
		// An unknown id is ignored.
		ViewGroup entry = findViewById(id);
		if (entry != null) {
			((TextView) entry.getChildAt(0)).setText(title);
		}
	}

	void select(int id) {
		current = id;
		for (int i = 0; i < getChildCount(); i++) {
			View entry = getChildAt(i);
			// The current entry is white and the others are light grey.
			entry.setBackgroundColor(entry.getId() == id ? Color.WHITE : Color.LTGRAY);
		}
	}

	@Override
	public void onClick(View view) {
		ViewGroup entry = (ViewGroup) view.getParent();
		int id = entry.getId();
		// Child 0 is the title, and any other child is the close label.
		if (view == entry.getChildAt(0)) {
			select(id);
			handler.obtainMessage(0, id, 0).sendToTarget();
			return;
		}
		int index = indexOfChild(entry);
		removeView(entry);
		int to = 0;
		// Closing a background tab keeps the current one; closing the current tab moves to its
		// left neighbour, or to the new first entry when the closed tab was first, so closing A
		// from [A,B,C] selects B.
		if (id != current) {
			to = current;
		} else if (getChildCount() > 0) {
			to = getChildAt(Math.max(0, index - 1)).getId();
		}
		// With no entries left, select(0) clears the highlight and arg2 0 tells the handler that
		// none remain.
		select(to);
		handler.obtainMessage(1, id, to).sendToTarget();
	}
}

/*
 * Runnable that does nothing, given to handleUrl as its second task.
 */
package com.baidu.mobads.remote;

class EmptyTask implements Runnable {
	final App2WebViewClient parent;

	EmptyTask(App2WebViewClient parent) {
		this.parent = parent;
	}

	@Override
	public void run() {

	}
}

package com.alsadex.modules.basic;

import com.alsadex.common.tasks.BaseAsyncTask;

/**
 * Loads a fragment's content in the background (GEBasicFragment.refreshDataModel). The result is
 * handed to onLoadResult at once, or kept until the fragment's transition animation has ended.
 */
class LoadTask extends BaseAsyncTask<Void, Void, Object> {

	private final GEBasicFragment fragment;

	LoadTask(GEBasicFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		fragment.onPreLoad();
	}

	@Override
	protected Object doInBackground(Void... params) {
		return fragment.refreshDataModel();
	}

	@Override
	protected void onPostExecute(Object result) {
		if (fragment.getActivity() == null) {
			return;
		}
		if (fragment.isAnimationFinished()) {
			fragment.onLoadResult(result);
		} else {
			// GEBasicFragment.onAnimationEnd delivers it
			fragment.pendingResult = result;
			fragment.deferredLoad = true;
		}
	}
}

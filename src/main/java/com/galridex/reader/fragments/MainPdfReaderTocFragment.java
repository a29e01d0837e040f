/*
 * Builds a table-of-contents tree for a MainPdfReaderActivity host and shows it in a TreeViewList,
 * routing page requests and selections back to the host through the TreeListener callbacks.
 * onActivityCreated makes a fresh page store, tree builder and label map. While the static
 * maxDepth is 1, it starts a task that reads the host's TOC JSON and walks it recursively on a
 * worker thread, assigning ids from nodeCounter. The task then builds the adapter on the UI thread
 * from the store, depth and labels. onDestroyView drops all of this and resets maxDepth.
 */
package com.galridex.reader.fragments;

import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import adapters.TocTreeAdapter;
import adapters.TocTreeAdapter.TreeListener;
import com.galridex.reader.R;

import com.galridex.reader.activity.MainPdfReaderActivity;
import com.galridex.reader.customviews.treeviews.TreeViewList;

import java.util.HashMap;
import java.util.Map;

import treeview.InMemoryPageStore;
import treeview.PageStore;
import treeview.TreeBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment shows the book's table of contents in a TreeViewList with
 * its adapter.
 */

public class MainPdfReaderTocFragment extends Fragment implements TreeListener {

	private TreeViewList treeView;
	private TocTreeAdapter treeAdapter;
	private MainPdfReaderActivity hostActivity;
	private TreeListener treeListener;
	// Deepest tree level seen while parsing; 1 means the TOC is not loaded yet.
	private static int maxDepth = 1;

	/**
	 * Pre-incremented before use, so the first node gets id 2. It is not reset in
	 * onActivityCreated, so a reload continues from the last id.
	 */
	long nodeCounter = 1L;
	private PageStore pageStore = null;
	private TreeBuilder treeBuilder = null;
	// Node id -> "id#label" of the TOC entry.
	Map<Long, String> labelMap = new HashMap<Long, String>();
	public ProgressBar progressBar;
	public static ProgressDialog progressDialog;

	private TocLoadTask loadTask;

	@Override
	public void onPageRequested(String pageId) {
		hostActivity.onTocPageRequested();

	}

	@Override
	public void onPageSelected(String pageId) {
		hostActivity.onTocPageSelected(pageId);

	}

	/**
	 * levelCounter is the parent's level, so children sit one deeper: top-level entries pass 1,
	 * their children reach 2 and grandchildren 3, leaving maxDepth at 3.
	 */
	public void addBranchNodes(JSONObject parentNode, long parentNodeId,
			int levelCounter) {
		try {
			levelCounter++;
			if (levelCounter > maxDepth)
				maxDepth = levelCounter;
			// getString also returns an inline array as text, so "branch" may be a JSON array or a
			// string holding one.
			JSONArray children = new JSONArray(parentNode.getString("branch"));
			for (int i = 0; i < children.length(); i++) {
				JSONObject childObj = children.getJSONObject(i);
				long childId = ++nodeCounter;
				treeBuilder.addChild(parentNodeId, childId);
				labelMap.put(childId, childObj.getString("id") + "#"
						+ childObj.getString("label"));
				if (!childObj.isNull("branch"))
					addBranchNodes(childObj, childId, levelCounter);
			}
		} catch (NumberFormatException e) {
			// A JSONException in one child stops its remaining siblings, but it is caught here, so
			// earlier nodes and the caller's loop carry on.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void parseToc(String toc) {
		try {
			JSONArray jsonArray = new JSONArray(toc);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				long nodeId = ++nodeCounter;
				// Top-level entries are added as roots. A TOC with no "branch" values never calls
				// addBranchNodes and leaves maxDepth at 1.
				treeBuilder.addNode(nodeId, 0);
				// For example, id "c3" and label "Intro" are stored as "c3#Intro".
				labelMap.put(nodeId,
						object.getString("id") + "#" + object.getString("label"));
				if (!object.isNull("branch"))
					addBranchNodes(object, nodeId, 1);
				// Called only after the entry's whole subtree has been added, so it acts on the
				// complete branch.
				pageStore.collapseChildren(nodeId);
			}
		} catch (Exception e) {
			// Any exception abandons the remaining top-level entries while keeping those already
			// added.
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		treeListener = this;
		pageStore = new InMemoryPageStore();
		treeBuilder = new TreeBuilder(pageStore);
		labelMap = new HashMap<Long, String>();
		Activity activity = getActivity();
		// Looked up through the activity rather than this fragment's view, so mainTreeView must be
		// reachable from the activity's hierarchy.
		treeView = (TreeViewList) activity
				.findViewById(IdRes.mainTreeView);
		treeView.setDivider(null);
		// maxDepth is static and reset only in onDestroyView; the load starts only while it holds
		// the unloaded value 1.
		if (MainPdfReaderTocFragment.maxDepth == 1) {
			loadTask = new TocLoadTask();
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity().getIntent().getStringExtra("BOOK_ID_EXIST"));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a MainPdfReaderActivity, which every callback and the
		// load task rely on.
		hostActivity = (MainPdfReaderActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				LayoutRes.ff_toc_fragment, container, false);
		progressBar = (ProgressBar) view
                .findViewById(IdRes.bs_booktoc_progress_bar);
		return view;
	}

	@Override
	public void onDestroyView() {
		progressDialog = null;
		pageStore = null;
		treeBuilder = null;
		treeView = null;
		treeAdapter = null;
		labelMap = null;
		// Resetting the shared depth lets the next created view start a load.
		MainPdfReaderTocFragment.maxDepth = 1;
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		super.onDestroyView();
	}

	/**
	 * The tree is built entirely in doInBackground, so pageStore, treeBuilder and labelMap are
	 * changed on a worker thread before the UI thread reads them in onPostExecute.
	 */
	private class TocLoadTask extends AsyncTask<String, Object, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar
					.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... parms) {
			String toc;
			toc = hostActivity
					.getTocJson();
			// A null or empty TOC yields "false", which leads to the error toast.
			if (toc != null && !toc.isEmpty()) {
				parseToc(toc);
				return "true";
			} else
				return "false";
		}

		protected void onPostExecute(String result) {
			showTocResult(result);
		}

		protected void showTocResult(String result) {
			super.onPostExecute(result);
			progressBar
					.setVisibility(View.GONE);
			// Any result other than "false" builds the adapter, and a failure while doing so shows
			// the same toast.
			if (!result.equals("false")) {
				try {
					treeAdapter = new TocTreeAdapter(hostActivity, pageStore,
							MainPdfReaderTocFragment.maxDepth,
							(HashMap<Long, String>) labelMap);
					treeAdapter.setTreeListener(treeListener);
					treeView.setAdapter(treeAdapter);
					treeView.setCollapsible(true);
					hostActivity
							.onTocLoaded();
				} catch (Exception ex) {
					ex.printStackTrace();
					Toast.makeText(
							hostActivity,
							hostActivity.getResources().getString(
									StringRes.somethingwentwrong),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(
						hostActivity,
						hostActivity.getResources().getString(
								StringRes.somethingwentwrong),
						Toast.LENGTH_LONG).show();
			}
		}
	}

}

/*
 * Loads a book's table of contents in the background, turns it into a tree and shows it in the
 * reader's drawer. TocLoadTask reads either the downloaded copy through the activity or the API
 * response. parseToc and addBranch then number every node from a shared counter, record its
 * id#label text and link it under its parent in the TocIndex over tocStore. On success the task
 * builds a TocAdapter2 from the store, the labels and the deepest level seen, then passes the
 * top-level labels to the activity before beginLoading. Clicks and lock checks from the adapter go
 * back to ReflowReaderActivity through the TocListener methods.
 */
package com.galridex.reader.fragments;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import app.adapters.TocAdapter2;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import api.ApiClient;
import api.ApiResponse;

import com.galridex.reader.activity.ReflowReaderActivity;
import com.galridex.reader.customviews.treeviews.TreeViewList;
import com.galridex.reader.utility.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toc.TocIndex;
import toc.TocStore;
import toc.TocStoreImpl;

public class ReflowReaderTocFragment extends Fragment
        implements TocAdapter2.TocListener
{

	private ReflowReaderActivity readerActivity;
    private TreeViewList treeView;
    public ProgressBar progressBar;
    private final Set expandedIds = new HashSet();
    private TocAdapter2 tocAdapter;
    /**
     * Ids are pre-incremented from 1, so the first top-level node gets 2 and each later node takes
     * the next number in depth-first order; with a root A holding B, A is 2 and B is 3.
     */
    long nodeCounter=1;
    private TocStore tocStore = null;
    private TocIndex tocIndex = null;
    /**
     * Static, so shared by every instance: it holds the deepest level found, with top level as 1,
     * and it also acts as the flag that allows a load; onDestroyView resets it to 1.
     */
    private static int tocDepth=1;
    /**
     * Maps each node id to "id#label" text and is handed to TocAdapter2 as the label source.
     */
    Map labelsById=new HashMap();
	private ArrayList topLevelLabels=new ArrayList();
    private TocAdapter2.TocListener tocAdapterListener;

	private TocLoadTask loadTask;
    
    @Override
	public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	
        this.readerActivity = (ReflowReaderActivity) activity;
	}
    
	@Override
	public View onCreateView( LayoutInflater inflater,  ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.ff_toc_fragment, container, false);

		progressBar=(ProgressBar ) view.findViewById(IdRes.bs_booktoc_progress_bar);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		tocAdapterListener = this;
		
		tocStore = new TocStoreImpl();
		// The store and index must exist before the load task starts, since parseToc writes into
		// them from the background thread.
		tocIndex = new TocIndex((TocStoreImpl) tocStore);
		
		treeView=(TreeViewList) getActivity().findViewById(IdRes.mainTreeView);
		treeView.setDivider(null);
		
		// The table of contents is loaded only once until the view is destroyed
		if(tocDepth==1){
			loadTask=new TocLoadTask();
	    	loadTask.execute(getActivity().getIntent().getExtras().getString("BOOK_ID_EXIST"));
		}
		
	}
	
	@Override
    public void onDestroyView() {
    	// Cancelling keeps onPostExecute from running against the fields cleared below, and
    	// resetting tocDepth lets the next created view load again.
    	if(loadTask != null) {
			loadTask.cancel(true);
		}
        tocStore = null;
		tocIndex = null;
		treeView = null;
		tocAdapter = null;
		labelsById = new HashMap();
		topLevelLabels = new ArrayList();
        tocDepth = 1;
        
        super.onDestroyView();
    }
	
	public void parseToc(String toc)
	{
		
		JSONArray jsonTocArray = null;

		try
		{
			// A downloaded book holds the bare array, while the API wraps it in an object under
			// the "toc" key. Any exception stops parsing at that point and keeps the nodes already
			// added.
			if (ReflowReaderActivity.downloadedBook) {
				
				jsonTocArray=new JSONArray(toc);
				
			} else {
				JSONObject tocJsonObj=new JSONObject(toc);

				jsonTocArray=tocJsonObj.getJSONArray("toc");
			}

			for (int i = 0; i < jsonTocArray.length(); i++)
			{

				JSONObject curNode=jsonTocArray.getJSONObject(i);

				long curIndex= ++nodeCounter;
				tocIndex.addNode(curIndex, 0);			
				topLevelLabels.add(curNode.getString("id")+"#"+curNode.getString("label"));
				labelsById.put(nodeCounter, curNode.getString("id")+"#"+curNode.getString("label"));		
				
				if(!curNode.isNull("branch"))
				{	
					addBranch(curNode, nodeCounter, 1);
				}

				// Runs only after addBranch has added the whole subtree, so the collapse covers
				// all of this node's descendants.
				tocStore.collapseChildren(curIndex);
			}
		}
		catch (Exception e)
        {
        	e.printStackTrace();
        }
	}
	

    public void addBranch(JSONObject parentNode,long parentIndex,int depth)
	{
    	// Depth 1 means children of a top-level node, so any branch raises tocDepth to at least 2;
    	// a three-level TOC ends at 3.
    	if (depth+1 > tocDepth){
    		tocDepth = depth+1;
    	}
		JSONArray jsonTocBranch;
		try {
			// The branch is read as a string and parsed again, so it may be held either as a
			// nested array or as array text.
			jsonTocBranch = new JSONArray(parentNode.getString("branch"));
		
		
		for (int j = 0; j<jsonTocBranch.length();j++)
		{
			JSONObject subNode=jsonTocBranch.getJSONObject(j);
			
			nodeCounter++;
			tocIndex.addChild(parentIndex, nodeCounter);			
			labelsById.put(nodeCounter, subNode.getString("id")+"#"+subNode.getString("label"));


			if(!subNode.isNull("branch"))
			{

				addBranch(subNode,nodeCounter,depth+1);
			}
		}
		
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
    
    @Override
    public void openPage(String id)
    {
        readerActivity.jumpToParagraph(id);
    }
    
    @Override
    public void expandGroup(String path)
    {
		readerActivity.closeDrawer();
        readerActivity.navigateToSection(path);
    }



    @Override
    public boolean isLocked(String path)
    {
    	return readerActivity.isSampleSection(path);
    }
    
    /**
     * Returns "true" once parseToc has run on non-empty text, "false" on a non-200 status or empty
     * text, and the auth-mismatch body unchanged so onPostExecute can tell it apart.
     */
    private class TocLoadTask extends AsyncTask<String, Integer, String>  {
	    protected String doInBackground(String... slugs) {
			String toc = null;

			if (ReflowReaderActivity.downloadedBook) {
				toc = readerActivity.readDownloadedToc();
			} else {
				// If ApiClient.get throws, this response with AppUtils.DEFAULT_RESPONSE_CODE is
				// what the status check sees.
				ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

				Map<String, String> params = new HashMap<String, String>();
				try{
					apiResponse = ApiClient.get("/books/"+slugs[0]+"/toc", params);
				}catch(IllegalStateException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}
				if(apiResponse.getStatusCode() == 200) {
					toc = apiResponse.getBody();
					if(toc.trim().equals("Auth token do not match"))
					{
						return toc;
					}
				}
				else
					return "false";

			}
			if(toc!=null&&!toc.isEmpty())
			{
				parseToc(toc);
				return "true";
			}else
				return "false";
		}

	    protected void onPostExecute(String result) {
	    	super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);

			// An auth mismatch hands off to AppUtils.handleAuthTokenMismatch and closes the reader
			// instead of showing the tree.
			if(result.equals("Auth token do not match"))
			{
				cancel(true);
				AppUtils.handleAuthTokenMismatch(readerActivity);
				readerActivity.finish();
			}
			else if(result.equals("true"))
			{
			    try{
                    // The adapter reads tocDepth as the parse left it; any exception while wiring
                    // it up shows the generic error toast.
                    tocAdapter=new TocAdapter2(readerActivity, expandedIds, tocStore, tocDepth, (HashMap)labelsById, "reflow");
                    tocAdapter.setListener(tocAdapterListener);
                    treeView.setAdapter(tocAdapter);
                    treeView.setCollapsible(true);

                    readerActivity.setTocEntries( topLevelLabels);
                    readerActivity.beginLoading();
                }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(readerActivity, readerActivity.getResources().getString(StringRes.somethingwentwrong), Toast.LENGTH_LONG).show();
                }

			} else
			{
				Toast.makeText(readerActivity, readerActivity.getResources().getString(StringRes.somethingwentwrong), Toast.LENGTH_LONG).show();
			}
	    }

	    @Override
	    protected void onPreExecute()
	    {
	        super.onPreExecute();

	        progressBar.setVisibility(View.VISIBLE);
	    }
   }
 
}

/*
 * Shows the url passed in the arguments and closes itself when there is none. If the url's path,
 * with any query string removed, ends in .pdf, it is either opened at once or first sent through a
 * permission request with code 80. The result of that request then downloads the file or closes
 * the fragment. A launcher id from the arguments is tracked on every resume.
 */
package app.pellevo;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.FileUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.PermissionCallbacks;
import com.tapcrowd.app.utils.PermissionUtils;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;

import java.util.Iterator;

public class UrlFragment extends BaseFragment implements PermissionCallbacks.Listener {
	private String url;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		if(b!=null){
			url = b.getString("url");
		}
		if(StringUtils.isEmpty(url)) Navigator.close(this);
	}

	private String launcherId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment has no content of its own, so it returns an empty placeholder view.
		View v = new View(getContext());
		launcherId = getArguments().getString("launcherid");
		return v;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Removes each pending entry with this request code, so that requests already answered do
		// not stay queued.
		Iterator<PendingPermission> i = pendingRequests.iterator();
		while (i.hasNext()) {
			if(i.next().getRequestCode() == requestCode) i.remove();
		}
		if(80 == requestCode){
			// Only the first grant result is checked. An empty array, as when the request is
			// cancelled, counts as a denial and closes the fragment.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				FileUtils.downloadFile(getActivity(), url, this);
			}
			else {
				Navigator.close(UrlFragment.this);
			}				
		}				
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();		
		if(launcherId!=null) Tracker.Analytics.track("launcher", getArguments().getString("launcherid", null));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(StringUtils.isEmpty(url)) return;
		
		// strip the query string before checking the file extension
		int test = url.indexOf("?");
		String newUrl = url;
        if(test != -1) newUrl = url.substring(0, test);
        
        // For example, "a/b.pdf?x=1" is reduced to "a/b.pdf" and matches. The full url, query
        // included, is still the one that is opened or downloaded.
        if(!StringUtils.isEmpty(newUrl) && (newUrl.endsWith(".pdf") || newUrl.endsWith(".PDF")) ){
        	if(PermissionUtils.hasPermission(getActivity())){
        		pendingRequests.add(new PendingPermission(80, url));
        		PermissionUtils.requestPermission(getActivity(), 80);
        	} else
				FileUtils.openPdf(getActivity(), url);
        }
	}

	@Override
	public void onPermissionDenied() {
		// A denied permission leaves nothing to show, so the fragment closes.
		Navigator.close(UrlFragment.this);
	}

}

/*
 * Shows a group's children as a list of image cells, inflating its layout once, reusing it on
 * later view creation and passing list taps to the shared click handling.
 */
package app.groups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.utils.ListItem;

import java.util.List;

public class ImageListFragment extends BaseListFragment {
    @Override
    boolean useImageCells() {
        // The base class passes this flag to DatabaseQuery.query when it builds the rows.
        return true;
    }

    @Override
    void showResults(List<Object> items) {
        ListItem.PlaceAdapter adapter = new ListItem.PlaceAdapter(getActivity(), items, R.drawable.placeholder_image, false);
        adapter.setCellLayout(R.layout.cell_image_list);
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.listview, container, false);
        else {
            // The base class skips reloading when this is set, and the kept view must leave its
            // old parent before being returned.
            viewReused = true;
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        onItemClicked(l.getItemAtPosition(position));
    }
}

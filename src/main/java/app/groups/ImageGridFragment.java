/*
 * Shows a group's children as a grid of image cells, inflating its layout once, reusing it on
 * later view creation and passing grid taps to the shared click handling.
 */
package app.groups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.utils.ListItem;

import java.util.List;

public class ImageGridFragment extends BaseListFragment {
    @Override
    boolean useImageCells() {
        // The base class passes this flag to DatabaseQuery.query when it builds the rows.
        return false;
    }

    @Override
    void showResults(List<Object> items) {
        ListItem.PlaceAdapter adapter = new ListItem.PlaceAdapter(getActivity(), items, R.drawable.placeholder_image, false, false);
        adapter.setCellLayout(R.layout.cell_image_list);
        setGridAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.layout_gridview, container, false);
        else {
            // Setting viewReused makes the base class skip the query, and the kept view is
            // detached from its old parent before it is returned.
            viewReused = true;
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }


    @Override
    public void onGridItemClick(GridView g, View v, int position, long id) {
        onItemClicked(g.getItemAtPosition(position));
    }
}

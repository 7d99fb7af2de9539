/*
 * Loads the direct children of one group from the local database, both its subgroups and the
 * catalog entries linked to it, and hands them to a subclass to display. onActivityCreated reads
 * the group id from the "typeid" argument, runs the query on a background scheduler and delivers
 * the rows to showResults on the main thread. The subscription is kept in loader so that
 * destroying the view or the fragment cancels a load that has not finished. Subclasses choose the
 * cell style through useImageCells and forward taps to onItemClicked.
 */
package app.groups;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.tapcrowd.app.BaseFragment2;
import com.tapcrowd.app.utils.DatabaseQuery;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.views.SortMenuHelper;

import java.util.ArrayList;
import java.util.List;

import app.locale.AppConfig;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

abstract class BaseListFragment extends BaseFragment2 {
    /**
     * Subscription of the running query; null until the first load subscribes.
     */
    private Disposable loader;
    protected String typeId;

    private void cancelLoader() {
        if (loader != null && !loader.isDisposed())
            loader.dispose();
    }

    /**
     * A "group" item opens another group screen with its own id as the new "typeid", so each tap
     * walks one level down the tree; any other item opens the detail screen keyed by its id.
     */
    protected void onItemClicked(Object item) {
        if (item instanceof ListItem) {
            ListItem listItem = (ListItem) item;
            if (listItem.getType().equals("group")) {
                Intent i = new Intent();
                i.putExtra("type", "parentid");
                i.putExtra("typeid", listItem.getId());
                i.putExtra("showHomeup", true);
                Navigator.startScreen(getActivity(), i, Navigator.GROUP, listItem.getTitle());
            } else {
                Intent i = new Intent();
                i.putExtra("id", listItem.getId());
                Navigator.startScreen(getActivity(), i, Navigator.DETAIL, AppConfig.getRawString("catalog_title_detail"));
            }
        }
    }

    /**
     * Defined in subclass to determine if list ListView or GridView
     */
    abstract boolean useImageCells();

    abstract void showResults(List<Object> items);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        typeId = getArguments().getString("typeid");
        // A reused root view still holds the earlier results, so the query is skipped; typeId is
        // read first so it is set either way.
        if (viewReused) return;

        // Rows are tagged 'group' or 'catalog', and only catalog rows with a null or empty type
        // that are linked through groupitems are included. Adding 0 to order_value makes the sort
        // numeric, so 10 comes before 9; ties sort by name ignoring case. The escaped id is
        // quoted, so 12 becomes '12'.
        Single.just(String.format("SELECT id, imageurl, order_value, name, tag FROM " +
                "(SELECT id, imageurl, order_value, name, 'group' AS tag FROM groups WHERE parentid == %1$s UNION SELECT catalog.id, imageurl, order_value, name, 'catalog' AS tag FROM catalog INNER JOIN groupitems ON groupitems.itemid == catalog.id WHERE (type IS NULL OR type == '') AND itemtable == 'catalog' AND groupitems.groupid == %1$s) " +
                "ORDER BY order_value +0 DESC, name COLLATE NOCASE", DatabaseUtils.sqlEscapeString(String.valueOf(typeId))))
                .map(new Function<String, ArrayList<Object>>() {
                    @Override
                    public ArrayList<Object> apply(String sql) throws Exception {
                        return DatabaseQuery.query(
                                sql,
                                new DatabaseQuery.Columns("name", null, "imageurl", true),
                                useImageCells(),
                                true);
                    }
                })
                .subscribeOn(Schedulers.ergbrbfbfbbbbfb())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ArrayList<Object>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so cancelLoader can dispose the query if the fragment goes away
                        // first.
                        loader = d;
                    }

                    @Override
                    public void onSuccess(ArrayList<Object> items) {
                        showResults(items);
                    }
                });
    }

    @Override
    public void onCreate(Bundle bundle) {
        setHasOptionsMenu(true);
        super.onCreate(bundle);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ((new SortMenuHelper(this))).inflateMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelLoader();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelLoader();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.INSTANCE.setValue("launcher", getArguments().getString("launcherid", null));
    }
}

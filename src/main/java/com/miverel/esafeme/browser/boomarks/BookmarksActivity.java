/*
 * Shows the stored bookmarks in a list and returns the chosen URL to the calling activity. The
 * model reads the bookmark table, and that list feeds the adapter. A tap sends the URL back with
 * result code BOOKMARKS_REQUEST_CODE and closes the screen. A long press stores the pressed item
 * in mSiteItem and offers two menu entries, matched by their titles. One deletes that bookmark and
 * the other deletes all bookmarks, and both set a result asking the caller to refresh its favorite
 * button.
 */
package com.miverel.esafeme.browser.boomarks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.miverel.esafeme.browser.R;
import com.miverel.esafeme.browser.app.Global;
import com.miverel.esafeme.browser.models.SiteItem;

import java.util.List;

public class BookmarksActivity extends AppCompatActivity {

    public static final String URL_SELECTED = "urlSelected";

    private BookmarksActivityModel mModel;
    private BookmarksAdapter mAdapter;
    private ListView mListView;

    /**
     * Kept so onCreateContextMenu can turn a pressed row position into its SiteItem; the adapter
     * shows the same list, so positions match.
     */
    private List<SiteItem> mSitesList;
    /**
     * Item under the last long press; set when the menu is built and read when an entry is chosen.
     */
    private SiteItem mSiteItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);

        mListView = (ListView) findViewById(R.id.bookmarks_listView);

        Intent intent = getIntent();
        mModel = new BookmarksActivityModel(intent);

        mSitesList = mModel.getList();
        mAdapter = new BookmarksAdapter(this, mSitesList);
        mListView.setAdapter(mAdapter);

        // CLICK
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SiteItem site = mAdapter.getItem(position);
                goToUrl(site);
            }
        });

        // LONG CLICK
        mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                Toast.makeText(getApplicationContext(), "Item = " + mSiteItem.getUrl(), Toast.LENGTH_SHORT).show();
            }
        });

        // Registering makes this activity's onCreateContextMenu build the menu on a long press.
        registerForContextMenu(mListView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Example: a long press on the third row gives info.position 2, which selects the third
        // SiteItem.
        mSiteItem = mSitesList.get(info.position);

        menu.setHeaderTitle(getResources().getString(R.string.list_contextual_menu_title));
        // Both entries get the same group, id and order, so onContextItemSelected can tell them
        // apart only by their titles.
        menu.add(0, view.getId(), 0, getResources().getString(R.string.list_contextual_menu_delete_entry));
        menu.add(0, view.getId(), 0, getResources().getString(R.string.list_contextual_menu_delete_all));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (TextUtils.equals(item.getTitle(), getResources().getString(R.string.list_contextual_menu_delete_entry))) {
            mModel.delete(mSiteItem);
            mAdapter.remove(mSiteItem);
            // Result code 3 asks the caller to update its favorite button; the screen stays open
            // for more actions.
            askForRefresh();
        } else if (TextUtils.equals(item.getTitle(), getResources().getString(R.string.list_contextual_menu_delete_all))) {
            mModel.deleteAll();
            mAdapter.clear();
            askForRefresh();
            // Nothing is left to show, so the screen closes with the refresh result that was just
            // set.
            finish();
        } else {
            // Returning false leaves entries this menu did not add to other handlers.
            return false;
        }
        return true;
    }

    /*
        Renvoie l'url du site en paramètre à l'activity appelante
     */
    private void goToUrl(SiteItem site) {
        Intent intent = new Intent();
        intent.putExtra(BookmarksActivity.URL_SELECTED, site.getUrl());
        // The meaning is carried by the result code rather than RESULT_OK; the caller reads the
        // URL from the URL_SELECTED extra.
        setResult(Global.BOOKMARKS_REQUEST_CODE, intent);

        // Ferme l'activity
        finish();
    }

    /*
        L'activity appelante devra mettre à jour le bouton 'Mettre en Favoris'
     */
    private void askForRefresh() {
        // Met à jour le bouton 'favori'dans la toolbar
        Intent intent = new Intent();
        // The intent is empty because only the code matters; a later tap replaces this result with
        // code 2.
        setResult(Global.UPDATE_FAVORITE_BUTTON_REQUEST_CODE, intent);
    }
}

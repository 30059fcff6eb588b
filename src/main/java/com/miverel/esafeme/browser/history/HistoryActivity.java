/*
 * Shows the browsing history as an expandable list of date groups and returns the URL the user
 * taps to the calling activity. HistoryActivityModel loads the groups from the database, and the
 * adapter built in initListView holds that same group list. A deletion therefore runs twice:
 * through the model against the database, and through the adapter to update the in-memory lists
 * and redraw. Long-press listeners on each row store the pressed group, child and item in fields
 * that onCreateContextMenu and onContextItemSelected read afterwards.
 */
package com.miverel.esafeme.browser.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.miverel.esafeme.browser.R;
import com.miverel.esafeme.browser.main.MainActivity;
import com.miverel.esafeme.browser.models.SiteItem;

/**
 * Activité de l'historique
 */
public class HistoryActivity extends AppCompatActivity {

    private final static String TAG = MainActivity.class.getSimpleName();
    /**
     * Callers read the chosen URL from this extra when the result code is RESULT_FIRST_USER.
     */
    public final static String URL_SELECTED = "urlSelected"; /* Clé de l'extra de résultat */
    private HistoryActivityModel mModel; /* Modele MVP */
    private ExpandableListView mExList;
    private HistoryExpandableAdapter mExAdpt;

    /**
     * Element courant selectionné
     */
    SiteItem mCurrentChildren;

    /**
     * Index du group selectionné
     */
    int mSelectedGroup;

    /**
     * Index de l'enfant du group selectionné
     */
    int mSelectedChildren;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_history);

        /* Recupere l'intent pour passer au model */
        Intent intent = this.getIntent();

        /* Model MVP */
        mModel = new HistoryActivityModel(intent);

        /* Layout */
        setContentView(R.layout.activity_history);

        /* Personnalisation de la GUI */
        initListView();

    }

    /**
     * Creation du contexte des menus
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getResources().getString(R.string.list_contextual_menu_title));

        // A non-null item means a child row was long-pressed, so only entry deletion is offered. A
        // group row clears the field and gets the delete-group and delete-all options instead.
        if (mCurrentChildren != null) {
            menu.add(0, v.getId(), 0, getResources().getString(R.string.list_contextual_menu_delete_entry));
        } else {
            menu.add(0, v.getId(), 0, getResources().getString(R.string.list_contextual_menu_delete_group));
            menu.add(0, v.getId(), 0, getResources().getString(R.string.list_contextual_menu_delete_all));
        }
    }

    /**
     * Recuperation des items de contexte de menu
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        /**
         * Menu suppression entrée
         */
        if (TextUtils.equals(item.getTitle(), getResources().getString(R.string.list_contextual_menu_delete_entry))) {
            // Items are matched by title because all three share the same id. The guard skips
            // deletion when no child is recorded. The model deletes the database row by the item's
            // id, the adapter removes the item by position, and the field is reset for the next
            // menu.
            if (mCurrentChildren != null) {
                mModel.deleteChild(mCurrentChildren);
                mExAdpt.deleteChild(mSelectedGroup, mSelectedChildren);
                mCurrentChildren = null;
            }
        }
        /**
         * Menu suppression groupe
         */
        else if (TextUtils.equals(item.getTitle(), getResources().getString(R.string.list_contextual_menu_delete_group))) {
            // The model deletes each item's row and then empties the group's list. The adapter
            // holds the same list, so its clear finds it already empty and just refreshes the
            // view.
            mModel.deleteGroup(mSelectedGroup);
            mExAdpt.deleteGroup(mSelectedGroup);
        }
        /**
         * Menu suppression historique complet
         */
        else if (TextUtils.equals(item.getTitle(), getResources().getString(R.string.list_contextual_menu_delete_all))) {
            // The model empties the whole history table, then the adapter clears every group's
            // list.
            mModel.deleteAll();
            mExAdpt.deleteAll();
        }

        // Returning true consumes the selection for every item, including titles that matched
        // nothing.
        return true;
    }

    /**
     * Gestion bouton back
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Signals the caller that no URL was chosen.
        Intent resultIntent = new Intent();
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    /**
     * Construction de la vue
     */
    private void initListView() {
        mExList = (ExpandableListView) findViewById(R.id.historyListView);

        /**
         * Position des chevrons sur la gauche
         */
        mExList.setIndicatorBounds(5, 5);
        // This call replaces the bounds set just above, leaving the indicator between 0 and 20
        // pixels from the left edge.
        mExList.setIndicatorBounds(0, 20);

        // The row listeners set in the adapter below record the pressed row in the fields these
        // menu callbacks read.
        registerForContextMenu(mExList);

        /**
         * Creation de la liste depuis la base de données
         */
        mExAdpt = new HistoryExpandableAdapter(mModel.getGroupList(), this) {
            // Binds the group name and listeners, since the base adapter only inflates the layout.
            // Recycled views get fresh listeners on every bind, so they capture the current
            // position.
            @Override
            public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
                                     final ViewGroup parent) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.activity_history_group, parent, false);
                }

                TextView textView = (TextView) convertView.findViewById(R.id.groupName);
                textView.setText(((HistoryGroup) getGroup(groupPosition)).getName());

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isExpanded is the state captured when this view was bound. The true
                        // argument animates the expansion.
                        if (isExpanded) {
                            ((ExpandableListView) parent).collapseGroup(groupPosition);
                        } else {
                            ((ExpandableListView) parent).expandGroup(groupPosition, true);
                        }
                    }
                });

                convertView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        // Clearing the item makes the next menu a group menu for this position.
                        mCurrentChildren = null;
                        mSelectedGroup = groupPosition;
                    }
                });

                return convertView;
            }

            @Override
            public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                final SiteItem children = (SiteItem) getChild(groupPosition, childPosition);

                /* Creation de la liste si nécessaire */
                if (convertView == null) {
                    // Child rows are inflated without a parent, unlike group rows.
                    convertView = getLayoutInflater().inflate(R.layout.activity_history_children, null);
                }

                /* Mise a jour du label */
                final TextView text = (TextView) convertView.findViewById(R.id.itemName);
                text.setText(children.getUrl());

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resetting selection and coloring the label give visible feedback before
                        // the activity finishes.
                        text.setSelected(false);
                        text.setSelected(true);
                        text.setBackgroundColor(getResources().getColor(R.color.miverel_orange));

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(URL_SELECTED, children.getUrl());
                        // In this activity, only this result carries a chosen site; the back
                        // button returns RESULT_CANCELED.
                        setResult(RESULT_FIRST_USER, resultIntent);
                        finish();
                    }
                });

                convertView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                        /*
                         * Memorisation element courant en vu de son eventuelle suppression
                         */
                        mCurrentChildren = children;
                        mSelectedGroup = groupPosition;
                        mSelectedChildren = childPosition;
                    }
                });

                return convertView;
            }

        };

        // The adapter receives the model's own group list, not a copy, so deletions made through
        // either one affect both.
        mExList.setAdapter(mExAdpt);
        // Opens the first group, which the model builds as the "today" group; the model builds
        // three groups, so index 0 exists.
        mExList.expandGroup(0);
    }
}

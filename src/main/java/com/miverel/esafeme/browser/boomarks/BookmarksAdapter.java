package com.miverel.esafeme.browser.boomarks;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miverel.esafeme.browser.R;
import com.miverel.esafeme.browser.models.SiteItem;

import java.util.List;

public class BookmarksAdapter extends ArrayAdapter<SiteItem> {

    public BookmarksAdapter(Context context, List<SiteItem> list) {
        // Resource 0 because getView inflates its own layout. The list is kept by reference, not
        // copied.
        super(context, 0, list);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Vérifie si une réutilisation de 'view' est possible
        if (convertView == null) {
            // attachToRoot is false: the row takes the list's layout params, but the ListView adds
            // it itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_bookmarks_list_item, parent, false);
        }

        // Récupération ViewHolder
        BookmarksViewHolder viewHolder = (BookmarksViewHolder) convertView.getTag();

        // View lookup cache stored in tag
        if (viewHolder == null) {
            // Only freshly inflated rows lack a holder; recycled rows reuse theirs and skip
            // findViewById.
            viewHolder = new BookmarksViewHolder();

            // Lookup view for data population
            viewHolder.url = (TextView) convertView.findViewById(R.id.bookmark_url);

            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        }

        // Récupération de l'objet 'SiteItem' à partir de la liste au moment de la position
        SiteItem site = getItem(position);

        // Associe le widget 'TextView' à sa propriété 'url'
        viewHolder.url.setText(site.getUrl());

        // Return de la vue construite (classique)
        return convertView;
    }

    protected class BookmarksViewHolder {
        public TextView url;
    }
}

package com.miverel.esafeme.browser.history;

import android.content.Intent;

import com.miverel.esafeme.browser.R;
import com.miverel.esafeme.browser.app.MainApp;
import com.miverel.esafeme.browser.models.SiteItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Gestion de l'historique
 */
public class HistoryActivityModel {

    /**
     * Liste des element de la liste intermediaire
     */
    private List<HistoryGroup> mGroupList;

    /**
     * Liste des données
     */
    private HistoryList mChildList;

    /**
     * Constructeur
     */
    public HistoryActivityModel(Intent _intent) {
        /**
         * Creation des listes
         */
        mGroupList = new ArrayList<HistoryGroup>();
        mChildList = new HistoryList();

        /**
         * Population des listes depuis la base sqlite
         */
        buildGroups();
    }

    /**
     * Recupere la liste des Groupe
     */
    public List<HistoryGroup> getGroupList() {
        return mGroupList;
    }

    /**
     * Suppresion de toute la liste
     */
    public void deleteAll() {
        mChildList.delete();
    }

    /**
     * Suppression d'un groupe
     */
    public void deleteGroup(int _groupPosition) {
        for (int i = 0; i < mGroupList.get(_groupPosition).getItemList().size(); i++) {
            SiteItem item = mGroupList.get(_groupPosition).getItemList().get(i);
            deleteChild(item);
        }
        mGroupList.get(_groupPosition).clearList();
    }

    /**
     * Suppresion d'un element
     */
    public void deleteChild(SiteItem _children) {
        mChildList.delete(_children);
    }

    /**
     * Creation d'un group
     */
    private HistoryGroup createGroup(long _id, String _name, String _description) {
        /**
         * Creation du groupe
         */
        HistoryGroup group = new HistoryGroup(_id, _name, _description);

        return group;
    }

    /**
     * Demande construction des groupes
     * <p>
     * Construction des Group et de leurs attributs depuis la liste de BDD
     */
    private void buildGroups() {
        /**
         * Creation des listes group
         */
        HistoryGroup group1 = createGroup(1L, MainApp.context().getResources().getString(R.string.history_group_today), "");
        HistoryGroup group2 = createGroup(2L, MainApp.context().getResources().getString(R.string.history_group_last_week), "");
        HistoryGroup group3 = createGroup(3L, MainApp.context().getResources().getString(R.string.history_group_previous), "");


        ArrayList<SiteItem> todayList = new ArrayList<SiteItem>();
        ArrayList<SiteItem> thisWeekList = new ArrayList<SiteItem>();
        ArrayList<SiteItem> previousList = new ArrayList<SiteItem>();

        /**
         * Tri des elements
         */
        sortChilds(mChildList, todayList, thisWeekList, previousList);

        /**
         * Affectation du contenu des listes des elements
         */
        group1.setItemList(todayList);
        group2.setItemList(thisWeekList);
        group3.setItemList(previousList);


        /**
         * Ajout des groups dans la liste
         */
        mGroupList.add(group1);
        mGroupList.add(group2);
        mGroupList.add(group3);
    }

    /**
     * Sort des elements
     */
    private void sortChilds(HistoryList _sortedList, ArrayList<SiteItem> _todayList, ArrayList<
            SiteItem> _thisWeekList, ArrayList<SiteItem> _previousList) {
        Calendar currentDate = Calendar.getInstance();
        Calendar entryDate = Calendar.getInstance();

        /* Format date */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<SiteItem> historyList = _sortedList.getHistory();

        for (int i = 0; i < historyList.size(); i++) {
            long dayDiff = 0;
            try {
                entryDate.setTime(sdf.parse(historyList.get(i).getDate()));
                dayDiff = (currentDate.getTimeInMillis() - entryDate.getTimeInMillis()) / (1000 * 60 * 60 * 24);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (dayDiff < 1) {
                _todayList.add(historyList.get(i));
            } else if (dayDiff < 7) {
                _thisWeekList.add(historyList.get(i));
            } else {
                _previousList.add(historyList.get(i));
            }
        }
    }
}

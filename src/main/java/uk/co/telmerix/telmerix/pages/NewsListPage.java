package uk.co.telmerix.telmerix.pages;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.core.PageFragment;
import uk.co.telmerix.telmerix.core.api.data.adapters.news_articles_adapter;
import uk.co.telmerix.telmerix.core.api.data.collection.news_articles;
import uk.co.telmerix.telmerix.core.api.data.record.news_article;
import uk.co.telmerix.telmerix.core.constants;

/**
 * Lists the news articles, restored from saved state or fetched from CommonAPI.
 */
public class NewsListPage extends PageFragment implements AdapterView.OnItemClickListener{

    public NewsListPage() {
        // Required empty public constructor
    }

    news_articles_adapter mAdapter;
    ListView mListItems;
    news_articles listNewsArticles = null;

    public static NewsListPage newInstance() {
        NewsListPage fragment = new NewsListPage();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_news_list_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View rootView = getView();
        if(rootView != null) {
            mListItems = rootView.findViewById(R.id.listItems);
        }

        // A restored list lets the page skip fetching again after recreation.
        if(savedInstanceState != null){
            if(savedInstanceState.containsKey("listNewsArticles")){
                listNewsArticles = (news_articles) savedInstanceState.getSerializable("listNewsArticles");
            }
        }

        if(listNewsArticles == null) {
            listNewsArticles = new news_articles();
        }

        mAdapter = new news_articles_adapter(getContext(), listNewsArticles);
        if(mListItems != null) {
            mListItems.setAdapter(mAdapter);
            mListItems.setOnItemClickListener(this);
        }

        // Fetches only when the list is empty, so an empty restored list is fetched again.
        if(listNewsArticles.size() == 0) {
            new GetNewsArticlesTask().execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save some object data.
        if(listNewsArticles != null) {
            outState.putSerializable("listNewsArticles",listNewsArticles);
        }
    }

    @Override
    public void onBackPressed() {
        mListener.onChangePage(constants.APP_PAGE.HOME_PAGE, 0, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        news_article obj = mAdapter.getItem(position);
        if(obj != null){
            // Passes 0 as the notification id. The article page then searches for a matching
            // notification itself.
            mListener.onChangePage(constants.APP_PAGE.NEWS_ARTICLE_PAGE, obj.newsitemid, 0);
        }
    }

    private class GetNewsArticlesTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            if(app == null){
                return false;
            }
            if(app.hasNetworkConnection() == false){
                return false;
            }
            listNewsArticles = app.CommonAPI.GetNewsArticles();
            if(listNewsArticles == null){
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if(success){
                // The fragment may have been detached while the task ran. In that case no adapter
                // is built.
                Context ctx = getContext();
                if(ctx != null){
                    mAdapter = new news_articles_adapter(ctx, listNewsArticles);
                    if(mListItems != null) {
                        mListItems.setAdapter(mAdapter);
                    }
                }
            }
        }
    }

}

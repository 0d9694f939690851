/*
 * Inflates one comment row per item and fills its three text views from a Freshtingdata list held
 * by reference. Callers change the data by setting the adapter that setdata returns, because that
 * method leaves this instance as it is.
 */
package com.wd.dxscgw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wd.dxscgw.R;
import com.wd.dxscgw.custom.Freshtingdata;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a post's comments as name, content and time rows, showing at most five when capped is set.
 */
public class CommentAdapter extends BaseAdapter {

    private Context context;
    List<Freshtingdata> list = new ArrayList<>();
    boolean capped ;
    /**
     * Starts with an empty list and the cap on, so it shows no rows until it is replaced through
     * setdata.
     */
    public CommentAdapter(Context context) {
        this.context = context;
        capped = true ;
    }

    public CommentAdapter(Context context,List<Freshtingdata>  list,boolean capped) {
        this.list = list;
        this.context = context;
        this.capped = capped ;
    }

    /**
     * Builds a new capped adapter over lis that shares only the context; the data shows only once
     * the list view is given the returned adapter.
     */
    public CommentAdapter setdata(List<Freshtingdata> lis)
    {
        return new CommentAdapter(context,lis,true);
    }

    @Override
    public int getCount() {
        // With capped set, 8 comments give 5 rows and 3 give 3. Otherwise every item is shown.
        return capped?(list.size()> 5?5:list.size()):list.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads list directly, so getItem and getItemId are not used to find a row's data.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHole viewHole = null;
        if (v == null)
        {
            viewHole = new ViewHole();
            v = LayoutInflater.from(context).inflate(R.layout.freshthing_comment_item, null);
            viewHole.name = (TextView) v.findViewById(R.id.name);
            viewHole.content = (TextView) v.findViewById(R.id.content);
            viewHole.time = (TextView) v.findViewById(R.id.time);
            v.setTag(viewHole);
        }
        else
        {
            viewHole = (ViewHole) v.getTag();
        }

        // The username gets a trailing colon, e.g. a username "abc" shows as "abc:".
        viewHole.name.setText(list.get(position).getUsername()+":");
        viewHole.content.setText(list.get(position).getContent());
        viewHole.time.setText(list.get(position).getAddtime());

        return v;
    }

    /**
     * Kept in each row's tag, so a recycled row reuses its three text views without looking them
     * up again.
     */
    class ViewHole{

        TextView name ;
        TextView content ;
        TextView time ;
    }
}

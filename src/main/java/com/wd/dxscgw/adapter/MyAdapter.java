/*
 * Shows ObjectsData items in one of three row layouts picked by res, which setres sets together
 * with the data. The layout decides how a new row is set up, meaning image sizes derived from the
 * screen width and which views are cached, and what getView fills in on each bind. Rows of
 * information_listview_item_1 are only sized and get no data.
 */
package com.wd.dxscgw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.squareup.picasso.Picasso;
import com.wd.dxscgw.Constant;
import com.wd.dxscgw.R;
import com.wd.dxscgw.custom.ObjectsData;
import com.wd.dxscgw.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends BaseAdapter {

    private Context context;
    private List<ObjectsData> list;
    private int res ;

    public MyAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>() ;

    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list don't
     * show, and sets the layout for rows inflated from now on; the list view is not notified here.
     */
    public void setres(int res,List<ObjectsData> list)
    {
        this.list.clear();
        this.list.addAll(list);
        this.res = res ;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the item at position, while getItemId always gives 0.
        return list.get(position);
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
            v = LayoutInflater.from(context).inflate(res, null);
            if (res == R.layout.information_listview_item_1){
                ImageView image2 = (ImageView) v.findViewById(R.id.image2);
                // With a width of 1080, image2 becomes 1080 by 675 and image becomes 1040 by 548,
                // since 1040*39/74 rounds down to 548.
                image2.setLayoutParams(new RelativeLayout.LayoutParams(Constant.width, Constant.width * 5/8));
                ImageView image = (ImageView) v.findViewById(R.id.image);
                ViewGroup.LayoutParams param =  image.getLayoutParams();
                param.width =  Constant.width - 40 ;
                param.height =  param.width * 39 /74 ;
                image.setLayoutParams(param);
            }
            if (res == R.layout.information_listview_item_2)
            {
                viewHole = new ViewHole();
                viewHole.image = (ImageView) v.findViewById(R.id.image);
                ViewGroup.LayoutParams param =  viewHole.image.getLayoutParams();
                // Square with a side of a third of MainActivity.w less 20, e.g. 340 by 340 when it
                // is 1080.
                param.width =  MainActivity.w / 3 - 20 ;
                param.height =  MainActivity.w / 3 - 20 ;
                viewHole.image.setLayoutParams(param);
                viewHole.title = (TextView) v.findViewById(R.id.name);
            }
            if (res == R.layout.information_listview_item)
            {
                viewHole = new ViewHole();
                viewHole.title = (TextView) v.findViewById(R.id.title);
                viewHole.description = (TextView) v.findViewById(R.id.content);
                viewHole.author = (TextView) v.findViewById(R.id.author);
                viewHole.inputtime = (TextView) v.findViewById(R.id.time);
                viewHole.image = (ImageView) v.findViewById(R.id.image);

            }

            // Rows of information_listview_item_1 get a null tag, because no views are cached for
            // them.
            v.setTag(viewHole);
        }
        else
        {
            // A recycled row's cached views are used as if they belong to the current layout, so
            // the row must have been inflated from the same res.
            viewHole = (ViewHole) v.getTag();
        }
        if (res == R.layout.information_listview_item)
        {
            viewHole.title.setText(list.get(position).getTitle());
            viewHole.description.setText(list.get(position).getDescription());
            // Any exception here, such as one from a null author, is swallowed, and the author
            // text is left empty.
            viewHole.author.setText("");
            try {
                if (list.get(position).getAuthor().length() > 0){
                    viewHole.author.setText("作者："+list.get(position).getAuthor());
                }
            }catch(Exception e){

            }
            viewHole.inputtime.setText("时间："+list.get(position).getInputtime());
            // When there is a thumb, the image loads through BitmapUtils and is shown; an empty
            // thumb hides it.
            if (list.get(position).getThumb().length() > 0)
            {
                new BitmapUtils(context).display(viewHole.image, list.get(position).getThumb());
                viewHole.image.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHole.image.setVisibility(View.GONE);
            }
        }
        if (res == R.layout.information_listview_item_2)
        {
            // The zw drawable shows while loading, when loading fails and when there is no thumb.
            Picasso.with(context).load(list.get(position).getThumb().length() > 0 ? list.get(position).getThumb() : null).placeholder(R.drawable.zw).error(R.drawable.zw).into(viewHole.image);
            // This layout's name view shows the author field, not the title.
            viewHole.title.setText(list.get(position).getAuthor());
        }

        return v;
    }

    /**
     * information_listview_item caches all five views, and information_listview_item_2 caches only
     * image and title.
     */
    class ViewHole{
        TextView title ;
        TextView description ;
        ImageView image ;
        TextView author ;
        TextView inputtime ;
    }
}

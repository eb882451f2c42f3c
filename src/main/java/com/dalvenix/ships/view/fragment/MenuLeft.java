/*
 * Side-menu list fragment that shows ToolEntity rows, each with an icon and a title, and puts an
 * order-count badge on the row whose tool id is 4. The owner must hand in the items with
 * setLisCatItems and a click listener before the fragment is attached. onCreateView sets the
 * header fonts and starts the day-report request, and onActivityCreated builds the adapter over
 * those same items. The report callback writes the count into the shared ToolEntity and redraws,
 * and taps are passed on to the owner's listener.
 */
package com.dalvenix.ships.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenix.ships.api.ApiController;
import com.dalvenix.ships.interfaces.OnItemMenuClicked;
import com.dalvenix.ships.interfaces.ResponseListener;
import com.dalvenix.ships.model.ToolEntity;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.utils.FontTypeface;
import com.dalvenix.ships.utils.ParserUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuLeft extends ListFragment {

    /**
     * Built only in onActivityCreated and only when items were supplied, so it can still be null
     * when other methods run.
     */
    public SampleAdapter adapter;
    /**
     * Owned by the caller; the adapter copies the references, so both lists point at the same
     * ToolEntity objects.
     */
    private ArrayList<ToolEntity> mListCatItems;
    private TextView textViewAppName;
    private TextView textViewSlogan;
    private OnItemMenuClicked mOnItemMenuClicked;
    private int mCurrentSelected = 0;

    /**
     * Must run before onActivityCreated; if the list is still null then, no adapter is set and the
     * menu stays empty.
     */
    public void setLisCatItems(ArrayList<ToolEntity> lisCatItems) {
        this.mListCatItems = lisCatItems;
    }

    public void setOnItemMenuClicked(OnItemMenuClicked onItemMenuClicked) {
        this.mOnItemMenuClicked = onItemMenuClicked;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with no parent means the root layout's own layout_ attributes are not applied.
        View v = inflater.inflate(R.layout.fragment_behind, null);
        textViewAppName = (TextView) v.findViewById(R.id.textAppName);
        textViewSlogan = (TextView) v.findViewById(R.id.textSlogan);
        textViewAppName.setTypeface(FontTypeface.getTypecace(getActivity(), "Proxima Nova Lg - Semibold_0.ttf"));
        textViewSlogan.setTypeface(FontTypeface.getTypecace(getActivity(), "Proxima Nova Lg - Regular_0.ttf"));
        // The request starts on every view creation, so the badge is refreshed each time the menu
        // view is rebuilt.
        updateOrder();
        return v;
    }

    public void updateOrder() {
        ApiController.doGetDayReport(getActivity(), new ResponseListener() {
            // Error responses are ignored, so the badge keeps whatever count it last had.
            @Override
            public void processResponse(int error, String content) {

            }

            @Override
            public void processResponse(String response) {
                try {
                    // A malformed body throws JSONException, which is printed and leaves the count
                    // unchanged.
                    JSONObject jsonObject = new JSONObject(response);
                    // tool id 4 is the orders menu entry
                    ToolEntity toolEntity = getTooEntity(4);
                    if (toolEntity != null) {
                        toolEntity.setNumberNotify(ParserUtility.getIntValue(jsonObject, "orders"));
                        // The adapter holds the same ToolEntity objects, so a change notice
                        // redraws the row with the new badge count. Before onActivityCreated
                        // there is no adapter yet; it is built later with the count already set.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Linear scan that returns the first entry with a matching tool id, or null when the list is
     * null, empty or has no match.
     */
    public ToolEntity getTooEntity(int id) {
        if (mListCatItems != null && !mListCatItems.isEmpty()) {
            for (ToolEntity toolEntity : mListCatItems) {
                if (toolEntity.getToolId() == id)
                    return toolEntity;
            }
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without items no adapter is created, and a later updateOrder only updates the entity and
        // skips the redraw.
        if (mListCatItems != null) {
            if (getListView() != null) {
                getListView().setCacheColorHint(android.R.color.transparent);
            }
            adapter = new SampleAdapter(getActivity());
            adapter.setData(mListCatItems);
            setListAdapter(adapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (mOnItemMenuClicked != null) {
            // The listener gets the raw ListView arguments, so the position indexes the adapter's
            // copy of the items.
            mOnItemMenuClicked.onListItemClick(l, v, position, id);
        }
        mCurrentSelected = position;
    }

    /**
     * Adapter over its own copy of the item list; the ToolEntity objects are shared with the
     * fragment, so changes to their fields show on the next redraw.
     */
    public class SampleAdapter extends BaseAdapter {
        private Activity context;
        private ArrayList<ToolEntity> listData;
        private int currentPosition;

        public SampleAdapter(Activity context) {
            super();
            this.context = context;
        }

        /**
         * Replaces the contents instead of keeping the caller's list, so later adds or removes in
         * the caller's list are not seen until setData runs again.
         */
        public void setData(ArrayList<ToolEntity> list) {
            if (listData == null) {
                listData = new ArrayList<>();
            }
            listData.clear();
            listData.addAll(list);
        }

        /**
         * Marks exactly one entity as selected and clears the others; for example, pick 2 on five
         * rows sets only index 2, while pick -1 or 9 clears them all. It then redraws.
         */
        public void setPickPosition(int pickPosition) {
            if (listData != null) {
                int size = listData.size();
                for (int i = 0; i < size; i++) {
                    ToolEntity toolEntity = listData.get(i);
                    if (pickPosition == i) {
                        toolEntity.setSelected(true);
                    } else {
                        toolEntity.setSelected(false);
                    }
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return listData != null ? listData.size() : 0;
        }

        @Override
        public ToolEntity getItem(int position) {
            // Positions past the end give null, and getView then leaves the row unchanged.
            return listData != null && position < listData.size() ? listData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder;
            // Lookups are cached in the tag on first inflation, so a recycled row skips
            // findViewById.
            if (view == null) {
                view = (View) context.getLayoutInflater().inflate(R.layout.item_category, null);
                viewHolder = new ViewHolder();
                viewHolder.layoutItem = (RelativeLayout) view.findViewById(R.id.layoutItem);
                viewHolder.title = (TextView) view.findViewById(R.id.textTitle);
                viewHolder.imageView = (ImageView) view.findViewById(R.id.imageIcon);
                viewHolder.textNumber = (TextView) view.findViewById(R.id.textNumber);
                viewHolder.textNumber.setTypeface(FontTypeface.getTypecace(context, "Proxima Nova Lg - Bold_0.ttf"));
                view.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) view.getTag();

            ToolEntity menuItemCategory = getItem(position);
            if (menuItemCategory != null) {
                viewHolder.title.setText(menuItemCategory.getToolName());
                viewHolder.imageView.setImageResource(menuItemCategory.getToolResId());
                // Both branches set the background and the font because a recycled row may still
                // carry the previous row's selected look.
                if (menuItemCategory.isSelected()) {
                    viewHolder.layoutItem.setBackgroundResource(R.drawable.drawable_selected);
                    viewHolder.title.setTypeface(FontTypeface.getTypecace(context, "Proxima Nova Lg - Bold_0.ttf"));
                } else {
                    viewHolder.layoutItem.setBackgroundResource(R.drawable.drawable_transparent);
                    viewHolder.title.setTypeface(FontTypeface.getTypecace(context, "Proxima Nova Lg - Regular_0.ttf"));
                }
                // The badge shows only for tool 4 with a positive count; for example, a count of 3
                // shows "3", and 0 hides the badge so a reused row does not keep an old number.
                if (menuItemCategory.getToolId() == 4 && menuItemCategory.getNumberNotify() > 0) {
                    viewHolder.textNumber.setVisibility(View.VISIBLE);
                    viewHolder.textNumber.setText("" + menuItemCategory.getNumberNotify());
                } else {
                    viewHolder.textNumber.setVisibility(View.GONE);
                }
            }
            return view;
        }
    }

    /**
     * Caches the child views of one inflated row; it is stored as the row's tag.
     */
    private class ViewHolder {
        public TextView title;
        public TextView textNumber;
        public ImageView imageView;
        public RelativeLayout layoutItem;
    }
}

/*
 * Shows a non-cancelable two-column picker of cities and the districts of the picked city, both
 * fed from GlobalValue.listProcinces. A city tap marks that city, loads its districts into the
 * second list and picks the first. A district tap only marks that district. The OK button hands
 * the two picked ShipPlace items to the OnChoseAddressListener, and cancel does nothing. The
 * chosen state is kept both in each adapter's pickPosition and in the chose flag of the ShipPlace
 * objects, which are the same objects held by GlobalValue.listProcinces, so the flags stay set
 * after the dialog closes.
 */
package com.dalvenix.ships.view.fragment.shop.sub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenix.ships.GlobalInfo;
import com.dalvenix.ships.interfaces.OnChoseAddressListener;
import com.dalvenix.ships.model.ShipPlace;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.store.GlobalValue;
import com.dalvenix.ships.utils.FontTypeface;
import com.dalvenix.ships.utils.StringUtility;

import java.util.ArrayList;

public class PopupInputLocationFragment extends DialogFragment{
    Activity activity;
    ListView listCity;
    ListView listDistrict;
    CityAdapter cityAdapter;
    DistrictAdapter districtAdapter;
    LinearLayout content;
    /**
     * When null, pressing OK reports nothing.
     */
    private OnChoseAddressListener onChoseLocationListener;
    /**
     * cityName and districtName are read only once, to preselect rows while the dialog is built;
     * an empty name falls back to index zero.
     */
    private String cityName;
    private String districtName;

    public PopupInputLocationFragment() {
    }
    public interface GetHeightListener{
        void onFinish(int v);
    }


    /**
     * Stores the listener, the preselect names and the activity through the setters rather than in
     * an arguments Bundle, so they live only on this instance.
     */
    public static PopupInputLocationFragment newInstances(LayoutInflater inflater, Activity activity,String _cityName, String _districtname,OnChoseAddressListener onListener){

        PopupInputLocationFragment customDialogFragment = new PopupInputLocationFragment();
        customDialogFragment.setOnChoseLocationListener(onListener);
        customDialogFragment.setCity(_cityName);
        customDialogFragment.setDistrict(_districtname);
        customDialogFragment.setActivity(activity);
        return customDialogFragment;
    }



    public void setCity(String city){
        this.cityName = city;
    }

    public void setDistrict(String dist){
        this.districtName = dist;
    }

    public void setOnChoseLocationListener(OnChoseAddressListener onChoseLocationListener){
        this.onChoseLocationListener = onChoseLocationListener;
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so
        // only the two buttons dismiss it.
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.Theme_Dialog_Translucent);
        setCancelable(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The framework re-creates this dialog without newInstances, so the activity comes from
        // getActivity.
        activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (onChoseLocationListener != null) {
                            // Both picks are read at click time; either can be null when its
                            // adapter's pickPosition is past the end of its list, for example a
                            // city with an empty district list.
                            ShipPlace locationItem_one = cityAdapter.getPickedLocationItem();
                            ShipPlace locationItemTwo = districtAdapter.getPickedLocationItem();
                            onChoseLocationListener.onComlete(locationItem_one, locationItemTwo);
                        }
                    }
                })
                .setNegativeButton("Huỷ bỏ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        View v = GlobalInfo.globalInflater.inflate(R.layout.popup_input_location_dialog,null,false);

        listCity = (ListView) v.findViewById(R.id.listZone);
        // Order matters on a city tap: mark the city first, then replace the district data with
        // that city's list, then pick district 0, which also refreshes the view, and scroll to the
        // top. Tapping city 2 loads the second element of listProcinces entry 2.
        listCity.setAdapter(cityAdapter = new CityAdapter(activity, new OnZoneClickItem() {
            @Override
            public void onClickItem(int p) {
                cityAdapter.onPickPosition(p);

                Pair<ShipPlace, ArrayList<ShipPlace> > pair =  cityAdapter.getItem(p);
                districtAdapter.setData(pair.second);
                districtAdapter.onPickPosition(0);
                listDistrict.setSelection(0);

            }
        }));


        // If cityName matches no city, every chose flag is cleared but pickPosition keeps its
        // default of 0, so no row is highlighted while OK would still return city 0.
        cityAdapter.setData(GlobalValue.listProcinces);
        if(!StringUtility.isEmpty(cityName)){
            cityAdapter.setPositionByName(cityName);
        }else{
            cityAdapter.onPickPosition(0);
        }

        listCity.setSelection(cityAdapter.getPickPosition());

        // The district adapter is built after the city pick, because its first data set is read
        // from the picked city's entry.
        listDistrict = (ListView) v.findViewById(R.id.listAirport);
        listDistrict.setAdapter(districtAdapter = new DistrictAdapter(activity));
        // Expects listProcinces to hold at least one entry, since get on an empty list throws.
        districtAdapter.setData(GlobalValue.listProcinces.get(cityAdapter.pickPosition).second);

        // As with cities, an unmatched districtName leaves pickPosition at its previous value with
        // no row highlighted; getPickedLocationItem follows pickPosition, not the chose flags.
        if(!StringUtility.isEmpty(districtName)){
            districtAdapter.setPositionByName(districtName);
        }else{
            districtAdapter.onPickPosition(0);

        }

        listDistrict.setSelection(districtAdapter.getPickPosition());

        builder.setView(v);


        return builder.create();
    }

    /**
     * Lets CityAdapter pass row taps up to the fragment, which must also reload the district
     * adapter.
     */
    public interface OnZoneClickItem{
        void onClickItem(int position);
    }


    /**
     * Each row is a pair of a city ShipPlace and that city's district list; only the city name is
     * shown.
     */
    class CityAdapter extends BaseAdapter{
        private ArrayList<Pair<ShipPlace,ArrayList<ShipPlace>>> listData;
        private Activity activity;
        private OnZoneClickItem onZoneClickItem;

        public int getPickPosition() {
            return pickPosition;
        }

        public void setPickPosition(int pickPosition) {
            this.pickPosition = pickPosition;
        }

        /**
         * Index read by getPickedLocationItem; it starts at 0 and is never bounds-checked when
         * set.
         */
        private int pickPosition ;


        public CityAdapter(Activity activity,OnZoneClickItem listener) {
            this.activity = activity;
            onZoneClickItem = listener;
        }

        /**
         * Copies the element references into the adapter's own list, so later changes to the
         * passed list do not reach the adapter. It does not call notifyDataSetChanged, so callers
         * follow it with onPickPosition or setPositionByName, which do.
         */
        public void setData(ArrayList<Pair<ShipPlace,ArrayList<ShipPlace>>> data){
            if(this.listData == null){
                this.listData = new ArrayList<>();
            }
            this.listData.clear();
            this.listData.addAll(data);
        }

        /**
         * Matches cityName with a case-sensitive equals. With duplicate names, every match is
         * flagged and pickPosition ends on the last one.
         */
        public void setPositionByName(String cityName){

            int size = listData.size();

            for(int i =0; i< size;i++){
                Pair<ShipPlace,ArrayList<ShipPlace>> pairData = listData.get(i);
                ShipPlace zoneModel = pairData.first;
                if(zoneModel.getCityName().equals(cityName)){
                    zoneModel.setChose(true);
                    pickPosition = i;
                }else{
                    zoneModel.setChose(false);
                }

            }
            notifyDataSetChanged();

        }

        /**
         * Flags exactly the row at position. A position at or past the end flags nothing, and
         * getPickedLocationItem then returns null.
         */
        public void onPickPosition(int position){
            pickPosition = position;
            int size = listData.size();

            for(int i =0; i< size;i++){
               Pair<ShipPlace,ArrayList<ShipPlace>> pairData = listData.get(i);
                ShipPlace zoneModel = pairData.first;
                if(i == position){
                    zoneModel.setChose(true);
                }else{
                    zoneModel.setChose(false);
                }

            }
            notifyDataSetChanged();
        }

        public ShipPlace getPickedLocationItem(){
            if(listData!= null && pickPosition < listData.size()){
                return listData.get(pickPosition).first;
            }
            return null;
        }

        @Override
        public int getCount() {
            return listData != null ? listData.size() : 0;
        }

        @Override
        public Pair<ShipPlace,ArrayList<ShipPlace>> getItem(int position) {
            return listData != null ? listData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return (long)position;
        }

        /**
         * Cached in the row's tag so recycled rows skip findViewById.
         */
        public class ViewHolder{
            public TextView textView;
            public ImageView iconRight;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder ;
            View res = convertView;
            // Only freshly inflated city rows are set up: the right icon is hidden for good and
            // the text is blue, and recycled rows keep that setup.
            if(res == null ) {
                res = activity.getLayoutInflater().inflate(R.layout.item_chose_location,null);
                viewHolder = new ViewHolder();
                viewHolder.iconRight = (ImageView) res.findViewById(R.id.iconRight);
                viewHolder.iconRight.setVisibility(View.GONE);
                viewHolder.textView = (TextView) res.findViewById(R.id.txtLocationName);
                viewHolder.textView.setTextColor(activity.getResources().getColor(R.color.main_blue));
                viewHolder.textView.setTypeface(FontTypeface.getTypecace(activity, "Proxima Nova Lg - Semibold_0.ttf"));
                res.setTag(viewHolder);

            }else{
                viewHolder = (ViewHolder)res.getTag();
            }

            final int p = position;

            // The listener is set again on every call because a recycled row may now show a
            // different position.
            res.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onZoneClickItem.onClickItem(p);
                }
            });

            Pair<ShipPlace,ArrayList<ShipPlace>>  locationItem = getItem(position);
            if(locationItem != null){
                viewHolder.textView.setText(locationItem.first.getCityName());
                // Both branches set the background, because a recycled row may still carry the
                // highlight of the row it showed before.
                if(locationItem.first.isChose()){
                    res.setBackgroundColor(0xffedece9);
                }else{
                    res.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                }
            }

            return res;
        }
    }


    /**
     * Unlike CityAdapter, taps are handled inside the adapter by onPickPosition, with no callback
     * to the fragment, since a district pick affects nothing else.
     */
    class DistrictAdapter extends BaseAdapter{
        private ArrayList<ShipPlace> listData;
        private Activity activity;

        public DistrictAdapter(Activity activity) {
            this.activity = activity;
        }


        public int getPickPosition() {
            return pickPosition;
        }

        public void setPickPosition(int pickPosition) {
            this.pickPosition = pickPosition;
        }

        private int pickPosition ;


        public void setData(ArrayList<ShipPlace> data){
            if(this.listData == null){
                this.listData = new ArrayList<>();
            }
            this.listData.clear();
            this.listData.addAll(data);
        }


        /**
         * Same rule as the city version: a case-sensitive equals on the district name, the last
         * duplicate wins pickPosition, and no match leaves pickPosition unchanged.
         */
        public void setPositionByName(String districtName){
            int size = listData.size();

            for(int i =0; i< size;i++){
                ShipPlace location = listData.get(i);

                if(location.getDistrictName().equals(districtName)){
                    location.setChose(true);
                    pickPosition = i;
                }else{
                    location.setChose(false);
                }

            }
            notifyDataSetChanged();
        }

        public void onPickPosition(int position){
            pickPosition = position;
            int size = listData.size();

            for(int i =0; i< size;i++){
                ShipPlace location = listData.get(i);

                if(i == position){
                    location.setChose(true);
                }else{
                    location.setChose(false);
                }

            }
            notifyDataSetChanged();
        }

        public ShipPlace getPickedLocationItem(){
            if(listData!= null &&pickPosition < listData.size()){
                return listData.get(pickPosition);
            }
            return null;
        }

        @Override
        public int getCount() {
            return listData != null ? listData.size() : 0;
        }

        @Override
        public ShipPlace getItem(int position) {
            return listData != null ? listData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return (long)position;
        }

        public class ViewHolder{
            public TextView textView;
            public ImageView iconRight;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder ;
            View res = convertView;
            if(res == null ) {
                res = activity.getLayoutInflater().inflate(R.layout.item_chose_location,null);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) res.findViewById(R.id.txtLocationName);
                viewHolder.iconRight = (ImageView) res.findViewById(R.id.iconRight);
                viewHolder.textView.setTextColor(activity.getResources().getColor(R.color.main_gray));
                viewHolder.textView.setTypeface(FontTypeface.getTypecace(activity, "Proxima Nova Lg - Semibold_0.ttf"));
                res.setTag(viewHolder);

            }else{
                viewHolder = (ViewHolder)res.getTag();
            }

            final int p = position;

            // A tap flags the row and calls notifyDataSetChanged, which redraws the highlight and
            // the right icon.
            res.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPickPosition(p);
                }
            });


            ShipPlace locationItem = getItem(position);
            if(locationItem != null){
                viewHolder.textView.setText(locationItem.getDistrictName());
                // The chosen row gets the highlight and the visible right icon, and the other rows
                // reset both, since recycled rows may carry either state.
                if(locationItem.isChose()){
                    res.setBackgroundColor(0xffedece9);
                    viewHolder.iconRight.setVisibility(View.VISIBLE);
                }else{
                    res.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                    viewHolder.iconRight.setVisibility(View.GONE);
                }
            }

            return res;
        }
    }

}

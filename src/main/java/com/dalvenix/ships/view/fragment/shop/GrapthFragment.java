/*
 * Shows a monthly income report. The host MainActivity is kept on attach, the view is inflated and
 * bound, and a request starts at once. The raw response is parsed on a background AsyncTask, and
 * the result fills a total-money label and a horizontal list through ListGrapthAdapter. Three
 * panels share the screen: the report, a loading panel and an error panel, and each path leaves
 * exactly one of them visible. The refresh button runs the same request again, so a failed load
 * can be retried without rebuilding the view.
 */
package com.dalvenix.ships.view.fragment.shop;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenix.ships.adapter.ListGrapthAdapter;
import com.dalvenix.ships.api.ApiController;
import com.dalvenix.ships.interfaces.ResponseListener;
import com.dalvenix.ships.model.GrapthModel;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.utils.FontTypeface;
import com.dalvenix.ships.utils.ParserUtility;
import com.dalvenix.ships.utils.StringUtility;
import com.dalvenix.ships.view.activity.shop.MainActivity;
import com.dalvenix.ships.widgets.HorizontalListView;

public class GrapthFragment extends BaseShopFragment {

    MainActivity mainActivity;
    TextView txtTotalMoney, titleTotalMoney;
    private RelativeLayout layoutGrapth;
    private HorizontalListView listGrapth;
    LinearLayout layoutLoading;
    LinearLayout layoutError;
    Button buttonRefesh;
    TextView textViewError;
    public static final int NEXT = 0;
    public static final int BACK = 1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be MainActivity, and any other activity throws
        // ClassCastException here. The stored reference is later the Context for the fonts, the
        // API call and the list adapter.
        this.mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grapth, container, false);
        // initView must run first, because initData at once changes the visibility of the panels
        // that initView looks up.
        initView(view);
        initData();
        return view;
    }

    public void initView(View view) {
        layoutGrapth = (RelativeLayout) view.findViewById(R.id.layoutGrapth);
        listGrapth = (HorizontalListView) view.findViewById(R.id.listGrapths);
        titleTotalMoney = (TextView) view.findViewById(R.id.titleTotalMoney);
        txtTotalMoney = (TextView) view.findViewById(R.id.txtTotalMoney);
        titleTotalMoney.setTypeface(FontTypeface.getTypecace(mainActivity, "Proxima Nova Lg - Regular_0.ttf"));
        txtTotalMoney.setTypeface(FontTypeface.getTypecace(mainActivity, "Proxima Nova Lg - Semibold_0.ttf"));
        layoutLoading = (LinearLayout) view.findViewById(R.id.layoutLoading);
        layoutError = (LinearLayout) view.findViewById(R.id.layoutError);

        textViewError = (TextView) view.findViewById(R.id.errorAlert);
        buttonRefesh = (Button) view.findViewById(R.id.refreshButton);
        buttonRefesh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A retry reuses initData, which brings the loading panel back before the new
                // request goes out.
                initData();
            }
        });
    }

    public void initData() {
        // Only the loading panel is visible while the request is in flight.
        layoutGrapth.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.VISIBLE);
        layoutError.setVisibility(View.GONE);

        ApiController.doGetMonthReport(mainActivity, new ResponseListener() {

            @Override
            public void processResponse(int error, String content) {
                // Every error callback ends in the error panel, and the error code and content are
                // not inspected.
                showError("Không lấy được thông tin. Vui lòng thử lại sau!");
            }

            @Override
            public void processResponse(String response) {
                Log.e("Report months", "" + response);
                processingResult(response);
            }
        });
    }

    public void processingResult(String response) {

        AsyncTask<String, String, GrapthModel> asyn = new AsyncTask<String, String, GrapthModel>() {

            @Override
            protected GrapthModel doInBackground(String... params) {
                // Parsing runs off the main thread. The view updates wait for onPostExecute, which
                // runs back on the UI thread.
                GrapthModel grapChild = ParserUtility.getGrapthModelFromJson(params[0]);
                return grapChild;
            }

            @Override
            protected void onPostExecute(GrapthModel grapChild) {
                super.onPostExecute(grapChild);
                // A null model from the parser is shown as an error, not as an empty report.
                if (grapChild == null) {
                    showError("Không có thông tin. Vui lòng thử lại!");
                } else {
                    layoutGrapth.setVisibility(View.VISIBLE);
                    layoutLoading.setVisibility(View.GONE);
                    layoutError.setVisibility(View.GONE);

                    // The total is formatted by StringUtility and the currency label is appended
                    // after a space.
                    txtTotalMoney.setText(StringUtility.convertIntToString(grapChild.getTotal()) + " VNĐ");
                    listGrapth.setAdapter(new ListGrapthAdapter(mainActivity, grapChild.getListIncome()));
                }
            }
        };
        asyn.execute(response);
    }

    public void showError(String error) {
        layoutGrapth.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
        // Concatenating with an empty string turns a null message into the text "null" instead of
        // passing null to setText.
        textViewError.setText("" + error);
    }

    @Override
    public boolean onKeyBack() {
        return false;
    }

}

/*
 * Dialog fragment that shows a frameless translucent popup built from a custom layout and holds a
 * ShipInbox plus a DialogListener. newInstances creates it and sets both fields. onCreate sets the
 * style and makes the dialog cancelable before onCreateDialog builds an AlertDialog around the
 * inflated view. Pressing OK calls the listener's after() and then dismisses.
 */
package com.dalvenix.ships.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvenix.ships.interfaces.DialogListener;
import com.dalvenix.ships.model.shipper.ShipInbox;
import com.dalvenix.ships.shop.R;

public class PopupDialogShowGetParamResult extends DialogFragment {

    /**
     * Each dialog keeps its own listener, which goes with the dialog.
     */
    private DialogListener dialogListener;
    /**
     * Like the listener, it is held only in a field and not in the arguments bundle, so only the
     * instance returned by newInstances has it set.
     */
    private ShipInbox shipInbox;

    /*-------------------------NEW INSTANCES------------------------*/
    public static PopupDialogShowGetParamResult newInstances(LayoutInflater inflater, Activity activity, ShipInbox entity, DialogListener listener) {
        // The inflater and activity parameters are not used; only the entity and the listener are
        // stored.
        PopupDialogShowGetParamResult customDialogFragment = new PopupDialogShowGetParamResult();
        customDialogFragment.setDialogListener(listener);
        customDialogFragment.setShipInbox(entity);
        return customDialogFragment;
    }

    public ShipInbox getShipInbox() {
        return shipInbox;
    }

    public void setShipInbox(ShipInbox shipInbox) {
        this.shipInbox = shipInbox;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style has to be set before onCreateDialog builds the dialog, which is why it is done
        // here.
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog_Translucent);
        // Cancelling with back closes the dialog without calling after().
        setCancelable(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because the AlertDialog builder takes the view as its content.
        final View v = getActivity().getLayoutInflater().inflate(R.layout.popup_dialog_param_result, null, false);
        Button buttonOk = (Button) v.findViewById(R.id.btnOk);
        TextView textTitleDialog = (TextView) v.findViewById(R.id.tvTitleDialog);
        TextView textContent = (TextView) v.findViewById(R.id.txt_content);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, OK does nothing and the dialog stays open.
                if (dialogListener != null) {
                    dialogListener.after();
                    dismiss();
                }
            }
        });
        builder.setView(v);
        return builder.create();
    }

    public DialogListener getDialogListener() {
        return dialogListener;
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public interface GetHeightListener {
        void onFinish(int height);
    }
}

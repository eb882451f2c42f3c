/*
 * Shows the signed-in user's profile and lets them edit it or change the password. onCreate must
 * run initView before initData, because initData and every callback use the views that initView
 * looks up. The loading, info and error panels take turns: initData shows loading, the fetch's
 * error callback switches to error, and a success hands the body to processResult, which parses it
 * off the main thread and fills the form. Both submit paths check input locally, show a progress
 * dialog and call ApiController. They close the dialog in both the success and the error callback
 * and report the outcome in an alert.
 */
package com.dalvenix.ships.view.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvenix.ships.api.ApiController;
import com.dalvenix.ships.interfaces.ResponseListener;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.utils.DialogUtility;
import com.dalvenix.ships.utils.ParserUtility;
import com.dalvenix.ships.utils.StringUtil;
import com.dalvenix.ships.utils.StringUtility;
import com.dalvenix.ships.view.base.BABaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BABaseActivity {
    /**
     * Three panels; initData, showError and processResult each leave exactly one of them visible.
     */
    LinearLayout layoutLoading, layoutError;
    ScrollView layoutInfo;
    TextView textViewError;
    Button buttonRefesh;
    EditText editTextFullName, editTextEmail, editTextPhoneNumber, editTextPassword, editTextConfirmPassword, editTextOldPassword;
    Button buttonCancel, buttonUpdate, buttonChangePassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or its findViewById lookups return null.
        setContentView(R.layout.fragment_ship_account);
        initView();
        initData();
    }

    public void initView() {
        layoutInfo = (ScrollView) findViewById(R.id.layoutInfo);
        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        layoutError = (LinearLayout) findViewById(R.id.layoutError);
        textViewError = (TextView) findViewById(R.id.errorAlert);
        buttonRefesh = (Button) findViewById(R.id.refreshButton);
        // Retry runs the full fetch again, which resets the panels to loading first.
        buttonRefesh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });

        editTextFullName = (EditText) findViewById(R.id.editTextAccount);
        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextPhoneNumber = (EditText) findViewById(R.id.editTextPhoneNumber);
        editTextPassword = (EditText) findViewById(R.id.editTextPass);
        editTextConfirmPassword = (EditText) findViewById(R.id.editTextConfirmPass);
        editTextOldPassword = (EditText) findViewById(R.id.editTextOldPass);

        // These buttons get no listener in this class. The handlers below that take a View have
        // the signature a layout onClick attribute needs, and the two submit handlers pass on to
        // the methods without parameters.
        buttonCancel = (Button) findViewById(R.id.btnCancel);
        buttonUpdate = (Button) findViewById(R.id.btnUpdateInfo);
        buttonChangePassword = (Button) findViewById(R.id.btnChangePassword);

    }

    public void onClickCancel(View v) {
        finish();
    }

    public void onClickUpdate(View v) {
        onClickUpdate();
    }

    public void onClickChangePassword(View v) {
        onClickUpdatePassword();
    }


    /**
     * Name, email and phone are trimmed, but the password is sent exactly as typed.
     */
    public void onClickUpdate() {
        // Checks run in a fixed order and stop at the first failure, showing one alert: name, then
        // email, then phone present, then phone passing StringUtil.isValidPhone. Email format is
        // not checked.
        String fullName = editTextFullName.getEditableText().toString().trim();
        String email = editTextEmail.getEditableText().toString().trim();
        String phoneNumber = editTextPhoneNumber.getEditableText().toString().trim();
        if (StringUtility.isEmpty(fullName)) {
            DialogUtility.showDialogAlert(this, "", getResources().getString(R.string.text_empty_fullname), "", null);
            return;
        }
        if (StringUtility.isEmpty(email)) {
            DialogUtility.showDialogAlert(this, "", getResources().getString(R.string.text_empty_email), "", null);
            return;
        }
        if (StringUtility.isEmpty(phoneNumber)) {
            DialogUtility.showDialogAlert(this, "", getResources().getString(R.string.text_empty_phonenumber), "", null);
            return;
        }
        if (!StringUtil.isValidPhone(phoneNumber)) {
            DialogUtility.showDialogAlert(this, "", getResources().getString(R.string.text_invalid_phonenumber), "", null);
            return;
        }
        // The profile update is authorized with the current password, taken from the old-password
        // field, not the new-password field.
        String password = editTextOldPassword.getEditableText().toString();
        if (StringUtility.isEmpty(password)) {
            DialogUtility.showDialogAlert(this, "", getResources().getString(R.string.text_input_current_password), "", null);
            return;
        }

        showProgressDialog(getResources().getString(R.string.TEXT_WAITING));
        // Both callbacks close the progress dialog. The error variant ignores the code and content
        // and always shows the generic failure message.
        ApiController.doUpdateProfileInfo(this, fullName, email, phoneNumber, password, new ResponseListener() {
            @Override
            public void processResponse(int error, String content) {
                DialogUtility.showDialogAlert(AccountActivity.this, "", getResources().getString(R.string.alertActionUnsuccess), "", null);
                closeProgressDialog();
            }

            @Override
            public void processResponse(String response) {
                DialogUtility.showDialogAlert(AccountActivity.this, "", getResources().getString(R.string.alertUpdateInfoSuccess), "", null);
                closeProgressDialog();
            }
        });
    }

    /**
     * None of the three fields is trimmed, so a trailing space counts and makes otherwise equal
     * entries fail the equals check. Checks stop at the first failure: current, new and confirm
     * must be present, then new must equal confirm. The confirm value is still sent to the server
     * together with the new one.
     */
    public void onClickUpdatePassword() {
        String currentPassword = editTextOldPassword.getEditableText().toString();
        String password = editTextPassword.getEditableText().toString();
        String confirmPassword = editTextConfirmPassword.getEditableText().toString();
        if (StringUtility.isEmpty(currentPassword)) {
            DialogUtility.showDialogAlert(this, "", getResources().getString(R.string.text_empty_current_password), "", null);
            return;
        }

        if (StringUtility.isEmpty(password)) {
            DialogUtility.showDialogAlert(this, "", getResources().getString(R.string.text_empty_new_password), "", null);
            return;
        }
        if (StringUtility.isEmpty(confirmPassword)) {
            DialogUtility.showDialogAlert(this, "", getResources().getString(R.string.text_empty_confirm_password), "", null);
            return;
        }
        if (!password.equals(confirmPassword)) {
            DialogUtility.showDialogAlert(this, "", getResources().getString(R.string.text_password_not_match), "", null);
            return;
        }
        showProgressDialog(getResources().getString(R.string.TEXT_WAITING));
        ApiController.doChangePassword(this, currentPassword, password, confirmPassword, new ResponseListener() {
            @Override
            public void processResponse(int error, String content) {
                DialogUtility.showDialogAlert(AccountActivity.this, "", getResources().getString(R.string.alertActionUnsuccess), "", null);
                closeProgressDialog();
            }

            @Override
            public void processResponse(String response) {
                DialogUtility.showDialogAlert(AccountActivity.this, "", getResources().getString(R.string.alertUpdatePasswordSuccess), "", null);
                closeProgressDialog();
            }
        });
    }

    /**
     * Switches to the loading panel before each request, which is what the refresh button relies
     * on. Any error code is shown as the no-network message.
     */
    public void initData() {
        layoutInfo.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.VISIBLE);
        layoutError.setVisibility(View.GONE);
        ApiController.doGetAccountInfo(this, new ResponseListener() {
            @Override
            public void processResponse(int error, String content) {
                showError(getResources().getString(R.string.text_no_network));
            }

            @Override
            public void processResponse(String response) {
                processResult(response);
            }
        });
    }

    /**
     * JSON parsing happens in doInBackground, off the main thread, and the views are touched only
     * in onPostExecute, which runs on the main thread. Any JSONException becomes a null result,
     * which is shown as the cannot-get-info error.
     */
    private void processResult(String response) {
        AsyncTask<String, String, AccountInfo> asyn = new AsyncTask<String, String, AccountInfo>() {
            @Override
            protected AccountInfo doInBackground(String... params) {
                JSONObject jsonObject;
                AccountInfo accountInfo;
                try {
                    jsonObject = new JSONObject(params[0]);
                    accountInfo = new AccountInfo();
                    // Fields that are absent or null in the JSON stay null, because getStringValue
                    // returns null for them, and are replaced with empty text before display. The
                    // username is stored but never shown.
                    accountInfo.setUsername(ParserUtility.getStringValue(jsonObject, "userName"));
                    accountInfo.setFullName(ParserUtility.getStringValue(jsonObject, "fullName"));
                    accountInfo.setEmail(ParserUtility.getStringValue(jsonObject, "email"));
                    accountInfo.setPhoneNumber(ParserUtility.getStringValue(jsonObject, "phoneNumber"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    accountInfo = null;
                }

                return accountInfo;
            }

            @Override
            protected void onPostExecute(AccountInfo result) {
                super.onPostExecute(result);
                if (result == null) {
                    showError(getResources().getString(R.string.alertCannotGetInfo));
                } else {
                    layoutInfo.setVisibility(View.VISIBLE);
                    layoutLoading.setVisibility(View.GONE);
                    layoutError.setVisibility(View.GONE);
                    editTextFullName.setText(result.getFullName() != null ? result.getFullName() : "");
                    editTextEmail.setText(result.getEmail() != null ? result.getEmail() : "");
                    editTextPhoneNumber.setText(result.getPhoneNumber() != null ? result.getPhoneNumber() : "");
                }
            }
        };
        asyn.execute(response);
    }

    /**
     * Also used by the fetch error path. The "" + concatenation turns a null message into the text
     * "null" instead of failing.
     */
    public void showError(String error) {
        layoutInfo.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
        textViewError.setText("" + error);
    }

    /**
     * The back key closes the screen without confirmation, discarding any unsaved edits.
     */
    @Override
    public void onKeyBack() {
        finish();
    }

    /**
     * Inner holder for the four parsed profile strings; it only carries the result from
     * doInBackground to onPostExecute.
     */
    class AccountInfo {
        private String username;
        private String fullName;
        private String email;
        private String phoneNumber;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }
}

/*
 * Lets the logged-in user pick one of three presence values, 0, 1 or 2, shown as three mutually
 * exclusive checkboxes, and sends the choice to the server on confirm. The current value is read
 * from the session user when the dialog is built, and it becomes both savedStatus and the first
 * selection. Row taps only change selectedStatus and the checkboxes. Confirming posts the change
 * only when it differs from savedStatus, and a success code writes the new value back to the
 * session user.
 */
package com.galbedex.sm.ui.views.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.sm.R;

public class OnlineStatusDialog extends Dialog implements View.OnClickListener {
    private CheckBox onlineCheckBox;
    private CheckBox offlineCheckBox;
    private CheckBox busyCheckBox;
    private Context context;
    private int selectedStatus;
    /**
     * Read once in initViews; it is the baseline the confirm button compares against.
     */
    private int savedStatus;
    SmProgressDialog progressDialog;

    public OnlineStatusDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        this.context = context;

        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_change_online_stauts, null);

        RelativeLayout onlineRelative = (RelativeLayout) contentView.findViewById(R.id.dialog_change_online);
        onlineCheckBox = (CheckBox) contentView.findViewById(R.id.dialog_change_online_cb);
        // Clicks are caught on the whole row and dispatched by id in onClick; the checkbox itself
        // has no listener here.
        onlineRelative.setOnClickListener(this);

        RelativeLayout offlineRelative = (RelativeLayout) contentView.findViewById(R.id.dialog_change_offline);
        offlineCheckBox = (CheckBox) contentView.findViewById(R.id.dialog_change_offline_cb);
        offlineRelative.setOnClickListener(this);

        RelativeLayout busyRelative = (RelativeLayout) contentView.findViewById(R.id.dialog_change_bazy);
        busyCheckBox = (CheckBox) contentView.findViewById(R.id.dialog_change_bazy_cb);
        busyRelative.setOnClickListener(this);

        Button cancelBtn = (Button) contentView.findViewById(R.id.dialog_change_cancel);
        cancelBtn.setOnClickListener(this);

        Button okBtn = (Button) contentView.findViewById(R.id.dialog_change_ok);
        okBtn.setOnClickListener(this);

        UserSystem userSystem = UserSessionManager.getInstance().getUserSystem();
        // With no session user, no checkbox starts checked and both statuses stay 0. Confirm then
        // sends nothing, because it checks the session again.
        if (userSystem != null) {
            savedStatus = userSystem.getOnline();
            selectStatus(savedStatus);
        }
        setContentView(contentView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Row ids map to values here (online 0, busy 1, offline 2), the same mapping
            // selectStatus uses for the checkboxes.
            case R.id.dialog_change_online:
                selectStatus(0);
                break;
            case R.id.dialog_change_bazy:
                selectStatus(1);
                break;
            case R.id.dialog_change_offline:
                selectStatus(2);
                break;
            case R.id.dialog_change_cancel:
                dismiss();
                break;
            case R.id.dialog_change_ok:
                // The dialog closes first, and the request then runs under its own progress
                // dialog.
                dismiss();
                final UserSystem userSystem = UserSessionManager.getInstance().getUserSystem();
                if (userSystem != null) {
                    // An unchanged choice just closes the dialog without a request.
                    if (selectedStatus != savedStatus) {
                        progressDialog = new SmProgressDialog.Builder(context).show();
                        // unShowDefaultMessage is applied to this callback, and the handler below
                        // shows the server's content text itself in both branches.
                        NetManagers.getPostModelImpl().editConfigStatus(userSystem.getUserId(), selectedStatus, -1, new ResultUICallback() {
                            @Override
                            public void onNext(Object o) {
                                handleResult((ReturnJson) o);
                            }

                            public void handleResult(ReturnJson entity) {
                                // Only code 1 changes local state: the chosen value is stored on
                                // the same session user object, which is then saved. Any other
                                // code only shows the server's message and keeps the old status.
                                if (entity.getCode() == 1) {
                                    Toast.makeText(context, entity.getContent(), Toast.LENGTH_SHORT).show();
                                    userSystem.setOnline(selectedStatus);
                                    UserSessionManager.getInstance().saveUserSystem(userSystem);
                                } else {
                                    Toast.makeText(context, entity.getContent(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                // The progress dialog is closed in onComplete, after the base
                                // class's own completion handling.
                                progressDialog.dismiss();
                            }
                        }.unShowDefaultMessage());
                    }
                }
                break;
        }
    }

    /**
     * All boxes are cleared before one is checked, so exactly one ends up checked for 0, 1 or 2.
     * Any other value leaves all three unchecked but is still stored as selectedStatus.
     */
    private void selectStatus(int status) {
        selectedStatus = status;
        onlineCheckBox.setChecked(false);
        offlineCheckBox.setChecked(false);
        busyCheckBox.setChecked(false);
        switch (status) {
            case 2:
                offlineCheckBox.setChecked(true);
                break;
            case 0:
                onlineCheckBox.setChecked(true);
                break;
            case 1:
                busyCheckBox.setChecked(true);
                break;
        }
    }
}

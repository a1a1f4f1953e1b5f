/*
 * Shows the app's notification switches under three tabs (seller, buyer and system), loads them
 * through MessageSettingPresenter, and saves the chosen switches back as one comma-separated id
 * string. The whole screen depends on the OS notification permission: onResume reads it, hides the
 * content when it is off, and otherwise calls selectTab for the current tab. One
 * NotificationSettingModel is cached after the first load, so switching tabs refills the adapter
 * from the cache instead of refetching. selectedIds is seeded once from the server's checked flags
 * across all three lists and is then changed only by row clicks. A successful save drops the cache
 * and reloads, while keeping that local selection.
 */
package com.i7391.i7391App.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.NotificationSettingView;
import com.i7391.i7391App.presenter.MessageSettingPresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.ServiceNotice;
import com.i7391.i7391App.model.NotificationSettingModel;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.views.navitabbutton.NaviTypeButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingActivity extends BaseActivity implements NotificationSettingView, View.OnClickListener, NaviTypeButton.OnTypeClickListener {

    // 自訂一個負責顯示開關畫面的 ListView Adapter
    private BaseListAdapter<ServiceNotice> adapter;

    // 儲存網頁請求後回應資料，作為顯示開關畫面所需要的資料
    private NotificationSettingModel settingModel;

    // 此隻訊息簡訊提醒的 Presenter
    private MessageSettingPresenter presenter;

    // 儲存目前被開啟的開關 id，儲存設定時組成字串送出
    private List<Integer> selectedIds;

    // 各個 Tab 被點選後，目前 Tab 的索引值
    private int notificationType;

    // 紀錄目前的簡訊提醒開關的狀態
    private boolean notificationsEnabled;

    /**
     * Holds the seller, buyer and system tabs in that order; each button's index and custom type
     * equal its array slot.
     */
    private NaviTypeButton[] tabButtons;
    /**
     * Shown only while the OS allows notifications for this app; onResume toggles it.
     */
    private LinearLayout contentLayout;

    // 簡訊提醒主開關與描述文字
    private CheckBox notificationCheckBox;
    /**
     * Clicking this text opens the dialog that sends the user to the system settings.
     */
    private TextView hintView;

    private Button saveButton;

    // 自訂ListView的容器，後續各類詳細資訊之開關都由他生成
    private ListView listView;

    /**
     * 此隻訊息提醒的開關是屬於作業系統的訊息接收狀態，應用程式層面沒有辦法直接控制，
     * 因此顯示 Dialog 引導使用者至系統的設定去控制推播是否接收
     */
    private void showPermissionDialog() {

        // Below KitKat the permission state cannot be read, so the dialog is replaced by an error
        // message.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            showErrorDialog("您的手機系統版本過低，不支持此功能");
            return;
        }

        // Re-reads the permission first so the dialog text matches the current system state rather
        // than the one seen at the last resume.
        refreshNotificationStatus();

        AppUtils.showMessageDialog(this, "",
                notificationsEnabled ? "關閉提醒將無法收到所有系統消息，可能會給您的正常使用帶來不便，請確認是否在系統設定中關閉" : "請在系統設定中開啓通知功能",
                getResources().getString(R.string.cancel),
                getResources().getString(R.string.setting),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            // 確認則開啟手機的系統設定頁面，提供使用者至該專案設定頁面控制是否接收系統訊息通知
                            case R.id.dialog_confirm: {
                                Intent intent = new Intent();
                                // NEW_TASK is added so the system settings screen opens in its own
                                // task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Because the method has already returned below KitKat, this
                                // GINGERBREAD-and-up branch is the one taken, opening this
                                // package's app-details page.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setClassName("com.android.settings",
                                            "com.android.setting.InstalledAppDetails");
                                    intent.putExtra("com.android.settings.ApplicationPkgName",
                                            getPackageName());
                                }
                                startActivity(intent);

                                // 隱藏dialog
                                AppUtils.dismissDialog();
                            }
                            break;

                            // 取消則關閉dialog
                            case R.id.dialog_cancel:
                                AppUtils.dismissDialog();
                                break;
                        }
                    }
                });
    }

    /**
     * 判斷此 id 的開關狀態是開啟的還是關閉的
     */
    private boolean isSelected(int id) {
        // A null or empty list means no switch is on, so every row is drawn as off.
        if (selectedIds == null || selectedIds.size() == 0) {
            return false;
        }
        return selectedIds.contains(id);
    }

    /**
     * 設定 ListView 的生成開關項目
     */
    private void setupList() {
        // Each row shows a section header (underline, title and icon) only where a group starts.
        // Row 0 always gets one. For msgType 1 or 2, row 1 also gets one. For msgType 3, a header
        // is drawn only when the label differs from the previous entry in the system list. For
        // example, labels [A, A, B] get headers at rows 0 and 2.
        adapter = new BaseListAdapter<ServiceNotice>(this, R.layout.listview_notification_setting_item) {
            @Override
            protected void convert(final ViewHolder holder, final ServiceNotice notice) {
                holder.setText(R.id.numberText, notice.getTypeName());
                holder.setText(R.id.textView, notice.getMessage());

                if(holder.getPosition() == 0) {
                    holder.setVisible(R.id.underLineView, true);
                    holder.setText(R.id.title, notice.getLabel());
                    holder.setImageResource(R.id.imageView, notice.getIconRes());
                } else {
                    if (notice.getMsgType() == 1 || notice.getMsgType() == 2) {
                        if (holder.getPosition() == 1) {
                            holder.setVisible(R.id.underLineView, true);
                            holder.setText(R.id.title, notice.getLabel());
                            holder.setImageResource(R.id.imageView, notice.getIconRes());
                        } else {
                            holder.setVisible(R.id.underLineView, false);
                        }

                    } else {
                        if (notice.getMsgType() == 3) {
                            // Indexes the cached system list by adapter position. This lines up
                            // only while the adapter holds that same system list.
                            if (settingModel.getSystemNotificationData().get(holder.getPosition() - 1).getLabel().equals(notice.getLabel())) {
                                holder.setVisible(R.id.underLineView, false);
                            } else {
                                holder.setVisible(R.id.underLineView, true);
                                holder.setText(R.id.title, notice.getLabel());
                                holder.setImageResource(R.id.imageView, notice.getIconRes());
                            }
                        }
                    }
                }

                // The toggle image comes from selectedIds, not from the notice's own checked flag,
                // so edits made on other tabs survive redraws.
                if (isSelected(notice.getMessageCode())) {
                    holder.setImageResource(R.id.toggleButton, R.drawable.toggleon_02);
                } else {
                    holder.setImageResource(R.id.toggleButton, R.drawable.toggle_02);
                }

                // A click flips the id in selectedIds and redraws only this row's image, without
                // notifying the adapter.
                holder.setOnClickListener(R.id.linearLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        toggleSelected(notice.getMessageCode());

                        if (isSelected(notice.getMessageCode())) {
                            holder.setImageResource(R.id.toggleButton, R.drawable.toggleon_02);
                        } else {
                            holder.setImageResource(R.id.toggleButton, R.drawable.toggle_02);
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 設定各視圖的點選監聽
     */
    private void bindListeners() {
        // 監聽 toolbar 的按鈕
        noticeFrame.setOnClickListener(this);

        // 監聽系統訊息開關提示內容
        hintView.setOnClickListener(this);

        // 監聽底部儲存按鈕
        saveButton.setOnClickListener(this);
    }

    /**
     * 刷新目前判斷是否接收系統訊息推播的開關狀態
     */
    private void refreshNotificationStatus() {
        // Defaults to false so that below KitKat the content stays hidden and the dialog text
        // assumes notifications are off.
        this.notificationsEnabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.notificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        }
    }

    /**
     * 顯示上方頁籤
     */
    private void setupTabs() {
        // The index and the custom type match for every tab, so onTypeClick's two arguments always
        // agree.
        tabButtons = new NaviTypeButton[3];
        tabButtons[0] = (NaviTypeButton) findViewById(R.id.sellerTab);
        tabButtons[1] = (NaviTypeButton) findViewById(R.id.buyerTab);
        tabButtons[2] = (NaviTypeButton) findViewById(R.id.systemTab);

        tabButtons[0].setTitle(getString(R.string.tab_top_sellerNotification));
        tabButtons[0].setIndexID(0);
        tabButtons[0].setmCustomType(0);
        tabButtons[0].setNaviTypeButtonOnClickListener(this);

        tabButtons[1].setTitle(getString(R.string.tab_top_buyerNotification));
        tabButtons[1].setIndexID(1);
        tabButtons[1].setmCustomType(1);
        tabButtons[1].setNaviTypeButtonOnClickListener(this);

        tabButtons[2].setTitle(getString(R.string.tab_top_systemNotification));
        tabButtons[2].setIndexID(2);
        tabButtons[2].setmCustomType(2);
        tabButtons[2].setNaviTypeButtonOnClickListener(this);
    }

    /**
     * 切換當前簡訊開關的開啟狀態
     */
    private void toggleSelected(int id) {
        // The first toggle on a null list creates it holding just this id, which means switched
        // on.
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
            selectedIds.add(id);
            return;
        }

        if (selectedIds.contains(id)) {
            // The cast makes this call remove(Object) rather than remove(int index), which would
            // treat the id as a list position.
            selectedIds.remove((Integer) id);
        } else {
            // An id is added only when absent, so toggling never creates duplicates.
            selectedIds.add(id);
        }
    }

    /**
     * 決定當前的頁籤
     */
    private void selectTab(int index) {
        // Rejects indexes past the end. A negative index still clears every tab, and the range
        // check below stops it from selecting one.
        if(tabButtons == null || tabButtons.length <= index) {
            return;
        }

        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setSelectedButton(false);
        }

        if(index >= 0 && index < tabButtons.length) {
            tabButtons[index].setSelectedButton(true);
        }

        // With no cached model, the current tab's data is requested from the server. When offline
        // it returns, leaving the list as it was.
        if (settingModel == null) {
            if (!checkNetworkAvailable()) {
                return;
            }

            adapter.clear();
            listView.smoothScrollToPosition(0);
            presenter.loadMessageSettings(notificationType);
            return;
        }

        adapter.clear();
        // The list is picked by notificationType, not by index, so callers must set
        // notificationType first. Any value other than 0 to 2 leaves the list empty.
        switch (notificationType) {
            case 0:
                adapter.addAll(settingModel.getSellerNotificationData());
                break;

            case 1:
                adapter.addAll(settingModel.getBuyerNotificationData());
                break;

            case 2:
                adapter.addAll(settingModel.getSystemNotificationData());
                break;
        }

        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(0);
    }

    /**
     * callback-簡訊提醒開關設定儲存的結果，成功後重新讀取簡訊的設定資料
     */
    @Override
    public void showNotificationSettingSaved(String response, int statusCode, boolean isSuccess) {
        // A failed request, a status of false, and a missing or non-boolean status all end in the
        // same failure event and three-second dialog.
        if (isSuccess) {

            try {
                //boolean状态true：表示設定成功
                JSONObject jsonData = new JSONObject(response);
                if (jsonData.getBoolean("status")) {

                    sendEvent("reminder", "saving success", "");

                    showTimedDialog("簡訊提醒設定成功！", 1000, true);

                    // 儲存之後清除暫存的設定資料，重新讀取最新的設定
                    if (checkNetworkAvailable()) {
                        // Clearing the cache forces a fresh load. selectedIds is kept, so
                        // showNotificationSetting will not re-seed it from the server flags.
                        settingModel = null;
                        adapter.clear();
                        listView.smoothScrollToPosition(0);
                        presenter.loadMessageSettings(notificationType);
                    }
                } else {
                    sendEvent("reminder", "saving fail", "");

                    showTimedDialog("保存失敗，請稍候再試", 3000, false);
                }
            } catch (JSONException e) {
                sendEvent("reminder", "saving fail", "");

                showTimedDialog("保存失敗，請稍候再試", 3000, false);
                e.printStackTrace();
            }
        } else {
            sendEvent("reminder", "saving fail", "");

            showTimedDialog("保存失敗，請稍候再試", 3000, false);
        }
    }

    /**
     * 提供請求后續的統一事件處理實作
     *
     * @param tag  回應訊息
     * @param code 狀態碼
     * @param data 回應資料
     */
    @Override
    public void onApiResult(String message, int code, Object tag) {

        // A null or empty message skips the special cases and just empties the list.
        if (message != null && !"".equals(message)) {

            // session 失效或需要重新登入時顯示提示
            if (handleSessionMessage(message)) {
                // These two checks and the interface-closed check are tried in order, and only the
                // first match reacts.
                showLoginExpiredDialog(false);
            } else if (handleLoginCode(code)) {
                showLoginExpiredDialog(false);
            } else if ("接口未開啟".equals(message)) {
                // A closed interface shows a dialog whose confirm button closes the screen. The
                // early return keeps the current list untouched.
                showConfirmDialog(getResources().getString(R.string.base_interfaceProhibited), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        finish();
                    }
                });
                return;
            }
        }

        // Every other result empties the list, including the two login-expired cases above.
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * callback-提供簡訊提醒選項开关的接收与顯示
     *
     * @param data 簡訊提醒設定資料
     * @param type the tab the request was made for; the list shows the highlighted tab (notificationType)
     */
    @Override
    public void showNotificationSetting(NotificationSettingModel data, int type) {
        // A null or empty model clears the list but keeps any previously cached settingModel.
        if (data == null || data.getDataSize() <= 0) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            return;
        }

        // Cached so later tab switches and the save button can work without another request.
        settingModel = data;
        // All three lists are merged so that one pass seeds the selection for every tab at once.
        List<ServiceNotice> pushNotices = new ArrayList<ServiceNotice>();
        pushNotices.addAll(data.getBuyerNotificationData());
        pushNotices.addAll(data.getSellerNotificationData());
        pushNotices.addAll(data.getSystemNotificationData());

        // 由於可以透過不同頁籤去設定各自不同的開關條件，因此必須儲存各自設定被開啟過的開關
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
            for (int i = 0; i < pushNotices.size(); i++) {
                ServiceNotice notice = pushNotices.get(i);
                if (notice.isChecked()) {
                    selectedIds.add(notice.getMessageCode());
                }
            }
        }

        // 刷新當前資料
        adapter.clear();
        // The type argument is ignored here. If the user switched tabs while a load was running,
        // this shows the tab now highlighted.
        switch (notificationType) {
            case 0:
                adapter.addAll(data.getSellerNotificationData());
                break;

            case 1:
                adapter.addAll(data.getBuyerNotificationData());
                break;

            case 2:
                adapter.addAll(data.getSystemNotificationData());
                break;
        }

        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(0);
    }

    // 事件處理開始
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // toolbar的返回button被點選
            case R.id.notice_frame: {
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
            }
            break;

            // 儲存按鈕
            case R.id.nextStepButton: {
                if (AppUtils.isFastClick()) {
                    return;
                }

                sendEvent("reminder", "saving button", "");

                // Saving is refused until a model has been loaded, since selectedIds may not have
                // been seeded yet.
                if (settingModel == null) {
                    showTimedDialog("伺服器不給力", 3000, true);
                    return;
                }

                // Joins the ids with commas and trims the trailing one, e.g. [3, 7, 12] gives
                // "3,7,12". A null or empty selection sends "".
                String ids = "";
                if (selectedIds != null && selectedIds.size() != 0) {
                    for (int i = 0; i < selectedIds.size(); i++) {
                        ids += String.valueOf(selectedIds.get(i)) + ",";
                    }
                    ids = ids.substring(0, ids.length() - 1);
                }

                // When offline, nothing is sent and the selection stays in memory.
                if (checkNetworkAvailable()) {
                    presenter.saveMessageSettings(ids);
                }
            }
            break;

            // 系統訊息開關提示內容，會跳出 dialog 引導去設定
            case R.id.hintTextView: {
                if (AppUtils.isFastClick()) {
                    return;
                }

                showPermissionDialog();
            }
            break;

            default:
                break;
        }
    }
    // 事件處理結束

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this redirect happens, the method stops before the layout is inflated and the views
        // are looked up.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        // The layout is inflated into the root view supplied by BaseActivity.
        LayoutInflater.from(this).inflate(R.layout.activity_notification_setting, rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.drawable.notice);
        showSubtitle(getResources().getString(R.string.toolbar_notification));

        presenter = new MessageSettingPresenter(this, this);

        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        listView = (ListView) findViewById(R.id.listView);
        saveButton = (Button) findViewById(R.id.nextStepButton);
        hintView = (TextView) findViewById(R.id.hintTextView);
        notificationCheckBox = (CheckBox) findViewById(R.id.notificationCheckBox);

        saveButton.setOnClickListener(this);

        // setupList must create the adapter before onResume runs, because selectTab clears and
        // fills it.
        setupTabs();
        setupList();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The permission is re-read on every resume because the user may come back from the system
        // settings page with it changed.
        refreshNotificationStatus();

        sendScreenView("reminder", "", "");

        notificationCheckBox.setChecked(notificationsEnabled);
        if (notificationsEnabled) {
            // notificationType starts at 0, so the seller tab is the first one shown.
            selectTab(notificationType);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTypeClick(int indexID, int ctype) {
        // Re-clicking the current tab does nothing, so no reload or scroll happens.
        if (notificationType == ctype) {
            // do nothing
        } else {
            // Set before selectTab because selectTab reads notificationType to choose the list.
            notificationType = ctype;

            selectTab(indexID);
        }
    }
}

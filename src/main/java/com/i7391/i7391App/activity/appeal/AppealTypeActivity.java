/*
 * Lets the user pick a complaint type by walking down a tree of categories, then opens
 * AppealActivity with the chosen leaf. AppealPresenter loads the tree and hands it to
 * showAppealTypes, which shows the root level and may jump straight into a preselected top-level
 * branch. Every move down or up the tree goes through a Handler. Row clicks post
 * SHOW_NEXT_TYPE_LIST with the child list, and back or the close button post BACK_WITH_LAST_LIST.
 * currentLevel, currentItems and selectedTypeNames must stay in step, because the names list is
 * the path from the root to the shown list, one name per level, plus the leaf name while
 * AppealActivity is open.
 */
package com.i7391.i7391App.activity.appeal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.AppealPresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.callback.AppealView;
import com.i7391.i7391App.model.appeal.AppealListModel;
import com.i7391.i7391App.model.appeal.AppealRecentOrdersModel;
import com.i7391.i7391App.model.appeal.AppealReplyModel;
import com.i7391.i7391App.model.appeal.AppealTypeModel;
import com.i7391.i7391App.model.appeal.MSubTypeItem;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.scrollview.ListViewInScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppealTypeActivity extends BaseActivity implements View.OnClickListener, AppealView {

    /**
     * All level changes run as messages on this handler, so list swaps happen one at a time on the
     * thread that created it. It is set in initMessageHandler and set to null in onDestroy.
     */
    private Handler handler;
    private final int SHOW_NEXT_TYPE_LIST = 1312;//进入下一级列表
    private final int BACK_WITH_LAST_LIST = 1313;//返回上一级列表
    /**
     * 0 is the root; each SHOW_NEXT_TYPE_LIST adds one and each BACK_WITH_LAST_LIST takes one
     * away.
     */
    private int currentLevel = 0;//当前列表层级

    private ListViewInScrollView listView;
    private BaseListAdapter<MSubTypeItem> adapter;
    private List<MSubTypeItem> currentItems;//当前列表项目
    /**
     * Holds only the list shown one step before the current one; it is overwritten on each move
     * down and is not read when the list is rebuilt on the way back.
     */
    private List<MSubTypeItem> previousItems;//前一级列表项目

    /**
     * Used as a stack of names along the path from the root, so its size normally equals
     * currentLevel; a leaf click pushes one extra name, which onResume removes again.
     */
    private List<String> selectedTypeNames;//选择的分类名称列表

    private AppealTypeModel appealTypeModel;
    /**
     * Id of the last chosen category; read from the starting intent, where 0 means no preselected
     * branch, then updated on each click.
     */
    private int appealTypeId;

    /**
     * Optional order id and buyer flag from the starting intent (isBuyer is -1 when absent); they
     * are passed on only to leaf types that need an order number.
     */
    private String orderId;
    private int isBuyer;

    private AppealPresenter presenter;

    private void setupAppealTypeList() {
        adapter = new BaseListAdapter<MSubTypeItem>(this, R.layout.item_appeal_type_layout) {
            @Override
            protected void convert(ViewHolder holder, final MSubTypeItem item) {
                // Only the first row shows the item_appeal_type_icon view; every other row shows
                // item_appeal_type_img instead.
                holder.setText(R.id.item_appeal_type_name, item.getVcComplaintName())
                        .setVisible(R.id.item_appeal_type_icon, holder.getPosition() == 0)
                        .setVisible(R.id.item_appeal_type_img, holder.getPosition() != 0)
                        .getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Quick repeated taps are dropped, so one click cannot post two level
                        // changes.
                        if (AppUtils.isFastClick()) {
                            return;
                        }

                        // A row with a non-empty child list is a branch: its name joins the path
                        // and the handler shows the children and raises currentLevel.
                        if (item.getData() != null && item.getData().size() != 0) {//有下级
                            selectedTypeNames.add(item.getVcComplaintName());
                            appealTypeId = item.getiComplaintTypeId();

                            Message message = Message.obtain();
                            message.what = SHOW_NEXT_TYPE_LIST;
                            message.obj = item.getData();

                            handler.sendMessage(message);
                        } else {//无下级

                            // A leaf opens the appeal form; without network nothing happens and
                            // the path stays as it was.
                            if (checkNetworkAvailable()) {

                                selectedTypeNames.add(item.getVcComplaintName());

                                if (appealTypeId != item.getiComplaintTypeId()) {
                                    appealTypeId = item.getiComplaintTypeId();
                                }

                                Intent intent = new Intent(AppealTypeActivity.this, AppealActivity.class);
                                intent.putExtra("KEY_APPEAL_TYPE", item.getiComplaintTypeId());
                                // The whole path, leaf included, goes to the form; choosing leaf C
                                // under A sends [A, C].
                                intent.putExtra("KEY_APPEAL_TYPE_CHOOSE_NAME", (Serializable) selectedTypeNames);
                                intent.putExtra("KEY_APPEAL_NEED_ORDERNO", item.isbIsNeedOrderNo());

                                // The order id and buyer flag are attached only when the leaf
                                // needs an order number and a non-empty order id came in;
                                // otherwise the form gets only the need-order flag.
                                if (item.isbIsNeedOrderNo() && orderId != null && !"".equals(orderId)) {
                                    intent.putExtra("KEY_ORDER_ID", orderId != null && !"".equals(orderId) ? orderId : "");
                                    intent.putExtra("KEY_IS_BUYER", isBuyer);
                                }

                                startActivity(intent);
                            }
                        }

                    }
                });
            }
        };

        listView.setAdapter(adapter);
    }

    /**
     * Builds the handler that performs every level change and reports a screen view for levels 1
     * to 3.
     */
    private void initMessageHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case SHOW_NEXT_TYPE_LIST:
                        // previousItems keeps the list being left, and the adapter is refilled
                        // with the child list carried in msg.obj.
                        currentLevel += 1;
                        previousItems = currentItems;
                        currentItems = (List<MSubTypeItem>) msg.obj;

                        adapter.clear();
                        adapter.addAll(currentItems);

                        switch (currentLevel) {
                            case 1:
                                sendScreenView("appeal class 1", "", "");
                                break;

                            case 2:
                                sendScreenView("appeal class 2", "", "");
                                break;

                            case 3:
                                sendScreenView("appeal class 3", "", "");
                                break;
                        }

                        break;

                    case BACK_WITH_LAST_LIST:
                        // The list to show is worked out from selectedTypeNames, not from msg.obj.
                        currentLevel -= 1;
                        switch (currentLevel) {
                            case 0://返回到第一层列表.
                                // Back at the root the whole path is dropped, whatever it held.
                                currentItems = appealTypeModel.getData();

                                if (selectedTypeNames != null) {
                                    selectedTypeNames.clear();
                                }
                                break;

                            default:
                                if (selectedTypeNames != null && selectedTypeNames.size() > 0) {
                                    selectedTypeNames.remove(selectedTypeNames.size() - 1);//删除末尾的已选条目，类似出栈操作。
                                }

                                // previousItems holds only one earlier list, so the list is found
                                // again from the root along the names left on the path.
                                currentItems = appealTypeModel.getData();
                                // Example: with path [A, B] at level 2, going back pops B, then
                                // the walk finds A among the root items and shows A's children at
                                // level 1. A name with no match leaves currentItems on the list
                                // reached so far.
                                for (String name : selectedTypeNames) {
                                    for (MSubTypeItem item : currentItems) {
                                        if (name.equals(item.getVcComplaintName())) {
                                            currentItems = item.getData();
                                            break;
                                        }
                                    }
                                }
                                break;

                        }
                        // Both branches end here, so the adapter always shows the recomputed list.
                        adapter.clear();
                        adapter.addAll(currentItems);

                        switch (currentLevel) {
                            case 1:
                                sendScreenView("appeal class 1", "", "");
                                break;

                            case 2:
                                sendScreenView("appeal class 2", "", "");
                                break;

                            case 3:
                                sendScreenView("appeal class 3", "", "");
                                break;
                        }

                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When returning from AppealActivity the path still holds the leaf name pushed on the
        // click, and the screen view is picked from the size before that name is removed.
        if (selectedTypeNames != null && selectedTypeNames.size() > 0) {
            switch (selectedTypeNames.size()) {
                case 1:
                    sendScreenView("appeal class 1", "", "");
                    break;

                case 2:
                    sendScreenView("appeal class 2", "", "");
                    break;

                case 3:
                    sendScreenView("appeal class 3", "", "");
                    break;
            }
            // Example: at level 1 with path [A], picking leaf C makes it [A, C]; on return, size 2
            // exceeds level 1, so C is removed and the path matches the shown list again.
            if (selectedTypeNames.size() > currentLevel) {
                selectedTypeNames.remove(selectedTypeNames.size() - 1);//删除末尾的已选条目，类似出栈操作。
            }
        } else {
            sendScreenView("appeal class 1", "", "");
        }

    }

    @Override
    public void showAppealTypes(AppealTypeModel model) {
        if (model == null) {
            return;
        }

        // Every load resets to the root: level 0, an empty path and no previous list.
        appealTypeModel = model;

        currentItems = appealTypeModel.getData();
        currentLevel = 0;

        if (selectedTypeNames != null) {
            selectedTypeNames.clear();
        }

        previousItems = null;

        adapter.clear();

        // A nonzero appealTypeId is matched against the top-level items only. On a match, its name
        // starts the path and the handler shows its children, so the root list never reaches the
        // adapter. Without a match the root list is shown.
        if (appealTypeId != 0) {
            for (int i = 0; i < model.getData().size(); i++) {
                MSubTypeItem item = model.getData().get(i);

                if (appealTypeId == item.getiComplaintTypeId()) {

                    selectedTypeNames.add(item.getVcComplaintName());
                    appealTypeId = item.getiComplaintTypeId();

                    Message message = Message.obtain();
                    message.what = SHOW_NEXT_TYPE_LIST;
                    message.obj = item.getData();

                    handler.sendMessage(message);

                    return;
                }
            }

            adapter.addAll(currentItems);

        } else {
            adapter.addAll(currentItems);
        }

    }

    @Override
    public void showAppealReplySent(String msg, boolean status) {

    }

    @Override
    public void showAppealSubmitted(String msg, boolean status) {

    }

    @Override
    public void showRecentOrders(AppealRecentOrdersModel model) {

    }

    @Override
    public void showAppealReply(AppealReplyModel model) {

    }

    @Override
    public void showAppealList(AppealListModel model) {

    }

    @Override
    public void onApiResult(String msg, int code, Object reqObject) {

    }

    @Override
    public void onBackPressed() {
        // Back climbs one level while below the root and leaves the screen only at level 0.
        if (currentLevel != 0) {

            Message message = Message.obtain();
            message.what = BACK_WITH_LAST_LIST;

            switch (currentLevel) {
                case 1:
                    message.obj = appealTypeModel.getData();
                    handler.sendMessage(message);

                    break;

                case 2:
                case 3:
                    message.obj = previousItems;
                    handler.sendMessage(message);

                    break;
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }

                // The close button acts like back: it climbs one level and closes the screen only
                // at the root.
                if (currentLevel != 0) {

                    Message message = Message.obtain();
                    message.what = BACK_WITH_LAST_LIST;

                    switch (currentLevel) {
                        case 2:
                        case 3:
                            message.obj = previousItems;
                            handler.sendMessage(message);

                            break;

                        case 1:
                            message.obj = appealTypeModel.getData();
                            handler.sendMessage(message);

                            break;

                    }
                } else {
                    finish();
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater.from(this).inflate(R.layout.activity_appeal_type_layout, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.title_activity_appeal));
        showNoticeImage(R.drawable.nav_close);

        // The extras are read before the tree is requested, since showAppealTypes uses
        // appealTypeId to pick a starting branch.
        appealTypeId = getIntent().getIntExtra("KEY_APPEAL_TYPE", 0);
        orderId = getIntent().getStringExtra("KEY_ORDER_ID");
        isBuyer = getIntent().getIntExtra("KEY_IS_BUYER", -1);

        listView = (ListViewInScrollView) findViewById(R.id.recommend_list);

        // The path list is created before the adapter and handler that add to it.
        selectedTypeNames = new ArrayList<String>();

        setupAppealTypeList();
        initMessageHandler();

        noticeFrame.setOnClickListener(this);

        presenter = new AppealPresenter(this, this);

        // Without network the tree is not requested here.
        if (checkNetworkAvailable()) {
            presenter.loadComplaintTypes();
        }
    }

    @Override
    public void onDestroy() {
        // Pending level changes are removed so none runs after the activity is destroyed; the
        // handler is then dropped.
        if (handler != null) {
            if (handler.hasMessages(SHOW_NEXT_TYPE_LIST)) {
                handler.removeMessages(SHOW_NEXT_TYPE_LIST);
            }

            if (handler.hasMessages(BACK_WITH_LAST_LIST)) {
                if (selectedTypeNames.size() > 0) {
                    selectedTypeNames.clear();
                }

                handler.removeMessages(BACK_WITH_LAST_LIST);
            }

            handler = null;
        }

        super.onDestroy();
    }
}

/*
 * Shows a goods item's public question-and-answer threads in a pull-to-refresh ListView and pages
 * through them with load-more. initViews reads the goods number from the host activity's intent,
 * builds the adapter and the refresh listeners, and creates a GoodsQaRequest presenter bound to
 * this fragment. onResume, pull refresh and load-more all call queryQaList with the shared
 * currentPage, and results come back through showAllAnswers or onApiResult. Those paths share
 * currentPage, loadedAll, hasError, pagination and totalPages: loadNextPage advances the page from
 * the last pagination, and showAllAnswers replaces the list on page 1 or appends on later pages.
 * Each finished request calls finishRefreshDelayed, which closes the pull header and saves the
 * refresh time shown on the next pull.
 */
package com.i7391.i7391App.fragment.goodsdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.message.goods.GoodsMsgDetailActivity;
import com.i7391.i7391App.presenter.GoodsQaRequest;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.callback.GoodsAnswerView;
import com.i7391.i7391App.base.BaseFragment;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.goodsmsg.GoodsDetailAllAnswerItem;
import com.i7391.i7391App.model.goodsmsg.GoodsDetailAllAnswerModel;
import com.i7391.i7391App.model.goodsmsg.GoodsDetailAnswerItem;
import com.i7391.i7391App.model.goodsmsg.GoodsDetailAnswerModel;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;

import java.util.List;

/**
 * 商品详情-大家的問答
 */
@SuppressLint("ValidFragment")
public class GoodsDetailAllAnswerFragment extends BaseFragment implements GoodsAnswerView {

  private View contentView;
  private ListView listView;
  private MyRefreshLayout refreshLayout;
  private TextView titleView;
  private LinearLayout emptyView;
  private BaseListAdapter<GoodsDetailAllAnswerItem> adapter;
  private TextView refreshTitleView;
  private TextView refreshTimeView;
  /**
   * pageSize is sent with every query and also divides the total item count in loadNextPage, so
   * the two uses must agree.
   */
  private int pageSize = 20;
  /**
   * currentPage is 1-based; page 1 means the list is replaced, and any larger page means it is
   * appended to.
   */
  private int currentPage = 1;
  /**
   * loadedAll belongs to this instance, so another screen of this fragment keeps its own state;
   * onDestroy resets it to false.
   */
  private boolean loadedAll = false;//防止过度刷新，判断是否全部刷新完毕，全局使用
  /**
   * This holds the last pagination received; loadNextPage does nothing until the first response
   * sets it.
   */
  private Pagination pagination;
  /**
   * hasError belongs to this instance like loadedAll; once set, onLoad shows the error footer and
   * requests no further page until a pull refresh or onDestroy clears it.
   */
  private boolean hasError = false;//是否出错
  /**
   * totalPages is not received but derived as ceil(total / pageSize), and it is recomputed on each
   * load-more.
   */
  private int totalPages;//总页数
  private FloatingActionButton backToTopButton;
  private GoodsQaRequest presenter;
  private String goodsNo;


  /**
   * The no-argument constructor stays because Android re-creates fragments through it after
   * configuration or process changes.
   */
  public GoodsDetailAllAnswerFragment() {
  }

  @SuppressLint("ValidFragment")
  public GoodsDetailAllAnswerFragment(Context context) {
    super(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The inflated root is kept across view re-creation, so the same views are returned again.
    if (null == contentView) {
      contentView = inflater.inflate(R.layout.activity_pull_listview, container, false);
    }
    //緩存rootView，將rootView從父控件解綁，被保存後重復利用
    ViewGroup parent = (ViewGroup) contentView.getParent();
    // A reused root can still be attached to its old container, and adding a view that already has
    // a parent throws, so it is detached first.
    if (parent != null) {
      parent.removeView(contentView);
    }
    context = getActivity();
    initViews();
    return contentView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // A resume requests page 1 again while no later page is shown, or when the list is empty, so
    // later pages already shown are not fetched again.
    if ((adapter.isEmpty() || currentPage == 1) && checkNetwork() && isAdded()) {
      currentPage = 1;
      loadedAll = false;
      presenter.queryQaList(goodsNo, pageSize, currentPage, tag);
    }
  }

  /**
   * 刷新事件
   */
  private void initRefreshListeners() {
    refreshLayout.setOnRefreshListener(new MySwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refreshTitleView.setText(getResources().getString(R.string.refreshing));
        //下拉刷新，默认显示加载更多
        refreshLayout.setLoadingState(false, false, false);
        if (checkNetwork() && isAdded()) {
          currentPage = 1;
          loadedAll = false;
          hasError = false;
          // Clearing before the request leaves the list empty until showAllAnswers fills page 1.
          adapter.clear();//清除表格数据
          listView.smoothScrollToPosition(0);
          presenter.queryQaList(goodsNo, pageSize, currentPage, tag);
        } else {
          // Without network, or once detached, only the delayed close runs, so the spinner does
          // not stay up.
          finishRefreshDelayed();
        }
      }

      /**
       * 提示下拉
       */
      @Override
      public void onPullBelowThreshold() {
        refreshTitleView.setText(getResources().getString(R.string.down_refresh));
        // This key is the one finishRefreshDelayed writes, so the header shows the last completed
        // refresh; an empty value means none has been stored yet.
        String refreshTime = (String) PrefsHelper.get(context, "PRE_REFRESH_TIME_NO_18", "");
        if (!"".equals(refreshTime) && refreshTime != null) {
          refreshTimeView.setText(getResources().getString(R.string.last_refresh_time) + refreshTime);
        } else {
          refreshTimeView.setText(getResources().getString(R.string.no_refresh_time));
        }
      }

      /**
       * 释放刷新
       */
      @Override
      public void onPullPastThreshold() {
        refreshTitleView.setText(getResources().getString(R.string.loose_refresh));
        String refreshTime = (String) PrefsHelper.get(context, "PRE_REFRESH_TIME_NO_18", "");
        if (!"".equals(refreshTime) && refreshTime != null) {
          refreshTimeView.setText(getResources().getString(R.string.last_refresh_time) + refreshTime);
        } else {
          refreshTimeView.setText(getResources().getString(R.string.no_refresh_time));
        }
      }
    });
    //加载更多
    refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
      @Override
      public void onLoadMore() {
        //检查网络
        if (checkNetwork()) {
          //检查更多
          if (hasError) {
            refreshLayout.setLoadingState(false, false, true);
            return;
          }
          // loadNextPage either increments currentPage or sets loadedAll; for example, a total of
          // 45 with pageSize 20 gives 3 pages, so page 2 moves to 3 and page 3 sets loadedAll.
          loadNextPage();
          // When no page remains, the end footer is shown instead of sending a request.
          if (loadedAll || totalPages < currentPage) {
            refreshLayout.setLoadingState(false, true, false);
          } else {
            if (checkNetwork() && isAdded()) {
              presenter.queryQaList(goodsNo, pageSize, currentPage, tag);
            }
          }
        } else {
          // With no network only the footer resets; currentPage is unchanged, so the next
          // load-more tries the same step again.
          refreshLayout.setLoadingState(false, false, false);
        }
      }
    });
  }

  /**
   * 延迟刷新
   */
  private void finishRefreshDelayed() {
    // Only an active pull refresh is closed; load-more responses schedule nothing here.
    if (refreshLayout.isRefreshing()) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          // The fragment can be detached, or the activity finishing, when the 3-second delay ends,
          // so the view and preference updates are skipped then.
          if (((Activity) context).isFinishing() || !isAdded()) {
            return;
          }
          refreshLayout.setRefreshing(false);
          refreshLayout.resetNow();
          // The time is taken when the delay ends, not when the response arrived.
          String refreshTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
          if (isAdded()) {
            PrefsHelper.put(context, "PRE_REFRESH_TIME_NO_18", refreshTime);
          }
          refreshTitleView.setText(context.getResources().getString(R.string.down_refresh));
        }
      }, 3000);
    }
  }

  /**
   * Adapter适配
   */
  private void initAdapter() {
    adapter = new BaseListAdapter<GoodsDetailAllAnswerItem>(context, R.layout.message_goodsdetail_questionmsg_worldmsg_item) {
      @Override
      protected void convert(ViewHolder helper, final GoodsDetailAllAnswerItem item) {
        // Each item's list must hold at least one entry: index 0 is the question, and index 1,
        // when present, is the reply.
        final GoodsDetailAnswerItem first = item.getList().get(0);
        //序号标题
        helper.setText(R.id.tv_msg_worldProductNo, "NO." + first.getiUserID() + "的提問");
        //有回复时显示回复内容
        if (item.getList().size() > 1) {
          helper.setVisible(R.id.llyt_msg_worldSellerMsg, true);
          final GoodsDetailAnswerItem second = item.getList().get(1);
          //卖家买家字符
          helper.setVisible(R.id.tv_msg_worldQuestion, !first.isbIsBuyer());
          helper.setVisible(R.id.tv_msg_worldMy, first.isbIsBuyer());
          //卖家姓名
          helper.setVisible(R.id.tv_msg_worldSeller, !second.isbIsBuyer());
          helper.setVisible(R.id.tv_msg_worldSellerName, second.isbIsBuyer());
          //咨询内容
          helper.setText(R.id.tv_msg_worldQuestionMsg, first.getNcNotes());
          //咨询时间
          helper.setText(R.id.tv_msg_worldQuestionTime, first.getdCreateTime());
          //卖家回复内容
          helper.setText(R.id.tv_msg_worldSellerMsg, second.getNcNotes());
          //卖家回复时间
          helper.setText(R.id.tv_msg_worldSellerMsgTime, second.getdCreateTime());
        } else {
          // Without a reply the reply block is hidden, so a recycled row does not keep an earlier
          // reply.
          helper.setVisible(R.id.llyt_msg_worldSellerMsg, false);
          //卖家买家字符
          helper.setVisible(R.id.tv_msg_worldQuestion, !first.isbIsBuyer());
          helper.setVisible(R.id.tv_msg_worldMy, first.isbIsBuyer());
          //咨询、提问内容
          helper.setText(R.id.tv_msg_worldQuestionMsg, first.getNcNotes());
          //咨询、提问时间
          helper.setText(R.id.tv_msg_worldQuestionTime, first.getdCreateTime());
        }
        // The listener captures first, so a click opens the detail screen for this row's question.
        helper.setOnClickListener(R.id.llyt_msg_worldProductNo, new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            //禁止快速點擊
            if (AppUtils.isFastClick()) {
              return;
            }
            //進入提問詳情頁面
            if (checkNetwork()) {
              if (((Activity) context).isFinishing()) {
                return;
              }
              Intent intent = new Intent(context, GoodsMsgDetailActivity.class);
              intent.putExtra("KEY_Goods_msg_basicid", first.getiBasicId());
              // The extra carries the masked value from hideMiddleUserId, not the raw iUserID
              // shown in the title.
              intent.putExtra("KEY_ASK_ID", first.hideMiddleUserId());
              context.startActivity(intent);
            }
          }
        });
      }
    };
    listView.setAdapter(adapter);
  }

  /**
   * 初始化界面
   */
  private void initViews() {
    // tag is passed with every query, and onApiResult compares it with the request's tag before
    // changing the view.
    tag = "商品详情大家的問答";

    Intent data = getActivity().getIntent();
    // goodsNo comes from the host activity's intent, so the host must supply KEY_GOODS_NO.
    goodsNo = data.getStringExtra("KEY_GOODS_NO");
    //刷新相關
    refreshTitleView = (TextView) contentView.findViewById(R.id.tv_refreshTitle);
    refreshTimeView = (TextView) contentView.findViewById(R.id.tv_refreshTime);
    //列表视图
    listView = (ListView) contentView.findViewById(R.id.lv_pull_refresh_list);
    //刷新控件
    refreshLayout = (MyRefreshLayout) contentView.findViewById(R.id.refreshLayout_normal);
    //头部相关
    titleView = (TextView) contentView.findViewById(R.id.tv_title);
    backToTopButton = (FloatingActionButton) contentView.findViewById(R.id.btn_backTop);
    //空数据页面
    emptyView = (LinearLayout) contentView.findViewById(R.id.llyt_main_emptyView);
    //adapter配置
    initAdapter();
    //刷新配置
    initRefreshListeners();
    backToTopButton.setOnClickListener(this);
    // The presenter receives this fragment as its GoodsAnswerView, so its results reach this
    // fragment's callbacks.
    presenter = new GoodsQaRequest(this, context);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_backTop:
        //禁止快速點擊
        if (AppUtils.isFastClick()) {
          return;
        }
        listView.smoothScrollToPosition(0);
        break;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Resetting the flags here leaves loadedAll and hasError cleared for this instance.
    loadedAll = false;
    hasError = false;
    currentPage = 1;
  }

  @Override
  public void showAnswer(@Nullable GoodsDetailAnswerModel model) {

  }

  @Override
  public void showAllAnswers(@Nullable GoodsDetailAllAnswerModel model) {
    if (null == model) {
      return;
    }
    backToTopButton.show();
    //空页面不显示
    emptyView.setVisibility(View.GONE);
    // Pagination is stored before the data check, so loadNextPage uses the latest total even when
    // the page is empty.
    this.pagination = model.getPagination();
    List<GoodsDetailAllAnswerItem> data = model.getData();
    if (data.size() > 0) {
      if (currentPage == 1) {
        hasError = false;
        adapter.clear();
        adapter.addAll(data);
        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(0);
        // getTotal is compared with pageSize as an item count: a total of 15 with pageSize 20 fits
        // on one page, so the end footer shows at once.
        if (model.getPagination().getTotal() < pageSize) {
          //不够一页的数量,全部加载完成
          refreshLayout.setLoadingState(false, true, false);
        } else {
          // A fresh first page with more pages to come clears any earlier end state.
          loadedAll = false;
          hasError = false;
          //刷新状态改变
          refreshLayout.setLoadingState(false, false, false);
        }
      } else {
        refreshLayout.setLoadingState(false, false, false);
        adapter.addAll(data);
        adapter.notifyDataSetChanged();
      }
    } else if (currentPage == 1) {
      AppLog.logError("没有订單");
      adapter.clear();//清空数据
      adapter.notifyDataSetChanged();
      refreshLayout.setLoadingState(false, false, true);
    } else {
      //如果当前页数不为1,没有订单，就是到达最底部，需要显示列尾
      refreshLayout.setLoadingState(false, true, false);
    }
    // This runs for every non-null response, so a pull refresh closes after the delay.
    finishRefreshDelayed();
  }

  @Override
  public void onApiResult(String message, int errCode, Object requestTag) {
    // This is called first, so a failed request still closes the pull header.
    finishRefreshDelayed();
    // Both spellings of the empty-data message are accepted, and only a requestTag equal to this
    // fragment's tag changes the view.
    if ("數据集为空".equals(message)||"數據集為空".equals(message)){
      if (requestTag.equals(tag)) {
        emptyView.setVisibility(View.VISIBLE);
        hasError = true;
        adapter.clear();
        adapter.notifyDataSetChanged();
        backToTopButton.hide();
        refreshLayout.setLoadingState(false,false,true);
      }
      return;
    }
    // Other messages are logged and passed to showTimedMessage; currentPage keeps any increment
    // that load-more already made.
    AppLog.logError(requestTag.toString());
    //显示提示
    showTimedMessage(message, 3000, false);

  }

  /**
   * Needs a pagination from an earlier response; it is called from load-more before the end check.
   */
  public void loadNextPage() {
    if (pagination == null) {
      return;
    }
    totalPages = pagination.getTotal();
    // Dividing as doubles keeps the remainder: 41 items at 20 per page gives 2.05, which rounds up
    // to 3 pages, where int division would give 2.
    totalPages = (int) Math.ceil(Double.valueOf(totalPages) / Double.valueOf(pageSize));
    if ((totalPages) > currentPage) {
      currentPage++;
    } else {
      loadedAll = true;
      AppLog.logError("沒有更多了");
    }
  }
}

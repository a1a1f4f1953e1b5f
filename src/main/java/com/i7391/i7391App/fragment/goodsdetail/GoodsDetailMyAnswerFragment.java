/*
 * Shows the signed-in user's own questions and replies about a goods item in a pull-to-refresh
 * ListView with load-more paging. initViews reads the goods number from the host intent and builds
 * the adapter, the listeners and a GoodsQaRequest presenter. onResume (only with a non-empty
 * access token), pull refresh and load-more call queryMyQaList with the shared currentPage.
 * Results arrive in showAnswer, which replaces the list on page 1 and appends later pages, or in
 * onApiResult, which handles the empty-data message and steps currentPage back after other
 * failures. loadNextPage turns the last pagination into a page count, and finishRefreshDelayed
 * closes the pull header a second later and saves the refresh time.
 */
package com.i7391.i7391App.fragment.goodsdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.presenter.GoodsQaRequest;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.callback.GoodsAnswerView;
import com.i7391.i7391App.base.BaseFragment;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.goodsmsg.GoodsDetailAllAnswerModel;
import com.i7391.i7391App.model.goodsmsg.GoodsDetailAnswerItem;
import com.i7391.i7391App.model.goodsmsg.GoodsDetailAnswerModel;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.button.FloatingActionButton;
import com.i7391.i7391App.uilibrary.drawerlayout.MyRefreshLayout;
import com.i7391.i7391App.uilibrary.drawerlayout.MySwipeRefreshLayout;

/**
 * 商品详情-我的問答
 */
@SuppressLint("ValidFragment")
public class GoodsDetailMyAnswerFragment extends BaseFragment implements GoodsAnswerView {

  private View contentView;
  private ListView listView;
  private MyRefreshLayout refreshLayout;

  private TextView titleView;
  private LinearLayout emptyView;
  private BaseListAdapter<GoodsDetailAnswerItem> adapter;
  private TextView refreshTitleView;
  private TextView refreshTimeView;
  /**
   * pageSize goes with every query and also divides the total item count in loadNextPage.
   */
  private int pageSize = 20;
  private int currentPage = 1;
  /**
   * loadedAll belongs to this instance; onDestroy resets it so the instance starts fresh.
   */
  private boolean loadedAll = false;//防止过度刷新，判断是否全部刷新完毕，本实例使用
  /**
   * Set by showAnswer; loadNextPage returns early while this is null.
   */
  private Pagination pagination;
  /**
   * hasError belongs to this instance too; while it is set, load-more shows the error footer until
   * a pull refresh or onDestroy clears it.
   */
  private boolean hasError = false;//是否出错
  /**
   * Holds the page count from the last loadNextPage call; showAnswer compares currentPage with it,
   * and it is 0 before any load-more.
   */
  private int totalPages;//总页数
  private FloatingActionButton backToTopButton;
  private GoodsQaRequest presenter;
  private String goodsNo;

  /**
   * Kept because Android re-creates fragments through the no-argument constructor.
   */
  public GoodsDetailMyAnswerFragment() {
  }

  @SuppressLint("ValidFragment")
  public GoodsDetailMyAnswerFragment(Context context) {
    super(context);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    if (null == contentView) {
      contentView = inflater.inflate(R.layout.activity_pull_listview_mymsg, container, false);
    }
    //缓存rootView，将rootView从父控件解绑，被保存后重复利用
    ViewGroup parent = (ViewGroup) contentView.getParent();
    // A reused root can still belong to its old container, and adding a view that has a parent
    // throws, so it is detached first.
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
    // A request is sent only when a non-empty access token is stored, so a signed-out user
    // triggers no fetch on resume.
    if (ShopApplication.getAccessToken() != null && !"".equals(ShopApplication.getAccessToken())) {
      if (checkNetwork() && isAdded()) {
        // Unlike the all-answers list, this is not gated by loadedAll, so every resume refetches
        // the first page.
        currentPage = 1;
        presenter.queryMyQaList(goodsNo, pageSize, currentPage, tag);
        AppLog.logError("我的問答時間：" + System.currentTimeMillis());
      }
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
          adapter.clear();//清除表格数据
          listView.smoothScrollToPosition(0);
          presenter.queryMyQaList(goodsNo, pageSize, currentPage, tag);
        } else {
          // Without network the delayed reset still closes the spinner.
          finishRefreshDelayed();
        }
      }

      /**
       * 提示下拉
       */
      @Override
      public void onPullBelowThreshold() {
        refreshTitleView.setText(getResources().getString(R.string.down_refresh));
        // Reads the time finishRefreshDelayed saved under the same key; the key differs from the
        // all-answers list, so each list keeps its own time.
        String refreshTime = (String) PrefsHelper.get(context, "PRE_REFRESH_TIME_NO_20", "");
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
        String refreshTime = (String) PrefsHelper.get(context, "PRE_REFRESH_TIME_NO_20", "");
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
          loadNextPage();
          if (hasError) {
            refreshLayout.setLoadingState(false, false, true);
            return;
          }
          // When no page remains, the end footer is shown instead of sending a request.
          if (loadedAll || totalPages < currentPage) {
            refreshLayout.setLoadingState(false, true, false);
          } else {
            if (checkNetwork() && isAdded()) {
              presenter.queryMyQaList(goodsNo, pageSize, currentPage, tag);
            }
          }
        } else {
          // Without network only the footer resets, and currentPage stays as it was.
          refreshLayout.setLoadingState(false, false, false);
        }
      }
    });
  }

  /**
   * Adapter适配
   */
  private void initAdapter() {
    adapter = new BaseListAdapter<GoodsDetailAnswerItem>(context, R.layout.message_goodsdetail_questionmsg_item) {
      @Override
      protected void convert(ViewHolder helper, GoodsDetailAnswerItem item) {

        //只在第一项显示
        helper.setVisible(R.id.llyt_msg_singleMsg,helper.getPosition()==0);
        //我的提問，卖家买家字符
        helper.setVisible(R.id.tv_msg_myQuestion, item.isbIsBuyer());
        helper.setText(R.id.tv_msg_myQuestion, "我的");

        helper.setVisible(R.id.tv_questionMessage, !item.isbIsBuyer());
        //回复内容，附已讀/未讀标记

        setNoteText((TextView) helper.getView(R.id.tv_msg_myQuestionMsg),item.getNcNotes(),item.isbIsRead()?"(已讀)":"(未讀)",item.isbIsRead()?R.color.gray:R.color.red);

        // Buyer rows show the "我的" label with the marked note; this branch sets the same label and
        // text as the lines above.
        if (item.isbIsBuyer()) {
          //卖家买家字符
          helper.setVisible(R.id.tv_msg_myQuestion, true);
          helper.setVisible(R.id.tv_questionMessage, false);
          //回复内容

          setNoteText((TextView) helper.getView(R.id.tv_msg_myQuestionMsg),item.getNcNotes(),!item.isbIsRead()?"(未讀)":"(已讀)",!item.isbIsRead()?R.color.red:R.color.gray);
        } else {
          // Seller rows replace the marked text with the plain note, so the read marker appears
          // only on the user's own entries.
          helper.setText(R.id.tv_msg_myQuestionMsg, item.getNcNotes());
          helper.setVisible(R.id.tv_msg_myQuestion, false);
          helper.setVisible(R.id.tv_questionMessage, true);

        }
        //留言时间
        helper.setText(R.id.tv_msg_myQuestionTime, item.getdCreateTime());
      }
    };
    listView.setAdapter(adapter);
  }

  /**
   * 初始化界面
   */
  private void initViews() {
    // tag goes with every query, and onApiResult matches it before changing the view.
    tag = "商品详情我的問答";

    Intent data = getActivity().getIntent();
    goodsNo = data.getStringExtra("KEY_GOODS_NO");
    //刷新相关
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
    presenter = new GoodsQaRequest(this, context);
  }

  /**
   * Appends the marker and styles only its characters: notes "Hi" with "(未讀)" give "Hi(未讀)", and
   * both spans cover indices 2 to 6, in the given color at 12 dip.
   */
  private void setNoteText(TextView textView,String orgNotes,String readOrNot,int colorId){
    // Returns before any color lookup or text change when the activity is finishing or the
    // fragment is detached.
    if (((Activity) context).isFinishing()||!isAdded()){
      return;
    }
    // After concatenation, length minus readOrNot.length is where the marker starts.
    orgNotes +=readOrNot;
    SpannableStringBuilder spannableString = new SpannableStringBuilder(orgNotes);
    //设置字体颜色
    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorId)), orgNotes.length() - readOrNot.length(), orgNotes.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    //设置字体大小
    spannableString.setSpan(new AbsoluteSizeSpan(12, true), orgNotes.length() - readOrNot.length(), orgNotes.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    textView.setText(spannableString);
    textView.setVisibility(View.VISIBLE);
  }

  /**
   * 延迟刷新
   */
  private void finishRefreshDelayed() {
    // Only an active pull refresh is closed; otherwise nothing is scheduled.
    if (refreshLayout.isRefreshing()) {
      //一秒后执行
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          // The one-second delay can outlast the fragment, so a detached fragment or finishing
          // host skips the reset.
          if (((Activity) context).isFinishing() || !isAdded()) {
            return;
          }
          refreshLayout.setRefreshing(false);
          refreshLayout.resetNow();
          String refreshTime = DateTimeUtils.formatFriendlyTime(System.currentTimeMillis());
          if (isAdded()) {
            // Saved under the key that onPullBelowThreshold and onPullPastThreshold read back.
            PrefsHelper.put(context, "PRE_REFRESH_TIME_NO_20", refreshTime);
          }

          refreshTitleView.setText(getResources().getString(R.string.down_refresh));
        }
      }, 1000);
    }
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
    loadedAll = false;
    hasError = false;
    // currentPage also returns to 1, so the next resume or refresh starts from the first page.
    currentPage = 1;
  }

  @Override
  public void showAnswer(@Nullable GoodsDetailAnswerModel model) {
    // A null model returns without touching the list or the refresh header.
    if (null== model  ){
      return;
    }
    backToTopButton.show();
    //空页面不显示
    emptyView.setVisibility(View.GONE);
    this.pagination = model.getPagination();
    // totalPages is whatever the last loadNextPage computed, so before any load-more it is 0 and
    // this check cannot match page 1; on a full first page the flag is cleared again below.
    if (currentPage == totalPages) {
      loadedAll = true;
    }
    if (model.getData().size() > 0) {
      if (currentPage == 1) {
        hasError = false;
        adapter.clear();
        adapter.addAll(model.getData());
        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(0);
        // getTotal counts items: 12 items with pageSize 20 all fit on page 1, so the end footer
        // shows.
        if (model.getPagination().getTotal() < pageSize) {
          //不够一页的数量,全部加载完成
          refreshLayout.setLoadingState(false, true, false);
        } else {
          loadedAll = false;
          hasError = false;
          //刷新状态改变
          refreshLayout.setLoadingState(false, false, false);
        }
      } else {
        refreshLayout.setLoadingState(false, false, false);
        adapter.addAll(model.getData());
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
  public void showAllAnswers(@Nullable GoodsDetailAllAnswerModel model) {

  }

  @Override
  public void onApiResult(String message, int errCode, Object requestTag) {
    // This runs first, so the pull header closes even when the request failed.
    finishRefreshDelayed();
    // The empty result applies only when the requestTag equals this fragment's tag, because both
    // fragments may share the callback message.
    if ("數据集为空".equals(message)||"數據集為空".equals(message)){
      if (requestTag.equals(tag)) {
        emptyView.setVisibility(View.VISIBLE);
        hasError =true;
        adapter.clear();
        adapter.notifyDataSetChanged();
        backToTopButton.hide();
        refreshLayout.setLoadingState(false,false,true);
      }
      return;
    }
    AppLog.logError(requestTag.toString());
    // Stepping back undoes the increment load-more made, so the next load-more asks for the same
    // page again; page 1 is never lowered below 1.
    if (currentPage > 1) {
      currentPage--;
    }
    //显示提示
    showTimedMessage(message, 3000, false);

  }

  /**
   * Needs a pagination from an earlier response; for example, 45 items at 20 per page give
   * ceil(2.25) = 3 pages.
   */
  public void loadNextPage() {
    if (pagination == null) {
      return;
    }
    totalPages = pagination.getTotal();
    totalPages = (int) Math.ceil(Double.valueOf(totalPages) / Double.valueOf(pageSize));
    // currentPage only advances while pages remain; otherwise the loadedAll flag stops
    // further loads.
    if ((totalPages) > currentPage) {
      currentPage++;
    } else {
      loadedAll = true;
      AppLog.logError("沒有更多了");
    }
  }
}

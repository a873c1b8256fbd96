/*
 * Shows photo search results in a staggered grid that loads pages from the server as the user
 * scrolls to the bottom. The search filters come from the fragment arguments in onAttach. The
 * scroll listener builds the request and sends it to getJsonStringMethod for the first page or
 * getJsonStringMethodAdd for later pages. Both callbacks change the shared photo list in place and
 * notify the adapter. loadState keeps only one request in flight, and initState records whether
 * the first page has arrived. Tapping a photo opens the detail activity, and its returned list
 * replaces the grid's contents.
 */
package com.norvolor.qinqingbao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.activity.PhotoDetailActivity;
import com.norvolor.qinqingbao.adapter.GridViewAdapter;
import com.norvolor.qinqingbao.bean.CommentInfo;
import com.norvolor.qinqingbao.bean.PhotoInfo;
import com.norvolor.qinqingbao.bean.PraisePictureInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.ui.StaggeredGridView;
import com.norvolor.qinqingbao.utils.CheckNetwork;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchPhotoResultFragment extends Fragment {

	private GridViewAdapter adapter = null;
	private HttpUtils http = null;
	private StaggeredGridView staggeredGV_photofragment;
	/**
	 * The same list object is given to the adapter in onCreate, sent to the detail activity, and
	 * filled by both loaders, so it is always changed in place and never reassigned.
	 */
	private List<PhotoInfo> list = null;
	private String  type,userId,content,timelimit,labelId,familyId,prefsName;
	private Setting setting;
	
	final String uploadHost = Setting.BASE_URL + "/photo/searchUserPictureByCond.action";
	/**
	 * Only IDLE lets the scroll listener start a request. LOADING blocks new requests until a
	 * callback resets it. FINISH is set only when a next-page request fails, and nothing in this
	 * class resets it, so paging stops for the rest of the fragment's life.
	 */
	private final int LOAD_STATE_IDLE = 0;
	private final int LOAD_STATE_LOADING = 1;
	private final int LOAD_STATE_FINISH = 2;
	private int loadState =LOAD_STATE_IDLE;

	/**
	 * 0表示第一页还未加载，1表示第一页已加载
	 */
	private int initState = 0;


	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		Bundle bundle=getArguments();
		type=bundle.getString("type");
		userId=bundle.getString("userId");
		content=bundle.getString("content");
		timelimit=bundle.getString("timelimit");
		labelId=bundle.getString("labelId");
		familyId=bundle.getString("familyId");

		// type must be in the arguments, because equals is called on it; "1" picks the first name
		// and any other value picks the second.
		prefsName = type.equals("1") ? "PhotoNew_Search" : "PhotoHot_Search";
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<PhotoInfo>();
		setting = new Setting(getActivity());
		adapter = new GridViewAdapter(getActivity(), list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.fragment_photolist,null);


		staggeredGV_photofragment = (StaggeredGridView) view.findViewById(R.id.staggeredGV_photofragment);

		staggeredGV_photofragment.setAdapter(adapter);
		http = new HttpUtils();
		// 点击小图，跳转
		staggeredGV_photofragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 小图来一个跳转
				Intent intent = new Intent();
				intent.setClass(getActivity(), PhotoDetailActivity.class);
				Bundle bundle = new Bundle();
				// The whole list goes with the tapped position, so the detail activity receives
				// every loaded photo.
				bundle.putSerializable("list", (Serializable) list);
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				// The result comes back through onActivityResult, which does not check request
				// code 51 or the result code.
				SearchPhotoResultFragment.this.startActivityForResult(intent, 51);
				ImageLoader.getInstance().clearMemoryCache();
			}
		});

		/**
		 * 判断是否滚动到底部
		 */
		staggeredGV_photofragment.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// This is true when the last item is visible. It also holds for an empty grid (0 +
				// 0 == 0), which is how the first page is triggered.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& loadState == LOAD_STATE_IDLE && CheckNetwork.isNetworkConnected(getActivity())) {
					// Until a first page has arrived with data, every bottom-reached event asks
					// for page 1 again.
					if (initState == 0){
						loadState = LOAD_STATE_LOADING;
						RequestParams params = new RequestParams();
						params.addQueryStringParameter("sortType", type);
						params.addQueryStringParameter("userId", userId);
						params.addQueryStringParameter("content", content);
						params.addQueryStringParameter("timelimit", timelimit);
						params.addQueryStringParameter("labelId", labelId);
						params.addQueryStringParameter("familyId",familyId);
						params.addBodyParameter("page", String.valueOf(1));
						getJsonStringMethod(params, uploadHost);
					}
					/**
					 * 加载下一页
					 */
					else {
						loadState = LOAD_STATE_LOADING;
						RequestParams params = new RequestParams();
						params.addQueryStringParameter("userId",userId);
						params.addQueryStringParameter("content",content);
						params.addQueryStringParameter("timelimit",timelimit);
						params.addQueryStringParameter("labelId",labelId);
						params.addQueryStringParameter("familyId",familyId);
						params.addQueryStringParameter("sortType", type);
						// The page number is the loaded item count plus one; for example, with 20
						// photos loaded it sends "21".
						params.addBodyParameter("page",String.valueOf(list.size()+1));
						getJsonStringMethodAdd(params, uploadHost);
					}


				}
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The intent must carry a "data" list. Its contents replace the grid's list in place.
		List<PhotoInfo> newdata=(List<PhotoInfo>) data.getExtras().getSerializable("data");
		list.removeAll(list);
		list.addAll(newdata);
		adapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上拉加载更多调用的
	 * @param params
	 * @param uploadHost2
	 */
	public void getJsonStringMethodAdd(RequestParams params, String uploadHost2) {
		http.send(HttpRequest.HttpMethod.POST,
				uploadHost2, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

						if (isUploading) {
							loadState =  LOAD_STATE_LOADING;
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// An empty response appends nothing and leaves loadState at LOADING, so no
						// further page is requested after it.
						if (!TextUtils.isEmpty(responseInfo.result)) {
							List<PhotoInfo> temp = new ArrayList<PhotoInfo>();
							try {
								// If parsing fails, temp stays the empty list created above, so
								// nothing is appended but loadState still returns to IDLE.
								temp = JSON.parseArray(responseInfo.result, PhotoInfo.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								// Each nested list is rebuilt as typed CommentInfo and
								// PraisePictureInfo objects by serializing it to JSON and parsing
								// it back.
								for (int i = 0; i < temp.size(); i++) {
									temp.get(i).setComments(JSON.parseArray(JSON.toJSONString(temp.get(i).getComments()), CommentInfo.class));
									temp.get(i).setPraisePictures(JSON.parseArray(JSON.toJSONString(temp.get(i).getPraisePictures()), PraisePictureInfo.class));
								}
							} catch (Exception e) {

							}
							list.addAll(temp);
							adapter.notifyDataSetChanged();
							loadState =  LOAD_STATE_IDLE;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadState =  LOAD_STATE_FINISH;
					}
				});

	}

	/**
	 *  加载第一页
	 * @param params
	 * @param uploadHost2
	 */
	public void getJsonStringMethod(RequestParams params, String uploadHost2) {
		http.send(HttpRequest.HttpMethod.POST,
				uploadHost2, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The state is reset before parsing, so a later scroll can retry even if
						// parsing throws.
						loadState = LOAD_STATE_IDLE;
						try{
						

						// The list is cleared even when the response is empty, but the adapter is
						// notified only on the non-empty path.
						list.removeAll(list);
						if (!TextUtils.isEmpty(responseInfo.result)) {
							List<PhotoInfo> temp = JSON.parseArray(responseInfo.result, PhotoInfo.class);
							for (int i = 0; i < temp.size(); i++) {
								temp.get(i).setComments(JSON.parseArray(JSON.toJSONString(temp.get(i).getComments()), CommentInfo.class));
								temp.get(i).setPraisePictures(JSON.parseArray(JSON.toJSONString(temp.get(i).getPraisePictures()), PraisePictureInfo.class));
							}
							list.addAll(temp);
							adapter.notifyDataSetChanged();
							// This is set only after a non-empty page parses, so an empty or
							// failing first response leaves the next scroll requesting page 1
							// again.
							initState = 1;
						}}catch(Exception e){
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure initState stays 0, so the next scroll to the bottom retries
						// page 1.
						loadState = LOAD_STATE_IDLE;
					}
				});
	}
}

/*
 * Shows a staggered grid of all users' photos for one sort type and loads it page by page from
 * queryAllUserPicture.action. The first request shows any cached JSON for this user and sort type
 * at once, then replaces it with the server's reply and sets initState, after which scrolling to
 * the end asks for more pages. Each extra page is appended to the shared list that the adapter
 * displays, and the whole list is written back under the same SharedPreferences key. loadState
 * gates paging, and tapping a photo hands the list to PhotoDetailActivity, whose returned list
 * replaces this one.
 */
package com.norvolor.qinqingbao.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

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

public class PhotoListFragment extends Fragment {
	
	private StaggeredGridView staggeredGV_photofragment;
	private GridViewAdapter adapter=null;
	private HttpUtils http=null;
	private  List<PhotoInfo> list=null;
	private String type;//排序类型，"1"为最新
	private Setting setting;
	private  SharedPreferences prefs;
	/**
	 * PhotoNew when type is "1", PhotoHot for any other value; each file holds one cache entry per
	 * user, keyed photoJson followed by the user id.
	 */
	private String prefsName;
	
	final String uploadHost =Setting.BASE_URL+"/photo/queryAllUserPicture.action" ;
	/**
	 * Needs a "type" string in the fragment arguments; without it type.equals throws here.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		type=this.getArguments().getString("type");
		prefsName=type.equals("1")?"PhotoNew":"PhotoHot";
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// list is the adapter's own backing list, so every loader changes it in place and then
		// calls notifyDataSetChanged rather than creating a new list.
		list=new ArrayList<PhotoInfo>();	
		setting=new Setting(this.getActivity());
		adapter=new GridViewAdapter(getActivity(),list);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_photolist, null);						
		
		staggeredGV_photofragment=(StaggeredGridView) view.findViewById(R.id.staggeredGV_photofragment);		
		staggeredGV_photofragment.setAdapter(adapter);
		http = new HttpUtils();
		
		staggeredGV_photofragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转到图片详情页面
				Intent intent=new Intent();
				intent.setClass(getActivity(), PhotoDetailActivity.class);
				Bundle bundle=new Bundle();
				// The whole loaded list and the tapped position go to the detail screen under
				// request code 51, and the image loader's memory cache is cleared as it opens.
				bundle.putSerializable("list", (Serializable)list);
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				startActivityForResult(intent,51);
				ImageLoader.getInstance().clearMemoryCache();
			}
		});
		//滚动监听
				staggeredGV_photofragment.setOnScrollListener(new AbsListView.OnScrollListener() {			
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
												
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
						
						// 滚动到底部且空闲时加载
						if ((firstVisibleItem + visibleItemCount == totalItemCount)
								&& loadState == LOAD_STATE_IDLE
								&& CheckNetwork.isNetworkConnected(getActivity())) {
							// Reached only when the last item is visible, paging is idle and the
							// network is up. With initState 0 page 1 is requested, userId going in
							// the body; afterwards page is list.size()+1, so 20 loaded photos send
							// page 21, userId goes in the query string, and loadState becomes
							// LOADING so further scroll callbacks skip until the reply.
							if (initState == 0) {
								RequestParams params = new RequestParams();
								params.addQueryStringParameter("sortType", type);
								params.addBodyParameter("userId", String.valueOf(setting.getLoginInfo().getId()));
								params.addBodyParameter("page", String.valueOf(1));							
				                getJsonStringMethod( params, uploadHost );
								
				            }else {
				            	loadState = LOAD_STATE_LOADING;
				            	RequestParams params = new RequestParams();
				            	params.addQueryStringParameter("userId", String.valueOf(setting.getLoginInfo().getId()));
				            	params.addQueryStringParameter("sortType", type);
				            	params.addBodyParameter("page", String.valueOf(list.size()+1));	
				            	getJsonStringMethodAdd( params, uploadHost );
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

	
	/**
	 * Expects the detail screen to return its list under "data"; request and result codes are not
	 * checked, and the list is replaced in place.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		List<PhotoInfo> newdata=(List<PhotoInfo>)data.getExtras().getSerializable("data");
		list.removeAll(list);
		list.addAll(newdata);
		adapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * IDLE lets the scroll listener ask for a page, LOADING blocks it, FINISH marks an appended
	 * page until the cache write sets IDLE again. initState turns 1 once the first page is parsed.
	 */
	private final int LOAD_STATE_IDLE =0;
	private final int LOAD_STATE_LOADING =1;
	private final int LOAD_STATE_FINISH =2;
	 private int loadState = LOAD_STATE_IDLE;
	 private int initState = 0;
	public void getJsonStringMethodAdd(final RequestParams params,final String uploadHost){
		http.send(HttpRequest.HttpMethod.POST,
				 uploadHost, params,
		        new RequestCallBack<String>() {

		            @Override
		            public void onStart() {
		            	

		            }

		            @Override
		            public void onLoading(long total, long current, boolean isUploading) {
		                if (isUploading) {

		                	// Re-marks LOADING while the request body uploads, keeping the scroll
		                	// listener from sending the same page again.
		                	loadState = LOAD_STATE_LOADING;

		                }
		            }

		            @Override
		            public void onSuccess(ResponseInfo<String> responseInfo) {
		                if (!TextUtils.isEmpty(responseInfo.result)) {
							List<PhotoInfo> temp = new ArrayList<PhotoInfo>();
							try {
								 temp = JSON.parseArray(responseInfo.result,PhotoInfo.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// A parse failure above leaves temp empty, so this toast shows and
							// nothing is appended.
							if(temp.size() == 0)
							Toast.makeText(getActivity(), "没有照片了！", Toast.LENGTH_SHORT).show();
							
							try {
								for (int i = 0; i < temp.size(); i++) {
									// Each photo's comments and praise lists are turned back into
									// JSON and parsed again as CommentInfo and PraisePictureInfo,
									// making their elements those types; a failure here is
									// swallowed and the photos are still added.
									temp.get(i).setComments(JSON.parseArray(JSON.toJSONString(temp.get(i).getComments()), CommentInfo.class));
									temp.get(i).setPraisePictures(JSON.parseArray(JSON.toJSONString(temp.get(i).getPraisePictures()), PraisePictureInfo.class));
								}
							} catch (Exception e) {		
							}
							list.addAll(temp);
							adapter.notifyDataSetChanged();						
							
							// The whole list, not just this page, is saved under the key the first
							// load reads, so a later first load shows every page fetched so far.
							// loadState only returns to IDLE after the commit succeeds; if the
							// write throws it stays FINISH.
							loadState = LOAD_STATE_FINISH;
							try {
								 prefs=getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
								SharedPreferences.Editor editor=prefs.edit();						
								editor.putString("photoJson"+String.valueOf(setting.getLoginInfo().getId()), JSON.toJSONString(list));
								editor.commit();
								loadState = LOAD_STATE_IDLE;
							} catch (Exception e) {								
							}
						}else {
							// An empty body only shows the toast; loadState keeps the LOADING
							// value it was given before the request.
							Toast.makeText(getActivity(), "没有照片了！", Toast.LENGTH_SHORT).show();
						}
						
		            }

		            @Override
		            public void onFailure(HttpException error, String msg) {
		                // A failed page request returns to idle, so the next scroll to the bottom
		                // asks for the page again.
		                loadState = LOAD_STATE_IDLE;
		            }

		        });
		
	}
	/**
	 * Loads the first page. onStart shows the cached list if one exists, "null" being the default
	 * for a missing key; its return only leaves onStart, so the request still goes out.
	 */
	public void getJsonStringMethod(final  RequestParams params,final String uploadHost){
		http.send(HttpRequest.HttpMethod.POST,
	        		 uploadHost, params,
	                new RequestCallBack<String>() {

	                    @Override
	                    public void onStart() {
	                    	try {
								 prefs =getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
								String json=prefs.getString("photoJson"+String.valueOf(setting.getLoginInfo().getId()),"null");
								if (!"null".equals(json) && !TextUtils.isEmpty(json)) {
									list.removeAll(list);
									List<PhotoInfo> listcache=JSON.parseArray(json, PhotoInfo.class);
									for (int i = 0; i < listcache.size(); i++) {
										listcache.get(i).setComments(JSON.parseArray(JSON.toJSONString(listcache.get(i).getComments()), CommentInfo.class));
										listcache.get(i).setPraisePictures(JSON.parseArray(JSON.toJSONString(listcache.get(i).getPraisePictures()), PraisePictureInfo.class));
									}
									list.addAll(listcache);
									adapter.notifyDataSetChanged();
									return;									
								}	
							} catch (Exception e) {	
							}
	                    	

	                    }

	                    @Override
	                    public void onLoading(long total, long current, boolean isUploading) {
	                        
	                    }

	                    @Override
	                    public void onSuccess(ResponseInfo<String> responseInfo) {
	                       
	                    	
	                			try {
									 prefs = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
									SharedPreferences.Editor editorcache=prefs.edit();						
									// The raw reply overwrites the cache before parsing, and the
									// list is cleared whether or not the reply is empty; an empty
									// saved string is later treated as no cache.
									editorcache.putString("photoJson"+String.valueOf(setting.getLoginInfo().getId()), responseInfo.result);
									editorcache.commit();
									list.removeAll(list);
									if (!TextUtils.isEmpty(responseInfo.result)) {
									List<PhotoInfo> temp = JSON.parseArray(responseInfo.result,PhotoInfo.class);
									for (int i = 0; i < temp.size(); i++) {
										temp.get(i).setComments(JSON.parseArray(JSON.toJSONString(temp.get(i).getComments()), CommentInfo.class));
										temp.get(i).setPraisePictures(JSON.parseArray(JSON.toJSONString(temp.get(i).getPraisePictures()), PraisePictureInfo.class));
									}
									list.addAll(temp);
									adapter.notifyDataSetChanged();
									
									// Only a nonempty, fully parsed reply sets initState, so
									// paging starts; after an empty reply or an exception it stays
									// 0 and the next scroll to the end asks for page 1 again.
									initState = 1;
								}
									
								} catch (Exception e) {
									e.printStackTrace();
									}	
	                    }

	                    // A failed first request leaves any cached list on screen and initState at
	                    // 0.
	                    @Override
	                    public void onFailure(HttpException error, String msg) {
	                    	
	                    }

	                });
	}
}

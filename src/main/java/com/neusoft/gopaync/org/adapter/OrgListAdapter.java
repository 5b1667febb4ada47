/*
 * Binds a list of institution records to recycler rows that show a name with a type icon, an
 * address, a phone number and a distance, putting fallback text in place of empty fields. Tapping
 * a row's card wraps that record in a Message and sends it to the handler passed to the
 * constructor, so whoever owns the handler reacts to the selection. The constructor also builds an
 * image loader over one Volley request queue that all instances share.
 */
package com.neusoft.gopaync.org.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.function.doctor.data.ImageCache;
import com.neusoft.gopaync.org.data.InstitutionDTO;

import java.util.List;

public class OrgListAdapter extends
		RecyclerView.Adapter<OrgListAdapter.ViewHolder> {
	// 上下文
	private Context context;
	// 布局加载器
	private final LayoutInflater inflater;

	// 机构集合
	private List<InstitutionDTO> institutions;
	// 图片 加载队列
	private RequestQueue requestQueue;
	// 共享的图片加载队列
	private static RequestQueue sharedRequestQueue;
	// 图片加载器
	private ImageLoader imageLoader;
	// 处理类
	private Handler handler;

	public OrgListAdapter(Context context, List<InstitutionDTO> dtoList,
			Handler handler) {
		this.context = context;
		this.institutions = dtoList;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
		requestQueue = obtainRequestQueue(context);
		imageLoader = new ImageLoader(requestQueue, new ImageCache());
	}

	/**
	 * Creates the queue lazily, once per process, under the class lock, and builds it from the
	 * application context rather than the caller's context; every later call returns that same
	 * queue.
	 */
	private static synchronized RequestQueue obtainRequestQueue(Context context) {
		if (sharedRequestQueue == null) {
			sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sharedRequestQueue;
	}


	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.from(parent.getContext()).inflate( R.layout.view_nearby_org_list_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		// The position must be within range; when the list is null, getItemCount reports 0, so no
		// row is bound.
		final InstitutionDTO institution = institutions.get(position);
		holder.nameView.setText(institution.getTitle());
		// Putting the constant first keeps a null org type from throwing; a null type or any other
		// type gets the drug-shop icon.
		if ("医院".equals(institution.getOrgtype())) {
			holder.nameView.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources().getDrawable(R.drawable.ico_hospital), null, null, null);
		} else {
			holder.nameView.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources().getDrawable(R.drawable.ico_drugshop), null, null, null);
		}
        holder.addressView.setText(StringUtils2.isEmpty(institution.getAddress()) ? "暂无地址" : institution.getAddress());
		holder.telView.setText(StringUtils2.isEmpty(institution.getTel()) ? "暂无联系方式" : institution.getTel());
		// A distance of "0" counts as missing: "0" shows the unknown text, while "1.2km" is shown
		// as it is.
		holder.distanceView.setText(StringUtils2.isEmpty(institution.getDistance()) || "0".equals(institution.getDistance()) ? "距离未知" : institution.getDistance());
		// The listener captures the record of this bind, so rebinding a recycled holder replaces
		// it and a tap reports the row shown now.
		holder.rootLayout.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dispatchInstitutionSelected(institution);
					}
				}
		);
	}
	@Override
	public int getItemCount() {
		return institutions == null ? 0 : institutions.size();
	}
	// 通过处理类发送选中的机构（what = 1）
	private void dispatchInstitutionSelected(InstitutionDTO institution) {
		// The record travels under the key "data" with what = 1, and the receiver reads it back by
		// that key; the handler must not be null.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", institution);
		msg.setData(bundle);
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Looks up the row's subviews once, at creation, so that binding does no view lookups.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		private CardView rootLayout;
		private TextView nameView;
		private TextView addressView;
		private TextView telView;
		private TextView distanceView;

		public ViewHolder(View view) {
			super(view);
            rootLayout = (CardView) view.findViewById(R.id.layoutRoot);
			nameView = (TextView) view.findViewById(R.id.textViewName);
			addressView = (TextView) view.findViewById(R.id.textViewAddr);
			telView = (TextView) view.findViewById(R.id.textViewTel);
			distanceView = (TextView) view.findViewById(R.id.textViewDistance);
		}
	}
}

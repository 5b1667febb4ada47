/*
 * Drives the home screen's expandable service list. Each ServiceGroup is a header card, and its
 * subs are MainEntryModel child cards that launch functions through HomeActivity.executeFunc. A
 * group of type 1 also shows a row of the user's chosen entry icons. That row has a button which,
 * after login, opens DiyMainEntryActivity with the chosen list and the full list marked against
 * it. Header taps expand or collapse the group through the base ExpandableAdapter. The context
 * must be a HomeActivity, since binding and clicks cast it to read the entry lists and to start
 * activities.
 */
package com.neusoft.gopaync.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.ui.expandablerecyclerview.ExpandableAdapter;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.home.DiyMainEntryActivity;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.home.data.MainEntryModel;
import com.neusoft.gopaync.home.data.ServiceGroup;

import java.io.Serializable;
import java.util.List;

/**
 * 功能：首页服务分组适配器
 */
public class ServiceExpandableGroupAdapter extends ExpandableAdapter<ServiceExpandableGroupAdapter.GroupViewHolder,
        ServiceExpandableGroupAdapter.ChildViewHolder> {
    private Context context;
    private List<ServiceGroup> groups;

    public ServiceExpandableGroupAdapter(Context context, List<ServiceGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildCount(int i) {
        return groups.get(i).getSubs().size();
    }

    @Override
    public int getChildItemViewType(final int groupPosition, final int childPosition) {
        // Every child uses view type 1, which the span lookup below treats as a single-span item.
        return 1;
    }

    @Override
    public int getGroupItemViewType(final int groupPosition) {
        // Group view types come straight from the data; type 1 marks the personalised group that
        // onBindGroupViewHolder handles.
        return groups.get(groupPosition).getGroupType();
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        Logger.d(TAG, ">>> onCreateGroupViewHolder: " + viewType);
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_home_service_header_cv, parent, false);
        GroupViewHolder vh = new GroupViewHolder(view);
        return vh;
    }

    @Override
    public void onBindGroupViewHolder(final GroupViewHolder holder, final int position) {
        Logger.d(TAG, "onBindGroupViewHolder: " + position + " " + holder);

        holder.titleView.setText(groups.get(position).getGroupName());
        // The arrow is picked from the current expand state on every bind, so a reused header
        // never shows a stale direction.
        holder.arrowView.setImageResource(
                isExpanded(position) ? R.drawable.arrow_item_up : R.drawable.arrow_item_dn);

        // diy首页功能支持，显示自己定义的
        if (groups.get(position).getGroupType() == 1) {
            // 展示个人化入口
            holder.diyLayout.setVisibility(View.VISIBLE);

            // 清除原有元素
            holder.diyContent.removeAllViews();
            // The icons are rebuilt from HomeActivity's current list on each bind, after the
            // clearing above, so repeated binds do not pile up icons.
            List<MainEntryModel> diyEntryList = ((HomeActivity) context).getDiyEntryList();
            if (diyEntryList != null) {
                // Sizes are given in dp and multiplied by the screen density: at density 2.0 each
                // icon is 60 by 60 px with a 20 px left margin.
                float density = context.getResources().getDisplayMetrics().density;
                // 构建图标显示
                int count = (diyEntryList.size() <= 5) ? (diyEntryList.size() - 1) : 5;
                // count is one less than the list size for up to five entries and five beyond
                // that. So 3 entries draw 2 icons, 5 draw 4, and 8 draw 5. An empty list gives -1,
                // so the loop draws nothing.
                for (int i = 0; i < count; i++) {
                    MainEntryModel model = diyEntryList.get(i);
                    ImageView iv = new ImageView(context);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams
                            ((int) (30 * density), (int) (30 * density));
                    param.setMargins((int) (10 * density), 0, 0, 0);
                    iv.setLayoutParams(param);
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    iv.setImageResource(model.getIconResId());
                    holder.diyContent.addView(iv);
                }
            }

            // 监听修改
            holder.diyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDiyEditor();
                }
            });
            // The whole personal row and its button both lead to the same editor.
            holder.diyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDiyEditor();
                }
            });

            // 其他布局不显示个人化入口
        } else {
            holder.diyLayout.setVisibility(View.GONE);
        }

        // The click uses the position captured at bind time and switches the arrow on this holder
        // directly rather than waiting for a rebind.
        holder.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExpanded(position)) {
                    collapseGroup(position);
                    // 修改展示的箭头
                    holder.arrowView.setImageResource(R.drawable.arrow_item_dn);
                } else {
                    expandGroup(position);
                    // 修改展示的箭头
                    holder.arrowView.setImageResource(R.drawable.arrow_item_up);
                }
            }
        });
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        Logger.d(TAG, ">>> onCreateChildViewHolder: " + viewType);
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_home_service_child_cv, parent, false);
        ChildViewHolder vh = new ChildViewHolder(view);
        return vh;
    }

    @Override
    public void onBindChildViewHolder(final ChildViewHolder holder, final int groupPosition, final int childPosition) {
        Logger.d(TAG, "onBindChildViewHolder: " + groupPosition + ":" + childPosition);
        // Each sub is cast to MainEntryModel; a sub of any other type would throw
        // ClassCastException here.
        final MainEntryModel entry = (MainEntryModel) groups.get(groupPosition).getSubs().get(childPosition);
        holder.titleView.setText(entry.getTitle());
        holder.descView.setText(entry.getSubtitle());
        holder.iconView.setImageResource(entry.getIconResId());
        // Each child card passes its event type, event content and title to
        // HomeActivity.executeFunc.
        holder.cardRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) context).executeFunc(entry.getEventType(), entry.getEventContent(), entry.getTitle());
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets a span lookup. Items whose adapter view type is 0 or below
        // take 2 spans and all others take 1, so each child, fixed at type 1, takes a single span.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(final int position) {
                    return ServiceExpandableGroupAdapter.this.getItemViewType(position) <= 0 ? 2 : 1;
                }
            });
        }
    }

    /**
     * 打开个人化选择
     */
    private void openDiyEditor() {
        // 登录后执行
        LoginManager.run(context, new LoginCallback() {
            @Override
            public void execute() {
                Intent intent = new Intent();
                intent.setClass(context, DiyMainEntryActivity.class);
                Bundle data = new Bundle();
                // Both lists go as Serializable extras, with the total list marked by
                // buildTotalEntryList just before. The result returns to HomeActivity through
                // startActivityForResult.
                data.putSerializable("diyEntryList", (Serializable) ((HomeActivity) context).getDiyEntryList());
                data.putSerializable("totalEntryList", (Serializable) buildTotalEntryList());
                intent.putExtras(data);
                ((HomeActivity) context).startActivityForResult(intent, 12);
            }
        });
    }

    /**
     * 合并得到全部图标
     */
    private List<MainEntryModel> buildTotalEntryList() {
        // 得到包含首页图标列表
        List<MainEntryModel> diyEntryList = ((HomeActivity) context).getDiyEntryList();
        // This is the activity's own list, and flags are set on it in place. Flags are only set to
        // true here, never cleared. As in the header binding, a null diy list marks nothing.
        List<MainEntryModel> totalEntryList = ((HomeActivity) context).getTotalEntryList();
        if (diyEntryList == null) {
            return totalEntryList;
        }

        // 通过比较得到图标的是否选择状态
        for (MainEntryModel entrySrc : diyEntryList) {
            // Each chosen entry checks the first total entry that compare matches, then stops. For
            // example, chosen [A, B] against total [A, C, B] checks A and B, and C keeps whatever
            // flag it already had.
            for (MainEntryModel entryDst : totalEntryList) {
                // 比较结果相同
                if (entrySrc.compare(entryDst)) {
                    entryDst.setChecked(true);
                    break;
                }
            }
        }
        return totalEntryList;
    }

    /**
     * Holds the header card views; diyLayout, diyContent and diyButton belong to the personal row,
     * which only type-1 groups show.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        private CardView headerCard;
        private RelativeLayout headerLayout;
        private TextView titleView;
        private ImageView arrowView;
        private RelativeLayout diyLayout;
        private LinearLayout diyContent;
        private Button diyButton;

        public GroupViewHolder(final View itemView) {
            super(itemView);
            headerCard = (CardView) itemView.findViewById(R.id.headerRoot);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.layoutHeader);
            titleView = (TextView) itemView.findViewById(R.id.textViewHeader);
            arrowView = (ImageView) itemView.findViewById(R.id.imageViewArrow);
            diyLayout = (RelativeLayout) itemView.findViewById(R.id.layoutDiy);
            diyContent = (LinearLayout) itemView.findViewById(R.id.layoutDiyContent);
            diyButton = (Button) itemView.findViewById(R.id.buttonDiy);
        }
    }

    public static class ChildViewHolder extends RecyclerView.ViewHolder {
        private CardView cardRoot;
        private TextView titleView;
        private TextView descView;
        private ImageView iconView;

        public ChildViewHolder(final View itemView) {
            super(itemView);
            cardRoot = (CardView) itemView.findViewById(R.id.childRoot);
            titleView = (TextView) itemView.findViewById(R.id.textViewTitle);
            descView = (TextView) itemView.findViewById(R.id.textViewDesp);
            iconView = (ImageView) itemView.findViewById(R.id.imageViewIcon);
        }
    }
}

/*
 * Lists ActionViewModel entries sorted by action name, each with a title and an on/off switch, and
 * reports taps to an OnEnableChangedListener. A tap never changes the shown model. The holder
 * sends the listener a toggled copy, and the row changes only when a new model reaches it through
 * setData or updateSelection. setData replaces the whole list, while updateSelection swaps one
 * entry in place.
 */
package com.appnext.widget.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.appnext.widget.ActionViewModel;
import com.appnext.widget.OnEnableChangedListener;
import com.appnext.widget.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.EnabledActionViewHolder> {
    private List<ActionViewModel> mActionSelectionList = new ArrayList<>();
    /**
     * Handed to each holder when it is created, so set it before rows are made; holders made
     * earlier keep the listener they were given.
     */
    private OnEnableChangedListener mOnEnableChangedListener;

    public void setOnEnableChangedListener(OnEnableChangedListener listener) {
        this.mOnEnableChangedListener = listener;
    }


    public void setData(List<ActionViewModel> actionSelectionList) {
        if (actionSelectionList == null) return;
        // Sorts the caller's list in place before copying it, so the caller sees the new order
        // too.
        Collections.sort(actionSelectionList, new EnableActionsComparator());
        int oldSize = mActionSelectionList.size();
        mActionSelectionList.clear();
        // The old rows are reported removed before the new ones are added, so the RecyclerView's
        // count matches at each notification. With an empty old list the range is zero and nothing
        // is removed.
        notifyItemRangeRemoved(0, oldSize);
        mActionSelectionList.addAll(actionSelectionList);
        notifyItemRangeInserted(0, actionSelectionList.size());
    }

    public void updateSelection(ActionViewModel model) {
        if (model == null) return;
        // Finds the row through ActionViewModel's equals; a model that matches no entry leaves the
        // list and the rows unchanged.
        int pos = mActionSelectionList.indexOf(model);
        if (pos >= 0) {
            mActionSelectionList.remove(pos);
            // Putting the new object at the same index keeps the sorted order and lets
            // notifyItemChanged rebind just that row with the new state.
            mActionSelectionList.add(pos, model);
            notifyItemChanged(pos);
        }
    }

    @Override
    public EnabledActionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        int layoutIdForListItem = R.layout.action_selection_item;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        boolean shouldAttachToParentImmediately = false;
        View view = inflater.inflate(layoutIdForListItem, viewGroup, shouldAttachToParentImmediately);
        return new EnabledActionViewHolder(view, mOnEnableChangedListener);

    }

    @Override
    public void onBindViewHolder(EnabledActionViewHolder holder, int position) {
        holder.refreshView(mActionSelectionList.get(position));
    }

    @Override
    public int getItemCount() {
        if (mActionSelectionList == null) return 0;
        return mActionSelectionList.size();

    }

    @Override
    public int getItemViewType(int position) {
        // Uses a single row layout, so every position gets the same view type.
        return 1;
    }


    public class EnabledActionViewHolder extends RecyclerView.ViewHolder {
        private TextView actionTitle;
        private Switch mSwitch;
        private ImageView iconImageView;
        private OnEnableChangedListener mOnEnableChangedListener;
        private View click;

        private EnabledActionViewHolder(View view, OnEnableChangedListener listener) {

            super(view);
            this.actionTitle = (TextView) view.findViewById(R.id.action_name);
            this.iconImageView = (ImageView) view.findViewById(R.id.action_icon);
            this.mSwitch = (Switch) view.findViewById(R.id.switch_selection);
            this.click = view.findViewById(R.id.click);
            this.mOnEnableChangedListener = listener;
        }

        private void refreshView(final ActionViewModel enableActionViewModel) {
            // The listener is set again on each bind so that a click uses the model bound now, not
            // one from an earlier position.
            click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnEnableChangedListener != null) {
                        // Copies the model and toggles the copy. For example, a row shown as
                        // enabled sends a model whose isEnable() is false, while the bound model
                        // and the switch stay as they were.
                        ActionViewModel model = new ActionViewModel(enableActionViewModel.getAction(), enableActionViewModel.getParam(), enableActionViewModel.isEnable());
                        model.toggle();
                        mOnEnableChangedListener.onChanged(model);
                    }
                }
            });
            mSwitch.setChecked(enableActionViewModel.isEnable());
            actionTitle.setText(enableActionViewModel.getAction());
            enableActionViewModel.getParam();
            iconImageView.setVisibility(View.GONE);
        }


    }

    private class EnableActionsComparator implements Comparator<ActionViewModel> {

        @Override
        public int compare(ActionViewModel o1, ActionViewModel o2) {
            return o1.getAction().compareTo(o2.getAction());
        }
    }

}

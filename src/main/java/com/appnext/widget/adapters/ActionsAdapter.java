/*
 * Shows a list of ActionData as RecyclerView rows, each giving the action's name with its icon
 * hidden. Tapping a row opens ShowActionActivity for that action. The adapter itself is the one
 * click listener for every row, and it finds the tapped action through the tag set on the row
 * during binding.
 */
package com.appnext.widget.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appnext.actionssdk.ActionData;
import com.appnext.widget.R;
import com.appnext.widget.activities.ShowActionActivity;

import java.util.ArrayList;

public class ActionsAdapter extends RecyclerView.Adapter<ActionsAdapter.ActionsAdapterViewHolder> implements View.OnClickListener {

    /**
     * Holds the caller's list itself, not a copy, so changes to that list appear only after a
     * matching notify call.
     */
    private ArrayList<ActionData> actionArrayList;
    public ActionsAdapter(ArrayList<ActionData> actionArrayList) {
        this.actionArrayList = actionArrayList;
    }

    @Override
    public ActionsAdapter.ActionsAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int layoutId = R.layout.action_item;
        LayoutInflater inflater = LayoutInflater.from(context);
        boolean shouldAttachToParentImmediately = false;
        // Inflates without attaching, because the RecyclerView adds each row to itself when it
        // lays it out.
        View view = inflater.inflate(layoutId, parent, shouldAttachToParentImmediately);
        ActionsAdapter.ActionsAdapterViewHolder viewHolder = new ActionsAdapter.ActionsAdapterViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ActionsAdapter.ActionsAdapterViewHolder holder, int position) {
        ActionData action = actionArrayList.get(position);
        holder.mAction.setText(action.getActionName());
        holder.mIcon.setVisibility(View.GONE);
        // The tag carries the bound action to onClick, so a recycled row always opens the action
        // it shows now and not one from an earlier position.
        holder.relativeLayout.setTag(action);
        holder.relativeLayout.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return actionArrayList.size();
    }

    @Override
    public void onClick(View v) {
        // The tag is set in onBindViewHolder, so this cast always finds an ActionData for a bound
        // row.
        ActionData actionData = (ActionData) v.getTag();
        Intent intent = new Intent(v.getContext(), ShowActionActivity.class);
        intent.putExtra("actionParam", actionData.getActionParam());
        intent.putExtra("actionName", actionData.getActionName());
        // A fixed source label marks launches that come from this list.
        intent.putExtra("actionSource", "actions activity");
        v.getContext().startActivity(intent);
    }

    class ActionsAdapterViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout relativeLayout;
        private ImageView mIcon;
        private TextView mAction;

        ActionsAdapterViewHolder(View view) {
            super(view);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.action_relative);
            mIcon = (ImageView) view.findViewById(R.id.action_icon);
            mAction = (TextView) view.findViewById(R.id.action_name);
        }
    }


}

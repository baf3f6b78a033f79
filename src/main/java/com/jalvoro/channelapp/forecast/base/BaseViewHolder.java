/*
 * A RecyclerView holder base. setPosition stores the position and then calls onPositionChanged, so
 * subclasses can rebind for the new position.
 */
package com.jalvoro.channelapp.forecast.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder{

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    private int position;

    public void setPosition(int position) {
        this.position = position;
        onPositionChanged();
    }

    protected abstract void onPositionChanged();

}

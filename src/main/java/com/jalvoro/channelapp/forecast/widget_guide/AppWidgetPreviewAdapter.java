/*
 * Shows widget previews in a RecyclerView, one card for each GuideStepSpec. The adapter inflates
 * the same row layout whatever the view type. Binding a position goes through
 * BaseViewHolder.setPosition, which the row holder overrides to fill the name, load both images
 * and attach the click handler. The item list is kept by reference, so the count and the rows
 * follow whatever the caller's list holds.
 */
package com.jalvoro.channelapp.forecast.widget_guide;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.base.BaseViewHolder;
import com.utility.DebugLog;

import java.util.List;

public class AppWidgetPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context context;
  private List<GuideStepSpec> items;
  private OnPreviewClickListener listener;

  public AppWidgetPreviewAdapter(Context context, List<GuideStepSpec> items, OnPreviewClickListener listener) {
    this.context = context;
    this.items = items;
    this.listener = listener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because holders only come from createHolder, and it returns this adapter's
    // ViewHolder.
    bindViewHolder((BaseViewHolder) holder, position);
  }

  public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_app_widgets, parent, false);
    return new ViewHolder(view);
  }

  public void bindViewHolder(BaseViewHolder holder, int position) {
    holder.setPosition(position);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public class ViewHolder extends BaseViewHolder {
    @BindView(R.id.card_view)
    CardView cardView;
    @BindView(R.id.iv_background_preview)
    AppCompatImageView ivBackgroundPreview;
    @BindView(R.id.iv_widget_preview)
    AppCompatImageView ivWidgetPreview;
    @BindView(R.id.tv_widget_name)
    TextView tvWidgetName;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    @Override
    public void setPosition(int position) {
      super.setPosition(position);
      GuideStepSpec item = items.get(position);
      tvWidgetName.setText(item.text);

      loadPreview(context, item.previewRes, ivWidgetPreview);
      loadPreview(context, item.backgroundRes, ivBackgroundPreview);

      // The listener is set again on every bind and replaces the one from the holder's previous
      // position. The click does not carry which item was tapped.
      cardView.setOnClickListener(this::onCardClick);
    }

    @Override
    protected void onPositionChanged() {

    }

    private void onCardClick(View view) {
      // With a null listener, a tap does nothing.
      if (listener != null) {
        listener.onPreviewClick();
      }
    }

  }

  /**
   * The same drawable id is used for both the image and its placeholder, so the card shows it at
   * once while the request runs. Any exception from building or starting the request is logged,
   * and the view is left as it was.
   */
  public void loadPreview(Context context, int image, ImageView imageView) {
    try {
      Glide.with(context).load(image).apply(new com.bumptech.glide.request.RequestOptions()
              .centerCrop()
              .placeholder(image)
              .priority(Priority.IMMEDIATE))
              .into(imageView);
    } catch (Exception e) {
      DebugLog.loge(e);
    }
  }

  public interface OnPreviewClickListener {
    void onPreviewClick();
  }
}

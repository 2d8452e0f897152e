/*
 * Shows a row of chosen picture URLs, each with a delete button that reports its position to an
 * OnItemClickListener. setEvent stores a PicClickEvent for the last position; when that row is
 * next bound, its picture flies in from the source view's screen position and size, and the delete
 * button stays hidden until the animation ends. The stored event is removed when used, so each
 * event animates one bind.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.rx.PicClickEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BottomPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<String> mList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Maps an adapter position to a pending click event whose source view is the start of the
     * fly-in animation; setEvent keeps at most one entry.
     */
    private Map<Integer, PicClickEvent> clickEventMap;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public BottomPicAdapter(Context context, ArrayList<String> lists) {
        mContext = context;
        mList = lists;
        clickEventMap = new HashMap<>();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pps_bottom_pic_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final int finalPos = position;
        ImageUtils.show(mContext, mList.get(position), viewHolder.pic);
        final ViewHolder viewHolder1 = viewHolder;
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(position);
            }
        });
        // Rows with no pending event, or whose event has no pic, just bind and skip the animation.
        if (clickEventMap.get(finalPos) == null || clickEventMap.get(finalPos).pic == null) {
            return;
        }
        // Delete is hidden while the picture moves and shown again by the end action.
        viewHolder.delete.setVisibility(View.GONE);
        final View view = viewHolder.pic;
        final PicClickEvent picClickEvent = clickEventMap.get(finalPos);
        // Removing the entry before the animation means a later rebind of the same position does
        // not replay it.
        clickEventMap.remove(finalPos);
        // Waiting for pre-draw lets the new view be laid out first, so getLocationOnScreen and
        // getWidth give its final place and size; the listener removes itself so it runs only
        // once.
        viewHolder1.pic.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                int[] locations = new int[2];
                picClickEvent.view.getLocationOnScreen(locations);
                final int startX = locations[0];
                final int startY = locations[1];
                int[] endLocations = new int[2];
                view.getLocationOnScreen(endLocations);
                int endX = endLocations[0];
                int endY = endLocations[1];

                // These offsets move the view back onto the source: a source at (100, 800) and
                // target at (40, 1500) give translation (60, -700).
                int deltaX = startX - endX;
                int deltaY = startY - endY;
                // The scale makes the view start at the source size: a 300px-wide source over a
                // 100px-wide target gives scaleX 3.
                float scaleX = (float) picClickEvent.view.getWidth() / view.getWidth();
                float scaleY = (float) picClickEvent.view.getHeight() / view.getHeight();

                // Set the pivot point for SCALE_X and SCALE_Y transformations
                // to the top-left corner of the zoomed-in view (the default
                // is the center of the view).
                view.setPivotX(0f);
                view.setPivotY(0f);

                // Update the starting state of the zoomed-in view.
                view.setScaleX(scaleX);
                view.setScaleY(scaleY);
                view.setTranslationX(deltaX);
                view.setTranslationY(deltaY);

                // Animate the four positioning/sizing properties in parallel,
                // back to their original values.
                final OvershootInterpolator interpolator = new OvershootInterpolator();
                // In 200 ms the view returns to scale 1 and zero translation, and the overshoot
                // interpolator carries it slightly past the end before it settles.
                view.animate()
                        .setDuration(200)
                        .scaleX(1f).scaleY(1f)
                        .translationX(0f).translationY(0f)
                        .setInterpolator(interpolator)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                viewHolder1.delete.setVisibility(View.VISIBLE);
                            }
                        });
                // Returning true lets this frame draw, already showing the starting transform.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Call after the new picture has been added, since the key is getItemCount() - 1: with 4 items
     * the event is stored for position 3. Clearing first drops any earlier event that never
     * played.
     */
    public void setEvent(PicClickEvent event){
        clickEventMap.clear();
        Log.d("BottomPicAdapter", "getItemCount():" + getItemCount());
        clickEventMap.put(getItemCount() - 1, event);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root_layout;
        ImageView pic;
        ImageView delete;

        public ViewHolder(View itemView) {
            super(itemView);
            this.root_layout = (RelativeLayout) itemView.findViewById(R.id.root_layout);
            this.pic = (ImageView) itemView.findViewById(R.id.pic);
            this.delete = (ImageView) itemView.findViewById(R.id.delete);
        }
    }
}

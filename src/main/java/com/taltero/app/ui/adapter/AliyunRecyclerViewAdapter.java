/*
 * Feeds a RecyclerView of video list rows. Each row shows a cover frame, an author avatar, praise,
 * comment and share counts, follow and praise icons, and an optional linked-work card. A caller
 * supplies the backing list with setData, can append pages with addMoreData, and can refresh one
 * row's follow and praise state in place with updateData. Binding loads the cover through Glide
 * only while the hosting Activity is alive, then passes the other fields to the holder's own
 * setData. Screen size is read once at construction and is used by the image sizing in
 * loadPicture.
 */
package com.taltero.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.taltero.app.R;
import com.taltero.app.bean.VideoListItem;
import com.taltero.app.bean.WorksPool;
import com.taltero.app.image.ImageLoaderImpl;
import com.taltero.app.image.ImageLoaderOptions;
import com.taltero.app.image.ImageLoaderRequestListener;

import java.util.List;

public class AliyunRecyclerViewAdapter extends RecyclerView.Adapter<AliyunRecyclerViewAdapter.MyViewHolder> {

    /**
     * Backing list is held by reference and is null until setData runs; addMoreData appends to
     * this same list object, so the caller's list grows too.
     */
    private List<VideoListItem> mVideoListBeanItems;
    private Context mContext;

    public AliyunRecyclerViewAdapter(Context context) {
        this.mContext = context;
        // Pixel size comes from the context's display metrics at construction only; a later
        // rotation or resize does not update mScreenPoint.
        DisplayMetrics outMetrics = mContext.getResources().getDisplayMetrics();
        mScreenPoint.x = outMetrics.widthPixels;
        mScreenPoint.y = outMetrics.heightPixels;
    }

    /**
     * Field initializers run before the constructor body, so this Point already exists when the
     * constructor fills it, even though it is declared below it.
     */
    private Point mScreenPoint = new Point();

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can add the row itself; the parent is still passed
        // so the layout root's params are applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_list_player_recyclerview_item, parent,
                false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final VideoListItem bean = mVideoListBeanItems.get(position);
        String coverUrl = bean.getFirstFrame();
        ImageView iv = holder.getCoverView();
        // The cover loads only when the context is an Activity that is neither finishing nor
        // destroyed, since Glide rejects requests for a destroyed Activity; with any other context
        // no cover is loaded here.
        if (mContext != null && mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            // isDestroyed exists only from API 17, so older devices check isFinishing alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    Glide.with(mContext).load(coverUrl).into(iv);
                }
            } else {
                if ( !activity.isFinishing() ) {
                    Glide.with(mContext).load(coverUrl).into(iv);
                }
            }
        }
        // Text, icons and the work card are set on every bind, so a recycled row does not keep the
        // previous item's values.
        holder.setData(bean);

    }

    /**
     * Loads the cover as a bitmap with a black placeholder and a 10% thumbnail, then resizes the
     * ImageView once the real bitmap size is known.
     */
    private void loadPicture(final MyViewHolder holder, String url, final ImageView iv) {
        ImageLoaderImpl loader = new ImageLoaderImpl();
        loader.loadImage(mContext, url,
                new ImageLoaderOptions.Builder().asBitmap()
                        .placeholder(android.R.color.black)
                        .thumbnail(0.1f).build())
                .listener(new ImageLoaderRequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, boolean isFirstResource) {

                        float aspectRatio = (float) resource.getWidth() / resource.getHeight();
                        float screenRatio = (float) mScreenPoint.x / mScreenPoint.y;

                        // Near 9:16 images (ratio 0.5525 to 0.5725) on a screen narrower than
                        // 0.5525 are fitted to the container height. Example: a 1080x1920 image
                        // gives 0.5625; a 1080x2340 screen gives about 0.46; with a 2340px
                        // container, width = 2340*1080/1920 = 1316.25, cast to 1316.
                        if (aspectRatio <= 0.5725 && aspectRatio >= 0.5525 && screenRatio < 0.5525) {
                            //防止宽图适配铺满屏幕时竟被拉伸
                            float height = holder.getContainerView().getHeight();
                            float width = height * resource.getWidth() / resource.getHeight();

                            ViewGroup.LayoutParams lp = iv.getLayoutParams();
                            lp.width = (int) width;
                            lp.height = (int) height;
                            iv.setLayoutParams(lp);
                        } else {
                            //适配屏幕宽度
                            float width = mScreenPoint.x;
                            ViewGroup.LayoutParams lp = iv.getLayoutParams();
                            float height = width * resource.getHeight() / resource.getWidth();
                            lp.width = (int) width;
                            lp.height = (int) height;
                            iv.setLayoutParams(lp);
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(String msg, boolean isFirstResource) {
                        return false;
                    }
                }).into(iv);
    }

    @Override
    public int getItemCount() {
        // Reports no rows until setData supplies a list.
        return mVideoListBeanItems == null ? 0 : mVideoListBeanItems.size();
    }

    /**
     * Stores the reference without any notify call, so the caller has to trigger a refresh after
     * replacing the list.
     */
    public void setData(List<VideoListItem> videoListBeanItems) {
        mVideoListBeanItems = videoListBeanItems;
    }

    public void addMoreData(List<VideoListItem> videoListBeanItems) {
        mVideoListBeanItems.addAll(videoListBeanItems);
        // The inserted range starts at the old size: 10 items plus 5 new gives size 15, start 15 -
        // 5 = 10, count 5.
        notifyItemRangeInserted(mVideoListBeanItems.size() - videoListBeanItems.size(), videoListBeanItems.size());
    }

    public void updateData(VideoListItem bean, MyViewHolder holder) {
        // indexOf matches by equals, so bean may be another instance describing the same item; its
        // collection, follow, praise and praise-count values are copied onto the stored item.
        int index = mVideoListBeanItems.indexOf(bean);
        VideoListItem item = mVideoListBeanItems.get(index);
        item.setCollection(bean.getCollection());
        item.setFollow(bean.getFollow());
        item.setGreat(bean.getGreat());
        item.setGoodSize(bean.getGoodSize());

        // Views are changed directly rather than through a notify call, so the row is not rebound
        // and its cover is not reloaded; the comment count is shown from bean but is not copied
        // into the stored item.
        holder.tv_praise_num.setText(bean.getGoodSize());
        holder.tv_comment_num.setText(bean.getCommentSize());

        if (bean.getFollow()) {
            holder.iv_focus.setVisibility(View.GONE);
        } else {
            holder.iv_focus.setVisibility(View.VISIBLE);
            Glide.with(holder.getContext()).load(R.mipmap.un_focus).into(holder.iv_focus);
        }

        if (bean.getGreat()) {
            Glide.with(holder.getContext()).load(R.drawable.praise_ea).into(holder.iv_praise);
        } else {
            Glide.with(holder.getContext()).load(R.drawable.praise_white).into(holder.iv_praise);
        }
    }

    /**
     * Looks up every row view once when the row is created, so binding does not search the view
     * tree again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView mThumb;
        private FrameLayout mPlayerViewRoot;
        private ViewGroup mRootView;
        private ImageView iv_head, iv_praise, iv_focus;
        private TextView tv_praise_num, tv_comment_num, tv_share_num, tv_nick_name, tv_profile;
        private CardView ll_work;
        private ImageView iv_work;
        private TextView tv_work_name, tv_score;
        private FrameLayout card_go_look;


        public MyViewHolder(View itemView) {
            super(itemView);
            mThumb = itemView.findViewById(R.id.img_thumb);
            mPlayerViewRoot = itemView.findViewById(R.id.list_player_root);
            mRootView = itemView.findViewById(R.id.root_view);
            iv_head = itemView.findViewById(R.id.iv_head);
            tv_praise_num = itemView.findViewById(R.id.tv_praise_num);
            tv_comment_num = itemView.findViewById(R.id.tv_comment_num);
            tv_share_num = itemView.findViewById(R.id.tv_share_num);
            tv_nick_name = itemView.findViewById(R.id.tv_nick_name);
            tv_profile = itemView.findViewById(R.id.tv_profile);
            iv_focus = itemView.findViewById(R.id.iv_focus);
            iv_praise = itemView.findViewById(R.id.iv_praise);
            ll_work = itemView.findViewById(R.id.ll_work);
            iv_work = itemView.findViewById(R.id.iv_work);
            tv_work_name = itemView.findViewById(R.id.tv_work_name);
            tv_score = itemView.findViewById(R.id.tv_score);
            card_go_look = itemView.findViewById(R.id.card_go_look);
        }

        public ImageView getCoverView() {
            return mThumb;
        }

        public ViewGroup getContainerView() {
            return mRootView;
        }

        public FrameLayout getPlayerViewRoot() {
            return mPlayerViewRoot;
        }

        public Context getContext() {
            return itemView.getContext();
        }

        public void setData(VideoListItem bean) {
            // The avatar shows the placeholder drawable while its image loads.
            Glide.with(getContext()).load(bean.getImageUrl()).placeholder(R.drawable.poster_horizatal).into(iv_head);
            tv_praise_num.setText(bean.getGoodSize());
            tv_comment_num.setText(bean.getCommentSize());
            tv_share_num.setText(bean.getForward());
            tv_nick_name.setText(bean.getNickName());
            tv_profile.setText(bean.getDescrip());

            // The follow icon is hidden once the author is followed, and otherwise shows the
            // un-followed image.
            if (bean.getFollow()) {
                iv_focus.setVisibility(View.GONE);
            } else {
                iv_focus.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(R.mipmap.un_focus).into(iv_focus);
            }

            if (bean.getGreat()) {
                Glide.with(getContext()).load(R.drawable.praise_ea).into(iv_praise);
            } else {
                Glide.with(getContext()).load(R.drawable.praise_white).into(iv_praise);
            }

            WorksPool worksPool;
            // A non-empty work code shows the work card filled from getWorksPool. The score falls
            // back to fixed placeholder text when the recommend index is empty, and the go-look
            // card appears only when the work has a video.
            if (bean.getWordCode().isEmpty()) {
                ll_work.setVisibility(View.GONE);
            } else {
                ll_work.setVisibility(View.VISIBLE);
                worksPool = bean.getWorksPool();
                Glide.with(getContext()).load(worksPool.getBanners()).into(iv_work);
                tv_work_name.setText(worksPool.getWorkName());
                if (worksPool.getRecommendIndex().isEmpty()) {
                    tv_score.setText("暂无评分");
                } else {
                    tv_score.setText(worksPool.getRecommendIndex());
                }

                if (worksPool.getHasVideo()) {
                    card_go_look.setVisibility(View.VISIBLE);
                } else {
                    card_go_look.setVisibility(View.GONE);
                }
            }

        }
    }

}

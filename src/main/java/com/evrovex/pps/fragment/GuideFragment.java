/*
 * Shows a read-only help screen as a vertical list of title and body pairs, chosen by a "position"
 * argument. init finds the list view and attaches GuideAdapter with a linear layout. setData then
 * fills the shared mData list for one section and notifies the adapter, which reads mData directly
 * for its count and its bindings. Positions 0 to 4 each have fixed entries, and any other value
 * leaves the list empty.
 */
package com.evrovex.pps.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.pps.R;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends BaseFragment{

    private RecyclerView mRecyclerView;
    private GuideAdapter mAdapter;
    /**
     * Backing list shared with GuideAdapter, which reads it directly. Every change here must be
     * followed by notifyDataSetChanged so the list view picks it up.
     */
    private List<DataBean> mData = new ArrayList<>();


    /**
     * The bundle is left empty, so init finds no "position" key and falls back to section 0 unless
     * a caller adds one before the fragment is shown.
     */
    public static GuideFragment newInstance() {
        Bundle args = new Bundle();
        GuideFragment fragment = new GuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_play_guide;
    }

    @Override
    protected void init() {
        int position = getArguments().getInt("position",0);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_detail);
        mAdapter = new GuideAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        // Clearing first means a repeated init on the same instance rebuilds the section instead
        // of appending its entries a second time.
        mData.clear();
        setData(position);
    }

    /**
     * Appends the fixed entries for one section, and list order is display order. Position 0 gives
     * 2 rows, 1 gives 3, 2 gives 4, 3 gives 3 and 4 gives 2. The default branch adds nothing and
     * sends no notification, so an unknown position shows an empty list.
     */
    private void setData(int position) {
        switch (position){
            case 0:
                mData.add(new DataBean("【大厅->模板库】", "首页模板库展示的都是玩图控原创的拼图模板，点击可查看大图，进行一键套用。\n通过以下几步，你可以轻松套用模板生成属于你的图片：\n" +
                        "1）点击你想套用的模板\n" +
                        "2）选择自己手机中的图片以替换模板中的图片\n" +
                        "3）直接保存或者修改后保存"));

                mData.add(new DataBean("【即刻拼图】","点击首页顶部的即刻拼图，为你提供快速拼图的功能。\n" +
                        "只需选择你需要进行拼图的照片，同一图片可以选多次，最多6图；\n" +
                        "选好后，系统将根据图片数量为你自动匹配模板，不喜欢还可以点击换一换。"));
                // Notifies once after all of the case's entries are added, so the list redraws
                // with the complete section.
                mAdapter.notifyDataSetChanged();
                break;
            case 1:
                mData.add(new DataBean("【后院->热玩主题】","展示了所有主题分类下的精选图片\n" +
                        "可以点击查看大图，进行喜欢、下载、分享。"));
                mData.add(new DataBean("【我家->关注->查看所有主题】","可以查看所有主题的列表，进行关注管理\n"+
                        "关注主题以后，就可以在首页关注看到该主题的最新的精选动态。"));
                mData.add(new DataBean("【关注->主题头像->精选/广场】","进入主题，可以查看主题的精选图片和广场图片\n" +
                        "想要分享自己的图片素材，也可以点击发布\n" +
                        "发布的动态会在广场里展示哦"));
                mAdapter.notifyDataSetChanged();
                break;
            case 2:
                mData.add(new DataBean("【修改模板】","点击模板套用，可以进入编辑页面，进行编辑修改"));
                mData.add(new DataBean("【新建编辑】","点击首页顶部的新建编辑，选择背景尺寸，即可新建空白背景，开始创作\n" +
                        "背景尺寸有4：3、1：1、3：4、9：16"));
                mData.add(new DataBean("【魔法抠图】","点击首页顶部的魔法抠图，选择要抠的图片，进入抠图页面\n" +
                        "点击抠图，用手指在屏幕上圈住要抠的部分\n" +
                        "点击涂抹，对边缘进行调整\n" +
                        "撤销可以返回上一步操作，原图可以撤销所有操作\n" +
                        "点击确定后进行抠图，然后选择背景比例，进入编辑页面，可以进行进一步创作"));
                mData.add(new DataBean("【编辑界面功能介绍】",
                        "【背景】点击可更换背景图样式\n" +
                        "【图片】点击可插入本地相册的图片或动图\n" +
                        "选中画布上的图片，底部会弹出功能键，可以对图片进行形状抠图、自由抠图和透明度调节。\n" +
                        "双击图片可更换。\n" +
                        "【贴纸】点击可以选择自己喜欢的贴纸进行装饰\n" +
                        "选中画布上的贴纸，可以进行删除、移动、放大缩小\n" +
                        "【文字】点击新建文本框，可输入想写的文字\n" +
                        "点击确定后，底部会出现样式编辑键，可以更改字体、眼神、阴影和大小。\n" +
                        "选中画布上已有的文字，也会弹出样式编辑键。\n" +
                        "【画笔】此功能是贴纸笔刷，分为图案画笔和胶带画笔。\n" +
                        "图案的是可以绘制任意形状，胶带是直线。\n" +
                        "选中画笔样式后，即可在画布上进行描绘\n" +
                        "左下角有撤销按钮，底部还有画笔大小调节按钮，画完点击确定，功能键会消失。\n" +
                        "点击选中画布上的画笔图案，可以进行删除。"));
                mAdapter.notifyDataSetChanged();
                break;
            case 3:
                mData.add(new DataBean("【后院->轮播图】","展示最新的素材专题，点击每个素材都有小编制作的模板哦~"));
                mData.add(new DataBean("【后院->我们都在玩】","有模板投稿、模板创作跳转各种玩法，获奖作品都可以上首页的哦~"));
                mData.add(new DataBean("【后院->热玩主题】","浏览最新最热的美图，点击可以直接下载哒\n\n还有跟多好玩的敬请期待！\n也欢迎多多给我们出点子哦！"));
                mAdapter.notifyDataSetChanged();
                break;
            case 4:
                mData.add(new DataBean("（1）闪退如何处理","建议升级至最新版本，同时在意见反馈中联系客服，详细说明闪退的情况"));
                mData.add(new DataBean("（2）我的照片不想被其他人看到？怎么办？","将个人中心中的专辑的权限设置为：仅自己可见"));
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

    }



    /**
     * Single-view-type adapter that reads the enclosing fragment's mData, so its count and rows
     * always reflect that list's current contents.
     */
    private class GuideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_play_guide_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast cannot fail because onCreateViewHolder only ever creates this ViewHolder
            // type.
            ViewHolder viewHolder = (ViewHolder)holder;
            DataBean bean = mData.get(position);
            viewHolder.tvTitle.setText(bean.title);
            viewHolder.tvContent.setText(bean.content);

        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * Looks up the two text views once per inflated row, so rebinding a recycled row only sets
         * the text.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvTitle;
            TextView tvContent;

            public ViewHolder(View itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            }
        }
    }

    /**
     * Plain title and body pair. The adapter reads its fields directly, with no getters.
     */
    class DataBean{
        String title;
        String content;

        DataBean(String title,String content){
            this.title = title;
            this.content = content;
        }
    }
}

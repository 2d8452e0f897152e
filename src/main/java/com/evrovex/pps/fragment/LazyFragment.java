/*
 * Base fragment for ViewPager pages that keeps three flags, so a subclass's lazyLoad can check
 * whether its view exists, whether the page is visible and whether data is already loaded.
 */
package com.evrovex.pps.fragment;

/**
 * @description: 懒加载基类，ViewPager里的页面在对用户可见时才加载数据
 * 子类在init里建好view后置isPrepared = true并调一次lazyLoad；lazyLoad里判断
 * isPrepared、isVisible、isLoadFinished，加载后置isLoadFinished = true
 */
public abstract class LazyFragment extends BaseFragment {

    /**
     * view是否已初始化
     */
    protected boolean isPrepared;

    /**
     * 当前是否对用户可见
     */
    protected boolean isVisible;

    /**
     * 数据是否已加载过
     */
    protected boolean isLoadFinished;

    /**
     * ViewPager切换页面时回调；变为可见时尝试加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = getUserVisibleHint();
        // Only becoming visible triggers a load attempt; hiding just clears isVisible and leaves
        // the other two flags unchanged.
        if (isVisible) {
            lazyLoad();
        }
    }

    /**
     * 加载数据
     */
    protected abstract void lazyLoad();
}

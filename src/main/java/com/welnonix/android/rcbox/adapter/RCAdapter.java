package com.welnonix.android.rcbox.adapter;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * 项目中列表适配器的基类：列表项中的点击等事件通过 IAdapterEventsListener 交给页面处理
 */
public abstract class RCAdapter extends BaseAdapter {

    protected IAdapterEventsListener mIAdapterEventsListener;

    public void setAdapterEventsListener(IAdapterEventsListener iAdapterEventsListener) {
        this.mIAdapterEventsListener = iAdapterEventsListener;
    }

    /**
     * 数据由子类自己的列表持有，页面通过 onAdapterEventsArrival 拿到对应的数据对象，
     * 不经过 getItem 读取
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface IAdapterEventsListener {
        /**
         * @param adapterEventId 事件id，由各适配器自己定义
         * @param position       数据在列表中的位置
         * @param v              触发事件的view
         * @param input          事件携带的数据
         */
        void onAdapterEventsArrival(int adapterEventId, int position, View v, Object input);
    }
}

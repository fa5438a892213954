/*
 * Lists completed downloads with cover image, title, name and size, lets the user delete one, and
 * opens the audio player for a tapped item. The list is filled by a query for the complete status
 * and is queried again when the manager reports a completed download or after a confirmed delete.
 * Both paths post an empty message to a Handler that calls initView. Other download callbacks are
 * ignored.
 */
package com.music.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.music.app.download.DownloadListener;
import com.music.app.download.DownloadManager;
import com.music.app.download.DownloadRequest;
import com.music.app.utils.Constants;
import com.music.app.weiget.DeleteDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeAudioActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载完成的的fragment
 *
 */
public class DownloadsFragment extends Fragment implements
        DownloadListener, AdapterView.OnItemClickListener {

    /**
     * Inflated once and reused, so the query and the listener registration happen only on the
     * first onCreateView.
     */
    private View rootView;
    private ListView listview;
    private LoadsAdapter adapter;
    private DownloadManager mDownloadManager;
    /**
     * Shared by the adapter, the delete listeners and onItemClick; initView replaces it with each
     * new query result.
     */
    private List<DownloadRequest> loads = new ArrayList<DownloadRequest>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_loads, container,
                    false);
            mDownloadManager = DownloadManager.getInstance(getActivity(), 3);
            // 初始化界面数据
            initView();
            // 设置下载监听
            mDownloadManager.addDownloadListener(this);
        }
        // A reused view may still belong to an earlier container and must be detached before it is
        // returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Creates a fresh adapter each time, then swaps in the newly queried list.
     */
    private void initView() {
        listview = (ListView) rootView.findViewById(R.id.loads_list);
        listview.setOnItemClickListener(this);
        adapter = new LoadsAdapter();
        listview.setAdapter(adapter);
        // 查询已完成的文件列表
        String selection = "status=='status_complete'";
        loads = mDownloadManager.query(selection, null, null);
        adapter.notifyDataSetChanged();
    }

    class LoadsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return loads.size();
        }

        @Override
        public Object getItem(int position) {
            return loads.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.list_downloaded_item, parent, false);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.title);
                holder.speedView = (TextView) convertView
                        .findViewById(R.id.sub);
                holder.sizeView = (TextView) convertView
                        .findViewById(R.id.size);
                holder.deleteView = (ImageView) convertView
                        .findViewById(R.id.loading_delete);
                // The Holder keeps the row's child views so recycled rows skip the lookups.
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            DownloadRequest request = loads.get(position);
            // Image loading is delegated to the Universal Image Loader singleton, which displays
            // the picture URI into the row's ImageView.
            ImageLoader.getInstance().displayImage(request.getPic(), holder.img);
            holder.nameView.setText(request.getTitle());
            // 删除事件监听
            holder.deleteView.setOnClickListener(new DeleteListener(position));
            holder.sizeView.setText(Constants.bytes2kb(request.getTotalSize()));
            // The sub-line view, held as speedView, shows the request's name, since finished items
            // have no speed.
            holder.speedView.setText(request.getName());

            return convertView;
        }

        public int getRealPosition(DownloadRequest request) {
            return loads.indexOf(request);
        }
    }

    static class Holder {

        public TextView nameView;
        public ImageView deleteView;
        public ImageView img;
        public TextView speedView;
        public TextView sizeView;
    }

    @Override
    public void onStart(DownloadRequest request) {

    }

    @Override
    public void onProgress(DownloadRequest request) {

    }

    @Override
    public void onError(DownloadRequest request) {

    }

    @Override
    public void onComplete(DownloadRequest request) {
        // The message carries no code or request; any message reloads the list, so a newly
        // finished download appears here.
        Message msg = mHandler.obtainMessage();
        msg.sendToTarget();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message is handled the same way, with a full re-query.
            initView();
        }
    };

    /**
     * 删除按钮点击事件监听
     */
    class DeleteListener implements View.OnClickListener,
            DeleteDialog.OnConfirmClickListener {

        DownloadRequest request;

        public DeleteListener(int position) {
            // The request is kept for the dialog text and the confirmed delete, as the list may
            // be queried again while the dialog is open.
            request = loads.get(position);
        }

        @Override
        public void onClick(View v) {
            String path = request.getDestUri();
            // Drops the path up to the last slash and the final four characters. Example:
            // "/sdcard/music/song.mp3" gives "song".
            String name = path.substring(path.lastIndexOf("/") + 1, path.length() - 4);
            String msg = "您确定要删除" + name + "吗";
            DeleteDialog dialog = new DeleteDialog(getActivity(), msg);
            dialog.setOnConfirmClickListener(this);
            dialog.show();
        }

        @Override
        public void onConfirmClicked() {
            // The empty message that follows makes the Handler re-query, so the deleted item
            // leaves the list.
            mDownloadManager.delete(request);
            Message msg = mHandler.obtainMessage();
            msg.sendToTarget();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView.
        mDownloadManager.removeDownloadListener(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        DownloadRequest request = loads.get(position);
        // The extra value must be a decimal integer string, since it is parsed with
        // Integer.parseInt for the unit_id extra.
        String courseId = request.getExtraValue();
        System.out.println("courseId="+courseId);
        // The player is started with the course id, fixed index 1, the source URI and the display
        // fields of the tapped download.
        Intent intent = new Intent(getActivity(),
                GongKaiKeAudioActivity.class);
        intent.putExtra("unit_id", Integer.parseInt(courseId));
        intent.putExtra("defaultIndex", 1);
        intent.putExtra("url", request.getSrcUri());
        intent.putExtra("title", request.getTitle());
        intent.putExtra("name", request.getName());
        intent.putExtra("pic", request.getPic());
        startActivity(intent);
    }
}

/*
 * Shows the downloads that are not yet complete as a list with progress, speed and a pause/start
 * button, and keeps it current from download callbacks. Download callbacks only post a message to
 * a Handler; the Handler either queries the whole list again (code 1) or repaints one visible row
 * (any other code). The loadings field is shared by the adapter, the row click listeners and
 * updateItemView. addDownloadListener in onCreateView is paired with removeDownloadListener in
 * onDestroy.
 */
package com.music.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.music.app.download.DownloadListener;
import com.music.app.download.DownloadManager;
import com.music.app.download.DownloadRequest;
import com.music.app.utils.Constants;
import com.music.app.weiget.DeleteDialog;
import com.wellavex.xueshenggongkaike.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在下载的fragment
 *
 */
public class DownloadingFragment extends Fragment implements DownloadListener {

    /**
     * Inflated once and reused across view recreations, so the list, adapter and listener
     * registration happen only on the first onCreateView.
     */
    private View rootView;
    private ListView listview;
    private LoadingAdapter adapter;
    private DownloadManager mDownloadManager;
    /**
     * Replaced wholesale on each initView; the adapter, listeners and row lookup all read this
     * field at call time, so they always see the latest query result.
     */
    private List<DownloadRequest> loadings = new ArrayList<DownloadRequest>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Setup runs only when no view is cached, so the fragment registers itself as a download
        // listener exactly once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_loading, container, false);
            // 获取 DownloadManager 实例
            mDownloadManager = DownloadManager.getInstance(getActivity(), 3);
            // 初始化界面数据
            initView();
            // 设置下载监听
            mDownloadManager.addDownloadListener(this);
        }
        // A cached view may still be attached to the container of a previous view creation;
        // Android allows only one parent, so it is detached before being returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart(DownloadRequest request) {
        // All callbacks hand the request to mHandler instead of touching views directly, so list
        // work runs on the Handler's thread.
        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        msg.obj = request;
        msg.sendToTarget();
    }

    /**
     * Code 2 falls to the default branch and repaints only this request's row.
     */
    @Override
    public void onProgress(DownloadRequest request) {
        Message msg = mHandler.obtainMessage();
        msg.what = 2;
        msg.obj = request;
        msg.sendToTarget();
    }

    /**
     * Code 3 also takes the default branch, where an error status shows the start icon.
     */
    @Override
    public void onError(DownloadRequest request) {
        Message msg = mHandler.obtainMessage();
        msg.what = 3;
        msg.obj = request;
        msg.sendToTarget();
    }

    @Override
    public void onComplete(DownloadRequest request) {
        Message msg = mHandler.obtainMessage();
        // Uses code 1 like onStart, so a finished download triggers a fresh query and drops out of
        // the list, whose filter excludes the complete status.
        msg.what = 1;
        msg.obj = request;
        msg.sendToTarget();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DownloadRequest request = (DownloadRequest) msg.obj;
            // Code 1 (start, complete, confirmed delete) reloads everything; codes 2 and 3 update
            // a single row.
            switch (msg.what) {
                case 1:
                    // 重新加载列表
                    initView();
                    break;
                default:
                    // 只更新该项
                    updateItemView(request);
                    break;
            }
        }
    };

    /**
     * Builds a new adapter on every call and then re-runs the query, so the rows reflect the
     * stored status rather than any in-memory edits.
     */
    private void initView() {
        listview = (ListView) rootView.findViewById(R.id.loading_list);
        adapter = new LoadingAdapter();
        listview.setAdapter(adapter);
        // 查询未完成的下载列表
        String selection = "status!='status_complete'";
        loadings = mDownloadManager.query(selection, null, null);
        adapter.notifyDataSetChanged();
    }

    /**
     * 更新每一项
     *
     * @param request
     */
    private void updateItemView(DownloadRequest request) {
        // Converts the list index into a child index of the ListView, which holds only the visible
        // rows. Example: index 7 with first visible 5 gives child 2. A request not in the list
        // gives indexOf -1, so the child index is negative.
        int position = adapter.getRealPosition(request)
                - listview.getFirstVisiblePosition();
        View listItemView = listview.getChildAt(position);
        // Rows scrolled out of view or missing from the list yield null and are skipped; they are
        // painted correctly by getView when they scroll back in.
        if (listItemView != null) {
            String sizeInfo = Constants.bytes2kb(request.getDownloadSize())
                    + "/" + Constants.bytes2kb(request.getTotalSize());
            TextView sizeView = (TextView) listItemView
                    .findViewById(R.id.loading_size);
            ProgressBar progressbar = (ProgressBar) listItemView
                    .findViewById(R.id.loading_progress);
            // A zero total means the size is unknown yet, so the bar stays at 0 instead of
            // dividing by zero.
            if (request.getTotalSize() == 0) {
                progressbar.setProgress(0);
            } else {
                // The 100L multiplier makes the math long, avoiding int overflow on large files.
                // Example: 3,000,000 of 12,000,000 bytes gives 25.
                progressbar.setProgress((int) (100L * request.getDownloadSize() / request.getTotalSize()));
            }
            sizeView.setText(sizeInfo);
            TextView speedView = (TextView) listItemView
                    .findViewById(R.id.loading_speed);
            speedView.setText(request.getSpeed());
            ImageView pauseView = (ImageView) listItemView
                    .findViewById(R.id.loading_pause);
            // The icon shows the action a tap will perform: paused or errored rows show start, a
            // running row shows pause, and an idle row shows wait.
            if (request.getDownloadStatus().equals(
                    "status_pause")) {
                pauseView.setImageResource(R.drawable.load_start);
            } else if (request.getDownloadStatus().equals(
                    "status_start")) {
                pauseView.setImageResource(R.drawable.load_pause);
            } else if (request.getDownloadStatus().equals(
                    "status_idle")) {
                pauseView.setImageResource(R.drawable.load_wait);
            } else if (request.getDownloadStatus().equals(
                    "status_error")) {
                pauseView.setImageResource(R.drawable.load_start);
                System.out.println("下载出错...");
            }
        }
    }

    /**
     * Reads loadings directly, so it reflects whichever list initView last stored.
     */
    class LoadingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return loadings.size();
        }

        @Override
        public Object getItem(int position) {
            return loadings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Views are inflated once per recycled row and their children cached in a Holder tag,
            // so later binds skip findViewById.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.loading_item, parent, false);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.loading_name);
                holder.speedView = (TextView) convertView
                        .findViewById(R.id.loading_speed);
                holder.sizeView = (TextView) convertView
                        .findViewById(R.id.loading_size);
                holder.progressbar = (ProgressBar) convertView
                        .findViewById(R.id.loading_progress);
                holder.pauseView = (ImageView) convertView
                        .findViewById(R.id.loading_pause);
                holder.deleteView = (ImageView) convertView
                        .findViewById(R.id.loading_delete);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            DownloadRequest request = loadings.get(position);
            holder.nameView.setText(request.getTitle());

            // 暂停、开始事件监听
            holder.pauseView.setOnClickListener(new PauseListener(position));
            // 删除事件监听
            holder.deleteView.setOnClickListener(new DeleteListener(position));

            long toatalSize = request.getTotalSize();
            holder.sizeView
                    .setText(Constants.bytes2kb(request.getDownloadSize()) + "/"
                            + Constants.bytes2kb(toatalSize));
            if (toatalSize == 0) {
                holder.progressbar.setProgress(0);
            } else {
                holder.progressbar.setProgress((int) (100L * request.getDownloadSize() / request
                        .getTotalSize()));
            }

            if (request.getDownloadStatus().equals("status_idle")) {
                holder.pauseView.setImageResource(R.drawable.load_wait);
            } else if (request.getDownloadStatus().equals(
                    "status_pause")) {
                holder.pauseView.setImageResource(R.drawable.load_start);
            } else if (request.getDownloadStatus().equals(
                    "status_start")) {
                holder.pauseView.setImageResource(R.drawable.load_pause);
            } else if (request.getDownloadStatus().equals(
                    "status_error")) {
                holder.pauseView.setImageResource(R.drawable.load_start);
            }

            // The speed resets on each bind and is only filled in by later progress updates
            // through updateItemView.
            holder.speedView.setText("0KB/s");

            return convertView;
        }

        /**
         * Matching uses DownloadRequest.equals, so it works only if the callback's request equals
         * the queried one.
         */
        public int getRealPosition(DownloadRequest request) {
            return loadings.indexOf(request);
        }
    }

    static class Holder {
        public TextView nameView;
        public TextView sizeView;
        public TextView speedView;
        public ProgressBar progressbar;
        public ImageView pauseView;
        public ImageView deleteView;
    }

    /**
     * 暂停、开始按钮点击事件监听
     *
     */
    class PauseListener implements View.OnClickListener {

        /**
         * The index at bind time, resolved against loadings only when clicked.
         */
        int position;

        public PauseListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            DownloadRequest request = loadings.get(position);
            // Paused or errored downloads are queued again, and the wait icon is shown until a
            // start callback reloads the list. A running download is paused. An idle tap does
            // nothing.
            if (request.getDownloadStatus().equals(
                    "status_pause")
                    || request.getDownloadStatus().equals(
                    "status_error")) {
                mDownloadManager.enqueue(request);
                ((ImageView) v).setImageResource(R.drawable.load_wait);
            } else if (request.getDownloadStatus().equals(
                    "status_start")) {
                mDownloadManager.pause(request);
                ((ImageView) v).setImageResource(R.drawable.load_start);
            }
        }
    }

    /**
     * 删除按钮点击事件监听
     *
     */
    class DeleteListener implements View.OnClickListener,
            DeleteDialog.OnConfirmClickListener {

        DownloadRequest request;

        public DeleteListener(int position) {
            // The request is kept for the dialog text and the confirmed delete, as the list may
            // be queried again while the dialog is open.
            request = loadings.get(position);
        }

        @Override
        public void onClick(View v) {
            String path = request.getDestUri();
            // Takes the file name after the last slash and drops its last four characters.
            // Example: "/sdcard/music/song.mp3" gives "song".
            String name = path.substring(path.lastIndexOf("/") + 1, path.length() - 4);
            String msg = "您确定要删除" + name + "吗";
            DeleteDialog dialog = new DeleteDialog(getActivity(), msg);
            dialog.setOnConfirmClickListener(this);
            dialog.show();
        }

        @Override
        public void onConfirmClicked() {
            // After deletion, code 1 makes the Handler query the list again so the removed row
            // disappears.
            mDownloadManager.delete(request);
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = request;
            msg.sendToTarget();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registration from onCreateView so the manager stops calling this fragment.
        mDownloadManager.removeDownloadListener(this);
        super.onDestroy();
    }
}

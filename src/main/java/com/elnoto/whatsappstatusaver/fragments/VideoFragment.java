/*
 * Shows video statuses in a two-column staggered grid, fetching them from a folder path through a
 * GetStatuse instance and appending each fetched batch to the list the adapter was built with.
 * Selection made in the adapter is copied into a map that the save, share and delete actions read.
 * The host activity starts those actions by passing string flags to onFragmentRefresh, and gets
 * long-click, selection and download-finished callbacks through the listener cast in onAttach.
 * Every reload clears the list and the selection before calling getStatus, because fetched results
 * are appended rather than replacing what is there. Tapping a video asks for storage permissions,
 * then opens the player with the whole list and the tapped position.
 */
package com.elnoto.whatsappstatusaver.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.elnoto.whatsappstatusaver.R;
import com.elnoto.whatsappstatusaver.activity.StatusVideoPlayerActivity;
import com.elnoto.whatsappstatusaver.adapters.StatusAdapter;
import com.elnoto.whatsappstatusaver.helpers.AsyncTask;
import com.elnoto.whatsappstatusaver.helpers.Constant;
import com.elnoto.whatsappstatusaver.helpers.GoTo;
import com.elnoto.whatsappstatusaver.interfaces.OnBusinessStatusClickListener;
import com.elnoto.whatsappstatusaver.interfaces.OnDwnloadedRefreshListener;
import com.elnoto.whatsappstatusaver.interfaces.OnFragmentRefreshListener;
import com.elnoto.whatsappstatusaver.interfaces.OnImageStatusClickListener;
import com.elnoto.whatsappstatusaver.models.STATUS;
import com.elnoto.whatsappstatusaver.phonemediamanager.GetStatuse;
import com.elnoto.whatsappstatusaver.utils.DownloadUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoFragment extends Fragment implements OnImageStatusClickListener, OnBusinessStatusClickListener, OnFragmentRefreshListener, GetStatuse.OnMediaFetchListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    //------ Recycler and adapters -----
    private RecyclerView recyclerView;
    /**
     * Built in initUi over the list field, so any change to list must be followed by a notify call
     * on this adapter.
     */
    public StatusAdapter adapter;
    public TextView no_status,progress_recent_text;
    public LinearLayout progressbar_fragment;
    public AVLoadingIndicatorView loadingBar;
    public SwipeRefreshLayout swipeRefresh;
    private Dialog progressDialog;

    //------ Arraylist for video statuses -----
    public ArrayList<STATUS> list = new ArrayList<>();
    /**
     * Set from the host context in onAttach, and used to forward long clicks, selection changes
     * and the end of a download.
     */
    public OnDwnloadedRefreshListener imageClickListener;
    /**
     * Copy of the adapter's current selection, filled by onStatusSelected and read as a snapshot
     * by download, share and delete; onFragmentBack uses its size to tell whether anything is
     * selected.
     */
    public HashMap<String, STATUS> selectedStatusList = new HashMap<>();

    /**
     * Default folder, replaced by the "path" argument in onViewCreated and by onBusinessStatus; if
     * the arguments bundle lacks that key, getString returns null and that null is used.
     */
    public String statusPath = "WhatsApp";

    /**
     * Created again for each new view in onViewCreated; getStatus registers this fragment as its
     * listener before each fetch.
     */
    private GetStatuse media;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_my_status, container, false);

        return view;
    }

    //------ host activity acts as the refresh listener -----
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnDwnloadedRefreshListener, or this cast throws
        // ClassCastException when the fragment attaches.
        imageClickListener = (OnDwnloadedRefreshListener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // media must exist before getStatus() below, which registers this fragment as its
        // listener. A view made again for this same fragment starts from an empty list.
        list.clear();
        media = new GetStatuse(getActivity());

        initUi(view);
        // Arguments are read after initUi, so the views that getStatus uses already exist when the
        // load starts.
        Bundle bundle = getArguments();
        if(bundle!=null)
            statusPath = bundle.getString("path");

        getStatus(statusPath);
        swipeRefresh.setOnRefreshListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initUi(View view) {
        if(getActivity() != null) {
            recyclerView = view.findViewById(R.id.recyclerView);
            // Two columns, scrolling vertically.
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            recyclerView.setHasFixedSize(true);
            adapter = new StatusAdapter(getActivity(), list, this);
            recyclerView.setAdapter(adapter);
            swipeRefresh = view.findViewById(R.id.swipeRefresh);
            no_status = view.findViewById(R.id.no_status);
            no_status.setText(getActivity().getResources().getString(R.string.no_videos));
            progressbar_fragment = view.findViewById(R.id.progressbar_fragment);
            loadingBar = view.findViewById(R.id.loading_indicator_recent);
            progress_recent_text = view.findViewById(R.id.progress_recent_text);
        }
    }

    @Override
    public void onStatusClick(final ArrayList<STATUS> list, final int position) {
        // Both storage permissions are requested together, and the player opens only when every
        // one is granted; a denial does nothing.
        Dexter.withActivity(getActivity())
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            Bundle bundle = new Bundle();
                            // The player gets the whole list and the tapped index, so it can page
                            // through the other videos from there.
                            bundle.putSerializable("list", list);
                            bundle.putInt("pos", position);
                            bundle.putString("title","Videos");
                            GoTo.startWithExtra(getActivity(), StatusVideoPlayerActivity.class, bundle);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // No rationale is shown; the request simply goes on to the system dialog.
                        token.continuePermissionRequest();
                    }
                }).check();
    }


    @Override
    public void onStatusLongClick(ArrayList<STATUS> list, int position) {
        if (imageClickListener != null) {
            imageClickListener.onStatusLongClick(list, position);
        }
    }

    @Override
    public void onStatusSelected(HashMap<String, STATUS> statusList, int position) {
        // The selection map is only updated while the fragment is attached, so a callback arriving
        // after detach is ignored.
        if (getActivity() != null) {
            selectedStatusList.clear();
            selectedStatusList.putAll(statusList);

            if (imageClickListener != null) {
                imageClickListener.onStatusSelected(statusList, position);
            }
        }
    }

    @Override
    public void onMediaFetched(final ArrayList<STATUS> statusList) {
        // The list grows at once, even when the fragment is detached and the UI block below is
        // skipped; the view updates are posted to the main thread.
        list.addAll(statusList);

        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressbar_fragment.setVisibility(View.GONE);
                    loadingBar.smoothToHide();
                    swipeRefresh.setRefreshing(false);

                    // The inserted range starts at the count after the fetch minus the batch size;
                    // for example, 10 items already shown plus 4 fetched gives a count of 14, so 4
                    // items are announced starting at position 10.
                    adapter.notifyItemRangeInserted(adapter.getItemCount() - statusList.size(), statusList.size());

                    // The empty-state text is shown only when the adapter holds no items after
                    // this batch.
                    if(adapter.getItemCount()>0){
                        no_status.setVisibility(View.GONE);
                    }else {
                        no_status.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    //------ On resume -----
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {

    }

    //------ download selected statuses -----
    public void downloadStatus() {
        new AsyncTask(new AsyncTask.OnAsyncTaskListener() {
            @Override
            public Object onBackground() {
                // Works on a snapshot of the selected statuses, so changes to the selection during
                // the copy do not affect the loop.
                final ArrayList<STATUS> list = new ArrayList<>(selectedStatusList.values());
                for (STATUS model : list) {
                    // A file whose name already exists in the save folder, as
                    // DownloadUtils.isExist reports it, is skipped, so saving twice does not copy
                    // it again.
                    if(!DownloadUtils.isExist(new File(model.getPath()).getName()))
                        copy(model.getPath(),DownloadUtils.getFolder()+"/"+ new File(model.getPath()).getName());
                }
                return null;
            }

            @Override
            public void onPreTask() {
                if(getActivity() != null)
                    progress_recent_text.setText(getActivity().getResources().getString(R.string.downloading));
                progressbar_fragment.setVisibility(View.VISIBLE);
                loadingBar.smoothToShow();
            }

            @Override
            public void onPostTask(Object o) {
                // The selection is cleared and the host is told to refresh its downloaded list
                // once all copies have run.
                adapter.clearSelectedStatus();
                progressbar_fragment.setVisibility(View.GONE);
                loadingBar.smoothToHide();

                if(imageClickListener!=null)
                    imageClickListener.onDownloadedStatusRefresh();

                if(getActivity()!=null)
                    Toast.makeText(getActivity(), "Downloaded Successfully", Toast.LENGTH_SHORT).show();
            }
        }).getAsyncTask();
    }

    //------ share selected statuses -----
    public void shareStatus() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // Recommendation text sent along with the files; the link is built from the running app's
        // package name.
        intent.putExtra(Intent.EXTRA_TEXT, "Let me Recommend you this application, " + getResources().getString(R.string.app_name) + " for more Status like this: http://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
        intent.setType("*/*");

        ArrayList<STATUS> list = new ArrayList<>(selectedStatusList.values());
        ArrayList<Uri> uris = new ArrayList<>();
        for (STATUS model : list) {
            // Each selected file is shared as a content URI from the FileProvider authority named
            // here, and the authority must match the provider declared for the app.
            Uri uri = FileProvider.getUriForFile(getContext(), "com.elnoto.whatsappstatusaver", new File(model.getPath()));
            uris.add(uri);
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(intent);
        // The selection is cleared right after the chooser starts, whatever the user then does
        // with it.
        adapter.clearSelectedStatus();
    }

    //------ delete selected statuses -----
    public void deleteStatus() {
        // media.revoke runs as soon as delete is asked for, before the user answers the dialog.
        media.revoke();
        if(getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Are you sure you want delete this item?")
                    .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            new AsyncTask(new AsyncTask.OnAsyncTaskListener() {
                                @Override
                                public Object onBackground() {

                                    ArrayList<STATUS> list = new ArrayList<>(selectedStatusList.values());
                                    // Results are combined with AND, so one failed delete makes
                                    // the whole result false; for example, with three files where
                                    // the second fails, the result is false and "Delete Failed" is
                                    // shown even though two files are gone. An empty selection
                                    // returns true.
                                    boolean deleted = true;
                                    for (STATUS model : list) {
                                        deleted &= new File(model.getPath()).delete();
                                    }
                                    return deleted;
                                }

                                @Override
                                public void onPreTask() {
                                    if(getActivity() != null)
                                        progress_recent_text.setText(getActivity().getResources().getString(R.string.deleting));
                                    progressbar_fragment.setVisibility(View.VISIBLE);
                                    loadingBar.smoothToShow();
                                }

                                @Override
                                public void onPostTask(Object o) {
                                    progressbar_fragment.setVisibility(View.GONE);
                                    loadingBar.smoothToHide();
                                    if(getActivity() != null)
                                        Toast.makeText(getActivity(), (Boolean) o ? "Deleted Successfully" : "Delete Failed", Toast.LENGTH_SHORT).show();
                                    // This is the fragment's list field, since the onBackground
                                    // local is out of scope here; it is cleared so the reload
                                    // below does not append to old entries.
                                    list.clear();
                                    adapter.clearSelectedStatus();
                                    getStatus(statusPath);
                                }
                            }).getAsyncTask();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    //------ load video statuses from the given path -----
    public void getStatus(String statusPath) {
        // Shows the loading overlay, which onMediaFetched hides when results arrive.
        if(getActivity() != null)
            progress_recent_text.setText(getActivity().getResources().getString(R.string.loading));
        progressbar_fragment.setVisibility(View.VISIBLE);
        loadingBar.smoothToShow();
        // The listener is set again before each fetch, so the results come back to this fragment's
        // onMediaFetched.
        media.setListener(this);
        media.getVideoStatuses(statusPath);
    }

    public void copy(String src, String dst) {
        // dst is the copy of src in the save folder, where saveFile puts it and has it scanned
        // into MediaStore, from which the Downloaded page lists it.
        DownloadUtils.saveFile(getActivity(), src, new DownloadUtils.OnSaveListener() {
            @Override
            public void onSaved(String saved) {
            }
        });
    }

    @Override
    public void onFragmentRefresh(Object flag) {
        // A null flag is ignored, and so is any string not matched below.
        if(flag == null)
            return;
        if(flag.equals("delete"))
            deleteStatus();
        else if(flag.equals("share"))
            shareStatus();
        else if(flag.equals("save"))
            downloadStatus();
        else if(flag.equals("deleteRefresh")) {
            // Copies the shared Constant.list only when Constant.refreshVideos is set and the
            // adapter exists, then clears the flag so the copy happens once for each time it is
            // set.
            if(Constant.refreshVideos) {
                if (adapter != null) {
                    list.clear();

                    list.addAll(Constant.list);

                    adapter.notifyDataSetChanged();

                    Constant.refreshVideos = false;
                }
            }
        } else if(flag.equals("revoke")) {
            media.revoke();
        }
    }

    @Override
    public boolean onFragmentBack() {
        // Returns true when nothing is selected; otherwise it clears the selection and returns
        // false.
        if(selectedStatusList.size()<=0) {
            return true;
        } else {
            adapter.clearSelectedStatus();
            return false;
        }
    }

    @Override
    public void onBusinessStatus(String path) {
        // Switches to the new folder and reloads from it, after clearing the list and selection so
        // items from the old folder are not mixed in.
        statusPath = path;
        media.revoke();
        list.clear();
        adapter.clearSelectedStatus();
        getStatus(statusPath);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the same folder; the spinner stops in onMediaFetched through
        // setRefreshing(false).
        media.revoke();
        list.clear();
        adapter.clearSelectedStatus();
        getStatus(statusPath);
    }
}

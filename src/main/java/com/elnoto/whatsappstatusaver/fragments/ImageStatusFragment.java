/*
 * Shows image statuses from a chosen folder in a two-column grid and runs save, share and delete
 * on the items the user has selected. GetStatuse fetches the images for statusPath and hands them
 * back through onMediaFetched, which appends them to list, the same list instance the
 * StatusAdapter draws from. Selection changes come from the adapter in onStatusSelected and are
 * copied into selectedStatusList, which downloadStatus, shareStatus and deleteStatus read. The
 * host activity must implement OnDwnloadedRefreshListener, and the actions are started by command
 * strings passed to onFragmentRefresh.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class ImageStatusFragment extends Fragment implements OnImageStatusClickListener, OnBusinessStatusClickListener,
        OnFragmentRefreshListener, GetStatuse.OnMediaFetchListener, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Built in initUi over the list field itself, so every later change to list needs a matching
     * notify call on this adapter.
     */
    public StatusAdapter adapter;
    public OnDwnloadedRefreshListener imageClickListener;
    /**
     * Filled only by appending in onMediaFetched, so each reload clears it first to avoid showing
     * items twice.
     */
    public ArrayList<STATUS> list = new ArrayList<>();
    /**
     * A copy of the adapter's current selection, replaced on each onStatusSelected call; the save,
     * share and delete actions act on its values.
     */
    public HashMap<String, STATUS> selectedStatusList = new HashMap<>();
    public SwipeRefreshLayout swipeRefresh;
    public TextView no_status;
    public LinearLayout progressbar_fragment;
    public TextView progress_recent_text;
    public AVLoadingIndicatorView loadingBar;
    /**
     * Folder passed to the fetch; replaced by the "path" argument when arguments exist, and by
     * onBusinessStatus.
     */
    public String statusPath = "WhatsApp";
    private RecyclerView recyclerView;
    private Dialog progressDialog;
    private GetStatuse media;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_status, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context does not implement
        // OnDwnloadedRefreshListener.
        imageClickListener = (OnDwnloadedRefreshListener) context;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // media is created and the views are bound before getStatus runs, because getStatus uses
        // both. A view made again for this same fragment starts from an empty list.
        list.clear();
        media = new GetStatuse(getActivity());
        initUi(view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getString returns null when the arguments lack a "path" key, and that null is then
            // passed on to getStatus.
            statusPath = bundle.getString("path");
        }
        getStatus(statusPath);

        swipeRefresh.setOnRefreshListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initUi(View view) {
        // Views are bound only while attached; otherwise these fields stay null and getStatus
        // would fail on them.
        if (getActivity() != null) {
            recyclerView = view.findViewById(R.id.recyclerView);
            // Two columns in a vertical staggered grid, so images of different heights pack
            // without row gaps.
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            recyclerView.setHasFixedSize(true);
            adapter = new StatusAdapter(getActivity(), list, this);
            recyclerView.setAdapter(adapter);
            swipeRefresh = view.findViewById(R.id.swipeRefresh);
            no_status = view.findViewById(R.id.no_status);
            no_status.setText(getActivity().getResources().getString(R.string.no_images));
            progressbar_fragment = view.findViewById(R.id.progressbar_fragment);
            progress_recent_text = view.findViewById(R.id.progress_recent_text);
            loadingBar = view.findViewById(R.id.loading_indicator_recent);
        }
    }

    @Override
    public void onStatusClick(final ArrayList<STATUS> statusList, final int position) {

        // Asks for both storage permissions before opening the viewer; if any permission is
        // refused, the click does nothing.
        Dexter.withActivity(getActivity())
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            Bundle extras = new Bundle();
                            // The whole list and the tapped index are passed, so the viewer can
                            // start at that item and page through the rest.
                            extras.putSerializable("list", statusList);
                            extras.putInt("pos", position);
                            extras.putString("title", "Images");
                            GoTo.startWithExtra(getActivity(), StatusVideoPlayerActivity.class, extras);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request so the system dialog still appears when a
                        // rationale would normally be shown.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @Override
    public void onStatusLongClick(ArrayList<STATUS> list, int position) {
        if (imageClickListener != null)
            imageClickListener.onStatusLongClick(list, position);
    }

    @Override
    public void onStatusSelected(HashMap<String, STATUS> selectedList, int size) {
        if (getActivity() != null) {
            selectedStatusList.clear();
            selectedStatusList.putAll(selectedList);
            if (imageClickListener != null)
                imageClickListener.onStatusSelected(selectedList, size);
        }
    }

    @Override
    public void onMediaFetched(final ArrayList<STATUS> medias) {
        // Appended on the calling thread, before the UI update is posted, so the list grows even
        // when the fragment is no longer attached.
        list.addAll(medias);
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingBar.smoothToHide();
                    progressbar_fragment.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    // The new items sit at the end, so the range starts at count minus batch size:
                    // with 4 items shown and 3 fetched, the count is 7 and items 4 to 6 are
                    // inserted.
                    adapter.notifyItemRangeInserted(adapter.getItemCount() - medias.size(), medias.size());
                    if (adapter.getItemCount() > 0)
                        no_status.setVisibility(View.GONE);
                    else no_status.setVisibility(View.VISIBLE);
                }
            });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void downloadStatus() {
        new AsyncTask(new AsyncTask.OnAsyncTaskListener() {
            @Override
            public Object onBackground() {
                // The values are copied into a new list so the loop does not walk the map itself
                // while it runs in the background.
                ArrayList<STATUS> taskStatusList = new ArrayList<>(selectedStatusList.values());
                for (STATUS status : taskStatusList) {
                    // Existence is checked by bare file name, so "/a/x.jpg" is skipped if any
                    // saved file named "x.jpg" is already there.
                    if (!DownloadUtils.isExist(new File(status.getPath()).getName())) {
                        copy(status.getPath(), DownloadUtils.getFolder() + "/" + new File(status.getPath()).getName());
                    }
                }
                return null;
            }

            @Override
            public void onPreTask() {
                if (getActivity() != null)
                    progress_recent_text.setText(getActivity().getResources().getString(R.string.downloading));
                progressbar_fragment.setVisibility(View.VISIBLE);
                loadingBar.smoothToShow();
            }

            @Override
            public void onPostTask(Object data) {
                // Runs after the background work, so the selection is cleared only once every copy
                // attempt has finished.
                adapter.clearSelectedStatus();
                progressbar_fragment.setVisibility(View.GONE);
                loadingBar.smoothToHide();
                // Lets the host refresh its downloaded list so the new files appear there.
                if (imageClickListener != null)
                    imageClickListener.onDownloadedStatusRefresh();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Downloaded Successfully", Toast.LENGTH_SHORT).show();
            }
        }).getAsyncTask();
    }

    public void copy(String path, String location) {
        // location is the copy of path in the save folder, where saveFile puts it and has it scanned
        // into MediaStore, from which the Downloaded page lists it.
        DownloadUtils.saveFile(getActivity(), path, new DownloadUtils.OnSaveListener() {
            @Override
            public void onSaved(String saved) {
            }
        });
    }

    public void shareStatus() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Let me Recommend you this application, " + getResources().getString(R.string.app_name) + " for more Status like this: http://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
        shareIntent.setType("*/*");
        ArrayList<STATUS> list = new ArrayList<>(selectedStatusList.values());
        ArrayList<Uri> uris = new ArrayList<>();
        for (STATUS status : list) {
            // Each file is turned into a content URI through the FileProvider with this authority,
            // so the receiving app can read it.
            uris.add(FileProvider.getUriForFile(getContext(), "com.elnoto.whatsappstatusaver", new File(status.getPath())));
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(shareIntent);
        // The selection is cleared right after the share chooser is started, whether or not the
        // user completes the share.
        adapter.clearSelectedStatus();
    }

    public void deleteStatus() {
        media.revoke();
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Are you sure you want delete this item?")
                    .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            new AsyncTask(new AsyncTask.OnAsyncTaskListener() {
                                @Override
                                public Object onBackground() {
                                    ArrayList<STATUS> taskStatusList = new ArrayList<>(selectedStatusList.values());

                                    boolean deleted = true;
                                    for (STATUS status : taskStatusList) {
                                        // The results are ANDed: with three files where only the
                                        // second fails, the value goes true, false, false, so one
                                        // failure makes the whole run report failure, while an
                                        // empty selection reports success.
                                        deleted &= new File(status.getPath()).delete();
                                    }
                                    return deleted;
                                }

                                @Override
                                public void onPreTask() {
                                    if (getActivity() != null)
                                        progress_recent_text.setText(getActivity().getResources().getString(R.string.deleting));
                                    progressbar_fragment.setVisibility(View.VISIBLE);
                                    loadingBar.smoothToShow();
                                }

                                @Override
                                public void onPostTask(Object data) {
                                    progressbar_fragment.setVisibility(View.GONE);
                                    loadingBar.smoothToHide();
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(), (Boolean) data ? "Deleted Successfully" : "Delete Failed", Toast.LENGTH_SHORT).show();
                                    // The list is emptied before getStatus because the fetch
                                    // appends; the grid is then rebuilt from the files left on
                                    // disk.
                                    list.clear();
                                    adapter.clearSelectedStatus();
                                    getStatus(statusPath);
                                }
                            }).getAsyncTask();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Needs media and the progress views already set up, as onViewCreated does before its first
     * call; results come back through onMediaFetched on this listener.
     */
    public void getStatus(String path) {
        if (getActivity() != null)
            progress_recent_text.setText(getActivity().getResources().getString(R.string.loading));
        progressbar_fragment.setVisibility(View.VISIBLE);
        loadingBar.smoothToShow();
        media.setListener(this);
        media.getImageStatuses(path);
    }

    @Override
    public void onFragmentRefresh(Object object) {
        // A null command is ignored; any string matching none of the cases below also does
        // nothing.
        if (object == null) {
            return;
        }
        if (object.equals("delete"))
            deleteStatus();
        else if (object.equals("share"))
            shareStatus();
        else if (object.equals("save"))
            downloadStatus();
        else if (object.equals("revoke"))
            media.revoke();
        else if (object.equals("deleteRefresh")) {
            // Acts only when the shared refreshImages flag is set, then clears the flag, so one
            // signal causes one refresh from Constant.list.
            if (Constant.refreshImages && adapter != null) {
                list.clear();
                list.addAll(Constant.list);
                adapter.notifyDataSetChanged();
                Constant.refreshImages = false;
            }
        }
    }

    @Override
    public boolean onFragmentBack() {
        // With a selection, the back press only clears it and returns false; true is returned only
        // when nothing is selected.
        if (selectedStatusList.size() > 0) {
            adapter.clearSelectedStatus();
            return false;
        }
        return true;
    }

    @Override
    public void onBusinessStatus(String statusPath) {
        // Stores the new folder so that later pull-to-refresh and post-delete reloads fetch from
        // it too.
        this.statusPath = statusPath;
        media.revoke();
        list.clear();
        adapter.clearSelectedStatus();
        getStatus(this.statusPath);
    }

    @Override
    public void onRefresh() {
        // Same reset as onBusinessStatus, but it reloads the current statusPath: clear items and
        // selection, then fetch again.
        media.revoke();
        list.clear();
        adapter.clearSelectedStatus();
        getStatus(statusPath);
    }
}

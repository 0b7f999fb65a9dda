/*
 * Shows saved statuses in a two-column grid and lets the user open, share or delete them. A
 * GetNewDownloadedStatuses fetch is started by getStatus and answers through onMediaFetched, which
 * appends to the list the adapter also reads. Callers drive reloads, sharing and deletion through
 * string commands in onFragmentRefresh. Taps, long presses and selections come back from the
 * adapter; selections are copied into selectedStatusList, which share and delete then read.
 * Deletion removes each selected item from MediaStore on a background task, then clears the list
 * and runs a full reload.
 */
package com.elnoto.whatsappstatusaver.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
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
import com.elnoto.whatsappstatusaver.interfaces.OnDwnloadedRefreshListener;
import com.elnoto.whatsappstatusaver.interfaces.OnFragmentRefreshListener;
import com.elnoto.whatsappstatusaver.interfaces.OnImageStatusClickListener;
import com.elnoto.whatsappstatusaver.models.STATUS;
import com.elnoto.whatsappstatusaver.models.Type;
import com.elnoto.whatsappstatusaver.phonemediamanager.GetNewDownloadedStatuses;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadedStatusFragment extends Fragment implements OnImageStatusClickListener, OnFragmentRefreshListener, GetNewDownloadedStatuses.OnMediaFetchListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Same instance the adapter is built with, so edits here show once the adapter is notified; it
     * must be cleared before each reload because onMediaFetched only appends.
     */
    public ArrayList<STATUS> list = new ArrayList<>();
    private RecyclerView recyclerView;
    public StatusAdapter adapter;
    private Dialog progressDialog;
    public LinearLayout progressbar_fragment;
    public TextView progress_recent_text;
    public AVLoadingIndicatorView loadingBar;
    public TextView no_status;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Mirror of the adapter's current selection, replaced on every onStatusSelected; its values
     * are what shareStatus and deleteStatus act on.
     */
    public HashMap<String, STATUS> selectedStatusList = new HashMap<>();
    private OnDwnloadedRefreshListener imageClickListener;
    private GetNewDownloadedStatuses media;

    public DownloadedStatusFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_status, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must implement OnDwnloadedRefreshListener, or this cast throws
        // ClassCastException while the fragment attaches.
        imageClickListener = (OnDwnloadedRefreshListener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here. getStatus uses media and the progress views that initUi assigns, so
        // both must be set up before it runs. A view made again for this same fragment starts from
        // an empty list, since onMediaFetched appends.
        list.clear();
        media = new GetNewDownloadedStatuses(getActivity());
        initUi(view);
        getStatus();
        swipeRefresh.setOnRefreshListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initUi(View view) {
        if (getActivity() != null) {
            recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            recyclerView.setHasFixedSize(true);
            // The adapter gets this fragment as its click listener, which routes taps, long
            // presses and selection changes back here.
            adapter = new StatusAdapter(getActivity(), list, this);
            recyclerView.setAdapter(adapter);

            swipeRefresh = view.findViewById(R.id.swipeRefresh);
            no_status = view.findViewById(R.id.no_status);
            no_status.setText(getActivity().getResources().getString(R.string.no_downloads));
            progressbar_fragment = view.findViewById(R.id.progressbar_fragment);
            loadingBar = view.findViewById(R.id.loading_indicator_recent);
            progress_recent_text = view.findViewById(R.id.progress_recent_text);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStatusClick(final ArrayList<STATUS> list, final int position) {
        // Both storage permissions are requested through Dexter; the player opens only if all are
        // granted, and a denial leaves the screen unchanged.
        Dexter.withActivity(getActivity())
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted()) {
                            Bundle bundle = new Bundle();
                            // The whole list plus the position is passed, so the player can move
                            // between items; every STATUS must be Serializable when the bundle is
                            // written.
                            bundle.putSerializable("list", list);
                            bundle.putInt("pos", position);
                            bundle.putString("title", "Downloaded");
                            GoTo.startWithExtra(getActivity(), StatusVideoPlayerActivity.class, bundle);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing straight on shows the system prompt again, with no rationale
                        // screen of its own.
                        token.continuePermissionRequest();
                    }


                }).check();
    }


    @Override
    public void onStatusLongClick(ArrayList<STATUS> list, int pos) {
        if (imageClickListener != null) {
            imageClickListener.onStatusLongClick(list, pos);
        }
    }

    @Override
    public void onStatusSelected(HashMap<String, STATUS> list, int pos) {
        if (getActivity() != null) {
            // Clear then putAll replaces the old selection instead of merging with it, so
            // deselected items drop out.
            selectedStatusList.clear();
            selectedStatusList.putAll(list);
            if (imageClickListener != null) {
                imageClickListener.onStatusSelected(list, pos);
            }
        }
    }

    @Override
    public void onMediaFetched(final ArrayList<STATUS> status) {
        // The list is updated even when the fragment is detached; only the view update below is
        // skipped then.
        list.addAll(status);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressbar_fragment.setVisibility(View.GONE);
                    loadingBar.smoothToHide();
                    swipeRefresh.setRefreshing(false);
                    // The inserted range starts at the count minus the batch size: after a batch
                    // of 3 brings the count to 8, rows 5 to 7 are announced as new.
                    adapter.notifyItemRangeInserted(adapter.getItemCount() - status.size(), status.size());
                    if (adapter.getItemCount() > 0)
                        no_status.setVisibility(View.GONE);
                    else
                        no_status.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void shareStatus() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // The store link is built from the running package name, so it follows the installed app
        // id.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Let me Recommend you this application, " + getResources().getString(R.string.app_name) + " for more Status like this: http://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
        // A wildcard type lets one intent carry images and videos together.
        shareIntent.setType("*/*");
        ArrayList<STATUS> temp = new ArrayList<>(selectedStatusList.values());

        ArrayList<Uri> uriList = new ArrayList<>();
        for (STATUS status : temp) {
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws IllegalArgumentException.
            uriList.add(FileProvider.getUriForFile(this.getContext(), "com.elnoto.whatsappstatusaver", new File(status.getPath())));
        }

        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        startActivity(shareIntent);
        // The selection is cleared as soon as the chooser is launched, whether or not anything is
        // sent.
        adapter.clearSelectedStatus();
    }

    public void deleteStatus() {
        // Any fetch still running is stopped before the dialog, even if the user then answers No.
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
                                    // The loop runs over a copy of the map's values taken on the
                                    // background thread.
                                    ArrayList<STATUS> temp = new ArrayList<>(selectedStatusList.values());
                                    for (STATUS status : temp) {
                                        // The type picks the MediaStore table for the id; items of
                                        // any other type are left in place.
                                        if (status.getType() == Type.IMAGE)
                                            deleteImage(status.getId());
                                        else if (status.getType() == Type.VIDEO)
                                            deleteVideo(status.getId());
                                    }
                                    return null;
                                }

                                @Override
                                public void onPreTask() {
                                    if (getActivity() != null)
                                        progress_recent_text.setText(getActivity().getResources().getString(R.string.deleting));
                                    progressbar_fragment.setVisibility(View.VISIBLE);
                                    loadingBar.smoothToShow();

                                }

                                @Override
                                public void onPostTask(Object object) {
                                    progressbar_fragment.setVisibility(View.GONE);
                                    loadingBar.smoothToHide();
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
                                    // The grid is rebuilt by a full reload instead of removing the
                                    // deleted rows one by one.
                                    list.clear();
                                    adapter.clearSelectedStatus();
                                    getStatus();
                                }
                            }).getAsyncTask();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }
    }

    public void deleteImage(int id) {
        if (getActivity() != null) {
            // The id is appended to the external images URI and deleted with no selection clause,
            // so only that one row is removed.
            getActivity().getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), null, null);
        }
    }

    public void deleteVideo(int id) {
        if (getActivity() != null) {
            getActivity().getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id), null, null);
        }
    }

    /**
     * Needs initUi and media to be set first; the progress overlay stays up until onMediaFetched
     * hides it.
     */
    public void getStatus() {
        if (getActivity() != null)
            progress_recent_text.setText(getActivity().getResources().getString(R.string.loading));
        progressbar_fragment.setVisibility(View.VISIBLE);
        loadingBar.smoothToShow();
        media.setListener(this);
        media.getDownloaded();
    }

    @Override
    public void onFragmentRefresh(Object s) {
        // Commands arrive as strings; a null or unknown value does nothing.
        if (s == null)
            return;

        if (s.equals("download")) {
            if (adapter != null) {
                media.revoke();
                // The reload waits 1000 ms after revoke, and it is skipped entirely if the view
                // was never built and adapter is null.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        list.clear();
                        adapter.clearSelectedStatus();
                        getStatus();
                    }
                }, 1000);
            }
        } else if (s.equals("share")) {
            shareStatus();
        } else if (s.equals("delete")) {
            deleteStatus();
        } else if (s.equals("deleteRefresh")) {
            // Constant.list is copied in only while Constant.refreshDownloaded is set; resetting
            // the flag makes repeat calls no-ops until it is set again.
            if (Constant.refreshDownloaded==true && adapter != null) {
                list.clear();
                list.addAll(Constant.list);
                adapter.notifyDataSetChanged();
                Constant.refreshDownloaded=false;
            }
        } else if (s.equals("revoke")) {
            media.revoke();
        }
    }

    @Override
    public boolean onFragmentBack() {
        // Returns false after clearing a selection and true when nothing was selected.
        if (selectedStatusList.size() > 0) {
            adapter.clearSelectedStatus();
            return false;
        } else
            return true;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh follows the same stop, clear and reload steps as the download command,
        // but with no delay.
        media.revoke();
        list.clear();
        adapter.clearSelectedStatus();
        getStatus();
    }

}
